package com.pridarix.pridarix;

/**
 * A control's link to a PLC variable: the connection, address and data type it reads or writes,
 * and the scaling and limits the control applies. The connections cache parsed addresses by id.
 */
public class ControlState {

    private static int lastId;

    /** Unique per object, a copy gets its own. */
    public final int id = ++lastId;

    /** Saved as "connection". */
    public String connectionName;
    /** Saved as "deviceaddress": the address typed by the user, or the OPC UA node id. */
    public String deviceAddress;
    /** Saved as "variablename": the OPC UA display name. */
    public String variableName;
    /** Saved as "datatype": a type id of the connection's getDataTypes list. */
    public int dataType;
    /** Saved as "stringlen". */
    public int stringLength;

    public double divider;
    public double minValue;
    public double maxValue;
    /** Passed to getDataTypes: true also offers the display-only types such as strings. */
    public boolean visible;
    public boolean writable;

    /** Run-time links set when the panel starts. */
    public PanelControl owner;
    public WriteErrorHandler handler;
    public ConnectionDevice connection;

    public ControlState() {
    }

    public ControlState(ControlState other) {
        connectionName = other.connectionName;
        deviceAddress = other.deviceAddress;
        variableName = other.variableName;
        dataType = other.dataType;
        stringLength = other.stringLength;
        divider = other.divider;
        minValue = other.minValue;
        maxValue = other.maxValue;
        visible = other.visible;
        writable = other.writable;
        owner = other.owner;
        handler = other.handler;
        connection = other.connection;
    }
}
