package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * The snapshot is kept in dividerText's tag, not in nameText's.
 */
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
        saveButton.setEnabled(!dividerText.getTag().equals(currentState()));
    }

    @Override
    public void markSaved() {
        dividerText.setTag(currentState());
        saveButton.setEnabled(false);
    }

    public String currentState() {
        // The fields are joined with no separators, and the button tag must be an Integer. For
        // example "pic", 180, "Temp", "10", "x" gives "pic180Temp10x".
        return image.getTag().toString() + (int) button.getTag() + nameText.getText().toString() + dividerText.getText().toString() + thirdText.getText().toString();
    }
}
