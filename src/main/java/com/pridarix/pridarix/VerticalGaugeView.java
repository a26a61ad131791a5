/*
 * Vertical linear gauge: the lower limit sits at the bottom of a scale, the upper limit at the
 * top, and a horizontal arrow slides to the current value. computeScale measures the scale, picks
 * the major and subdivision steps, collects tick y positions and labels, and then calls buildTicks
 * to turn them into line coordinates, sector bounds, the label spot and the arrow path.
 * updatePointerAngle places the arrow relative to originOffset and pixelSpan, so it depends on the
 * scale having been built. onDraw paints sectors, ticks, the rotated label or error text, and the
 * shadowed arrow.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class VerticalGaugeView
    extends CircularGauge
{

/**
 * Y of the scale's bottom (the lower-limit end), stored by buildTicks.
 */
protected float originOffset;
protected float scrollOffset;
/**
 * Pixel y of each in-range major tick, added in step with majorTickValues.
 */
protected ArrayList majorTickValues2;
protected ArrayList mediumTickValues;
protected ArrayList minorTickValues;
private float arrowSize;
private float axisX;
/**
 * Scale length in pixels from the bottom position to the top one.
 */
private float pixelSpan;
/**
 * Sector boundary y values, computed in buildTicks.
 */
private float gridTopY;
private float gridMidY;
private float gridBottomY;
private float gridEndY;

public VerticalGaugeView(Context context, AppState appstate)
{
    super(context, appstate);
    majorTickValues2 = new ArrayList();
    mediumTickValues = new ArrayList();
    minorTickValues = new ArrayList();
}

@Override
protected void computeScale()
{
    updateMetrics();
    float f2 = (float)getHeight() - borderInset * 2.0F;
    float f3 = textAscent;
    double d5 = upperLimit;
    double d2 = lowerLimit;
    boolean flag;
    if (d5 < d2)
        flag = true;
    else
        flag = false;
    double span = d5 - d2;
    double absSpan = Math.abs(span);
    if (absSpan == 0.0D)
        return;
    // Half a label height plus padding is kept free at each end so the end labels fit inside the
    // border.
    pixelSpan = f2 - textPadding * 2.0F - f3;
    float f1 = pixelSpan * 0.5F;
    decimalPlaces = 0;
    // pick the smallest major step whose label count still fits into half of the scale
    int i = (int)Math.log10(absSpan);
    double step = 1.0D;
    boolean found = false;
    // Powers of ten are tried downward, each through majorSteps in array order; a candidate is
    // kept while its label count times the ascent fits in half the scale. For example, with 400 px
    // and a 20 px ascent, 10 labels fit and 20 would not. Decimal places are -i, plus one for base
    // 2.5, so a step of 0.25 gets 2.
    for (; !found && i > -10; i--)
    {
        for (double base : majorSteps)
        {
            double candidate = base * Math.pow(10D, i);
            int places = -i;
            if (base == 2.5D)
                places++;
            places = Math.max(places, 0);
            if ((float)(int)(absSpan / candidate) * f3 > f1)
            {
                found = true;
                break;
            }
            decimalPlaces = places;
            step = candidate;
        }
    }
    double absStep = Math.abs(step);
    // Allows one mark per 8 zoomed dp, at most 75, scaled by the step's share of the span: 25
    // marks on a span of 100 with a step of 10 give 2.
    int maxDivisions = (int)(absStep / absSpan * Math.min((int)(pixelSpan / panelFragment.dpToZoomedPx(8)), 75));
    // pick the finest whole-number subdivision of the major step that still fits
    int j = (int)Math.log10(absStep);
    found = false;
    for (; !found && j > -10; j--)
    {
        for (double base : minorSteps)
        {
            double d3 = absStep / (base * Math.pow(10D, j));
            int count = (int)d3;
            // Only candidates that divide the step into a near-whole count (fraction at most 0.1)
            // qualify; the last one within maxDivisions sets tickCount.
            if (!(Math.abs(d3 - count) > 0.1D))
            {
                if (d3 > maxDivisions)
                {
                    found = true;
                    break;
                }
                tickCount = count;
            }
        }
    }
    double tickSpacing = pixelSpan * absStep / absSpan / tickCount;
    if (flag)
        step = -step;
    // A multiple of the step at least one step before the lower limit: lower 3 and step 10 give
    // floor(-0.7) * 10 = -10.
    double value = Math.floor((lowerLimit - step) / step) * step;
    // divisors of the subdivision count that mark medium ticks
    ArrayList arraylist = new ArrayList();
    // Example: tickCount 8 gives 4 and 2, tickCount 10 gives 5, and tickCount 2 gives none.
    int l = tickCount;
    for (int rem = l % 2; rem == 0 && l > 2; rem = l % 2)
    {
        l /= 2;
        arraylist.add(Integer.valueOf(l));
    }
    double baseY = getHeight() - borderInset - textPadding - f3 / 2.0F;
    double start = value;
    int n = 0;
    while (true)
    {
        // The fraction of the span measured from the lower limit; dividing by the signed span
        // keeps it positive when the limits are reversed.
        double d1 = (value - lowerLimit) / span;
        float f4 = pixelSpan;
        double y = baseY - d1 * f4;
        double bottom = baseY + 0.001D;
        // The 0.001 px tolerance keeps ticks that lie exactly on an end despite rounding.
        if (y <= bottom && y >= baseY - f4 - 0.001D)
        {
            majorTickValues2.add(Double.valueOf(y));
            majorTickValues.add(Double.valueOf(value));
        }
        for (int t = 1; t < tickCount; t++)
        {
            double tickY = y - t * tickSpacing;
            if (tickY <= bottom && tickY >= baseY - pixelSpan - 0.001D)
            {
                boolean medium = false;
                Iterator iterator = arraylist.iterator();
                while (iterator.hasNext())
                {
                    if (t % ((Integer)iterator.next()).intValue() == 0)
                    {
                        mediumTickValues.add(Double.valueOf(tickY));
                        medium = true;
                        break;
                    }
                }
                if (!medium)
                    minorTickValues.add(Double.valueOf(tickY));
            }
        }
        // The walk stops once the value is more than a step past the upper limit; the comparison
        // flips because a reversed step is negative.
        if (!flag ? value > upperLimit + step : value < upperLimit + step)
        {
            // Adding 48 gives the digit character, so 2 decimal places yield "%.2f".
            char c2 = (char)(decimalPlaces + 48);
            float maxWidth = 0.0F;
            for (Object obj : majorTickValues)
            {
                String s = String.format(Locale.getDefault(), "%." + c2 + "f", obj);
                majorTickLabels.add(s);
                maxWidth = Math.max(maxWidth, textPaint.measureText(s));
            }
            buildTicks(span, absSpan, baseY, maxWidth);
            return;
        }
        // Each value is computed from start instead of accumulated, so rounding errors do not
        // build up.
        value = start + n * step;
        n++;
    }
}

