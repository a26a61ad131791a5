/*
 * A dialog with a seek bar for zoom between AppState's minimum and maximum, a percentage label, an
 * OK button and a 100% button. Progress counts hundredths of zoom above the minimum;
 * ZoomSeekListener turns it back into a zoom factor for the listener.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.AppState;
import com.pridarix.pridarix.R;

import java.util.Locale;

public class ZoomDialog extends AppCompatDialog {


    private TextView titleView;
    private TextView zoomValueView;
    ZoomListener listener = null;
    SeekBar seekBar;
    private float maxZoom = AppState.getMaxZoom();
    float minZoom = AppState.getMinZoom();


    AppState zoomSettings;


    public ZoomDialog(Context context, final ZoomListener listener, final AppState zoomSettings) {
        super(context);
        this.listener = listener;

        this.zoomSettings = zoomSettings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.zoomdialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        titleView = (TextView) findViewById(R.id.txtTitle);
        zoomValueView = (TextView) findViewById(R.id.txtZoomValue);
        seekBar = (SeekBar) findViewById(R.id.skZoom);
        // Max progress is the zoom span in hundredths: min 0.5 and max 4.0 give 350.
        seekBar.setMax((int) ((float) (maxZoom - minZoom) * 100));
        // Starting progress from the current zoom: 1.0 with min 0.5 gives 50.
        seekBar.setProgress((int) ((zoomSettings.getZoomValue() - minZoom) * 100));
        updateZoomLabel();
        seekBar.setOnSeekBarChangeListener(new ZoomSeekListener(this));

        final Button dismissBtn = (Button) findViewById(R.id.btnOk);

        dismissBtn.setOnClickListener(new ZoomDismissListener(this));

        Button defaultZoomBtn = (Button) findViewById(R.id.btn100);

        defaultZoomBtn.setOnClickListener(new Zoom100ClickListener(this));
    }

    final void updateZoomLabel() {
        // Adds the minimum back in percent: progress 50 with min 0.5 shows 50 + 50 = "100%".
        // Locale.UK keeps the digit format fixed.
        zoomValueView.setText(String.format(Locale.UK,"%d%%", seekBar.getProgress() + (int) (minZoom * 100)));
    }
}
