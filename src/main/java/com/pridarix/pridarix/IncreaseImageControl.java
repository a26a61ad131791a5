/*
 * A panel image control that reads its linked value and writes it back changed. onLayoutRefresh
 * reserves and schedules one request for connectionData. onDataReceived takes a read result,
 * computes the new value, queues the write and dispatches reads for the device address. Settings
 * are edited in property groups 3 (linked value) and 4 (image and step limits). loadState and
 * saveState persist them under the same JSON keys. connectionData belongs to this control and
 * points back to it through owner.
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

import app.dialog.MessageDialog;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image control that writes the linked value back changed by incrementStep. onDataReceived adds
 * incrementStep to a read result, clamps it to minValue..maxValue and also checks it against the
 * connection's data type limits before writing.
 */
public class IncreaseImageControl extends ImageControl
{
	/**
	 * Static, so it is shared by every IncreaseImage control: the group last applied in any of
	 * them is the one expanded next. -1 means none yet.
	 */
	private static int lastPropGroupEdited = -1;

	//persistent parameters
	private ControlState connectionData;

	//persistent parameters
	double incrementStep;
	/**
	 * maxValue and minValue clamp the incremented value before it is checked against the data type
	 * limits.
	 */
	double maxValue; //maximum value
	double minValue; //minimum value

	//transient parameters
	SuppApplication suppApp;

	//non persistent parameters
	private boolean updating;
	private TextPaint valuePaint;
	private int selectedGroup;
	private int actionCount;
	private View.OnClickListener primaryClickListener;
	private View.OnClickListener secondaryClickListener;

	public IncreaseImageControl(Context context, AppState state)
	{
		super(context, state);
		connectionData = new ControlState();
		incrementStep = 1;
		maxValue = 100;
		minValue = 0;
		updating = false;
		valuePaint = new TextPaint();
		suppApp = SuppApplication.getInstance();
		selectedGroup = 0;
		actionCount = 0;
		primaryClickListener = null;
		secondaryClickListener = null;
		// Linked value defaults: divider 1, range 0..100, data type 0, and writable, since the
		// control writes its result back.
		connectionData.divider = 1;
		connectionData.stringLength = 128;
		connectionData.owner = this;
		connectionData.visible = false;
		connectionData.minValue = 0;
		connectionData.maxValue = 100;
		connectionData.dataType = 0;
		connectionData.writable = true;
		// 15 dp scaled by the current zoom; onZoomChanged recomputes it with the same formula.
		valuePaint.setTextSize(panelFragment.dpToZoomedPx(15));
	}