@Override
protected void updatePointerAngle()
{
    boolean flag;
    double d1;
    double d2;
    if (upperLimit < lowerLimit)
        flag = true;
    else
        flag = false;
    d2 = Math.abs(upperLimit - lowerLimit);
    // Both branches put the lower limit at originOffset and the upper limit pixelSpan above it.
    // Example: limits 0 to 100, pixelSpan 400 and origin 450 put the value 25 at 450 - 100 = 350.
    if (flag)
    {
        d1 = currentValue - upperLimit;
        float f1 = pixelSpan;
        scrollOffset = originOffset + (float)(d1 * (double)f1 / d2) - f1;
    } else
    {
        scrollOffset = originOffset - (float)((currentValue - lowerLimit) * (double)pixelSpan / d2);
    }
    // Clamping keeps the arrow inside the border when the value lies outside the limits.
    scrollOffset = Math.min(scrollOffset, (float)getHeight() - borderInset);
    scrollOffset = Math.max(scrollOffset, borderInset);
}

@Override
protected void clearTicks()
{
    super.clearTicks();
    // computeScale only appends, so these lists must be emptied along with the parent's.
    majorTickValues2.clear();
    minorTickValues.clear();
    mediumTickValues.clear();
}

@Override
protected void drawSectors(Canvas canvas)
{
    // A color with a zero alpha byte is fully transparent, so its segment is skipped.
    if ((sector1Color & 0xff000000) != 0)
        canvas.drawLine(axisX, gridTopY, axisX, gridMidY, sector1Paint);
    if ((sector2Color & 0xff000000) != 0)
        canvas.drawLine(axisX, gridMidY, axisX, gridBottomY, sector2Paint);
    if ((sector3Color & 0xff000000) != 0)
        canvas.drawLine(axisX, gridBottomY, axisX, gridEndY, sector3Paint);
}

/**
 * d2 is the signed span, d3 its absolute value, d4 the scale's bottom y and f1 the widest label
 * width.
 */
