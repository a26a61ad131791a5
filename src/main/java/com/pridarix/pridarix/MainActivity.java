/*
 * Hosts one panel fragment at a time and routes the toolbar items, both drawer menus and
 * two-finger pinches to it. The settings live in static fields: loadSettings reads them from the
 * SETTINGS store at creation and saveSettings writes them back. The open panel's name is written
 * to PANELSTATE on every stop and read back through restorePanelState. Once the agreement flag is
 * stored, creation runs initLicense. It and the purchase checks set the static licenseState from
 * the EVALUATION store, and the rest of the app reads it through the static checks. Alarms are
 * inserted into a SQLite table that AlarmLogDialog shows.
 */
package com.pridarix.pridarix;

import android.Manifest;
import android.app.FragmentTransaction;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.dialog.AboutDialog;
import app.dialog.AgreementDialog;
import app.dialog.AlarmLogDialog;
import app.dialog.EnterValueDialog;
import app.dialog.EvalExpiredDialog;
import app.dialog.MessageDialog2;
import pridarix.server.OwnServer;

/**
 * Launcher activity: a toolbar with the panel selector, the open panel (an AppState fragment), the
 * start drawer (app menu) and the end drawer (panel edit menu). It keeps the app settings, the
 * clipboard of copied controls, the alarm log and the licence state.
 */
