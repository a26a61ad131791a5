package com.pridarix.pridarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * Horizontal twin of VertScrollView for the panel: it never intercepts touch events from its
 * children, the panel scrolls it itself.
 */
public class HorzScrollView extends HorizontalScrollView {

    public HorzScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }
}
