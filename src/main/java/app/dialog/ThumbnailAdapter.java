/*
 * Feeds the thumbnail picker grid with one ImageView per selectable item, rotated by the item's
 * position field and bordered when the item is enabled. Names containing the marker literal go
 * through GalleryImageUtils.findThumbnail; other names are loaded once through loadThumbnail and
 * kept in ThumbnailPickerDialog's static parallel lists of paths and bitmaps. Each view gets the
 * dialog's itemClickListener and its position as tag.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.ParameterSettings;
import com.pridarix.pridarix.R;

class ThumbnailAdapter extends BaseAdapter {

    final ThumbnailPickerDialog dialog;
    private final Context context;

    public ThumbnailAdapter(ThumbnailPickerDialog dlg, Context c) {
        this.dialog =dlg;
        context = c;
    }

    @Override
    public int getCount() {
        return dialog.selectableItems.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }


    /**
     * Preserve aspect ratio while forcing image into square shape
     *
     * @param convertView the provided reusable view
     * @param position    the item number in the list that we're rendering
     * @param parent      the parent view group
     * @return the view
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ThumbnailPickerDialog.thumbnailSize, ThumbnailPickerDialog.thumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(ThumbnailPickerDialog.thumbnailPadding, ThumbnailPickerDialog.thumbnailPadding, ThumbnailPickerDialog.thumbnailPadding, ThumbnailPickerDialog.thumbnailPadding);
            // Read from the dialog when a view is first built, so the dialog must assign
            // itemClickListener before the grid creates its views.
            imageView.setOnClickListener(dialog.itemClickListener);
        }
        // Set on every bind: a recycled view must report its new position to the click listener.
        imageView.setTag(position);
        final String tag = ((ParameterSettings) dialog.selectableItems.get(position)).name;

        // Same literal as AssetPickerDialog.marker.
        final boolean hasMarker=tag.contains("lheibpfw");
        // The item's position field is used as the view's rotation in degrees.
        imageView.setRotation(((ParameterSettings) dialog.selectableItems.get(position)).position);

        if (hasMarker) {
            imageView.setImageBitmap(GalleryImageUtils.findThumbnail(tag));
        }
        else {

            Bitmap bmp = dialog.getCachedBitmap(tag);
            // On a miss the bitmap is loaded and appended to both static lists together, keeping
            // their indices aligned for getCachedBitmap.
            if (bmp == null)
            {
                bmp = GalleryImageUtils.loadThumbnail(tag);
                ThumbnailPickerDialog.cachedPaths.add(tag);
                ThumbnailPickerDialog.cachedBitmaps.add(bmp);
            }
            imageView.setImageBitmap(bmp);

        }
        // Set on every bind and cleared when not enabled, so a recycled view never keeps another
        // item's border.
        if (((ParameterSettings) dialog.selectableItems.get(position)).enabled)
            imageView.setBackground(ResourcesCompat.getDrawable(dialog.context.getResources(), com.pridarix.pridarix.R.drawable.border_selected, null));
        else
            imageView.setBackground(null);

        return imageView;
    }
}
