package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;

/**
 * Round dial whose scale spans 270 degrees, running clockwise over the top from lowerLimit at
 * lower left to upperLimit at lower right. The scale geometry is built in computeScale, which runs
 * delayed through redrawTask, and onDraw only replays the stored lists.
 */
public class CircularGauge extends ResizableControlView {

	/**
	 * This is static, so the remembered property group is shared by every CircularGauge; -1 means
	 * none has been edited yet.
	 */
	private static int lastPropGroupEdited = -1;
	
	protected TextPaint textPaint = new TextPaint(); // paint properties for drawing text labels
	protected Paint minorTickPaint = new Paint(); // paint properties for drawing minor and medium ticks
	protected Paint majorTickPaint = new Paint(); // paint properties for drawing major ticks
	private float strokeWidth; // width on the arc for the sector colors
	private float arcRadius; // radius of the center of the arcs for the sector colors
	protected int tickCount = 1; // number of minor divisions between two major ticks
	protected float textAscent; // height of the text above its baseline
	protected float dialPadding; // space between the inner radius of the dial and the text label
	protected float dialMargin; // margin between outer radius and limit of the drawing control
	protected float pointerMargin;
	protected float textPadding;
	protected float textHalfHeight; // text height / 2
	float innerRadius; // radius of the inner edge of the dial, where the labels are placed
	
	/**
	 * 3π/2, the 270 degrees the scale spans.
	 */
	private final double angle270 = 4.71238898038469;
	
	private final double angle45 = 0.7853981633974483;
	
	/**
	 * 5π/4, the dial angle of upperLimit.
	 */
	private final double angle225 = 3.9269908169872414;
	
	// offset of the pointer's shadow
	protected float pointerLength;
	
	/**
	 * Each list is tried largest first within each power of ten, and the searches in computeScale
	 * stop at the first failure, so the descending order matters.
	 */
	protected double[] majorSteps = { 5, 2.5, 2, 1 }; // factors for calculating major steps between ticks
	protected double[] minorSteps = { 5, 2.5, 2, 1 }; // factors for calculating minor steps between ticks on the same wedge	
	protected double upperLimit;
	protected double lowerLimit;
	/**
	 * All tick lists are filled together by computeScale and emptied by clearTicks. An empty
	 * majorTickValues means there is no scale yet, and onDraw then draws only the content.
	 */
	protected ArrayList majorTickValues = new ArrayList(); // values for which there are major ticks
	protected ArrayList majorTickLabels = new ArrayList(); // major ticks' labels
	protected int decimalPlaces; // decimal positions to display on the scale labels
	protected int textSize = 20; // font size for ticks text
	Typeface typeface = (Typeface) ((FontEntry) TypefaceRegistry.getEntries().get(0)).getTypeface();
	int typefaceIndex = 100;
	int textColor = Color.BLACK;
	private final float lineSpacing = 1.2f;
	private ArrayList majorTickAngles = new ArrayList(); // angles in radians of all major ticks
	protected ArrayList majorTickStartX = new ArrayList(); // x location of the starting point of major ticks
	protected ArrayList majorTickStartY = new ArrayList(); // y location of the starting point of major ticks
	protected ArrayList majorTickEndX = new ArrayList(); // x location of the ending point of major ticks
	protected ArrayList majorTickEndY = new ArrayList(); // y location of the ending point of major ticks
	private ArrayList minorTickAngles = new ArrayList(); // angles in radians of all minor ticks
	protected ArrayList minorTickStartX = new ArrayList(); // x location of the starting point of minor ticks
	protected ArrayList minorTickStartY = new ArrayList(); // y location of the starting point of minor ticks
	protected ArrayList minorTickEndX = new ArrayList(); // x location of the ending point of minor ticks
	protected ArrayList minorTickEndY = new ArrayList(); // y location of the ending point of minor ticks	
	private ArrayList mediumTickAngles = new ArrayList(); // angles in radians of all medium ticks (between major and minor)
	protected ArrayList mediumTickStartX = new ArrayList(); // x location of the starting point of medium ticks
	protected ArrayList mediumTickStartY = new ArrayList(); // y location of the starting point of medium ticks
	protected ArrayList mediumTickEndX = new ArrayList(); // x location of the ending point of medium ticks
	protected ArrayList mediumTickEndY = new ArrayList(); // y location of the ending point of medium ticks
	protected double sector1End; // upper end of the first sector
	protected double sector2End; // upper end of the second sector
	protected int sector1Color;
	protected int sector2Color;
	protected int sector3Color;
	protected Paint sector1Paint = new Paint();
	protected Paint sector2Paint = new Paint();
	protected Paint sector3Paint = new Paint();
	private RectF arcBounds = new RectF(); // bounds for the arcs around the control defining the sectors
	private float arcStartAngle1; // start angle for the first sector's arc
	private float arcStartAngle2; // start angle for the second sector's arc
	private float arcStartAngle3; // start angle for the third sector's arc
	private float arcSweep1; // sweep angle for the first sector's arc
	private float arcSweep2; // sweep angle for the second sector's arc
	private float arcSweep3; // sweep angle for the third sector's arc
	private PointF center = new PointF();
	protected String labelText = "%";
	int labelColor = Color.BLACK;
	protected int labelTextSize = 20;
	int labelTypefaceIndex = 100;
	Typeface labelTypeface = (Typeface) ((FontEntry) TypefaceRegistry.getEntries().get(0)).getTypeface();
	protected TextPaint labelPaint = new TextPaint();
	protected PointF labelPosition = new PointF();
	/**
	 * Value shown by onAttach, divided by connection.divider like a live value.
	 */
	protected double gaugeTestValue = 100;
	private double lastValue;
	protected Paint pointerPaint = new Paint();
	protected Paint shadowPaint = new Paint();
	protected Path pointerPath = new Path(); // path for the gauge pointer or needle
	private RectF pointerBounds = new RectF();
	protected boolean pointerVisible = false;
	private double pointerAngle; // angle in degrees for the pointer
	/**
	 * The needle may go 15 degrees past either end of the ±135 degree scale.
	 */
	private final double minAngleLimit = -150d;
	private final double maxAngleLimit = 150d;
	protected double currentValue;
	protected int errorCode;
	
	// set once the scale has been computed
	boolean valueUpdatePending = false;
	
	// forces a repaint on the next value update
	private boolean forceRedraw = false;
	/**
	 * new Handler() binds to the looper of the thread that builds the view, so redrawTask runs on
	 * that thread.
	 */
	private Handler handler = new Handler();
	private Runnable redrawTask = new RedrawTask(this);
	
	SuppApplication app2 = SuppApplication.getInstance();
	ControlState connection = new ControlState();

