/*
 * A dialog that lays out a grid of gallery thumbnails with a title, an external button and a
 * cancel button, and holds the callback that receives a path. onCreate builds the views, installs
 * an AssetAdapter and hands the dialog itself to separate listener objects, which read its
 * package-level fields such as grid and pathListener. The column count is fixed after the first
 * layout pass by ColumnsLayoutListener. The helpers scale a bitmap to fit a box and reject GIF
 * files above a byte limit.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.R;
import com.pridarix.pridarix.SuppApplication;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetPickerDialog extends AppCompatDialog {

    PathCallback pathListener;
    private TextView titleView;
    AssetAdapter adapter;
    GridView grid;
    static String marker = "lheibpfw";
    /**
     * Computed once when the class loads, from the application context rather than a dialog's
     * context, so every instance, the adapter and ColumnsLayoutListener share the same pixel size.
     */
    static final int thumbnailSize = (int) SuppApplication.getAppContext().getResources().getDimension(com.pridarix.pridarix.R.dimen.gallery_thumbail_size);
    /**
     * Ten density-independent units in pixels, e.g. 20 px at density 2.0.
     */
    static final int thumbnailPadding = (int) (10 * GalleryImageUtils.getDensity());
    private Button externalButton;
    Context context;

    public AssetPickerDialog(final Context context, final PathCallback listener) {
        super(context);
        this.pathListener = listener;
        this.context = context;

    }

    /**
     * Scales the bitmap to fit within the given size, keeping its aspect ratio, and recycles the original.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        final int origWidth = bitmap.getWidth();
        final int origheight = bitmap.getHeight();

        // Each factor is wanted over original for one axis; the smaller is applied to both axes so
        // the result fits the box. For a 400x200 bitmap into 100x100: 100/200 = 0.5 and 100/400 =
        // 0.25, so 0.25 gives 100x50.
        final float scaleWidth = wantedHeight / (float) origheight;
        final float scaleHeight = wantedWidth / (float) origWidth;
        final float scaleFactor = Math.min(scaleWidth, scaleHeight);

        final android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.postScale(scaleFactor, scaleFactor);
        final Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, origWidth, origheight, matrix, false);
        // createBitmap can return the source itself, for example when the factor is 1, and
        // recycling it then would destroy the returned bitmap. Callers must not use the passed
        // bitmap after this call.
        if (resizedBitmap != bitmap) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    final boolean isValidImage(String path) {
        try {


            InputStream in = new FileInputStream(path);


            // to check image size

            byte[] buffer = new byte[6];

            // available() is taken as the file size in bytes.
            int size = in.available();
            in.read(buffer, 0, 6);
            in.close();
            // Matches the GIF header: "GIF8", any byte, then "a", so both 87a and 89a pass. Files
            // shorter than six bytes leave zeros in the buffer and count as non-GIF, which returns
            // true.
            if ('G' == buffer[0] && 'I' == buffer[1] && 'F' == buffer[2] && '8' == buffer[3] && 'a' == buffer[5])
                // gif file
                if (size > 500000) {// bigger than 500kb?
                    Toast.makeText(context, com.pridarix.pridarix.R.string.gif_too_big, Toast.LENGTH_LONG).show();
                    GalleryImageUtils.beepLong();
                    return false;
                }


        } catch (IOException e) {
            // Also reached when the file cannot be opened, since FileNotFoundException is an
            // IOException.
            return false;
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.assets_gallery);
        grid = (GridView) findViewById(R.id.grdView);
        adapter = new AssetAdapter(this, getContext());

        // A fully transparent window background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));


        grid.setAdapter(adapter);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(context.getString(R.string.assets_image_picker_dialog_title));

        setCanceledOnTouchOutside(true);
        setCancelable(true);

        externalButton = (Button) findViewById(R.id.btnExternal);
        externalButton.setOnClickListener(new OpenPropsClickListener(this));

        grid.setOnItemClickListener(new PathSelectListener(this));
        findViewById(R.id.btnCancel).setOnClickListener(new PathCancelListener(this));

        // Columns depend on the grid's measured width, known only after layout, hence the global
        // layout listener.
        grid.getViewTreeObserver().addOnGlobalLayoutListener(new ColumnsLayoutListener(this));
    }


}
