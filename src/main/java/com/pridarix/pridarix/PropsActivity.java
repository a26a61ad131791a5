/*
 * Properties screen that edits either the selected panel control or the open panel itself, shown
 * as expandable groups in a recycler list. loadPanel picks the source, counts the groups,
 * snapshots the state for undo and chooses a group to open. Collapsing a group or leaving the
 * screen runs validateGroup, which applies the group and refuses to go on when its input is
 * invalid. saveAll applies every group, records one undo step if anything changed, and saves. The
 * image and ringtone pickers keep their callbacks in fields until the result or the permission
 * answer arrives.
 */
package com.pridarix.pridarix;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.changes.ChangeState;
import app.dialog.MessageDialog;

import java.util.Locale;

public class PropsActivity extends AppCompatActivity {

	/**
	 * Key of the group last opened. It is kept across instances so loadPanel can reopen it.
	 */
	public static String expandedGroupKey;
	
	public static MyRecyclerView currentPropsList;
	
	MyRecyclerView propsList;
	public static boolean isSettingsMode;
	/**
	 * True when the panel's own properties are edited rather than a control's. loadPanel forces it
	 * false for the settings source.
	 */
	boolean usesPanelData;
	AppState panel;
	private int groupCount;
	/**
	 * State serialized when the screen opened. saveAll passes it to recordUndo as the earlier
	 * value.
	 */
	private String controlState;
	
	PropGroupAdapter adapter;
	PanelControl propSource;
	public static boolean isActive;
	/**
	 * Set by validateGroup when any group applies with changes. saveAll records undo and saves
	 * only when it is set.
	 */
	private boolean hasChanges = false;
	
	/**
	 * When set, validateGroup focuses this field and scrolls to it after a failed apply.
	 */
	public EditText firstInvalidField = null;
	private boolean isSettings = false;
	