	public CircularGauge(Context context, AppState panelContainer) {
		super(context, panelContainer);
		
		// A divider of 1 passes raw values unchanged; the limits 0 to 100 match the default scale.
		connection.divider = 1;
		connection.stringLength = 128;
		connection.owner = this;
		connection.visible = false;
		connection.minValue = 0;
		connection.maxValue = 100;
		connection.connectionName = "";
		
		// Black at alpha 0x30. The eight stacked shadow copies in onDraw darken it further near
		// the needle.
		shadowPaint.setColor(0x30000000);
	}

	protected void clearTicks()
	{
		// clear array contents
		majorTickValues.clear();
		majorTickAngles.clear();
		majorTickStartX.clear();
		majorTickStartY.clear();
		majorTickEndX.clear();
		majorTickEndY.clear();
		minorTickAngles.clear();
		minorTickStartX.clear();
		minorTickStartY.clear();
		minorTickEndX.clear();
		minorTickEndY.clear();
		mediumTickAngles.clear();
		mediumTickStartX.clear();
		mediumTickStartY.clear();
		mediumTickEndX.clear();
		mediumTickEndY.clear();
		majorTickLabels.clear();
		arcBounds.setEmpty();
	}
	
	protected void computeScale() {
		
		// get current DPI settings prior to calculations
		updateMetrics();
		
		// This is the largest circle inside the borders, less the margin. For example, a 200 x 200
		// view with borderInset 4 and dialMargin 2 gives 94.
		float radius = Math.min((getWidth() - borderInset * 2.0f) / 2.0f, (getHeight() - borderInset * 2.0f) / 2.0f) - dialMargin;

		// invalid width or height, or text too close to the edges
		if (radius < textPaint.getTextSize() * 2.0f)
		{
			// Leaving the tick lists empty makes onDraw skip the scale.
			return;
		}
		
		center.set(getWidth() / 2.0f, getHeight() / 2.0f);
		
		// extra radius on the dialPadding
		float extraPadding = textAscent * 1.5f;

		String upperLimitText = String.format(Locale.UK, "%.0f", upperLimit);
		String lowerLimitText = String.format(Locale.UK, "%.0f", lowerLimit);
		
		// longest integer part between both limits
		float integerWidth = Math.max(textPaint.measureText(upperLimitText), textPaint.measureText(lowerLimitText));
		float decimalSeparatorWidth = textPaint.measureText(".");
		float digitWidth = textPaint.measureText("0");
		// Labels sit inside a tick ring 1.5 × textAscent wide. The arc length below is taken at
		// the labels' inner edge: labelRadius 80, dialPadding 1 and textAscent 15 give 64 × 2π ×
		// 0.75 × 0.75 ≈ 226.
		float labelRadius = radius - extraPadding;
		
		// length available for the labels along the 270 degrees arc, reduced to compensate for estimation errors
		double availableLength = (labelRadius - dialPadding - textAscent) * Math.PI * 2.0 * 270.0 / 360.0 * 0.75;

		boolean rangeInverted = upperLimit < lowerLimit;
		double range = upperLimit - lowerLimit;
		double absRange = Math.abs(range);

		// distance cannot be zero
		if (absRange == 0.0) {
			return;
		}

		// find the smallest major step whose labels still fit on the arc
		decimalPlaces = 0;
		// The candidate steps shrink steadily; for absRange 100 they run 500, 250, 200, 100, 50,
		// 25, 20, 10, 5 and so on. The first candidate whose estimated label width times label
		// count exceeds availableLength ends the search, and the previous one is kept. If ten
		// labels fit but twenty do not, the step is 10. If even the first fails, majorStep stays 1
		// and decimalPlaces 0. (int) truncates log10 toward zero.
		int exponent = (int) Math.log10(absRange);
		double majorStep = 1.0;
		boolean complete = false;

		for (; !complete && exponent > -10; exponent--) {

			for (double factor : majorSteps) {

				double step = factor * Math.pow(10.0, exponent);
				// A step of 10^-n needs n decimals; positive exponents give a negative count,
				// clamped to 0 below.
				int digits = -exponent;
				
				// 2.5 needs extra decimal digit
				if (factor == 2.5) {
					digits++;
				}

				digits = Math.max(digits, 0);

				if ((integerWidth + digits * digitWidth + (digits > 0 ? decimalSeparatorWidth : 0.0f)) * (int) (absRange / step) > availableLength) {
					complete = true;
					break;
				}

				decimalPlaces = digits;
				majorStep = step;
			}
		}

		// infer number of minor ticks, preferring integer multiples of the minor step factors
		double absStep = Math.abs(majorStep);
		// This is the upper bound of minor divisions per major step. The arc allows one tick every
		// 8 dp, capped at 75 over the whole scale, and that is scaled by the share of the range
		// one major step covers. For example, radius 200 px at density 1 gives 942 / 8 = 117,
		// capped to 75; step 10 over range 100 then allows 7.
		int maxMinorTicks = (int) (absStep / absRange * Math.min((int) (radius * angle270 / panelFragment.dpToZoomedPx(8)), 75));
		int minorExponent = (int) Math.log10(absStep);
		complete = false;

		for (; !complete && minorExponent > -10; minorExponent--) {
			
			for (double factor : minorSteps) {
				
				double divisions = absStep / (factor * Math.pow(10.0, minorExponent));
				int divisionCount = (int) divisions;

				// only integer multiples
				if (!(Math.abs(divisions - divisionCount) > 0.1)) {
					if (divisions > maxMinorTicks) {
						complete = true;
						break;
					}
					tickCount = divisionCount;
				}
			}
		}

		// Radians between neighbouring minor ticks. Step 10, range 100 and tickCount 5 give 0.094
		// rad (5.4 degrees). It is positive for inverted ranges too, so sub-ticks always fill
		// toward the next major tick.
		double minorAngleStep = absStep * angle270 / absRange / tickCount;

		// check if inverted range
		if (rangeInverted) {
			majorStep = -majorStep;
		}

		// The loop starts at least one major step beyond the lower limit, on a multiple of the
		// step: lower 0 with step 10 gives -10. This lets minor ticks below the first visible
		// major tick still be generated. The loop visits this value twice (tickIndex 0 repeats
		// it), but it and its sub-ticks always fall outside the angle window, so nothing is added
		// twice.
		double firstValue = Math.floor((lowerLimit - majorStep) / majorStep) * majorStep;

		// divisors for medium ticks, halving the number of divisions while it is even
		ArrayList<Integer> divisors = new ArrayList<>();
		// Sub-steps that are multiples of a listed divisor become medium ticks. tickCount 10 gives
		// [5], so sub-step 5 is medium. 8 gives [4, 2], so sub-steps 2, 4 and 6 are medium. Odd
		// counts give none.
		int divisor = tickCount;

		for (int remainder = divisor % 2; remainder == 0 && divisor > 2; remainder = divisor % 2) {
			divisor /= 2;
			divisors.add(divisor);
		}

		double tickValue = firstValue;
		int tickIndex = 0;

		while (true) {
			// Maps a value to radians: upperLimit lands on 225 degrees and lowerLimit on -45.
			// Points are placed at center minus cos/sin with screen y pointing down, so the scale
			// runs clockwise over the top. Dividing by the signed range keeps this true for
			// inverted ranges.
			double angle = angle225 - (upperLimit - tickValue) / range * angle270;
			
			// filter values potentially visible in the scale's current range
			if (angle >= -0.7863981633974483 && angle <= 3.9279908169872413) {
				majorTickAngles.add(angle);
				majorTickValues.add(tickValue);
			}
			
			for (int subStep = 1; subStep < tickCount; subStep++) {
				double subAngle = angle + subStep * minorAngleStep;
				
				// filter values potentially visible in the scale's current range
				if (subAngle >= -0.7863981633974483 && subAngle <= 3.9279908169872413) {
					boolean medium = false;

					for (int mediumDivisor : divisors) {
						if (subStep % mediumDivisor == 0) {
							mediumTickAngles.add(subAngle);
							medium = true;
							break;
						}
					}

					if (!medium) {
						minorTickAngles.add(subAngle);
					}
				}
			}
			
			// The loop runs one major step past upperLimit in the scale's direction, so the minor
			// ticks up to the upper limit are produced. With an inverted range majorStep is
			// negative and the comparison flips.
			if (!rangeInverted ? tickValue > upperLimit + majorStep : tickValue < upperLimit + majorStep) {
				break;
			}

			tickValue = tickIndex * majorStep + firstValue;
			tickIndex++;
		}

		// The precision digit of the format string is built as a character, which is a single
		// digit only for decimalPlaces 0 to 9.
		char decimalDigit = (char) (decimalPlaces + 48);

		// Labels are added in the same order as majorTickAngles; onDraw pairs them by index.
		for (Double value : (ArrayList<Double>) majorTickValues) {
			majorTickLabels.add(String.format(Locale.getDefault(), "%." + decimalDigit + "f", value));
		}

		innerRadius = labelRadius;
		// The ring of width extraPadding between radius and innerRadius holds the ticks. Major
		// ticks span all of it, medium ticks 4/5 and minor ticks 2/3.
		float mediumTickRadius = radius - 4.0f * extraPadding / 5.0f; // inner end of the medium ticks
		float minorTickRadius = radius - extraPadding * 2.0f / 3.0f; // inner end of the minor ticks
		strokeWidth = 1.0f * extraPadding / 2.0f; // stroke width for drawing the sector lines
		// The sector arc takes the outer half of that ring. arcRadius is its centre line, so the
		// stroke's outer edge meets radius.
		arcRadius = radius - strokeWidth / 2.0f;
		
		// calculate start and end points for each major tick line
		for (Double tickAngle : (ArrayList<Double>) majorTickAngles) {
			majorTickStartX.add(center.x - (float) (Math.cos(tickAngle) * radius));
			majorTickStartY.add(center.y - (float) (Math.sin(tickAngle) * radius));
			majorTickEndX.add(center.x - (float) (Math.cos(tickAngle) * innerRadius));
			majorTickEndY.add(center.y - (float) (Math.sin(tickAngle) * innerRadius));
		}

		// calculate start and end points for each minor tick line
		for (Double tickAngle : (ArrayList<Double>) minorTickAngles) {
			minorTickStartX.add(center.x - (float) (Math.cos(tickAngle) * radius));
			minorTickStartY.add(center.y - (float) (Math.sin(tickAngle) * radius));
			minorTickEndX.add(center.x - (float) (Math.cos(tickAngle) * minorTickRadius));
			minorTickEndY.add(center.y - (float) (Math.sin(tickAngle) * minorTickRadius));
		}

		// calculate start and end points for each medium tick line
		for (Double tickAngle : (ArrayList<Double>) mediumTickAngles) {
			mediumTickStartX.add(center.x - (float) (Math.cos(tickAngle) * radius));
			mediumTickStartY.add(center.y - (float) (Math.sin(tickAngle) * radius));
			mediumTickEndX.add(center.x - (float) (Math.cos(tickAngle) * mediumTickRadius));
			mediumTickEndY.add(center.y - (float) (Math.sin(tickAngle) * mediumTickRadius));
		}

		// create paints for the arcs
		sector1Paint.setColor(sector1Color);
		sector1Paint.setStrokeCap(Paint.Cap.BUTT); // end at exactly where it is specified
		sector1Paint.setStyle(Paint.Style.STROKE);
		sector1Paint.setStrokeWidth(strokeWidth);
		sector2Paint.setColor(sector2Color);
		sector2Paint.setStrokeCap(Paint.Cap.BUTT); // end at exactly where it is specified
		sector2Paint.setStyle(Paint.Style.STROKE);
		sector2Paint.setStrokeWidth(strokeWidth);
		sector3Paint.setColor(sector3Color);
		sector3Paint.setStrokeCap(Paint.Cap.BUTT); // end at exactly where it is specified
		sector3Paint.setStyle(Paint.Style.STROKE);
		sector3Paint.setStrokeWidth(strokeWidth);

		// calculate arc rectangle
		float arcLeft = center.x - arcRadius;
		float arcTop = center.y - arcRadius;
		
		arcBounds.set(arcLeft, arcTop, arcRadius * 2.0f + arcLeft, arcRadius * 2.0f + arcTop);

		// calculate start and sweep angles
		if (range > 0) // increasing scale
		{
			// drawArc counts degrees clockwise from 3 o'clock, so 135 is lower left, where the
			// lower limit sits. A full 270 degree sweep ends at 405, which is lower right, and the
			// third sector takes whatever remains up to there.
			arcStartAngle1 = 135;
			arcSweep1 = (float) ((sector1End - lowerLimit) / absRange * 270);
			arcStartAngle2 = 135 + arcSweep1;
			arcSweep2 = (float) ((sector2End - sector1End) / absRange * 270);
			arcStartAngle3 = arcStartAngle2 + arcSweep2;
			arcSweep3 = 405 - arcStartAngle3;
		}

		if (range < 0) // decreasing order
		{
			// An inverted scale starts at 45 degrees (lower right), where upperLimit sits. When
			// the sector ends lie between the limits the sweeps are negative and run
			// counterclockwise over the top. The third sector ends at -225, the same direction as
			// 135.
			arcStartAngle1 = 45;
			arcSweep1 = (float) ((upperLimit - sector1End) / absRange * 270);
			arcStartAngle2 = 45 + arcSweep1;
			arcSweep2 = (float) ((sector1End - sector2End) / absRange * 270);
			arcStartAngle3 = arcStartAngle2 + arcSweep2;
			arcSweep3 = -arcStartAngle3 - 225;
		}

		// label position is centered at the lower half of the visible control
		float labelWidth = labelPaint.measureText(labelText);
		float labelHeight = labelPaint.getTextSize();
		labelPosition.x = center.x - labelWidth / 2.0f;
		labelPosition.y = center.y + radius * 2.0f / 3.0f + labelHeight / 2.0f;

		// calculate needle's vertices
		pointerPath.reset();
		// For example, radius 100 and text size 20 give a hub radius of 16.25, a tail 39 below the
		// center and a tail half width of 9.75.
		float hubRadius = ((float) (radius * 0.125) + textPaint.getTextSize()) / 2.0f;
		pointerBounds.set(center.x - hubRadius, center.y - hubRadius, center.x + hubRadius, center.y + hubRadius);
		float tailHalfWidth = (float) (0.6 * hubRadius);
		float tailLength = (float) (hubRadius * 2.4);
		// The needle is built pointing straight up, at mid-scale, and onDraw rotates it by
		// pointerAngle. The outline runs: left tail corner, hub from 120 to 240 degrees, tip
		// between 0.91 and 0.95 radius, hub from 300 to 60 degrees, right tail corner. arcTo joins
		// each arc to the previous point with a line.
		pointerPath.moveTo(center.x - tailHalfWidth, center.y + tailLength);
		pointerPath.arcTo(pointerBounds, 120, 120);
		float tipHalfWidth = (float) (0.02 * radius);
		float tipBase = (float) (0.91 * radius);
		pointerPath.lineTo(center.x - tipHalfWidth, center.y - tipBase);
		pointerPath.lineTo(center.x, center.y - (float) (0.95 * radius));
		pointerPath.lineTo(center.x + tipHalfWidth, center.y - tipBase);
		pointerPath.arcTo(pointerBounds, 300, 120);
		pointerPath.lineTo(center.x + tailHalfWidth, center.y + tailLength);
		pointerPath.close();
		// Used as the shadow offset distance; radius 100 gives 5 px.
		pointerLength = radius / 20f;
	}

