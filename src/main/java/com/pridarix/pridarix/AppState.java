/*
 * Hosts one editable control panel as a fragment. It loads the panel's JSON from the app's panels
 * folder into a RelativeLayout. In design mode the user can move, resize, add, paste, cut, delete
 * and restack controls; in run mode the controls are grouped by connection and their reads are
 * scheduled. Most methods depend on a fixed child layout: loops over controls skip child 0, an
 * optional background image sits at index 1, and the eight resize handles are always the last
 * eight children. The selected control is moved just in front of the handles while selectedIndex
 * keeps its original slot. Every edit goes through recordUndo into four parallel lists, which are
 * persisted to SQLite and preferences and restored by loadFromBundle.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.InputFilter;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import app.dialog.EnterValueDialog;
import app.dialog.MessageDialog2;
import app.dialog.NewControlDialog;
import app.dialog.SettingsPromptDialog;
import app.dialog.ZoomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.MessageDialog;

public class AppState extends Fragment implements View.OnTouchListener {


	RelativeLayout pane;
	Toast toast;
	/**
	 * Count of loaded controls whose class NewControlDialog.isKnownControl accepts. Load, paste,
	 * cut, delete, undo and redo adjust it, and isAtLimit and isOverLimit compare it with
	 * MainActivity.getMaxRestrictedControls().
	 */
	int restrictedCount;
	VertScrollView vertScroll;
	HorzScrollView horzScroll;
	private View marginView;
	private MenuItem deleteItem;
	private MenuItem propertiesItem;
	private MenuItem undoItem;
	private MenuItem redoItem;
	private MenuItem toFrontItem;
	private MenuItem sendBackItem;
	private MenuItem copyItem;
	private MenuItem cutItem;
	private MenuItem pasteItem;
	private MenuItem immobilizeItem;
	private MenuItem listControlsItem;
	private MenuItem newControlItem;
	private MenuItem panelPropsItem;
	private MenuItem deselectItem;
	/**
	 * Static handle returned by getInstance2; openProps sets it just before starting
	 * PropsActivity.
	 */
	private static AppState instance;
	/**
	 * Control whose properties are being edited; openProps sets it to the current selection, which
	 * is null when panel properties are opened.
	 */
	private static PanelControl propsControl;
	/**
	 * Movement of more than 2 dp on either axis cancels a pending long press; at density 3 that is
	 * 6 px.
	 */
	private static final float touchSlop=GalleryImageUtils.getDensity()*2;
	/**
	 * A second touch on the same view within 10 dp of the first counts as a double tap.
	 */
	private static final float longPressSlop=GalleryImageUtils.getDensity()*10;
	private static final List emptyList=new ArrayList<>();
	private static boolean openPanelProps=false;
	/**
	 * Static list of the pane's ConnectionDevice controls, rebuilt only by refreshConnections;
	 * spinner positions from createConnAdapter follow its order.
	 */
	static ArrayList<ConnectionDevice> connections=new ArrayList<>();
	private static final float density = SuppApplication.getAppContext().getResources().getDisplayMetrics().density;
	/**
	 * Snap step of 4 dp before zoom; snapToGrid multiplies it by the current zoom.
	 */
	private static final float gridSize=density*4;
	private final int[] tmpLocation=new int[2];
	/**
	 * Position in dp for the next added or pasted control, filled by updateCursorSample.
	 */
	private final int[] offsetLocation=new int[2];
	/**
	 * Maps a property group id to the ApplyCallback its properties view registered through
	 * putPropertyGroup.
	 */
	private final Map propertyGroups=new HashMap<Integer,ApplyCallback>();
	final Handler handler=new Handler();
	private final Handler holdHandler=new Handler();
	int scrollX=0;
	int scrollY=0;
	float lastTouchX;
	float lastTouchY;
	View rootView=null;
	PanelControl selectedControl=null;
	View pressedView;
	int selectedIndex=-1;
	float touchDownX;
	float touchDownY;
	/**
	 * Shared handler assigned to every running control's connection data; startConnections also
	 * posts message 1001 to it when a control's connection does not exist.
	 */
	private final WriteErrorHandler connectionHandler=new WriteErrorHandler(this);
	boolean moving=false;
	boolean sizing=false;
	private int dragCount=0;
	boolean designing=false;
	/**
	 * Which resize handle started the current touch; NONE means the touch began on a control or on
	 * the pane.
	 */
	private ResizeDirection touchMode=ResizeDirection.NONE;
	private int sampleIndex=0;
	/**
	 * Text last read from or written to the panel file; writePanelFile skips the write when a new
	 * serialization equals it.
	 */
	private String lastSavedState="";
	/**
	 * Four parallel lists with one entry per undoable step: state before, state after, child index
	 * and operation code (named by getOperationName). Entries below undoIndex are applied; entries
	 * from undoIndex up can be redone.
	 */
	private ArrayList undoPrevious=new ArrayList();
	private ArrayList undoAfter=new ArrayList();
	private ArrayList undoIndexes=new ArrayList();
	private ArrayList undoOperations=new ArrayList();
	private ImageView neHandle;
	private ImageView eHandle;
	private ImageView seHandle;
	private ImageView sHandle;
	private ImageView swHandle;
	private ImageView wHandle;
	private ImageView nwHandle;
	private ImageView nHandle;
	/**
	 * Pinch state: the distance and zoom of the last applied step plus the focus point. pinchZoom
	 * rebases these after each call, so the zoom is applied step by step.
	 */
	private double pinchStartDistance;
	private float pinchStartZoom;
	private float pinchFocusX;
	private float pinchFocusY;
	private PointF pinchFocus;
	private boolean persistInBackground;
	private boolean shareExternal;
	public static boolean isOpenPanelProps(){
		return openPanelProps; 
	}
	final Runnable longPressRunnable=new ChildHitRunnable(this);
	boolean longPressPending=false;
	boolean tapPending=false;
	private final Runnable holdRunnable=new HoldTask(this);
	private View tapView=null;
	private float holdDownX;
	private float holdDownY;
	/**
	 * Operation code (20 for move, 30 for size) and a control state snapshot taken at touch down;
	 * finishOperation turns them into an undo entry.
	 */
	int pendingOperation=0;
	String pendingControlState="";
	/**
	 * Resize handles in the order NE, E, SE, S, SW, W, NW, N, filled in onCreateView.
	 */
	private ImageView[] handles=new ImageView[8];
	Handler saveHandler=new Handler();
	private List groupViews=new ArrayList();
	private Set loadedNames=new HashSet();
	/**
	 * Refresh period in milliseconds, saved as paneupdateperiod and shown in seconds in the panel
	 * properties.
	 */
	int updatePeriod=2000;
	private Runnable periodicRunnable=new PeriodicSaveTask(this);
	boolean keepScreenOn=false;
	String panelName="";
	private PowerManager.WakeLock wakeLock;
	private int undoIndex;
	private boolean restoreUndo=false;
	private boolean loadFailed = false;
	private boolean pendingReload=false;
	MainActivity activity=null;
	/**
	 * Current zoom factor, stored per panel name; pinchZoom keeps it between getMinZoom and
	 * getMaxZoom.
	 */
	private float zoom=1;
	private boolean pinching=false;
	/**
	 * The change in finger distance that doubles the zoom relative to the previous pinch step.
	 */
	private double scaleBase=SuppApplication.getPinchScale();
	/**
	 * Pointer ids that own the current move, resize or panel drag, or -1 when none does; MOVE
	 * events act only when the first pointer matches.
	 */
	private int pressPointerId = -1;
	private int sizePointerId = -1;
	private int scrollPointerId = -1;
	/**
	 * While true, onTouch consumes every event without acting; set for the length of a pinch.
	 */
	private boolean locked=false;
	/**
	 * True from view creation until the first exitDesignMode, so the background-recording notice
	 * appears at most once per view.
	 */
	private boolean firstRun = false;
	private Handler wakeHandler=new Handler();
	private Runnable wakeReleaseRunnable=new StartRecordingTask(this);
	/**
	 * Maps each ConnectionDevice to the running controls that read through it; built by
	 * startConnections and pruned by cancelReads.
	 */
	private Map connectionGroups=new HashMap();
	SuppApplication application=SuppApplication.getInstance();
	private Handler delayHandler=new Handler();

	/**
	 * Applies the pane properties, then creates each control in file order just in front of the
	 * handles. A control whose class createControl rejects sets loadFailed, but the remaining
	 * controls still load. A JSON error stops the loop and keeps the controls already added.
	 */
	private void loadPanelJson(String data){
		try {
			JSONObject root = new JSONObject(data);
			applyPanelProps(root);
			JSONArray controls=root.getJSONArray("controls");
			int numControls= controls.length();
			for (int i = 0; i < numControls;i++){
				JSONObject ctrObj = controls.getJSONObject(i);
				String className = ctrObj.getString("classname");
				boolean restricted = NewControlDialog.isKnownControl(className);
				PanelControl newControl=addControlFromJson(className,ctrObj,-1);
				if (newControl==null){
					loadFailed=true;	
				}else{
					if (restricted)
						restrictedCount++;
				}
			}
			// Files without the persistinbackground key load as not persisting.
			try {
				persistInBackground = root.getBoolean("persistinbackground");
			} catch (JSONException ex){
				persistInBackground = false;
			}
		} catch (JSONException e){
			loadFailed=true;
		}
		updateCanvasSize();
	}
	/**
	 * Reads files/panels/<panelName>.supp in one piece and refuses anything above 1,000,000 bytes
	 * as reported by available(). The text is cached in lastSavedState so an unchanged panel is
	 * not written again. Returns the text, or null on a size, missing-file or read error. An empty
	 * file loads no controls. Failure and over-limit dialogs appear only when the panel is not
	 * locked.
	 */
	private String loadPanel(){ //load the panel from file
		// Reset before each load so failures and counts from a previous panel do not carry over.
		loadFailed=false;
		restrictedCount=0;
		try {
			String path=activity.getFilesDir()+File.separator+"panels"+File.separator+panelName+".supp";

			InputStream in=new FileInputStream(path);
			int len = in.available();
			if (len>1000000){
				new MessageDialog(activity, getString(R.string.file_error), getString(R.string.file_invalid),null).show();
				in.close();
				loadFailed=true;	
				return null;
			}	
			byte[] buffer=new byte[len];
			in.read(buffer);
			in.close();
			String data=new String(buffer,"UTF-8");
			lastSavedState=data;
			if (data.length()>0)
				loadPanelJson(data);
		} catch(FileNotFoundException e){
			loadFailed=true;
			return null;
		} catch (IOException e) {
			loadFailed=true;
			return null;
		}
		updateCanvasSize();
		if (loadFailed&&!MainActivity.isPanelLocked()){
			new MessageDialog2(activity, getString(R.string.error), String.format(Locale.UK,getString(R.string.error_loading_panel), panelName), R.drawable.warning, false, false, -1).show();
		} 
		if (isOverLimit()&&!MainActivity.isPanelLocked()){
			new MessageDialog2(activity, getString(R.string.error), String.format(Locale.UK,getString(R.string.error_loading_limit), panelName, MainActivity.getMaxRestrictedControls(), restrictedCount),R.drawable.restricted,false,false,-1).show();
		}
		return lastSavedState;
	}

	/**
	 * The file is loaded before restoreUndoState, so the saved selected index refers to real
	 * children. A pending reload writes the panel back to its file and toggles design mode once.
	 * The zoom stored under the panel name (default 1) is applied last, once the controls exist to
	 * receive onZoomChanged.
	 */
	private void loadFromBundle(Bundle savedInstanceState) {
		activity=(MainActivity)getActivity();
		if (savedInstanceState!=null){
			panelName=savedInstanceState.getString("filename","");
		}
		if (!panelName.equals("")){
			loadPanel();
		}
		if (restoreUndo||savedInstanceState!=null) restoreUndoState();
		activity.setCurrentPanel(this);
		if (pendingReload){
			writePanelFile(serializePanel(false));
			toggleDesignMode();
			activity.updateDesignModeUi();
		}
		pendingReload=false;
		activity.refreshPanelList();

		activity.updateDesignModeUi();
		refreshMenu();
		zoom=PrefStore.open("ZOOM").getFloat(panelName,1);
		applyZoom();
	}
	/**
	 * Rebuilds the undo lists from UNDOTABLE, and the undo cursor and flags from the PANELSTATE
	 * store. undoIndex is clamped to the number of rows read: a stored index of 12 with 10 rows
	 * becomes 10. Design mode is restored only when the activity allows design, and the scroll
	 * position is applied through a posted runnable rather than immediately.
	 */
	private void restoreUndoState(){
		PrefStore st=PrefStore.open("PANELSTATE");
		undoIndex=0;
		restoreUndo=false;
		if (st==null) return;
		undoIndex=st.getInt("undoIndex",0);
		undoPrevious.clear();
		undoAfter.clear();
		undoIndexes.clear();
		undoOperations.clear();
		SQLiteOpenHelper undoDB=new UndoDatabaseHelper(this,activity,"UndoDB",null,1);
		SQLiteDatabase db=undoDB.getReadableDatabase();
		if (db!=null){
			String query=" SELECT previous,after,indexes,operations FROM UNDOTABLE";
			Cursor cur=db.rawQuery(query,null);
			if  (cur.moveToFirst()){
				do{
					undoPrevious.add(cur.getString(0));
					undoAfter.add(cur.getString(1));
					undoIndexes.add(cur.getInt(2));
					undoOperations.add(cur.getInt(3));
				} while (cur.moveToNext());
			}
			cur.close();
			db.close();
		}
		undoDB.close();
		undoIndex=Math.min(undoIndex,undoPrevious.size());
		if (activity.isDesignAllowed()){
			designing=st.getBoolean("designing",false); 
		}else{
			designing=false;
		}
		final int vert=st.getInt("vertscroll",0);
		final int horz=st.getInt("horzscroll",0);
		scrollX=horz;
		scrollY=vert;
		getHorzScroll().post(new ScrollSyncRunnable(this,horz, vert));
		// A control is reselected by its saved child index only in design mode.
		if (designing){
			int idx=st.getInt("selectedControl",-1);
			if (idx!=-1&&selectedIndex<pane.getChildCount()){
				View selvw=pane.getChildAt(idx);
				if (selvw instanceof PanelControl) selectControl((PanelControl) selvw);
			}
		}
	}
	/**
	 * super receives null, so the framework restores no view state from this bundle; the panel
	 * rebuilds itself through loadFromBundle instead.
	 */
	@Override
	public void onViewStateRestored(Bundle savedInstanceState){ 
		super.onViewStateRestored(null);
		loadFromBundle(savedInstanceState);
	}
	/**
	 * Paste is enabled when a class has been copied, the pane holds fewer than that class's
	 * maximum instances, a counted class would not go past the limit, and the panel is not locked.
	 * Example: limit 3, restrictedCount 3 and a copied known class give disabled.
	 */
	private void updatePasteState(){
		String copyClass = activity.getCopiedClass();
		boolean canPaste = copyClass.length() > 0 && !isAtMaxInstances(copyClass);
		if (NewControlDialog.isKnownControl(copyClass) && restrictedCount >= MainActivity.getMaxRestrictedControls()) 
			canPaste=false;
		if (pasteItem!=null) pasteItem.setEnabled(canPaste&&!MainActivity.isPanelLocked());
		activity.refreshToolbar(); 
	}
	/**
	 * Undo needs at least one applied entry and redo needs an entry at undoIndex; both are
	 * disabled while the panel is locked.
	 */
	private void updateUndoState(){
		boolean canUndo=undoIndex>0; 
		boolean canRedo=undoIndex<undoPrevious.size();
		if (undoItem!=null) undoItem.setEnabled(canUndo&&!MainActivity.isPanelLocked());
		if (redoItem!=null) redoItem.setEnabled(canRedo&&!MainActivity.isPanelLocked());
		activity.refreshToolbar();
	}
	/**
	 * Reverts entry undoIndex-1, so it may run only when undoIndex is above 0, which the menu
	 * enforces. Deselecting first puts any selected control back in its own slot, so stored child
	 * indices match the pane. Property, move, size and immobilize steps reload the before-state
	 * into the control at that index. Delete and cut recreate the control there, paste and new
	 * remove it, restacking moves it back, and panel steps reapply the old pane properties.
	 */
	private void undo(){
		int lastUndoIndex=undoIndex-1;
		String previous=(String)undoPrevious.get(lastUndoIndex);
		String after=(String)undoAfter.get(lastUndoIndex);
		int idx=(Integer)undoIndexes.get(lastUndoIndex);
		int op=(Integer)undoOperations.get(lastUndoIndex);
		PanelControl ctr=null;
		selectControl(null);
		JSONObject json;
		String classname;
		switch(op){
			case 10: case 20: case 30: case 120:
				try {
					json=new JSONObject(previous);
					ctr=(PanelControl)(pane.getChildAt(idx));
					ctr.loadState(json);
					ctr.onAttach();
					selectControl(ctr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 40: case 50: 
				try {
					json=new JSONObject(previous);
					classname=json.getString("classname");
					ctr=addControlFromJson(classname,json,idx);
					ctr.onAttach();
					selectControl(ctr);
					if (NewControlDialog.isKnownControl(classname)) restrictedCount++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 60: case 90:
					try {
						json=new JSONObject(after);
						classname = json.getString("classname");
						// The removed control's class is read from the after-state so
						// restrictedCount stays in step.
						if (NewControlDialog.isKnownControl(classname)) restrictedCount--;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pane.removeViewAt(idx);
					break;
			case 70: 
					// After deselection the topmost control sits at count-9, just in front of the
					// eight handles; it returns to the index it had before bringToFront.
					ctr=(PanelControl)(pane.getChildAt(pane.getChildCount()-9));
					pane.removeViewAt(pane.getChildCount()-9);
					pane.addView((View)ctr,idx);
					selectControl(ctr);
					break;
			case 80: 
					// The control that was sent back sits right after child 0, and after the
					// background image when there is one; it returns to its old index.
					ctr=(PanelControl)(pane.getChildAt(needsBackground()?2:1));
					pane.removeViewAt(needsBackground()?2:1);
					pane.addView((View)ctr,idx);
					selectControl(ctr);
					break;
			case 110: 
					try {
						json=new JSONObject(previous);
						applyPanelProps(json);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
		}

		if (toast!=null) toast.cancel();
		toast=Toast.makeText(activity, (getOperationName(op)+" "+activity.getString(R.string.reverted_name)),Toast.LENGTH_SHORT);
		toast.show();
		// The cursor moves back only after the step is applied, whichever case ran.
		undoIndex--;
		// ctr stays null for removals and panel steps, so only a restored or restacked control is
		// flagged and redrawn.
		if (ctr!=null) {
			ctr.setPendingRedim(true);
			((View)ctr).invalidate();
		}
		// Menus, paste state and canvas size are refreshed because the step may have added,
		// removed or resized a control.
		updateUndoState();
		updateMenu();
		updatePasteState();
		updateCanvasSize();
	}
	/**
	 * Reapplies entry undoIndex, the first entry not yet applied, so it may run only while
	 * undoIndex is below the list size. Each case mirrors undo: edits load the after-state, delete
	 * and cut remove the control again, paste and new recreate it from the after-state, and
	 * restacking repeats the move.
	 */
	private void redo(){
		int nextUndoIndex=undoIndex;
		String previous=(String)undoPrevious.get(nextUndoIndex);
		String after=(String)undoAfter.get(nextUndoIndex);
		int idx=(Integer)undoIndexes.get(nextUndoIndex);
		int op=(Integer)undoOperations.get(nextUndoIndex);
		PanelControl ctr=null;
		selectControl(null);
		JSONObject json;
		String classname;
		switch(op){
			case 10: case 20: case 30: case 120:
				try {
					json=new JSONObject(after);
					ctr=(PanelControl)(pane.getChildAt(idx));
					ctr.loadState(json);
					ctr.onAttach();
					selectControl(ctr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 40: case 50:
				try {
					// Delete and cut entries have an empty after-state, so the class is read from
					// the before-state.
					json=new JSONObject(previous);
					classname = json.getString("classname");
					if (NewControlDialog.isKnownControl(classname)) restrictedCount--;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				pane.removeViewAt(idx);
				break;
			case 60: case 90:
				try {
					json=new JSONObject(after);
					classname=json.getString("classname");
					PanelControl added=addControlFromJson(classname,json,idx);
					added.onAttach();
					selectControl(added);
					if (NewControlDialog.isKnownControl(classname)) restrictedCount++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 70:
				ctr=(PanelControl)(pane.getChildAt(idx));
				pane.removeViewAt(idx);
				// After removal, count-8 is the slot just in front of the handles, which makes the
				// control topmost.
				pane.addView((View)ctr,pane.getChildCount()-8);
				selectControl(ctr);
				break;
			case 80:
				ctr=(PanelControl)(pane.getChildAt(idx));
				pane.removeViewAt(idx);
				pane.addView((View)ctr,needsBackground()?2:1);
				selectControl(ctr);
				break;
			case 110:
				try {
					json=new JSONObject(after);
					applyPanelProps(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}

		if (toast!=null) toast.cancel();
		toast=Toast.makeText(activity, (getOperationName(op)+" "+activity.getString(R.string.remade_name)),Toast.LENGTH_SHORT);
		toast.show();
		undoIndex++;
		if (ctr!=null) {
			ctr.setPendingRedim(true);
			((View)ctr).invalidate();
		}
		updateUndoState();
		updateMenu();
		updatePasteState();
		updateCanvasSize();
	}
	/**
	 * Creates a control and restores it from saved JSON. An idx of -1 places it on top of the
	 * other controls; any other value inserts it at that index. Returns null and adds nothing when
	 * createControl rejects the class.
	 */
	private PanelControl addControlFromJson(String classname, JSONObject json, int idx) {
		PanelControl ctr =createControl(classname);
		if (ctr!=null){
			ctr.loadState(json);
			if (idx==-1){
				pane.addView((View)ctr,pane.getChildCount()-8); //the 8 resize handles must stay at the end
			}else{
				pane.addView((View)ctr,idx);
			}  
			((View)ctr).setOnTouchListener(this);
		}
		return ctr;
	}

	/**
	 * Anything that reads connections (findConnection, the connection spinner) depends on this
	 * having run since the last change, because the list is rebuilt only here.
	 */
	private void refreshConnections(){
		int n,i;
		n=pane.getChildCount()-8;
		View cntView;
		connections.clear();
		for (i=1;i<n;i++){
			cntView=pane.getChildAt(i);
			if (cntView instanceof ConnectionDevice){
				connections.add((ConnectionDevice)cntView);
			}
		}
	}

	/**
	 * Rounds to the nearest zoomed grid step by adding half a step and truncating. Example:
	 * density 2 and zoom 1 give a step of 8; v=13 gives (13+4)/8 = 2.125, truncated to 2, so the
	 * result is 16.
	 */
	public float snapToGrid(float v) {
		float snapped = gridSize * zoom;
		return (int) ((v + snapped / 2) / snapped) * snapped;
	}

	public String getPanelName(){
		return panelName;
	}

	/**
	 * Makes the next loadFromBundle restore the undo state even without a saved bundle.
	 */
	public void markRestoreUndo(){
		restoreUndo=true;
	}

	/**
	 * Makes the next loadFromBundle save the panel and toggle design mode once.
	 */
	public void markPendingReload(){
		pendingReload=true;
	}

	public ImageView[] getHandles(){
		return handles;
	}
	/**
	 * Stores the zoom under the panel name, where loadFromBundle reads it. It then notifies each
	 * control, redraws the selection handles at the new scale and resizes the canvas.
	 */
	private void applyZoom(){
		PrefEditor pr=PrefStore.open("ZOOM").edit();
		pr.saveFloat(panelName,zoom);
		pr.commit();
		int n=pane.getChildCount();
		int i;
		for(i=1;i<n-8;i++){
			View cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl)
				((PanelControl) cntView).onZoomChanged();
		}
		if (isDesigning()){
			if (selectedControl!=null) 
				selectedControl.setHandlesVisible(true);
		}
		updateCanvasSize();
	}
	/**
	 * The clipboard lives in the activity as JSON text plus the real class name, which
	 * pasteControl uses to recreate the control.
	 */
	private void copySelected(){
		if (selectedControl == null) return;
		JSONObject json=new JSONObject();
		selectedControl.saveState(json,false);
		activity.setCopiedControl(json.toString());
		activity.setCopiedClass(selectedControl.getRealClassName());
		updatePasteState();
	}
	/**
	 * Background images go to index 1, under everything else; other controls go on top. The new
	 * control is placed at the next staggered offset, selected, and recorded as operation 90 with
	 * an empty before-state and the index it had before selectControl moved it. restrictedCount is
	 * not changed here. Returns null when createControl rejects the class.
	 */
	final PanelControl addNewControl(String classname){
		PanelControl ctr =createControl(classname);
		if (ctr!=null){
			if (!ctr.isBackgroundImage()){
				pane.addView((View)ctr,pane.getChildCount()-8);
			}else{
				pane.addView((View)ctr,1);
			}
			if (ctr instanceof AbstractDataView) makeConnNameUnique(ctr);
			updateCursorSample();
			ctr.setDefaultValues(false);
			ctr.setPosition(offsetLocation);
			selectControl(ctr);
			((View)ctr).setOnTouchListener(this);
			updateMenu();
			updatePasteState();
			recordUndo(90,"",selectedControl.getControlState(),selectedIndex);
			ctr.onAttach();
		}
		return ctr;
	}
	/**
	 * Operation 50 is recorded before removal, so the entry holds the full state and the original
	 * index. Deselecting before removeView lets selectControl return the control to that index
	 * first, so indices stored by other entries stay valid.
	 */
	private void cutSelected(){
		PanelControl ctr=selectedControl;
		if (ctr == null) return;
		String previous = ctr.getControlState();
		recordUndo(50,previous,"",selectedIndex);
		copySelected();
		try {
			String classname = new JSONObject(previous).getString("classname");
			if (NewControlDialog.isKnownControl(classname)) restrictedCount--;
		} catch (JSONException e){
			e.printStackTrace();
		}
		selectControl(null);
		pane.removeView((View)ctr);
		updateMenu();
		ctr.onHidden();
		updatePasteState();
	}
	/**
	 * Follows the same steps as cut, without copying: undo entry 40, restrictedCount update,
	 * deselect, remove, then onHidden and a canvas resize.
	 */
	private void deleteSelected(){
		PanelControl ctr=selectedControl;
		View vw=(View)ctr;
		if (vw == null) return;
		String previous = ctr.getControlState();
		recordUndo(40,previous,"",selectedIndex);
		try {
			String classname = new JSONObject(previous).getString("classname");
			if (NewControlDialog.isKnownControl(classname)) restrictedCount--;
		} catch (JSONException e){
			e.printStackTrace();
		}
		selectControl(null);
		pane.removeView(vw);
		updateMenu();
		((PanelControl) vw).onHidden();
		updateCanvasSize();
		updatePasteState();
	}

	/**
	 * Rebuilds a control from the activity's copied JSON and returns silently if the class cannot
	 * be created or the JSON does not parse. Connection controls get a unique name,
	 * onSquareChanged(true) runs on the copy, immobilization is cleared and the copy lands at the
	 * next staggered offset. The undo entry (60) is recorded last, after onAttach.
	 */
	private void pasteControl(){
		PanelControl ctr =createControl(activity.getCopiedClass());
		if (ctr==null) return;
		JSONObject json;
		try {
			json = new JSONObject(activity.getCopiedControl());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		ctr.loadState(json);
		if (!ctr.isBackgroundImage()){
			pane.addView((View)ctr,pane.getChildCount()-8); //the 8 resize handles must stay at the end
		}else{
			pane.addView((View)ctr,1); 
		}
		if (NewControlDialog.isKnownControl(activity.getCopiedClass())) restrictedCount++;
		updateCursorSample();
		if (ctr instanceof ConnectionDevice) makeConnNameUnique(ctr);
		ctr.onSquareChanged(true);
		ctr.setImmobilized(false);
		ctr.setPosition(offsetLocation);
		selectControl(ctr);
		((View)ctr).setOnTouchListener(this);
		updateMenu();
		updatePasteState();
		ctr.onAttach();
		recordUndo(60,"",selectedControl.getControlState(),selectedIndex);

	}
	/**
	 * Selecting the control that is already selected changes nothing, and passing null only
	 * deselects. The old selection goes back to selectedIndex. The new one remembers its index and
	 * moves just in front of the handles so it draws above other controls. Example: 12 children
	 * (child 0, controls 1–3, handles 4–11); selecting child 1 stores 1 and moves it to index 3.
	 */
	final void selectControl(PanelControl ctr){
		if ((selectedControl==ctr)&&(ctr!=null)) return;
		if (selectedControl!=null){
			selectedControl.setSelected(false);
			selectedControl.setHandlesVisible(false);
			pane.removeView((View)selectedControl);
			pane.addView((View)selectedControl,selectedIndex);
			selectedControl=null;
			selectedIndex=-1;
		}
		if (ctr!=null){
			ctr.setSelected(true);
			selectedControl=ctr;
			selectedIndex=pane.indexOfChild((View)ctr);
			pane.removeView((View)ctr);
			pane.addView((View)ctr,pane.getChildCount()-8); //the displaying handles must be at the end
			selectedControl.setHandlesVisible(true);
			((View)ctr).invalidate();
		}
	}
	/**
	 * To front is enabled when the selection's original index is below count-9, the topmost
	 * control slot. Send back is enabled when that index is above 1, or above 2 when a background
	 * image exists. Background images can do neither. Example: 14 children make slot 5 the
	 * topmost.
	 */
	public void updateMenu(){
		boolean anySelected=selectedIndex!=-1;
		if (deleteItem!=null) deleteItem.setEnabled(anySelected);
		if (propertiesItem!=null) propertiesItem.setEnabled(anySelected);
		if (toFrontItem!=null) toFrontItem.setEnabled(anySelected&&!selectedControl.isBackgroundImage()&&selectedIndex<pane.getChildCount()-9);
		if (sendBackItem!=null) sendBackItem.setEnabled(anySelected&&!selectedControl.isBackgroundImage()&&selectedIndex>(needsBackground()?2:1));
		if (copyItem!=null) copyItem.setEnabled(anySelected);
		if (cutItem!=null) cutItem.setEnabled(anySelected);
		if (deselectItem!=null) deselectItem.setEnabled(anySelected);
		if (immobilizeItem!=null) {
			immobilizeItem.setEnabled(anySelected);
			if (anySelected&&selectedControl!=null) immobilizeItem.setChecked(selectedControl.isImmobilized());
		}
		if (listControlsItem!=null) {
			populateControlList(listControlsItem.getSubMenu());
			listControlsItem.setEnabled(listControlsItem.getSubMenu().size()>0);
		}
		boolean editable=!MainActivity.isPanelLocked();
		if (newControlItem!=null) newControlItem.setEnabled(editable);
		if (panelPropsItem!=null) panelPropsItem.setEnabled(editable);
		activity.refreshToolbar();
	}
	/**
	 * Menu items are cached from the activity's options menu. Every later use is null-checked
	 * because findItem returns null for an item the menu lacks.
	 */
	public void refreshMenu(){
		Menu menu=activity.getOptionsMenu();
		deleteItem=menu.findItem(R.id.action_delete);
		propertiesItem=menu.findItem(R.id.action_properties);
		toFrontItem=menu.findItem(R.id.action_to_front);
		sendBackItem=menu.findItem(R.id.action_send_back);
		undoItem=menu.findItem(R.id.action_undo);
		redoItem=menu.findItem(R.id.action_redo);
		copyItem=menu.findItem(R.id.action_copy);
		cutItem=menu.findItem(R.id.action_cut);
		pasteItem=menu.findItem(R.id.action_paste);
		immobilizeItem=menu.findItem(R.id.action_immobilize);
		listControlsItem=menu.findItem(R.id.action_list_controls);
		newControlItem=menu.findItem(R.id.action_new_control);
		panelPropsItem=menu.findItem(R.id.action_panel_props);
		deselectItem=menu.findItem(R.id.action_deselect);
		updateMenu();
		updateUndoState();
		updatePasteState();
	}
	/**
	 * True when a background image control is present. Callers use it both to refuse a second one
	 * and to move the lowest control slot from 1 to 2.
	 */
	public boolean needsBackground(){
		int i,n;
		n=pane.getChildCount()-8;
		View cntView;
		PanelControl pCntView;
		for (i=1;i<n;i++){
			cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl){
				pCntView= (PanelControl) cntView;
				if (pCntView.isBackgroundImage()) return true;
			}  
		}
		return false;
	}
	/**
	 * The farthest right and bottom edges of the children, plus one icon size, become marginView's
	 * margins so the scroll views can reach every control. Example: a control at left 300 with
	 * width 200 gives a left margin of 500 plus iconSize.
	 */
	public void updateCanvasSize(){ //adjusts canvas size to children
		int i,n;
		int listH=0;
		int listW=0;
		n=pane.getChildCount()-8;
		View cntView;
		RelativeLayout.LayoutParams lp;
		for (i=1;i<n;i++){ //skip the first child
			cntView=pane.getChildAt(i);
			lp=((RelativeLayout.LayoutParams)cntView.getLayoutParams());
			int newListW=lp.leftMargin+lp.width;
			if (newListW>listW) listW=newListW;
			int newListH=lp.topMargin+lp.height;
			if (newListH>listH) listH=newListH;
		}
		lp=(RelativeLayout.LayoutParams)marginView.getLayoutParams();
		lp.leftMargin=listW+GalleryImageUtils.iconSize;
		lp.topMargin=listH+GalleryImageUtils.iconSize;
		marginView.setLayoutParams(lp);
	}
	/**
	 * Matching ignores case and skips the control itself, so a control keeping its own name in
	 * another case is not reported as taken.
	 */
	public boolean isConnNameTaken(ConnectionDevice connCtr, String name){
		int i,n;
		n=pane.getChildCount();
		View vw;
		ConnectionDevice aCon;
		for (i=1;i<n-8;i++){
			vw=pane.getChildAt(i);
			if (vw instanceof ConnectionDevice){
				aCon=(ConnectionDevice)vw;
				if (aCon!=connCtr){
					if (aCon.getConnName().equalsIgnoreCase(name)) return true;
				}
			}
		}
		return false;
	}
	/**
	 * The limit comes from the first matching control's getMaxInstances, and the scan stops once
	 * the count reaches it. Example: with a limit of 2, two matching controls give true. With no
	 * match the result is false.
	 */
	public boolean isAtMaxInstances(String classname){
		int n=pane.getChildCount()-8;
		int maxInstances=2000000;
		boolean found=false;
		int count=0;
		for (int i=1;i<n;i++){
			PanelControl ctr=(PanelControl)pane.getChildAt(i);
			if (ctr.getRealClassName().equals(classname)){
				if (!found){
					maxInstances=ctr.getMaxInstances();
					found=true;
				}
				if (++count==maxInstances) return true;
			}
		}
		return false;
	}
	/**
	 * A copied panel gives its controls new per-control ids (trend data files), so the two panels
	 * share none.
	 */
	public void resetControlStates(){
		int n=pane.getChildCount();
		for (int i=1;i<n-8;i++){
			View cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl) ((PanelControl)cntView).onSquareChanged(false);
		}
	}
	/**
	 * Screen y of the pane; onTouch subtracts it from raw y to get pane-relative coordinates.
	 */
	public int getPaneTop(){
		pane.getLocationOnScreen(tmpLocation);   
		return tmpLocation[1];
	}
	/**
	 * setLocked(true) cancels any long press, ends and records the current operation, deselects,
	 * and blocks onTouch. The focus point is kept by reference, so later pinchZoom calls see its
	 * updated coordinates while pinchFocusX/Y hold the previous ones.
	 */
	public void beginPinch(double distance, PointF fixedPoint){
		setLocked(true);
		pinchFocus=fixedPoint;
		pinchFocusX=fixedPoint.x;
		pinchFocusY=fixedPoint.y;
		scrollStartX=horzScroll.getScrollX();
		scrollStartY=vertScroll.getScrollY();
		pinchStartDistance=distance;
		pinchStartZoom=zoom;
		pinching=true;
		activity.setSwipeLocked(true);
	}
	/**
	 * Unlocks touch and restores the design tools and swipe lock to match the current mode.
	 */
	public void endPinch(){
		pinching=false;
		setLocked(false);
		activity.setDesignToolsVisible(isDesigning());
		activity.setSwipeLocked(isDesigning());
	}
	public boolean isPinching(){
		return pinching;
	}
	public static float getMinZoom(){
		return 0.5f;
	}
	public static float getMaxZoom(){
		return 3.5f;
	}
	private int scrollStartX;
	private int scrollStartY;
	/**
	 * The zoom changes linearly with the finger distance, relative to the previous step, and is
	 * clamped to 0.5–3.5. Example: zoom 1, distance 200 to 300 and scaleBase 400 give 1.25. The
	 * scroll then keeps the content under the focus fixed: focus x 100 with scroll 300 means
	 * content 400, which becomes 500, so the view scrolls 100 px right, less any movement of the
	 * focus.
	 */
	public void pinchZoom(double newDistance){
		if (!pinching) return;
		float proposed = (float) (pinchStartZoom*(1+(newDistance-pinchStartDistance)/scaleBase));
		float actual = Math.min(proposed,getMaxZoom());
		actual = Math.max(actual,getMinZoom());
		zoom=actual;

		//Readjust scrollbars

		float oldFirstVisibleX = pinchFocus.x + scrollStartX;
		float newFirstVisibleX = oldFirstVisibleX*zoom/pinchStartZoom;

		float oldFirstVisibleY = pinchFocus.y + scrollStartY;
		float newFirstVisibleY = oldFirstVisibleY*zoom/pinchStartZoom;

		float offsetX = newFirstVisibleX - oldFirstVisibleX - (pinchFocus.x - pinchFocusX);
		float offsetY = newFirstVisibleY - oldFirstVisibleY - (pinchFocus.y - pinchFocusY);

		// Rebasing makes the next call scale from this step instead of from the pinch start.
		pinchStartZoom = zoom;
		pinchStartDistance = newDistance;
		pinchFocusX = pinchFocus.x;
		pinchFocusY = pinchFocus.y;
		scrollStartX += 	offsetX;
		scrollStartY += 	offsetY;

		applyZoom();
		horzScroll.scrollBy((int)offsetX,0);
		vertScroll.scrollBy(0,(int)offsetY);
		activity.showZoomLevel(zoom);
	}
	/**
	 * Keeps the point at the screen centre fixed. Example: screen width 1080, scroll 0, zoom 1 to
	 * 2 scrolls right by (2-1)*(540+0)/1 = 540 px.
	 */
	public void setZoomLevel(float newZoom){
		float oldZoom = zoom;
		int oldScrollX = horzScroll.getScrollX();
		int oldScrollY = vertScroll.getScrollY();
		float cornerX = SuppApplication.getScreenWidth()/2f;
		float cornerY = SuppApplication.getScreenHeight()/2f - getPaneTop();
		zoom = newZoom;
		applyZoom();
		horzScroll.scrollBy((int)((newZoom-oldZoom)*(cornerX+oldScrollX)/oldZoom),0);
		vertScroll.scrollBy(0,(int)((newZoom-oldZoom)*(cornerY+oldScrollY)/oldZoom));
	}
	/**
	 * Removes the stored zoom, so the next load falls back to 1.
	 */
	public void clearZoom(){
		PrefEditor pr = PrefStore.open("ZOOM").edit();
		pr.removeKey(panelName);
		pr.commit();
	}
	/**
	 * Rounds to a multiple of 4 by adding 2 and truncating: 5.5 becomes 7, then 4; 6 becomes 8,
	 * then 8.
	 */
	public int snapToStep(float raw){
		int rounded=(int)(raw+2);
		int snapped=(rounded/4)*4;
		return snapped;
	}
	/**
	 * Example: 10 dp at density 2 and zoom 1.5 gives 30 px.
	 */
	public float dpToZoomedPx(int dips){ //return the zoomed value for a screen size without zoom
		return dips*density*zoom;
	}
	/**
	 * Inverse of dpToZoomedPx, truncated: 31 px at density 2 and zoom 1.5 gives 10 dp.
	 */
	public int zoomedPxToDp(int pixels){ 
		return (int)(pixels/(density*zoom));
	}
	/**
	 * Locking cancels a pending long press and finishes any move or resize, which records its undo
	 * entry, before deselecting. Unlocking only clears the flag.
	 */
	public void setLocked(boolean lock){
		if (lock){
			handler.removeCallbacks(longPressRunnable);
			longPressPending=false;
			dragCount=0;
			if (selectedControl!=null){
				finishOperation();
				selectControl(null);
				updateMenu();
			}

		}
		locked=lock;
	}
	/**
	 * With no matching name the spinner selects index connections.size(), the blank entry that
	 * createConnAdapter appends.
	 */
	public static void selectConnection(Spinner spiConnection,String connName){
		int i;
		for (i=0;i<connections.size();i++) if (((ConnectionDevice)connections.get(i)).getConnName().equals(connName)){
			spiConnection.setSelection(i);
			return;
		}
		spiConnection.setSelection(connections.size());
	}
	/**
	 * Falls back to the first data type when none has the given code.
	 */
	public static void selectDataType(Spinner spiDataType,ConnectionDevice connCtr,int type,boolean writeData){
		int i;
		for (i=0;i<connCtr.getDataTypes(writeData).size();i++) if (((Integer)((Pair)connCtr.getDataTypes(writeData).get(i)).first).intValue()==type){
			spiDataType.setSelection(i);
			return;
		}
		spiDataType.setSelection(0);
	}
	/**
	 * Any view other than the eight handles gives NONE, which onTouch treats as a touch on a
	 * control or the pane.
	 */
	private ResizeDirection getTouchModeFor(View vw){
		if (vw==nwHandle)	return ResizeDirection.NW;
		if (vw==nHandle)	return 	ResizeDirection.N;
		if (vw==neHandle)	return ResizeDirection.NE;
		if (vw==eHandle) return ResizeDirection.E;
		if (vw==seHandle) return ResizeDirection.SE;
		if (vw==sHandle) return 	ResizeDirection.S;
		if (vw==swHandle) return ResizeDirection.SW;
		if (vw==wHandle) return ResizeDirection.W;
		return ResizeDirection.NONE;
	}
	/**
	 * Records the entry and changes selectedIndex only; the move itself happens when selectControl
	 * later returns the control to that slot. The non-empty before-state keeps recordUndo from
	 * discarding the entry as unchanged.
	 */
	private void sendToBack(){
		recordUndo(80,"dummy","",selectedIndex);
		selectedIndex=(needsBackground()?2:1);
		updateMenu();
	}
	/**
	 * count-9 is the slot the selected control holds on top, so it stays topmost when deselected.
	 */
	private void bringToFront(){
		recordUndo(70,"dummy","",selectedIndex);
		selectedIndex=pane.getChildCount()-9;
		updateMenu();
	}

	/**
	 * The pane, each handle and later every control share this fragment as touch listener. The
	 * partial wake lock created here is used by onStop, and firstRun enables the one-time notice
	 * in exitDesignMode.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView=inflater.inflate(R.layout.panelfragment, container, false); 
		pane=(RelativeLayout) rootView.findViewById(R.id.relLayFrag);
		horzScroll=(HorzScrollView) rootView.findViewById(R.id.horzScroll);
		vertScroll=(VertScrollView) rootView.findViewById(R.id.vertScroll);
		ViewTreeObserver.OnScrollChangedListener scListener=new ScrollPositionListener(this);
		vertScroll.getViewTreeObserver().addOnScrollChangedListener(scListener);
		horzScroll.getViewTreeObserver().addOnScrollChangedListener(scListener);
		marginView=rootView.findViewById(R.id.mrgView);
		neHandle=(ImageView)rootView.findViewById(R.id.handNE);
		eHandle=(ImageView)rootView.findViewById(R.id.handE);
		seHandle=(ImageView)rootView.findViewById(R.id.handSE);
		sHandle=(ImageView)rootView.findViewById(R.id.handS);
		swHandle=(ImageView)rootView.findViewById(R.id.handSW);
		wHandle=(ImageView)rootView.findViewById(R.id.handW);
		nwHandle=(ImageView)rootView.findViewById(R.id.handNW);
		nHandle=(ImageView)rootView.findViewById(R.id.handN);
		neHandle.setOnTouchListener(this);
		eHandle.setOnTouchListener(this);
		seHandle.setOnTouchListener(this);
		sHandle.setOnTouchListener(this);
		swHandle.setOnTouchListener(this);
		wHandle.setOnTouchListener(this);
		nwHandle.setOnTouchListener(this);
		nHandle.setOnTouchListener(this);
		handles[0]=neHandle;
		handles[1]=eHandle;
		handles[2]=seHandle;
		handles[3]=sHandle;
		handles[4]=swHandle;
		handles[5]=wHandle;
		handles[6]=nwHandle;
		handles[7]=nHandle;
		pane.setOnTouchListener(this);
		PowerManager pm=(PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
		wakeLock=pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"My Tag");
		firstRun = true;
		return rootView;
	}
	public static void setPropsControl(PanelControl s7Ctr) {
		propsControl=s7Ctr;
	}
	public PanelControl getPropsControl(){
		return propsControl;
	}
	/**
	 * Every control gets onHidden, the wake lock is released with its pending release cancelled,
	 * and the recording service is asked to leave the foreground. An IllegalStateException from
	 * startService, which Android throws when a service may not be started from the background, is
	 * ignored. The periodic task is stopped.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		int i,n;
		n=pane.getChildCount();
		View cntView;
		for (i=0;i<n;i++) {
			cntView = pane.getChildAt(i);
			if (cntView instanceof PanelControl) ((PanelControl) cntView).onHidden();
		}
		wakeHandler.removeCallbacks(wakeReleaseRunnable);
		if (wakeLock.isHeld()) wakeLock.release();
		try {
			Intent intent = new Intent(activity, RecordingService.class);
			intent.setAction(RecordingAction.ACTION_STOP_FOREGROUND);
			activity.startService(intent);
		} catch (IllegalStateException ex){

		}
		saveHandler.removeCallbacks(periodicRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isDesigning()) writePanelFile(serializePanel(false)); //debo guardar el panel porsi acaso
	}

	/**
	 * If the properties screen is still active, it is finished when in settings mode; otherwise,
	 * in design mode, openProps starts it again for the current selection.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (wakeLock.isHeld()) wakeLock.release();
		try {
			Intent intent = new Intent(activity, RecordingService.class);
			intent.setAction(RecordingAction.ACTION_STOP_FOREGROUND);
			activity.startService(intent);
		} catch (IllegalStateException ex){

		}
		application.getCurrentActivity();
		if (PropsActivity.isActive){
			application.getCurrentActivity();
			if (PropsActivity.isSettingsMode&&(application.getCurrentActivity()!=null)) {
				application.getCurrentActivity().finish();
			}else if (isDesigning()){
				openProps();
			}
		}
	}

	/**
	 * Nothing goes into the bundle; saveState writes to preferences and the undo database instead.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(null);
		saveState();
	}
	/**
	 * Does nothing before the fragment has an activity. The undo table is emptied and rewritten in
	 * list order each time, so row order is the undo order that restoreUndoState reads back. The
	 * selected index is saved only while a control is selected.
	 */
	public void saveState(){
		int selInd;
		if (activity==null) return;
		selInd=((selectedControl!=null)?selectedIndex:-1);
		PrefEditor pr=PrefStore.open("PANELSTATE").edit();
		pr.saveInt("selectedControl",selInd);
		pr.saveInt("undoIndex",undoIndex);
		SQLiteOpenHelper undoDB=new UndoDatabaseHelper(this,activity,"UndoDB",null,1);
		int undoSize=undoPrevious.size();
		SQLiteDatabase db=undoDB.getWritableDatabase();
		if (db!=null){
			db.execSQL("delete from UNDOTABLE");
			ContentValues vals=new ContentValues();
			int i;
			for (i=0;i<undoSize;i++){
				vals.clear();
				vals.put("previous",(String)undoPrevious.get(i));
				vals.put("after",(String)undoAfter.get(i));
				vals.put("indexes",(Integer)undoIndexes.get(i));
				vals.put("operations",(Integer)undoOperations.get(i));
				db.insert("UNDOTABLE",null,vals);
			}
			db.close();
		}
		undoDB.close();
		pr.saveBoolean("designing",designing);
		pr.saveInt("vertscroll",getVertScroll().getScrollY());
		pr.saveInt("horzscroll",getHorzScroll().getScrollX());
		pr.commit();		
	}
	/**
	 * Outside design mode, exitDesignMode starts connections and periodic updates. In design mode
	 * the periodic task is stopped and each control is reattached so it redraws.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!designing){
			exitDesignMode(); 
		}else{
			int i,n;
			saveHandler.removeCallbacks(periodicRunnable);
			n=pane.getChildCount()-8;
			View cntView;
			for (i=1;i<n;i++){
				cntView=pane.getChildAt(i);
				if (cntView instanceof PanelControl) {
					(	(PanelControl)cntView).onAttach();
					//redraw the controls
				}
			}
			updateMenu();
		}
	}
	/**
	 * Controls get onRemoved first. When running with a connection that keeps working while
	 * paused, the partial wake lock is taken and a release is posted 200 ms later.
	 * cancelReads(false) keeps only controls whose isDisabled is true, then every control gets
	 * onPause.
	 */
	@Override
	public void onStop() {
		super.onStop();
		int i,n;
		n=pane.getChildCount();
		View cntView;
		for (i=0;i<n;i++){ 
			cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl){
				((PanelControl)cntView).onRemoved();
			}
		}
		rootView.setKeepScreenOn(false);
		if (!isDesigning()&&isAnyEntryActive()) {
			wakeLock.acquire();
			wakeHandler.postDelayed(wakeReleaseRunnable,200);
		}
		cancelReads(false); //keep only the reads that persist in background
		n=pane.getChildCount();
		for (i=0;i<n;i++){ 
			cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl){
				((PanelControl)cntView).onPause();
			}
		}
	}
	/**
	 * A long press takes 2500 ms in design mode and 750 ms when running.
	 */
	final int getHoldDelay(){
		return designing?2500:750;
	}

	/**
	 * Coordinates are raw screen x and pane-relative y. On DOWN, a second touch on the same view
	 * within longPressSlop opens properties (design) or changes edit mode (run). A handle press
	 * with a selection starts a resize, and a control press in design starts a move, or a panel
	 * drag for immobilized controls. Anything else deselects and drags the panel. MOVE acts only
	 * for the pointer that started the gesture, and UP records the pending undo entry.
	 */
	@Override
	public boolean onTouch(View vw, MotionEvent event) {
		if (locked) return true;
		float xPos=event.getRawX();
		float yPos=event.getRawY()-getPaneTop();
		int pointerId=0;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				pointerId=event.getPointerId(0);
				touchMode = getTouchModeFor(vw);
				// Handles never start the long-press timer.
				if (touchMode==ResizeDirection.NONE){
					handler.postDelayed(longPressRunnable,getHoldDelay());
					touchDownX=xPos;
					touchDownY=yPos;
					longPressPending=true;
					pressedView=vw;
				}
				// tapPending is set by the first touch on a control, so a matching touch here is
				// the second tap.
				if ((tapPending)&&(tapView==vw)){ //second touch on the same view
					if ((Math.abs(holdDownX-xPos)<longPressSlop)&&(Math.abs(holdDownY-yPos)<longPressSlop)){
						tapPending=false;
						if (designing){
							openPanelProps=false;
							openProps();
						}else{
							// The only path through DOWN that returns false instead of consuming
							// the event.
							if ((vw instanceof PanelControl)&&!MainActivity.isInteractionBlocked()) {
								((PanelControl) vw).onEditModeChanged();
								return false;
							}
						}
					}
				}else if ((selectedControl!=null)&&(designing)&&(touchMode!=ResizeDirection.NONE)){ //pressed in resize handles
					sizing=true;
					moving=false;
					dragCount=0;
					pendingControlState=selectedControl.getControlState();
					pendingOperation=30;

					selectedControl.setSizing(sizing);
					selectedControl.setMoving(moving);
					sizePointerId = pointerId;
					selectedControl.setHandlesVisible(true);
					selectedControl.beginDrag(xPos, yPos);

				}else{
					if (vw instanceof PanelControl){
						holdHandler.postDelayed(holdRunnable, 600);
						tapPending=true;
						tapView=vw;
						holdDownX=xPos;
						holdDownY=yPos;

						// In design mode a background image is selectable only while selectedIndex
						// is 1.
						if ((designing)&&((!((PanelControl)vw).isBackgroundImage())||(selectedIndex==1))){
							if (selectedControl!=null){
								finishOperation(); //close the pending operation of the previous selection
							}

							// On a locked panel any selection is cleared and the press is ignored.
							if (MainActivity.isPanelLocked()){
								if (selectedControl!=null){
									selectedControl.setMoving(false);
									selectedControl.setSizing(false);
									moving=false;
									sizing=false;
									selectControl(null);
									updateMenu();
								}
								return true;
							}

							selectControl((PanelControl)vw);
							updateMenu();

							// An immobilized control is selected but drags the panel instead of
							// moving.
							if (selectedControl.isImmobilized()) {
								lastTouchX=xPos;
								lastTouchY=yPos;
								scrollPointerId=pointerId;
								dragCount++;
								return true;
							}

							selectedControl.setMoving(true);
							selectedControl.setSizing(false);
							moving=true;
							sizing=false;
							dragCount=0;
							pressPointerId = pointerId;
							// Before-state for undo operation 20; finishOperation pairs it with
							// the state after the move.
							pendingControlState = selectedControl.getControlState();
							pendingOperation = 20;

							selectedControl.beginDrag(xPos, yPos);


							return true;
						}else{
							if (!designing){
								((PanelControl)vw).onSelected();
							}
						}
					}

					if (selectedControl!=null){
						selectedControl.setMoving(false);
						selectedControl.setSizing(false);
						moving=false;
						sizing=false;
					}
					selectControl(null);
					updateMenu();
					lastTouchX=xPos;   //drag panel
					lastTouchY=yPos;
					scrollPointerId=pointerId;
					dragCount++;
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (longPressPending){
					// Moving past touchSlop from the down point cancels the long press.
					if ((Math.abs(touchDownX-xPos)>touchSlop)||(Math.abs(touchDownY-yPos)>touchSlop)){
						handler.removeCallbacks(longPressRunnable);
						longPressPending=false;
					}      
				}
				if ((moving)&&(pressPointerId == event.getPointerId(0))) {//move logic
					if (selectedControl.moveBy(xPos,yPos)) selectedControl.setHandlesVisible(true);
				}else if ((sizing)&&(sizePointerId == event.getPointerId(0))){ //size logic
					if (selectedControl.resize(xPos, yPos, touchMode)) {
						selectedControl.setHandlesVisible(true);
						selectedControl.setPendingRedim(true);
					}
				}else if ((dragCount>0)&&(scrollPointerId == event.getPointerId(0))){ //drag logic
					vertScroll.smoothScrollBy((int)(lastTouchX-xPos),(int)(lastTouchY-yPos));
					horzScroll.smoothScrollBy((int)(lastTouchX-xPos),(int)(lastTouchY-yPos));
					lastTouchX=xPos;
				}

				pane.invalidate();
				return true;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPressRunnable);
				longPressPending=false;
				// Ends the move or resize and records it, then falls through to the break.
				finishOperation();
			case MotionEvent.ACTION_POINTER_DOWN: case MotionEvent.ACTION_POINTER_UP: break;
		}
		return true;
	}
	/**
	 * Appends "1" until no other connection control uses the name, ignoring case: PLC becomes
	 * PLC1, then PLC11.
	 */
	private void makeConnNameUnique(PanelControl ctr){
		ConnectionDevice connCtr = (ConnectionDevice)ctr;
		while (isConnNameTaken(connCtr,connCtr.getConnName())){
			String aName= connCtr.getConnName()+"1" ;
			connCtr.setConnName(aName);
		}
	}
	/**
	 * Entries whose before and after states are equal are dropped. Any redo tail from undoIndex on
	 * is discarded, then the oldest entries are trimmed so at most 30 remain after the append,
	 * lowering undoIndex with each removal. Example: 30 entries with undoIndex 30 lose entry 0
	 * (index 29), then the new entry brings the index back to 30.
	 */
	public void recordUndo(int op,String controlState,String afterControlState,int idx){
		int size;
		if (controlState.equals(afterControlState)) return;
		while ((size=undoPrevious.size())>undoIndex){  //borrar desde aqui el undo
			int last=size-1;
			undoPrevious.remove(last);
			undoAfter.remove(last);
			undoIndexes.remove(last);
			undoOperations.remove(last);
		}
		while ((size=undoPrevious.size())>29){  //borro el principal
			undoPrevious.remove(0);
			undoAfter.remove(0);
			undoIndexes.remove(0);
			undoOperations.remove(0);
			undoIndex--;
		}
		undoPrevious.add(controlState);
		undoAfter.add(afterControlState);
		undoIndexes.add(idx);
		undoOperations.add(op);
		undoIndex++;
		updateUndoState();
	}
	/**
	 * For each connection, reserves one consecutive block of shared request slots, fills slot
	 * firstIndex+i with the i-th control's connection data, and hands the block to the connection.
	 * Three controls with firstIndex 10 use slots 10–12. Skipped while the panel is locked.
	 */
	final void dispatchReads(){
		if (MainActivity.isPanelLocked()) return;
		Iterator<Map.Entry<ConnectionDevice,ArrayList<PanelControl>>> iter = connectionGroups.entrySet().iterator();
		Map.Entry<ConnectionDevice,ArrayList<PanelControl>> bucketPair;
		ArrayList<PanelControl> bucket;
		while(iter.hasNext()) {
			bucketPair=iter.next();
			bucket = bucketPair.getValue();
			if (bucket==null) continue;
			if (bucket.size()>0){
				int firstIndex = AbstractDataView.reserveRequests(bucket.size());
				PanelControl pCntView;
				int i;
				for (i=0;i<bucket.size();i++){
					pCntView = bucket.get(i);
					AbstractDataView.getRequest(firstIndex+i).data = (pCntView.getConnectionData());
				}
				bucketPair.getKey().scheduleValues(firstIndex,bucket.size(), bucket);
			}
		}
	}
	/**
	 * Panel properties form a single group with id 0.
	 */
	public int getFirstGroupId(){return 0;}
	public int getGroupCount(){return 1;}
	public String getGroupName(int groupId){
		switch (groupId){
			case 0:
				return SuppApplication.getAppContext().getString(R.string.panel_properties_group_name);
		}
		return "";
	}
	public View getGroupView(int groupId, Activity activity){
		if (groupId==0) return createPanelPropsView(activity,groupId);
		return null;
	}
	/**
	 * Builds the panel properties editor. The swatch starts at the pane colour and the period is
	 * shown in seconds with one decimal (2000 ms shows 2.0). markSaved runs after these values are
	 * set, so the initial fill does not count as a change. The apply callback is stored under
	 * groupId for getPropertyGroup.
	 */
	private View createPanelPropsView(Activity activity, int groupId){
		View view=activity.getLayoutInflater().inflate(R.layout.proppanel_child, null);
		TextView txtBackColor=(TextView)view.findViewById(R.id.txtBackColor);
		View txtBackColorHelp=(TextView)view.findViewById(R.id.txtBackColorHelp);
		TextView vwBackColor=(TextView)view.findViewById(R.id.vwBackColor);
		EditText inpUpdPeriod=(EditText)view.findViewById(R.id.inpUpdPeriod);
		CheckBox chkKeepScreenOn=(CheckBox)view.findViewById(R.id.chkKeepScreenOn);
		View txtKeepScreenOn=(TextView)view.findViewById(R.id.txtKeepScreenOn);
		View txtKeepScreenOnHelp=(TextView)view.findViewById(R.id.txtKeepScreenOnHelp);
		Button btnUndo=(Button)view.findViewById(R.id.btnUndoPanelBack);
		ChangeNotifier watcher=new ColorTextState(this,vwBackColor,inpUpdPeriod,chkKeepScreenOn,btnUndo,txtBackColor);
		ColorDrawable background=(ColorDrawable)pane.getBackground();
		if (background!=null){
			vwBackColor.setBackgroundColor(background.getColor());
		}
		inpUpdPeriod.setText(String.format(Locale.UK,"%.1f",updatePeriod/1000.0));
		chkKeepScreenOn.setChecked(keepScreenOn);
		watcher.markSaved();
		KeepScreenOnToggleListener keepToggle=new KeepScreenOnToggleListener(this,chkKeepScreenOn);
		txtKeepScreenOn.setOnClickListener(keepToggle);
		txtKeepScreenOnHelp.setOnClickListener(keepToggle);
		SwatchBackgroundListener colorPicked=new SwatchBackgroundListener(this,vwBackColor,watcher);
		ColorApplyClickListener colorClick=new ColorApplyClickListener(this,vwBackColor,activity,colorPicked);
		txtBackColor.setOnClickListener(colorClick);
		vwBackColor.setOnClickListener(colorClick);
		txtBackColorHelp.setOnClickListener(colorClick);
		chkKeepScreenOn.setOnCheckedChangeListener(new ToggleCheckListener(this,watcher));
		inpUpdPeriod.addTextChangedListener(new TextChangeWatcher(watcher));
		putPropertyGroup(groupId,new PanelPropsApplier(this,btnUndo,inpUpdPeriod,activity,vwBackColor,chkKeepScreenOn,watcher));
		btnUndo.setOnClickListener(new ValueRefreshListener(this,vwBackColor,inpUpdPeriod,chkKeepScreenOn,btnUndo));
		return view;
	}
	/**
	 * Builds the connection, address and data type editor for a control's ControlState.
	 * refreshConnections runs first, so the spinner lists the pane's current connections plus a
	 * blank entry. connectionClass is a one-element array that the listeners share as a mutable
	 * holder. The string length row starts hidden, and the validator is registered on the control
	 * under groupId.
	 */
	public View createLinkedValueView(ControlState st,PanelControl ctrl,Activity activity,int groupId,boolean showUndo,SimpleCallback listener){
		View view=activity.getLayoutInflater().inflate(R.layout.proplinkedvalue_child, null);
		Spinner spiConnection=(Spinner)view.findViewById(R.id.spiConnection);
		EditText inpAddress=(EditText)view.findViewById(R.id.inpAddress);
		Spinner spiDataType=(Spinner)view.findViewById(R.id.spiDataType);
		EditText inpStrLen=(EditText)view.findViewById(R.id.inpStrLen);
		Button btnUndo=(Button)view.findViewById(R.id.btnUndoLinkValue);
		TextView txtStrLen=(TextView)view.findViewById(R.id.txtStrLen);
		TextView txtStrLenHelp=(TextView)view.findViewById(R.id.txtStrLenHelp);
		ImageButton btnAddressHelp=(ImageButton)view.findViewById(R.id.btnAddressHelp);
		ImageButton btnNodeTree=(ImageButton)view.findViewById(R.id.btnNodeTree);
		TextView txtVariableName=(TextView)view.findViewById(R.id.txtVariableName);
		TextView txtAddress=(TextView)view.findViewById(R.id.txtAddress);
		TextView txtAddressHelp=(TextView)view.findViewById(R.id.txtAddressHelp);
		RelativeLayout relLayStrLen=(RelativeLayout)view.findViewById(R.id.relLayStrLen);
		Class[] connectionClass=new Class[1];
		String namePrefix=activity.getString(R.string.name_points);
		connectionClass[0]=null;
		ChangeNotifier watcher=new SpinnerConfigRow(this,spiConnection,inpAddress,txtVariableName,spiDataType,inpStrLen,btnUndo,listener);
		refreshConnections();
		spiConnection.setAdapter(createConnAdapter(activity));
		selectConnection(spiConnection,st.connectionName);
		inpAddress.setText(st.deviceAddress);
		txtVariableName.setText(st.variableName!=null?namePrefix+st.variableName:"");
		txtVariableName.setTag(st.variableName);
		inpStrLen.setText(String.format(Locale.UK,"%d",st.stringLength));
		relLayStrLen.setVisibility(View.GONE);
		watcher.markSaved();
		if (!showUndo){
			btnUndo.setVisibility(View.GONE);
		}
		spiConnection.setOnItemSelectedListener(new ConnectionSelectListener(this,spiDataType,activity,st,btnNodeTree,relLayStrLen,btnAddressHelp,connectionClass,inpAddress,txtVariableName,txtAddress,txtAddressHelp,watcher));
		ItemPickedListener nodeSelected=new ItemPickedListener(this,inpAddress,txtVariableName,namePrefix,spiDataType,watcher);
		btnNodeTree.setOnClickListener(new ItemSelectListener(this,spiConnection,nodeSelected,st));
		ctrl.registerListener(groupId,new ChartSeriesValidator(this,btnUndo,inpStrLen,activity,spiConnection,relLayStrLen,st,spiDataType,inpAddress,txtVariableName,watcher));
		spiDataType.setOnItemSelectedListener(new SpinnerSelectionListener2(this,txtStrLen,spiConnection,inpAddress,st,spiDataType,inpStrLen,relLayStrLen,watcher));
		InputValidationWatcher textWatcher=new InputValidationWatcher(this,spiConnection,spiDataType,inpAddress,st,watcher);
		inpAddress.addTextChangedListener(textWatcher);
		inpStrLen.addTextChangedListener(textWatcher);
		btnUndo.setOnClickListener(new ResetFormClickListener2(this,connectionClass,spiConnection,activity,st,inpAddress,namePrefix,txtVariableName,inpStrLen,btnUndo));
		btnAddressHelp.setOnClickListener(new SpinnerSelectListener(this,spiConnection));
		return view;
	}
	/**
	 * The new-control dialog was closed without a choice: the menu is brought up to date.
	 */
	public void onNewControlCancelled(){
		updateMenu();
	}
	public void toggleDesignMode(){
		if (designing){
			exitDesignMode(); 
		}else{
			enterDesignMode(true);
		} 
	}
	/**
	 * cancelReads(true) removes every read group and refreshes the connections left without
	 * readers. Then every control, including those hidden while running, is shown again and
	 * reattached.
	 */
	private void enterDesignMode(boolean select){
		int i,n;
		if (select){
			selectControl(null);
		}
		designing=true;
		cancelReads(true); 
		n=pane.getChildCount()-8; //the 8 resize handles are at the end
		View cntView;
		for (i=1;i<n;i++){
			cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl) {
				((PanelControl)cntView).onShown();
				cntView.setVisibility(View.VISIBLE);
				((PanelControl)cntView).onAttach();
			}
		}
		updateMenu();
	}
	/**
	 * Rebuilds connections, then groups the controls whose isDraggable is true by their
	 * connection. A connection's first control creates its bucket and, if the connection is not
	 * connected, asks it to poll. A control naming no existing connection instead gets a request
	 * with status 1 posted to connectionHandler as message 1001. Every control gets attachHandler,
	 * and hidden-when-running controls are set GONE. The periodic task is restarted to run after
	 * 100 ms.
	 */
	private void startConnections(){
		refreshConnections();
		connectionGroups.clear();
		int n=pane.getChildCount()-8;
		for (int i=1;i<n;i++){
			View cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl){
				PanelControl pCntView=(PanelControl)cntView;
				if (pCntView.isDraggable()){
					pCntView.onResume();
					pCntView.getConnectionData().handler=connectionHandler;
					pCntView.getConnectionData().connection=findConnection(pCntView.getConnectionData().connectionName);
					ConnectionDevice connCtr=pCntView.getConnectionData().connection;
					if (connCtr!=null){
						ArrayList bucket=(ArrayList)connectionGroups.get(connCtr);
						if (bucket==null){
							connectionGroups.put(connCtr,new ArrayList<>());
							bucket=(ArrayList)connectionGroups.get(connCtr);
							if (!connCtr.isConnected()){
								connCtr.requestPoll();
							}
						}
						bucket.add(pCntView);
					}else{
						//report the missing connection to the handler
						Message message=new Message();
						message.what=1001;
						ReadWriteRequest request=AbstractDataView.getNextReadWriteRequest();
						request.status=1;
						request.data=pCntView.getConnectionData();
						message.obj=request;
						connectionHandler.sendMessage(message);
					}
				}
				pCntView.attachHandler(connectionGroups,connectionHandler);
				if (pCntView.isHiddenWhenRunning()){
					cntView.setVisibility(View.GONE);
				}
			}
		}
		saveHandler.removeCallbacks(periodicRunnable);
		saveHandler.postDelayed(periodicRunnable,100);
	}
	/**
	 * Shares the saved file through FileProvider. If the file is outside the provider's paths,
	 * getUriForFile throws IllegalArgumentException and nothing is shared. The chooser intent
	 * carries read permission on the URI.
	 */
	final void shareFile(){
		String path=activity.getFilesDir()+File.separator+"panels"+File.separator+panelName+".supp";
		File filelocation = new File(path);
		filelocation.getName();
		Uri mFileUri=null;
		try {
			mFileUri = FileProvider.getUriForFile(activity, "com.pridarix.pridarix.fileprovider", filelocation);
		}catch (IllegalArgumentException ex){
		}
		if (mFileUri!=null){
			Intent shareIntent;
			shareIntent = ShareCompat.IntentBuilder.from(activity)
					.setType("application/supp")
					.setStream(mFileUri)
					.setText("")
					.setChooserTitle(activity.getString(R.string.share_panel_chooser))
					.createChooserIntent();
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(shareIntent);
		}
	}
	/**
	 * serializePanel(true) clears shareExternal, so it is true afterwards only if setShareExternal
	 * was called during serialization. In that case a confirmation dialog is shown first and its
	 * callback continues.
	 */
	private void shareMain() {
		serializePanel(true);
		if (shareExternal){
			final MessageDialog2 confirmDlg = new MessageDialog2(activity,activity.getString(R.string.panel_share),activity.getString(R.string.external_img_share_too),-1,true,false,-1);
			confirmDlg.setOnConfirmListener(new ControlRefreshCallback(this));
			confirmDlg.show();
		}else{
			shareFile();
		}
	}
	public void setShareExternal(){
		shareExternal=true;
	}
	/**
	 * The file is written only when leaving design mode, after deselection has put the selected
	 * control back in its slot. The background notice and battery prompt appear only on the first
	 * run after view creation, for a panel that persists in background, loaded without failure and
	 * is not locked.
	 */
	private void exitDesignMode(){
		boolean saved=designing;
		selectControl(null);
		designing=false;
		startConnections(); //start connections and periodic updates
		if (saved) writePanelFile(serializePanel(false)); //guardo
		rootView.setKeepScreenOn(keepScreenOn);
		if (isPersistInBackground()&&firstRun&&!loadFailed&&!MainActivity.isPanelLocked()){
			new MessageDialog2(activity, activity.getString(R.string.panel_in_background), getString(R.string.background_recording_advise), R.drawable.ic_custom_background_dark, false, false, 0).show();
			requestBatteryExemption();
		}
		firstRun=false;
	}
	/**
	 * Returns at once when the app already ignores battery optimizations; otherwise shows a prompt
	 * whose action uses the empty intent.
	 */
	void requestBatteryExemption(){
		Intent intent=new Intent();
		String packageName = activity.getPackageName();
		PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
		if (pm.isIgnoringBatteryOptimizations(packageName)) return;
		new SettingsPromptDialog(activity,null,activity.getString(R.string.battery_settings),R.drawable.battery,2,new BatterySettingsAction(this,intent)).show();
	}
	/**
	 * Like dispatchReads, but for one connection and only for controls whose deviceAddress equals
	 * areaName; the loop ends after that connection's bucket. A connection without a bucket
	 * schedules nothing.
	 */
	public void dispatchReadsFor(ConnectionDevice connCtr,String areaName){
		PanelControl pCntView;
		Map.Entry<ConnectionDevice,ArrayList<PanelControl>> buckets;
		ArrayList<PanelControl> bucket;
		Iterator<Map.Entry<ConnectionDevice,ArrayList<PanelControl>>> iter = connectionGroups.entrySet().iterator();
		ArrayList<PanelControl> newPendingControls =new ArrayList<PanelControl>();
		while(iter.hasNext()) {
			buckets=iter.next();
			if (buckets.getKey()!=connCtr) continue;
			bucket = buckets.getValue();
			int i;
			for (i=0;i<bucket.size();i++){
				pCntView = bucket.get(i);
				if (pCntView.getConnectionData().deviceAddress.equals(areaName)) newPendingControls.add(pCntView);
			}
			int n =newPendingControls.size();
			int start=AbstractDataView.reserveRequests(n);
			int j;
			for (j=0;j<n;j++){
				AbstractDataView.getRequest(start+j).data = (newPendingControls.get(j).getConnectionData());
			}
			connCtr.scheduleValues(start,n,newPendingControls);
			break;
		}
	}
	public int getSelectedIndex(){
		return selectedIndex;
	}
	/**
	 * True as soon as any grouped connection reports persistsOnPause.
	 */
	public boolean isAnyEntryActive(){
		Iterator<Map.Entry<ConnectionDevice,ArrayList<PanelControl>>> iter = connectionGroups.entrySet().iterator();
		while(iter.hasNext()) {
			if (iter.next().getKey().persistsOnPause()) {
				return true;
			}
		}
		return false;
	}
	/**
	 * saveEntry true removes every control; false keeps controls whose isDisabled is true. A
	 * bucket left empty is removed, and its connection is refreshed unless it persists on pause
	 * while saveEntry is false. Example: with false, a bucket holding one such control stays. When
	 * no groups remain, the periodic task stops.
	 */
	public void cancelReads(boolean saveEntry){
		Iterator<Map.Entry<ConnectionDevice,ArrayList<PanelControl>>> iter = connectionGroups.entrySet().iterator();
		Map.Entry<ConnectionDevice,ArrayList<PanelControl>> buckets;
		ArrayList<PanelControl> bucket;
		int i;
		while(iter.hasNext()) {
			buckets=iter.next();
			bucket = buckets.getValue();
			for (i=0;i<bucket.size();){
				if (bucket.get(i).isDisabled()&&!saveEntry) //background reads stay unless all are cancelled
					i++;
				else
					bucket.remove(i);
			}
			if (buckets.getValue().isEmpty()){
				ConnectionDevice aConnCtr = buckets.getKey();
				if (!aConnCtr.persistsOnPause()||saveEntry){
					aConnCtr.requestRefresh();
				}
				iter.remove();
			}
		}
		if (connectionGroups.size()==0){
			saveHandler.removeCallbacks(periodicRunnable);
		}
	}
	public boolean isPersistInBackground(){
		return persistInBackground;
	}
	/**
	 * Only moves and resizes create an undo entry, pairing the touch-down snapshot with the
	 * current state at the original index.
	 */
	private void finishOperation(){
		PanelControl ctr=selectedControl;
		if (ctr==null) return;
		if (moving||sizing){
			recordUndo(pendingOperation,pendingControlState,ctr.getControlState(),selectedIndex);
		}
		sizing=false;
		moving=false;
		dragCount=0;
		selectedControl.setMoving(false);
		selectedControl.setSizing(false);
		selectedControl.setHandlesVisible(true);
		pressPointerId = -1;
		sizePointerId = -1;
		scrollPointerId = -1;
		updateCanvasSize();
	}
	/**
	 * Cycles sampleIndex through 0–7 so successive new controls are staggered 8 dp diagonally from
	 * the visible top-left corner, snapped to the grid, plus a 24 dp margin. Example at density 2,
	 * zoom 1, scroll 0 and sampleIndex 3: 16*3 = 48 px snaps to 48, which is 24 dp, so the
	 * position is 48 dp.
	 */
	void updateCursorSample(){
		int w24=zoomedPxToDp((int)snapToGrid(getHorzScroll().getScrollX() + dpToZoomedPx(8) * sampleIndex))+24;
		offsetLocation[0]=w24;
		int h24=zoomedPxToDp((int)snapToGrid(getVertScroll().getScrollY() + dpToZoomedPx(8) * sampleIndex))+24;
		offsetLocation[1]=h24;
		sampleIndex++;
		if (sampleIndex>=8) sampleIndex=0;
	}
	public static void setInstance(AppState instance) {
		AppState.instance = instance;
	}

	/**
	 * Replaces the cached text with a value no JSON serialization equals, so writePanelFile does
	 * not skip the write.
	 */
	public void forceSavePanel(){
		lastSavedState="tonteria"; 
		writePanelFile(serializePanel(false));
	}
	/**
	 * Skips when no panel name is set or the text equals lastSavedState. On success the cache and
	 * the panel list are updated. On IOException a toast shows the message and the cache keeps its
	 * old value, so the next save tries again.
	 */
	private void writePanelFile(String data){
		if (panelName.equals("")) return;
		if (data.equals(lastSavedState)) return;
		FileWriter out=null;
		try {
			out=new FileWriter(activity.getFilesDir()+File.separator+"panels"+File.separator+panelName+".supp");
			out.write(data);
			out.flush();
			out.close();
			lastSavedState=data;
			activity.refreshPanelList();
		} catch (IOException e) {
			Toast.makeText(activity, activity.getString(R.string.save_failed)+": "+e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			if (out!=null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
	}
	String getOperationName(int operation){
		switch (operation){
			case 10: return activity.getString(R.string.operation_propschange_control);
			case 20: return activity.getString(R.string.operation_move_control);
			case 30: return activity.getString(R.string.operation_size_control);
			case 40: return activity.getString(R.string.operation_delete_control);
			case 50: return activity.getString(R.string.operation_cut_control);
			case 60: return activity.getString(R.string.operation_paste_control);
			case 70: return activity.getString(R.string.operation_tofront_control);
			case 80: return activity.getString(R.string.operation_toback_control);
			case 90: return activity.getString(R.string.operation_new_control);
			case 110: return activity.getString(R.string.operation_panelprops_panel);
			case 120: return activity.getString(R.string.operation_immobilized_change);
		}
		return "";
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Lists controls from the top down. The selected control physically sits on top, so n leaves
	 * it out, and it is listed, checked, at its original position instead.
	 */
	void populateControlList(SubMenu subMenu){
		subMenu.clear();
		int n,i;
		n=pane.getChildCount()-8;
		View cntView;
		if (selectedIndex!=-1) n--;
		if (selectedIndex == n){
			subMenu.add(0,R.id.select_control,0,selectedControl.getClassName()).setCheckable(true).setChecked(true).setIcon(selectedControl.getIcon());
		}
		for (i=n-1;i>=1;i--){
			cntView=pane.getChildAt(i);
			if (cntView instanceof PanelControl){
				subMenu.add(0,R.id.select_control,0,((PanelControl)cntView).getClassName()).setCheckable(false).setChecked(false).setIcon(((PanelControl)cntView).getIcon());
				if (selectedIndex == i){
					subMenu.add(0,R.id.select_control,0,selectedControl.getClassName()).setCheckable(true).setChecked(true).setIcon(selectedControl.getIcon());
				}
			}
		}
	}
	public void handleMenuItem(MenuItem item,int groupId) {
		switch (item.getItemId()) {
			case (R.id.select_control):
				if (MainActivity.isPanelLocked()) break;
				// The target child index is count-9 minus groupId; choosing the index that is
				// already selected deselects instead.
				int n = pane.getChildCount() - 9 - groupId;
				if (n!= selectedIndex) {
					selectControl(null);
					View cntView = pane.getChildAt(n);
					selectControl((PanelControl) cntView);
					int marginDp = 24;
					int marginPx = (int)(marginDp*GalleryImageUtils.getDensity());
					// Scrolls the chosen control into view with a 24 dp margin on every side.
					cntView.requestRectangleOnScreen(new Rect(-marginPx,-marginPx,cntView.getWidth()+marginPx,cntView.getHeight()+marginPx), false);
					updateMenu();
				}else {
					selectControl(null);
					updateMenu();
				}
				break;
			case R.id.action_new_control:
				new NewControlDialog(activity, this,new TextCallback(this)).show();
				break;
			case R.id.action_delete:
				deleteSelected();
				break;
			case R.id.action_undo:
				undo();
				break;
			case R.id.action_redo:
				redo();
				break;
			case R.id.action_to_front:
				bringToFront();
				break;
			case R.id.action_send_back:
				sendToBack();
				break;
			case R.id.action_copy:
				copySelected();
				break;
			case R.id.action_cut:
				cutSelected();
				break;
			case R.id.action_paste:
				pasteControl();
				break;
			case R.id.action_deselect:
				moving=false;
				sizing=false;
				selectControl(null);
				updateMenu();
				break;
			case R.id.action_immobilize:
				item.setChecked(toggleImmobilize());
				break;
			case R.id.action_properties:
				openPanelProps=false;
				openProps();
				break;
			case R.id.action_panel_props:
				openPanelProps=true;
				openProps();
				break;
			case R.id.action_share_main:
				shareMain();
				break;
			case R.id.action_zoom:
				ScaleChangeListener callBack = new ScaleChangeListener(this);
				new ZoomDialog(activity, callBack,this).show();
				break;
		}
	}
	/**
	 * Needs a selection. Records the change as operation 120 and returns the new state for the
	 * menu check mark.
	 */
	private boolean toggleImmobilize(){
		String previous=selectedControl.getControlState();
		selectedControl.setImmobilized(!selectedControl.isImmobilized());
		selectedControl.setHandlesVisible(true);
		recordUndo(120,previous,selectedControl.getControlState(),selectedIndex);
		return selectedControl.isImmobilized();
	}
	/**
	 * Does nothing without a selection unless panel properties were requested. The static instance
	 * and propsControl hand this panel and control over to PropsActivity.
	 */
	private void openProps(){
		if ((selectedControl==null)&&!openPanelProps) return;
		Intent intent = new Intent(activity, PropsActivity.class);
		instance=this;
		propsControl=selectedControl;
		startActivity(intent);
	}
	public void applyPanelProps(JSONObject json){
		// The colour is missing when the pane has no background; the other keys are read anyway.
		try {
			pane.setBackgroundColor(json.getInt("panebackcolor"));
		} catch (JSONException e) {
			pane.setBackground(null);
		}
		// The period and the keep-screen-on flag share one try, so a missing period also leaves
		// keepScreenOn unchanged.
		try {
			updatePeriod=json.getInt("paneupdateperiod");
			keepScreenOn=json.getBoolean("panekeepscron");
			rootView.setKeepScreenOn(keepScreenOn);
		} catch (JSONException e) { }
	}
	/**
	 * Writes into the given object, or a new one when it is null, and returns its text. The colour
	 * key is left out when the pane has no background, which applyPanelProps reads back as no
	 * background.
	 */
	public String serializePaneProps(JSONObject json){
		if (json==null) json=new JSONObject();
		try {
			if (pane.getBackground()!=null) json.put("panebackcolor", ((ColorDrawable)pane.getBackground()).getColor());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("paneupdateperiod",updatePeriod);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			json.put("panekeepscron",keepScreenOn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	/**
	 * Rebuilds the file JSON: pane properties, a controls array in stacking order, and
	 * persistinbackground, which is true when any control reports isDisabled. The selected control
	 * is skipped in the loop and inserted at selectedIndex-1, because array position is child
	 * index minus one. Example: a selection originally at child 3 goes to slot 2. Returns null on
	 * a JSON error.
	 */
	private String serializePanel(Boolean forSave){
		JSONArray controlsArr;
		JSONObject ctrState;
		PanelControl pCntView;
		Vector controls=new Vector();
		int i,n;
		persistInBackground = false;
		shareExternal = false;
		try {
			JSONObject paneProps=new JSONObject();
			serializePaneProps(paneProps);
			controlsArr=new JSONArray();
			n=pane.getChildCount()-8;
			if (selectedIndex!=-1) n--;//the selected control is inserted back at its original index
			for (i=1;i<n;i++){
				View vw = pane.getChildAt(i);
				if (vw instanceof PanelControl){
					pCntView=(PanelControl)vw;
					ctrState=new JSONObject();
					ctrState.put("classname",pCntView.getRealClassName());
					pCntView.saveState(ctrState,forSave);
					controls.add(ctrState);
					if (pCntView.isDisabled()) {
						persistInBackground = true;
					}
				}
			}
			if (selectedIndex!=-1){
				ctrState=new JSONObject();
				ctrState.put("classname",selectedControl.getRealClassName());
				selectedControl.saveState(ctrState, forSave);
				controls.insertElementAt(ctrState,selectedIndex-1);
			}
			n=controls.size();
			for (i=0;i<n;i++){
				controlsArr.put(controls.get(i));
			}
			paneProps.put("controls",controlsArr);
			paneProps.put("persistinbackground", persistInBackground);
			return paneProps.toString();
		} catch (JSONException e) {
		}
		return null;
	}
	/**
	 * Missing text keys become null; a missing datatype or stringlen leaves the earlier value in
	 * place.
	 */
	public void readConnectionData(ControlState st,JSONObject json){
		try {
			st.connectionName = json.getString("connection"); 
		} catch (JSONException e) {
			st.connectionName =null;
		}
		try {
			st.deviceAddress = json.getString("deviceaddress"); 
		} catch (JSONException e) {
			st.deviceAddress =null;
		}
		try {
			st.variableName = json.getString("variablename"); 
		} catch (JSONException e) {
			st.variableName =null;
		} 
		try {
			st.dataType = json.getInt("datatype");
		} catch (JSONException e) {
		}
		try {
			st.stringLength = json.getInt("stringlen"); 
		} catch (JSONException e) {
		}
	}
	public void writeConnectionData(ControlState st,JSONObject json){ 
		try {
			json.put("connection",st.connectionName);
			json.put("deviceaddress",st.deviceAddress);
			json.put("variablename",st.variableName);
			json.put("datatype",st.dataType);
			json.put("stringlen",st.stringLength);
		} catch (JSONException e) {
		} 
	}
	/**
	 * Exact, case-sensitive match against the last refreshConnections result; a null name or no
	 * match gives null.
	 */
	public ConnectionDevice findConnection(String name){
		int i;
		if(name!=null)
			for (i=0;i<connections.size();i++){
				ConnectionDevice tmpConnCtr = (ConnectionDevice) connections.get(i);
				if (name.equals(tmpConnCtr.getConnName())){ 
					return tmpConnCtr;
				}
			}
		return null;
	}
	/**
	 * An unknown connection gives an adapter over the shared empty list.
	 */
	public ArrayAdapter createVariableAdapter(Context context,String connName, final boolean writeData){
		ConnectionDevice connCtr = findConnection(connName);
		final List data = connCtr!=null? connCtr.getDataTypes(writeData):emptyList;
		final List displayData = data;
		ArrayAdapter adp1=new PairSpinnerAdapter(this,context,android.R.layout.simple_spinner_item,data,displayData);
		return adp1;
	}
	/**
	 * The trailing blank entry stands for no connection and is what selectConnection picks when no
	 * name matches.
	 */
	public ArrayAdapter createConnAdapter(Context context){
		List strings=new ArrayList();
		int i;
		for (i=0;i<connections.size();i++){
			strings.add(((ConnectionDevice)connections.get(i)).getConnName());
		}
		strings.add("");
		ArrayAdapter adp1=new DropDownSpinnerAdapter(this, context,android.R.layout.simple_spinner_item,strings,strings);
		return adp1;
	}
	/**
	 * Returns null for a second background image and for any unknown class name. IncreaseButton
	 * and IncreaseImage build the same control.
	 */
	public PanelControl createControl(String classname){
		if (classname.equals("BackImage")&&needsBackground()) return null;
		switch (classname){
			case "IncreaseButton":
			case "IncreaseImage":
				return new IncreaseImageControl(activity,this);
			case "CircularGauge":
				return new CircularGauge(activity,this);
			case "S7Connection":
				return new S7ConnectionControl(activity,this);
			case "BackImage":
				return new BackImageControl(activity,this);
			case "ImageStates":
				return new ImageStatesControl(activity,this);
			case "TextStates":
				return new TextStatesView(activity,this);
			case "VerticalGauge":
				return new VerticalGaugeView(activity,this);
			case "VerticalLevel":
				return new VerticalLevelView(activity,this);
			case "ActiveText":
				return new DeviceSettings(activity,this);
			case "EIPMLConnection":
				return new EipmlConnection(activity,this);
			case "Line":
				return new LineControl(activity,this);
			case "HorizontalGauge":
				return new HorizontalGaugeView(activity,this);
			case "Image":
				return new ImageControl(activity,this);
			case "Label":
				return new LabelControl(activity,this);
			case "Trend":
				return new PropGroupsEditor(activity,this);
			case "ModbusConnection":
				return new ModbusConnectionControl(activity,this);
			case "OpcUaConnection":
				return new OpcUaConnection(activity,this);
			case "WriteText":
				return new WriteTextControl(activity,this);
			case "ToggleImage":
				return new RefreshController(activity,this);
			case "EIPConnection":
				return new EipConnection(activity,this);
			case "WriteImage":
				return new WriteImageControl(activity,this);
			default:
				return null;
		}
	}
	public void showWriteValueDialog(ConnectionDevice connCtr,ControlState st,Context context,int decimals,double value,String text){
		// Read-only targets get an error sound and message instead of the dialog. Strings are
		// limited to the configured length. Bit types take one character, shown without decimals.
		// Other types show value/divider with the given decimals: 50 with divider 0.5 and 2 decimals
		// shows "100.00".
		if (connCtr.isReadOnly(st)){
			GalleryImageUtils.beepLong();
			new MessageDialog(activity,activity.getString(R.string.write_error),activity.getString(R.string.error_is_read_only),null).show();
			return;
		}
		boolean isString=connCtr.isStringType(st.dataType);
		int maxLength=isString?st.stringLength:0;
		EnterValueDialog valueDlg=new EnterValueDialog(context,maxLength,isString);
		if (isString){
			valueDlg.setAccepted(true);
		}
		valueDlg.setCallback(new NumericEntryValidator(this,connCtr,st,valueDlg,context,decimals,connCtr));
		valueDlg.show();
		valueDlg.setTitle(context.getString(R.string.enter_new_value));
		if (connCtr.isStringType(st.dataType)){
			valueDlg.setInputType(524288);
			valueDlg.setMultiLine();
			valueDlg.setInputFilters(new InputFilter[]{new StringLengthFilter(st.stringLength,valueDlg)});
			valueDlg.setValue(text);
		}else if (connCtr.isBoolType(st.dataType)){
			valueDlg.setInputType(2);
			valueDlg.setInputFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
			valueDlg.setValue(String.format(Locale.UK,"%.0f",value));
		}else{
			//signed input when the type is signed or the divider is negative
			valueDlg.setInputType(!connCtr.isNumericType(st.dataType)&&!(st.divider<0.0)?8194:12290);
			// The format's precision digit is built from decimals as a character, so decimals 2
			// gives "%.2f".
			valueDlg.setValue(String.format(Locale.UK,"%."+(char)(decimals+48)+"f",value/st.divider));
		}
		valueDlg.showKeyboard();
	}
	/**
	 * No alarm notifications while the panel is being designed.
	 */
	public boolean isAlarmSilenced(){
		return designing;
	}
	/**
	 * Date and time for alarm texts, in the device's format.
	 */
	public String getCurrentTimeString(){
		return java.text.DateFormat.getDateTimeInstance().format(new Date());
	}
	public void logEvent(String text){
		activity.addLogEntry(new LogEntry(new Date().getTime(),panelName,text));
	}
	public static AppState getInstance2(){
		return instance;
	}
	public HorzScrollView getHorzScroll() {
		return horzScroll;
	}
	public VertScrollView getVertScroll() {
		return vertScroll;
	}
	public void invalidatePane(){
		pane.invalidate();
	}
	public ApplyCallback getPropertyGroup(int groupId){
		return (ApplyCallback)propertyGroups.get(groupId);
	}
	public void putPropertyGroup(int groupId,ApplyCallback validator){
		propertyGroups.put(groupId,validator);
	}
	public WriteErrorHandler getConnectionHandler(){
		return connectionHandler;
	}
	public void setPanelName(String panelName){
		this.panelName=panelName;
	}
	/**
	 * Only stores the value; controls are not notified until applyZoom runs.
	 */
	public void setZoom(float zoom){
		this.zoom = zoom;
	}
	public float getZoomValue(){
		return zoom;
	}
	/**
	 * Writes only when the serialization differs from the last saved text.
	 */
	public void saveNow() {
		writePanelFile(serializePanel(false));
	}
	/**
	 * Over means strictly above the limit and at means reached: with a limit of 5, a count of 5 is
	 * at the limit but not over it.
	 */
	public boolean isOverLimit() {
		return restrictedCount > MainActivity.getMaxRestrictedControls();
	}
	public boolean isAtLimit() {
		return restrictedCount >= MainActivity.getMaxRestrictedControls();
	}
	public boolean isDesigning(){
		return designing;
	}
}
