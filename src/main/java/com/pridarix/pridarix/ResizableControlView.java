/*
 * Abstract base for panel controls that can be placed, dragged and resized on a zoomable panel.
 * Geometry is kept in dp and converted to zoomed pixels through the AppState passed to the
 * constructor. A gesture starts with beginDrag, then repeated moveBy or resize calls measure from
 * that snapshot, clamp and snap the result, and push new layout params, while setHandlesVisible
 * lays the panel's eight shared handle images around the control. Drawing is driven by borderType:
 * onSizeChanged rebuilds a clip rectangle or path, the border drawable and the fill shader, and
 * onDraw fills the shape, draws the border outside it and overlays a selection frame. Two property
 * panels, dimensions and aspect, register apply callbacks per group, and state round-trips through
 * JSON in saveState and loadState.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResizableControlView extends View implements PanelControl {

    // Position and size of the control, in dp
    protected int left;
    protected int top;
    protected int width;
    protected int height;

    /**
     * Raw touch coordinates recorded by beginDrag, in zoomed pixels; moveBy and resize measure
     * every later touch against them rather than against the previous event, so rounding does not
     * pile up over a drag.
     */
    private float downX;
    private float downY;
    /**
     * Geometry snapshot, in dp, taken by beginDrag; resize derives each new edge from these
     * values, so beginDrag must run before the first moveBy or resize of a gesture.
     */
    private int startLeft;
    private int startTop;
    private int startWidth;
    private int startHeight;

    /**
     * When true, drawContent adds the green selection frame on top of the fill and border.
     */
    private boolean selected = false;
    private boolean moving = false;
    /**
     * Read only by setHandlesVisible to choose arrow icons over plain selection icons; it does not
     * gate resize itself.
     */
    private boolean sizing = false;
    private boolean immobilized = false;
    private boolean square = false;
    private boolean disabled = false;
    /**
     * Only the value true does work (a fill shader rebuild) in setPendingRedim; the flag itself is
     * just stored and returned.
     */
    private boolean pendingRedim = false;
    protected Context context = null;
    /**
     * Exactly one of clipRect and clipPath is non-null after updateBorderDrawable runs; both are
     * null until the first size change, and then fillShape draws nothing.
     */
    private RectF clipRect;
    private Path clipPath;
    /**
     * Apply callbacks keyed by property group index (boxed Integer); a second registration for the
     * same group replaces the first, and a missing group gives null from getListener.
     */
    private final Map listeners = new HashMap();
    /**
     * Encodes two things: borderType / 100 is the border inset in dp, and borderType % 100 picks
     * the shape (10–19 rounded rectangle, 20–29 oval, below 10 plain rectangle). For example 610
     * gives a 6 dp inset on a rounded rectangle.
     */
    int borderType = 0;
    /**
     * Inset in zoomed pixels used for the rectangular clip; recomputed from borderType in
     * setBorderType and onZoomChanged, not in updateBorderDrawable, so it must be set before that
     * runs.
     */
    protected float borderInset = 0;
    private Paint borderPaint = new Paint();
    private Paint fillPaint = new Paint();
    /**
     * Null when borderType matches none of the listed cases, and drawBorderDrawable then draws no
     * border; its bounds are in unzoomed pixels.
     */
    private Drawable borderDrawable = null;

    /**
     * ARGB fill color; with backGradient set it is the gradient start and backEndColor the end.
     */
    int backColor;
    int backEndColor = 0;
    boolean backGradient = false;
    // 10 = top to bottom, 20 = left to right, 30 = diagonal
    int gradientDirection = 30;
    SuppApplication application = SuppApplication.getInstance();
    private static final Context appContext = SuppApplication.getAppContext();
    /**
     * Source of zoom factor, dp/pixel conversion, grid snapping and the handle images; nearly
     * every geometric method depends on it being non-null.
     */
    protected final AppState panelFragment;

    /**
     * The view background is made transparent so only the shape drawn in onDraw is visible, and
     * the fill paint is set to FILL once here because updateFillShader changes only its color and
     * shader.
     */
    ResizableControlView(Context theContext, AppState thePanelFragment) {
        super(theContext);
        context = theContext;
        panelFragment = thePanelFragment;
        setBackgroundColor(Color.TRANSPARENT);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    private void drawBorderDrawable(Canvas canvas, int type) {
        // save/restore keeps the DIFFERENCE clip and zoom scale from leaking into the selection
        // frame drawn afterwards.
        canvas.save();
        // The border is drawn only outside the filled shape
        if (clipPath != null) {
            // DIFFERENCE removes the filled shape from the drawable area, so the border drawable
            // only paints the ring between the inset shape and the view edge.
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        } else if (clipRect != null) {
            canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
        }
        if (borderDrawable != null) {
            // The drawable's bounds are the view size divided by zoom, so scaling by the zoom here
            // stretches it back to the full view in pixels.
            canvas.scale(panelFragment.getZoomValue(), panelFragment.getZoomValue());
            borderDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private void drawSelectionFrame(Canvas canvas) {
        // The stroke is centered on the view edge, so about half of its 8 dp width falls outside
        // the view and is clipped, leaving a band about 4 dp wide along the inside.
        borderPaint.setStrokeWidth(panelFragment.dpToZoomedPx(8));
        // Half-transparent green (alpha 0x88) so the control stays visible under the frame.
        borderPaint.setColor(0x8800FF00);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
    }

    /**
     * Builds the aspect (border, background color, gradient) property panel. Widgets are filled
     * from the fields first, the change notifier is marked as saved, and only then are listeners
     * attached, so the initial setChecked and setBackgroundColor calls do not reach them.
     */
    private View createAspectPanel(Activity activity, int propGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // The colors are snapshotted before any editing so the undo button can put them back.
        final int oldBackColor;
        final int oldBackEndColor;
        oldBackColor = backColor;
        oldBackEndColor = backEndColor;
        final View view = inflater.inflate(R.layout.propaspect_child, null);

        final Spinner spiBorder = (Spinner) view.findViewById(R.id.spiBorder);
        TextView txtBackColor = (TextView) view.findViewById(R.id.txtBackColor);
        TextView txtBackColorHelp = (TextView) view.findViewById(R.id.txtBackColorHelp);
        TextView vwBackColor = (TextView) view.findViewById(R.id.vwBackColor);
        final Button btnUndoAspect = (Button) view.findViewById(R.id.btnUndoAspect);

        final CheckBox chkGradient = (CheckBox) view.findViewById(R.id.chkGradient);
        TextView txtGradient = (TextView) view.findViewById(R.id.txtGradient);
        TextView txtGradientHelp = (TextView) view.findViewById(R.id.txtGradientHelp);
        TextView txtEndColor = (TextView) view.findViewById(R.id.txtEndColor);
        TextView txtEndColorHelp = (TextView) view.findViewById(R.id.txtEndColorHelp);
        TextView vwEndColor = (TextView) view.findViewById(R.id.vwEndColor);
        final RadioButton rdGradDirDiagonal = (RadioButton) view.findViewById(R.id.rdGradDirDiagonal);
        final RadioButton rdGradDirTopBottom = (RadioButton) view.findViewById(R.id.rdGradDirTopBottom);
        final RadioButton rdGradDirLeftRight = (RadioButton) view.findViewById(R.id.rdGradDirLeftRight);
        final RelativeLayout relLayGradient = (RelativeLayout) view.findViewById(R.id.relLayGradient);

        // One watcher is shared by all aspect widgets; the listeners below report to it, and it is
        // given the undo button as well.
        final ChangeNotifier changeNotifier = new ControlStateWatcher(this, spiBorder, vwBackColor, chkGradient, vwEndColor, rdGradDirDiagonal, rdGradDirTopBottom, rdGradDirLeftRight, btnUndoAspect);

        // The spinner gets its adapter before selectBorderItem so the current borderType can be
        // found among the items.
        spiBorder.setAdapter(BorderPresets.createBorderAdapter(activity));
        BorderPresets.selectBorderItem(spiBorder, borderType);
        vwBackColor.setBackgroundColor(backColor);
        vwEndColor.setBackgroundColor(backEndColor);
        chkGradient.setChecked(backGradient);
        // A gradientDirection other than 10, 20 or 30 leaves every direction radio button
        // unchecked.
        switch (gradientDirection) {
            case 30:
                rdGradDirDiagonal.setChecked(true);
                break;
            case 20:
                rdGradDirLeftRight.setChecked(true);
                break;
            case 10:
                rdGradDirTopBottom.setChecked(true);
                break;
        }

        // The gradient options are shown only while the gradient is enabled; the checkbox listener
        // attached below toggles this later.
        if (backGradient) {
            relLayGradient.setVisibility(View.VISIBLE);
        } else {
            relLayGradient.setVisibility(View.GONE);
        }

        // Nothing has been edited yet, so there is nothing to undo.
        btnUndoAspect.setEnabled(false);

        changeNotifier.markSaved();

        // Taps on the label and help text are forwarded to the checkbox, widening its touch area.
        CheckBoxClickDelegate chkGradient_clickListener = new CheckBoxClickDelegate(this, chkGradient);
        txtGradient.setOnClickListener(chkGradient_clickListener);
        txtGradientHelp.setOnClickListener(chkGradient_clickListener);

        spiBorder.setOnItemSelectedListener(new SpinnerItemSelectListener(this, changeNotifier));

        final SettingColorCallback setBackColorCallback = new SettingColorCallback(this, vwBackColor, changeNotifier);
        final ColorPickListener backColorListener = new ColorPickListener(this, vwBackColor, activity, setBackColorCallback);
        txtBackColor.setOnClickListener(backColorListener);
        vwBackColor.setOnClickListener(backColorListener);
        txtBackColorHelp.setOnClickListener(backColorListener);

        final ThemeColorSwatchListener themeColorSwatchListener = new ThemeColorSwatchListener(this, vwEndColor, changeNotifier);
        final ColorPickerClickListener backEndColorListener = new ColorPickerClickListener(this, vwEndColor, activity, themeColorSwatchListener);
        txtEndColor.setOnClickListener(backEndColorListener);
        vwEndColor.setOnClickListener(backEndColorListener);
        txtEndColorHelp.setOnClickListener(backEndColorListener);

        chkGradient.setOnCheckedChangeListener(new CheckVisibilityListener(this, relLayGradient, changeNotifier));
        CheckedChangeRefresher2 checkedChangeRefresherAspect = new CheckedChangeRefresher2(this, changeNotifier);
        rdGradDirDiagonal.setOnCheckedChangeListener(checkedChangeRefresherAspect);
        rdGradDirTopBottom.setOnCheckedChangeListener(checkedChangeRefresherAspect);
        rdGradDirLeftRight.setOnCheckedChangeListener(checkedChangeRefresherAspect);

        // The validator is stored under propGroup in listeners and is later fetched through
        // getListener(propGroup) to apply the form.
        registerListener(propGroup, new BorderFormValidator(this, btnUndoAspect, spiBorder, this, vwBackColor, chkGradient, vwEndColor, rdGradDirDiagonal, rdGradDirTopBottom, rdGradDirLeftRight, changeNotifier));

        // The undo listener receives the snapshotted colors so it can restore the panel to its
        // state at creation.
        btnUndoAspect.setOnClickListener(new ResetFormClickListener(this, spiBorder, vwBackColor, oldBackColor, vwEndColor, oldBackEndColor, chkGradient, rdGradDirDiagonal, rdGradDirTopBottom, rdGradDirLeftRight, btnUndoAspect));
        return view;
    }

    /**
     * Builds the dimensions property panel, with left, top, width, height and a square option, all
     * in dp, using the same order as the aspect panel: fill, markSaved, then listeners.
     */
    private View createDimPanel(final Activity activity, final int propGroup) {
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.propdims_child, null);
        final EditText editLeft = (EditText) view.findViewById(R.id.inpLeft);
        final EditText editTop = (EditText) view.findViewById(R.id.inpTop);
        final EditText editWidth = (EditText) view.findViewById(R.id.inpWidth);
        final EditText editHeight = (EditText) view.findViewById(R.id.inpHeight);
        final CheckBox chkSquare = (CheckBox) view.findViewById(R.id.chkSquare);
        final TextView txtSquare = (TextView) view.findViewById(R.id.txtSquare);
        TextView txtSquareHelp = (TextView) view.findViewById(R.id.txtSquareHelp);
        final TextView txtHeight = (TextView) view.findViewById(R.id.txtHeight);
        final TextView txtHeightHelp = (TextView) view.findViewById(R.id.txtHeightHelp);
        final Button btnUndoDim = (Button) view.findViewById(R.id.btnUndoDim);

        // Tracks the four inputs and the square checkbox so the undo button follows whether
        // anything differs from the saved values.
        ChangeNotifier changeNotifier = new TextPropertyTracker(this, editLeft, editTop, editWidth, editHeight, chkSquare, btnUndoDim);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();

        // Locale.UK keeps the digits ASCII whatever the device locale, so the text can be parsed
        // back as integers.
        editLeft.setText(String.format(Locale.UK, "%d", left));
        editTop.setText(String.format(Locale.UK, "%d", top));
        editWidth.setText(String.format(Locale.UK, "%d", width));
        editHeight.setText(String.format(Locale.UK, "%d", height));
        // When square, height is bound to width, so the height input and its labels are disabled.
        chkSquare.setChecked(isSquare());
        if (isSquare()) {
            editHeight.setEnabled(false);
            txtHeight.setEnabled(false);
            txtHeightHelp.setEnabled(false);
        }

        changeNotifier.markSaved();

        CheckBoxClickForwarderB chkSquare_clickForwarderB = new CheckBoxClickForwarderB(this, chkSquare);
        txtSquare.setOnClickListener(chkSquare_clickForwarderB);
        txtSquareHelp.setOnClickListener(chkSquare_clickForwarderB);

        // One watcher on all four fields forwards each edit to the change notifier.
        TextChangeWatcher textChangeListener = new TextChangeWatcher(changeNotifier);
        editLeft.addTextChangedListener(textChangeListener);
        editTop.addTextChangedListener(textChangeListener);
        editWidth.addTextChangedListener(textChangeListener);
        editHeight.addTextChangedListener(textChangeListener);

        // chkSquare gets both a checked-change listener for change tracking and, further down, a
        // click listener that updates the height widgets.
        chkSquare.setOnCheckedChangeListener(new SwitchCheckListener(this, changeNotifier));
        // Registered under propGroup so the panel's values are applied through
        // getListener(propGroup).
        registerListener(propGroup, new PanelSizeSaveListener(this, btnUndoDim, this, editLeft, editTop, editWidth, editHeight, activity, chkSquare, activity, view, changeNotifier));

        btnUndoDim.setOnClickListener(new LayoutEditListener(this, this, editLeft, editTop, editWidth, editHeight, chkSquare, txtHeight, txtHeightHelp, btnUndoDim));

        chkSquare.setOnClickListener(new SquareClickListener(this, chkSquare, editHeight, txtHeight, txtHeightHelp));
        return view;
    }

    /**
     * Builds clipPath for the curved shapes in view pixels, inset by borderType / 100 dp. For a
     * code in 10–19 it draws a rounded rectangle whose corner radius is the inset in dp but at
     * least 3 dp (110 gives inset 1 dp, radius 3 dp; 610 gives 6 dp for both); for 20–29 it draws
     * an oval inside the inset rectangle. The path is assigned even when neither range matches.
     */
    private void buildRoundedPath() {
        Path roundedPath = new Path();
        final float r;
        float w = getWidth();
        float h = getHeight();
        // Integer division drops the shape digits: 1021 / 100 = 10 dp inset.
        float inset = panelFragment.dpToZoomedPx(borderType / 100);
        // Upper left corner
        if ((borderType % 100) >= 10 && (borderType % 100) <= 19) {
            // Rounded rectangle
            final float dx = Math.max(3, borderType / 100);
            // Math.max works on the integer quotient, so the radius is a whole number of dp before
            // conversion.
            r = panelFragment.dpToZoomedPx((int) dx);
            // One 2r × 2r square is reused and shifted to each corner in turn; its arcs join the
            // straight edges into a closed outline.
            RectF cornerRect = new RectF(0, 0, r * 2, r * 2);
            cornerRect.offsetTo(inset, inset);
            // addArc starts the contour at the left edge of the top-left corner and sweeps 90°
            // clockwise to the top edge.
            roundedPath.addArc(cornerRect, 180, 90);
            // The top edge stops r before the right inset, where the upper-right arc begins.
            roundedPath.lineTo(w - r - inset, inset);

            // Upper right corner
            cornerRect.offsetTo(w - inset - 2 * r, inset);
            // arcTo with a start angle of -90° continues the same contour from the top edge down
            // to the right edge.
            roundedPath.arcTo(cornerRect, -90, 90);
            roundedPath.lineTo(w - inset, h - r - inset);

            // Lower right corner
            cornerRect.offsetTo(w - inset - 2 * r, h - inset - 2 * r);
            // Sweeps from 0° (right side) to 90° (bottom) around the lower-right corner.
            roundedPath.arcTo(cornerRect, 0, 90);
            roundedPath.lineTo(r + inset, h - inset);

            // Lower left corner
            cornerRect.set(inset, h - inset - 2 * r, 2 * r + inset, h - inset);
            cornerRect.offsetTo(inset, h - inset - 2 * r);
            // The final 90° arc runs from the bottom to the left side, and close() joins it back
            // to the first arc.
            roundedPath.arcTo(cornerRect, 90, 90);
            roundedPath.close();
        } else if ((borderType % 100) >= 20 && (borderType % 100) <= 29) {
            // An oval filling the inset rectangle; for a square control it becomes a circle.
            RectF arcRect = new RectF(inset, inset, w - inset, h - inset);
            roundedPath.addArc(arcRect, 0, 360);
            roundedPath.close();
        }
        clipPath = roundedPath;
    }// buildRoundedPath

    /**
     * Rebuilds the fill shape and border drawable from borderType and the current view size. Codes
     * with shape digits of 10 or more use clipPath; others use a rectangle inset by borderInset.
     * Only the exact codes listed map to a drawable; any other value leaves the border empty.
     */
    private void updateBorderDrawable() {
        borderDrawable = null;
        // The shape test uses only the last two digits, while the drawable switch below needs the
        // full code, so 610 and 110 share a shape but not a border.
        if (borderType % 100 >= 10) {
            buildRoundedPath();
            clipRect = null;
        } else {
            clipPath = null;
            // Uses borderInset, so setBorderType and onZoomChanged must update it before this
            // runs.
            clipRect = new RectF(borderInset, borderInset, getWidth() - borderInset, getHeight() - borderInset);
        }
        switch (borderType) {
            case 110:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_black, null);
                break;
            case 112:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_white, null);
                break;
            case 111:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_gray, null);
                break;
            case 120:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oval_black, null);
                break;
            case 122:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oval_white, null);
                break;
            case 121:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.oval_gray, null);
                break;
            case 100:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.simple_black, null);
                break;
            case 101:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.simple_gray, null);
                break;
            case 102:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.simple_white, null);
                break;
            case 200:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_rectangle, null);
                break;
            case 210:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_roundrect, null);
                break;
            case 220:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_oval, null);
                break;
            case 400:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_rectanglex2, null);
                break;
            case 420:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_ovalx2, null);
                break;
            case 610:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_roundrectx3, null);
                break;
            case 601:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_rectangle_metalx3, null);
                break;
            case 600:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_rectanglex3, null);
                break;
            case 621:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_oval_metalx3, null);
                break;
            case 620:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_ovalx3, null);
                break;
            case 1010:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_roundrectx5, null);
                break;
            case 1001:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_rectangle_metalx5, null);
                break;
            case 1000:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_rectanglex5, null);
                break;
            case 1021:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_oval_metalx5, null);
                break;
            case 1020:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_ovalx5, null);
                break;

            case 611:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_round_metalx3, null);
                break;

            case 1011:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_round_metalx5, null);
                break;

            case 410:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.border_roundrectx2, null);
                break;

            case 211:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_blackx2, null);
                break;

            case 212:
                borderDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.rounded_whitex2, null);
                break;

        }
        // Bounds are set in unzoomed pixels (view size / zoom); drawBorderDrawable scales the
        // canvas by the zoom to match. For example, a 300 px view at zoom 1.5 gets 200 px bounds.
        if (borderDrawable != null) {
            borderDrawable.setBounds(0, 0,
                    (int) (this.getWidth() / panelFragment.getZoomValue()),
                    (int) (this.getHeight() / panelFragment.getZoomValue()));
        }
    }

    /**
     * Sets fillPaint for the current colors and size. The gradient runs from (0,0) to the right
     * edge for 20, to the bottom for 10, and to the bottom-right corner for 30 or any other value.
     * MIRROR tiling only matters if a shape extends past the end point.
     */
    final void updateFillShader() {
        if (backGradient) {
            float endX = 0, endY = 0;
            // The end point is in view pixels, so this must run again after every size change,
            // which onSizeChanged does.
            switch (gradientDirection) {
                case 20:
                    endX = getWidth();
                    endY = 0;
                    break;
                case 10:
                    endY = getHeight();
                    endX = 0;
                    break;
                default:
                    endY = getHeight();
                    endX = getWidth();
            }
            fillPaint.setShader(new LinearGradient(0, 0, endX, endY, backColor, backEndColor, Shader.TileMode.MIRROR));
            // The paint's alpha multiplies the shader output, so an opaque color lets the gradient
            // colors' own alpha decide transparency.
            fillPaint.setColor(Color.BLACK);
        } else {
            fillPaint.setShader(null);
            fillPaint.setColor(backColor);
        }
    }

    /**
     * Places the panel's eight shared handle images around this control from its current layout
     * params, or hides them all. Index order runs clockwise from top right: 0 top right, 1 right,
     * 2 bottom right, 3 bottom, 4 bottom left, 5 left, 6 top left, 7 top. Handles sit just outside
     * the control's rectangle.
     */
    @Override
    public void setHandlesVisible(boolean value) {
        // Without an AppState there are no handle images to place.
        if (panelFragment == null) return;
        // The array is read from indexes 0 to 7 below, so it must hold at least eight views.
        ImageView[] handles = panelFragment.getHandles();
        if (value) {
            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) this.getLayoutParams();
            // Handles are 24 dp square at the current zoom; margins below are in zoomed pixels,
            // taken from the layout params that applyLayoutParams set.
            int handleSize = (int) panelFragment.dpToZoomedPx(24);
            RelativeLayout.LayoutParams handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            // Top right
            handleParams.leftMargin = params1.leftMargin + params1.width;
            // Handles above or left of the control are clamped to a margin of 0 so they stay
            // inside the parent when the control touches its top or left edge.
            handleParams.topMargin = Math.max(params1.topMargin - handleSize, 0);
            handles[0].setLayoutParams(handleParams);

            // Right
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = params1.leftMargin + params1.width;
            // Centered on the edge. With topMargin 50, height 80 and a 24 px handle: 50 + (80 -
            // 24) / 2 = 78.
            handleParams.topMargin = params1.topMargin + ((params1.height - handleSize) / 2);
            handles[1].setLayoutParams(handleParams);

            // Bottom right
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = params1.leftMargin + params1.width;
            handleParams.topMargin = params1.topMargin + params1.height;
            handles[2].setLayoutParams(handleParams);

            // Bottom
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = params1.leftMargin + ((params1.width - handleSize) / 2);
            handleParams.topMargin = params1.topMargin + params1.height;
            handles[3].setLayoutParams(handleParams);

            // Bottom left
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = Math.max(params1.leftMargin - handleSize, 0);
            handleParams.topMargin = params1.topMargin + params1.height;
            handles[4].setLayoutParams(handleParams);

            // Left
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = Math.max(params1.leftMargin - handleSize, 0);
            handleParams.topMargin = params1.topMargin + ((params1.height - handleSize) / 2);
            handles[5].setLayoutParams(handleParams);

            // Top left
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = Math.max(params1.leftMargin - handleSize, 0);
            handleParams.topMargin = Math.max(params1.topMargin - handleSize, 0);
            handles[6].setLayoutParams(handleParams);

            // Top
            handleParams = new RelativeLayout.LayoutParams(handleSize, handleSize);
            handleParams.leftMargin = params1.leftMargin + ((params1.width - handleSize) / 2);
            handleParams.topMargin = Math.max(params1.topMargin - handleSize, 0);
            handles[7].setLayoutParams(handleParams);

            int i;
            for (i = 0; i < 8; ++i) {
                handles[i].setVisibility(View.VISIBLE);
            }
            // Icon priority: a lock when immobilized, plain selection icons when not resizing,
            // otherwise direction arrows.
            if (immobilized) {
                for (i = 0; i < 8; i++) {
                    handles[i].setImageResource(R.drawable.sel_lock);
                }
            } else if (!sizing) {
                for (i = 0; i < 8; i++) {
                    handles[i].setImageResource(R.drawable.new_sel);
                }
            } else {
                if (!square) {
                    handles[0].setImageResource(R.drawable.size_ws_ne);
                    handles[1].setImageResource(R.drawable.size_we);
                    handles[2].setImageResource(R.drawable.size_nw_se);
                    handles[3].setImageResource(R.drawable.size_ns);
                    handles[4].setImageResource(R.drawable.size_ws_ne);
                    handles[5].setImageResource(R.drawable.size_we);
                    handles[6].setImageResource(R.drawable.size_nw_se);
                    handles[7].setImageResource(R.drawable.size_ns);
                } else {
                    // A square control only resizes from corners (resize returns false for N, E, S
                    // and W), so the edge handles show a forbidden icon.
                    handles[0].setImageResource(R.drawable.size_ws_ne);
                    handles[1].setImageResource(R.drawable.size_forbid);
                    handles[2].setImageResource(R.drawable.size_nw_se);
                    handles[3].setImageResource(R.drawable.size_forbid);
                    handles[4].setImageResource(R.drawable.size_ws_ne);
                    handles[5].setImageResource(R.drawable.size_forbid);
                    handles[6].setImageResource(R.drawable.size_nw_se);
                    handles[7].setImageResource(R.drawable.size_forbid);
                }
            }
            // Alpha is on a 0–255 scale: 80 for locked handles, 128 otherwise.
            if (immobilized)
                for (i = 0; i < 8; i++) {
                    handles[i].setImageAlpha(80);
                }
            else
                for (i = 0; i < 8; i++) {
                    handles[i].setImageAlpha(128);
                }
        } else {
            for (int i = 0; i < 8; ++i) {
                handles[i].setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getClassNameHelp() {
        return "This control has not a help yet";
    }

    @Override
    public String getGroupName(int index) {
        // Index 0 is the dimensions group and 1 the aspect group, matching createPropertyView and
        // getPropGroupCount.
        if (index == 0) return getContext().getString(R.string.dim_group_name);
        else if (index == 1) return getContext().getString(R.string.aspect_group_name);
        else return "";
    }

    @Override
    public int getPropGroupCount() {
        return 2;
    }

    @Override
    public abstract String getRealClassName();

    @Override
    public abstract String getClassName();

    @Override
    public abstract int getIcon();

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    protected void onLayoutRefresh() {
    }

    @Override
    public void refreshOnModeChange() {
        // Does nothing when unlicensed; otherwise refreshes only for write actions 2 and 3
        // (onEditModeChanged handles 1 and 3).
        if (MainActivity.isUnlicensed()) return;
        int writeAction = MainActivity.getWriteAction();
        if (writeAction == 2 || writeAction == 3)
            onLayoutRefresh();
    }

    @Override
    public abstract int getPropGroupToExpand();

    @Override
    public View createPropertyView(int propGroup, Activity activity) {
        // Any group other than 0 or 1 has no panel and returns null.
        if (propGroup == 0) return createDimPanel(activity, propGroup);
        else if (propGroup == 1) return createAspectPanel(activity, propGroup);
        else
            return null;
    }

    @Override
    public void setPosition(int[] position) {
        // Reads only elements 0 and 1 as left and top in dp; width and height are kept.
        left = position[0];
        top = position[1];
        applyLayoutParams();
    }

    @Override
    public boolean hitTest(int x, int y) {
        // getHitRect gives the view's bounds in parent coordinates, so x and y must be in the
        // parent's pixel space.
        Rect srcHitRect = new Rect();
        this.getHitRect(srcHitRect);
        return srcHitRect.contains(x, y);
    }

    @Override
    public void onEditModeChanged() {
        if (MainActivity.isUnlicensed()) return;
        int writeAction = MainActivity.getWriteAction();
        // Write action 3 triggers a refresh both here and in refreshOnModeChange.
        if (writeAction == 1 || writeAction == 3) {
            onLayoutRefresh();
        }
    }

    @Override
    public void onZoomChanged() {
        // Updating the inset and layout params is enough here; the rectangular clip is rebuilt
        // once the new layout changes the view's size and onSizeChanged runs.
        borderInset = panelFragment.dpToZoomedPx(borderType / 100);
        applyLayoutParams();
    }

    @Override
    public void centerInGallery() {
        // Centers the control inside a square of the resource's size. With size 120 and width 80,
        // left = 20; a control larger than the square gets a negative left, which
        // applyLayoutParams clamps to a margin of 0.
        int size = appContext.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        this.left = (size - this.width) / 2;
        this.top = (size - this.height) / 2;

        applyLayoutParams();
    }

    /**
     * Resizes from the handle in direction dir, using the touch offset since beginDrag. It returns
     * false when immobilized, for an edge handle on a square control, or for an unknown direction;
     * otherwise it returns whether the geometry changed. Steps, in order: move the chosen edges,
     * keep them within 0–2000 dp, apply the 8 dp minimum and getMaximumSize maximum, snap to the
     * step grid, recompute the size so the opposite edge stays fixed, then force width == height
     * for square controls.
     */
    @Override
    public boolean resize(float newx, float newy, ResizeDirection dir) {
        int changedX, changedY, newLeft, newTop, newBottom, newRight, newWidth, newHeight;
        // Read once per call so a subclass override of getMaximumSize applies to both axes.
        int maxSize = getMaximumSize();
        // Raw pixel offsets are converted to dp so they can be added to the dp geometry.
        changedX = panelFragment.zoomedPxToDp((int) (newx - downX));
        changedY = panelFragment.zoomedPxToDp((int) (newy - downY));

        if (isImmobilized()) {
            return false;
        }
        // A square resizes only from corners. For NW and SE the vertical change equals the
        // horizontal one; for NE and SW it is the opposite, so dragging right by 10 on NE also
        // moves the top up by 10.
        if (isSquare()) {
            switch (dir) {
                case N:
                case E:
                case S:
                case W:
                    return false;
                case NW:
                case SE:
                    changedY = changedX;
                    break;

                case NE:
                case SW:
                    changedY = -changedX;
            }
        }

        // Every direction starts from the snapshot; the right and bottom edges computed here stay
        // fixed when a west or north edge moves.
        newLeft = startLeft;
        newTop = startTop;
        newHeight = startHeight;
        newWidth = startWidth;
        newRight = newLeft + newWidth;
        newBottom = newTop + newHeight;

        // West and north moves clamp the moving edge at 0 and derive the size from the fixed
        // opposite edge; east and south moves clamp the far edge at 2000 dp.
        switch (dir) {
            case N:
                newTop = startTop + changedY;
                if (newTop < 0) newTop = 0;
                newHeight = newBottom - newTop;
                break;
            case NE:
                newTop = startTop + changedY;
                newWidth = startWidth + changedX;
                if (newTop < 0) newTop = 0;
                // The right edge is kept at 2000 dp: with startLeft 1900, a width of 150 is cut to
                // 100.
                if (newWidth + startLeft > 2000) newWidth = 2000 - startLeft;
                newHeight = newBottom - newTop;
                break;
            case E:
                newWidth = startWidth + changedX;
                if (newWidth + startLeft > 2000) newWidth = 2000 - startLeft;
                break;
            case SE:
                newHeight = startHeight + changedY;
                newWidth = startWidth + changedX;
                if (newWidth + startLeft > 2000) newWidth = 2000 - startLeft;
                if (newHeight + startTop > 2000) newHeight = 2000 - startTop;
                break;

            case S:
                newHeight = startHeight + changedY;
                if (newHeight + startTop > 2000) newHeight = 2000 - startTop;
                break;
            case SW:
                newLeft = startLeft + changedX;
                newHeight = startHeight + changedY;
                if (newLeft < 0) newLeft = 0;
                if (newHeight + startTop > 2000) newHeight = 2000 - startTop;
                newWidth = newRight - newLeft;
                break;

            case W:
                newLeft = startLeft + changedX;
                if (newLeft < 0) newLeft = 0;
                newWidth = newRight - newLeft;
                break;


            case NW:
                newLeft = startLeft + changedX;
                newTop = startTop + changedY;
                if (newLeft < 0) newLeft = 0;
                if (newTop < 0) newTop = 0;
                newWidth = newRight - newLeft;
                newHeight = newBottom - newTop;
                break;
            default:
                return false;
        }
// Check bounds
        int minSize = 8;
        // If the width is under 8 dp, a west-side drag moves the left edge back so the right edge
        // holds. Example: startLeft 100, width 50, drag W by +60 gives left 160 and width -10; the
        // left moves back by 18 to 142 and the width becomes 8, so the right stays at 150.
        if (newWidth < minSize) {
            switch (dir) {
                case W:
                case NW:
                case SW:
                    newLeft = newLeft -= (minSize - newWidth);
                    newWidth += (minSize - newWidth);
                    break;
                case E:
                case SE:
                case NE:
                    newWidth += (minSize - newWidth);
                    break;
            }
        }
        // Same rule vertically: north-side drags move the top edge back so the bottom edge holds.
        if (newHeight < minSize) {
            switch (dir) {
                case N:
                case NW:
                case NE:
                    newTop = newTop -= (minSize - newHeight);
                    newHeight += (minSize - newHeight);
                    break;
                case S:
                case SE:
                case SW:
                    newHeight += (minSize - newHeight);
                    break;
            }
        }
        // Past the maximum, west-side drags move the left edge forward so the right edge holds.
        // With maxSize 1000, left 50 and width 1100, left becomes 150 and width 1000.
        if (newWidth > maxSize) {
            switch (dir) {
                case W:
                case SW:
                case NW:
                    newLeft = newLeft + newWidth - maxSize;
                    newWidth = maxSize;
                    break;
                case E:
                case SE:
                case NE:
                    newWidth = maxSize;
                    break;
            }
        }
        if (newHeight > maxSize) {
            switch (dir) {
                case N:
                case NW:
                case NE:
                    newTop = newTop + newHeight - maxSize;
                    newHeight = maxSize;
                    break;
                case S:
                case SW:
                case SE:
                    newHeight = maxSize;
                    break;
            }
        }

        // The geometry before this call, used to keep the opposite edge fixed after snapping and
        // to decide the return value.
        int oldLeft, oldTop, oldWidth, oldHeight;
        int oldRight, oldBottom;
        oldLeft = left;
        oldTop = top;
        oldWidth = width;
        oldHeight = height;
        oldRight = left + width;
        oldBottom = top + height;
        // Each value is snapped on its own, so a snapped size need not fit the snapped edge; the
        // switch below recomputes the size from the unsnapped opposite edge for north and west
        // moves.
        newLeft = panelFragment.snapToStep(newLeft);
        newTop = panelFragment.snapToStep(newTop);
        newWidth = panelFragment.snapToStep(newWidth);
        newHeight = panelFragment.snapToStep(newHeight);

        switch (dir) {
            case NW:
                newWidth = oldRight - newLeft;
            case N:
                newHeight = oldBottom - newTop;
                break;
            case NE:
                newHeight = oldBottom - newTop;
                break;
            case W:
            case SW:
                newWidth = oldRight - newLeft;
                break;
        }
        // Recomputing from the old edges cannot make the position negative, but snapping might, so
        // both are clamped again.
        if (newLeft < 0) newLeft = 0;
        if (newTop < 0) newTop = 0;

        left = newLeft;
        top = newTop;
        width = newWidth;
        height = newHeight;


        // Square is forced after snapping: NE copies height to width, and every other corner
        // copies width to height.
        if (isSquare()) {
            if (dir == ResizeDirection.NE) {
                this.width = this.height;
            } else {
                this.height = this.width;
            }
        }
        // Computed before applyLayoutParams so callers can skip work when the snap grid absorbed
        // the movement.
        boolean updated = (oldLeft != left || oldTop != top || oldWidth != width || oldHeight != height);
        applyLayoutParams();
        return updated;
    }

    /**
     * Writes geometry, flags and colors into jsonData under the keys loadState reads. A failed put
     * is ignored, and the second try block still runs when the first one fails. writeClassNameToo
     * is not used here; getControlState adds the class name.
     */
    @Override
    public void saveState(JSONObject jsonData, boolean writeClassNameToo) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        try {
            jsonData.put("left", left);
            jsonData.put("top", top);
            jsonData.put("width", width);
            jsonData.put("height", height);
            jsonData.put("immobilized", this.isImmobilized());
            jsonData.put("square", this.isSquare());
            jsonData.put("backgradient", backGradient);
            jsonData.put("backendcolor", backEndColor);
            jsonData.put("gradientdirection", gradientDirection);

        } catch (JSONException e1) {
        }
        try {
            jsonData.put("border", getBorderType());
            jsonData.put("backcolor", backColor);
        } catch (JSONException e1) {
        }
    }

    /**
     * The only place the dp geometry becomes layout params: margins and size are converted to
     * zoomed pixels and negative margins are clamped to 0. A new params object is set each time,
     * which requests a new layout.
     */
    protected void applyLayoutParams() {
        RelativeLayout.LayoutParams controlViewLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        controlViewLayoutParams.setMargins((int) Math.max(panelFragment.dpToZoomedPx(left), 0),
                (int) Math.max(panelFragment.dpToZoomedPx(top), 0), 0, 0);
        controlViewLayoutParams.width = (int) panelFragment.dpToZoomedPx(width);
        controlViewLayoutParams.height = (int) panelFragment.dpToZoomedPx(height);
        setLayoutParams(controlViewLayoutParams);
    }

    public int getMaximumSize() {
        // Upper bound in dp for width and height used by resize; a subclass can override it.
        return 1000;
    }

    /**
     * Moves the control by the touch offset since beginDrag, keeping it within 0..2000 dp on both
     * axes, then snaps to the grid. It returns whether left or top changed; width and height are
     * never touched.
     */
    @Override
    public boolean moveBy(float newX, float newY) {

        int newLeft, newTop;
        int changedX, changedY;
        changedX = panelFragment.zoomedPxToDp((int) (newX - downX));
        changedY = panelFragment.zoomedPxToDp((int) (newY - downY));

        newLeft = startLeft + changedX;
        newTop = startTop + changedY;

        // The low clamp runs first, so a control wider than 2000 dp is pushed back to a negative
        // left by the next line.
        if (newLeft < 0) newLeft = 0;
        if (newTop < 0) newTop = 0;
        // Moves the left edge back so the right edge stays at 2000 dp: left 1800 and width 300
        // give 1800 - 100 = 1700.
        if (newLeft + width > 2000) newLeft -= (int) (newLeft + width - 2000);
        if (newTop + height > 2000) newTop -= (int) (newTop + height - 2000);

        // Snapping comes after clamping, so the snapped position can end up slightly past the
        // clamped bounds.
        newLeft = panelFragment.snapToStep(newLeft);
        newTop = panelFragment.snapToStep(newTop);

        boolean position_changed;
        // Compared against the current position, not the drag start, so a drag absorbed by
        // snapping reports no change.
        position_changed = left != newLeft || top != newTop;
        left = newLeft;
        top = newTop;
// We update position
        applyLayoutParams();
        return position_changed;
    }

    /**
     * Limits later drawing to the fill shape; subclasses can call it before drawing content that
     * must stay inside the border.
     */
    protected void clipToShape(Canvas canvas) {
        if (clipRect != null) {
            canvas.clipRect(clipRect, Region.Op.INTERSECT);
        } else if (clipPath != null) {
            canvas.clipPath(clipPath, Region.Op.INTERSECT);
        }
    }

    protected void drawContent(Canvas canvas) {
        // The order matters: the fill comes first, the border is drawn only outside the fill, and
        // the selection frame goes on top of both.
        fillShape(canvas);
        // Border type 0 skips the border pass entirely.
        if (borderType != 0)
            drawBorderDrawable(canvas, borderType);
        if (selected) {
            drawSelectionFrame(canvas);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawContent(canvas);
    }

    @Override
    protected void onSizeChanged(int theNewWidth, int theNewHeight, int theOldWidth, int theOldHeight) {
        // Both the clip shape and the gradient end point are in view pixels, so they are rebuilt
        // whenever the framework reports a new size.
        super.onSizeChanged(theNewWidth, theNewHeight, theOldWidth, theOldHeight);
        updateBorderDrawable();
        updateFillShader();
    }

    @Override
    public boolean isFixedSize() {
        return false;
    }

    @Override
    public boolean hasLabel() {
        return false;
    }

    @Override
    public boolean hasExtraProperties() {
        return false;
    }

    @Override
    public boolean isInputControl() {
        return false;
    }

    @Override
    public ControlState getConnectionData() {
        return null;
    }

    @Override
    public AppState getPanelFragment() {
        return panelFragment;
    }

    @Override
    public void setBorderType(int newBorderType) {
        // The inset is updated before the rebuild because updateBorderDrawable reads borderInset
        // for rectangular shapes.
        this.borderType = newBorderType;
        borderInset = panelFragment.dpToZoomedPx(borderType / 100);
        // Calls onSizeChanged directly to rebuild the shape, drawable and shader at the current
        // size without waiting for a layout.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public int getBorderType() {
        return this.borderType;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean isBackgroundImage() {
        return false;
    }

    @Override
    public boolean isDraggable() {
        return false;
    }

    @Override
    public boolean isHiddenWhenRunning() {
        return false;
    }

    @Override
    public void onDeselected() {
    }

    public void setDisabled(boolean disable) {
        this.disabled = disable;
    }

    @Override
    public void onShown() {
    }

    /**
     * The control leaves the panel (deleted, cut, or the panel view destroyed): what it holds is
     * released (a connection stops its worker).
     */
    @Override
    public void onHidden() {
        release();
    }

    @Override
    public void onRemoved() {
    }

    public void release() {
    }

    @Override
    public void onAttach() {
    }

    @Override
    public boolean isImmobilized() {
        return immobilized;
    }

    @Override
    public void setImmobilized(boolean immobilized) {
        this.immobilized = immobilized;
    }

    @Override
    public boolean isSquare() {
        return square;
    }

    @Override
    public void setSquare(boolean square) {
        this.square = square;
    }

    @Override
    public void onSquareChanged(boolean isSquare) {
    }

    public boolean getPendingRedim() {
        return pendingRedim;
    }

    @Override
    public void setPendingRedim(boolean value) {
        this.pendingRedim = value;
        // Only true rebuilds the fill shader, for example after colors change without a size
        // change.
        if (value) {
            updateFillShader();
        }
    }

    @Override
    public void onDataReceived(ReadWriteRequest request) {

    }

    @Override
    public void beginDrag(float newx, float newy) {
        // Must be called at the start of every drag or resize gesture; moveBy and resize compute
        // all their offsets from these values.
        downX = newx;
        downY = newy;
        startLeft = left;
        startTop = top;
        startWidth = width;
        startHeight = height;
    }

    protected void fillShape(Canvas canvas) {
        // Draws nothing until onSizeChanged has set a clip shape.
        if (clipRect != null) {
            canvas.drawRect(clipRect, fillPaint);
        } else if (clipPath != null) {
            canvas.drawPath(clipPath, fillPaint);
        }
    }

    /**
     * Only stores the values; the paint is not updated until updateFillShader runs, through
     * onSizeChanged or setPendingRedim(true).
     */
    public void setBackStyle(boolean fillGradient, int endColor, int ngradientDirection) {
        backGradient = fillGradient;
        backEndColor = endColor;
        gradientDirection = ngradientDirection;
    }

    public boolean isSizing() {
        return sizing;
    }

    @Override
    public void setSizing(boolean sizing) {
        this.sizing = sizing;
    }

    @Override
    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void onSelected() {
    }

    @Override
    public void attachHandler(Map handlers, WriteErrorHandler writeErrorHandler) {

    }

    @Override
    public int getMaxInstances() {
        return 36;
    }

    @Override
    public void clearListeners() {
        // Drops every apply callback; property panels must be rebuilt to register new ones.
        listeners.clear();
    }

    @Override
    public void registerListener(int propGroup, ApplyCallback listener) {
        // Keyed by group index, so rebuilding a panel replaces the callback it registered before.
        listeners.put(propGroup, listener);

    }

    /**
     * Reads each key on its own, so a missing or mistyped key keeps the current field value. The
     * position, size and flags go to layout params before the border is set.
     */
    @Override
    public void loadState(JSONObject jsonData) {
        try {
            left = jsonData.getInt("left");
        } catch (JSONException ignored1) {
        }

        try {
            top = jsonData.getInt("top");
        } catch (JSONException ignored2) {
        }

        try {
            width = jsonData.getInt("width");
        } catch (JSONException ignored2) {
        }

        try {
            height = jsonData.getInt("height");
        } catch (JSONException ignored2) {
        }

        try {
            setImmobilized(jsonData.getBoolean("immobilized"));
        } catch (JSONException ignored2) {
        }
        try {
            setSquare(jsonData.getBoolean("square"));
        } catch (JSONException ignored2) {
        }
        applyLayoutParams();

        try {
            // setBorderType rebuilds the shapes from the view's current pixel size; they are
            // rebuilt again when layout changes the size.
            setBorderType(jsonData.getInt("border"));
        } catch (JSONException ignored2) {
        }
        try {
            backColor = jsonData.getInt("backcolor");
        } catch (JSONException ignored2) {
        }
        try {
            backGradient = jsonData.getBoolean("backgradient");
        } catch (JSONException ignored2) {
        }
        try {
            backEndColor = jsonData.getInt("backendcolor");
        } catch (JSONException ignored2) {
        }
        try {
            gradientDirection = jsonData.getInt("gradientdirection");
        } catch (JSONException ignored2) {
        }
        // setBackColor only stores the value; the fill paint picks it up the next time
        // updateFillShader runs.
        setBackColor(backColor);
    }

    /**
     * Serializes the state as a JSON string, adding classname from getRealClassName so the
     * concrete control type can be identified when the string is read back.
     */
    @Override
    public String getControlState() {
        JSONObject jsonData = new JSONObject();
        this.saveState(jsonData, false);
        try {
            jsonData.put("classname", this.getRealClassName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    /**
     * Only stores the color; callers that need it drawn must rebuild the shader, since
     * updateFillShader reads backColor.
     */
    public void setBackColor(int value) {
        this.backColor = value;
    }

    @Override
    public abstract void setLastPropGroupEdited(int value);

    @Override
    public abstract void setDefaultValues(boolean isLandscape);

    @Override
    public ApplyCallback getListener(int propGroup) {
        // Returns null for a group whose panel has not been created or after clearListeners.
        return (ApplyCallback) listeners.get(propGroup);
    }

}// abstract class ResizableControlView
