/*
 * Restores the appearance form to the values held by a ResizableControlView when its reset button
 * is clicked. The border spinner, two color labels, the gradient check box and one of three radio
 * buttons are set from settings.borderType, the two stored colors, settings.backGradient and
 * settings.gradientDirection. The reset button is then disabled.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

class ResetFormClickListener
                        implements View.OnClickListener {
                    final ResizableControlView settings;
                    final Spinner borderSpinner;
                    final TextView lblUnsel;
                    /**
                     * Captured at construction, so a reset restores these colors rather than
                     * values read at click time.
                     */
                    final int colUnselected;
                    final TextView lblSel;
                    final int colSelected;
                    final CheckBox chkBackGradient;
                    final RadioButton rdConditionEqual;
                    final RadioButton rdConditionGreater;
                    final RadioButton rdConditionLess;
                    final Button btnResetColors;

                    @Override
                    public void onClick(View view) {
                        BorderPresets.selectBorderItem(borderSpinner, settings.borderType);
                        lblUnsel.setBackgroundColor(colUnselected);
                        lblSel.setBackgroundColor(colSelected);
                        chkBackGradient.setChecked(settings.backGradient);
                        // Direction 10 checks the greater button, 20 the less button and 30 the
                        // equal button; any other value leaves all three as they are.
                        switch (settings.gradientDirection) {
                            case 10:
                                rdConditionGreater.setChecked(true);
                                break;
                            case 20:
                                rdConditionLess.setChecked(true);
                                break;
                            case 30:
                                rdConditionEqual.setChecked(true);
                                break;
                        }

                        // Disabled after every setter has run, so it ends disabled even if a
                        // listener re-enabled it while the values were restored.
                        btnResetColors.setEnabled(false);
                    }

                    ResetFormClickListener(ResizableControlView settings, Spinner borderSpinner, TextView lblUnsel,
                            int colUnselected, TextView lblSel, int colSelected, CheckBox chkBackGradient,
                            RadioButton rdConditionEqual, RadioButton rdConditionGreater, RadioButton rdConditionLess,
                            Button btnResetColors) {
                        this.settings = settings;
                        this.borderSpinner = borderSpinner;
                        this.lblUnsel = lblUnsel;
                        this.colUnselected = colUnselected;
                        this.lblSel = lblSel;
                        this.colSelected = colSelected;
                        this.chkBackGradient = chkBackGradient;
                        this.rdConditionEqual = rdConditionEqual;
                        this.rdConditionGreater = rdConditionGreater;
                        this.rdConditionLess = rdConditionLess;
                        this.btnResetColors = btnResetColors;
                    }
                }
