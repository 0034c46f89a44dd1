/*
 * Runs TransitDatabaseHelper.copyDatabase off the UI thread and reports through EventBus. The task
 * sets itself as the helper's progress listener. Each onProgress callback goes through
 * publishProgress, so onProgressUpdate posts a ProgressEvent on the UI thread. When the copy ends,
 * onPostExecute posts a DatabaseUpdateEvent carrying the failed flag. The standard AsyncTask
 * callbacks only forward to the differently named methods.
 */
package R;

import android.os.AsyncTask;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;
import transit.ui.DatabaseActivity;

import java.io.IOException;

public class DatabaseCopyTask extends AsyncTask<TransitDatabaseHelper, Integer, Void> implements TransitDatabaseHelper.ProgressListener {
    /**
     * Set only on the background thread when copying throws; finishCopy reads it, and AsyncTask
     * runs that after doInBackground has returned.
     */
    private boolean failed;

    public DatabaseCopyTask() { }

    protected Void copyInBackground(TransitDatabaseHelper... params) {
        // Only the first helper passed to execute is used.
        TransitDatabaseHelper db = params[0];
        db.setProgressListener(this);

        try {
            db.copyDatabase();
        } catch (IOException e) {
            // A failure is logged, and the completion event that onPostExecute posts carries it.
            failed = true;
            Log.wtf("DatabaseUpdateTask", "Database copying failed");
        }

        return null;
    }

    protected void finishCopy(Void result) {
        EventBus.getDefault().post(new DatabaseActivity.DatabaseUpdateEvent(failed));
        super.onPostExecute(result);
    }

    protected void reportProgress(Integer... progress) {
        // progress[0] is the byte count from copyDatabase.
        EventBus.getDefault().post(new ProgressEvent(progress[0]));
        super.onProgressUpdate(progress);
    }

    public void onProgress(int progress) {
        this.publishProgress(progress);
    }

    protected Void doInBackground(TransitDatabaseHelper[] params) {
        return copyInBackground(params);
    }

    protected void onPostExecute(Void result) {
        finishCopy(result);
    }

    protected void onProgressUpdate(Integer[] progress) {
        reportProgress(progress);
    }

    public static final class ProgressEvent {
        public final int bytesCopied;

        public ProgressEvent(int bytesCopied) {
            this.bytesCopied = bytesCopied;
        }
    }
}
