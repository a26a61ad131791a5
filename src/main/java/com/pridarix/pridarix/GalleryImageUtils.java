/*
 * Static helpers for the image gallery and general UI: number and HTML formatting, dp conversion,
 * device checks and short beeps from one shared tone generator. Thumbnails for bundled assets are
 * built once by reloadThumbnails into two parallel lists, then looked up by findThumbnail;
 * showImage uses that cache for asset paths and decodes other files on demand with loadThumbnail.
 * GIF files get a red "GIF" badge drawn on their thumbnail. Loading failures yield a null bitmap
 * rather than an exception, except that showImage reports out-of-memory as false.
 */
package com.pridarix.pridarix;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.widget.ImageView;

import app.dialog.AssetPickerDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class GalleryImageUtils {

    /**
     * Incremented by nextCounter; the first call returns 1.
     */
    private static int tickCounter;
    /**
     * One generator on the music stream at volume 90 serves both beep methods, so a new tone
     * replaces one still playing.
     */
    private static ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 90);
    private static final float density =
            SuppApplication.getAppContext().getResources().getDisplayMetrics().density;
    /**
     * 24 dp in pixels, truncated; at density 2.0 this is 48.
     */
    public static final int iconSize = dpToPx(24);
    /**
     * Parallel to thumbBitmaps: the bitmap at index i is the thumbnail of the asset named at index
     * i.
     */
    private static ArrayList thumbKeys;
    private static ArrayList thumbBitmaps;
    /**
     * Paths containing this folder name are opened from the app's assets instead of the file
     * system.
     */
    private static String assetDir = "lheibpfw";
    private static final int thumbSize = (int) SuppApplication.getAppContext()
            .getResources().getDimension(R.dimen.gallery_thumbail_size);

    static {
        thumbKeys = new ArrayList();
        thumbBitmaps = new ArrayList();
    }

    public static String formatNumber(double num) {
        // Whole values get no decimals and others get three, with the UK locale giving a dot
        // separator: 2.0 gives "2", 2.5 gives "2.500".
        String pat = (num % 1) != 0 ? "%.3f" : "%.0f";
        return String.format(Locale.UK, pat, num);
    }

    public static SpannableString fromHtml(String html) {
        Spanned spanned;
        // API 24 and later need the flags overload; legacy mode keeps the older parsing of block
        // elements.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return new SpannableString(spanned);
    }

    /**
     * Returns the thumbnail of the first asset name that occurs anywhere in the label, or null
     * when none does or the cache is empty.
     */
    public static Bitmap findThumbnail(String lbl) {
        if (thumbKeys != null) {
            for (int i = 0; i < thumbKeys.size(); i++) {
                if (lbl.contains((CharSequence) thumbKeys.get(i)))
                    return (Bitmap) thumbBitmaps.get(i);
            }
        }
        return null;
    }

    public static int nextCounter() {
        tickCounter++;
        // At Integer.MAX_VALUE - 1 the next call reaches MAX_VALUE and resets to 0, so results
        // cycle through 0 to MAX_VALUE - 1.
        if (tickCounter >= Integer.MAX_VALUE)
            tickCounter = 0;
        return tickCounter;
    }

    /**
     * Returns a mutable ARGB_8888 copy of the scaled image, or null when opening, decoding or
     * scaling fails, since any exception is swallowed and outdata stays null.
     */
    public static Bitmap loadThumbnail(String pathIn) {
        InputStream s;
        Bitmap output = null;
        Bitmap outdata = null;
        boolean isAsset = pathIn.contains(assetDir);
        try {
            if (isAsset) {
                s = SuppApplication.getAppContext().getAssets().open(pathIn);
            } else {
                s = new FileInputStream(pathIn);
            }
            if (s != null) {
                Bitmap decoded = BitmapFactory.decodeStream(s);
                output = AssetPickerDialog.scaleBitmap(decoded,thumbSize, thumbSize);
            }
            s.close();
            // The copy is mutable so the GIF badge can be drawn onto it; the scaled original is
            // recycled at the end.
            outdata = output.copy(Bitmap.Config.ARGB_8888, true);
            try {
                // GIF check
                if (isAsset) {
                    // The stream is reopened because decodeStream has already consumed the first
                    // one.
                    s = SuppApplication.getAppContext().getAssets().open(pathIn);
                } else {
                    s = new FileInputStream(pathIn);
                }
                byte[] streamData = new byte[6];
                s.read(streamData, 0, streamData.length);
                s.close();
                // These are the GIF header bytes "GIF8" and "a"; byte 4 is not checked, so both
                // 87a and 89a files match.
                if (0x47 == streamData[0] && 0x49 == streamData[1] && 0x46 == streamData[2] &&
                        0x38 == streamData[3] && 0x61 == streamData[5]) {
                    Canvas canvcas = new Canvas(outdata);
                    Paint style = new Paint();
                    // For a 96 by 96 thumbnail, sizeSum is 96, the text size 12 and the badge
                    // padding 4 pixels.
                    int sizeSum = (outdata.getHeight() + outdata.getWidth()) / 2;
                    style.setTextSize(sizeSum / 8);
                    Rect r = new Rect();
                    style.getTextBounds("GIF", 0, 3, r);
                    // x centres the text horizontally; y is the baseline, placed so the text's
                    // bounds sit centred vertically.
                    int x = (outdata.getWidth() - r.width()) / 2;
                    int y = (outdata.getHeight() + r.height()) / 2;
                    style.setColor(Color.RED);
                    style.setAlpha(180);
                    // getTextBounds gives bounds relative to the origin, so they are shifted to
                    // the drawing position before padding.
                    r.offset(x, y);
                    expandRect(r, sizeSum / 20);
                    canvcas.drawRect(r, style);
                    style.setColor(Color.WHITE);
                    canvcas.drawText("GIF", x, y, style);
                }
            } catch (Exception e) {
                // do nothing
            }
        } catch (Exception e) {
            // do nothing
        }
        // Only the copy is returned, so the scaled bitmap is freed here.
        if (output != null)
            output.recycle();
        return outdata;
    }

    /**
     * Grows every side of r in place by expand, a negative value shrinks it, and returns expand
     * unchanged.
     */
    public static int expandRect(Rect r, int expand) {
        r.left -= expand;
        r.top -= expand;
        r.right += expand;
        r.bottom += expand;
        return expand;
    }

    public static void reloadThumbnails() {
        Context context = SuppApplication.getAppContext();
        // Both lists are cleared first; if listing the asset folder fails they stay empty and
        // findThumbnail returns null for everything.
        thumbKeys.clear();
        thumbBitmaps.clear();
        String[] assetList = null;
        try {
            assetList = context.getAssets().list(assetDir);
        } catch (IOException e1) {
            // do nothing
        }
        if (assetList != null) {
            for (String assetFile : assetList) {
                thumbKeys.add(assetFile);
            }
        }
        // Null placeholders make thumbBitmaps the same length as thumbKeys, so set(i) below cannot
        // go out of range.
        for (Object label : thumbKeys) {
            thumbBitmaps.add(null);
        }
        for (int i = 0; i < thumbKeys.size(); i++) {
            // A thumbnail that fails to load leaves null at its index, keeping the two lists
            // aligned.
            thumbBitmaps.set(i, loadThumbnail(assetDir + "/" + (String) thumbKeys.get(i)));
        }
    }

    /**
     * Asset paths come from the thumbnail cache, so reloadThumbnails must have run or the view
     * gets a null bitmap. Returns false only on OutOfMemoryError; the rotation is applied even
     * then.
     */
    public static boolean showImage(ImageView imageView, String fn, int rotation) {
        boolean isAbs = fn.contains("lheibpfw/");
        imageView.setRotation(rotation);
        try {
            if (isAbs)
                imageView.setImageBitmap(findThumbnail(fn));
            else
                imageView.setImageBitmap(loadThumbnail(fn));
            // The path is kept as the view's tag so it can be read back from the view later.
            imageView.setTag(fn);
        } catch (OutOfMemoryError outOfMemoryError) {
            return false;
        }
        return true;
    }

    /**
     * XORs characters pairwise and stops at the shorter string, so "AB" with "B" gives one
     * character, 'A' ^ 'B', which is 3.
     */
    public static String xorStrings(String input1, String input2) {
        StringBuilder xor = new StringBuilder();
        for (int i = 0; i < input1.length() && i < input2.length(); i++) {
            xor.append((char) (input1.charAt(i) ^ input2.charAt(i)));
        }
        return xor.toString();
    }

    public static void beepShort() {
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
    }

    public static void beepLong() {
        toneGenerator.startTone(ToneGenerator.TONE_SUP_ERROR, 300);
    }

    /**
     * Truncates rather than rounds: 5 dp at density 1.5 gives 7, not 8.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * density);
    }

    public static ArrayList getThumbBitmaps() {
        return thumbBitmaps;
    }

    public static ArrayList getThumbKeys() {
        return thumbKeys;
    }

    public static float getDensity() {
        return density;
    }

    /**
     * A low-RAM device: controls draw long multi-line text one frame later there.
     */
    public static boolean isLowPerformance() {
        return ((ActivityManager) SuppApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE)).isLowRamDevice();
    }

    public static boolean isTablet() {
        // Uses the width in dp with a strict comparison: 1200 pixels at density 2.0 is exactly 600
        // and counts as not a tablet.
        return SuppApplication.getAppContext().getResources().getDisplayMetrics().widthPixels / density > 600;
    }
}
