/*
 * Offers three choices in a dialog that cannot be cancelled. Lite and Standard call the matching
 * listener method, then dismiss. Later only dismisses. show does nothing while the suppressed flag
 * is set.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.R;

public class EvalExpiredDialog extends AppCompatDialog {

    /**
     * While true, show returns without displaying anything.
     */
    private boolean suppressed = false;
    /**
     * May be null; the Lite and Standard click listeners check for null before calling it.
     */
    EvalExpiredListener listener;

    public EvalExpiredDialog(Context context, EvalExpiredListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.evalexpireddialog);

        // Together with setCancelable(false), only the three buttons can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnLite = (Button) findViewById(R.id.btnLite);
        Button btnStd = (Button) findViewById(R.id.btnStd);
        Button btnLater = (Button) findViewById(R.id.btnLater);

        btnLite.setOnClickListener(new EvalExpiredLiteListener(this));
        btnStd.setOnClickListener(new EvalExpiredStdListener(this));
        btnLater.setOnClickListener(new EvalExpiredLaterListener(this));
    }

    @Override
    public void show() {
        if (!suppressed) {
            super.show();
        }
    }
}
