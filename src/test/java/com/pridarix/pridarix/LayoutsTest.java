/*
 * Robolectric tests of the screens the design mode is built from: the panel's options menu, the
 * new-control gallery dialog and the property pages that PropsActivity lists. Before each test,
 * openPanel marks the app accepted and opens an empty "Tank" panel through TestDevice.
 * openProperties reaches PropsActivity the way the app does: it picks a gallery name through
 * TextCallback, sends the Properties menu item, and builds the activity from the intent that was
 * started. Other helpers build a control's pages outside any screen (preview, pageWith) or find
 * them laid out in PropsActivity's list (page). The test methods share only the panel and activity
 * fields.
 */
package com.pridarix.pridarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The resources the screens are built from: the panel's design menu, and every property page of
 * every control of the new-control gallery, built inside PropsActivity opened the way the app
 * opens it (gallery choice, Properties menu item).
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every name the new-control gallery (NewControlDialog) offers. */
    private static final String[] GALLERY = {"Label", "Image", "BackImage", "Line", "ActiveText",
            "CircularGauge", "HorizontalGauge", "VerticalGauge", "VerticalLevel", "ToggleImage",
            "IncreaseImage", "WriteImage", "WriteText", "TextStates", "ImageStates", "Trend",
            "S7Connection", "ModbusConnection", "OpcUaConnection", "EIPConnection", "EIPMLConnection"};

    /**
     * Taken from panel.activity in openPanel; the tests use it for the options menu and to read
     * the intents the panel starts.
     */
    private MainActivity activity;
    private AppState panel;

    @Before
    public void openPanel() throws Exception {
        // accepted() runs before open, so the panel is opened with the acceptance already in
        // place.
        TestDevice.accepted();
        panel = TestDevice.open("Tank", "");
        activity = panel.activity;
        assertNotNull(panel);
    }

    /** Chooses the control in the gallery, then opens its properties from the design menu. */
    private PropsActivity openProperties(String name) {
        // Picking a gallery name adds that control and leaves it selected, which gives the
        // Properties item something to act on.
        new TextCallback(panel).onValueSelected(name);
        panel.handleMenuItem(activity.getOptionsMenu().findItem(R.id.action_properties), 0);
        // Robolectric records the started intent instead of launching it, so the activity is built
        // by hand from that same intent and receives whatever extras the panel put in it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropsActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PropsActivity.class, intent).setup().get();
    }

    @Test
    public void designMenuHoldsEveryPanelActionAndListsTheControls() {
        Menu menu = activity.getOptionsMenu();
        // Sixteen ids; each assertion uses the id's resource entry name as its message, so a
        // failure names the missing item.
        int[] actions = {R.id.action_new_control, R.id.action_delete, R.id.action_properties,
                R.id.action_panel_props, R.id.action_undo, R.id.action_redo, R.id.action_to_front,
                R.id.action_send_back, R.id.action_copy, R.id.action_cut, R.id.action_paste,
                R.id.action_immobilize, R.id.action_list_controls, R.id.action_deselect,
                R.id.action_share_main, R.id.action_zoom};
        for (int id : actions)
            assertNotNull(activity.getResources().getResourceEntryName(id), menu.findItem(id));
        // Immobilize is a toggle, so its item must be checkable.
        assertTrue(menu.findItem(R.id.action_immobilize).isCheckable());

        // Two controls are added; Line is added last, so it is the top-most one and the selected
        // one.
        new TextCallback(panel).onValueSelected("Label");
        new TextCallback(panel).onValueSelected("Line");
        MenuItem list = menu.findItem(R.id.action_list_controls);
        assertTrue(list.isEnabled());
        // The list-controls submenu holds one entry per control on the panel, here 2.
        assertEquals(2, list.getSubMenu().size());
        // top-most first: the selected (last added) control, ticked
        MenuItem top = list.getSubMenu().getItem(0);
        assertEquals(R.id.select_control, top.getItemId());
        // The entry's title is the class's display string from resources, not the gallery name.
        assertEquals(activity.getString(R.string.line_class_name), top.getTitle().toString());
        assertTrue(top.isChecked());
        // Delete is enabled because a control is selected.
        assertTrue(menu.findItem(R.id.action_delete).isEnabled());
    }

    /** A control as the gallery builds its preview (GroupAdapter.createItemView). */
    private PanelControl preview(String name, PropsActivity props) {
        // Passing the name as the assertion message identifies which gallery entry could not be
        // created.
        PanelControl control = panel.createControl(name);
        assertNotNull(name, control);
        // The control gets a parent layout on the properties context before setDefaultValues runs,
        // matching the order the gallery preview uses.
        new RelativeLayout(props).addView((View) control);
        control.setDefaultValues(true);
        return control;
    }

    @Test
    public void everyPropertyPageOfEveryGalleryControlOpens() {
        // Label is opened only to obtain a PropsActivity to build pages with; every gallery name
        // then builds its pages on that same activity.
        PropsActivity props = openProperties("Label");
        for (String name : GALLERY) {
            PanelControl control = preview(name, props);
            // Each group index from 0 to getPropGroupCount() - 1 must produce both a page view and
            // a group name.
            for (int group = 0; group < control.getPropGroupCount(); group++) {
                assertNotNull(name + " group " + group, control.createPropertyView(group, props));
                assertNotNull(name + " group " + group, control.getGroupName(group));
            }
        }
    }

    /** The page of the group whose layout holds the given add button. */
    private static LinearLayout pageWith(PanelControl control, PropsActivity props, int addButton) {
        // Pages are built fresh in group order and the first one that contains addButton is
        // returned; if none does, an AssertionError ends the test.
        for (int group = 0; group < control.getPropGroupCount(); group++) {
            View page = control.createPropertyView(group, props);
            if (page.findViewById(addButton) != null) return (LinearLayout) page;
        }
        throw new AssertionError("no page with the add button");
    }

    /**
     * States and channels pages keep a header first and the add button last: rows go in between,
     * are numbered from 1, are counted in the header, and adding stops at the cap.
     */
    private void addRowsUpToTheCap(PropsActivity props, PanelControl control, int addButton, int numberView, int countView, int rowFormat, int cap) {
        // The row count is childCount - 2 because child 0 is the header and the last child is the
        // add button.
        LinearLayout page = pageWith(control, props, addButton);
        View add = page.findViewById(addButton);
        // Clicking goes on until the add button disables itself, which is how the cap shows on the
        // page.
        while (add.isEnabled()) {
            int rows = page.getChildCount() - 2;
            add.performClick();
            // Each click must add exactly one row and leave the add button as the last child.
            assertEquals(rows + 1, page.getChildCount() - 2);
            assertSame(add, page.getChildAt(page.getChildCount() - 1));
            View row = page.getChildAt(page.getChildCount() - 2);
            // The new row's number uses rowFormat with the 1-based row index; with 3 rows already
            // present, the new row must show String.format(rowFormat, 4).
            assertEquals(String.format(Locale.UK, props.getString(rowFormat), rows + 1),
                    ((TextView) row.findViewById(numberView)).getText().toString());
            // The newest row is the last row, so its move-down button is disabled; the first row
            // (child 1) must have move-up disabled.
            assertFalse(row.findViewById(R.id.btnMoveDown).isEnabled());
            assertTrue(page.getChildAt(1).findViewById(R.id.btnMoveUp) != null
                    && !page.getChildAt(1).findViewById(R.id.btnMoveUp).isEnabled());
        }
        // When the button turns off, the row count must equal the cap, and the header's count text
        // must begin with it, for example "10".
        assertEquals(cap, page.getChildCount() - 2);
        String count = ((TextView) page.getChildAt(0).findViewById(countView)).getText().toString();
        assertTrue(count, count.startsWith(String.valueOf(cap)));
    }

    @Test
    public void statesAndChannelsGoBetweenTheHeaderAndTheAddButton() {
        PropsActivity props = openProperties("ImageStates");
        // propSource is the ImageStates control the screen was opened for; TextStates and Trend
        // are built as previews on the same activity. Both states pages cap at 10 rows and the
        // Trend channels page at 5.
        addRowsUpToTheCap(props, props.propSource, R.id.btnNewState, R.id.txtStateNumber, R.id.txtStatesQuant, R.string.state_order, 10);
        addRowsUpToTheCap(props, preview("TextStates", props), R.id.btnNewState, R.id.txtStateNumber, R.id.txtStatesQuant, R.string.state_order, 10);
        addRowsUpToTheCap(props, preview("Trend", props), R.id.btnNewChannel, R.id.txtChannelNumber, R.id.txtChannelsQuant, R.string.channel_order, 5);
    }

    /** Expands the group on the properties screen if needed and returns its page, laid out in the list. */
    private static View page(PropsActivity props, int group) {
        // A group's header has adapter id group and its expanded page has id group + 1000; for
        // group 3, if id 1003 is not in the adapter, the header of group 3 is clicked to expand
        // it.
        if (props.adapter.indexOfPosition(group + 1000) < 0) {
            props.propsList.scrollToPosition(props.adapter.indexOfPosition(group));
            // Idling the looper lets the RecyclerView lay out the scrolled-to rows;
            // findViewByPosition only finds rows that have been laid out.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            props.propsList.getLayoutManager().findViewByPosition(props.adapter.indexOfPosition(group)).performClick();
        }
        props.propsList.scrollToPosition(props.adapter.indexOfPosition(group + 1000));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return props.propsList.getLayoutManager().findViewByPosition(props.adapter.indexOfPosition(group + 1000));
    }

    /** On an 800x480 dp screen the gallery, the linked-value page and the colour wheel are wide enough to use. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    public void galleryPagesAndColourWheelAreWideEnoughToUse() {
        // The New control menu item opens the gallery dialog, whose list is read from the latest
        // dialog.
        panel.handleMenuItem(activity.getOptionsMenu().findItem(R.id.action_new_control), 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RecyclerView gallery = ShadowDialog.getLatestDialog().findViewById(R.id.rcyView);
        gallery.scrollToPosition(3);   // the Static group opens: header, Label, Image, BackImage
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Rows 2 and 3 must both be laid out. Each needs a preview (first child of relLayItem)
        // with non-zero size and a help text at least 300 px wide.
        for (int row = 2; row < 4; row++) {
            View item = gallery.getLayoutManager().findViewByPosition(row);
            View preview = ((ViewGroup) item.findViewById(R.id.relLayItem)).getChildAt(0);
            assertTrue(preview.getWidth() > 0 && preview.getHeight() > 0);
            assertTrue(item.findViewById(R.id.txtItemHelp).getWidth() >= 300);
        }
        // Dismissed so that the next getLatestDialog returns the colour dialog and not the
        // gallery.
        ShadowDialog.getLatestDialog().dismiss();

        PropsActivity props = openProperties("ActiveText");
        // Group 3 of ActiveText is the linked-value page; its connection, address and data-type
        // fields must each be at least 200 px wide.
        View linked = page(props, 3);
        for (int field : new int[] {R.id.spiConnection, R.id.inpAddress, R.id.spiDataType})
            assertTrue(linked.findViewById(field).getWidth() >= 200);
        // Group 1 holds the background-colour swatch; clicking it opens the colour dialog, whose
        // wheel image must be at least 150 px wide.
        page(props, 1).findViewById(R.id.vwBackColor).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imgColors).getWidth() >= 150);
        ShadowDialog.getLatestDialog().dismiss();
    }
}
