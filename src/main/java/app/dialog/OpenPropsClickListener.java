/*
 * Starts the properties activity's image picker, then closes the asset picker at once; the chosen
 * value comes back later through PropertyValueCallback.
 */
package app.dialog;

import android.view.View;

import com.pridarix.pridarix.PropsActivity;

class OpenPropsClickListener implements View.OnClickListener {
    final AssetPickerDialog dialog;

    @Override
    public void onClick(View view) {
        ((PropsActivity)dialog.context).pickImage(new PropertyValueCallback(this));
        // Dismissing here does not cancel the pick; the callback still reaches the dialog through
        // this listener's field.
        dialog.dismiss();
    }

    OpenPropsClickListener(AssetPickerDialog assetPickerDialog) {
        dialog = assetPickerDialog;
    }
}