protected void buildTicks(double d2, double d3, double d4, float f1)
{
    float f2;
    float f4;
    // Minor and medium ticks are two thirds and four fifths of the major length; every tick starts
    // at the same x.
    f2 = textAscent * 1.5F;
    f4 = f2 * 2.0F / 3.0F;
    float f5 = 4F * f2 / 5F;
    Double double1;
    // The end y is added in the update clause after the body, so the four lists of each kind stay
    // parallel.
    for (Iterator iterator = majorTickValues2.iterator(); iterator.hasNext(); majorTickEndY.add(Float.valueOf((float)double1.doubleValue())))
    {
        double1 = (Double)iterator.next();
        majorTickStartX.add(Float.valueOf(borderInset + dialMargin));
        majorTickStartY.add(Float.valueOf((float)double1.doubleValue()));
        majorTickEndX.add(Float.valueOf(borderInset + dialMargin + f2));
    }

    Double double2;
    for (Iterator iterator1 = minorTickValues.iterator(); iterator1.hasNext(); minorTickEndY.add(Float.valueOf((float)double2.doubleValue())))
    {
        double2 = (Double)iterator1.next();
        minorTickStartX.add(Float.valueOf(borderInset + dialMargin));
        minorTickStartY.add(Float.valueOf((float)double2.doubleValue()));
        minorTickEndX.add(Float.valueOf(borderInset + dialMargin + f4));
    }

    Double double3;
    for (Iterator iterator2 = mediumTickValues.iterator(); iterator2.hasNext(); mediumTickEndY.add(Float.valueOf((float)double3.doubleValue())))
    {
        double3 = (Double)iterator2.next();
        mediumTickStartX.add(Float.valueOf(borderInset + dialMargin));
        mediumTickStartY.add(Float.valueOf((float)double3.doubleValue()));
        mediumTickEndX.add(Float.valueOf(borderInset + dialMargin + f5));
    }

    sector1Paint.setColor(sector1Color);
    sector1Paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
    sector1Paint.setStyle(android.graphics.Paint.Style.STROKE);
    sector1Paint.setStrokeWidth(f2 / 2.0F);
    sector2Paint.setColor(sector2Color);
    sector2Paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
    sector2Paint.setStyle(android.graphics.Paint.Style.STROKE);
    sector2Paint.setStrokeWidth(f2 / 2.0F);
    sector3Paint.setColor(sector3Color);
    sector3Paint.setStrokeCap(android.graphics.Paint.Cap.BUTT);
    sector3Paint.setStyle(android.graphics.Paint.Style.STROKE);
    sector3Paint.setStrokeWidth(f2 / 2.0F);
    // The butt-capped stroke, half a major tick wide and centered a quarter tick in, covers the
    // first half of each major tick.
    axisX = borderInset + dialMargin + f2 / 4F;
    // Normal scale: sector 1 starts at the bottom and runs up.
    if (d2 > 0.0D)
    {
        gridTopY = (float)d4;
        gridMidY = (float)(d4 - ((double)sector1End - (double)lowerLimit) / d3 * (double)pixelSpan);
        gridBottomY = (float)(d4 - ((double)sector2End - (double)lowerLimit) / d3 * (double)pixelSpan);
        gridEndY = (float)d4 - pixelSpan;
    }
    // Reversed scale: sector 1 starts at the top, where the smaller upper limit sits. With limits
    // 100 to 0, bottom 450 and pixelSpan 400, sector1End 30 lands at 50 + 0.3 * 400 = 170.
    if (d2 < 0.0D)
    {
        float f6 = (float)d4;
        float f3 = pixelSpan;
        float f7 = f6 - f3;
        gridTopY = f7;
        gridMidY = (float)(((double)sector1End - (double)upperLimit) / d3 * (double)f3 + f7);
        gridBottomY = (float)(((double)sector2End - (double)upperLimit) / d3 * (double)f3 + f7);
        gridEndY = f6;
    }
    float f8 = labelPaint.measureText(labelText);
    labelPosition.x = (float)getWidth() - borderInset - pointerMargin;
    // The label is drawn rotated -90 degrees, so starting it half its width below the middle
    // centers it vertically.
    labelPosition.y = getHeight() / 2 + f8 / 2.0F;

    arrowSize = textPaint.getTextSize() * 2.0F / 3.0F;
    pointerPath.reset();
    // Tip plus body spans 1.1 major ticks plus half the widest label.
    float f9 = f2 * 1.1F + f1 / 2.0F - arrowSize;
    // The tip points left at y 0, where scrollOffset places the value, with a bar arrowSize tall
    // extending to the right.
    pointerPath.moveTo(borderInset + dialMargin * 2.0F, 0.0F);
    pointerPath.rLineTo(arrowSize, arrowSize / 2.0F);
    pointerPath.rLineTo(f9, 0.0F);
    pointerPath.rLineTo(0.0F, -arrowSize);
    pointerPath.rLineTo(-f9, 0.0F);
    pointerPath.close();
    originOffset = (float)d4;
    pointerLength = arrowSize / 3F;
}

