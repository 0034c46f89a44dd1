/*
 * Builds a tabbed screen with one RouteDeparturesFragment per SkyTrain line and opens on the tab
 * whose route code matches the "R" argument from newInstance.
 */
package ui.transit;

import ca.zenvitix.mobile.android.R;
import app.tabs.TabbedFragment;

import android.os.Bundle;

/**
 * Lists the available lines.
 */
public class LineSelectFragment extends TabbedFragment {
    /**
     * Number of tabs added so far, which is also the index the next tab receives.
     */
    private int lineCount;

    public static LineSelectFragment newInstance(String line) {
        LineSelectFragment fragment = new LineSelectFragment();

        Bundle args = new Bundle();
        args.putString("R", line);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        getActivity().setTitle(R.string.title_skytrain);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tab order follows these calls. Example: with "R" set to "991", the second call matches
        // while lineCount is 1 and selects tab 1.
        addLine(R.string.line_expo, "992");
        addLine(R.string.line_millennium, "991");
        addLine(R.string.line_canada, "980");
    }

    private void addLine(int nameRes, String code) {
        RouteDeparturesFragment frag = RouteDeparturesFragment.newInstance(code);
        addTab(nameRes, frag);
        // The line named by "R" (/skytrain/<line>) is the tab shown first.
        if (getArguments() != null && code.equals(getArguments().getString("R")))
            selectTab(lineCount);
        lineCount++;
    }
}
