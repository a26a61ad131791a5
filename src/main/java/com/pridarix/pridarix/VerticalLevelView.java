/*
 * Vertical level gauge that draws a filled rectangle under a vertical tick scale. buildTicks turns
 * the major, medium and minor tick values into horizontal tick segments that share one left x, and
 * sets the fixed sides of the fill rectangle. onDraw sets the rectangle's top from scrollOffset,
 * fills it down to the bottom border, draws the ticks, and shows a rotated error message when an
 * error code is set. setDefaultValues gives a narrow light-gray control with a cyan fill and no
 * sector colors.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Locale;

public class VerticalLevelView extends VerticalGaugeView {
    /**
     * Left, right and bottom are set in buildTicks; top is set from scrollOffset on every draw.
     */
    RectF bounds = new RectF();
    float tickLength;
    /**
     * When false, onDraw skips the fill and draws only the ticks and any error text.
     */
    boolean showBounds = true;

    public VerticalLevelView(Context context, AppState app) {
        super(context, app);
    }

    private void drawBounds(Canvas canvas) {
        bounds.top = scrollOffset;
        canvas.drawRect(bounds, pointerPaint);
    }

    @Override
    protected void buildTicks(double min,
                              double max, double zeroOffset,
                              float labelRectWidth) {
        float relWidth = getWidth() - borderInset * 2;
        // The major tick is as long as VerticalGaugeView's: 1.5 text ascents.
        tickLength = textAscent * 1.5F;
        // Minor ticks are two thirds and medium ticks four fifths of the major length; a text
        // ascent of 10 gives lengths of 15, 10 and 12.
        float maxLength = 1 * tickLength;
        float minLength = 2 * maxLength / 3;
        float mediumLength = 4 * maxLength / 5;

        // Common x where every tick starts: half of the width left after two thirds of the label
        // width and one major tick; width 100, inset 5, label 30 and tick 15 give (90 - 35) / 2 =
        // 27.5.
        float recorrido = (relWidth - (labelRectWidth * 2 / 3 + maxLength)) / 2;

        // Each tick value is used as both start and end y, so every tick is horizontal, and the
        // casts require the lists to hold Double values.
        for(double tick : (ArrayList<Double>) majorTickValues2) {
            majorTickStartX.add(recorrido);
            majorTickStartY.add((float)tick);

            majorTickEndX.add(recorrido + maxLength);
            majorTickEndY.add((float)tick);
        }
        for(double tick : (ArrayList<Double>) minorTickValues) {
            minorTickStartX.add(recorrido);
            minorTickStartY.add((float)tick);

            minorTickEndX.add(recorrido + minLength);
            minorTickEndY.add((float)tick);
        }
        for(double tick : (ArrayList<Double>) mediumTickValues) {
            mediumTickStartX.add(recorrido);
            mediumTickStartY.add((float)tick);

            mediumTickEndX.add(recorrido + mediumLength);
            mediumTickEndY.add((float)tick);
        }
        // Only the sides that don't move are set here, because the top depends on scrollOffset at
        // draw time.
        bounds.left = borderInset;
        bounds.right = getWidth() - borderInset;
        bounds.bottom = getHeight() - borderInset;

        originOffset = (float) zeroOffset;

        pointerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The fill is stroked at half the major tick width.
        pointerPaint.setStrokeWidth(majorTickPaint.getStrokeWidth() / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        // A pending resize schedules another redraw and clears the flag after this frame's content
        // is drawn.
        if (getPendingRedim()) {
            scheduleRedraw();
            setPendingRedim(false);
        }
        // With no major tick values, drawing stops after the content, with no clipping, fill,
        // ticks or error text.
        if (majorTickValues.size() == 0) {
            return;
        }
        clipToShape(canvas);
        if (showBounds) {
            drawBounds(canvas);
        }
        drawTicks(canvas);

        //Error 'Code' texto
        if(errorCode != 0) {
            String errorString = String.format(Locale.getDefault(), "%s %d",
                            context.getString(R.string.error_prefix_name),
                            errorCode);
            float textWidth = textPaint.measureText(errorString);
            // The text is rotated -90 degrees about a point half its width below the vertical
            // center, so it reads bottom to top and is centered vertically.
            float y = getHeight() / 2 + textWidth / 2;
            canvas.save();
            canvas.rotate(-90, getWidth() / 2, y);
            canvas.drawText(errorString,
                    getWidth() / 2,
                    y,
                    textPaint);
            canvas.restore();
        }
    }

    @Override
    public void setDefaultValues(boolean callBase) {
        super.setDefaultValues(callBase);
        // The width is one third of the height, snapped to the 4 dp step.
        width = panelFragment.snapToStep(this.height / 3.0F);
        applyLayoutParams();
        // Sector colors of 0 are transparent, so by default only the cyan fill shows on the
        // light-gray background.
        setBorderType(0);
        setBackColor(Color.LTGRAY);
        pointerPaint.setColor(Color.CYAN);
        labelText = "";
        sector1Color = 0;
        sector2Color = 0;
        sector3Color = 0;
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.verticallevel_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.level_newcontrol_help);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_vertical_level;
    }

    @Override
    public int getPropGroupCount() {
        return 4;
    }

    @Override
    public String getRealClassName() {
        // Fixed identifier, unlike the localized name returned by getClassName.
        return "VerticalLevel";
    }
}
