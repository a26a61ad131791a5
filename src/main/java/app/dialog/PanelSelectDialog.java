/*
 * Shows a list of panels in a small dialog placed near the top of the screen. Tapping a row
 * reports that panel's name and dismisses. An optional close row calls onClose, then dismisses.
 * Tapping outside or pressing back also cancels it.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.R;

import java.util.ArrayList;

public class PanelSelectDialog extends AppCompatDialog {

    private ListView panelList;
    /**
     * Read directly by the adapter and the item listener by position.
     */
    ArrayList panels;
    Context context;
    PanelSelectListener listener;
    private int anchorX;
    private int anchorY;
    private boolean showCloseButton;

    public PanelSelectDialog(Context context, ArrayList panels, int anchorX, int anchorY,
                             boolean showCloseButton, PanelSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        this.showCloseButton = showCloseButton;
        this.panels = panels;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.selpanedialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(true);
        setCancelable(true);
        Window window = getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        // With TOP gravity, wlp.y is measured down from the top edge, so anchorY is a pixel
        // offset.
        wlp.gravity = Gravity.TOP;
        // Clearing the dim flag leaves the screen behind the dialog undimmed.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wlp.y = anchorY;
        // Zero turns off the window's open and close animations.
        wlp.windowAnimations = 0;

        window.setAttributes(wlp);

        panelList = (ListView) findViewById(R.id.lstPanels);
        LinearLayout btnClosePanel = (LinearLayout) findViewById(R.id.layClosePanel);

        PanelListAdapter adapter = new PanelListAdapter(this);
        panelList.setAdapter(adapter);

        // When showCloseButton is false, the close row is hidden but still has its listener.
        btnClosePanel.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        btnClosePanel.setOnClickListener(new SelectPanelCloseListener(this));
        panelList.setOnItemClickListener(new PanelItemClickListener(this));
    }
}
