package com.pridarix.pridarix;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final ChangeListener owner;
    final CheckBoxOwner instance;

    ItemSelectedListener(CheckBoxOwner parent, ChangeListener listener) {
        instance = parent;
        owner = listener;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapter, View itemView, int position, long itemId) {
        owner.notifyChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapter) {
    }
}
