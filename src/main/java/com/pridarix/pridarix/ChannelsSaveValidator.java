/*
 * Validates and then saves the channel rows of a PropGroupsEditor when the save action runs. apply
 * returns WITHOUT_CHANGES while the save button is disabled. Otherwise a first pass checks every
 * row that has both a divider and a name input, and any failure returns CAN_NOT with
 * owner.channels untouched. Only after all rows pass does a second pass rebuild owner.channels
 * from the rows in view order. Then the keyboard is hidden, the notifier marks the state saved,
 * the owner is re-attached and the edited group is recorded for undo.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.changes.ChangeState;

class ChannelsSaveValidator implements ApplyCallback {
                    final PropGroupsEditor owner;
                    final Button saveButton;
                    final View gridChannels;
                    final Activity activity;
                    final ChangeNotifier refresher;

                    @Override
                    public ChangeState apply(int dragItem) {
                        // While the save button is disabled, apply neither validates nor saves
                        // anything.
                        if (!saveButton.isEnabled())
                            return ChangeState.WITHOUT_CHANGES;

                        //Validate data
                        owner.suppApp.getPropsActivity().firstInvalidField = null;
                        for (int i = 0; i < ((LinearLayout) gridChannels).getChildCount(); i++) {
                            View view = ((LinearLayout) gridChannels).getChildAt(i);
                            EditText inpDivider = view.findViewById(R.id.inpDivider);
                            EditText inpChannelName = view.findViewById(R.id.inpChannelName);
                            // Rows lacking either input are skipped, here and in the saving pass
                            // below.
                            if (inpDivider != null && inpChannelName != null) {
                                try {
                                    // Set before parsing so that, if parsing throws, the catch can
                                    // quote this row's divider text; for the input "1,5" the
                                    // message starts with '1,5'.
                                    owner.suppApp.getPropsActivity().firstInvalidField = inpDivider;
                                    Double.parseDouble(inpDivider.getText().toString());
                                } catch (Exception ex){
                                    String errorMessage = String.format("'%s' %s",
                                            owner.suppApp.getPropsActivity().firstInvalidField.getText().toString(),
                                            activity.getString(R.string.not_valid_float_error));

                                    Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();

                                    return ChangeState.CAN_NOT;
                                }

                                // The name input's tag holds the int id that selects this row's
                                // own validator from owner; a CAN_NOT from it stops the save.
                                int tag = (int) inpChannelName.getTag();
                                ApplyCallback datasetValidator = owner.getListener(tag);
                                if (datasetValidator.apply(tag) == ChangeState.CAN_NOT)
                                    return ChangeState.CAN_NOT;
                            }
                        }

                        // Cleared only after every row has passed, then refilled below in the
                        // order the rows appear in the grid.
                        owner.channels.clear();
                        for (int i = 0; i < ((LinearLayout) gridChannels).getChildCount(); i++) {
                            View view = ((LinearLayout) gridChannels).getChildAt(i);
                            EditText inpChannelName = view.findViewById(R.id.inpChannelName);
                            EditText inpDivider = view.findViewById(R.id.inpDivider);
                            TextView vwPlotColor = view.findViewById(R.id.vwPlotColor);
                            if (inpChannelName != null && inpDivider != null) {
                                // The row's tag holds its SampleSeries, which is updated in place
                                // and re-added.
                                SampleSeries channel = (SampleSeries)view.getTag();
                                channel.label = inpChannelName.getText().toString();
                                channel.style.divider = Double.parseDouble(inpDivider.getText().toString());
                                // The color is taken only when the swatch has a background;
                                // otherwise the channel keeps its previous color.
                                ColorDrawable drawable = (ColorDrawable) vwPlotColor.getBackground();
                                if (drawable != null)
                                    channel.color = drawable.getColor();
                                owner.channels.add(channel);
                            }
                        }

                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(gridChannels.getWindowToken(), 0);

                        // The saved state is recorded before owner.onAttach and before the undo
                        // group is recorded.
                        refresher.markSaved();
                        owner.onAttach();

                        //Indicate to undo the changes
                        owner.setLastPropGroupEdited(dragItem);

                        // Reached only after both passes, so each valid row's values have been
                        // written back into its channel.
                        return ChangeState.WHITH_CHANGES;
                    }

                    ChannelsSaveValidator(PropGroupsEditor owner, Button saveButton, View gridChannels, Activity activity,
                            ChangeNotifier refresher) {
                        this.owner = owner;
                        this.saveButton = saveButton;
                        this.gridChannels = gridChannels;
                        this.activity = activity;
                        this.refresher = refresher;
                    }
                }
