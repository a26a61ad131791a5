/*
 * Lists logged alarms from a SQLite table in a cancellable dialog. show loads a cursor, then
 * records the instance in the static current field. The static refresh uses that field to requery,
 * count one more new alarm and rebind the list while the dialog is open. onStop detaches the
 * adapter, closes the cursor and clears current, so isOpen is true only between show and stop.
 */
package app.dialog;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pridarix.pridarix.MainActivity;
import com.pridarix.pridarix.MyRecyclerView;
import com.pridarix.pridarix.R;

public class AlarmLogDialog extends AppCompatDialog {

    /**
     * The visible instance, or null; set in show and cleared in onStop.
     */
    private static AlarmLogDialog current = null;
    private MainActivity activity;

    Cursor cursor;
    private MyRecyclerView recyclerView;
    private AlarmLogAdapter adapter;
    /**
     * Rows to mark as new; each refresh call adds exactly one.
     */
    int newAlarmCount;
    private SQLiteOpenHelper dbHelper;

    public AlarmLogDialog(Context context, SQLiteOpenHelper dbHelper) {
        super(context);
        activity = (MainActivity) context;
        this.dbHelper = dbHelper;
    }

    /**
     * Does nothing when no dialog is open; otherwise a fresh query picks up rows added since the
     * last one.
     */
    public static void refresh() {
        AlarmLogDialog instance = current;
        if (instance !=null) {
            instance.loadCursor();
            instance.newAlarmCount++;
            // A full rebind is needed because the reversed indexes and the New markers shift for
            // every row.
            instance.recyclerView.getAdapter().notifyDataSetChanged();
            instance.recyclerView.invalidate();
        }
    }

    /**
     * Closes any previous cursor before replacing it, and leaves the field null if no database is
     * returned.
     */
    private void loadCursor() {
        if (cursor != null)
            cursor.close();
        cursor = null;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (db!=null)
            cursor = db.rawQuery(" SELECT thedatetime,panel,message FROM ALARMLOGTABLE",null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setContentView(R.layout.alarmlog_dialog);
        getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));

        recyclerView = findViewById(R.id.rcyView);
        adapter = new AlarmLogAdapter(this, activity);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration divider = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(divider);

        findViewById(R.id.btnClose).setOnClickListener(new AlarmLogCloseListener(this));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The adapter is detached before the cursor is closed, so no later bind reads a closed
        // cursor.
        recyclerView.setAdapter(null);
        if (cursor != null)
            cursor.close();
        current = null;
    }

    @Override
    public void show() {
        // The cursor must exist before super.show, because the first show runs onCreate, and the
        // adapter created there reads the cursor count.
        loadCursor();
        super.show();
        current = this;
    }

    public static boolean isOpen() {
        return current != null;
    }
}
