/*
 * Closes and deletes the panel with the given name, but only when it is the panel currently shown.
 */
package com.pridarix.pridarix;

import android.app.FragmentTransaction;
import app.dialog.ActionCallback;

import java.io.File;

class DeletePanelAction implements ActionCallback
{
	final MainActivity activity;
	final String panelName;

	DeletePanelAction(MainActivity activity, String panelName) {
		this.activity=activity;
		this.panelName=panelName;
	}

	@Override
	public void onAction()
	{
		// Names match ignoring case, so "Main" matches "main". Any other panel, or no open panel,
		// leaves everything untouched.
		if (activity.currentPanel != null && activity.currentPanel.getPanelName().equalsIgnoreCase(panelName))
		{
			activity.currentPanel.clearZoom();
			FragmentTransaction fragmentTransaction = activity.getFragmentManager().beginTransaction();
			fragmentTransaction.remove(activity.currentPanel);
			fragmentTransaction.commit();
			activity.updateMenuItems();
			activity.currentPanel = null;
			String filesPath= activity.getFilesDir() + File.separator+"panels";
			// The file name uses panelName as passed. For example, "Main" gives panels/Main.supp
			// under the app's files directory.
			File zipFile = new File(filesPath + File.separator+panelName+".supp");
			zipFile.delete();
			activity.updateMenuItems();
			activity.updatePanelTitle();
		}
	}
}
