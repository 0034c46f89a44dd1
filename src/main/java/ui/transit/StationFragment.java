/*
 * Departures screen that WestCoastExpressFragment opens for a tapped stop, with fixed header
 * resources and no subtitle or favorite icon. It keeps the base class's disabled pull-to-refresh,
 * shows intermediate stops in the departures section and redraws the header once departures are
 * ready.
 */
package ui.transit;

import ca.zenvitix.mobile.android.R;
import android.os.Bundle;

import app.timetable.TimetableStore;
import app.transit.TextFormatter;

public class StationFragment extends BaseDeparturesFragment {

    /* Factory */
    public static StationFragment newInstance(int stopId) {
        // Sets only "S", so lineId is 0 and getRoute searches for the stop's route.
        StationFragment frag = new StationFragment();

        Bundle args = new Bundle();
        args.putInt("S", stopId);
        frag.setArguments(args);

        return frag;
    }

    // Station fragment overrides
    @Override
    public boolean showsEta() {
        return true;
    }

    @Override
    public int getTitleRes() {
        return R.string.eta_info_wcx;
    }

    /**
     * Runs just before the departures section is inserted, so the header row is redrawn from its
     * current fields.
     */
    @Override
    public void onDataPrepared() {
        // redraw the header item
        adapter.notifyItemChanged(items.indexOf(headerItem));
    }

    @Override
    public Integer getIconRes() {
        return R.string.info_wcx;
    }

    @Override
    public int getBackgroundRes() {
        return R.color.wcx_background;
    }

    @Override
    public int getTextColorRes() {
        return R.color.wcx_text;
    }

    @Override
    public int getStringRes() {
        return R.string.title_wcx;
    }

    @Override
    public String formatStopName(TimetableStore.TimetableRow row) {
        return TextFormatter.expandAbbreviations(row.headsign);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public Boolean showsLocationIcon() {
        // null leaves the favorite icon out of the header.
        return null;
    }

    @Override
    protected boolean keepsOrder() {
        // Sets showIntermediateStops on the departures section.
        return true;
    }

    @Override
    public boolean usesLineFilter() {
        return false;
    }
}
