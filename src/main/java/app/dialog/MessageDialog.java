/*
 * Title-less dialog showing a title, a message and an optional HTML link, closed by its OK button
 * through OkClickListener. A static flag is set after show and cleared in dismiss, and
 * isMessageShowing reports it to other code.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pridarix.pridarix.R;

public class MessageDialog extends androidx.appcompat.app.AppCompatDialog {
    private String title;
    private String message;
    private String link;
    Context context;
    /**
     * Static, so it is shared by every MessageDialog instance.
     */
    private static boolean showing;

    public MessageDialog(Context context,
                         String title,
                         String message,
                         String link) {
        super(context);
        this.context = context;
        this.title = title;
        this.message = message;
        this.link = link;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.messagedialog);

        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView txtTitle = (TextView)this.findViewById(R.id.txtTitle);
        final TextView txtBody = (TextView)this.findViewById(R.id.txtMessage);
        final TextView txtLink = (TextView)this.findViewById(R.id.txtLink);
        // Without this movement method, links parsed from the HTML would not respond to taps.
        txtLink.setMovementMethod(LinkMovementMethod.getInstance());

        txtTitle.setText(title);
        txtBody.setText(message);
        // A null or empty link leaves txtLink at its layout visibility. Otherwise the link is
        // parsed as HTML so anchors become clickable.
        if (link != null && link.length() > 0) {
            txtLink.setVisibility(View.VISIBLE);
            txtLink.setText(Html.fromHtml(link));
        }

        Button btnOk = (Button)findViewById(R.id.btnOk);
        OkClickListener listener = new OkClickListener(this);
        btnOk.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // The flag is set only after super.show returns.
        showing = true;
    }

    public static boolean isMessageShowing() {
        return showing;
    }
}
