/*
 * Shows an about screen as a list: a non-clickable header holding the version name, the service
 * date range taken from the calendar table and two metadata dates, followed by one row per bundled
 * document. onCreate builds the document list, and onViewCreated adds the header views and then an
 * adapter over that list. A row click opens the matching DocumentFragment in the content frame,
 * adding the transaction to the back stack. Because two header views come before the rows, click
 * positions are shifted by the header count before the list is indexed.
 */
package info;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import R.TransitDatabaseHelper;
import app.nearby.DbListFragment;
import app.transit.AnalyticsHelper;
import app.transit.DateFormats;
import app.transit.ui.RowAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AboutFragment extends DbListFragment {

    /**
     * Filled in onCreate with four DocItem entries and shared by the adapter and onListItemClick,
     * so the order of entries is also the order of the rows.
     */
    private List items;

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.about);
        AnalyticsHelper.forFragment(this).logViewItemList("about");
    }

    /**
     * Reads a UTC ISO timestamp from the metadata and reformats it to local time, then keeps only
     * the text before the "T", so a YYYY-MM-DDThh:mm result shows as YYYY-MM-DD. A parse failure
     * shows "?" so the rest of the header still builds.
     */
    private String formatDate(TransitDatabaseHelper dbHelper, String key) {
        try {
            return DateFormats.formatLocalIso(DateFormats.parseUtcIso(dbHelper.getMetadata(key)))
                    .split("T")[0];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "?";
    }

    private String queryString(String query) {
        // Wraps the argument in a SELECT over the calendar table, so it must be a single-column
        // expression such as an aggregate. The first column of the first row comes back as text,
        // and the statement is closed after each call.
        SQLiteStatement stmt = getDatabase().compileStatement("SELECT " + query + " FROM calendar");
        String value = stmt.simpleQueryForString();
        stmt.close();
        return value;
    }

    private String getVersionName() {
        return String.format(Locale.getDefault(), "%s", "3.1.51");
    }

    /**
     * Replaces whatever currently fills R.id.content_frame, and addToBackStack lets Back return to
     * this list.
     */
    private void showDocument(int title, String filename) {
        FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tx.replace(R.id.content_frame, DocumentFragment.newInstance(title, filename));
        tx.addToBackStack(null);
        tx.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the adapter when the view goes away; onViewCreated builds a new one when the
        // view is created again.
        setListAdapter(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TransitDatabaseHelper dbHelper = TransitDatabaseHelper.getInstance(getActivity());
        ListView list = getListView();

        String startDate = queryString("MIN(start_date)");
        String endDate = queryString("MAX(end_date)");

        LayoutInflater inf = getLayoutInflater(savedInstanceState);
        // Inflated against the list with attachToRoot false, so the list's layout params apply but
        // addHeaderView does the actual adding.
        TextView header = (TextView) inf.inflate(R.layout.list_header_value, list, false);
        // LinkMovementMethod makes links in the HTML header text clickable.
        header.setMovementMethod(LinkMovementMethod.getInstance());
        //noinspection deprecation
        header.setText(Html.fromHtml(getString(R.string.about_header,
                getVersionName(),
                startDate,
                endDate,
                formatDate(dbHelper, "generated"),
                formatDate(dbHelper, "gtfs_date")
        )));
        // The header is added as not selectable, so tapping it does not count as a row click.
        list.addHeaderView(header, null, false);
        View padding = new View(getContext());
        list.addHeaderView(padding, null, true);

        // The adapter reads items, which onCreate has already filled before any view exists.
        setListAdapter(new DocAdapter(getActivity(), items));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // ListView positions include header views, so with the two headers added in onViewCreated,
        // a click at position 2 maps to items index 0 (changes.md).
        position -= l.getHeaderViewsCount();
        DocItem info = (DocItem) items.get(position);
        showDocument(info.titleRes, info.fileName);

        AnalyticsHelper.forFragment(this).logItem(info.fileName, info.fileName, "about");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The order of these calls sets both the row order and the index that onListItemClick
        // relies on.
        items = new ArrayList<>();

        items.add(new DocItem(R.string.about_changes, R.string.about_changes_desc, "changes.md"));
        items.add(new DocItem(R.string.about_licenses, R.string.about_licenses_desc, "licences.htm"));
        items.add(new DocItem(R.string.about_disclaimer, R.string.about_disclaimer_desc, "disclaimers.md"));
        items.add(new DocItem(R.string.about_privacy, R.string.about_privacy_desc, "privacy.md"));
    }

    /**
     * Pairs the string resource ids for a row's title and subtitle with the asset name handed to
     * DocumentFragment.
     */
    public static class DocItem {
        final int titleRes;
        final int summaryRes;
        final String fileName;

        public DocItem(int titleRes, int summaryRes, String fileName) {
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
            this.fileName = fileName;
        }
    }

    private static class DocAdapter extends RowAdapter {

        public DocAdapter(Context context, List items) {
            super(context, items);
        }

        @Override
        public void bindItem(int position, ViewHolder holder) {
            // The cast assumes the list holds only DocItem; the text is set by resource id, so it
            // follows the current locale.
            DocItem item = (DocItem) getItem(position);
            holder.titleView.setText(item.titleRes);
            holder.subtitleView.setText(item.summaryRes);
        }
    }
}
