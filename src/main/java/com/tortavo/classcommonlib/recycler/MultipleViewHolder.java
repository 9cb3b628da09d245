/*
 * Row holder for MutipleRecyclerAdapter; it adds nothing to BaseViewHolder.
 */
package com.tortavo.classcommonlib.recycler;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

public class MultipleViewHolder extends BaseViewHolder {

    public MultipleViewHolder(View itemView) {
        super(itemView);
    }
}
