package com.jallerel.dlmp.ui.activities.helper;

/**
 * Lets a row change how it looks while a drag is in progress.
 */
public interface ItemTouchHelperViewHolder
{

  //called when you start dragging a list element
  public void onItemSelected();

  //called when a list element is dropped
  public void onItemClear();

}
