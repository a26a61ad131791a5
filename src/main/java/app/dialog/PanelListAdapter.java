/*
 * Supplies one row per panel for the selector list, showing each panel's name and a check image
 * when the panel is marked as checked.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridarix.pridarix.PanelItem;
import com.pridarix.pridarix.R;

class PanelListAdapter extends BaseAdapter {

    final PanelSelectDialog dialog;
    /**
     * Sized once from the panel count at construction, so the panel list must not grow after the
     * adapter is made.
     */
    private  View[] viewCache;

    PanelListAdapter(PanelSelectDialog panelSelectDialog) {
        dialog = panelSelectDialog;
        viewCache = new View[dialog.panels.size()];
    }

    @Override
    public int getCount() {
        return dialog.panels.size();
    }

    @Override
    public Object getItem(int i) {
        // No item objects are exposed; rows are built directly from dialog.panels.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // The recycled view argument is ignored; each position inflates its own row once and
        // reuses it on later calls.
        if (viewCache[i]==null) {
            LayoutInflater inflater = (LayoutInflater) dialog.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewCache[i] = inflater.inflate(R.layout.panellist_item, parent, false);
        }
        TextView listItem = (TextView) viewCache[i].findViewById(R.id.txtListItem);
        ImageView imgChecked = (ImageView) viewCache[i].findViewById(R.id.imgInBackground);
        listItem.setText(((PanelItem) dialog.panels.get(i)).name);
        // The check image is hidden with GONE when the panel is not checked.
        imgChecked.setVisibility(((PanelItem) dialog.panels.get(i)).checked ? View.VISIBLE : View.GONE);
        return viewCache[i];
    }
}
