/*
 * Adapter for NewControlDialog's expandable list. Header rows show a title from groupTitles with a
 * plus or minus indicator, and child rows host a live PanelControl preview created by the owner's
 * controller. ExpandableHeaderHolder keeps the expanded state, edits items and notifies this
 * adapter. Binding only refreshes the indicator: each code is its own view type, so a recycled
 * holder always shows the same code.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.pridarix.R;

import java.util.ArrayList;
import java.util.List;

import com.pridarix.pridarix.PanelControl;

/**
 * Flat list of item codes. It starts with group indexes 0..count-1, and child codes are inserted
 * when a header expands. getItemViewType returns the code itself, so onCreateViewHolder gets the code as viewType and picks the
 * layout from it.
 */
class GroupAdapter extends RecyclerView.Adapter {
    final NewControlDialog owner;

    private int count;
    private Context context;
    /**
     * Codes below 1000 are headers, and children are 1000 + group×100 + index. A group therefore
     * has room for 100 children before codes collide.
     */
    List<Integer> items = new ArrayList<>();

    public GroupAdapter(NewControlDialog owner, Context context, int count) {
        super();

        this.owner = owner;
        this.context = context;
        this.count = count;

        for (int i = 0; i < this.count; i++) {
            items.add(i);
        }
    }

    private View createHeaderView(int groupPosition) {
        final View view;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent with attachToRoot false gives correct layout params while leaving
        // attachment to RecyclerView.
        view = li.inflate(R.layout.propgroup_item, owner.recyclerView, false);

        //Set title
        String title = (String) owner.groupTitles.get(groupPosition);
        TextView tvTitle = (TextView) view.findViewById(R.id.group_title);
        tvTitle.setText(title);

        return view;
    }

    private View createItemView(int controlPosition) {
        final View view;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = li.inflate(R.layout.newcontrol_item, owner.recyclerView, false);

        TextView txtControlName = (TextView)view.findViewById(R.id.txtItemTitle);
        TextView txtControlHelp = (TextView)view.findViewById(R.id.txtItemHelp);

        RelativeLayout relLayItem = (RelativeLayout)view.findViewById(R.id.relLayItem);

        // Decodes the child code: 1203 gives group 2, item 3.
        int groupIndex = (controlPosition - 1000) / 100;
        int itemIndex = controlPosition % 100;
        String name = (String) ((ArrayList) owner.groups.get(groupIndex)).get(itemIndex);

        PanelControl control = owner.controller.createControl(name);

        // If the controller creates no control, the row keeps its empty title, help text and
        // preview.
        if (control != null) {
            // The cast relies on each PanelControl being a View.
            relLayItem.addView((View)control);
            control.setDefaultValues(true);
            control.centerInGallery();

            txtControlName.setText(control.getClassName());
            txtControlHelp.setText(control.getClassNameHelp());

            control.onAttach();
        }

        return view;
    }

    /**
     * Linear search that returns -1 when absent. For items [0,1000,1001,1], indexOfItem(1) gives
     * 3.
     */
    public int indexOfItem(int item) {
        int index = 0;
        for (int value : items) {
            if (value == item) {
                return index;
            }
            index++;
        }

        return -1;
    }

    public void updateHeaderState(ExpandableHeaderHolder el, int position) {
        //Get the image for indicator symbol
        ImageView imgIndicator = (ImageView)el.getHeaderView().findViewById(R.id.group_indicator);
        TextView tvHeaderTitle = (TextView)el.getHeaderView().findViewById(R.id.group_title);

        // Rows without a group_indicator view are left untouched.
        if (imgIndicator != null) {
            if ((Boolean) owner.groupHasItems.get(el.getGroupPosition())) {
                //Show indicator only if the group has items
                imgIndicator.setVisibility(View.VISIBLE);
                tvHeaderTitle.setAlpha(1f);

                if (el.isExpanded()) {
                    imgIndicator.setImageResource(R.drawable.ic_custom_minus);
                } else {
                    imgIndicator.setImageResource(R.drawable.ic_custom_plus);
                }
            } else {
                //Hide indicator if the group has no items
                imgIndicator.setVisibility(View.INVISIBLE);
                // An empty group keeps a hidden indicator and a title dimmed to 30%.
                tvHeaderTitle.setAlpha(0.3f);
            }
        }
    }

    @Override
    public ExpandableHeaderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the item code itself, so the header or child choice and the group come
        // straight from it.
        if (viewType < 1000){
            return new ExpandableHeaderHolder(owner, createHeaderView(viewType), viewType, (String) owner.groupTitles.get(viewType));
        } else {
            return new ExpandableHeaderHolder(owner, createItemView(viewType), viewType, "");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position){
        // Returning the code keeps every row in its own view type pool.
        return (Integer)items.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableHeaderHolder el = (ExpandableHeaderHolder)holder;
        updateHeaderState(el, position);
    }
}
