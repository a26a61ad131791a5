/*
 * Feeds a RecyclerView of property groups. Each position's view type is the integer stored in
 * positions: below 1000 it is a group header, and from 1000 on it is that group's content. Holders
 * are created in onCreateViewHolder and cached by view type, and binding only refreshes the
 * plus/minus indicator from the holder's expanded state. Group names and content come from the
 * activity's propSource when it is set, otherwise from its panel.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class PropGroupAdapter extends RecyclerView.Adapter {
    private Context context;
    private int groupCount;
    /**
     * Each entry is a view type. It starts as 0 to groupCount-1, one header per group.
     */
    List positions = new ArrayList();
    /**
     * The cache is keyed by view type, so repeated requests for a type return the same holder and
     * its view.
     */
    private Map<Integer, PropGroupViewHolder> holderCache = new HashMap<>();
    final PropsActivity activity;

    public PropGroupAdapter(PropsActivity activity1, Context context, int groupCount) {
        activity = activity1;
        this.groupCount = groupCount;
        this.context = context;
        holderCache.clear();
        for (int i = 0; i < this.groupCount; i++) {
            positions.add(i);
        }
    }

    @Override
    public PropGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The i here is the view type from getItemViewType, not a position.
        PropGroupViewHolder holder = holderCache.get(i);
        if (holder == null) {
            if (i < 1000) {
                // The holder's name is chosen by usesPanelData, while createGroupHeader picks its
                // title by whether propSource is set.
                if (activity.usesPanelData)
                    holder = new PropGroupViewHolder(activity, createGroupHeader(i), i, activity.panel.getGroupName(i));
                else
                    holder = new PropGroupViewHolder(activity, createGroupHeader(i), i, activity.propSource.getGroupName(i));
            } else {
                // Content holders carry an empty name, and their view comes from createChildView.
                holder = new PropGroupViewHolder(activity, createChildView(i), i, "");
            }
            // Pages are inflated without a parent: give each row the list's width.
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            holderCache.put(i, holder);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PropGroupViewHolder holder = (PropGroupViewHolder) viewHolder;
        updateIndicator(holder, position);
    }

    /**
     * Shows a minus icon for an expanded group and a plus icon otherwise. Views with no indicator
     * are left alone.
     */
    public void updateIndicator(PropGroupViewHolder holder, int position) {
        View view = holder.getView();
        ImageView arrow = view.findViewById(R.id.group_indicator);
        if (arrow != null) {
            arrow.setVisibility(View.VISIBLE);
            if (holder.isExpanded()) {
                arrow.setImageResource(R.drawable.ic_custom_minus);
            } else {
                arrow.setImageResource(R.drawable.ic_custom_plus);
            }
        }
    }

    private View createGroupHeader(int position) {
        String title;
        if (activity.propSource != null)
            title = activity.propSource.getGroupName(position);
        else
            title = activity.panel.getGroupName(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.propgroup_item, null);

        TextView txtTitle = itemView.findViewById(R.id.group_title);
        txtTitle.setText(title);
        return itemView;
    }

    // view types from 1000 on stand for the content of a group
    private View createChildView(int position) {
        // The 1000 offset is removed, so view type 1002 becomes group 2.
        position -= 1000;
        if (activity.propSource != null)
            return activity.propSource.createPropertyView(position, (Activity) context);
        else
            return activity.panel.getGroupView(position, (Activity) context);
    }

    @Override
    public int getItemViewType(int position) {
        // The stored value doubles as the view type, so positions with the same value share one
        // cached holder.
        return (int) positions.get(position);
    }

    @Override
    public int getItemCount() {
        return positions.size();
    }

    /**
     * Returns the first index holding the given view type, or -1. With [0, 1000, 1], asking for 1
     * gives 2.
     */
    public int indexOfPosition(int pos) {
        int i = 0;
        for (Object item : positions) {
            if ((int) item == pos)
                return i;
            i++;
        }
        return -1;
    }

    /**
     * Only header entries are compared, by exact, case-sensitive title. Content entries are
     * skipped but still counted in the index, so [0, 1000, 1] with group 1 titled "Alarms" returns
     * 2.
     */
    public int indexOfGroupTitle(String name) {
        int i = 0;
        for (Object item : positions) {
            int value = (int) item;
            if (value < 1000) {
                String title;
                if (activity.propSource != null)
                    title = activity.propSource.getGroupName(value);
                else
                    title = activity.panel.getGroupName(value);

                if (title.equals(name))
                    return i;
            }
            i++;
        }
        return -1;
    }

}
