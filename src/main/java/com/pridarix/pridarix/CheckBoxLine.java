package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the clear-trend dialog: after its text it draws a short line in the colour of
 * the channel it stands for, like the trend legend.
 */
public class CheckBoxLine extends CheckBox {
	private final Paint linePaint = new Paint();

	public CheckBoxLine(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLineColor(int color) {
		linePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = getCompoundPaddingLeft() + getPaint().measureText(getText().toString()) + getTextSize() / 2;
		float y = getHeight() / 2f;
		linePaint.setStrokeWidth(Math.max(getTextSize() / 6, 1));
		canvas.drawLine(x, y, x + getTextSize() * 2, y, linePaint);
	}
}
