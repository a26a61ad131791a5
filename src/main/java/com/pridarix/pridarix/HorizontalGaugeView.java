/*
 * Draws a gauge as a horizontal bar with ticks hanging from its top edge. computeScale picks a
 * labeled step and a minor subdivision that fit the width, stores pixel positions and line
 * endpoints in the tick lists, places three colored bands and builds the cursor path.
 * updatePointerAngle maps currentValue to cursorX, and onDraw paints it all. A range with
 * upperLimit below lowerLimit is drawn reversed. computeScale only appends to the tick lists, so
 * clearTicks must empty them before it runs again.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.Locale;

public class HorizontalGaugeView extends CircularGauge {

	private ArrayList labeledTickPositions;
	private ArrayList minorTickPositions;
	private ArrayList majorTickPositions;

	private float labelBaseline;
	private float band1StartX;
	private float band1EndX;
	private float band2EndX;
	private float band3EndX;
	private float bandY;
	private float labelHeight;
	private float barStartX;
	private float barLength;
	private float cursorX;

	public HorizontalGaugeView(Context context, AppState appState) {
		super(context, appState);

		labeledTickPositions = new ArrayList();
		minorTickPositions = new ArrayList();
		majorTickPositions = new ArrayList();
	}

	@Override
	protected void computeScale() {

		updateMetrics();

		float availableWidth = getWidth() - 2 * borderInset;

		float majorLabelWidth = textPaint.measureText(String.format(Locale.UK, "%.0f", upperLimit));
		float neededWidth = Math.max(majorLabelWidth, textPaint.measureText(String.format(Locale.UK, "%.0f", lowerLimit)));
		float s = (float) 0;
		float decimalDotWidth = textPaint.measureText(".");
		float zeroWidth = textPaint.measureText("0");
		boolean range_negative = (upperLimit < lowerLimit);

		double range = upperLimit - lowerLimit;
		double rangeAbs = Math.abs(range);

		// A zero range would divide by zero in every pixel mapping and give log10 of 0, so nothing
		// is laid out.
		if (rangeAbs == 0) {
			return;
		}

		decimalPlaces = 0;
		float availableLength = (availableWidth - 2 * textPadding) * 0.8f;
		double incr = 1.0f;
		boolean foundIncrement = false;
		// Steps are tried from the decade of the range downward to 10^-9; for example, rangeAbs
		// 250 gives (int)2.39 = 2. Each candidate that still fits replaces the previous one, and
		// the first that does not fit ends both loops.
		for (int exp = (int) Math.log10(rangeAbs); (!foundIncrement) && (exp > -10); exp--)
		{
			for (double mj : majorSteps)
			{
				double stepIncr = mj * Math.pow(10, exp);
				// A 2.5 multiple needs one decimal more than its decade: 2.5 times 10^-1 is 0.25,
				// which takes 2 places.
				int decimalPlaces2 = (mj == 2.5) ? -exp + 1 : -exp;
				if (decimalPlaces2 < 0)
					decimalPlaces2 = 0;
				int numberOfSteps = (int) (rangeAbs / stepIncr);
				float requiredLength = decimalPlaces2 * zeroWidth + neededWidth + (decimalPlaces2 > 0 ? decimalDotWidth : 0);
				// A step fits when numberOfSteps+1 labels fit in availableLength. With 400 px and
				// 30 px labels, 12 steps pass (360 is not above 370) and 13 steps fail (390 is
				// above 370).
				if (numberOfSteps * requiredLength > availableLength - requiredLength) {
					foundIncrement = true;
					break;
				}

				decimalPlaces = decimalPlaces2;
				s = requiredLength;
				incr = stepIncr;
			}
		}

		// s is one label's width at the chosen precision, and half of it is reserved at each end
		// so that end labels centered on their ticks stay inside. If no step fit, s stays 0 and
		// incr stays 1.
		barLength = availableWidth - 2 * textPadding - s;

		double size = Math.abs(incr);

		// The bar gets at most one minor tick per 8 zoomed dp and never more than 75 in total.
		// maxRes scales that to a single major step; for example, 25 ticks, step 20 and range 100
		// give 5.
		int prefRes = Math.min((int) (barLength / panelFragment.dpToZoomedPx(8)), 75);
		int maxRes = (int) (size / rangeAbs * prefRes);

		// Find how many minor divisions fit into one major increment
		boolean foundMinor = false;
		// Only divisions within 0.1 of a whole number are accepted. The finest one not above
		// maxRes is kept. If none qualifies, tickCount keeps its previous value.
		for (int exp = (int) Math.log10(size); (!foundMinor) && (exp > -10); exp--)
		{
			for (double mj : minorSteps)
			{
				double divisions = size / (mj * Math.pow(10, exp));
				int steps = (int) divisions;
				if (Math.abs(divisions - steps) > 0.1)
					continue;

				if (divisions > maxRes)
				{
					foundMinor = true;
					break;
				}

				tickCount = steps;

			}
		}

		// Pixel gap between minor ticks: barLength 400, step 20, range 100 and tickCount 5 give 16
		// px.
		double incrMinorPixels = barLength * size / rangeAbs / tickCount;

		if (range_negative) {
			incr = -incr;
		}

		// Gives a multiple of incr at least one step below lowerLimit, so minor ticks before the
		// first in-range major tick are also produced. For example, lowerLimit 0 and incr 10 give
		// -10.
		double startingValue = Math.floor((lowerLimit - incr) / incr) * incr;

		ArrayList<Integer> majorIncrMinorIncrMultiples = new ArrayList<Integer>();

		// Halves tickCount while it stays even and above 2, recording each result: 10 gives [5], 8
		// gives [4, 2], and an odd count gives none.
		int divisor = tickCount;
		int residue = divisor % 2;
		while ((residue == 0) && (divisor > 2))
		{
			divisor /= 2;
			majorIncrMinorIncrMultiples.add(divisor);

			residue = divisor % 2;
		}

		ArrayList<Double> majorTickPixels = labeledTickPositions;

		ArrayList<Double> minorTickPixels = minorTickPositions;

		ArrayList<Double> majorIncrMinorTickPixels = majorTickPositions;

		double startPixel = borderInset + textPadding + s / 2.0f;

		double value = startingValue;
		int index = 0;
		while (true) {
			// Maps value to x linearly. The 0.001 px tolerance keeps ticks that fall exactly on
			// the limits despite rounding.
			double currentPixel = (value - lowerLimit) / range * barLength + startPixel;
			if (currentPixel <= barLength + startPixel + 0.001 && currentPixel >= startPixel - 0.001) {
				majorTickPixels.add(currentPixel);

				majorTickValues.add(value);
			}

			// tickCount-1 minor positions follow each major one, for example 4 for tickCount 5.
			// Each is checked against the bar on its own, since the major tick before it may lie
			// outside.
			for (int i = 1; i < tickCount; i++)
			{
				double thisPixel = i * incrMinorPixels + currentPixel;

				if (!((thisPixel <= barLength + startPixel + 0.001) &&
						(thisPixel >= startPixel - 0.001)))
					continue;

				boolean added = false;

				for (int mi : majorIncrMinorIncrMultiples)
				{
					// A minor index that is a multiple of any recorded divisor becomes a medium
					// tick: with [4, 2] and tickCount 8, i = 2, 4 and 6 do.
					if ((i % mi) != 0)
						continue;

					majorIncrMinorTickPixels.add(thisPixel);
					added = true;

					break;
				}

				if (!added)
				{
					minorTickPixels.add(thisPixel);
				}

			}

			// The loop ends only once value has passed upperLimit by more than one step, in the
			// step's direction.
			if ((!range_negative) && (value > upperLimit + incr))
				break;
			if ((range_negative) && (value < upperLimit + incr))
				break;

			value = startingValue + index * incr;
			index++;
		}

		//Build the labels to be drawn on the major ticks
		String fmt = "%." + (char) ('0' + decimalPlaces) + "f";
		for (Double val : (ArrayList<Double>) majorTickValues)
		{
			String lbl = String.format(Locale.getDefault(), fmt, val);
			majorTickLabels.add(lbl);
		}

		float majTickLength = textAscent * 1.5f;
		float medTickLength = majTickLength * 2.0f / 3.0f;
		float minTickLength = 4.0f * majTickLength / 5.0f;

		// Major tick mark coordinates
		final float minx = borderInset + dialMargin;
		for (double pixelX : majorTickPixels) {
			majorTickStartX.add((float) pixelX);
			majorTickStartY.add(minx);
			majorTickEndX.add((float) pixelX);
			majorTickEndY.add(minx + majTickLength);
		}

		labelBaseline = minx + majTickLength + textAscent + dialPadding;

		// Minor tick mark coordinates
		for (double pixelX : minorTickPixels) {
			minorTickStartX.add((float) pixelX);
			minorTickStartY.add(minx);
			minorTickEndX.add((float) pixelX);
			minorTickEndY.add(minx + medTickLength);
		}

		// Coordinates of the ticks at whole fractions of a major increment
		for (double pixelX : majorIncrMinorTickPixels) {
			mediumTickStartX.add((float) pixelX);
			mediumTickStartY.add(minx);
			mediumTickEndX.add((float) pixelX);
			mediumTickEndY.add(minx + minTickLength);
		}

		float thickness = majTickLength / 2.0f;

		sector1Paint.setColor(sector1Color);
		sector1Paint.setStrokeCap(Paint.Cap.BUTT);
		sector1Paint.setStyle(Paint.Style.STROKE);
		sector1Paint.setStrokeWidth(thickness);

		sector2Paint.setColor(sector2Color);
		sector2Paint.setStrokeCap(Paint.Cap.BUTT);
		sector2Paint.setStyle(Paint.Style.STROKE);
		sector2Paint.setStrokeWidth(thickness);

		sector3Paint.setColor(sector3Color);
		sector3Paint.setStrokeCap(Paint.Cap.BUTT);
		sector3Paint.setStyle(Paint.Style.STROKE);
		sector3Paint.setStrokeWidth(thickness);

		// bandY sits half a thickness below the tick start because a stroke is centered on its
		// line. This puts the band's top edge level with the tops of the ticks.
		bandY = borderInset + dialMargin + thickness / 2.0f;

		if (range > 0) {
			band1StartX = (float) startPixel;
			band1EndX = (float) ((sector1End - lowerLimit) / rangeAbs * barLength + startPixel);
			band2EndX = (float) ((sector2End - lowerLimit) / rangeAbs * barLength + startPixel);
			band3EndX = (band1StartX + barLength);
		}

		// In a reversed range, values still map left to right from lowerLimit, so band 1 starts at
		// the right end. For example, lowerLimit 100, upperLimit 0 and sector1End 30 put band1EndX
		// at 0.7 of barLength from the left.
		if (range < 0) {
			band1StartX = ((float) startPixel + barLength);
			band1EndX = (float) ((upperLimit - sector1End) / rangeAbs * barLength + startPixel + barLength);
			band2EndX = (float) ((upperLimit - sector2End) / rangeAbs * barLength + startPixel + barLength);
			band3EndX = (float) startPixel;
		}

		float labelWidth = labelPaint.measureText(labelText);

		float textSize = labelPaint.getTextSize();
		labelPosition.x = (getWidth() / 2 - labelWidth / 2.0f);
		labelPosition.y = (getHeight() - borderInset - pointerMargin);

		labelHeight = textPaint.getTextSize() * 2.0f / 3.0f;

		pointerPath.reset();

		// Outline of the cursor, drawn at x 0 and shifted by cursorX in onDraw. It has a tip at
		// the top and two sides widening to labelHeight, then a body pointerHeight tall.
		final float pointerHeight = majTickLength * 1.1f + textAscent - labelHeight;
		pointerPath.moveTo(0, borderInset + dialMargin * 2);
		pointerPath.rLineTo(labelHeight / 2.0f, labelHeight);
		pointerPath.rLineTo(0, pointerHeight);
		pointerPath.rLineTo(-labelHeight, 0);
		pointerPath.rLineTo(0, -pointerHeight);
		pointerPath.close();

		barStartX = (float) startPixel;

		pointerLength = labelHeight / 3.0f;
	}

	@Override
	protected void updatePointerAngle() {
		boolean range_negative = (upperLimit < lowerLimit);
		double range = upperLimit - lowerLimit;
		double rangeAbs = Math.abs(range);
		// Uses the same mapping as the ticks. For a reversed range, lowerLimit 100, upperLimit 0
		// and currentValue 30 give barStartX plus 0.7 barLength.
		if (!(range_negative)) {
			cursorX = barStartX + (float)((currentValue - lowerLimit) * barLength / rangeAbs);
		} else {
			cursorX = barStartX + barLength + (float)((upperLimit - currentValue) * barLength / rangeAbs);
		}
		// Values past the limits are clamped to the view edges, keeping half the cursor width
		// inside the border.
		cursorX = Math.min(cursorX, getWidth() - borderInset - labelHeight / 2.0f);
		cursorX = Math.max(cursorX, borderInset + labelHeight / 2.0f);
	}

	@Override
	protected void clearTicks() {
		super.clearTicks();
		labeledTickPositions.clear();
		minorTickPositions.clear();
		majorTickPositions.clear();
	}

	@Override
	protected void drawSectors(Canvas canvas) {
		// A color whose alpha byte is zero is skipped, so 0x00FF0000 draws nothing.
		if ((sector1Color & 0xFF000000) != 0) {
			canvas.drawLine(band1StartX, bandY, band1EndX, bandY, sector1Paint);
		}

		if ((sector2Color & 0xFF000000) != 0) {
			canvas.drawLine(band1EndX, bandY, band2EndX, bandY, sector2Paint);
		}

		if ((sector3Color & 0xFF000000) != 0) {
			canvas.drawLine(band2EndX, bandY, band3EndX, bandY, sector3Paint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		drawContent(canvas);

		if (getPendingRedim()) {
			scheduleRedraw();
			setPendingRedim(false);
		}

		if (majorTickValues.size() == 0)
			return;

		clipToShape(canvas);

		drawSectors(canvas);

		// Major tick marks
		for (int i = 0; i < majorTickStartX.size(); i++)
		{
			canvas.drawLine((Float) majorTickStartX.get(i), (Float) majorTickStartY.get(i),
					(Float) majorTickEndX.get(i), (Float) majorTickEndY.get(i), minorTickPaint);
		}

		//Draw labels
		float y = (Float) majorTickEndY.get(0) + textAscent + dialPadding;
		for (int i = 0; i < majorTickEndX.size(); i++)
		{
			String label = (String) majorTickLabels.get(i);
			float labelWidth = textPaint.measureText(label);
			canvas.drawText(label, (Float) majorTickEndX.get(i) - labelWidth / 2.0f, y, textPaint);
		}

		// Minor tick marks

		for (int i = 0; i < minorTickStartX.size(); i++)
		{
			canvas.drawLine((Float) minorTickStartX.get(i), (Float) minorTickStartY.get(i),
					(Float) minorTickEndX.get(i), (Float) minorTickEndY.get(i), majorTickPaint);
		}

		// Medium tick marks
		for (int i = 0; i < mediumTickStartX.size(); i++)
		{
			canvas.drawLine((Float) mediumTickStartX.get(i), (Float) mediumTickStartY.get(i),
					(Float) mediumTickEndX.get(i), (Float) mediumTickEndY.get(i), majorTickPaint);
		}

		if (errorCode == 0) {
			canvas.drawText(labelText, labelPosition.x, labelPosition.y, labelPaint);
		}

		if (pointerVisible) {

			canvas.save();
			canvas.translate(cursorX, 0);

			//draw text cursor shadow
			canvas.save();
			// Six shadow copies step from an offset of pointerLength back to pointerLength/6, and
			// then the cursor is drawn over them.
			canvas.translate(pointerLength, pointerLength);

			for (int blur = 0; blur < 6; blur ++) {
				canvas.drawPath(pointerPath, shadowPaint);
				canvas.translate(-pointerLength / 6.0f, -pointerLength / 6.0f);
			}
			canvas.restore();
			canvas.drawPath(pointerPath, pointerPaint);
			canvas.restore();
		}

		if (errorCode != 0)
		{
			String errFmt = context.getString(R.string.error_prefix_name);
			String error = String.format(Locale.getDefault(), "%s %d", errFmt, errorCode);
			float errorLabelWidth = labelPaint.measureText(error);
			canvas.drawText(error, getWidth() / 2 - errorLabelWidth / 2.0f, labelPosition.y, labelPaint);
		}
	}

	@Override
	public void setDefaultValues(boolean realImage)
	{
		super.setDefaultValues(realImage);

		// Gives a 2.5:1 shape; for example, width 250 gives height 100 before snapping.
		height = panelFragment.snapToStep(width / 2.5f);

		setSquare(false);
		applyLayoutParams();

		setBorderType(100);
	}

	@Override
	public String getClassName()
	{
		return context.getString(R.string.horzgauge_class_name);
	}

	@Override
	public int getIcon()
	{
		return R.drawable.ic_control_horizontal_gauge;
	}

	@Override
	public String getRealClassName()
	{
		// A fixed string, unlike the resource-based getClassName, so it does not change with the
		// device language.
		return "HorizontalGauge";
	}
}
