/*
 * Supplies spinner views for a list of Pair items, where first is an Integer border type and
 * second is the label text. The closed spinner shows only the label. Each drop-down row also holds
 * a LabelControl preview drawn with that border type. A row is taken from the dropDownViews array
 * when its slot is non-null; otherwise a new row is inflated and built.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

class BorderSpinnerAdapter extends ArrayAdapter {

    /**
     * Indexed directly by list position, so it must be at least as long as the list.
     */
    final View[] dropDownViews;

    final Context context;

    final AppState owner;

    BorderSpinnerAdapter(Context context, int someInt, List list, View[] aViewArray, Context someContext, AppState someAppState) {
        super(context, someInt, list);
        this.dropDownViews = aViewArray;
        this.context = someContext;
        this.owner = someAppState;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The convertView argument is ignored here: a row comes from the array or is built new.
        View aView = this.dropDownViews[position];

        if (aView == null) {
            aView = LayoutInflater.from(this.getContext()).inflate(R.layout.border_dropdown_item, parent, false);

            TextView txtBorderName = aView.findViewById(R.id.txtBorderName);
            Pair aPair = (Pair)(this.getItem(position));

            txtBorderName.setText((CharSequence)(aPair.second));

            RelativeLayout relLayBorder = aView.findViewById(R.id.relLayBorder);

            LabelControl aLabel = new LabelControl(this.context, this.owner);

            aLabel.setDefaultValues(true);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)aLabel.getLayoutParams();
            // The preview keeps its default width and gets half of it as height. A default width
            // of 80 px gives a preview 40 px tall.
            int height = params.width / 2;

            params.height = height;

            aLabel.setLayoutParams(params);

            aLabel.setBorderType((Integer)(aPair.first));
            // Opaque light grey background with empty text, so only the border style shows.
            aLabel.setBackColor(0xFFCCCCCC);
            aLabel.setBackStyle(false, 0, 0);
            aLabel.setText("");
            relLayBorder.addView(aLabel);
        }

        return aView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View temp = convertView;
        // A recycled view is reused when one is given; it is cast to TextView, as
        // simple_spinner_item inflates one.
        if (convertView == null) {
            temp = LayoutInflater.from(this.getContext()).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        TextView txtSelectedBorder = (TextView)temp;
        Pair aPair = ((Pair)(this.getItem(position)));
        txtSelectedBorder.setText((CharSequence)(aPair.second));

        return temp;
    }
}
