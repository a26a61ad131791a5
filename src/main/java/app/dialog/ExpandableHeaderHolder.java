package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One holder type for both rows. groupPosition below 1000 is a group index; 1000 and above encodes
 * a control as 1000 + group*100 + index.
 */
class ExpandableHeaderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    final NewControlDialog owner;

    private View                    headerView;
    private boolean                 expanded;
    private int                     groupPosition;

    public ExpandableHeaderHolder(NewControlDialog owner, View itemView, int groupPosition, String groupTitle) {
        super(itemView);
        this.owner = owner;

        this.headerView = itemView;
        this.expanded = false;

        itemView.setOnClickListener(this);
        this.groupPosition = groupPosition;
    }

    @Override
    public void onClick(View v) {
        // The header's row index is found by scanning the item codes; position counts the rows
        // before it.
        if (headerView == v && groupPosition < 1000) {
            //Expand or collapse if the header was clicked
            int position = 0;
            for (int item : owner.adapter.items) {
                //Expand or collapse the group only if it has items.
                if (item == groupPosition && (Boolean) owner.groupHasItems.get(item)) {
                    if (!expanded) {
                        //Expand

                        if (owner.currentGroup > 0 && owner.recyclerView.getItemAnimator() == null) {
                            //Restore the item animator if it was removed
                            owner.recyclerView.setItemAnimator(owner.itemAnimator);
                        }

                        owner.currentGroup++;
                        for (int i = 0; i < ((ArrayList) owner.groups.get(groupPosition)).size(); i++) {
                            //Add the item codes: 1000 + group * 100 + index
                            owner.adapter.items.add(position + 1 + i, 1000 + (groupPosition * 100) + i);

                            expanded = true;

                            owner.adapter.notifyItemInserted(position + 1 + i);

                            //Scroll to the group header
                            LinearLayoutManager lManager = (LinearLayoutManager)owner.recyclerView.getLayoutManager();
                            lManager.scrollToPositionWithOffset(position, v.getHeight() / 2);
                        }

                        //Update indicator state
                        owner.adapter.updateHeaderState(ExpandableHeaderHolder.this, position);

                        //Save current visible group
                        NewControlDialog.lastSelectedIndex = item;
                    }
                    else {
                        //Collapse

                        for (int i = 0; i < ((ArrayList) owner.groups.get(groupPosition)).size(); i++) {
                            expanded = false;

                            //Remove the items
                            owner.adapter.items.remove(position + 1);

                            owner.adapter.notifyItemRemoved(position + 1);
                        }

                        //Update indicator state
                        owner.adapter.updateHeaderState(ExpandableHeaderHolder.this, position);
                    }

                    // Only the clicked group is handled.
                    break;
                }

                position++;
            }
        }
        else if (groupPosition >= 1000) {
            //A control was selected. Make selection and call the listener.
            int groupIndex = (groupPosition - 1000) / 100;
            int controlIndex = groupPosition % 100;
            String control = (String) ((ArrayList) owner.groups.get(groupIndex)).get(controlIndex);

            // The saved zoom (kept in brightness) goes back to the controller before the listener
            // gets the control name. The dialog is dismissed last.
            owner.controller.setZoom(owner.brightness);

            owner.listener.onValueSelected(control);
            owner.dismiss();
        }
    }

    public int getGroupPosition() {
        return groupPosition;
    }
    public View getHeaderView() { return headerView; }
    public boolean isExpanded() {
        return expanded;
    }
}