	// update current pointer angle from current value
	protected void updatePointerAngle() {
		boolean rangeInverted;
		rangeInverted = upperLimit < lowerLimit;
		double range = Math.abs(upperLimit - lowerLimit);

		if (!rangeInverted) {
			// lowerLimit maps to -135 degrees and upperLimit to +135, matching the tick layout
			// since the canvas rotates clockwise from straight up. For example, 35 on 0..100 gives
			// -40.5.
			pointerAngle = (270 * (currentValue - lowerLimit) / range) - 135;

		} else {
			// For an inverted range, upperLimit still maps to +135 and lowerLimit to -135.
			pointerAngle = 135 - (270 * (currentValue - upperLimit) / range);
		}

		// Values outside the limits park the needle 15 degrees past the nearer end instead of
		// wrapping round the dial.
		pointerAngle = Math.min(pointerAngle, maxAngleLimit);
		pointerAngle = Math.max(pointerAngle, minAngleLimit);
	}

	protected void updateMetrics()
	{
		dialPadding = panelFragment.dpToZoomedPx(1);
		dialMargin = panelFragment.dpToZoomedPx(2);
		pointerMargin = panelFragment.dpToZoomedPx(4);
		textPadding = panelFragment.dpToZoomedPx(1);
		// textSize and labelTextSize are kept in dp and converted to px here. This runs before
		// every scale computation, so density changes apply.
		textPaint.setTextSize(panelFragment.dpToZoomedPx(textSize));
		labelPaint.setTextSize(panelFragment.dpToZoomedPx(labelTextSize));
		// For example, 20 dp at density 2 gives 40 px text, a 4 px minor stroke and a 6 px major
		// stroke.
		minorTickPaint.setStrokeWidth(Math.max(textPaint.getTextSize() / 10, panelFragment.dpToZoomedPx(1)));
		majorTickPaint.setStrokeWidth(minorTickPaint.getStrokeWidth() * 1.5f);
		// Refreshes textAscent and textHalfHeight, which computeScale reads next.
		getTextHeight();
	}

