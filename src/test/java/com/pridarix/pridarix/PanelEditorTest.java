/*
 * Robolectric tests of the panel editor. Each test first marks the app accepted in setUp, then
 * opens a named panel from JSON through open, which writes the file and starts MainActivity. The
 * tests drive AppState directly (menu via RoboMenuItem, onTouch, handleMessage, onZoomChanged) or
 * through TestDevice.tapRow and touch events sent to the window. They check the pane's children,
 * the saved panel file, the UndoDB table and the PANELSTATE and ZOOM preferences. settle,
 * panelFile and controlCount are shared helpers; no test depends on another's panel, since each
 * opens its own name.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.changes.ChangeState;
import app.dialog.MessageDialog;

/**
 * The panel editor: panel file, editing with undo/redo, limits, property groups and the run-time
 * path of values, each driven through MainActivity and its AppState as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class PanelEditorTest {

    /**
     * One Label at left 16, top 16, 80 wide and 40 high, captioned Hello; the move and limit
     * checks below are worked from these numbers.
     */
    private static final String LABEL = "{\"classname\":\"Label\",\"left\":16,\"top\":16,\"width\":80,\"height\":40,\"caption\":\"Hello\"}";

    @Before
    public void setUp() {
        TestDevice.accepted();
    }

    private static void settle() {
        // Two seconds of main-looper time lets started activities and dialogs post their work.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static File panelFile(String name) {
        // filesDir/panels/<name>.supp, the same path open writes to and the editor saves to.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "panels" + File.separator + name + ".supp");
    }

    /** Writes the panel file, makes it the last panel and starts the app, which opens it. */
    private static AppState open(String name, String json) throws IOException {
        AppState panel = TestDevice.open(name, json);
        // Checks that the app opened the named panel rather than one left over from an earlier
        // start.
        assertEquals(name, panel.getPanelName());
        return panel;
    }

    /** Controls sit between the fixed child 0 and the 8 handles. */
    private static int controlCount(AppState panel) {
        // With one Label the pane has 10 children, giving 1.
        return panel.pane.getChildCount() - 9;
    }

    private static void menu(AppState panel, int id) {
        // A bare RoboMenuItem carrying only the id is enough for handleMenuItem.
        panel.handleMenuItem(new RoboMenuItem(id), 0);
    }

    @Test
    public void panelFileLoadsAndSavesItsControlsAndProperties() throws Exception {
        // No "panebackcolor": a pane without background still takes the period and keep-on flag.
        AppState panel = open("Boiler", "{\"paneupdateperiod\":3000,\"panekeepscron\":true,\"controls\":[" + LABEL
                + ",{\"classname\":\"Line\",\"linex1\":0,\"liney1\":0,\"linex2\":40,\"liney2\":40},{\"classname\":\"Unknown\"}]}");

        // Three entries are in the file, but only Label and Line become controls, because the
        // Unknown class is not created.
        assertEquals(2, controlCount(panel));
        // Child 1 is the first control, in the file's order.
        assertEquals("Hello", ((LabelControl) panel.pane.getChildAt(1)).getText());
        assertEquals(3000, panel.updatePeriod);
        assertTrue(panel.keepScreenOn);
        // the unknown class failed the load and says so
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.dialog.MessageDialog2);

        panel.toggleDesignMode();
        panel.addNewControl("ActiveText");
        panel.toggleDesignMode(); // leaving design mode writes the file

        JSONObject saved = new JSONObject(new String(Files.readAllBytes(panelFile("Boiler").toPath()), StandardCharsets.UTF_8));
        JSONArray controls = saved.getJSONArray("controls");
        // The saved list keeps file order and appends the new ActiveText; the Unknown entry is not
        // written back.
        assertEquals(3, controls.length());
        assertEquals("Label", controls.getJSONObject(0).getString("classname"));
        assertEquals("Line", controls.getJSONObject(1).getString("classname"));
        assertEquals("ActiveText", controls.getJSONObject(2).getString("classname"));
        assertEquals(16, controls.getJSONObject(0).getInt("left"));
        assertEquals(3000, saved.getInt("paneupdateperiod"));
        // A pane loaded without a background saves without the key.
        assertFalse(saved.has("panebackcolor"));
    }

    @Test
    public void editsAreUndoneRedoneAndKeptInUndoDb() throws Exception {
        AppState panel = open("Edit", "{\"controls\":[" + LABEL + "]}");
        panel.toggleDesignMode();

        // addNewControl also selects the new control, so Delete acts on it.
        PanelControl added = panel.addNewControl("Label");
        assertSame(added, panel.selectedControl);
        assertEquals(2, controlCount(panel));
        menu(panel, R.id.action_delete);
        assertEquals(1, controlCount(panel));

        // Undo reverses the newest step first (the delete, then the creation); redo remakes the
        // creation.
        menu(panel, R.id.action_undo); // delete undone
        assertEquals(2, controlCount(panel));
        menu(panel, R.id.action_undo); // new undone
        assertEquals(1, controlCount(panel));
        menu(panel, R.id.action_redo); // new remade
        assertEquals(2, controlCount(panel));

        // move: a drag on the control moves it in 4 dp steps and is recorded as operation 20
        LabelControl first = (LabelControl) panel.pane.getChildAt(1);
        // step is 40 dp at the current zoom, so the move ends at left 16 + 40 = 56.
        float step = panel.dpToZoomedPx(40);
        // Down, move and up on the control, with x moved by step, form one drag.
        panel.onTouch(first, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        panel.onTouch(first, MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + step, 10, 0));
        panel.onTouch(first, MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + step, 10, 0));
        assertSame(first, panel.selectedControl);
        assertEquals(56, first.left);

        // saveState writes the undo history to UndoDB and the undo index to PANELSTATE.
        panel.saveState();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("UndoDB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cur = db.rawQuery("SELECT operations FROM UNDOTABLE", null)) {
            assertEquals(2, cur.getCount()); // new (90), then the move replaced the redo tail
            cur.moveToFirst();
            assertEquals(90, cur.getInt(0));
            cur.moveToNext();
            assertEquals(20, cur.getInt(0));
        }
        db.close();
        // The index 2 matches the two rows kept in UNDOTABLE.
        assertEquals(2, PrefStore.open("PANELSTATE").getInt("undoIndex", -1));
        menu(panel, R.id.action_undo);
        // Undoing the move puts left back to 16.
        assertEquals(16, first.left);
    }

    @Test
    public void limitsRefuseASecondBackImageAndCountRestrictedControls() throws Exception {
        AppState panel = open("Limits", "{\"controls\":[{\"classname\":\"BackImage\"}]}");
        // With one BackImage loaded, the panel needs a background, is at its BackImage maximum,
        // and createControl returns null for a second one.
        assertTrue(panel.needsBackground());
        assertTrue(panel.isAtMaxInstances("BackImage"));
        assertNull(panel.createControl("BackImage"));

        panel.toggleDesignMode();
        // Each pick through TextCallback adds a control to the panel.
        TextCallback picked = new TextCallback(panel);
        picked.onValueSelected("Label");
        // Label is not restricted. ActiveText, WriteText and S7Connection each count, giving 3,
        // and the panel holds 5 controls in all, BackImage included.
        assertEquals(0, panel.restrictedCount);
        picked.onValueSelected("ActiveText");
        picked.onValueSelected("WriteText");
        picked.onValueSelected("S7Connection");
        assertEquals(3, panel.restrictedCount);
        assertEquals(5, controlCount(panel));
        // unpaid after the evaluation: the free limit of 3 restricted controls is reached, not passed
        MainActivity.licenseState = MainActivity.LICENSE_NONE;
        assertTrue(panel.isAtLimit());
        assertFalse(panel.isOverLimit());
    }

    @Test
    public void propertyGroupsValidateApplyAndUndo() throws Exception {
        AppState panel = open("Props", "{\"controls\":[" + LABEL + "]}");
        panel.toggleDesignMode();
        LabelControl label = (LabelControl) panel.pane.getChildAt(1);
        panel.selectControl(label);
        menu(panel, R.id.action_properties);
        Intent started = Shadows.shadowOf(panel.activity).getNextStartedActivity();
        // PropsActivity is built from the intent the Properties item started.
        PropsActivity props = Robolectric.buildActivity(PropsActivity.class, started).setup().get();

        // dimensions: left + width may not pass 2000
        View dims = label.createPropertyView(0, props);
        EditText left = dims.findViewById(R.id.inpLeft);
        View undo = dims.findViewById(R.id.btnUndoDim);
        // With width 80, left 1950 gives 2030, which is over 2000, so apply refuses and marks the
        // left field invalid. The changed form enables the undo button.
        left.setText("1950");
        assertTrue(undo.isEnabled());
        assertEquals(ChangeState.CAN_NOT, label.getListener(0).apply(0));
        assertSame(left, props.firstInvalidField);
        left.setText("100");
        // 100 + 80 = 180 is accepted: left becomes 100, undo turns off, and applying again reports
        // no changes.
        assertEquals(ChangeState.WHITH_CHANGES, label.getListener(0).apply(0));
        assertEquals(100, label.left);
        assertFalse(undo.isEnabled());
        assertEquals(ChangeState.WITHOUT_CHANGES, label.getListener(0).apply(0));

        // text format: sizes above 64 are refused, the undo button puts the form back
        View format = label.createPropertyView(2, props);
        EditText size = format.findViewById(R.id.inpTextSize);
        size.setText("80");
        assertEquals(ChangeState.CAN_NOT, label.getListener(2).apply(2));
        format.findViewById(R.id.btnUndoTFormat).performClick();
        // The undo button puts back 20, the label's text size before the edit.
        assertEquals("20", size.getText().toString());
        size.setText("32");
        assertEquals(ChangeState.WHITH_CHANGES, label.getListener(2).apply(2));
        assertEquals(32, label.textSize);

        // panel properties: the period is entered in seconds; a pane without background keeps none
        View pane = panel.getGroupView(0, props);
        EditText period = pane.findViewById(R.id.inpUpdPeriod);
        period.setText("0.5");
        assertEquals(ChangeState.CAN_NOT, panel.getPropertyGroup(0).apply(0));
        period.setText("2.5");
        assertEquals(ChangeState.WHITH_CHANGES, panel.getPropertyGroup(0).apply(0));
        assertEquals(2500, panel.updatePeriod);
        // Applying the group does not create a background on a pane that had none.
        assertNull(panel.pane.getBackground());
    }

    @Test
    public void readResultsAndErrorsReachTheControlsAtRunTime() throws Exception {
        // The linked connection does not exist: starting the panel reports error 1 to the control.
        AppState panel = open("Run", "{\"controls\":[{\"classname\":\"ActiveText\",\"connection\":\"Nope\",\"deviceaddress\":\"40001\",\"datatype\":1}]}");
        DeviceSettings active = (DeviceSettings) panel.pane.getChildAt(1);
        // The control shows the error prefix followed by " 1".
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_prefix_name) + " 1", active.getText());

        // A read result (what 1001) carries the control's own connection data, so the handler
        // routes its value, 42, to that control.
        ReadWriteRequest read = new ReadWriteRequest();
        read.data = active.getConnectionData();
        read.value = 42;
        read.isBool = true;
        Message result = Message.obtain(null, 1001, read);
        panel.getConnectionHandler().handleMessage(result);
        assertTrue(active.getText().contains("42"));

        // a failed write beeps and shows the code
        ReadWriteRequest write = new ReadWriteRequest();
        // A write result (what 1000) with a non-zero status opens a MessageDialog.
        write.status = 7;
        panel.getConnectionHandler().handleMessage(Message.obtain(null, 1000, write));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof MessageDialog);

        // while designing, results are not shown
        panel.toggleDesignMode();
        read.value = 43;
        panel.getConnectionHandler().handleMessage(Message.obtain(null, 1001, read));
        assertFalse(active.getText().contains("43"));
    }

    @Test
    public void zoomIsKeptPerPanel() throws Exception {
        AppState panel = open("Zoom", "{\"controls\":[" + LABEL + "]}");
        LabelControl label = (LabelControl) panel.pane.getChildAt(1);
        int width = label.getLayoutParams().width;
        // Zoom 2 doubles the layout width; the delta of 1 allows for pixel rounding.
        new ScaleChangeListener(panel).onZoomChanged(2f);
        assertEquals(2 * width, label.getLayoutParams().width, 1);

        // Reopening from the saved file restores zoom 2 for this panel.
        AppState reopened = open("Zoom", new String(Files.readAllBytes(panelFile("Zoom").toPath()), StandardCharsets.UTF_8));
        assertEquals(2f, reopened.getZoomValue(), 0.001f);
    }

    @Test
    public void greyedEditRowsLeaveThePanelAsItIs() throws Exception {
        AppState panel = open("Greyed", "{\"controls\":[" + LABEL + "]}");
        // The first tap on the design-mode row enters design mode; the second, below, leaves it
        // and saves.
        TestDevice.tapRow(panel.activity, false, R.id.action_design_mode);
        assertTrue(panel.isDesigning());
        // nothing selected and no history: these rows are greyed
        for (int id : new int[] {R.id.action_to_front, R.id.action_send_back, R.id.action_immobilize, R.id.action_undo, R.id.action_redo})
            TestDevice.tapRow(panel.activity, true, id);
        // Tapping the greyed rows changed nothing: one control remains, and the saved file holds
        // one.
        assertEquals(1, controlCount(panel));
        TestDevice.tapRow(panel.activity, false, R.id.action_design_mode);   // leaving saves the panel
        assertFalse(panel.isDesigning());
        assertEquals(1, new JSONObject(new String(Files.readAllBytes(panelFile("Greyed").toPath()), StandardCharsets.UTF_8))
                .getJSONArray("controls").length());
    }

    /** Both fingers of a pinch, a given distance apart across the panel, as the screen reports them. */
    private static void fingers(MainActivity activity, int action, float distance) {
        // Two pointers with ids 0 and 1 sit on y = 300, centred on x = 150 and distance apart;
        // distance 100 puts them at x 100 and 200.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = 150 + (i == 0 ? -distance : distance) / 2;
            at[i].y = 300;
        }
        // One event carries both pointers with their ids and coordinates, as a two-finger touch is
        // reported.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void twoFingersZoomThePanel() throws Exception {
        AppState panel = open("Pinch", "{\"controls\":[" + LABEL + "]}");
        MainActivity activity = panel.activity;
        TextView shown = activity.findViewById(R.id.txtZoom);
        // The first finger goes down alone; the second arrives as POINTER_DOWN with pointer index
        // 1 shifted into the action.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        fingers(activity, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        // Moving from 100 to 200 apart zooms in. txtZoom shows the rounded percentage, for example
        // "125%" for 1.25.
        fingers(activity, MotionEvent.ACTION_MOVE, 200);   // spread
        float zoomed = panel.getZoomValue();
        assertTrue(zoomed > 1);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(Math.round(zoomed * 100) + "%", shown.getText().toString());
        // 150 apart is narrower than 200, so the zoom must fall below the spread value.
        fingers(activity, MotionEvent.ACTION_MOVE, 150);   // pinch
        assertTrue(panel.getZoomValue() < zoomed);
        // Lifting the second finger ends the pinch; the final zoom is then stored in ZOOM under
        // the panel's name, with default 1.
        fingers(activity, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150);
        assertFalse(panel.isPinching());
        assertEquals(panel.getZoomValue(), PrefStore.open("ZOOM").getFloat("Pinch", 1), 0);
    }

    @Test
    public void draggingThePanelScrollsItByTheFingersPath() throws Exception {
        // The Label is moved to top 1500, so the panel is taller than the screen and can scroll.
        AppState panel = open("Drag", "{\"controls\":[" + LABEL.replace("\"top\":16", "\"top\":1500") + "]}");
        View root = panel.activity.getWindow().getDecorView();
        // The root is drawn into this bitmap-backed canvas after each move step.
        Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
        for (int y = 350; y >= 200; y -= 50) {   // the finger goes 200 px up in four steps
            root.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, y, 0));
            // Each step idles 300 ms of looper time, then draws the screen.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            root.draw(screen);
        }
        root.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 300, 200, 0));
        // The finger went from y 400 to y 200, so the panel must have scrolled by exactly 200 px.
        assertEquals(200, panel.getVertScroll().getScrollY());
    }

    @Test
    public void undoingTheFirstPanelColourLeavesNoColour() throws Exception {
        AppState panel = open("Colour", "{\"controls\":[" + LABEL + "]}");
        // Design mode, then Panel properties, whose started PropsActivity is built by hand.
        TestDevice.tapRow(panel.activity, false, R.id.action_design_mode);
        TestDevice.tapRow(panel.activity, true, R.id.action_panel_props);
        PropsActivity props = Robolectric.buildActivity(PropsActivity.class, Shadows.shadowOf(panel.activity).getNextStartedActivity()).setup().get();
        settle();
        props.findViewById(R.id.vwBackColor).performClick();
        settle();
        Dialog picker = ShadowDialog.getLatestDialog();
        SeekBar brightness = picker.findViewById(R.id.skBrightness);
        brightness.setProgress(brightness.getMax());   // from black to a colour
        picker.findViewById(R.id.btnOk).performClick();
        // The toolbar OK applies the page, giving the pane a background.
        props.findViewById(R.id.imgToolbarOk).performClick();
        assertNotNull(panel.pane.getBackground());

        TestDevice.tapRow(panel.activity, true, R.id.action_undo);
        // Undo returns the pane to having no background, as before the first colour was set.
        assertNull(panel.pane.getBackground());
    }

    @Test
    public void sharingAPanelWithADevicePictureSaysOnlyTheFileIsShared() throws Exception {
        // The Image refers to a picture at a device path outside the panel file.
        AppState panel = open("Share", "{\"controls\":[{\"classname\":\"Image\",\"left\":0,\"top\":0,\"width\":40,\"height\":40,"
                + "\"image\":\"/sdcard/Pictures/pump.png\"}]}");
        TestDevice.tapRow(panel.activity, false, R.id.action_design_mode);
        TestDevice.tapRow(panel.activity, true, R.id.action_share_main);
        // Sharing first shows a notice; its OK leads on to the share chooser.
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(panel.activity.getString(R.string.external_img_share_too),
                ((TextView) notice.findViewById(R.id.txtMessage)).getText().toString());
        notice.findViewById(R.id.btnOk).performClick();
        assertEquals(Intent.ACTION_CHOOSER, Shadows.shadowOf(panel.activity).getNextStartedActivity().getAction());
    }
}
