/*
 * Base view for a connection that draws a centred status text and forwards poll (code 20), refresh
 * (code 15) and shutdown (code 95) commands to a worker thread's handler. It also hands out
 * ReadWriteRequest objects from one static pool of 10000 that all instances share. Results go back
 * to each requester's handler through dispatchRequest, and awaitRequest lets a caller wait on the
 * pending flag that dispatchRequest clears. workerThread is not assigned in this class, and it
 * must be set before requestPoll, requestRefresh, shutdown or release is called. Subclasses supply
 * the names, icon, defaults and property-group behaviour.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.lang.ref.WeakReference;

public abstract class AbstractDataView extends ResizableControlView implements ConnectionDevice {

    protected RectF rect = new RectF();

    protected TextPaint textPaint = new TextPaint();

    protected ViewHandler renderer = new ViewHandler(this);

    Handler handler = new Handler();

    /**
     * Posted 7500 ms after scheduleAutoHide and removed by cancelAutoHide; scheduled records
     * whether it is queued, so a second schedule or cancel call does nothing.
     */
    Runnable autoHideTask = new SendRefreshTask(this);

    boolean scheduled = false;

    /**
     * Slots are reused as a ring, so a request object belongs to its caller only until the index
     * comes round to it again.
     */
    public static ReadWriteRequest[] requestPool = new ReadWriteRequest[10000];

    /**
     * Next slot to hand out; reserveRequests and getNextReadWriteRequest both advance it.
     */
    private static int poolIndex;

    static {
        for (int i = 0; i < 10000; i++)
            requestPool[i] = new ReadWriteRequest();

        poolIndex = 0;
    }
    protected boolean connected;
    protected boolean enabled = false;
    protected String connName;
    protected String disconnectedText;
    protected String usageText;
    protected int timeoutMillis = 3000;
    protected DelayedLooperThread workerThread;
    protected IndexListener callback;
    protected Context context2;

    protected String subtitle;

    protected AppState connection;

    private boolean persistOnPause = false;

    AbstractDataView(Context aContext, AppState aPanel) {
        super(aContext, aPanel);
        context2 = aContext;
        connection = aPanel;
        disconnectedText = aContext.getString(R.string.disconnected);
        usageText = aContext.getString(R.string.usage);
        usageText += " --";
    }

    /**
     * Returns the first index of a contiguous block, resetting each request's status to 0 and
     * storing its own pool index in it. Example: with poolIndex 9995 and a block of 10, poolIndex
     * reaches 10005, so the block restarts at 0 and poolIndex becomes 10. A block ending exactly
     * at 10000 also restarts at 0. A count of 0 returns the current index and changes nothing.
     */
    public static int reserveRequests(int numberOfReadWriteRequests) {
        int r = poolIndex;

        poolIndex += numberOfReadWriteRequests;

        // Restart at the beginning of the pool when the block doesn't fit
        if (poolIndex >= 10000) {
            poolIndex = numberOfReadWriteRequests;
            r = 0;
        }

        for (int i = 0; i < numberOfReadWriteRequests; i++) {
            ReadWriteRequest request = requestPool[r + i];
            request.status = 0;
            request.index = r + i;
        }

        return r;
    }

    /**
     * Hands out the one slot at poolIndex and wraps to 0 after slot 9999, so unlike
     * reserveRequests it also uses the last slot.
     */
    public static ReadWriteRequest getNextReadWriteRequest() {
        ReadWriteRequest result = requestPool[poolIndex];
        result.status = 0;
        result.index = poolIndex;
        poolIndex += 1;

        if (poolIndex >= 10000)
            poolIndex = 0;

        return result;
    }

    /**
     * Blocks the caller for up to 4 seconds while the worker thread ends; an interrupt only prints
     * the stack trace, so release still goes on to the base class.
     */
    public void shutdown() {
        Message msg1 = new Message();
        msg1.what = 95;
        workerThread.handler.sendMessage(msg1);

        try {
            workerThread.join(4000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void scheduleAutoHide() {
        if (!scheduled) {
            handler.postDelayed(autoHideTask, 7500);
            scheduled = true;
        }
    }

    /**
     * Sends the result to the requester's handler as what 1000 for a write or 1001 for a read,
     * with the status in arg1. pending is cleared only after sending.
     */
    protected void dispatchRequest(ReadWriteRequest result, boolean write) {
        Message response = new Message();
        response.what = write ? 1000 : 1001;
        response.obj = result;
        response.arg1 = result.status;
        // Because the message is sent first, awaitRequest returns only once the response is
        // queued; the handler in result.data must be non-null.
        result.data.handler.sendMessage(response);
        result.pending = false;
    }

    @Override
    public void requestPoll() {
        // Queues code 20 and returns at once without waiting for the poll.
        Message msg1 = new Message();
        msg1.what = 20;
        workerThread.handler.sendMessage(msg1);
    }

    @Override
    public void release() {
        shutdown();
        super.release();
    }

    @Override
    public void requestRefresh() {
        Message msg1 = new Message();
        msg1.what = 15;
        workerThread.handler.sendMessage(msg1);
    }

    @Override
    public void awaitRequest(ReadWriteRequest request) {

        // Wait while the request is pending, at most 400 times 5 ms
        int waitLoops = 0;

        // A timeout (about 2 seconds) or an interrupt ends the wait with no signal, so the caller
        // must check pending or status itself.
        while (request.pending && (waitLoops < 400)) {
            waitLoops++;

            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /**
     * Draws the connection name, the disconnected text and the usage text centred in the view.
     *
     * @param aCanvas The canvas on which the view will be rendered.
     */
    @Override
    protected void onDraw(Canvas aCanvas) {

        super.onDraw(aCanvas);

        rect.set(borderInset, borderInset, getWidth() - borderInset, getHeight()
                - borderInset);

        // The text size is a fifth of the inner height; for example, a 100 px inner box gives 20
        // px text.
        textPaint.setTextSize(rect.height() / 5);

        Drawable e = getBackground();
        int bgColor = 0;

        if (e != null) {
            // The cast needs a ColorDrawable; with no background, bgColor stays 0.
            bgColor = ((ColorDrawable) e).getColor();
        }

        // The text colour is the inverse of the background colour
        int textColor = ~(bgColor & 0x00ffffff) | 0xff000000;
        // Example: white 0xffffffff gives ~0x00ffffff | 0xff000000 = 0xff000000, opaque black; no
        // background (0) gives opaque white.
        textPaint.setColor(textColor);

        clipToShape(aCanvas);

        String s = connName + "\r\n" + disconnectedText + "\r\n" + usageText;

        // Clamped because StaticLayout throws on a negative width, which a view narrower than
        // twice borderInset would give.
        int textBoxWidth = Math.max((int) rect.width(), 0);
        StaticLayout layout = new StaticLayout(s, textPaint, textBoxWidth, Layout.Alignment.ALIGN_CENTER, 1.0f, 1.0f, false);
        int textBoxHeight = layout.getHeight();

        // Integer centring: an inner height of 100 and a text height of 61 give (100 - 61) / 2 =
        // 19.
        float yoffset = ((int) rect.height() - textBoxHeight) / 2;
        // ALIGN_CENTER already centres each line within the inner width, so rect.left is all x
        // needs.
        aCanvas.translate((rect.left), rect.top + yoffset);
        layout.draw(aCanvas);
    }

    protected void handleMessage(Message msg, Handler looperHandler) {
    }

    protected void handleWeakMessage(Message msg, WeakReference h) {
    }

    protected void cancelAutoHide() {
        if (scheduled) {
            handler.removeCallbacks(autoHideTask);
            scheduled = false;
        }
    }

    @Override
    public int getMaxInstances() {
        return 12;
    }

    @Override
    public boolean isFixedSize() {
        return connected;
    }

    @Override
    public abstract int getMaxStrLen();

    @Override
    public abstract String getClassName();

    /** The "connhide" setting: the connection box is hidden while the panel runs. */
    @Override
    public boolean isHiddenWhenRunning() {
        return connected;
    }

    @Override
    public boolean supportsUnits() {
        return false;
    }

    @Override
    public void onDeviceChanged(ResultCallback dev, boolean readMeasureValues) {
    }

    @Override
    public abstract void setDefaultValues(boolean aInitWithTemplate);

    @Override
    public abstract int getIcon();

    @Override
    public boolean persistsOnPause() {
        return persistOnPause;
    }

    @Override
    public void setConnPersistOnPause(boolean value) {
        persistOnPause = value;
    }

    @Override
    public String getAddressName() {
        return context2.getString(R.string.address_name);
    }

    @Override
    public String getAddressNameHelp() {
        return context2.getString(R.string.address_name_help);
    }

    @Override
    public abstract void setLastPropGroupEdited(int index);

    @Override
    public abstract int getPropGroupToExpand();

    @Override
    public abstract String getRealClassName();


    @Override
    public String getConnName() {
        return connName;
    }

    @Override
    public void setConnName(String value) {
        connName = value;
    }

    /**
     * Returns the slot as it is, without the status and index reset that the two allocators do.
     */
    public static ReadWriteRequest getRequest(int i) {
        return requestPool[i];
    }

    /**
     * Replaces every object but keeps poolIndex, so references held from before still point at the
     * old requests.
     */
    public static void resetPool() {
        for (int i = 0; i < 10000; i++)
            requestPool[i] = new ReadWriteRequest();
    }

}
