/*
 * Feeds the asset picker's grid with square thumbnails taken from two lists that GalleryImageUtils
 * exposes, keys for paths and bitmaps for images, read at the same position. getView reuses a
 * recycled ImageView when the grid passes one in and only builds and sizes a new one otherwise, so
 * layout is set once per view and the bitmap on every bind.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pridarix.pridarix.GalleryImageUtils;

class AssetAdapter extends BaseAdapter {

    final AssetPickerDialog dialog;
    private final Context context;

    public AssetAdapter(AssetPickerDialog assetPickerDialog, Context c) {
        dialog =assetPickerDialog;
        context = c;
    }

    @Override
    public int getCount() {
        // The key list decides the count, so the bitmap list must hold at least as many entries or
        // getView fails at the last positions.
        return GalleryImageUtils.getThumbKeys().size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the key stored at the grid position, cast to String.
     */
    public String getPath(int position) {
        return (String) GalleryImageUtils.getThumbKeys().get(position);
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
            imageView.setLayoutParams(new AbsListView.LayoutParams(AssetPickerDialog.thumbnailSize, AssetPickerDialog.thumbnailSize));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setPadding(AssetPickerDialog.thumbnailPadding, AssetPickerDialog.thumbnailPadding, AssetPickerDialog.thumbnailPadding, AssetPickerDialog.thumbnailPadding);
        }

        // Same index as getPath, so keys and bitmaps are treated as parallel lists.
        Bitmap bitmap = (Bitmap) GalleryImageUtils.getThumbBitmaps().get(position);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
}
