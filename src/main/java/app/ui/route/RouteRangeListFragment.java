/*
 * Shows one tab per route number range, each a RoutesInRangeFragment given the range's first and
 * last short name as strings, in the order the tabs appear.
 */
package app.ui.route;

import android.os.Bundle;

import ca.zenvitix.mobile.android.R;

import app.tabs.TabbedFragment;

import app.transit.AnalyticsHelper;

public class RouteRangeListFragment extends TabbedFragment {

    private void addRangeOption(int stringRes, String start, String end) {
        addTab(stringRes,
                RoutesInRangeFragment.newInstance(start, end));
    }

    @Override
    public void onResume() {
        super.onResume();
        
        getActivity().setTitle(R.string.title_routeRangeListFragment);
        AnalyticsHelper.forFragment(this).logViewItemList("routes");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bounds are compared as text, so a range such as 100 to 199 matches any short name
        // that sorts between those strings, e.g. 150.
        addRangeOption(R.string.section_000_099, "000", "099");
        addRangeOption(R.string.section_100_199, "100", "199");
        addRangeOption(R.string.section_200_299, "200", "299");
        addRangeOption(R.string.section_300_399, "300", "399");
        addRangeOption(R.string.section_400_499, "400", "499");
        addRangeOption(R.string.section_500_899, "500", "899");
        addRangeOption(R.string.section_r00_r99, "R00", "R99");
        addRangeOption(R.string.section_n00_n99, "N00", "N99");
    }
}
