/*
 * Loads a stop's departures for one route and direction on a background thread and builds a grid
 * of hour columns showing them. When setServiceLookup has supplied a calendar, loadInBackground
 * first moves departures that paired service-day timetables share into new combined timetables,
 * then folds timetables with equal headsign and days together. After that, assignRowColors gives
 * each remaining timetable a color, which tints its departure views. If setTodayServiceIds was
 * given a set, one upcoming departure may get a star. Both setters must be called before the load
 * starts, because loadInBackground reads their fields. The result bundles the grid, the
 * per-timetable styles and the schedule.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.timetable.DepartureTime;
import app.timetable.ServiceCalendar;
import app.timetable.StopTimetable;
import app.timetable.Timetable;

import androidx.loader.content.AsyncTaskLoader;
import data.PreferenceStore;
import repository.ScheduleRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TimetableLoader2 extends AsyncTaskLoader {
    private final Context context;
    /**
     * Loaded from R.array.row_colors. Index 0 is the default, and times in that color are not
     * tinted.
     */
    private final int[] rowColors;
    /**
     * Number of hour columns in each table row.
     */
    private final int columnCount;
    private final ScheduleRepository repository;
    private final int stopId;
    private final int routeId;
    private final int direction;
    private final Set serviceIds;
    private final LayoutInflater inflater;
    /**
     * Null until setServiceLookup is called; while null, no merging is done.
     */
    private PreferenceStore serviceCalendar;
    /**
     * Service-day value whose timetables keep the default color; 0 turns that grouping off.
     */
    private byte serviceType;
    /**
     * Keyed by Timetable and rebuilt on each load; addTimeView looks up a departure's timetable
     * here.
     */
    private LinkedHashMap rowStyles;
    private Set todayServiceIds;

    public static class RowStyle {
        public int color;
        public int sortIndex;
    }

    /**
     * Service hours can run past 24 for trips after midnight: 25 shows as "1a", 12 as "12p", and 0
     * or 24 as "12a".
     */
    private void setTimeLabel(byte serviceHour, LinearLayout container) {
        TextView label = (TextView) container.findViewById(R.id.label);
        byte hour = serviceHour >= 24 ? (byte) (serviceHour - 24) : serviceHour;
        String suffix = hour < 12 ? "a" : "p";
        int hour12 = hour % 12;
        if (hour12 == 0) {
            hour12 = 12;
        }
        label.setText(String.valueOf(hour12) + suffix);
    }

    /**
     * Gives each timetable a color and a sort index. With no service type, colorIndex starts at 0;
     * otherwise it starts at 1. Timetables in the weekday set or with no trips get rowColors[0],
     * and each other timetable takes the next index. Example with a service type set and
     * timetables W (weekday), X, Y: W gets color 0 with sortIndex 1, X gets color 1 with sortIndex
     * 1, and Y gets color 2 with sortIndex 2.
     */
    private void assignRowColors(List timetables) {
        // Insertion order follows the timetable list, which callers receive through
        // TimetableResult.rowStyles.
        rowStyles = new LinkedHashMap(timetables.size(), 1.0f);
        HashSet weekdayTimetables = new HashSet();
        int colorIndex = serviceType != 0 ? 1 : 0;

        // With a service type set, its timetables for the first matching headsign share the default color
        if (colorIndex != 0) {
            int weekdayHeadsign = -1;
            for (Iterator it = timetables.iterator(); it.hasNext();) {
                Timetable tt = (Timetable) it.next();
                // A service id missing from the calendar matches no service type.
                ServiceCalendar service = serviceCalendar.getService(tt.getServiceId());
                if (service == null || service.getDays() != serviceType) {
                    continue;
                }
                int headsign = tt.getHeadsignId();
                // The first timetable with matching days fixes the headsign, and later matches
                // with another headsign are left out.
                if (weekdayHeadsign == -1) {
                    weekdayHeadsign = headsign;
                } else if (headsign != weekdayHeadsign) {
                    continue;
                }
                weekdayTimetables.add(tt);
            }
        }

        for (Iterator it = timetables.iterator(); it.hasNext();) {
            Timetable tt = (Timetable) it.next();
            boolean isWeekday = weekdayTimetables.contains(tt);
            boolean empty = tt.isEmpty();
            int styleIndex = !isWeekday && !empty ? colorIndex : 0;
            // Without setServiceLookup there is no calendar, and no service forces color 0.
            ServiceCalendar service = serviceCalendar == null ? null : serviceCalendar.getService(tt.getServiceId());
            if (service != null && service.getDays() == 0) {
                styleIndex = 0;
            }
            RowStyle style = new RowStyle();
            style.color = rowColors[styleIndex];
            // sortIndex is read before the increment, so a weekday timetable shares its index with
            // the next non-weekday timetable.
            style.sortIndex = colorIndex;
            rowStyles.put(tt, style);
            // Weekday timetables never use up a color index; empty non-weekday ones do, even
            // though they show the default color.
            if (!isWeekday) {
                colorIndex++;
            }
        }
    }

    // Folds timetables with the same headsign and service days into the first of them
    public static void mergeTimetables(PreferenceStore calendarLookup, StopTimetable schedule) {
        // The outer index loop skips timetables already folded into an earlier one, and so does
        // the inner loop's target. Timetables whose service id is missing from the calendar are
        // never merged.
        List timetables = schedule.getTimetables();
        HashSet merged = new HashSet();
        for (int i = 0; i < timetables.size(); i++) {
            Timetable current = (Timetable) timetables.get(i);
            if (merged.contains(current)) {
                continue;
            }
            int headsign = current.getHeadsignId();
            ServiceCalendar service = calendarLookup.getService(current.getServiceId());
            if (service == null) {
                continue;
            }
            byte days = service.getDays();
            for (int j = i + 1; j < timetables.size(); j++) {
                Timetable candidate = (Timetable) timetables.get(j);
                int candidateHeadsign = candidate.getHeadsignId();
                ServiceCalendar candidateService = calendarLookup.getService(candidate.getServiceId());
                if (headsign != candidateHeadsign || candidateService == null || days != candidateService.getDays()) {
                    continue;
                }
                // A temporary StopTimetable holding both timetables supplies their departures as
                // one sorted list.
                StopTimetable combined = new StopTimetable();
                combined.addTimetable(current);
                combined.addTimetable(candidate);
                String.format(
                        "Merging timetable (headsign %d, service %d, size %d) into (%d, %d, %d)",
                        candidateHeadsign, candidate.getServiceId(), candidate.getTripCount(),
                        headsign, current.getServiceId(), current.getTripCount());
                current.setDepartures(combined.getSortedTrips());
                // The candidate's departures are repointed to the surviving timetable, so
                // getTimetable() on them, as rowStyles lookups do, finds a timetable that is still
                // in the list.
                Iterator it = candidate.getDepartures().iterator();
                while (it.hasNext()) {
                    DepartureTime dt = (DepartureTime) it.next();
                    dt.setTimetable(current);
                }
                merged.add(candidate);
            }
        }
        // Removal waits until the loops finish, so the indices stay valid while the list is being
        // walked.
        timetables.removeAll(merged);
        // Called after the timetable list changes, as mergeMatchingTimes also does after adding
        // one.
        schedule.clearCache();
    }

    private static abstract class TimetableMerger {
        /**
         * Copies a departure's hour, minute, flags and timetable. Two keys are equal whenever
         * getId() matches, whatever timetable they came from, so sets treat the same departure
         * from two timetables as one.
         */
        private static class MergeKey extends DepartureTime {
            public MergeKey(DepartureTime timeSource) {
                super(timeSource.getHour(), timeSource.getMinute(),
                        timeSource.getFlags(), timeSource.getTimetable());
            }

            @Override
            public boolean equals(Object o) {
                return this == o || ((o instanceof MergeKey) && getId() == ((MergeKey) o).getId());
            }

            @Override
            public int hashCode() {
                return getId();
            }
        }

        // Moves the departures both timetables share into a new timetable with the given service id
        private static Timetable mergeCommonTimes(
                Timetable weekdays, Timetable weekends, int sentinelServiceId) {
            // Linked sets keep departure order and drop any repeated id within one timetable.
            LinkedHashSet weekdayKeys = new LinkedHashSet();
            LinkedHashSet weekendKeys = new LinkedHashSet();
            List weekdayDepartures = weekdays.getDepartures();
            for (Iterator it = weekdayDepartures.iterator(); it.hasNext();) {
                weekdayKeys.add(new MergeKey((DepartureTime) it.next()));
            }
            List weekendDepartures = weekends.getDepartures();
            for (Iterator it = weekendDepartures.iterator(); it.hasNext();) {
                weekendKeys.add(new MergeKey((DepartureTime) it.next()));
            }

            // retainAll keeps the weekday-side keys, so each shared departure keeps the weekday
            // copy's fields. Example: ids {1,2,3} and {2,3,4} give common {2,3}, leaving weekdays
            // {1} and weekends {4}.
            LinkedHashSet common = new LinkedHashSet(weekdayKeys);
            common.retainAll(weekendKeys);
            weekdayKeys.removeAll(common);
            weekendKeys.removeAll(common);
            // The lists returned by getDepartures are cleared and refilled with the remaining
            // keys, so the two timetables passed in lose the shared times.
            weekdayDepartures.clear();
            weekdayDepartures.addAll(weekdayKeys);
            weekendDepartures.clear();
            weekendDepartures.addAll(weekendKeys);

            List commonList = new ArrayList(common);
            // The new timetable takes the stop and headsign from weekdays and the given service
            // id.
            Timetable merged = new Timetable(
                    weekdays.getStopId(), sentinelServiceId,
                    weekdays.getHeadsignId(), commonList);
            Iterator it = commonList.iterator();
            while (it.hasNext()) {
                DepartureTime dt = (DepartureTime) it.next();
                dt.setTimetable(merged);
            }
            return merged;
        }

        /**
         * Runs one pass pairing day values mondayToThursday and friday, then two passes pairing 27
         * with 4. Each pass sees the timetables added and removed by the passes before it.
         */
        private static void mergeAllCommonTimes(PreferenceStore calendarLookup, StopTimetable schedule) {
            int mondayToThursday = 15;
            int friday = 16;

            mergeMatchingTimes(calendarLookup, schedule, mondayToThursday, friday);
            for (int i = 0; i < 2; i++) {
                mergeMatchingTimes(calendarLookup, schedule, 27, 4);
            }
        }

        /**
         * For each timetable whose days equal primaryDays, takes the first timetable with the same
         * headsign and secondaryDays and moves their shared times into a new timetable with
         * service id 401.
         */
        private static void mergeMatchingTimes(
                PreferenceStore calendarLookup, StopTimetable schedule,
                int primaryDays, int secondaryDays) {
            List timetables = schedule.getTimetables();
            List merged = new ArrayList();

            Iterator it = timetables.iterator();
            while (it.hasNext()) {
                Timetable weekdays = (Timetable) it.next();
                ServiceCalendar service = calendarLookup.getService(weekdays.getServiceId());
                if (service == null) {
                    Log.w("CAL", "Missing service ID " + weekdays.getServiceId());
                    continue;
                }
                if (service.getDays() != primaryDays) {
                    continue;
                }
                int headsignId = weekdays.getHeadsignId();
                // The break means each primary timetable pairs with at most one partner.
                Iterator innerIt = timetables.iterator();
                while (innerIt.hasNext()) {
                    Timetable weekends = (Timetable) innerIt.next();
                    if (weekends.getHeadsignId() != headsignId) {
                        continue;
                    }
                    ServiceCalendar weekendService = calendarLookup.getService(weekends.getServiceId());
                    if (weekendService == null || weekendService.getDays() != secondaryDays) {
                        continue;
                    }
                    merged.add(mergeCommonTimes(weekdays, weekends, 401));
                    break;
                }
            }

            // Each new timetable is added only when some times were shared.
            for (Iterator mergedIt = merged.iterator(); mergedIt.hasNext();) {
                Timetable common = (Timetable) mergedIt.next();
                if (common.getTripCount() > 0) {
                    new StringBuilder().append("Adding ").append(common.getTripCount())
                            .append(" common times");
                    timetables.add(common);
                    schedule.clearCache();
                }
            }

            // A primary and partner whose times were all shared both end up empty and are removed
            // here through the iterator, leaving only the combined timetable.
            Iterator removeIt = timetables.iterator();
            while (removeIt.hasNext()) {
                Timetable tt = (Timetable) removeIt.next();
                if (tt.getTripCount() == 0) {
                    new StringBuilder().append("Removing empty timetable ")
                            .append(tt.getHeadsignId()).append(" ").append(tt.getServiceId());
                    removeIt.remove();
                }
            }
        }
    }

    /**
     * The item is inflated without attaching, then added to parent by hand. Every departure's
     * timetable must have an entry in rowStyles. The item is returned so the caller can add the
     * star marker to it.
     */
    private ViewGroup addTimeView(DepartureTime departure, ViewGroup parent) {
        RelativeLayout itemView = (RelativeLayout) inflater.inflate(R.layout.timelist_item, parent, false);
        parent.addView(itemView);
        TextView timeView = (TextView) itemView.findViewById(R.id.time_item);
        timeView.setText(departure.toString());

        Timetable timetable = departure.getTimetable();
        int color = ((RowStyle) rowStyles.get(timetable)).color;
        if (color != rowColors[0]) {
            timeView.setBackgroundColor(color);
        }

        return itemView;
    }

    /**
     * Minutes since local midnight in the default zone, for example 14:35 gives 875.
     */
    private int currentMinutes() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    /**
     * Returned when the repository finds no timetables. The header is a "no schedule" message, and
     * the styles and schedule are empty instead of null.
     */
    private TimetableResult emptyResult() {
        TextView message = new TextView(context);
        message.setText(R.string.no_bus_schedule);
        TimetableResult result = new TimetableResult();
        result.headerView = message;
        result.rowStyles = new LinkedHashMap(0);
        result.schedule = new StopTimetable();
        return result;
    }

    /**
     * A result from a canceled background load is dropped instead of delivered.
     */
    public void showResult(TimetableResult result) {
        if (isLoadInBackgroundCanceled()) {
            return;
        }
        super.deliverResult(result);
    }

    @Override
    public TimetableResult loadInBackground() {
        // Merging runs before coloring, so every rowStyles key is a timetable that survived the
        // merge.
        StopTimetable schedule = repository.getTrips(stopId, serviceIds, routeId, direction);
        if (schedule.getTimetableCount() == 0) {
            return emptyResult();
        }

        PreferenceStore cal = serviceCalendar;
        if (cal != null) {
            TimetableMerger.mergeAllCommonTimes(cal, schedule);
            mergeTimetables(cal, schedule);
        }
        assignRowColors(schedule.getTimetables());

        for (Iterator dbgIt = schedule.getTimetables().iterator(); dbgIt.hasNext();) {
            Timetable tt = (Timetable) dbgIt.next();
            String.format("Service %d, Headsign %d, %s-%s size %s",
                    tt.getServiceId(), tt.getHeadsignId(),
                    tt.getFirstDeparture(), tt.getLastDeparture(), tt.getTripCount());
        }

        TableLayout container = new TableLayout(context);
        container.setStretchAllColumns(true);
        // Rows are built from the hours in order. The first hour sets count back to 0, and a new
        // row starts each time count reaches columnCount. With columnCount 6, hours 1 to 6 fill
        // the first row and hour 7 starts the next.
        int now = currentMinutes();
        TableRow currentRow = null;
        int count = 0;
        // Only one star is placed in each load.
        boolean favouriteMarked = false;

        for (Iterator it = schedule.getHours().iterator(); it.hasNext();) {
            Byte hour = (Byte) it.next();
            count++;

            if (count == columnCount || currentRow == null) {
                currentRow = (TableRow) inflater.inflate(R.layout.timetable_row, container, false);
                container.addView(currentRow);
                count = 0;
            }

            LinearLayout hourColumn = (LinearLayout) inflater.inflate(R.layout.timetable_item, currentRow, false);
            setTimeLabel(hour, hourColumn);

            for (Iterator itemIt = schedule.getTripsInHour(hour).iterator(); itemIt.hasNext();) {
                DepartureTime trip = (DepartureTime) itemIt.next();
                ViewGroup added = addTimeView(trip, hourColumn);

                // Only the first upcoming departure can get the favourite marker
                if (todayServiceIds != null && !favouriteMarked && trip.getMinutes() >= now) {
                    // Today's services are checked against the timetable's service id.
                    if (todayServiceIds.contains(trip.getTimetable().getServiceId())) {
                        ImageView star = new ImageView(context);
                        star.setImageDrawable(ActionIcons.loadDrawable(context, R.drawable.ic_rating_important_black_24dp));
                        added.addView(star);
                        // The layout params exist only after addView to the RelativeLayout item,
                        // so they are read after adding.
                        RelativeLayout.LayoutParams params =
                                (RelativeLayout.LayoutParams) star.getLayoutParams();
                        params.addRule(RelativeLayout.CENTER_VERTICAL);
                    }
                    // Set even when the service is not running today, so only the first departure
                    // at or after now is ever considered.
                    favouriteMarked = true;
                }
            }

            // The column is added to the row only after all its times are filled in.
            currentRow.addView(hourColumn);
        }

        TimetableResult result = new TimetableResult();
        result.rowStyles = rowStyles;
        result.headerView = container;
        result.schedule = schedule;
        return result;
    }

    /**
     * Must be called before the load runs. Passing days 0 keeps the calendar for merging but turns
     * off the default-color grouping.
     */
    public void setServiceLookup(PreferenceStore calendarLookup, byte days) {
        this.serviceCalendar = calendarLookup;
        this.serviceType = days;
    }

    /**
     * With null, no star is placed.
     */
    public void setTodayServiceIds(Set serviceIds) {
        this.todayServiceIds = serviceIds;
    }

    public static class TimetableResult {
        public LinkedHashMap rowStyles;
        public View headerView;
        public StopTimetable schedule;
    }

    /**
     * The inflater, row colors and column count are read from the context once. With a font scale
     * above 1.0 each row holds 5 hour columns instead of 6.
     */
    public TimetableLoader2(Context context, ScheduleRepository repository, int stopId,
                            int routeId, int direction, Set serviceIds) {
        super(context);
        this.context = context;
        this.repository = repository;
        this.stopId = stopId;
        this.routeId = routeId;
        this.direction = direction;
        this.serviceIds = serviceIds;

        inflater = LayoutInflater.from(context);
        rowColors = context.getResources().getIntArray(R.array.row_colors);
        columnCount = context.getResources().getConfiguration().fontScale > 1.0f ? 5 : 6;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onReset() {
        stopLoading();
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    /**
     * Every delivery goes through showResult, which checks for cancellation first.
     */
    @Override
    public void deliverResult(Object data) {
        TimetableResult result = (TimetableResult) data;
        showResult(result);
    }
}
