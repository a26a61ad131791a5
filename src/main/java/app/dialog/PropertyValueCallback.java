/*
 * Receives the value from the image picker and passes it to the asset picker's path listener only
 * if the dialog accepts it as a valid image; any other value is dropped and no callback is made.
 */
package app.dialog;

import com.pridarix.pridarix.StringCallback;

class PropertyValueCallback implements StringCallback {
    final OpenPropsClickListener owner;
    @Override
    public void onValueEntered(String value) {
        if (owner.dialog.isValidImage(value)) {
            owner.dialog.pathListener.onPathSelected(value);
        }
    }

    PropertyValueCallback(OpenPropsClickListener listener) {
        owner = listener;
    }
};
