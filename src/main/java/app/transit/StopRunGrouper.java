/*
 * Compresses a sorted list of departures into runs of equal spacing, which TimetableLoader shows
 * as one row each. groupRuns works out the minute gap between neighbours and closes the current
 * Run whenever the gap changes; getRuns groups lazily on first use.
 */
package app.transit;

import java.util.ArrayList;
import java.util.List;

import app.timetable.DepartureTime;

public class StopRunGrouper {
    private boolean grouped = false;
    private List departures;
    private List runs;
    private int[] steps;

    public StopRunGrouper(List departures) {
        this.departures = departures;
        // steps[0] stays 0; steps[i] holds the gap between departures i-1 and i.
        this.steps = new int[departures.size()];
        this.runs = new ArrayList<>();
    }

    public void groupRuns() {
        Run run = null;

        // For example, minutes 600, 610, 620 and 635 give steps 10, 10 and 15. The result is a run
        // from 600 to 620 with count 2, then a run from 620 to 635 with count 1. A step change
        // closes the old run at the previous departure, which also starts the new one.
        for (int i = 1 ; i < departures.size() ; i++) {
            DepartureTime previous = (DepartureTime) departures.get(i - 1);
            DepartureTime current = (DepartureTime) departures.get(i);

            this.steps[i] = current.getMinutes() - previous.getMinutes();

            if (run == null) {
                run = new Run(previous, current, this.steps[i]);
                run.count += 1;
            } else if (steps[i] != run.step) {
                run.last = previous;
                this.runs.add(run);

                run = new Run(previous, current, this.steps[i]);
                run.count += 1;
            } else {
                run.count += 1;
            }
        }

        // With one departure or none, no run is created and the list stays empty.
        if (run != null && (this.runs.size() == 0
                || run != this.runs.get(this.runs.size() - 1))) {
            //  If a run is still in progress, grab the last stop
            run.last = (DepartureTime) departures.get(departures.size() - 1);
            this.runs.add(run);
        }

        // A second call to groupRuns would append the runs again; getRuns checks this flag to
        // group only once.
        this.grouped = true;
    }

    public List getRuns() {
        if ( ! this.grouped)
            this.groupRuns();

        return this.runs;
    }

    public static class Run {
        public DepartureTime first;
        public DepartureTime last;
        /**
         * Counts gaps, so a run covers count + 1 departures.
         */
        public int count;
        public int step;

        public Run(DepartureTime first, DepartureTime last, int step) {
            this.first = first;
            this.last = last;
            this.step = step;
        }
    }
}
