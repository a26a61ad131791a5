/*
 * Lists the entries of a parameter list whose maxLength is 10 and marks the one being edited. The
 * constructor filters and flags the items; onCreate inflates the layout and gives the list a
 * StateListAdapter that reads the filtered states and their dirty flags. Cancel and item clicks go
 * to separate listener objects that receive this dialog.
 */
package app.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.pridarix.pridarix.PropValues;

import java.util.ArrayList;

public class StateDialog extends AppCompatDialog {


    ValueCallback listener;

    ArrayList states=new ArrayList();
    Context context;

    public StateDialog(Context context, final ArrayList items, final int editedIndex) {
        super(context);

        this.context=context;
        int i=0;
        for (Object p : items)
        {
            final PropValues param=(PropValues)p;
            // Only these entries are kept, but i counts every item, so editedIndex is a position
            // in the full list: with items A(10), B(5), C(10) and editedIndex 2, C is flagged
            // dirty and A is not.
            if (param.maxLength==10) {

                states.add(param);
                // Overwrites dirty on each kept item, clearing any earlier flag.
                param.dirty=i==editedIndex;

            }
            i++;
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(com.pridarix.pridarix.R.layout.textstatedialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);

        titleView = (TextView) findViewById(com.pridarix.pridarix.R.id.txtTitle);
        listView = (ListView) findViewById(com.pridarix.pridarix.R.id.lstStates);
        listView.setAdapter(new StateListAdapter(this));

        final Button cancBtn = (Button) findViewById(com.pridarix.pridarix.R.id.btnCancel);
        cancBtn.setOnClickListener(new NumberPickerCancelListener(this));
        listView.setOnItemClickListener(new NumericItemClickListener(this));

    }

    private ListView listView;
    private TextView titleView;

    public void setListener(ValueCallback listener) {
        this.listener = listener;
    }

    /**
     * titleView is found in onCreate, so call this only after the dialog has been created.
     */
    public void setTitle(String titleTxt) {
        titleView.setText(titleTxt);
    }

}
