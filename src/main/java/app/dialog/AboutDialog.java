/*
 * Shows a title-less About box over the MainActivity that must be passed in as its Context.
 * onCreate inflates the layout, fills the version line from the package manager and the license
 * line from the activity, and makes the open62541 text's links tappable. The close button
 * dismisses the box through DismissClickListener.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pridarix.pridarix.MainActivity;
import com.pridarix.pridarix.R;

public class AboutDialog extends Dialog {
    private MainActivity activity;

    public AboutDialog(Context context) {
        super(context);
        // The cast throws ClassCastException unless the Context really is a MainActivity, which
        // the version and license lookups need.
        this.activity = (MainActivity)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the box, but the back key still does because it stays
        // cancelable.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(true);

        setContentView(R.layout.about_dialog);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        View btnClose = this.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new DismissClickListener(this));

        //Set version
        String verName = "";
        TextView txtVer = (TextView)findViewById(R.id.txtVersion);
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // If the package lookup fails, verName stays "" and the version line is formatted with
            // an empty version.
            verName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String aboutVers = activity.getString(R.string.about_version);
        // about_version is used as a format string, with the version name as its single argument.
        txtVer.setText(String.format(aboutVers, verName));

        //Set license
        TextView txtLicense = (TextView)findViewById(R.id.txtLicense);
        String aboutLicense = activity.getString(R.string.about_license);
        // The license line is built the same way, with the label supplied by MainActivity.
        txtLicense.setText(String.format(aboutLicense, activity.getLicenseLabel()));

        //Set open62541 link
        TextView txtOpen62541 = (TextView)findViewById(R.id.txtOpen62541);
        // Without a movement method, links in this text would render but ignore taps.
        txtOpen62541.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
