/*
 * Connects the app to an OPC UA server over a single UaSecureChannel client and serves tag reads,
 * tag writes, node browsing, attribute reads and connection tests. Entry points such as
 * scheduleValues, awaitRequest and onDeviceChanged only post numbered messages to the worker
 * thread's handler. handleMessage makes the network calls and answers with numbered messages to
 * renderer, which handleWeakMessage turns into status text, dialog updates and callbacks. The
 * client, nodeIdCache, endpointUrls and the connect, browse and read status fields are shared
 * between these steps, and closeSession releases cached node ids before it closes the channel. The
 * class also saves its settings as JSON and builds the connection properties page.
 */
package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.codec.BrowseEntry;
import app.codec.BrowseResult;
import app.codec.CertificateManager;
import app.codec.NodeId;
import app.codec.ReadValueId;
import app.codec.StatusCodeException;
import app.codec.UaSecureChannel;
import app.codec.Variant;
import app.codec.WriteValue;
import app.dialog.MessageDialog2;
import app.dialog.TextDialog;
import app.dialog.WaitDialog;

@SuppressLint("ViewConstructor")
public class OpcUaConnection extends AbstractDataView {
    /**
     * The position in this array is the securityMode value. That value is saved as
     * "opcsecuritymode", selected in the spinner, and passed to setSecurityPolicy and
     * filterByMode, so reordering the entries changes the meaning of saved settings.
     */
    public static final String[] SECURITY_MODES = {"None", "Sign Basic128Rsa15", "Sign Basic256", "Sign Basic256Sha256", "Sign & Encrypt Basic128Rsa15", "Sign & Encrypt Basic256", "Sign & Encrypt Basic256Sha256"};
    /**
     * The position here is authMode. connect calls activateSession with 0 for anonymous, 1 with
     * the user name and decrypted password, and 2 with the user certificate manager. The
     * properties page shows the user and password fields only for 1.
     */
    public static final String[] AUTH_MODES = {"Anonymous", "User Name", "X509 Certificate"};

    /**
     * opcUaUrl serves as both the discovery URL and the session endpoint URL. password is kept in
     * its stored form and passed through PrefStore.decrypt only where it is used: in connect and
     * when filling the password field.
     */
    String opcUaUrl, userName, password;
    int securityMode = 0;
    /**
     * These saved* values are a snapshot taken each time createPropertiesView runs, so the undo
     * button and change detection can compare the edited fields against them.
     */
    String savedUrl, savedUserName, savedPassword;
    int savedSecurityMode, savedAuthMode;
    /**
     * When true, parsed node ids are read directly instead of being registered with the server
     * first. clearNodeCache then skips unregistering and only empties the cache.
     */
    boolean noRegisterNodes = false;
    boolean savedNoRegister= false;
    /**
     * Receives the ItemProperties from message 83 when it is not null. A failed attribute read
     * never reaches it, because a null result is reported as a toast instead.
     */
    NodeAttributesDialog attributeListener = null;
    // The browse dialog instance to show and close in the ui thread
    OpcTreeDialog browseDialog =  null;
    // Status of worker thread operations
    private int connectStatus = 0;
    /**
     * Set by browseNodes on the worker and copied into arg1 of message 40, so the browse dialog
     * receives it together with the child array.
     */
    private int browseStatus = 0;
    /**
     * Set by readAttributes. A non-zero value goes with a null result, which message 83 reports as
     * an error.
     */
    private int readStatus = 0;

    /**
     * onDeviceChanged starts a browse from the root node only while this list is empty.
     */
    ArrayList<TagItem> pendingItems = new ArrayList<TagItem>();

    /**
     * browseNodes skips any child whose node id is contained in this set.
     */
    Set duplicateNodes = new HashSet();

    int pendingRequests;
    /**
     * typePairs and typePairsNoString are returned by getDataTypes. typeNames maps an OPC UA
     * built-in type identifier to its display name for browse results. All three are filled by
     * initTypes.
     */
    private static final List typePairs = new ArrayList();
    private static final List typePairsNoString = new ArrayList();
    private static final Map typeNames = new HashMap();

    /**
     * The maximum number of nodes sent in one resolve, read or delete service call. For example,
     * 600 nodes go out as calls of 256, 256 and 88.
     */
    private final int BATCH_SIZE = 256;

    /**
     * Created on the first connect by getCertificates. appCertificates secures the channel, and
     * userCertificates is used only for X509 authentication.
     */
    private CertificateManager appCertificates;
    private CertificateManager userCertificates;

    /* File stores and their keys :
            CERTIFICATES --> appcertificate
                         --> usercertificate
     */

    Map nodeIdCache = new HashMap();

    private UaSecureChannel client = null;

    /**
     * Filled by the discovery step in connect only while it is empty; later connects filter a copy
     * of this list.
     */
    ArrayList endpointUrls = new ArrayList();

    SuppApplication app10;

    Context context3;

    int authMode;

    /**
     * Static, so it is shared by every OPC UA connection. The value -1 means nothing has been
     * edited yet, and getPropGroupToExpand then falls back to group 2.
     */
    private static int lastPropGroupEdited = -1;

    boolean savedHidden;

    String savedName;

    // Whether a connection test is running
    boolean testRunning;

