/*
 * Tracks unsaved edits to an image control with three text fields. currentState builds a snapshot
 * string, markSaved stores it as the divider field's tag and disables save, and checkChanged
 * enables save whenever the current snapshot differs.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

class MultiFieldChangeTracker implements ChangeNotifier {
    final EditText dividerText;
    final EditText nameText;
    final EditText thirdText;
    final Button saveButton;
    final ImageView image;
    final IncreaseImageControl owner;
    final ImageButton button;

    MultiFieldChangeTracker(IncreaseImageControl increaseImageControl, ImageView imageView, ImageButton imageButton, EditText editText, EditText editText2, EditText editText3, Button button1) {
        owner = increaseImageControl;
        image = imageView;
        button = imageButton;
        nameText = editText;
        dividerText = editText2;
        thirdText = editText3;
        saveButton = button1;
    }

    @Override
    public void checkChanged() {
        // markSaved must run before the first check, because the tag starts unset and getTag would
        // return null.
        saveButton.setEnabled(!dividerText.getTag().equals(currentState()));
    }

    @Override
    public void markSaved() {
        // The divider field's own tag is reused to hold the saved baseline.
        dividerText.setTag(currentState());
        saveButton.setEnabled(false);
    }

    public String currentState() {
        // The fields are joined with line breaks, and the button tag must be an Integer. For
        // example "pic", 180, "Temp", "10", "x" gives "pic\n180\nTemp\n10\nx".
        return image.getTag().toString() + "\n" + (int) button.getTag() + "\n" + nameText.getText().toString() + "\n" + dividerText.getText().toString() + "\n" + thirdText.getText().toString();
    }
}
