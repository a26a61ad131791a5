/*
 * Draws a scrolling time-trend chart for one or more channels whose values come from connection
 * devices, and builds the three property editor panels for it. Settings travel as JSON through
 * loadState and saveState, while samples live per channel in paired value/timestamp arrays that
 * saveData writes to, and loadData reads from, a binary file in the app's files directory keyed by
 * uniqueId. attachHandler groups each channel's request state per connection in connectionBuffers,
 * dispatchBuffers schedules those reads, and onDataReceived appends the answers and invalidates
 * once a full round has arrived. layoutScale turns the limits, duration and view size into lists
 * of line, tick, label and legend coordinates that onDraw replays. buildPaths turns samples into
 * Path segments, which onDraw draws inside plotRect, each shifted left by its series' offset.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropGroupsEditor extends ResizableControlView {
	/**
	 * Static, so it is shared by every instance. It holds -1 until a group is edited, and
	 * getPropGroupToExpand then falls back to the channels group.
	 */
	private static int lastPropGroupEdited = -1;
    /**
     * Counts each channel that attachHandler could attach to a connection, so one connection
     * serving two channels adds two. onDataReceived waits for this many responses before it
     * redraws.
     */
    private int connectionCount;
    /**
     * Responses received since the last dispatchBuffers call, which resets it to zero.
     */
    private int responseCount;
	/**
	 * Only these three group indices get their own views and names here; every other index goes to
	 * the superclass.
	 */
	private final static int PROP_GROUP_TREND = 2, PROP_GROUP_CHANNELS = 3, PROP_GROUP_SCALE_LABEL = 4;
	/**
	 * Y-axis range in data units. If upperLimit is below lowerLimit, layoutScale lays the axis out
	 * reversed. If they are equal, layoutScale returns before producing any lines.
	 */
	double upperLimit, lowerLimit;
	/**
	 * Pixel height of the plot area, set by layoutScale.
	 */
	private float scaleHeight;
	/**
	 * Horizontal room kept on the left for the rotated scale label. It is zero when the label text
	 * is empty.
	 */
	private float labelWidth;
	String scaleLabelText;	
	final TextPaint scalePaint = new TextPaint();
	final Paint gridPaint = new Paint();
	final Paint tickPaint = new Paint();
	/**
	 * Cap on minor divisions across the whole axis. layoutScale also limits them to about one per
	 * 16 dp of scale height.
	 */
	private final static int MAX_MINOR_GRID_DIVISIONS = 75;
	/**
	 * divisions is the number of minor steps per major step. yDecimals and xDecimals are the
	 * digits after the point in the axis labels.
	 */
	private int divisions = 1, yDecimals, xDecimals;
	/**
	 * Step bases for the main axis gridlines
	 */
	private final double[] majorSteps = new double[] { 5,  2.5, 2, 1 };
	/**
	 * Step bases for the secondary Y axis gridlines
	 */
	private final double[] minorSteps = new double[] { 5,  2.5, 2, 1 };
	/**
	 * Like the other spacing fields, this is set in zoomed pixels by updateMetrics.
	 */
	private float padding;
	/**
	 * Data values of the major Y lines. The list runs in step with yGridValues, and yLabels is
	 * built from it in the same order.
	 */
	private final ArrayList yTickValues = new ArrayList<Double>();
	private final ArrayList yLabels = new ArrayList<String>();
	/**
	 * Text sizes are in dp and are converted with dpToZoomedPx before they reach a paint.
	 */
	int scaleTextSize = 20, typefaceIndex = 100;
	Typeface typeface = (Typeface) ((FontEntry) TypefaceRegistry.getEntries().get(0)).getTypeface();
	int channelCount;
	int scaleTextColor = 0xff000000;
	int scaleLineColor = 0xff888888;
    private float gap, bottomMargin;
	/**
	 * Line endpoints filled by layoutScale and replayed by onDraw. yLabel/yGrid hold the major Y
	 * lines, hGrid the minor tick lines and vGrid the minor gridlines. Each layoutScale loop
	 * appends to all four lists of a group together, so lists of one group always have equal
	 * length.
	 */
	private final ArrayList yLabelX = new ArrayList<Float>(), 
			yLabelY = new ArrayList<Float>(),
			yGridEndX = new ArrayList<Float>(),
			yGridY = new ArrayList<Float>(),
			hGridStartX = new ArrayList<Float>(),
			hGridStartY = new ArrayList<Float>(),
			hGridEndX = new ArrayList<Float>(),
			hGridEndY = new ArrayList<Float>(),
			vGridStartX = new ArrayList<Float>(),
			vGridStartY = new ArrayList<Float>(),
			vGridEndX = new ArrayList<Float>(),
			vGridEndY = new ArrayList<Float>();
	private final RectF bounds = new RectF();
	/**
	 * Legend positions, filled only when some channel label has a measurable width. onDraw puts
	 * the text at the box coordinates and the colour stroke at the text coordinates.
	 */
	private final ArrayList legendBoxX = new ArrayList<Float>(),
			legendBoxY = new ArrayList<Float>(),
			legendTextX = new ArrayList<Float>(),
			legendTextY = new ArrayList<Float>();
	private float margin;
	int scaleLabelColor = 0xff000000;
	int scaleLabelTextSize = 20, scaleLabelTypefaceIndex = 100;
	Typeface scaleLabelTypeface = (Typeface) ((FontEntry) TypefaceRegistry.getEntries().get(0)).getTypeface();
	final TextPaint scaleLabelPaint = new TextPaint();
	/**
	 * Anchor of the scale label. onDraw rotates the canvas by -90 degrees around this point.
	 */
	private final PointF scaleLabelPos = new PointF();
	private final Paint trendPaint = new Paint();
	/**
	 * While false, buildPaths returns without work. restartCalculation clears it.
	 */
	boolean running = false;
	private final Handler redrawHandler = new Handler();
	/**
	 * Posted 150 ms after restartCalculation.
	 */
	private final Runnable redrawTask = new ResetViewTask(this);
	/**
	 * Trend span in minutes: the code multiplies it by 60000 to get milliseconds, and the x labels
	 * carry a minute mark.
	 */
	int trendDuration = 60;
	private final ArrayList yGridValues = new ArrayList<Double>();
	private final ArrayList yMinorGridValues = new ArrayList<Double>();
	private final ArrayList yMinorTicks = new ArrayList<Double>();
	private final ArrayList xGridValues = new ArrayList<Double>();
	private final ArrayList xGridPositions = new ArrayList<Double>();
	private final ArrayList xLabels = new ArrayList<String>();
	private final ArrayList xTickX = new ArrayList<Float>(), 
			xTickY = new ArrayList<Float>(),
			xLabelX = new ArrayList<Float>(), 
			xLabelY = new ArrayList<Float>();
	/**
	 * Channel order here is the order of legend rows, saved JSON entries and the records in the
	 * sample file.
	 */
	final ArrayList<SampleSeries> channels = new ArrayList<SampleSeries>();
	/**
	 * Set when a full round of responses has arrived. buildPaths measures offsets against it.
	 */
	private long lastUpdateTime;
    boolean inBackground = false;
	private float tickLength;
	private float textAscent;
	private View.OnClickListener moveUpListener = null, moveDownListener = null;
	/**
	 * Set at the end of layoutScale. Trend paths are clipped to it, and their coordinates are
	 * computed from it.
	 */
	private final RectF plotRect = new RectF();
	/**
	 * Lower bound for the power-of-ten searches in layoutScale, so those loops end even for tiny
	 * ranges.
	 */
	private final static int EXPONENT_MIN = -10;
	private boolean needsRedraw = true;
	final Handler updateHandler = new Handler();
    /**
     * in milliseconds
     */
    int updatePeriod = 3000;
	private final Runnable updateTask = new PeriodicUpdater(this);
	/**
	 * True only after attachHandler found at least one connection. onDataReceived ignores data
	 * while it is false.
	 */
	private boolean awaitingData = false;
	/**
	 * Names the sample file "TFR_" + uniqueId. A random UUID replaces it on a square change, on
	 * defaults, or when loadState finds none.
	 */
	private String uniqueId = "";
	boolean paused = false;
	SuppApplication suppApp = SuppApplication.getInstance();
	/**
	 * Set by onHidden after the sample arrays are released. buildPaths, onDataReceived and onDraw
	 * check it so they never touch those arrays.
	 */
	private boolean disposed = false;
	/**
	 * After more than BUFFER_INVERT_INTERVAL writes, addSample drops samples older than the trend
	 * span. Buffers grow by BUFFER_SIZE_EXPAND_AMMOUNT slots when they are close to full.
	 */
	private final static int BUFFER_INVERT_INTERVAL = 200, BUFFER_SIZE_EXPAND_AMMOUNT = 1000;
	/**
	 * Milliseconds between saveData calls made from dispatchBuffers. computeRefreshInterval
	 * replaces the starting value.
	 */
	private int refreshInterval = 120000;
	private long nextRefreshTime = System.currentTimeMillis() + refreshInterval;
	/**
	 * Maps each connection to the request states of the channels read through it. While the map
	 * has entries, attachHandler returns at once.
	 */
	private Map connectionBuffers = new HashMap<ConnectionDevice, ArrayList<ControlState>>();
	
	public PropGroupsEditor(Context context, AppState parent) {
		super(context, parent);
		// Trend paths are stroked, never filled, so an open polyline does not close into a shape.
		trendPaint.setStyle(Paint.Style.STROKE);
	}
	
	/**
	 * Arrays.copyOf keeps the existing entries and pads new slots with zeros. Both arrays get the
	 * same capacity, so each index still pairs a value with its timestamp.
	 */
	private void resizeBuffer(SampleSeries series, int newCapacity) {
		series.values = Arrays.copyOf(series.values, newCapacity);
		series.timestamps = Arrays.copyOf(series.timestamps, newCapacity);
		series.capacity = newCapacity;
	}
	
	/**
	 * Reads the file written by saveData back into the channel buffers. A missing or short file
	 * throws, the error is printed, and the channels read so far keep their data. Each series that
	 * is read starts again at readIndex 0.
	 */
	final void loadData() {
		String fileName = "TFR_" + uniqueId;
		FileInputStream fileInputStream = null;
		try {
			fileInputStream = new FileInputStream(panelFragment.getActivity().getFilesDir() + File.separator + fileName);
			// available() is taken as the file length, so the whole file is read into one buffer
			// by a single channel read.
			ByteBuffer byteBuffer = ByteBuffer.allocate(fileInputStream.available());
			FileChannel fileChannel = fileInputStream.getChannel();
			fileChannel.read(byteBuffer);
			byteBuffer.position();
			// Flip makes the reads below start at byte 0 and stop at the number of bytes read.
			byteBuffer.flip();
			SampleSeries series;
			int seriesCount;
			double value;
			long timestamp, minTime;
			boolean firstValue;
			// Cut-off for old samples. For a 60-minute trend it is now minus 3,600,000 ms.
			minTime = System.currentTimeMillis() - trendDuration * 60000;
			seriesCount = byteBuffer.getInt();
			// Stored series beyond the current channel count are not read. If fewer were stored,
			// the remaining channels keep whatever they already hold.
			seriesCount = Math.min(seriesCount, channels.size());
			for (int i = 0; i < seriesCount; i++) {
				series = (SampleSeries)channels.get(i);
				int recordCount = byteBuffer.getInt();
				firstValue = true;
				series.readIndex = 0;
				for (int j = 0; j < recordCount; j++) {
					value = byteBuffer.getDouble();
					timestamp = byteBuffer.getLong();
					// samples older than the trend duration are skipped until the first recent one
					if (firstValue && timestamp < minTime) {
						continue;
					}
					// Once one recent sample is kept, every later sample in that series is kept
					// too, because timestamps are only compared while firstValue is true.
					firstValue = false;
					series.values[series.readIndex] = value;
					series.timestamps[series.readIndex] = timestamp;
					series.readIndex++;
					// Grows by 5000 slots while a few slots are still free, so the next write
					// never reaches the end of the arrays.
					if (series.readIndex > series.capacity - 5) {
						resizeBuffer(series, series.capacity + 5000);
					}
				}
			}
			fileChannel.close();
			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception ignored) {
				}
			}
		}
		if (channels.size() > 0) {
			int firstCount = ((SampleSeries)channels.get(0)).readIndex;
		}
	}

	/**
	 * Rebuilds or extends the paths of every channel, but only when a redraw was flagged by new
	 * data or a size change.
	 */
	private void updatePaths() {
		if (!needsRedraw) {
			return;
        }
		SampleSeries sampleSeries;
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			sampleSeries = (SampleSeries)iterator.next();
			buildPaths(sampleSeries);
		}
		needsRedraw = true;
	}

	/**
	 * Turns stored samples into Paths in plot pixels, measured from series.lastTimestamp, which
	 * sits at plotRect.right. For example, with 60 minutes and a 600 px plot, a sample 30 minutes
	 * older than lastTimestamp lands 300 px left of the right edge. It does a full rebuild when
	 * there are no paths yet or when more than half the span has passed since lastTimestamp.
	 * Otherwise it only appends the visibleCount newest samples. Double.MIN_VALUE entries are gaps
	 * that start a new Path.
	 */
	private void buildPaths(SampleSeries series) {
		if (!running || disposed) {
			return;
        }
		int start;
		float x, y;
		boolean firstSample;
		Path samplePath;
		float plotWidth, plotHeight, yRange, durationMs;
		long offsetMs;
		offsetMs = trendDuration * 60000;
		durationMs = offsetMs;
		// Offset that onDraw uses to slide existing paths left as time moves past lastTimestamp.
		// With 600 px and 60 minutes, 6 minutes of drift give 60 px.
		series.offset = (lastUpdateTime - series.lastTimestamp) * plotRect.width() / durationMs;
		plotWidth = plotRect.width();
		plotHeight = plotRect.height();
		yRange = (float)(upperLimit - lowerLimit);
		if (series.pendingSamples.isEmpty() || lastUpdateTime > series.lastTimestamp + offsetMs / 2) {
			// rebuild all paths from the first stored sample
			clearPaths(series);
			series.lastTimestamp = lastUpdateTime;
			// lastTimestamp now equals lastUpdateTime, so the recomputed offset is zero for the
			// fresh paths.
			series.offset = (lastUpdateTime - series.lastTimestamp) * plotRect.width() / durationMs;
			start = 0;
		} else {
			// Starts at the first sample added since the last build. visibleCount is reset to zero
			// at the end of this method.
			start = series.readIndex - series.visibleCount;
		}
        for (int i = start; i < series.readIndex; i++) {
        	firstSample = (i == 0);
            double[] buffer = series.values;
            double sample = buffer[i];
            long timestamp = series.timestamps[i];
            if (sample == Double.MIN_VALUE) {
                continue;
            }
            // Coordinates are truncated to whole pixels, so consecutive samples in the same pixel
            // compare equal and add no extra line segment.
            x = (int)(plotRect.right - (series.lastTimestamp - timestamp) * plotWidth / durationMs);
            y = (int)(plotRect.bottom - (sample - lowerLimit) * plotHeight / yRange);
            // A sample continues the last Path only if it is not the first stored sample and the
            // one before it is not a gap. Otherwise it opens a new Path with moveTo.
            if (!firstSample && buffer[i - 1] != Double.MIN_VALUE) {
            	samplePath = (Path)series.pendingSamples.getLast();
                // minValue and maxValue hold the last x and y drawn in this series, not data
                // extremes, so repeated points are skipped.
                if (x != series.minValue || y != series.maxValue) {
                    samplePath.lineTo(x, y);
                    series.minValue = x;
                    series.maxValue = y;
                }
            } else {
            	samplePath = new Path();
            	series.pendingSamples.add(samplePath);
            	samplePath.moveTo(x, y);
            }
        }
        series.visibleCount = 0;
	}

	/**
	 * Clears all layout lists and paths and stops path building. It then posts redrawTask 150 ms
	 * later, removing any pending post first, so a burst of calls ends in a single run.
	 */
	final void restartCalculation() {
		running = false;
		clearScaleData();
		redrawHandler.removeCallbacks(redrawTask);
		redrawHandler.postDelayed(redrawTask, 150);
	}

	/**
	 * Writes a Double.MIN_VALUE marker so buildPaths breaks the line, but only after a stored
	 * sample that is not itself a gap. It counts in visibleCount and writeIndex like a real
	 * sample. It is called from addSample before a value write, and the 10-slot headroom kept
	 * after each write leaves room for both entries.
	 */
	private void appendGap(SampleSeries series) {
		if (series.readIndex > 0 && series.values[series.readIndex - 1] != Double.MIN_VALUE) {
			series.values[series.readIndex] = Double.MIN_VALUE;
			series.timestamps[series.readIndex] = System.currentTimeMillis();
			series.readIndex++;
			series.visibleCount++;
			series.writeIndex++;
		}
	}
	
	/**
	 * Sends one round of read requests. On the way it saves samples to file once nextRefreshTime
	 * has passed. For each connection it reserves a block of consecutive request slots, one per
	 * channel state, and points each slot's data at that state so onDataReceived can match answers
	 * back by identity. Resetting responseCount starts the count for this round.
	 */
	final void dispatchBuffers() {
		if (MainActivity.isUnlicensed()) {
			return;
		}
		long now;
		now = System.currentTimeMillis();
		if (now > nextRefreshTime) {
			saveData();
			nextRefreshTime = now + refreshInterval;
		}
        ArrayList<ControlState> styles;
        for (Iterator iterator = connectionBuffers.entrySet().iterator(); iterator.hasNext();) {
        	Map.Entry entry = (Map.Entry)iterator.next();
        	styles = (ArrayList<ControlState>)entry.getValue();
        	if (styles != null && styles.size() > 0) {
        		int requestIndex;
        		ConnectionDevice connection;
        		requestIndex = AbstractDataView.reserveRequests(styles.size());
        		for (int i = 0; i < styles.size(); i++) {
            		AbstractDataView.getRequest(requestIndex + i).data = (ControlState)styles.get(i);
                }
                connection = (ConnectionDevice)entry.getKey();
                connection.scheduleValues(requestIndex, styles.size(), styles);
            }
        }
        responseCount = 0;
	}

	/**
	 * The save interval is one fiftieth of the trend span but never under 20 s. A 60-minute trend
	 * gives 3,600,000 / 50 = 72,000 ms, and a 10-minute trend gives 12,000 ms, raised to 20,000.
	 */
	final void computeRefreshInterval() {
		refreshInterval = Math.max(20000, trendDuration * 60000 / 50);
    	nextRefreshTime = System.currentTimeMillis() + refreshInterval;
	}

	/**
	 * Stops the periodic update and releases every connection group. A connected channel gets a
	 * refresh request and loses persist-on-pause, unless background mode is on and stopServer is
	 * false.
	 */
	private void stopUpdates(boolean stopServer) {
		awaitingData = false;
        updateHandler.removeCallbacks(updateTask);
        SampleSeries sampleSeries;
        // The update clause runs after each body, so every channel's error count is cleared,
        // including channels without a connection.
        for (Iterator iterator = channels.iterator(); iterator.hasNext(); sampleSeries.droppedCount = 0) {
            sampleSeries = (SampleSeries)iterator.next();
            if (sampleSeries.style.connection != null) {
                if (sampleSeries.style.connection.isConnected() && (!inBackground || stopServer)) {
                	sampleSeries.style.connection.requestRefresh();
                	sampleSeries.style.connection.setConnPersistOnPause(false);
                }
          }
        }
        ArrayList styles;
        for (Iterator iterator = connectionBuffers.entrySet().iterator(); iterator.hasNext();) {
        	styles = (ArrayList)((Map.Entry)iterator.next()).getValue();
            styles.clear();
        }
        // An empty map lets the next attachHandler call rebuild the groups, because that method
        // returns early while entries exist.
        connectionBuffers.clear();
	}

	/**
	 * @return the maximum height the text will use, taken from ascent to descent.
	 */
	private float getTextHeight() {
		Paint.FontMetrics metrics;
		float textHeight;
		metrics = scalePaint.getFontMetrics();
		if (metrics.descent < 0) {
			metrics.descent = -metrics.descent;
		}
		textHeight = -metrics.ascent + metrics.descent;
		textAscent = -metrics.ascent;
		return textHeight;
	}
	
	/**
	 * Wires the move buttons of each row in the channels panel. Child 0 and the last child are not
	 * channel rows, so up is enabled from index 2 on and down is disabled on the row at count
	 * minus 2. Each row shows its own index, so the first channel row reads 1. Rows that lack
	 * either button are skipped.
	 */
	final void setUpDownChannels(LinearLayout channelsLayout) {
		View channelView, channelUpBtn, channelDownBtn;
		TextView channelNumberText;
		View currChannelView;
		for (int i = 0; i < channelsLayout.getChildCount(); i++) {
			currChannelView = channelsLayout.getChildAt(i);
			channelView = currChannelView;
			channelUpBtn = channelView.findViewById(R.id.btnMoveUp);
			channelDownBtn = channelView.findViewById(R.id.btnMoveDown);
			channelNumberText = channelView.findViewById(R.id.txtChannelNumber);
			if (channelUpBtn != null && channelDownBtn != null) {
				channelUpBtn.setTag(channelView);
				channelDownBtn.setTag(channelView);
                channelUpBtn.setOnClickListener(moveUpListener);
                channelDownBtn.setOnClickListener(moveDownListener);
                channelUpBtn.setEnabled(i > 1);
                channelDownBtn.setEnabled(i < channelsLayout.getChildCount() - 2);
                channelNumberText.setText(String.format(Locale.UK, context.getString(R.string.channel_order), i));
            }
        }
	}
	
	/**
	 * Appends one received value to a series. After more than 200 writes, it first shifts out
	 * samples older than the trend span. For example, with 500 stored and 120 too old, the
	 * remaining 380 move to indices 0 to 379. A gap marker goes in when the last sample is older
	 * than max(10 s, 3 update periods). Only a request with status 0 stores a value, divided by
	 * the channel divider.
	 */
	private void addSample(SampleSeries series, ReadWriteRequest request) {
		long now, lastTimestamp;
		now = System.currentTimeMillis();
		lastTimestamp = 0;
        if (series.readIndex > 0) {
        	lastTimestamp = series.timestamps[series.readIndex - 1];
        }
        if (series.writeIndex > BUFFER_INVERT_INTERVAL) {
            // drop the samples that fell out of the trend duration
            long timeThreshold = now - trendDuration * 60000;
            int i = 0;
            while (i < series.readIndex && series.timestamps[i] <= timeThreshold) {
                i++;
            }
            if (i > 0) {
                int j = 0;
                int k = i;
                while (k < series.readIndex) {
                    series.values[j] = series.values[k];
                    series.timestamps[j] = series.timestamps[k];
                    k++;
                    j++;
                }
                series.readIndex -= i;
            }
            series.writeIndex = 0;
        }
        // With the default 3000 ms period the limit is 10,000 ms, and with 5000 ms it is 15,000
        // ms. For an empty series lastTimestamp stays 0, but appendGap writes nothing when
        // readIndex is 0.
        if (now - lastTimestamp > Math.max(10000, updatePeriod * 3)) {
            appendGap(series);
        }
        if (request.status == 0) {
	        series.values[series.readIndex] = request.value / series.style.divider;
	        series.timestamps[series.readIndex] = now;
	        series.readIndex++;
	        series.visibleCount++;
	        series.writeIndex++;
	        // Keeps at least 10 free slots after every write, so a gap plus a value always fit
	        // before the next check.
	        if (series.readIndex > series.capacity - 10) {
	        	resizeBuffer(series, series.capacity + BUFFER_SIZE_EXPAND_AMMOUNT);
	        }
	    }
    }
	
	/**
	 * Computes every axis position from the limits, duration, text metrics and view size, and
	 * appends them to the cleared layout lists. It picks the largest major step whose labels fit
	 * half the scale height, then minor subdivisions, then an x step whose labels fit 60% of the
	 * plot width. It ends by setting plotRect.
	 */
	final void layoutScale() {
		// Refreshes the pixel sizes and textAscent before any of them are used below.
		updateMetrics();
		float availableHeight = getHeight() - borderInset * 2.0F;
		float textHeight = textAscent;
		boolean hasLabel = scaleLabelText.length() > 0;
		labelWidth = 0;
        if (hasLabel) {
        	// The label is drawn rotated, so its width on screen is its text size plus a margin on
        	// each side.
        	labelWidth = margin * 2 + scaleLabelPaint.getTextSize();
        }
		boolean reverse = upperLimit < lowerLimit;
        double range = upperLimit - lowerLimit;
        double absRange = Math.abs(range);
        // With a zero range nothing is laid out, and onDraw stops after the base drawing because
        // yTickValues stays empty.
        if (absRange == 0) {
        	return;
		}
        double scale;
		double step = 1;
		availableHeight -= margin * 2;
		float lineHeight = 1.5F * textHeight;
		// Leaves room under the scale for one row of x labels, at 1.5 times the ascent, plus a
		// tick length.
		scaleHeight = availableHeight - lineHeight - tickLength;
		float maxLabelsHeight = scaleHeight * 0.5F;
		yDecimals = 0;
        boolean done = false;
        // The int cast truncates log10 toward zero, so a range of 100 starts at power 2 and a
        // range of 50 at power 1.
        int scalePower = (int)Math.log10(absRange);
        while (!done && scalePower > EXPONENT_MIN) {
        	for (double mainStep : majorSteps) {
	        	scale = Math.pow(10, scalePower) * mainStep;
				int decimals = -scalePower;
	            if (mainStep == 2.5) {
	                // A 2.5 base needs one more digit, so 0.25 (2.5 times ten to the -1) shows 2
	                // decimals.
	                decimals++;
	            }
	            decimals = Math.max(decimals, 0);
	            // Each candidate step is tried from large to small, and the last one that fits
	            // wins. For a range of 100, a 20 px text height and 150 px allowed: step 20 gives
	            // 5 labels, or 100 px, and fits. Step 10 gives 200 px and stops the search,
	            // leaving step 20.
	            if ((int) (absRange / scale) * textHeight > maxLabelsHeight) {
	                done = true;
	                break;
	            }
	            yDecimals = decimals;
				step = scale;
	        }
	        scalePower--;
        }
        
        double majorStep = Math.abs(step);
        // Minor divisions allowed inside one major step: the axis-wide cap scaled by the major
        // step's share of the range. With 400 px, 16 dp equal to 32 px and step 20 of 100, that is
        // (int)(0.2 * 12) = 2.
        int maxMinorDivisions = (int) (majorStep / absRange 
        		* Math.min((int) (scaleHeight / panelFragment.dpToZoomedPx(16)), MAX_MINOR_GRID_DIVISIONS));
        int minorScalePower = (int)Math.log10(majorStep);
        done = false;
        for (; !done && minorScalePower > EXPONENT_MIN; minorScalePower--) {
            for (double minorStepBase : minorSteps) {
                // Number of minor steps of this size in one major step. Sizes that do not divide
                // the major step within 0.1 are skipped. For step 20: 50 and 25 are skipped, 20
                // gives 1, 10 gives 2, and 5 gives 4, which exceeds 2 and stops with divisions =
                // 2.
                double quant = majorStep / (minorStepBase * Math.pow(10, minorScalePower));
                int intQuant = (int) quant;
                if (Math.abs(quant - intQuant) > 0.1) {
                	continue;
                }
                if (quant > maxMinorDivisions) {
                    done = true;
                    break;
                }
                divisions = intQuant;
            }
        }
        // Pixel distance between minor lines.
        double minorGridStep = scaleHeight * majorStep / absRange / divisions;
        if (reverse) {
        	// A negative step makes the value walk from lowerLimit toward upperLimit when the axis
        	// is reversed.
        	step = -step;
        }
        // A multiple of step at least one step below lowerLimit, so the minor lines above it are
        // also produced. For lower 0 and step 20 it is -20.
        double firstValue = Math.floor((lowerLimit - step) / step) * step;
        // divisors of the division count mark the minor lines drawn across the whole plot
        ArrayList<Integer> previousDivisors = new ArrayList<Integer>();
        int tmpDivisions = divisions;
        int currentDivisor = tmpDivisions % 2;
        while (currentDivisor == 0 && tmpDivisions > 2) {
        	tmpDivisions /= 2;
        	previousDivisors.add(tmpDivisions);
        	currentDivisor = tmpDivisions % 2;
        }
		// Pixel y of lowerLimit, just above the x-label row and its tick.
		double yStart = getHeight() - borderInset - margin - textHeight - tickLength;
		double value = firstValue;
		double yPos, newVal;
        int i = 0;
        while (true) {
	        yPos = yStart - (value - lowerLimit) / range * scaleHeight;
	        // The 0.001 px tolerance keeps lines that fall exactly on the ends of the scale
	        // despite rounding.
	        if (yPos <= yStart + 0.001 && yPos >= yStart - scaleHeight - 0.001) {
	            yGridValues.add(yPos);
	            yTickValues.add(value);
	        }
	        for (int k = 1; k < divisions; k++) {
	            // Minor lines run upward from each major line, one minorGridStep apart.
	            newVal = yPos - k * minorGridStep;
	            if (newVal <= yStart + 0.001 && newVal >= yStart - scaleHeight - 0.001) {
	                boolean isGray = false;
	                for (Integer div : previousDivisors) {
	                    if (k % div == 0) {
	                        isGray = true;
	                        yMinorGridValues.add(newVal);
	                        break;
	                    }
	                }
	                if (!isGray) {
	                    yMinorTicks.add(newVal);
	                }
	            }
	        }
	        // Stops once the value is more than a step past upperLimit, so the last major line and
	        // its minor lines are covered.
	        if (reverse ? (value < upperLimit + step) : (value > upperLimit + step)) {
	        	break;
	        }
	        value = firstValue + i * step;
	        i++;
        }
		 
        // Builds a format such as "%.2f" from the decimal count, turned into its digit character.
        char decimalSpecifier = (char)('0' + yDecimals);
		float maxTickWidth = 0;
		for (Iterator it = yTickValues.iterator(); it.hasNext(); ) {
        	String label = String.format(Locale.getDefault(), "%." + decimalSpecifier + "f", (Double)it.next());
        	yLabels.add(label);
        	maxTickWidth = Math.max(maxTickWidth, scalePaint.measureText(label));
        }
        String tmpQuantStr = String.format(Locale.UK, "%d", trendDuration);
        // Width of the widest x label, the duration itself followed by the minute mark, used as
        // the width of every x label.
        float widths = scalePaint.measureText(tmpQuantStr + "'");
        float dotWidth = scalePaint.measureText(".");
        float numWidth = scalePaint.measureText("0");
		float xChannelsWidth = 0;
		SampleSeries series;
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			series = (SampleSeries)iterator.next();
			xChannelsWidth = Math.max(xChannelsWidth, scalePaint.measureText(series.label));
        }
		float hGap;
		// Right-side room: a legend column when any channel label has a width. Otherwise it is
		// half an x label plus a margin, so the label centred on the right edge still fits.
		if (xChannelsWidth > 0) {
			hGap = padding * 2 + xChannelsWidth + padding + scalePaint.getTextSize() * 2 + gap + borderInset; 
		} else {
			hGap = borderInset + (widths / 2 + margin);
		}
		// Left edge of the plot: border, margin, widest Y label, padding, tick and scale-label
		// room.
		final float xInnerGap = borderInset + margin + maxTickWidth + padding + tickLength + labelWidth;
		float plotWidth = getWidth() - xInnerGap - hGap;
		float maxLabelsWidth = 0.6F * plotWidth;
		int duration = (int)Math.log10(trendDuration);
        double xStep = 1;
        done = false;
        for (; !done && duration > EXPONENT_MIN; duration--) {
            for (double xStepBase : majorSteps) {
                scale = xStepBase * Math.pow(10, duration);
                int xNumDecimals = -duration;
                if (xStepBase == 2.5) {
                    xNumDecimals++;
                }
                xNumDecimals = Math.max(xNumDecimals, 0);
                // Estimated width of all x labels at this step. For 60 minutes: step 10 gives 6
                // labels and step 5 gives 12, and the first estimate over 60% of the plot width
                // ends the search.
                if (((xNumDecimals > 0 ? dotWidth : 0) + widths + xNumDecimals * numWidth) 
                		* (int) (trendDuration / scale) > maxLabelsWidth) {
                    done = true;
                    break;
                }
                xDecimals = xNumDecimals;
                xStep = scale;
            }
        }
        // Decimals widen the x labels, so without a legend the right gap grows by half of the
        // extra characters and the plot width is recomputed.
        if (xDecimals > 0 && xChannelsWidth == 0) {
            hGap += (dotWidth + xDecimals * numWidth) / 2;
            plotWidth = getWidth() - xInnerGap - hGap;
        }
        float plotRight = xInnerGap + plotWidth;
		double xVal = 0;
		double xPixelPos;
        double xEnd;
		int firstDigit = 0;
        while (true) {
        	xEnd = plotRight;
            // X values count minutes back from now: 0 at the right edge and trendDuration at the
            // left edge.
            xPixelPos = xEnd - xVal / trendDuration * plotWidth;
            if (xPixelPos <= xEnd + 0.001 && xPixelPos >= xInnerGap - 0.001) {
                xGridValues.add(xPixelPos);
                xGridPositions.add(xVal);
            }
            if (xVal > trendDuration + xStep) {
            	break;
            }
            firstDigit++;
            xVal = firstDigit * xStep;
        }
		char decimalSpec = (char)('0' + xDecimals);
		for (Iterator iterator = xGridPositions.iterator(); iterator.hasNext();) {
            xLabels.add(String.format(Locale.getDefault(), "%." + decimalSpec + "f", (Double)iterator.next()) + "'");
        }
        // Major and minor Y lines run from just right of the Y labels to the start of the right
        // gap.
        float labelGapStart = borderInset + margin + maxTickWidth + padding + labelWidth;
        float labelGapEnd = getWidth() - hGap;
        float tmpYPos, tmpXPos, tmpXPos2;
        for (Iterator iterator = yGridValues.iterator(); iterator.hasNext();) {
        	tmpYPos = (float)((Double)iterator.next()).doubleValue();
			yLabelX.add(labelGapStart);
			yLabelY.add(tmpYPos);
			yGridEndX.add(labelGapEnd);
			yGridY.add(tmpYPos);
        }
        for (Iterator iterator = yMinorGridValues.iterator(); iterator.hasNext();) {
        	tmpYPos = (float)((Double)iterator.next()).doubleValue();
			vGridStartX.add(labelGapStart);
			vGridStartY.add(tmpYPos);
			vGridEndX.add(labelGapEnd);
			vGridEndY.add(tmpYPos);
        }
        // Minor tick lines start one tick length further right than the other Y lines.
        tmpXPos2 = labelGapStart + tickLength;
        for (Iterator iterator = yMinorTicks.iterator(); iterator.hasNext();) {
        	tmpYPos = (float)((Double)iterator.next()).doubleValue();
			hGridStartX.add(tmpXPos2);
			hGridStartY.add(tmpYPos);
			hGridEndX.add(labelGapEnd);
			hGridEndY.add(tmpYPos);
        }
        float halfText = textHeight / 2;
        // Vertical x lines run from just below the top border down to just above the x-label row.
        float labelGap = borderInset + halfText + margin;
        float stringHeight = getHeight() - borderInset - margin - textHeight - padding;
        for (Iterator iterator = xGridValues.iterator(); iterator.hasNext();) {
            tmpXPos = (float)((Double)iterator.next()).doubleValue();
			xTickX.add(tmpXPos);
			xTickY.add(labelGap);
			xLabelX.add(tmpXPos);
			xLabelY.add(stringHeight);
        }
		// Legend rows sit one lineHeight apart, starting one line below the top. Each has the
		// label text at the box position and a colour stroke, two text sizes long, after the
		// widest label.
		if (xChannelsWidth > 0) {
            float legendX = getWidth() - hGap + padding * 2;
            float legendY;
            int i2 = 1;
            for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
            	iterator.next();
                legendBoxX.add(legendX);
                legendY = borderInset + margin + i2 * lineHeight;
                legendBoxY.add(legendY);
				legendTextX.add(legendX + xChannelsWidth + gap);
				legendTextY.add(legendY - halfText);
                i2++;
	        }
	    }
	    if (hasLabel) {
	        float middleLabel = scaleLabelPaint.measureText(scaleLabelText);
			// With the canvas rotated -90 degrees, text runs upward from the anchor. Putting the
			// baseline half the text width below mid-height centres the label vertically.
			scaleLabelPos.x = borderInset + margin + scaleLabelPaint.getTextSize();
	        scaleLabelPos.y = getHeight() / 2 + middleLabel / 2;
	    }
	    // Paths are clipped to this rectangle, and buildPaths maps time and value into it.
	    plotRect.set(xInnerGap, (float)(yStart - scaleHeight), plotRight, (float)yStart);
    }
	
    private void updateMetrics() {
		padding = panelFragment.dpToZoomedPx(2);
		gap = panelFragment.dpToZoomedPx(2);
		bottomMargin = panelFragment.dpToZoomedPx(6);
		margin = panelFragment.dpToZoomedPx(3);
		tickLength = panelFragment.dpToZoomedPx(8);
		scalePaint.setTextSize(panelFragment.dpToZoomedPx(scaleTextSize));
		scaleLabelPaint.setTextSize(panelFragment.dpToZoomedPx(scaleLabelTextSize));
		float gridWidth = Math.max(scalePaint.getTextSize() / 15, Math.max(panelFragment.dpToZoomedPx(1) / 2.0F, 1.0F));
		gridPaint.setStrokeWidth(gridWidth);
		tickPaint.setStrokeWidth(gridWidth * 1.5f);
		trendPaint.setStrokeWidth(tickPaint.getStrokeWidth() * 2);
		getTextHeight();
	}

	/**
	 * Empties every layout list, because layoutScale only appends. It also drops all paths, so the
	 * next build starts from scratch.
	 */
	private void clearScaleData() {
		yTickValues.clear();
		yLabelX.clear();
		yLabelY.clear();
		yGridEndX.clear();
		yGridY.clear();
		hGridStartX.clear();
		hGridStartY.clear();
		hGridEndX.clear();
		hGridEndY.clear();
		vGridStartX.clear();
		vGridStartY.clear();
		vGridEndX.clear();
		vGridEndY.clear();
		xTickX.clear();
		xTickY.clear();
		xLabelX.clear();
		xLabelY.clear();
		yGridValues.clear();
		yMinorTicks.clear();
		yMinorGridValues.clear();
		xGridValues.clear();
		xGridPositions.clear();
		xLabels.clear();
		yLabels.clear();
		bounds.setEmpty();
		legendBoxX.clear();
		legendBoxY.clear();
		legendTextX.clear();
		legendTextY.clear();
		clearPaths(null);
	}

	/**
	 * Drops the Paths of one series, or of every channel when the argument is null.
	 */
	final void clearPaths(SampleSeries targetSeries) {
		SampleSeries series;
		Path path;
		if (targetSeries != null) {
			series = targetSeries;
			for (Iterator iterator = series.pendingSamples.iterator(); iterator.hasNext();) {
				path = (Path)iterator.next();
			}
			series.pendingSamples.clear();
		} else {
			for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
				series = (SampleSeries)iterator.next();
				for (Iterator iterator2 = series.pendingSamples.iterator(); iterator2.hasNext();) {
					path = (Path)iterator2.next();
				}
				series.pendingSamples.clear();
			}
		}
	}

	/**
	 * Syncs the channels panel with the channel list. Rows between the first and last child are
	 * reused, and the linked-value editor at index 1 of each reused row is replaced. Missing rows
	 * are inflated before the last child, and surplus rows are removed. Each row is tagged with a
	 * SampleSeries built from its channel, and ids start at 1000 and rise by one per row.
	 */
	final void populateChannelViews(LinearLayout channelsLayout, 
									LayoutInflater inflater, 
									View.OnClickListener listener1, 
									View.OnClickListener listener2,
									TextWatcher textWatcher, 
									SimpleCallback changeCallback) {
		SampleSeries series, clonedStyle;
        LinearLayout childLayout;
		View childView, removeButton;
        int currChannelCount, _channelCount, i;
        EditText channelNameEdit, dividerTextView;
        View plotColorView;
        View plotColorSource;
        View plotColorHelpSource;
        int baseId = 1000;
		// Two children of the layout are not channel rows.
		currChannelCount = channelsLayout.getChildCount() - 2;
        _channelCount = 0;
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			series = (SampleSeries)iterator.next();
            clonedStyle = new SampleSeries(this, series);
            childView = panelFragment.createLinkedValueView(clonedStyle.style, this, (Activity)context, baseId, false, changeCallback);
            if (_channelCount < currChannelCount) {
                childLayout = (LinearLayout) channelsLayout.getChildAt(_channelCount + 1);
                // Removes the old linked-value editor, and the new one is inserted before the
                // row's last child.
                childLayout.removeViewAt(1);
            } else {
                childLayout = (LinearLayout) inflater.inflate(R.layout.channel_item, null);
                channelsLayout.addView(childLayout, channelsLayout.getChildCount() - 1);
            }
            _channelCount++;
            childLayout.addView(childView, childLayout.getChildCount() - 1);
            childLayout.setTag(clonedStyle);
			channelNameEdit = childLayout.findViewById(R.id.inpChannelName);
			dividerTextView = childLayout.findViewById(R.id.inpDivider);
			plotColorView = childLayout.findViewById(R.id.vwPlotColor);
			plotColorSource = childLayout.findViewById(R.id.txtPlotColor);
			plotColorHelpSource = childLayout.findViewById(R.id.txtPlotColorHelp);
			channelNameEdit.setTag(baseId);
			removeButton = childLayout.findViewById(R.id.btnDeleteChannel);
			channelNameEdit.setText(clonedStyle.label);
			dividerTextView.setText(GalleryImageUtils.formatNumber(clonedStyle.style.divider));
			plotColorView.setBackgroundColor(clonedStyle.color);
			plotColorView.setOnClickListener(listener2);
			plotColorSource.setOnClickListener(listener2);
			plotColorHelpSource.setOnClickListener(listener2);
            removeButton.setOnClickListener(listener1);
            channelNameEdit.addTextChangedListener(textWatcher);
            dividerTextView.addTextChangedListener(textWatcher);
            removeButton.setTag(childLayout);
            baseId++;
        }
        i = currChannelCount;
		while (i > _channelCount) {
			// Removes the row just before the last child, trimming surplus rows from the end until
			// the count matches.
			channelsLayout.removeViewAt(channelsLayout.getChildCount() - 2);
			i--;
		}
        TextView channelsQuant = channelsLayout.findViewById(R.id.txtChannelsQuant);
        channelCount = channels.size();
        channelsQuant.setText(String.format(Locale.UK, "%d %s", channelCount, context.getString(R.string.channels_name)));
    }

	@Override
	public String getGroupName(int group) {
		if (group == PROP_GROUP_TREND)
			return getContext().getString(R.string.trend_group_name);
		else if (group == PROP_GROUP_CHANNELS)
			return getContext().getString(R.string.channels_group_name);
		else if (group == PROP_GROUP_SCALE_LABEL) 
			return getContext().getString(R.string.scale_label_group_name);
		return super.getGroupName(group);
	}
	
	@Override
	public void onRemoved() {
		super.onRemoved();
		if (!inBackground) {
			stopUpdates(false);
        }
	}
	
	/**
	 * Writes the channel count, then for each channel its sample count followed by value/timestamp pairs.
	 */
	public void saveData() {
		String fileName = "TFR_" + uniqueId;
		ByteBuffer byteBuffer;
		int seriesCount = channels.size();
		int bufferSize = 4;
		SampleSeries series;
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			series = (SampleSeries)iterator.next();
			bufferSize += series.readIndex * (8 + 8) + 4;
		}
		byteBuffer = ByteBuffer.allocate(bufferSize);
		byteBuffer.clear();
		byteBuffer.putInt(seriesCount);
		int recordCount;
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			series = (SampleSeries)iterator.next();
			recordCount = series.readIndex;
			byteBuffer.putInt(recordCount);
			for (int i = 0; i < recordCount; i++) {
				byteBuffer.putDouble(series.values[i]);
				byteBuffer.putLong(series.timestamps[i]);
			}
		}
		byteBuffer.flip();
		FileOutputStream fileOutputStream = null;
		try {
            fileOutputStream = new FileOutputStream(panelFragment.getActivity().getFilesDir() + File.separator + fileName);
            FileChannel fileChannel = fileOutputStream.getChannel();
            fileChannel.write(byteBuffer);
            fileChannel.position();
            fileChannel.close();
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
	
	@Override
	public View createPropertyView(int index, Activity activity) {
		if (index == PROP_GROUP_TREND) {
			return createTrendView(activity, index);
        } else if (index == PROP_GROUP_CHANNELS) {
        	return createChannelsView(activity, index);
        } else if (index == PROP_GROUP_SCALE_LABEL) {
			return createScaleLabelView(activity, index);
        }
		return super.createPropertyView(index, activity);
	}
	
	/**
	 * Fills the trend fields from the current settings, then wires colour pickers, typeface, text
	 * watchers, the apply listener registered for this group, and undo.
	 */
	private View createTrendView(Activity activity, int propGroup) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View child = inflater.inflate(R.layout.proptrend_child, null);
		EditText upperLimitEdit = child.findViewById(R.id.inpHighLimit);
		EditText lowerLimitEdit = child.findViewById(R.id.inpLowLimit);
        EditText durationEdit = child.findViewById(R.id.inpDuration);
        EditText updPeriodEdit = child.findViewById(R.id.inpUpdPeriod);
        CheckBox inBackgroundCheck = child.findViewById(R.id.chkInBackgound);
        Spinner typefaceSpinner = child.findViewById(R.id.spiTypeface);
        TextView scaleTextColorText = child.findViewById(R.id.txtScaleTextColor);
        TextView scaleTextColorHelp = child.findViewById(R.id.txtScaleTextColorHelp);
        TextView scaleTextColorView = child.findViewById(R.id.vwScaleTextColor);
        EditText textSizeEdit = child.findViewById(R.id.inpTextSize);
        TextView scaleLineColorText = child.findViewById(R.id.txtScaleLineColor);
        TextView scaleLineColorHelp = child.findViewById(R.id.txtScaleLineColorHelp);
        TextView scaleLineColorView = child.findViewById(R.id.vwScaleLineColor);
		Button undoBtn = child.findViewById(R.id.btnUndoTrend);
		ChangeNotifier changeNotifier = new NumericPropertyTracker(this, upperLimitEdit, 
				lowerLimitEdit, durationEdit, updPeriodEdit, inBackgroundCheck, typefaceSpinner, 
				scaleTextColorView, textSizeEdit, scaleLineColorView, undoBtn);
		upperLimitEdit.setText(GalleryImageUtils.formatNumber(upperLimit));
        lowerLimitEdit.setText(GalleryImageUtils.formatNumber(lowerLimit));
        durationEdit.setText(String.format(Locale.UK, "%d", trendDuration));
        // The period is stored in milliseconds and shown in seconds, so 3000 shows as "3.0".
        updPeriodEdit.setText(String.format(Locale.UK, "%.1f", updatePeriod / 1000.0F));
        inBackgroundCheck.setChecked(inBackground);
		typefaceSpinner.setAdapter(TypefaceRegistry.createAdapter(activity));
		TypefaceRegistry.selectTypeface(typefaceSpinner, typefaceIndex);
		scaleTextColorView.setBackgroundColor(scaleTextColor);
		textSizeEdit.setText(String.format(Locale.UK, "%d", scaleTextSize));
        scaleLineColorView.setBackgroundColor(scaleLineColor);
		// Marking saved after the fields are filled, and before the watchers are attached, keeps
		// the initial fill from counting as an edit.
		changeNotifier.markSaved();
        CheckBoxClickForwarderAlt inBackgroundCheckClickForwarder;
        inBackgroundCheckClickForwarder = new CheckBoxClickForwarderAlt(this, inBackgroundCheck);
		TextView txtInBackgoundHelp = child.findViewById(R.id.txtInBackgoundHelp);
		TextView txtInBackgound = child.findViewById(R.id.txtInBackgound);
		txtInBackgound.setOnClickListener(inBackgroundCheckClickForwarder);
        txtInBackgoundHelp.setOnClickListener(inBackgroundCheckClickForwarder);
		inBackgroundCheck.setOnCheckedChangeListener(new ChartToggleListener(this, changeNotifier));
        ColorPickCallback scaleTextColorCallback;
        scaleTextColorCallback = new ColorPickCallback(this, scaleTextColorView, changeNotifier);
        ColorSwatchListener2 scaleLineColorCallback;
        scaleLineColorCallback = new ColorSwatchListener2(this, scaleLineColorView, changeNotifier);
        ColorSwatchClickListener scaleTextColorPreviewClickListener;
        scaleTextColorPreviewClickListener = new ColorSwatchClickListener(this, scaleTextColorView, activity, scaleTextColorCallback);
        scaleTextColorText.setOnClickListener(scaleTextColorPreviewClickListener);
        scaleTextColorHelp.setOnClickListener(scaleTextColorPreviewClickListener);
        scaleTextColorView.setOnClickListener(scaleTextColorPreviewClickListener);
        ColorSwatchClickListener scaleLineColorPreviewClickListener;
        scaleLineColorPreviewClickListener = new ColorSwatchClickListener(this, scaleLineColorView, activity, scaleLineColorCallback);
        scaleLineColorText.setOnClickListener(scaleLineColorPreviewClickListener);
        scaleLineColorHelp.setOnClickListener(scaleLineColorPreviewClickListener);
        scaleLineColorView.setOnClickListener(scaleLineColorPreviewClickListener);
		registerListener(propGroup, new ChartApplyListener(this, undoBtn, textSizeEdit, durationEdit, lowerLimitEdit, upperLimitEdit, updPeriodEdit, activity, typefaceSpinner, inBackgroundCheck, scaleTextColorView, scaleLineColorView, changeNotifier));
		SpinnerSelectedListener typefaceListener;
		typefaceListener = new SpinnerSelectedListener(this, changeNotifier);
		typefaceSpinner.setOnItemSelectedListener(typefaceListener);
		TextWatcher watcher = new TextChangeWatcher(changeNotifier);
		textSizeEdit.addTextChangedListener(watcher);
		upperLimitEdit.addTextChangedListener(watcher);
		lowerLimitEdit.addTextChangedListener(watcher);
        durationEdit.addTextChangedListener(watcher);
        updPeriodEdit.addTextChangedListener(watcher);
        undoBtn.setOnClickListener(new FillFieldsClickListener(this, upperLimitEdit, lowerLimitEdit, durationEdit, updPeriodEdit, inBackgroundCheck, typefaceSpinner, activity, scaleTextColorView, textSizeEdit, scaleLineColorView, changeNotifier));
        return child;
	}
	
	/**
	 * The move listeners are stored in fields because setUpDownChannels reads them. They must
	 * therefore be assigned before the call after populateChannelViews.
	 */
	private View createChannelsView(Activity activity, int propGroup) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View child = inflater.inflate(R.layout.propchannelsbase_child, null);
		Button btnNewChannel = child.findViewById(R.id.btnNewChannel);
		Button btnUndoChannels = child.findViewById(R.id.btnUndoChannels);
		TextView channelsQuant = child.findViewById(R.id.txtChannelsQuant);
		PropGroupChangeTracker changeNotifier = new PropGroupChangeTracker(this, child, btnNewChannel, btnUndoChannels);
		TextWatcher channelTextWatcher = new TextChangeWatcher(changeNotifier);
		moveUpListener = new MoveUpClickListener2(this, child, changeNotifier);
		moveDownListener = new MoveChannelDownClickListener(this, child, changeNotifier);
		ChannelRemoveListener channelRemoveListener = new ChannelRemoveListener(this, child, btnNewChannel, channelsQuant, activity, changeNotifier);
		ColorSelectCallback colorSelectCallback = new ColorSelectCallback(this, changeNotifier);
		RefreshCallback changeCallback = new RefreshCallback(this, changeNotifier);
		ColorPickClickListener colorPickClickListener = new ColorPickClickListener(this, activity, colorSelectCallback);
		populateChannelViews((LinearLayout)child, inflater, channelRemoveListener, colorPickClickListener, channelTextWatcher, changeCallback);
		setUpDownChannels((LinearLayout)child);
		// Adding a channel is allowed only while there are fewer than five channel rows.
		btnNewChannel.setEnabled(((LinearLayout)child).getChildCount() - 2 < 5);
		AddChannelClickListener addChannelClickListener;
		addChannelClickListener = new AddChannelClickListener(this, child, this, inflater, activity, changeCallback, colorPickClickListener, channelRemoveListener, channelTextWatcher, btnNewChannel, changeNotifier);
		btnNewChannel.setOnClickListener(addChannelClickListener);
		changeNotifier.markSaved();
		registerListener(propGroup, new ChannelsSaveValidator(this, btnUndoChannels, child, activity, changeNotifier));
		btnUndoChannels.setOnClickListener(new AddLinkClickListener(this, btnUndoChannels, child, inflater, channelRemoveListener, colorPickClickListener, channelTextWatcher, changeCallback, btnNewChannel));
		return child;
	}
	
	/**
	 * Same pattern as the trend panel, for the rotated scale label's text, typeface, colour and
	 * size.
	 */
	private View createScaleLabelView(Activity activity, int propGroup) {
		View child = activity.getLayoutInflater().inflate(R.layout.propscalelabel_child, null);
		EditText labelTextEdit = child.findViewById(R.id.inpLabelText);
		Spinner typefaceSpinner = child.findViewById(R.id.spiTypeface);
		TextView textColorText = child.findViewById(R.id.txtTextColor);
		TextView textColorHelp = child.findViewById(R.id.txtTextColorHelp);
		TextView textColorView = child.findViewById(R.id.vwTextColor);
		EditText textSizeEdit = child.findViewById(R.id.inpTextSize);
		Button undoBtn = child.findViewById(R.id.btnUndoScaleLabel);
		ChangeNotifier changeNotifier = new ScaleLabelStateTracker(this, labelTextEdit, typefaceSpinner, textColorView, textSizeEdit, undoBtn);
		labelTextEdit.setText(scaleLabelText);
		typefaceSpinner.setAdapter(TypefaceRegistry.createAdapter(activity));
		TypefaceRegistry.selectTypeface(typefaceSpinner, scaleLabelTypefaceIndex);
		textColorView.setBackgroundColor(scaleLabelColor);
		textSizeEdit.setText(String.format(Locale.UK, "%d", scaleLabelTextSize));
		changeNotifier.markSaved();
		SwatchColorListener swatchColorListener;
		swatchColorListener = new SwatchColorListener(this, textColorView, changeNotifier);
		ColorSwatchClickListener colorSwatchClickListener;
		colorSwatchClickListener = new ColorSwatchClickListener(this, textColorView, activity, swatchColorListener);
		textColorText.setOnClickListener(colorSwatchClickListener);
		textColorHelp.setOnClickListener(colorSwatchClickListener);
		textColorView.setOnClickListener(colorSwatchClickListener);
		registerListener(propGroup, new TextStyleValidator(this, undoBtn, textSizeEdit, activity, labelTextEdit, typefaceSpinner, textColorView, changeNotifier));
		SpinnerSelectionListener3 typefaceListener;
		typefaceListener = new SpinnerSelectionListener3(this, changeNotifier);
		typefaceSpinner.setOnItemSelectedListener(typefaceListener);
		TextWatcher watcher = new TextChangeWatcher(changeNotifier);
		textSizeEdit.addTextChangedListener(watcher);
		labelTextEdit.addTextChangedListener(watcher);
        undoBtn.setOnClickListener(new ResetFormListener(this, labelTextEdit, typefaceSpinner, activity, textColorView, textSizeEdit, changeNotifier));
        return child;
	}

    @Override
    public void onShown() {
        super.onShown();
        stopUpdates(true);
        invalidate();
    }

    @Override
    public void onHidden() {
        super.onHidden();
        stopUpdates(true);
		saveData();
        disposed = true;
        clearPaths(null);
        SampleSeries series;
        for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
            series = (SampleSeries)iterator.next();
            series.values = null;
            series.timestamps = null;
            series.pendingSamples = null;
            series.style = null;
        }
    }

    @Override
	public void onSquareChanged(boolean created) {
		super.onSquareChanged(created);
		uniqueId = UUID.randomUUID().toString();
	}

    @Override
	public void loadState(JSONObject data) {
		super.loadState(data);
		try {
			upperLimit = data.getDouble("scaleupperlimit");
		} catch (JSONException e) {}
		try {
			lowerLimit = data.getDouble("scalelowerlimit");
		} catch (JSONException e) {}
		try {
			trendDuration = data.getInt("trendduration");
		} catch (JSONException e) {}
        try {
            updatePeriod = data.getInt("tupdperiod");
        } catch (JSONException e) {}
		try {
			typefaceIndex = data.getInt("typeface");
			typeface = TypefaceRegistry.getTypeface(typefaceIndex);
		} catch (JSONException e) {}
		try {
			scaleTextSize = data.getInt("textsize");
		} catch (JSONException e) {}
        try {
            scaleTextColor = data.getInt("scaletextlinecolor");
        } catch (JSONException e) {}
        try {
            scaleLineColor = data.getInt("trendscalelinecolor");
        }catch (JSONException e) {
            scaleLineColor = scaleTextColor;
        }
		try {
			scaleLabelText = data.getString("scalelabeltext");
		} catch (JSONException e) {
			scaleLabelText = "";
		}
		try {
			scaleLabelTypefaceIndex = data.getInt("scalelabeltypeface");
			scaleLabelTypeface = TypefaceRegistry.getTypeface(scaleLabelTypefaceIndex);
		} catch (JSONException e) {}
		try {
			scaleLabelTextSize = data.getInt("scalelabeltextsize");
		} catch (JSONException e) {}
        try {
            scaleLabelColor = data.getInt("scalelabeltextcolor");
        } catch (JSONException e) {}
        try {
            inBackground = data.getBoolean("inbackground");
        } catch (JSONException e) {}
        try {
            uniqueId = data.getString("uniqueid");
        } catch (JSONException e) {
            uniqueId = "";
        }
		// Cleared before parsing, so a missing or broken array leaves the control with no
		// channels.
		channels.clear();
		JSONArray channelArray;
		int channelLength;
		JSONObject channelData;
		SampleSeries channel;
		try {
			channelArray = data.getJSONArray("channels");
			if (channelArray != null) {
				channelLength = channelArray.length();
				for (int i = 0; i < channelLength; i++) {
					channelData = channelArray.getJSONObject(i);
					channel = new SampleSeries(this, this);
					try {
						channel.style.connectionName = channelData.getString("connection");
					} catch (JSONException e) {}
					try {
						channel.style.deviceAddress = channelData.getString("deviceaddress");
					} catch (JSONException e) {}
					try {
						channel.style.dataType = channelData.getInt("datatype");
					} catch (JSONException e) {}
					try {
						channel.style.divider = channelData.getDouble("channeldivider");
					} catch (JSONException e) {}
					try {
						channel.color = channelData.getInt("channelcolor");
					} catch (JSONException e) {}
					try {
						channel.label = channelData.getString("channelname");
					} catch (JSONException e) {}
					channels.add(channel);
                }
			}
		} catch (JSONException e) {}
        // The text size set here is set again by updateMetrics at the next layout.
        scalePaint.setTextSize(panelFragment.dpToZoomedPx(scaleTextSize));
        scalePaint.setTypeface(typeface);
        scalePaint.setColor(scaleTextColor);
        gridPaint.setColor(scaleLineColor);
        tickPaint.setColor(scaleLineColor);
        scaleLabelPaint.setTypeface(scaleLabelTypeface);
        scaleLabelPaint.setColor(scaleLabelColor);
        // The sample file is keyed by this id, so an empty one is replaced before any load or save
        // can use it.
        if (uniqueId.length() == 0) {
            uniqueId = UUID.randomUUID().toString();
        }
        new RefreshTask(this).execute(new Void[0]);
        computeRefreshInterval();
    }

    @Override
	public void attachHandler(Map connectionsMap, WriteErrorHandler handler) {
		if (connectionBuffers.size() > 0) {
			return;
		}
		connectionCount = 0;
		awaitingData = false;
    	SampleSeries series;
    	ArrayList<ControlState> connBuffer;
    	for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
        	series = (SampleSeries)iterator.next();
			series.style.handler = handler;
            series.style.connection = panelFragment.findConnection(series.style.connectionName);
            if (series.style.connection != null) {
	            connBuffer = (ArrayList<ControlState>) connectionBuffers.get(series.style.connection);
	            if (connBuffer == null) {
	            	connBuffer = new ArrayList<ControlState>();
	            	connectionBuffers.put(series.style.connection, connBuffer);
	            }
	            connBuffer.add(series.style);
	            connectionCount++;
	            if (inBackground) {
	            	series.style.connection.setConnPersistOnPause(true);
	            }
	            if (!connectionsMap.containsKey(series.style.connection)) {
	            	connectionsMap.put(series.style.connection, new ArrayList<ReadWriteRequest>());
	                if (!series.style.connection.isConnected()) {
	                	series.style.connection.requestPoll();
	                }
	            }
	            awaitingData = true;
            } else {
            	series.droppedCount = 1;
            }
        }
        if (awaitingData) {
            updateHandler.postDelayed(updateTask, 100);
        }
	}
	
	@Override
	public void onDataReceived(ReadWriteRequest request) {
		SampleSeries channel;
		if (!awaitingData || paused || disposed) {
			return;
		}
		for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
			channel = (SampleSeries)iterator.next();
			if (channel.style != request.data) {
				continue;
			}
			channel.droppedCount = request.status;
			addSample(channel, request);
		}
		responseCount++;
		if (responseCount >= connectionCount) {
			lastUpdateTime = System.currentTimeMillis();
			needsRedraw = true;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawContent(canvas);
		if (getPendingRedim()) {
			restartCalculation();
			setPendingRedim(false);
		}
		if (yTickValues.size() == 0 || disposed) {
			return;
		}
        clipToShape(canvas);
        fillShape(canvas);
        Float floatX, floatY, floatX2, floatY2;
        Iterator xItr, xTItr, yItr, yTItr;
        xItr = yLabelX.iterator();
        xTItr = yLabelY.iterator();
        yItr = yGridEndX.iterator();
        yTItr = yGridY.iterator();
        while (xItr.hasNext()) {
        	floatX = (Float)xItr.next();
        	floatY = (Float)xTItr.next();
        	floatX2 = (Float)yItr.next();
        	floatY2 = (Float)yTItr.next();
            canvas.drawLine(floatX.floatValue(), floatY.floatValue(), floatX2.floatValue(), floatY2.floatValue(), tickPaint);
        }
        String tmpStr;
		// Y labels are right-aligned one padding left of where the major lines begin.
		float f = (Float)yLabelX.get(0) - padding;
		// Shifting the baseline by a third of the ascent roughly centres each label on its line.
		float yOffset = textAscent / 3;
		for (int i = 0; i < yGridY.size(); i++) {
			tmpStr = (String)yLabels.get(i);
			canvas.drawText(tmpStr, f - scalePaint.measureText(tmpStr), (Float)yGridY.get(i) + yOffset, scalePaint);
        }
		for (int i = 0; i < hGridStartX.size(); i++) {
			canvas.drawLine((Float)hGridStartX.get(i), (Float)hGridStartY.get(i), (Float)hGridEndX.get(i), (Float)hGridEndY.get(i), gridPaint);
        }
		for (int i = 0; i < vGridStartX.size(); i++) {
			canvas.drawLine((Float)vGridStartX.get(i), (Float)vGridStartY.get(i), (Float)vGridEndX.get(i), (Float)vGridEndY.get(i), gridPaint);
        }
		for (int i = 0; i < xTickX.size(); i++) {
			canvas.drawLine((Float)xTickX.get(i), (Float)xTickY.get(i), (Float)xLabelX.get(i), (Float)xLabelY.get(i), tickPaint);
        }
		float xTickLabelY = getHeight() - borderInset - bottomMargin;
		for (int i = 0; i < xTickX.size(); i++) {
			tmpStr = (String)xLabels.get(i);
			float xPos = (Float)xTickX.get(i) - scalePaint.measureText(tmpStr) / 2;
			canvas.drawText(tmpStr, xPos, xTickLabelY, scalePaint);
        }
        canvas.save();
        canvas.rotate(-90, scaleLabelPos.x, scaleLabelPos.y);
        canvas.drawText(scaleLabelText, scaleLabelPos.x, scaleLabelPos.y, scaleLabelPaint);
        canvas.restore();
		if (!paused) {
        	updatePaths();
        	canvas.save();
            canvas.clipRect(plotRect);
        	SampleSeries series;
        	Path series2;
            LinkedList<Path> pendingSamples;
            Iterator iterator;
            // The update clause restores the per-channel save, and the clip from the outer save is
            // restored after the loop.
            for (Iterator iterator2 = channels.iterator(); iterator2.hasNext(); canvas.restore()) {
            	series = (SampleSeries)iterator2.next();
            	canvas.save();
                // Slides this channel's paths left by the time drift since they were built.
                canvas.translate(-series.offset, 0);
                trendPaint.setColor(series.color);
                pendingSamples = series.pendingSamples;
                iterator = pendingSamples.iterator();
                while (iterator.hasNext()) {
                	series2 = (Path)iterator.next();
                	canvas.drawPath(series2, trendPaint);
                }
            }
            canvas.restore();
        }
        Iterator lBX, lBY, channelItr, lTX, lTY;
        lBX = legendBoxX.iterator();
        lBY = legendBoxY.iterator();
        channelItr = channels.iterator();
        lTX = legendTextX.iterator();
        lTY = legendTextY.iterator();
        float plotWidth = scalePaint.getTextSize() * 2;
        SampleSeries channel;
        // The legend is drawn only when layoutScale filled its positions. The channel iterator
        // advances in step with those positions.
        while (lBX.hasNext() && lBY.hasNext()) {
        	channel = (SampleSeries)channelItr.next();
        	tmpStr = channel.label;
            // A non-zero status replaces the label with the error prefix and the status code.
            if (channel.droppedCount != 0) {
            	tmpStr = String.format(Locale.getDefault(), "%s %d", 
                		context.getString(R.string.error_prefix_name), 
                		channel.droppedCount);
            }
            canvas.drawText(tmpStr, ((Float)lBX.next()).floatValue(), ((Float)lBY.next()).floatValue(), scalePaint);
            trendPaint.setColor(channel.color);
            floatX = (Float)lTX.next();
            floatY = (Float)lTY.next();
            canvas.drawLine(floatX, floatY, floatX + plotWidth, floatY, trendPaint);
        }
    }

	@Override
	protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		needsRedraw = true;
		super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
		if (newWidth > 0) {
			restartCalculation();
		}
	}
	
    @Override
	protected void onLayoutRefresh() {
		ClearTrendDialog dialog = new ClearTrendDialog(this, context, this);
		dialog.show();
	}

    @Override
	public void setDefaultValues(boolean newControl) {
    	top = 0;
    	left = 0;
    	int color = 0xff0000c0;
		scaleTextColor = color;
		scalePaint.setColor(color);
		gridPaint.setColor(scaleLineColor);
		tickPaint.setColor(scaleLineColor);
        if (newControl) {
            // Height is two thirds of width, so 150 gives 100.
            height = (width = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int)) * 2 / 3;
			scaleTextSize = 7;
			scaleLabelTextSize = 8;
			SampleSeries sampleSeries;
			sampleSeries = new SampleSeries(this, this);
			sampleSeries.label = "1";
			sampleSeries.color = 0xffff0000;
			channels.add(sampleSeries);
			sampleSeries = new SampleSeries(this, this);
			sampleSeries.label = "2";
			sampleSeries.color = 0xff0000ff;
			channels.add(sampleSeries);
			scaleLabelText = "";
        } else {
            height = (width = panelFragment.snapToStep(150.0F)) * 2 / 3;
			scaleTextSize = 10;
			scaleLabelTextSize = 12;
			SampleSeries sampleSeries;
			sampleSeries = new SampleSeries(this, this);
			sampleSeries.label = "1";
			sampleSeries.color = 0xffff0000;
			channels.add(sampleSeries);
			scaleLabelText = context.getString(R.string.label_name);
        }
		applyLayoutParams();
		setBorderType(100);
		setBackColor(0xffffffff);
		setBackStyle(true, 0xffcccccc, 10);
		upperLimit = 100;
		lowerLimit = 0;
		uniqueId = UUID.randomUUID().toString();
	}

	@Override
	public boolean isDraggable() {
		return false;
	}
	
	@Override
	public void saveState(JSONObject data, boolean includeExtraData) {
		super.saveState(data, includeExtraData);
		JSONArray channelArray;
		SampleSeries sampleSeries;
		JSONObject channelObject;
		try {
			data.put("scaleupperlimit", upperLimit);
			data.put("scalelowerlimit", lowerLimit);
			data.put("trendduration", trendDuration);
            data.put("tupdperiod", updatePeriod);
            data.put("typeface", typefaceIndex);
			data.put("textsize", scaleTextSize);
            data.put("scaletextlinecolor", scaleTextColor);
            data.put("trendscalelinecolor", scaleLineColor);
			data.put("scalelabeltext", scaleLabelText);
			data.put("scalelabeltypeface", scaleLabelTypefaceIndex);
			data.put("scalelabeltextsize", scaleLabelTextSize);
            data.put("scalelabeltextcolor", scaleLabelColor);
            data.put("inbackground", inBackground);
			data.put("uniqueid", uniqueId);
			channelArray = new JSONArray();
			for (Iterator iterator = channels.iterator(); iterator.hasNext();) {
				sampleSeries = (SampleSeries)iterator.next();
				channelObject = new JSONObject();
				channelObject.put("connection", sampleSeries.style.connectionName);
				channelObject.put("deviceaddress", sampleSeries.style.deviceAddress);
				channelObject.put("datatype", sampleSeries.style.dataType);
				channelObject.put("channeldivider", sampleSeries.style.divider);
				channelObject.put("channelcolor", sampleSeries.color);
				channelObject.put("channelname", sampleSeries.label);
				channelArray.put(channelObject);
			}
			data.put("channels", channelArray);
		} catch (JSONException ignored) {
        }
    }

    @Override
	public int getIcon() {
		return R.drawable.ic_control_trend;
	}

    @Override
	public String getClassName() {
		return context.getString(R.string.trend_class_name);
    }

    @Override
	public String getClassNameHelp() {
    	return context.getString(R.string.trend_newcontrol_help);
    }

    @Override
	public void onAttach() {
		restartCalculation();
    }

    @Override
	public int getMaximumSize() {
        return 750;
	}

    @Override
	public int getPropGroupToExpand() {
		return lastPropGroupEdited != -1? lastPropGroupEdited : PROP_GROUP_CHANNELS;
	}

    @Override
	public void setLastPropGroupEdited(int propGroupId) {
		lastPropGroupEdited = propGroupId;
	}
	
	@Override
	public int getPropGroupCount() {
		return 5;
	}
	
	@Override
	public String getRealClassName() {
		return "Trend";
	}

    @Override
	public boolean isDisabled() {
		return inBackground;
	}
}
