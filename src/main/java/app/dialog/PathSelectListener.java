package app.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * List item listener for the asset picker; it builds a path for the tapped row, reports it and
 * closes the dialog.
 */
class PathSelectListener implements AdapterView.OnItemClickListener {
    final AssetPickerDialog dialog;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The reported path is the static marker, a slash, then the adapter's path for that
        // position.
        dialog.pathListener.onPathSelected(AssetPickerDialog.marker + "/" + dialog.adapter.getPath(position));
        dialog.dismiss();
    }

    PathSelectListener(AssetPickerDialog assetPickerDialog) {
        dialog = assetPickerDialog;
    }
}
