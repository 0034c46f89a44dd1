/*
 * Callbacks for handling an Intent, stopping a job by id, and marking a job finished.
 */
package analytics;

import android.app.job.JobParameters;
import android.content.Intent;

public interface JobCallback {
    void handleIntent(final Intent intent);

    boolean onStopJob(final int id);

    void jobFinished(final JobParameters params, final boolean needsReschedule);
}
