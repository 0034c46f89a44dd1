/*
 * Lists four rider-information documents and opens the one the user taps in a DocumentFragment.
 * The constructor creates the list, and onCreate fills it and sets an adapter over it.
 * onListItemClick then uses the click position directly as the index into that same list, because
 * no header views are added here. Each document opening replaces the content frame and goes on the
 * back stack, so Back returns to the list.
 */
package info;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import app.nearby.DbListFragment;
import app.transit.AnalyticsHelper;
import app.transit.ui.RowAdapter;

import java.util.ArrayList;
import java.util.List;

public class RiderInfoFragment extends DbListFragment {

    /**
     * Created in the constructor and filled in onCreate; it is shared with the adapter, so its
     * order is the row order.
     */
    private List items;

    public RiderInfoFragment() {
        // Capacity 4 matches the four documents appended in onCreate.
        items = new ArrayList(4);
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.rider_info);
    }

    /**
     * Builds a DocumentFragment for the title and asset and hands it to a transaction for
     * R.id.content_frame, using the fragment-open transition.
     */
    private void showDocument(int title, String filename) {
        FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
        tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        tx.replace(R.id.content_frame, DocumentFragment.newInstance(title, filename));
        // Adding the transaction to the back stack with no name lets Back undo it and show this
        // list again.
        tx.addToBackStack(null);
        tx.commit();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The position is used directly as the item index, because this list has no header views.
        RiderInfoItem item = (RiderInfoItem) items.get(position);
        AnalyticsHelper.forFragment(this).logItem(item.fileName, item.fileName, "riderinfo");
        showDocument(item.titleRes, item.fileName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items.add(new RiderInfoItem(R.string.rider_info_fares, R.string.rider_info_fares_desc, "fares.htm"));
        items.add(new RiderInfoItem(R.string.rider_info_contacts, R.string.rider_info_contacts_desc, "translink_contacts.md"));
        items.add(new RiderInfoItem(R.string.rider_info_taxifares, R.string.rider_info_taxifares_desc, "taxifare.md"));
        items.add(new RiderInfoItem(R.string.rider_info_taxinums, R.string.rider_info_taxinums_desc, "taxinum.md"));
        // The adapter is set once here, and unlike AboutFragment this class does not clear it when
        // the view is destroyed.
        setListAdapter(new RiderInfoAdapter(getActivity(), items));

        // Logged once each time the fragment is created, not on each resume.
        AnalyticsHelper.forFragment(this).logViewItemList("riderinfo");
    }

    /**
     * Holds a row's title and subtitle string ids and the asset name that DocumentFragment loads.
     */
    public static class RiderInfoItem {
        public final int titleRes;
        public final int summaryRes;
        public final String fileName;

        public RiderInfoItem(int titleRes, int summaryRes, String fileName) {
            this.titleRes = titleRes;
            this.summaryRes = summaryRes;
            this.fileName = fileName;
        }
    }

    private static class RiderInfoAdapter extends RowAdapter {

        public RiderInfoAdapter(Context context, List items) {
            super(context, items);
        }

        @Override
        public void bindItem(int position, RowAdapter.ViewHolder holder) {
            // The cast requires every list entry to be a RiderInfoItem.
            RiderInfoItem item = (RiderInfoItem) getItem(position);
            holder.titleView.setText(item.titleRes);
            holder.subtitleView.setText(item.summaryRes);
        }
    }
}
