/*
 * Lets the user pick a new control type from groups shown by a RecyclerView. The constructor
 * builds six parallel entries in groups and groupTitles. When the controller is at its limit, all
 * groups except the static one stay empty. Any type that has reached its maximum instance count is
 * then removed, and one has-items flag per group is recorded. onCreate attaches a GroupAdapter,
 * shows the limit message if needed, and posts a click on the group saved in lastSelectedIndex.
 * The controller's zoom is forced to 1 from onStart until onStop, which restores the saved value.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridarix.pridarix.MyRecyclerView;
import com.pridarix.pridarix.AppState;
import com.pridarix.pridarix.R;

import java.util.ArrayList;

public class NewControlDialog extends AppCompatDialog  {

    MyRecyclerView recyclerView;
    RecyclerView.ItemAnimator itemAnimator;
    GroupAdapter adapter;

    /**
     * Index i in groups, groupTitles and groupHasItems always refers to the same group, in this
     * order: static, linked, buttons, states, trend, connections.
     */
    ArrayList groups = new ArrayList();
    ArrayList groupTitles = new ArrayList();
    ArrayList groupHasItems = new ArrayList();
    int currentGroup = 0;
    AppState controller;
    StringCallback listener;
    /**
     * Holds the controller's zoom value saved in onStart, so onStop can restore it.
     */
    float brightness;
    /**
     * Static, so it lasts across dialogs; -1, or any value the adapter cannot map, makes onCreate
     * fall back to index 0.
     */
    public static int lastSelectedIndex = -1;

    /**
     * Returns true for the 18 names listed, including IncreaseButton, which none of the groups
     * offers. The static types Label, Image, BackImage and Line return false. A null name throws
     * NullPointerException, because it is a switch on a String.
     */
    static public boolean isKnownControl(String itemName) {
        switch (itemName) {
            case "ActiveText":
            case "HorizontalGauge":
            case "VerticalGauge":
            case "VerticalLevel":
            case "CircularGauge":
            case "ToggleImage":
            case "IncreaseButton":
            case "IncreaseImage":
            case "WriteText":
            case "WriteImage":
            case "TextStates":
            case "ImageStates":
            case "Trend":
            case "S7Connection":
            case "ModbusConnection":
            case "OpcUaConnection":
            case "EIPConnection":
            case "EIPMLConnection":
                return true;
        }
        return false;
    }

    public NewControlDialog(Context context, AppState fragment, StringCallback listener) {
        super(context);
        this.listener = listener;
        controller = fragment;

        // Add static group items
        ArrayList staticList = new ArrayList();
        // The static group is filled even at the limit; only the max-instances check can remove
        // its entries.
        staticList.add("Label");
        staticList.add("Image");
        staticList.add("BackImage");
        staticList.add("Line");

        // Add static group
        groups.add(staticList);
        groupTitles.add(context.getString(R.string.static_name));

        // Add linked items
        ArrayList linkedList = new ArrayList();
        // At the limit, this list stays empty but is still added below, so group indexes keep
        // matching their titles.
        if (!controller.isAtLimit()) {
            linkedList.add("ActiveText");
            linkedList.add("CircularGauge");
            linkedList.add("HorizontalGauge");
            linkedList.add("VerticalGauge");
            linkedList.add("VerticalLevel");
        }

        // Add linked group
        groups.add(linkedList);
        groupTitles.add(context.getString(R.string.linked_name));

        // Add button items
        ArrayList buttonList = new ArrayList();
        if (!controller.isAtLimit()) {
            buttonList.add("ToggleImage");
            buttonList.add("IncreaseImage");
            buttonList.add("WriteImage");
            buttonList.add("WriteText");
        }

        // Add buttons group
        groups.add(buttonList);
        groupTitles.add(context.getString(R.string.button_group_name));

        // Add alarm items
        ArrayList alarmList = new ArrayList();
        if (!controller.isAtLimit()) {
            alarmList.add("TextStates");
            alarmList.add("ImageStates");
        }

        // Add alarms group
        groups.add(alarmList);
        groupTitles.add(context.getString(R.string.states_with_alarm_name));

        // Add trend items
        ArrayList trendList = new ArrayList();
        if (!controller.isAtLimit()) {
            trendList.add("Trend");
        }

        // Add trends group
        groups.add(trendList);
        groupTitles.add(context.getString(R.string.trend_name));

        // Add connection items
        ArrayList connectionList = new ArrayList();
        if (!controller.isAtLimit()) {
            connectionList.add("S7Connection");
            connectionList.add("ModbusConnection");
            connectionList.add("OpcUaConnection");
            connectionList.add("EIPConnection");
            connectionList.add("EIPMLConnection");
        }

        // Add connections group
        groups.add(connectionList);
        groupTitles.add(context.getString(R.string.connection_name));

        // Remove items that reached their maximum instance count
        for (Object item: groups) {
            ArrayList itemsList = (ArrayList) item;
            int i = 0;
            while (i<itemsList.size()) {
                String itemName = (String)itemsList.get(i);
                if (controller.isAtMaxInstances(itemName)) {
                    itemsList.remove(i);
                } else {
                    i++;
                }
            }
            // A group can end up with no items; this flag records that for each group.
            groupHasItems.add(itemsList.size() > 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        setContentView(R.layout.newcontrol_dialog);
        getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        recyclerView = findViewById(R.id.rcyView);
        adapter = new GroupAdapter(this, getContext(), groups.size());
        recyclerView.setAdapter(adapter);
        itemAnimator = recyclerView.getItemAnimator();
        // The default animator is kept in itemAnimator before the list's animations are turned
        // off.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        TextView messageText = (TextView) findViewById(R.id.txtMessage);
        // The message is shown only while the controller reports its limit.
        int messageVisibility = controller.isAtLimit() ? View.VISIBLE : View.GONE;
        messageText.setVisibility(messageVisibility);
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
        int selectIndex = adapter.indexOfItem(lastSelectedIndex);
        if (selectIndex == -1)
            selectIndex = 0;
        // Posted to the view's message queue, so the click runs after this setup has finished
        // instead of before any rows exist.
        recyclerView.post(new ClickPositionRunnable(this, selectIndex));
    }

    @Override
    protected void onStart() {
        super.onStart();

        brightness = controller.getZoomValue();
        // While the dialog is shown, zoom is 1; onStop puts back the value saved on the line
        // above.
        controller.setZoom(1F);
    }

    @Override
    protected void onStop() {
        super.onStop();
        recyclerView.setAdapter(null);

        controller.setZoom(brightness);
    }
}
