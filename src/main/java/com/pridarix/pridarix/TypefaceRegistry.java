/*
 * Static registry of the selectable typefaces, each a FontEntry holding a numeric ID, a localized
 * name and the Typeface. loadTypefaces fills the shared list, and getTypeface maps a stored ID
 * back to a Typeface. createAdapter lets a spinner show the list, and selectTypeface selects the
 * position of an ID in it. loadTypefaces must run before getTypeface, which reads entry 0 as its
 * fallback; each call appends without clearing, so a second call would list every font twice.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

class TypefaceRegistry {

    /**
     * FontEntry objects in load order; this order is also the spinner's position order.
     */
    private static final List entries = new ArrayList();

    /**
     * Linear search by ID. An unknown ID returns entry 0 (sans normal, ID 100) instead of failing;
     * for example, ID 999 gives sans normal.
     */
    public static Typeface getTypeface(int index) {
        for (int i = 0; i < entries.size(); i++)
            if (((Integer) ((FontEntry) entries.get(i)).getId()).intValue() == index)
                return (Typeface) ((FontEntry) entries.get(i)).getTypeface();

        // Fall back to the first typeface
        return (Typeface) ((FontEntry) entries.get(0)).getTypeface();
    }

    /**
     * IDs go up in tens by family (100s sans, 110s monospace, 120s serif, 140s LiquidCrystal, 150
     * the last asset font), and the last digit picks the style. Styles 0 to 3 passed to
     * Typeface.create are NORMAL, BOLD, ITALIC and BOLD_ITALIC.
     */
    public static void loadTypefaces(Context context) {
        entries.add(new FontEntry(Integer.valueOf(100), context.getString(R.string.typeface_sans_normal),
                Typeface.create("sans", 0)));
        entries.add(new FontEntry(Integer.valueOf(101), context.getString(R.string.typeface_sans_bold),
                Typeface.create("sans", 1)));
        entries.add(new FontEntry(Integer.valueOf(102), context.getString(R.string.typeface_sans_italic),
                Typeface.create("sans", 2)));
        entries.add(new FontEntry(Integer.valueOf(103), context.getString(R.string.typeface_sans_bolditalic),
                Typeface.create("sans", 3)));
        entries.add(new FontEntry(Integer.valueOf(110), context.getString(R.string.typeface_monospace_normal),
                Typeface.create("monospace", 0)));
        entries.add(new FontEntry(Integer.valueOf(111), context.getString(R.string.typeface_monospace_bold),
                Typeface.create("monospace", 1)));
        entries.add(new FontEntry(Integer.valueOf(112), context.getString(R.string.typeface_monospace_italic),
                Typeface.create("monospace", 2)));
        entries.add(new FontEntry(Integer.valueOf(113), context.getString(R.string.typeface_monospace_bold_italic),
                Typeface.create("monospace", 3)));
        entries.add(new FontEntry(Integer.valueOf(120), context.getString(R.string.typeface_serif_normal),
                Typeface.create("serif", 0)));
        entries.add(new FontEntry(Integer.valueOf(121), context.getString(R.string.typeface_serif_bold),
                Typeface.create("serif", 1)));
        entries.add(new FontEntry(Integer.valueOf(122), context.getString(R.string.typeface_serif_italic),
                Typeface.create("serif", 2)));
        entries.add(new FontEntry(Integer.valueOf(123), context.getString(R.string.typeface_serif_bolditalic),
                Typeface.create("serif", 3)));
        // Asset fonts load through the application instance's assets, not the passed context; each
        // file must exist under assets/fonts, or createFromAsset throws.
        entries.add(new FontEntry(Integer.valueOf(140), context.getString(R.string.typeface_liquidcrystal),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/LiquidCrystal-Normal.otf")));
        entries.add(new FontEntry(Integer.valueOf(141), context.getString(R.string.typeface_liquidcrystal_italic),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/LiquidCrystal-NormalItalic.otf")));
        entries.add(new FontEntry(Integer.valueOf(142), context.getString(R.string.typeface_liquidcrystal_bold),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/LiquidCrystal-Bold.otf")));
        entries.add(new FontEntry(Integer.valueOf(143), context.getString(R.string.typeface_liquidcrystal_bolditalic),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/LiquidCrystal-BoldItalic.otf")));
        entries.add(new FontEntry(Integer.valueOf(144), context.getString(R.string.typeface_liquidcrystal_extbold),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/LiquidCrystal-ExBold.otf")));
        entries.add(new FontEntry(Integer.valueOf(145), context.getString(R.string.typeface_liquidcrystal_extbolditalic),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/LiquidCrystal-ExBoldItalic.otf")));
        entries.add(new FontEntry(Integer.valueOf(150), context.getString(R.string.typeface_electronichighway),
                Typeface.createFromAsset(SuppApplication.getInstance().getAssets(), "fonts/EHSMB.TTF")));
    }

    /**
     * Finds the ID and selects its position; an unknown ID or a null spinner leaves the selection
     * unchanged. The positions match the spinner only if its adapter was built from this same
     * list, as createAdapter does.
     */
    public static void selectTypeface(Spinner spinner, int typefaceId) {
        List spinnerArray = getEntries();

        for (int pos = 0; pos < spinnerArray.size(); pos++) {
            // The Integer is unboxed for ==, so IDs compare by value, and since the loaded IDs are
            // distinct, at most one position matches.
            if (((Integer) ((FontEntry) spinnerArray.get(pos)).getId() == typefaceId) && (spinner != null))
                spinner.setSelection(pos);
        }
    }

    /**
     * Each call builds a new adapter over the registry's list, in load order.
     */
    public static ArrayAdapter createAdapter(Context context) {
        ArrayAdapter spinnerAdapter = new ItemSpinnerAdapter(
                context,
                android.R.layout.simple_spinner_item, entries);
        return spinnerAdapter;
    }

    /**
     * Returns the shared list itself, so any change a caller makes affects every user of the
     * registry.
     */
    public static List getEntries() {
        return entries;
    }

}
