/*
 * Row holder for the properties list. Tapping a group header inserts or removes a child entry
 * right after it in the adapter's positions list, which opens or closes that group. Opening
 * scrolls to the header and records the group as last edited. Closing first asks the activity to
 * validate the group, and the group stays open if that fails.
 */
package com.pridarix.pridarix;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

class PropGroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  private View view;
  private int groupIndex;
  private String groupKey;
  private boolean expanded;
  
  public View getView() {
    return view;
  }
  
  public boolean isExpanded() {
    return expanded;
  }

  final PropsActivity activity;

  public PropGroupViewHolder(PropsActivity activity, 
  		View itemView, int groupIndex, String groupKey) {
    super(itemView);

    this.activity = activity;
    this.view = itemView;
    this.expanded = false;

    itemView.setOnClickListener(this);
    this.groupIndex = groupIndex;
    this.groupKey = groupKey;
  }

  @Override
  public void onClick(final View v) {
    if (view != v)
      return;
    
    // Child rows are offset by 1000 and do not expand
    if (groupIndex >= 1000)
    	return;

    // Finds the header's row, so ipos ends as the index in positions that holds groupIndex. With
    // positions [0, 1, 1001, 2] and groupIndex 1, ipos is 1.
    int ipos = 0;
    boolean found = false;

		for (Integer pos : (List<Integer>) activity.adapter.positions) {
		  if (pos == groupIndex) {
		    found = true;
		    break;
		  }
		  
		  ipos++;
		}

    if (!found)
      return;

    if (!expanded) {

      // The child entry is groupIndex + 1000, placed right after its header. For group 2 at row 3,
      // this inserts 1002 at row 4.
      activity.adapter.positions.add(ipos + 1, groupIndex + 1000);
      expanded = true;

      activity.adapter.notifyDataSetChanged();
      
      activity.adapter.updateIndicator(this, ipos);
      
      LinearLayoutManager llMan = 
      		(LinearLayoutManager) activity.propsList.getLayoutManager();
      
      llMan.scrollToPositionWithOffset(ipos, v.getHeight() / 2);
      
      // Remember the last expanded group
			if (activity.propSource != null) 
				activity.propSource.setLastPropGroupEdited( 
							groupIndex);
			
			// Static, so the next properties screen can reopen this group by key.
			PropsActivity.expandedGroupKey = groupKey;
			
    } else {

    	if (!activity.validateGroup(groupIndex)) 
    		return;
    	
      expanded = false;
      // The child entry is at ipos + 1 only because opening put it there. The expanded flag keeps
      // the two in step.
      activity.adapter.positions.remove(ipos + 1);
      activity.adapter.notifyItemRemoved(ipos + 1);
      
      activity.adapter.updateIndicator(this, ipos);
    }
  }
}
