/*
 * A static text label control for the panel. It draws its caption through the shared text-format
 * base class and saves the caption in its JSON state under "caption". It adds a fourth property
 * group, index 3, where the caption is edited. That editor pairs an input with an undo button: a
 * TextEntryTracker watches the input, and a registered TextSaveListener commits the input when the
 * group is applied.
 */
package com.pridarix.pridarix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

public class LabelControl extends TextFormatProp {
    Context context4;
    /**
     * Static, so the last applied group is shared by every label rather than kept per instance; -1
     * means no group has been applied yet.
     */
    private static int lastPropGroupEdited = -1;

    public LabelControl(Context context, AppState control) {
        super(context, control);
        context4 = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawStaticLayout(canvas);
    }

    @Override
    public void setDefaultValues(boolean addedToGallery) {
        left = 0;
        top = 0;
        // A label placed on a panel gets 80 snapped to the panel's step, while a gallery preview
        // uses the fixed gallery item size resource.
        if (!addedToGallery)
            width = panelFragment.snapToStep(80.0F);
        else
            width = context4.getResources().getInteger(R.integer.new_control_gallery_item_size_int);
        // Text size and height follow the width: a width of 80 gives text size 80/5 and a height
        // snapped from a third of 80.
        textSize = width / 5;
        height = panelFragment.snapToStep(width / 3);
        applyLayoutParams();
        setText(context4.getString(R.string.label_default_caption));
        setBorderType(112);
        setBackColor(0xffcccccc);
        updateTextPaint();
    }

    @Override
    public void saveState(JSONObject jObject, boolean forGalleryItem) {
        super.saveState(jObject, forGalleryItem);
        try {
            // JSON errors are swallowed, so a caption that cannot be stored is left out of the
            // state.
            jObject.put("caption", getText());
        } catch (JSONException ex) {
        }
    }

    @Override
    public void loadState(JSONObject jObject) {
        super.loadState(jObject);
        try {
            // A missing caption key leaves the current text unchanged.
            setText(jObject.getString("caption"));
        } catch (JSONException ex) {
        }
    }

    @Override
    public String getRealClassName() {
        return "Label";
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.label_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.label_newcontrol_help);
    }
    @Override
    public int getIcon() {
        return R.drawable.ic_control_label;
    }

    @Override
    public int getPropGroupCount() { return 4; }

    @Override
    public int getPropGroupToExpand() {
        // With no remembered group, the caption group, index 3, is expanded.
        return (lastPropGroupEdited != -1) ? lastPropGroupEdited : 3;
    }

    @Override
    public void setLastPropGroupEdited(int value) {
        lastPropGroupEdited = value;
    }

    @Override
    public String getGroupName(int groupID) {
        if (groupID == 3)
            return context4.getString(R.string.caption_group_name);
        else
            return super.getGroupName(groupID);
    }
    @Override
    public View createPropertyView(int groupID, final Activity activity) {
        View nextChild;

        // Any group other than 3 is built by the base class.
        if (groupID != 3)
            nextChild = super.createPropertyView(groupID, activity);
        else
            nextChild = buildCaptionChildView(activity, groupID);

        return nextChild;
    }

    private View buildCaptionChildView(final Activity activity, int groupID) {
        View v = activity.getLayoutInflater().inflate(R.layout.propcaption_child, null);
        final EditText inpPanel = (EditText) v.findViewById(R.id.inpCaption);
        final Button btnUndoCap = (Button) v.findViewById(R.id.btnUndoCap);
        final ChangeNotifier cw = new TextEntryTracker(this, inpPanel, btnUndoCap);
        inpPanel.setText(getText());
        // The input is filled before markSaved, so the snapshot holds the current caption rather
        // than an empty field.
        cw.markSaved();
        TextSaveListener saveTextListener = new TextSaveListener(this, btnUndoCap, inpPanel, cw);
        // Registered under this group's index, so the listener runs when this group is applied.
        registerListener(groupID, saveTextListener);
        inpPanel.addTextChangedListener(new TextChangeWatcher(cw));
        btnUndoCap.setOnClickListener(new RestoreTextClickListener(this, inpPanel, btnUndoCap));
        return v;
    }
}
