/*
 * Feeds the reorderable list of one playlist's loops, which the fragment in PlaylistActivity
 * shows. The constructor reads the stored map of position keys "0".."n-1" to "name_bpm" strings
 * once into namesAndBPMsList, and every later change works on that list. After a move or a
 * confirmed removal the whole map is rebuilt from the list with fresh keys 0..n-1 and saved. A tap
 * on any text in a row hands the loop to PlayActivity and closes PlaylistActivity, so the context
 * must be that activity.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallerel.dlmp.R;
import com.jallerel.dlmp.models.Drumloop;
import com.jallerel.dlmp.models.PlaylistJSON;
import com.jallerel.dlmp.ui.activities.helper.ItemTouchHelperAdapter;
import com.jallerel.dlmp.ui.activities.helper.ItemTouchHelperViewHolder;
import com.jallerel.dlmp.ui.activities.helper.OnStartDragListener;
import com.jallerel.dlmp.ui.managers.DrumloopManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class RecyclerListAdapter extends
		RecyclerView.Adapter<RecyclerListAdapter.ItemViewHolder> implements
		ItemTouchHelperAdapter {
	private final String LOG_TAG = "jallerel";
	/**
	 * Holds only the map values, in the order of their position keys.
	 */
	private final List<String> namesAndBPMsList = new ArrayList<String>();
	private static SharedPreferences sharedPrefs = null;
	private DrumloopManager drumloopManager;
	private Context context;
	/**
	 * Given the row holder when its handle is pressed, so the fragment's drag helper can start
	 * dragging that row.
	 */
	private final OnStartDragListener mDragStartListener;
	private String playlistName;

	@SuppressWarnings("unchecked")
	public RecyclerListAdapter(Context context,
			OnStartDragListener dragStartListener, String playlistName) {
		Log.v(LOG_TAG, "RecyclerListAdapter - constructor called");
		this.context = context;
		mDragStartListener = dragStartListener;
		this.playlistName = playlistName;
		// Fill the list from the saved playlist
		drumloopManager = DrumloopManager.getInstance(context);
		// Precondition: the stored keys are exactly "0" through size−1, the form this adapter
		// itself always saves; each value is read by its number.
		TreeMap<String, String> loopsInPlaylist = (TreeMap<String, String>) PlaylistJSON
				.openPlaylistMapFromPrefs(playlistName, context);
		// Rows follow the position keys "0", "1", ... in number order, not the TreeMap's string
		// order, which would put "10" before "2".
		for (int i = 0; i < loopsInPlaylist.size(); i++) {
			String value = loopsInPlaylist.get("" + i);
			namesAndBPMsList.add(value);
		}
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row view itself; parent is
		// passed only for layout parameters.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.playlist_item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ItemViewHolder holder,
			final int position) {
		// Recycled rows may still carry the plain colour set by onItemSelected or onItemClear, so
		// the drawable is set again on every bind.
		holder.relativeLayout
				.setBackgroundResource(R.drawable.bg_black_status);
		// Values have the form "name_bpm": "Rock 1_120" gives name "Rock 1" and bpm 120. Only the
		// first two pieces are used.
		String[] components = namesAndBPMsList.get(position).split("_");
		final String name = components[0];
		final int bpm = Integer.parseInt(components[1]);
		holder.drumLoopTextView.setText(name);
		holder.bpmTextView.setText("BPM: " + bpm);
		// Style and time signature aren't stored in the playlist; they come from the loop catalog
		// by name.
		Drumloop drumloop = drumloopManager.getDrumloop(name);
		final String style = drumloop.getStyle();
		final String time = drumloop.getTime();
		holder.timeTextView.setText("Time: " + time);
		holder.styleTextView.setText("Style: " + style);
// Start a drag whenever the handle view is touched
		holder.handleView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
					mDragStartListener.onStartDrag(holder);
				}
				// Returning false lets the touch reach other handlers as well; the drag is started
				// only on ACTION_DOWN.
				return false;
			}
		});
		// All four text views share one action; name and bpm are captured when the row is bound.
		holder.drumLoopTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's current index: a move does not rebind the row, so the bind-time
				// position can be stale.
				handleTextClick(holder.getAdapterPosition(), name, bpm);
			}

		});
		holder.timeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleTextClick(holder.getAdapterPosition(), name, bpm);
			}
		});
		holder.bpmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleTextClick(holder.getAdapterPosition(), name, bpm);
			}
		});
		holder.styleTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleTextClick(holder.getAdapterPosition(), name, bpm);
			}
		});
		holder.expandView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.v("RecyclerListAdapter", "Expand More Drawable Clicked");
				// Removes one row, not the whole playlist, after confirmation.
				final AlertDialog manageLoopDialog = new AlertDialog.Builder(
						context, R.style.MyAlertDialogStyle)
						.setTitle("Remove from " + playlistName)
						.setMessage("Remove " + name).create();
				manageLoopDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
						"Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								manageLoopDialog.dismiss();
							}
						});
				manageLoopDialog.setButton(DialogInterface.BUTTON_POSITIVE,
						"Remove", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Removes this row by its current index, so when a loop appears
								// twice the tapped one goes. The rest are then renumbered 0..n-1.
								namesAndBPMsList.remove(holder.getAdapterPosition());
								// Built from scratch, so no stale key survives: three rows with
								// the middle one removed are saved as {"0": first, "1": third}.
								TreeMap<String, String> adjustedLoopsInPlaylist = new TreeMap<String, String>();
								for (int i = 0; i < namesAndBPMsList.size(); i++) {
									adjustedLoopsInPlaylist.put("" + i,
											namesAndBPMsList.get(i));
								}
								PlaylistJSON.savePlaylistObjectViaJSON(
										playlistName, adjustedLoopsInPlaylist,
										context);
								manageLoopDialog.dismiss();
								// Refreshes every row, since each row after the removed one has
								// moved up by one position.
								notifyDataSetChanged();
							}
						});
				manageLoopDialog.show();
			}
		});
	}

	/**
	 * Converts the loop name into its index in the full catalog, stores that and the playlist
	 * details in PlayActivity's static state, and then closes this screen.
	 */
	private void handleTextClick(int position, String title, int bpm) {
		Log.v("DrumloopListAdapter", "onClick title:" + title + " position:"
				+ position);
		// The index within all loops, not within the playlist; position is the playlist index and
		// is passed on separately.
		int positionWithAllDrumloops = drumloopManager
				.getPositionWithinAllLoops(title);
		PlayActivity.setDrumloopNamesIdx(positionWithAllDrumloops);
		PlayActivity.setPlaylistDetails(bpm, playlistName, position);
		// Close the Playlist Activity
		((PlaylistActivity) context).goBack();
	}

	@Override
	public void onItemDismiss(int position) {
		// Updates only the in-memory list and the view; nothing is saved here.
		namesAndBPMsList.remove(position);
		notifyItemRemoved(position);
	}

	@Override
	public boolean onItemMove(int fromPosition, int toPosition) {
		Log.v(LOG_TAG, "onItemMove called");
		// Swaps the two entries: with [A, B, C], moving 0 to 1 gives [B, A, C], saved as {"0": B,
		// "1": A, "2": C}.
		Collections.swap(namesAndBPMsList, fromPosition, toPosition);
		notifyItemMoved(fromPosition, toPosition);
		// Adjust the saved playlist
		TreeMap<String, String> adjustedLoopsInPlaylist = new TreeMap<String, String>();
		for (int i = 0; i < namesAndBPMsList.size(); i++) {
			Log.v(LOG_TAG, "onItemMove item[" + i + "]:"
					+ namesAndBPMsList.get(i));
			adjustedLoopsInPlaylist.put("" + i, namesAndBPMsList.get(i));
		}
		PlaylistJSON.savePlaylistObjectViaJSON(playlistName,
				adjustedLoopsInPlaylist, context);
		// True tells the drag helper the move was accepted.
		return true;
	}

	@Override
	public int getItemCount() {
		return namesAndBPMsList.size();
	}

	/**
	 * Holds the views of one row; the two callbacks show a row as highlighted while it is dragged.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder implements
			ItemTouchHelperViewHolder {
		public final RelativeLayout relativeLayout;
		public final TextView drumLoopTextView;
		public final ImageView handleView;
		public final TextView timeTextView;
		public final TextView bpmTextView;
		public final TextView styleTextView;
		public final ImageView expandView;

		public ItemViewHolder(View itemView) {
			super(itemView);
			relativeLayout = (RelativeLayout) itemView.findViewById(R.id.lineItem);
			drumLoopTextView = (TextView) itemView
					.findViewById(R.id.drumLoopTextView);
			handleView = (ImageView) itemView.findViewById(R.id.handle);
			timeTextView = (TextView) itemView.findViewById(R.id.timeTextView);
			bpmTextView = (TextView) itemView.findViewById(R.id.bpmTextView);
			styleTextView = (TextView) itemView
					.findViewById(R.id.styleTextView);
			expandView = (ImageView) itemView.findViewById(R.id.expandView);
		}

		@Override
		public void onItemSelected() {
			// Plain black while the row is held, replacing the drawable set in onBindViewHolder.
			itemView.setBackgroundColor(Color.BLACK);
		}

		@Override
		public void onItemClear() {
			// Colour 0 is fully transparent; the next bind restores the drawable.
			itemView.setBackgroundColor(0);
		}
	}
}