	/**
	 * Applies the group through the callback from propSource or, for panel data, from the panel.
	 * WHITH_CHANGES marks the screen changed. CAN_NOT beeps, scrolls to firstInvalidField and
	 * returns false. A null callback or any other state returns true.
	 */
	final boolean validateGroup(final int groupIndex) {
		
		ApplyCallback propGroup;
		
		if (!usesPanelData)
		{
			propGroup = propSource.getListener(groupIndex);
		}
		else
		{
			propGroup = panel.getPropertyGroup(groupIndex);
		}

		if (propGroup != null)
		{
			ChangeState chgs = propGroup.apply(groupIndex);
			
			if (chgs == ChangeState.WHITH_CHANGES) hasChanges = true;
		
			else if (chgs == ChangeState.CAN_NOT)
			{
				GalleryImageUtils.beepLong();
			
				if (firstInvalidField != null) {
          // ind is the header's row. The field lies in the child row ind + 1.
          int ind = adapter.indexOfPosition(groupIndex);
					firstInvalidField.requestFocus();
					int offset = getOffsetInList(firstInvalidField);
					LinearLayoutManager llMan = 
							(LinearLayoutManager) propsList.getLayoutManager();
					// Places row ind + 1 so the field sits 30 pixels below the list's top edge.
					// With an offset of 140, the row starts at -110.
					llMan.scrollToPositionWithOffset(ind + 1, - (int) offset + 30);
				}
				
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Adds the tops of v and of each ancestor up to the row directly inside propsList, then
	 * removes that row's own top, giving v's top inside its row. A field at 40, in a layout at
	 * 100, in a row at 500 gives 640 - 500 = 140.
	 */
	private int getOffsetInList(View v) {
		
    int offset = v.getTop();
    View vParent = (View) v.getParent();
    boolean found = false;
    int parentOffs = 0;

    if (vParent == propsList)
    	found = true;
    
    while (vParent != null && !found)
    {
    	parentOffs = vParent.getTop();
    	offset += parentOffs;
 
    	vParent = (View) vParent.getParent();
        
    	if (vParent == propsList)
        	found = true;
    }

    return offset - parentOffs;
	}
	
	/**
	 * Called (through SuppApplication.markModified) before a property row changes.
	 */
	void markModified() {
		hideKeyboard();
	}
	
	public void hideKeyboard() {
		
		InputMethodManager inpMgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the focused view. With nothing focused, the keyboard is left
		// as is.
		View v = getCurrentFocus();
		if (v != null && inpMgr != null)
			inpMgr.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Validates groups 0 to groupCount - 1 in order and stops at the first failure, leaving the
	 * screen open. If anything changed outside settings, it records undo as type 10 (control state
	 * and selected index) or type 110 (panel props), saves the panel, and for a control sets
	 * pending redim.
	 */
	final boolean saveAll()
	{
		for(int ind = 0; ind < groupCount; ind++)		
			if (!validateGroup(ind))
				return false;
					
		if (hasChanges && !isSettings){
			if (!usesPanelData)
			{
				panel.recordUndo(10, controlState, propSource.getControlState(),
									panel.getSelectedIndex());
			}
			else {
				panel.recordUndo(110, controlState, panel.serializePaneProps(null), 0);	
			}
			panel.saveNow();
			if (!usesPanelData) propSource.setPendingRedim(true);
		}
		
		// isActive clears only after a successful save.
		isActive = false;
		
		return true;
	}
	
	@Override
	public boolean onSupportNavigateUp() {
		
		// finish runs only when every group validated. The super call runs either way.
		if (saveAll())	
			finish();
		
	    return super.onSupportNavigateUp();
	}
	
	
	/**
	 * Callback waiting for an image path. It stays set while a permission request or the picker is
	 * outstanding.
	 */
	private StringCallback pendingImageListener = null;
	
	@TargetApi(23)
	private boolean hasStoragePermission()
	{
		return checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
	
	@TargetApi(33)
	private boolean hasMediaPermission()
	{
		return checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
	}
	
	@TargetApi(23)
	private void requestStoragePermission()
	{
		requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1234);
	}
	
	@TargetApi(33)
	private void requestMediaPermission()
	{
		requestPermissions(new String[] { Manifest.permission.READ_MEDIA_IMAGES }, 4477);
	}
	
	/**
	 * API 33 and later need READ_MEDIA_IMAGES; earlier versions need READ_EXTERNAL_STORAGE.
	 * Without the matching permission, the listener is stored and a request goes out, and
	 * onRequestPermissionsResult calls pickImage again once it is granted. With the permission,
	 * the image picker opens with request code 1.
	 */
	public void pickImage(StringCallback listener)
	{
		if (Build.VERSION.SDK_INT >= 33 && !hasMediaPermission())
		{
			pendingImageListener = listener;
			requestMediaPermission();
		}
		else 	
		if (Build.VERSION.SDK_INT < 33 && !hasStoragePermission())
		{
			pendingImageListener = listener;
			requestStoragePermission();
		}
		else
		{
			Intent pickPhotoIntent = new Intent(Intent.ACTION_PICK);
			pickPhotoIntent.setType("image/*");
			pendingImageListener = listener;
			startActivityForResult(pickPhotoIntent, 1);
		}
	}
	
	private RingtoneCallback pendingRingtoneListener = null;
	
	/**
	 * Opens the ringtone picker for notification sounds with request code 5, preselecting
	 * MainActivity's current notification URI when there is one.
	 */
	public void pickRingtone(RingtoneCallback listener){
    // Start Activity to select new ringtone on phone
		Intent pickRingtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
    if (MainActivity.getNotificationUri() != null) // Use current selection as initial value
      pickRingtoneIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI,
          MainActivity.getNotificationUri());
    startActivityForResult(pickRingtoneIntent, 5);
    pendingRingtoneListener = listener;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
        // Code 1 is the image picker, and the returned URI is queried for the DATA column to get a
        // file path. A missing URI returns silently. No cursor, no column or no row leaves the
        // path null, which shows an error dialog.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };

            if (selectedImage == null) return;
            
            Cursor cursor =
                getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            String filePath = null;
            
            if (cursor != null) {
	            try {
		            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
		            if (cursor.moveToFirst() && columnIndex != -1)
		            	filePath = cursor.getString(columnIndex);
	            } finally {
		            // Closed even if reading the row throws.
		            cursor.close();
	            }
            }

            if (filePath != null) {
            	pendingImageListener.onValueEntered(filePath);
            } else {
	            final MessageDialog dialog = new MessageDialog(this, 
	            		getString(R.string.error), 
	            		getString(R.string.image_loading_error), 
	            		null);
	            
				dialog.show();
            }
            
        }
        else if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
          // Code 5 is the ringtone picker. The picked URI goes as returned to the listener stored
          // by pickRingtone.
          Uri uri = (Uri) data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
          pendingRingtoneListener.onUriSelected(uri);
        }
	}
	
	@Override
	public void onBackPressed(){
		if (saveAll())
			super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_props);
		Toolbar tbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tbar);
		setTitle(null);
		
