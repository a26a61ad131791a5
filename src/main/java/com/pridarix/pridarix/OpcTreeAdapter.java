package com.pridarix.pridarix;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.a1_2;
import androidx.recyclerview.widget.j2_2;

/**
 * Lists the owner's OPC nodes, and inflates one shared row layout for every node.
 */
class OpcTreeAdapter extends a1_2 {
    final OpcTreeDialog dialog;
    LayoutInflater inflater;

    public OpcTreeAdapter(OpcTreeDialog opcTreeDialog) {
        this.dialog = opcTreeDialog;
        // The inflater is fetched once, so the owner's activity must exist when the adapter is
        // created.
        this.inflater = (LayoutInflater) opcTreeDialog.owner.activityHolder.get().getSystemService("layout_inflater");
    }

    @Override // androidx.recyclerview.widget.a1_2
    public int d() {
        // owner.nodes is the list read by both f and n, so the positions line up.
        return this.dialog.owner.nodes.size();
    }

    @Override // androidx.recyclerview.widget.a1_2
    public int f(int position) {
        // The node type is returned as the view type, but p inflates the same layout whatever the
        // type.
        return ((Protocol.OpcNode) this.dialog.owner.nodes.get(position)).type;
    }

    @Override // androidx.recyclerview.widget.a1_2
    public void n(j2_2 holder, int position) {
        bindNode((NodeViewHolder) holder, position);
    }

    @Override // androidx.recyclerview.widget.a1_2
    public NodeViewHolder p(ViewGroup viewGroup, int viewType) {
        // The row is inflated with no parent, so its root layout params are not applied here.
        return new NodeViewHolder(this.dialog, this.inflater.inflate(R.layout.opctree_item, null));
    }

    public void bindNode(NodeViewHolder holder, int index) {
        holder.bind(index);
    }
}