	@Override
	protected void onLayoutRefresh() {
		
		// A tap offers a write only for writable connections.
		if (!connection.writable)
		{
			return;
		}
		
		ConnectionDevice device = panelFragment.findConnection(connection.connectionName);
		
		// no device found for this connection
		if (device == null)
		{
			(new MessageDialog(context, context.getString(R.string.write_error), String.format(Locale.UK, "%s %d", context.getString(R.string.error_prefix_message), 1), null)).show();
			GalleryImageUtils.beepLong();
			return;
		}

		// update connection max and min limits
		connection.maxValue = Math.max(upperLimit, lowerLimit);
		// The limits are sorted so minValue ≤ maxValue even on an inverted scale. The write dialog
		// gets lastValue, the raw value before the divider.
		connection.minValue = Math.min(upperLimit, lowerLimit);

		// show send value widget to do the write operation for the value
		panelFragment.showWriteValueDialog(device, connection, context, decimalPlaces, lastValue, "");
	}

	@Override
	public void setDefaultValues(boolean fromGallery) {
		
		// upper left point
		left = 0;
		top = 0;
		
		if (fromGallery) {
			
			int newSize = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
			
			height = newSize;
			width = newSize;
			// Gallery previews scale the text with the item size; 120 gives 10.
			textSize = newSize / 12;
			labelTextSize = newSize / 12;
			
		} else {
			
			width  = panelFragment.snapToStep(120.0f);
			height = width;
			textSize = 10;
			labelTextSize = 10;			
		}
		
		// square
		setSquare(true);
		
		applyLayoutParams();	
		
		setBorderType(220);
		setBackColor(0xffffffff);
		
		upperLimit = 100; 
		lowerLimit = 0; 
		labelText = getContext().getString(R.string.gauge_default_label_text);
		gaugeTestValue = 35;
		sector1End = 25;
		sector2End = 75;
		sector1Color = Color.BLUE;
		sector2Color = Color.GREEN;
		sector3Color = Color.RED;
		
		// initialize paint for the pointer
		pointerPaint.setColor(0xFF8080FF);

		// Same stroke rule as updateMetrics: minor ticks get max(text size / 10, 1 dp), and major
		// ticks 1.5 times that.
		minorTickPaint.setStrokeWidth(Math.max(textPaint.getTextSize() / 10, panelFragment.dpToZoomedPx(1)));
		majorTickPaint.setStrokeWidth(minorTickPaint.getStrokeWidth() * 1.5f);
	}	
	
	// clears the scale and schedules its recalculation
	protected void scheduleRedraw()
	{
		// Cleared so onAttach rebuilds the scale instead of only moving the pointer.
		valueUpdatePending = false;
		// Clearing now makes onDraw skip the scale until the recomputation, instead of drawing
		// ticks laid out for the old size.
		clearTicks();
		handler.removeCallbacks(redrawTask);  // drops any pending request
		// Removing first collapses a burst of resizes into one computation, 150 ms after the last.
		handler.postDelayed(redrawTask, 150L); // delayed compute
	}
	
