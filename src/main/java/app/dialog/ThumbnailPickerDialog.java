/*
 * A grid dialog for picking one of the image parameters whose maxLength is 10, with the edited
 * slot preselected. The constructor filters the items and sets their enabled flags; onCreate
 * reuses the asset gallery layout, hides its external button and wires a ThumbnailAdapter, an item
 * click listener, cancel and a column layout listener to this dialog. Thumbnails not resolved by
 * marker are cached in two static lists shared by every instance.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.ParameterSettings;
import com.pridarix.pridarix.R;
import com.pridarix.pridarix.SuppApplication;

import java.util.ArrayList;

public class ThumbnailPickerDialog extends AppCompatDialog {


    private TextView titleView;
    private ThumbnailAdapter adapter;
    GridView grid;
    static final int thumbnailSize = (int) SuppApplication.getAppContext().getResources().getDimension(com.pridarix.pridarix.R.dimen.gallery_thumbail_size);
    static final int thumbnailPadding = (int) (10 * GalleryImageUtils.getDensity());


    View.OnClickListener itemClickListener;
    ZoomCallback listener;
    ArrayList selectableItems=new ArrayList();
    Context context;
    /**
     * Parallel static lists: the path at index i belongs to the bitmap at index i. Being static,
     * they outlive any one dialog.
     */
    static ArrayList cachedPaths=new ArrayList();
    static ArrayList cachedBitmaps=new ArrayList();
    private ArrayList allItems;

    final Bitmap getCachedBitmap(String path) {
        // Linear search, so lookup cost grows with the number of cached paths.
        for (int i=0;i<cachedPaths.size();i++)
        {
            // Matches by exact path. The first cached path equal to the requested one counts
            // as a hit.
            if (((String)cachedPaths.get(i)).equals(path))
            return (Bitmap) cachedBitmaps.get(i);
        }
        return null;
    }

    public ThumbnailPickerDialog(Context context, final ArrayList items, final int editedImageSlot) {
        super(context);
        this.context=context;

        this.allItems=items;

        int i=0;
        for (Object p : allItems)
        {
            final ParameterSettings param=(ParameterSettings)p;
            // i counts every item, so editedImageSlot is an index into the full list, not into
            // selectableItems.
            if (param.maxLength==10) {

                selectableItems.add(param);
                param.enabled=i==editedImageSlot;
            }
            i++;
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.assets_gallery);


        grid = (GridView) findViewById(R.id.grdView);


        adapter = new ThumbnailAdapter(this, getContext());


        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

        grid.setAdapter(adapter);


        titleView = (TextView) findViewById(com.pridarix.pridarix.R.id.txtTitle);
        titleView.setText(context.getString(com.pridarix.pridarix.R.string.select_image_state_dialog_title));

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        final Button extBtn = (Button) findViewById(com.pridarix.pridarix.R.id.btnExternal);
        extBtn.setVisibility(View.GONE);

        // Created after setAdapter but within onCreate, before the grid lays out, so it is in
        // place when ThumbnailAdapter first attaches it.
        itemClickListener = new ItemTagClickListener(this);

        final View cancBtn = findViewById(com.pridarix.pridarix.R.id.btnCancel);
        cancBtn.setOnClickListener(new GridCancelListener(this));


        grid.getViewTreeObserver().addOnGlobalLayoutListener(new GridColumnsLayoutListener((this)));


    }


    public void setListener(ZoomCallback listener) {
        this.listener = listener;
    }

}
