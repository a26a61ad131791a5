package com.pridarix.pridarix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The device state the tests start from, set up through the app's own files and preferences. */
final class TestDevice {

    private TestDevice() {
    }

    /** AsyncTasks run in place, the run starts unpaid, and the first-start agreement was accepted. */
    static void accepted() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity.licenseState = MainActivity.LICENSE_NONE;
        PrefEditor editor = PrefStore.open("SETTINGS").edit();
        editor.saveBoolean("agreement", true);
        editor.commit();
    }

    /** Writes the panel file, makes it the last panel and starts the app, which reopens it. */
    static AppState open(String name, String json) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "panels" + File.separator + name + ".supp");
        file.getParentFile().mkdirs();
        try (FileWriter out = new FileWriter(file)) {
            out.write(json);
        }
        PrefEditor state = PrefStore.open("PANELSTATE").edit();
        state.saveString("filename", name);
        state.commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return activity.currentPanel;
    }

    /** Stops the worker threads of a panel's connections, as deleting them from the panel does. */
    static void release(AppState panel) {
        if (panel == null) return;
        for (int i = 1; i < panel.pane.getChildCount(); i++)
            if (panel.pane.getChildAt(i) instanceof AbstractDataView) ((AbstractDataView) panel.pane.getChildAt(i)).release();
    }

    /** Opens a drawer and taps the row of a top-level item, as a finger does; returns the row. */
    static View tapRow(MainActivity activity, boolean end, int itemId) {
        activity.drawerLayout.openDrawer(end ? Gravity.END : Gravity.START);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ExpandableListView list = end ? activity.endDrawerList : activity.startDrawerList;
        MenuExpandableAdapter adapter = end ? activity.endAdapter : activity.startAdapter;
        View row = null;
        for (int i = 0; i < adapter.getGroupCount(); i++)
            if (adapter.getGroupItem(i).getItemId() == itemId) {
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
                row = adapter.getGroupView(i, false, null, list);
                list.performItemClick(row, flat, 0);
            }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return row;
    }

    /** A finger's tap on the middle of a view, given to its window as the screen gives it. */
    static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Design mode from the start drawer, a tap on the control, then the end drawer's Properties. */
    static PropsActivity props(AppState panel, View control) {
        if (!panel.isDesigning()) tapRow(panel.activity, false, R.id.action_design_mode);
        tap(control);
        tapRow(panel.activity, true, R.id.action_properties);
        PropsActivity props = Robolectric.buildActivity(PropsActivity.class, Shadows.shadowOf(panel.activity).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return props;
    }

    /** The row of a group header (id) or page (1000 + id), scrolled into sight; null when closed. */
    static View row(PropsActivity props, int id) {
        int index = props.adapter.indexOfPosition(id);
        if (index < 0) return null;
        props.propsList.scrollToPosition(index);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return props.propsList.getLayoutManager().findViewByPosition(index);
    }

    /** Taps a group's header (expand, or collapse = validate) and lays the list out again. */
    static void clickHeader(PropsActivity props, int group) {
        row(props, group).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Expands the group if needed and returns its page. */
    static View page(PropsActivity props, int group) {
        if (props.adapter.indexOfPosition(group + 1000) < 0) clickHeader(props, group);
        return row(props, group + 1000);
    }
}
