/*
 * Rebuilds the rows under a section view each time setItems is called, using the extras map and
 * badge layout set beforehand. Each departure row shows the time text. It then shows either the
 * extras text for its timetable name, or the route number and destination that Headsign splits out
 * of that name.
 */
package app.details;

import ca.zenvitix.mobile.android.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.timetable.DepartureTime;
import app.timetable.Headsign;

import java.util.List;
import java.util.Map;

/**
 * Fills a section's content group with one row per departure: the time, the route number and the
 * destination, and the badge layout when one is set. Child 0 of the group is the section title and
 * stays.
 */
public class DetailsBinder {
    private final ViewGroup container;
    private Map extras;
    private Integer badge;

    public DetailsBinder(ViewGroup container) {
        this.container = container;
    }

    /**
     * Maps a timetable name to the text shown instead of its headsign.
     */
    public void setExtras(Map extras) {
        this.extras = extras;
    }

    /**
     * A layout resource inflated at the end of every row.
     */
    public void setBadge(Integer badge) {
        this.badge = badge;
    }

    public void setItems(List<DepartureTime> items) {
        // Holders are recycled, so rows left by an earlier bind are removed first.
        container.removeViews(1, container.getChildCount() - 1);
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // An empty list still gets one row, with the no-departures message in the name field.
        if (items.isEmpty()) {
            View row = inflater.inflate(R.layout.item_departure_row, container, false);
            ((TextView) row.findViewById(R.id.departure_row_name)).setText(R.string.no_departures_found);
            container.addView(row);
            return;
        }

        for (DepartureTime item : items) {
            // Inflated with the container as parent but not attached, so the layout params apply
            // and addView below attaches it.
            ViewGroup row = (ViewGroup) inflater.inflate(R.layout.item_departure_row, container, false);
            ((TextView) row.findViewById(R.id.departure_row_time)).setText(item.toString());

            String name = item.getTimetable().getName();
            TextView routeView = row.findViewById(R.id.departure_row_route);
            TextView nameView = row.findViewById(R.id.departure_row_name);
            // When extras has a text, the route field is left as the layout inflated it.
            if (extras != null && extras.containsKey(name)) {
                nameView.setText((String) extras.get(name));
            } else {
                // Headsign serves only to split the name, so both ids are passed as -1.
                Headsign headsign = new Headsign(-1, -1, name);
                routeView.setText(headsign.getRouteNumber());
                nameView.setText(headsign.getDestination());
            }

            if (badge != null) {
                // With attachToRoot true, the badge is added as the row's last child.
                inflater.inflate(badge, row, true);
            }
            container.addView(row);
        }
    }
}
