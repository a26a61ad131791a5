/*
 * Collects a single text value in a dialog with OK and Cancel buttons, an optional characters-left
 * label and a hidden warning row. The owner builds it with a length limit, calls show so that
 * onCreate creates the views, and then uses the setters to set the title, value, input type,
 * filters, masking or line mode. Every setter touches views found in onCreate, so it is valid only
 * after the dialog has been created. A text watcher and a click listener on the field, plus
 * listeners on both buttons, receive this dialog and reach its fields.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.GalleryImageUtils;
import com.pridarix.pridarix.R;

public class EnterValueDialog extends AppCompatDialog {
    Context context;
    EditText inputField;
    TextView charsLeftView;
    LinearLayout messageLayout;
    private TextView warningView;
    private TextView titleView;
    private boolean showCharCount;
    int maxChars;
    InputCallback callback;
    /**
     * Starts false and changes only through setAccepted.
     */
    boolean accepted = false;

    public EnterValueDialog(Context context, int maxChars, boolean showCharCount) {
        super(context);
        this.context = context;
        this.maxChars = maxChars;
        this.showCharCount = showCharCount;
    }

    public final void showKeyboard() {
        // Sets the window's soft input mode to always visible, then asks the input method to show
        // the keyboard for the field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputField, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setValue(String value) {
        inputField.setText(value);
        // With select-all on focus, typing replaces the preset value instead of adding to it.
        inputField.setSelectAllOnFocus(true);
    }

    public void showWarning(String message) {
        // A long beep goes with each warning; the row stays visible until other code hides it
        // again.
        GalleryImageUtils.beepLong();
        warningView.setText(message);
        messageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entervaluedialog);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setCanceledOnTouchOutside(false);

        inputField = (EditText) findViewById(R.id.inpNewValue);
        charsLeftView = (TextView) findViewById(R.id.txtCharsLeft);
        warningView = (TextView) findViewById(R.id.txtWarning);
        titleView = (TextView) findViewById(R.id.txtTitle);
        messageLayout = (LinearLayout) findViewById(R.id.layMessage);
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not jump when a
        // warning appears.
        messageLayout.setVisibility(View.INVISIBLE);
        // The field starts single-line; setMultiLine can turn that off later.
        inputField.setSingleLine(true);

        Button okButton = (Button) findViewById(R.id.btnOk);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);

        okButton.setOnClickListener(new TextInputOkListener(this));
        cancelButton.setOnClickListener(new TextInputCancelListener(this));

        // Only the label's visibility depends on showCharCount; the counter watcher below is
        // attached either way.
        if (showCharCount) {
            charsLeftView.setVisibility(View.VISIBLE);
        } else {
            charsLeftView.setVisibility(View.GONE);
        }

        inputField.addTextChangedListener(new CharCounterWatcher(this));
        inputField.setOnClickListener(new RefreshClickListener(this));

        // The keyboard is requested as soon as the dialog is created.
        showKeyboard();
    }

    public void setMultiLine() {inputField.setSingleLine(false);}
    public void maskInput() {
        // Hides the characters on screen only; the field's text itself is unchanged.
        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAccepted(boolean accepted) {this.accepted=accepted;}

    public void hideInput() {
        inputField.setVisibility(View.GONE);
    }

    public void selectAllText() {
        inputField.setSelectAllOnFocus(true);
    }

    public void setInputFilters(InputFilter[] filters) {
        // setFilters replaces any filters already on the field rather than adding to them.
        inputField.setFilters(filters);
    }

    public void setInputType(int type) {
        inputField.setInputType(type);
    }

    public void setCallback(InputCallback callback) {this.callback = callback;}
}
