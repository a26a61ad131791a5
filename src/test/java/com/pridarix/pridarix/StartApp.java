package com.pridarix.pridarix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (README): runs MainActivity in Robolectric, its host, as a device that has
 * accepted the first-start agreement. -Dpanel=FILE.supp copies that panel into the app's panels
 * folder and reopens it as the last panel; -Ddrawer=start|end opens the app menu or the panel-edit
 * menu drawer; the activity then runs for -Dseconds (5) and the window
 * is saved as target/start.png, its views as target/start-views.txt. Not a test: surefire runs it
 * only when asked for it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class StartApp {

    @Test
    public void run() throws Exception {
        PrefEditor settings = PrefStore.open("SETTINGS").edit();
        settings.saveBoolean("agreement", true);
        settings.commit();
        String panel = System.getProperty("panel", "");
        if (!panel.isEmpty()) {
            File source = new File(panel);
            String name = source.getName().replaceAll("\\.supp$", "");
            File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "panels");
            dir.mkdirs();
            Files.copy(source.toPath(), new File(dir, name + ".supp").toPath());
            PrefEditor state = PrefStore.open("PANELSTATE").edit();
            state.saveString("filename", name);
            state.commit();
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String drawer = System.getProperty("drawer", "");
        if (!drawer.isEmpty())
            activity.drawerLayout.openDrawer(drawer.equals("end") ? android.view.Gravity.END : android.view.Gravity.START);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrintWriter out = new PrintWriter("target/start-views.txt")) {
            dump(root, "", out);
        }
    }

    private static void dump(View view, String indent, PrintWriter out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id)
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
    }
}
