package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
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
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.dialog.MessageDialog2;
import app.dialog.TextDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"ViewConstructor"})
public class EipmlConnection extends AbstractDataView {
    // TYPE_CODES, TYPE_NAMES, PREFIX_LENGTHS and ALLOWS_SUFFIX are parallel arrays indexed
    // together, so they must keep the same length and order. "ST" comes before "S" so that a
    // string address is not taken for an "S" address.
    private static final int[] TYPE_CODES = {141, 132, 133, 134, 135, 136, 137, 138, 139, 140, 145};
    private static final String[] TYPE_NAMES = {"ST", "S", "B", "T", "C", "R", "N", "F", "O", "I", "L"};
    private static final int[] PREFIX_LENGTHS = {2, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
    private static final boolean[] ALLOWS_SUFFIX = {false, true, true, true, true, true, true, false, true, true, true};
    // Offsets of the two length fields written by beginPacket. They are patched once the request
    // body is complete.
    private int bodyLengthPos;
    private boolean tcpConnected;
    private int connectStatus;
    private short requestCounter;
    private int sessionId = 0;
    private long handshakeKey = 47353271247658042L;
    SuppApplication appInstance = SuppApplication.getInstance();
    // Parsed addresses keyed by control id. Cleared on every reconnect; addresses that fail to
    // parse are never stored.
    private Map addressCache = new TreeMap();
    // Holds both the outgoing request and, after sendPacket, the response that overwrites it. Any
    // request byte needed later must be read before sending.
    private ByteBuffer sendBuffer = ByteBuffer.allocate(512);
    // Eight bytes copied from a read response so that writeTag can send back the words it does not
    // change.
    private ByteBuffer valueBuffer = ByteBuffer.allocate(8);
    private Socket socket = null;
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    boolean editConnHide;
    private int responseEnd = 0;
    private int frameLengthPos = 0;
    private int responseLength = 0;
    // Static, so it is shared by every connection instance.
    private static int lastPropGroupEdited = -1;
    String address = "192.168.1.100";
    int tcpPort = 44818;
    String editConnName = null;
    String editAddress = null;
    String editPortText = null;
    private static final List typeChoices = new ArrayList();
    private static final List writableTypeChoices = new ArrayList();

    public EipmlConnection(Context context, AppState panelFragment) {
        super(context, panelFragment);
        this.tcpConnected = false;
        this.connectStatus = 0;
        this.requestCounter = (short) 0;
        this.connName = context.getString(R.string.eipmlconn_name);
        this.connected = true;
        ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
        this.sendBuffer.order(byteOrder);
        this.valueBuffer.order(byteOrder);
        this.workerThread = new DelayedLooperThread(this);
        this.workerThread.start();
        // Busy-waits until the worker thread has created its handler, so postMessage and
        // awaitRequest never see a null handler. An interrupt is only printed and the wait goes
        // on.
        while (true) {
            DelayedLooperThread delayedLooperThread = this.workerThread;
            if (delayedLooperThread.handler != null) {
                return;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void connectTo(String str) {
        this.tcpConnected = false;
        this.connectStatus = 2;
        // 5 is reported while the connection is busy; 2 means still connecting or connect failed.
        if (this.connection.isOverLimit()) {
            this.connectStatus = 5;
            return;
        }
        InetSocketAddress inetSocketAddress = new InetSocketAddress(str, this.tcpPort);
        try {
            Socket socket = new Socket();
            this.socket = socket;
            // Fixed 7.5 s connect timeout; later reads use the configurable timeoutMillis instead.
            socket.connect(inetSocketAddress, 7500);
            // Request frames are small, so they are sent at once instead of being held back for
            // coalescing.
            this.socket.setTcpNoDelay(true);
            this.socket.setSoTimeout(this.timeoutMillis);
            this.inputStream = new DataInputStream(this.socket.getInputStream());
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            // A failed session open closes the socket, and its code is kept as connectStatus.
            int openSession = openSession();
            this.connectStatus = openSession;
            if (openSession != 0) {
                this.socket.close();
                return;
            }
            this.connectStatus = 0;
            this.tcpConnected = true;
        } catch (IOException unused) {
            this.connectStatus = 2;
            try {
                this.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void disconnect() {
        // Only a live session is closed. The close request is sent without waiting for a reply.
        if (this.tcpConnected) {
            closeSession();
            try {
                this.outputStream.close();
                DataInputStream dataInputStream = this.inputStream;
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                this.socket.close();
                this.socket = null;
            } catch (IOException unused) {
            }
            this.tcpConnected = false;
        }
    }

    private void fetchTagValue(ReadWriteRequest itemRequest, PanelBounds panelBounds, boolean z) {
        int maxStrLen;
        itemRequest.isText = false;
        itemRequest.isBool = false;
        int i = panelBounds.left;
        // Requested byte count: 4 for the 138 and 145 file types, 84 for strings, and otherwise
        // the words up to the sub-element. For example, margin 2 reads 6 bytes covering words 0 to
        // 2.
        if (i == 138 || i == 145) {
            maxStrLen = 4;
        } else if (i == 141) {
            maxStrLen = getMaxStrLen() + 2;
        } else {
            maxStrLen = (panelBounds.margin * 2) + 2;
        }
        beginPacket();
        this.sendBuffer.put((byte) -94);
        this.sendBuffer.put((byte) maxStrLen);
        putLength(panelBounds.top);
        this.sendBuffer.put((byte) panelBounds.left);
        putLength(panelBounds.width);
        // The two length fields count bytes after offsets 24 and 40 of the frame.
        this.sendBuffer.put((byte) 0);
        ByteBuffer byteBuffer = this.sendBuffer;
        byteBuffer.putShort(this.frameLengthPos, (short) (byteBuffer.position() - 24));
        ByteBuffer byteBuffer2 = this.sendBuffer;
        byteBuffer2.putShort(this.bodyLengthPos, (short) (byteBuffer2.position() - 40));
        itemRequest.status = sendPacket(false);
        if (itemRequest.status == 0) {
            // Response layout used here: the header status int sits at 8, the general status byte
            // at 42, the extended status byte at 53, and the data starts at 56.
            int i2 = this.sendBuffer.getInt(8);
            int i3 = this.sendBuffer.get(42);
            int i4 = this.sendBuffer.get(53);
            if (i2 != 0) {
                itemRequest.status = mapErrorCode(i2);
            } else if (i3 != 0) {
                itemRequest.status = 37;
            } else if (i4 != 0) {
                // The header status takes precedence over the general status, and the general
                // status over the extended one.
                itemRequest.status = bitTypeFor(i4, 0);
            }
        }
        if (itemRequest.status != 0) {
            return;
        }
        int i5 = itemRequest.data.dataType;
        if (i5 != 10) {
            if (i5 != 30) {
                if (i5 != 35) {
                    if (i5 != 40) {
                        if (i5 == 50) {
                            short s = this.sendBuffer.getShort(56);
                            // The bound keeps the byte swap below within the buffer. With an odd s
                            // the last swap touches index s + 58; for example, s = 5 swaps 58–59,
                            // 60–61 and 62–63.
                            if (s < 0 || s + 59 > this.sendBuffer.capacity()) {
                                itemRequest.text = "";
                                itemRequest.status = 21;
                                return;
                            }
                            // Characters arrive with each byte pair swapped, so they are swapped
                            // back in place before decoding.
                            for (int i6 = 0; i6 < s; i6 += 2) {
                                byte[] array = this.sendBuffer.array();
                                int i7 = i6 + 58;
                                byte b = array[i7];
                                byte[] array2 = this.sendBuffer.array();
                                byte[] array3 = this.sendBuffer.array();
                                int i8 = i7 + 1;
                                array2[i7] = array3[i8];
                                this.sendBuffer.array()[i8] = b;
                            }
                            try {
                                itemRequest.text = new String(this.sendBuffer.array(), 58, s, "UTF8").trim();
                                itemRequest.isText = true;
                            } catch (UnsupportedEncodingException unused) {
                                itemRequest.text = "";
                                itemRequest.status = 21;
                            }
                        }
                    } else {
                        itemRequest.value = this.sendBuffer.getFloat(56);
                    }
                } else {
                    itemRequest.value = this.sendBuffer.getInt(56);
                }
            } else {
                // Reads the addressed sub-element word. For example, margin 2 reads the short at
                // 60.
                itemRequest.value = this.sendBuffer.getShort((panelBounds.margin * 2) + 56);
            }
        } else {
            double d = 0.0d;
            // The 145 file type holds 32-bit words, so its bit can be 0–31; the others test a
            // 16-bit word.
            if (panelBounds.left == 145) {
                if ((this.sendBuffer.getInt(56) & (1 << panelBounds.height)) != 0) {
                    d = 1.0d;
                }
                itemRequest.value = d;
            } else {
                if ((this.sendBuffer.getShort(56 + (panelBounds.margin * 2)) & (1 << panelBounds.height)) != 0) {
                    d = 1.0d;
                }
                itemRequest.value = d;
            }
            itemRequest.isBool = true;
        }
        // The eight data bytes are kept because the next beginPacket overwrites sendBuffer.
        // valueBuffer is rewound so writeTag reads it from the start.
        if (z) {
            this.valueBuffer.rewind();
            this.sendBuffer.position(56);
            this.valueBuffer.putLong(this.sendBuffer.getLong());
            this.valueBuffer.rewind();
        }
    }

    private int sendPacket(boolean z) {
        try {
            // The whole request up to the current position is sent. With z set, no reply is read;
            // only closeSession does this.
            this.outputStream.write(this.sendBuffer.array(), 0, this.sendBuffer.position());
            this.outputStream.flush();
            if (z) {
                return 0;
            }
            this.sendBuffer.rewind();
            this.responseLength = 0;
            this.responseEnd = 0;
            DataInputStream dataInputStream = this.inputStream;
            if (dataInputStream == null) {
                return 7;
            }
            try {
                // The 24-byte header is read first, and its length field at offset 2 says how many
                // more bytes follow.
                dataInputStream.readFully(this.sendBuffer.array(), 0, 24);
                int i = this.sendBuffer.getShort(2);
                // The length is signed, and the payload must fit after the header: at most 488
                // bytes.
                if (i < 0 || i > this.sendBuffer.capacity() - 24) {
                    throw new IOException("Invalid response length");
                }
                this.responseLength = i;
                this.inputStream.readFully(this.sendBuffer.array(), 24, i);
                this.responseEnd = this.responseLength + 24;
                return 0;
            } catch (IOException unused) {
                try {
                    this.inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                this.inputStream = null;
                return 7;
            }
        } catch (IOException unused2) {
            // 6 means the write failed, 7 that the reply could not be read.
            return 6;
        }
    }

    private void beginPacket() {
        this.sendBuffer.rewind();
        this.sendBuffer.putShort((short) 111);
        // The frame length is patched here later, once the request size is known.
        this.frameLengthPos = this.sendBuffer.position();
        this.sendBuffer.putShort((short) 0);
        this.sendBuffer.putInt(this.sessionId);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putLong(0L);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putShort((short) 0);
        this.sendBuffer.putShort((short) 2);
        this.sendBuffer.putShort((short) 0);
        this.sendBuffer.putShort((short) 0);
        this.sendBuffer.putShort((short) 178);
        // The body length is patched here later and counts bytes from offset 40.
        this.bodyLengthPos = this.sendBuffer.position();
        this.sendBuffer.putShort((short) 0);
        this.sendBuffer.put((byte) 76);
        this.sendBuffer.put((byte) 2);
        this.sendBuffer.put((byte) 32);
        this.sendBuffer.put((byte) 103);
        this.sendBuffer.put((byte) 36);
        this.sendBuffer.put((byte) 1);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 1);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 0);
        this.sendBuffer.put((byte) 15);
        this.sendBuffer.put((byte) 0);
        // The counter wraps from 32767 to -32768 and is written as two bytes either way.
        this.sendBuffer.putShort(this.requestCounter);
        this.requestCounter = (short) (this.requestCounter + 1);
    }

    // Appends to static lists, so a second call would duplicate every entry. The writable list has
    // no STRING entry.
    static void initTypeLists() {
        List list = typeChoices;
        list.add(new Pair(30, "INT 16 bit"));
        list.add(new Pair(10, "BOOL"));
        list.add(new Pair(35, "LONG 32 bit"));
        list.add(new Pair(40, "FLOAT"));
        list.add(new Pair(50, "STRING"));
        List list2 = writableTypeChoices;
        list2.add(new Pair(30, "INT 16 bit"));
        list2.add(new Pair(10, "BOOL"));
        list2.add(new Pair(35, "LONG 32 bit"));
        list2.add(new Pair(40, "FLOAT"));
    }

    // Parses an address of the form <type><file>:<element>[.<sub>][/<bit>]; returns null when it is
    // malformed or does not suit the requested data type.
    private PanelBounds parseTagAddress(String str, int i) {
        if (str == null) {
            return null;
        }
        String trimmed = str.trim();
        // Integer.parseInt would accept a leading sign, so rejecting "+" and "-" keeps every
        // number unsigned.
        if (trimmed.contains("+") || trimmed.contains("-")) {
            return null;
        }
        PanelBounds panelBounds = new PanelBounds(this);
        int length = trimmed.length();
        int typeIndex = 0;
        int fileType = 0;
        int prefixLength = 0;
        while (typeIndex < TYPE_CODES.length) {
            // Math.min keeps substring in range for inputs shorter than the prefix. An empty
            // string matches no prefix and returns null.
            int candidateLength = Math.min(length, PREFIX_LENGTHS[typeIndex]);
            if (trimmed.substring(0, candidateLength).equalsIgnoreCase(TYPE_NAMES[typeIndex])) {
                fileType = TYPE_CODES[typeIndex];
                prefixLength = candidateLength;
                break;
            }
            typeIndex++;
        }
        if (fileType == 0) {
            return null;
        }
        int colon = trimmed.indexOf(":");
        if (colon == -1) {
            return null;
        }
        String fileNumberText = trimmed.substring(prefixLength, colon);
        int fileNumber;
        // These three types have a fixed file number and must not give one. For example, "O:3"
        // uses file 0, "I:3" file 1 and "S:3" file 2.
        if (fileType == 139) {
            if (fileNumberText.length() != 0) {
                return null;
            }
            fileNumber = 0;
        } else if (fileType == 140) {
            if (fileNumberText.length() != 0) {
                return null;
            }
            fileNumber = 1;
        } else if (fileType == 132) {
            if (fileNumberText.length() != 0) {
                return null;
            }
            fileNumber = 2;
        } else {
            try {
                fileNumber = Integer.parseInt(fileNumberText);
            } catch (Exception unused) {
                return null;
            }
            // An empty or non-numeric file number fails parseInt and returns null.
            if (fileNumber > 255) {
                return null;
            }
        }
        int slash = trimmed.indexOf("/");
        boolean hasBit;
        if (slash == -1) {
            slash = trimmed.length();
            hasBit = false;
        } else {
            hasBit = true;
        }
        if (hasBit && !ALLOWS_SUFFIX[typeIndex]) {
            return null;
        }
        // Only these types accept the "element.sub" form, for example "T4:2.ACC", which gives
        // element 2 and sub-element 2.
        boolean hasSubElement = fileType == 134 || fileType == 135 || fileType == 136 || fileType == 140 || fileType == 139;
        String elementText = trimmed.substring(colon + 1, slash);
        int element;
        boolean hasDot;
        int subElement;
        try {
            element = Integer.parseInt(elementText);
            hasDot = false;
            subElement = 0;
        } catch (Exception unused) {
            if (!hasSubElement) {
                return null;
            }
            String[] parts = elementText.split("\\.");
            if (parts.length != 2) {
                return null;
            }
            try {
                element = Integer.parseInt(parts[0]);
            } catch (Exception unused2) {
                return null;
            }
            if (fileType == 134 || fileType == 135) {
                if (parts[1].equalsIgnoreCase("ACC")) {
                    subElement = 2;
                } else if (parts[1].equalsIgnoreCase("PRE")) {
                    subElement = 1;
                } else {
                    return null;
                }
            } else if (fileType == 136) {
                if (parts[1].equalsIgnoreCase("LEN")) {
                    subElement = 1;
                } else if (parts[1].equalsIgnoreCase("POS")) {
                    subElement = 2;
                } else {
                    return null;
                }
            } else if (parts[1].equalsIgnoreCase("0")) {
                subElement = 0;
            } else if (parts[1].equalsIgnoreCase("1")) {
                subElement = 1;
            } else if (parts[1].equalsIgnoreCase("2")) {
                subElement = 2;
            } else if (parts[1].equalsIgnoreCase("3")) {
                subElement = 3;
            } else {
                return null;
            }
            hasDot = true;
        }
        if (element > 255) {
            return null;
        }
        String bitText = trimmed.substring(Math.min(slash + 1, trimmed.length()), trimmed.length());
        int bit;
        // Without a dot, the 134, 135 and 136 types need a bit mnemonic, so "T4:2" alone is
        // rejected while "T4:2/DN" gives bit 13.
        if (fileType == 134 && !hasDot) {
            if (bitText.equalsIgnoreCase("EN")) {
                bit = 15;
            } else if (bitText.equalsIgnoreCase("TT")) {
                bit = 14;
            } else if (bitText.equalsIgnoreCase("DN")) {
                bit = 13;
            } else {
                return null;
            }
        } else if (fileType == 135 && !hasDot) {
            if (bitText.equalsIgnoreCase("CU")) {
                bit = 15;
            } else if (bitText.equalsIgnoreCase("CD")) {
                bit = 14;
            } else if (bitText.equalsIgnoreCase("DN")) {
                bit = 13;
            } else if (bitText.equalsIgnoreCase("OV")) {
                bit = 12;
            } else if (bitText.equalsIgnoreCase("UN")) {
                bit = 11;
            } else if (bitText.equalsIgnoreCase("UA")) {
                bit = 10;
            } else {
                return null;
            }
        } else if (fileType == 136 && !hasDot) {
            if (bitText.equalsIgnoreCase("EN")) {
                bit = 15;
            } else if (bitText.equalsIgnoreCase("EU")) {
                bit = 14;
            } else if (bitText.equalsIgnoreCase("DN")) {
                bit = 13;
            } else if (bitText.equalsIgnoreCase("EM")) {
                bit = 12;
            } else if (bitText.equalsIgnoreCase("ER")) {
                bit = 11;
            } else if (bitText.equalsIgnoreCase("UL")) {
                bit = 10;
            } else if (bitText.equalsIgnoreCase("IN")) {
                bit = 9;
            } else if (bitText.equalsIgnoreCase("FD")) {
                bit = 8;
            } else {
                return null;
            }
        } else {
            try {
                bit = Integer.parseInt(bitText);
            } catch (Exception unused) {
                if (hasBit) {
                    return null;
                }
                // -1 marks a whole-word address with no bit.
                bit = -1;
            }
            if (bit >= (fileType == 145 ? 32 : 16)) {
                return null;
            }
        }
        // BOOL needs a bit and every other type forbids one. Floats, longs and strings are tied
        // one-to-one to the 138, 145 and 141 file types.
        if (i == 10 && bit == -1) {
            return null;
        }
        if (i == 40 && fileType != 138) {
            return null;
        }
        if (i == 35 && fileType != 145) {
            return null;
        }
        if (i == 50 && fileType != 141) {
            return null;
        }
        if (i != 10 && bit != -1) {
            return null;
        }
        if (i != 40 && fileType == 138) {
            return null;
        }
        if (i != 50 && fileType == 141) {
            return null;
        }
        // Result fields: left is the file type code, top the file number, width the element,
        // height the bit (-1 for none) and margin the sub-element.
        panelBounds.left = fileType;
        panelBounds.top = fileNumber;
        panelBounds.width = element;
        panelBounds.height = bit;
        panelBounds.margin = subElement;
        return panelBounds;
    }

    private void putLength(int i) {
        // Values up to 254 take one byte; larger ones are 0xFF followed by a little-endian short.
        // For example, 300 becomes FF 2C 01 and 255 becomes FF FF 00.
        if (i <= 254) {
            this.sendBuffer.put((byte) (i & 255));
        } else {
            this.sendBuffer.put((byte) -1);
            this.sendBuffer.putShort((short) i);
        }
    }

    private void readTags(int i, int i2) {
        boolean z = false;
        // First pass: fetch every value in the batch. The results are dispatched only in the
        // second loop.
        for (int i3 = 0; i3 < i2; i3++) {
            ReadWriteRequest request = AbstractDataView.getRequest(i + i3);
            PanelBounds panelBounds = (PanelBounds) this.addressCache.get(request.data.id);
            if (panelBounds == null) {
                ControlState controlState = request.data;
                panelBounds = parseTagAddress(controlState.deviceAddress, controlState.dataType);
                if (panelBounds == null) {
                    // A failed parse is not cached, so the address is parsed again on every poll.
                    request.status = 3;
                    continue;
                }
                this.addressCache.put(request.data.id, panelBounds);
            }
            if (!isConnected()) {
                request.status = this.connectStatus;
            } else {
                fetchTagValue(request, panelBounds, false);
            }
        }
        for (int i4 = 0; i4 < i2; i4++) {
            ReadWriteRequest request2 = AbstractDataView.getRequest(i + i4);
            // One timer-type error anywhere in the batch is enough to schedule the auto-hide.
            if (!z && isTimerType(request2.status)) {
                z = true;
            }
            dispatchRequest(request2, false);
        }
        if (z) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

    private int openSession() {
        this.sendBuffer.rewind();
        this.sendBuffer.putShort((short) 101);
        this.sendBuffer.putShort((short) 4);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putLong(this.handshakeKey);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putShort((short) 1);
        this.sendBuffer.putShort((short) 0);
        if (sendPacket(false) != 0) {
            disconnect();
            return 38;
        }
        // A non-zero header status aborts the open; otherwise the session id from the reply is
        // used in every later frame.
        int i = this.sendBuffer.getInt(8);
        if (i != 0) {
            disconnect();
            return mapErrorCode(i);
        }
        this.sessionId = this.sendBuffer.getInt(4);
        return 0;
    }

    final void showTestResult(int i) {
        Context appContext = SuppApplication.getAppContext();
        if (i == 0) {
            new MessageDialog2(this.appInstance.getPropsActivity(), this.context.getString(R.string.connection_test), String.format("%s %s", appContext.getString(R.string.conn_test_succesful), this.address), R.drawable.ic_custom_ok, true, true, -1).show();
            return;
        }
        GalleryImageUtils.beepLong();
        new MessageDialog2(this.appInstance.getPropsActivity(), this.context.getString(R.string.connection_test), String.format(Locale.UK, "%s %s, error : %d", appContext.getString(R.string.conn_test_failed), this.address, Integer.valueOf(i)), R.drawable.ic_custom_cancel, true, true, -1).show();
    }

    private void finishTag(ReadWriteRequest itemRequest) {
        if (isTimerType(itemRequest.status)) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
        dispatchRequest(itemRequest, true);
    }

    private void closeSession() {
        this.sendBuffer.rewind();
        this.sendBuffer.putShort((short) 102);
        this.sendBuffer.putShort((short) 4);
        this.sendBuffer.putInt(this.sessionId);
        this.sendBuffer.putInt(0);
        this.sendBuffer.putLong(this.handshakeKey);
        this.sendBuffer.putInt(0);
        sendPacket(true);
    }

    // Bit and sub-element writes read the current words first so that only the addressed part changes.
    private void writeTag(ReadWriteRequest itemRequest, PanelBounds panelBounds) {
        itemRequest.isText = false;
        itemRequest.isBool = false;
        if (!isConnected()) {
            itemRequest.status = this.connectStatus;
            finishTag(itemRequest);
            return;
        }
        int fileType = panelBounds.left;
        boolean hasSubElement = fileType == 134 || fileType == 135 || fileType == 136 || fileType == 140 || fileType == 139;
        boolean readFirst = itemRequest.data.dataType == 10 || hasSubElement;
        if (readFirst) {
            double numValue = itemRequest.value;
            fetchTagValue(itemRequest, panelBounds, true);
            // fetchTagValue overwrites numValue with the value read, so the value to write is
            // restored here.
            itemRequest.value = numValue;
            if (itemRequest.status != 0) {
                finishTag(itemRequest);
                return;
            }
        }
        beginPacket();
        // The data-size byte is a placeholder, patched at the end once the payload is built.
        this.sendBuffer.put((byte) -86);
        int sizePos = this.sendBuffer.position();
        int dataSize = 2;
        this.sendBuffer.put((byte) 2);
        putLength(panelBounds.top);
        this.sendBuffer.put((byte) panelBounds.left);
        putLength(panelBounds.width);
        this.sendBuffer.put((byte) 0);
        int dataStart = this.sendBuffer.position();
        int dataType = itemRequest.data.dataType;
        if (dataType == 10) {
            if (panelBounds.left != 145) {
                if (readFirst) {
                    // The whole 8-byte copy is put first, and the addressed word is then replaced.
                    // Repositioning afterwards cuts the payload to words 0 through margin, so the
                    // words before it go back unchanged.
                    this.sendBuffer.putLong(this.valueBuffer.getLong());
                }
                short word = this.valueBuffer.getShort(panelBounds.margin * 2);
                // For example, word 0x0005 with bit 1 set becomes 0x0007; with bit 2 cleared it
                // becomes 0x0001.
                short newWord = (short) (itemRequest.value == 0.0d ? word & ~(1 << panelBounds.height) : word | (1 << panelBounds.height));
                this.sendBuffer.putShort((panelBounds.margin * 2) + dataStart, newWord);
                dataSize = 2 + (panelBounds.margin * 2);
                this.sendBuffer.position(dataStart + dataSize);
            } else {
                // Relative read from position 0, since fetchTagValue left valueBuffer rewound.
                // readFirst is always true for BOOL, so the word is fresh.
                int longWord = this.valueBuffer.getInt();
                int newLongWord = itemRequest.value == 0.0d ? ~(1 << panelBounds.height) & longWord : (1 << panelBounds.height) | longWord;
                this.sendBuffer.putInt(newLongWord);
                dataSize = 4;
            }
        } else if (dataType == 30) {
            if (readFirst) {
                this.sendBuffer.putLong(this.valueBuffer.getLong());
            }
            this.sendBuffer.putShort((panelBounds.margin * 2) + dataStart, (short) (int) itemRequest.value);
            dataSize = 2 + (panelBounds.margin * 2);
            this.sendBuffer.position(dataStart + dataSize);
        } else if (dataType == 35) {
            this.sendBuffer.putInt((int) itemRequest.value);
            dataSize = 4;
        } else if (dataType == 40) {
            this.sendBuffer.putFloat((float) itemRequest.value);
            dataSize = 4;
        } else if (dataType == 50) {
            int length = itemRequest.text.getBytes().length;
            // The byte count is rounded up to even and the pad byte is zero. For example, "ABC" is
            // sent as B A 0 C with length 3.
            int paddedLength = ((length + 1) / 2) * 2;
            byte[] bytes = new byte[paddedLength];
            System.arraycopy(itemRequest.text.getBytes(), 0, bytes, 0, length);
            // Characters are sent with each byte pair swapped.
            for (int j = 0; j < paddedLength; j += 2) {
                byte b = bytes[j];
                bytes[j] = bytes[j + 1];
                bytes[j + 1] = b;
            }
            dataSize = 2 + paddedLength;
            this.sendBuffer.putShort((short) length);
            this.sendBuffer.put(bytes);
        }
        // dataSize is stored in a single byte.
        this.sendBuffer.put(sizePos, (byte) dataSize);
        ByteBuffer byteBuffer = this.sendBuffer;
        byteBuffer.putShort(this.frameLengthPos, (short) (byteBuffer.position() - 24));
        ByteBuffer byteBuffer2 = this.sendBuffer;
        byteBuffer2.putShort(this.bodyLengthPos, (short) (byteBuffer2.position() - 40));
        itemRequest.status = sendPacket(false);
        if (itemRequest.status == 0) {
            int status = this.sendBuffer.getInt(8);
            int generalStatus = this.sendBuffer.get(42);
            int extendedStatus = this.sendBuffer.get(53);
            if (status != 0) {
                itemRequest.status = mapErrorCode(status);
            } else if (generalStatus != 0) {
                itemRequest.status = 37;
            } else if (extendedStatus != 0) {
                itemRequest.status = bitTypeFor(extendedStatus, this.sendBuffer.get(56));
            }
        }
        finishTag(itemRequest);
    }

    @Override
    protected void handleMessage(Message message, Handler handler) {
        int i = message.what;
        if (i != 15) {
            if (i != 20) {
                if (i != 25) {
                    if (i == 85) {
                        // Drops queued duplicate polls for the same object, so a slow cycle does
                        // not pile up reads.
                        handler.removeMessages(85, message.obj);
                        readTags(message.arg1, message.arg2);
                        return;
                    } else if (i == 90) {
                        ReadWriteRequest request = AbstractDataView.getRequest(message.arg1);
                        handler.removeMessages(90, message.obj);
                        ControlState controlState = request.data;
                        // Writes parse the address afresh instead of using the cache.
                        PanelBounds parseTagAddress = parseTagAddress(controlState.deviceAddress, controlState.dataType);
                        if (parseTagAddress == null) {
                            request.status = 3;
                            dispatchRequest(request, true);
                            return;
                        }
                        writeTag(request, parseTagAddress);
                        return;
                    } else if (i != 95) {
                        return;
                    }
                    // After quitting the looper, execution falls through to the stop branch below,
                    // so the connection is also closed and a status refresh is posted.
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                } else {
                    // Connection test: connect, report the result with message 30, then close
                    // again. A test never leaves the connection open.
                    handler.removeMessages(25);
                    if (isConnected()) {
                        disconnect();
                    }
                    connectTo(this.address);
                    Message message2 = new Message();
                    message2.what = 30;
                    message2.arg1 = isConnected() ? 1 : 0;
                    this.renderer.sendMessage(message2);
                    if (isConnected()) {
                        disconnect();
                        return;
                    }
                    return;
                }
            } else {
                // Reconnect: the status first shows "trying", and the cache is cleared so
                // addresses are parsed again. The status refresh comes at once on success, or
                // after 500 ms otherwise.
                Message message3 = new Message();
                message3.what = 1004;
                this.renderer.sendMessage(message3);
                handler.removeMessages(20);
                this.addressCache.clear();
                if (isConnected()) {
                    disconnect();
                }
                connectTo(this.address);
                Message message4 = new Message();
                message4.what = 1002;
                this.renderer.sendMessageDelayed(message4, isConnected() ? 0 : 500);
                return;
            }
        }
        // Stops polling: pending reconnects and reads are dropped before disconnecting.
        handler.removeMessages(15);
        handler.removeMessages(85);
        disconnect();
        Message message5 = new Message();
        message5.what = 1002;
        this.renderer.sendMessage(message5);
    }

    @Override
    protected void handleWeakMessage(Message message, WeakReference weakReference) {
        EipmlConnection eipmlConnection = (EipmlConnection) weakReference.get();
        int i = message.what;
        if (i != 30) {
            if (i != 1002) {
                if (i != 1003) {
                    if (i != 1004) {
                        return;
                    }
                    eipmlConnection.disconnectedText = eipmlConnection.context2.getString(R.string.trying);
                    eipmlConnection.invalidate();
                    return;
                }
                // arg1 is in tenths of a percent. For example, 537 shows as "53.7%".
                eipmlConnection.usageText = String.format(eipmlConnection.context2.getString(R.string.usage) + " %.1f", Double.valueOf(message.arg1 / 10.0d)) + "%";
                eipmlConnection.invalidate();
                return;
            }
            if (eipmlConnection.isConnected()) {
                eipmlConnection.disconnectedText = eipmlConnection.context2.getString(R.string.connected);
            } else {
                eipmlConnection.disconnectedText = eipmlConnection.context2.getString(R.string.disconnected);
            }
            eipmlConnection.invalidate();
            return;
        }
        // Reports connectStatus from the last connect attempt. The disconnect after a test does
        // not change it.
        this.callback.onIndexSelected(this.connectStatus);
    }

    @Override
    public String getGroupName(int i) {
        return i == 2 ? this.context2.getString(R.string.connection_group_name) : super.getGroupName(i);
    }

    @Override
    public View createPropertyView(int i, Activity activity) {
        return i == 2 ? inflatePropertiesView(activity, i) : super.createPropertyView(i, activity);
    }

    public View inflatePropertiesView(Activity activity, int i) {
        View inflate = activity.getLayoutInflater().inflate(R.layout.propseipmlconn_child, null);
        EditText editText = (EditText) inflate.findViewById(R.id.inpConnName);
        EditText editText2 = (EditText) inflate.findViewById(R.id.inpUrl);
        EditText editText3 = (EditText) inflate.findViewById(R.id.inpTcpPort);
        CheckBox checkBox = (CheckBox) inflate.findViewById(R.id.chkConnHide);
        TextView textView = (TextView) inflate.findViewById(R.id.txtConnHide);
        TextView textView2 = (TextView) inflate.findViewById(R.id.txtConnHideHelp);
        EditText editText4 = (EditText) inflate.findViewById(R.id.inpTimeout);
        Button button = (Button) inflate.findViewById(R.id.btnUndoEIPML);
        Button button2 = (Button) inflate.findViewById(R.id.btnTestEIPML);
        editText.setText(this.connName);
        editText2.setText(this.address);
        editText3.setText(String.format(Locale.UK, "%d", Integer.valueOf(this.tcpPort)));
        checkBox.setChecked(this.connected);
        editText4.setText(String.format(Locale.UK, "%d", Integer.valueOf(this.timeoutMillis)));
        // Snapshot of the shown values, used to detect edits and to undo them. Undo starts
        // disabled.
        this.editConnName = this.connName;
        this.editAddress = this.address;
        this.editPortText = editText3.getText().toString();
        this.editConnHide = this.connected;
        this.subtitle = editText4.getText().toString();
        button.setEnabled(false);
        button2.setEnabled(!this.enabled);
        CheckBoxToggleListener checkBoxToggleListener = new CheckBoxToggleListener(this, checkBox);
        textView.setOnClickListener(checkBoxToggleListener);
        textView2.setOnClickListener(checkBoxToggleListener);
        registerListener(i, new ConnectionSaveValidator(this, editText3, editText4, activity, editText, this, inflate, editText2, checkBox));
        SettingsChangeWatcher2 watcher = new SettingsChangeWatcher2(this, button, editText, editText2, editText3, checkBox, editText4);
        editText.addTextChangedListener(watcher);
        editText2.addTextChangedListener(watcher);
        editText3.addTextChangedListener(watcher);
        editText4.addTextChangedListener(watcher);
        checkBox.setOnCheckedChangeListener(new CheckChangeTextRefresher(this, watcher));
        button.setOnClickListener(new ResetFieldsClickListener4(this, editText, editText2, editText3, checkBox, editText4, button));
        button2.setOnClickListener(new SendMessageClickListener(this, i, button2));
        this.callback = new ValueCallback(this, button2);
        return inflate;
    }

    @Override
    public void loadState(JSONObject jSONObject) {
        super.loadState(jSONObject);
        try {
            this.connName = jSONObject.getString("connectionname");
        } catch (JSONException unused) {
        }
        try {
            this.address = jSONObject.getString("address");
        } catch (JSONException unused2) {
        }
        try {
            this.tcpPort = jSONObject.getInt("tcpport");
        } catch (JSONException unused3) {
        }
        try {
            this.connected = jSONObject.getBoolean("connhide");
        } catch (JSONException unused4) {
        }
        try {
            this.timeoutMillis = jSONObject.getInt("timeout");
        } catch (JSONException unused5) {
            this.timeoutMillis = 2000;
        }
    }

    @Override
    public void awaitRequest(ReadWriteRequest itemRequest) {
        // The write runs on the worker thread; arg1 carries the request index.
        Message message = new Message();
        message.what = 90;
        message.obj = itemRequest.data;
        message.arg1 = itemRequest.index;
        this.workerThread.handler.sendMessage(message);
        super.awaitRequest(itemRequest);
    }

    @Override
    public List getDataTypes(boolean z) {
        return z ? typeChoices : writableTypeChoices;
    }

    @Override
    public void scheduleValues(int i, int i2, Object obj) {
        // arg1 is the first request index and arg2 the batch size, as read by readTags.
        Message message = new Message();
        message.what = 85;
        message.obj = obj;
        message.arg1 = i;
        message.arg2 = i2;
        this.workerThread.handler.sendMessage(message);
    }

    @Override
    public void setDefaultValues(boolean z) {
        this.top = 0;
        this.left = 0;
        if (!z) {
            this.width = GalleryImageUtils.dpToPx(110);
        } else {
            this.width = this.context2.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        }
        this.height = this.width / 2;
        applyLayoutParams();
        setBorderType(102);
        setBackColor(-16776961);
    }

    @Override
    public void saveState(JSONObject jSONObject, boolean z) {
        super.saveState(jSONObject, z);
        try {
            jSONObject.put("connectionname", this.connName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            jSONObject.put("address", this.address);
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            jSONObject.put("tcpport", this.tcpPort);
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        try {
            jSONObject.put("connhide", this.connected);
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        try {
            jSONObject.put("timeout", this.timeoutMillis);
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    // Errors that schedule the auto-hide instead of cancelling it: 2 for a failed connect, 6 and 7
    // for socket send and receive failures, and the mapped 43 and 46.
    private boolean isTimerType(int i) {
        return i == 2 || i == 43 || i == 46 || i == 6 || i == 7;
    }

    private static int bitTypeFor(int i, int i2) {
        // A non-zero low nibble wins. For example, 0x23 gives 42; only a zero low nibble falls
        // back to the high nibble, and 0x00 gives 0.
        int i3 = i & 15;
        if (i3 == 1) {
            return 40;
        }
        if (i3 == 2) {
            return 41;
        }
        if (i3 == 3) {
            return 42;
        }
        if (i3 == 4) {
            return 43;
        }
        if (i3 == 5) {
            return 44;
        }
        if (i3 == 6) {
            return 45;
        }
        if (i3 == 7) {
            return 46;
        }
        if (i3 == 8) {
            return 47;
        }
        if (i3 >= 9 && i3 <= 15) {
            return 48;
        }
        switch (i & 240) {
            case 16:
                return 50;
            case 32:
                return 51;
            case 48:
                return 52;
            case 64:
                return 53;
            case 80:
                return 54;
            case 96:
                return 55;
            case 112:
                return 56;
            case 128:
                return 57;
            case 144:
                return 58;
            case 160:
                return 59;
            case 176:
                return 60;
            case 192:
                return 61;
            case 208:
                return 63;
            case 224:
                return 63;
            case 240:
                // fetchTagValue passes 0 here, so a read always gets 62; a write passes the first
                // response data byte.
                return i2 == 11 ? 64 : 62;
            default:
                return 0;
        }
    }

    // Maps the header status: 1–3 become 30–32, 100 becomes 33, 101 becomes 34, 105 becomes 35,
    // and anything else non-zero becomes 36.
    public static int mapErrorCode(int i) {
        if (i == 0) {
            return 0;
        }
        if (i == 1) {
            return 30;
        }
        if (i == 2) {
            return 31;
        }
        if (i == 3) {
            return 32;
        }
        if (i == 100) {
            return 33;
        }
        if (i != 101) {
            return i != 105 ? 36 : 35;
        }
        return 34;
    }

    @Override
    public boolean isValidAddress(String str, int i) {
        return parseTagAddress(str, i) != null;
    }

    @Override
    public boolean isNumericType(int i) {
        return i == 30 || i == 35 || i == 40;
    }

    @Override
    public boolean isBoolType(int i) {
        return i == 10;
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
        return this.context.getString(R.string.eipmlconn_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return this.context.getString(R.string.eipmlconn_newcontrol_help);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_connection;
    }

    @Override
    public int getMaxStrLen() {
        return 82;
    }

    @Override
    public int getPropGroupCount() {
        return 3;
    }

    @Override
    public int getPropGroupToExpand() {
        int i = lastPropGroupEdited;
        return i != -1 ? i : 2;
    }

    @Override
    public String getRealClassName() {
        return "EIPMLConnection";
    }

    @Override
    public boolean isStringType(int i) {
        return i == 50;
    }

    @Override
    public void showAddressHelp() {
        new TextDialog(this.appInstance.getPropsActivity(), this.context2.getString(R.string.eipml_address_help_title), this.context2.getString(R.string.eipml_address_help)).show();
    }

    @Override
    public double getMaxValue(int i) {
        // BOOL spans 0 to 1; INT, LONG and FLOAT use the full signed 16-bit, signed 32-bit and
        // float ranges. STRING gets 0.
        if (i != 10) {
            if (i == 30) {
                return 32767.0d;
            }
            if (i != 35) {
                return i != 40 ? 0.0d : 3.4028234663852886E38d;
            }
            return 2.147483647E9d;
        }
        return 1.0d;
    }

    @Override
    public void setLastPropGroupEdited(int i) {
        lastPropGroupEdited = i;
    }

    @Override
    public boolean isReadOnly(ControlState controlState) {
        return false;
    }

    @Override
    public double getMinValue(int i) {
        if (i != 30) {
            if (i != 35) {
                return i != 40 ? 0.0d : -3.4028234663852886E38d;
            }
            return -2.147483648E9d;
        }
        return -32768.0d;
    }
}
