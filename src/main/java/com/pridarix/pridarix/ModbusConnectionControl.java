/*
 * Connects an on-screen control to one Modbus TCP device and serves read and write requests for
 * other controls' values on a worker thread. Callers queue numbered messages through
 * scheduleValues (batch reads), awaitRequest (single writes) and reconnect, test and disconnect
 * requests. handleMessage handles them on the worker and drives openSocket, parseAddress,
 * readValue or writeValue, and transact; the last three share one 512-byte ByteBuffer and one
 * socket. Results go back through dispatchRequest, while status text updates go to renderer and
 * are applied by handleWeakMessage. Connection settings are edited in a property form and
 * persisted as JSON by loadState and saveState.
 */
package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog2;
import app.dialog.TextDialog;

/**
 * Socket I/O, the shared buffer and addressCache are used from handleMessage on the worker thread;
 * UI calls only queue messages to it.
 */
@SuppressLint("ViewConstructor")
public class ModbusConnectionControl extends AbstractDataView {

    /**
     * Shared by every instance: the last property group edited, read by getPropGroupToExpand; -1
     * means none yet, which opens group 2.
     */
    private static int lastPropGroup = -1;
    /**
     * Type code and name pairs offered for display, filled by initTypeLists; empty until that
     * runs.
     */
    private static final List types = new ArrayList();
    /**
     * Same pairs as types but without STRING (80), returned by getDataTypes(false).
     */
    private static final List writableTypes = new ArrayList();
    /**
     * Capacity of the request/reply buffer; transact rejects a reply whose 6-byte header plus PDU
     * length reaches it.
     */
    private static int bufferSize = 512;
    /**
     * Snapshot taken by createPropsView so the restore button can put the form back.
     */
    String savedName;
    String savedAddress;
    String savedPort;
    boolean savedSwapWords;
    boolean savedSwapBytes;
    boolean savedConnHide;
    /**
     * Live settings loaded from and saved to JSON; swapWords exchanges the two registers of 32-bit
     * values, swapBytes the two bytes inside each register of strings.
     */
    String host;
    int tcpPort;
    boolean swapWords;
    boolean swapBytes;
    /**
     * Holds the outgoing frame and is then overwritten in place by the reply, big-endian by
     * ByteBuffer default; reply data starts at offset 9, after the 7-byte MBAP header, function
     * code and byte count.
     */
    private ByteBuffer buffer = ByteBuffer.allocate(ModbusConnectionControl.bufferSize);
    /**
     * Parsed addresses keyed by the control's data id, so batch reads parse each address once;
     * cleared by every reconnect message.
     */
    private Map addressCache = new TreeMap();
    /**
     * Opened by openSocket; transact sets inputStream to null after a failed read, which is why
     * closeSocket checks it.
     */
    private Socket socket = null;
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    /**
     * True only between a successful openSocket and closeSocket; isConnected returns it.
     */
    private boolean tcpConnected = false;
    SuppApplication application = SuppApplication.getInstance();
    private int unusedTimeout = 16;
    /**
     * Outcome of the last openSocket: 0 on success, 2 on a failed connect, 5 when
     * connection.isOverLimit(); reported as the status of requests made while disconnected.
     */
    private int lastError = 0;

