/*
 * Makes a bare RecyclerView its view, then in onViewCreated connects it to a RecyclerListAdapter
 * for the named playlist and to an ItemTouchHelper. Drags go to the adapter's onItemMove and
 * swipes to its onItemDismiss. Rows that implement ItemTouchHelperViewHolder are told when a
 * gesture starts and ends. The adapter gets this fragment as its OnStartDragListener, so a row can
 * begin a drag through onStartDrag, which works only after onViewCreated has built the helper.
 */
package com.jallerel.dlmp.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jallerel.dlmp.ui.activities.helper.ItemTouchHelperViewHolder;
import com.jallerel.dlmp.ui.activities.helper.OnStartDragListener;

/**
 * Shows the playlist named by the "Playlist_Name" argument in a RecyclerView. Rows are dragged by
 * their handle or a long press, and swiped away.
 */
public class RecyclerListFragment extends Fragment implements OnStartDragListener {

	/**
	 * Stays null until onViewCreated runs, and onStartDrag uses it without a check.
	 */
	private ItemTouchHelper mItemTouchHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The container must not be null, because its context builds the list view.
		return new RecyclerView(container.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The arguments must hold the playlist name under this key, or the adapter gets a null
		// name.
		String playlistName = getArguments().getString(PlayActivity.PLAYLIST_NAME_INTENT_EXTRA_KEY);
		final RecyclerListAdapter adapter = new RecyclerListAdapter(getActivity(), this, playlistName);

		RecyclerView recyclerView = (RecyclerView) view;
		// Tells the RecyclerView that adapter changes never alter its own size, so it skips a full
		// relayout on each insert or removal.
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		// A vertical LinearLayoutManager, which fits the up and down drag directions given to the
		// helper.
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

		// The first flags allow dragging up or down. The second allow swiping toward either side,
		// and a swipe removes the row.
		mItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
				ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END) {
			@Override
			public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
				// The adapter's return value tells ItemTouchHelper whether the move took place.
				return adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
			}

			@Override
			public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
				adapter.onItemDismiss(viewHolder.getAdapterPosition());
			}

			@Override
			public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
				// Any state other than idle, so dragging or swiping, marks the row as selected.
				// The idle state at a gesture's end is handled in clearView.
				if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
					((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
				}
				super.onSelectedChanged(viewHolder, actionState);
			}

			@Override
			public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
				// The base class resets the row's drag and swipe transforms first, and then the
				// row clears its selected look.
				super.clearView(recyclerView, viewHolder);
				if (viewHolder instanceof ItemTouchHelperViewHolder) {
					((ItemTouchHelperViewHolder) viewHolder).onItemClear();
				}
			}
		});
		mItemTouchHelper.attachToRecyclerView(recyclerView);
	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
		mItemTouchHelper.startDrag(viewHolder);
	}
}
