package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.R;

/**
 * Message dialog with an icon beside the text, an OK button that runs the callback and, when asked,
 * a Cancel button. With autoDismiss it closes itself after a few seconds.
 */
public class MessageDialog2 extends AppCompatDialog {
    static final int AUTO_DISMISS_MS = 4000;

    public ActionCallback callback;
    protected Context context;
    protected String title;
    protected String message;
    protected TextView messageView;
    private final int iconRes;
    private final boolean showCancel;
    private final boolean autoDismiss;
    /** Colour index given by the callers (-1 = default); kept for the subclasses. */
    protected final int colour;

    /**
     * @param iconRes drawable shown left of the message; 0 or -1 for none
     * @param showCancel show the Cancel button beside OK
     * @param autoDismiss close the dialog after AUTO_DISMISS_MS
     */
    public MessageDialog2(Context context, String title, String message, int iconRes,
                          boolean showCancel, boolean autoDismiss, int colour) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.iconRes = iconRes;
        this.showCancel = showCancel;
        this.autoDismiss = autoDismiss;
        this.colour = colour;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void setOnConfirmListener(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messagedialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        messageView = (TextView) findViewById(R.id.txtMessage);
        // A null or empty title hides the title view.
        if (title == null || title.length() == 0) txtTitle.setVisibility(View.GONE);
        else txtTitle.setText(title);
        messageView.setText(message);
        if (iconRes > 0)
            messageView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);

        final Button btnOk = (Button) findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new ConfirmClickListener2(this));
        final Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setVisibility(showCancel ? View.VISIBLE : View.GONE);
        btnCancel.setOnClickListener(new MessageDismissListener(this));
        if (autoDismiss)
            messageView.postDelayed(new DismissTask(this), AUTO_DISMISS_MS);
    }
}
