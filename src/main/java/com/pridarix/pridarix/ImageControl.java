package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "Image" control: a picture or an animated GIF from the assets or from a file, turned in
 * quarter steps. Group 3 picks the image and its rotation; BackImage and IncreaseImage build on it.
 */
public class ImageControl extends ImageOverlayProp {
    /** Shared by every instance; -1 means no group has been edited yet. */
    private static int lastPropGroupEdited = -1;
    static final int PROP_GROUP_IMAGE = 3;
    /** The rotation shown in the image group until it is applied to rotation. */
    int rotation2;

    public ImageControl(Context context, AppState panelFragment) {
        super(context, panelFragment);
    }

    @Override
    public int getPropGroupCount() {
        return 4;
    }

    @Override
    public String getGroupName(int groupIndex) {
        if (groupIndex == PROP_GROUP_IMAGE)
            return getContext().getString(R.string.image_group_name);
        return super.getGroupName(groupIndex);
    }

    @Override
    public View createPropertyView(int groupIndex, Activity activity) {
        if (groupIndex != PROP_GROUP_IMAGE)
            return super.createPropertyView(groupIndex, activity);
        View view = activity.getLayoutInflater().inflate(R.layout.propimage_child, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.imgView);
        ImageButton btnRotate = (ImageButton) view.findViewById(R.id.btnRotate);
        Button btnUndo = (Button) view.findViewById(R.id.btnUndoImage);
        // The preview's tag holds the chosen file; the undo button is enabled while the preview
        // differs from the stored image or rotation.
        GalleryImageUtils.showImage(imgView, imageFile, rotation);
        rotation2 = rotation;
        btnUndo.setEnabled(false);
        imgView.setOnClickListener(new ColorPickClickListener3(this, activity, imgView, btnUndo));
        btnRotate.setOnClickListener(new RotateClickListener2(this, imgView, btnUndo));
        registerListener(groupIndex, new ApplyChangesCallback(this, btnUndo, imgView, this));
        btnUndo.setOnClickListener(new ExportImageListener(this, imgView, btnUndo));
        return view;
    }

    @Override
    public void saveState(JSONObject json, boolean forDesignMode) {
        super.saveState(json, forDesignMode);
        // A global save flags a picture from outside the app's image folders, as the states do.
        if (forDesignMode && !imageFile.contains("lheibpfw")) panelFragment.setShareExternal();
        try {
            json.put("image", imageFile);
            json.put("rotation", rotation);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public void loadState(JSONObject json) {
        try {
            imageFile = json.getString("image");
        } catch (JSONException ignored) {
        }
        try {
            rotation = json.getInt("rotation");
        } catch (JSONException ignored) {
        }
        super.loadState(json);
    }

    @Override
    public void setDefaultValues(boolean fromGallery) {
        imageFile = "lheibpfwsys/imagedefault.png"; // Not to translate
        width = fromGallery ? context.getResources().getInteger(R.integer.new_control_gallery_item_size_int) : panelFragment.snapToStep(96);
        height = width;
        applyLayoutParams();
        super.setDefaultValues(fromGallery);
    }

    @Override
    public String getRealClassName() {
        return "Image";
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.image_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.image_newcontrol_help);
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_image;
    }

    @Override
    public int getPropGroupToExpand() {
        if (lastPropGroupEdited != -1)
            return lastPropGroupEdited;
        return PROP_GROUP_IMAGE;
    }

    @Override
    public void setLastPropGroupEdited(int groupIndex) {
        lastPropGroupEdited = groupIndex;
    }
}
