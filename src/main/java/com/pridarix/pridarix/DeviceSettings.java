/*
 * Text control that shows a value read from a linked channel, wrapped between preText and
 * postText, and can open a dialog to write a value back. Property group 3 edits the channel link
 * through panelFragment, and group 4 edits the text format. connectionData holds the channel
 * settings shared by both editors, the display and the write dialog, and loadState and saveState
 * map the fields to the same JSON keys. onDataReceived formats each read result, onAttach renders
 * testValue the same way, and onResume clears the text unless the last read failed.
 */
package com.pridarix.pridarix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import app.dialog.MessageDialog;

/**
 * Active text control
 * 输入输出文本界面
 */
@SuppressLint("ViewConstructor")
public class DeviceSettings extends TextFormatProp {
    /**
     * Static, so it is shared by every instance: the group last edited in any such control is the
     * one expanded next. Until a group has been edited, group 3 is expanded.
     */
    private static int lastPropGroup = -1;
    /**
     * Raw value of the last successful numeric or boolean read, before the divider is applied. It
     * is passed to the write dialog.
     */
    private double lastValue;
    /**
     * Raw text of the last successful text read, without preText and postText. It is passed to the
     * write dialog.
     */
    private String lastText = "";

    String preText;
    String postText;
    String testValue;
    int decimalPlaces;
    /**
     * Set when a read returns a non-zero status, so that onResume keeps the error text on screen.
     */
    private boolean hasError = false;

    ControlState connectionData;
    SuppApplication application;

    /**
     * These defaults apply until loadState runs. loadState only replaces the numeric and boolean
     * settings whose keys are present, so a divider of 1 shows values unscaled unless a stored
     * divider overrides it.
     */
    public DeviceSettings(Context context, AppState app) {
        super(context, app);

        connectionData = new ControlState();
        application = SuppApplication.getInstance();

        setText("");
        connectionData.divider = 1;
        connectionData.stringLength = 128;
        connectionData.owner = this;
        connectionData.visible = true;
        connectionData.minValue = 0;
        connectionData.maxValue = 100;
        connectionData.dataType = 0;
    }

    /**
     * Builds the editor for group 4. The fields are filled before any text watcher is attached, so
     * those setText calls fire no watcher. l1.markSaved() then runs once on the filled values.
     */
    private View createPropertiesView(Activity act, int propGroup) {
        final ControlState currConnData = connectionData;
        LayoutInflater layoutInf = act.getLayoutInflater();
        View v = layoutInf.inflate(R.layout.propacttxt_child, null);

        final EditText preText = v.findViewById(R.id.inpPreText);
        final EditText postText = v.findViewById(R.id.inpPostText);
        final EditText divider = v.findViewById(R.id.inpDivider);
        final EditText decimalPlaces = v.findViewById(R.id.inpDecPlaces);
        final EditText maxValue = v.findViewById(R.id.inpMaxValue);
        final EditText intMinValue = v.findViewById(R.id.inpMinValue);
        final EditText testValue = v.findViewById(R.id.inpTestValue);
        final CheckBox writable = v.findViewById(R.id.chkWritable);
        TextView txtWritable = v.findViewById(R.id.txtWritable);
        TextView txtWritableHelp = v.findViewById(R.id.txtWritableHelp);

        final Button undo = v.findViewById(R.id.btnUndoActTxt);
        final RelativeLayout relLayMinMax = v.findViewById(R.id.relLayWritable);

        // l1 receives every field and the undo button. The text watcher, the writable toggle and
        // the validator below all report to it.
        ChangeNotifier l1 = new PropsTextChangeWatcher(this, preText, postText, divider,
            decimalPlaces, intMinValue, maxValue, testValue, writable, undo);

        preText.setText(this.preText);
        postText.setText(this.postText);
        divider.setText(GalleryImageUtils.formatNumber(currConnData.divider));
        // Locale.UK keeps plain ASCII digits in the field whatever the device locale.
        decimalPlaces.setText(String.format(Locale.UK, "%d", this.decimalPlaces));
        maxValue.setText(GalleryImageUtils.formatNumber(currConnData.maxValue));
        intMinValue.setText(GalleryImageUtils.formatNumber(currConnData.minValue));
        testValue.setText(this.testValue);
        writable.setChecked(currConnData.writable);

        // The min/max section is shown only while the control is writable. The toggle listener
        // keeps it in step after this point.
        if (currConnData.writable)
            relLayMinMax.setVisibility(VISIBLE);
        else
            relLayMinMax.setVisibility(GONE);

        l1.markSaved();

        CheckBoxClickListener l2 = new CheckBoxClickListener(this, writable);
        txtWritable.setOnClickListener(l2);
        txtWritableHelp.setOnClickListener(l2);
        TextChangeWatcher l3 = new TextChangeWatcher(l1);
        preText.addTextChangedListener(l3);
        postText.addTextChangedListener(l3);
        divider.addTextChangedListener(l3);
        decimalPlaces.addTextChangedListener(l3);
        maxValue.addTextChangedListener(l3);
        intMinValue.addTextChangedListener(l3);
        testValue.addTextChangedListener(l3);
        writable.setOnCheckedChangeListener(new ToggleVisibilityListener(this, relLayMinMax, l1));
        ValueFormValidator l = new ValueFormValidator(this, undo,
            writable, divider, maxValue, intMinValue, decimalPlaces, act, preText, postText, testValue, act, v, l1);

        // Ties the validator to this property group number.
        registerListener(propGroup, l);

        undo.setOnClickListener(new RestoreSettingsOnClick(this, preText, postText, divider, decimalPlaces,
                maxValue, intMinValue, testValue, writable, undo));
        return v;
    }

