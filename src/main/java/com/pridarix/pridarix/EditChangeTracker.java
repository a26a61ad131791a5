/*
 * Keeps the save button enabled only while the image editor's state differs from the last saved
 * snapshot, which markSaved stores as the text field's tag.
 */
package com.pridarix.pridarix;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

class EditChangeTracker implements ChangeNotifier {
    final EditText text;
    final Button saveButton;
    final ImageView image;
    final WriteImageControl owner;
    final ImageButton button;

    EditChangeTracker(WriteImageControl propsOwner, ImageView imageView, ImageButton imageButton, EditText editText, Button button1) {
        owner = propsOwner;
        image = imageView;
        button = imageButton;
        text = editText;
        saveButton = button1;
    }

    @Override
    public void checkChanged() {
        // The tag stays null until markSaved has run once, and getTag().equals would then throw.
        saveButton.setEnabled(!text.getTag().equals(currentState()));
    }

    @Override
    public void markSaved() {
        text.setTag(currentState());
        saveButton.setEnabled(false);
    }

    public String currentState() {
        // The image tag, the Integer rotation tag and the text are joined with no separator, so
        // "pic", 90 and "A" give "pic90A".
        return image.getTag().toString() + (int) button.getTag() + text.getText().toString();
    }
}
