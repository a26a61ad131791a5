package com.pridarix.pridarix;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.WaitDialog;

class NodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    TextView spacerLabel;
    TextView primaryLabel;
    ImageView indicatorImage;
    View itemRoot;
    final OpcTreeDialog owner;

    public NodeViewHolder(OpcTreeDialog dialog, View view) {
        super(view);
        owner = dialog;
        itemRoot = view;
        itemRoot.setOnClickListener(this);
        this.itemRoot.setOnLongClickListener(this);
        this.primaryLabel = (TextView) view.findViewById(R.id.txtName);
        this.spacerLabel = (TextView) view.findViewById(R.id.txtSpacer);
        this.indicatorImage = (ImageView) view.findViewById(R.id.imgIndicator);
    }

    public void bind(int i) {
        this.primaryLabel.setText(owner.owner.pendingItems.get(i).name);
        // 4 is View.INVISIBLE, which keeps the indicator's space so labels stay aligned; 0 is
        // View.VISIBLE. The indicator shows only for expandable or selectable nodes.
        int visibility = 4;
        if (this.owner.owner.pendingItems.get(i).expandable || this.owner.owner.pendingItems.get(i).selectable) {
            visibility = 0;
        }
        this.indicatorImage.setVisibility(visibility);

        // Icon precedence is expanded, then expandable, then selectable.
        if (this.owner.owner.pendingItems.get(i).expanded) {
            this.indicatorImage.setImageResource(R.drawable.ic_custom_minus_dark);
        } else if (this.owner.owner.pendingItems.get(i).expandable) {
            this.indicatorImage.setImageResource(R.drawable.ic_custom_plus_dark);
        } else if (this.owner.owner.pendingItems.get(i).selectable) {
            this.indicatorImage.setImageResource(R.drawable.ic_custom_point_dark);
        }
        // indent the node according to its depth in the tree
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) spacerLabel.getLayoutParams();
        // The spacer width is depth times the level dimension; for example, depth 3 with a 16px
        // dimension gives 48px.
        p.width = (int) (owner.owner.pendingItems.get(i).depth * this.owner.owner.context2.getResources().getDimension(R.dimen.decalage_level_opc_tree));
        spacerLabel.setLayoutParams(p);
    }

    @Override
    public void onClick(View view) {
        // Any click restarts the dialog timeout before it is handled.
        owner.restartTimeout();
        int position = owner.recyclerView.getLayoutManager().getPosition(view);
        if (owner.owner.pendingItems.get(position).expandable && (!owner.owner.pendingItems.get(position).expanded)) {
            // Browsing is requested only for a node that is expandable and not expanded. The
            // message (what 35) carries the node id, and arg1 is 1 when all nodes are shown.
            // Cancel is disabled while it is pending.
            Message browseRequest = new Message();
            browseRequest.what = 35;
            browseRequest.obj = owner.owner.pendingItems.get(position).nodeId;
            browseRequest.arg1 = owner.showAll ? 1 : 0;
            owner.owner.workerThread.handler.sendMessage(browseRequest);
            WaitDialog.showInstance(owner.owner.application.getPropsActivity(), 300);
            owner.owner.browseDialog.setCancelEnabled(false);

        } else if (owner.owner.pendingItems.get(position).expanded) {
            // collapse: remove every following node that is deeper than this one
            int nodeDepth = owner.owner.pendingItems.get(position).depth;
            int currentIdx = position + 1;
            // Removing at currentIdx shifts the next node into that index, so the index never
            // advances. The loop stops at the first node no deeper than this one, or at the end of
            // the list. For example, a node of depth 1 followed by depths 2, 3, 1 loses the two
            // deeper nodes.
            while (currentIdx < owner.owner.pendingItems.size()
                    && owner.owner.pendingItems.get(currentIdx).depth > nodeDepth) {
                // Each removed node id is also dropped from duplicateNodes.
                owner.owner.duplicateNodes.remove(owner.owner.pendingItems.get(currentIdx).nodeId);
                owner.owner.pendingItems.remove(currentIdx);
                owner.adapter.notifyItemRemoved(currentIdx);
            }
            // The node itself is kept and only marked as not expanded.
            owner.owner.pendingItems.get(position).expanded = false;
            owner.adapter.notifyItemChanged(position);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        owner.restartTimeout();
        int adapterPos = owner.recyclerView.getLayoutManager().getPosition(view);
        owner.owner.attributeListener = new NodeAttributesDialog(owner.owner, owner.owner.application.getPropsActivity(), owner.owner.pendingItems.get(adapterPos), owner.rootNode, owner.showAll);
        WaitDialog.showInstance(owner.owner.application.getPropsActivity(), 300);
        owner.owner.browseDialog.setCancelEnabled(false);
        // Returning true consumes the long click, so no normal click follows it.
        return true;
    }

}
