/*
 * Adds one channel row to the editor when clicked: it builds a new SampleSeries, inflates a row
 * for it, puts a linked-value control inside, and wires the row's fields to listeners the caller
 * passes in. The row is tagged with its series and the delete button with the row, so the shared
 * delete listener can reach both. After insertion it raises the owner's channel counter and label,
 * limits the add button, lets the owner renumber the up/down controls, and asks the tracker to
 * recheck for unsaved changes.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

class AddChannelClickListener implements View.OnClickListener {
    final PropGroupsEditor sourceOwner;
    final ChangeNotifier tracker;
    final Activity activity;
    final View container;
    final Button addButton;
    final PropGroupsEditor owner;
    final TextWatcher nameWatcher;
    final SimpleCallback valueListener;
    final View.OnClickListener itemClickListener;
    final LayoutInflater inflater;
    final View.OnClickListener deleteClickListener;

    AddChannelClickListener(PropGroupsEditor propGroupsEditor, View linearLayout, PropGroupsEditor propGroupsEditor2, LayoutInflater layoutInflater, Activity activity1, SimpleCallback linkedValueListener, View.OnClickListener onClickListener, View.OnClickListener onClickListener2, TextWatcher textWatcher, Button button, ChangeNotifier changeListener) {
        owner = propGroupsEditor;
        container = linearLayout;
        sourceOwner = propGroupsEditor2;
        inflater = layoutInflater;
        activity = activity1;
        valueListener = linkedValueListener;
        itemClickListener = onClickListener;
        deleteClickListener = onClickListener2;
        nameWatcher = textWatcher;
        addButton = button;
        tracker = changeListener;
    }

    @Override
    public void onClick(View view) {
        // The child count minus two is taken as the number of channel rows already present, so
        // five children give position 3 for the new row.
        int newChannelPosition = ((LinearLayout) container).getChildCount() - 2;
        SampleSeries channel = new SampleSeries(owner, sourceOwner);
        LinearLayout channelLayout = (LinearLayout) inflater.inflate(R.layout.channel_item, null);
        // The id is 1000 plus the position, so position 3 gives 1003. It goes to the linked-value
        // view and is also stored as the name field's tag below.
        int sourceId = 1000 + newChannelPosition;
        View valueControl = owner.panelFragment.createLinkedValueView(channel.style, sourceOwner, activity, sourceId, false, valueListener);
        // The control goes before the row's last child, and the row goes before the container's
        // last child, so the trailing views stay at the end.
        channelLayout.addView(valueControl, channelLayout.getChildCount() - 1);
        ((LinearLayout) container).addView(channelLayout, ((LinearLayout) container).getChildCount() - 1);

        // The row carries its SampleSeries, and the delete button below carries the row.
        channelLayout.setTag(channel);
        EditText channelName = (EditText) channelLayout.findViewById(R.id.inpChannelName);
        EditText inpDivider = (EditText) channelLayout.findViewById(R.id.inpDivider);
        TextView plotColor = (TextView) channelLayout.findViewById(R.id.vwPlotColor);
        TextView txtPlotColor = (TextView) channelLayout.findViewById(R.id.txtPlotColor);
        TextView txtPlotHelp = (TextView) channelLayout.findViewById(R.id.txtPlotColorHelp);

        channelName.setTag(sourceId);

        Button btnDeleteChannel = (Button) channelLayout.findViewById(R.id.btnDeleteChannel);

        plotColor.setOnClickListener(itemClickListener);
        txtPlotColor.setOnClickListener(itemClickListener);
        txtPlotHelp.setOnClickListener(itemClickListener);

        channelName.setText(channel.label);
        inpDivider.setText(GalleryImageUtils.formatNumber(channel.style.divider));
        plotColor.setBackgroundColor(channel.color);
        btnDeleteChannel.setOnClickListener(deleteClickListener);
        channelName.addTextChangedListener(nameWatcher);

        btnDeleteChannel.setTag(channelLayout);
        channelName.requestFocus();

        // The counter is raised here rather than derived from the child count. The label shows it
        // followed by the localized channels word.
        owner.channelCount++;
        TextView txtQuant = (TextView) container.findViewById(R.id.txtChannelsQuant);
        txtQuant.setText(String.format(Locale.UK, "%d %s", owner.channelCount, activity.getString(R.string.channels_name)));
        // This count is taken after insertion, and the button stays enabled only while fewer than
        // five rows exist, so adding the fifth row disables it.
        addButton.setEnabled(((LinearLayout) container).getChildCount() - 2 < 5);
        owner.setUpDownChannels((LinearLayout) container);
        // The recheck runs last, once the row and the counter are in place.
        tracker.checkChanged();
    }

}
