/*
 * Configures StationDeparturesFragment for the SeaBus. The stop id is kept in the "S" argument,
 * and the route is looked up once by short name and cached. The remaining getters return fixed
 * resources.
 */
package app.seabus;

import android.os.Bundle;

import app.timetable.Route;

import ca.zenvitix.mobile.android.R;

import ui.transit.StationDeparturesFragment;

/**
 * SeaBus departures (route 998) at one of its two terminals. Opened from the drawer without
 * arguments, it shows the Waterfront terminal.
 */
public class SeabusFragment extends StationDeparturesFragment {
    private static final int WATERFRONT_SEABUS = 8037;

    private Route seabusRoute;

    public SeabusFragment() {
        // Every instance starts with the Waterfront stop; newInstance then overwrites the "S"
        // entry.
        Bundle args = new Bundle();
        args.putInt("S", WATERFRONT_SEABUS);
        setArguments(args);
    }

    /* Factory */
    public static SeabusFragment newInstance(int stopId) {
        SeabusFragment frag = new SeabusFragment();
        frag.getArguments().putInt("S", stopId);
        return frag;
    }

    /**
     * The terminals have no rail route, so the line is always the SeaBus route.
     */
    @Override
    public Route getRoute() {
        if (seabusRoute == null) {
            // Needs an attached context; if the lookup returns null, it is tried again on the next
            // call.
            seabusRoute = Route.findByShortName(getContext(), "998");
        }
        return seabusRoute;
    }

    @Override
    public int getTitleRes() {
        return R.string.seabus_eta_message;
    }

    @Override
    public Integer getIconRes() {
        return R.string.seabus_info_message;
    }

    @Override
    public int getBackgroundRes() {
        return R.color.seabus_background;
    }

    @Override
    public int getTextColorRes() {
        return R.color.seabus_text;
    }

    @Override
    public int getStringRes() {
        return R.string.seabus_line_name;
    }
}