	// get fixed text height and update vertical offset for centering text around the center point
	protected float getTextHeight()
	{
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		
		// check for a negative descent, just in case
		if (metrics.descent < 0)
		{
			metrics.descent = -metrics.descent;
		}
		
		// ascent is negative above the baseline, so it is negated; the height is its size plus the
		// descent.
		float fontHeight = (-metrics.ascent) + metrics.descent;
		
		textAscent = -metrics.ascent;
		textHalfHeight = fontHeight / 2;
		
		return fontHeight;
	}
	
	@Override
	public String getRealClassName()
	{		
		return "CircularGauge";
	}
	
	@Override
	public void loadState(JSONObject state) {
		
		super.loadState(state);
		
		// connection
		panelFragment.readConnectionData(connection, state);
		
		// gauge
		try { upperLimit = state.getDouble("scaleupperlimit"); } catch (JSONException e) { }
		// Each gauge key is optional: a missing or mistyped key keeps the current value.
		try { lowerLimit = state.getDouble("scalelowerlimit"); } catch (JSONException e) { }
		try { typefaceIndex = state.getInt("typeface"); typeface = TypefaceRegistry.getTypeface(typefaceIndex); } catch (JSONException e) { }
		try { textSize = state.getInt("textsize"); } catch (JSONException e) { }
		try { textColor = state.getInt("scaletextlinecolor"); } catch (JSONException e) { }

		try { sector1End = state.getDouble("scalesector1end"); } catch (JSONException e) { }
		try { sector2End = state.getDouble("scalesector2end"); } catch (JSONException e) { }

		try { sector1Color = state.getInt("scalesector1color"); } catch (JSONException e) { }
		try { sector2Color = state.getInt("scalesector2color"); } catch (JSONException e) { }
		try { sector3Color = state.getInt("scalesector3color"); } catch (JSONException e) { }

		// Unlike the other keys, a missing label text clears the label instead of keeping it.
		try { labelText = state.getString("scalelabeltext"); } catch (JSONException e) { labelText = ""; }
		
		try { labelTypefaceIndex = state.getInt("scalelabeltypeface"); labelTypeface = TypefaceRegistry.getTypeface(labelTypefaceIndex); } catch (JSONException e) { }
		try { labelTextSize = state.getInt("scalelabeltextsize"); } catch (JSONException e) { }
		try { labelColor = state.getInt("scalelabeltextcolor"); } catch (JSONException e) { }
		try { connection.divider = state.getDouble("gaugedivider"); } catch (JSONException e) { }
		try { gaugeTestValue = state.getDouble("gaugetestvalue"); } catch (JSONException e) { }
		try { pointerPaint.setColor(state.getInt("gaugepointercolor")); } catch (JSONException e) { }
		try { connection.writable = state.getBoolean("writable"); } catch (JSONException e) { }

		// call all update methods
		textPaint.setTextSize(panelFragment.dpToZoomedPx(textSize));
		// The text and tick paints are rebuilt from the loaded fields, because drawing reads the
		// paints, not the fields.
		textPaint.setTypeface(typeface);
		textPaint.setColor(textColor);
		minorTickPaint.setColor(textColor);
		majorTickPaint.setColor(textColor);
		minorTickPaint.setStrokeWidth(Math.max(textPaint.getTextSize() / 10, panelFragment.dpToZoomedPx(1))); 
		majorTickPaint.setStrokeWidth(minorTickPaint.getStrokeWidth() * 1.5f);
		labelPaint.setTextSize(panelFragment.dpToZoomedPx(labelTextSize));
		labelPaint.setTypeface(labelTypeface);
		labelPaint.setColor(labelColor);
	}	
	
	@Override
	public void onDataReceived(ReadWriteRequest request) {

		double oldValue = currentValue;
		int error = errorCode;
		int requestError = request.status;
		
		if (requestError == 0)
		{
			lastValue = request.value;
			// The raw value stays in lastValue for the write dialog; the display divides it, so
			// raw 250 with divider 10 shows 25.
			currentValue = lastValue / connection.divider;
			pointerVisible = true;
			errorCode = 0;
		}
		else
		{
			pointerVisible = false;
			errorCode = requestError;
		}
		
		// Repaints only when the value or error state changes, or once after onResume through
		// forceRedraw.
		if (oldValue != currentValue || errorCode != error || forceRedraw)
		{
			forceRedraw = false;
			updatePointerAngle();
			// asynchronous repaint
			invalidate();
		}
	}

	// paint method to draw gauge
	@Override
	protected void onDraw(Canvas canvas)
	{
		int size;
		int i;
		float textCenter;
		double tickAngle;
		float labelWidth;
		float dx;
		float dy;
		double needleLen;
		
		drawContent(canvas);

		// A pending resize clears the ticks here, so this frame stops at the check below. The
		// scale reappears after the delayed computation.
		if (getPendingRedim())
		{
			scheduleRedraw();
			setPendingRedim(false);
		}
		
		// calculation not finished yet
		if (majorTickValues.size() == 0)
		{
			return;
		}
		
		clipToShape(canvas);
		
		// draw sectors' colors before the ticks
		drawSectors(canvas);
		
		// draw major ticks without label
		size = majorTickStartX.size(); 
		
		for (i = 0; i < size; i++)
		{
			canvas.drawLine((Float)majorTickStartX.get(i), (Float)majorTickStartY.get(i), (Float)majorTickEndX.get(i), (Float)majorTickEndY.get(i), majorTickPaint);
		}
		
		// draw major ticks' labels
		textCenter = center.y - innerRadius + textAscent + dialPadding;
		size = majorTickAngles.size();
		
		for (i = 0; i < size; i++)
		{
			tickAngle = (Double)majorTickAngles.get(i);
			
			// rotate around the center the number of degrees corresponding to the current label being drawn
			canvas.save();
			canvas.rotate((float) Math.toDegrees(tickAngle) - 90, center.x, center.y);
			
			String tickText = (String) majorTickLabels.get(i);
			labelWidth = textPaint.measureText(tickText) / 2;
			
			canvas.drawText(tickText, center.x - labelWidth, textCenter, textPaint);
			
			// restore rotated canvas
			canvas.restore();
		}
		
		// draw minor ticks
		size = minorTickStartX.size();
		
		for (i = 0; i < size; i++)
		{
			canvas.drawLine((Float)minorTickStartX.get(i), (Float)minorTickStartY.get(i), (Float)minorTickEndX.get(i), (Float)minorTickEndY.get(i), minorTickPaint);
		}

		// draw medium ticks
		size = mediumTickStartX.size();
		
		for (i = 0; i < size; i++)
		{
			canvas.drawLine((Float)mediumTickStartX.get(i), (Float)mediumTickStartY.get(i), (Float)mediumTickEndX.get(i), (Float)mediumTickEndY.get(i), minorTickPaint);
		}
		
		// draw gauge's label directly under the gauge's center
		if (errorCode == 0)
		{
			canvas.drawText(labelText, labelPosition.x, labelPosition.y, labelPaint);
		}
		
		// draw needle
		if (pointerVisible)
		{
			// This offset is given in the rotated frame; turned back by pointerAngle it is always
			// (0.707, 0.707) × pointerLength on screen. The shadow therefore falls down and right
			// at every needle angle.
			needleLen = pointerLength;
			dx = (float) (Math.sin(Math.toRadians(pointerAngle + 45)) * needleLen); // shadow offset
			dy = (float) (needleLen * Math.cos(Math.toRadians(pointerAngle + 45))); // shadow offset
			canvas.save();
			canvas.rotate((float) pointerAngle, center.x, center.y);
			canvas.translate(dx, dy);
			
			// shadow
			for (i = 0; i < 8; i++)
			{
				// Eight translucent copies step from the full offset back toward the needle,
				// stacking into a shadow that darkens near it. The translation ends at zero, where
				// the needle itself is drawn.
				canvas.drawPath(pointerPath, shadowPaint);	
				canvas.translate(-dx / 8, -dy / 8);
			}
			
			canvas.drawPath(pointerPath, pointerPaint);
			canvas.restore();
		}
		
		// draw error message instead
		if (errorCode != 0)
		{
			String text = String.format(Locale.getDefault(), "%s %d", context.getString(R.string.error_prefix_name), errorCode);

			labelWidth = labelPaint.measureText(text);
			canvas.drawText(text, center.x - labelWidth / 2, center.y, labelPaint);
			
		}
	}

