/*
 * Shows one stop as tabs: a departures tab always, plus weekday, Saturday and Sunday route-list
 * tabs when the timetable table has rows for the stop. onCreate reads the arguments stored by
 * forStopOnRoute into stopId and routeId, which the lazy stop lookup, the timetable check and the
 * tabs all use. The favourite field mirrors the stored favourite entry and drives the options
 * menu. The favourite item toggles storage, and the rename item opens a dialog whose result comes
 * back as an EventBus event that rewrites the stored label.
 */
package app.stops;

import ca.zenvitix.mobile.android.R;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import R.CalendarDao;
import R.FavoriteStops;
import R.StopDao;
import app.tabs.TabbedFragment;
import app.timetable.Stop;
import app.transit.AnalyticsHelper;
import app.transit.TextFormatter;

import com.google.android.material.snackbar.Snackbar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import transit.ui.DrawerActivity;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

public class StopFragment extends TabbedFragment {
    
    /**
     * Set from the STOP_ID argument in onCreate, and the key for the stop lookup, the timetable
     * count and every favourite lookup.
     */
    private int stopId;
    
    /**
     * Zero when the fragment is created through forStop. Passed unchanged to every route-list tab.
     */
    private int routeId;
    
    /**
     * Cache filled by getStop. It stays null while the lookup finds no stop, so each later call
     * queries again.
     */
    private Stop stop;
    
    /**
     * Null until checkTimetable first runs its query, and afterwards holds whether any timetable
     * row exists for the stop.
     */
    private Boolean hasTimetableCache;
    
    /**
     * Null while the stop is not a favourite. Set in onCreate and replaced after a toggle or a
     * rename.
     */
    private FavoriteStops.FavoriteStop favourite = null;
    
    /**
     * Copies the service ids into an ArrayList, in the set's iteration order, because the tab
     * factory takes a list. Then adds one tab under the given title.
     */
    private void addDaysSection(String title, Set<Integer> serviceIds, byte daysMask) {
        ArrayList<Integer> svs = new ArrayList<>();
        svs.addAll(serviceIds);
        addTabWithTitle(title,
                RouteListFragment.newInstance(stopId, svs, daysMask, routeId));
    }
    
    public static StopFragment forStop(int stopId) {
        // Delegates with routeId 0, which the route-list tabs then receive.
        return forStopOnRoute(stopId, 0);
    }
    
