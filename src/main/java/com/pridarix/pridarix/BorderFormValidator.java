/*
 * Copies the border and background settings from a property form into a panel control when the
 * user applies them. apply reads the border type from the spinner, the two colour swatches, the
 * gradient checkbox and the direction radio buttons, and writes them into the owning control. It
 * then rebuilds the control's fill shader and invalidates the view. Last, it records the form's
 * current state as saved through the change notifier and stores i as the last edited property
 * group.
 */
package com.pridarix.pridarix;

import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import app.changes.ChangeState;

class BorderFormValidator implements ApplyCallback {

    final ResizableControlView owner;
    final Button applyButton;
    final Spinner borderSpinner;
    final View targetView;
    final TextView backColorView;
    final CheckBox backGradientBox;
    final TextView frontColorView;
    final RadioButton radio30;
    final RadioButton radio10;
    final RadioButton radio20;
    final ChangeNotifier changeNotifier;

    BorderFormValidator(ResizableControlView owner,
                        Button applyButton,
                        Spinner borderSpinner,
                        View targetView,
                        TextView backColorView,
                        CheckBox backGradientBox,
                        TextView frontColorView,
                        RadioButton radio30,
                        RadioButton radio10,
                        RadioButton radio20,
                        ChangeNotifier changeNotifier) {
        this.owner = owner;
        this.applyButton = applyButton;
        this.borderSpinner = borderSpinner;
        this.targetView = targetView;
        this.backColorView = backColorView;
        this.backGradientBox = backGradientBox;
        this.frontColorView = frontColorView;
        this.radio30 = radio30;
        this.radio10 = radio10;
        this.radio20 = radio20;
        this.changeNotifier = changeNotifier;
    }

    @Override
    public ChangeState apply(int i) {
        // A disabled apply button is taken to mean there is nothing to apply, so the control is
        // left untouched and WITHOUT_CHANGES is returned.
        if (!applyButton.isEnabled()) {
            return ChangeState.WITHOUT_CHANGES;
        }
        // Each spinner item is a Pair whose first element is the border type code as an Integer;
        // any other item type makes one of the casts throw.
        Pair p = (Pair) borderSpinner.getItemAtPosition(borderSpinner.getSelectedItemPosition());
        ((PanelControl) targetView).setBorderType((Integer) p.first);

        // A swatch with no background keeps the stored colour, and any background that is not a
        // ColorDrawable makes the cast throw.
        ColorDrawable colorDrawable = (ColorDrawable) backColorView.getBackground();
        if (colorDrawable != null) {
            owner.backColor = colorDrawable.getColor();
        }

        owner.backGradient = backGradientBox.isChecked();
        colorDrawable = (ColorDrawable) frontColorView.getBackground();
        if (colorDrawable != null) {
            owner.backEndColor = colorDrawable.getColor();
        }

        // The three radio buttons map to direction codes 30, 10 and 20; if none is checked, the
        // previous direction is kept.
        if (radio30.isChecked()) {
            owner.gradientDirection = 30;
        } else if (radio10.isChecked()) {
            owner.gradientDirection = 10;
        } else if (radio20.isChecked()) {
            owner.gradientDirection = 20;
        }

        // The shader is rebuilt only after every colour, gradient and direction field is written,
        // so it is built from the new values before the view is invalidated.
        owner.updateFillShader();
        ((PanelControl) targetView).setPendingRedim(true);
        targetView.invalidate();
        // The saved state is recorded only after the owner has been updated.
        changeNotifier.markSaved();
        owner.setLastPropGroupEdited(i);
        return ChangeState.WHITH_CHANGES;
    }
}
