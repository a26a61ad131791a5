/*
 * Seek-bar listener that calls checkChanged for every progress change, whether it comes from the
 * user or from code, because the fromUser flag is ignored. Touch start and stop do nothing.
 */
package com.pridarix.pridarix;

import android.widget.SeekBar;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
    final ImageOverlayProp options;
    final ChangeNotifier listener;

    SeekBarChangeListener(ImageOverlayProp options1, ChangeNotifier listener1){
        this.options = options1;
        this.listener = listener1;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag){
        listener.checkChanged();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar){

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar){

    }
}
