/*
 * Applies a clear-trend dialog's choices: each ticked box resets the matching channel's read index
 * and clears its paths, then the chart is redrawn, the data saved and the dialog dismissed.
 */
package com.pridarix.pridarix;

import android.view.View;

import java.util.ArrayList;

class ApplyCheckedOptionsListener implements View.OnClickListener {
    final ClearTrendDialog owner;

    ApplyCheckedOptionsListener(ClearTrendDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int k = 0;
        // Box k pairs with the k-th channel, so checkBoxes must hold at least one entry per
        // channel.
        for (SampleSeries ch : (ArrayList<SampleSeries>) owner.owner.channels) {
            if (owner.checkBoxes[k].isChecked()) {
                ch.readIndex = 0;
                owner.owner.clearPaths(ch);
            }
            k++;
        }
        owner.host.invalidate();
        owner.owner.saveData();
        owner.dismiss();
    }
}
