/*
 * Tests the panel controls under Robolectric: each test writes a panel file holding one control
 * (some add a Modbus connection) and opens it through TestDevice. It then drives the control
 * either through a property group built by createPropertyView and checked with
 * getListener(n).apply(n), or by feeding read results straight into the panel's connection
 * handler. The props helper switches the panel into design mode, so tests that call it run in
 * design mode from that point on. The panel's first control is always child 1 of panel.pane.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.changes.ChangeState;

/**
 * The controls of a panel: the image, line, write-text, text-states and toggle-image jobs, each
 * reached through a panel file opened by MainActivity, its AppState and the control's own
 * property group or value callback.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    @Before
    public void setUp() {
        TestDevice.accepted();
    }

    /** Writes the panel file, makes it the last panel and starts the app, which opens it. */
    private static AppState open(String name, String controls) throws IOException {
        return TestDevice.open(name, "{\"controls\":[" + controls + "]}");
    }

    /** Opens the properties screen of the panel's first control, as the design menu does. */
    private static PropsActivity props(AppState panel) {
        // Design mode must be on before selecting, and the properties menu item only records an
        // Intent, so the PropsActivity is built by hand from that Intent to get a live screen the
        // property groups can report into.
        panel.toggleDesignMode();
        // Child 1 is the first control of the panel, so this helper only fits panels whose control
        // under test comes first.
        panel.selectControl((PanelControl) panel.pane.getChildAt(1));
        panel.handleMenuItem(new RoboMenuItem(R.id.action_properties), 0);
        Intent started = Shadows.shadowOf(panel.activity).getNextStartedActivity();
        return Robolectric.buildActivity(PropsActivity.class, started).setup().get();
    }

    /** A read result as the connection worker hands it to the panel's handler. */
    private static void deliver(AppState panel, PanelControl control, double value) {
        // The message is handled at once on the test thread, so the control has been updated when
        // deliver returns and no looper idling is needed.
        ReadWriteRequest read = new ReadWriteRequest();
        read.data = control.getConnectionData();
        read.value = value;
        // 1001 is the message code the handler treats as a finished read; the request's data must
        // be the control's own connection data, or the result would reach a different control.
        panel.getConnectionHandler().handleMessage(Message.obtain(null, 1001, read));
    }

    @Test
    public void imageGroupRotatesAppliesAndUndoesTheImage() throws Exception {
        AppState panel = open("Image", "{\"classname\":\"Image\",\"left\":8,\"top\":8,\"width\":64,\"height\":64,\"image\":\"lheibpfw/trianglered.png\"}");
        ImageControl image = (ImageControl) panel.pane.getChildAt(1);
        View group = image.createPropertyView(3, props(panel));
        Button undo = group.findViewById(R.id.btnUndoImage);
        View rotate = group.findViewById(R.id.btnRotate);

        // A turn only marks the group as changed; rotation is written by apply, which is why the
        // first apply reports WHITH_CHANGES and sets 90, and a second apply with nothing pending
        // reports WITHOUT_CHANGES.
        rotate.performClick();
        assertTrue(undo.isEnabled());
        assertEquals(ChangeState.WHITH_CHANGES, image.getListener(3).apply(3));
        assertEquals(90, image.rotation);
        assertEquals(ChangeState.WITHOUT_CHANGES, image.getListener(3).apply(3));

        // undo drops the pending turn, so the next turn starts again from the stored 90
        rotate.performClick();
        undo.performClick();
        assertEquals(ChangeState.WITHOUT_CHANGES, image.getListener(3).apply(3));
        rotate.performClick();
        image.getListener(3).apply(3);
        JSONObject saved = new JSONObject();
        image.saveState(saved, true);
        // The saved rotation is 180 because the second turn starts from the applied 90, not from
        // the turn that undo dropped.
        assertEquals(180, saved.getInt("rotation"));
        assertEquals("lheibpfw/trianglered.png", saved.getString("image"));
    }

    /** Two 1x1 frames, 100 ms each. */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, 0, 0, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0, 0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x3b};

    @Test
    public void animatedGifIsDecodedFrameByFrame() throws Exception {
        AppState panel = open("Gif", "{\"classname\":\"Image\",\"left\":8,\"top\":8,\"width\":64,\"height\":64}");
        ImageControl image = (ImageControl) panel.pane.getChildAt(1);
        File gif = new File(RuntimeEnvironment.getApplication().getFilesDir(), "two.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            out.write(GIF);
        }
        // The file is written to the app's files directory first, because loadImage reads it from
        // a path; the asserts then check two frames, a delay of 100 for the second frame, and a
        // bitmap behind each frame.
        assertNotNull(image.loadImage(image, gif.getPath(), false));
        assertEquals(2, image.frames.size());
        assertEquals(100, image.frameDelays.get(1));
        assertNotNull(((BitmapDrawable) image.frames.get(0)).getBitmap());
        assertNotNull(((BitmapDrawable) image.frames.get(1)).getBitmap());
    }

    @Test
    public void lineGroupChecksLimitsAndHandlesMoveTheirOwnEndpoint() throws Exception {
        AppState panel = open("Line", "{\"classname\":\"Line\",\"linex1\":10,\"liney1\":10,\"linex2\":60,\"liney2\":60}");
        LineControl line = (LineControl) panel.pane.getChildAt(1);
        PropsActivity props = props(panel);
        View group = line.createPropertyView(0, props);
        EditText x2 = group.findViewById(R.id.inpX2);
        EditText width = group.findViewById(R.id.inpLineW);

        // 2001 is refused for the second x coordinate and that field becomes the screen's
        // firstInvalidField; 200 then passes, while a width of 21 is refused and 5 passes.
        x2.setText("2001");
        assertEquals(ChangeState.CAN_NOT, line.getListener(0).apply(0));
        assertEquals(x2, props.firstInvalidField);
        x2.setText("200");
        width.setText("21");
        assertEquals(ChangeState.CAN_NOT, line.getListener(0).apply(0));
        width.setText("5");
        assertEquals(ChangeState.WHITH_CHANGES, line.getListener(0).apply(0));
        // x1 keeps 10 because only the second endpoint was edited.
        assertEquals(10, line.x1);
        assertEquals(200, line.x2);
        assertEquals(5, line.lineWidth);

        // the north-west handle sits on endpoint 1, the south-east one on endpoint 2
        line.beginDrag(0, 0);
        // beginDrag records the start point, so each resize is measured from it; dragging the NW
        // handle by +100,+100 moves only endpoint 1 and leaves x2 at 200.
        assertTrue(line.resize(100, 100, ResizeDirection.NW));
        assertTrue(line.x1 > 10);
        assertEquals(200, line.x2);
        line.beginDrag(0, 0);
        assertTrue(line.resize(-100, -100, ResizeDirection.SE));
        assertTrue(line.x2 < 200);
    }

    @Test
    public void writeTextGroupAppliesAndUndoesCaptionAndValue() throws Exception {
        AppState panel = open("Write", "{\"classname\":\"WriteText\",\"left\":8,\"top\":8,\"width\":60,\"height\":60,\"caption\":\"Go\",\"writevalue\":\"1\"}");
        WriteTextControl write = (WriteTextControl) panel.pane.getChildAt(1);
        View group = write.createPropertyView(4, props(panel));
        EditText text = group.findViewById(R.id.inpText);
        EditText value = group.findViewById(R.id.inpValue);

        // Undo puts back the stored value "1", so the following apply sees no difference and
        // reports WITHOUT_CHANGES.
        value.setText("7");
        group.findViewById(R.id.btnUndoWrite).performClick();
        assertEquals("1", value.getText().toString());
        assertEquals(ChangeState.WITHOUT_CHANGES, write.getListener(4).apply(4));

        text.setText("Start");
        value.setText("5");
        assertEquals(ChangeState.WHITH_CHANGES, write.getListener(4).apply(4));
        assertEquals("Start", write.getText());
        assertEquals("5", write.writeValue);
    }

    @Test
    public void textStatesShowTheFirstMatchAndNotifyAnAlarmOnce() throws Exception {
        AppState panel = open("States", "{\"classname\":\"TextStates\",\"left\":8,\"top\":8,\"width\":90,\"height\":30,\"states\":["
                + "{\"textstatetext\":\"High\",\"textstatevalue\":50,\"statecondition\":20,\"stateisalarm\":true,\"statealarmmessage\":\"Too hot\"},"
                + "{\"textstatetext\":\"Off\",\"textstatevalue\":0,\"statecondition\":10},"
                + "{\"textstatetext\":\"Low\",\"textstatevalue\":60,\"statecondition\":30}]}");
        TextStatesView states = (TextStatesView) panel.pane.getChildAt(1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // 75 matches the first state, which is an alarm, so one notification is posted; 80 still
        // matches the same state and the count stays 1, so an alarm posts its notification once on
        // entry and not on every read.
        deliver(panel, states, 75);
        assertEquals("High", states.getText());
        assertEquals(1, Shadows.shadowOf(notifications).size());
        deliver(panel, states, 80);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        // list order decides: 0 is also below 60, but "Off" comes first
        deliver(panel, states, 0);
        assertEquals("Off", states.getText());
        // 20 matches neither High nor Off here, and the third entry, Low, is shown.
        deliver(panel, states, 20);
        assertEquals("Low", states.getText());
    }

    @Test
    public void imageStatesShowTheImageAndRotationOfTheFirstMatch() throws Exception {
        AppState panel = open("ImageStates", "{\"classname\":\"ImageStates\",\"left\":8,\"top\":8,\"width\":64,\"height\":64,\"states\":["
                + "{\"imagestatevalue\":50,\"imagestateimage\":\"lheibpfw/trianglered.png\",\"staterotation\":90,\"statecondition\":20,\"stateisalarm\":true,\"statealarmmessage\":\"Too hot\"},"
                + "{\"imagestatevalue\":0,\"imagestateimage\":\"lheibpfw/circleblue.png\",\"staterotation\":0,\"statecondition\":10}]}");
        ImageStatesControl states = (ImageStatesControl) panel.pane.getChildAt(1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // A match takes both the image file and the rotation from the state, and the alarm state
        // again posts exactly one notification.
        deliver(panel, states, 75);
        assertEquals("lheibpfw/trianglered.png", states.imageFile);
        assertEquals(90, states.rotation);
        assertEquals(1, Shadows.shadowOf(notifications).size());
        deliver(panel, states, 0);
        assertEquals("lheibpfw/circleblue.png", states.imageFile);
        assertEquals(0, states.rotation);
    }

    @Test
    public void toggleImageShowsTheStateWhoseValueMatchesExactly() throws Exception {
        AppState panel = open("Toggle", "{\"classname\":\"ToggleImage\",\"left\":8,\"top\":8,\"width\":64,\"height\":64,\"states\":["
                + "{\"imagestatevalue\":0,\"imagestateimage\":\"lheibpfw/circleblue.png\",\"staterotation\":0},"
                + "{\"imagestatevalue\":1,\"imagestateimage\":\"lheibpfw/trianglered.png\",\"staterotation\":90}]}");
        RefreshController toggle = (RefreshController) panel.pane.getChildAt(1);

        // 1 equals the second state's value exactly, so its image and rotation 90 are shown; 0.5
        // equals neither value, and imageFile falls back to an empty string.
        deliver(panel, toggle, 1);
        assertEquals("lheibpfw/trianglered.png", toggle.imageFile);
        assertEquals(90, toggle.rotation);
        deliver(panel, toggle, 0.5);
        assertEquals("", toggle.imageFile);
    }

    /**
     * A Modbus connection named "C" that the linked controls below refer to.
     */
    private static final String MODBUS = "{\"classname\":\"ModbusConnection\",\"left\":0,\"top\":100,\"width\":100,\"height\":50,"
            + "\"connectionname\":\"C\",\"address\":\"127.0.0.1\",\"tcpport\":1,\"timeout\":500,\"connhide\":false}";

    @Test
    public void linkedValueUndoIsOnOnlyWhileThePageDiffers() throws Exception {
        AppState panel = open("Linked", "{\"classname\":\"ActiveText\",\"left\":8,\"top\":8,\"width\":120,\"height\":40,"
                + "\"connection\":\"C\",\"deviceaddress\":\"400001\",\"datatype\":30}," + MODBUS);
        // Page 3 is the linked-value page of the ActiveText control; its undo starts disabled
        // because the page still equals the stored address 400001.
        View page = TestDevice.page(TestDevice.props(panel, panel.pane.getChildAt(1)), 3);
        View undo = page.findViewById(R.id.btnUndoLinkValue);
        assertFalse(undo.isEnabled());
        ((EditText) page.findViewById(R.id.inpAddress)).setText("400002");
        // Undo turns on only while the address differs from the stored value, and after undo
        // restores 400001 it turns off again.
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertEquals("400001", ((EditText) page.findViewById(R.id.inpAddress)).getText().toString());
        assertFalse(undo.isEnabled());
        // Releases what the panel's connection holds, since this test opened one.
        TestDevice.release(panel);
    }

    @Test
    public void aLongStringValueIsCutToItsLength() throws Exception {
        AppState panel = open("Text", "{\"classname\":\"ActiveText\",\"left\":8,\"top\":8,\"width\":120,\"height\":40,\"writable\":true,"
                + "\"connection\":\"C\",\"deviceaddress\":\"400001\",\"datatype\":80,\"stringlen\":4}," + MODBUS);
        // Two taps count as a double touch, which opens the write dialog for a writable control.
        TestDevice.tap(panel.pane.getChildAt(1));
        TestDevice.tap(panel.pane.getChildAt(1));   // a double touch writes
        TextView entry = ShadowDialog.getLatestDialog().findViewById(R.id.inpNewValue);
        // With stringlen 4, typing eight characters leaves only "abcd" in the entry: the length
        // limit is applied by the field itself as text arrives.
        entry.setText("abcdefgh");
        assertEquals("abcd", entry.getText().toString());
        TestDevice.release(panel);
    }
}
