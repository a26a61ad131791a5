/*
 * Runs startup work off the main thread, then finishes on the main thread. doInBackground starts
 * server loading on a separate thread. It then prepares directories, presets and type lists, the
 * colour wheel, thumbnails, notification channels and certificate managers, and prunes old alarm
 * log rows. onPostExecute marks the app accepted, updates the version code, and restores the panel
 * state only if the activity is still alive and not finishing.
 */
package com.pridarix.pridarix;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import app.codec.CertificateManager;
import app.dialog.ColorPickerDialog;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

class StartupTask extends AsyncTask {

	/**
	 * Held weakly and read only in onStartupDone, to check whether the activity is still alive.
	 */
	private final WeakReference activityRef;

	public StartupTask(MainActivity activity) {
		activityRef = new WeakReference(activity);
	}

	protected MainActivity runStartup(MainActivity... activities) {
		MainActivity paramActivity = activities[0];
		// Server loading runs alongside the rest of this method instead of before it, so nothing
		// below waits for it to finish.
		new Thread(new ServerLoadRunnable(this, paramActivity)).start();
		paramActivity.ensureDirectories();
		paramActivity.deleteOldTempFiles();

		BorderPresets.populateBorderItems(SuppApplication.getAppContext());
		TypefaceRegistry.loadTypefaces(SuppApplication.getAppContext());
		AlignmentOptions.loadOptions(SuppApplication.getAppContext());
		AlignmentLists.populateAlignments(SuppApplication.getAppContext());
		ModbusConnectionControl.initTypeLists();
		S7ConnectionControl.initTypeLists();
		OpcUaConnection.initTypes();
		EipConnection.initTypes();
		EipmlConnection.initTypeLists();
		ColorPickerDialog.createColorWheel();
		GalleryImageUtils.reloadThumbnails();
		AbstractDataView.resetPool();
		paramActivity.createNotificationChannels();

		// Both certificate names default to "pridarix" when nothing is stored.
		PrefStore certPrefs = PrefStore.open("CERTIFICATES");
		String appCert = certPrefs.getString("appcertificate", "pridarix");
		String userCert = certPrefs.getString("usercertificate", "pridarix");
		// Each manager gets its stored name, the same second argument, and the certificates folder
		// under the app's files directory.
		new CertificateManager(appCert, "pridarix",
				paramActivity.getFilesDir() + File.separator + "certificates");
		new CertificateManager(userCert, "pridarix",
				paramActivity.getFilesDir() + File.separator + "certificates");

		SQLiteDatabase db = paramActivity.alarmLogDb.getWritableDatabase();
		if (db != null) {
			// Deletes rows whose thedatetime is at or before now minus 15 days. That is 86400000
			// ms per day times 15, or 1296000000 ms, passed as a decimal string of epoch
			// milliseconds; a row from 16 days ago is removed and one from 14 days ago is kept.
			db.delete("ALARMLOGTABLE",
					"thedatetime<=?",
					new String[]{(new Date().getTime() - 86400000L * 15) + ""});
			db.close();
		}

		return paramActivity;
	}

	protected void onStartupDone(MainActivity activity) {
		SuppApplication.markAccepted();
		activity.updateVersionCode();
		// markAccepted and updateVersionCode always run. The panel state is restored only when the
		// weakly held activity still exists and is not finishing.
		if (activityRef.get() != null && !((MainActivity)activityRef.get()).isFinishing()) {
			activity.restorePanelState(true);
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return runStartup((MainActivity[])params);
	}

	@Override
	protected void onPostExecute(Object result) {
		onStartupDone((MainActivity) result);
	}
}
