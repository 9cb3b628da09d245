/*
 * RecyclerView adapter over MultipleItemEntity rows. Each row's item type selects a layout
 * registered with addItemType, and the subclass's convert fills the inflated row. The add and
 * remove methods change the list and send the matching notify call.
 */
package com.tortavo.classcommonlib.recycler;

import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over MultipleItemEntity rows; each item type has its own layout (addItemType), and
 * subclasses fill a row in convert.
 */
public abstract class MutipleRecyclerAdapter extends RecyclerView.Adapter<MultipleViewHolder> {

    private final List<MultipleItemEntity> data;
    private final SparseIntArray layouts = new SparseIntArray();

    protected MutipleRecyclerAdapter(List<MultipleItemEntity> data) {
        // A null list becomes an empty one. A given list is used directly, so changes made to it
        // from outside need a notify call.
        this.data = data == null ? new ArrayList<MultipleItemEntity>() : data;
    }

    /**
     * Register every item type before rows of it are shown. An unregistered type makes layouts.get
     * return 0, and inflating resource 0 throws.
     */
    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    protected abstract void convert(MultipleViewHolder holder, MultipleItemEntity entity);

    public List<MultipleItemEntity> getData() {
        return data;
    }

    public void addData(MultipleItemEntity entity) {
        data.add(entity);
        // The new row is at the end, so its position is size minus one.
        notifyItemInserted(data.size() - 1);
    }

    public void addData(List<MultipleItemEntity> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // An out-of-range position throws before any notify.
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getItemType();
    }

    @Override
    public MultipleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MultipleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(layouts.get(viewType), parent, false));
    }

    @Override
    public void onBindViewHolder(MultipleViewHolder holder, int position) {
        convert(holder, data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
