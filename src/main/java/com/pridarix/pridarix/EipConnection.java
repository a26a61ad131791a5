/*
 * Reads and writes tags on a PLC over EtherNet/IP and gives the user a form to edit the connection
 * settings. All network work runs on a worker thread. handleMessage takes read (85), write (90),
 * reconnect (20), test (25) and stop (15, 95) messages, and posts status messages back to the
 * renderer, where handleWeakMessage updates the view text. Connecting registers a session and then
 * opens a connection with ForwardOpen. Each read or write is built as a connected frame in one
 * shared little-endian buffer, and sendFrame overwrites that buffer with the reply, so each reply
 * must be parsed before the next frame is built. Tag addresses are parsed into ListHolder segment
 * lists, cached per control id, and read in Multiple Service Packets of up to 12 tags, with a
 * fallback to one request per tag. Results go into ReadWriteRequest fields and are passed on
 * through dispatchRequest, while the rest of the class supplies value ranges, type lists, the
 * settings form and JSON persistence.
 */
package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.BufferUnderflowException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.dialog.MessageDialog2;
import app.dialog.TextDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class EipConnection extends AbstractDataView
{
    /**
     * Set by buildPropertiesView to the values the settings form starts with, so they hold the
     * settings as they were before the user began editing.
     */
    String editedName, editedAddress, editedPort, editedSlot;
    boolean editedConnHide, editedMicro800;
    String address;
    int tcpPort;
    byte reservedByte = 0;


    /**
     * Pairs of type code and label returned by getDataTypes(true): the basic list plus 218 STRING.
     * Both lists are static and stay empty until initTypes runs, and each call of initTypes
     * appends another full set.
     */
    private static final List allDataTypes = new ArrayList();

    /**
     * Only BOOL and the numeric types; the label list offered when strings are not wanted.
     */
    private static final List basicDataTypes = new ArrayList();

    /**
     * Capacity of the shared buffer; sendFrame rejects any reply whose payload is larger than this
     * minus the 24-byte header, that is above 16360 bytes.
     */
    private static int bufferSize = 16384;
    /**
     * Holds one frame at a time: each request is built from index 0 and sent from 0 to position,
     * and the reply is read into the same array. Reply fields are then taken with absolute gets at
     * fixed offsets.
     */
    private ByteBuffer buffer;
    /**
     * Maps a control's data id to its parsed tag path, so readTags parses each address only once;
     * message 20 clears it so that changed addresses are parsed again.
     */
    private Map tagTypeCache;

    /**
     * Created in connect2 and closed by disconnect or closeSocket. sendFrame sets socketInput to
     * null after a failed read, and from then on every sendFrame returns 7 until connect2 opens
     * new streams.
     */
    private Socket socket;
    private DataInputStream socketInput;
    private DataOutputStream socketOutput;

    /**
     * What isConnected reports: it becomes true only at the end of a fully successful connect2 and
     * is cleared by disconnect or at the start of the next connect2.
     */
    private boolean tcpConnected;

    SuppApplication app4;

    /**
     * Session handle taken from the registration reply at offset 4 and written into every later
     * encapsulation header.
     */
    private int sessionId;
    /**
     * Connection id read from the ForwardOpen reply at offset 44; writeConnectedHeader puts it
     * into the address item of every read and write.
     */
    private int connectionId;
    /**
     * Sequence count for connected requests; writeConnectedHeader writes it and then increments
     * it, wrapping within short range.
     */
    private short requestCounter;
    // sender context of the encapsulation header (8 bytes)
    private static byte[] senderId = "hmiagent".getBytes();
    /**
     * Connection serial drawn at random by writeForwardOpen; writeForwardClose sends the same
     * value together with vendorId and originatorSerial, so the close names the connection that
     * was opened.
     */
    private short randomId;
    /**
     * Byte length of the last reply including its 24-byte header, or 0 after a failed or skipped
     * read; reply parsing checks every offset against it.
     */
    private int frameLength;
    private short vendorId;
    private int originatorSerial;
    /**
     * Allows multi-tag reads while true. sendReadRequests clears it when a Multiple Service Packet
     * is answered with general status 8, and connect2 sets it again.
     */
    private boolean isActive;

    /**
     * The 16-bit encapsulation length field of the last reply, read unsigned.
     */
    private int payloadLength;

    /**
     * Selects the Micro800 variant: a route path without a backplane port segment, 8-bit string
     * lengths, a 255-byte string limit and no structured string replies. slot is used in the route
     * path only when this is false.
     */
    boolean micro800;
    int slot;

    /**
     * Static, so every instance shares it: the property group last edited, which
     * getPropGroupToExpand returns in place of the default group 2.
     */
    private static int lastPropGroupEdited = -1;

    /**
     * Parallel lists filled by readTags, holding the parsed path and the request index at the same
     * position; sendReadRequests walks both with one index.
     */
    private ArrayList pendingPaths;
    private ArrayList pendingHandles;
    /**
     * Records whether the last read round used Multiple Service Packets; the usage text then gets
     * a trailing " m".
     */
    private boolean multiRequest;
    /**
     * Result code of the last connect attempt, 0 on success; readTags and writeValue report it
     * while disconnected, and the test callback receives it.
     */
    private int lastError;
    /**
     * Set when a STRING read is answered with type 208; writeValue then sends 208 as the string
     * type on Micro800.
     */
    private boolean stringTypeOverride;

    /**
     * Busy-waits until the worker thread has created its handler, so scheduleValues and awaitRequest
     * can post to it as soon as the constructor returns. The buffer is little-endian, as
     * EtherNet/IP requires.
     */
    public EipConnection(Context context, AppState appState)
    {
        super(context, appState);

        multiRequest = false;
        lastError = 0;
        stringTypeOverride = false;
        reservedByte = 0;
        app4 = SuppApplication.getInstance();
        buffer = ByteBuffer.allocate(EipConnection.bufferSize);
        tagTypeCache = new TreeMap();
        socket = null;
        socketInput = null;
        socketOutput = null;
        tcpConnected = false;
        sessionId = 0;
        // Start value of the connected sequence count; vendorId and originatorSerial identify this
        // client in ForwardOpen and ForwardClose.
        requestCounter = 15616;
        vendorId = 4105;
        originatorSerial = 1897467913;
        micro800 = false;
        slot = 1;
        pendingPaths = new ArrayList();
        pendingHandles = new ArrayList();

        connName = context.getString(R.string.eipconn_name);
        address = "192.168.1.100";
        tcpPort = 44818;
        // connected is the option stored under the key connhide and bound to the hide checkbox,
        // not the link state; isConnected reads tcpConnected instead.
        connected = true;
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        workerThread = new DelayedLooperThread(this);
        workerThread.start();
        // An interrupt only prints the stack trace, and the loop keeps polling until the handler
        // exists.
        while (workerThread.handler == null) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread. tcpConnected becomes true only after both RegisterSession and
     * ForwardOpen succeed, and lastError holds the step that failed: 5 when busy, 2 on a socket
     * failure, or the code returned by registerSession or openSession. isActive is reset here,
     * which re-enables multi-request reads.
     */
    private void connect2(String adr)
    {
        isActive = true;
        tcpConnected = false;
        lastError = 2;
        if (connection.isOverLimit()) {
            lastError = 5;
            return;
        }
        InetSocketAddress inetAddress = new InetSocketAddress(adr, tcpPort);
        try {
            socket = new Socket();
            // The connect waits up to 7.5 s; later reads time out after timeoutMillis, and
            // sendFrame turns such a timeout into error 7.
            socket.connect(inetAddress, 7500);
            // Disabling Nagle sends each small request frame at once instead of holding it back
            // while the previous reply is awaited.
            socket.setTcpNoDelay(true);
            socket.setSoTimeout(timeoutMillis);
            socketInput = new DataInputStream(socket.getInputStream());
            socketOutput = new DataOutputStream(socket.getOutputStream());
            // registerSession and openSession call disconnect on failure, but tcpConnected is
            // still false here, so that call does nothing; closeSocket below is what closes the
            // socket.
            int err = registerSession();
            lastError = err;
            if (err != 0) {
                closeSocket();
                return;
            }
            err = openSession();
            lastError = err;
            if (err != 0) {
                closeSocket();
                return;
            }
            lastError = 0;
            tcpConnected = true;
        } catch (IOException e) {
            lastError = 2;
            closeSocket();
            return;
        }
    }

    /**
     * Closes only the socket, which also ends its streams; socketInput and socketOutput keep their
     * old references until the next connect2 replaces them.
     */
    private void closeSocket()
    {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException ignored) {
        }
        socket = null;
    }

    /**
     * Acts only while connected. It sends ForwardClose and waits for its reply, sends the session
     * unregister without waiting, and then closes the streams and the socket. tcpConnected is
     * cleared even if closing throws.
     */
    private void disconnect()
    {
        if (tcpConnected) {
            closeSession();
            sendDisconnect();
            try {
                socketOutput.close();
                if (socketInput != null)
                    socketInput.close();
                socket.close();
                socket = null;
            } catch (IOException ignored) {
            }
            tcpConnected = false;
        }
    }

    /**
     * Sends the reads queued in pendingPaths and stores each result in the request named by
     * pendingHandles at the same index. With more than one tag and isActive set, tags go out in
     * packets of 12: for example, 30 tags give batches of 12, 12 and 6 starting at 0, 12 and 24. A
     * single tag, or any round in which isActive is false or becomes false, uses one Read Tag
     * request per tag.
     */
    private void sendReadRequests()
    {
        int tagCount = pendingPaths.size();
        if (isActive && (tagCount > 1)) { 
        // list read
            multiRequest = true;
            for (int tagIndex = 0; tagIndex < tagCount; tagIndex += 12) { 
                int batchSize = Math.min(12, tagCount - tagIndex);
                writeConnectedHeader();
                writeTagPaths(pendingPaths, batchSize, tagIndex, false);
                // Back-patches both lengths: offset 2 gets the encapsulation length (all bytes
                // after the 24-byte header) and offset 42 gets the data item length, which counts
                // from offset 44 where the sequence count starts.
                buffer.putShort(2, (short)(buffer.position() - 24));
                buffer.putShort(42, (short)(buffer.position() - 44));
                // On success the buffer now holds the reply, and every offset below refers to it.
                int error = sendFrame(false);
                if (error == 0) {
                    // Reply layout: encapsulation status at 8, reply service at 46, general status
                    // at 48 (extBytes), additional status size in words at 49 (extWords), and
                    // service data from 50.
                    int cipStatus = buffer.getInt(8);
                    byte generalStatus = buffer.get(46);
                    byte extBytes = buffer.get(48);
                    byte extWords = buffer.get(49);
                    // Byte -118 is 0x8A, the reply code to the 0x0A Multiple Service Packet
                    // request; any other reply code fails the batch with 85.
                    if (cipStatus != 0)
                        error = mapCipStatus(cipStatus);
                    else if (generalStatus != -118)
                        error = 85;
                    else {
                        if ((extBytes == 8) && isActive) {
                            // multiple service request not supported, fall back to single reads
                            isActive = false;
                            // Breaking out leaves isActive false, so the single-read block below
                            // runs and reads every pending tag again, including batches that were
                            // already answered.
                            break;
                        }
                        // Any other non-zero general status fails the whole batch; the first
                        // additional status word is read only when the size byte says one is
                        // present.
                        if (extBytes != 0)
                            error = mapGeneralStatus(extBytes, extWords > 0 ? buffer.getShort(50) : (short)0);
                    }
                }
                if ((error == 0) && isActive) {
                    // Offset 50 holds the reply item count and offset 52 the table of item
                    // offsets; the frame must hold the whole table, so 12 items need a frameLength
                    // of at least 76.
                    int multiReplyCount = buffer.getShort(50) & 0xffff;
                    if ((multiReplyCount != batchSize) || (frameLength < 52 + batchSize * 2))
                        error = 82;
                    else { 
                        // parse each reply item
                        for (int idx = 0; idx < batchSize; idx++) {
                            ReadWriteRequest req = getRequest((Integer)pendingHandles.get(idx + tagIndex));
                            // Each table entry is relative to the count field at 50, so adding 50
                            // gives the absolute offset. An item needs 4 bytes (service, reserved,
                            // status, size) before its data, so items that fall outside the frame
                            // get status 85.
                            int itemOffset = (buffer.getShort(idx * 2 + 52) & 0xffff) + 50;
                            if (itemOffset + 4 > frameLength) {
                                req.status = 85;
                                continue;
                            }
                            byte replyBytes = buffer.get(itemOffset);
                            byte replyGeneral = buffer.get(itemOffset + 2);
                            byte replyExt = buffer.get(itemOffset + 3);
                            // Byte -52 is 0xCC, the reply code to Read Tag 0x4C; the additional
                            // status word is read only when it lies inside the frame.
                            if (replyBytes != -52)
                                req.status = 85;
                            else if (replyGeneral != 0)
                                req.status = mapGeneralStatus(replyGeneral, (replyExt > 0) && (itemOffset + 6 <= frameLength) ? buffer.getShort(itemOffset + 4) : (short)0);
                            else
                                readValue(req, itemOffset + 4);
                        }
                    }
                }
                // A batch-level error is copied to every request in that batch, so none of them
                // keeps a status of 0 without a value.
                if ((error != 0) && isActive) {
                    int offset = 0;
                    for (; offset < batchSize; offset++) {
                        ReadWriteRequest req = getRequest((Integer)pendingHandles.get(offset + tagIndex));
                        req.status = error;
                    }
                }
            }

        }

        if (!isActive || (tagCount == 1)) { 
        // individual reads (also used when the device rejects multiple service requests)
            multiRequest = false;
            for (int o = 0; o < pendingPaths.size(); o++) {
                writeConnectedHeader();
                writeTagPaths(pendingPaths, 1, o, false);
                ReadWriteRequest req = getRequest((Integer)pendingHandles.get(o));
                buffer.putShort(2, (short)(buffer.position() - 24));
                buffer.putShort(42, (short)(buffer.position() - 44));
                int error = sendFrame(false);
                // The status starts as the transport result (0, 6, 7 or 86) and is replaced by a
                // mapped reply status; the value is parsed only while the status stays 0.
                req.status = error;
                if (error == 0) {
                    int cipStatus = buffer.getInt(8);
                    byte generalStatus = buffer.get(46);
                    byte extBytes = buffer.get(48);
                    byte extWords = buffer.get(49);
                    if (cipStatus != 0)
                        req.status = mapCipStatus(cipStatus);
                    else if (generalStatus != -52)
                        req.status = 85;
                    else if (extBytes != 0)
                        req.status = mapGeneralStatus(extBytes, extWords > 0 ? buffer.getShort(50) : (short)0);
                    if (req.status == 0)
                        readValue(req, 50);
                }
            }

        } 

    }

    /**
     * Writes buffer bytes 0 to position and, unless noResponse is set, reads one reply into the
     * same array: first the 24-byte header, then as many payload bytes as the header names.
     * Returns 6 when the write fails, 7 when the read fails or the input stream is already gone,
     * 86 when the payload would not fit, and 0 otherwise.
     */
    private int sendFrame(boolean noResponse)
    { 
        try {
            socketOutput.write(buffer.array(), 0, buffer.position());
            socketOutput.flush();
        } catch (IOException e) {
            return 6;
        }
        // With noResponse set, frameLength and payloadLength keep the values of the previous
        // reply.
        if (noResponse) return 0;
        buffer.rewind();
        payloadLength = 0;
        frameLength = 0;
        if (socketInput == null) return 7;
        try {
            socketInput.readFully(buffer.array(), 0, 24);
            // The length is read unsigned, so it can reach 65535; the check stops readFully from
            // writing past the 16384-byte array.
            payloadLength = buffer.getShort(2) & 0xffff;
            if (payloadLength > buffer.capacity() - 24)
                throw new IndexOutOfBoundsException("frame length " + payloadLength);
            socketInput.readFully(buffer.array(), 24, payloadLength);
        } catch (IOException | IndexOutOfBoundsException e) {
            // The failed input stream is dropped, so later calls return 7 at once until connect2
            // opens new streams.
            try { socketInput.close(); } catch (IOException ex) { ex.printStackTrace(); }
            socketInput = null;
            return e instanceof IndexOutOfBoundsException ? 86 : 7;
        }
        frameLength = payloadLength + 24;
        return 0;
    }

    /**
     * Appends a ForwardClose request after an unconnected header. Connection serial, vendor id and
     * originator serial must match those sent in ForwardOpen for the device to find the
     * connection. The route path names the same segments as in writeForwardOpen, with a reserved
     * byte after the path size.
     */
    private void writeForwardClose()
    { 

// Service: ForwardClose (0x4E)
        buffer.put((byte)78);
        // Request Path Size (words)
        buffer.put((byte)2);
        // Class Segment: Connection Manager (0x20, 0x06)
        buffer.put((byte)32);
        buffer.put((byte)6);
        // Instance Segment: 1
        buffer.put((byte)36);
        buffer.put((byte)1);
        // Priority/Time_tick and Timeout ticks
        buffer.put((byte)10);
        buffer.put((byte)5);
        // Connection Serial Number
        buffer.putShort(randomId);
        // Originator Vendor ID
        buffer.putShort(vendorId);
        // Originator Serial Number
        buffer.putInt(originatorSerial);
        // Connection Path Size (words) and route path
        if (micro800) {
            buffer.put((byte)2);
            buffer.put((byte)0); // reserved
            buffer.put((byte)32);
            buffer.put((byte)2);
            buffer.put((byte)36);
            buffer.put((byte)1);
        } else {
            buffer.put((byte)3);
            buffer.put((byte)0); // reserved
            buffer.put((byte)1); // port 1 (backplane)
            buffer.put((byte)slot);
            buffer.put((byte)32);
            buffer.put((byte)2);
            buffer.put((byte)36);
            buffer.put((byte)1);
        }
    }

    /**
     * Appends a ForwardOpen request; the reply carries the connection id that connected reads and
     * writes use.
     */
    private void writeForwardOpen()
    { 
// Service: ForwardOpen (0x54)
        buffer.put((byte)84);
        // Request Path Size (words)
        buffer.put((byte)2);
        // Class Segment: Connection Manager (0x20, 0x06)
        buffer.put((byte)32);
        buffer.put((byte)6);
        // Instance Segment: 1
        buffer.put((byte)36);
        buffer.put((byte)1);
        // Priority/Time_tick and Timeout ticks
        buffer.put((byte)10);
        buffer.put((byte)5);
        // Originator->Target Connection ID
        buffer.putInt(0);
        // Target->Originator Connection ID
        buffer.putInt(0x71190427);
        // Connection Serial Number
        short serial = (short)(new SecureRandom().nextInt() & 0xffff);
        randomId = serial;
        buffer.putShort(serial);
        // Originator Vendor ID
        buffer.putShort(vendorId);
        // Originator Serial Number
        buffer.putInt(originatorSerial);
        // Connection Timeout Multiplier
        buffer.put((byte)1);
        // Reserved (3 bytes)
        buffer.put((byte)0);
        buffer.put((byte)0);
        buffer.put((byte)0);
        // O->T RPI: 5000000 us = 5s
        buffer.putInt(0x4C4B40);
        // O->T network connection parameters
        buffer.putShort((short)0x43F8);
        // T->O RPI
        buffer.putInt(0x4C4B40);
        // T->O network connection parameters
        buffer.putShort((short)0x43F8);
        // Transport class and trigger
        buffer.put((byte)0xA3);
        // Connection Path Size (words) and route path
        if (micro800) {
            buffer.put((byte)2);
            buffer.put((byte)32);
            buffer.put((byte)2);
            buffer.put((byte)36);
            buffer.put((byte)1);
        } else {
            buffer.put((byte)3);
            buffer.put((byte)1);
            buffer.put((byte)slot);
            buffer.put((byte)32);
            buffer.put((byte)2);
            buffer.put((byte)36);
            buffer.put((byte)1);
        }
    }

    /**
     * Rewinds and writes the 46 bytes that come before a connected CIP request: the encapsulation
     * header, interface handle, timeout and item count 2, an address item carrying connectionId, a
     * data item header, and the sequence count at 44. The lengths at offsets 2 and 42 are written
     * as 0 and must be back-patched by the caller once the request is complete.
     */
    private void writeConnectedHeader()
    {
        buffer.rewind();
        buffer.putShort((short)112);
        buffer.putShort((short)0);
        buffer.putInt(sessionId);
        buffer.putInt(0);
        for (byte b : senderId)
            buffer.put(b);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putShort((short)10);
        buffer.putShort((short)2);
        buffer.putShort((short)161);
        buffer.putShort((short)4);
        buffer.putInt(connectionId);
        buffer.putShort((short)177);
        buffer.putShort((short)0);
        buffer.putShort(requestCounter);
        requestCounter++;
    }

    /**
     * Writes the 40 bytes that come before an unconnected request, starting at the current
     * position; unlike writeConnectedHeader it does not rewind, so callers rewind first. A null
     * address item is followed by a data item whose length at offset 38 the caller back-patches.
     */
    private void writeUnconnectedHeader()
    {
        buffer.putShort((short)111);
        buffer.putShort((short)0);
        buffer.putInt(sessionId);
        buffer.putInt(0);
        for (byte b : senderId)
            buffer.put(b);
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putShort((short)10);
        buffer.putShort((short)2);
        buffer.putShort((short)0);
        buffer.putShort((short)0);
        buffer.putShort((short)178);
        buffer.putShort((short)0);
    }

    /**
     * Appends batchSize Read Tag or Write Tag requests for items from startIdx on. A single item
     * is sent as a plain request, while several are wrapped in a Multiple Service Packet whose
     * offset table is filled in as each item starts. Each path comes from the ListHolder items:
     * names become symbolic segments and integers become element segments.
     */
    private void writeTagPaths(ArrayList items, int batchSize, int startIdx, boolean isWriteService)
    { 
	
        int innerCount = 0;
        int offsetTableStart = 0;
        if (batchSize > 1) {
            // Service: Multiple Service Packet (0x0A)
            buffer.put((byte)10);
            // Request Path Size (words)
            buffer.put((byte)2);
            // Class Segment: Message Router (0x20, 0x02)
            buffer.put((byte)32);
            buffer.put((byte)2);
            // Instance Segment: 1
            buffer.put((byte)36);
            buffer.put((byte)1);
            // Offsets are measured from the count field; with 2 items the table takes 4 bytes, so
            // the first item starts 6 bytes after the count and gets offset 6.
            innerCount = buffer.position();
            buffer.putShort((short)batchSize);
            offsetTableStart = buffer.position();
            for (int i = 0; i < batchSize; i++)
                buffer.putShort((short)0); // placeholder for offsets
        }
        for (int i = startIdx; i < (startIdx + batchSize); i++) {
            if (batchSize > 1) {
                // back-patch the offset for this item
                buffer.putShort(offsetTableStart, (short)(buffer.position() - innerCount));
                offsetTableStart += 2;
            }
            // --- Embedded request header for this item ---
            // Service: Read Tag (0x4C) or Write Tag (0x4D)
            if (!isWriteService)
                buffer.put((byte)76); // 0x4C Read Tag
            else
                buffer.put((byte)77); // 0x4D Write Tag
            // Request Path Size (words) - placeholder, back-patched below
            int pathWordsPos = buffer.position();
            // Path size placeholder, written once the segments are known.
            buffer.put((byte)0);
            int afterWordsPos = buffer.position();


            for (Object segment : ((ListHolder)items.get(i)).items)
                if (segment instanceof String) {
                    String name = (String)segment;
                    // isValidName allows at most 40 ASCII characters, so the byte length fits in
                    // the single length byte.
                    int nameLen = name.getBytes().length;
                    buffer.put((byte)145);
                    buffer.put((byte)nameLen);
                    buffer.put(name.getBytes());
                    // Odd-length names are padded so the next segment starts on a word boundary;
                    // "Speed" takes 1 + 1 + 5 + 1 = 8 bytes.
                    if (nameLen % 2 != 0)
                        buffer.put((byte)0);
                } else {
                    int idx = (Integer)segment;
                    // Indexes below 255 use the 1-byte element form (2 bytes in all); 255 and
                    // above use the 16-bit form with a pad byte (4 bytes). parseIndices caps
                    // indexes at 32767.
                    if (idx < 255) {
                        buffer.put((byte)40);
                        buffer.put((byte)(idx & 0xFF));
                    } else {
                        buffer.put((byte)41);
                        buffer.put((byte)0); // reserved
                        buffer.putShort((short)(idx & 0xFFFF));
                    }
                }
            // back-patch Request Path Size (in 16-bit words)
            int pathWords = (buffer.position() - afterWordsPos) / 2;
            buffer.put(pathWordsPos, (byte)pathWords);
            // element count (read service only)
            if (!isWriteService)
                buffer.putShort((short)1); // 1 element
        }
    }

    /**
     * Sends ForwardClose as an unconnected request and waits for the reply; only the transport
     * result from sendFrame is returned.
     */
    private int closeSession()
    {
        int error;
        buffer.rewind();
        writeUnconnectedHeader();
        writeForwardClose();
        // The data item length at 38 counts from offset 40, where the CIP request begins.
        buffer.putShort(2, (short)(buffer.position() - 24));
        buffer.putShort(38, (short)(buffer.position() - 40));
        error = sendFrame(false);
        int status1 = buffer.getInt(8);

        return error;
    }

    /**
     * Opens the connection after the session is registered and stores the connection id. Returns
     * 39 when the exchange fails or the reply is shorter than 70 bytes, a mapped status when the
     * encapsulation status is non-zero, and 0 otherwise.
     */
    private int openSession()
    {
        int error;
        buffer.rewind();
        writeUnconnectedHeader();
        writeForwardOpen();
        buffer.putShort(2, (short)(buffer.position() - 24));
        buffer.putShort(38, (short)(buffer.position() - 40));
        error = sendFrame(false);
        if (error != 0) {
            disconnect();
            return 39;
        }
        int status1 = buffer.getInt(8);
        if (status1 != 0) {
            disconnect();
            return mapCipStatus(status1);
        }
        if (frameLength < 70) {
            disconnect();
            return 39;
        }
        // The CIP reply starts at 40 with service, reserved, general status and status size, so
        // the id that connected requests must carry sits at 44.
        connectionId = buffer.getInt(44);
        return 0;
    }

    /**
     * Parses the value at absolute offset pos of the last reply into req. The limit is lowered to
     * frameLength during the parse, so a read past the reply throws BufferUnderflowException and
     * gives status 86. The finally block restores the full limit, which later request building
     * needs.
     */
    private void readValue(ReadWriteRequest req, int pos)
    {
        // The flags are cleared first, so a failed parse does not leave the previous text or bool
        // flag set.
        req.isText = false;
        req.isBool = false;

        if ((pos < 0) || (pos > frameLength)) {
            req.status = 86;
            return;
        }
        buffer.limit(frameLength);
        try {
            readValueFrom(req, pos);
        } catch (BufferUnderflowException e) {
            req.status = 86;
        } finally {
            buffer.limit(buffer.capacity());
        }
    }

    /**
     * Reads the 16-bit type code, checks it against the control's configured type, and decodes one
     * value of that type into req.value or req.text.
     */
    private void readValueFrom(ReadWriteRequest req, int pos)
    {
        buffer.position(pos);
        int tagType = buffer.getShort() & 0xffff;

        // For a STRING tag on a non-Micro800 controller, type 672 is followed by a 16-bit
        // structure handle that must be 4046, the same handle writeValue sends; any other handle
        // gives status 84.
        if (!micro800 && (tagType == 672) && (req.data.dataType == 218)) {  
            // structured string reply for a string tag
            if (buffer.getShort() != 4046) { 
                // unexpected structure handle
                req.status = 84;
                return;
            } 
        } else if ((req.data.dataType == 218) && (tagType == 208)) { 
            // device reports type 208 for strings; remembered for writes
            stringTypeOverride = true;
        } else if (tagType != req.data.dataType) {  
            req.status = 83;
            return;
        }

        if ((tagType == 208) || (tagType == 218) || (tagType == 672)) {
            // string types; the length is 8 bit on Micro800 and 32 bit otherwise

            int stringLen;
            if (micro800)
                stringLen = buffer.get() & 0xff;
            else
                stringLen = buffer.getInt();
            // The length is clamped to getMaxStrLen (255 or 2047) and only that many bytes are
            // read. A zero or negative length gives an empty text, and the bytes are decoded with
            // the default charset.
            int safeLen = Math.min(stringLen, getMaxStrLen());
            req.isText = true;
            if (safeLen > 0) {
                byte[] stringData = new byte[safeLen];
                buffer.get(stringData);
                req.text = new String(stringData);
            } else {
                req.text = "";
            }
        } else {
            switch (tagType) {
                case 193: 
                    // Any non-zero byte reads as 1.
                    if (buffer.get() != 0)
                        req.value = 1;
                    else
                        req.value = 0;
                    req.isBool = true;
                    break;
                case 194: 
                    // Signed types keep their sign, so a SINT byte 0xFF reads as -1, while the
                    // USINT case below masks the same byte to 255.
                    req.value = buffer.get();
                    break;
                case 195: 
                    req.value = buffer.getShort();
                    break;
                case 196: 
                    req.value = buffer.getInt();
                    break;
                case 197: 
                    req.value = buffer.getLong();
                    break;
                case 198: 
                    req.value = buffer.get() & 0xff;
                    break;
                case 199: 
                    req.value = buffer.getShort() & 0xffff;
                    break;
                case 200: 
                    // Masking with 0xffffffffL keeps a UDINT non-negative; 0xFFFFFFFF reads as
                    // 4294967295.
                    req.value = buffer.getInt() & 0xffffffffL;
                    break;
                case 201: 
                    // Java has no unsigned long, so a negative bit pattern is raised by 2^64 into
                    // a double; all ones (-1) becomes 2^64 - 1, which as a double is about
                    // 1.8447e19.
                    long v = buffer.getLong();
                    if (v < 0)
                        req.value = Math.pow(2, 64) + v;
                    else
                        req.value = v;
                    break;
                case 202: 
                    req.value = buffer.getFloat();
                    break;
                case 203: 
                    req.value = buffer.getDouble();
                    break;
                default: 
                    // For an unknown type code the value is left unchanged and the status stays 0.
                    Log.e("", ""); 
                    break;
            } 
        }

    }

    /**
     * Fills both static type lists; the codes are the same ones that readValueFrom expects in
     * replies and writeValue sends.
     */
    static void initTypes()
    {
        basicDataTypes.add(new Pair(193, "BOOL"));
        basicDataTypes.add(new Pair(194, "SINT 8 bit"));
        basicDataTypes.add(new Pair(195, "INT 16 bit"));
        basicDataTypes.add(new Pair(196, "DINT 32 bit"));
        basicDataTypes.add(new Pair(197, "LINT 64 bit"));
        basicDataTypes.add(new Pair(198, "USINT 8 bit"));
        basicDataTypes.add(new Pair(199, "UINT 16 bit"));
        basicDataTypes.add(new Pair(200, "UDINT 32 bit"));
        basicDataTypes.add(new Pair(201, "ULINT 64 bit"));
        basicDataTypes.add(new Pair(202, "REAL 32 bit"));
        basicDataTypes.add(new Pair(203, "LREAL 64 bit"));
        allDataTypes.addAll(basicDataTypes);
        allDataTypes.add(new Pair(218, "STRING"));
    }

    /**
     * Splits a tag address into ListHolder items, with member names as Strings and array indexes
     * as Integers, in path order. "Motor[3].Speed" gives ["Motor", 3, "Speed"] and "Arr[1,2]"
     * gives ["Arr", 1, 2]. Returns null for empty input, a first character that is not a letter or
     * underscore, "][" or ".[", an empty index, a trailing dot, an invalid name or index, or more
     * than 6 items.
     */
    private ListHolder parseTagPath(String tagPath, int dataType)
    {

        if ((tagPath == null) || (tagPath.length() == 0) || tagPath.contains("][") || tagPath.contains(".[") || 
			!isValidChar(tagPath.charAt(0), false))
            return null;

        ListHolder holder = new ListHolder(this);
        String remaining = tagPath;
        String segment = "";
        while (remaining.length() > 0) {
            int dotPos = remaining.indexOf(".");
            int bracketPos = remaining.indexOf("[");
            if ((dotPos != -1) || (bracketPos != -1)) {
                // The dot comes first, so the text before it is a member name.
                if ((dotPos >= 0) && ((dotPos < bracketPos) || (bracketPos == -1))) {
                    if (dotPos == (remaining.length() - 1))
                        return null;
                    segment = remaining.substring(0, dotPos);
                    if (!isValidName(segment))
                        return null;
                    holder.items.add(segment);
                    remaining = remaining.substring(dotPos + 1);
                } else if ((bracketPos >= 0) && ((bracketPos < dotPos) || (dotPos == -1))) {
                    int closePos = remaining.indexOf("]");
                    // A difference below 2 catches "[]" and a ']' placed before the '['; for
                    // "A]b[1", closePos is 1 and bracketPos is 3, so null is returned.
                    if ((closePos == -1) || ((closePos - bracketPos) < 2))
                        return null;
                    segment = remaining.substring(0, bracketPos);
                    if (!isValidName(segment))
                        return null;
                    holder.items.add(segment);
                    segment = remaining.substring(bracketPos + 1, closePos);
                    int[] indices = parseIndices(segment);
                    if (indices == null)
                        return null;
                    int[] arr2 = indices;
                    for (int v : arr2)
                        holder.items.add(v);
                    remaining = remaining.substring(closePos + 1);
                } 
                // A '.' after "]" is skipped, and a lone trailing dot is rejected; "A[1]B" takes
                // "B" as the next name even without a dot.
                if ((remaining.length() > 0) && (remaining.charAt(0) == '.')) {
                    if (remaining.length() > 1)
                        remaining = remaining.substring(1);
                    else
                        return null;
                } 
            } else {
                if (!isValidName(remaining))
                    return null;
                holder.items.add(remaining);
                break;
            } 
        } 
        if (remaining.length() == 0)
            remaining = segment;
        Log.e("", remaining);

        // Allows at most 6 segments; "A.B.C[1,2,3]" has exactly 6.
        if (holder.items.size() > 6)
            return null;
        return holder;

    }

    /**
     * Worker-thread handler for message 85. It prepares requests handle_idx to handle_idx + count
     * - 1, reads them, and dispatches every one, including those that failed to parse.
     */
    private void readTags(int handle_idx, int count)
    {
        boolean isError = false;

        if (isConnected()) {
            pendingPaths.clear();
            pendingHandles.clear();
            for (int i = 0; i < count; i++) {
                ReadWriteRequest req = getRequest(handle_idx + i);
                req.status = 0;
                ListHolder holder = (ListHolder)tagTypeCache.get(req.data.id);
                // Paths are parsed only on a cache miss, and only valid paths are stored.
                if (holder == null) {
                    holder = parseTagPath(req.data.deviceAddress, req.data.dataType);
                    if (holder == null) {
                        // An unparsable address gets status 3 and is left out of the send lists,
                        // but it is still dispatched below.
                        req.status = 3;
                        continue;
                    }
                    tagTypeCache.put(req.data.id, holder);
                }
                pendingPaths.add(holder);
                pendingHandles.add(req.index);
            }
            sendReadRequests();
        } else {
            int i = 0;
            for (; i < count; i++) {
                ReadWriteRequest req = getRequest(handle_idx + i);
                // While disconnected every request gets lastError, or 2 when lastError is 0.
                req.status = lastError != 0 ? lastError : 2;
            }
        }

        for (int i = 0; i < count; i++) {
            ReadWriteRequest req = getRequest(handle_idx + i);
            // One recoverable status anywhere in the round schedules auto-hide; otherwise
            // auto-hide is cancelled.
            if (!isError && isRecoverableError(req.status))
                isError = true;
            dispatchRequest(req, false);
        }

        if (isError)
            scheduleAutoHide();
        else
            cancelAutoHide();
    }

    /**
     * Sends the session registration (command 101, length 4, protocol version 1, option flags 0)
     * with session handle 0, and takes the new handle from reply offset 4. Returns 38 on a
     * transport failure, a mapped status when offset 8 is non-zero, and 0 otherwise.
     */
    private int registerSession()
    {
        buffer.rewind();
        buffer.putShort((short)101);
        buffer.putShort((short)4);
        buffer.putInt(0);
        buffer.putInt(0);
        for (byte b : senderId)
            buffer.put(b);
        buffer.putInt(0);
        buffer.putShort((short)1);
        buffer.putShort((short)0);
        if (sendFrame(false) != 0) {
            disconnect();
            return 38;
        }
        int status1 = buffer.getInt(8);
        if (status1 != 0) {
            disconnect();
            return mapCipStatus(status1);
        }
        sessionId = buffer.getInt(4);
        return 0;
    }

    /**
     * Shows the result of a connection test in a dialog over the properties activity. A failure
     * also beeps and adds the address and the numeric code, formatted with Locale.UK so the digits
     * do not change with the device locale.
     */
    final void showTestResult(int err)
    {
        Context ctx = SuppApplication.getAppContext();
        String s;
        if (err == 0) {
            s = String.format("%s %s", ctx.getString(R.string.conn_test_succesful), address);
            new MessageDialog2(app4.getPropsActivity(), context.getString(R.string.connection_test), s, R.drawable.ic_custom_ok, true, true, -1).show();
        } else {
            GalleryImageUtils.beepLong();
            s = String.format(Locale.UK, "%s %s, error : %d", ctx.getString(R.string.conn_test_failed), address, err);
            new MessageDialog2(app4.getPropsActivity(), context.getString(R.string.connection_test), s, R.drawable.ic_custom_cancel, true, true, -1).show();
        }
    }

    /**
     * Used after a write: this single status decides whether auto-hide is scheduled or cancelled,
     * and the request is then dispatched with true, where readTags dispatches with false.
     */
    private void finishRequest(ReadWriteRequest req)
    {
        if (isRecoverableError(req.status))
            scheduleAutoHide();
        else
            cancelAutoHide();
        dispatchRequest(req, true);
    }

    /**
     * Runs on the worker thread. Each case removes queued copies of its own message, so a backlog
     * collapses into the one being handled.
     */
    @Override
    protected void handleMessage(Message msg, Handler handler)
    {
        switch (msg.what) {
            case 85: 
                // Only reads queued for the same requester are dropped, since this one is about to
                // run.
                handler.removeMessages(85, msg.obj);
                readTags(msg.arg1, msg.arg2);
                break;
            case 90: 
                ReadWriteRequest req = getRequest(msg.arg1);
                // A write parses its path afresh every time instead of using tagTypeCache.
                ListHolder holder = parseTagPath(req.data.deviceAddress, req.data.dataType);
                handler.removeMessages(90, msg.obj);
                if (holder == null) {
                    req.status = 3;
                    dispatchRequest(req, true);
                    break;
                }
                writeValue(req, holder);
                break;
            case 20: 
                // Reconnect: the view shows the trying text, the path cache is cleared, connect2
                // runs, and the new state is reported, 500 ms later after a failed attempt.
                Message msg1 = new Message();
                msg1.what = 1004;
                renderer.sendMessage(msg1);
                handler.removeMessages(20);
                tagTypeCache.clear();
                if (isConnected())
                    disconnect();
                connect2(address);
                msg1 = new Message();
                msg1.what = 1002;
                int delay = isConnected() ? 0 : 500;
                renderer.sendMessageDelayed(msg1, delay);
                break;
            case 25: 
                // Test: connects once with the current settings, reports 1 or 0 in arg1 of message
                // 30, and disconnects again.
                handler.removeMessages(25);
                if (isConnected())
                    disconnect();
                connect2(address);
                msg1 = new Message();
                msg1.what = 30;
                if (isConnected())
                    msg1.arg1 = 1;
                else
                    msg1.arg1 = 0;
                renderer.sendMessage(msg1);
                if (isConnected())
                    disconnect();
                break;
            case 95: 
                // quit takes effect only after this message returns, so the disconnect below still
                // runs.
                Looper looper = Looper.myLooper();
                if (looper != null)
                    looper.quit();
                // continues with the disconnect below
            case 15: 
                // Stop: drops pending stops and all queued reads before disconnecting.
                handler.removeMessages(15);
                handler.removeMessages(85);
                disconnect();
                msg1 = new Message();
                msg1.what = 1002;
                renderer.sendMessage(msg1);
                break;
            default: 
                break;
        } 

    }

    /**
     * Handles the status messages the worker sends to renderer; the instance is held weakly, and
     * each case changes view text and redraws.
     */
    @Override
    protected void handleWeakMessage(Message msg, WeakReference weak)
    {
        EipConnection eipc = (EipConnection)weak.get();
        String usage;
        switch (msg.what) {
            case 1004: 
                eipc.disconnectedText = eipc.context2.getString(R.string.trying);
                eipc.invalidate();
                break;
            case 1002: 
                if (eipc.isConnected())
                    eipc.disconnectedText = eipc.context2.getString(R.string.connected);
                else
                    eipc.disconnectedText = eipc.context2.getString(R.string.disconnected);
                eipc.invalidate();
                break;
            case 1003: 
                usage = eipc.context2.getString(R.string.usage) + " %.1f";
                // arg1 is the usage in tenths of a percent, so 125 shows as 12.5%, followed by "
                // m" when the last read round used Multiple Service Packets.
                eipc.usageText = String.format(usage, msg.arg1/10.0) + "%";
                if (multiRequest)
                    eipc.usageText += " m";
                eipc.invalidate();
                break;
            case 30: 
                // Passes on the lastError of the test connection; buildPropertiesView sets this
                // callback.
                callback.onIndexSelected(lastError); 
                break;
            default: 
                break;
        } 

    }

    /**
     * Sends the session unregister request (command 102) for sessionId without waiting for a
     * reply, since disconnect closes the socket right after.
     */
    private void sendDisconnect()
    {
        buffer.rewind();
        buffer.putShort((short)102);
        buffer.putShort((short)4);
        buffer.putInt(sessionId);
        buffer.putInt(0);
        for (byte b : senderId)
            buffer.put(b);
        buffer.putInt(0);
        sendFrame(true);
    }

    @Override
    public String getAddressName()
    {
        return context2.getString(R.string.tag);
    }


    @Override
    public String getAddressNameHelp()
    {
        return context2.getString(R.string.tag_help);
    }


    /**
     * Lower bounds for the signed types; BOOL, the unsigned types and any unknown code give 0.
     */
    @Override
    public double getMinValue(int dataType)
    {
        switch (dataType) {
            case 194:
                return -128;
            case 195:
                return -32768;
            case 196:
                return -2147483648;
            case 197:
                return -9223372036854775808L;
            case 202:
                return -Float.MAX_VALUE;
            case 203:
                return -Double.MAX_VALUE;
        }
        return 0;
    }

    /**
     * Unsigned maxima are 2^n - 1, so UINT gives 65535; BOOL gives 1, and unknown codes give 0.
     */
    @Override
    public double getMaxValue(int dataType)
    {
        switch (dataType) {
            case 193:
                return 1;
            case 194:
                return 127;
            case 195:
                return 32767;
            case 196:
                return 2147483647;
            case 197:
                return 9223372036854775807L;
            case 198:
                return Math.pow(2, 8) - 1;
            case 199:
                return Math.pow(2, 16) - 1;
            case 200:
                return Math.pow(2, 32) - 1;
            case 201:
                return Math.pow(2, 64) - 1;
            case 202:
                return Float.MAX_VALUE;
            case 203:
                return Double.MAX_VALUE;
        }
        return 0;
    }

    /**
     * Parses the text between brackets into 1 to 3 indexes, each from 0 to 32767; "2,5" gives {2,
     * 5}. "1," splits into one part, and the comma check rejects it. Texts such as "", "a" or "-1"
     * fail to parse or fail the range check and return null.
     */
    private int[] parseIndices(String str)
    {
        String[] sa = str.split(",");
        int count = sa.length;
        if ((count == 0) || ((count == 1) && str.contains(",")) || (count > 3))
            return null;
        int[] indices = new int[count];
        for (int i = 0; i < count; i++)
            try {
                int idx = Integer.parseInt(sa[i]);
                if ((idx < 0) || (idx > 32767))
                    return null;
                indices[i] = idx;
            } catch (Exception e) {
                return null;
            }

        return indices;
    }

    private boolean isValidChar(char c, boolean allow_digit)
    {
        // Accepts ASCII letters and '_' in every position, and digits only when allow_digit is
        // set.
        return ((((((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) || (allow_digit && ((c >= '0') && (c <= '9')))) || (c == '_')));
    }

    private boolean isValidName(String name)
    {
        // A name has 1 to 40 characters and may not start with a digit.
        int len = name.length();
        if ((len < 1) || (len > 40))
            return false;
        for (int ci = 0; ci < len; ci++)
            if (!isValidChar(name.charAt(ci), ci > 0))
                return false;
        return true;
    }

    private boolean isRecoverableError(int error)
    {

        // Codes that trigger auto-hide: 2 (connect failure or no connection), 6 (write failure), 7
        // (read failure), and 70 and 76, which mapGeneralStatus returns for general statuses 1 and
        // 7.
        return (error == 2) || (error == 70) || (error == 76) || (error == 6) || (error == 7);
    }

    /**
     * Maps the encapsulation status at reply offset 8 to this class's codes: 1, 2, 3, 100, 101 and
     * 105 become 30 to 35, and any other non-zero value becomes 36.
     */
    private static int mapCipStatus(int cipStatus)
    {
        switch (cipStatus) {
            case 0: 
                return 0;
            case 1: 
                return 30;
            case 2: 
                return 31;
            case 3: 
                return 32;
            case 100: 
                return 33;
            case 101: 
                return 34;
            case 105: 
                return 35;
        } 
        return 36;

    }

    /**
     * Maps a CIP general status to codes 70 to 79, with status 32 sharing 72 with status 3. Status
     * 0xFF, seen here as byte -1, is resolved through the first additional status word: 8452 or
     * 8453 gives 80 and 8455 gives 81. Anything else gives 37.
     */
    private static int mapGeneralStatus(byte generalStatus, short addStatus)
    {
        switch (generalStatus) {
            case 1: 
                return 70;
            case 2: 
                return 71;
            case 3: 
                return 72;
            case 4: 
                return 73;
            case 5: 
                return 74;
            case 6: 
                return 75;
            case 7: 
                return 76;
            case 8: 
                return 77;
            case 19: 
                return 78;
            case 32: 
                return 72;
            case 38: 
                return 79;
            default: 
                if (generalStatus == -1) {
                    int eStatus = addStatus;
                    switch (eStatus) {
                        case 8452: 
                        case 8453: 
                            return 80;
                        case 8455: 
                            return 81;
                        default: 
                            return 37;
                    }
                } else {
                    return 37;
                }
        }

    }

    /**
     * Builds and sends one Write Tag request for req on a freshly parsed path, maps the reply into
     * req.status, and dispatches through finishRequest. Only pendingPaths is filled;
     * pendingHandles is left empty.
     */
    private void writeValue(ReadWriteRequest req, ListHolder holder)
    {
        req.isText = false;
        req.isBool = false;

        if (!isConnected()) {
            // While disconnected, nothing is sent and lastError is reported.
            req.status = lastError;
            finishRequest(req);
            return;
        }

        pendingPaths.clear();
        pendingHandles.clear();
        pendingPaths.add(holder);
        writeConnectedHeader();
        writeTagPaths(pendingPaths, 1, 0, true);
        // After the path come the type code, the element count 1 and then the value.
        short tagType = (short)req.data.dataType;
        if (tagType == 218) {
            byte[] sBytes = req.text.getBytes();
            int sLen = sBytes.length;
            if (micro800) {
                // Micro800 string: type 218 or 208, count 1, an 8-bit length, the bytes, and a pad
                // to even length; "abc" is sent as length 3, three bytes and one pad byte.
                if (stringTypeOverride)
                    tagType = 208;
                buffer.putShort(tagType);
                buffer.putShort((short)1);
                buffer.put((byte)(sLen & 0xff));
                buffer.put(sBytes);
                if (sLen % 2 == 1)
                    buffer.put((byte)0);
            } else {
                // Other controllers get the structured form that readValueFrom reads back: type
                // 672, handle 4046, count 1, a 32-bit length, and the bytes zero-filled to 84.
                // "abc" sends length 3, then 3 bytes and 81 zeros, while an 85-byte text is sent
                // as it is plus one pad byte.
                buffer.putShort((short)672);
                buffer.putShort((short)4046);
                buffer.putShort((short)1);
                buffer.putInt(sLen);
                buffer.put(sBytes);
                if (sLen < 84) { // pad the string data to 84 bytes
                    byte[] padding = new byte[84 - sLen];
                    buffer.put(padding);
                    sLen = 84;
                }
                if (sLen % 2 == 1)
                    buffer.put((byte)0);
            }
        } else {
            buffer.putShort(tagType);
            buffer.putShort((short)1);
        }

        // For strings tagType is still 218 or 208, so no case below matches and nothing more is
        // appended.
        switch (tagType) {
            case 193: 
                // Any non-zero value is sent as 1, followed by a pad byte that keeps the data
                // even.
                if (req.value == 0)
                    buffer.put((byte)0);
                else
                    buffer.put((byte)1);
                buffer.put((byte)0);
                break;
            case 194: 
                // Java narrows the double through int, so values out of range wrap: 200 sent as
                // SINT becomes -56.
                buffer.put((byte)req.value);
                buffer.put((byte)0);
                break;
            case 195: 
                // Fractions are truncated toward zero, so 3.7 is sent as 3.
                buffer.putShort((short)req.value);
                break;
            case 196: 
                buffer.putInt((int)req.value);
                break;
            case 197: 
                buffer.putLong((long)req.value);
                break;
            case 198: 
                buffer.put((byte)((int)req.value & 0xff));
                buffer.put((byte)0);
                break;
            case 199: 
                // The value goes through int and is then masked, so 65535 stays 0xFFFF.
                buffer.putShort((short)((int)req.value & 0xffff));
                break;
            case 200: 
                buffer.putInt((int)((long)req.value & 0xffffffffL));
                break;
            case 201: 
                long v;
                // ULINT values above Long.MAX_VALUE have 2^63 subtracted and the sign bit set,
                // which gives the same 64-bit pattern; 2^63 + 4096 becomes 4096 | Long.MIN_VALUE.
                // req.value itself stays reduced by 2^63.
                if (req.value > 9223372036854775807L) { 
                // values above Long.MAX_VALUE are sent with the sign bit set
                    req.value -= Math.pow(2, 63);
                    v = (long)req.value;
                    v = v | Long.MIN_VALUE;
                } else {
                    v = (long)req.value;
                }
                buffer.putLong(v);
                break;
            case 202: 
                buffer.putFloat((float)req.value);
                break;
            case 203: 
                buffer.putDouble(req.value);
                break;
        } 

        // The same two length back-patches as for reads.
        buffer.putShort(2, (short)(buffer.position() - 24));
        buffer.putShort(42, (short)(buffer.position() - 44));
        int error = sendFrame(false);
        req.status = error;
        if (error == 0) {
            int cipStatus = buffer.getInt(8);
            byte generalStatus = buffer.get(46);
            byte extBytes = buffer.get(48);
            byte extWords = buffer.get(49);
            // Byte -51 is 0xCD, the reply code to Write Tag 0x4D; any other reply code gives 85.
            if (cipStatus != 0)
                req.status = mapCipStatus(cipStatus);
            else if (generalStatus != -51)
                req.status = 85;
            else if (extBytes != 0)
                req.status = mapGeneralStatus(extBytes, extWords > 0 ? buffer.getShort(50) : (short)0);
        }
        finishRequest(req);
    }

    @Override
    public int getMaxStrLen()
    {
        // Also caps how many string bytes readValueFrom takes from a reply.
        if (micro800)
            return 255;
        return 2047;
    }

    @Override
    public boolean isNumericType(int dataType)
    {
        // True only for SINT, INT, DINT, LINT, REAL and LREAL; BOOL and the unsigned types are
        // left out.
        return (((((dataType == 194) || (dataType == 195) || 
                (dataType == 196)) || (dataType == 197)) || 
                (dataType == 202)) || (dataType == 203));
    }

    @Override
    public boolean isBoolType(int dataType)
    {
        return dataType == 193;
    }


    @Override
    public boolean isValidAddress(String tagName, int dataType)
    {
        // Runs the full parser, so it accepts exactly the addresses readTags and writeValue can
        // send.
        return parseTagPath(tagName, dataType) != null;
    }

    @Override
    public boolean requiresEvenLength()
    {
        return false;
    }



    @Override
    public boolean isReadOnly(ControlState data)
    {
        return false;
    }

    @Override
    public boolean isConnected()
    {
        return tcpConnected;
    }

    @Override
    public String getClassName()
    {
        return context.getString(R.string.eipconn_class_name);
    }

    @Override
    public String getClassNameHelp()
    {
        return context.getString(R.string.eipconn_newcontrol_help);
    }

    @Override
    public int getIcon()
    {
        return R.drawable.ic_control_connection;
    }

    @Override
    public String getRealClassName()
    {
        return "EIPConnection";
    }

    @Override
    public boolean isStringType(int dataType)
    {
        return dataType == 218;
    }

    @Override
    public void showAddressHelp()
    {
        new TextDialog(app4.getPropsActivity(), context2.getString(R.string.eip_address_help_title),
                context2.getString(R.string.eip_address_help)).show();
    }



    @Override
    public int getPropGroupCount()
    {
        // Groups 0 and 1 come from the base class, and group 2 is this connection's settings form.
        return 3;
    }

    @Override
    public String getGroupName(int groupIdx)
    {
        if (groupIdx == 2)
            return context2.getString(R.string.connection_group_name);
        return super.getGroupName(groupIdx);
    }

    @Override
    public void setLastPropGroupEdited(int idx)
    {
        lastPropGroupEdited = idx;
    }

    @Override
    public int getPropGroupToExpand()
    {
        // Reopens the group edited last in any instance, and otherwise the connection group.
        if (lastPropGroupEdited != -1)
            return lastPropGroupEdited;
        return 2;
    }

    @Override
    public View createPropertyView(int idx, Activity a)
    {
        if (idx == 2)
            return buildPropertiesView(a, idx);
        return super.createPropertyView(idx, a);
    }

    /**
     * Builds the connection settings form, fills it from the current fields, and copies those
     * values into the edited fields and subtitle. Text and checkbox changes all go to one
     * SettingsTextWatcher. The undo button gets a ResetFieldsClickListener over all inputs, and
     * the test button a SendCommandClickListener. callback is replaced, so a test result reaches
     * the button of the newest form.
     */
    public View buildPropertiesView(Activity a, int idx)
    {
        View v = a.getLayoutInflater().inflate(R.layout.propseipconn_child, null);
        final EditText inpName = (EditText)v.findViewById(R.id.inpConnName);
        final EditText inpAddress = (EditText)v.findViewById(R.id.inpUrl);
        final EditText inpPort = (EditText)v.findViewById(R.id.inpTcpPort);
        final CheckBox chkConnHide = v.findViewById(R.id.chkConnHide);
        TextView txtConnHide = v.findViewById(R.id.txtConnHide);
        TextView txtConnHideHelp = v.findViewById(R.id.txtConnHideHelp);
        final CheckBox chkMicro800 = v.findViewById(R.id.chkMicro800);
        TextView txtMicro800 = v.findViewById(R.id.txtMicro800);
        TextView txtMicro800Help = v.findViewById(R.id.txtMicro800Help);
        final EditText inpSlot = (EditText)v.findViewById(R.id.inpSlot);
        RelativeLayout relLaySlot = (RelativeLayout)v.findViewById(R.id.relLaySlot);
        final EditText inpTimeout = (EditText)v.findViewById(R.id.inpTimeout);
        final Button btnUndoEIPML = (Button)v.findViewById(R.id.btnUndoEIPML);
        Button btnTestEIPML = (Button)v.findViewById(R.id.btnTestEIPML);

        inpName.setText(connName);
        inpAddress.setText(address);
        inpPort.setText(String.format(Locale.UK, "%d", tcpPort));
        chkConnHide.setChecked(connected);
        inpTimeout.setText(String.format(Locale.UK, "%d", timeoutMillis));
        chkMicro800.setChecked(micro800);
        inpSlot.setText(String.format(Locale.UK, "%d", slot));

        editedName = connName;
        editedAddress = address;
        editedPort = inpPort.getText().toString();
        editedConnHide = connected;
        editedMicro800 = micro800;
        editedSlot = inpSlot.getText().toString();
        // subtitle holds the timeout text as it was when the form was built.
        subtitle = inpTimeout.getText().toString();
        
        // The slot row is hidden for Micro800, whose route path has no slot.
        if (micro800)
            relLaySlot.setVisibility(View.GONE);
        else
            relLaySlot.setVisibility(View.VISIBLE);

        btnUndoEIPML.setEnabled(false);


        // The test button is enabled only while enabled is false.
        btnTestEIPML.setEnabled(!enabled);

        ProxyCheckClickListener3 connHideClick = new ProxyCheckClickListener3(this, chkConnHide);
        txtConnHide.setOnClickListener(connHideClick);
        txtConnHideHelp.setOnClickListener(connHideClick);

        CheckBoxClickListener5 micro800Click = new CheckBoxClickListener5(this, chkMicro800);
        txtMicro800.setOnClickListener(micro800Click);
        txtMicro800Help.setOnClickListener(micro800Click);

        // The apply listener is registered under this group's index, so it belongs to this form.
        registerListener(idx, new ConnectionFormApplyListener(this, inpPort, inpTimeout, inpSlot, a, inpName, this, v, inpAddress, chkConnHide, chkMicro800));

        SettingsTextWatcher tw = new SettingsTextWatcher(this, btnUndoEIPML, inpName, inpAddress, inpPort, inpTimeout, inpSlot, chkConnHide, chkMicro800);
        inpName.addTextChangedListener(tw);
        inpAddress.addTextChangedListener(tw);
        inpPort.addTextChangedListener(tw);
        inpTimeout.addTextChangedListener(tw);
        chkConnHide.setOnCheckedChangeListener(new CheckWatcherListener(this, tw));
        chkMicro800.setOnCheckedChangeListener(new CheckToggleWatcherListener(this, tw, relLaySlot));

        btnUndoEIPML.setOnClickListener(new ResetFieldsClickListener(this, inpName, inpAddress, inpPort, chkConnHide, inpTimeout, chkMicro800, inpSlot, relLaySlot, btnUndoEIPML));

        btnTestEIPML.setOnClickListener(new SendCommandClickListener(this, idx, btnTestEIPML));
        callback = new ReenableButtonCallback(this, btnTestEIPML);
        return v;

    }

    @Override
    public void setDefaultValues(boolean assignFonts)
    {
        // Places the control at the origin, 110 dp wide, or the gallery item size when assignFonts
        // is true, with a height of half the width: a width of 220 px gives 110 px.
        left = 0;
        top = 0;
        if (!assignFonts)
            width = GalleryImageUtils.dpToPx(110);
        else
            width = context2.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        height = width / 2;

        applyLayoutParams();
        setBorderType(102);
        setBackColor(Color.BLUE);
    }

    @Override
    public void loadState(JSONObject state)
    {
        // Each key is optional: a missing or mistyped value keeps the current field, except
        // timeout, which falls back to 2000 ms.
        super.loadState(state);

        try {
            connName = state.getString("connectionname");
        } catch (JSONException ex) {
        }
        try {
            address = state.getString("address");
        } catch (JSONException ex) {
        }
        try {
            tcpPort = state.getInt("tcpport");
        } catch (JSONException ex) {
        }
        try {
            connected = state.getBoolean("connhide");
        } catch (JSONException ex) {
        }
        try {
            micro800 = state.getBoolean("micro800");
        } catch (JSONException ex) {
        }
        try {
            slot = state.getInt("slot");
        } catch (JSONException ex) {
        }
        try {
            timeoutMillis = state.getInt("timeout");
        } catch (JSONException ex) {
            timeoutMillis = 2000;
        }

    }

    @Override
    public void saveState(JSONObject state, boolean backup)
    {
        // Writes the same keys that loadState reads; backup is only passed on to the base class.
        super.saveState(state, backup);

        try {
            state.put("connectionname", connName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state.put("address", address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state.put("tcpport", tcpPort);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state.put("connhide", connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state.put("micro800", micro800);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state.put("slot", slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            state.put("timeout", timeoutMillis);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void scheduleValues(int start_idx, int end_idx, Object requester)
    {
        // Queues the read as message 85 on the worker thread; readTags takes arg1 as the first
        // request index and arg2 as the count.
        Message msg = new Message();
        msg.what = 85;
        msg.obj = requester;
        msg.arg1 = start_idx;
        msg.arg2 = end_idx;
        workerThread.handler.sendMessage(msg);
    }


    @Override
    public List getDataTypes(boolean all)
    {
        // Returns the shared static lists themselves, which stay empty until initTypes runs.
        if (all)
            return EipConnection.allDataTypes;
        else
            return EipConnection.basicDataTypes;
    }

    @Override
    public void awaitRequest(ReadWriteRequest req)
    {
        // Posts the write as message 90 with the request index and then calls the base
        // implementation; the worker drops other queued writes for the same data object.
        Message msg = new Message();
        msg.what = 90;
        msg.obj = req.data;
        msg.arg1 = req.index;
        workerThread.handler.sendMessage(msg);
        super.awaitRequest(req);
    }
}
