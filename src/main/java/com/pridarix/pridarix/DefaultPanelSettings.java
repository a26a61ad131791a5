/*
 * Settings panel with four property groups: expert password, sound, certificates and other
 * options. createPropertyView builds each group's page on demand, and every page builder follows
 * the same order. It inflates a layout, wraps the inputs in a ChangeNotifier tracker and loads the
 * current values. It then calls markSaved to record a baseline and attaches listeners that report
 * edits to that tracker. Finally it registers the page's apply listener under the group index and
 * wires the undo button. The last edited group index is static, so it is shared across instances.
 * The JSON save, load and defaults hooks do nothing.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class DefaultPanelSettings extends ResizableControlView {
	/**
	 * Shared by every instance because it is static. -1 means no group has been recorded yet,
	 * which getPropGroupToExpand turns into group 0.
	 */
	private static int lastPropGroupEdited = -1;
		
	/**
	 * Context kept from the constructor and used by getGroupName to read captions.
	 */
	private Context context5;
	/**
	 * String form of the Uri last passed to setRingtoneLabel, or empty when that Uri was null; it
	 * starts empty.
	 */
	String ringtoneUri;	
	SuppApplication app12;
		
	DefaultPanelSettings (Context context, AppState amainForm) {	
		super (context, amainForm); 
			
		ringtoneUri = "";		
		app12 = SuppApplication.getInstance();
			context5 = context;
	}

	/**
	 * Builds the other-options page. The three touch-mode radios and the clear-don't-show box
	 * share one SettingsChangeTracker, and that tracker is also passed to the page's apply
	 * listener.
	 */
	private View createOtherSettingsPage (Activity activity, int groupIndex) {
		View view = activity.getLayoutInflater().inflate(R.layout.settingsother, null);		
 			 
		RadioButton rdDoubleTouch = (RadioButton) view.findViewById(R.id.rdDoubleTouch);
        RadioButton rdLongTouch = (RadioButton) view.findViewById(R.id.rdLongTouch);	
        RadioButton rdEitherDoubleLong = (RadioButton) view.findViewById(R.id.rdEitherDoubleLong);		
	        
		CheckBox chkClearDontShow = (CheckBox) view.findViewById(R.id.chkClearDontShow);
		TextView txtClearDontShow = (TextView) view.findViewById(R.id.txtClearDontShow);
		TextView txtClearDontShowHelp = (TextView) view.findViewById(R.id.txtClearDontShowHelp);
		Button btnUndoOtherSettings = (Button) view.findViewById(R.id.btnUndoOtherSettings);
 
		ChangeNotifier changeNotifier = new SettingsChangeTracker (this, rdDoubleTouch, rdLongTouch, rdEitherDoubleLong, chkClearDontShow, btnUndoOtherSettings);  
		
		// Load current settings into the UI controls
	    int l_bWriteAction = MainActivity.getWriteAction();	
	    
        // Write action 1 checks double touch, 2 checks long touch and 3 checks either. Any other
        // value leaves all three radios unchecked.
        switch (l_bWriteAction)  {
        	case 1:
        		rdDoubleTouch.setChecked(true);
                break;
                
        	case 2:
                rdLongTouch.setChecked(true);
                break;
                
        	case 3:
                rdEitherDoubleLong.setChecked(true);
                break;
        }
				
		// This box starts unchecked on every build; no stored value is read for it.
		chkClearDontShow.setChecked (false);

		// Records the loaded values as the baseline. It runs after loading, so those values do not
		// count as edits. It also runs before the listeners are attached, so the setChecked calls
		// above trigger no change checks.
		changeNotifier.markSaved();
		
		// Refresh the undo button whenever a selection changes
		CheckedChangeRefresher regionSelector = new CheckedChangeRefresher (this, changeNotifier);
		
		rdDoubleTouch.setOnCheckedChangeListener(regionSelector);
		rdLongTouch.setOnCheckedChangeListener(regionSelector);
		rdEitherDoubleLong.setOnCheckedChangeListener(regionSelector);
		
		chkClearDontShow.setOnCheckedChangeListener (new CheckedChangeRefresher3 (this, changeNotifier));
		
		// Both text labels share one ProxyCheckClickListener bound to the check box.
		ProxyCheckClickListener l = new ProxyCheckClickListener (this, chkClearDontShow);
		
		txtClearDontShow.setOnClickListener (l);
		txtClearDontShowHelp.setOnClickListener (l);
		
		// Stores this page's PropGroupModeListener under its group index and hands it the same
		// controls and tracker.
		registerListener (groupIndex, new PropGroupModeListener (this, btnUndoOtherSettings, 
									rdDoubleTouch, rdLongTouch, rdEitherDoubleLong, chkClearDontShow, changeNotifier));
		
		// The undo listener gets the same controls as the apply listener, but no tracker.
		btnUndoOtherSettings.setOnClickListener (new RadioSelectionResetListener (this, btnUndoOtherSettings, 
									rdDoubleTouch, rdLongTouch, rdEitherDoubleLong, chkClearDontShow));
		
		return view;
	}
		
	/**
	 * Builds the sound page. The alarm-sound and vibrate boxes feed a CheckBoxStateTracker. The
	 * tone label is handled by PickerClickListener, which also receives that tracker.
	 */
	private View createSoundSettingsPage (Activity activity, int groupIndex) {
		View view = activity.getLayoutInflater().inflate(R.layout.settingssound, null);		
			 
		Button btnUndoOtherSettings = (Button) view.findViewById(R.id.btnUndoOtherSettings);
		CheckBox chkAlarmSoundOn = (CheckBox) view.findViewById(R.id.chkAlarmSoundOn);
		TextView txtAlarmSound = (TextView) view.findViewById(R.id.txtAlarmSound);
		TextView txtAlarmSoundHelp = (TextView) view.findViewById(R.id.txtAlarmSoundHelp);
		TextView txtAlarmToneChoice = (TextView) view.findViewById(R.id.txtAlarmToneChoice);
		TextView txtAlarmTone = (TextView) view.findViewById(R.id.txtAlarmTone);
		TextView txtAlarmToneHelp = (TextView) view.findViewById(R.id.txtAlarmToneHelp);
		CheckBox chkVibrateOnAlarm = (CheckBox) view.findViewById(R.id.chkVibrateOnAlarm);
		TextView txtVibrateOnAlarm = (TextView) view.findViewById(R.id.txtVibrateOnAlarm);
		TextView txtVibrateOnAlarmHelp = (TextView) view.findViewById(R.id.txtVibrateOnAlarmHelp);		
		ImageView imgPlayTone = (ImageView) view.findViewById(R.id.imgPlayTone);	
		RelativeLayout relLayAlarmSound = (RelativeLayout) view.findViewById(R.id.relLayAlarmSound);
		RelativeLayout relLayLess8 = (RelativeLayout) view.findViewById (R.id.relLayLess8);
		RelativeLayout relLayMore8 = (RelativeLayout) view.findViewById (R.id.relLayMore8);		
		Button btnNotificationSettings = (Button) view.findViewById(R.id.btnNotificationSettings);
		
		// The tone label is not given to this tracker; only the two boxes and the undo button are.
		ChangeNotifier changeNotifier = new CheckBoxStateTracker (this, chkAlarmSoundOn, chkVibrateOnAlarm, btnUndoOtherSettings);		
						
		// Show the layout that matches the Android version
	    if (Build.VERSION.SDK_INT >= 26) {
	    	relLayMore8.setVisibility(View.VISIBLE);
	    	relLayLess8.setVisibility(View.GONE);
	    }
	    else {
	    	relLayMore8.setVisibility(View.GONE);
	    	relLayLess8.setVisibility(View.VISIBLE);
	    }
	    
	    // Load current settings into the UI controls
		chkAlarmSoundOn.setChecked (MainActivity.isSoundOn());
		// The tone section starts visible only while sound is on. After that,
		// RingtoneToggleListener keeps it in step with the box.
		relLayAlarmSound.setVisibility (MainActivity.isSoundOn() ? View.VISIBLE : View.GONE);
			
		// Besides setting the label, this sets ringtoneUri from the stored notification Uri before
		// any edit is made.
		setRingtoneLabel (txtAlarmToneChoice, MainActivity.getNotificationUri());
		
		chkVibrateOnAlarm.setChecked (MainActivity.isNotificationVibrate());

		// The baseline is taken after loading and before the listeners are attached, as on the
		// other pages.
		changeNotifier.markSaved();
			
		btnNotificationSettings.setOnClickListener (new NotificationSettingsClickListener (this, activity));
		
		// Each pair of labels gets a forwarder bound to its own control: the alarm-sound box, the
		// vibrate box, or the tone choice text.
		CheckBoxClickForwarder2 l = new CheckBoxClickForwarder2 (this, chkAlarmSoundOn);
		
		txtAlarmSound.setOnClickListener (l);
		txtAlarmSoundHelp.setOnClickListener (l);
		
		CheckBoxClickProxy4 l2 = new CheckBoxClickProxy4 (this, chkVibrateOnAlarm);		
		
		txtVibrateOnAlarm.setOnClickListener (l2);
		txtVibrateOnAlarmHelp.setOnClickListener (l2);
		
		TextViewClickForwarder l3 = new TextViewClickForwarder (this, txtAlarmToneChoice);
		
		txtAlarmTone.setOnClickListener (l3);
		txtAlarmToneHelp.setOnClickListener (l3);
		
		// Only the tone choice text gets PickerClickListener, which holds both the tracker and the
		// activity.
		txtAlarmToneChoice.setOnClickListener (new PickerClickListener (this, txtAlarmToneChoice, changeNotifier, activity));
		
		// One listener serves both boxes. Visibility always follows chkAlarmSoundOn, whichever box
		// fired.
		CompoundButton.OnCheckedChangeListener soundOptionsListener = new RingtoneToggleListener (this, changeNotifier, relLayAlarmSound, chkAlarmSoundOn);
		
		chkAlarmSoundOn.setOnCheckedChangeListener (soundOptionsListener);
		chkVibrateOnAlarm.setOnCheckedChangeListener (soundOptionsListener);
		
		imgPlayTone.setOnClickListener (new RingtonePreviewListener (this, activity));
	   
		// Registers ApplyGeneralChangesListener under this group's index, with both boxes and the
		// tracker.
		registerListener (groupIndex, new ApplyGeneralChangesListener (this, btnUndoOtherSettings, chkAlarmSoundOn, chkVibrateOnAlarm, changeNotifier));
		
		// The undo listener also gets the tone label and the sound section layout, but no tracker.
		btnUndoOtherSettings.setOnClickListener (new ResetPropsClickListener (this, btnUndoOtherSettings, txtAlarmToneChoice, chkVibrateOnAlarm, chkAlarmSoundOn, relLayAlarmSound));
				
		return view;
	}
	
	/**
	 * Builds the certificates page from two text fields, which are read from the CERTIFICATES
	 * PrefStore and tracked by a TextStateTracker.
	 */
	private View createCertificatesPage (Activity activity, int groupIndex) {
		View view = activity.getLayoutInflater().inflate(R.layout.settingscertificates, null);		
			 
		EditText inpApplicationCert = (EditText) view.findViewById(R.id.inpApplicationCert);		
		EditText inpUserCert = (EditText) view.findViewById(R.id.inpUserCert);
		Button btnUndoExpertMode = (Button) view.findViewById(R.id.btnUndoExpertMode);
		 
		ChangeNotifier changeNotifier = new TextStateTracker (this, inpApplicationCert, inpUserCert, btnUndoExpertMode);
		
	    // A missing key yields "pridarix" for either certificate.
	    PrefStore prefs = PrefStore.open ("CERTIFICATES");
		
		inpApplicationCert.setText (prefs.getString("appcertificate", "pridarix"));
		inpUserCert.setText (prefs.getString("usercertificate", "pridarix"));

		changeNotifier.markSaved();
					
		// One watcher is added to both fields, so both report to the same tracker.
		TextWatcher certTextWatcher = new TextChangeWatcher (changeNotifier);
		
		inpApplicationCert.addTextChangedListener (certTextWatcher);
		inpUserCert.addTextChangedListener (certTextWatcher);
	    	
		registerListener (groupIndex, new CertificatesEditor (this, btnUndoExpertMode, inpApplicationCert, inpUserCert, changeNotifier));
		
		// The undo listener gets both fields and its own button, but no tracker.
		btnUndoExpertMode.setOnClickListener (new CertificateLoadClickListener (this, inpApplicationCert, inpUserCert, btnUndoExpertMode));
						
		return view;
	}	
	    
	/**
	 * Builds the expert-mode page: a password field, a confirmation field and the keep-expert box,
	 * all watched by one SettingsRowWatcher.
	 */
	private View createExpertModePage (Activity activity, int groupIndex) {
		View view = activity.getLayoutInflater().inflate(R.layout.settingsexpertmode, null);		
			 
		EditText inpExpertPass = (EditText) view.findViewById(R.id.inpExpertPass);		
		EditText inpExpertPass2 = (EditText) view.findViewById(R.id.inpExpertPass2);
		CheckBox chkKeepExpert = (CheckBox) view.findViewById(R.id.chkKeepExpert);
                
		TextView txtKeepExpert = (TextView) view.findViewById(R.id.txtKeepExpert);
		TextView txtKeepExpertHelp = (TextView) view.findViewById(R.id.txtKeepExpertHelp);
		Button btnUndoExpertMode = (Button) view.findViewById(R.id.btnUndoExpertMode);
						
		ChangeNotifier changeNotifier = new SettingsRowWatcher (this, inpExpertPass, inpExpertPass2, chkKeepExpert, btnUndoExpertMode);
		
		// Both fields get the same stored password, so they start out equal.
		inpExpertPass.setText (MainActivity.getExpertPassword());
		inpExpertPass2.setText (MainActivity.getExpertPassword());
		
		chkKeepExpert.setChecked(MainActivity.isKeepExpert());
		
		changeNotifier.markSaved();
		
		CheckBoxClickForwarder l = new CheckBoxClickForwarder (this, chkKeepExpert);		
		txtKeepExpert.setOnClickListener (l);
		txtKeepExpertHelp.setOnClickListener (l);

		TextWatcher expertTextWatcher = new TextChangeWatcher (changeNotifier);

		inpExpertPass.addTextChangedListener (expertTextWatcher);	
		inpExpertPass2.addTextChangedListener (expertTextWatcher);
				
		// The check box reports to the same tracker as the two text fields.
		chkKeepExpert.setOnCheckedChangeListener (new CheckChangeListener (this, changeNotifier));
		    	
		// Unlike the other pages' apply listeners, this one also receives the activity.
		registerListener (groupIndex, new PasswordSaveListener (this, btnUndoExpertMode, inpExpertPass, inpExpertPass2, activity, chkKeepExpert, changeNotifier));
		
		btnUndoExpertMode.setOnClickListener (new ResetFieldsClickListener5 (this, inpExpertPass, inpExpertPass2, chkKeepExpert, btnUndoExpertMode));		
		
		return view;
	}
	    
	
	/**
	 * A null Uri clears ringtoneUri and shows the none_name label. Otherwise the label shows the
	 * tone's title as reported by RingtoneManager, or none_name if the tone cannot be resolved.
	 */
	public void setRingtoneLabel (TextView txtAlarmToneChoice, Uri a_Uri) {
		if (a_Uri != null) {
			// ringtoneUri is set before the title lookup. It keeps the Uri even when
			// RingtoneManager returns no Ringtone and the label falls back to none_name.
			ringtoneUri = a_Uri.toString();
			Ringtone r = RingtoneManager.getRingtone (context, a_Uri);
			txtAlarmToneChoice.setText (r != null ? r.getTitle(context) : context.getString(R.string.none_name));
		}
		else {
			ringtoneUri = "";
			txtAlarmToneChoice.setText (context.getString(R.string.none_name)); 
		}
	}
		
	@Override
	public String getClassName() {
		return null;
	}

	@Override
	public int getIcon() {
		return 0;
	} 
		
	/**
	 * Four groups, matching indexes 0 to 3 in both getGroupName and createPropertyView.
	 */
	@Override
	public int getPropGroupCount() {
		return 4;
	}
	
	@Override
	public String getRealClassName() {
		return "SettingsControl";			
	}
		
	/**
	 * Indexes map to groups in this order: 0 expert password, 1 sound, 2 certificates, 3 other
	 * options. Any other index gives null.
	 */
	@Override
	public String getGroupName (int index) {		
		if (index == 0) return context5.getString (R.string.caption_expert_pass_group);					
		else if (index == 1) return context5.getString (R.string.caption_sound_options_group);
		else if (index == 2) return context5.getString (R.string.caption_certificates_group);
		else if (index == 3) return context5.getString (R.string.caption_other_options_group);
		else return null;
	}
	
	@Override
	public int getPropGroupToExpand() {
		// Group 0 opens until setLastPropGroupEdited has stored another index.
		if (lastPropGroupEdited != -1) return lastPropGroupEdited;
		else return 0;		
	} 

	@Override
	public void setLastPropGroupEdited (int value) {
		lastPropGroupEdited = value;
	}
	
	@Override
	public View createPropertyView (int index, Activity ownerActivity) {
		// Each call inflates a new page and registers new listeners under that index; out-of-range
		// indexes return null.
		if (index == 0) return createExpertModePage (ownerActivity, index);
		else if (index == 1) return createSoundSettingsPage (ownerActivity, index);
		else if (index == 2) return createCertificatesPage (ownerActivity, index);
		else if (index == 3) return createOtherSettingsPage (ownerActivity, index);
		else return null;
	}
	
	/**
	 * No JSON state is kept here; each page loads its values from MainActivity or PrefStore when
	 * it is built.
	 */
	@Override
	public void saveState (JSONObject circlehand, boolean b) {}

	@Override
	public void loadState (JSONObject paramJSONObject) {}

	@Override
	public void setDefaultValues (boolean paramBoolean) {}
}
