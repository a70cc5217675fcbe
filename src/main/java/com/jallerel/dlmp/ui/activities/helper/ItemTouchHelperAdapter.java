/*
 * Callbacks for moving a list item between positions or dismissing one.
 */
package com.jallerel.dlmp.ui.activities.helper;

public interface ItemTouchHelperAdapter {

    public boolean onItemMove(int fromPosition, int toPosition);

    public void onItemDismiss(int position);

}
