package com.pridarix.pridarix;

import android.view.View;

class HideViewTask implements Runnable{
    final MainActivity activity;

    HideViewTask(MainActivity activity1){
        this.activity = activity1;
    }

    @Override
    public void run(){
        // GONE also frees the view's layout space.
        activity.copyrightText.setVisibility(View.GONE);
    }
}
