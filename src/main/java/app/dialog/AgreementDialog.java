/*
 * Shows the license agreement and safety notice in a dialog that cannot be cancelled, so the user
 * has to press agree or refuse. In onCreate the window is sized, both texts are turned from HTML
 * string resources into spans, and each button gets its click listener. The agree button is also
 * handed to the vertical scroll view. An inline image span is added to the agreement text only
 * when imageResId is positive.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.R;
import com.pridarix.pridarix.VertScrollView;

public class AgreementDialog extends Dialog {

    private Context context;
    private TextView largeTextView;
    private TextView securityNoticeView;
    private Button agreeButton;
    private Button refuseButton;
    /**
     * Zero means no inline image; onCreate adds an image span only when this is greater than zero.
     */
    private int imageResId = 0;
    /**
     * Start index of the one character that the image span replaces; it must be inside the
     * agreement text.
     */
    private int spanStart;
    private int spanFlags;
    ConfirmCallback callback;

    public AgreementDialog(Context context,ConfirmCallback callback) {
        super(context);

        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, so this call must come
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Together with setCancelable(false), neither back nor a tap outside closes the dialog, so
        // only the buttons can.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.agreement_dialog);

        // Replaces the default window background so that only the layout's own drawing shows.
        getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT));

        if (GalleryImageUtils.isTablet()) {
            // Tablets get a fixed width of 425 dp, turned into pixels by the density; for example,
            // a density of 2.0 gives 850 px.
            getWindow().setLayout((int)(425*GalleryImageUtils.getDensity()), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        largeTextView = (TextView) findViewById(R.id.txtLargeText);
        securityNoticeView = (TextView) findViewById(R.id.txtSecurityNotice);
        SpannableString largeText = GalleryImageUtils.fromHtml(context.getString(R.string.license_agreement));
        SpannableString securityNotice = GalleryImageUtils.fromHtml(context.getString(R.string.safety_notice));
        if (imageResId>0) {
            ImageSpan imgSpan = new ImageSpan(context, imageResId);
            // The span covers exactly one character, from spanStart to spanStart+1.
            largeText.setSpan(imgSpan, spanStart, spanStart+1, spanFlags);
        }

        agreeButton = findViewById(R.id.btnAgree);
        refuseButton = findViewById(R.id.btnRefuse);
        agreeButton.setOnClickListener(new ConfirmClickListener(this));
        refuseButton.setOnClickListener(new SelectClickListener(this));
        VertScrollView scrollView = (VertScrollView) findViewById(R.id.scrollVert);
        scrollView.setAgreeButton(agreeButton);

        largeTextView.setText(largeText);
        securityNoticeView.setText(securityNotice);
    }
}
