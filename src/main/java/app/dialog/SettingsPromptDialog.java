/*
 * A MessageDialog2 whose OK and cancel buttons are relabelled as go-to-settings and ignore, and
 * whose message is rendered from HTML. The action callback is stored after the super constructor
 * returns.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.widget.Button;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.R;

public class SettingsPromptDialog extends MessageDialog2 {


    public SettingsPromptDialog(Context c, String title, String message, int resID, int colour, ActionCallback listener) {
        super(c, title, message, resID, true, false, colour);
        callback = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Button btn=findViewById(R.id.btnOk);
        btn.setText(context.getString(R.string.action_go_settings));
        btn=findViewById(R.id.btnCancel);
        btn.setText(context.getString(R.string.action_ignore));


        // GalleryImageUtils.fromHtml turns markup into styled text, so the message may carry HTML
        // tags.
        final SpannableString txt = GalleryImageUtils.fromHtml(message);
        messageView.setText(txt);
    }


}
