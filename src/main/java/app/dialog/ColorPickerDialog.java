package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridarix.pridarix.PrefStore;
import com.pridarix.pridarix.PrefEditor;
import com.pridarix.pridarix.R;
import com.pridarix.pridarix.SuppApplication;

public class ColorPickerDialog extends androidx.appcompat.app.AppCompatDialog {
    /**
     * Set by show and cleared in dismiss, so show refuses to open a second picker while one is up.
     */
    private static boolean showing;

    /**
     * Base wheel at full brightness, built once by createColorWheel. onCreate and updateBrightness
     * read it, so it must exist before the dialog opens.
     */
    private static Bitmap wheelBitmap;
    /**
     * Wheel currently on screen, derived from wheelBitmap for the current brightness and opacity.
     * It is kept so the next update can recycle it.
     */
    private static Bitmap brightnessBitmap;
    private SeekBar brightnessBar;
    private SeekBar opacityBar;
    ImageView colorWheel;
    private ImageView marker;
    private Button okButton;
    private final Context context;
    final ColorPickerDialog2 callback;
    /**
     * Static, so the picked color outlives the dialog. The constructor resets it to the initial
     * color.
     */
    static int currentColor;
    /**
     * markerX and markerY are the marker offset from the wheel centre in pixels, with y pointing
     * down. placeMarker and updateColorFromPoint write them, and positionMarker reads them.
     */
    float markerX;
    float markerY;
    private boolean alphaEnabled;
    int brightness;
    int opacity;
    View anchorView;

    private int recentCount = 0;

    /**
     * Newest color first. A 0 slot is treated as empty when loading.
     */
    private final int[] recentColors = new int[6];
    private final View[] recentViews = new View[6];

    /**
     * Pushes every slot down one and puts the new color at index 0, dropping the oldest. A color
     * already in any slot, including 0 when a slot is unused, is ignored. For example,
     * [A,B,C,0,0,0] plus D gives [D,A,B,C,0,0] with count 4.
     */
    final void addRecentColor(int newColor) {
        for (int i = 0; i < 6; i++) {
            if (newColor == recentColors[i]) {
                //already exists in the list
                return;
            }
        }

        //Push back
        System.arraycopy(recentColors, 0,
                         recentColors, 1,
                         5);

        recentColors[0] = newColor;
        // The count stops at 6, the size of both arrays.
        if (recentCount < 6) this.recentCount += 1;
    }

    /**
     * Draws src through a matrix that adds value to R, G and B and scales alpha by opacity/255. It
     * returns a new bitmap of the same size and config. With brightness 128, value is -127, so a
     * pure red pixel drops from 255 to 128.
     */
    private static Bitmap adjustBrightness(Bitmap src, float value, float opacity) {
        float[] array=new float[] {
                1,0,0,0,value,
                0,1,0,0,value,
                0,0,1,0,value,
                0,0,0,opacity / 255,0
        };

        ColorMatrix cm=new ColorMatrix(array);
        Bitmap ret=Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas=new Canvas(ret);
        Paint paint=new Paint();

        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(src, 0, 0, paint);
        return(ret);
    }

    public static void show(Context context,
                            ColorPickerDialog2 callback,
                            int initialColor,
                            View anchorView,
                            boolean alphaEnabled) {

        // A picker opened through show is still up, so nothing happens.
        if (showing) return;

        final Dialog dialog = new ColorPickerDialog(context,
                                                    callback,
                                                    initialColor,
                                                    anchorView,
                                                    alphaEnabled);
        showing = true;
        dialog.show();
    }

    /**
     * Returns the angle of (x, y) in degrees within [0, 360), measured from +x toward +y. Since
     * screen y points down, angles run clockwise on screen. For example, (1,1) gives 45, (-1,1)
     * gives 135, (-1,-1) gives 225 and (1,-1) gives 315.
     */
    private double angleOf(float x, float y) {
        double result = 0.0d;
        if (x == 0) {
            if (y > 0) {
                result = 90d;
            } else if (y < 0) {
                result = 270d;
            }
        } else if (x > 0) {
            double angle = Math.toDegrees(Math.atan(y/x));
            if (y > 0) {
                result = angle;
            } else if (y < 0) {
                result = 360d - Math.abs(angle);
            }
        } else if (x < 0.0d) {
            double angle = Math.toDegrees(Math.atan(y/x));
            if (y > 0) {
                result = 180d - Math.abs(angle);
            } else {
                result = 180d + Math.abs(angle);
            }
        }
        return result;
    }

    /**
     * Maps a point relative to the wheel centre to HSV: hue is its angle, saturation is its
     * distance over the radius, and value comes from the brightness bar. Points outside the circle
     * return false and leave the color and marker unchanged. With radius 100, point (50,0) gives
     * hue 0 and saturation 0.5.
     */
    final boolean updateColorFromPoint(float x, float y) {
        // The halving is integer division, so an odd width rounds the radius down.
        float radius = Math.min(colorWheel.getWidth(), colorWheel.getHeight()) / 2;

        float[] hsv = new float[3];
        hsv[0] = (float)angleOf(x, y);

        double distance = Math.sqrt((x * x) + (y * y));
        if (distance > radius) {
            return false;
        }

        hsv[1] = (float)distance / radius;
        hsv[2] = brightness / 255.0f;
        markerX = x;
        markerY = y;

        currentColor = Color.HSVToColor(opacity, hsv);
        return true;
    }