	/**
	 * Builds the view for group 4. The inputs are filled from the current fields, then one
	 * ChangeNotifier is shared by the image, rotate button, numeric inputs and undo button.
	 */
	private View inflateIncreaseView(Activity activity, int tabResource)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.propincreaseimage_child, null);
		
		Button btnUndo = (Button)view.findViewById(R.id.btnUndoIncrease);
		
		ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
		ImageButton btnRotate = (ImageButton) view.findViewById(R.id.btnRotate);
		EditText inpIncrement = (EditText) view.findViewById(R.id.inpIncrement);
		EditText inpMaxValue = (EditText) view.findViewById(R.id.inpMaxValue);
		EditText inpMinValue = (EditText) view.findViewById(R.id.inpMinValue);

		GalleryImageUtils.showImage(imgView, imageFile, rotation);
		// The current rotation is kept in the rotate button's tag, not in a field of the view.
		btnRotate.setTag(Integer.valueOf(rotation));
		inpIncrement.setText(GalleryImageUtils.formatNumber(incrementStep));
		inpMaxValue.setText(GalleryImageUtils.formatNumber(maxValue));
		inpMinValue.setText(GalleryImageUtils.formatNumber(minValue));
		
		// markSaved runs after the fields are filled, so its baseline reflects the loaded values.
		ChangeNotifier changeListener = new MultiFieldChangeTracker(this, imgView, btnRotate, inpIncrement, inpMaxValue, inpMinValue, btnUndo);
		changeListener.markSaved();
		
		// One watcher serves all three numeric inputs, so any edit re-runs the same change check.
		TextChangeWatcher textWatcher = new TextChangeWatcher(changeListener);
		inpIncrement.addTextChangedListener(textWatcher);
		inpMaxValue.addTextChangedListener(textWatcher);
		inpMinValue.addTextChangedListener(textWatcher);


		
		imgView.setOnClickListener(new ImagePickerClickListener(this, activity, imgView, btnRotate, changeListener));
		btnRotate.setOnClickListener(new RotateImageListener2(this, btnRotate, imgView, changeListener));
		// The apply action for this tab is registered through registerListener.
		// NumericPropertyApplier gets every input, the view and the tracker.
		registerListener(tabResource, new NumericPropertyApplier(this, btnUndo, inpIncrement, inpMaxValue, inpMinValue, activity, imgView, btnRotate, view, changeListener));
		btnUndo.setOnClickListener(new ReloadClickListener(this, imgView, btnRotate, inpIncrement, inpMaxValue, inpMinValue, btnUndo));
		
		return view;
	}

	
	@Override
	public String getGroupName(int tabResource) {
		// Groups 3 and 4 belong to this control; every other index falls through to the base image
		// control.
		if (tabResource == 3)
			return getContext().getString(R.string.linkedvalue_group_name);
		else if (tabResource == 4)
			return getContext().getString(R.string.incrementimage_group_name);
		return super.getGroupName(tabResource);
	}

	@Override
	public View createPropertyView(int tabResource, Activity activity)
	{
		// Same split as getGroupName: 3 builds the shared linked-value editor over connectionData,
		// and 4 builds the increment view.
		if (tabResource == 3)
			return panelFragment.createLinkedValueView(connectionData, this, activity, tabResource, true, null);
        else if (tabResource == 4)
        	return inflateIncreaseView(activity, tabResource);
		return super.createPropertyView(tabResource, activity);
	}
	
	@Override
	public void onZoomChanged()
	{
		super.onZoomChanged();
		valuePaint.setTextSize(panelFragment.dpToZoomedPx(15));
	}

	
	@Override
	public void loadState(JSONObject itemObject)
	{
		panelFragment.readConnectionData(connectionData, itemObject);

		// Each key is read in its own try, so a missing key keeps the current value; an item saved
		// without "minvalue" keeps the constructor's 0. The base state is loaded last.
		try { imageFile = itemObject.getString("image"); } catch(JSONException e) { }
		try { rotation = itemObject.getInt("rotation");  }	catch (JSONException e) { }
		try { incrementStep = itemObject.getDouble("incrementstep"); } catch (JSONException e) { }
		try { maxValue = itemObject.getDouble("maxvalue"); } catch (JSONException e) { }
		try { minValue = itemObject.getDouble("minvalue"); } catch (JSONException e) { }
		
		super.loadState(itemObject);
	}
	
	@Override
	public void onDataReceived(ReadWriteRequest itemRequest) {
		ConnectionDevice connection;
		ReadWriteRequest writeRequest;
		double theValue;
		boolean beep;

		// A nonzero status means the read failed: the code is shown and nothing is written.
		if (itemRequest.status != 0) {
			GalleryImageUtils.beepLong();			
			new MessageDialog(context, context.getString(R.string.read_error),
					String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), itemRequest.status), null)
					.show();
			return;
		}
		beep = false;
		connection = panelFragment.findConnection(connectionData.connectionName);
		// If no connection has the stored name, error code 1 is shown and nothing is written.
		if (connection == null) {
			GalleryImageUtils.beepLong();
			new MessageDialog(context, context.getString(R.string.read_error),
					String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), 1), null)
					.show();
			GalleryImageUtils.beepLong();
			return;
		}

		// increment the value just read, clamped to the configured limits
		writeRequest = AbstractDataView.getNextReadWriteRequest();
		writeRequest.data = connectionData;
		// With step 1 and range 0..100, a read of 99.5 gives 100.5, which is clamped to 100 and
		// flags the long beep. A read of 50 gives 51 and a short beep. A negative step clamps at
		// minValue the same way.
		theValue = itemRequest.value + incrementStep;
		if (theValue > maxValue) {
			theValue = maxValue;
			beep = true;
		}
		if (theValue < minValue) {
			theValue = minValue;
			beep = true;
		}

		// Even after clamping, the value must fit the connection's limits for the data type;
		// otherwise an overflow or underflow message is shown and nothing is written.
		if (theValue > connection.getMaxValue(connectionData.dataType) ) {
			GalleryImageUtils.beepLong();
			new MessageDialog(context, context.getString(R.string.write_error),
					context.getString(R.string.overflow_warning), null).show();
			return;
		}
		if (theValue < connection.getMinValue(connectionData.dataType)) {
			GalleryImageUtils.beepLong();
			new MessageDialog(context, context.getString(R.string.write_error),
					context.getString(R.string.underflow_warning), null).show();
			return;
		}

		writeRequest.value = theValue;
		// The write is queued first, then reads are dispatched for the same device address.
		connection.awaitRequest(writeRequest);
		panelFragment.dispatchReadsFor(connection, connectionData.deviceAddress);

		if(beep)
			GalleryImageUtils.beepLong();
		else
			GalleryImageUtils.beepShort();
	}

    @Override
    public void onLayoutRefresh() {
        int result;
        ReadWriteRequest itemRequest;
        ConnectionDevice connection;
        connection = panelFragment.findConnection(connectionData.connectionName);
        // The handler is fetched again on each call. Without both a connection and a handler,
        // nothing is scheduled and error code 1 is shown.
        connectionData.handler = panelFragment.getConnectionHandler();
        if ((connection != null) && (connectionData.handler != null)) {
            // A read-only link is refused before any request is reserved, because the new value
            // has to be written.
            if (connection.isReadOnly(connectionData)) {
                GalleryImageUtils.beepLong();
                new MessageDialog(context, context.getString(R.string.write_error),
                        context.getString(R.string.error_is_read_only), null)
                        .show();
                return;
            }
            // One request slot is reserved, bound to connectionData, and scheduled on the
            // connection by its index.
            result = AbstractDataView.reserveRequests(1);
            itemRequest = AbstractDataView.getRequest(result);
            itemRequest.data = connectionData;
            connection.scheduleValues(result, 1, connectionData);
            return;
        }

        new MessageDialog(context, context.getString(R.string.write_error),
                String.format(Locale.UK, "%s %d",
                context.getString(R.string.error_prefix_message), 1), null)
                .show();
        GalleryImageUtils.beepLong();
    }
		
	@Override
	public void setDefaultValues(boolean fromGallery)
	{
		// From the panel, width is 48 - 4 = 44 snapped to the grid step; from the gallery, it is a
		// fixed resource size. Height always equals width.
		left = 0;
		top = 0;
		if (!fromGallery)
			width = panelFragment.snapToStep(48 - 4);
		else
			width = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
		height = width;
		applyLayoutParams();
		setBorderType(0);
		setBackColor(0);
		setSquare(true);
		imageFile = "lheibpfw/trianglered.png"; // Not to translate
	}
	
	@Override
	public void saveState(JSONObject itemObject, boolean fromMemory)
	{
		// The base state is written first, then the connection data and the same keys that
		// loadState reads.
		super.saveState(itemObject, fromMemory);
	
		panelFragment.writeConnectionData(connectionData, itemObject);
		try
		{
			itemObject.put("image", imageFile);
			itemObject.put("rotation", rotation);
			itemObject.put("incrementstep", incrementStep);
			itemObject.put("maxvalue", maxValue);
			itemObject.put("minvalue", minValue);
		}
		catch (JSONException e) { }
	}

	
	@Override
	public String getRealClassName()
	{
		return "IncreaseImage";
	}

	@Override
	public String getClassName()
	{
		return context.getString(R.string.increaseimage_class_name);
	}
	
	
	@Override
	public int getIcon()
	{
		return R.drawable.ic_control_increase_image;
	}

	@Override
	public String getClassNameHelp() {
		return context.getString(R.string.increaseimage_newcontrol_help);
	}

	@Override
	public ControlState getConnectionData()
	{
		return connectionData;
	}

	@Override
	public int getPropGroupCount()
	{
		// Five groups in all; 3 and 4 are handled here and the others by the base class.
		return 5;
	}

	@Override
	public int getPropGroupToExpand()
	{
		// Reopens the last group applied in any instance, otherwise the increment group 4.
		if (lastPropGroupEdited != -1)
			return lastPropGroupEdited;
		return 4;
	}

	@Override
	public void setLastPropGroupEdited(int lastPropGroupEdited) { IncreaseImageControl.lastPropGroupEdited = lastPropGroupEdited; }

	@Override
	public boolean isDraggable()
	{
		return false;
	}

}