protected void drawTicks(Canvas canvas)
{
    for (int i = 0; i < majorTickStartX.size(); i++)
        canvas.drawLine(((Float)majorTickStartX.get(i)).floatValue(), ((Float)majorTickStartY.get(i)).floatValue(), ((Float)majorTickEndX.get(i)).floatValue(), ((Float)majorTickEndY.get(i)).floatValue(), minorTickPaint);

    // All major ticks end at the same x. onDraw calls this only when major ticks exist, so index 0
    // is present.
    float f3 = ((Float)majorTickEndX.get(0)).floatValue();
    float f1 = textPadding;
    float f2 = f3 + f1;
    for (int j = 0; j < majorTickEndY.size(); j++)
        canvas.drawText((String)majorTickLabels.get(j), f2, ((Float)majorTickEndY.get(j)).floatValue() + textAscent / 3F, textPaint);

    for (int k = 0; k < minorTickStartX.size(); k++)
        canvas.drawLine(((Float)minorTickStartX.get(k)).floatValue(), ((Float)minorTickStartY.get(k)).floatValue(), ((Float)minorTickEndX.get(k)).floatValue(), ((Float)minorTickEndY.get(k)).floatValue(), majorTickPaint);

    for (int l = 0; l < mediumTickStartX.size(); l++)
        canvas.drawLine(((Float)mediumTickStartX.get(l)).floatValue(), ((Float)mediumTickStartY.get(l)).floatValue(), ((Float)mediumTickEndX.get(l)).floatValue(), ((Float)mediumTickEndY.get(l)).floatValue(), majorTickPaint);

}

@Override
protected void onDraw(Canvas canvas)
{
    drawContent(canvas);
    // A pending re-dimension triggers one extra redraw and then clears the flag.
    if (getPendingRedim())
    {
        scheduleRedraw();
        setPendingRedim(false);
    }
    // An empty list means no scale was built, for example when the limits are equal.
    if (majorTickValues.size() == 0)
        return;
    clipToShape(canvas);
    drawSectors(canvas);
    drawTicks(canvas);
    String s;
    if (errorCode == 0)
    {
        canvas.save();
        PointF pointf = labelPosition;
        canvas.rotate(-90F, pointf.x, pointf.y);
        s = labelText;
        canvas.drawText(s, pointf.x, pointf.y, labelPaint);
        canvas.restore();
    }
    if (pointerVisible)
    {
        canvas.save();
        canvas.translate(0.0F, scrollOffset);
        // Six shadow copies are stacked at offsets from pointerLength down to one sixth of it,
        // below and to the right of the arrow.
        canvas.save();
        canvas.translate(pointerLength, pointerLength);
        int i = 0;
        while (i < 6)
        {
            canvas.drawPath(pointerPath, shadowPaint);
            float f1 = pointerLength;
            canvas.translate(-f1 / 6F, -f1 / 6F);
            i++;
        }
        canvas.restore();
        canvas.drawPath(pointerPath, pointerPaint);
        canvas.restore();
    }
    if (errorCode != 0)
    {
        s = String.format(Locale.getDefault(), "%s %d", context.getString(R.string.error_prefix_name), Integer.valueOf(errorCode));
        float f2 = labelPaint.measureText(s);
        float f4 = getHeight() / 2 + f2 / 2.0F;
        canvas.save();
        canvas.rotate(-90F, labelPosition.x, f4);
        canvas.drawText(s, labelPosition.x, f4, labelPaint);
        canvas.restore();
    }
}

@Override
public void setDefaultValues(boolean flag)
{
    super.setDefaultValues(flag);
    // Height 250 gives a width of 100 before snapToStep; setSquare(false) lets width and height
    // differ.
    width = panelFragment.snapToStep(height / 2.5F);
    setSquare(false);
    applyLayoutParams();
    setBorderType(100);
}

@Override
public String getClassName()
{
    return context.getString(R.string.vertgauge_class_name);
}

@Override
public int getIcon()
{
    return R.drawable.ic_control_vertical_gauge;
}

@Override
public String getRealClassName()
{
    return "VerticalGauge";
}
}
