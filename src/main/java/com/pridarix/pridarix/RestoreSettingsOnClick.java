/*
 * Puts the stored values of a DeviceSettings back into its edit form when the reset button is
 * clicked. Text fields come straight from source. The divider, maximum and minimum from
 * source.connectionData go through GalleryImageUtils.formatNumber. Decimal places are written as
 * an integer, and the check box follows connectionData.writable. The reset button is disabled
 * afterwards.
 */
package com.pridarix.pridarix;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.Locale;

class RestoreSettingsOnClick
                        implements View.OnClickListener {
                    final DeviceSettings source;
                    final EditText nameInput;
                    final EditText hostInput;
                    final EditText keyInput;
                    final EditText quantityInput;
                    final EditText intervalInput;
                    final EditText limitInput;
                    final EditText labelInput;
                    final CheckBox enabledBox;
                    final Button resetButton;

                    @Override
                    public void onClick(View view) {
                        nameInput.setText(source.preText);
                        hostInput.setText(source.postText);
                        keyInput.setText(GalleryImageUtils.formatNumber(source.connectionData.divider));
                        // Locale.UK writes decimalPlaces with ASCII digits whatever the device
                        // locale is, so 2 becomes "2".
                        quantityInput.setText(String.format(Locale.UK, "%d", source.decimalPlaces));
                        intervalInput.setText(GalleryImageUtils.formatNumber(source.connectionData.maxValue));
                        limitInput.setText(GalleryImageUtils.formatNumber(source.connectionData.minValue));
                        labelInput.setText(source.testValue);
                        enabledBox.setChecked(source.connectionData.writable);

                        // Disabled after all fields are set, so it ends disabled even if a
                        // listener re-enabled it during the restore.
                        resetButton.setEnabled(false);
                    }

                    RestoreSettingsOnClick(DeviceSettings source, EditText nameInput, EditText hostInput,
                            EditText keyInput, EditText quantityInput, EditText intervalInput, EditText limitInput,
                            EditText labelInput, CheckBox enabledBox, Button resetButton) {
                        this.source = source;
                        this.nameInput = nameInput;
                        this.hostInput = hostInput;
                        this.keyInput = keyInput;
                        this.quantityInput = quantityInput;
                        this.intervalInput = intervalInput;
                        this.limitInput = limitInput;
                        this.labelInput = labelInput;
                        this.enabledBox = enabledBox;
                        this.resetButton = resetButton;
                    }
                }
