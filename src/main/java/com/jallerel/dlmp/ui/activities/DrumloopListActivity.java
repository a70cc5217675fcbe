/*
 * Builds one two-line row for each drumloop from three parallel arrays that PlayActivity supplies.
 * A tap stores the tapped position back in PlayActivity, then closes the screen. The three arrays
 * must share order, because row i joins element i of each, and position i goes back as the index.
 */
package com.jallerel.dlmp.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jallerel.dlmp.R;

/**
 * Lists every drumloop by name, style and time. A tapped loop becomes the play screen's loop and
 * the screen closes, so the play screen shows it on resume.
 */
public class DrumloopListActivity extends Activity implements AdapterView.OnItemClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.drumloop_list);

		String[] names = PlayActivity.getDrumloopNames();
		String[] styles = PlayActivity.getDrumloopStyles();
		String[] times = PlayActivity.getDrumloopTimes();
		String[] rows = new String[names.length];
		// The names array sets the row count, so styles and times need at least as many entries. A
		// loop named X with style Y and time 4/4 gives the row "X\nY - 4/4".
		for (int i = 0; i < names.length; i++) {
			rows[i] = names[i] + "\n" + styles[i] + " - " + times[i];
		}

		ListView listView = (ListView) findViewById(R.id.drumloopListView);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, rows));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter has no header row and rows match the arrays one to one, so the list position
		// can serve directly as the loop index.
		PlayActivity.setDrumloopNamesIdx(position);
		finish();
	}
}
