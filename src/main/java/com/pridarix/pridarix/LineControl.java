/*
 * Draws one straight line between two endpoints held in dp and lets the user drag, resize, lock
 * and style it. updateBounds derives the view's margins and size from the endpoints plus padding,
 * and it runs after every endpoint change and on zoom. A drag starts with beginDrag, which records
 * the touch point and the starting endpoints. moveBy or resize then applies the offset from that
 * start and keeps endpoints within 0..2000. Touches are only claimed near the line. saveState and
 * loadState persist the endpoints, width, colour and lock state as JSON keys.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LineControl extends ResizableControlView {

	/**
	 * Static, so every line control shares the last-edited group; -1 means none yet, and group 0
	 * is expanded.
	 */
	private static int lastPropGroup=-1;
	/**
	 * Endpoint coordinates in dp; drawing and layout convert them with dpToZoomedPx.
	 */
	int x1;
	int y1;
	int x2;
	int y2;
    /**
     * Endpoints captured by beginDrag; moveBy and resize add the total offset to these rather than
     * to the current values, so the offset never accumulates.
     */
    private int startX1, startY1, startX2, startY2;
	int lineWidth=2;
	Paint linePaint; 
	AppState host;
	/**
	 * Raw touch position at drag start, in zoomed pixels.
	 */
	private float touchDownX;
	private float touchDownY;
	SuppApplication app14 = SuppApplication.getInstance();
	private Context viewContext;

	@Override
	public int getPropGroupToExpand() {
		return lastPropGroup!=-1 ? lastPropGroup : 0;
	}

	@Override
	public void setLastPropGroupEdited(int value) {
		lastPropGroup=value;	
	}

	final void updateBounds()
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		lp.leftMargin = (int) host.dpToZoomedPx(Math.min(x1, x2) -12);
		lp.topMargin = (int) host.dpToZoomedPx(Math.min(y1, y2) -12);
		// The box extends 12 dp before the smaller coordinate and 24 dp past the larger one.
		// Example with x1=100, x2=40: the left edge is at 28 dp and the right edge at 124 dp.
		lp.width = (int) host.dpToZoomedPx(Math.max(x1, x2) + 24) - lp.leftMargin;
		lp.height = (int) host.dpToZoomedPx(Math.max(y1, y2) + 24) - lp.topMargin;
		// Clamping comes after width and height are derived, so a negative margin widens the box.
		// With min x of 0, the margin drops from -12 dp to 0 and the view keeps its full width.
		lp.leftMargin = Math.max(lp.leftMargin, 0);
		lp.topMargin = Math.max(lp.topMargin, 0);
		setLayoutParams(lp);
		
		// Stroke width also scales with zoom, which is another reason onZoomChanged calls
		// updateBounds.
		linePaint.setStrokeWidth(host.dpToZoomedPx(lineWidth));
	}

	@Override
	public String getClassName() {
		return context.getString(R.string.line_class_name);
	}
	
	@Override
	public int getPropGroupCount() {
		return 1;
	}

	@Override
	public String getGroupName(int group) {
		// Only group 0 exists, matching getPropGroupCount.
		if (group==0)
		return viewContext.getString(R.string.caption_line_name);
		return null;
	}

	public LineControl(Context context, AppState host)
	{
		super(context, host);
		viewContext=context;
		this.host=host;
		linePaint=new Paint();
		// Round caps extend each end of the line by half the stroke width.
		linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	public View createPropertyView(int group, final Activity activity)
	{
		if (group==0)
		{
			View lineView = activity.getLayoutInflater().inflate(R.layout.propdimsline_child, null);
			final EditText inpX1 = (EditText)lineView.findViewById(R.id.inpX1);
			final EditText inpY1 = (EditText)lineView.findViewById(R.id.inpY1);
			final EditText inpX2 = (EditText)lineView.findViewById(R.id.inpX2);
			final EditText inpY2 = (EditText)lineView.findViewById(R.id.inpY2);
			final EditText inpLineW = (EditText)lineView.findViewById(R.id.inpLineW);
			TextView txtLineColor = (TextView)lineView.findViewById(R.id.txtLineColor);
			TextView txtLineColorHelp = (TextView)lineView.findViewById(R.id.txtLineColorHelp);
			final TextView vwLineColor = (TextView)lineView.findViewById(R.id.vwLineColor);
			final Button btnUndo = (Button)lineView.findViewById(R.id.btnUndoDimLine);

			// The notifier compares the fields with a snapshot taken by markSaved, which runs only
			// after the fields are filled, so the current values count as saved.
			final ChangeNotifier notifier = new TextFieldsState(this, inpX1,inpY1,inpX2,inpY2,inpLineW,vwLineColor,btnUndo);
			inpX1.setText(String.format(Locale.UK,"%d",x1));
			inpY1.setText(String.format(Locale.UK,"%d",y1));
			inpX2.setText(String.format(Locale.UK,"%d",x2));
			inpY2.setText(String.format(Locale.UK,"%d",y2));
			inpLineW.setText(String.format(Locale.UK,"%d",lineWidth));
			vwLineColor.setBackgroundColor(linePaint.getColor());
			notifier.markSaved();
			
			// Watchers are attached after setText, so filling the fields does not trigger change
			// checks.
			TextWatcher watcher = new TextChangeWatcher(notifier);
			inpX1.addTextChangedListener(watcher);
			inpY1.addTextChangedListener(watcher);
			inpX2.addTextChangedListener(watcher);
			inpY2.addTextChangedListener(watcher);
			inpLineW.addTextChangedListener(watcher);

			final SwatchColorListener2 selectHandler = new SwatchColorListener2(this, vwLineColor, notifier);
			// The colour label, its preview and its help text share one listener, built with the
			// preview and the swatch handler that reports colour changes to the notifier.
			ColorPreviewClickListener3 listener = new ColorPreviewClickListener3(this, vwLineColor, activity, selectHandler);
            txtLineColor.setOnClickListener(listener);
            vwLineColor.setOnClickListener(listener);
            txtLineColorHelp.setOnClickListener(listener);

			ApplySettingsCallback applyCallback = new ApplySettingsCallback(this, btnUndo, inpX1, inpY1, inpX2, inpY2, inpLineW, activity, vwLineColor, this, lineView, notifier);
            // Registers the apply callback under this group number.
            registerListener(group, applyCallback);

            // Undo refills the fields from the line's current values.
            btnUndo.setOnClickListener(new FillFieldsListener(
				this,inpX1,inpY1,inpX2,inpY2,inpLineW,vwLineColor,btnUndo));

			return lineView;
		}
		return null;
	}
	
	@Override
	public void setHandlesVisible(boolean visible)
	{
		// Only handles 2 and 6 mark the line: handle 2 sits at (x2,y2) and handle 6 at (x1,y1).
		// Each is a 24 dp square centred on its endpoint, with margins clamped at 0.
		ImageView[] handles = host.getHandles();
		if (visible)
		{
			int size=(int)host.dpToZoomedPx(24);
			RelativeLayout.LayoutParams lp0=new RelativeLayout.LayoutParams(size, size);
			float centerX2 = host.dpToZoomedPx(x2);
			float centerY2 = host.dpToZoomedPx(y2);
			lp0.leftMargin = (int) Math.max(centerX2 - size/2, 0);
			lp0.topMargin = (int) Math.max(centerY2 - size/2, 0);
            handles[2].setLayoutParams(lp0);
			
			RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(size, size);
			float centerX1 = host.dpToZoomedPx(x1);
			float centerY1 = host.dpToZoomedPx(y1);
			lp.leftMargin = (int) Math.max(centerX1 - size/2, 0);
			lp.topMargin = (int) Math.max(centerY1 - size/2, 0);
            handles[6].setLayoutParams(lp);
			
			handles[2].setVisibility(ImageView.VISIBLE);
			handles[6].setVisibility(ImageView.VISIBLE);
			// The image shows lock when immobilized, move while sizing and select otherwise;
			// locked handles are also dimmer (alpha 80 rather than 128).
			if (isImmobilized())
			{
                handles[2].setImageResource(R.drawable.sel_lock);
                handles[6].setImageResource(R.drawable.sel_lock);
			}
			else
			{
				if (!isSizing())
				{
					handles[2].setImageResource(R.drawable.new_sel);
					handles[6].setImageResource(R.drawable.new_sel);
				}
				else
				{
                    handles[2].setImageResource(R.drawable.new_move);
                    handles[6].setImageResource(R.drawable.new_move);
				}
			}
			if (isImmobilized())
			{
                handles[2].setImageAlpha(80);
                handles[6].setImageAlpha(80);
			}
			else
			{
                handles[2].setImageAlpha(128);
                handles[6].setImageAlpha(128);
			}
		}
		else for(int i=0;i<8;i++) handles[i].setVisibility(ImageView.GONE);
	}
		
	// Moves the line so that its top-left corner lies at the given point, keeping its extent.
	@Override
	public void setPosition(int[] coord) {

		// Each axis keeps its span and moves the smaller coordinate to the target. Example:
		// x1=100, x2=40, coord[0]=10 gives x2=10 and x1=70. Equal coordinates take the else
		// branch.
		if (x1<x2)
		{
			int width = x2-x1;
			x1=coord[0];
			x2 = x1 + width;
		}
		else
		{
			int width = x1-x2;
			x2=coord[0];
			x1 = x2 + width;
		}
		if (y1<y2)
		{
			int height = y2-y1;
			y1=coord[1];
			y2 = y1 + height;
		}
		else
		{
			int height = y1-y2;
			y2=coord[1];
			y1 = y2 + height;
		}
		updateBounds();
	}

	@Override
	public void saveState(JSONObject json, boolean fullScreen)
	{
		// A JSONException keeps the keys already written and skips the rest.
		try {
			json.put("linex1", x1);
			json.put("liney1", y1);
			json.put("linex2", x2);
			json.put("liney2", y2);
			json.put("immobilized", isImmobilized());
			json.put("linewidth", lineWidth);
			json.put("linecolor", linePaint.getColor());
		} catch (JSONException e) {}
	}
	
	@Override
	public boolean moveBy(float x, float y)
	{
		// The raw pixel delta is truncated to int before being converted to dp.
		float xDp = host.zoomedPxToDp((int)(x-touchDownX));
		float yDp = host.zoomedPxToDp((int)(y-touchDownY));
		boolean result=true;
		int oldX1=x1;
		int oldY1=y1;
		int oldX2=x2;
		int oldY2=y2;

		// Shrink the offset until both endpoints lie within 0..2000.
        for(boolean l = true;l;)
		{
			x1 = (int) (startX1 + xDp);
					
			y1 = (int) (startY1 + yDp);
			
			x2 = (int) (startX2 + xDp);
					
			y2 = (int) (startY2 + yDp);
					
			if (x1<0) xDp+=-x1;
			else
			if (x1>2000) xDp-=x1-2000;
			else
			if (y1<0) yDp+=-y1;
			else
			if (y1>2000) yDp-=y1-2000;
			else
			if (x2<0) xDp+=-x2;
			else
			if (x2>2000) xDp-=x2-2000;
			else
			if (y2<0) yDp+=-y2;
			else
			if (y2>2000) yDp-=y2-2000;
			else break;
		}
		
		// Snapping runs after range correction on all four coordinates.
		x1=host.snapToStep(x1);
		y1=host.snapToStep(y1);
		x2=host.snapToStep(x2);
		y2=host.snapToStep(y2);
		
		updateBounds();
		
		// result is never cleared, so this reports whether any endpoint changed.
		return result && (oldX1!=x1 || oldY1!=y1 || oldX2!=x2 || oldY2!=y2);
	}
	
	// Signed distance from (x, y) to the line through (x1, y1) and (x2, y2).
	double distanceToLine(double x1,double y1,double x2,double y2,double x,double y)
	{
		// This is the length of the segment, not of a normal. When both endpoints coincide it is
		// zero and the result is NaN, which makes hitTest's comparison false.
		double normalLength=Math.hypot(x2-x1,y2-y1);
		return ((x-x1)*(y2-y1)-(y-y1)*(x2-x1))/normalLength;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
		// Only ACTION_DOWN is filtered. Returning false for a press away from the line lets views
		// beneath receive the gesture, and the rest of an accepted gesture goes straight to super.
		if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
		{
			final float xDiff = event.getRawX();
			final float yDiff = event.getRawY();
			// Screen coordinates are turned into pane coordinates by adding the horizontal scroll
			// and subtracting the pane's top.
			if (hitTest((int)(xDiff+host.getHorzScroll().getScrollX()),
					(int)(yDiff-host.getPaneTop())))
			{
				return super.dispatchTouchEvent(event);
			}
			return false;
		}
		else return super.dispatchTouchEvent(event);
	}

	@Override
	public void beginDrag(float x, float y)
	{
        // Must run before moveBy or resize, which measure from these values.
        touchDownX = x;
        touchDownY = y;
        startX1 = x1;
        startY1 = y1;
        startX2 = x2;
        startY2 = y2;
	}

	@Override
	public boolean hitTest(int x, int y)
	{
		if (!super.hitTest(x, y)) return false;
		float clickZone = host.dpToZoomedPx(12);
		float x1D = host.dpToZoomedPx(x1);
		float y1D = host.dpToZoomedPx(y1);
		float x2D = host.dpToZoomedPx(x2);
		float y2D = host.dpToZoomedPx(y2);
		// The point is shifted by half the click zone before measuring. The distance is to the
		// infinite line through the endpoints, so the base hitTest is what limits the test along
		// the line.
		return Math.abs(distanceToLine(x1D, y1D, x2D, y2D, x-clickZone/2, y-clickZone/2))<clickZone;
	}

	@Override
	public boolean resize(float x, float y, ResizeDirection direction)
	{
		float xDp = host.zoomedPxToDp((int)(x-touchDownX));
		float yDp = host.zoomedPxToDp((int)(y-touchDownY));
		boolean result=isImmobilized();
		// A locked line rejects resizing; from here on result is false, so the return value
		// reports only whether an endpoint changed.
		if (result) return false;
		
		int oldX1=x1;
		int oldY1=y1;
		int oldX2=x2;
		int oldY2=y2;
		// NW moves endpoint 1 and SE moves endpoint 2. Every other direction is
		// ignored.
		switch(direction)
		{
		// NW moves only endpoint 1, clamped to 0..2000 on both axes; SE does the same for endpoint
		// 2.
		case NW:
			x1 = (int) (startX1 + xDp);
			y1 = (int) (startY1 + yDp);
			x1 = Math.max(x1, 0);
			y1 = Math.max(y1, 0);
			x1 = Math.min(x1, (int)2000);
			y1 = Math.min(y1, (int)2000);
			break;
		case SE:
			x2 = (int) (startX2 + xDp);
			y2 = (int) (startY2 + yDp);
			x2 = Math.max(x2, 0);
			y2 = Math.max(y2, 0);
			x2 = Math.min(x2, (int)2000);
			y2 = Math.min(y2, (int)2000);
			break;
		default:
			return false;
		}
		
		// When both gaps are under 16 dp, the dragged endpoint is set 16 dp from the other on each
		// axis, keeping its side unless that leaves 0..2000. Equal coordinates go to the minus
		// side: with x2=40, x1 becomes 24.
		if (Math.abs(x1-x2)<16 && Math.abs(y1-y2)<16)
		switch(direction)
		{
		case NW:
			x1 = awayFrom(x1, x2);
			y1 = awayFrom(y1, y2);
			break;
		case SE:
			x2 = awayFrom(x2, x1);
			y2 = awayFrom(y2, y1);
			break;
		}
		
		x1=host.snapToStep(x1);
		y1=host.snapToStep(y1);
		x2=host.snapToStep(x2);
		y2=host.snapToStep(y2);
		
		updateBounds();
		
		return result || oldX1!=x1 || oldY1!=y1 || oldX2!=x2 || oldY2!=y2;
	}

	// Places v 16 dp from other on v's side, or on the other side when that side leaves 0..2000.
	private static int awayFrom(int v, int other)
	{
		// Example at the top edge: other=1990, v=1995. v is on the plus side, but other exceeds
		// 1984, so v becomes 1974.
		return (v-other>0 && other<=1984) || other<16 ? other+16 : other-16;
	}

	@Override
	public void setDefaultValues(boolean forGallery)
	{
		x1=0;
		y1=0;
		if (forGallery)
		{
			// The gallery preview is a diagonal from (2,2) to the gallery item size minus 2. That
			// size is read in pixels and divided by display density to get dp.
			x1=2;
			x2 = (int)(viewContext.getResources().getDimension(R.dimen.new_control_gallery_item_size_dp)
					/ viewContext.getResources().getDisplayMetrics().density)-2;
			y1=2;
			y2=x2;
		}
		else
		{
			// Outside the gallery, a new line runs from the origin to a snapped 150 by 100 dp
			// corner.
			x2=x1+host.snapToStep(150);
			y2=y1+host.snapToStep(100);
		}
		updateBounds();
		setBackgroundColor(0);
		setBackColor(0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)getLayoutParams();
		
		// Translating by the negative margins lets the line be drawn in pane coordinates inside
		// this view.
		canvas.translate(-lp.leftMargin, -lp.topMargin);
		
		canvas.drawLine(host.dpToZoomedPx(x1), host.dpToZoomedPx(y1), 
				host.dpToZoomedPx(x2), host.dpToZoomedPx(y2), linePaint);
	}
	
	@Override
	public void loadState(JSONObject json)
	{
		// Fresh RelativeLayout params are set first so updateBounds has params to cast and edit.
		// Each key is read on its own, so a missing key keeps the previous value.
		setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, 
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		try {
			x1 = json.getInt("linex1");
		} catch (JSONException e) {}
		try {
			y1 = json.getInt("liney1");
		} catch (JSONException e) {}
		try {
			x2 = json.getInt("linex2");
		} catch (JSONException e) {}
		try {
			y2 = json.getInt("liney2");
		} catch (JSONException e) {}
		try {
			setImmobilized(json.getBoolean("immobilized"));
		} catch (JSONException e) {}
		try {
			lineWidth = json.getInt("linewidth");
		} catch (JSONException e) {}
		try {
			linePaint.setColor(json.getInt("linecolor"));
		} catch (JSONException e) {}
		updateBounds();
	}

	@Override
	public void onZoomChanged() {
		updateBounds();
	}

	@Override
	public String getClassNameHelp() {
		return context.getString(R.string.line_newcontrol_help);
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_control_line;
	}

	@Override
	public String getRealClassName() {
		// A fixed, untranslated name, unlike getClassName, which reads a string resource.
		return "Line";
	}
	
	@Override
	public void centerInGallery() {
	}
}