    /**
     * Sets default settings, including port 502, the standard Modbus TCP port, and starts the
     * worker thread; loadState may overwrite the settings later.
     */
    public ModbusConnectionControl(Context ctx, AppState mainState) {
        super(ctx, mainState);
        connName = ctx.getString(R.string.modbusconn_name);
        host = "192.168.1.100";
        tcpPort = 502;
        swapWords = false;
        swapBytes = false;
        // connected is the flag saved as connhide and shown by the connHide checkbox; the socket
        // state is tcpConnected.
        connected = true;
        workerThread = new DelayedLooperThread(this);
        workerThread.start();

        // scheduleValues() and awaitRequest() use workerThread.handler without a null check, so the
        // constructor spins until the worker thread has created its handler.
        while (workerThread.handler == null) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a new socket to address on tcpPort and wraps its streams; tcpConnected turns true only
     * after every step succeeds. lastError is preset to 2 so any early exit leaves a failure code,
     * and becomes 0 only at the end.
     */
    private void openSocket(String address) {
        tcpConnected = false;
        lastError = 2;
        if (connection.isOverLimit()) {
            lastError = 5;
            return;
        }
        InetSocketAddress socketAddr = new InetSocketAddress(address, tcpPort);
        try {
            socket = new Socket();
            // connect waits up to 7500 ms; the read timeout set next bounds each readFully in
            // transact, which turns a timeout into status 7.
            socket.connect(socketAddr, 7500);
            // Disables Nagle's algorithm so each small request frame goes out at once.
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(timeoutMillis);
            this.inputStream = new DataInputStream(socket.getInputStream());
            this.outputStream = new DataOutputStream(socket.getOutputStream());
        } catch (IOException e1) {
            lastError = 2;
            // Closes the half-opened socket; the field stays non-null but tcpConnected remains
            // false.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return;
        }
        lastError = 0;
        tcpConnected = true;
    }

    /**
     * Does nothing unless connected. If a close throws, the later closes are skipped but
     * tcpConnected is still cleared, so the next openSocket replaces the socket.
     */
    private void closeSocket() {
        if (tcpConnected) {
            try {
                this.outputStream.close();
                if (this.inputStream != null)
                    this.inputStream.close();
                this.socket.close();
                socket = null;
            } catch (IOException ignored) {
            }
            tcpConnected = false;
        }
    }

    /**
     * Sends one read for addr and decodes the reply into request.value or request.text by data
     * type, setting request.status to 0 or an error code. w is the quantity of registers, coils or
     * inputs read: 1 by default, 2 for DINT, UDINT and REAL, and half the string length rounded up
     * for STRING, e.g. length 5 gives 3.
     */
    private void readValue(ReadWriteRequest request, RangeState addr) {
        int w = 1;
        switch (request.data.dataType) {
            case 50:
            case 60:
            case 70:
                w = 2;
                break;
            case 80:
                w = (request.data.stringLength + 1) / 2;
                break;
        }
        request.isText = false;
        request.isBool = false;
        ((Buffer) buffer).rewind();
        if (isConnected()) {

            // Modbus TCP header followed by a read request
            buffer.putShort((short) 1);
            // Transaction id 1 was just written; this is protocol id 0, and the length 6 that
            // follows counts unit id, function code, start offset and quantity.
            buffer.putShort((short) 0);
            buffer.putShort((short) 6);
            buffer.put((byte) addr.unitId);
            // Areas map to Modbus function codes: 0 reads coils (1), 1 discrete inputs (2), 3
            // input registers (4) and 4 holding registers (3).
            switch (addr.area) {
                case 0:
                    buffer.put((byte) 1);
                    break;
                case 1:
                    buffer.put((byte) 2);
                    break;
                case 3:
                    buffer.put((byte) 4);
                    break;
                case 4:
                    buffer.put((byte) 3);
                    break;
            }
            buffer.putShort((short) addr.offset);
            buffer.putShort((short) w);
            // transact overwrites the buffer with the reply, so the decoding below reads the
            // response, not the request.
            request.status = this.transact();
        } else {
            request.status = 2;
        }

        if (request.status == 0) {
            switch (request.data.dataType) {
                // For coils and discrete inputs the reply packs the bit into the first data byte,
                // so any nonzero short at 9 means on; for registers the chosen bit of the
                // big-endian word is tested, e.g. 0x0008 with bitIndex 3 gives 1.0.
                case 10: {
                    if (addr.area == 0 || addr.area == 1) {
                        request.value = buffer.getShort(9) == 0 ? 0.0 : 1.0;
                    } else {
                        short u = buffer.getShort(9);
                        boolean b = (u & 1 << (addr.bitIndex)) == 0;
                        request.value = b ? 0.0 : 1.0;
                    }
                    request.isBool = true;
                    break;
                }
                case 30:
                    // INT is read signed and UINT masked to unsigned: reply bytes FF FE give -2 as
                    // INT and 65534 as UINT.
                    request.value = buffer.getShort(9);
                    break;
                case 40:
                    request.value = buffer.getShort(9) & 0xffff;
                    break;
                // With swapWords the two registers are exchanged before the big-endian read:
                // registers 0x0001 and 0x0002 give 65538 normally and 131073 swapped.
                case 50: {
                    if (swapWords) {
                        swapBytesAt(9);
                    }
                    request.value = buffer.getInt(9);
                    break;
                }
                case 60: {
                    if (swapWords) {
                        swapBytesAt(9);
                    }
                    // Masking through long keeps UDINT non-negative, so bytes FF FF FF FF give
                    // 4294967295.
                    request.value = buffer.getInt(9) & 0xffffffffL;
                    break;
                }
                case 70: {
                    if (swapWords) {
                        swapBytesAt(9);
                    }
                    request.value = buffer.getFloat(9);
                    break;
                }
                case 80: {
                    if (swapBytes) {
                        // Swaps the two bytes of every register in place before decoding, so
                        // register bytes 'e','H' become 'H','e'.
                        for (int i = 0; i < w * 2; i += 2) {
                            byte tmp = buffer.array()[9 + i];
                            buffer.array()[9 + i] = buffer.array()[10 + i];
                            buffer.array()[10 + i] = tmp;
                        }
                    }
                    try {
                        // Decodes exactly request.data.stringLength bytes from offset 9. trim() drops
                        // padding at either end.
                        request.text = new String(buffer.array(), 9, request.data.stringLength, "UTF8").trim();
                        request.isText = true;
                    } catch (UnsupportedEncodingException e) {
                        // Reached only if the UTF8 charset is unsupported; status 21 reports it.
                        request.text = "";
                        request.status = 21;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Sends the frame built in buffer (bytes 0 up to its position) and reads the whole reply into
     * the same array from offset 0. Returns 0; 6 when the write fails; 7 when the input stream is
     * gone or a read fails or times out; 8 when the reply would not fit; or a mapped exception
     * code. The reply is read in two steps: the 6-byte MBAP header, whose bytes 4-5 give how many
     * bytes follow, then exactly that many.
     */
    private int transact() {
        try {
            this.outputStream.write(buffer.array(), 0, buffer.position());
            this.outputStream.flush();
        } catch (IOException e1) {
            return 6;
        }
        ((Buffer) buffer).rewind();
        if (this.inputStream == null)
            return 7;
        try {
            this.inputStream.readFully(buffer.array(), 0, 6);
            int pduLength = buffer.getShort(4) & 0xffff;
            // Example: pduLength 506 gives 512, equal to bufferSize, so status 8 is returned
            // before reading into the array.
            if (6 + pduLength >= ModbusConnectionControl.bufferSize) {
                return 8;
            }
            this.inputStream.readFully(buffer.array(), 6, pduLength);
        } catch (IOException e) {
            // After a read failure the input stream is closed and nulled, so later transact calls
            // return 7 until openSocket runs again; tcpConnected is left true.
            try {
                this.inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            this.inputStream = null;
            return 7;
        }
        // exception response: high bit of the function code is set
        if ((buffer.get(7) & 0x80) != 0) {
            // In an exception reply byte 8 holds the exception code.
            return this.mapErrorCode(buffer.get(8));
        }
        return 0;
    }

    /**
     * Fills the shared static lists with type code and display name pairs; STRING is readable but
     * not offered for writing.
     */
    static void initTypeLists() {
        types.add(new android.util.Pair(30, "INT"));
        types.add(new android.util.Pair(10, "BOOL"));
        types.add(new android.util.Pair(40, "UINT"));
        types.add(new android.util.Pair(50, "DINT"));
        types.add(new android.util.Pair(60, "UDINT"));
        types.add(new android.util.Pair(70, "REAL"));
        types.add(new android.util.Pair(80, "STRING"));
        writableTypes.add(new android.util.Pair(30, "INT"));
        writableTypes.add(new android.util.Pair(10, "BOOL"));
        writableTypes.add(new android.util.Pair(40, "UINT"));
        writableTypes.add(new android.util.Pair(50, "DINT"));
        writableTypes.add(new android.util.Pair(60, "UDINT"));
        writableTypes.add(new android.util.Pair(70, "REAL"));
    }

    /**
     * Parses '[unit/]address[.bit]' into a RangeState, or returns null for any malformed part. The
     * unit is 1-3 digits in 0..255 and defaults to 1; a bit suffix (1-2 digits, 0..15) is allowed
     * only for BOOL (type 10). The hundred-thousands digit of the number selects area 0, 1, 3 or 4
     * and the remainder, 1..65535, becomes a zero-based offset.
     */
    private RangeState parseAddress(String addressStr, int type) {
        if (addressStr == null) return null;
        addressStr = addressStr.trim();
        RangeState result = new RangeState(this);
        result.unitId = 1;
        // Character 47 is '/'; the text before it is the unit id.
        int slash = addressStr.indexOf(47);
        if (slash != -1) {
            String unitStr = addressStr.substring(0, slash);
            if (unitStr.length() < 1 || unitStr.length() > 3) return null;
            try {
                result.unitId = Integer.parseInt(unitStr);
                if (result.unitId < 0 || result.unitId > 255) {
                    return null;
                }
                addressStr = addressStr.substring(slash + 1);
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        // Character 46 is '.'; the text after it is the bit index.
        int dot = addressStr.indexOf(46);
        if (dot == -1) {
            result.bitIndex = 0;
        } else {
            String baseStr = addressStr.substring(0, dot);
            String bitStr = addressStr.substring(dot + 1, addressStr.length());
            if (type != 10) {
                return null;
            }
            if (bitStr.length() < 1 || bitStr.length() > 2) {
                return null;
            }
            try {
                result.bitIndex = Integer.parseInt(bitStr);
                if (result.bitIndex < 0 || result.bitIndex > 15) return null;
                addressStr = baseStr;
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        try {
            int fullAddress = Integer.parseInt(addressStr);
            // Example: '400010' gives area 4 and offset 10, stored as 9; '40010' has five digits
            // and is read as area 0, offset 40010, not as area 4.
            int area = fullAddress / 100000;
            if (area < 0 || area == 2 || area > 4) return null;
            if (area != 0 && addressStr.length() != 6) return null;
            if (addressStr.length() > 6) return null;
            result.offset = fullAddress % 100000;
            // Offset 0 is rejected, so after the decrement below offsets run 0..65534.
            if (result.offset <= 0 || result.offset > 65535) return null;
            // Areas 0 and 1 take only BOOL without a bit suffix; areas 3 and 4 take any other
            // type, or BOOL only with a bit suffix. The flag set here is true for areas 1 and 3,
            // which writeValue refuses, and isReadOnly returns it.
            switch (area) {
                case 0:
                    if (type == 10 && dot == -1) {
                        result.writable = false;
                    } else {
                        return null;
                    }
                    break;
                case 1:
                    if (type == 10 && dot == -1) {
                        result.writable = true;
                    } else {
                        return null;
                    }
                    break;
                case 3:
                    if (type != 10 || dot != -1) {
                        result.writable = true;
                    } else {
                        return null;
                    }
                    break;
                case 4:
                    if (type != 10 || dot != -1) {
                        result.writable = false;
                    } else {
                        return null;
                    }
                    break;
            }
            result.area = area;
            // Stored zero-based, as the request PDU expects.
            --result.offset;
        } catch (NumberFormatException ex2) {
            return null;
        }
        return result;
    }

    /**
     * Reads requests first..first+count-1 from the shared request table, then dispatches them all,
     * so results go out only after every read in the batch has finished. An invalid address gets
     * status 3 and is not cached; while disconnected each request gets lastError without any I/O.
     */
    private void processBatch(int first, int count) {
        for (int i = 0; i < count; ++i) {
            ReadWriteRequest request = AbstractDataView.getRequest(first + i);
            RangeState addr = (RangeState) this.addressCache.get(request.data.id);
            if (addr == null) {
                addr = this.parseAddress(request.data.deviceAddress, request.data.dataType);
                if (addr == null) {
                    request.status = 3;
                    continue;
                }
                this.addressCache.put(request.data.id, addr);
            }
            if (!isConnected()) {
                request.status = lastError;
                continue;
            }
            this.readValue(request, addr);
        }
        // One retryable status in the batch is enough to call scheduleAutoHide; otherwise
        // cancelAutoHide is called.
        boolean retry = false;
        for (int j = 0; j < count; ++j) {
            ReadWriteRequest request = AbstractDataView.getRequest(first + j);
            if (!retry && isRetryableError(request.status)) {
                retry = true;
            }
            this.dispatchRequest(request, false);
        }
        if (retry) {
            this.scheduleAutoHide();
        } else {
            this.cancelAutoHide();
        }
    }

    /**
     * Shows a success dialog naming host when result is 0; otherwise beeps and shows a failure
     * dialog with host and the numeric error code.
     */
    final void showConnectionTest(int result) {
        Context ctx = SuppApplication.getAppContext();
        if (result == 0) {
            String msg = String.format("%s %s", ctx.getString(R.string.conn_test_succesful),
                    host);
            MessageDialog2 dlg = new MessageDialog2(
                    application.getPropsActivity(),
                    context.getString(R.string.connection_test),
                    msg,
                    R.drawable.ic_custom_ok, true, true, -1);
            dlg.show();
        } else {
            GalleryImageUtils.beepLong();
            String msg = String.format(Locale.UK, "%s %s, error : %d",
                    ctx.getString(R.string.conn_test_failed), host, result);
            MessageDialog2 dlg = new MessageDialog2(
                    application.getPropsActivity(),
                    context.getString(R.string.connection_test),
                    msg,
                    R.drawable.ic_custom_cancel, true, true, -1);
            dlg.show();
        }
    }

    /**
     * Exchanges the two 16-bit words of the 4 bytes at offset while keeping the byte order inside
     * each word: AB CD becomes CD AB.
     */
    private void swapBytesAt(int offset) {
        byte tmp0 = buffer.array()[offset];
        byte tmp1 = buffer.array()[offset + 1];
        buffer.array()[offset] = buffer.array()[offset + 2];
        buffer.array()[offset + 1] = buffer.array()[offset + 3];
        buffer.array()[offset + 2] = tmp0;
        buffer.array()[offset + 3] = tmp1;
    }

    /**
     * Builds and sends a write for one request, then passes it to dispatchRequest with true (batch
     * reads pass false). Only areas 0 and 4 accept writes; others get status 22 and return at once
     * without touching auto-hide. BOOL goes to a coil with function 5 or into a register bit by
     * read-modify-write; numbers and strings use function 16, write multiple registers.
     */
    private void writeValue(ReadWriteRequest request, RangeState addr) {
        ((Buffer) buffer).rewind();
        if (isConnected()) {
            buffer.putShort((short) 1);
            buffer.putShort((short) 0);
            if (addr.area != 0 && addr.area != 4) {
                request.status = 22;
                this.dispatchRequest(request, true);
                return;
            }
            switch (request.data.dataType) {
                case 10: {
                    if (addr.area == 0) {
                        buffer.putShort((short) 6);
                        buffer.put((byte) addr.unitId);
                        buffer.put((byte) 5);
                        buffer.putShort((short) addr.offset);
                        // Function 5 expects 0xFF00 (65280) for on and 0 for off.
                        buffer.putShort(request.value == 0.0 ? (short) 0 : (short) 65280);
                    } else {
                        // read the whole register, then write it back with the bit changed
                        int tmp = request.data.dataType;
                        // Reading as INT fetches the register as one signed word; dataType is
                        // restored right after, and originalValue is kept because the read
                        // overwrites request.value.
                        request.data.dataType = 30;
                        request.status = 0;
                        double originalValue = request.value;
                        this.readValue(request, addr);
                        request.data.dataType = tmp;
                        // A failed read leaves a nonzero status, so the transact below is skipped
                        // and that status is dispatched.
                        if (request.status != 0) {
                            break;
                        }
                        short currVal = (short) request.value;
                        // Example: register 0x0005 with bitIndex 1 and value 1 becomes 0x0007;
                        // with bitIndex 2 and value 0 it becomes 0x0001.
                        currVal = originalValue == 0.0 ? (short) (currVal & ~(1 << addr.bitIndex))
                                : (short) (currVal | 1 << addr.bitIndex);
                        ((Buffer) buffer).rewind();
                        buffer.putShort((short) 1);
                        buffer.putShort((short) 0);
                        // Length 9 counts unit id, function code, offset, quantity, byte count and
                        // one 2-byte register.
                        buffer.putShort((short) 9);
                        buffer.put((byte) addr.unitId);
                        buffer.put((byte) 16);
                        buffer.putShort((short) addr.offset);
                        buffer.putShort((short) 1);
                        buffer.put((byte) 2);
                        buffer.putShort(currVal);
                    }
                    break;
                }
                case 30:
                case 40: {
                    buffer.putShort((short) 9);
                    buffer.put((byte) addr.unitId);
                    buffer.put((byte) 16);
                    buffer.putShort((short) addr.offset);
                    buffer.putShort((short) 1);
                    buffer.put((byte) 2);
                    if (request.data.dataType == 30) {
                        buffer.putShort((short) request.value);
                    } else {
                        // UINT sends the low 16 bits, so 65535 goes out as FF FF.
                        buffer.putShort((short) ((int) request.value & 0xffff));
                    }
                    break;
                }
                case 70: {
                    // Length 11 counts the 7 bytes from unit id through byte count plus 4 data
                    // bytes for two registers.
                    buffer.putShort((short) 11);
                    buffer.put((byte) addr.unitId);
                    buffer.put((byte) 16);
                    buffer.putShort((short) addr.offset);
                    buffer.putShort((short) 2);
                    buffer.put((byte) 4);
                    buffer.putFloat((float) request.value);
                    if (swapWords) {
                        // Swaps the 4 bytes just written, the same exchange readValue applies
                        // before decoding.
                        swapBytesAt(buffer.position() - 4);
                    }
                    break;
                }
                case 50:
                case 60: {
                    buffer.putShort((short) 11);
                    buffer.put((byte) addr.unitId);
                    buffer.put((byte) 16);
                    buffer.putShort((short) addr.offset);
                    buffer.putShort((short) 2);
                    buffer.put((byte) 4);
                    if (request.data.dataType == 50) {
                        buffer.putInt((int) request.value);
                    } else {
                        // UDINT values above 2147483647 pass through long so their low 32 bits
                        // survive, e.g. 4294967295 goes out as FF FF FF FF.
                        buffer.putInt((int) ((long) request.value & 0xffffffffL));
                    }
                    if (swapWords) {
                        swapBytesAt(buffer.position() - 4);
                    }
                    break;
                }
                case 80: {
                    // Rounds the string length up to an even byte count; the zero-filled tail pads
                    // shorter text. Example: length 5 gives 6 bytes, w = 3 registers and frame
                    // length 7 + 6 = 13.
                    int w = ((request.data.stringLength + 1) / 2) * 2;
                    byte[] buff = new byte[w];
                    System.arraycopy(request.text.getBytes(), 0, buff, 0, request.text.getBytes().length);
                    w = w / 2;
                    if (swapBytes) {
                        for (int j = 0; j < w * 2; j += 2) {
                            byte tmp = buff[j];
                            buff[j] = buff[j + 1];
                            buff[j + 1] = tmp;
                        }
                    }
                    buffer.putShort((short) (7 + 2 * w));
                    buffer.put((byte) addr.unitId);
                    buffer.put((byte) 16);
                    buffer.putShort((short) addr.offset);
                    // getMaxStrLen caps strings at 254, so w is at most 127 and fits the byte
                    // cast.
                    buffer.putShort((short) (byte) w);
                    buffer.put((byte) (w * 2));
                    buffer.put(buff);
                    break;
                }
            }
            // transact runs only when no earlier step set an error status.
            if (request.status == 0)
                request.status = this.transact();
        } else {
            request.status = lastError;
        }
        if (isRetryableError(request.status)) {
            this.scheduleAutoHide();
        } else {
            this.cancelAutoHide();
        }
        this.dispatchRequest(request, true);
    }

    /**
     * Handles the worker thread's messages: 20 reconnects, 25 tests the connection, 85 reads a
     * batch, 90 writes one request, and 95 stops the looper and then disconnects like 15. Status
     * for the UI goes to renderer as 1002, 1004 and 30, which handleWeakMessage applies.
     */
    @Override
    protected void handleMessage(final Message msg, Handler handler) {
        switch (msg.what) {
            case 20: {
                // reconnect
                Message uiMsg = new Message();
                uiMsg.what = 1004;
                renderer.sendMessage(uiMsg);
                // Dropping queued reconnects folds repeated requests into this one.
                handler.removeMessages(20);
                // Cached addresses are discarded so they are parsed again after the reconnect.
                this.addressCache.clear();
                if (this.isConnected()) {
                    this.closeSocket();
                }
                this.openSocket(host);
                Message uiMsg2 = new Message();
                uiMsg2.what = 1002;
                // When the connect failed, the status update is posted 500 ms later instead of at
                // once.
                int delay = isConnected() ? 0 : 500;
                renderer.sendMessageDelayed(uiMsg2, delay);
                break;
            }
            case 25: {
                // connection test
                handler.removeMessages(25);
                if (this.isConnected())
                    this.closeSocket();
                this.openSocket(host);
                Message uiMsg2 = new Message();
                uiMsg2.what = 30;
                // arg1 carries the outcome, but the UI handler reports lastError, which openSocket
                // left at 0, 2 or 5.
                uiMsg2.arg1 = this.isConnected() ? 1 : 0;
                renderer.sendMessage(uiMsg2);
                // A connection open before the test is closed too and not reopened.
                if (this.isConnected())
                    this.closeSocket();
                break;
            }
            case 85:
                // Only queued batches with this same token are dropped, so the batch is not read
                // twice.
                handler.removeMessages(85, msg.obj);
                this.processBatch(msg.arg1, msg.arg2);
                break;
            case 90: {
                ReadWriteRequest request = AbstractDataView.getRequest(msg.arg1);
                handler.removeMessages(90, msg.obj);
                ControlState data = request.data;
                // Writes parse the address afresh instead of using addressCache.
                RangeState addr = this.parseAddress(data.deviceAddress, data.dataType);
                if (addr == null) {
                    request.status = 3;
                    this.dispatchRequest(request, true);
                    break;
                }
                this.writeValue(request, addr);
                break;
            }
            case 95:
                // quit ends the looper after this message, discarding anything still queued.
                Looper l = Looper.myLooper();
                if (l != null) {
                    l.quit();
                }
                // falls through to disconnect
            case 15: {
                handler.removeMessages(15);
                // Queued batch reads are dropped along with duplicates of this message before the
                // socket closes.
                handler.removeMessages(85);
                this.closeSocket();
                Message uiMsg3 = new Message();
                uiMsg3.what = 1002;
                renderer.sendMessage(uiMsg3);
                break;
            }
        }
    }

    @Override
    protected void handleWeakMessage(Message msg, WeakReference reference) {
        ModbusConnectionControl view = (ModbusConnectionControl) reference.get();
        switch (msg.what) {
            case 1003: {
                view.usageText = String.format(view.context2.getString(R.string.usage) + " %.1f",
                        msg.arg1 / 10.0) + "%";
                view.invalidate();
                break;
            }
            case 30: {
                callback.onIndexSelected(lastError);
                break;
            }
            case 1004: {
                view.disconnectedText = view.context2.getString(R.string.trying);
                view.invalidate();
                break;
            }
            case 1002: {
                if (view.isConnected()) {
                    view.disconnectedText = view.context2.getString(R.string.connected);
                } else {
                    view.disconnectedText = view.context2.getString(R.string.disconnected);
                }
                view.invalidate();
                break;
            }
        }
    }

    @Override
    public String getGroupName(int group) {
        if (group == 2)
            return context2.getString(R.string.connection_group_name);

        return super.getGroupName(group);
    }

    @Override
    public View createPropertyView(int group, Activity activity) {
        if (group == 2) {
            return createPropsView(activity, group);
        } else {
            return super.createPropertyView(group, activity);
        }
    }

    /**
     * Inflates the connection settings form, fills it from the current settings and snapshots them
     * into the saved fields so the restore button can undo edits. Applying goes through the
     * ApplyListener registered for the group, and FormChangeWatcher receives every text and
     * checkbox change together with the restore button. The test button is wrapped as callback,
     * which receives lastError when message 30 arrives.
     */
    public View createPropsView(Activity activity, int group) {
        View v = activity.getLayoutInflater().inflate(R.layout.propsmodbusconn_child, null);
        final EditText connName = v.findViewById(R.id.inpConnName);
        final EditText address = v.findViewById(R.id.inpUrl);
        final EditText port = v.findViewById(R.id.inpTcpPort);
        final CheckBox swapWords = v.findViewById(R.id.chkSwapWords);
        final TextView swapWordsText = v.findViewById(R.id.txtSwapWords);
        final TextView swapWordsDesc = v.findViewById(R.id.txtSwapWordsHelp);
        final CheckBox swapBytes = v.findViewById(R.id.chkSwapBytes);
        final TextView swapBytesText = v.findViewById(R.id.txtSwapBytes);
        final TextView swapBytesDesc = v.findViewById(R.id.txtSwapBytesHelp);
        final CheckBox connHide = v.findViewById(R.id.chkConnHide);
        final TextView connHideText = v.findViewById(R.id.txtConnHide);
        final TextView connHideDesc = v.findViewById(R.id.txtConnHideHelp);
        final EditText timeout = v.findViewById(R.id.inpTimeout);
        final Button restoreSettings = v.findViewById(R.id.btnUndoModbus);
        final Button testConnection = v.findViewById(R.id.btnTestModbus);
        connName.setText(this.connName);
        address.setText(host);
        port.setText(String.format(Locale.UK, "%d", tcpPort));
        swapWords.setChecked(this.swapWords);
        swapBytes.setChecked(this.swapBytes);
        connHide.setChecked(connected);
        timeout.setText(String.format(Locale.UK, "%d", timeoutMillis));
        savedName = this.connName;
        savedAddress = host;
        savedPort = port.getText().toString();
        savedSwapWords = this.swapWords;
        savedSwapBytes = this.swapBytes;
        savedConnHide = connected;
        // subtitle keeps the timeout text as first shown.
        subtitle = timeout.getText().toString();
        // Restore starts disabled because nothing has changed yet; the test button is enabled only
        // while enabled is false.
        restoreSettings.setEnabled(false);
        testConnection.setEnabled(!enabled);
        // The label and help text of each checkbox share one listener built around that checkbox.
        ProxyClickListener swapWordsListener = new ProxyClickListener(this, swapWords);
        swapWordsText.setOnClickListener(swapWordsListener);
        swapWordsDesc.setOnClickListener(swapWordsListener);
        CheckBoxClickForwarderC swapBytesListener = new CheckBoxClickForwarderC(this, swapBytes);
        swapBytesText.setOnClickListener(swapBytesListener);
        swapBytesDesc.setOnClickListener(swapBytesListener);
        ConnHideClickListener connHideListener = new ConnHideClickListener(this, connHide);
        connHideText.setOnClickListener(connHideListener);
        connHideDesc.setOnClickListener(connHideListener);
        registerListener(group, new ApplyListener(this, port, timeout, activity,
                connName, this, v, address, swapWords, swapBytes, connHide));
        FormChangeWatcher watcher = new FormChangeWatcher(this, restoreSettings,
                connName, address, port, swapWords, swapBytes, connHide, timeout);
        connName.addTextChangedListener(watcher);
        address.addTextChangedListener(watcher);
        port.addTextChangedListener(watcher);
        timeout.addTextChangedListener(watcher);

        CheckedChangeWatcher cb = new CheckedChangeWatcher(this, watcher);
        swapWords.setOnCheckedChangeListener(cb);
        swapBytes.setOnCheckedChangeListener(cb);
        connHide.setOnCheckedChangeListener(cb);
        restoreSettings.setOnClickListener(new RestoreSettingsClickListener(this, connName, address, port,
                swapWords, swapBytes, connHide, timeout, restoreSettings));
        testConnection.setOnClickListener(new ActionClickListener(this, group, testConnection));
        this.callback = new TestButtonHolder(this, testConnection);
        return v;
    }

    @Override
    public void loadState(JSONObject json) {
        super.loadState(json);
        try {
            connName = json.getString("connectionname");
        } catch (JSONException e) { // ignore
        }
        try {
            host = json.getString("address");
        } catch (JSONException e) { // ignore
        }
        try {
            tcpPort = json.getInt("tcpport");
        } catch (JSONException e) { // ignore
        }
        try {
            swapWords = json.getBoolean("swapwords");
        } catch (JSONException e) { // ignore
        }
        try {
            swapBytes = json.getBoolean("swapbytes");
        } catch (JSONException e) { // ignore
        }
        try {
            connected = json.getBoolean("connhide");
        } catch (JSONException e) { // ignore
        }
        try {
            timeoutMillis = json.getInt("timeout");
        } catch (JSONException e) {
            timeoutMillis = 2000;
        }
    }

    @Override
    public void awaitRequest(ReadWriteRequest request) {
        Message msg2 = new Message();
        msg2.what = 90;
        msg2.obj = request.data;
        msg2.arg1 = request.index;
        workerThread.handler.sendMessage(msg2);
        super.awaitRequest(request);
    }

    @Override
    public List getDataTypes(boolean forDisplay) {
        if (forDisplay)
            return types;

        return writableTypes;
    }

    @Override
    public void scheduleValues(int index, int count, Object batchToken) {
        Message batchMsg = new Message();
        batchMsg.what = 85;
        batchMsg.obj = batchToken;
        batchMsg.arg1 = index;
        batchMsg.arg2 = count;
        workerThread.handler.sendMessage(batchMsg);
    }

    @Override
    public void setDefaultValues(boolean forGallery) {
        this.top = 0;
        this.left = 0;
        if (!forGallery)
            this.width = GalleryImageUtils.dpToPx(110);
        else
            this.width = context2.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        this.height = this.width / 2;
        this.applyLayoutParams();
        this.setBorderType(102);
        this.setBackColor(Color.BLUE);
    }

    @Override
    public void saveState(JSONObject json, boolean forSave) {
        super.saveState(json, forSave);
        try {
            json.put("connectionname", connName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("address", host);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("tcpport", tcpPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("swapwords", swapWords);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("swapbytes", swapBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("connhide", connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("timeout", timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isReadOnly(ControlState data) {
        RangeState addr = parseAddress(data.deviceAddress, data.dataType);
        return addr != null && addr.writable;
    }

    // maps a Modbus exception code to the internal error number
    private int mapErrorCode(byte code) {
        // Exception codes 1-8, 0x0A and 0x0B become 10-19 in order; any other code, including 9,
        // becomes 20.
        switch (code) {
            case 0x01:
                return 10;
            case 0x02:
                return 11;
            case 0x03:
                return 12;
            case 0x04:
                return 13;
            case 0x05:
                return 14;
            case 0x06:
                return 15;
            case 0x07:
                return 16;
            case 0x08:
                return 17;
            case 0x0A:
                return 18;
            case 0x0B:
                return 19;
            default:
                return 20;
        }
    }

    /**
     * Retryable: 2 from a failed connect, 6 and 7 from transact I/O, and 13, 18 and 19 from
     * exception codes 4, 0x0A and 0x0B.
     */
    private boolean isRetryableError(int result) {
        return result == 2
                || result == 13
                || result == 6
                || result == 7
                || result == 18
                || result == 19;
    }

    @Override
    public boolean isValidAddress(String address, int dataType) {
        return this.parseAddress(address, dataType) != null;
    }

    @Override
    public boolean isNumericType(int dt) {
        return dt == 30 || dt == 50 || dt == 70;
    }

    @Override
    public boolean isBoolType(int dt) {
        return dt == 10;
    }

    @Override
    public boolean requiresEvenLength() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return this.tcpConnected;
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.modbusconn_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.modbusconn_newcontrol_help);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_connection;
    }

    @Override
    public int getMaxStrLen() {
        return 254;
    }

    @Override
    public int getPropGroupCount() {
        return 3;
    }

    @Override
    public int getPropGroupToExpand() {
        return lastPropGroup == -1 ? 2 : lastPropGroup;
    }

    @Override
    public String getRealClassName() {
        return "ModbusConnection";
    }

    @Override
    public boolean isStringType(int dataType) {
        return dataType == 80;
    }

    @Override
    public void showAddressHelp() {
        TextDialog dlg = new TextDialog(application.getPropsActivity(),
                context2.getString(R.string.modbus_address_help_title),
                context2.getString(R.string.modbus_address_help));
        dlg.show();
    }

    @Override
    public double getMaxValue(int dt) {
        switch (dt) {
            case 10:
                return 1.0;
            case 30:
                return 32767.0;
            case 40:
                return 65535.0;
            case 50:
                return 2147483647.0;
            case 60:
                return 4294967295.0;
            case 70:
                return 3.4028234663852886E38;
        }
        return 0.0;
    }

    @Override
    public void setLastPropGroupEdited(int group) {
        ModbusConnectionControl.lastPropGroup = group;
    }

    @Override
    public double getMinValue(int dt) {
        switch (dt) {
            case 10:
                return 0.0;
            case 30:
                return -32768.0;
            case 40:
                return 0.0;
            case 50:
                return -2147483648.0;
            case 60:
                return 0.0;
            case 70:
                return -3.4028234663852886E38;
        }
        return 0.0;
    }
}
