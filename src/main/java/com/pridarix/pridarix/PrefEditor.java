/*
 * Writes preferences through a SharedPreferences editor, passing every key, and string values,
 * through PrefStore.encrypt.
 */
package com.pridarix.pridarix;

import android.content.SharedPreferences;

public class PrefEditor {
    /**
     * This is not set by the constructor and must be assigned before any save or commit call.
     */
    SharedPreferences.Editor editor;
    final PrefStore owner;

    public PrefEditor(PrefStore store) {
        this.owner = store;
    }

    public void commit() {
        // SharedPreferences apply() writes the changes asynchronously.
        this.editor.apply();
    }

    public void saveBoolean(String key, boolean val) {
        this.editor.putBoolean(PrefStore.encrypt(key), val);
    }

    public void saveFloat(String key, float val) {
        this.editor.putFloat(PrefStore.encrypt(key), val);
    }

    public void saveInt(String key, int val) {
        this.editor.putInt(PrefStore.encrypt(key), val);
    }

    public void saveLong(String key, long val) {
        this.editor.putLong(PrefStore.encrypt(key), val);
    }

    public void saveString(String key, String val) {
        // Only string values are encoded as well as their keys. Numbers and booleans are stored as
        // they are.
        this.editor.putString(PrefStore.encrypt(key), PrefStore.encrypt(val));
    }

    public void removeKey(String key) {
        this.editor.remove(PrefStore.encrypt(key));
    }
}
