/*
 * Text watcher for EnterValueDialog. After each edit it shows how much room is left under the
 * dialog's maxChars and hides the dialog's message area.
 */
package app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.pridarix.pridarix.R;

import java.util.Locale;

class CharCounterWatcher implements TextWatcher {
    final EnterValueDialog dialog;

    CharCounterWatcher(EnterValueDialog dialog) {
        this.dialog = dialog;
    }

    String previousText;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousText = s.toString();
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}
    @Override
    public void afterTextChanged(Editable s) {
        final String newText = s.toString();
        final String charsLeftSpec;
        final int left;

        // When accepted is set, the limit counts encoded bytes in the default charset (UTF-8 on
        // Android), so "é" uses 2. Otherwise it counts UTF-16 chars.
        if (dialog.accepted) {
            //Byte counter enabled
            left = newText.getBytes().length;
            charsLeftSpec = dialog.context.getString(R.string.bytes_left);
        }
        else {
            //Character counter enabled
            left = newText.length();
            charsLeftSpec = dialog.context.getString(R.string.characters_left);
        }

        // This can go negative: maxChars 10 with 12 chars typed shows -2.
        int charsLeft = dialog.maxChars - left;
        // Locale.UK fixes the digits and format regardless of the device locale.
        dialog.charsLeftView.setText(String.format(Locale.UK, charsLeftSpec, charsLeft));

        //Hide the message
        dialog.messageLayout.setVisibility(View.INVISIBLE);
    }
}
