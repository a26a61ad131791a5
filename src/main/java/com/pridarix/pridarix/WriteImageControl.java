/*
 * An image control whose onLayoutRefresh writes its stored writeValue to the connection described
 * by connectionData, and which ignores received data. Groups 3 and 4 are added to the inherited
 * property groups: group 3 edits the linked connection, and group 4 edits the image, rotation and
 * value to write. saveState and loadState persist the connection data plus image, rotation and
 * writeValue. The group to expand is remembered in one static field shared by all instances.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;

public class WriteImageControl extends ImageOverlayProp {
    SuppApplication app;

    private ControlState connectionData;
    /**
     * The text that onLayoutRefresh writes. It is sent as text for string data types and parsed as
     * a number otherwise; it defaults to 1.
     */
    String writeValue;
    private boolean hasLinkedValue;
    private View.OnClickListener imageClickListener;
    private View.OnClickListener rotateClickListener;
    private TextPaint textPaint;
    private int defaultGroupIndex;
    private int defaultGroupSize;

    /**
     * Static, so the last edited group is shared by all instances for the life of the process; -1
     * means no group has been edited yet.
     */
    private static int lastExpandedGroup = -1;

    public WriteImageControl(Context context, AppState scope) {
        super(context, scope);

        this.app = SuppApplication.getInstance();
        this.writeValue = "1";

        // Defaults are divider 1.0, a 128-byte string limit, range 0 to 100, data type 0 and
        // writable, with this control as owner.
        this.connectionData = new ControlState();
        this.hasLinkedValue = false;
        this.imageClickListener = null;
        this.rotateClickListener = null;
        this.textPaint = new TextPaint();
        this.defaultGroupIndex = 0;
        this.defaultGroupSize = 0;
        this.connectionData.divider = 1.0;
        this.connectionData.stringLength = 128;
        this.connectionData.owner = this;
        this.connectionData.visible = true;
        this.connectionData.minValue = 0.0;
        this.connectionData.maxValue = 100.0;
        this.connectionData.dataType = 0;
        this.connectionData.writable = true;
        // The text size is 15 dp at the current zoom; onZoomChanged recomputes it after a zoom
        // change.
        this.textPaint.setTextSize(this.panelFragment.dpToZoomedPx(15));
    }

    @Override
    public String getClassName() {
        return this.context.getString(R.string.writeimage_class_name);
    }

    @Override
    public String getRealClassName() {
        return "WriteImage";
    }

    @Override
    public String getClassNameHelp() {
        return this.context.getString(R.string.writeimage_newcontrol_help);
    }

    @Override
    public String getGroupName(int group) {
        // Groups 3 and 4 belong to this class; every other number falls through to the inherited
        // names.
        if (group == 3) {
            return getContext().getString(R.string.linkedvalue_group_name);
        }

        if (group == 4) {
            return getContext().getString(R.string.writeimage_group_name);
        }

        return super.getGroupName(group);
    }

    @Override
    public int getPropGroupCount() {
        // Groups 0 to 2 are handled by the parent class, and 3 and 4 by this class.
        return 5;
    }

    @Override
    public View createPropertyView(int group, Activity activity) {
        if (group == 3) {
            // Reuses the panel's linked-value editor on connectionData, so edits there change the
            // same object that onLayoutRefresh writes from.
            return this.panelFragment.createLinkedValueView(this.connectionData, this, activity, group, true, null);
        }

        if (group == 4) {
            return createChildView(activity, group);
        }

        return super.createPropertyView(group, activity);
    }

    /**
     * Builds the group 4 editor. The rotate button's tag holds the rotation being edited, starting
     * from the control's rotation. The value field is filled before the text watcher is attached,
     * so filling it does not count as an edit. markSaved records the starting values as saved
     * before any listener can report a change.
     */
    private View createChildView(Activity activity, int group) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.propwriteimage_child, null);
        final Button undoImageButton = (Button) v.findViewById(R.id.btnUndoWrite);
        final ImageView imgView = (ImageView) v.findViewById(R.id.imgView);
        final ImageButton rotateImageButton = (ImageButton) v.findViewById(R.id.btnRotate);
        final EditText inpValue = (EditText) v.findViewById(R.id.inpValue);

        GalleryImageUtils.showImage(imgView, this.imageFile, this.rotation);
        rotateImageButton.setTag(Integer.valueOf(this.rotation));
        inpValue.setText(this.writeValue);

        final ChangeNotifier refresher = new EditChangeTracker(this, imgView, rotateImageButton, inpValue, undoImageButton);

        refresher.markSaved();

        inpValue.addTextChangedListener(new TextChangeWatcher(refresher));

        imgView.setOnClickListener(new ShowDialogClickListener2(this, activity, imgView, rotateImageButton, refresher));

        rotateImageButton.setOnClickListener(new RotateClickListener(this, rotateImageButton, imgView, refresher));

        // Registers the applier for this group; it gets the same views and notifier as the other
        // listeners.
        registerListener(
                group, new StringPropertyApplier(
                        this, undoImageButton, imgView, rotateImageButton, inpValue, activity, v, refresher));

        undoImageButton.setOnClickListener(new RefreshClickListener(this, imgView, rotateImageButton, inpValue, undoImageButton));

        return v;
    }

    @Override
    public int getPropGroupToExpand() {
        // Returns the last group edited in any instance, or group 4 when no group has been edited.
        int lastGroup = lastExpandedGroup;

        if (lastGroup != -1) {
            return lastGroup;
        }

        return 4;
    }

    @Override
    public void setLastPropGroupEdited(int lastPropGroupEdited) {
        lastExpandedGroup = lastPropGroupEdited;
    }

    @Override
    public void onZoomChanged() {
        super.onZoomChanged();
        this.textPaint.setTextSize(this.panelFragment.dpToZoomedPx(15));
    }

    @Override
    public void saveState(JSONObject controlJSONObject, boolean compressState) {
        // Inherited state and connection data are written first. A JSONException from put is
        // ignored, and the keys already written stay in place.
        super.saveState(controlJSONObject, compressState);
        this.panelFragment.writeConnectionData(this.connectionData, controlJSONObject);

        try {
            controlJSONObject.put("image", this.imageFile);
            controlJSONObject.put("rotation", this.rotation);
            controlJSONObject.put("writevalue", this.writeValue);
        } catch (JSONException e) {}
    }

    @Override
    public void loadState(JSONObject controlJSONObject) {
        // Each key is read in its own try, so a missing or wrong-typed key leaves only that field
        // at its current value. The inherited state is loaded last.
        this.panelFragment.readConnectionData(this.connectionData, controlJSONObject);

        try {
            this.imageFile = controlJSONObject.getString("image");
        } catch (JSONException e) {}

        try {
            this.rotation = controlJSONObject.getInt("rotation");
        } catch (JSONException e) {}

        try {
            this.writeValue = controlJSONObject.getString("writevalue");
        } catch (JSONException e) {}

        super.loadState(controlJSONObject);
    }

    @Override
    public ControlState getConnectionData() {
        return this.connectionData;
    }

    /**
     * Incoming read results are ignored.
     */
    @Override
    public void onDataReceived(ReadWriteRequest msg) {
        // do nothing
    }

    /**
     * Each call sends at most one write. A missing connection or handler shows error 1. A
     * read-only target, an unparsable number, or a value outside the data type's range each show a
     * dialog with a long beep and send nothing. On success, the request is queued on the target,
     * reads for its device address are dispatched, and a short beep sounds.
     */
    @Override
    public void onLayoutRefresh() {
        // prepare connection data
        ControlState connectionData = this.connectionData;
        ConnectionDevice target = this.panelFragment.findConnection(connectionData.connectionName);

        connectionData.handler = this.panelFragment.getConnectionHandler();

        if ((target == null) || (connectionData.handler == null)) {
            String message = String.format(
                    Locale.UK, "%s %d", this.context.getString(R.string.error_prefix_message), 1);

            new MessageDialog(
                    this.context, this.context.getString(R.string.write_error), message, null).show();
            GalleryImageUtils.beepLong();

            return;
        }

        if (target.isReadOnly(connectionData)) {
            GalleryImageUtils.beepLong();
            new MessageDialog(
                    this.context,
                    this.context.getString(R.string.write_error),
                    this.context.getString(R.string.error_is_read_only),
                    null).show();

            return;
        }

        // Fetched only after the connection checks pass, so the early returns above never take a
        // request.
        ReadWriteRequest request = AbstractDataView.getNextReadWriteRequest();

        request.data = connectionData;

        if (target.isStringType(connectionData.dataType)) {
            String writeString = this.writeValue;

            // limit input length in bytes
            while (writeString.getBytes().length > connectionData.stringLength) {
                writeString = writeString.substring(0, writeString.length() - 1);
            }

            request.text = writeString;
        } else {
            String valueText = this.writeValue;
            double value;

            try {
                value = Double.parseDouble(valueText);
            } catch (Exception e) {
                GalleryImageUtils.beepLong();

                String errorSign = String.format(
                        "'%s' %s", valueText, this.context.getString(R.string.not_valid_number_error));

                new MessageDialog(
                        this.context,
                        this.context.getString(R.string.write_error),
                        errorSign,
                        null).show();

                return;
            }

            // The bounds come from the target for this data type, not from connectionData's
            // minValue and maxValue.
            if (value > target.getMaxValue(connectionData.dataType)) {
                GalleryImageUtils.beepLong();

                new MessageDialog(
                        this.context, this.context.getString(R.string.write_error),
                        this.context.getString(R.string.overflow_warning), null).show();

                return;
            } else if (value < target.getMinValue(connectionData.dataType)) {
                GalleryImageUtils.beepLong();

                new MessageDialog(
                        this.context, this.context.getString(R.string.write_error),
                        this.context.getString(R.string.underflow_warning), null).show();

                return;
            }

            request.value = value;
        }

        target.awaitRequest(request);
        this.panelFragment.dispatchReadsFor(target, connectionData.deviceAddress);

        GalleryImageUtils.beepShort();
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_write_image;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public void setDefaultValues(boolean fromGallery) {
        this.top = 0;
        this.left = 0;

        if (!fromGallery) {
            // Outside the gallery the size is 44 snapped to the panel's step; from the gallery it
            // is a resource value. Height copies width, so the control starts square.
            int startSize = this.panelFragment.snapToStep(44.0F);
            this.width = startSize;
        } else {
            this.width = this.context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        }

        this.height = this.width;

        applyLayoutParams();
        // Border code 0 is the code that BorderPresets pairs with the border_none label.
        setBorderType(0);
        setBackColor(0);
        setSquare(true);
        this.imageFile = "lheibpfw/circleblue.png";
    }
}