    /**
     * Inverse of updateColorFromPoint: hue becomes the angle and saturation times radius becomes
     * the distance, using the same y-down convention. It only updates the coordinates, and
     * positionMarker moves the view.
     */
    final void placeMarker(int color) {
        float radius = Math.min(colorWheel.getWidth(), colorWheel.getHeight()) / 2;

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        double angle = hsv[0];
        double distance = radius * hsv[1];

        float x = (float)(distance * Math.cos(Math.toRadians(angle)));
        float y = (float)(distance * Math.sin(Math.toRadians(angle)));

        markerX = x;
        markerY = y;
    }

    /**
     * Fills a square bitmap, colorpicker_circle_width on each side. It draws width·2π lines from
     * rim to centre, each a gradient from a fully saturated hue to white, so saturation falls
     * toward the middle.
     */
    public static void createColorWheel() {
        int width = (int) SuppApplication.getAppContext()
                                           .getResources()
                                           .getDimension(R.dimen.colorpicker_circle_width);

        wheelBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(wheelBitmap);

        int circumference   = (int)(width * Math.PI * 2);
        Paint lnPaint       = new Paint(Paint.ANTI_ALIAS_FLAG);

        float hsv[] = new float[] {0f, 1f, 1f};
        double radius = width / 2;

        for (int i = 0; i < circumference; i ++) {
            // Step i lands at 360·i/circumference degrees from +x toward +y, which is the
            // convention angleOf uses. That way the hue under a touch matches the hue computed
            // from its angle.
            double rad          = Math.PI * 2 * i / circumference + Math.PI / 2;
            float x             = (float)(Math.sin(rad) * radius + radius);
            float y             = (float)(radius - (Math.cos(rad) * radius));

            // Integer arithmetic, so hues are whole degrees.
            hsv[0]              = 360 * i / circumference;
            int pieColor        = Color.HSVToColor(hsv);
            LinearGradient lg   = new LinearGradient(x, y, (float)radius, (float)radius, new int[] {pieColor, Color.WHITE}, null, Shader.TileMode.REPEAT);
            lnPaint.setShader(lg);
            canvas.drawLine(x, y, (float)radius, (float)radius, lnPaint);
        }
    }

    /**
     * Compares sqrt(0.241R² + 0.691G² + 0.068B²) with 200; a fully transparent color counts as
     * light. Yellow (255,255,0) scores about 246 and is light, while pure red scores about 125 and
     * is dark.
     */
    private static boolean isLightColor(int color) {
        if (Color.alpha(color) == 0) {
            return true;
        }
        final int threshold = 200;
        int red   = Color.red(color);
        int green = Color.green(color);
        int blue  = Color.blue(color);
        double brightness = Math.sqrt((red * red * 0.241) +
                                      (green * green * 0.691) +
                                      (blue * blue * 0.068));

        return brightness >= threshold;
    }

    /**
     * Expects recentViews to be filled already, as onCreate does before calling it.
     */
    private void loadRecentColors() {
        PrefStore p = PrefStore.open("LASTCOLORS");

        recentCount = p.getInt("LastQuantity", 0);
        recentColors[0] = p.getInt("Last0", 0);
        recentColors[1] = p.getInt("Last1", 0);
        recentColors[2] = p.getInt("Last2", 0);
        recentColors[3] = p.getInt("Last3", 0);
        recentColors[4] = p.getInt("Last4", 0);
        recentColors[5] = p.getInt("Last5", 0);

        for (int i = 0; i < recentCount; i++) {
            if (recentColors[i] != 0) {
                recentViews[i].setVisibility(View.VISIBLE);
                if (!alphaEnabled) {
                    // Setting the top byte makes the color fully opaque when opacity is disabled.
                    recentColors[i] |= 0xff000000;
                }
                recentViews[i].setBackgroundColor(recentColors[i]);
            }
        }
    }

    /**
     * Private: callers go through show, which also sets the showing flag.
     */
    private ColorPickerDialog(Context context, ColorPickerDialog2 callback, int initialColor, View anchorView, boolean alphaEnabled) {
        super(context);
        this.context = context;
        this.callback = callback;
        currentColor = initialColor;
        this.alphaEnabled = alphaEnabled;
        this.anchorView = anchorView;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing the flag lets the next show call open a picker.
        showing = false;
    }