		// Registers with SuppApplication, so markModified and the row listeners can reach this
		// screen.
		SuppApplication.getInstance().setPropsActivity(this);
		
		 // Lock the screen orientation to the current rotation
        	WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        	Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();

            // Each of the four rotations maps to the matching fixed orientation, so the screen
            // stays as it was when opened.
            switch (rotation) {
            case Surface.ROTATION_0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Surface.ROTATION_90:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case Surface.ROTATION_180:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_270:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            }

        propsList = (MyRecyclerView) findViewById(R.id.propsExpRecyView);
    	
        LinearLayoutManager llman = new LinearLayoutManager(this);
        
        propsList.setLayoutManager(llman);

    	// loadPanel needs propsList with its layout manager, because it attaches the adapter and
    	// posts the first click to the list.
    	loadPanel();

		RelativeLayout tbRlt = (RelativeLayout) findViewById(R.id.imgToolbarOk);
		tbRlt.setOnClickListener(new PropsFinishClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears isActive and the application's reference, then returns orientation control to the
		// sensor.
		isActive = false;
		
		SuppApplication.getInstance().setPropsActivity(null);
		
		//
		// Release the orientation lock.
		//		

	    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		
		// Runs pickImage again with the stored listener once the storage (1234) or media (4477)
		// permission is granted. A denial opens nothing.
		if (requestCode == 1234 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			pickImage(pendingImageListener);
		if (requestCode == 4477 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
				Build.VERSION.SDK_INT >= 33)
			pickImage(pendingImageListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		getWindow().setSoftInputMode(
   	            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		isActive = true;
		updateTitle();
	}

	private void loadPanel() {
		
		// Returns early without an adapter when there is no panel, or when control properties are
		// asked for but no control is set.
		panel = AppState.getInstance2();
	
		if (panel == null)
			return;
		
		usesPanelData = AppState.isOpenPanelProps();
		propSource = panel.getPropsControl();
		
		if (!usesPanelData && propSource == null)
			return;

    // The settings source always uses its own groups rather than panel data, and isSettingsMode
    // publishes that statically.
    isSettings = propSource instanceof DefaultPanelSettings;
    isSettingsMode = isSettings;
    if (isSettings) usesPanelData = false;

    if (propSource != null) propSource.clearListeners();

		if (!usesPanelData && propSource != null) 
			groupCount = propSource.getPropGroupCount();
	
		else
			groupCount = panel.getGroupCount();
    
    // Save a copy of previous settings to identify Undo operations
    if (!isSettings) {
      // For panel data, propSource is set to null, so validateGroup and updateTitle fall back to
      // the panel.
      if (!usesPanelData) {
        controlState = propSource.getControlState();
      } else {
        propSource = null;
        controlState = panel.serializePaneProps(null);
      }
    }

	    
		adapter = new PropGroupAdapter(this, this, groupCount);
		propsList.setAdapter(adapter);
		propsList.setActivity(this);
		
		currentPropsList = propsList;
	
		// Chooses the row to open first: the group in expandedGroupKey if the adapter finds it,
		// otherwise the source's group to expand or the panel's first group, converted to a row.
		// -1 means no group.
		int scrollTo = -1;
		
		int ind = adapter.indexOfGroupTitle(expandedGroupKey);
		
		if (ind != -1) {
			scrollTo = ind;
		} 
			
		else {
			if (!usesPanelData) 
		    	ind = propSource.getPropGroupToExpand();
		    else 
		    	ind = panel.getFirstGroupId();
			
			if (ind != -1) 
				scrollTo = adapter.indexOfPosition(ind);
		}
		
        // Posted to the list's queue, so it runs after onCreate returns, with scrollTo handed to
        // PerformClickRunnable.
        propsList.post(new PerformClickRunnable(this, scrollTo));
	}
	
	private void updateTitle() {
		
		ActionBar abar = getSupportActionBar();
		if (abar==null) return;
		
		abar.setDisplayHomeAsUpEnabled(true);
		abar.setDisplayShowHomeEnabled(true);
		abar.setSubtitle(null);
				
		// A null propSource, which includes panel data, gives the panel title. Otherwise the title
		// is the settings title or the control's class name.
		if (propSource == null)
			abar.setTitle(getString(R.string.panel_props_title));
		else 
		if (propSource instanceof DefaultPanelSettings)
			abar.setTitle(getString(R.string.title_activity_settings));
		else
			abar.setTitle(String.format(Locale.getDefault(), 
				getString(R.string.props_activity_title), propSource.getClassName()));
		
	}

}
