/*
 * Binds alarm log rows from the owning dialog's cursor into a RecyclerView, in reverse cursor
 * order. Each row shows date, time, panel and message. Rows in the top newAlarmCount positions get
 * a New marker. The dialog owns both the cursor and the count and updates them before asking for a
 * rebind.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.pridarix.R;

import java.text.DateFormat;

class AlarmLogAdapter extends RecyclerView.Adapter {

    final AlarmLogDialog dialog;
    private Context context;

    public AlarmLogAdapter(AlarmLogDialog alarmLogDialog, Context context) {
        super();

        this.dialog = alarmLogDialog;
        this.context = context;
    }


    /**
     * Reads the count straight from the dialog's cursor, so the cursor must be loaded before the
     * list asks for items.
     */
    @Override
    public int getItemCount() {
        return dialog.cursor.getCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindAlarmRow((AlarmLogHolder)holder, position);
    }

    @Override
    public AlarmLogHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so it gets no layout params from the RecyclerView.
        View view = ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(R.layout.alarmlog_item, (ViewGroup)null);
        return new AlarmLogHolder(this.dialog, view);
    }

    public void bindAlarmRow(AlarmLogHolder holder, int position) {
        // Newest entries are shown first
        int index = this.getItemCount() - position - 1;
        if (dialog.cursor == null)
            return;

        // Example: with 5 rows, position 0 reads cursor row 4 and position 4 reads cursor row 0.
        dialog.cursor.moveToPosition(index);
        View layout = holder.getItemView();
        TextView txtDate = (TextView) layout.findViewById(R.id.txtDate);
        TextView txtTime = (TextView) layout.findViewById(R.id.txtTime);
        TextView txtPanel = (TextView) layout.findViewById(R.id.txtPanel);
        TextView txtAlarm = (TextView) layout.findViewById(R.id.txtAlarm);
        TextView txtNew = (TextView) layout.findViewById(R.id.txtNew);
        // Example: with newAlarmCount 2, positions 0 and 1 show the marker and every other row
        // hides it.
        txtNew.setVisibility((position< dialog.newAlarmCount)? View.VISIBLE:View.GONE);

        // Column order follows the SELECT in AlarmLogDialog: 0 is the time in epoch milliseconds,
        // 1 the panel, 2 the message.
        long dateTime = dialog.cursor.getLong(0);
        txtDate.setText(DateFormat.getDateInstance().format(dateTime));
        txtTime.setText(DateFormat.getTimeInstance().format(dateTime));
        txtPanel.setText(dialog.cursor.getString(1));
        txtAlarm.setText(dialog.cursor.getString(2));
    }
}