    /**
     * Turns the centre-relative coordinates into layout margins that centre the marker image on
     * the point. For example, a wheel 400 wide, a marker 20 wide and markerX 50 give leftMargin 50
     * - 10 + 200 = 240.
     */
    final void positionMarker() {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) marker.getLayoutParams();
        p.leftMargin = (int)(markerX - (p.width / 2) + (colorWheel.getWidth() / 2));
        p.topMargin = (int)(markerY - (p.height / 2) + (colorWheel.getHeight() / 2));
        marker.setLayoutParams(p);
        marker.setVisibility(View.VISIBLE);
    }

    /**
     * The wheel has real sizes by the time the window gains focus, so the marker is rebuilt from
     * currentColor on each focus change.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //Place the marker
        placeMarker(currentColor);
        positionMarker();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.colorpicker);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(false);

        //Initialize image view with wheel bitmap
        colorWheel = (ImageView)findViewById(R.id.imgColors);
        colorWheel.setAdjustViewBounds(true);
        colorWheel.setImageBitmap(wheelBitmap);

        marker      = (ImageView)findViewById(R.id.imgMarker);
        okButton    = (Button)findViewById(R.id.btnOk);
        Button cancelButton = (Button)findViewById(R.id.btnCancel);

        okButton.setOnClickListener(new CropConfirmClickListener(this));
        cancelButton.setOnClickListener(new CropDismissListener(this));

        // Color the OK button from the initial color.
        updateOkButton(currentColor);

        colorWheel.setOnTouchListener(new CropTouchListener(this));

        brightnessBar = (SeekBar)findViewById(R.id.skBrightness);
        opacityBar = (SeekBar)findViewById(R.id.skOpacity);

        // Both bars must be found before this call, because it sets their progress and redraws the
        // wheel.
        setCurrentColor(currentColor);

        // The listeners are attached after setCurrentColor, so its setProgress calls do not reach
        // them.
        brightnessBar.setOnSeekBarChangeListener(new CropSeekListener(this));
        opacityBar.setOnSeekBarChangeListener(new CropZoomSeekListener(this));

        RecentColorClickListener recentColorClickListener = new RecentColorClickListener(this);

        recentViews[0] = findViewById(R.id.vwSel0);
        recentViews[1] = findViewById(R.id.vwSel1);
        recentViews[2] = findViewById(R.id.vwSel2);
        recentViews[3] = findViewById(R.id.vwSel3);
        recentViews[4] = findViewById(R.id.vwSel4);
        recentViews[5] = findViewById(R.id.vwSel5);

        //Attempt to load recent colors
        loadRecentColors();

        // Only the first recentCount swatches react to taps.
        for (int i = 0; i < recentCount; i++) {
            recentViews[i].setOnClickListener(recentColorClickListener);
        }

        TextView opacityLb = (TextView)findViewById(R.id.lbOpacity);

        if (!alphaEnabled){
            opacityLb.setVisibility(View.GONE);
            opacityBar.setVisibility(View.GONE);
            // Opacity is forced to full and the wheel redrawn opaque, since its bar is hidden.
            opacity = 255;
            updateBrightness();
        }
    }

    /**
     * Splits a color into opacity (alpha) and brightness (HSV value × 255), moves both bars and
     * redraws the wheel. Hue and saturation only reach the marker, through placeMarker. For
     * example, 0x80FF0000 gives opacity 128 and brightness 255.
     */
    final void setCurrentColor(int color) {
        opacity = Color.alpha(color);
        opacityBar.setProgress(opacity);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        brightness = (int)(hsv[2] * 255);
        brightnessBar.setProgress(brightness);

        updateBrightness();
    }

    /**
     * Black text on light colors and white text on dark ones keeps the label readable.
     */
    final void updateOkButton(int color) {
        okButton.setBackgroundColor(color);
        if (isLightColor(color)) {
            okButton.setTextColor(Color.BLACK);
        }
        else {
            okButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Writes the count and all six slots, then commits them together.
     */
    final void saveRecentColors() {
        PrefStore p = PrefStore.open("LASTCOLORS");

        //Get preferences editor
        PrefEditor editor = p.edit();

        editor.saveInt("LastQuantity", recentCount);

        editor.saveInt("Last0", recentColors[0]);
        editor.saveInt("Last1", recentColors[1]);
        editor.saveInt("Last2", recentColors[2]);
        editor.saveInt("Last3", recentColors[3]);
        editor.saveInt("Last4", recentColors[4]);
        editor.saveInt("Last5", recentColors[5]);

        editor.commit();
    }

    /**
     * Derives a new wheel from the base bitmap and shows it, then recycles the previously derived
     * one. The base wheelBitmap is never recycled here.
     */
    final void updateBrightness() {
        //Save last version of bitmap
        final Bitmap oldBitmap = brightnessBitmap;

        //Update brightness and save it in "new" version
        final Bitmap newBitmap = ColorPickerDialog.adjustBrightness(wheelBitmap, brightness - 255, opacity);
        colorWheel.setImageBitmap(newBitmap);
        brightnessBitmap = newBitmap;

        //Attempt recycling old version
        if (oldBitmap != null) {
            oldBitmap.recycle();
        }
    }
}
