/*
 * View holder that keeps the inflated row view and its owning dialog; at each bind, the adapter
 * looks up the row's child views from getItemView.
 */
package app.dialog;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class AlarmLogHolder extends RecyclerView.ViewHolder {
    final AlarmLogDialog dialog;
    View itemView;

    public AlarmLogHolder(AlarmLogDialog alarmLogDialog, View view) {
        super(view);
        dialog = alarmLogDialog;
        itemView = view;
    }

    public View getItemView() {
        return itemView;
    }
}
