package com.pridarix.pridarix;

import android.util.Pair;

import java.util.List;

/**
 * A connection to a PLC as the panel and its controls use it; AbstractDataView implements it.
 */
public interface ConnectionDevice {

    String getConnName();

    void setConnName(String value);

    /** Pairs of type id and name; forDisplay also lists the display-only types. */
    List<Pair<Integer, String>> getDataTypes(boolean forDisplay);

    /** Reads count requests of the pool from first on the worker thread. */
    void scheduleValues(int first, int count, Object token);

    /** Posts the write of request and waits up to about 2 s for it. */
    void awaitRequest(ReadWriteRequest request);

    boolean isValidAddress(String address, int dataType);

    boolean isNumericType(int dataType);

    boolean isBoolType(int dataType);

    boolean isStringType(int dataType);

    boolean isReadOnly(ControlState data);

    boolean requiresEvenLength();

    double getMinValue(int dataType);

    double getMaxValue(int dataType);

    int getMaxStrLen();

    void showAddressHelp();

    String getAddressName();

    String getAddressNameHelp();

    /** True where the address is picked from a browse tree (OPC UA). */
    boolean supportsUnits();

    /** Opens the browse tree, where there is one. */
    void onDeviceChanged(ResultCallback callback, boolean includeStrings);

    /** Connects (worker message 20). */
    void requestPoll();

    /** Disconnects (worker message 15). */
    void requestRefresh();

    boolean isConnected();

    boolean persistsOnPause();

    void setConnPersistOnPause(boolean value);
}