    /**
     * The ids go into the arguments Bundle rather than fields, so onCreate can read them back when
     * the fragment is recreated.
     */
    public static StopFragment forStopOnRoute(int stopId, int routeId) {
        StopFragment fragment = new StopFragment();
        Bundle args = new Bundle();
        args.putInt("STOP_ID", stopId);
        args.putInt("ROUTE_ID", routeId);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.stop_menu, menu);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        return super.onCreateView(inflater, group, bundle);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FavoriteStops favoriteStops = new FavoriteStops(getActivity());
        // Captured before the toggle, so showFavoriteMessage receives the state from before the
        // change.
        boolean isFavourite = favourite != null;
        switch (item.getItemId()) {
            case R.id.menu_favorite:
                if (isFavourite) {
                    favoriteStops.removeFavorite(stopId);
                    favourite = null;
                } else {
                    favoriteStops.addFavorite(stopId);
                    // Re-reads storage so that favourite holds the stored entry, including its
                    // label, instead of staying null.
                    favourite = FavoriteStops.findFavorite(getContext(), stopId);
                }
                favoriteStops.showFavoriteMessage((DrawerActivity) getActivity(), isFavourite, stopId);
                // Rebuilds the menu so onPrepareOptionsMenu refreshes the icon and the rename item.
                getActivity().invalidateOptionsMenu();
                return true;
            case R.id.menu_stop_rename:
                AnalyticsHelper.forFragment(this)
                        .logDialog("stop_rename");
                // onPrepareOptionsMenu shows this item only while favourite is non-null, so the
                // dialog receives the stored entry.
                EditStopNameDialog.newInstance(favourite, getStop())
                        .show(getFragmentManager(), "r");
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean isFavourite = favourite != null;
        final MenuItem favItem = menu.findItem(R.id.menu_favorite);
        FavoriteStops.setFavoriteIcon(favItem, isFavourite);
        final MenuItem renameItem = menu.findItem(R.id.menu_stop_rename);
        renameItem.setVisible(isFavourite);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // A missing stop schedules a back press and a toast, and the return skips setting the
        // title.
        if (getStop() == null) {
            // Posted: a back press while the FragmentManager is still resuming this fragment throws.
            new Handler(Looper.getMainLooper()).post(getActivity()::onBackPressed);
            Toast.makeText(getContext(), R.string.place_not_found, Toast.LENGTH_LONG).show();
            return;
        }
        // Reads the field directly, because getStop has just filled it.
        getActivity().setTitle(TextFormatter.expandAbbreviations(stop.getName()));
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // Registration here is undone in onStop; rename events arrive only in between.
        EventBus.getDefault().register(this);
        Stop stop = getStop();
        
        // Telemetry
        AnalyticsHelper.forFragment(this)
                .logItem(String.valueOf(stopId), (stop == null ? "" : stop.getName()), "stop");
    }
    
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }
    
    public Stop getStop() {
        if (stop == null) {
            StopDao stopDao = new StopDao(getDatabase());
            stop = stopDao.get(stopId);
        }
        return stop;
    }
    
    public boolean checkTimetable() {
        // The count query runs at most once per fragment instance, and later calls return the
        // cached answer.
        if (hasTimetableCache == null) {
            SQLiteStatement statement = getDatabase().compileStatement(
                    "SELECT COUNT(*) FROM timetable WHERE stop_id=?");
            statement.bindLong(1, stopId);
            // The count is narrowed to int, and the statement is closed right after its single
            // query.
            int count = (int) statement.simpleQueryForLong();
            statement.close();
            hasTimetableCache = count > 0;
        }
        return hasTimetableCache;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditStopNameDialog.StopRenamedEvent event) {
        // Captured before storage is rewritten, so the check below can tell whether the label
        // changed.
        String oldLabel = favourite.label;
        
        // Update label in storage
        FavoriteStops favoriteStops = new FavoriteStops(getActivity());
        List<FavoriteStops.FavoriteStop> favorites = favoriteStops.loadFavorites();
        for (FavoriteStops.FavoriteStop fav : favorites) {
            // Only the first favourite with a matching stopId is updated, and the whole list is
            // saved. If none matches, neither storage nor favourite changes.
            if (fav.stopId == event.stop.stopId) {
                fav.label = event.stop.label;
                favourite = fav;
                favoriteStops.saveAll(favorites);
                break;
            }
        }
        
        // For example, "Home" renamed to "" shows favorite_label_removed, "Home" renamed to "Work"
        // shows favorite_label_changed, and an unchanged label shows no snackbar.
        if (!oldLabel.equals(favourite.label)) {
            // Snackbar message depends on whether user removed label
            int message = (favourite.label.equals("") ?
                    R.string.favorite_label_removed :
                    R.string.favorite_label_changed);
            
            // Inform user
            ((DrawerActivity) getActivity()).makeSnackbar(message, Snackbar.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onCreate(Bundle bundle) {
        // The arguments are read before the tabs are built, because checkTimetable and
        // addDaysSection depend on stopId and routeId.
        Bundle args = getArguments();
        stopId = args.getInt("STOP_ID");
        routeId = args.getInt("ROUTE_ID");
        favourite = FavoriteStops.findFavorite(getActivity(), stopId);
        
        super.onCreate(bundle);
        
        // The departures tab is added first, so it always comes before any day tab.
        addTab(R.string.departures, new StopDetailFragment());
        if (checkTimetable()) {
            String[] weekdays = new DateFormatSymbols().getWeekdays();
            
            CalendarDao calendarDao = new CalendarDao(getDatabase());
            // As bits, 31 is 11111 and 32 and 64 are single higher bits, so no two of the three
            // masks share a bit.
            addDaysSection(getString(R.string.weekdays), calendarDao.getWeekdayServiceIds(),
                    (byte) 31);
            
            addDaysSection(weekdays[Calendar.SATURDAY], calendarDao.getSaturdayServiceIds(),
                    (byte) 32);
            
            addDaysSection(weekdays[Calendar.SUNDAY], calendarDao.getSundayServiceIds(),
                    (byte) 64);
        }
    }
}
