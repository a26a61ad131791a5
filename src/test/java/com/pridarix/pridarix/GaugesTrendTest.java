/*
 * Tests the gauges and the trend under Robolectric, with a Modbus connection "C" as the panel's
 * first control so the linked controls start at child 2. Read results go straight into the panel's
 * connection handler as ReadWriteRequest messages, carrying a value and a status. The trend's
 * recorded samples are checked in memory and in its TFR_ file through readFile, which parses the
 * file's count fields. Property groups are driven through createPropertyView and
 * getListener(n).apply(n), or through the whole PropsActivity and its OK button. Each opened panel
 * is kept in the panel field so tearDown can release it.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import app.changes.ChangeState;

/**
 * The gauges and the trend: a panel opened by MainActivity shows read results on a gauge, the trend
 * records them, keeps them in its TFR_ file and clears them through its dialog, and the property
 * groups of both check their input and undo it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the scales are laid out from real font metrics
public class GaugesTrendTest {

    /**
     * Connection "C" to localhost; the short timeout keeps failed connection attempts brief.
     */
    private static final String CONNECTION = "{\"classname\":\"ModbusConnection\",\"left\":0,\"top\":0,\"width\":100,\"height\":50,"
            + "\"connectionname\":\"C\",\"address\":\"127.0.0.1\",\"tcpport\":1,\"timeout\":500,\"connhide\":false}";
    /**
     * The trend stores its samples in a file named from uniqueid, here TFR_t1. Channel a divides
     * reads by 2 and channel b by 1, so a read of 50 on channel a is kept as 25.
     */
    private static final String TREND = "{\"classname\":\"Trend\",\"left\":0,\"top\":60,\"width\":200,\"height\":120,\"uniqueid\":\"t1\","
            + "\"trendduration\":60,\"scaleupperlimit\":100,\"scalelowerlimit\":0,\"channels\":["
            + "{\"connection\":\"C\",\"deviceaddress\":\"400001\",\"datatype\":30,\"channeldivider\":2,\"channelname\":\"a\",\"channelcolor\":-65536},"
            + "{\"connection\":\"C\",\"deviceaddress\":\"400002\",\"datatype\":30,\"channeldivider\":1,\"channelname\":\"b\",\"channelcolor\":-16776961}]}";

    /**
     * Holds the most recently opened panel; open overwrites it, so tearDown releases only the last
     * one.
     */
    private AppState panel;

    @Before
    public void setUp() {
        TestDevice.accepted();
    }

    @After
    public void tearDown() {
        // Releases what the panel's connection holds after each test.
        TestDevice.release(panel);
    }

    /** Writes the panel file, makes it the last panel and starts the app, which opens it in run mode. */
    private AppState open(String name, String... controls) throws IOException {
        // Joins the control JSON objects with commas into the controls array.
        panel = TestDevice.open(name, "{\"controls\":[" + String.join(",", controls) + "]}");
        return panel;
    }

    /** Opens the properties screen of a control, as the design menu does. */
    private PropsActivity props(PanelControl control) {
        // Turns design mode on, selects the control and picks the properties menu item, which only
        // starts an Intent; the PropsActivity is then built from that Intent so the property
        // groups have a live screen to report invalid fields into.
        panel.toggleDesignMode();
        panel.selectControl(control);
        panel.handleMenuItem(new RoboMenuItem(R.id.action_properties), 0);
        Intent started = Shadows.shadowOf(panel.activity).getNextStartedActivity();
        return Robolectric.buildActivity(PropsActivity.class, started).setup().get();
    }

    /** A read result as the connection worker hands it to the panel's handler. */
    private void deliver(ControlState data, double value, int status) {
        // The status travels with the value: 0 is treated as a good read, while the tests below
        // use other statuses to check that a read is dropped or shown as an error.
        ReadWriteRequest read = new ReadWriteRequest();
        read.data = data;
        read.value = value;
        read.status = status;
        // Handled at once on the test thread, so the control is updated before deliver returns.
        panel.getConnectionHandler().handleMessage(Message.obtain(null, 1001, read));
    }

    /**
     * Returns the stored sample count of each series in a trend file, without reading the samples
     * themselves.
     */
    private static int[] readFile(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // The file begins with the number of series, and each series is its count followed by
            // count records of 16 bytes each, which are skipped.
            int series = in.readInt();
            int[] counts = new int[series];
            for (int s = 0; s < series; s++) {
                counts[s] = in.readInt();
                in.skipBytes(counts[s] * 16);
            }
            return counts;
        }
    }

    @Test
    public void trendRecordsReadsKeepsThemInItsFileAndReloadsThem() throws Exception {
        open("Trend", CONNECTION, TREND);
        PropGroupsEditor trend = (PropGroupsEditor) panel.pane.getChildAt(2);
        SampleSeries a = trend.channels.get(0);

        // Reads of 30 and 50 are stored halved, as 15 and 25; the third read carries status 5, so
        // it is not stored: readIndex stays 2 and droppedCount reads 5.
        deliver(a.style, 30, 0);
        deliver(a.style, 50, 0);
        deliver(a.style, 70, 5);
        assertEquals(2, a.readIndex);
        assertEquals(25.0, a.values[1], 0);
        assertEquals(5, a.droppedCount);
        // unpaid, the periodic update queues no reads, so nothing else arrives
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(2, a.readIndex);

        // Hiding the trend writes its file: 2 samples for channel a and none for b.
        trend.onHidden();
        assertEquals(2, readFile("TFR_t1")[0]);
        assertEquals(0, readFile("TFR_t1")[1]);

        // A second panel with the same uniqueid t1 loads from the same file; idling the main
        // looper lets posted work run before the reloaded channel is checked, and the first sample
        // is again 15 (30 / 2).
        open("Trend2", CONNECTION, TREND);
        ShadowLooper.idleMainLooper();
        PropGroupsEditor reloaded = (PropGroupsEditor) panel.pane.getChildAt(2);
        assertEquals(2, reloaded.channels.get(0).readIndex);
        assertEquals(15.0, reloaded.channels.get(0).values[0], 0);
    }

    @Test
    public void clearDialogClearsOnlyTheCheckedChannels() throws Exception {
        open("Clear", CONNECTION, TREND);
        PropGroupsEditor trend = (PropGroupsEditor) panel.pane.getChildAt(2);
        deliver(trend.channels.get(0).style, 10, 0);
        deliver(trend.channels.get(1).style, 10, 0);

        // A refresh in run mode opens the clear dialog; it shows a box per channel, so with two
        // channels chkChannel2 is hidden and chkChannel1 carries the label "b".
        trend.onLayoutRefresh();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.chkChannel2).getVisibility());
        assertEquals("b", ((TextView) dialog.findViewById(R.id.chkChannel1)).getText().toString());
        ((CheckBoxLine) dialog.findViewById(R.id.chkChannel1)).setChecked(true);
        dialog.findViewById(R.id.btnOk).performClick();

        // Only the checked second channel is emptied, both in memory and in the file, while
        // channel a keeps its one sample and OK closes the dialog.
        assertEquals(1, trend.channels.get(0).readIndex);
        assertEquals(0, trend.channels.get(1).readIndex);
        assertEquals(0, readFile("TFR_t1")[1]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void trendGroupChecksItsFieldsAndUndoes() throws Exception {
        open("TrendProps", CONNECTION, TREND);
        PropGroupsEditor trend = (PropGroupsEditor) panel.pane.getChildAt(2);
        View group = trend.createPropertyView(2, props(trend));
        EditText period = group.findViewById(R.id.inpUpdPeriod);
        EditText duration = group.findViewById(R.id.inpDuration);
        EditText lower = group.findViewById(R.id.inpLowLimit);

        // 0.5 is refused as update period while 2.5 passes; a duration of 121 is refused while 30
        // passes; a lower limit of 100 equals the upper limit of 100 and is refused.
        period.setText("0.5");
        assertEquals(ChangeState.CAN_NOT, trend.getListener(2).apply(2));
        period.setText("2.5");
        duration.setText("121");
        assertEquals(ChangeState.CAN_NOT, trend.getListener(2).apply(2));
        duration.setText("30");
        lower.setText("100");
        assertEquals(ChangeState.CAN_NOT, trend.getListener(2).apply(2));

        // Undo brings back the stored values, such as duration 60, so the next apply finds nothing
        // changed.
        group.findViewById(R.id.btnUndoTrend).performClick();
        assertEquals("60", duration.getText().toString());
        assertEquals(ChangeState.WITHOUT_CHANGES, trend.getListener(2).apply(2));
        period.setText("2.5");
        assertEquals(ChangeState.WHITH_CHANGES, trend.getListener(2).apply(2));
        // The period is typed in seconds and kept in milliseconds: 2.5 becomes 2500.
        assertEquals(2500, trend.updatePeriod);
    }

    @Test
    public void channelsGroupAddsMovesRemovesUndoesAndAppliesInRowOrder() throws Exception {
        open("Channels", CONNECTION, TREND);
        PropGroupsEditor trend = (PropGroupsEditor) panel.pane.getChildAt(2);
        // The group holds one row per channel after its first child, so two channels give 4
        // children here and a new channel gives 5.
        LinearLayout group = (LinearLayout) trend.createPropertyView(3, props(trend));
        View undo = group.findViewById(R.id.btnUndoChannels);
        assertFalse(undo.isEnabled());

        group.findViewById(R.id.btnNewChannel).performClick();
        assertEquals(5, group.getChildCount());
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals(4, group.getChildCount());
        assertFalse(undo.isEnabled());

        View first = group.getChildAt(1);
        // Moving the first row down swaps the view itself with the next row; apply then writes the
        // channels in row order, so b comes first and a second.
        first.findViewById(R.id.btnMoveDown).performClick();
        assertSame(first, group.getChildAt(2));
        assertTrue(undo.isEnabled());
        assertEquals(ChangeState.WHITH_CHANGES, trend.getListener(3).apply(3));
        assertEquals("b", trend.channels.get(0).label);
        assertEquals("a", trend.channels.get(1).label);

        // After deleting a row, an invalid divider in the remaining row makes apply refuse, and
        // the trend's channel list stays at its two channels, because a refused apply writes
        // nothing.
        group.getChildAt(1).findViewById(R.id.btnDeleteChannel).performClick();
        ((EditText) group.getChildAt(1).findViewById(R.id.inpDivider)).setText("x");
        assertEquals(ChangeState.CAN_NOT, trend.getListener(3).apply(3));
        assertEquals(2, trend.channels.size());
    }

    @Test
    public void gaugesShowTheDividedValueOrTheErrorOfARead() throws Exception {
        String link = ",\"connection\":\"C\",\"deviceaddress\":\"400001\",\"datatype\":30,\"gaugedivider\":10,\"scaleupperlimit\":100,\"scalelowerlimit\":0}";
        open("Gauges", CONNECTION,
                "{\"classname\":\"CircularGauge\",\"left\":0,\"top\":60,\"width\":120,\"height\":120" + link,
                "{\"classname\":\"HorizontalGauge\",\"left\":0,\"top\":200,\"width\":150,\"height\":60" + link,
                "{\"classname\":\"VerticalGauge\",\"left\":200,\"top\":60,\"width\":60,\"height\":150" + link,
                "{\"classname\":\"VerticalLevel\",\"left\":300,\"top\":60,\"width\":50,\"height\":150" + link);
        // Idling one second lets the gauges lay out their scales, which must produce more than one
        // major tick for each gauge class.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Child 1 is the connection, so the four gauges sit at children 2 to 5; all of them are
        // handled as CircularGauge.
        for (int i = 2; i <= 5; i++) {
            CircularGauge gauge = (CircularGauge) panel.pane.getChildAt(i);
            assertTrue(gauge.getRealClassName(), gauge.majorTickValues.size() > 1);
            // With gaugedivider 10, a raw read of 250 is shown as 25.0 with the pointer visible;
            // the same read with status 3 records error 3 and hides the pointer instead.
            deliver(gauge.connection, 250, 0);
            assertEquals(25.0, gauge.currentValue, 0);
            assertTrue(gauge.pointerVisible);
            deliver(gauge.connection, 250, 3);
            assertEquals(3, gauge.errorCode);
            assertFalse(gauge.pointerVisible);
        }
    }

    @Test
    public void gaugeGroupsRejectEqualLimitsAZeroDividerAndMisplacedSectors() throws Exception {
        open("GaugeProps", "{\"classname\":\"CircularGauge\",\"left\":0,\"top\":0,\"width\":120,\"height\":120,\"scaleupperlimit\":100,\"scalelowerlimit\":0}");
        CircularGauge gauge = (CircularGauge) panel.pane.getChildAt(1);
        PropsActivity props = props(gauge);
        View scale = gauge.createPropertyView(3, props);
        EditText divider = scale.findViewById(R.id.inpDivider);
        EditText low = scale.findViewById(R.id.inpLowLimit);
        // A divider of 0 is refused and named as the first invalid field; a lower limit of 100,
        // equal to the upper limit, is refused too, and once both are fixed the divider 2 reaches
        // the gauge's connection.
        divider.setText("0");
        assertEquals(ChangeState.CAN_NOT, gauge.getListener(3).apply(3));
        assertSame(divider, props.firstInvalidField);
        divider.setText("2");
        low.setText("100");
        assertEquals(ChangeState.CAN_NOT, gauge.getListener(3).apply(3));
        low.setText("0");
        assertEquals(ChangeState.WHITH_CHANGES, gauge.getListener(3).apply(3));
        assertEquals(2.0, gauge.connection.divider, 0);

        View sectors = gauge.createPropertyView(5, props);
        EditText end1 = sectors.findViewById(R.id.inpSectorEnd1);
        EditText end2 = sectors.findViewById(R.id.inpSectorEnd2);
        // Sector 2 ending at 60, before sector 1's end of 80, is refused, and so is 101, past the
        // scale's upper limit of 100; 90 is accepted.
        end1.setText("80");
        end2.setText("60");
        assertEquals(ChangeState.CAN_NOT, gauge.getListener(5).apply(5));
        end2.setText("101");
        assertEquals(ChangeState.CAN_NOT, gauge.getListener(5).apply(5));
        end2.setText("90");
        assertEquals(ChangeState.WHITH_CHANGES, gauge.getListener(5).apply(5));
        assertEquals(90.0, gauge.sector2End, 0);
        // After the apply, 90 is the stored value, so undo leaves the field at 90.
        sectors.findViewById(R.id.btnUndoScaleSectors).performClick();
        assertEquals("90", end2.getText().toString());
    }

    @Test
    public void writableGaugeWithoutItsConnectionReportsError1() throws Exception {
        // The control names a connection "none" that the panel doesn't have, so a refresh of the
        // writable gauge shows a message ending in error code 1.
        open("GaugeWrite", "{\"classname\":\"CircularGauge\",\"left\":0,\"top\":0,\"width\":120,\"height\":120,\"writable\":true,\"connection\":\"none\"}");
        CircularGauge gauge = (CircularGauge) panel.pane.getChildAt(1);
        gauge.onLayoutRefresh();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(((TextView) dialog.findViewById(R.id.txtMessage)).getText().toString().endsWith(" 1"));
    }

    @Test
    public void trendKeepsTheLimitsTheUserTyped() throws Exception {
        open("TrendLimits", CONNECTION, TREND);
        PropGroupsEditor trend = (PropGroupsEditor) panel.pane.getChildAt(2);
        // Limits typed on page 2 and confirmed with OK must reach the trend as 80 and -5, show
        // again when the screen is reopened, and be written to the panel file.
        PropsActivity props = TestDevice.props(panel, trend);
        View page = TestDevice.page(props, 2);
        ((EditText) page.findViewById(R.id.inpHighLimit)).setText("80");
        ((EditText) page.findViewById(R.id.inpLowLimit)).setText("-5");
        props.findViewById(R.id.imgToolbarOk).performClick();
        assertEquals(80, trend.upperLimit, 0);
        assertEquals(-5, trend.lowerLimit, 0);

        page = TestDevice.page(TestDevice.props(panel, trend), 2);
        assertEquals("80", ((EditText) page.findViewById(R.id.inpHighLimit)).getText().toString());
        assertEquals("-5", ((EditText) page.findViewById(R.id.inpLowLimit)).getText().toString());
        // Leaving design mode saves the panel to panels/TrendLimits.supp, where the trend is
        // control 1 after the connection.
        TestDevice.tapRow(panel.activity, false, R.id.action_design_mode);   // leaving saves the panel
        JSONObject saved = new JSONObject(new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(),
                "panels/TrendLimits.supp").toPath()), StandardCharsets.UTF_8)).getJSONArray("controls").getJSONObject(1);
        assertEquals(80, saved.getDouble("scaleupperlimit"), 0);
        assertEquals(-5, saved.getDouble("scalelowerlimit"), 0);
    }

    @Test
    public void gaugeShowsItsNewTestValueAtOnce() throws Exception {
        open("TestValue", "{\"classname\":\"CircularGauge\",\"left\":0,\"top\":0,\"width\":120,\"height\":120,\"scaleupperlimit\":100,\"scalelowerlimit\":0}");
        CircularGauge gauge = (CircularGauge) panel.pane.getChildAt(1);
        PropsActivity props = TestDevice.props(panel, gauge);
        ((EditText) TestDevice.page(props, 3).findViewById(R.id.inpGaugeTestValue)).setText("60");
        props.findViewById(R.id.imgToolbarOk).performClick();
        assertEquals(60, gauge.currentValue, 0);
    }

    @Test
    public void levelIsFilledInItsPointerColour() throws Exception {
        open("Level", "{\"classname\":\"VerticalLevel\",\"left\":0,\"top\":0,\"width\":60,\"height\":180,\"scaleupperlimit\":100,"
                + "\"scalelowerlimit\":0,\"gaugetestvalue\":50,\"gaugepointercolor\":-65536}");
        CircularGauge level = (CircularGauge) panel.pane.getChildAt(1);
        TestDevice.tapRow(panel.activity, false, R.id.action_design_mode);   // the test value is shown
        // Draws the level into an offscreen bitmap at its laid-out size so a single pixel can be
        // checked.
        Bitmap drawn = Bitmap.createBitmap(level.getWidth(), level.getHeight(), Bitmap.Config.ARGB_8888);
        level.draw(new Canvas(drawn));
        // -65536 in the file is the ARGB int 0xFFFF0000; a pixel 8 px in from the bottom right
        // lies in the part filled up to the test value of 50, so it must carry the pointer colour.
        assertEquals(0xFFFF0000, drawn.getPixel(level.getWidth() - 8, level.getHeight() - 8));
    }
}
