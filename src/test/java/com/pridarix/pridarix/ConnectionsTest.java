package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ghgande.j2mod.modbus.procimg.ProcessImage;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;

import org.junit.After;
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

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.changes.ChangeState;
import stubs.EipStandIn;
import stubs.S7StandIn;
import stubs.StandIns;

/**
 * The connections: a panel opened by MainActivity polls its PLC connection and shows the value in an
 * ActiveText, a WriteText writes through it (Modbus TCP, S7, EtherNet/IP tags, PCCC, each against
 * its loopback stand-in), the address and licence rules the reads rest on, and the settings forms.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionsTest {

    private AppState panel;

    @Before
    public void setUp() {
        TestDevice.accepted();
    }

    /** Stops the connections' worker threads, as deleting them from the panel does. */
    @After
    public void tearDown() {
        TestDevice.release(panel);
    }

    /** Writes the panel file, makes it the last panel and starts the app, which opens it in run mode. */
    private AppState open(String name, String... controls) throws IOException {
        panel = TestDevice.open(name, "{\"controls\":[" + String.join(",", controls) + "]}");
        return panel;
    }

    private static String connection(String cls, int port, String extra) {
        return connection(cls, "C", port, extra);
    }

    private static String connection(String cls, String name, int port, String extra) {
        return "{\"classname\":\"" + cls + "\",\"left\":0,\"top\":0,\"width\":100,\"height\":50,\"connectionname\":\"" + name + "\","
                + "\"address\":\"127.0.0.1\",\"tcpport\":" + port + ",\"timeout\":2000,\"connhide\":false" + extra + "}";
    }

    private static String activeText(String address, int type) {
        return "{\"classname\":\"ActiveText\",\"left\":0,\"top\":60,\"width\":100,\"height\":30,\"connection\":\"C\","
                + "\"deviceaddress\":\"" + address + "\",\"datatype\":" + type + ",\"stringlen\":20,\"decimalplaces\":0,\"pretext\":\"v=\"}";
    }

    private static String writeText(String address, int type, String value) {
        return "{\"classname\":\"WriteText\",\"left\":0,\"top\":100,\"width\":60,\"height\":60,\"caption\":\"Go\",\"connection\":\"C\","
                + "\"deviceaddress\":\"" + address + "\",\"datatype\":" + type + ",\"stringlen\":20,\"writevalue\":\"" + value + "\"}";
    }

    /** Lets the worker threads answer and the panel's handler deliver, for at most about 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    private <T> T child(Class<T> type) {
        for (int i = 1; i < panel.pane.getChildCount(); i++)
            if (type.isInstance(panel.pane.getChildAt(i))) return type.cast(panel.pane.getChildAt(i));
        return null;
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** Opens a panel with the connection, an ActiveText and a WriteText on one address: the write is read back. */
    private void writeThenReadBack(String connection, String address, int type) throws Exception {
        open("Plc", connection, activeText(address, type), writeText(address, type, "77"));
        DeviceSettings shown = child(DeviceSettings.class);
        child(WriteTextControl.class).onLayoutRefresh();
        waitFor(() -> "v=77".contentEquals(shown.getText()));
        assertEquals("v=77", shown.getText().toString());
    }

    @Test
    public void modbusPanelShowsARegisterAndWriteTextWritesOne() throws Exception {
        int port = freePort();
        ModbusSlave slave = StandIns.startModbus(port);
        try {
            ProcessImage image = slave.getProcessImage(1);
            image.getRegister(0).setValue(1234);
            open("Modbus", connection("ModbusConnection", port, ""), activeText("400001", 30), writeText("400002", 30, "77"));
            DeviceSettings shown = child(DeviceSettings.class);
            waitFor(() -> "v=1234".contentEquals(shown.getText()));
            assertEquals("v=1234", shown.getText().toString());
            assertTrue(child(ModbusConnectionControl.class).isConnected());

            child(WriteTextControl.class).onLayoutRefresh();
            waitFor(() -> image.getRegister(1).getValue() == 77);
            assertEquals(77, image.getRegister(1).getValue());
        } finally {
            slave.close();
        }
    }

    @Test
    public void s7PanelWritesAndReadsADataBlockWord() throws Exception {
        S7StandIn plc = new S7StandIn(0);
        Thread t = new Thread(plc);
        t.setDaemon(true);
        t.start();
        try {
            writeThenReadBack(connection("S7Connection", plc.getPort(), ",\"rack\":0,\"slot\":2"), "DB1.2", 30);
        } finally {
            plc.close();
        }
    }

    @Test
    public void eipPanelsWriteAndReadALogixTagAndAPcccWord() throws Exception {
        EipStandIn plc = new EipStandIn(0);
        Thread t = new Thread(plc);
        t.setDaemon(true);
        t.start();
        try {
            writeThenReadBack(connection("EIPConnection", plc.getPort(), ",\"micro800\":false,\"slot\":0"), "Speed", 196);
            tearDown();
            writeThenReadBack(connection("EIPMLConnection", plc.getPort(), ""), "N7:1", 30);
        } finally {
            plc.close();
        }
    }

    /**
     * Modbus rules: the address forms, the read-only areas, a BOOL bit written into a holding register
     * keeps the register's other bits, and an exception reply reaches the control as an error code.
     */
    @Test
    public void modbusAddressBitWriteAndExceptionRules() throws Exception {
        int port = freePort();
        ModbusSlave slave = StandIns.startModbus(port);
        try {
            ProcessImage image = slave.getProcessImage(1);
            image.getRegister(2).setValue(1);
            open("Bits", connection("ModbusConnection", port, ""), activeText("401001", 30), writeText("400003.2", 10, "1"));
            ModbusConnectionControl modbus = child(ModbusConnectionControl.class);
            assertTrue(modbus.isValidAddress("2/400010.3", 10));
            assertTrue(modbus.isValidAddress("17", 10));
            assertFalse(modbus.isValidAddress("400001.3", 30));
            assertFalse(modbus.isValidAddress("400001", 10));
            assertFalse(modbus.isValidAddress("256/400001", 30));
            assertFalse(modbus.isValidAddress("200001", 30));
            ControlState input = new ControlState();
            input.deviceAddress = "300001";
            input.dataType = 30;
            assertTrue(modbus.isReadOnly(input));
            input.deviceAddress = "400001";
            assertFalse(modbus.isReadOnly(input));

            child(WriteTextControl.class).onLayoutRefresh();
            waitFor(() -> image.getRegister(2).getValue() == 5);
            assertEquals(5, image.getRegister(2).getValue());

            // register 1000 is past the stand-in's 1000 registers: exception 2 becomes error 11
            DeviceSettings shown = child(DeviceSettings.class);
            waitFor(() -> shown.getText().toString().endsWith(" 11"));
            assertEquals("Error 11", shown.getText().toString());
        } finally {
            slave.close();
        }
    }

    /** Address rules of the S7, Logix tag and PCCC connections. */
    @Test
    public void s7TagAndPcccAddressRules() throws Exception {
        AppState state = new AppState();
        android.content.Context context = RuntimeEnvironment.getApplication();
        AbstractDataView s7 = new S7ConnectionControl(context, state);
        AbstractDataView eip = new EipConnection(context, state);
        AbstractDataView pccc = new EipmlConnection(context, state);
        assertTrue(s7.isValidAddress("DB1.2.3", 10));
        assertTrue(s7.isValidAddress("m10", 30));
        assertFalse(s7.isValidAddress("M10.1", 30));
        assertFalse(s7.isValidAddress("DB1.DBW2", 30));
        assertFalse(s7.isValidAddress("Q1.8", 10));
        assertTrue(eip.isValidAddress("Arr[1,2].X", 196));
        assertFalse(eip.isValidAddress("Program:Main.X", 196));
        assertFalse(eip.isValidAddress("1Tag", 196));
        assertTrue(pccc.isValidAddress("B3:1/4", 10));
        assertTrue(pccc.isValidAddress("T4:2.ACC", 30));
        assertTrue(pccc.isValidAddress("F8:3", 40));
        assertFalse(pccc.isValidAddress("N7:3", 40));
        assertFalse(pccc.isValidAddress("N7:0", 10));
        s7.release();
        eip.release();
        pccc.release();
    }

    /** The request ring: a block that would reach the end starts again at 0. */
    @Test
    public void requestBlocksWrapAtTheEndOfThePool() {
        while (AbstractDataView.getNextReadWriteRequest().index != 9994) {
        }
        assertEquals(0, AbstractDataView.reserveRequests(10));
        assertEquals(10, AbstractDataView.getNextReadWriteRequest().index);
    }

    /**
     * A failed connect: a linked control shows error 2 and a reconnect is scheduled. Each
     * connection's settings group: undo follows the edits, apply refuses a bad port, timeout or a
     * taken name, takes a good form, and the test button reports the failed connect.
     */
    @Test
    public void failedConnectAndSettingsForms() throws Exception {
        int closed = freePort();
        open("Forms", connection("ModbusConnection", "C0", closed, ""), connection("S7Connection", "C1", closed, ""),
                connection("EIPConnection", "C2", closed, ""), connection("EIPMLConnection", "C3", closed, ""),
                activeText("400001", 30).replace("\"C\"", "\"C0\""));
        DeviceSettings down = child(DeviceSettings.class);
        waitFor(() -> down.getText().toString().endsWith(" 2"));
        assertEquals("Error 2", down.getText().toString());
        assertTrue(child(ModbusConnectionControl.class).scheduled);

        Class<?>[] types = {ModbusConnectionControl.class, S7ConnectionControl.class, EipConnection.class, EipmlConnection.class};
        int[][] buttons = {{R.id.btnUndoModbus, R.id.btnTestModbus}, {R.id.btnUndoS7, R.id.btnTestS7},
                {R.id.btnUndoEIPML, R.id.btnTestEIPML}, {R.id.btnUndoEIPML, R.id.btnTestEIPML}};
        panel.toggleDesignMode();
        for (int i = 0; i < 4; i++) {
            AbstractDataView c = (AbstractDataView) child(types[i]);
            panel.selectControl(c);
            panel.handleMenuItem(new RoboMenuItem(R.id.action_properties), 0);
            Intent started = Shadows.shadowOf(panel.activity).getNextStartedActivity();
            PropsActivity props = Robolectric.buildActivity(PropsActivity.class, started).setup().get();
            View group = c.createPropertyView(2, props);
            Button undo = group.findViewById(buttons[i][0]);
            Button test = group.findViewById(buttons[i][1]);
            EditText name = group.findViewById(R.id.inpConnName);
            EditText port = group.findViewById(R.id.inpTcpPort);
            EditText timeout = group.findViewById(R.id.inpTimeout);

            assertNotNull("undo " + i, undo);
            assertNotNull("test " + i, test);
            assertFalse(undo.isEnabled());
            name.setText("D" + i);
            assertTrue(undo.isEnabled());
            name.setText("C" + i);
            assertFalse(undo.isEnabled());

            port.setText("70000");
            assertEquals(ChangeState.CAN_NOT, c.getListener(2).apply(2));
            assertEquals(port, props.firstInvalidField);
            port.setText(String.valueOf(closed));
            timeout.setText("100");
            assertEquals(ChangeState.CAN_NOT, c.getListener(2).apply(2));
            timeout.setText("500");
            name.setText(i < 3 ? "c3" : "e0");
            assertEquals(ChangeState.CAN_NOT, c.getListener(2).apply(2));
            name.setText("E" + i);
            assertEquals(ChangeState.WHITH_CHANGES, c.getListener(2).apply(2));
            assertEquals("E" + i, c.getConnName());

            test.performClick();
            waitFor(test::isEnabled);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            dialog.dismiss();
        }
    }
}
