package com.pridarix.pridarix;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Browse tree of an OPC UA server over the owner's pendingItems. A click on a node with children
 * browses it (worker message 35) or collapses it; a long click shows its attributes, from where a
 * variable is selected for rootNode. The tree is kept in the owner and shown again next time.
 */
class OpcTreeDialog extends AppCompatDialog {
    final OpcUaConnection owner;
    /** Receives the selected node id, name and type index. */
    final ResultCallback rootNode;
    /** String variables are offered too. */
    final boolean showAll;
    RecyclerView recyclerView;
    OpcTreeAdapter adapter;
    private Button cancelButton;
    private final Handler handler = new Handler();
    private final Runnable timeoutTask = new EmptyRunnable(this);

    OpcTreeDialog(OpcUaConnection owner, Activity activity, ResultCallback rootNode, boolean showAll) {
        super(activity);
        this.owner = owner;
        this.rootNode = rootNode;
        this.showAll = showAll;
        adapter = new OpcTreeAdapter(this);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.opctree_dialog);
        setCanceledOnTouchOutside(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView = findViewById(R.id.recOpcTree);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        cancelButton = findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new TreeDismissClickListener(this));
        restartTimeout();
    }

    void restartTimeout() {
        handler.removeCallbacks(timeoutTask);
        handler.postDelayed(timeoutTask, 60000);
    }

    /** Disabled while a browse or attribute read is running. */
    void setCancelEnabled(boolean enabled) {
        if (cancelButton != null) {
            cancelButton.setEnabled(enabled);
        }
    }

    /**
     * Puts the children of a browse (nodes[1..], nodes[0] holding the browsed node's id) below
     * their parent, or at the top for the root, each right after it: the connection lists them
     * from Z to A, so they read from A to Z. Null nodes report the status.
     */
    void insertChildNodes(TagItem[] nodes, int status) {
        if (nodes == null) {
            GalleryImageUtils.beepLong();
            Toast.makeText(getContext(), getContext().getString(R.string.error_prefix_message) + " " + status, Toast.LENGTH_LONG).show();
            return;
        }
        int position = -1;
        for (int i = 0; i < owner.pendingItems.size(); i++) {
            if (owner.pendingItems.get(i).nodeId.equals(nodes[0].nodeId)) {
                position = i;
                break;
            }
        }
        int depth = 0;
        if (position >= 0) {
            TagItem parent = owner.pendingItems.get(position);
            if (parent.expanded) {
                return;
            }
            parent.expanded = true;
            depth = parent.depth + 1;
            adapter.notifyItemChanged(position);
        }
        for (int i = 1; i < nodes.length; i++) {
            nodes[i].depth = depth;
            owner.pendingItems.add(position + 1, nodes[i]);
            owner.duplicateNodes.add(nodes[i].nodeId);
        }
        adapter.notifyItemRangeInserted(position + 1, nodes.length - 1);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(timeoutTask);
        super.dismiss();
        owner.browseDialog = null;
    }
}
