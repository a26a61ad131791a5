/*
 * Holds one static list of border presets, each a Pair of an integer border code and a localized
 * label, and builds spinner adapters over that list. populateBorderItems must run before
 * createBorderAdapter, because the adapter's View array is sized from the list when the adapter is
 * created. selectBorderItem turns a stored code back into a spinner position by scanning the same
 * list, so list order is spinner order.
 */
package com.pridarix.pridarix;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

class BorderPresets {
    /**
     * Shared by every caller and every adapter built here; it starts empty and only
     * populateBorderItems fills it.
     */
    private static final List borderItems;

    static {
        borderItems = new ArrayList();
    }

    /**
     * The adapter gets the shared list itself, and the View array gets one slot for each entry
     * present at this moment.
     */
    public static ArrayAdapter createBorderAdapter(Context context) {
        AppState scope = new AppState();

        ArrayAdapter adapter = new BorderSpinnerAdapter(
                context,
                android.R.layout.simple_spinner_item,
                borderItems,
                new View[getBorderItems().size()],
                context, scope);

        return adapter;
    }

    /**
     * Appends thirty code and label pairs in display order, with labels read from the given
     * context's resources. Run it once, because a second call appends all thirty again.
     */
    public static void populateBorderItems(Context context) {
        borderItems.add(new Pair(Integer.valueOf(0), context.getString(R.string.border_none)));
        borderItems.add(new Pair(Integer.valueOf(100), context.getString(R.string.border_black)));
        borderItems.add(new Pair(Integer.valueOf(101), context.getString(R.string.border_gray)));
        borderItems.add(new Pair(Integer.valueOf(102), context.getString(R.string.border_white)));
        borderItems.add(new Pair(Integer.valueOf(110), context.getString(R.string.border_black_rounded)));
        borderItems.add(new Pair(Integer.valueOf(111), context.getString(R.string.border_gray_rounded)));
        borderItems.add(new Pair(Integer.valueOf(112), context.getString(R.string.border_white_rounded)));
        borderItems.add(new Pair(Integer.valueOf(120), context.getString(R.string.border_black_oval)));
        borderItems.add(new Pair(Integer.valueOf(121), context.getString(R.string.border_gray_oval)));
        borderItems.add(new Pair(Integer.valueOf(122), context.getString(R.string.border_white_oval)));
        borderItems.add(new Pair(Integer.valueOf(200), context.getString(R.string.border_rectangle)));
        borderItems.add(new Pair(Integer.valueOf(210), context.getString(R.string.border_roundrectangle)));
        borderItems.add(new Pair(Integer.valueOf(211), context.getString(R.string.border_black_roundedx2)));
        borderItems.add(new Pair(Integer.valueOf(212), context.getString(R.string.border_white_roundedx2)));
        borderItems.add(new Pair(Integer.valueOf(220), context.getString(R.string.border_oval)));
        borderItems.add(new Pair(Integer.valueOf(400), context.getString(R.string.border_rectanglex2)));
        borderItems.add(new Pair(Integer.valueOf(410), context.getString(R.string.border_roundrectanglex2)));
        borderItems.add(new Pair(Integer.valueOf(420), context.getString(R.string.border_ovalx2)));
        borderItems.add(new Pair(Integer.valueOf(600), context.getString(R.string.border_rectanglex3)));
        borderItems.add(new Pair(Integer.valueOf(601), context.getString(R.string.border_rectangle_metalx3)));
        borderItems.add(new Pair(Integer.valueOf(610), context.getString(R.string.border_roundrectanglex3)));
        borderItems.add(new Pair(Integer.valueOf(611), context.getString(R.string.border_round_metalx3)));
        borderItems.add(new Pair(Integer.valueOf(620), context.getString(R.string.border_ovalx3)));
        borderItems.add(new Pair(Integer.valueOf(621), context.getString(R.string.border_oval_metalx3)));
        borderItems.add(new Pair(Integer.valueOf(1000), context.getString(R.string.border_rectanglex5)));
        borderItems.add(new Pair(Integer.valueOf(1001), context.getString(R.string.border_rectangle_metalx5)));
        borderItems.add(new Pair(Integer.valueOf(1010), context.getString(R.string.border_roundrectanglex5)));
        borderItems.add(new Pair(Integer.valueOf(1011), context.getString(R.string.border_round_metalx5)));
        borderItems.add(new Pair(Integer.valueOf(1020), context.getString(R.string.border_ovalx5)));
        borderItems.add(new Pair(Integer.valueOf(1021), context.getString(R.string.border_oval_metalx5)));
    }

    /**
     * Selects the first position whose code equals borderType. For example, code 110 comes after
     * 0, 100, 101 and 102, so position 4 is selected. An unknown code leaves the spinner's
     * selection as it was.
     */
    public static void selectBorderItem(Spinner spinner, int borderType) {
        List borderItems = getBorderItems();

        for (int i = 0; i < borderItems.size(); i++) {
            int curBorderType = ((Integer) ((Pair) borderItems.get(i)).first).intValue();

            if (curBorderType == borderType) {
                spinner.setSelection(i);

                break;
            }
        }
    }

    /**
     * Returns the shared list itself rather than a snapshot, so callers see later additions.
     */
    public static List getBorderItems() {
        return borderItems;
    }
}
