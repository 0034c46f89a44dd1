package app.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.alerts.Alert;
import app.alerts.AlertDatabase;
import app.transit.DateFormats;
import ca.zenvitix.mobile.android.Host;
import ca.zenvitix.mobile.android.MainActivity;
import ca.zenvitix.mobile.android.R;
import ca.zenvitix.mobile.android.data.DataBackupAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import R.FavoriteStops;

@RunWith(RobolectricTestRunner.class)
public class FavouritesFragmentTest {
    private static final String TWO = " 1001 1004`Home`";

    @After
    public void clock() {
        Host.resetClock();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static FavouritesFragment start(String favourites) {
        if (favourites != null) FavoriteStops.getPrefs(app()).edit().putString("FAVSTOPS", favourites).commit();
        MainActivity activity = Host.start(null).get();
        Host.settle();
        return (FavouritesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static RecyclerView list(FavouritesFragment fragment) {
        return fragment.getView().findViewById(R.id.recycler_view);
    }

    private static List<List<String>> cards(FavouritesFragment fragment) {
        RecyclerView list = list(fragment);
        List<List<String>> cards = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) cards.add(Host.visibleText(list.getChildAt(i)));
        return cards;
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static View hint(FavouritesFragment fragment) {
        return find(fragment.getActivity().findViewById(R.id.coordinator_layout), fragment.getString(R.string.rearrange_favourites));
    }

    private static Object field(Class<?> type, Object of, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(of);
    }

    /** At 17:30 on a Wednesday: per route, up to five departures from 17:25 on, into the next day when needed. */
    @Test
    public void showsEachFavouriteWithItsNextDepartures() {
        Host.setLocalTime(Calendar.WEDNESDAY, 17, 30);
        FavouritesFragment fragment = start(TWO);
        assertEquals(fragment.getString(R.string.pref_favourites), fragment.getActivity().getTitle().toString());
        assertEquals(Arrays.asList(
                Arrays.asList("EB W Hastings St FS Burrard St",
                        "14", "05.30p  05.40p  05.50p  06.00p  06.10p",
                        "R04", "05.34p  05.44p  05.54p  06.04p  06.04a",
                        "N09", "12.40a  01.10a  01.40a  02.10a  02.40a"),
                Arrays.asList("Home",
                        "14", "05.33p  05.43p  05.53p  06.03p  06.13p",
                        "R04", "05.27p  05.37p  05.47p  05.57p  06.07p",
                        "N09", "12.47a  01.17a  01.47a  02.17a  02.47a")),
                cards(fragment));
        // Pull-to-refresh reloads and stops the spinner once the times are in; a tap opens the stop.
        SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.refresh_layout);
        refresh.setRefreshing(true);
        fragment.onRefresh();
        Host.settle();
        assertFalse(refresh.isRefreshing());
        list(fragment).getChildAt(0).performClick();
        assertEquals("http://links.example/stop/1001",
                shadowOf(fragment.getActivity()).getNextStartedActivity().getData().toString());
    }

    /** An alert pushed for route 14 (stored as "14", the stop's route is "014") marks that route on each card. */
    @Test
    public void aRecentAlertHighlightsItsRoute() {
        Calendar now = Calendar.getInstance();
        Calendar expires = Calendar.getInstance();
        expires.add(Calendar.HOUR, 2);
        SQLiteDatabase db = new AlertDatabase(app()).getWritableDatabase();
        AlertDatabase.saveAlert(db, new Alert("a1", "Detour", "src", DateFormats.formatUtcIso(now),
                DateFormats.formatUtcIso(expires), "14", "50001"));
        db.close();
        FavouritesFragment fragment = start(" 1001");
        View card = list(fragment).getChildAt(0);
        int highlighted = ContextCompat.getColor(app(), R.color.highlighted);
        assertEquals(highlighted, ((TextView) find(card, "14")).getCurrentTextColor());
        assertTrue(highlighted != ((TextView) find(card, "R04")).getCurrentTextColor());
        assertEquals(View.VISIBLE, card.findViewById(R.id.icon).getVisibility());
    }

    /** A drag that swaps the two cards reorders the list, saves the new order, tells the backup manager and ends the hint. */
    @Test
    public void aDragSwapsTheFavouritesAndSavesTheOrder() throws Exception {
        FavouritesFragment fragment = start(TWO);
        assertTrue(hint(fragment) != null);
        BackupManager backup = new BackupManager(app());
        int changes = shadowOf(backup).getDataChangedCount();
        RecyclerView list = list(fragment);
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(list.getItemDecorationCount() - 1);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field(ItemTouchHelper.class, helper, "mCallback");
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0), second = list.findViewHolderForAdapterPosition(1);
        assertTrue(callback.onMove(list, first, second));
        callback.onMoved(list, first, 0, second, 1, 0, 0);
        Host.settle();
        assertEquals(" 1004`Home` 1001", FavoriteStops.getPrefs(app()).getString("FAVSTOPS", null));
        assertEquals(changes + 1, shadowOf(backup).getDataChangedCount());
        assertTrue(FavoriteStops.getPrefs(app()).getBoolean("RHS", false));
        assertEquals("Home", cards(fragment).get(0).get(0));
    }

    @Test
    public void theHintOnceDismissedStaysAway() {
        FavouritesFragment fragment = start(TWO);
        View hint = hint(fragment);
        find((View) hint.getParent(), fragment.getString(R.string.dismiss)).performClick();
        Host.settle();
        assertTrue(hint(start(null)) == null);
    }

    @Test
    public void noFavouritesShowsTheEmptyView() {
        FavouritesFragment fragment = start(null);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.empty_view).getVisibility());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.refresh_layout).getVisibility());
        assertTrue(hint(fragment) == null);
    }

    /** The manifest names the backup agent, and its one helper backs up the preferences file favourites are saved in. */
    @Test
    public void theBackupAgentBacksUpTheFavouritesFile() throws Exception {
        assertEquals(DataBackupAgent.class.getName(), app().getApplicationInfo().backupAgentName);
        DataBackupAgent agent = Robolectric.buildBackupAgent(DataBackupAgent.class).create().get();
        Object dispatcher = field(BackupAgentHelper.class, agent, "mDispatcher");
        Map<?, ?> helpers = (Map<?, ?>) field(dispatcher.getClass(), dispatcher, "mHelpers");
        Object helper = helpers.get("TDB");
        String[] files = (String[]) field(helper.getClass(), helper, "mPrefGroups");
        new FavoriteStops(app()).saveAll(new FavoriteStops(app()).loadFavorites());
        assertEquals(1, helpers.size());
        assertEquals(1, files.length);
        assertEquals(Arrays.asList(new File(app().getDataDir(), "shared_prefs").list()), Arrays.asList(files[0] + ".xml"));
    }
}
