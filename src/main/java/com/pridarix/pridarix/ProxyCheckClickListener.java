/*
 * Bound to a view other than checkBox; on a click the panel's props activity is reached first, and
 * then the box itself.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

/**
 * Lets a label act as checkBox, hiding the soft keyboard first.
 */
class ProxyCheckClickListener
                        implements View.OnClickListener {
                    final DefaultPanelSettings panel;
                    final CheckBox checkBox;

                    @Override
                    public void onClick(View v) {
                        // Runs before the click is forwarded, so the box's own listeners run with
                        // the keyboard already hidden.
                        panel.application.getPropsActivity().hideKeyboard();

                        checkBox.performClick();
                    }

                    ProxyCheckClickListener(DefaultPanelSettings panel, CheckBox checkBox) {
                        this.panel = panel;
                        this.checkBox = checkBox;
                    }
                }
