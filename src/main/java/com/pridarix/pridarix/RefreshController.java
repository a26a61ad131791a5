/*
 * A two-state image control bound to one data connection. The value read from the device picks
 * which of two NodeValue states is shown, and each tap writes the number of the other state back.
 * onDataReceived maps a read value to a state's image and rotation, or to an error code that
 * onDraw draws as text. onLayoutRefresh checks preconditions, advances selectedStateIndex and
 * queues a write request. In momentary mode a tap writes the second state, and writeStateValue
 * later writes the first. saveState and loadState persist both states as JSON.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;

public class RefreshController extends ImageOverlayProp
{
    /**
     * Preview value: onAttach picks the displayed state from it before any device value is read.
     */
    double testValue;

    /**
     * Holds exactly two states, added in the constructor. The editor, loadState and the tap
     * cycling all use only indexes 0 and 1.
     */
    ArrayList<NodeValue> states = new ArrayList<>();

    /**
     * Index of the state matching the last value read. It is -1 when no state matches, nothing has
     * been read yet or the read failed; non-momentary taps are refused while it is -1.
     */
    private int selectedStateIndex = -1;

    /**
     * When true, onDraw draws the error text instead of the image.
     */
    private boolean errorShown = false;

    private TextPaint textPaint = new TextPaint();

    /**
     * Error code last drawn, so repeated reads that fail with the same status do not force another
     * redraw.
     */
    private int displayedErrorCode = 0;

    boolean momentaryAction = false;

    /**
     * Set on a momentary tap and cleared in writeStateValue. It is volatile, so a write from one
     * thread is seen by the others.
     */
    volatile boolean momentaryPressed = false;

    private int errorCode = 0;

    private ControlState connectionData = new ControlState();

    /**
     * Request queued by the last tap. writeStateValue reads its status, so a tap must have set it
     * first.
     */
    private ReadWriteRequest pendingRequest;

    private View.OnClickListener undoListener = null;
    private View.OnClickListener clickListener = null;

    SuppApplication application = SuppApplication.getInstance();

    /**
     * Group to expand when the editor opens, shared by all instances. 0xFFFFFFFF equals -1 and
     * means nothing is recorded yet.
     */
    private static int lastPropGroupToExpand = 0xFFFFFFFF;

    /**
     * Builds the states property group: value fields, image previews and rotate buttons for both
     * states, plus the test value and momentary checkbox. A single ControlStateTracker watches all
     * these widgets and the undo button. State 0 uses ImageClickListener and
     * RotateImageClickListener2, while state 1 uses ShowDialogClickListener and
     * RotateImageListener.
     */
    private View createStatesView(Activity anActivity, int groupPosition) {
        View aView = anActivity.getLayoutInflater().inflate(R.layout.proptoggleimage_child, null);

        Button btnUndoToggle = aView.findViewById(R.id.btnUndoToggle);
        EditText inpStateValue0 = aView.findViewById(R.id.inpStateValue0);
        EditText inpStateValue1 = aView.findViewById(R.id.inpStateValue1);
        ImageView imgView0 = aView.findViewById(R.id.imgView0);
        ImageView imgView1 = aView.findViewById(R.id.imgView1);
        ImageButton btnRotate0 = aView.findViewById(R.id.btnRotate0);
        ImageButton btnRotate1 = aView.findViewById(R.id.btnRotate1);
        EditText inpTestValue = aView.findViewById(R.id.inpTestValue);
        CheckBox chkMomentary = aView.findViewById(R.id.chkMomentary);

	    inpStateValue0.setText(GalleryImageUtils.formatNumber((this.states.get(0)).number));
	    inpStateValue1.setText(GalleryImageUtils.formatNumber((this.states.get(1)).number));
	
	    GalleryImageUtils.showImage(imgView0, (this.states.get(0)).text, (this.states.get(0)).index);
	    GalleryImageUtils.showImage(imgView1, (this.states.get(1)).text, (this.states.get(1)).index);
	
	    // Each state's rotation travels as its rotate button's tag.
	    btnRotate0.setTag((this.states.get(0)).index);
	    btnRotate1.setTag((this.states.get(1)).index);

        inpTestValue.setText(GalleryImageUtils.formatNumber(this.testValue));
	
	    chkMomentary.setChecked(this.momentaryAction);

        /* create change listener */

        ChangeNotifier changeListener = new ControlStateTracker(this, inpStateValue0, inpStateValue1, imgView0, imgView1, btnRotate0, btnRotate1, inpTestValue, chkMomentary, btnUndoToggle);
	
	    // The fields are filled before any listener is attached, so filling them sends no change
	    // notice, and markSaved takes these values as the unchanged baseline.
	    changeListener.markSaved();

        /* text changed */

        TextChangeWatcher tempChangeWatcher = new TextChangeWatcher(changeListener);

        inpStateValue0.addTextChangedListener(tempChangeWatcher);
        inpStateValue1.addTextChangedListener(tempChangeWatcher);
        inpTestValue.addTextChangedListener(tempChangeWatcher);

        /* images clicked */

	    imgView0.setOnClickListener(new ImageClickListener(this, anActivity, imgView0, btnRotate0, changeListener));
	    imgView1.setOnClickListener(new ShowDialogClickListener(this, anActivity, imgView1, btnRotate1, changeListener));
	
        /* rotation clicked */

	    btnRotate0.setOnClickListener(new RotateImageClickListener2(this, btnRotate0, imgView0, changeListener));
	    btnRotate1.setOnClickListener(new RotateImageListener(this, btnRotate1, imgView1, changeListener));

        /* checkbox clicked */

        chkMomentary.setOnCheckedChangeListener(new RefreshOnCheckedListener(this, changeListener));

        /* apply listener for this group */

        ImageSettingsApplyListener clickListener = new ImageSettingsApplyListener(this, btnUndoToggle, inpStateValue0, inpStateValue1, inpTestValue, anActivity, imgView0, imgView1, btnRotate0, btnRotate1, chkMomentary, aView, changeListener);

        // Registered under this group's index rather than attached to a widget here.
        this.registerListener(groupPosition, clickListener);

        /* undo button clicked */

	    btnUndoToggle.setOnClickListener(new PropsRefreshClickListener(this, inpStateValue0, inpStateValue1, imgView0, imgView1, btnRotate0, btnRotate1, inpTestValue, chkMomentary, btnUndoToggle));

        return aView;
    }

    /**
     * Writes the first state's number, which releases a momentary press. momentaryPressed is
     * cleared in every case. The write is sent only when the tap's request ended with status 0,
     * and writeNow is passed on as the request's pending flag.
     */
    final void writeStateValue(boolean writeNow) {
        this.momentaryPressed = false;

        if (this.pendingRequest.status == 0) { // no error
            ConnectionDevice spec = panelFragment.findConnection(this.connectionData.connectionName);

            ReadWriteRequest req = AbstractDataView.getNextReadWriteRequest();
            req.data = this.connectionData;
            req.value = (this.states.get(0)).number;
            req.pending = writeNow;

            spec.awaitRequest(req);

            panelFragment.dispatchReadsFor(spec, this.connectionData.deviceAddress);
        }
    }

    /**
     * Connection defaults are divider 1, range 0 to 100, data type 0, hidden and writable. The two
     * states added at the end are the only ones the class ever uses.
     */
    public RefreshController(Context aContext, AppState appState) {
        super(aContext, appState);

	    connectionData.divider = 1;
	    connectionData.stringLength = 128;
	    connectionData.owner = this;
	    connectionData.visible = false;
	    connectionData.minValue = 0;
	    connectionData.maxValue = 100;
	    connectionData.dataType = 0;
        connectionData.writable = true;

	    // Error text is 15 dp at the current zoom; onZoomChanged recomputes it.
	    textPaint.setTextSize(panelFragment.dpToZoomedPx(15));

        NodeValue aValue = new NodeValue(this);
	
	    this.states.add(aValue);
	    this.states.add(new NodeValue(this)); // second one
    }

    /**
     * Returns the image path of the first state whose number equals aVal exactly, and also sets
     * selectedStateIndex and rotation from it. With no match it sets the index to -1 and returns
     * "", meaning no image. With states 0 and 1, a value of 1.0 selects index 1, while 0.5 or
     * 0.9999 selects -1.
     */
    private String findStateIndexByValue(double aVal) {
        int c = 0;

        for (Object o : states) {
            NodeValue nodeVal = (NodeValue) o;

            if (aVal == nodeVal.number) {
                this.selectedStateIndex = c;
                this.rotation = nodeVal.index;
                return nodeVal.text;
            }

            c++;
        }

        this.selectedStateIndex = -1;
        return "";
    }

    /**
     * A momentary press still pending when the control is deselected is released at once, with the
     * pending flag set on the write.
     */
    @Override
    public void onDeselected() {
        if (this.momentaryPressed) {
            this.writeStateValue(true);
        }
    }

    /**
     * Groups 3 and 4 are added by this class; with getPropGroupCount of 5, groups 0 to 2 come from
     * the superclass.
     */
    @Override
    public String getGroupName(int groupIndex) {
        if (groupIndex == 3) {
            return this.getContext().getString(R.string.linkedvalue_group_name);
        }
        else if (groupIndex == 4) {
            return this.getContext().getString(R.string.togglestates_group_name);
        }
        else {
            return super.getGroupName(groupIndex);
        }
    }

    /**
     * Same index mapping as getGroupName: 3 is the linked-value editor and 4 the states editor.
     */
    @Override
    public View createPropertyView(int groupIndex, Activity a) {
        if (groupIndex == 3) {
            return panelFragment.createLinkedValueView(this.connectionData, this, a, groupIndex, true, null);
        }
        else if (groupIndex == 4) {
            return createStatesView(a, groupIndex);
        }
        else {
            return super.createPropertyView(groupIndex, a);
        }
    }

    @Override
    public void onZoomChanged() {
        super.onZoomChanged();

        textPaint.setTextSize(panelFragment.dpToZoomedPx(15));
    }

    /**
     * Reads the connection settings, then both states, the test value and the momentary flag. A
     * missing state key keeps the state's current value. A missing "staterotation" leaves that
     * state's rotation unchanged and sets the control's own rotation to 0.
     */
    @Override
    public void loadState(JSONObject object) {
        panelFragment.readConnectionData(this.connectionData, object);

        try {
            JSONArray array = object.getJSONArray("states");

            if (array != null) {
                // Always reads two entries. An array with fewer makes getJSONObject throw, which
                // the outer catch swallows, so states already read keep their new values.
                for (int i = 0; i < 2; i++) {
                    JSONObject anObj = array.getJSONObject(i);

                    try {
                        (this.states.get(i)).text = anObj.getString("imagestateimage");
                    }
                    catch (JSONException ignored) { }

                    try {
                        (this.states.get(i)).number = anObj.getDouble("imagestatevalue");
                    }
                    catch (JSONException ignored) { }

                    try {
                        (this.states.get(i)).index = anObj.getInt("staterotation");
                    }
                    catch (JSONException ignored) {
                        this.rotation = 0;
                    }
                }
            }
        }
        catch (JSONException ignored) { }

        try {
            this.testValue = (object.getDouble("testvaluenumeric"));
        }
        catch (JSONException ignored) { }

        // A missing flag resets momentary mode to false, whereas a missing test value keeps the
        // old one.
        try {
            this.momentaryAction = (object.getBoolean("momentaryaction"));
        }
        catch (JSONException ignored) {
            this.momentaryAction = false;
        }

        super.loadState(object);
    }

    /**
     * The old image and rotation are saved first to detect a change. Status 0 maps the value to a
     * state; any other status clears the image and selection and turns on error drawing. For
     * example, reading 1.0 while state 0 is shown changes imageFile, so the cached frame is
     * dropped and the control redraws.
     */
    @Override
    public void onDataReceived(ReadWriteRequest aRequest) {
        String imageFileOld = this.imageFile;
        this.errorCode = aRequest.status;

        int rotationOld = this.rotation;

        if (this.errorCode == 0) {
            this.errorShown = false;
            this.imageFile = this.findStateIndexByValue(aRequest.value);
        }

        if (aRequest.status != 0) {
            this.selectedStateIndex = -1;
            this.imageFile = "";
            this.errorShown = true;

            if (this.errorCode != this.displayedErrorCode) { // redraw only when the error code changes
                this.invalidate();
                this.displayedErrorCode = this.errorCode;
            }
        }

        // Covers both a move to another state and a change from a state to "" on error.
        if ((!imageFileOld.equals(this.imageFile)) || (this.rotation != rotationOld)) {
            this.staticFrame = null;
            this.restartAnimation();
            this.invalidate();
        }
    }

    /**
     * In error mode it fills the shape and draws the superclass content, then draws the error text
     * "<prefix> <code>" centered over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!this.errorShown) {
            super.onDraw(canvas);
        }
        else {
            super.fillShape(canvas);

            String errorMsg = String.format(Locale.getDefault(), "%s %d", this.context.getString(R.string.error_prefix_name), this.errorCode);

            super.drawContent(canvas);

            float errorFontSize = this.textPaint.measureText(errorMsg);

            // Text wider than the view is shrunk by width / textWidth. A 200 px text in a 150 px
            // view scales the size by 0.75. The smaller size stays in textPaint until
            // onZoomChanged resets it.
            if (errorFontSize > (float)(this.getWidth())) {
                this.textPaint.setTextSize(textPaint.getTextSize() * ((float)(this.getWidth()) / errorFontSize));
                errorFontSize = this.textPaint.measureText(errorMsg);
            }
        
            float textSize = textPaint.getTextSize();

            // x centers the text horizontally; y puts the baseline half a text size below the
            // middle, which roughly centers the glyphs vertically.
            canvas.drawText(errorMsg, // text
                (this.getWidth() / 2) - (errorFontSize / 2.0f), // x
                  (this.getHeight() / 2) + (textSize / 2.0f), // y
                textPaint); // paint
        }
    }

    /**
     * Clears the image, selection and shown error code, so the next read redraws from scratch.
     * Until then, non-momentary taps are refused.
     */
    @Override
    public void onResume() {
        this.staticFrame = null;
        this.imageFile = "";
        this.selectedStateIndex = -1;
        this.displayedErrorCode = 0;
        this.invalidate();
    }

    /**
     * Handles a tap. The checks run in order: a pending momentary press, a missing connection
     * (error 1), a read-only connection, then no known state. Each refusal beeps and returns
     * without writing.
     */
    @Override
    public void onLayoutRefresh() {
        if ((this.momentaryAction) && (this.momentaryPressed)) { // a momentary press is still pending
            GalleryImageUtils.beepLong();
            return;
        }

        ConnectionDevice spec = panelFragment.findConnection(this.connectionData.connectionName);

        if (spec == null) {
            MessageDialog aDlg = new MessageDialog(this.context, this.context.getString(R.string.write_error), String.format(Locale.UK, "%s %d", this.context.getString(R.string.error_prefix_message), 1), null);

            aDlg.show();

            GalleryImageUtils.beepLong();

            return;
        }

        if (spec.isReadOnly(this.connectionData)) {
            GalleryImageUtils.beepLong();

            MessageDialog aDlg = new MessageDialog(this.context, this.context.getString(R.string.write_error), this.context.getString(R.string.error_is_read_only), null);

            aDlg.show();

            return;
        }
        
        if ((this.selectedStateIndex == -1) && (!this.momentaryAction)) { // no previous value for button is yet read
            GalleryImageUtils.beepLong();

            MessageDialog aDlg = new MessageDialog(this.context, this.context.getString(R.string.write_error), this.context.getString(R.string.no_previous_value_read), null);

            aDlg.show();

            return;
        }
        
        // Cycles the index: -1 becomes 0, 0 becomes 1, and 1 becomes 2, which wraps to 0.
        this.selectedStateIndex++;
        
        if (this.selectedStateIndex == 2) { // cycle values
            this.selectedStateIndex = 0;
        }

        if (this.momentaryAction) { // momentary button always writes second state
            this.selectedStateIndex = 1;
        }
        
        // Kept in pendingRequest so writeStateValue can check its status before releasing the
        // press.
        this.pendingRequest = AbstractDataView.getNextReadWriteRequest();
        this.pendingRequest.data = this.connectionData;
        this.pendingRequest.value = (this.states.get(this.selectedStateIndex)).number;

        spec.awaitRequest(this.pendingRequest);
        panelFragment.dispatchReadsFor(spec, this.connectionData.deviceAddress);

        // The Handler binds to the calling thread's Looper, so the runnable runs on this same
        // thread and cannot start before momentaryPressed is set below.
        if (this.momentaryAction) {
            final Handler aHandler = new Handler();

            aHandler.postDelayed(new PendingUpdateRunnable(this), 1000); // 1 second

            this.momentaryPressed = true;
        }

        GalleryImageUtils.beepShort();
    }

    /**
     * New controls take their size from the gallery item size resource; otherwise the size is 80
     * snapped to the panel step. The control is square with no border or background, and the two
     * states get default gray images with values 0 and 1.
     */
    @Override
    public void setDefaultValues(boolean newCtrl) {
        this.top = 0;
        this.left = 0;

        if (!newCtrl) {
            this.width = panelFragment.snapToStep(80.0F);
        }
        else {
            this.width = this.context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        }
        
        this.height = this.width;

        this.applyLayoutParams();

        this.setBorderType(0);
        this.setBackColor(0);

        this.testValue = 0;

        NodeValue val0 = this.states.get(0);
        val0.text = "lheibpfw/swgray0.png";
        val0.number = 0;
        
        val0 = this.states.get(1);
        val0.text = "lheibpfw/swgray1.png";
        val0.number = 1;
    }

    /**
     * Writes the superclass state and connection settings, then the states array, the test value
     * and the momentary flag, using the same keys that loadState reads.
     */
    @Override
    public void saveState(JSONObject object, boolean saveImage) {
        super.saveState(object, saveImage);

        panelFragment.writeConnectionData(this.connectionData, object);
	
	    JSONArray anArray = new JSONArray();
	
	    // If any put fails, the remaining keys are skipped and the exception is swallowed.
	    try {
		    for (Object o : this.states) {
			    NodeValue val = (NodeValue) o;

			    JSONObject anObj = new JSONObject();

			    if (saveImage) {
				    // With saveImage set, each state image path that lacks "lheibpfw" calls
				    // setShareExternal.
				    if (!val.text.contains("lheibpfw")) {
					    panelFragment.setShareExternal();
				    }
			    }

			    anObj.put("imagestateimage", val.text);
			    anObj.put("imagestatevalue", val.number);
			    anObj.put("staterotation", val.index);

			    anArray.put(anObj);
		    }

		    object.put("states", anArray);
		    object.put("testvaluenumeric", this.testValue);
		    object.put("momentaryaction", this.momentaryAction);
	    }
	    catch (JSONException ignored) { }
    }

    /**
     * Shows the state matching testValue, so the editor shows a preview before any device value
     * arrives; with no match the image is empty.
     */
    @Override
    public void onAttach() {
        this.errorShown = false;
        this.errorCode = 0;
        this.setImageFile(this.findStateIndexByValue(this.testValue));
        this.staticFrame = null;

        if (this.errorCode != 0) {
            this.errorShown = true;
        }

        this.restartAnimation();
        this.invalidate();
    }

    @Override
    public String getClassName() {
        return this.context.getString(R.string.toggleimage_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return this.context.getString(R.string.toggleimage_newcontrol_help);
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public ControlState getConnectionData() {
        return this.connectionData;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_toggle_image;
    }

    @Override
    public int getPropGroupCount() {
        return 5;
    }

    /**
     * Returns the group last edited on any RefreshController, or the states group 4 if none has
     * been recorded.
     */
    @Override
    public int getPropGroupToExpand() {
        if (RefreshController.lastPropGroupToExpand != 0xFFFFFFFF) {
            return RefreshController.lastPropGroupToExpand;
        }
        else {
            return 4;
        }
    }

    @Override
    public String getRealClassName() {
        return "ToggleImage";
    }

    @Override
    public void setLastPropGroupEdited(int aVal) {
        RefreshController.lastPropGroupToExpand = aVal;
    }
}
