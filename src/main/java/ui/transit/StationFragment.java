package ui.transit;

import android.os.Bundle;

import app.timetable.TimetableStore;
import app.transit.TextFormatter;

public class StationFragment extends BaseDeparturesFragment {

    /* Factory */
    public static StationFragment newInstance(int stopId) {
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
        return 2131886128;
    }

    /**
     * Runs before the departures section is inserted, so only the header row needs refreshing.
     */
    @Override
    public void onDataPrepared() {
        // redraw the header item
        adapter.notifyItemChanged(items.indexOf(headerItem));
    }

    @Override
    public Integer getIconRes() {
        return 2131886111;
    }

    @Override
    public int getBackgroundRes() {
        return 2131100325;
    }

    @Override
    public int getTextColorRes() {
        return 2131100326;
    }

    @Override
    public int getStringRes() {
        return 2131886423;
    }

    @Override
    public String formatStopName(TimetableStore.TimetableRow row) {
        // Headsigns are kept as they are, apart from abbreviation expansion.
        return TextFormatter.expandAbbreviations(row.headsign);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public Boolean showsLocationIcon() {
        // null leaves out the location icon, the same as false.
        return null;
    }

    @Override
    protected boolean keepsOrder() {
        // Sets secondaryChecked on the departures section.
        return true;
    }

    @Override
    public boolean usesLineFilter() {
        return false;
    }
}