    @Override
    public String getGroupName(int propGroup) {
        // Only groups 3 and 4 are named here. Every other number goes to the parent class.
        switch (propGroup) {
            case 3:
                return getContext().getString(R.string.linkedvalue_group_name);
            case 4:
                return getContext().getString(R.string.activetext_group_name);
            default:
                return super.getGroupName(propGroup);
        }
    }

    @Override
    public View createPropertyView(int propGroup, Activity act) {
        switch (propGroup) {
            case 3:
                // Group 3 uses the shared linked-value editor over connectionData, the same object
                // onLayoutRefresh reads when writing.
                return panelFragment.createLinkedValueView(connectionData, this, act, propGroup, true, null);

            case 4:
                return createPropertiesView(act, propGroup);

            default:
                return super.createPropertyView(propGroup, act);
        }
    }

    @Override
    public void loadState(JSONObject obj) {
        // The parent restores its own fields first. The connection data is read next, then the
        // keys below.
        super.loadState(obj);

        panelFragment.readConnectionData(connectionData, obj);

        // A missing text key resets its field to an empty string. A missing numeric or boolean key
        // keeps the field's current value, which for a new control is the constructor default.
        try {
            preText = obj.getString("pretext");
        } catch (JSONException e) {
            preText = "";
        }
        try {
            postText = obj.getString("posttext");
        } catch (JSONException e) {
            postText = "";
        }
        try {
            connectionData.divider = obj.getDouble("divider");
        } catch (JSONException ignored) {
        }
        try {
            decimalPlaces = obj.getInt("decimalplaces");
        } catch (JSONException ignored) {
        }
        try {
            connectionData.maxValue = obj.getDouble("maxvalue");
        } catch (JSONException ignored) {
        }
        try {
            connectionData.minValue = obj.getDouble("minvalue");
        } catch (JSONException ignored) {
        }
        try {
            connectionData.writable = obj.getBoolean("writable");
        } catch (JSONException ignored) {
        }
        try {
            testValue = obj.getString("testvalue");
        } catch (JSONException e) {
            testValue = "";
        }
    }

    @Override
    public void onDataReceived(ReadWriteRequest req) {
        // The old text is kept so the view is invalidated only when the shown string actually
        // changes.
        String oldText = getText();

        // Status 0 is success. Any other status replaces the text with the error prefix and the
        // code, e.g. status 5 shows the prefix followed by " 5".
        if (req.status == 0) {
            hasError = false;

            if (req.isText) {
                setText(preText + req.text + postText);
                lastText = req.text;
            } else {
                if (req.isBool) {
                    // Boolean values are printed with no decimals and without the divider, so 1.0
                    // shows as 1.
                    setText(preText + String.format(Locale.getDefault(), "%.0f", req.value) + postText);
                    lastValue = req.value;
                } else {
                    // Builds the precision digit from decimalPlaces, since 48 is the character
                    // '0'. For example, a raw value of 1234 with divider 10 and decimalPlaces 2
                    // gives "%.2f" and shows 123.40 between preText and postText.
                    char c = (char) (48 + decimalPlaces);
                    setText(preText + String.format(Locale.getDefault(), "%." + c + "f",
                            req.value / connectionData.divider) + postText);
                    lastValue = req.value;
                }
            }
        } else {
            setText(String.format(Locale.getDefault(), "%s %d",
                    context.getString(R.string.error_prefix_name), req.status));
            hasError = true;
        }

        if (!oldText.equals(getText()))
            invalidate();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        drawSingleLine(c);
    }

