/*
 * Removes a channel row from the container when its remove button is clicked, taking the row from
 * the clicked view's tag. It then lowers the editor's channel count, rewrites the count label,
 * refreshes the up and down buttons of the remaining rows and asks the notifier to check for
 * changes again.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

class ChannelRemoveListener implements View.OnClickListener {
   ChannelRemoveListener(PropGroupsEditor te1, View o, Button r, TextView total, Activity a, ChangeNotifier c) {
      parent = te1;
      container = o;
      removeButton = r;
      countLabel = total;
      activity = a;
      callback = c;
   }
   final PropGroupsEditor parent;
   final View container;
   final Button removeButton;
   final TextView countLabel;
   final Activity activity;
   final ChangeNotifier callback;
   @Override
   public void onClick(View v) {
      parent.application.getPropsActivity().hideKeyboard();
      // The remove button's tag must hold the row view it belongs to.
      View row = (View)v.getTag();
      ((LinearLayout)container).removeView(row);
      removeButton.setEnabled(true);
      parent.channelCount--;
      countLabel.setText(String.format(Locale.UK, "%d %s", parent.channelCount, activity.getString(R.string.channels_name)));
      parent.setUpDownChannels((LinearLayout)container);
      callback.checkChanged();
   }
}
