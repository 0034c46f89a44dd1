package ui.transit;

import app.sections.SectionFragment;

import android.os.Bundle;

/**
 * Lists the available lines.
 */
public class LineSelectFragment extends SectionFragment {
    public static LineSelectFragment newInstance(String line) {
        LineSelectFragment fragment = new LineSelectFragment();

        Bundle args = new Bundle();
        args.putString("R", line);
        fragment.F1(args);

        return fragment;
    }

    @Override
    public void S0() {
        super.S0();

        q().setTitle(2131886421);
    }

    @Override
    public void x0(Bundle savedInstanceState) {
        super.x0(savedInstanceState);

        // Sections appear in call order: 992, 991, then 980. Each one opens a
        // RouteDeparturesFragment for its code.
        addLine(2131886271, "992");
        addLine(2131886272, "991");
        addLine(2131886270, "980");
    }

    private void addLine(int nameRes, String code) {
        RouteDeparturesFragment frag = RouteDeparturesFragment.newInstance(code);
        addSection(nameRes, frag);
    }
}
