package app.dialog;

import android.view.View;

/**
 * Cancel-button listener for the asset picker; it dismisses the dialog without reporting a path.
 */
class PathCancelListener implements View.OnClickListener {
    final AssetPickerDialog dialog;

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

    PathCancelListener(AssetPickerDialog assetPickerDialog) {
        dialog = assetPickerDialog;
    }
}
