package app.nearby;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.fragment.app.X_2;

import app.transit.DatabaseHolder;

public class DbListFragment extends X_2 {
	protected DatabaseHolder dbHelper;

	@Override
	public void N0() {
		super.N0();
		// Closed and nulled here, so a later getDatabase opens a new holder.
		if (dbHelper != null) {
			dbHelper.close();
			dbHelper = null;
		}
	}

	public SQLiteDatabase getDatabase() {
		// Opened lazily on first use and reused until N0 closes it.
		if (dbHelper == null) dbHelper = new DatabaseHolder(q());
		return dbHelper.getDatabase();
	}

	@Override
	public void x0(Bundle savedInstanceState) {
		super.x0(savedInstanceState);
		H1(true);
	}
}
