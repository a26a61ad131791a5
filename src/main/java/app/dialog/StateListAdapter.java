/*
 * Supplies the StateDialog list with one row per filtered state, inflated once per position and
 * kept in an array instead of using the recycled convertView.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pridarix.pridarix.PropValues;
import com.pridarix.pridarix.R;

class StateListAdapter extends BaseAdapter {

    final StateDialog dialog;
    private View[] cachedViews;

    StateListAdapter(StateDialog dlg){
        dialog = dlg;
        // Sized once from the state count, so states must not grow after the adapter is created.
        cachedViews = new View[dlg.states.size()];
    }

    @Override
    public int getCount() {
        return dialog.states.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (cachedViews[position] == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) dialog.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cachedViews[position] = layoutInflater.inflate(R.layout.textstatelist_item, parent, false);
            // The highlight is chosen only at first inflation; a later change to dirty does not
            // reach a cached row, while the text is reset on every call.
            if (((PropValues) dialog.states.get(position)).dirty)
                cachedViews[position].setBackgroundResource(R.drawable.border_selected);
        }
        ((TextView) cachedViews[position].findViewById(R.id.txtListItem)).setText(((PropValues) dialog.states.get(position)).text);
        return cachedViews[position];
    }
}
