/*
 * Shows a title and a long HTML-formatted message with a close button, optionally with one
 * drawable replacing a character of the message. The constructor and setImageSpan only store
 * values; onCreate applies them, so setImageSpan must be called before the dialog is first shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.R;

public class TextDialog extends Dialog {


    private TextView messageView;
    private String message;

    private TextView titleView;
    private Context context;

    private String title;

    private int imageResId = 0;
    private int spanStart;
    private int spanFlags;

    public TextDialog(final Context context, final String title, final String message) {
        super(context);

        this.title = title;

        this.message = message;
        this.context = context;

    }
    public void setImageSpan(final int resId,final int startPos, final int spanFlags)
    {
        imageResId=resId;
        spanStart=startPos;
        this.spanFlags=spanFlags;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(false);
        setCancelable(true);

        setContentView(R.layout.largetext_dialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Tablets get a fixed width of 425 dp in pixels, e.g. 850 px at density 2.0; other devices
        // fill the screen width.
        if (GalleryImageUtils.isTablet())
            getWindow().setLayout((int) (425 * GalleryImageUtils.getDensity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        else getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        titleView = (TextView) findViewById(R.id.txtTitle);
        messageView = (TextView) findViewById(R.id.txtLargeText);
        // A null title hides the title view.
        if (title == null) titleView.setVisibility(View.GONE);
        else
            titleView.setText(title);

        final SpannableString txt = GalleryImageUtils.fromHtml(message);
        // Zero, the default, means no image; any positive resource id adds one.
        if (imageResId>0) {
            ImageSpan image = new ImageSpan(context,imageResId);
            // The span covers exactly one character at spanStart, which must lie inside the
            // rendered text or setSpan throws.
            txt.setSpan(image,spanStart,spanStart+1,spanFlags);

        }
        messageView.setText(txt);


        final View closeBtn = findViewById(R.id.btnClose);
        closeBtn.setOnClickListener(new DismissClickListener2(this));
    }


}
