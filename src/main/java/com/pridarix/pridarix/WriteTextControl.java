/*
 * A panel control that writes a preset value to a linked device field. Its connectionData
 * describes the target field and is saved and loaded with the panel JSON, together with the
 * caption and writeValue. onLayoutRefresh performs the write: it finds the connection, rejects a
 * missing or read-only target, then queues either a byte-limited string or a range-checked number,
 * asks the panel to dispatch reads for that device and beeps. Property group 3 edits the link, and
 * group 4 edits the caption and the value to write.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;

public class WriteTextControl extends TextFormatProp {
    /**
     * Stored as text because string targets send it as is, while numeric targets parse it only at
     * write time.
     */
    String writeValue = "1";

    private boolean dirty = false;

    /**
     * Second paint whose size is 15 dp scaled by the current zoom, set in the constructor and
     * again on each zoom change.
     */
    private TextPaint textPaint2 = new TextPaint();

    /**
     * Static, so every write-text control shares the last applied group; -1 means none yet.
     */
    private static int lastPropGroupEdited = -1;

    private int offsetX = 0;
    private int offsetY = 0;

    private ControlState connectionData = new ControlState();

    private View.OnClickListener primaryClickListener = null;
    private View.OnClickListener secondaryClickListener = null;

    private SuppApplication app11 = SuppApplication.getInstance();

    public WriteTextControl(Context context11, AppState control) {
        super(context11, control);

        // Default link settings: divider 1, a 128-byte string limit, visible and writable, range 0
        // to 100 and data type 0.
        connectionData.divider = 1.0;
        connectionData.stringLength = 128;
        connectionData.owner = this;
        connectionData.visible = true;
        connectionData.minValue = 0;
        connectionData.maxValue = 100;
        connectionData.dataType = 0;
        connectionData.writable = true;
        textPaint2.setTextSize(panelFragment.dpToZoomedPx(15));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawStaticLayout(canvas);
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void onLayoutRefresh() {
        String m;

        // Both the connection and the panel's handler must exist before anything is queued; if
        // either is missing the user sees error 1 with a long beep.
        ConnectionDevice connectionDevice = panelFragment.findConnection(connectionData.connectionName);
        connectionData.handler = panelFragment.getConnectionHandler();
        if (connectionDevice == null || connectionData.handler == null) {
            m = String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), 1);
            new MessageDialog(context, context.getString(R.string.write_error), m, null).show();
            GalleryImageUtils.beepLong();
            return;
        }

        // Read-only targets are refused before a request object is taken.
        if (connectionDevice.isReadOnly(connectionData)) {
            GalleryImageUtils.beepLong();
            new MessageDialog(context, context.getString(R.string.write_error), context.getString(R.string.error_is_read_only), null).show();
            return;
        }

        // The request carries the link, plus either text or value depending on the data type.
        ReadWriteRequest item = AbstractDataView.getNextReadWriteRequest();
        item.data = connectionData;
        if (connectionDevice.isStringType(connectionData.dataType)) {
            // Cut the value until it fits the maximum length in bytes
            String s = writeValue;
            // Drops one character at a time until the encoded length fits; with a limit of 4,
            // "hello" becomes "hell". getBytes uses the default charset, so one character may
            // count as several bytes.
            while (s.getBytes().length > connectionData.stringLength)
                s = s.substring(0, s.length() - 1);
            item.text = s;
        }
        else {
            double d;
            try {
                // Text that is not a number is reported quoted, for example 'abc' followed by the
                // not-a-number message, and nothing is sent.
                d = Double.parseDouble(writeValue);
            }
            catch (Exception ex) {
                GalleryImageUtils.beepLong();
                m = String.format("'%s' %s", writeValue, context.getString(R.string.not_valid_number_error));
                new MessageDialog(context, context.getString(R.string.write_error), m, null).show();
                return;
            }

            // Limits come from the device for this data type, not from the link's own minValue and
            // maxValue.
            if (d > connectionDevice.getMaxValue(connectionData.dataType)) {
                GalleryImageUtils.beepLong();
                new MessageDialog(context, context.getString(R.string.write_error), context.getString(R.string.overflow_warning), null).show();
                return;
            }

            if (d < connectionDevice.getMinValue(connectionData.dataType)) {
                GalleryImageUtils.beepLong();
                new MessageDialog(context, context.getString(R.string.write_error), context.getString(R.string.underflow_warning), null).show();
                return;
            }

            item.value = d;
        }

        // Hands the request to the device, then asks the panel to run reads for the same device
        // address; the short beep follows only once the request is queued.
        connectionDevice.awaitRequest(item);

        panelFragment.dispatchReadsFor(connectionDevice, connectionData.deviceAddress);

        GalleryImageUtils.beepShort();
    }



    @Override
    public void setDefaultValues(boolean addedToGallery) {
        left = 0;
        top = 0;
        if (!addedToGallery)
            width = panelFragment.snapToStep(60.0F);
        else
            width = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        textSize = width / 4;
        // Dividing by 1 makes the control square: a panel width snapped from 60 also sets the
        // height, and the text size is a quarter of the width.
        height = panelFragment.snapToStep(width / 1);
        applyLayoutParams();
        setBorderType(220);
        setBackColor(0xff0000ff);
        setText(context.getString(R.string.def_write_text_text));
        // -1 is 0xFFFFFFFF, opaque white, applied to the paint before updateTextPaint.
        textColor = -1;
        textPaint.setColor(textColor);
        updateTextPaint();
    }

    @Override
    public String getRealClassName() {
        return "WriteText";
    }

    @Override
    public void saveState(JSONObject jObject, boolean forGalleryItem) {
        super.saveState(jObject, forGalleryItem);
        // The link is written by the panel helper before the caption and value keys; JSON errors
        // on those two keys are swallowed.
        panelFragment.writeConnectionData(connectionData, jObject);
        try {
            jObject.put("caption", getText());
            jObject.put("writevalue", writeValue);
        } catch (JSONException ex) {
        }
    }

    @Override
    public void loadState(JSONObject jObject) {
        // Link, caption and writeValue are read before the base state; a missing key leaves the
        // current value in place.
        panelFragment.readConnectionData(connectionData, jObject);
        try {
            setText(jObject.getString("caption"));
        } catch (JSONException ex) {
        }
        try {
            writeValue = jObject.getString("writevalue");
        } catch (JSONException ex) {
        }
        super.loadState(jObject);
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.writetext_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.writetext_newcontrol_help);
    }

    @Override
    public int getIcon() { return R.drawable.ic_control_write_text; }

    @Override
    public int getPropGroupCount() { return 5; }

    @Override
    public int getPropGroupToExpand() {
        // With no remembered group, the write-text group, index 4, is expanded.
        return (lastPropGroupEdited != -1) ? lastPropGroupEdited: 4;
    }

    @Override
    public void setLastPropGroupEdited(int value) {
        lastPropGroupEdited = value;
    }

    @Override
    public String getGroupName(int groupID) {
        if (groupID == 3)
            return getContext().getString(R.string.linkedvalue_group_name);
        else if (groupID == 4)
            return getContext().getString(R.string.writetext_group_name);
        else
            return super.getGroupName(groupID);
    }

    @Override
    public ControlState getConnectionData() {
        return connectionData;
    }

    @Override
    public View createPropertyView(int groupID, final Activity activity) {
        View nextChild;

        if (groupID == 3) {
            // Group 3 reuses the panel's linked-value editor on connectionData, group 4 is built
            // here, and every other group comes from the base class.
            nextChild = panelFragment.createLinkedValueView(connectionData,this, activity, groupID,true, null);
        }
        else if (groupID != 4)
            nextChild = super.createPropertyView(groupID, activity);
        else
            nextChild = buildChildView(activity, groupID);

        return nextChild;
    }

    private View buildChildView(final Activity activity, int groupID) {
        View v = activity.getLayoutInflater().inflate(R.layout.propwritetext_child, null);

        final Button btnUndoWrite = (Button) v.findViewById(R.id.btnUndoWrite);

        final EditText inpText = (EditText) v.findViewById(R.id.inpText);
        final EditText inpValue = (EditText) v.findViewById(R.id.inpValue);
        // Both inputs are filled before markSaved, so the snapshot matches the current caption and
        // value.
        inpText.setText(getText());
        inpValue.setText(writeValue);

        final ChangeNotifier cw = new InputChangeTracker(this, inpText, inpValue, btnUndoWrite);
        cw.markSaved();

        // One watcher serves both inputs, so an edit in either runs the same change check.
        TextChangeWatcher changeWatcher = new TextChangeWatcher(cw);
        inpText.addTextChangedListener(changeWatcher);
        inpValue.addTextChangedListener(changeWatcher);

        // Registered under this group's index, so applying the group commits caption and value
        // together.
        registerListener(groupID, new ApplyChangesListener2(this, btnUndoWrite, inpText, inpValue, activity, v, cw));

        btnUndoWrite.setOnClickListener(new RestoreFieldsClickListener(this, inpText, inpValue, btnUndoWrite));
        return v;
    }

    @Override
    public void onZoomChanged() {
        super.onZoomChanged();
        // Re-scales the second paint to 15 dp at the new zoom after the base class updates its own
        // sizes.
        textPaint2.setTextSize(panelFragment.dpToZoomedPx(15));
    }
    @Override
    public void onDataReceived(ReadWriteRequest request) {}
}
