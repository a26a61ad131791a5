package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Undo of the toggle image group: fills the fields again from the control's two states, test
 * value and momentary flag, then disables the undo button.
 */
class PropsRefreshClickListener implements View.OnClickListener {
    final RefreshController owner;
    final EditText inpStateValue0;
    final EditText inpStateValue1;
    final ImageView imgView0;
    final ImageView imgView1;
    final ImageButton btnRotate0;
    final ImageButton btnRotate1;
    final EditText inpTestValue;
    final CheckBox chkMomentary;
    final Button btnUndo;

    PropsRefreshClickListener(RefreshController owner, EditText inpStateValue0, EditText inpStateValue1,
            ImageView imgView0, ImageView imgView1, ImageButton btnRotate0, ImageButton btnRotate1,
            EditText inpTestValue, CheckBox chkMomentary, Button btnUndo) {
        this.owner = owner;
        this.inpStateValue0 = inpStateValue0;
        this.inpStateValue1 = inpStateValue1;
        this.imgView0 = imgView0;
        this.imgView1 = imgView1;
        this.btnRotate0 = btnRotate0;
        this.btnRotate1 = btnRotate1;
        this.inpTestValue = inpTestValue;
        this.chkMomentary = chkMomentary;
        this.btnUndo = btnUndo;
    }

    @Override
    public void onClick(View v) {
        inpStateValue0.setText(GalleryImageUtils.formatNumber(owner.states.get(0).number));
        inpStateValue1.setText(GalleryImageUtils.formatNumber(owner.states.get(1).number));
        GalleryImageUtils.showImage(imgView0, owner.states.get(0).text, owner.states.get(0).index);
        GalleryImageUtils.showImage(imgView1, owner.states.get(1).text, owner.states.get(1).index);
        btnRotate0.setTag(owner.states.get(0).index);
        btnRotate1.setTag(owner.states.get(1).index);
        inpTestValue.setText(GalleryImageUtils.formatNumber(owner.testValue));
        chkMomentary.setChecked(owner.momentaryAction);
        btnUndo.setEnabled(false);
    }
}
