/*
 * A base activity for the app's screens. It opens a database through DatabaseHolder on first use,
 * closes it on every pause, and inflates an options menu when a subclass sets menuResId. It also
 * handles the action-bar Up button. The boolean "UP" intent extra, read in onCreate, makes Up
 * rebuild the parent task stack instead of navigating within the current task.
 */
package app.transit;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

public abstract class TransitActivity extends AppCompatActivity {
    private DatabaseHolder dbHelper;
    /**
     * -1 means no menu is inflated.
     */
    protected int menuResId = -1;
    protected boolean upNavigation = false;

    /**
     * The holder is created on the first call after each pause, because onPause closes it and
     * clears it. A database returned here should not be kept past onPause.
     */
    public SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            dbHelper = new DatabaseHolder(this);
        }

        return dbHelper.getDatabase();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upNavigation = getIntent().getBooleanExtra("UP", false);
        AnalyticsHelper.forActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        if (menuResId != -1) {
            inflater.inflate(menuResId, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);

            // Up stays in the current task only when the platform says no new task is needed and
            // the "UP" extra was false. Otherwise the parent stack is built and started.
            if (!NavUtils.shouldUpRecreateTask(this, upIntent) && !upNavigation) {
                NavUtils.navigateUpFromSameTask(this);
            } else {
                TaskStackBuilder.create(this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            }

            // The activity finishes after either Up path.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // The title is set on the support action bar and on the activity.
        getSupportActionBar().setTitle(title);
        super.setTitle(title);
    }
}
