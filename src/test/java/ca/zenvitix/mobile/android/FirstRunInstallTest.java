/*
 * Robolectric tests of the first-run copy of the bundled database, which MainActivity starts as an
 * AsyncTask. The tests trap that task by pointing Robolectric's AsyncTask executor at a list, so
 * the loading dialog can be read while the copy waits. releaseCopy then runs the held work and
 * settles the main looper. From there each test checks the dialog, the page in content_frame and
 * the database. They cover a normal install, a second start that must not copy again, an activity
 * recreated mid-copy, and a copy that cannot write its file.
 */
package ca.zenvitix.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import R.DatabaseCopyTask;
import R.TransitDatabaseHelper;
import app.nearby.FavouritesFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The first-run install of the bundled XZ database through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunInstallTest {
    /**
     * Runnables the AsyncTask executor was handed while held; JUnit makes a new test instance per
     * test, so each test starts with an empty list.
     */
    private final List<Runnable> heldTasks = new ArrayList<>();

    /** A fresh app whose MainActivity has started the copy, which waits until releaseCopy. */
    private ActivityController<MainActivity> startWithCopyHeld() {
        Host.freshProcess();
        // Freshly cleared statics come first, so this start is a real first run and queues the
        // copy; the executor records the task instead of running it.
        ShadowPausedAsyncTask.overrideExecutor(heldTasks::add);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private void releaseCopy() throws InterruptedException {
        // Clears the override before the held work runs, so tasks queued from here on are not
        // trapped in the list.
        ShadowPausedAsyncTask.overrideExecutor(null);
        for (Runnable task : heldTasks) {
            // Each held runnable runs on its own thread and is joined before the next one starts,
            // so the copy's background part has finished before settle delivers its results on the
            // main looper.
            Thread worker = new Thread(task);
            worker.start();
            worker.join();
        }
        Host.settle();
    }

    private static List<String> dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The title comes first and the current step text second; a dialog no longer showing reads
        // as the single entry "(closed)".
        return dialog.isShowing() ? Host.visibleText(dialog.getWindow().getDecorView()) : Arrays.asList("(closed)");
    }

    @Test
    public void freshInstallStepsThroughGettingReadyThenOpensAndASecondStartCopiesNothing() throws Exception {
        ActivityController<MainActivity> controller = startWithCopyHeld();
        MainActivity activity = controller.get();
        String[] steps = activity.getResources().getStringArray(R.array.loading_steps);
        // While held, the dialog shows the title with the second entry of loading_steps, not the
        // first.
        assertEquals(Arrays.asList(activity.getString(R.string.getting_ready_title), steps[1]), dialogText());

        // copyDatabase reports each megabyte copied to the task, which posts a ProgressEvent.
        ((DatabaseCopyTask) activity.onRetainCustomNonConfigurationInstance()).onProgress(1 << 20);
        Host.settle();
        assertEquals(steps[2], dialogText().get(1));
        // No page is placed while the copy is still running.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        releaseCopy();
        assertEquals(Arrays.asList("(closed)"), dialogText());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavouritesFragment);
        // A stop count above zero shows the copied file is a real, filled database.
        Cursor stops = activity.getDatabase().rawQuery("SELECT COUNT(*) FROM stops", null);
        assertTrue(stops.moveToFirst());
        assertTrue(stops.getInt(0) > 0);
        stops.close();

        // A row only the installed copy has: a second copy would drop it.
        TransitDatabaseHelper.getInstance(activity).putMetadata("kept", "yes");
        controller.pause().stop().destroy();
        // Host.start clears the helper's statics again, but the database file remains. The "kept"
        // row therefore survives only if this start skips the copy, which the missing "UPF"
        // fragment also shows.
        MainActivity second = Host.start(null).get();
        assertNull(second.getSupportFragmentManager().findFragmentByTag("UPF"));
        assertEquals("yes", TransitDatabaseHelper.getInstance(second).getMetadata("kept"));
        assertTrue(second.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavouritesFragment);
    }

    @Test
    public void activityRecreatedDuringTheCopyStillHearsItEndAndDropsTheDialog() throws Exception {
        ActivityController<MainActivity> controller = startWithCopyHeld();
        MainActivity destroyed = controller.get();
        // Recreating mid-copy destroys the first activity, which must leave the event bus; the new
        // one still finds the "UPF" fragment.
        controller.recreate();
        assertFalse(EventBus.getDefault().isRegistered(destroyed));
        MainActivity activity = controller.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("UPF"));

        releaseCopy();
        // Only the new activity's subscription can hear the copy end, and it drops the fragment
        // and the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("UPF"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FavouritesFragment);
    }

    @Test
    public void failedCopyClosesWithAMessageInsteadOfOpening() throws Exception {
        MainActivity activity = startWithCopyHeld().get();
        // A folder where the database file goes: the copy can't write it.
        File db = activity.getDatabasePath("transit.sqlite");
        // delete succeeds only if a file is already there; making a child folder under that path
        // turns it into a non-empty directory.
        assertTrue(db.delete() && new File(db, "x").mkdirs());

        releaseCopy();
        assertEquals(Arrays.asList("(closed)"), dialogText());
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame));
        // A failed copy places no page, finishes the activity and explains itself with
        // database_copy_failed.
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.database_copy_failed), ShadowToast.getTextOfLatestToast());
    }
}
