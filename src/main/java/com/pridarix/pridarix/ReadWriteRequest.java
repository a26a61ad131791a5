package com.pridarix.pridarix;

/**
 * One slot of AbstractDataView's request pool: a read or write of one control's variable and
 * its result.
 */
public class ReadWriteRequest {

    /** Position in the pool. */
    public int index;
    /** Set while a write waits in awaitRequest; dispatchRequest clears it. */
    public volatile boolean pending;
    /** 0 or an error code of the connection. */
    public int status;
    public double value;
    public String text;
    /** The result is text, not value. */
    public boolean isText;
    /** The value is a bool or integer, shown without decimals. */
    public boolean isBool;
    /** The variable read or written. */
    public ControlState data;
}
