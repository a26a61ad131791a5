package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

/**
 * Restores the text format widgets to the owner's stored values: colour swatch, horizontal and
 * vertical alignment, typeface and size. Then it disables the reset button, since the widgets
 * match the stored state again.
 */
class ResetSettingsClickListener implements View.OnClickListener {
    final TextFormatProp owner;
    final TextView colorView;
    /**
     * Shows owner.horzAlign; spinner2 shows owner.vertAlign and spinner3 shows owner.typefaceId.
     */
    final Spinner spinner1;
    final Spinner spinner2;
    final Spinner spinner3;
    final EditText textField;
    final Button button;
    ResetSettingsClickListener(TextFormatProp formatProp, TextView colorLabel,
                                      Spinner firstSpinner, Spinner secondSpinner,
                                      Spinner thirdSpinner, EditText sizeText,
                                      Button resetButton) {
        owner = formatProp;
        colorView = colorLabel;
        spinner1 = firstSpinner;
        spinner2 = secondSpinner;
        spinner3 = thirdSpinner;
        textField = sizeText;
        button = resetButton;
    }

    public void onClick(View view) {
        // The swatch's background colour is the value the editor reads back, so it is set rather
        // than the text.
        colorView.setBackgroundColor(owner.textColor);
        AlignmentOptions.selectOption(spinner1, owner.horzAlign);
        AlignmentLists.selectAlignment(spinner2, owner.vertAlign);
        TypefaceRegistry.selectTypeface(spinner3, owner.typefaceId);
        // Formats with the UK locale so the size is written in ASCII digits, e.g. 14 gives "14".
        textField.setText(String.format(Locale.UK, "%d", owner.textSize));
        button.setEnabled(false);
    }
}
