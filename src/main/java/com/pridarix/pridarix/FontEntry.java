package com.pridarix.pridarix;

import android.graphics.Typeface;

/**
 * One typeface choice of TypefaceRegistry: the id saved in panel files, the label shown in the
 * spinners and the typeface itself.
 */
public class FontEntry {
    private final Integer id;
    private final String label;
    private final Typeface typeface;

    public FontEntry(Integer id, String label, Typeface typeface) {
        this.id = id;
        this.label = label;
        this.typeface = typeface;
    }

    public Integer getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
