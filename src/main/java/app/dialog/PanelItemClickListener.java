/*
 * List item listener for the panel selector; it reports the tapped panel's name and closes the
 * dialog.
 */
package app.dialog;

import android.view.View;
import android.widget.AdapterView;

import com.pridarix.pridarix.PanelItem;

class PanelItemClickListener implements AdapterView.OnItemClickListener {
    final PanelSelectDialog dialog;

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes dialog.panels directly, matching PanelListAdapter's row order.
        dialog.listener.onPanelSelected(((PanelItem) dialog.panels.get(i)).name);
        dialog.dismiss();
    }

    PanelItemClickListener(PanelSelectDialog panelSelectDialog) {
        dialog = panelSelectDialog;
    }
}
