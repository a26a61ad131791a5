/*
 * Scroll view that enables an agree button once its last child's bottom edge is in view, checking
 * after each layout and scroll. It never intercepts touches, so the children receive them.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ScrollView;

public class VertScrollView extends ScrollView {
	
	public VertScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	private Button agreeButton = null;
	
	// Enables the agree button once the content has been scrolled to the end
	private void updateAgreeButton() {
		
		// Compares the content bottom with the visible bottom. A 3000-pixel child in a 1000-pixel
		// view qualifies at scrollY 2000, where 3000 - 3000 = 0. Nothing here disables the button
		// again.
		if (getChildAt(getChildCount() - 1).getBottom() - 
				 (getHeight() + getScrollY()) <= 0 && agreeButton != null) 
    		agreeButton.setEnabled(true);
	}
	
    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b) {
        super.onLayout (changed, l, t, r, b);
        
        updateAgreeButton();
    }
    
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
           super.onScrollChanged(l, t, oldl, oldt);
           
           updateAgreeButton();
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return false;
    }

    public void setAgreeButton(Button agreeButton) {
    	this.agreeButton = agreeButton;
    }
}
