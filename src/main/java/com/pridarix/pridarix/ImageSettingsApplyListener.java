/*
 * Apply step for a two-state image editor. It parses the two state values and the test value, then
 * copies them, with the chosen images and rotations, into the RefreshController. While the apply
 * button is disabled, nothing is read and WITHOUT_CHANGES is returned. A parse failure toasts the
 * offending text and returns CAN_NOT before the controller is touched. On success it hides the
 * keyboard, marks the editor saved, re-runs onAttach and records the edited group.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import app.changes.ChangeState;

class ImageSettingsApplyListener implements ApplyCallback
{
    final RefreshController refresh;
    final Button applyButton;
    final EditText valueOneInput;
    final EditText valueTwoInput;
    final EditText testValueInput;
    final Activity activity;
    final ImageView firstImage;
    final ImageView secondImage;
    final ImageButton firstRotate;
    final ImageButton secondRotate;
    final CheckBox momentaryCheck;
    final View container;
    final ChangeNotifier saver;

    ImageSettingsApplyListener(RefreshController animation, Button apply, EditText float1, EditText float2, EditText testValue, Activity act, ImageView img1, ImageView img2, ImageButton rot1, ImageButton rot2, CheckBox switchCheck, View cont, ChangeNotifier changeListener)
    {
        refresh = animation;
        applyButton = apply;
        valueOneInput = float1;
        valueTwoInput = float2;
        testValueInput = testValue;
        activity = act;
        firstImage = img1;
        secondImage = img2;
        firstRotate = rot1;
        secondRotate = rot2;
        momentaryCheck = switchCheck;
        container = cont;
        saver = changeListener;
    }

    @Override
    public ChangeState apply(int i)
    {
        if (!applyButton.isEnabled())
            return ChangeState.WITHOUT_CHANGES;

        // firstInvalidField is moved to each input just before that input is parsed. When a parse
        // throws, it still points at the failing field, so the toast quotes that field's text,
        // e.g. '1,5' for a number typed with a comma.
        refresh.application.getPropsActivity().firstInvalidField = null;
        double fo;
        double to;
        double testOf;

        try {
            refresh.application.getPropsActivity().firstInvalidField = valueOneInput;
            fo = Double.parseDouble(valueOneInput.getText().toString());
            refresh.application.getPropsActivity().firstInvalidField = valueTwoInput;
            to = Double.parseDouble(valueTwoInput.getText().toString());
            refresh.application.getPropsActivity().firstInvalidField = testValueInput;
            testOf = Double.parseDouble(testValueInput.getText().toString());
        } catch (Exception e) {
            String mes = String.format("'%s' %s", new Object[]{refresh.application.getPropsActivity().firstInvalidField.getText().toString(),
                    activity.getString(R.string.not_valid_float_error)});
            Toast.makeText(activity, mes, Toast.LENGTH_LONG).show();
            return ChangeState.CAN_NOT;
        }


        ((NodeValue) refresh.states.get(0)).number = fo;
        ((NodeValue) refresh.states.get(1)).number = to;
        // The test value is stored next to the two state numbers. The lines that follow fill
        // states 0 and 1 with each image view's tag as the image name and each rotate button's
        // Integer tag as the rotation.
        refresh.testValue = testOf;
        ((NodeValue) refresh.states.get(0)).text = firstImage.getTag().toString();
        ((NodeValue) refresh.states.get(1)).text = secondImage.getTag().toString();
        ((NodeValue) refresh.states.get(0)).index = ((Integer)firstRotate.getTag()).intValue();
        ((NodeValue) refresh.states.get(1)).index = ((Integer)secondRotate.getTag()).intValue();
        refresh.momentaryAction = momentaryCheck.isChecked();
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(container.getWindowToken(), 0);
        // The editor is marked saved, then onAttach re-runs with the new states, and the group is
        // recorded so it opens next time.
        saver.markSaved();
        refresh.onAttach();
        refresh.setLastPropGroupEdited(i);
        return ChangeState.WHITH_CHANGES;
    }
}
