package transit.ui;

import O2.c_2;
import O2.m_2;

import R.DatabaseCopyTask;
import R.TransitDatabaseHelper;

import app.nearby.LoadingDialogFragment;
import app.transit.DatabaseHolder;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import org.greenrobot.eventbus.ThreadMode;

public abstract class DatabaseActivity extends DrawerActivity {
	public static class DatabaseUpdateEvent { }
	
	private DatabaseCopyTask updateTask;
	private DatabaseHolder databaseHelper;
	
	private void dismissUpdateDialog() {
		// This tag must match the one used in showUpdateDialog.
		androidx.fragment.app.d_2 dialog = (androidx.fragment.app.d_2)C().h0("UPF");
		if (dialog != null)
			dialog.Y1();
	}
	
	private void checkDatabase() {
		// A non-null task means an update is already running. No second copy starts and the
		// activity is not registered again.
		updateTask = (DatabaseCopyTask)v();
		if (updateTask == null) {
			TransitDatabaseHelper databaseHelper = TransitDatabaseHelper.getInstance(this);
			if (databaseHelper.needsCopy()) {
				Log.i("TAG", "Database needs update");
				
				// register for the completion event before the task starts
				c_2.c().p(this);
				
				updateTask = new DatabaseCopyTask();
				updateTask.execute(databaseHelper);
	
				showUpdateDialog();
			} else {
				Log.i("TAG", "Database is up to date");
				// No copy is needed, so subclasses are told at once and no dialog is shown.
				onDatabaseReady();
			}
		} else {
			Log.i("TAG", "Database update task in progress");
		}
	}
	
	private void showUpdateDialog() {
		LoadingDialogFragment.newInstance().k2(C(), "UPF");
	}
	
    @Override
    public Object A(){
        return updateTask == null ? null : updateTask;
    }
    
    public SQLiteDatabase getDatabase() {
		// onPause closes and clears the holder, so the next call opens a fresh one.
		if (databaseHelper == null)
			databaseHelper = new DatabaseHolder(this);
    	return databaseHelper.getDatabase();
    }
    
    /* API for subclasses */
    
    public void onDatabaseReady() { }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkDatabase();
	}
	
	/*
	 * Callback for DatabaseUpdateEvent
	 */
	@m_2(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DatabaseUpdateEvent ev) {
		c_2.c().r(this);
		
		dismissUpdateDialog();
		
		onDatabaseReady();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
}
