/*
 * Feeds an OPC node list into a RecyclerView. It reads the count and each row's view type from the
 * owning dialog's pending items and hands binding to the row holder by position.
 */
package com.pridarix.pridarix;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

class OpcTreeAdapter extends RecyclerView.Adapter {
    final OpcTreeDialog dialog;
    LayoutInflater inflater;

    public OpcTreeAdapter(OpcTreeDialog opcTreeDialog) {
        this.dialog = opcTreeDialog;
        // The inflater is obtained once from the props activity and reused for every row.
        this.inflater = (LayoutInflater) opcTreeDialog.owner.application.getPropsActivity().getSystemService("layout_inflater");
    }

    @Override
    public int getItemCount() {
        // getItemViewType and onBindViewHolder read owner.pendingItems too, so positions line up.
        return this.dialog.owner.pendingItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's nodeClass becomes its view type. onCreateViewHolder below inflates the same
        // layout whatever the type is.
        return this.dialog.owner.pendingItems.get(position).nodeClass;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNode((NodeViewHolder) holder, position);
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null parent means the layout's root layout parameters are not applied
        // when the view is created.
        return new NodeViewHolder(this.dialog, this.inflater.inflate(R.layout.opctree_item, null));
    }

    public void bindNode(NodeViewHolder holder, int index) {
        // The holder reads its own data by index, so the adapter passes only the position.
        holder.bind(index);
    }
}
