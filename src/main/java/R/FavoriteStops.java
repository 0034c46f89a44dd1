/*
 * Keeps the user's favorite stops as one space-separated string under the FAVSTOPS key in private
 * shared preferences. Each entry is a stop id, optionally followed by a label in backticks.
 * loadFavorites parses the string with FAVORITE_PATTERN, and saveAll rebuilds it from
 * FavoriteStop.toString. addFavorite appends raw text, while removeFavorite rewrites the whole
 * list; both post EventBus events. Every successful write also tells the backup service that data
 * changed.
 */
package R;

import ca.zenvitix.mobile.android.R;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import app.transit.AnalyticsHelper;
import com.google.android.material.snackbar.Snackbar;
import org.greenrobot.eventbus.EventBus;
import transit.ui.DrawerActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FavoriteStops {
    private SharedPreferences prefs;
    private Context context;
    /**
     * Group 1 is the stop id and group 2 the optional label, which ends at the first closing
     * backtick. For example, " 12 34`Home stop`" yields stop 12 with no label and stop 34 labelled
     * "Home stop".
     */
    private static final Pattern FAVORITE_PATTERN = Pattern.compile("(?:\\s?(\\d+)(?:`(.+?)`)?)");

    public FavoriteStops(Context context) {
        this.context = context;
        prefs = getPrefs(context);
    }

    /**
     * Reads and parses the stored string on every call and scans it in order; returns the first
     * entry with the id, or null if none matches.
     */
    public static FavoriteStop findFavorite(Context context, int stopId) {
        FavoriteStops favorites = new FavoriteStops(context);
        List favoriteStops = favorites.loadFavorites();
        Iterator iterator = favoriteStops.iterator();

        while (iterator.hasNext()) {
            FavoriteStop stop = (FavoriteStop) iterator.next();
            if (stop.stopId == stopId) {
                return stop;
            }
        }

        return null;
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("ZENVITIX_PREFS", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously and reports success; dataChanged is called only on success, and
     * that same result is returned.
     */
    private boolean saveRaw(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("FAVSTOPS", value);
        boolean response = editor.commit();
        if (response) {
            BackupManager backupManager = new BackupManager(context);
            backupManager.dataChanged();
        }

        return response;
    }

    public static void setFavoriteIcon(MenuItem favoriteMenuItem, boolean isFavorite) {
        if (favoriteMenuItem == null) return;
        favoriteMenuItem.setIcon(isFavorite ? R.drawable.ic_menu_favorite_on : R.drawable.ic_menu_favorite_off);
        favoriteMenuItem.setTitle(isFavorite ? R.string.menu_remove_favourite : R.string.menu_add_favourite);
    }

    /**
     * Posts FavoriteAddedEvent before writing, whatever the save result, and does not look for an
     * existing entry. Adding stop 42 twice to an empty list stores " 42 42", which loads as two
     * entries.
     */
    public boolean addFavorite(int stopId) {
        EventBus.getDefault().post(new FavoriteAddedEvent());
        String favString = prefs.getString("FAVSTOPS", "");
        favString = favString + " " + String.valueOf(stopId);
        return saveRaw(favString);
    }

    public List loadFavorites() {
        String favString = prefs.getString("FAVSTOPS", "");
        LinkedList favoriteStops = new LinkedList();
        Matcher finder = FAVORITE_PATTERN.matcher(favString);

        while (finder.find()) {
            FavoriteStop stop = new FavoriteStop();
            stop.stopId = Integer.valueOf(finder.group(1));
            stop.label = finder.group(2);
            // A missing label group becomes an empty string, and so does the literal text "null".
            if (stop.label == null || stop.label.equals("null")) {
                stop.label = "";
            }

            favoriteStops.add(stop);
        }

        return favoriteStops;
    }

    public void showFavoriteMessage(DrawerActivity activity, boolean removed, int stopId) {
        int messageRes = removed ? R.string.favourite_removed_message : R.string.favourite_added_message;
        activity.makeSnackbar(messageRes, Snackbar.LENGTH_SHORT).show();
        AnalyticsHelper.forActivity(activity).logFavoriteStop(String.valueOf(stopId), removed);
    }

    /**
     * Only the first entry with the id is removed, and FavoriteRemovedEvent is posted only in that
     * case; the list is rewritten even when nothing matched.
     */
    public boolean removeFavorite(int stopId) {
        List<FavoriteStop> newFavorites = loadFavorites();
        Iterator iterator = newFavorites.iterator();

        while (iterator.hasNext()) {
            FavoriteStop stop = (FavoriteStop) iterator.next();

            if (stop.stopId == stopId) {
                iterator.remove();
                EventBus.getDefault().post(new FavoriteRemovedEvent());
                break;
            }
        }

        return saveAll(newFavorites);
    }

    public boolean saveAll(List favoriteStops) {
        StringBuilder sb = new StringBuilder();
        Iterator iterator = favoriteStops.iterator();

        while (iterator.hasNext()) {
            FavoriteStop stop = (FavoriteStop) iterator.next();
            sb.append(" ");
            sb.append(stop.toString());
        }

        return saveRaw(sb.toString());
    }

    public class FavoriteRemovedEvent {
        public FavoriteRemovedEvent() { }
    }

    public class FavoriteAddedEvent {
        public FavoriteAddedEvent() {
        }
    }

    public static class FavoriteStop {
        public String label;
        public int stopId;

        public boolean equals(Object o) {
            if (o instanceof FavoriteStop) {
                FavoriteStop other = (FavoriteStop) o;
                return other.stopId == this.stopId && other.label.equals(this.label);
            } else {
                return false;
            }
        }

        public String toString() {
            String out = String.valueOf(this.stopId);
            // A null, empty or whitespace-only label is left out, so that entry is written as its
            // id alone.
            if (this.label != null && this.label.trim().length() > 0) {
                // Backticks inside a label become spaces so they cannot end the label early on
                // parsing; stop 7 labelled "A`B" is written as "7`A B`".
                out = out + "`" + this.label.replace("`", " ") + "`";
            }

            return out;
        }
    }
}
