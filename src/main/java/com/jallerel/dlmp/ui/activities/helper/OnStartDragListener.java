/*
 * Callback that begins dragging the list row held by a view holder.
 */
package com.jallerel.dlmp.ui.activities.helper;

import android.support.v7.widget.RecyclerView;

public interface OnStartDragListener {

    public void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