	// draws the colored arcs defining sector colors and sizes
	protected void drawSectors(Canvas canvas)
	{
		// Empty until computeScale reaches its arc step; clearTicks empties it again.
		if (arcBounds.isEmpty())
		{
			return;
		}
		
		// Fully transparent colours (alpha 0) skip their arc.
		if ((sector1Color & 0xff000000) != 0)
		{
			canvas.drawArc(arcBounds, arcStartAngle1, arcSweep1, false, sector1Paint);
		}
		
		if ((sector2Color & 0xff000000) != 0)
		{
			canvas.drawArc(arcBounds, arcStartAngle2, arcSweep2, false, sector2Paint);
		}
		
		if ((sector3Color & 0xff000000) != 0)
		{
			canvas.drawArc(arcBounds, arcStartAngle3, arcSweep3, false, sector3Paint);
		}
	}
	
	// called after size changes
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		
		// schedule a scale redraw if new size is valid
		if (w > 0)
		{
			scheduleRedraw();
		}
	}

	@Override
	public void onResume() {
		
		// Hides the needle until a fresh value arrives; forceRedraw makes that value repaint even
		// if it equals the old one.
		pointerVisible = false;
		forceRedraw = true;
		invalidate();
	}

	// shows the test value on the gauge
	@Override
	public void onAttach() {
		
		currentValue = gaugeTestValue / connection.divider;
		errorCode = 0;
		pointerVisible = true;
		
		// Only moves the pointer if the scale already exists; otherwise the scale is rebuilt
		// first.
		if (valueUpdatePending)
		{
			updatePointerAngle();
			invalidate();
		}
		else
		{
			scheduleRedraw();
		}
	}

	@Override
	public String getClassName() {
		return context.getString(R.string.circulargauge_class_name);
	}	
	
	@Override
	public ControlState getConnectionData() {
		return connection;
	}	
	
	@Override
	public int getIcon()
	{
		return R.drawable.ic_control_circular_gauge;
	}

	@Override
	public int getMaximumSize() {
		
		return 600;
	}

	@Override
	public String getClassNameHelp()
	{
		return context.getString(R.string.gauge_newcontrol_help);		
	}

	@Override
	public boolean isDraggable() {
		return true;
	}
	
	@Override
	public int getPropGroupCount() {
		
		// Groups 0 and 1 come from the superclass; 2 to 5 are handled in getGroupName and
		// createPropertyView.
		return 6;
	}

	@Override
	public String getGroupName(int which)
	{
		if (which == 2)
		{
			return getContext().getString(R.string.linkedvalue_group_name);
			
		}
		else if (which == 3)
		{
			return getContext().getString(R.string.scale_group_name);
			
		}
		else if (which == 4)
		{
			return getContext().getString(R.string.scale_label_group_name);
			
		}
		else if (which == 5)
		{
			return getContext().getString(R.string.scale_sectors_group_name);
			
		}
		else
		{
			return super.getGroupName(which);
		}	
	}	
	
	@Override
	public int getPropGroupToExpand()
	{
		// last edited group, or the scale group by default
		return (lastPropGroupEdited != -1) ? lastPropGroupEdited : 3;
	}	

	@Override
	public void setLastPropGroupEdited(int group)
	{
		lastPropGroupEdited = group;
	}
	
	// build the view for the indicated index
	@Override
	public View createPropertyView(final int index, final Activity activity) {
		
		if (index == 2) { // connection
			return panelFragment.createLinkedValueView(connection, this, activity, index, true, null);
		}		
		
		if (index == 3) { // gauge
			
			return inflateGaugePanel(activity, index);			
		}

		if (index == 4) { // label
			
			return inflateLabelPanel(activity, index);			
		}
		
		if (index == 5) { // sectors
			
			return inflateSectorsPanel(activity, index);			
		}
		
		// return parent values
		return super.createPropertyView(index, activity);
	}

	/**
	 * Label group (index 4): fills the fields from the current label settings and wires their
	 * change, save and undo listeners.
	 */
	protected View inflateLabelPanel(final Activity activity, final int index)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View view;
		LabelPanelCallback notifier;
		Button btnUndo;
		TextView txtTextColor;
		TextView txtTextColorHelp;
		TextView txtLabelColor;
		EditText inpTextSize;
		EditText txtLabelName;
		Spinner spiTypeface;
		ChangeNotifier handler;
		ColorPickerClickListener2 listener2;
		
		view = inflater.inflate(R.layout.propscalelabel_child, null);

		// label
		txtLabelName = (EditText) view.findViewById(R.id.inpLabelText);
		spiTypeface = (Spinner) view.findViewById(R.id.spiTypeface);
		txtLabelColor = (TextView) view.findViewById(R.id.txtTextColor);
		txtTextColorHelp = (TextView) view.findViewById(R.id.txtTextColorHelp);
		txtTextColor = (TextView) view.findViewById(R.id.vwTextColor);
		inpTextSize = (EditText) view.findViewById(R.id.inpTextSize);
		btnUndo = (Button) view.findViewById(R.id.btnUndoScaleLabel);

		// initialize controls with current values
		handler = new ScaleLabelStateTracker(this, txtLabelName, spiTypeface, txtTextColor, inpTextSize, btnUndo);
		
		txtLabelName.setText(labelText);
		spiTypeface.setAdapter(TypefaceRegistry.createAdapter(activity));
		TypefaceRegistry.selectTypeface(spiTypeface, labelTypefaceIndex);
		txtTextColor.setBackgroundColor(labelColor);
		inpTextSize.setText(String.format(Locale.UK, "%d", labelTextSize)); 
		
		// initialize the save button.
		handler.markSaved();
		
		listener2 = new ColorPickerClickListener2(this, txtTextColor, activity, new GaugeColorListener(this, txtTextColor, handler));
		txtLabelColor.setOnClickListener(listener2);
		txtTextColorHelp.setOnClickListener(listener2);
		txtTextColor.setOnClickListener(listener2);
		
		// save button
		notifier = new LabelPanelCallback(this, btnUndo, inpTextSize, activity, txtLabelName, spiTypeface, txtTextColor, handler);
		
		registerListener(index, notifier);
		
		// spinner event
		spiTypeface.setOnItemSelectedListener(new LabelTypefaceSelectedListener(this, handler));
		
		// TextView content event for control fields
		TextWatcher textWatcher = new TextChangeWatcher(handler);
		inpTextSize.addTextChangedListener(textWatcher);
		txtLabelName.addTextChangedListener(textWatcher);
		
		// undo button
		btnUndo.setOnClickListener(new ResetFormClickListener3(this, txtLabelName, spiTypeface, activity, txtTextColor, inpTextSize, handler));

		return view;		
		}

	/**
	 * Scale group (index 3): limits, divider, test value, typeface, text and pointer colours, and
	 * the writable flag.
	 */
	protected View inflateGaugePanel(final Activity activity, final int index)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View view;
		EditText txtLimitHigh;
		EditText txtLimitLow;
		TextView txtScaleTextColor;
		TextView txtScaleTextColorHelp;
		TextView txtScaleTextColor_1;
		EditText inpTextSize;
		EditText inpDivider;
		EditText inpGaugeTestValue;
		Button btnUndoGauge;
		Spinner spinner;
		ChangeNotifier handler;
		GraphSettingsSaveListener notifier;
		TextView txtPointerColor; // view
		TextView txtPointerColorHelp; 
		TextView cmdPointerColorSample;
		CheckBox chkWritable; // checkbox
		TextView txtWritable; // label
		TextView txtWritableHelp;
		
		view = inflater.inflate(R.layout.propgauge_child, null);

		// upper limit
		txtLimitHigh = view.findViewById(R.id.inpHighLimit);
		txtLimitLow = view.findViewById(R.id.inpLowLimit);
		inpDivider = view.findViewById(R.id.inpDivider);
		inpGaugeTestValue = view.findViewById(R.id.inpGaugeTestValue);
		spinner = view.findViewById(R.id.spiTypeface);
		txtScaleTextColor = view.findViewById(R.id.txtScaleTextColor);
		txtScaleTextColorHelp = view.findViewById(R.id.txtScaleTextColorHelp);
		txtScaleTextColor_1 = view.findViewById(R.id.vwScaleTextColor);
		inpTextSize = view.findViewById(R.id.inpTextSize);
		btnUndoGauge = view.findViewById(R.id.btnUndoGauge);
		txtPointerColor = view.findViewById(R.id.txtPointerColor);
		txtPointerColorHelp = view.findViewById(R.id.txtPointerColorHelp);
		cmdPointerColorSample = view.findViewById(R.id.vwPointerColor);
		chkWritable = view.findViewById(R.id.chkWritable);
		txtWritable = view.findViewById(R.id.txtWritable);
		txtWritableHelp = view.findViewById(R.id.txtWritableHelp);

		// initialize controls with current values
		handler = new ColorSettingsState(this, txtLimitHigh, txtLimitLow, inpDivider, inpGaugeTestValue, spinner, txtScaleTextColor_1, inpTextSize, cmdPointerColorSample, chkWritable, btnUndoGauge);
		
		txtLimitHigh.setText(GalleryImageUtils.formatNumber(upperLimit));
		txtLimitLow.setText(GalleryImageUtils.formatNumber(lowerLimit));
		inpDivider.setText(GalleryImageUtils.formatNumber(connection.divider));
		inpGaugeTestValue.setText(GalleryImageUtils.formatNumber(gaugeTestValue));
		spinner.setAdapter(TypefaceRegistry.createAdapter(activity));
		TypefaceRegistry.selectTypeface(spinner, typefaceIndex);
		txtScaleTextColor_1.setBackgroundColor(textColor);
		inpTextSize.setText(String.format(Locale.UK, "%d", textSize));
		cmdPointerColorSample.setBackgroundColor(pointerPaint.getColor());
		chkWritable.setChecked(connection.writable);
		
		// initialize the save button.
		handler.markSaved();

		// checkbox
		CheckBoxClickProxy3 clickProxyWrite = new CheckBoxClickProxy3(this, chkWritable);
		txtWritable.setOnClickListener(clickProxyWrite);
		txtWritableHelp.setOnClickListener(clickProxyWrite);
		
		// label color value
		ColorPickClickListener2 colorListener = new ColorPickClickListener2(this, txtScaleTextColor_1, activity, new ColorPickListener2(this, txtScaleTextColor_1, handler));
		txtScaleTextColor.setOnClickListener(colorListener);
		txtScaleTextColorHelp.setOnClickListener(colorListener);
		txtScaleTextColor_1.setOnClickListener(colorListener);
		
		// pointer color values
		ColorPreviewClickListener pointerColorListener = new ColorPreviewClickListener(this, cmdPointerColorSample, activity, new ColorPickListener3(this, cmdPointerColorSample, handler));
		txtPointerColor.setOnClickListener(pointerColorListener);
		txtPointerColorHelp.setOnClickListener(pointerColorListener);
		cmdPointerColorSample.setOnClickListener(pointerColorListener);
		
		// checkbox events
		chkWritable.setOnCheckedChangeListener(new OwnerCheckListener(this, handler));
		
		notifier = new GraphSettingsSaveListener(this, btnUndoGauge, inpTextSize, txtLimitHigh, txtLimitLow, inpDivider, inpGaugeTestValue, activity, spinner, txtScaleTextColor_1, cmdPointerColorSample, chkWritable, handler);
		registerListener(index, notifier);
		
		// spinner event
		spinner.setOnItemSelectedListener(new ItemSelectedListener(this, handler));
		
		// TextView content event for control fields
		TextWatcher textWatcher = new TextChangeWatcher(handler);
		inpTextSize.addTextChangedListener(textWatcher);
		txtLimitHigh.addTextChangedListener(textWatcher);
		txtLimitLow.addTextChangedListener(textWatcher);
		inpDivider.addTextChangedListener(textWatcher);
		inpGaugeTestValue.addTextChangedListener(textWatcher);

		// undo button
		btnUndoGauge.setOnClickListener(new FieldsRefreshListener(this, txtLimitHigh, txtLimitLow, inpDivider, inpGaugeTestValue, spinner, activity, txtScaleTextColor_1, inpTextSize, cmdPointerColorSample, chkWritable, handler));

		return view;		
		}

	/**
	 * Sectors group (index 5): the two sector ends and the three sector colours.
	 */
	private View inflateSectorsPanel(final Activity activity, final int index)
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		View view;
		EditText txtSectorValue1; // end of the first sector
		EditText txtSectorValue2; // end of the second sector
		TextView txtSectorColor1;
		TextView txtSectorColor2;
		TextView txtSectorColor3;
		TextView txtSectorColor1Help;
		TextView txtSectorColor2Help;
		TextView txtSectorColor3Help;
		TextView cmdSectorColorSample1; // label to view the preview colors
		TextView cmdSectorColorSample2;
		TextView cmdSectorColorSample3;		
		Button btnUndoScaleSectors;
		ChangeNotifier handler;
		SectorColor2PickCallback callback1;
		SectorColor2PickCallback callback2;
		ColorSwatchListener callback3;
		
		view = inflater.inflate(R.layout.propscalesectors_child, null);

		// scale Sectors widgets
		txtSectorValue1 = (EditText) view.findViewById(R.id.inpSectorEnd1);
		txtSectorValue2 = (EditText) view.findViewById(R.id.inpSectorEnd2);

		txtSectorColor1 = (TextView) view.findViewById(R.id.txtSectorColor1);
		txtSectorColor2 = (TextView) view.findViewById(R.id.txtSectorColor2);
		txtSectorColor3 = (TextView) view.findViewById(R.id.txtSectorColor3);
		txtSectorColor1Help = (TextView) view.findViewById(R.id.txtSectorColor1Help);
		txtSectorColor2Help = (TextView) view.findViewById(R.id.txtSectorColor2Help);
		txtSectorColor3Help = (TextView) view.findViewById(R.id.txtSectorColor3Help);

		cmdSectorColorSample1 = (TextView) view.findViewById(R.id.vwSectorColor1);
		cmdSectorColorSample2 = (TextView) view.findViewById(R.id.vwSectorColor2);
		cmdSectorColorSample3 = (TextView) view.findViewById(R.id.vwSectorColor3);

		btnUndoScaleSectors = (Button) view.findViewById(R.id.btnUndoScaleSectors);
		
		// change notifications for the undo button
		handler = new FormChangeWatcher2(this, txtSectorValue1, txtSectorValue2, cmdSectorColorSample1, cmdSectorColorSample2, cmdSectorColorSample3, btnUndoScaleSectors);
		
		// initialize controls with current values
		txtSectorValue1.setText(GalleryImageUtils.formatNumber(sector1End));
		txtSectorValue2.setText(GalleryImageUtils.formatNumber(sector2End));
		cmdSectorColorSample1.setBackgroundColor(sector1Color);
		cmdSectorColorSample2.setBackgroundColor(sector2Color);
		cmdSectorColorSample3.setBackgroundColor(sector3Color);
		handler.markSaved();

		// color button events
		callback1 = new SectorColor2PickCallback(this, cmdSectorColorSample1, handler);
		SectorColor1ClickListener colorListener1 = new SectorColor1ClickListener(this, cmdSectorColorSample1, activity, callback1);
		txtSectorColor1.setOnClickListener(colorListener1);
		txtSectorColor1Help.setOnClickListener(colorListener1);
		cmdSectorColorSample1.setOnClickListener(colorListener1);
		
		// color button events
		callback2 = new SectorColor2PickCallback(this, cmdSectorColorSample2, handler);
		ColorPickClickListener5 colorListener2 = new ColorPickClickListener5(this, cmdSectorColorSample2, activity, callback2);
		txtSectorColor2.setOnClickListener(colorListener2);
		txtSectorColor2Help.setOnClickListener(colorListener2);
		cmdSectorColorSample2.setOnClickListener(colorListener2);

		// color button events
		callback3 = new ColorSwatchListener(this, cmdSectorColorSample3, handler);
		SwatchColorPickListener colorListener3 = new SwatchColorPickListener(this, cmdSectorColorSample3, activity, callback3);
		txtSectorColor3.setOnClickListener(colorListener3);
		txtSectorColor3Help.setOnClickListener(colorListener3);
		cmdSectorColorSample3.setOnClickListener(colorListener3);
		
		// save button and related events
		SectorApplyCallback notifier = new SectorApplyCallback(this, btnUndoScaleSectors, txtSectorValue1, txtSectorValue2, activity, cmdSectorColorSample1, cmdSectorColorSample2, cmdSectorColorSample3, handler);
		TextWatcher textWatcher;
		
		registerListener(index, notifier);
		
		// TextView content event for control fields
		textWatcher = new TextChangeWatcher(handler);
		txtSectorValue1.addTextChangedListener(textWatcher);
		txtSectorValue2.addTextChangedListener(textWatcher);
		
		// undo button
		btnUndoScaleSectors.setOnClickListener(new RestoreDefaultsClickListener(this, txtSectorValue1, txtSectorValue2, cmdSectorColorSample1, cmdSectorColorSample2, cmdSectorColorSample3, handler));

		return view;
	}
	

	@Override
	public void saveState(JSONObject state, boolean full) {
		
		super.saveState(state, full);
		
		// connection
		panelFragment.writeConnectionData(connection, state);
		
		// add new properties
		try  {
			// Keys must match those read in loadState. JSONObject.put rejects NaN and infinite
			// doubles with JSONException, and the empty catch then drops every key after the
			// failing one.
			state.put("scaleupperlimit", upperLimit);
			state.put("scalelowerlimit", lowerLimit);
			state.put("typeface", typefaceIndex);
			state.put("textsize", textSize);
			state.put("scaletextlinecolor", textColor);
			
			state.put("scalesector1end", sector1End);
			state.put("scalesector2end", sector2End);
			
			state.put("scalesector1color", sector1Color);
			state.put("scalesector2color", sector2Color);
			state.put("scalesector3color", sector3Color);
			
			state.put("scalelabeltext", labelText);
			state.put("scalelabeltypeface", labelTypefaceIndex);
			state.put("scalelabeltextsize", labelTextSize);
			state.put("scalelabeltextcolor", labelColor);
			
			state.put("gaugedivider", connection.divider);
			state.put("gaugetestvalue", gaugeTestValue);
			state.put("gaugepointercolor", pointerPaint.getColor());
			state.put("writable", connection.writable);
		} 
		catch (JSONException e) { }
	}
}
