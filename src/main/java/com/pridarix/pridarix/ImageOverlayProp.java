/*
 * Provides an abstract control view that shows an image file, either as one bitmap or as the
 * decoded frames of an animated GIF. restartAnimation stops any running loader thread by setting
 * stopRequested and joining it, then runs a DelayedRedrawTask on a new thread. loadImage clears
 * and refills frames and frameDelays under lock, and for a GIF it posts frameAdvancer on handler.
 * layoutFrames sets each frame's bounds from the layout size, border, rotation and aspect setting,
 * and onDraw paints either staticFrame or the frame at frameIndex. The lock object keeps loading,
 * clearing, layout and drawing of frames from overlapping.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;

abstract public class ImageOverlayProp extends ResizableControlView {
    /**
     * When true, layoutFrames scales each frame uniformly and centres it. When false, each frame
     * is stretched to fill the whole area inside the border.
     */
    protected boolean keepXyRatio = true;
    /**
     * Alpha from 0 to 255, applied to every frame in layoutFrames. 255 is fully opaque.
     */
    int opacity = 255;
    /**
     * An empty path means restartAnimation starts no loader thread.
     */
    protected String imageFile = "";
    /**
     * Holds Drawable entries, guarded by lock. Index 0 is the single image or the first GIF frame.
     */
    final List frames = new ArrayList();
    /**
     * Holds the decoder's delay for each frame, parallel to frames. It stays empty for non-GIF
     * images.
     */
    final List frameDelays = new ArrayList();
    /**
     * Becomes true only after every frame of a GIF has been decoded. onDraw reads it.
     */
    private volatile boolean animating = false;
    protected volatile Drawable staticFrame = null;
    /**
     * Set only while restartAnimation or onHidden is joining animThread. loadImage checks it so it
     * can abandon a load early.
     */
    private volatile boolean stopRequested = false;
    /**
     * layoutFrames handles 90, 180 and 270. Any other value is laid out as 0.
     */
    protected int rotation = 0;
    private Paint paint = new Paint();
    /**
     * The no-argument Handler binds to the constructing thread's looper, so frameAdvancer runs
     * there.
     */
    final Handler handler = new Handler();
    private final Runnable frameAdvancer = new FrameAdvancer(this);
    int frameIndex;
    /**
     * Guards frames, frameIndex and the clearing done by clearFrames.
     */
    private final Object lock = new Object();

    ImageOverlayProp(Context context, AppState panelFragment) {
        super(context, panelFragment);
    }

    @Override
    public int getPropGroupCount() {
        // Group index 2 (PROP_GROUP_ASPECT) is built here. Lower indices go to the superclass.
        return 3;
    }

    static final int PROP_GROUP_ASPECT = 2;

    public void setImageFile(String imageFilePath) {
        this.imageFile = imageFilePath;
    }

    /**
     * Callers hold lock.
     */
    private void clearFrames() {
        for (int i = 0; i < frames.size(); i++)
            frames.set(i, null);
        staticFrame = null;
        // Cancels any pending frameAdvancer post, so no step runs against the emptied lists.
        handler.removeCallbacks(frameAdvancer);
        frames.clear();
        frameDelays.clear();
        frameIndex = 0;
        animating = false;
    }

    @Override
    public void onAttach() {
        super.onAttach();
        // Reloads the image each time the view is attached.
        restartAnimation();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // The flag makes a load in progress return early, so the join does not wait for a full
        // decode. The flag is reset before the frames are cleared.
        stopRequested = true;
        try {
            if (animThread != null) animThread.join();
        } catch (InterruptedException ignored) {
        }
        stopRequested = false;
        synchronized (lock) {
            clearFrames();
        }
    }

    @Override
    public void saveState(JSONObject json, boolean forDesignMode) {
        super.saveState(json, forDesignMode);
        try {
            json.put("keepxyratio", keepXyRatio);
            json.put("imageopacity", opacity);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void loadState(JSONObject json) {
        super.loadState(json);
        try {
            // Each key is read in its own try, so a missing key leaves only that one field
            // unchanged.
            keepXyRatio = json.getBoolean("keepxyratio");
        } catch (JSONException ignored) {
        }
        try {
            opacity = json.getInt("imageopacity");
        } catch (JSONException ignored) {
        }
        restartAnimation();
    }

    @Override
    public void onZoomChanged() {
        super.onZoomChanged();
        // A zoom changes the layout size, so the frames are laid out again.
        setPendingRedim(true);
    }

    @Override
    public void setPendingRedim(boolean pendingRedim) {
        super.setPendingRedim(pendingRedim);
        if (pendingRedim) {
            layoutFrames(this, keepXyRatio, borderInset);
        }
    }

    // places every frame inside the view, honouring border, rotation and aspect ratio
    void layoutFrames(View view, boolean keepXYRatio, float borderWidth) {
        // The border is truncated to whole pixels and inset on all four sides.
        int bw = (int) borderWidth;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int w = lp.width;
        int h = lp.height;
        // At 90 or 270 degrees the frame is laid out in rotated space, so width and height swap.
        // For example, a 300 by 200 view gives an area 200 wide and 300 tall.
        if (rotation == 90 || rotation == 270) {
            int t = w;
            w = h;
            h = t;
        }
        int availW = w - (2 * bw);
        int availH = h - (2 * bw);

        int dx, dy, fw, fh;
        synchronized (lock) {
            for (int i = 0, s = frames.size(); i < s; i++) {
                Drawable frame = ((Drawable) (frames.get(i)));
                if (keepXYRatio) {
                    int intrinsicWidth = frame.getIntrinsicWidth();
                    int intrinsicHeight = frame.getIntrinsicHeight();
                    // The smaller scale makes both edges fit. Example: 200 by 100 available with a
                    // 100 by 100 image gives ratio 1, so the frame is 100 by 100 with dx 50 and dy
                    // 0, centred horizontally.
                    double ratio = Math.min(availW / (double) intrinsicWidth, availH / (double) intrinsicHeight);
                    fw = (int) (ratio * intrinsicWidth);
                    fh = (int) (ratio * intrinsicHeight);
                    dx = (int) ((availW - ratio * intrinsicWidth) / 2);
                    dy = (int) ((availH - ratio * intrinsicHeight) / 2);
                } else {
                    fw = availW;
                    fh = availH;
                    dx = dy = 0;
                }

                // onDraw rotates the canvas about its origin. These negative offsets shift the
                // bounds so that, after the rotation, the frame lands back inside the view.
                switch (rotation) {
                    case 90:
                        frame.setBounds(bw + dx, bw + dy - h, fw + bw + dx, fh + bw + dy - h);
                        break;
                    case 180:
                        frame.setBounds(bw + dx - w, bw + dy - h, fw + bw + dx - w, fh + bw + dy - h);
                        break;
                    case 270:
                        frame.setBounds(bw + dx - w, bw + dy, fw + bw + dx - w, fh + bw + dy);
                        break;
                    default:
                        frame.setBounds(bw + dx, bw + dy, fw + bw + dx, fh + bw + dy);
                        break;
                }
                // Opacity is reapplied on every layout pass, so a changed opacity shows after the
                // next redim.
                frame.setAlpha(opacity);
            }
        }
    }

    private Thread animThread;

    /**
     * Waits for a live loader thread to finish before starting a new one, so a new load never
     * overlaps the previous thread.
     */
    public void restartAnimation() {
        if (animThread != null && animThread.isAlive()) {
            stopRequested = true;
            try {
                animThread.join();
            } catch (InterruptedException e) {
                // If interrupted, the flag is still reset and a new thread is still started.
                e.printStackTrace();
            }
            stopRequested = false;
        }
        if (imageFile.length() > 0) {
            createAnimThread();
            animThread.start();
        }
    }

    private void createAnimThread() {
        // A new Thread is built for each restart, because a Java thread cannot be started twice.
        animThread = new Thread(new DelayedRedrawTask(this, this));
    }

    @Override
    public String getGroupName(int groupIndex) {
        if (groupIndex == PROP_GROUP_ASPECT)
            return getContext().getString(R.string.aspectimage_group_name);
        return super.getGroupName(groupIndex);
    }

    @Override
    public View createPropertyView(final int groupIndex, final Activity activity) {
        if (groupIndex == PROP_GROUP_ASPECT) {
            View style = (activity.getLayoutInflater()).inflate(R.layout.propimageaspect_child, null);
            Button btnUndoImageAspect = (Button) (style.findViewById(R.id.btnUndoIAspect));
            final CheckBox chkXYRatio = (CheckBox) (style.findViewById(R.id.chkXYRatio));
            final TextView txtXYRatio = (TextView) (style.findViewById(R.id.txtXYRatio));
            final TextView txtHelp = (TextView) (style.findViewById(R.id.txtXYRatioHelp));
            final SeekBar seeOpacity = (SeekBar) (style.findViewById(R.id.seeOpacity));
            final ChangeNotifier changeMonitor =
                    new SeekBarStateTracker(this, seeOpacity, chkXYRatio, btnUndoImageAspect);
            // Widgets are filled in before their listeners are attached, so these calls fire no
            // change handlers. markSaved then takes them as the starting state.
            chkXYRatio.setChecked(keepXyRatio);
            seeOpacity.setProgress(opacity);
            changeMonitor.markSaved();

            // One proxy serves both the label and the help text, and both are tied to chkXYRatio.
            final CheckBoxClickProxy chkClickProxy = new CheckBoxClickProxy(this, chkXYRatio);
            txtXYRatio.setOnClickListener(chkClickProxy);
            txtHelp.setOnClickListener(chkClickProxy);

            seeOpacity.setOnSeekBarChangeListener(new SeekBarChangeListener(this, changeMonitor));
            chkXYRatio.setOnCheckedChangeListener(new UpdateOnCheckListener(this, changeMonitor));

            registerListener(groupIndex,
                    new ApplyChangesListener(this, btnUndoImageAspect, seeOpacity,
                            chkXYRatio, changeMonitor));
            btnUndoImageAspect.setOnClickListener(new ResetChangesClickListener(this,
                    btnUndoImageAspect, chkXYRatio, seeOpacity));
            return style;
        } else return super.createPropertyView(groupIndex, activity);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // save and restore keep the clip and the rotation from carrying over to later drawing on
        // the same canvas.
        canvas.save();
        clipToShape(canvas);
        // Rotates about the canvas origin, which the offsets in layoutFrames account for.
        if (rotation != 0)
            canvas.rotate(rotation);

        // Both branches need staticFrame to be non-null. When it is null, nothing is drawn.
        if (!animating && staticFrame != null) {
            // no animation: draw the static image
            staticFrame.draw(canvas);
        } else if (animating && staticFrame != null) {
            // Checked again under the lock: a reload may have cleared the frames meanwhile.
            synchronized (lock) {
                if (animating && staticFrame != null) {
                    ((Drawable) frames.get(frameIndex)).draw(canvas);
                }
            }
        }
        canvas.restore();
    }

    // GIF files larger than this are rejected
    public static final int MAX_GIF_SIZE = 500000;

    /**
     * Closes each non-null stream and swallows failures, so one failed close does not skip the
     * rest.
     */
    private static void closeStreams(InputStream... streams) {
        for (InputStream s : streams) {
            try {
                if (s != null) s.close();
            } catch (Exception ignored) {
            }
        }
    }

    // return static image to be loaded
    protected Drawable loadImage(View imageView, final String file, boolean dontWantAnimation) {
        // The whole load runs under lock, so layoutFrames and the animated draw wait until frames
        // is consistent.
        synchronized (lock) {
            clearFrames();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int w = lp.width;
            int h = lp.height;
            // A path containing this fixed substring is opened from the app's assets. Any other
            // path is opened as a file.
            boolean fromAssets = file.contains("lheibpfw");
            InputStream inputStream;
            InputStream inputStream2;
            InputStream inputStream3;
            // Three streams are opened because each is read once: the first for the header, the
            // second for the GIF decode or the bounds pass, and the third for the bitmap decode.
            try {
                if (fromAssets) {
                    inputStream = SuppApplication.getAppContext().getAssets().open(file);
                    inputStream2 = SuppApplication.getAppContext().getAssets().open(file);
                    inputStream3 = SuppApplication.getAppContext().getAssets().open(file);
                } else {
                    inputStream = new FileInputStream(file);
                    inputStream2 = new FileInputStream(file);
                    inputStream3 = new FileInputStream(file);
                }
            } catch (Exception e) {
                // If the file cannot be opened, a fallback asset image is loaded instead. If that
                // also fails, the result is null.
                try {
                    inputStream = SuppApplication.getAppContext().getAssets().open("lheibpfwsys/imagenotfound.png");
                    inputStream2 = SuppApplication.getAppContext().getAssets().open("lheibpfwsys/imagenotfound.png");
                    inputStream3 = SuppApplication.getAppContext().getAssets().open("lheibpfwsys/imagenotfound.png");
                } catch (Exception e2) {
                    return null;
                }
            }
            if (stopRequested) {
                closeStreams(inputStream, inputStream2, inputStream3);
                return null;
            }

            byte[] bytesOnGif = new byte[6];
            try {
                // A short read leaves trailing zero bytes, which fail the header test below.
                inputStream.read(bytesOnGif, 0, 6);
            } catch (Exception e) {
                closeStreams(inputStream, inputStream2, inputStream3);
                return null;
            }
            // Stays false for the non-GIF path, so onDraw uses the static branch.
            animating = false;
            // Bytes 0 to 3 and byte 5 are compared, so both GIF87a and GIF89a headers match.
            if ('G' == bytesOnGif[0] && 'I' == bytesOnGif[1] && 'F' == bytesOnGif[2] && '8' == bytesOnGif[3] && 'a' == bytesOnGif[5]) {
                // it's a GIF!
                StandardGifDecoder gif;
                int inputStreamLen = 0;
                try {
                    // available() serves as the file size. If it throws, 0 is kept and the GIF is
                    // decoded whatever its size.
                    inputStreamLen = inputStream2.available();
                } catch (Exception ignored) {
                }

                // An oversized GIF beeps and returns a default asset image as the single,
                // unanimated frame. drawable stays null if that asset fails to load.
                if (inputStreamLen > MAX_GIF_SIZE) {
                    GalleryImageUtils.beepLong();
                    animating = false;
                    Drawable drawable = null;
                    InputStream defaultStream = null;
                    try {
                        defaultStream = context.getAssets().open("lheibpfwsys/imagedefault.png");
                        drawable = Drawable.createFromStream(defaultStream, null);
                    } catch (Exception ignored) {
                    }
                    closeStreams(defaultStream, inputStream, inputStream2, inputStream3);
                    frames.add(drawable);
                    return drawable;
                } else {
                    gif = new StandardGifDecoder(new BitmapPoolAdapter(this));
                    gif.clear();
                    gif.read(inputStream2, 0);
                }

                // All three streams are closed before frames are extracted, since the decoder has
                // already read its data.
                try {
                    inputStream.close();
                    if (inputStream2 != null) inputStream2.close();
                    if (inputStream3 != null) inputStream3.close();
                } catch (Exception ignored) {
                }

                int totalFrames = gif.getFrameCount();
                // With dontWantAnimation, only the first frame is decoded.
                if (dontWantAnimation)
                    totalFrames = 1;
                for (int i = 0; i < totalFrames; i++) {
                    // The decoder starts before frame 0, so it advances before each frame.
                    gif.advance();
                    frames.add(new BitmapDrawable(context.getResources(), gif.getNextFrame()));
                    frameDelays.add(gif.getDelay(i));
                    // A stop request during decoding returns null. The frames decoded so far are
                    // kept, and animating stays false.
                    if (stopRequested) return null;
                }

                // Animation starts only once every frame is decoded. The first step is scheduled
                // after frame 0's delay.
                animating = true;
                handler.postDelayed(frameAdvancer, gif.getDelay(0));
                frameIndex = 0;
                return (Drawable) frames.get(0);
            } else {
                if (stopRequested) return null;
                // A bounds-only pass on the second stream reads the image size without allocating
                // pixels.
                BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                bitmapOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(inputStream2, null, bitmapOptions);

                // guessing a proper scaling based on the smallest edge
                int log = (int) (Math.log(Math.min(bitmapOptions.outWidth / (double) w, bitmapOptions.outHeight / (double) h)) / Math.log(2));
                if (log < 0) log = 0;
                bitmapOptions.inJustDecodeBounds = false;
                // Example: a 2000 by 1000 image in a 400 by 300 view gives ratios 5 and 3.33. log2
                // of 3.33 is 1.74, truncated to 1, so inSampleSize is 2 and the bitmap decodes at
                // 1000 by 500. An image smaller than the view clamps to 0, giving sample size 1.
                bitmapOptions.inSampleSize = (int) Math.pow(2, log);
                Bitmap bitmap2 = BitmapFactory.decodeStream(inputStream3, null, bitmapOptions);
                // end of scaling

                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap2);
                // The single frame is the only entry, so frameIndex 0 is its index.
                frames.add(drawable);
                try {
                    inputStream.close();
                    if (inputStream2 != null) inputStream2.close();
                    if (inputStream3 != null) inputStream3.close();
                } catch (Exception ignored) {
                }
                return drawable;
            }
        }
    }

    @Override
    abstract public void setLastPropGroupEdited(int groupIndex);

    @Override
    public abstract int getPropGroupToExpand();

    @Override
    public abstract String getClassName();

    @Override
    public abstract String getRealClassName();

    @Override
    public abstract int getIcon();

    @Override
    public void setDefaultValues(boolean isLandscape) {
        // Resetting to defaults reloads the current imageFile.
        restartAnimation();
    }
}
