package com.pridarix.pridarix;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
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
}
