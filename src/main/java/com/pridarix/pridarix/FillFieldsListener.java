/*
 * Click handler that refills a line's edit form from the line control's stored values: both end
 * points, the line width and the line colour. It then disables the apply button, leaving the form
 * equal to the stored state.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

class FillFieldsListener implements View.OnClickListener {

    final LineControl source;

    final EditText firstField;
    final EditText secondField;
    final EditText thirdField;
    final EditText fourthField;
    final EditText fifthField;

    final TextView colorView;

    final Button applyButton;

    FillFieldsListener(LineControl aGaugeControl, EditText aFirstField, EditText aSecondField, EditText aThirdField, EditText aFourthField, EditText aFifthField,
                       TextView aColorView, Button aApplyButton) {
        source = aGaugeControl;
        firstField = aFirstField;
        secondField = aSecondField;
        thirdField = aThirdField;
        fourthField = aFourthField;
        fifthField = aFifthField;
        colorView = aColorView;
        applyButton = aApplyButton;
    }

    @Override
    public void onClick(View v) {

        // Locale.UK writes the integers with plain ASCII digits whatever the device locale is; for
        // example, a line width of 3 always gives "3".
        firstField.setText(String.format(Locale.UK,"%d", source.x1));
        secondField.setText(String.format(Locale.UK,"%d", source.y1));
        thirdField.setText(String.format(Locale.UK,"%d", source.x2));
        fourthField.setText(String.format(Locale.UK,"%d", source.y2));
        fifthField.setText(String.format(Locale.UK,"%d", source.lineWidth));
        // The colour is kept as the view's background rather than in an edit field.
        colorView.setBackgroundColor(source.linePaint.getColor());
        applyButton.setEnabled(false);
    }

}
