/*
 * Reports the chosen node, then closes both the attributes dialog and the browse dialog.
 */
package com.pridarix.pridarix;

import android.view.View;

class SelectNodeClickListener implements View.OnClickListener {
	final NodeAttributesDialog dialog;

	@Override
	public void onClick(View v)
	{
		if (dialog.selectListener!=null)
		{
			// The type argument is the data type identifier minus one, so 11 gives 10.
			dialog.selectListener.onResult(dialog.nodeInfo.nodeId.toString(),dialog.nodeInfo.name,dialog.nodeInfo.dataType.getIdentifier()-1);
		}
		dialog.dismiss();
		dialog.owner.attributeListener=null;
		dialog.owner.browseDialog.dismiss();
		dialog.owner.browseDialog=null;
	}

	SelectNodeClickListener(NodeAttributesDialog dialog) {
		this.dialog=dialog;
	}
}