public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener {

	/** Licence states (see computeLicenseState). Every run starts unpaid. */
	static final int LICENSE_NONE = 0;
	/**
	 * The licence states are only ever compared for equality with licenseState, so their values
	 * carry no order.
	 */
	static final int LICENSE_EVALUATION = 951268237;
	static final int LICENSE_EXPIRED = 259714236;
	static final int LICENSE_LITE = 941357869;
	static final int LICENSE_STANDARD = 214895148;
	/** Evaluation period counted from the first start: 30 days. */
	static final long EVALUATION_MS = 30L * 86400000L;
	/** Restricted controls per panel: Lite, and unpaid or expired. */
	static final int LITE_MAX_RESTRICTED = 20;
	/**
	 * getMaxRestrictedControls returns this limit for LICENSE_NONE and for LICENSE_EXPIRED.
	 */
	static final int FREE_MAX_RESTRICTED = 3;

	/**
	 * Written by initLicense and queryPurchasesUpdate. Because it is static, the static checks
	 * below can read it from anywhere in the app without an activity.
	 */
	static int licenseState = LICENSE_NONE;
	/**
	 * Null until connectBilling first runs. Each later connect replaces it, so the purchase paths
	 * test it for null and readiness.
	 */
	static BillingClient billingClient;
	static boolean pendingFlag = false;
	static String expertPassword = "";
	static boolean expertMode = false;
	/**
	 * expertMode survives a restart only when this is set; both loadSettings and saveExpertMode
	 * apply the rule.
	 */
	private static boolean keepExpert = false;
	private static int writeAction = 1;
	private static boolean soundOn = true;
	private static boolean vibrate = true;
	/**
	 * Kept as text so it can be stored in SETTINGS. It starts as the system default notification
	 * sound.
	 */
	private static String notificationUri = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
	/**
	 * The clipboard lives in static fields, so a copied control survives recreate() within the
	 * same process.
	 */
	private static String copiedClass = "";
	private static String copiedControl = "";

	DrawerLayout drawerLayout;
	ExpandableListView startDrawerList;
	ExpandableListView endDrawerList;
	MenuExpandableAdapter startAdapter;
	MenuExpandableAdapter endAdapter;
	boolean launchChecked = false;
	/**
	 * All delayed UI tasks post to the main thread through this handler, and onDestroy drops any
	 * that are still pending.
	 */
	Handler idleHandler = new Handler(Looper.getMainLooper());
	Runnable idleRunnable = new CollapseGroupsTask(this);
	View panelSelectorText;
	View spinnerLayout;
	View copyrightText;
	View loadingBar;
	private View panelContainer;
	private View editMenuButton;
	private TextView zoomText;
	private Toolbar toolbar;
	AppState currentPanel;
	ArrayList<PanelItem> panelFiles = new ArrayList<PanelItem>();
	boolean viewIntentPending = false;
	MessageDialog2 currentDialog;
	/**
	 * Runs timerRunnable, which each licence check reschedules 18 hours ahead.
	 */
	Handler timerHandler = new Handler(Looper.getMainLooper());
	Runnable timerRunnable = new TimerRunnable(this);
	boolean purchaseFailed = false;
	boolean licenseChecked = false;
	boolean verifyRequested = false;
	/**
	 * The start of the evaluation in epoch milliseconds. It is 0 until initLicense reads or sets
	 * it.
	 */
	long installTime = 0;
	AlarmLogDbHelper alarmLogDb;
	boolean agreementAccepted = false;
	/** The point between the fingers of a pinch, in the panel's view; the panel keeps reading it. */
	private final PointF pinchFocus = new PointF();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The panel is reopened from PANELSTATE (savePanelState), never by the fragment manager.
		super.onCreate(null);
		setContentView(R.layout.activity_main);
		// The settings are loaded before the menus are built below, so updateMenuItems already
		// sees the stored expert state.
		loadSettings();
		// The database is named AlarmLogDB at version 1; addLogEntry writes to its ALARMLOGTABLE.
		alarmLogDb = new AlarmLogDbHelper(this, this, "AlarmLogDB", null, 1);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		toolbar.setNavigationIcon(R.drawable.ic_drawer);
		toolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(Gravity.START));
		toolbar.setOnClickListener(new MainToolbarClickListener(this));
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		drawerLayout.addDrawerListener(new MainDrawerListener(this));
		spinnerLayout = findViewById(R.id.spinnerLayout);
		panelSelectorText = findViewById(R.id.txtPanelSelector);
		panelSelectorText.setOnClickListener(new ShowPanelListDialogListener(this, this));
		copyrightText = findViewById(R.id.txtCopyright);
		loadingBar = findViewById(R.id.loadingBar);
		panelContainer = findViewById(R.id.panelContainer);
		zoomText = (TextView) findViewById(R.id.txtZoom);
		editMenuButton = findViewById(R.id.btnEditMenu);
		editMenuButton.setOnClickListener(new DrawerOpenListener2(this));
		findViewById(R.id.startDrawerHeader).setOnClickListener(new StartHeaderClickListener(this));
		findViewById(R.id.endDrawerHeader).setOnClickListener(new DrawerOpenListener(this));

		startDrawerList = (ExpandableListView) findViewById(R.id.startDrawerList);
		endDrawerList = (ExpandableListView) findViewById(R.id.endDrawerList);
		startAdapter = new MenuExpandableAdapter(this, R.menu.main_menu);
		endAdapter = new MenuExpandableAdapter(this, R.menu.panel_menu);
		startDrawerList.setAdapter(startAdapter);
		endDrawerList.setAdapter(endAdapter);
		startDrawerList.setOnGroupClickListener(new ExpandableGroupClickListener(this));
		endDrawerList.setOnGroupClickListener(new SecondExpandableGroupClickListener(this));
		startDrawerList.setOnChildClickListener(new MainMenuChildClickListener(this));
		endDrawerList.setOnChildClickListener(new MenuChildClickListener(this));
		startDrawerList.setOnTouchListener(new OutsideTouchDrawerCloser(this));
		endDrawerList.setOnTouchListener(new OutsideTouchListener(this));

		// The panel area and the selector stay invisible until a panel is shown.
		setPanelControlsVisible(false);
		updatePanelTitle();
		updateDesignModeUi();
		// The startup work is handed to StartupTask, so onCreate goes on without waiting for it.
		new StartupTask(this).execute(new MainActivity[] {this});
		idleHandler.postDelayed(new HideViewTask(this), 3000);
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new FirebaseTokenListener(this));

		// Without the stored agreement flag, initLicense is not called here. In that case
		// installTime stays 0 and licenseState is not recomputed.
		agreementAccepted = PrefStore.open("SETTINGS").getBoolean("agreement", false);
		if (!agreementAccepted) {
			new AgreementDialog(this, new ActivityCallback(this, this, this)).show();
		} else {
			initLicense();
			checkEvaluationReminders();
		}
		// The intent is handled last, after the views and drawers exist, because an import opens
		// dialogs and may open a panel.
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent that reaches a running activity takes the same path as the one that launched
		// it.
		handleIntent(intent);
	}

	/**
	 * A .supp file opened from another app is imported; the notification's close action closes
	 * the panel and this task; the alarm notification opens the alarm log.
	 */
	private void handleIntent(Intent intent) {
		// An intent without an action is ignored. That includes the plain intent set after an
		// import, which is how a restart avoids importing the same file twice.
		if (intent == null || intent.getAction() == null) return;
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
			try {
				handleViewIntent(intent);
			} catch (SecurityException e) {
				showCannotImportDialog();
			}
		} else if (RecordingAction.ACTION_CLOSE.equals(action)) {
			closePanel();
			// Finishing is posted to the handler, so it runs after handleIntent returns rather
			// than inside it.
			idleHandler.post(new FinishActivityTask(this));
		} else if (RecordingAction.ACTION_ALARM_LOG.equals(action)) {
			// Only one alarm log dialog is open at a time.
			if (!AlarmLogDialog.isOpen()) new AlarmLogDialog(this, alarmLogDb).show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The panel name is saved on every stop, so a later kill of the process still reopens it
		// on the next start.
		savePanelState();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending task of idleHandler, so no delayed UI work runs on a
		// destroyed activity.
		idleHandler.removeCallbacksAndMessages(null);
		timerHandler.removeCallbacks(timerRunnable);
		super.onDestroy();
	}

	/**
	 * The toolbar's overflow holds the panel edit menu while designing; its items mirror the end
	 * drawer's, which the panel keeps up to date.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.panel_menu, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Items are visible only while designing, and items with a submenu never are. Enabled and
		// checked are copied from the end drawer's item with the same id.
		boolean designing = currentPanel != null && currentPanel.isDesigning();
		Menu panelMenu = getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			// Both this menu and the end drawer's adapter are inflated from R.menu.panel_menu, so
			// every item id finds its source.
			MenuItem source = panelMenu.findItem(item.getItemId());
			item.setVisible(designing && !item.hasSubMenu());
			item.setEnabled(source.isEnabled());
			item.setChecked(source.isChecked());
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** The toolbar's items go to the open panel. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home goes to the superclass. Every other item goes to the open panel with
		// position 0, and without a panel everything goes to the superclass.
		if (currentPanel != null && item.getItemId() != android.R.id.home) {
			currentPanel.handleMenuItem(item, 0);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Two fingers on the open panel zoom it: the second finger down starts the pinch, moving
	 * changes the zoom and a finger up ends it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Only events with exactly two pointers are read. When one finger lifts, that event still
		// counts two pointers, so the POINTER_UP branch is reached.
		if (currentPanel != null && event.getPointerCount() == 2) {
			int[] origin = new int[2];
			panelContainer.getLocationInWindow(origin);
			// The focus is the midpoint of the two fingers, moved from window coordinates into
			// panelContainer's. For example, fingers at x 100 and 300 with the container at x 50
			// give a focus x of 150.
			pinchFocus.set((event.getX(0) + event.getX(1)) / 2 - origin[0], (event.getY(0) + event.getY(1)) / 2 - origin[1]);
			// The distance between the fingers. beginPinch receives it once at the start and
			// pinchZoom on each move.
			double distance = Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_POINTER_DOWN:
					currentPanel.beginPinch(distance, pinchFocus);
					break;
				case MotionEvent.ACTION_MOVE:
					currentPanel.pinchZoom(distance);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					// endPinch is called only while the panel reports a pinch in progress.
					if (currentPanel.isPinching()) currentPanel.endPinch();
					break;
			}
		}
		// Events always go on to the views, so a pinch does not take the touches away from the
		// panel.
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back first closes any open drawer and only then goes to the default handling.
		if (drawerLayout.isDrawerOpen(Gravity.START) || drawerLayout.isDrawerOpen(Gravity.END)) {
			drawerLayout.closeDrawers();
			return;
		}
		super.onBackPressed();
	}

	// ---- licence ----

	static boolean isOwned() {
		return licenseState == LICENSE_STANDARD || licenseState == LICENSE_LITE;
	}

	/** An expired evaluation without a licence: no edits and no reads. */
	static boolean isPanelLocked() {
		return licenseState == LICENSE_EXPIRED;
	}

	/** Neither licensed nor evaluating: no write triggers and no trend recording. */
	static boolean isUnlicensed() {
		// This is true for LICENSE_NONE and for LICENSE_EXPIRED.
		return !isOwned() && licenseState != LICENSE_EVALUATION;
	}

	/** Double-tap writes need a licence or a running evaluation. */
	static boolean isInteractionBlocked() {
		return isUnlicensed();
	}

	static int getMaxRestrictedControls() {
		// The limit is unlimited for Standard and evaluation, 20 for Lite and 3 for none or
		// expired.
		if (licenseState == LICENSE_STANDARD || licenseState == LICENSE_EVALUATION) return Integer.MAX_VALUE;
		if (licenseState == LICENSE_LITE) return LITE_MAX_RESTRICTED;
		return FREE_MAX_RESTRICTED;
	}

	/**
	 * Owned licences come from the numbers stored after a verified purchase; otherwise the
	 * evaluation runs for EVALUATION_MS from installTime. A clock set before installTime counts as
	 * expired.
	 */
	int computeLicenseState() {
		PrefStore ev = PrefStore.open("EVALUATION");
		int n1 = ev.getInt("licensenumber1", 0);
		int n2 = ev.getInt("licensenumber2", 0);
		// Both stored numbers must match one of the two pairs; any other combination falls through
		// to the evaluation check.
		if (n1 == 896573068 && n2 == 584580210) return LICENSE_STANDARD;
		if (n1 == 288023947 && n2 == 159804935) return LICENSE_LITE;
		// Without a start time, as before initLicense has run, the state is LICENSE_NONE.
		if (installTime <= 0) return LICENSE_NONE;
		long now = System.currentTimeMillis();
		// Installed on day 0, a check on day 29 gives evaluation and one on day 31 gives expired.
		// Exactly 30 days still counts as evaluation, because the test is strictly greater.
		if (now < installTime || now - installTime > EVALUATION_MS) return LICENSE_EXPIRED;
		return LICENSE_EVALUATION;
	}

	/**
	 * Runs once the agreement is accepted: the evaluation starts at the first start, then the
	 * billing client is connected and the purchases are checked.
	 */
	void initLicense() {
		PrefStore ev = PrefStore.open("EVALUATION");
		installTime = ev.getLong("installtime", 0);
		// On the first start the current time is stored, and later starts measure the evaluation
		// from it.
		if (installTime <= 0) {
			installTime = System.currentTimeMillis();
			PrefEditor editor = ev.edit();
			editor.saveLong("installtime", installTime);
			editor.commit();
		}
		licenseState = computeLicenseState();
		connectBilling();
		// Removing the callback first leaves a single pending timer even when initLicense runs
		// again.
		timerHandler.removeCallbacks(timerRunnable);
		// 18 * 3600000 ms is 18 hours. The int product, 64800000, fits without overflow.
		timerHandler.postDelayed(timerRunnable, 18 * 3600000);
	}

	private void connectBilling() {
		// Each call builds a new client that replaces the static one. Purchase results arrive in
		// this activity's onPurchasesUpdated.
		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		billingClient.startConnection(new ConnectResultCallback(this, true));
	}

	/**
	 * With restore set, the own server's verdict decides on each purchase. Never consumes. Without
	 * a billing client the check still computes the state, shows the evaluation reminders and
	 * schedules the next check, as PurchaseQueryListener does.
	 */
	void queryPurchasesUpdate(boolean restore) {
		// Without a client, the state is recomputed from the stored values alone, and then a
		// connection is started for the next check.
		if (billingClient == null) {
			licenseState = computeLicenseState();
			reload();
			checkEvaluationReminders();
			timerHandler.removeCallbacks(timerRunnable);
			timerHandler.postDelayed(timerRunnable, 18 * 3600000);
			connectBilling();
			return;
		}
		// Only one-time (INAPP) products are queried. The restore flag goes to
		// PurchaseQueryListener.
		billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				new PurchaseQueryListener(this, restore, this, false));
	}

	void restorePurchases() {
		// Without a ready client, the no-purchases message is shown and verifyRequested is left
		// unchanged.
		if (billingClient == null || !billingClient.isReady()) {
			new MessageDialog2(this, getString(R.string.registered_purchases_title),
					getString(R.string.no_purchases), R.drawable.info, false, false, -1).show();
			return;
		}
		// The flag is set before the query starts.
		verifyRequested = true;
		queryPurchasesUpdate(true);
	}

	void launchPurchase(boolean standard) {
		if (billingClient == null || !billingClient.isReady()) {
			new MessageDialog2(this, "", getString(R.string.purchase_failed), R.drawable.warning, false, false, -1).show();
			return;
		}
		// Lite buys the Lite product. Standard buys the upgrade product while a Lite licence is
		// held, and the full Standard product otherwise.
		String productId = !standard ? "pridarix_lite_license"
				: licenseState == LICENSE_LITE ? "pridarix_lite_to_standard_upgrade" : "pridarix_standard_license";
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
				.setProductType(BillingClient.ProductType.INAPP).build());
		billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
				(result, details) -> runOnUiThread(() -> startPurchaseFlow(result, details)));
	}

	private void startPurchaseFlow(BillingResult result, List<ProductDetails> details) {
		// A failed query or an empty product list shows purchase failed. Otherwise only the first
		// product's details are used.
		if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details == null || details.isEmpty()) {
			new MessageDialog2(this, "", getString(R.string.purchase_failed), R.drawable.warning, false, false, -1).show();
			return;
		}
		List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
		params.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details.get(0)).build());
		billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(params).build());
	}

	/**
	 * Result of the purchase flow: a bought product is acknowledged and stored by
	 * PurchaseResultListener2 once its signature holds.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				// State 2 is the billing library's PENDING purchase state. Such a purchase is
				// neither verified nor acknowledged here.
				if (purchase.getPurchaseState() == 2) {
					runOnUiThread(() -> new MessageDialog2(this, "", getString(R.string.pending_purchase), R.drawable.info, false, false, -1).show());
				} else if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
					runOnUiThread(new SignatureErrorRunnable(this));
				} else {
					// A waiting message is shown while acknowledgePurchase runs, and
					// PurchaseResultListener2 receives the purchase to finish the job.
					runOnUiThread(new PurchaseWaitRunnable(this, this));
					billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken()).build(), new PurchaseResultListener2(this, purchase, this));
				}
			}
		} else if (result.getResponseCode() != BillingClient.BillingResponseCode.USER_CANCELED) {
			runOnUiThread(() -> new MessageDialog2(this, "", getString(R.string.purchase_failed), R.drawable.warning, false, false, -1).show());
		}
	}

	/**
	 * The app's Play licence key is not in the sources, so no purchase signature verifies here.
	 */
	boolean verifySignature(String json, String signature) {
		// All conditions are joined by &&: a null key, null input or an empty signature gives
		// false without calling verify.
		return OwnServer.LICENSE_KEY != null && json != null && signature != null && signature.length() > 0
				&& OwnServer.verify(json, signature);
	}

	/** 1 valid, -1 no verdict, anything else invalid. */
	int requestServerVerdict(String json, String signature) {
		return OwnServer.requestVerdict(json, signature);
	}

	/** The server's time for this install; without an answer the stored start stays. */
	long syncTimeFromServer() {
		long serverTime = OwnServer.requestInstallTime();
		// An answer of 0 or less counts as no answer.
		return serverTime > 0 ? serverTime : installTime;
	}

	static boolean hasServerResponse() {
		return OwnServer.isReachable();
	}

	void loadServer() {
		OwnServer.load();
	}

	void saveInquiryTime() {
		PrefEditor editor = PrefStore.open("EVALUATION").edit();
		editor.saveLong("inquirytime", System.currentTimeMillis());
		editor.commit();
	}

	/** An expired evaluation without a licence offers the licences. */
	void checkEvaluationReminders() {
		// isFinishing is checked so that no dialog is shown on an activity that is closing.
		if (licenseState == LICENSE_EXPIRED && !isFinishing())
			new EvalExpiredDialog(this, new MainActivityCallback(this)).show();
	}

	public String getLicenseLabel() {
		switch (licenseState) {
			case LICENSE_STANDARD: return getString(R.string.license_standard);
			case LICENSE_LITE: return getString(R.string.license_lite);
			case LICENSE_EVALUATION: return getString(R.string.license_evaluation);
			default: return getString(R.string.license_none);
		}
	}

	PrefEditor getPrefs() {
		return PrefStore.open("SETTINGS").edit();
	}

	// ---- settings ----

	private static void loadSettings() {
		PrefStore st = PrefStore.open("SETTINGS");
		expertPassword = st.getString("expertpass", "");
		keepExpert = st.getBoolean("keepexpert", false);
		// Expert mode is restored only with keepExpert set; otherwise each start begins outside
		// expert mode.
		expertMode = keepExpert && st.getBoolean("expertmode", false);
		writeAction = st.getInt("writeaction", 1);
		soundOn = st.getBoolean("soundon", true);
		vibrate = st.getBoolean("vibrate", true);
		notificationUri = st.getString("tone", notificationUri);
	}

	/**
	 * Writes every setting except expertmode, which saveExpertMode stores on its own.
	 */
	static void saveSettings() {
		PrefEditor editor = PrefStore.open("SETTINGS").edit();
		editor.saveString("expertpass", expertPassword);
		editor.saveBoolean("keepexpert", keepExpert);
		editor.saveInt("writeaction", writeAction);
		editor.saveBoolean("soundon", soundOn);
		editor.saveBoolean("vibrate", vibrate);
		editor.saveString("tone", notificationUri);
		editor.commit();
	}

	void saveExpertMode() {
		PrefEditor editor = getPrefs();
		// Stored as false unless keepExpert is set, which matches how loadSettings reads it back.
		editor.saveBoolean("expertmode", keepExpert && expertMode);
		editor.commit();
	}

	static int getWriteAction() { return writeAction; }
	static void setWriteAction(int action) { writeAction = action; }
	static String getExpertPassword() { return expertPassword; }
	static void setExpertPassword(String password) { expertPassword = password; }
	static boolean isKeepExpert() { return keepExpert; }
	static void setKeepExpert(boolean keep) { keepExpert = keep; }
	static boolean isSoundOn() { return soundOn; }
	static void setSoundOn(boolean on) { soundOn = on; }
	static boolean isNotificationVibrate() { return vibrate; }
	static void setNotificationVibrate(boolean on) { vibrate = on; }
	static boolean isPendingFlag() { return pendingFlag; }

	/** The alarm tone; null means none. */
	static Uri getNotificationUri() {
		return notificationUri.length() == 0 ? null : Uri.parse(notificationUri);
	}

	static void setNotificationUri(Uri uri) {
		// A null uri is stored as empty text, which getNotificationUri turns back into null.
		notificationUri = uri == null ? "" : uri.toString();
	}

	/** Design needs expert mode once an expert password is set. */
	boolean isDesignAllowed() {
		return expertPassword.length() == 0 || expertMode;
	}

	String getCopiedClass() { return copiedClass; }
	void setCopiedClass(String className) { copiedClass = className; }
	String getCopiedControl() { return copiedControl; }
	void setCopiedControl(String json) { copiedControl = json; }

	// ---- drawers and menus ----

	/**
	 * App menu items; anything else is the open panel's. A greyed item does nothing.
	 */
	void handleMenuItem(MenuItem item, int position) {
		if (!item.isEnabled()) return;
		EnterValueDialog dialog;
		switch (item.getItemId()) {
			case R.id.action_new_panel:
				// panelFiles is refreshed before the name dialog opens, so it is current while the
				// dialog is shown.
				loadPanelList();
				dialog = new EnterValueDialog(this, 40, true);
				dialog.setCallback(new NewPanelValidator(this, dialog));
				dialog.show();
				dialog.setTitle(getString(R.string.new_panel_title));
				break;
			case R.id.action_rename_panel:
				// Rename, copy and delete do nothing without an open panel, even when the item is
				// enabled.
				if (currentPanel == null) break;
				loadPanelList();
				dialog = new EnterValueDialog(this, 40, true);
				dialog.setCallback(new PanelRenameValidator(this, dialog, currentPanel.getPanelName()));
				dialog.show();
				dialog.setTitle(getString(R.string.rename_panel_title));
				dialog.setValue(currentPanel.getPanelName());
				break;
			case R.id.action_copy_panel:
				if (currentPanel == null) break;
				loadPanelList();
				dialog = new EnterValueDialog(this, 40, true);
				dialog.setCallback(new CopyPanelListener(this, dialog));
				dialog.show();
				dialog.setTitle(getString(R.string.copy_panel_title));
				break;
			case R.id.action_delete_panel:
				if (currentPanel == null) break;
				MessageDialog2 confirm = new MessageDialog2(this, getString(R.string.delete_panel_title),
						String.format(getString(R.string.delete_panel_confirm), currentPanel.getPanelName()), R.drawable.warning, true, false, -1);
				confirm.setCallback(new DeletePanelAction(this, currentPanel.getPanelName()));
				confirm.show();
				break;
			case R.id.action_alarm_log:
				new AlarmLogDialog(this, alarmLogDb).show();
				break;
			case R.id.action_settings:
				// The settings screen needs an AppState: the open panel, or a new one when none is
				// open. It reaches PropsActivity through AppState's static setters.
				AppState panel = currentPanel != null ? currentPanel : new AppState();
				AppState.setInstance(panel);
				AppState.setPropsControl(new DefaultPanelSettings(this, panel));
				startActivity(new Intent(this, PropsActivity.class));
				break;
			case R.id.action_design_mode:
				// Design mode toggles only with an open panel and while isDesignAllowed holds.
				if (currentPanel == null || !isDesignAllowed()) break;
				currentPanel.toggleDesignMode();
				updateDesignModeUi();
				break;
			case R.id.action_expert_mode:
				// Leaving expert mode saves the change and also ends design mode on the open
				// panel. Entering it asks for the password first.
				if (expertMode) {
					expertMode = false;
					saveExpertMode();
					if (currentPanel != null && currentPanel.isDesigning()) currentPanel.toggleDesignMode();
					updateDesignModeUi();
					break;
				}
				dialog = new EnterValueDialog(this, 40, false);
				dialog.setCallback(new ExpertPassListener(this, dialog));
				dialog.show();
				dialog.setTitle(getString(R.string.expert_pass_title));
				dialog.maskInput();
				break;
			case R.id.action_buy_lite:
				launchPurchase(false);
				break;
			case R.id.action_buy_standard:
				launchPurchase(true);
				break;
			case R.id.action_restore_purchases:
				MessageDialog2 restore = new MessageDialog2(this, getString(R.string.registered_purchases_title),
						getString(R.string.restore_purchases_confirm), R.drawable.info, true, false, -1);
				restore.setCallback(new RestorePurchasesAction(this));
				restore.show();
				break;
			case R.id.action_about:
				new AboutDialog(this).show();
				break;
			default:
				// Any other id, including every end drawer item, goes to the open panel along with
				// the clicked position.
				if (currentPanel != null) currentPanel.handleMenuItem(item, position);
		}
	}

	/**
	 * true (a drawer opened or a group expanded): the menus are brought up to date; false (an
	 * item ran): both drawers close and the next click is taken.
	 */
	void scheduleUpdate(boolean refresh) {
		if (refresh) {
			if (currentPanel != null) currentPanel.updateMenu();
			startAdapter.notifyDataSetChanged();
			endAdapter.notifyDataSetChanged();
		} else {
			// The reset waits 150 ms on idleHandler, and onDestroy drops it if it is still
			// pending.
			idleHandler.postDelayed(new DrawerResetTask(this), 150);
		}
	}

	/**
	 * Enables the app menu items for the open panel, the expert state and the licence.
	 */
	void updateMenuItems() {
		// Every design item needs isDesignAllowed, and those that act on a panel also need one
		// open.
		Menu menu = startAdapter.getMenu2();
		boolean open = currentPanel != null;
		boolean design = isDesignAllowed();
		menu.findItem(R.id.action_new_panel).setEnabled(design);
		menu.findItem(R.id.action_rename_panel).setEnabled(open && design);
		menu.findItem(R.id.action_copy_panel).setEnabled(open && design);
		menu.findItem(R.id.action_delete_panel).setEnabled(open && design);
		menu.findItem(R.id.action_design_mode).setEnabled(open && design);
		// open is tested first, so currentPanel is only read when a panel exists.
		menu.findItem(R.id.action_design_mode).setChecked(open && currentPanel.isDesigning());
		menu.findItem(R.id.action_expert_mode).setChecked(expertMode);
		menu.findItem(R.id.action_settings).setEnabled(design);
		// The buy entry stays visible for Lite too, since launchPurchase offers Lite an upgrade to
		// Standard.
		menu.findItem(R.id.action_buy_license).setVisible(licenseState != LICENSE_STANDARD);
		startAdapter.notifyDataSetChanged();
		endAdapter.notifyDataSetChanged();
		// invalidateOptionsMenu leads to onPrepareOptionsMenu, which copies the new states onto
		// the toolbar.
		invalidateOptionsMenu();
	}

	void refreshMenuState() {
		updateMenuItems();
	}

	/** After a licence change: menus and the panel's limits are read again. */
	void reload() {
		updateMenuItems();
		if (currentPanel != null) currentPanel.refreshMenu();
	}

	/** The end drawer's menu holds the panel edit items the panel enables. */
	Menu getOptionsMenu() {
		return endAdapter.getMenu2();
	}

	void refreshToolbar() {
		endAdapter.notifyDataSetChanged();
		invalidateOptionsMenu();
	}

	void setSwipeLocked(boolean locked) {
		// LOCK_MODE_LOCKED_CLOSED closes the drawers and stops swipes while designing. The toolbar
		// and header listeners can still open them from code.
		drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	void setDesignToolsVisible(boolean visible) {
		editMenuButton.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The zoom label is hidden on every change of the design tools, and showZoomLevel shows it
		// again.
		zoomText.setVisibility(View.GONE);
	}

	void showZoomLevel(float zoom) {
		// A zoom of 1.25 is shown as "125%".
		zoomText.setText(Math.round(zoom * 100) + "%");
		zoomText.setVisibility(View.VISIBLE);
	}

	void updateDesignModeUi() {
		boolean designing = currentPanel != null && currentPanel.isDesigning();
		setDesignToolsVisible(designing);
		setSwipeLocked(designing);
		updateMenuItems();
		// Leaving design mode schedules a permission check one second later.
		if (!designing) idleHandler.postDelayed(new PermissionCheckTask(this), 1000);
	}

	void setPanelControlsVisible(boolean visible) {
		// INVISIBLE rather than GONE, so the hidden views keep their place in the layout.
		panelContainer.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		spinnerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	// ---- panels ----

	void setCurrentPanel(AppState panel) {
		currentPanel = panel;
		updatePanelTitle();
	}

	void updatePanelTitle() {
		((TextView) panelSelectorText).setText(currentPanel != null ? currentPanel.getPanelName() : getString(R.string.select_panel));
	}

	void openPanel(String name, boolean restoring) {
		// Every open builds a new fragment, and replace takes the previous one out of the
		// container.
		AppState panel = new AppState();
		panel.setPanelName(name);
		if (restoring) panel.markRestoreUndo();
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.panelContainer, panel);
		// commitAllowingStateLoss lets this run even after the activity state was saved, as from a
		// delayed restore or an intent.
		transaction.commitAllowingStateLoss();
		// currentPanel is set at once, before the commit has attached the fragment.
		currentPanel = panel;
		updatePanelTitle();
		updateMenuItems();
	}

	void closePanel() {
		if (currentPanel == null) return;
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.remove(currentPanel);
		transaction.commitAllowingStateLoss();
		currentPanel = null;
		updatePanelTitle();
		updateDesignModeUi();
	}

	void loadPanelList() {
		panelFiles.clear();
		// Only names that PanelFileFilter accepts are listed. A missing panels folder gives null
		// and an empty list.
		String[] names = new File(getFilesDir(), "panels").list(new PanelFileFilter(this));
		if (names != null)
			for (String file : names) {
				// The last five characters are cut off: "Tank.supp" becomes "Tank".
				String name = file.substring(0, file.length() - ".supp".length());
				// A panel is marked running only when it is the open one and persists in the
				// background.
				boolean running = currentPanel != null && currentPanel.getPanelName().equals(name) && currentPanel.isPersistInBackground();
				panelFiles.add(new PanelItem(this, name, running));
			}
		Collections.sort(panelFiles, new NameComparator(this));
	}

	void refreshPanelList() {
		loadPanelList();
	}

	void createEmptyPanelFile(String name) {
		try {
			// createNewFile leaves an existing file with that name as it is.
			new File(getFilesDir(), "panels" + File.separator + name + ".supp").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The open panel is reopened by the next start (restorePanelState). */
	void savePanelState() {
		PrefEditor editor = PrefStore.open("PANELSTATE").edit();
		// An empty name is stored when no panel is open.
		editor.saveString("filename", currentPanel != null ? currentPanel.getPanelName() : "");
		editor.commit();
		if (currentPanel != null) currentPanel.saveState();
	}

	void restorePanelState(boolean delayed) {
		// The restore waits 300 ms when delayed; otherwise it is posted to run next on the main
		// thread.
		idleHandler.postDelayed(new DelayedRestoreRunnable(this), delayed ? 300 : 0);
	}

	void restartActivity() {
		// The name is saved first, because recreate runs onCreate with a null state and the panel
		// is reopened only from PANELSTATE.
		savePanelState();
		recreate();
	}

	/**
	 * Imports a panel file given by another app. Once an expert password is set, it is asked for
	 * first. Reading the file may throw SecurityException.
	 */
	void handleViewIntent(Intent intent) {
		EnterValueDialog dialog;
		// ExpertPassCallback receives the intent, so the import is kept while the password is
		// asked for.
		if (!isDesignAllowed()) {
			dialog = new EnterValueDialog(this, 40, false);
			dialog.setCallback(new ExpertPassCallback(this, dialog, intent));
			dialog.show();
			dialog.setTitle(getString(R.string.expert_pass_title));
			dialog.maskInput();
			return;
		}
		try {
			// The stream is opened and closed only to test access. An IOException shows the error
			// here, and a SecurityException reaches handleIntent's catch.
			getContentResolver().openInputStream(intent.getData()).close();
		} catch (IOException e) {
			showCannotImportDialog();
			return;
		}
		viewIntentPending = true;
		// Taken once: a restart does not import the same file again.
		setIntent(new Intent(this, MainActivity.class));
		loadPanelList();
		// A last segment "docs/Tank.supp" gives "Tank", and a null segment gives an empty
		// suggestion.
		String name = intent.getData().getLastPathSegment();
		if (name == null) name = "";
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.endsWith(".supp")) name = name.substring(0, name.length() - 5);
		dialog = new EnterValueDialog(this, 40, true);
		dialog.setCallback(new NewPanelNameListener(this, dialog, intent));
		dialog.show();
		dialog.setTitle(getString(R.string.import_panel_title));
		dialog.setValue(name);
	}

	void showCannotImportDialog() {
		viewIntentPending = false;
		new MessageDialog2(this, getString(R.string.error), getString(R.string.cannot_import), R.drawable.warning, false, false, -1).show();
	}

	void copyImportedFile(Intent intent, String name) {
		// The name is trimmed, so spaces around the typed name do not enter the file name.
		name = name.trim();
		File file = new File(getFilesDir(), "panels" + File.separator + name + ".supp");
		try (InputStream in = getContentResolver().openInputStream(intent.getData());
				OutputStream out = new FileOutputStream(file)) {
			// The copy runs in 8 KB blocks while read returns a positive count.
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) out.write(buffer, 0, len);
		} catch (IOException | SecurityException e) {
			// On failure, showCannotImportDialog clears viewIntentPending and no panel opens.
			showCannotImportDialog();
			return;
		}
		viewIntentPending = false;
		openPanel(name, false);
	}

	// ---- startup ----

	void ensureDirectories() {
		// mkdirs does nothing when the folders already exist.
		new File(getFilesDir(), "panels").mkdirs();
		new File(getFilesDir(), "certificates").mkdirs();
	}

	void deleteOldTempFiles() {
		// The filter receives the current time to compare each file against.
		File[] files = getFilesDir().listFiles(new OldTempFileFilter(this, System.currentTimeMillis()));
		if (files != null)
			for (File f : files) f.delete();
	}

	void createNotificationChannels() {
		// Notification channels exist only from API 26, so earlier versions return here.
		if (Build.VERSION.SDK_INT < 26) return;
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notices for background panels use low importance, while alarms use high importance so
		// they can sound and pop up.
		manager.createNotificationChannel(new NotificationChannel("channel_notify_id",
				getString(R.string.panel_in_background), NotificationManager.IMPORTANCE_LOW));
		manager.createNotificationChannel(new NotificationChannel("channel_alarm_notify_id",
				getString(R.string.pridarix_alarm_name), NotificationManager.IMPORTANCE_HIGH));
	}

	/** Keeps the version that last ran. */
	void updateVersionCode() {
		try {
			PrefEditor editor = getPrefs();
			// The int versionCode is stored under versioncode in SETTINGS.
			editor.saveInt("versioncode", getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
			editor.commit();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	void requestNotificationPermission() {
		// Only API 33 and later ask for POST_NOTIFICATIONS at run time, and nothing is shown once
		// it is granted.
		if (Build.VERSION.SDK_INT < 33
				|| checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) return;
		MessageDialog2 dialog = new MessageDialog2(this, "", getString(R.string.notification_permission_msg), R.drawable.notify, false, false, -1);
		dialog.setCallback(new NotificationPermissionRequest(this));
		dialog.show();
	}

	/** Writes an alarm to the log and shows it in an open log. */
	void addLogEntry(LogEntry entry) {
		// When there is no database the insert is skipped, but an open log is still refreshed.
		SQLiteDatabase db = alarmLogDb.getWritableDatabase();
		if (db != null) {
			ContentValues values = new ContentValues();
			// The entry fills the thedatetime, panel and message columns of ALARMLOGTABLE.
			values.put("thedatetime", entry.time);
			values.put("panel", entry.panel);
			values.put("message", entry.message);
			db.insert("ALARMLOGTABLE", null, values);
		}
		// The refresh runs through runOnUiThread, so the dialog is updated on the UI thread
		// whichever thread wrote the entry.
		runOnUiThread(AlarmLogDialog::refresh);
	}
}
