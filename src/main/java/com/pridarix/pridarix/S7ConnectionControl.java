/*
 * Reads and writes tags on an S7 PLC over ISO-on-TCP. connectSocket sends a connection request and
 * then a setup request, and keeps the PDU length the CPU negotiates, which later caps each
 * transfer. The constructor starts a looper thread. handleMessage runs connect, test, read (85)
 * and write (90) jobs on that thread and posts display updates (1002, 1004, 30) through renderer
 * to handleWeakMessage. All transfers share one sendBuffer and one receiveBuffer, so a reply's
 * data at offset 25 is valid only until the next packet. Text addresses are parsed into ViewBounds
 * and cached per data id until the next reconnect.
 */
package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.MessageDialog2;
import app.dialog.TextDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class S7ConnectionControl extends AbstractDataView {

	/**
	 * Pairs of type code and label returned by getDataTypes(true), shared by every instance.
	 * initTypeLists fills this list, and each call appends another full set.
	 */
	private static final List allDataTypes = new ArrayList();
	/**
	 * The same codes without STRING (80), returned by getDataTypes(false).
	 */
	private static final List basicDataTypes = new ArrayList();
	/**
	 * Static, so the group last edited in any instance is what getPropGroupToExpand reports for
	 * all of them; -1 means none yet.
	 */
	private static int lastPropGroupEdited = -1;
	/**
	 * Holds the current reply packet at absolute offsets, and the payload of a read reply starts
	 * at 25. Its 1024-byte capacity also bounds the packet length getIsoPacket accepts. The
	 * default big-endian order matches the wire format.
	 */
	private ByteBuffer receiveBuffer = ByteBuffer.allocate(1024);
	/**
	 * Outgoing read/write telegram. readData and writeData copy the template into its first 31 or
	 * 35 bytes, and writeValue places the payload from offset 35 before writeData sends it.
	 */
	private ByteBuffer sendBuffer = ByteBuffer.allocate(1024);
	/**
	 * Maps request.data.id to its parsed ViewBounds so processValues parses each address once.
	 * Message 20 clears it when reconnecting.
	 */
	private Map valueCache = new TreeMap();
	/**
	 * Destination TSAP bytes, written into the connection request at offsets 20 and 21.
	 */
	private byte requestSeqHigh;
	private byte requestSeqLow;
	/**
	 * Source TSAP bytes, written at offsets 16 and 17.
	 */
	private byte headerFlagOne;
	private byte headerFlagZero;

	private Socket socket = null;
	private DataInputStream inputStream = null;
	private DataOutputStream outputStream = null;
	private boolean tcpConnected = false;
	/**
	 * Shifted into the high byte of the destination TSAP value in connectSocket.
	 */
	private short pduReference = 0x0001; //sequence number
	/**
	 * Taken from the setup reply. readData subtracts 18 from it and writeData subtracts 35 to cap
	 * the payload size.
	 */
	private int maxPduLength = 0; //max length of S7 packet  
	
	/**
	 * A 22-byte connection request whose byte 3 holds its own length, 0x16 = 22. connectSocket
	 * overwrites the TSAP bytes at 16-17 and 20-21 before sending it.
	 */
	private final byte[] connectRequestTemplate = {
			(byte) 0x03, /*0 Magic*/ 
			(byte) 0x00, /*1 Guard*/ 
			(byte) 0x00, /*2 Len*/   
			(byte) 0x16, /*3 */      
			(byte) 0x11, /*4 Length/Credit*/  
			(byte) 0xe0, /*5 TP0 Connect Request*/
			(byte) 0x00, /*6 Connection reference*/
			(byte) 0x00, /*7 */
			(byte) 0x00, /*8 Our Reference TSAP*/
			(byte) 0x01, /*9 */
			(byte) 0x00, /*10 Options*/
			(byte) 0xc0, /*11 variable Parameter - TPDU size*/
			(byte) 0x01, /*12 len*/
			(byte) 0x0a, /*13 TPDU size*/
			(byte) 0xc1, /*14 var param: src TSAP*/
			(byte) 0x02, /*15 len*/
			(byte) 0x01, /*16*/
			(byte) 0x00, /*17*/
			(byte) 0xc2, /*18 var param: dst TSAP, 2 bytes fixed*/
			(byte) 0x02, /*19 len*/
			(byte) 0x01, /*20*/
			(byte) 0x02 /*21*/
	};
	/**
	 * Wraps the template array itself, so writes through this buffer change
	 * connectRequestTemplate.
	 */
	private ByteBuffer connectRequestBuffer = ByteBuffer.wrap(connectRequestTemplate);
	
	
	//setup communication
	private final byte[] setupRequestTemplate = {
			(byte) 0x03, /*0 Magic*/
			(byte) 0x00, /*1 Guard*/
			(byte) 0x00, /*2 Len*/
			(byte) 0x19, /*3 */
			(byte) 0x02, /*4 Length*/
			(byte) 0xf0, /*5 PDU Type*/
			(byte) 0x80, /*6 TPDU Number / Last Unit*/
			(byte) 0x32, 
			(byte) 0x01, /*8 Job*/
			(byte) 0x00, /*9 Reserved*/
			(byte) 0x00, /*10*/
			(byte) 0x04, /*11*/
			(byte) 0x00, /*12*/
			(byte) 0x00, /*13*/
			(byte) 0x08, /*14*/
			(byte) 0x00, /*15 Length*/
			(byte) 0x00, /*16 Length*/
			(byte) 0xf0, /*17 Function Setup Communication*/
			(byte) 0x00, /*18 reserved*/
			(byte) 0x00, /*19 Max AmQ Callers*/
			(byte) 0x01, /*20 Max AmQ Calles*/
			(byte) 0x00, /*21 */
			(byte) 0x01, /*22 */
			(byte) 0x00, /*23 PDULength HB*/
			(byte) 0x1e /*24 PDULength LB*/
	};
	/**
	 * Wraps the 25-byte setup request, whose length byte is 0x19 = 25. connectSocket puts the
	 * requested PDU length at offsets 23-24 through it.
	 */
	private ByteBuffer setupRequestBuffer = ByteBuffer.wrap(setupRequestTemplate);
	
	
	// Read/write request
	private final byte[] readWriteTemplate = {
		(byte) 0x03, /*0 Magic*/
		(byte) 0x00, /*1 Guard*/
		(byte) 0x00, /*2 Len*/
		(byte) 0x1f, /*3 */
		(byte) 0x02, /*4 Length*/
		(byte) 0xf0, /*5 PDU Type*/
		(byte) 0x80, /*6 TPDU Number / Last Unit*/
		(byte) 0x32, /*7*/
		(byte) 0x01, /*8 Job*/
		(byte) 0x00, /*9 Reserved*/
		(byte) 0x00, /*10*/
		(byte) 0x05, /*11*/
		(byte) 0x00, /*12*/
		(byte) 0x00, /*13*/
		(byte) 0x0e, /*14*/
		(byte) 0x00, /*15 Length*/
		(byte) 0x00, /*16 Length*/
		(byte) 0x04, /*17 Func: 0x04 Read Var*/
		(byte) 0x01, /*18 Item count*/
		(byte) 0x12, /*19 Var spec.*/
		(byte) 0x0a, /*20 Length of remaining bytes*/
		(byte) 0x10, /*21 Syntax Id*/
		(byte) 0x02, /*22 var type*/
		(byte) 0x00, /*23 Count*/
		(byte) 0x00, /*24 Count*/
		(byte) 0x00, /*25 DB Number*/
		(byte) 0x00, /*26 DB Number*/
		(byte) 0x84, /*27 Area ID: 0x84 Datablock*/
		(byte) 0x00, /*28 Address*/
		(byte) 0x00, /*29 Address*/
		(byte) 0x00, /*30 Address - In bit!*/
		// Data part, used when Func = 0x05 Write Var
		(byte) 0x00, /*31 Fill Byte*/
		(byte) 0x04, /*32 Transport size*/
		(byte) 0x00, /*33 Length in bits*/
		(byte) 0x00  /*34 Length in bits*/
		// The data follows here, based on data type
	};
	
	
	SuppApplication app9 = SuppApplication.getInstance();

	/**
	 * Other codes set here or in request.status: 4 for an S7 string header with zero length, 5
	 * when the connection limit is reached, 21 for a text decoding failure, 25 for a failed
	 * connection request, 26 for a failed setup and 27 for a bad read or write reply.
	 */
	private int lastErrorCode = 0;
	String address;
	int tcpPort;
	/**
	 * Snapshot of the form values, taken when createPropertiesView builds the form.
	 */
	String editAddress;
	String editConnName;
	boolean editConnHide;
	String editRack;
	String editSlot;
	String editTcpPort;
	/**
	 * Combined into the destination TSAP as rack * 0x20 + slot.
	 */
	int rack;
	int slot;
	
	
	//Error codes:
	// 0 = No error
	// 2 = Cannot connect
	// 3 = Invalid address
	// 6 = Socket write error
	
	
	public S7ConnectionControl(Context context, AppState frag) {
		
		super(context, frag);

		// These defaults stand until loadState replaces them. connected is the flag stored as
		// "connhide" and bound to the hide checkbox; the socket state lives in tcpConnected.
		connName = context.getString(R.string.s7conn_name);
		address = "192.168.1.100";
		tcpPort = 102; //Standard
		rack = 0;
		slot = 2;
		connected = true;

		// Starts the worker whose looper runs handleMessage. The loop below sleeps in 1 ms steps
		// until its handler exists, so scheduleValues and awaitRequest can post as soon as the
		// constructor returns.
		workerThread = new DelayedLooperThread(this);
		workerThread.start();
		while (workerThread.handler == null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens TCP, sends the connection request and then the setup request, each checked against its
	 * reply. Any failure returns with tcpConnected false and lastErrorCode set to 2 (TCP), 5 (over
	 * limit), 25 (connection request) or 26 (setup). Only full success sets tcpConnected true and
	 * the code to 0.
	 */
	private void connectSocket(String address) {
		
		InetSocketAddress socketAddress = new InetSocketAddress(address, tcpPort);
		int reference;
		
		// Starts from a closed socket, with error 2 preset so every early return reports a
		// failure.
		closeSocket();
		tcpConnected = false;
		lastErrorCode = 2;
		
		
		// When the inherited connection object reports being over its limit, no socket is opened.
		if(connection.isOverLimit()) {
			lastErrorCode = 5;
			return;
		}
		
		//Connect TCP
		try {
			socket = new Socket();
			// Connecting times out after 7.5 s. Later reads time out after timeoutMillis, which
			// getIsoPacket turns into error 2.
			socket.connect(socketAddress, 7500);
			socket.setTcpNoDelay(true);
			socket.setSoTimeout(this.timeoutMillis);
			
			inputStream = new DataInputStream(socket.getInputStream());
			outputStream = new DataOutputStream(socket.getOutputStream());
		} catch(IOException e) {
			lastErrorCode = 2;
			return;
		}
		
		
		// *********** Request connection *****************
		reference = ((pduReference << 8) + (rack * 0x20) + slot) & 0x0FFFF;
		// reference packs the destination TSAP. With pduReference 1, rack 0 and slot 2 it is 0x100
		// + 0 + 2 = 0x0102, giving high byte 0x01 and low byte 0x02. Rack 1 with slot 3 gives
		// 0x0123.
		headerFlagOne = (byte) 0x01;
		headerFlagZero = (byte) 0x00;
		requestSeqHigh = (byte) (reference >> 8);
		requestSeqLow = (byte) (reference & 0x0FF);
		
		connectRequestBuffer.array()[16] = headerFlagOne;
		connectRequestBuffer.array()[17] = headerFlagZero;
		connectRequestBuffer.array()[20] = requestSeqHigh;
		connectRequestBuffer.array()[21] = requestSeqLow;
		
		
		//Send connection request
		try {
			// Sends all 22 bytes of the request.
			outputStream.write(
					connectRequestBuffer.array(),
					0,
					connectRequestTemplate.length
			);
			outputStream.flush();
		} catch(IOException e) {
			lastErrorCode = 25;
			return;
		}
		
		//Read response
		
		if(getIsoPacket() != 0) {
			lastErrorCode = 25;
			return;
		}
		
		// A valid reply is 22 bytes long with 0xD0 in byte 5.
		if(!(receiveBuffer.getShort(2) == 22 && receiveBuffer.get(5) == (byte) 0xD0)) {
			lastErrorCode = 25;
			return;
		}
		
		
		// **************** Set ISO comm parameters *************************
		
		//Set bytes 23 and 24 to value 480 (requested PDU length)
		setupRequestBuffer.putShort(23, (short) 480);
		
		try {
			// The short 480 was stored big-endian at 23-24, as 0x01 then 0xE0.
			outputStream.write(
					setupRequestBuffer.array(),
					0,
					setupRequestTemplate.length
			);
			outputStream.flush();
		} catch(IOException e) {
			lastErrorCode = 26;
			return;
		}
		
		
		//Read response
		if(getIsoPacket() != 0) {
			lastErrorCode = 26;
			return;
		}
		
		// A valid setup reply is 27 bytes with zero in bytes 17 and 18. The CPU's PDU length is
		// then read as the unsigned short at 25-26.
		if(!(receiveBuffer.getShort(2) == 27 && receiveBuffer.get(17) == (byte) 0x00 && receiveBuffer.get(18) == (byte) 0x00)) {
			lastErrorCode = 26;
			return;
		}
		
		//Calculate PDU size
		maxPduLength = receiveBuffer.getShort(25) & 0xFFFF;
		
		
		// Reached only when every step above passed.
		tcpConnected = true;
		lastErrorCode = 0;
	}
	
	/**
	 * Closes both streams and the socket. If socket is null nothing changes, not even
	 * tcpConnected. If a close throws, socket keeps its reference, but tcpConnected still becomes
	 * false.
	 */
	private void closeSocket() {

		if (socket != null) {
			try {
				if (outputStream != null)
					outputStream.close();
				if (inputStream != null)
					inputStream.close();
				socket.close();
				socket = null;
			} catch (IOException e) {
			}
			tcpConnected = false;
		}
	}

	/**
	 * Reads one tag into request by picking a byte count from the type code, calling readData and
	 * decoding the reply data at offset 25. STRING needs two reads: first its 2-byte header, then
	 * the text. Status is readData's result, or 2 when not connected.
	 */
	private void readValue(ReadWriteRequest request, ViewBounds valPair) {
		//Construct read request
		ByteBuffer readRequest = ByteBuffer.allocate(6);
		readRequest.put((byte) 0x00);
		readRequest.put((byte) 0x01);
		readRequest.put((byte) 0x02);
		readRequest.put((byte) 0x03);
		readRequest.put((byte) 0x04);
		readRequest.putShort(2, (short) 0x10);
		
		// Reset on every call so a request reused for another type drops its old flags.
		request.isText = false;
		request.isBool = false;
		
		//Get necessary number of bytes
		int size;
		// Codes 10 and 20 read 1 byte; 30, 40 and 80 (the string header) read 2; every other code,
		// such as 50, 60 and 70, reads 4.
		switch (request.data.dataType) {
			case 10:
				size = 1;
				break;

			case 20:
				size = 1;
				break;

			case 30:
				size = 2;
				break;

			case 40:
				size = 2;
				break;

			case 80:
				size = 2;
				break;

			default:
				size = 4;
				break;
		}

		//Read data and interpret
		if (isConnected()) {
			//Read data from target
			request.status = readData(valPair.area, valPair.dbNumber, valPair.byteOffset, size);
		} else {
			request.status = 2; //Cannot connect
		}
		
		if(request.status == 0) {
			switch (request.data.dataType) {
					//Bool
				case 10:
					// Tests one bit of the byte read. Bit 3 of 0x08 gives 1, and bit 3 of 0xF7
					// gives 0.
					byte v8 = receiveBuffer.get(25);
					if ( ( (1<<valPair.bit) & v8) != 0)
						request.value = 1;
					else
						request.value = 0;
					request.isBool = true;
					break;
	
					//BYTE
				case 20:
					// Signed, so 0xFF becomes -1.
					request.value = receiveBuffer.get(25);
					break;
	
					//INT
				case 30:
					request.value = receiveBuffer.getShort(25);
					break;
	
					//WORD
				case 40:
					// Masked to unsigned, so 0xFFFF gives 65535 instead of -1.
					request.value = ((int) receiveBuffer.getShort(25) & 0xFFFF);
					break;
					
					//DINT
				case 50:
					request.value = (int) receiveBuffer.getInt(25); 
					break;
					
					//DWORD
				case 60:
					// Widened to long and masked, so 0xFFFFFFFF gives 4294967295.
					request.value = ((long) receiveBuffer.getInt(25) & 0xFFFFFFFFL); 
					break;
					
					//REAL
				case 70:
					request.value = receiveBuffer.getFloat(25); 
					break;
					
				case 80:
					// Takes the second header byte (offset 26) as the number of text bytes to
					// fetch. Zero stops the read with status 4.
					int maxLength = receiveBuffer.get(26) & 0x0FF;
					
					if(maxLength <= 0) {
						request.status = 4; //No length on S7-String
						break;
					}
					
					// *************** Get the data ***********
					request.status = readData(valPair.area, valPair.dbNumber, valPair.byteOffset + 2, maxLength);
					// The second read starts at byteOffset + 2, past the 2-byte header, and
					// overwrites receiveBuffer.
					if (request.status == 0) {
						try {
							//Copy data with correct PDU offset for strings
							request.text = new String(receiveBuffer.array(), 25, maxLength, "UTF8").trim(); 
							request.isText = true;
						} catch (UnsupportedEncodingException e) {
							request.text = "";
							request.status = 21;
						}
					}
					break;
			}
			
		}
		
	}

	/**
	 * Fills both static type lists with the same codes in the same order, except that only
	 * allDataTypes gets STRING.
	 */
	static void initTypeLists() {

		allDataTypes.add(new Pair(Integer.valueOf(30), "INT"));
		allDataTypes.add(new Pair(Integer.valueOf(10), "BOOL"));
		allDataTypes.add(new Pair(Integer.valueOf(20), "BYTE"));
		allDataTypes.add(new Pair(Integer.valueOf(40), "WORD"));
		allDataTypes.add(new Pair(Integer.valueOf(50), "DINT"));
		allDataTypes.add(new Pair(Integer.valueOf(60), "DWORD"));
		allDataTypes.add(new Pair(Integer.valueOf(70), "REAL"));
		allDataTypes.add(new Pair(Integer.valueOf(80), "STRING"));
		basicDataTypes.add(new Pair(Integer.valueOf(30), "INT"));
		basicDataTypes.add(new Pair(Integer.valueOf(10), "BOOL"));
		basicDataTypes.add(new Pair(Integer.valueOf(20), "BYTE"));
		basicDataTypes.add(new Pair(Integer.valueOf(40), "WORD"));
		basicDataTypes.add(new Pair(Integer.valueOf(50), "DINT"));
		basicDataTypes.add(new Pair(Integer.valueOf(60), "DWORD"));
		basicDataTypes.add(new Pair(Integer.valueOf(70), "REAL"));
	}

	
	/**
	 * Turns text such as I0.1, Q2, M10 or DB5.12.3 into a ViewBounds, and returns null on any
	 * format, range or type mismatch. The area letters are case-insensitive. BOOL (code 10) needs
	 * a bit suffix and every other type must have none. "DB10.4.1" with type 10 gives area 0x84,
	 * DB 10, byte 4, bit 1, while "DB10.4" with type 10 gives null.
	 */
	private ViewBounds parseAddress(String input, int dataType) {
		ViewBounds tagAddress;
		int i, dotPos;
		boolean hasBit;
		
		if(input == null)
			return null;
		
		input = input.trim();
		
		// Two characters are required so the DB check can read charAt(1).
		if(input.length() < 2)
			return null;
		
		tagAddress = new ViewBounds(this);
		
		switch(input.charAt(0)) {
			case 'I':  //S7 Format Inputs (Process image!)
				tagAddress.area = 0x81;
				i = 1;
				break;
			case 'i':
				tagAddress.area = 0x81;
				i = 1;
				break;
			case 'Q':  //S7 Format Outputs (Process image!)
				tagAddress.area = 0x82;
				i = 1;
				break;
			case 'q':
				tagAddress.area = 0x82;
				i = 1;
				break;
			case 'M':  //S7 Format Internal Memory
				tagAddress.area = 0x83;
				i = 1;
				break;
			case 'm':
				tagAddress.area = 0x83;
				i = 1;
				break;
				
				
			case 'D':  //S7 Format DBxxx.xx.xx
			case 'd':
				// Only DB or db is accepted here; D followed by anything else is rejected.
				if((input.charAt(1) == 'B') || (input.charAt(1) == 'b')) {
					tagAddress.area = 0x84; //Datablock
				} else {
					return null;
				}
				i = 2;
				break;
				
			default:
				return null;
		}
		
		//Remove leading part
		input = input.substring(i);
		
		//Find dbn separator
		dotPos = input.indexOf('.');
		
		//Extract DB number if necessary
		if(tagAddress.area == 0x84) {
			//Find dbn separator
			if(dotPos == -1)
				return null;
			
			// The text before the first dot is the DB number, limited to 0..32767. "DB.4" fails
			// parsing and gives null.
			String sub = input.substring(0, dotPos);
			try {
				tagAddress.dbNumber = Integer.parseInt(sub);
			} catch(NumberFormatException e) {
				return null;
			}
			
			//Validate
			if(tagAddress.dbNumber < 0 || tagAddress.dbNumber > 32767)
				return null;
			
			//Advance string
			input = input.substring(dotPos + 1);
		}
		
		//Extract address
		hasBit = false;
		// A further dot marks a bit number. Without one, the whole rest of the text is the byte
		// offset.
		dotPos = input.indexOf('.');
		if(dotPos != -1)
			hasBit = true;
		else
			dotPos = input.length();
		
		String sub = input.substring(0, dotPos);
		try {
			// Offsets up to 1048575 fit because readData shifts them left by 3 and sends 24 bits:
			// 1048575 * 8 = 8388600, which is below 2^24.
			tagAddress.byteOffset = Integer.parseInt(sub);
		} catch(NumberFormatException e) {
			return null;
		}
		
		//Validate
		if(tagAddress.byteOffset < 0 || tagAddress.byteOffset > 1048575)
			return null;
		
		//Check that we have enough data
		if(!hasBit) {
			if(dataType == 10)
				return null;
			
			return tagAddress;
		}
		
		
		//Extract bit
		input = input.substring(dotPos+1);
		try {
			// The text after the dot must be a whole number from 0 to 7, so "M1.8" and "M1.a" give
			// null.
			tagAddress.bit = Integer.parseInt(input);
		} catch(NumberFormatException e) {
			return null;
		}
		
		//Validate
		if(tagAddress.bit < 0 || tagAddress.bit > 7)
			return null;
		
		//Check that we have enough data
		if(dataType != 10)
			return null;
		
		return tagAddress;
	}

	/**
	 * Serves count requests starting at firstIdx. It parses or reuses each address and reads
	 * values while connected, and only after all reads does it dispatch the whole batch. If any
	 * status is a connection error, auto-hide is scheduled; otherwise it is cancelled.
	 */
	private void processValues(int firstIdx, int count) {
		ReadWriteRequest request;
		ViewBounds valPair;

		//Fill array with fetched values
		for (int i = 0; i < count; i++) {
			request = getRequest(firstIdx + i);

			// A failed parse is not cached, so the address is retried on each batch and reported
			// as status 3 every time.
			valPair = (ViewBounds) valueCache.get(request.data.id);
			if (valPair == null) {
				valPair = parseAddress(request.data.deviceAddress, request.data.dataType);
				if (valPair == null) {
					request.status = 3;
					continue;
				}
				valueCache.put(request.data.id, valPair);
			}

			//If not connected, send equivalent errors
			if (!isConnected()) {
				request.status = lastErrorCode;
				continue;
			}

			readValue(request, valPair);
		}

		boolean hadError = false;

		//Send requests and check for errors
		for (int i = 0; i < count; i++) {
			request = getRequest(firstIdx + i);
			// hadError latches on the first connection error, and later requests are still
			// dispatched.
			if (!hadError)
				hadError = isConnectionError(request.status);
			dispatchRequest(request, false);
		}

		if (hadError)
			scheduleAutoHide();
		else
			cancelAutoHide();
	}


	/**
	 * Shows a dialog naming the target address: success for 0, otherwise a long beep and the
	 * numeric status in the message, formatted with Locale.UK.
	 */
	final void showTestResult(int statusCode) {
		String msg;
		Context ctx = SuppApplication.getAppContext();
		
		if (statusCode == 0) {
			msg = String.format("%s %s", ctx.getString(R.string.conn_test_succesful), address);
			MessageDialog2 dialog = new MessageDialog2(app9.getPropsActivity(), context2.getString(R.string.connection_test), msg, R.drawable.ic_custom_ok, true, true, -1);
			dialog.show();
			
		} else {
			GalleryImageUtils.beepLong();
			msg = String.format(Locale.UK, "%s %s, error : %d", ctx.getString(R.string.conn_test_failed), address, Integer.valueOf(statusCode));
			MessageDialog2 dialog = new MessageDialog2(app9.getPropsActivity(), context2.getString(R.string.connection_test), msg, R.drawable.ic_custom_cancel, true, true, -1);
			dialog.show();
		}
		
	}
	
	/**
	 * Writes request.value or request.text to the tag by placing the payload at sendBuffer offset
	 * 35 and calling writeData. BOOL is a read-modify-write of the whole byte, since the smallest
	 * write covers 1 byte. The auto-hide state is updated before the result is dispatched with the
	 * write flag.
	 */
	private void writeValue(ReadWriteRequest request, ViewBounds valPair) {
		int size;

		// Get necessary amount of bytes
		switch (request.data.dataType) {
			case 10:
			case 20:
				size = 1;
				break;

			case 30:
			case 40:
				size = 2;
				break;

			case 80:
				// STRING sends its 2 header bytes plus stringLength data bytes.
				size = 2 + request.data.stringLength;
				break;

			default:
				size = 4;
				break;
		}
		// Read data and modify supplied value

		// If not connected, send errors
		if (!isConnected())
			request.status = lastErrorCode;

		// The payload step runs only when request.status is already 0 on entry and the link is up.
		if (request.status == 0) {
			switch (request.data.dataType) {
				//Bool
				case 10:
					//Bits take an entire byte, so leave the others untouched
					request.status = readData(valPair.area, valPair.dbNumber, valPair.byteOffset, size);

					if (request.status == 0) {

						// readData left the current byte at receive offset 25, and it only rewrote
						// sendBuffer bytes 0..30, so offset 35 is free. Setting bit 3 on 0x10
						// gives 0x18, and clearing it again gives 0x10.
						sendBuffer.array()[35] = receiveBuffer.array()[25];

						if (request.value == 0)
							sendBuffer.array()[35] &= ~(1 << valPair.bit);
						else
							sendBuffer.array()[35] |= (1 << valPair.bit);
					}

					break;

				//Byte
				case 20:
					// Only the low 8 bits are kept.
					sendBuffer.array()[35] = (byte) request.value;
					break;

				//INT
				case 30:
					sendBuffer.putShort(35, (short) request.value);
					break;

				//Word
				case 40:
					sendBuffer.putShort(35, (short) ((int) request.value & 0xFFFF));
					break;
					
				//DINT
				case 50:
					sendBuffer.putInt(35, (int) request.value);
					break;
					
				//DWORD
				case 60:
					// Values up to 4294967295 keep their 32-bit pattern in a signed int.
					sendBuffer.putInt(35, (int) (((long) request.value) & 0xFFFFFFFFL));
					break;
					
				//REAL
				case 70:
					sendBuffer.putFloat(35, (float) request.value);
					break;
					
				//STRING
				case 80:
					
					//Write string length and max length first
					sendBuffer.array()[35] = (byte) (request.data.stringLength & 0xFF);
					// Byte 35 holds stringLength as the header's maximum length, and byte 36 holds
					// the number of text bytes actually copied, capped by stringLength. For
					// stringLength 10 and text "abc" the bytes are 10, then 3, then "abc". The
					// text is encoded with the default charset.
					int writeLen = Math.min(request.data.stringLength, request.text.getBytes().length);
					sendBuffer.array()[36] = (byte) (writeLen & 0x0FF);
					
					//Copy string in target buffer, with correct PDU offset
					System.arraycopy(request.text.getBytes(), 0, sendBuffer.array(), 37, writeLen);
					break;
			}

			// **** Send values *********
			if (request.status == 0)
				request.status = writeData(valPair.area, valPair.dbNumber, valPair.byteOffset, size);
		}

		// Only connection-class statuses schedule auto-hide; address and protocol errors cancel
		// it.
		if(isConnectionError(request.status))
			scheduleAutoHide();
		else
			cancelAutoHide();
		
		dispatchRequest(request, true);
	}
	
	/**
	 * Reads one TPKT packet into receiveBuffer: 4 header bytes, then the rest as sized by the
	 * big-endian length at 2-3, which must be 7..1024. An I/O error or read timeout closes the
	 * input stream, clears tcpConnected and sets lastErrorCode 2. A bad length only returns 1.
	 */
	private int getIsoPacket() {
		//Returns 0 on success and 1 on fail
		int dataLen = 0;
		
		// Resets position and limit. The reads go straight to the backing array, so later code
		// relies on absolute offsets.
		receiveBuffer.rewind();
		receiveBuffer.clear();
		
		// Get 4 bytes of TPKT
		try {
			inputStream.readFully(receiveBuffer.array(), 0, 4);
			
			//Get total length
			dataLen = receiveBuffer.getShort(2) & 0xFFFF;
			// For a length of 0x0016 = 22, the reads below fetch 3 bytes into 4..6 and then 15
			// bytes into 7..21.
			if (dataLen < 7 || dataLen > receiveBuffer.capacity())
				return 1;
					
			// **** Now get remaining bytes - total length less what's been got *************
			inputStream.readFully(
					receiveBuffer.array(),
					4, 
					3
					);
					
			inputStream.readFully(
					receiveBuffer.array(),
					0x07, 
					dataLen - 7
					);
			
		} catch (IOException e) {
			try {
				inputStream.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			inputStream = null;
			tcpConnected = false;
			lastErrorCode = 2;
			return 1;
		}
				
		return 0;
	}

	/**
	 * Runs on the worker looper. Most cases first remove queued copies of their own message, so a
	 * burst of the same request runs once.
	 */
	@Override
	protected void handleMessage(Message msg, Handler handler) {
		switch (msg.what) {
			// Quits the looper and falls through into case 15, so the socket is still closed
			// before the thread ends.
			case 95: //Close thread, then disconnect
				Looper myLooper = Looper.myLooper();
				if (myLooper != null)
					myLooper.quit();

			case 15: //Disconnect
				// Queued value reads are discarded along with further disconnects, so no batch
				// runs after the socket closes.
				handler.removeMessages(15);
				handler.removeMessages(85);
				closeSocket();

				Message msg2 = new Message();
				msg2.what = 1002;
				renderer.sendMessage(msg2);
				
				break;

			case 85: //Process values
				// Removes only other queued reads that carry the same tag object.
				handler.removeMessages(85, msg.obj);
				processValues(msg.arg1, msg.arg2);
				break;

			case 25: //Test connection
				// The test opens a fresh connection, reports through message 30, then closes it,
				// leaving the control disconnected even if it was connected before.
				handler.removeMessages(25);
				if (isConnected())
					closeSocket();

				connectSocket(address);
				
				Message msg4 = new Message();
				msg4.what = 30;

				if (isConnected())
					msg4.arg1 = 1;
				else
					msg4.arg1 = 0;

				renderer.sendMessage(msg4);

				if (isConnected())
					closeSocket();
				
				break;

			case 90: { //Write value
				ReadWriteRequest req = getRequest(msg.arg1);
				handler.removeMessages(90, msg.obj);

				// Writes parse the address afresh instead of going through valueCache.
				ViewBounds valPair = parseAddress(req.data.deviceAddress, req.data.dataType);
				if (valPair == null) {
					req.status = 3;
					dispatchRequest(req, true);
					break;
				}
				writeValue(req, valPair);
				break;

			}
			// Reconnects: shows the connecting text (1004), connects and empties valueCache. It
			// then shows the state (1002) at once on success or after 500 ms on failure.
			case 20: //Init connection
				Message msg3 = new Message();
				msg3.what = 1004;
				renderer.sendMessage(msg3);
				
				handler.removeMessages(20);
				
				if (isConnected())
					closeSocket();
				
				connectSocket( address);
				valueCache.clear(); //Flush old results
				Message msg5 = new Message();
				msg5.what = 1002;
				int resDelay = 500;
				if (isConnected()) //Show results at once if connected
					resDelay = 0;
				renderer.sendMessageDelayed(msg5, resDelay);
				break;
		}
	}

	/**
	 * Handles the display messages sent through renderer. 1003 shows arg1 in tenths of a percent,
	 * so 125 becomes 12.5%.
	 */
	@Override
	protected void handleWeakMessage(Message msg, WeakReference ref) {
		S7ConnectionControl ctl = (S7ConnectionControl) ref.get();

		switch (msg.what) {
			case 1003: //Show usage
				ctl.usageText = String.format(ctl.context2.getString(R.string.usage)
						+ " %.1f", ((double) msg.arg1 / 10.0)) + "%";
				ctl.invalidate();
				break;

			case 1002: //Show connection state
				if (ctl.isConnected())
					ctl.disconnectedText = ctl.context2.getString(R.string.connected);
				else
					ctl.disconnectedText = ctl.context2.getString(R.string.disconnected);
				ctl.invalidate();
				break;

			case 1004: //Show connecting
				ctl.disconnectedText = ctl.context2.getString(R.string.trying);
				ctl.invalidate();
				break;

			case 30: //Connection test done
				// Passes the last connect result, 0 on success, to the callback installed by
				// createPropertiesView.
				callback.onIndexSelected(lastErrorCode);
				break;
		}
	}

	
	/**
	 * Group 2 is this class's connection settings; other groups go to the base class.
	 */
	@Override
	public String getGroupName(int property) {
		
		if (property == 2) {
			return context2.getString(R.string.connection_group_name);
		}
		
		return super.getGroupName(property);
	}

	@Override
	public View createPropertyView(int group, Activity parentActivity) {
		
		if (group == 2) {
			return createPropertiesView(parentActivity, group);
		}
		
		return super.createPropertyView(group, parentActivity);
	}

	/**
	 * Builds the connection form, fills it from the fields and records the starting values in the
	 * edit fields, with the timeout text in subtitle. It then wires validation, change tracking,
	 * reset and test listeners. Each call replaces callback with a listener tied to this form's
	 * test button.
	 */
	public View createPropertiesView(Activity activity, int group) {
		View dialog = activity.getLayoutInflater().inflate(R.layout.propss7conn_child, null);

		EditText inpConnName = (EditText) dialog.findViewById(R.id.inpConnName);
		EditText inpUrl = (EditText) dialog.findViewById(R.id.inpUrl);
		EditText inpTcpPort = (EditText) dialog.findViewById(R.id.inpTcpPort);
		EditText inpRack = (EditText) dialog.findViewById(R.id.inpRack);
		EditText inpSlot = (EditText) dialog.findViewById(R.id.inpSlot);
		CheckBox chkConnHide = (CheckBox) dialog.findViewById(R.id.chkConnHide);
		TextView txtConnHide = (TextView) dialog.findViewById(R.id.txtConnHide);
		TextView txtConnHideHelp = (TextView) dialog.findViewById(R.id.txtConnHideHelp);
		EditText inpTimeoutCtl = (EditText) dialog.findViewById(R.id.inpTimeout);
		Button btnSetDefaultPort = (Button) dialog.findViewById(R.id.btnUndoS7);
		Button btnTestConnection = (Button) dialog.findViewById(R.id.btnTestS7);

		inpConnName.setText(connName);
		inpUrl.setText(address);
		
		inpTcpPort.setText(String.format(Locale.UK, "%d", tcpPort));
		inpRack.setText(String.format(Locale.UK, "%d", rack));
		inpSlot.setText(String.format(Locale.UK, "%d", slot));
		
		chkConnHide.setChecked(connected);
		inpTimeoutCtl.setText(String.format(Locale.UK, "%d", timeoutMillis));

		editConnName = connName;
		editAddress = address;
		editTcpPort = inpTcpPort.getText().toString();
		editRack = inpRack.getText().toString();
		editSlot = inpSlot.getText().toString();
		editConnHide = connected;
		subtitle = inpTimeoutCtl.getText().toString();

		// Reset starts disabled, and SettingsChangeWatcher receives it along with every input.
		btnSetDefaultPort.setEnabled(false);

		// Test is clickable only while enabled is false.
		if (enabled)
			btnTestConnection.setEnabled(false);
		else
			btnTestConnection.setEnabled(true);

		CheckBoxClickProxy2 hideClickProxy = new CheckBoxClickProxy2(this, chkConnHide);
		txtConnHide.setOnClickListener(hideClickProxy);
		txtConnHideHelp.setOnClickListener(hideClickProxy);

		registerListener(group,
				new ConnectionFormValidator(this, inpTcpPort, inpRack, inpSlot, inpTimeoutCtl, activity, inpConnName, this, dialog, inpUrl, chkConnHide));

		SettingsChangeWatcher valueWatcher0 = new SettingsChangeWatcher(this,
				btnSetDefaultPort, inpConnName, inpUrl, inpTcpPort, inpRack, inpSlot, chkConnHide, inpTimeoutCtl);

		inpConnName.addTextChangedListener(valueWatcher0);
		inpUrl.addTextChangedListener(valueWatcher0);
		inpTcpPort.addTextChangedListener(valueWatcher0);
		inpRack.addTextChangedListener(valueWatcher0);
		inpSlot.addTextChangedListener(valueWatcher0);
		inpTimeoutCtl.addTextChangedListener(valueWatcher0);
		chkConnHide.setOnCheckedChangeListener(new CheckedTextWatcherAdapter(this, valueWatcher0));

		btnSetDefaultPort.setOnClickListener(new ResetFieldsClickListener3(this, inpConnName, inpUrl, inpTcpPort, inpRack, inpSlot, chkConnHide,
				inpTimeoutCtl, btnSetDefaultPort));
		btnTestConnection.setOnClickListener(new WriteClickListener(this, group, btnTestConnection));

		callback = new ValueChooserListener(this, btnTestConnection);
		return dialog;
	}





	/**
	 * Sends a read request for nReadLen bytes of area/dbNumber/address and waits for the reply. It
	 * returns 0 with the data at receive offset 25, 6 when sending fails, or 27 for a missing or
	 * bad reply.
	 */
	public int readData(int area, int dbNumber, int address, int nReadLen) {


		// Get CPU maximum PDU length, limit maximum data to read
		// The plus 18 bytes before hand is the header in reply telegram
		nReadLen = Math.min(nReadLen, maxPduLength - 18);

		// Converts the byte offset to a bit address, so byte 4 becomes 32. Before this, the length
		// is capped so that, with maxPduLength 240, at most 222 bytes are requested.
		int nReadAddr = address << 3;  //S7 address is in bits, so get that offset

		//Construct data packet proper
		sendBuffer.rewind();

		// Copies only the 31-byte read part, whose length byte already says 31.
		System.arraycopy(readWriteTemplate, 0, sendBuffer.array(), 0, 31);

		sendBuffer.array()[27] = (byte) area; //Area type

		// The DB number is set only for area 0x84; other areas keep the template's zero.
		if (area == 0x84)
			sendBuffer.putShort(25, (short) dbNumber); //Datablock number

		// Writes the byte count to 23-24 and the bit address big-endian to 28-30, so 32 becomes
		// 0x00, 0x00, 0x20.
		sendBuffer.putShort(23, (short) nReadLen);
		sendBuffer.array()[30] = (byte) (nReadAddr & 0x0FF);
		sendBuffer.array()[29] = (byte) ((nReadAddr >> 8) & 0x0FF);
		sendBuffer.array()[28] = (byte) ((nReadAddr >> 16) & 0x0FF);

		try {
			outputStream.write(sendBuffer.array(), 0, 31);
			outputStream.flush();
		} catch (IOException e) {
			return 6;
		}

		// A reply shorter than 25 bytes, or one without 0xFF at byte 21, counts as failure 27.
		if (getIsoPacket() != 0)
			return 27;

		//Small validity check
		if ((receiveBuffer.getShort(2) < 25) || (receiveBuffer.get(21) != (byte) 0xFF))
			return 27;

		return 0;
	}


	/**
	 * Sends a write of len bytes already placed at sendBuffer offset 35 and checks the reply,
	 * returning the same codes as readData.
	 */
	public int writeData(int area, int dbNumber, int address, int len) {
		int nWriteLen = len;
		// The payload is then capped at maxPduLength - 35 bytes.
		int nWriteAddr = address << 3; //S7 address is in bits, so get that offset

		// Get CPU maximum PDU length, limit maximum data to write
		// Take also into account the plus 35 byte header in the telegram
		nWriteLen = Math.min(nWriteLen, maxPduLength - 35);

		//Construct rest of data packet
		System.arraycopy(readWriteTemplate, 0, sendBuffer.array(), 0, 35);


		// For a 2-byte INT the TPKT length is 37, the data part is 6 (a 4-byte header plus 2) and
		// 16 bits go into 33-34.
		sendBuffer.putShort(2, (short) (nWriteLen + 35)); //Complete TPKT length
		sendBuffer.putShort(15, (short) (nWriteLen + 4)); //Yet another length
		// Turns the copied read template into a write.
		sendBuffer.put(17, (byte) 0x05); //Fnc --> 05 = WRITE

		sendBuffer.put(27, (byte) area);

		if (area == 0x84)
			sendBuffer.putShort(25, (short) dbNumber); //Datablock number

		sendBuffer.putShort(23, (short) nWriteLen); //Length
		sendBuffer.array()[30] = (byte) (nWriteAddr & 0x0FF);
		sendBuffer.array()[29] = (byte) ((nWriteAddr >> 8) & 0x0FF);
		sendBuffer.array()[28] = (byte) ((nWriteAddr >> 16) & 0x0FF);
		sendBuffer.putShort(33, (short) (nWriteLen << 3)); //Length in bits

		try {
			outputStream.write(sendBuffer.array(), 0, nWriteLen + 35);
			outputStream.flush();
		} catch (IOException e) {
			return 6;
		}

		// Success needs a 22-byte reply with zero at 17-18 and 0xFF at 21.
		if (getIsoPacket() != 0)
			return 27;


		//Small validity check
		if ((receiveBuffer.getShort(2) != 22) || (receiveBuffer.getShort(17) != 0)
				|| (receiveBuffer.get(21) != (byte) 0xFF))
			return 27;

		return 0;
	}


	/**
	 * A missing or mistyped key leaves the current field value, except timeout, which falls back
	 * to 2000 ms.
	 */
	@Override
	public void loadState(JSONObject jObj) {
		String readValue;
		super.loadState(jObj);
		try {
			readValue = jObj.getString("connectionname");
			connName = readValue;
		} catch (JSONException e) {
		}

		try {
			readValue = jObj.getString("address");
			address = readValue;
		} catch (JSONException e) {
		}

		try {
			int readValue2 = jObj.getInt("tcpport");
			tcpPort = readValue2;
		} catch (JSONException e) {
		}
		
		try {
			int readValue2 = jObj.getInt("rack");
			rack = readValue2;
		} catch (JSONException e) {
		}
		
		try {
			int readValue2 = jObj.getInt("slot");
			slot = readValue2;
		} catch (JSONException e) {
		}
		
		try {
			boolean readValue3 = jObj.getBoolean("connhide");
			connected = readValue3;
		} catch (JSONException e) {
		}

		try {
			int readValue5 = jObj.getInt("timeout");
			timeoutMillis = readValue5;
		} catch (JSONException e) {
			timeoutMillis = 2000;
		}
	}

	/**
	 * Queues a write (90) on the worker with the request index in arg1 and its data as the token
	 * that handleMessage uses to drop duplicates.
	 */
	@Override
	public void awaitRequest(ReadWriteRequest request) {

		Message msg = new Message();
		msg.what = 90;
		msg.obj = request.data;
		msg.arg1 = request.index;
		workerThread.handler.sendMessage(msg);
		super.awaitRequest(request);
	}

	@Override
	public List getDataTypes(boolean getAll) {
		if (getAll)
			return allDataTypes;

		return basicDataTypes;
	}

	/**
	 * Queues a batch read (85). When one batch runs, other queued batches with the same tag are
	 * discarded.
	 */
	@Override
	public void scheduleValues(int firstIdx, int count, Object tag) {
		Message msg = new Message();
		msg.what = 85;
		msg.obj = tag;
		msg.arg1 = firstIdx;
		msg.arg2 = count;
		workerThread.handler.sendMessage(msg);
	}

	/**
	 * Places the control at the origin with a height of half its width.
	 */
	@Override
	public void setDefaultValues(boolean newControl) {
		
		left = 0;
		top = 0;
		if (!newControl) {
			width = GalleryImageUtils.dpToPx(110);
		} else {
			width = context2.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
		}
		
		height = width / 2;
		applyLayoutParams();
		setBorderType(102);
		setBackColor(Color.BLUE);
	}

	/**
	 * Writes the same keys loadState reads; a failing put is printed and skipped.
	 */
	@Override
	public void saveState(JSONObject jObj, boolean saveAll) {

		super.saveState(jObj, saveAll);

		try {
			jObj.put("connectionname", connName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			jObj.put("address", address);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			jObj.put("tcpport", tcpPort);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			jObj.put("rack", rack);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			jObj.put("slot", slot);
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		try {
			jObj.put("connhide", connected);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			jObj.put("timeout", timeoutMillis);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isReadOnly(ControlState item) {
		//We are accepting no controls of any type
		return false;
	}


	/**
	 * Statuses 2, 6, 7, 25 and 26 count as connection errors. 3, 4, 21 and 27 do not, so they
	 * never trigger auto-hide.
	 */
	private boolean isConnectionError(int status) {
		if (status == 2 || status == 6 || status == 7 || status == 25 || status == 26)
			return true;

		return false;
	}	
	
	@Override
	public boolean isValidAddress(String address, int dataType) {
		return parseAddress(address, dataType) != null;
	}

	/**
	 * Only INT (30), DINT (50) and REAL (70) count as numeric, written here in hex.
	 */
	@Override
	public boolean isNumericType(int dataType) {
		return dataType == 0x1e || dataType == 0x32 || dataType == 0x46;
	}

	@Override
	public boolean isBoolType(int dataType) { return dataType ==  0x0A;}

	/**
	 * Signed types return their lower bound; BOOL, WORD, DWORD, STRING and unknown codes return 0.
	 */
	@Override
	public double getMinValue(int dataType) {
		switch (dataType) {
			case 0x1e:
				return -32768.0;

			case 0x32:
				return -2147483648.0;

			case 70:
				return -3.4028234663852886E38;

			case 0x14:
				return -128.0;

			default:
				return 0.0;
		}
	}

	@Override
	public boolean requiresEvenLength() {
		return false;
	}

	/**
	 * STRING and unknown codes return 0.
	 */
	@Override
	public double getMaxValue(int dataType) {
		switch (dataType) {
			case 10:
				return 1.0;

			case 0x1e:
				return 32767.0;

			case 50:
				return 2147483647.0;

			case 70:
				return 3.4028234663852886E38;

			case 0x14:
				return 127.0;

			case 0x28:
				return 65535.0;

			case 60:
				return 4294967295.0;

			default:
				return 0.0;
		}
	}

	/**
	 * Reflects the socket state, not the connected field.
	 */
	@Override
	public boolean isConnected() {
		return tcpConnected;
	}

	@Override
	public String getClassName() {
		return context2.getString(R.string.s7conn_class_name);
	}

	@Override
	public String getClassNameHelp() {
		return context2.getString(R.string.s7conn_newcontrol_help);
	}

	@Override
	public int getIcon() {
		return R.drawable.ic_control_connection;
	}

	/**
	 * Longest STRING text the control accepts.
	 */
	@Override
	public int getMaxStrLen() {
		return 254;
	}

	@Override
	public int getPropGroupCount() {
		return 3;
	}

	/**
	 * Opens the last edited group if there is one, else connection group 2.
	 */
	@Override
	public int getPropGroupToExpand() {
		if (lastPropGroupEdited != -1)
			return lastPropGroupEdited;

		return 2;
	}

	@Override
	public String getRealClassName() {
		return "S7Connection";
	}

	@Override
	public boolean isStringType(int dataType) {
		return dataType == 80;
	}

	@Override
	public void setLastPropGroupEdited(int lastPropGroup) {
		lastPropGroupEdited = lastPropGroup;
	}

	@Override
	public void showAddressHelp() {
		TextDialog dialog = new TextDialog(app9.getPropsActivity(), context2.getString(R.string.s7_address_help_title),
				context2.getString(R.string.s7_address_help));
		dialog.show();
	}

}
