/*
 * Helpers shared by the Robolectric tests for driving MainActivity as a device would. start resets
 * the statics a fresh process would lack, then walks the activity through its lifecycle,
 * optionally recording the loading dialog's text after each step. settle alternates between
 * waiting for queued AsyncTasks on the serial executor and running the main looper, until the
 * looper has been quiet for 400 ms or 20 seconds pass. setLocalTime fakes the wall clock by
 * swapping the default time zone, and resetClock undoes it. openHeldBack blocks the serial
 * executor behind a latch, and visibleText reads the shown text of a view tree.
 */
package ca.zenvitix.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import org.greenrobot.eventbus.EventBus;

import R.TransitDatabaseHelper;

import ca.zenvitix.mobile.android.data.Provider;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** What the host does for the app in runs and tests: start MainActivity, let its work settle, read the screen. */
public final class Host {
    private Host() {}

    /** Starts MainActivity, with a deep link when one is given, and lets the first-run install finish. */
    public static ActivityController<MainActivity> start(String link) {
        return start(link, null);
    }

    /**
     * When dialogTexts is not null, the dialog's text is noted after create, after start and
     * throughout settle, so a test can see each loading step in order.
     */
    static ActivityController<MainActivity> start(String link, List<String> dialogTexts) {
        freshProcess();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Null and empty links both give a plain launch intent with no action or data.
        if (link != null && !link.isEmpty()) intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(link));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).create();
        noteDialog(dialogTexts);
        controller.start();
        noteDialog(dialogTexts);
        controller.postCreate(null).resume().visible();
        settle(dialogTexts);
        return controller;
    }

    /**
     * Robolectric gives each test a fresh app but keeps the classes, so the statics a real process would
     * start without (the database helper, the default event bus) are cleared here, and the provider made anew.
     */
    public static void freshProcess() {
        try {
            // Private static fields of the helper, cleared by name; if either name is missing, the
            // ReflectiveOperationException becomes an AssertionError below.
            for (String name : new String[] {"instance", "databasePath"}) {
                Field field = TransitDatabaseHelper.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            // Clearing the default bus makes EventBus.getDefault build a new one, with no
            // subscribers left from earlier tests.
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // The provider was created with the app, before the statics above were cleared.
            Robolectric.setupContentProvider(Provider.class, "ca.zenvitix.mobile.android.data.provider");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Makes the app's clock read the coming dayOfWeek at hour:minute (Calendar.getInstance() follows the
     * default time zone, and the JVM's clock can't be set), and returns that moment.
     */
    public static Calendar setLocalTime(int dayOfWeek, int hour, int minute) {
        // Saved only on the first call, so several calls in a row still leave the machine's zone
        // for resetClock.
        if (realZone == null) realZone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // Fields are set on a UTC calendar, and the difference from now becomes the default zone's
        // offset. Local time then reads the target's UTC fields.
        Calendar target = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        target.setTimeInMillis(now);
        target.set(Calendar.HOUR_OF_DAY, hour);
        target.set(Calendar.MINUTE, minute);
        target.set(Calendar.SECOND, 0);
        while (target.get(Calendar.DAY_OF_WEEK) != dayOfWeek || target.getTimeInMillis() < now) target.add(Calendar.DATE, 1);
        TimeZone.setDefault(new SimpleTimeZone((int) (target.getTimeInMillis() - now), "Fixed"));
        return Calendar.getInstance();
    }

    /** Gives the app back the machine's clock. */
    public static void resetClock() {
        // Does nothing if setLocalTime was never called.
        if (realZone != null) TimeZone.setDefault(realZone);
    }

    private static TimeZone realZone;

    /** Runs the main looper until background work (AsyncTasks, loaders) has posted its results. */
    public static void settle() {
        settle(null);
    }

    static void settle(List<String> dialogTexts) {
        // Starting the quiet period at the call means settle always waits at least 400 ms, and the
        // 20-second end bounds it when work keeps arriving.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20_000;
        while (System.currentTimeMillis() < end) {
            // Background parts finish first, so the results they post are on the looper before it
            // is idled.
            drainBackgroundTasks();
            noteDialog(dialogTexts);
            // Read before idle(), since idle() empties the queue; any pending message counts as
            // activity and restarts the quiet period.
            boolean ran = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            noteDialog(dialogTexts);
            if (ran) quietSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - quietSince > 400) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends settle at once, without waiting out the quiet period.
                return;
            }
        }
    }

    /**
     * Opens the link in the started activity and lets the new screen show, with the background part of the
     * AsyncTasks queued from now on held back until the returned gate opens.
     */
    public static CountDownLatch openHeldBack(ActivityController<MainActivity> controller, String link) {
        CountDownLatch gate = new CountDownLatch(1);
        // The serial executor runs one task at a time, so every AsyncTask queued after this
        // blocker waits until the gate opens or 20 seconds pass. A settle before countDown stalls
        // behind the gate.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // The "INA" action is the only one MainActivity routes as a link.
        controller.newIntent(new Intent("INA", Uri.parse(link)));
        // Only the looper is idled, not settle, which would wait behind the closed gate.
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    /** Waits until the AsyncTasks queued so far have run their background part. */
    private static void drainBackgroundTasks() {
        // Queued behind every task already on the serial executor, so its completion shows they
        // have all run; after 20 seconds the wait fails as an AssertionError.
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        try {
            marker.get(20, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void noteDialog(List<String> dialogTexts) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no list, or no dialog ever shown, nothing is recorded.
        if (dialogTexts == null || dialog == null) return;
        String text = dialog.isShowing() ? String.join(" | ", visibleText(dialog.getWindow().getDecorView())) : "(closed)";
        // A text is added only when it differs from the last one, so repeated notes of the same
        // screen collapse into one entry, for example "title | step" followed by "(closed)".
        if (dialogTexts.isEmpty() || !dialogTexts.get(dialogTexts.size() - 1).equals(text)) dialogTexts.add(text);
    }

    /** The texts of the shown TextViews under root, in drawing order. */
    public static List<String> visibleText(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Texts are trimmed, and blank ones are left out.
            if (text != null && text.toString().trim().length() > 0) out.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, children in index order, which gives drawing order.
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
