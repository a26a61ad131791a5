/*
 * A single shared, non-cancelable wait dialog whose progress bar is made visible only after a
 * delay. showInstance creates and shows it when none exists and returns the current one;
 * dismissInstance closes it and clears the reference so the next call builds a new one.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.R;

public class WaitDialog extends AppCompatDialog {


    private int delayMs;
    ProgressBar progressBar;
    private static WaitDialog instance;

    public static void dismissInstance()
    {
        if (instance!=null)
            instance.dismiss();
        instance=null;
    }
    public static WaitDialog showInstance(final Context c, final int delay)
    {
        // An existing instance is returned as is, so a later delay or context is ignored.
        if (instance==null)
            instance = new WaitDialog(c, delay);
        return instance;

    }

    private WaitDialog(Context c, int delay) {
        super(c);

        delayMs = delay;
        // Shown from the constructor, so onCreate runs as soon as an instance exists.
        show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.waitdialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // The dim flag is cleared, so the screen behind is not darkened.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        progressBar= (ProgressBar) findViewById(R.id.prgBar);
        progressBar.postDelayed(new ShowProgressTask(this), delayMs);



    }


}
