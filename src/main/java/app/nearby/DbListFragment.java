/*
 * List-fragment counterpart of DbFragment. getDatabase opens a holder on first use, onPause closes
 * and drops it so the next call opens a new one, and the options menu is enabled.
 */
package app.nearby;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.ListFragment;

import app.transit.DatabaseHolder;

public class DbListFragment extends ListFragment {
	protected DatabaseHolder dbHelper;

	@Override
	public void onPause() {
		super.onPause();
		// The field is nulled after closing so that getDatabase opens a new holder instead of
		// reusing the closed one.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	public SQLiteDatabase getDatabase() {
		// Opened lazily on first use and reused until onPause closes it.
		if (dbHelper == null) dbHelper = new DatabaseHolder(getActivity());
		return dbHelper.getDatabase();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
}
