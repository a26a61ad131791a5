/*
 * Shows the attributes of one browsed node and, for selectable nodes, lets the user pick it.
 * Building the dialog posts a request with the node id to the owner connection's worker thread.
 * showAttributes then closes the wait dialog, shows this dialog and fills its fields from the node
 * info and the given properties. dismiss clears the owner's attributeListener, and Select also
 * tears down the owner's browse dialog.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import java.util.Locale;
import app.dialog.WaitDialog;

class NodeAttributesDialog extends AppCompatDialog
{
	/**
	 * The node whose id, name, class, type and value rank are shown. The select listener also
	 * reads it.
	 */
	TagItem nodeInfo;
	private TextView nodeIdView;
	private TextView nodeClassView;
	private TextView displayNameView;
	private TextView descriptionView;
	private TextView valueView;
	private TextView dataTypeView;
	private TextView valueRankView;
	private TextView accessLevelView;
	/**
	 * Receives the chosen node on Select. It may be null, in which case Select only closes the
	 * dialogs.
	 */
	ResultCallback selectListener;
	final OpcUaConnection owner;


	@Override
	public void dismiss()
	{
		super.dismiss();
		owner.attributeListener=null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.node_attributes);
		setCanceledOnTouchOutside(false);
		setCancelable(true);
		nodeIdView = (TextView) this.findViewById(R.id.txtNodeId);
		nodeClassView = (TextView) this.findViewById(R.id.txtNodeClass);
		displayNameView = (TextView) this.findViewById(R.id.txtDisplayName);
		descriptionView = (TextView) this.findViewById(R.id.txtDescription);
		valueView = (TextView) this.findViewById(R.id.txtValue);
		dataTypeView = (TextView) this.findViewById(R.id.txtDataType);
		valueRankView = (TextView) this.findViewById(R.id.txtValueRank);
		accessLevelView = (TextView) this.findViewById(R.id.txtAccessLevel);
		Button okButton = (Button) this.findViewById(R.id.btnOk);
		Button cancelButton = (Button) this.findViewById(R.id.btnCancel);
		Button selectButton = (Button) this.findViewById(R.id.btnSelect);
		// Selectable nodes get Cancel and Select; other nodes get only OK. The buttons are toggled
		// only when the layout has all three.
		if (okButton != null && cancelButton != null && selectButton != null)
		{
			okButton.setVisibility(nodeInfo.selectable?View.GONE:View.VISIBLE);
			cancelButton.setVisibility(nodeInfo.selectable?View.VISIBLE:View.GONE);
			selectButton.setVisibility(nodeInfo.selectable?View.VISIBLE:View.GONE);
		}
		Window window = getWindow();
		if (window != null)
		{
			window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		}
		if (cancelButton != null)
		{
			cancelButton.setOnClickListener(new DismissListener(this));
		}
		if (okButton != null)
		{
			okButton.setOnClickListener(new DismissClickListener(this));
		}
		if(selectButton!=null)
		{
			selectButton.setOnClickListener(new SelectNodeClickListener(this));
		}
	}

	public void showAttributes(ItemProperties properties)
	{
		// The wait dialog is dismissed and the browse dialog's cancel enabled again before this
		// dialog appears.
		WaitDialog.dismissInstance();
		owner.browseDialog.setCancelEnabled(true);
		// show() comes first because the first show runs onCreate, which looks up the text views.
		// Until then those fields are null.
		show();
		nodeIdView.setText(nodeInfo.nodeId.toString());
		nodeClassView.setText(nodeClassName());
		displayNameView.setText(nodeInfo.name);
		descriptionView.setText(properties.description);
		valueView.setText(properties.value);
		dataTypeView.setText(nodeInfo.typeName);
		// A rank of -2 leaves the field blank. Any other value prints as a plain integer, so 1
		// gives "1".
		String rank=nodeInfo.valueRank != -2 ? String.format(Locale.UK, "%d", nodeInfo.valueRank) : "";
		valueRankView.setText(rank);
		accessLevelView.setText(properties.accessLevel);
	}

	private String nodeClassName()
	{
		// Only the single-bit values 1 to 128 have names. Any other value, including combinations
		// of bits, yields an empty string.
		switch (nodeInfo.nodeClass)
		{
			case 1:
				return "OBJECT";
			case 2:
				return "VARIABLE";
			case 4:
				return "METHOD";
			case 8:
				return "OBJECTTYPE";
			case 16:
				return "VARIABLETYPE";
			case 32:
				return "REFERENCETYPE";
			case 64:
				return "DATATYPE";
			case 128:
				return "VIEW";
		}
		return "";
	}

	public NodeAttributesDialog(OpcUaConnection owner, Context context, TagItem nodeInfo, ResultCallback selectListener, boolean selectMode)
	{
		super(context);
		this.owner=owner;
		this.nodeInfo=nodeInfo;
		this.selectListener=selectListener;
		// Message 81 with the node id is posted to the worker as soon as the dialog is built,
		// before it shows.
		Message msg = new Message();
		msg.what = 81;
		msg.obj = nodeInfo.nodeId;
		owner.workerThread.handler.sendMessage(msg);
	}
}
