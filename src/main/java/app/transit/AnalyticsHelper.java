/*
 * Sends usage events to Firebase Analytics, each as an event name plus a bundle of string
 * parameters. The helpers reduce to three shapes: one key/value pair through logEvent, the item
 * id/name/category triple through itemBundle and logViewItem, and a content type/item id pair for
 * select_content. One FirebaseAnalytics instance is taken from the given context at construction
 * and used for every event.
 */
package app.transit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.alerts.Alert;

public class AnalyticsHelper {
    private FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context) {
        this.analytics = FirebaseAnalytics.getInstance(context);
    }

    public static AnalyticsHelper forActivity(Activity activity) {
        return new AnalyticsHelper(activity);
    }

    public static AnalyticsHelper forFragment(Fragment fragment) {
        // Fragment.getContext() is null while the fragment is detached, so call this only when it
        // is attached.
        return new AnalyticsHelper(fragment.getContext());
    }

    public static Bundle itemBundle(String itemId, String itemName, String itemCategory) {
        Bundle bundle = new Bundle();

        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName);
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, itemCategory);

        return bundle;
    }

    public void logEvent(String name, String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);

        analytics.logEvent(name, bundle);
    }

    public void logAlert(Alert alert) {
        // Alerts are logged as view_item, with the alert id as item id, its body as item name, and
        // category "alert".
        logItem(alert.id, alert.body, "alert");
    }

    public void logFavoriteStop(String stopId, boolean delete) {
        // Favourite stops are logged as group joins and leaves; e.g. deleting stop "42" sends
        // "leave_group" with group_id "fav_stop_42".
        logEvent((delete ? "leave" : "join") + "_group", "group_id", "fav_stop_" + stopId);
    }

    public void logSearch(String searchTerm) {
        // Uses Firebase's standard search event and search term parameter names.
        logEvent(FirebaseAnalytics.Event.SEARCH, FirebaseAnalytics.Param.SEARCH_TERM, searchTerm);
    }

    public void logSelectContent(String contentType, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        analytics.logEvent("select_content", bundle);
    }

    public void logDialog(String contentType) {
        // The content type is used as both item id and item name, under category "dialog".
        logItem(contentType, contentType, "dialog");
    }

    public void logViewItem(Bundle bundle) {
        analytics.logEvent("view_item", bundle);
    }

    public void logItem(String itemId, String itemName, String itemCategory) {
        logViewItem(itemBundle(itemId, itemName, itemCategory));
    }

    public void logViewItemList(String itemCategory) {
        // Uses the plain "item_category" key rather than the FirebaseAnalytics.Param constant that
        // itemBundle uses.
        logEvent("view_item_list", "item_category", itemCategory);
    }

    public void logRouteView(String chosenRoute) {
        // For example, route "99" is logged as view_item_list with item_category "route-99".
        logViewItemList("route-" + chosenRoute);
    }

    public void logSearchResults(String departureTime) {
        // The departure time goes in the search_term parameter, the same key logSearch uses for
        // typed search text.
        logEvent("view_search_results", "search_term", departureTime);
    }
}
