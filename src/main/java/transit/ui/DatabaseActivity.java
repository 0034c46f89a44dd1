package transit.ui;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ca.zenvitix.mobile.android.R;
import R.DatabaseCopyTask;
import R.TransitDatabaseHelper;

import app.nearby.LoadingDialogFragment;
import app.transit.DatabaseHolder;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import org.greenrobot.eventbus.ThreadMode;

public abstract class DatabaseActivity extends DrawerActivity {
	public static class DatabaseUpdateEvent {
		public final boolean failed;

		public DatabaseUpdateEvent(boolean failed) {
			this.failed = failed;
		}
	}
	
	private DatabaseCopyTask updateTask;
	private DatabaseHolder databaseHelper;
	
	private void dismissUpdateDialog() {
		// This tag must match the one used in showUpdateDialog.
		androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)getSupportFragmentManager().findFragmentByTag("UPF");
		if (dialog != null)
			dialog.dismiss();
	}
	
	private void checkDatabase() {
		// A non-null task means an update is already running. No second copy starts, and this
		// instance registers for its completion.
		updateTask = (DatabaseCopyTask)getLastCustomNonConfigurationInstance();
		if (updateTask == null) {
			TransitDatabaseHelper transitDbHelper = TransitDatabaseHelper.getInstance(this);
			if (transitDbHelper.needsCopy()) {
				Log.i("TAG", "Database needs update");
				
				// register for the completion event before the task starts
				EventBus.getDefault().register(this);
				
				updateTask = new DatabaseCopyTask();
				updateTask.execute(transitDbHelper);
	
				showUpdateDialog();
			} else {
				Log.i("TAG", "Database is up to date");
				// No copy is needed, so subclasses are told at once and no dialog is shown.
				onDatabaseReady();
			}
		} else {
			Log.i("TAG", "Database update task in progress");
			// This new instance waits for the running task's completion event as well.
			EventBus.getDefault().register(this);
		}
	}
	
	private void showUpdateDialog() {
		LoadingDialogFragment.newInstance().show(getSupportFragmentManager(), "UPF");
	}
	
    @Override
    public Object onRetainCustomNonConfigurationInstance(){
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
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DatabaseUpdateEvent ev) {
		EventBus.getDefault().unregister(this);
		
		dismissUpdateDialog();
		
		if (ev.failed) {
			// Nothing opens on a partial copy; the next start copies again.
			Toast.makeText(this, R.string.database_copy_failed, Toast.LENGTH_LONG).show();
			finish();
		} else {
			onDatabaseReady();
		}
	}
	
	@Override
	protected void onDestroy() {
		// A destroyed instance no longer waits; a recreated one registers itself in checkDatabase.
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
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
