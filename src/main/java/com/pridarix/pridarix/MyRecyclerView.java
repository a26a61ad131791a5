package com.pridarix.pridarix;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView that rebinds its rows once after a change of its size (the soft keyboard opening
 * or closing), so the rows are laid out for the new height.
 */
public class MyRecyclerView extends RecyclerView {
    /** Set while a rebind is posted; ResetFlagTask clears it. */
    static boolean resetPending = false;
    /** The properties screen that shows this list, when it is one. */
    PropsActivity activity;

    public MyRecyclerView(Context context) {
        super(context);
    }

    public MyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setActivity(PropsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh != 0 && h != oldh && !resetPending && getAdapter() != null) {
            resetPending = true;
            post(new AdapterRefreshTask(this));
            post(new ResetFlagTask(this));
        }
    }
}