    @Override
    public void onResume() {
        // A shown error stays on screen. Otherwise the text is blanked until onDataReceived fills
        // it again.
        if (!hasError)
            setText("");

        invalidate();
    }

    // Writes the last received value back to the linked channel when the control is writable
    @Override
    protected void onLayoutRefresh() {
        final ControlState currConnData = connectionData;

        // A control that is not writable ignores this call.
        if (!currConnData.writable)
            return;

        final ConnectionDevice spec = panelFragment.findConnection(currConnData.connectionName);

        // When no connection matches the stored name, a write error with code 1 is shown and a
        // long beep sounds instead of the dialog.
        if (spec == null) {
            String msgTitle = context.getString(R.string.write_error);

            String msgText = String.format(Locale.UK, "%s %d",
                    context.getString(R.string.error_prefix_message), 1);

            new MessageDialog(context, msgTitle, msgText, null).show();
            GalleryImageUtils.beepLong();
        } else
            panelFragment.showWriteValueDialog(spec, currConnData, context, decimalPlaces, lastValue,
                    lastText);
    }

    @Override
    public void setDefaultValues(boolean popupMenu) {
        // Normally the width is 80 snapped to the layout step; from the popup menu it is the
        // gallery item size instead. Height is a third of the width and text size a fifth, e.g.
        // width 80 gives a text size of 16.
        left = 0;
        top = 0;

        if (!popupMenu)
            width = panelFragment.snapToStep(80);
        else
            width = context.getResources().getInteger(R.integer.new_control_gallery_item_size_int);

        height = panelFragment.snapToStep(width / 3);
        textSize = width / 5;
        applyLayoutParams();
        setText("");
        setBorderType(110);
        setBackColor(-1);
        setBackStyle(true, -3355444, 10);
        preText = "";
        postText = "";
        // With one decimal place and the default divider of 1, onAttach shows 123.4.
        testValue = "123.4";
        decimalPlaces = 1;
        updateTextPaint();
    }

    @Override
    public void saveState(JSONObject obj, boolean isVariable) {
        // Writes the same keys loadState reads. If any put throws a JSONException, the remaining
        // puts for this object are skipped.
        super.saveState(obj, isVariable);

        panelFragment.writeConnectionData(connectionData, obj);

        try {
            obj.put("pretext", preText);
            obj.put("posttext", postText);
            obj.put("divider", connectionData.divider);
            obj.put("decimalplaces", decimalPlaces);
            obj.put("maxvalue", connectionData.maxValue);
            obj.put("minvalue", connectionData.minValue);
            obj.put("writable", connectionData.writable);
            obj.put("testvalue", testValue);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public boolean isDraggable() {
        return true;
    }

    @Override
    public void onAttach() {
        // A parsable testValue is formatted like a numeric read, e.g. "123.4" with divider 1 and
        // one decimal place shows 123.4. Unparsable text such as "abc" is shown as typed between
        // preText and postText.
        double value2 = 0;
        boolean valid;
        // Clearing hasError lets a later onResume blank this text.
        hasError = false;

        try {
            value2 = Double.parseDouble(testValue);
            valid = true;
        } catch (Exception ignored) {
            valid = false;
        }

        if (valid) {
            char divider = (char) (48 + decimalPlaces);
            setText(preText + String.format("%." + divider + "f", value2 / connectionData.divider) + postText);
        } else
            setText(preText + testValue + postText);

        invalidate();
    }

    @Override
    public String getRealClassName() {
        return "ActiveText";
    }

    @Override
    public String getClassName() {
        return context.getString(R.string.activetext_class_name);
    }

    @Override
    public String getClassNameHelp() {
        return context.getString(R.string.activetext_newcontrol_help);
    }

    @Override
    public int getPropGroupCount() {
        // Five groups, numbered 0 to 4, of which this class supplies 3 and 4.
        return 5;
    }

    @Override
    public int getPropGroupToExpand() {
        // Returns the group last edited in any instance, or the linked-value group 3 before any
        // edit.
        if (lastPropGroup != -1)
            return lastPropGroup;

        return 3;
    }

    @Override
    public void setLastPropGroupEdited(int propGroup) {
        lastPropGroup = propGroup;
    }

    @Override
    public ControlState getConnectionData() {
        return connectionData;
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_control_active_text;
    }
}
