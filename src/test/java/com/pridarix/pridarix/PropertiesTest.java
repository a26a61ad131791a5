/*
 * Drives the settings screen the way a user reaches it. Each settings test starts MainActivity,
 * runs its Settings menu item, then builds PropsActivity from the intent MainActivity recorded. It
 * then edits widgets on the expandable group pages and checks what reaches MainActivity's statics
 * and the PrefStore files. Group headers sit in the adapter at their group index and their pages
 * at index plus 1000, and a negative indexOfPosition means a page is collapsed. The last three
 * tests build PropsActivity alone, only as a host for the colour picker, message and wait dialogs.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

import app.dialog.ColorPickerDialog;
import app.dialog.ColorPickerDialog2;
import app.dialog.MessageDialog2;
import app.dialog.WaitDialog;

/**
 * The properties screen in settings mode (opened from MainActivity's drawer, as the app does),
 * its group expand/validate/save rules, and the dialogs of app.dialog it uses.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class PropertiesTest {

    @Before
    public void setUp() {
        // AsyncTasks run on the calling thread, so background work finishes at once and only its
        // posted results wait for settle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The agreement flag is stored before any test starts MainActivity, so the start goes past
        // the agreement dialog and on to the menu.
        PrefEditor editor = PrefStore.open("SETTINGS").edit();
        editor.saveBoolean("agreement", true);
        editor.commit();
        // No tone: the host has no ringtone provider, so RingtoneManager gives no Ringtone here.
        MainActivity.setNotificationUri(null);
    }

    /**
     * Advances the paused main looper by one second and runs every task that falls due, including
     * short delayed posts.
     */
    private static void settle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** MainActivity's Settings item, then the PropsActivity it starts. */
    private static PropsActivity openSettings() {
        // setup() takes the activity through create, start and resume; settling then runs the
        // startup work it posted before the menu is used.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        main.handleMenuItem(main.startAdapter.getMenu2().findItem(R.id.action_settings), 0);
        // Robolectric only records the started intent instead of launching it, so the helper
        // asserts its target and builds PropsActivity itself from that same intent.
        Intent intent = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PropsActivity.class.getName(), intent.getComponent().getClassName());
        // Passing MainActivity's intent keeps whatever extras put PropsActivity into settings
        // mode.
        PropsActivity props = Robolectric.buildActivity(PropsActivity.class, intent).setup().get();
        settle();
        return props;
    }

    @Test
    public void lastEditedSettingsGroupOpensExpanded() {
        PropsActivity a = openSettings();
        // the last edited group (the expert page before any edit) is opened
        assertTrue(a.adapter.indexOfPosition(a.propSource.getPropGroupToExpand() + 1000) >= 0);
        assertNotNull(a.getSupportActionBar());
        assertEquals(a.getString(R.string.title_activity_settings), a.getSupportActionBar().getTitle());
        // a collapsed group expands on its header click, and its page sits right after the header
        TestDevice.clickHeader(a, 2);
        // Expanding group 2 must put key 1002 directly after header key 2, so their indexes differ
        // by exactly one.
        assertEquals(a.adapter.indexOfPosition(2) + 1, a.adapter.indexOfPosition(1002));
    }

    @Test
    public void aToneThatCannotBeFoundShowsAsNone() {
        // Nothing in the sandbox answers this URI, so the stored tone cannot be resolved and the
        // label must fall back to the "none" string.
        MainActivity.setNotificationUri(Uri.parse("content://media/internal/audio/media/1"));
        PropsActivity a = openSettings();
        TextView tone = TestDevice.page(a, 1).findViewById(R.id.txtAlarmToneChoice);
        assertEquals(a.getString(R.string.none_name), tone.getText().toString());
    }

    @Test
    public void expertPasswordMustBeLongEnoughAndRepeated() {
        PropsActivity a = openSettings();
        View p = TestDevice.page(a, 0);
        EditText pass = p.findViewById(R.id.inpExpertPass);
        EditText pass2 = p.findViewById(R.id.inpExpertPass2);
        CheckBox keep = p.findViewById(R.id.chkKeepExpert);

        // Two characters are rejected and four are accepted below, so the minimum length lies
        // between those two values.
        pass.setText("ab");
        pass2.setText("ab");
        // Clicking the header of an open group tries to collapse it, which validates the page
        // first; a failure keeps it open and records the offending field.
        TestDevice.clickHeader(a, 0);
        assertTrue("an invalid group stays open", a.adapter.indexOfPosition(1000) >= 0);
        assertSame(pass, a.firstInvalidField);

        pass.setText("abcd");
        pass2.setText("abce");
        // With matching length but different text, saveAll fails and points at the repeat field,
        // not at the first one.
        assertFalse(a.saveAll());
        assertSame(pass2, a.firstInvalidField);

        pass2.setText("abcd");
        keep.setChecked(true);
        // A valid collapse also saves: the password goes both to MainActivity's static and to the
        // "expertpass" key of SETTINGS.
        TestDevice.clickHeader(a, 0);
        assertTrue("a valid group collapses", a.adapter.indexOfPosition(1000) < 0);
        assertEquals("abcd", MainActivity.getExpertPassword());
        assertTrue(MainActivity.isKeepExpert());
        assertEquals("abcd", PrefStore.open("SETTINGS").getString("expertpass", ""));
    }

    @Test
    public void soundPageUndoesAndApplies() {
        // The statics are set before the screen opens, so the sound page loads them as the values
        // that undo returns to.
        MainActivity.setSoundOn(true);
        MainActivity.setNotificationVibrate(false);
        PropsActivity a = openSettings();
        View p = TestDevice.page(a, 1);
        CheckBox sound = p.findViewById(R.id.chkAlarmSoundOn);
        CheckBox vibrate = p.findViewById(R.id.chkVibrateOnAlarm);
        View undo = p.findViewById(R.id.btnUndoOtherSettings);
        assertTrue(sound.isChecked());
        // Undo stays disabled while every field on the page still matches its loaded value.
        assertFalse(undo.isEnabled());

        p.findViewById(R.id.txtAlarmSound).performClick();   // the label toggles the box
        assertFalse(sound.isChecked());
        // Unchecking sound hides the whole tone row.
        assertEquals(View.GONE, p.findViewById(R.id.relLayAlarmSound).getVisibility());
        assertTrue(undo.isEnabled());

        // Undo puts back the loaded values, shows the tone row again and disables itself because
        // nothing differs any more.
        undo.performClick();
        assertTrue(sound.isChecked());
        assertEquals(View.VISIBLE, p.findViewById(R.id.relLayAlarmSound).getVisibility());
        assertFalse(undo.isEnabled());

        sound.setChecked(false);
        vibrate.setChecked(true);
        // The toolbar OK saves every group and finishes, so the new values show up in the statics
        // and in SETTINGS.
        a.findViewById(R.id.imgToolbarOk).performClick();
        assertTrue(a.isFinishing());
        assertFalse(MainActivity.isSoundOn());
        assertTrue(MainActivity.isNotificationVibrate());
        // The default true means only a stored false passes this check.
        assertFalse(PrefStore.open("SETTINGS").getBoolean("soundon", true));
    }

    @Test
    public void writeTriggerAndDontShowAgainAreApplied() {
        PrefEditor hide = PrefStore.open("HIDEALERT").edit();
        // A nonzero mask is stored first so that clearing it is observable.
        hide.saveLong("hidemask", 5L);
        hide.commit();
        // Write action 1 is shown as the double-touch choice; after switching to long touch the
        // saved value is 2.
        MainActivity.setWriteAction(1);
        PropsActivity a = openSettings();
        View p = TestDevice.page(a, 3);
        assertTrue(((RadioButton) p.findViewById(R.id.rdDoubleTouch)).isChecked());

        ((RadioButton) p.findViewById(R.id.rdLongTouch)).setChecked(true);
        ((RadioButton) p.findViewById(R.id.rdDoubleTouch)).setChecked(false);
        p.findViewById(R.id.txtClearDontShow).performClick();
        // Back press saves and finishes the same way as the toolbar OK.
        a.onBackPressed();

        assertTrue(a.isFinishing());
        assertEquals(2, MainActivity.getWriteAction());
        // Reading with default 5 proves the key was rewritten to 0 rather than left as it was.
        assertEquals(0L, PrefStore.open("HIDEALERT").getLong("hidemask", 5L));
    }

    @Test
    public void certificateNamesAreRestoredOrSaved() {
        PropsActivity a = openSettings();
        View p = TestDevice.page(a, 2);
        EditText app = p.findViewById(R.id.inpApplicationCert);
        EditText user = p.findViewById(R.id.inpUserCert);
        View undo = p.findViewById(R.id.btnUndoExpertMode);
        // The application certificate field starts with "pridarix".
        assertEquals("pridarix", app.getText().toString());

        app.setText("plant");
        // Any edit enables undo on this page, and undo restores the loaded name.
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals("pridarix", app.getText().toString());
        assertFalse(undo.isEnabled());

        // Surrounding spaces are trimmed on save, so " plant " is stored as "plant" in
        // CERTIFICATES.
        app.setText(" plant ");
        user.setText("operator");
        assertTrue(a.saveAll());
        PrefStore certs = PrefStore.open("CERTIFICATES");
        assertEquals("plant", certs.getString("appcertificate", ""));
        assertEquals("operator", certs.getString("usercertificate", ""));
    }

    @Test
    public void touchingTheWheelStraightLeftOfItsCentrePicksCyan() {
        // This PropsActivity only hosts the dialog.
        PropsActivity a = Robolectric.buildActivity(PropsActivity.class).setup().get();
        // Both picker tests build the colour wheel before showing the picker.
        ColorPickerDialog.createColorWheel();
        final int[] picked = {0};
        ColorPickerDialog.show(a, (color, view) -> picked[0] = color, 0xFFFFFFFF, new View(a), false);
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        View wheel = picker.findViewById(R.id.imgColors);
        // The point is width/4 by height/2, straight left of the wheel centre and halfway to its
        // edge; the colour there must have a hue of 180 degrees, give or take 1.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() / 4, wheel.getHeight() / 2, 0));
        picker.findViewById(R.id.btnOk).performClick();
        float[] hsv = new float[3];
        Color.colorToHSV(picked[0], hsv);
        assertEquals(180, hsv[0], 1);
    }

    @Test
    public void colorPickerReturnsTheColourAndKeepsRecentOnes() {
        PropsActivity a = Robolectric.buildActivity(PropsActivity.class).setup().get();
        ColorPickerDialog.createColorWheel();
        final int[] picked = {0};
        final View[] source = {null};
        ColorPickerDialog2 callback = (color, view) -> { picked[0] = color; source[0] = view; };
        View anchor = new View(a);

        ColorPickerDialog.show(a, callback, 0xFF336699, anchor, false);
        settle();
        Dialog first = ShadowDialog.getLatestDialog();
        // A second show while a picker is open is ignored: the latest dialog is still the first
        // one.
        ColorPickerDialog.show(a, callback, 0xFF000000, anchor, false);   // one picker at a time
        assertSame(first, ShadowDialog.getLatestDialog());
        first.findViewById(R.id.btnOk).performClick();
        assertEquals(0xFF336699, picked[0]);
        assertSame(anchor, source[0]);
        assertFalse(first.isShowing());
        // Confirming one colour raises the recent-colour count in LASTCOLORS from 0 to 1.
        assertEquals(1, PrefStore.open("LASTCOLORS").getInt("LastQuantity", 0));

        // the next picker offers the colour as a recent swatch; choosing it makes it current
        ColorPickerDialog.show(a, callback, 0xFFFFFFFF, anchor, false);
        settle();
        Dialog second = ShadowDialog.getLatestDialog();
        // The first recent swatch shows the colour confirmed before, painted as a plain
        // ColorDrawable.
        View swatch = second.findViewById(R.id.vwSel0);
        assertEquals(View.VISIBLE, swatch.getVisibility());
        assertEquals(0xFF336699, ((ColorDrawable) swatch.getBackground()).getColor());
        // Clicking the swatch makes it the current colour, so OK returns it instead of the white
        // the picker opened with.
        swatch.performClick();
        second.findViewById(R.id.btnOk).performClick();
        assertEquals(0xFF336699, picked[0]);
    }

    @Test
    public void messageDialogConfirmsOnlyOnOk() {
        PropsActivity a = Robolectric.buildActivity(PropsActivity.class).setup().get();
        final int[] actions = {0};
        MessageDialog2 ask = new MessageDialog2(a, "t", "m", -1, true, false, -1);
        ask.setOnConfirmListener(() -> actions[0]++);
        ask.show();
        settle();
        assertEquals(View.VISIBLE, ask.findViewById(R.id.btnCancel).getVisibility());
        // With a cancel button shown, Cancel closes the dialog without running the confirm
        // listener.
        ask.findViewById(R.id.btnCancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(0, actions[0]);

        // A null title hides the title view, and the callback runs once when OK is pressed.
        MessageDialog2 info = new MessageDialog2(a, null, "m", R.drawable.info, false, true, -1);
        info.setCallback(() -> actions[0]++);
        info.show();
        settle();
        assertEquals(View.GONE, info.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.txtTitle).getVisibility());
        info.findViewById(R.id.btnOk).performClick();
        assertEquals(1, actions[0]);
        assertFalse(info.isShowing());

        // a test result closes itself after a few seconds
        MessageDialog2 result = new MessageDialog2(a, "t", "m", R.drawable.ic_custom_ok, true, true, -1);
        result.show();
        // Idling five seconds lets the dialog's delayed self-dismissal run with no button pressed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(result.isShowing());

        WaitDialog wait = WaitDialog.showInstance(a, 100);
        // While one wait dialog is showing, showInstance hands back that same instance, and
        // dismissInstance closes it.
        assertSame(wait, WaitDialog.showInstance(a, 100));
        WaitDialog.dismissInstance();
        assertFalse(wait.isShowing());
    }
}