    public OpcUaConnection(Context context, AppState appState) {
        super(context, appState);
        app10 = SuppApplication.getInstance();
        context3 = context;
        connName = context.getString(R.string.opcuaconn_name);
        opcUaUrl = "opc.tcp://192.168.1.100:55000";
        authMode =0;
        // connected is saved as "connhide" and bound to the chkConnHide checkbox; it does not
        // reflect the link state, which isConnected takes from client.
        connected = true;

        // A single client is reused for every session. closeSession only closes its channel, and
        // connect opens a new one.
        client = new UaSecureChannel("pridarix");

        // Every server call runs on this thread. A blocking network call made there does not stall
        // the view that posted the request.
        workerThread = new DelayedLooperThread(this);
        workerThread.start();
        // Busy-waits until the worker's looper has created its handler. scheduleValues, awaitRequest
        // and onDeviceChanged post to workerThread.handler without a null check. An interrupt is
        // only logged, and the wait goes on.
        while (workerThread.handler == null) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void getCertificates() {
        String appCertName, userCertName;

        // Both names come from the CERTIFICATES store under the keys appcertificate and
        // usercertificate.
        PrefStore opcStore = PrefStore.open("CERTIFICATES");
        appCertName = opcStore.getString("appcertificate", "pridarix");
        userCertName = opcStore.getString("usercertificate", "pridarix");

        // Both managers share one certificate directory under the app's files dir. Names missing
        // from the CERTIFICATES store default to "pridarix".
        appCertificates = new CertificateManager(appCertName, "pridarix", context2.getFilesDir() + File.separator + "certificates");
        userCertificates = new CertificateManager(userCertName, "pridarix", context2.getFilesDir() + File.separator + "certificates");
    }

    /**
     * Runs on the worker. It discovers endpoints once, picks the best matching endpoint, opens a
     * secure channel, then creates and activates a session. The result goes into connectStatus
     * instead of being returned; on a server error the channel is closed again.
     */
    private void connect() {
        // Stops before any network traffic when the connection limit is reached, leaving status 5
        // for the test result and status text.
        if (connection.isOverLimit()) {
            connectStatus = 5;
            return;
        }
        connectStatus = 0;

        // Loaded lazily, so the files directory and the store are first read on the first connect
        // attempt.
        if (appCertificates == null || userCertificates == null) {
            getCertificates();
        }

        try {
            // Do initial discover for the list of endpoints to check
            // which to use
            if (endpointUrls.size() == 0) {
                client.setSecurityPolicy(0, appCertificates);
                client.setEndpointUrl(opcUaUrl);
                client.sendHello(timeoutMillis);
                client.openSecureChannel(false);
                client.getEndpoints(opcUaUrl, endpointUrls);
                closeSession();
            }

            // Work on a copy of the discovered endpoints
            ArrayList tempEndpoints = new ArrayList();
            tempEndpoints.addAll(endpointUrls);
            // Only opc.tcp endpoints with the selected mode remain, and after sorting the first
            // entry is taken. With no match the status becomes 102 and no channel is opened.
            tempEndpoints = client.filterByUri(tempEndpoints, "opc.tcp:");
            tempEndpoints = client.filterByMode(tempEndpoints, securityMode);
            tempEndpoints = client.sortEndpoints(tempEndpoints);
            if (tempEndpoints.size() < 1) {
                connectStatus = 102;
                return;
            }

            // First set security based on selected mode
            client.setSecurityPolicy(securityMode, appCertificates);
            client.setEndpoint((BrowseEntry) tempEndpoints.get(0));
            client.setEndpointUrl(opcUaUrl);
            client.sendHello(timeoutMillis);
            client.openSecureChannel(false);
            client.createSession();

            // Activate the session based on user selection
            if (authMode == 2)
                client.activateSession(2, null, null, userCertificates);
            else if (authMode == 1)
                client.activateSession(1, userName, PrefStore.decrypt(password), null);
            else
                client.activateSession(0, null, null, null);
        } catch (StatusCodeException ex) {
            connectStatus = mapStatusCode(ex.getStatusCode());
            closeSession();
            return;
        }
        connectStatus = 0;
    }

    /**
     * Unregistering cached node ids needs the open channel, so clearNodeCache runs before
     * closeSecureChannel. A failure to close is only printed.
     */
    private void closeSession() {
        if (nodeIdCache.size() > 0) {
            clearNodeCache();
        }
        try {
            client.closeSecureChannel();
        } catch (StatusCodeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the worker for message 81. It reads the OPC UA attributes Description (5), Value
     * (13) and AccessLevel (17) one at a time. Any service failure returns null with readStatus
     * set, and a per-value bad status only leaves that property unset.
     */
    private ItemProperties readAttributes(NodeId nodeId) {
        if (!isConnected()) {
            readStatus = 101;
            return null;
        }
        readStatus = 0;

        ItemProperties props = new ItemProperties();
        ReadValueId[] toRead = new ReadValueId[1];
        Variant[] values = new Variant[1];

        // Description attribute
        toRead[0] = new ReadValueId(nodeId, 5);
        try {
            client.readValues(toRead, values);
        } catch (StatusCodeException ex) {
            readStatus = mapStatusCode(ex.getStatusCode());
            return null;
        }
        if (readStatus != 0) {
            return null;
        }
        // getExtraValue holds the per-value status, and 0 means good. Otherwise the description
        // stays null.
        if (values[0].getExtraValue() == 0) {
            if (values[0].getStructValue() != null) {
                props.description = values[0].getStructValue().getText();
            }
        }

        // Value attribute
        toRead[0] = new ReadValueId(nodeId, 13);
        try {
            client.readValues(toRead, values);
        } catch (StatusCodeException ex) {
            readStatus = mapStatusCode(ex.getStatusCode());
            return null;
        }
        if (values[0].getExtraValue() == 0) {
            if (values[0].isStringType()) {
                props.value = values[0].getStringValue();
            } else {
                if (values[0].isIntegerType()) {
                    // Integer values lose the trailing ".0": 42.0 becomes "42". Other numbers use
                    // six decimals, so 3.14 becomes "3.140000". Locale.UK keeps the decimal point
                    // a dot on any device locale.
                    props.value = String.format(Locale.UK, "%.0f", values[0].getNumericValue());
                } else {
                    props.value = String.format(Locale.UK, "%f", values[0].getNumericValue());
                }
            }
        }

        // Access level attribute
        toRead[0] = new ReadValueId(nodeId, 17);
        try {
            client.readValues(toRead, values);
        } catch (StatusCodeException ex) {
            readStatus = mapStatusCode(ex.getStatusCode());
            return null;
        }
        if (values[0].getExtraValue() == 0) {
            if (values[0].isIntegerType()) {
                final int b = (int)values[0].getNumericValue();
                // Bit 0 of AccessLevel means readable and bit 1 writable. For example, 3 gives
                // "ReadWrite", 2 gives "Write" and 0 gives an empty string.
                props.accessLevel = ((b & 0x01) != 0) ?  "Read" : "";
                props.accessLevel += ((b & 0x02) != 0) ?  "Write" : "";
            }
        }

        return props;
    }

    /**
     * Runs on the worker for message 35. It returns the children of node, sorted by name in
     * reverse order, at indexes 1 and up. Index 0 is a placeholder TagItem holding the parent node
     * id, so the dialog knows where to insert them. It returns null with browseStatus set when not
     * connected or when a service call fails.
     */
    private TagItem[] browseNodes(NodeId node, boolean includeStrings) {
        if (!isConnected()) {
            browseStatus = 101;
            return null;
        }
        browseStatus = 0;

        ArrayList list = new ArrayList();
        try {
            client.browseNode(node, list);
        } catch (StatusCodeException ex) {
            browseStatus = mapStatusCode(ex.getStatusCode());
            return null;
        }

        // Sort the returned list by name in reverse order
        Map sorted = new TreeMap(Collections.reverseOrder());
        for (int i = 0; i < list.size(); i++) {
            BrowseResult br = (BrowseResult) list.get(i);

            // Filter out unwanted references
            if (!(br.getReferenceTypeId().isNumeric() || br.getReferenceTypeId().isString())) {
                continue;
            }
            // Object children (class 1) reached through reference type 37 and Variable children
            // (class 2) reached through reference type 40 are dropped.
            if (br.getNodeClass() == 1 && br.getReferenceTypeId().getIdentifier() == 37) {
                continue;
            }
            if (br.getNodeClass() == 2 && br.getReferenceTypeId().getIdentifier() == 40) {
                continue;
            }
            NodeId n = br.getNodeId();

            // Check for duplicates
            if (duplicateNodes.contains(n)) {
                Log.e("repe", "");
                continue;
            }

            TagItem item = new TagItem();
            item.name =br.getBrowseName().getText();
            item.nodeId = n;
            item.nodeClass = br.getNodeClass();
            item.dataType = null;
            item.valueRank = -2;
            // Node classes 1, 16 and 64 can be expanded further in the tree dialog.
            item.expandable = item.nodeClass == 1 || item.nodeClass == 16 || item.nodeClass == 64;
            // A null name would throw as a key of this TreeMap, so such children are skipped
            // before the put.
            if (item.name ==null) {
                continue;
            }
            sorted.put(item.name, item);
        }

        TagItem[] added = new TagItem[sorted.size() + 1];
        added[0] = new TagItem();
        added[0].nodeId = node;
        int ix = 1;
        for (Iterator it = sorted.entrySet().iterator(); it.hasNext(); ) {
            final TagItem t = (TagItem)(((Map.Entry)it.next()).getValue());
            added[ix++] = t;
        }

        // Check datatypes and whether nodes are browsable
        int end = Math.min(BATCH_SIZE + 1, added.length);
        for (int i = 1; i < added.length; ) {
            ReadValueId[] types = new ReadValueId[end - i];
            ReadValueId[] ranks = new ReadValueId[end - i];
            int k = 0;
            for (int j = i; j < end; j++) {
                // Attribute 14 is DataType and 15 is ValueRank. Both are read for the same nodes
                // in matching order, so values[k] and values2[k] describe the same child.
                types[k] = new ReadValueId(added[j].nodeId, 14);
                ranks[k++] = new ReadValueId(added[j].nodeId, 15);
            }

            Variant[] values = new Variant[types.length];
            Variant[] values2 = new Variant[types.length];
            try {
                client.readValues(types, values);
                client.readValues(ranks, values2);
            } catch (StatusCodeException ex) {
                browseStatus = mapStatusCode(ex.getStatusCode());
                return null;
            }
            k = 0;
            for (int j = i; j < end; j++, i++, k++) {
                // The defaults are restored so that a failed read leaves no type and rank -2,
                // which later makes the item unselectable.
                added[j].dataType = null;
                added[j].valueRank = -2;
                if (values[k].getExtraValue() == 0) {
                    added[j].dataType = values[k].getNodeIdValue();
                    // Only Variable nodes (class 2) whose data type identifier is one of the
                    // built-in types 1 to 11, or 12 when strings are allowed, get a type name and
                    // stay candidates for selection.
                    added[j].selectable = isBrowsableType(added[j].dataType, includeStrings) && added[j].nodeClass == 2;
                    if (added[j].selectable) {
                        added[j].typeName  = (String)typeNames.get(added[j].dataType.getIdentifier());
                    }
                }
                if (values2[k].getExtraValue() == 0) {
                    added[j].valueRank = (int)values2[k].getNumericValue();
                }
                // ValueRank -1 marks a scalar, so arrays, and nodes whose rank could not be read,
                // cannot be selected.
                added[j].selectable = added[j].selectable && added[j].valueRank == -1;
            }
            end = Math.min(end + BATCH_SIZE, added.length);
        }

        return added;
    }

    /**
     * Appends to the static lists on every call, so it must run once before getDataTypes or
     * browseNodes use them; a second call would list every type twice. The numbers are the OPC UA
     * built-in type identifiers.
     */
    static void initTypes() {
        typePairs.add(new Pair(1, "Boolean"));
        typePairs.add(new Pair(2, "SByte"));
        typePairs.add(new Pair(3, "Byte"));
        typePairs.add(new Pair(4, "Int16"));
        typePairs.add(new Pair(5, "UInt16"));
        typePairs.add(new Pair(6, "Int32"));
        typePairs.add(new Pair(7, "Uint32"));
        typePairs.add(new Pair(8, "Int64"));
        typePairs.add(new Pair(9, "Uint64"));
        typePairs.add(new Pair(10, "Float"));
        typePairs.add(new Pair(11, "Double"));
        typePairs.add(new Pair(12, "String"));

        for (Iterator it = typePairs.iterator(); it.hasNext(); ) {
            Pair p = (Pair)it.next();
            typeNames.put(p.first, p.second);
        }

        // The same list without String (12), for callers that ask for non-string types.
        typePairsNoString.add(new Pair(1, "Boolean"));
        typePairsNoString.add(new Pair(2, "SByte"));
        typePairsNoString.add(new Pair(3, "Byte"));
        typePairsNoString.add(new Pair(4, "Int16"));
        typePairsNoString.add(new Pair(5, "UInt16"));
        typePairsNoString.add(new Pair(6, "Int32"));
        typePairsNoString.add(new Pair(7, "Uint32"));
        typePairsNoString.add(new Pair(8, "Int64"));
        typePairsNoString.add(new Pair(9, "Uint64"));
        typePairsNoString.add(new Pair(10, "Float"));
        typePairsNoString.add(new Pair(11, "Double"));
    }

    /**
     * result is the first request index and tagCount the number of requests. Every request gets a
     * status and is passed to dispatchRequest. One bad status in the range schedules auto
     * hide; none cancels it.
     */
    private void readTags(int result, int tagCount) {
        // Without a link every request gets the same status. connectStatus is raised to 101 when
        // it still reports success, and values below 0x10000, such as 101, pass through
        // mapStatusCode unchanged.
        if (!isConnected()) {
            for (int i = 0; i < tagCount; i++) {
                ReadWriteRequest requ = getRequest(result + i);
                if (connectStatus == 0) {
                    connectStatus = 101;
                }
                requ.status = mapStatusCode(connectStatus);
            }
        } else {
            // readTagValues sets a status for each request itself. This catch covers a failure
            // that escapes it and gives every request in the range the same mapped status.
            try {
                readTagValues(result, tagCount);
            } catch (StatusCodeException ex) {
                for (int i = 0; i < tagCount; i++) {
                    ReadWriteRequest r = getRequest(result + i);
                    r.status = mapStatusCode(ex.getStatusCode());
                }
            }
        }

        boolean showError = false;
        for (int i = 0; i < tagCount; i++) {
            ReadWriteRequest req = getRequest(result + i);
            if (!showError && isBadStatus(req.status)) {
                showError = true;
            }
            // false marks a read here; writeTag passes true.
            dispatchRequest(req, false);
        }
        if (showError) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }
    }

    /**
     * Sets status, value or text on each request in start..start+count. First it splits requests
     * into cached and unresolved node ids, then resolves or registers the unresolved ones, then
     * reads attribute 13 (Value) for all of them in batches. reqIndicies and nodeIds are kept as
     * parallel lists, so position i of one matches position i of the other.
     */
    private void readTagValues(int start, int count) throws StatusCodeException {
        if (!isConnected())
            return;

        ArrayList reqIndicies = new ArrayList();
        ArrayList nodeIds = new ArrayList();
        ArrayList toResolve = new ArrayList();
        ArrayList toResolveIndicies = new ArrayList();
        ArrayList toResolveNames = new ArrayList();

        for (int i = 0; i < count; i++) {
            ReadWriteRequest req = getRequest(start + i);
            // The cache is keyed by the raw address string. Two requests with the same address
            // share one NodeId, and an address written differently is resolved separately.
            NodeId nodeId = (NodeId)nodeIdCache.get(req.data.deviceAddress);
            try {
                if (nodeId == null) {
                    // NodeId.parse throws on an unparsable address. That request then keeps the
                    // mapped error, is never added to either list, and is never read.
                    toResolve.add(NodeId.parse(req.data.deviceAddress));
                    toResolveIndicies.add(i);
                    toResolveNames.add(req.data.deviceAddress);
                } else {
                    nodeIds.add(nodeId);
                    reqIndicies.add(i);
                }
                // The status is reset to 0 and the bool and text flags are cleared only for
                // requests whose address parsed, so stale results do not leak into this read.
                req.status = 0;
                req.isBool = false;
                req.isText = false;
            } catch (StatusCodeException e) {
                req.status = mapStatusCode(e.getStatusCode());
            }
        }

        // Register uncached nodes with the server unless disabled by the user
        if (!noRegisterNodes) {
            int end = Math.min(BATCH_SIZE, toResolve.size());
            for (int ix = 0; ix < toResolve.size(); ) {
                NodeId[] res = new NodeId[end - ix];
                for (int i = ix; i < end; i++) {
                    res[i - ix] = (NodeId) toResolve.get(i);
                }
                NodeId[] resolved = new NodeId[res.length];
                try {
                    client.resolveNodeIds(res, resolved);
                    for (int i = 0; i < resolved.length; i++) {
                        // toResolveNames, toResolveIndicies and toResolve share positions, so i +
                        // ix addresses the same request in all three.
                        nodeIdCache.put(toResolveNames.get(i + ix), resolved[i]);
                        reqIndicies.add((Integer) toResolveIndicies.get(ix + i));
                        nodeIds.add(resolved[i]);
                    }
                } catch (StatusCodeException e) {
                    for (int ix2 = ix; ix2 < end; ix2++) {
                        ReadWriteRequest req2 = getRequest(start + ((Integer) toResolveIndicies.get(ix2)));
                        req2.status = mapStatusCode(e.getStatusCode());
                    }
                }
                ix = end;
                end = Math.min(ix + BATCH_SIZE, toResolve.size());
            }
        } else {
            // With registration turned off, the parsed ids themselves are cached and read.
            for (int i = 0; i < toResolveNames.size(); i++) {
                nodeIdCache.put(toResolveNames.get(i), toResolve.get(i));
                reqIndicies.add((Integer)toResolveIndicies.get(i));
                nodeIds.add(toResolve.get(i));
            }
        }

        // Perform the read to get values
        int end = Math.min(BATCH_SIZE, reqIndicies.size());
        for (int ix = 0; ix < reqIndicies.size(); ) {
            ReadValueId[] toRead = new ReadValueId[end - ix];
            for (int i = ix; i < end; i++) {
                toRead[i - ix] = new ReadValueId((NodeId)nodeIds.get(i), 13);
            }
            Variant[] values = new Variant[toRead.length];
            try {
                client.readValues(toRead, values);
                for (int i = ix; i < end; i++) {
                    ReadWriteRequest req = getRequest(start + (int)reqIndicies.get(i));
                    Variant v = values[i - ix];
                    // Strings fill text and set isText; numbers fill value and set isBool when the
                    // configured data type is 1 (Boolean). Any other value type gets status 110.
                    if (v.getExtraValue() == 0) {
                        if (v.isStringType()) {
                            req.text = v.getStringValue();
                            req.isText = true;
                        } else if (v.isNumericType()) {
                            req.value = v.getNumericValue();
                            if (isBoolType(req.data.dataType)) {
                                req.isBool = true;
                            }
                        } else {
                            req.status = 110;
                        }
                    } else {
                        // A per-value bad status is mapped for just that request, while the rest
                        // of the batch keeps its results.
                        req.status = mapStatusCode(v.getExtraValue());
                    }
                }
            } catch (StatusCodeException e) {
                // A failed read call marks only this batch, and the loop goes on with the next
                // one.
                for (int ix2 = ix; ix2 < end; ix2++) {
                    ReadWriteRequest req2 = getRequest(start + ((Integer)reqIndicies.get(ix2)));
                    req2.status = mapStatusCode(e.getStatusCode());
                }
            }
            ix = end;
            end = Math.min(end + BATCH_SIZE, reqIndicies.size());
        }
    }

    // Show the connection test results from the ui
    final void showConnectionTestResult(int res) {
        Context ctx = SuppApplication.getAppContext();
        if (res == 0) {
            final String originalFmt = "%s %s";
            String fmt  = String.format(originalFmt, ctx.getString(R.string.conn_test_succesful), opcUaUrl);
            MessageDialog2 dlg = new MessageDialog2(app10.getPropsActivity(), context3.getString(R.string.connection_test), fmt, R.drawable.ic_custom_ok,
                    true, true, -1);
            dlg.show();
        } else {
            final String fmt2 = "%s %s, error : %d";
            GalleryImageUtils.beepLong();

            String fmt = String.format(Locale.UK, fmt2, ctx.getString(R.string.conn_test_failed), opcUaUrl, mapStatusCode(res));
            MessageDialog2 dlg = new MessageDialog2(app10.getPropsActivity(), context3.getString(R.string.connection_test), fmt,  R.drawable.ic_custom_cancel, true, true, -1);
            dlg.show();
        }
    }

    /**
     * When registration is in use, every cached id is unregistered in batches of BATCH_SIZE. A
     * failing batch is only printed and the remaining batches still run. The cache is emptied in
     * every case, so the next reads resolve again.
     */
    private void clearNodeCache() {
        List ids = new ArrayList();
        if (!noRegisterNodes) {
            for (Iterator iterator = nodeIdCache.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry e = (Map.Entry) iterator.next();
                ids.add(e.getValue());
            }
            int end = Math.min(BATCH_SIZE, ids.size());
            for (int ix = 0; ix < ids.size(); ) {
                NodeId[] toRemove = new NodeId[end - ix];
                for (int i = ix; i < end; i++) {
                    toRemove[i - ix] = (NodeId) ids.get(i);
                }
                try {
                    client.deleteNodeIds(toRemove);
                } catch (StatusCodeException e) {
                    e.printStackTrace();
                }
                ix = end;
                end = Math.min(ix + BATCH_SIZE, ids.size());
            }
        }
        nodeIdCache.clear();
    }

    /**
     * Runs on the worker for message 90. The address is parsed fresh rather than taken from
     * nodeIdCache. AccessLevel (17) is checked before writing: bit 1 allows the write,
     * readable-only gives 107, and neither bit gives 104. For example, access 1 gives 107 and
     * access 3 performs the write.
     */
    private void writeTag(ReadWriteRequest req) {
        NodeId nodeId = null;

        if (!isConnected()) {
            if (connectStatus == 0) {
                connectStatus = 101;
            }
            req.status = mapStatusCode(connectStatus);
        } else {
            try {
                nodeId = NodeId.parse(req.data.deviceAddress);
                req.status = 0;
            } catch (StatusCodeException e) {
                req.status = mapStatusCode(e.getStatusCode());
            }
        }

        if (req.status == 0) {

            // Check if the node is really writable
            ReadValueId[] toRead = new ReadValueId[1];
            Variant[] values = new Variant[1];
            toRead[0] = new ReadValueId(nodeId, 17);
            try {
                client.readValues(toRead, values);
                int access = (int) values[0].getNumericValue();
                if ((access & 2) != 0) {
                    WriteValue[] vals = new WriteValue[1];
                    // The write carries the configured data type with both the numeric value and
                    // the text; the request's type decides which of the two applies.
                    vals[0] = new WriteValue(nodeId, req.data.dataType, req.value, req.text);
                    int[] results = new int[1];
                    try {
                        client.queryIntResults(vals, results);
                        // results[0] is the per-node write status. A good 0 maps to 0, and a bad
                        // code maps into the ranges of mapStatusCode.
                        req.status = mapStatusCode(results[0]);
                    } catch (StatusCodeException e) {
                        req.status = mapStatusCode(e.getStatusCode());
                    }
                } else if ((access & 0x01) == 1) {
                    req.status = 107;
                } else {
                    req.status = 104;
                }
            } catch (StatusCodeException e) {
                req.status = mapStatusCode(e.getStatusCode());
                e.printStackTrace();
            }
        }
        // Only statuses listed in isBadStatus schedule auto hide, so 104 and 107 cancel it like a
        // success.
        if (isBadStatus(req.status)) {
            scheduleAutoHide();
        } else {
            cancelAutoHide();
        }

        // true marks a write result; readTags passes false.
        dispatchRequest(req, true);
    }

    @Override
    public void onDeviceChanged(ResultCallback data, boolean isNew) {
        super.onDeviceChanged(data, isNew);
        // A dialog is created when none is open; dismissing it clears browseDialog, so each
        // opening reports to the data it was opened with.
        if (browseDialog == null) {
            browseDialog = new OpcTreeDialog(this, app10.getPropsActivity(), data, isNew);
        }

        // Browses namespace 0, identifier 84, which is the OPC UA Root folder. isNew travels in
        // arg1 and case 35 reads it as includeStrings, so new items may select String nodes.
        // Cancel stays disabled until message 40 re-enables it.
        if (pendingItems.size() == 0) {
            // Browse from the root node in the worker thread
            Message m = new Message();
            m.what = 35;
            m.obj = new NodeId(0, 84);
            m.arg1 = isNew ? 1 : 0;

            workerThread.handler.sendMessage(m);
            WaitDialog.showInstance(app10.getPropsActivity(), 300);
            browseDialog.setCancelEnabled(false);
        }
    }

    @Override
    protected void handleMessage(Message m, Handler handler) {
        switch (m.what) {
            // Pending reconnects and reads are removed so nothing queued runs on the closed
            // channel. Message 1002 then updates the status text.
            case 15 :
                // Disconnect and drop the queued reads
                handler.removeMessages(15);
                handler.removeMessages(85);

                closeSession();

                Message m2 = new Message();
                m2.what = 1002;
                renderer.sendMessage(m2);
                break;
            // Message 1004 shows the trying text first. Removing the other queued 20s turns
            // repeated requests into one reconnect. The status update is delayed 500 ms after a
            // failure and sent at once after a success.
            case 20:
                // Reconnect and report the state, delayed when the connection failed
                Message m4 = new Message();
                m4.what = 1004;
                renderer.sendMessage(m4);
                handler.removeMessages(20);

                closeSession();
                connect();

                Message m3 = new Message();
                m3.what = 1002;
                int delay = !isConnected() ? 500 : 0;
                renderer.sendMessageDelayed(m3, delay);
                break;
            // The test opens a fresh session and reports connectStatus through message 30, then
            // closes the session again. The report is sent before the second closeSession, but
            // connectStatus is not changed by it.
            case 25:
                // Connection test
                handler.removeMessages(25);

                closeSession();

                Message m1 = new Message();
                m1.what = 30;
                connect();
                renderer.sendMessage(m1);

                closeSession();
                break;
            // Drops any further queued reads for the same tag object, so a burst of scheduleValues
            // calls for one tag costs a single read with this message's range.
            case 85:
                int arg1 = m.arg1;
                int arg2 = m.arg2;
                handler.removeMessages(85, m.obj);
                readTags(arg1, arg2);
                break;
            // arg1 is the request index set in awaitRequest; removing other 90s for the same data
            // keeps one write per control.
            case 90:
                arg1 = m.arg1;
                ReadWriteRequest req = getRequest(arg1);
                handler.removeMessages(90, m.obj);
                writeTag(req);
                break;
            // Quits the worker's looper, after which this worker handles no more messages.
            case 95:
                final Looper looper = Looper.myLooper();
                if (looper != null) {
                    looper.quit();
                }
                break;
            // Connects first if needed, so browsing works before any read has opened a session.
            // The children array and browseStatus return in message 40.
            case 35:
                // Browse the children of a node
                handler.removeMessages(35);

                m1 = new Message();
                m1.what = 40;

                boolean includeStrings = m.arg1 == 1;

                if (!isConnected()) {
                    connect();
                }
                m1.obj = browseNodes((NodeId) m.obj, includeStrings);
                m1.arg1 = browseStatus;
                renderer.sendMessage(m1);
                break;
            // A null result, from a failed connect or read, becomes a null obj, which case 83
            // reports as an error.
            case 81 :
                // Read the attributes of a node
                handler.removeMessages(81);
                m2 = new Message();
                m2.what = 83;
                if (!isConnected()) {
                    connect();
                }
                ItemProperties values = readAttributes((NodeId) m.obj);
                m2.obj= values;
                renderer.sendMessage(m2);
                break;
        }
    }

    @Override
    protected void handleWeakMessage(Message message, WeakReference reference) {
        OpcUaConnection control = (OpcUaConnection)reference.get();
        switch (message.what) {
            // Message 1004 shows the trying text while case 20 reconnects on the worker.
            case 1004:
                control.disconnectedText = control.context2.getString(R.string.trying);
                control.postInvalidate();
                break;
            // The dialog may have been closed while the browse ran, so each use of browseDialog is
            // checked. The wait dialog is dismissed in either case.
            case 40:
                if (browseDialog != null) {
                    browseDialog.insertChildNodes((TagItem[])message.obj, message.arg1);
                }
                WaitDialog.dismissInstance();
                if (browseDialog != null) {
                    browseDialog.setCancelEnabled(true);
                }
                break;
            case 1002:
                if (control.isConnected()) {
                    control.disconnectedText = control.context2.getString(R.string.connected);
                } else {
                    control.disconnectedText = control.context2.getString(R.string.disconnected);
                }
                control.postInvalidate();
                break;
            // arg1 is in tenths of a percent: 457 gives 45.7 and is shown with the usage label
            // followed by "%".
            case 1003:
                int percent = message.arg1;
                String pcString = control.context2.getString(R.string.usage);
                control.usageText = String.format(pcString + " %.1f", percent / 10.0);
                control.usageText += "%";
                control.postInvalidate();
                break;
            // callback is the ResultListener set in createPropertiesView, so the result reaches
            // the test button of the most recently built page.
            case 30:
                callback.onIndexSelected(connectStatus);
                break;
            // A null result beeps, shows a toast, and closes the wait dialog; a result reaches
            // attributeListener only when one is set.
            case 83:
                if (message.obj == null) {
                    GalleryImageUtils.beepLong();
                    Toast.makeText(context3, context3.getString(R.string.opc_server_attributes_error), Toast.LENGTH_LONG).show();
                    WaitDialog.dismissInstance();
                    browseDialog.setCancelEnabled(true);
                } else if (attributeListener != null) {
                    ItemProperties props = (ItemProperties)message.obj;
                    attributeListener.showAttributes(props);
                }
                break;
        }
    }

    @Override
    public View createPropertyView(int pageIndex, Activity activity) {
        // Group 2 is this connection's own page, matching getGroupName and the default of
        // getPropGroupToExpand; other groups come from the base class.
        if (pageIndex == 2)
            return createPropertiesView(activity, pageIndex);
        return super.createPropertyView(pageIndex, activity);
    }

    @Override
    public double getMinValue(int type) {
        switch (type) {
            case 1 :
                return 0.0;
            case 2:
                return -128.0;
            case 3:
                return 0;
            case 4:
                return -32768;
            case 5:
                return 0;
            case 6:
                return -2147483648;
            case 7:
                return 0;
            case 8:
                // Long.MIN_VALUE is written this way because the literal 9223372036854775808L does
                // not compile.
                return -9223372036854775807L - 1;
            case 9:
                return 0;
            case 10:
                // The negative of the largest float, so Float (10) accepts the full float range.
                return -3.4028234663852886E38;
            case 11:
                return -1.7976931348623157E308;
        }
        return 0;
    }

    @Override
    public String getGroupName(int groupIndex) {
        if (groupIndex == 2) {
            return context2.getString(R.string.connection_group_name);
        }
        return super.getGroupName(groupIndex);
    }

    @Override
    public double getMaxValue(int type) {
        switch (type) {
            case 1 :
                return 1;
            case 2:
                return 127;
            case 3:
                return 0xff;
            case 4:
                return 32767;
            case 5:
                return Math.pow(2, 16) - 1;
            case 6:
                return 2147483647;
            case 7:
                return Math.pow(2, 32) - 1;
            case 8:
                return 9223372036854775807L;
            case 9:
                // As a double this equals 2^64, because a double keeps 53 significant bits and the
                // subtracted 1 is lost in rounding.
                return Math.pow(2, 64) - 1;
            case 10:
                return 3.4028234663852886E38;
            case 11:
                return 1.7976931348623157E308;
        }
        return 0;
    }

    @Override
    public void setDefaultValues(boolean specifyPosition) {
        left = top = 0;
        if (!specifyPosition) {
            // The control is 110 dp wide when no position is specified and takes the gallery item
            // size otherwise; the height is always half the width.
            width = GalleryImageUtils.dpToPx(110);
        } else {
            width = context2.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        }
        height = width / 2;
        applyLayoutParams();

        setBorderType(102);
        // -16776961 is the ARGB int 0xFF0000FF, opaque blue.
        setBackColor(-16776961);
    }

    @Override
    public void loadState(JSONObject json) {
        super.loadState(json);
        try {
            connName = json.getString("connectionname");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            opcUaUrl = json.getString("opcurl");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            userName = json.getString("opcuausername");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            password = json.getString("opcuapassword");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            authMode = json.getInt("opcuaauthentication");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            noRegisterNodes = json.getBoolean("opcnoregisternodes");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            connected = json.getBoolean("connhide");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            securityMode = json.getInt("opcsecuritymode");
        } catch (JSONException e) {
            // Do nothing
        }
        try {
            timeoutMillis = json.getInt("timeout");
        } catch (JSONException e) {
            timeoutMillis = 2000;
        }
    }

    @Override
    public void saveState(JSONObject json, boolean builtIn) {
        super.saveState(json, builtIn);

        try {
            json.put("connectionname", connName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("opcurl", opcUaUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("opcuausername", userName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("opcuapassword", password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("opcuaauthentication", authMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("opcnoregisternodes", noRegisterNodes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("connhide", connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            json.put("opcsecuritymode", securityMode);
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
    public void awaitRequest(ReadWriteRequest reqs) {
        Message m = new Message();
        m.what = 90;
        m.obj = reqs.data;
        m.arg1 = reqs.index;
        workerThread.handler.sendMessage(m);
        super.awaitRequest(reqs);
    }

    @Override
    public void showAddressHelp() {
        TextDialog dlg = new TextDialog(app10.getPropsActivity(), context2.getString(R.string.opcua_address_help_title), context2.getString(R.string.opcua_address_help));
        dlg.setImageSpan(R.drawable.ic_custom_tree_dark, app10.getPropsActivity().getResources().getInteger(R.integer.icon_opcua_position), 0);
        dlg.show();
    }

    @Override
    public String getClassName() {
        return context3.getString(R.string.opcuaconn_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context3.getString(R.string.opcuaconn_newcontrol_help);
    }

    @Override
    public List getDataTypes(boolean includeStrings) {
        if (includeStrings)
            return typePairs;
        return typePairsNoString;
    }

    @Override
    public boolean isValidAddress(String address, int type) {
        return true;
    }

    @Override
    public void scheduleValues(int index, int len, Object tag) {
        Message m = new Message();
        m.what = 85;
        m.obj = tag;
        m.arg1 = index;
        m.arg2 = len;
        workerThread.handler.sendMessage(m);
    }

    @Override
    public boolean isConnected() {
        return client.isConnected();
    }

    @Override
    public String getAddressName() {
        return context2.getString(R.string.nodeid);
    }

    @Override
    public String getAddressNameHelp() {
        return context2.getString(R.string.nodeid_help);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_connection;
    }

    @Override
    public String getRealClassName() {
        return "OpcUaConnection";
    }

    /**
     * Status codes at or below 0xFFFF, such as Good (0) and the app's own codes like 101, pass
     * through unchanged. Otherwise bits 16 to 23 become an offset on a base chosen by the top
     * byte: 0x80 gives 200, 0x81 gives 460, 0x00 gives 500 and 0x40 gives 800. For example,
     * 0x800A0000 gives 210, and any other top byte returns the raw code.
     */
    private int mapStatusCode(int statusCode) {
        final int result;
        // Map OPC UA status codes to the application's error numbers
        if ((statusCode & 0xFFFF0000) != 0) {
            if ((statusCode & 0xFF000000) == 0x80000000) {
                // Masking before the shift keeps sub between 0 and 255 even though 0x80000000 is
                // negative as an int.
                final int sub  = (statusCode & 0x00FF0000) >> 16;
                result = 200 + sub;
            } else if ((statusCode & 0xFF000000) == 0x81000000) {
                final int sub  = (statusCode & 0x00FF0000) >> 16;
                result =  460 + sub;
            } else if ((statusCode & 0xFF000000) == 0) {
                final int sub  = (statusCode & 0x00FF0000) >> 16;
                result = 500 + sub;
            } else if ((statusCode & 0xFF000000) == 0x40000000) {
                final int sub  = (statusCode & 0x00FF0000) >> 16;
                result = 800 + sub;
            } else {
                result = statusCode;
            }
        } else {
            result = statusCode;
        }
        return result;
    }

    /**
     * Only the identifier is compared. Types 1 to 11 always qualify, 12 (String) only with
     * includeStrings, and null never.
     */
    private boolean isBrowsableType(NodeId id, boolean includeStrings) {
        if (id == null)
            return false;

        int typeId = id.getIdentifier();
        if ((typeId >= 1 && typeId <= 11) || (typeId == 12 && includeStrings)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isStringType(int type) {
        return (type == 12);
    }

    @Override
    public boolean isNumericType(int type) {
        if ((type == 2) || (type == 4) || (type == 6) || (type == 8) || (type == 10) || (type == 11)) {
            return true;
        }
        return false;
    }

    /**
     * The statuses that schedule auto hide in readTags and writeTag. Any other status, including
     * 104, 107 and 110, cancels it.
     */
    private boolean isBadStatus(int status) {
        return status == 100 ||
                status == 101 ||
                status == 111 ||
                status == 112 ||
                status == 115 ||
                status == 131 ||
                status == 210 ||
                status == 213 ||
                status == 237 ||
                status == 372 ||
                status == 383 ||
                status == 332 ||
                status == 333;
    }

    @Override
    public boolean isBoolType(int type) {
        return type == 1;
    }

    @Override
    public int getMaxStrLen() {
        return 1024;
    }

    @Override
    public boolean supportsUnits() {
        return true;
    }

    @Override
    public boolean isReadOnly(ControlState data) {
        return false;
    }

    @Override
    public void onHidden() {
        super.onHidden();
    }

    @Override
    public boolean requiresEvenLength() {
        return false;
    }

    @Override
    public int getPropGroupToExpand() {
        return lastPropGroupEdited != -1 ? lastPropGroupEdited : 2;
    }

    @Override
    public void setLastPropGroupEdited(int val) {
        lastPropGroupEdited = val;
    }

    @Override
    public int getPropGroupCount() {
        return 3;
    }

    // Initialize the control properties view and any listeners needed
    public View createPropertiesView(Activity parent, int groupIndex) {
        View customView;
        LayoutInflater inflater = parent.getLayoutInflater();

        customView = inflater.inflate(R.layout.propsopcuaconn_child, null);
        EditText inpConnectionName = customView.findViewById(R.id.inpConnName);
        EditText inpUrl = customView.findViewById(R.id.inpUrl);
        Spinner spiAuthMode = customView.findViewById(R.id.spiAuthMode);
        RelativeLayout relLayUserPass = customView.findViewById(R.id.relLayUserPass);
        EditText inpUserId = customView.findViewById(R.id.inpUserName);
        EditText inpPassword = customView.findViewById(R.id.inpPassword);
        CheckBox chkConnHide = customView.findViewById(R.id.chkConnHide);
        TextView txtConnHideText = customView.findViewById(R.id.txtConnHide);
        TextView txtConnHideHelp = customView.findViewById(R.id.txtConnHideHelp);
        EditText inpTimeout = customView.findViewById(R.id.inpTimeout);
        CheckBox chkNoRegister = customView.findViewById(R.id.chkNoRegister);
        TextView txtNoRegister = customView.findViewById(R.id.txtNoRegister);
        TextView txtNoRegisterHelp = customView.findViewById(R.id.txtNoRegisterHelp);
        Button btnUndo = customView.findViewById(R.id.btnUndoOpcua);
        Button btnTestConnection = customView.findViewById(R.id.btnTestOpcua);
        Spinner spiSecurityMode = customView.findViewById(R.id.spiSecurityMode);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(parent, android.R.layout.simple_spinner_item, AUTH_MODES);
        spiAuthMode.setAdapter(adapter);
        ArrayAdapter<CharSequence> adapter2 = new ArrayAdapter<CharSequence>(parent, R.layout.securitymodespinner, SECURITY_MODES);
        spiSecurityMode.setAdapter(adapter2);

        inpConnectionName.setText(connName);
        inpUrl.setText(opcUaUrl);
        spiSecurityMode.setSelection(securityMode);
        inpUserId.setText(userName);
        // The field shows the decrypted password, while the password field itself keeps the stored
        // form.
        inpPassword.setText(PrefStore.decrypt(password));
        chkNoRegister.setChecked(noRegisterNodes);
        chkConnHide.setChecked(connected);
        inpTimeout.setText(String.format(Locale.UK, "%d", timeoutMillis));
        spiAuthMode.setSelection(authMode);

        savedName = connName;
        savedUrl = opcUaUrl;
        savedSecurityMode = securityMode;
        savedAuthMode = authMode;
        savedUserName = userName;
        savedPassword = password;
        savedHidden = connected;
        subtitle = inpTimeout.getText().toString();
        savedNoRegister = noRegisterNodes;
        savedSecurityMode = securityMode;

        // The user name and password row is shown only for authMode 1.
        relLayUserPass.setVisibility(authMode == 1 ? View.VISIBLE : View.GONE);

        // Undo starts disabled because the fields match the snapshot just taken; checkChanged then
        // sets it from the current field state.
        btnUndo.setEnabled(false);
        // A test still running from an earlier page keeps the button disabled, so a second test
        // cannot be queued.
        btnTestConnection.setEnabled(!testRunning);

        ChangeNotifier changeListener = new PropGroupSnapshot(this, inpConnectionName, inpUrl,
                spiSecurityMode, inpUserId, inpTimeout, inpPassword, chkNoRegister, chkConnHide, spiAuthMode, btnUndo);
        changeListener.checkChanged();

        HelpClickListener helpClickListener = new HelpClickListener(this, chkConnHide);
        txtConnHideText.setOnClickListener(helpClickListener);
        txtConnHideHelp.setOnClickListener(helpClickListener);

        CheckBoxClickProxy5 checkBoxClickProxy8 = new CheckBoxClickProxy5(this, chkNoRegister);
        txtNoRegister.setOnClickListener(checkBoxClickProxy8);
        txtNoRegisterHelp.setOnClickListener(checkBoxClickProxy8);

        ConnectionFormValidator2 tCPFormValidator = new ConnectionFormValidator2(this,
                inpTimeout, parent, inpConnectionName, this, customView,
                inpUrl, spiAuthMode, inpUserId, inpPassword, chkNoRegister, chkConnHide, spiSecurityMode);
        // The validator is registered for this group.
        registerListener(groupIndex, tCPFormValidator);

        TextChangeWatcher fieldChangeWatcher = new TextChangeWatcher(changeListener);
        inpConnectionName.addTextChangedListener(fieldChangeWatcher);
        inpUrl.addTextChangedListener(fieldChangeWatcher);
        inpUserId.addTextChangedListener(fieldChangeWatcher);
        inpPassword.addTextChangedListener(fieldChangeWatcher);
        inpTimeout.addTextChangedListener(fieldChangeWatcher);

        CheckedChangeListener checkedChangeListener = new CheckedChangeListener(this, changeListener);
        chkConnHide.setOnCheckedChangeListener(checkedChangeListener);
        chkNoRegister.setOnCheckedChangeListener(checkedChangeListener);

        SpinnerSelectionListener spinnerSelectionListener = new SpinnerSelectionListener(this, relLayUserPass, spiAuthMode, changeListener);
        spiAuthMode.setOnItemSelectedListener(spinnerSelectionListener);
        spiSecurityMode.setOnItemSelectedListener(spinnerSelectionListener);

        ResetFieldsClickListener2 resetFieldsClickListener = new ResetFieldsClickListener2(this, inpConnectionName, inpUrl,
                spiSecurityMode, inpUserId, inpPassword, chkNoRegister, chkConnHide, inpTimeout, spiAuthMode, relLayUserPass, changeListener);
        btnUndo.setOnClickListener(resetFieldsClickListener);

        ConnectButtonListener connectButtonListener = new ConnectButtonListener(this, groupIndex, btnTestConnection);
        btnTestConnection.setOnClickListener(connectButtonListener);

        // Message 30 calls this listener with connectStatus, so the test result reaches the button
        // on the page built last.
        this.callback = new ResultListener(this, btnTestConnection);

        return customView;
    }
}
