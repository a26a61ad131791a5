/*
 * Tests the app's OPC UA support against a server on the loopback port, created once for the class
 * in startServer and stopped in stopServer. The UI tests write a panel file holding connection
 * "PLC1", set the agreement and last-panel preferences, start MainActivity, and then poll with
 * waitFor, which pumps the main looper until the expected result appears. openProps and click
 * drive the properties screen and the browse tree as a user would; find and indexOf locate
 * controls and listed nodes. The last two tests use NodeId and Variant directly on little-endian
 * ByteBuffers and need no server.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.codec.NodeId;
import app.codec.StatusCodeException;
import app.codec.Variant;
import stubs.OpcUaStandIn;

/** OPC UA: run-time read and write, connection test with security, browse tree and node selection. */
@RunWith(RobolectricTestRunner.class)
public class OpcUaTest {
    /**
     * One fixed port is used both by the server and in URL, so the panel's connection reaches the
     * server on 127.0.0.1.
     */
    private static final int PORT = 48420;
    private static final String URL = "opc.tcp://127.0.0.1:" + PORT;
    /**
     * Shared by all tests in the class; created and started before the first test, stopped after
     * the last.
     */
    private static OpcUaStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new OpcUaStandIn(PORT, "operator", "secret");
        server.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    /**
     * Each round idles 50 ms of main-looper time and sleeps 50 ms of real time. After at most 200
     * rounds (about 10 s) the condition is asserted one last time, with what as the failure
     * message; it returns early once the condition holds.
     */
    private static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Starts the app on a panel holding an OPC UA connection "PLC1" (and the given controls). */
    private static MainActivity startPanel(JSONObject... controls) throws Exception {
        // The agreement flag and the PANELSTATE file name are committed before the activity is
        // built, so the app starts straight on the Plant panel.
        PrefEditor settings = PrefStore.open("SETTINGS").edit();
        settings.saveBoolean("agreement", true);
        settings.commit();
        // The connection is always the first control in the list; any controls passed in follow
        // it, in the order given.
        JSONArray list = new JSONArray().put(new JSONObject().put("classname", "OpcUaConnection")
                .put("connectionname", "PLC1").put("opcurl", URL).put("timeout", 10000)
                .put("left", 0).put("top", 0).put("width", 110).put("height", 55));
        for (JSONObject control : controls) list.put(control);
        // The panel lives at filesDir/panels/Plant.supp; mkdirs creates the panels folder on a
        // fresh filesystem.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "panels/Plant.supp");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            // paneupdateperiod is in milliseconds (PanelEditorTest reads 3000 back as updatePeriod
            // 3000), so values are polled every half second.
            out.write(new JSONObject().put("paneupdateperiod", 500).put("controls", list).toString());
        }
        PrefEditor state = PrefStore.open("PANELSTATE").edit();
        state.saveString("filename", "Plant");
        state.commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Pane child 0 is always present, so more than one child means at least one control from
        // the file has been loaded.
        waitFor(() -> activity.currentPanel != null && activity.currentPanel.pane.getChildCount() > 1, "panel opened");
        return activity;
    }

    /**
     * Returns the first pane child of the requested type. fail throws, so the trailing return null
     * is only there to satisfy the compiler.
     */
    private static <T> T find(MainActivity activity, Class<T> type) {
        for (int i = 0; i < activity.currentPanel.pane.getChildCount(); i++)
            if (type.isInstance(activity.currentPanel.pane.getChildAt(i)))
                return type.cast(activity.currentPanel.pane.getChildAt(i));
        fail(type.getSimpleName() + " not on the panel");
        return null;
    }

    /** Opens the properties screen of the control the way the panel's design menu does. */
    private static PropsActivity openProps(MainActivity activity, PanelControl control) throws Exception {
        // The panel starts in run mode, so one toggle enters design mode, where selection and the
        // Properties item apply.
        activity.currentPanel.toggleDesignMode();
        activity.currentPanel.selectControl(control);
        // A bare RoboMenuItem carrying only the id is enough for handleMenuItem to start
        // PropsActivity.
        activity.currentPanel.handleMenuItem(new RoboMenuItem(R.id.action_properties), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PropsActivity props = Robolectric.buildActivity(PropsActivity.class, intent).setup().get();
        // The connection page is built after setup returns, so the test waits for its test button
        // to appear.
        waitFor(() -> props.findViewById(R.id.btnTestOpcua) != null, "connection settings shown");
        return props;
    }

    @Test
    public void panelShowsAndWritesANodeValue() throws Exception {
        // A writable ActiveText linked to PLC1 at a string node id, accepting values from -1000 to
        // 1000 and shown with no prefix, suffix or decimals.
        JSONObject text = new JSONObject().put("classname", "ActiveText").put("left", 0).put("top", 100)
                .put("width", 150).put("height", 50).put("connection", "PLC1").put("deviceaddress", "ns=2;s=PLC.Int32")
                .put("datatype", 6).put("divider", 1).put("decimalplaces", 0).put("writable", true)
                .put("minvalue", -1000).put("maxvalue", 1000).put("pretext", "").put("posttext", "");
        DeviceSettings shown = find(startPanel(text), DeviceSettings.class);
        // The first poll reads the node's starting value, 0.
        waitFor(() -> "0".equals(shown.getText().toString()), "the node's value is shown");

        // On this writable control, onLayoutRefresh opens the new-value dialog; that dialog is the
        // latest one, so it is read right away.
        shown.onLayoutRefresh();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.inpNewValue)).setText("42");
        dialog.findViewById(R.id.btnOk).performClick();
        // The written 42 only shows after a later read returns it from the server.
        waitFor(() -> "42".equals(shown.getText().toString()), "the written value is read back");
    }

    @Test
    public void testButtonConnectsSecurelyAndReportsRefusedLogin() throws Exception {
        MainActivity activity = startPanel();
        OpcUaConnection conn = find(activity, OpcUaConnection.class);
        PropsActivity props = openProps(activity, conn);
        // Fields are found from the window's decor view, because the page sits inside
        // PropsActivity's list.
        View form = props.getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.inpUrl)).setText(URL);
        ((Spinner) form.findViewById(R.id.spiSecurityMode)).setSelection(6); // Sign & Encrypt Basic256Sha256
        View test = form.findViewById(R.id.btnTestOpcua);
        test.performClick();
        // testRunning goes false when the connection test ends; the result is then the message
        // text of the latest dialog.
        waitFor(() -> !conn.testRunning, "test finished");
        String ok = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
        assertTrue(ok, ok.startsWith(props.getString(R.string.conn_test_succesful)));

        ((Spinner) form.findViewById(R.id.spiSecurityMode)).setSelection(0);
        ((Spinner) form.findViewById(R.id.spiAuthMode)).setSelection(1);
        ((EditText) form.findViewById(R.id.inpUserName)).setText("operator");
        ((EditText) form.findViewById(R.id.inpPassword)).setText("wrong");
        test.performClick();
        waitFor(() -> !conn.testRunning, "second test finished");
        String refused = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString();
        // Bad_UserAccessDenied 0x801F0000 is reported as 200 + 0x1F
        assertTrue(refused, refused.startsWith(props.getString(R.string.conn_test_failed)) && refused.endsWith("error : 231"));
    }

    @Test
    public void browseTreeSelectsAVariable() throws Exception {
        MainActivity activity = startPanel();
        OpcUaConnection conn = find(activity, OpcUaConnection.class);
        openProps(activity, conn);
        String[] picked = new String[3];
        // With true, onDeviceChanged opens the browse tree; the callback stores the node id, name
        // and data-type index that are finally chosen.
        conn.onDeviceChanged((nodeId, name, typeIndex) -> {
            picked[0] = nodeId;
            picked[1] = name;
            picked[2] = String.valueOf(typeIndex);
        }, true);
        // Browsing starts at Root, whose three folders fill pendingItems before any click.
        waitFor(() -> conn.pendingItems.size() == 3, "Root's three folders are listed");
        OpcTreeDialog tree = conn.browseDialog;
        // Objects is at depth 0, PLC at depth 1, so PLC's children, Int32 among them, are at depth
        // 2.
        click(conn, tree, "Objects", false);
        click(conn, tree, "PLC", false);
        TagItem int32 = conn.pendingItems.get(indexOf(conn, "Int32"));
        assertEquals(2, int32.depth);
        // each level reads from A to Z
        java.util.List<String> shown = new java.util.ArrayList<>();
        // The names at depth 2 are collected in list order and compared with a sorted copy; with
        // more than one name, this checks the level's order.
        for (TagItem item : conn.pendingItems) if (item.depth == 2) shown.add(item.name);
        java.util.List<String> sorted = new java.util.ArrayList<>(shown);
        java.util.Collections.sort(sorted);
        assertTrue(shown.size() > 1);
        assertEquals(sorted, shown);
        assertTrue(int32.selectable);

        // A long click on a variable opens its attributes dialog; a plain click expands a node.
        click(conn, tree, "Int32", true);
        waitFor(() -> conn.attributeListener != null && conn.attributeListener.isShowing(), "attributes shown");
        NodeAttributesDialog attributes = conn.attributeListener;
        assertEquals("ns=2;s=PLC.Int32", ((TextView) attributes.findViewById(R.id.txtNodeId)).getText().toString());
        assertEquals("ReadWrite", ((TextView) attributes.findViewById(R.id.txtAccessLevel)).getText().toString());
        attributes.findViewById(R.id.btnSelect).performClick();
        assertEquals("ns=2;s=PLC.Int32", picked[0]);
        assertEquals("Int32", picked[1]);
        // picked[2] is an index into getDataTypes(true), whose entries are Pairs with the type
        // name as second.
        assertEquals("Int32", ((android.util.Pair) conn.getDataTypes(true).get(Integer.parseInt(picked[2]))).second);
        // Selecting an attribute closes the tree and clears browseDialog.
        assertNull(conn.browseDialog);
        assertFalse(tree.isShowing());
    }

    private static int indexOf(OpcUaConnection conn, String name) {
        // Returns the first listed node with that name; fail throws when none is found.
        for (int i = 0; i < conn.pendingItems.size(); i++)
            if (name.equals(conn.pendingItems.get(i).name)) return i;
        fail(name + " not listed");
        return -1;
    }

    /** Clicks (or long-clicks) the row of the named node and waits for the browse it starts. */
    private static void click(OpcUaConnection conn, OpcTreeDialog tree, String name, boolean longClick) throws Exception {
        // The list is measured and laid out by hand at 800 x 4000 px, so rows far down the list
        // still get view holders and findViewHolderForAdapterPosition can return them.
        tree.recyclerView.measure(0, 0);
        tree.recyclerView.layout(0, 0, 800, 4000);
        ShadowLooper.idleMainLooper();
        NodeViewHolder row = (NodeViewHolder) tree.recyclerView.findViewHolderForAdapterPosition(indexOf(conn, name));
        if (longClick) {
            row.itemRoot.performLongClick();
            return;
        }
        // The size is taken before the click, so the expansion counts as done only when the list
        // has grown.
        int before = conn.pendingItems.size();
        row.itemRoot.performClick();
        waitFor(() -> conn.pendingItems.size() > before, name + " expanded");
    }

    @Test
    public void nodeIdTextRoundTripsAndBadTextIsRefused() throws Exception {
        // Covers numeric, string, GUID and byte-string ids, including a numeric id above 65535.
        // Each must print back as the same text, and its binary form must read back equal while
        // using up every byte written.
        for (String text : new String[]{"i=85", "ns=2;s=PLC.Int32", "ns=3;i=70000", "ns=1;g=09087e75-8e5e-499b-954f-f2a9603db28a", "ns=1;b=AAECAw=="}) {
            NodeId id = NodeId.parse(text);
            assertEquals(text, id.toString());
            // 64 bytes is enough for each of these ids; the order is little-endian, as OPC UA
            // binary encoding uses.
            ByteBuffer buf = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            id.write(buf);
            buf.flip();
            assertEquals(id, new NodeId(buf));
            assertFalse(buf.hasRemaining());
        }
        // Each bad text must throw StatusCodeException with code 0x80330000; if it parses, fail
        // reports the text that was accepted.
        for (String bad : new String[]{"x=1", "ns=2;i=abc", "ns=2", "ns=1;g=1234"}) {
            try {
                NodeId.parse(bad);
                fail(bad);
            } catch (StatusCodeException e) {
                assertEquals(0x80330000, e.getStatusCode());
            }
        }
    }

    @Test
    public void dataValuesOfAnyTypeKeepTheStreamAligned() throws Exception {
        // Four DataValues are packed back to back. Each new Variant(buf) must consume exactly its
        // own bytes, or the next one would read from the wrong offset.
        ByteBuffer buf = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        buf.put((byte) 0x0B).put((byte) (0x80 | 0x40 | 6)).putInt(2).putInt(1).putInt(2).putInt(1).putInt(2) // Int32[2], dims
                .putInt(0x40000000).putLong(5); // status Uncertain, server timestamp
        // Eight 0xFF bytes as UInt64 must come out as 2^64 - 1 in double form, not as -1.
        buf.put((byte) 0x01).put((byte) 9).putLong(-1L); // UInt64 max
        buf.put((byte) 0x01).put((byte) 22).put((byte) 1).put((byte) 0).putShort((short) 300).put((byte) 1).putInt(2).putShort((short) 0); // ExtensionObject
        buf.put((byte) 0x01).put((byte) 12).putInt(2).put("ok".getBytes());
        // The buffer is flipped so the reads start at offset 0 and stop at the last byte written.
        buf.flip();
        Variant array = new Variant(buf);
        // The first value is an array, so it is not numeric; its status word, 0x40000000, is
        // returned by getExtraValue.
        assertFalse(array.isNumericType());
        assertEquals(0x40000000, array.getExtraValue());
        assertEquals(18446744073709551615.0, new Variant(buf).getNumericValue(), 0);
        // The ExtensionObject value is decoded and discarded; it only has to consume its bytes so
        // that the string after it reads "ok".
        new Variant(buf);
        assertEquals("ok", new Variant(buf).getStringValue());
        // No bytes may remain after the four values.
        assertFalse(buf.hasRemaining());
    }
}
