package com.pridarix.pridarix;

import android.view.View;
import android.widget.CheckBox;

/**
 * Lets a label act as checkBox, refreshing the paste state first.
 */
class ProxyCheckClickListener
                        implements View.OnClickListener {
                    final PanelProps panel;
                    final CheckBox checkBox;

                    @Override
                    public void onClick(View v) {
                        panel.app.getActivity();
                        PropsActivity.appState.updatePasteState();

                        // performClick toggles the box and runs its listeners as if it were
                        // tapped.
                        checkBox.performClick();
                    }

                    ProxyCheckClickListener(PanelProps panel, CheckBox checkBox) {
                        this.panel = panel;
                        this.checkBox = checkBox;
                    }
                }
