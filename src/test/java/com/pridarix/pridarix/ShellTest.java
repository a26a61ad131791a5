/*
 * Exercises the app shell through MainActivity as it runs: startup with the agreement and licence
 * checks, panel file commands, import of a viewed file, the alarm log, drawer rows and the
 * recording service notification. Tests seed state before starting the activity, mostly through
 * PrefStore files and panel files under the app's files directory. They then drive menu items
 * through handleMenuItem or dialog buttons, and check dialogs, statics and files. Dialog text
 * entry goes through enter(), which types into the latest dialog and reports whether it closed.
 * settle() advances the main looper two seconds so posted and delayed startup work completes.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.dialog.AboutDialog;
import app.dialog.AgreementDialog;
import app.dialog.AlarmLogDialog;
import app.dialog.EvalExpiredDialog;
import app.dialog.MessageDialog2;

/**
 * The app shell: start, agreement, licence and evaluation, panel files, import, alarm log, drawers
 * and notifications, each driven through MainActivity as the app runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * Runs before each test, so every test starts with AsyncTasks running in place and the licence
     * static reset.
     */
    @Before
    public void setUp() {
        // AsyncTasks (startup work, agreement check) run in place; their results are posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The sandbox keeps statics between tests; every run of the app starts unpaid.
        MainActivity.licenseState = MainActivity.LICENSE_NONE;
    }

    /**
     * Stores the accepted-agreement flag so MainActivity starts without the agreement dialog.
     */
    private static void accept() {
        PrefEditor editor = PrefStore.open("SETTINGS").edit();
        editor.saveBoolean("agreement", true);
        editor.commit();
    }

    /**
     * Two seconds of looper time lets delayed posts from startup and from dialogs run.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * Builds and resumes a fresh MainActivity and lets its posted startup work finish.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /**
     * Panel files live in a "panels" folder under the app's files directory and carry the ".supp"
     * extension; for example, "Boiler" maps to panels/Boiler.supp.
     */
    private static File panelFile(Context context, String name) {
        return new File(context.getFilesDir(), "panels" + File.separator + name + ".supp");
    }

    private static void write(File file, String text) throws IOException {
        // Creates the parent folder first, since the panels folder may not exist yet in a fresh
        // sandbox.
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
    }

    /** Types into the latest EnterValueDialog and presses OK; returns whether it closed. */
    private static boolean enter(String text) {
        // Only the most recently shown dialog is used, so a test must call this while the value
        // dialog is on top.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inpNewValue)).setText(text);
        dialog.findViewById(R.id.btnOk).performClick();
        // A dialog that is still showing means the value was rejected, and its warning text says
        // why.
        return !dialog.isShowing();
    }

    private static String warning() {
        // Reads the warning line of the latest dialog, where rejected input explains itself.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtWarning)).getText().toString();
    }

    private static void runItem(MainActivity activity, int id) {
        // Runs a drawer command by its menu id, taking the item from the second start menu.
        activity.handleMenuItem(activity.startAdapter.getMenu2().findItem(id), 0);
    }

    @Test
    public void startReopensTheLastPanelInEvaluation() throws IOException {
        accept();
        // An empty panel file is enough for the panel to be found and reopened.
        write(panelFile(RuntimeEnvironment.getApplication(), "Boiler"), "");
        PrefEditor state = PrefStore.open("PANELSTATE").edit();
        // The saved name tells the next start which panel to reopen.
        state.saveString("filename", "Boiler");
        state.commit();

        MainActivity activity = start();

        assertNotNull(activity.currentPanel);
        assertEquals("Boiler", activity.currentPanel.getPanelName());
        assertEquals("Boiler", ((TextView) activity.panelSelectorText).getText().toString());
        // reopened once: the saved name is taken
        assertEquals("", PrefStore.open("PANELSTATE").getString("filename", "x"));
        // A first start with no stored install time counts as evaluation, so panels stay unlocked.
        assertEquals(MainActivity.LICENSE_EVALUATION, MainActivity.licenseState);
        assertFalse(MainActivity.isUnlicensed());
        assertFalse(MainActivity.isPanelLocked());
    }

    @Test
    public void agreementCannotBeAcceptedWithoutTheServer() {
        // Without a stored acceptance the agreement dialog comes up at start, and refusing it
        // finishes the activity.
        ActivityController<MainActivity> refused = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof AgreementDialog);
        agreement.findViewById(R.id.btnRefuse).performClick();
        assertTrue(refused.get().isFinishing());

        // The refusal stored nothing, so a new start shows the agreement again.
        MainActivity activity = start();
        // Agreeing needs the server; with no network in the sandbox a message dialog comes up
        // instead and acceptance stays false.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAgree).performClick();
        settle();
        Dialog noInternet = ShadowDialog.getLatestDialog();
        assertTrue(noInternet instanceof MessageDialog2);
        assertFalse(activity.agreementAccepted);
        noInternet.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(PrefStore.open("SETTINGS").getBoolean("agreement", false));
        assertEquals(MainActivity.LICENSE_NONE, MainActivity.licenseState);
        assertTrue(MainActivity.isUnlicensed());
    }

    @Test
    public void expiredEvaluationLocksPanelsAndOffersLicences() {
        accept();
        PrefEditor evaluation = PrefStore.open("EVALUATION").edit();
        // The install time is set 31 days back (86400000 ms per day), which this test expects to
        // lie past the end of the evaluation.
        evaluation.saveLong("installtime", System.currentTimeMillis() - 31L * 86400000L);
        evaluation.commit();

        MainActivity activity = start();

        assertEquals(MainActivity.LICENSE_EXPIRED, MainActivity.licenseState);
        assertTrue(MainActivity.isPanelLocked());
        assertTrue(MainActivity.isInteractionBlocked());
        // An expired licence drops the restricted-control limit to the free value, and the expiry
        // dialog is on top.
        assertEquals(MainActivity.FREE_MAX_RESTRICTED, MainActivity.getMaxRestrictedControls());
        assertTrue(ShadowDialog.getLatestDialog() instanceof EvalExpiredDialog);

        // a clock set back before the first start does not reopen the evaluation
        activity.installTime = System.currentTimeMillis() + 86400000L;
        // With the install time a day in the future, recomputing the state must still give
        // expired.
        assertEquals(MainActivity.LICENSE_EXPIRED, activity.computeLicenseState());
    }

    @Test
    public void purchasesStayUnpaidWithoutStoreAndServer() throws Exception {
        accept();
        MainActivity activity = start();

        // Buying with no store connection shows a message and leaves the billing client null.
        runItem(activity, R.id.action_buy_standard);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MessageDialog2);
        assertNull(MainActivity.billingClient);

        // A purchase the store reports when restoring: the own server gives no verdict in its
        // favour, so it counts as failed and nothing is stored or consumed.
        Purchase purchase = new Purchase("{\"productId\":\"pridarix_standard_license\",\"purchaseState\":1,"
                + "\"purchaseToken\":\"t\"}", "c2ln");
        // Marks a verification as pending so the test can see the listener clear it.
        activity.verifyRequested = true;
        new PurchaseQueryListener(activity, true, activity, false).onQueryPurchasesResponse(
                BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        settle();
        assertTrue(activity.purchaseFailed);
        assertEquals(MainActivity.LICENSE_EVALUATION, MainActivity.licenseState);
        // The default -1 would show a missing key; 0 proves a zero licence number was written.
        assertEquals(0, PrefStore.open("EVALUATION").getInt("licensenumber1", -1));
        assertFalse(activity.verifyRequested);
        // the periodic check is rescheduled
        assertTrue(activity.timerHandler.hasCallbacks(activity.timerRunnable));

        // the same purchase from the purchase flow fails the local signature check
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(0).build(), Collections.singletonList(purchase));
        // The purchase-flow path is settled too before ownership is checked.
        settle();
        assertFalse(MainActivity.isOwned());
    }

    @Test
    public void panelFilesAreCreatedRenamedCopiedAndDeleted() throws IOException {
        accept();
        MainActivity activity = start();
        // An existing "pump" file gives the name checks something to collide with.
        write(panelFile(activity, "pump"), "");

        runItem(activity, R.id.action_new_panel);
        // A blank name, a name with a slash, and "PUMP" against the existing "pump" are each
        // rejected, the last with the same-name warning.
        assertFalse(enter("  "));
        assertFalse(enter("a/b"));
        assertFalse(enter("PUMP"));
        assertEquals(activity.getString(R.string.same_panel_name_exists), warning());
        // " Tank " is trimmed to "Tank", its file is created, and the new panel opens in design
        // mode.
        assertTrue(enter(" Tank "));
        settle();
        assertTrue(panelFile(activity, "Tank").exists());
        assertEquals("Tank", activity.currentPanel.getPanelName());
        assertTrue(activity.currentPanel.isDesigning());

        // Renaming moves the file: Pump.supp exists, Tank.supp is gone and the selector shows the
        // new name.
        runItem(activity, R.id.action_rename_panel);
        assertFalse(enter("pump"));
        assertTrue(enter("Pump"));
        assertTrue(panelFile(activity, "Pump").exists());
        assertFalse(panelFile(activity, "Tank").exists());
        assertEquals("Pump", ((TextView) activity.panelSelectorText).getText().toString());

        // Copying keeps the source file and opens the copy as the current panel.
        runItem(activity, R.id.action_copy_panel);
        assertFalse(enter("pump"));
        assertTrue(enter("Pump2"));
        assertTrue(panelFile(activity, "Pump2").exists());
        assertTrue(panelFile(activity, "Pump").exists());
        assertEquals("Pump2", activity.currentPanel.getPanelName());

        // Deleting asks for confirmation; after OK the copy's file is gone and no panel is open.
        runItem(activity, R.id.action_delete_panel);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        settle();
        assertNull(activity.currentPanel);
        assertFalse(panelFile(activity, "Pump2").exists());
        activity.loadPanelList();
        // Only pump.supp and Pump.supp remain, so the reloaded list holds two files.
        assertEquals(2, activity.panelFiles.size());
    }

    @Test
    public void importedFileNeedsTheExpertPassword() throws IOException {
        accept();
        PrefEditor settings = PrefStore.open("SETTINGS").edit();
        // An expert password is stored, so importing a file must ask for it first.
        settings.saveString("expertpass", "1234");
        settings.commit();
        File source = File.createTempFile("line", ".supp");
        write(source, "{\"controls\":[]}");

        // An ACTION_VIEW intent with a file URI starts the import; design is not allowed until the
        // password is given.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(source))).setup().get();
        settle();
        assertFalse(activity.isDesignAllowed());
        // A wrong password keeps the dialog open with the wrong-password warning; the right one
        // switches the expertMode static on.
        assertFalse(enter("123"));
        assertEquals(activity.getString(R.string.wrong_expert_pass), warning());
        assertTrue(enter("1234"));
        assertTrue(MainActivity.expertMode);
        assertTrue(activity.isDesignAllowed());

        // After the password, a name prompt follows; the file is saved under that name, opened,
        // and the pending flag is cleared.
        assertTrue(enter("Imported"));
        settle();
        assertTrue(panelFile(activity, "Imported").exists());
        assertEquals("Imported", activity.currentPanel.getPanelName());
        assertFalse(activity.viewIntentPending);
    }

    @Test
    public void alarmsAreLoggedAndOldOnesPurgedAtStart() throws IOException {
        accept();
        MainActivity first = start();
        // A log row 16 days old is inserted straight into the table, and a TFR_ file is backdated
        // two days.
        SQLiteDatabase db = first.alarmLogDb.getWritableDatabase();
        ContentValues old = new ContentValues();
        old.put("thedatetime", System.currentTimeMillis() - 16L * 86400000L);
        old.put("panel", "P");
        old.put("message", "old");
        db.insert("ALARMLOGTABLE", null, old);
        File temp = new File(first.getFilesDir(), "TFR_old");
        write(temp, "x");
        temp.setLastModified(System.currentTimeMillis() - 2L * 86400000L);

        // A second start removes the old temp file and the old log row, so after one new entry the
        // table holds exactly one row.
        MainActivity activity = start();
        assertFalse(temp.exists());
        activity.addLogEntry(new LogEntry(System.currentTimeMillis(), "Boiler", "High level"));
        Cursor cursor = activity.alarmLogDb.getReadableDatabase().rawQuery("SELECT panel,message FROM ALARMLOGTABLE", null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("High level", cursor.getString(1));
        cursor.close();

        // The alarm-log intent opens the log dialog, whose list shows that one entry.
        activity.onNewIntent(new Intent(RecordingAction.ACTION_ALARM_LOG));
        assertTrue(AlarmLogDialog.isOpen());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.rcyView);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void drawerRunsOneItemUntilItCloses() throws IOException {
        accept();
        MainActivity activity = start();
        activity.openPanel("Line", false);
        settle();
        // Finds the drawer group whose item is design mode, leaving -1 if none matches.
        int position = -1;
        for (int i = 0; i < activity.startAdapter.getGroupCount(); i++)
            if (activity.startAdapter.getGroupItem(i).getItemId() == R.id.action_design_mode) position = i;
        ExpandableGroupClickListener listener = new ExpandableGroupClickListener(activity);

        // Two quick clicks on the same row run it once: design mode is on after both, so the
        // second click did not toggle it back.
        listener.onGroupClick(activity.startDrawerList, null, position, 0);
        listener.onGroupClick(activity.startDrawerList, null, position, 0);
        assertTrue(activity.currentPanel.isDesigning());
        // After settling, the launch guard is clear again, so the next click does switch design
        // mode off.
        settle();
        assertFalse(activity.launchChecked);
        listener.onGroupClick(activity.startDrawerList, null, position, 0);
        assertFalse(activity.currentPanel.isDesigning());

        runItem(activity, R.id.action_about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
    }

    @Test
    public void backgroundPanelShowsAnOngoingNotification() {
        Intent intent = new Intent(RecordingAction.ACTION_START_FOREGROUND);
        intent.putExtra("PANEL_NAME", "Boiler");
        // Starting the service with a panel name puts it in the foreground with an ongoing
        // notification on "channel_notify_id" that names the panel.
        RecordingService service = Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1).get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Boiler"));
        assertEquals("channel_notify_id", notification.getChannelId());

        // The stop action makes the service stop itself.
        service.onStartCommand(new Intent(RecordingAction.ACTION_STOP_FOREGROUND), 0, 2);
        assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void greyedStartRowsDoNothingAndEnabledRowsShowTheirIcons() throws IOException {
        TestDevice.accepted();
        PrefEditor settings = PrefStore.open("SETTINGS").edit();
        settings.saveString("expertpass", "1234");
        settings.commit();
        AppState panel = TestDevice.open("Plant", "{\"controls\":[]}");
        MainActivity activity = panel.activity;
        // The dialog count is taken before the taps, so any new dialog would show up as a
        // difference.
        int shown = ShadowDialog.getShownDialogs().size();

        // Greyed rows do nothing: no dialog, no started activity, the panel file kept and design
        // mode off.
        TestDevice.tapRow(activity, false, R.id.action_new_panel);
        TestDevice.tapRow(activity, false, R.id.action_delete_panel);
        TestDevice.tapRow(activity, false, R.id.action_settings);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertTrue(panelFile(activity, "Plant").exists());
        assertFalse(panel.isDesigning());

        View about = TestDevice.tapRow(activity, false, R.id.action_about);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AboutDialog);
        // An enabled row draws its icon and indicator at full alpha, 255.
        assertEquals(255, ((ImageView) about.findViewById(R.id.group_icon)).getImageAlpha());
        assertEquals(255, ((ImageView) about.findViewById(R.id.group_indicator)).getImageAlpha());
    }

    @Test
    @Config(qualifiers = "w240dp-h160dp")   // a screen too small for the whole text
    public void agreeComesOnAtTheEndOfTheText() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Dialog agreement = ShadowDialog.getLatestDialog();
        settle();
        // On this small screen the text does not fit, so Agree stays disabled until the scroll
        // reaches the bottom of the content.
        android.widget.ScrollView text = agreement.findViewById(R.id.scrollVert);
        assertFalse(agreement.findViewById(R.id.btnAgree).isEnabled());
        text.scrollTo(0, text.getChildAt(0).getBottom());
        assertTrue(agreement.findViewById(R.id.btnAgree).isEnabled());
    }

    @Test
    public void onlyAPanelRunningInTheBackgroundAsksToNotify() throws IOException {
        TestDevice.accepted();
        // This is the text of the notification-permission prompt.
        String prompt = RuntimeEnvironment.getApplication().getString(R.string.notification_permission_msg);
        // A panel holding only a background image shows no such prompt.
        TestDevice.open("Picture", "{\"controls\":[{\"classname\":\"BackImage\",\"left\":0,\"top\":0,\"width\":100,\"height\":100}]}");
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            assertFalse(dialog instanceof MessageDialog2 && prompt.equals(((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString()));

        // A panel with "persistinbackground" set makes that prompt the latest dialog.
        TestDevice.open("Recorder", "{\"persistinbackground\":true,\"controls\":[]}");
        assertEquals(prompt, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
    }

    @Test
    public void evaluationEndingWhileRunningExpiresAtTheNextCheck() {
        TestDevice.accepted();
        PrefEditor evaluation = PrefStore.open("EVALUATION").edit();
        // The install time leaves one hour of evaluation at start.
        evaluation.saveLong("installtime", System.currentTimeMillis() - MainActivity.EVALUATION_MS + 3600000L);
        evaluation.commit();
        MainActivity activity = start();
        assertEquals(MainActivity.LICENSE_EVALUATION, MainActivity.licenseState);

        // the app keeps running until the next check, 18 hours on: the evaluation has ended by then
        activity.installTime -= 18 * 3600000L;
        // Idling 18 hours runs the periodic check; with the install time also moved back 18 hours,
        // the check finds the evaluation ended 17 hours ago, expires the licence, locks panels,
        // shows the expiry dialog and schedules the next check.
        ShadowLooper.idleMainLooper(18, TimeUnit.HOURS);
        assertEquals(MainActivity.LICENSE_EXPIRED, MainActivity.licenseState);
        assertTrue(MainActivity.isPanelLocked());
        assertTrue(ShadowDialog.getLatestDialog() instanceof EvalExpiredDialog);
        assertTrue(activity.timerHandler.hasCallbacks(activity.timerRunnable));
    }
}
