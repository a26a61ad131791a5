/*
 * Shows a menu resource as an expandable list: each visible top-level item is a group, and the
 * items of its submenu are its children. The constructor inflates the resource into a menu, and
 * rebuildItems derives the visible items and a parallel list of cached group views.
 * notifyDataSetChanged reruns that step, so visibility changes made through getMenu2 or
 * findMenuItem appear on the next refresh. Disabled items are drawn at 35% alpha, and their groups
 * do not expand.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;

public class MenuExpandableAdapter extends BaseExpandableListAdapter {	
	private MainActivity activity;
	/**
	 * Top-level items that were visible at the last rebuild, in menu order; every group position
	 * is an index into this list.
	 */
	private ArrayList visibleItems = new ArrayList();
	/**
	 * Group row views held by position, parallel to visibleItems; a null slot is inflated when
	 * that group is first drawn.
	 */
	private ArrayList groupViews = new ArrayList();
	private Menu menu;
	
	public MenuExpandableAdapter(MainActivity context, int menuResourceId) {
		// A PopupMenu is used only to obtain an empty Menu to inflate into
		PopupMenu p = new PopupMenu(context, null);
		menu = p.getMenu();  
		context.getMenuInflater().inflate(menuResourceId, menu);
		activity = context;
		rebuildItems();
	}

	/**
	 * Discards every cached group view, so after a rebuild each group is inflated again on its
	 * next request.
	 */
	private void rebuildItems() {
		visibleItems.clear();
		for (int i = 0; i < groupViews.size(); i++) {
			groupViews.set(i,  null);
		}
		groupViews.clear();
		// Hidden items are skipped, so positions count only visible items. For example, items A,
		// hidden B and C become groups 0 = A and 1 = C.
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).isVisible())
				visibleItems.add(menu.getItem(i));
		// One cached group view slot per visible item, inflated lazily
		for (Object o : visibleItems)
			groupViews.add(null);
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}
	
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	/**
	 * The child is looked up in the group item's submenu. getChildrenCount reports 0 for items
	 * without one, so the list asks here only for groups that have a submenu.
	 */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.drawerchild_item, null);
		}

		MenuItem item = ((MenuItem)visibleItems.get(groupPosition)).getSubMenu().getItem(childPosition);
	    TextView tv = ((TextView)convertView.findViewById(R.id.child_title));
	    ImageView iv = (ImageView)convertView.findViewById(R.id.child_icon);
	    ImageView ivFlag = ((ImageView)convertView.findViewById(R.id.child_indicator));
	    iv.setImageDrawable(item.getIcon());
	    if (item.isEnabled()) {
	    	tv.setAlpha(1);
	    	ivFlag.setAlpha(1f);
	    	iv.setAlpha(1f);
	    }
	    else {
	    	tv.setAlpha(0.35f);	    	
	    	ivFlag.setAlpha(0.35f);	    	
	    	iv.setAlpha(0.35f);
	    }
	    // The check mark shows only for items that are enabled, checkable and checked. Every other
	    // case clears the indicator, so a reused row keeps no old mark.
	    if (item.isEnabled() && item.isCheckable())
		    if (item.isChecked())
		    	ivFlag.setImageResource(R.drawable.ic_custom_ok);
		    else
		    	ivFlag.setImageResource(0);
	    else
	    	ivFlag.setImageResource(0);	    	
	    tv.setText(item.getTitle());
		
		return convertView;
	}
	
	
	/**
	 * An item without a submenu yields 0 children, and any exception, such as a position out of
	 * range, also yields 0.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			Menu sm = ((MenuItem)visibleItems.get(groupPosition)).getSubMenu();
			if (sm != null)
				return sm.size();
		}
		catch (Exception e) {			
		}
		return 0;
	}
	
	
	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}
	
	@Override
	public int getGroupCount() {
		return visibleItems.size();
	}
	
	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group rows are cached per position and convertView is ignored, so each position always
		// gets back its own view.
		if (groupViews.get(groupPosition) == null) {
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.drawergroup_item, null);
			groupViews.set(groupPosition, view);
		    
		}
		
		MenuItem item = (MenuItem)visibleItems.get(groupPosition); 
	    TextView tv = ((TextView)((View)groupViews.get(groupPosition)).findViewById(R.id.group_title));
	    tv.setText(item.getTitle());
	    ImageView ivFlag = ((ImageView)((View)groupViews.get(groupPosition)).findViewById(R.id.group_indicator));
	    ImageView ivIcon = ((ImageView)((View)groupViews.get(groupPosition)).findViewById(R.id.group_icon));
	    TextView txtSeparator = ((TextView)((View)groupViews.get(groupPosition)).findViewById(R.id.txtSeparator));
	    ((ImageView)((View)groupViews.get(groupPosition)).findViewById(R.id.group_icon)).setImageDrawable(((MenuItem)visibleItems.get(groupPosition)).getIcon());
	    if (item.isEnabled()) {
	    	tv.setAlpha(1);
	    	ivFlag.setAlpha(1f);
	    	ivIcon.setAlpha(1f);
	    }
	    else {
	    	tv.setAlpha(0.35f);	    	
	    	ivFlag.setAlpha(0.35f);
	    	ivIcon.setAlpha(0.35f);
	    }
	    // A group without children shows a check mark, following the same rule as child rows. A
	    // group with children shows a collapse or expand arrow, depending on isExpanded.
	    if (getChildrenCount(groupPosition) == 0)
		    if (item.isEnabled() && item.isCheckable())
			    if (item.isChecked())
			    	ivFlag.setImageResource(R.drawable.ic_custom_ok);
			    else
			    	ivFlag.setImageResource(0);
		    else
		    	ivFlag.setImageResource(0);	    	
	    else
	    	if (isExpanded)
	    		ivFlag.setImageResource(R.drawable.ic_custom_collapse);
	    	else
	    		ivFlag.setImageResource(R.drawable.ic_custom_expand);
	    	
	    // A numeric shortcut of 'W' marks a group that shows a separator
	    if (item.getNumericShortcut() == 'W')
	    	txtSeparator.setVisibility(View.VISIBLE);
	    else
	    	txtSeparator.setVisibility(View.GONE);
		
		return (View)groupViews.get(groupPosition);
	}
	
	
	/**
	 * Every id returned is 0, so ids cannot be stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
    

	
	/**
	 * Rebuilds before notifying, so the list reads the new visible items and group count.
	 */
	@Override
	public void notifyDataSetChanged() {
		rebuildItems();
		super.notifyDataSetChanged();
	}
	
	/**
	 * Expansion is passed to the base class only for enabled items; errors such as a bad position
	 * are swallowed.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		try {
			if (((MenuItem)visibleItems.get(groupPosition)).isEnabled())
				super.onGroupExpanded(groupPosition);
		}
		catch (Exception e) {
			
		}
	}
	
	public Menu getMenu2() {
		return menu;
	}
	
	/**
	 * The position is a visible-item position, which is not the item's index in the full menu.
	 */
	public MenuItem getGroupItem(int groupPosition) {
		return (MenuItem)visibleItems.get(groupPosition);
	}
	
	public MenuItem findMenuItem(int itemId) {
		return menu.findItem(itemId);
	}
}
