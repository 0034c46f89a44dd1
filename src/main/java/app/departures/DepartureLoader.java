/*
 * An AsyncTask that works in the background. It copies the start time and shifts it by
 * offsetMinutes, then builds a DepartureFinder over CalendarDao and TimetableTripDao on the shared
 * database. It passes the finder to the subclass's fetchDepartures, and the object that call
 * returns becomes the task's result.
 */
package app.departures;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import R.CalendarDao;
import R.TimetableTripDao;
import app.timetable.DepartureFinder;

import java.util.Calendar;

/**
 * Finds departures off the main thread. The start time is moved by offsetMinutes, so departures
 * that left a few minutes ago are still shown; subclasses pick the stops and receive the result.
 */
public abstract class DepartureLoader extends AsyncTask<Calendar, Void, Object> {
    protected final SQLiteDatabase database;
    private final int limit;
    private final int offsetMinutes;

    public DepartureLoader(SQLiteDatabase db, int limit, int offsetMinutes) {
        this.database = db;
        this.limit = limit;
        this.offsetMinutes = offsetMinutes;
    }

    protected abstract Object fetchDepartures(DepartureFinder finder, Calendar from, int limit);

    /** Loads the departures from now. */
    public void start() {
        // An AsyncTask executes only once, so each load needs a new loader.
        execute(Calendar.getInstance());
    }

    @Override
    protected Object doInBackground(Calendar... params) {
        // Cloned so the offset leaves the caller's Calendar unchanged; a negative offset moves the
        // start earlier.
        Calendar from = (Calendar) params[0].clone();
        from.add(Calendar.MINUTE, offsetMinutes);

        DepartureFinder finder = new DepartureFinder(new CalendarDao(database),
                new TimetableTripDao(database));
        return fetchDepartures(finder, from, limit);
    }
}
