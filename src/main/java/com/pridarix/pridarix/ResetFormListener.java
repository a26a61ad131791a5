/*
 * Click handler that restores the scale-label form from the stored settings (text, typeface,
 * colour and size). It then calls markSaved, so the restored values become the baseline for later
 * change checks.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

class ResetFormListener implements View.OnClickListener {

    final PropGroupsEditor source;

    final EditText nameField;
    final EditText sizeField;
    final Spinner typefaceSpinner;
    final TextView colorView;

    final Activity activity;

    final ChangeNotifier changeListener;

    ResetFormListener(PropGroupsEditor aGaugeScaleSettings, EditText aNameField, Spinner aTypefaceSpinner,
                      Activity aActivity, TextView aColorView, EditText aSizeField, ChangeNotifier aChangeCallback) {
        source = aGaugeScaleSettings;
        nameField = aNameField;
        typefaceSpinner = aTypefaceSpinner;
        colorView = aColorView;
        sizeField = aSizeField;
        activity = aActivity;
        changeListener = aChangeCallback;
    }

    @Override
    public void onClick(View v) {

        nameField.setText(source.scaleLabelText);
        // A new adapter is set before selectTypeface, which finds the stored ID's position in the
        // same registry list this adapter shows.
        typefaceSpinner.setAdapter(TypefaceRegistry.createAdapter(activity));
        TypefaceRegistry.selectTypeface(typefaceSpinner, source.scaleLabelTypefaceIndex);
        colorView.setBackgroundColor(source.scaleLabelColor);
        // Locale.UK writes the size with plain ASCII digits whatever the device locale is.
        sizeField.setText(String.format(Locale.UK, "%d", source.scaleLabelTextSize));
        changeListener.markSaved();
    }

}
