package com.pridarix.pridarix;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

/**
 * Tells a property group's change tracker that a field changed: text edits, spinner selections
 * and check boxes all end in notifier.checkChanged().
 */
public class TextChangeWatcher implements TextWatcher, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    final ChangeNotifier notifier;

    public TextChangeWatcher(ChangeNotifier notifier) {
        this.notifier = notifier;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        notifier.checkChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        notifier.checkChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        notifier.checkChanged();
    }
}
