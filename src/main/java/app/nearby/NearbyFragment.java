/*
 * Shows transit stops near the device in a list, with a swappable status header above them. On
 * resume, loadPlaces creates the adapter once, checks fine-location permission and hands the best
 * last-known location to onLocationFound. A swipe or the refresh menu item goes through
 * requestLocation instead, which registers for a fresh fix that arrives in onLocationChanged.
 * onLocationFound stops the spinner, updates the header and starts a LookupTask. The task finds
 * stops and their headsigns and distances off the main thread, then replaces the contents of the
 * places list that the adapter wraps. The header container is built in onActivityCreated, which
 * must run before any status is shown.
 */
package app.nearby;

import ca.zenvitix.mobile.android.R;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import R.RouteStopDao;
import R.StopDao;
import app.timetable.Stop;
import app.transit.AnalyticsHelper;
import app.transit.LocationHelper;
import app.transit.StopQuery;
import app.transit.TextFormatter;
import app.transit.TimeTexts;
import app.transit.TransitLinks;

import java.util.ArrayList;
import java.util.List;

public class NearbyFragment extends DbListFragment implements LocationListener, SwipeRefreshLayout.OnRefreshListener {

  private LocationHelper locationHelper;
  private RefreshController refreshController;
  private StopQuery placeDatabase;
  private NearbyAdapter placeAdapter;
  private LookupTask lookupTask;
  private LinearLayout headerLayout;
  /**
   * The adapter wraps this same list object, so LookupTask refills it in place rather than
   * assigning a new list.
   */
  private List<PlaceItem> places = new ArrayList<>();

  /**
   * Limits loadPlaces to one automatic permission prompt for the life of this fragment instance;
   * requestLocation ignores it.
   */
  private boolean permissionRequested = false;

  /**
   * Compares against PERMISSION_DENIED, so any other result counts as having permission.
   */
  private boolean hasLocationPermission() {
    return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
        != PackageManager.PERMISSION_DENIED;
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.nearby_options, menu);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_nearby, viewGroup, false);
    locationHelper = new LocationHelper(getActivity());
    refreshController = new RefreshController(root, this);
    // The spinner slides from offset 0 to 148 pixels without scaling.
    refreshController.refreshLayout.setProgressViewOffset(false, 0, 148);
    // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
    setHasOptionsMenu(true);
    return root;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() != R.id.refresh) {
      return super.onOptionsItemSelected(item);
    }
    // The menu path shows the spinner itself, since only the swipe gesture starts it
    // automatically; requestLocation or onLocationFound clears it either way.
    refreshController.startRefreshing();
    requestLocation();
    return true;
  }

  @Override
  public void onPause() {
    // Stopping updates and cancelling the task keep location callbacks and onPostExecute from
    // touching views while paused; a cancelled AsyncTask skips onPostExecute.
    locationHelper.stopUpdates();
    refreshController.stopRefreshing();
    if (lookupTask != null) {
      lookupTask.cancel(true);
    }
    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    getActivity().setTitle(R.string.page_title_nearby);
    // Uses the best last-known location on every resume, rather than waiting for a fresh fix.
    loadPlaces();

    AnalyticsHelper.forFragment(this).logViewItemList("nearby");
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {
    // List positions count the header row from onActivityCreated, which is subtracted to index
    // places.
    PlaceItem place = places.get(position - getListView().getHeaderViewsCount());
    // The stop's id goes into the intent's data URI, which is what the opened screen receives.
    Intent intent = TransitLinks.intentFor(getActivity(), getActivity());
    intent.setData(TransitLinks.stopUri(place.place.getId()));
    startActivity(intent);
  }

  /**
   * Entry point for the swipe and the menu item; either ends with the spinner stopped, here or in
   * onLocationFound.
   */
  public void requestLocation() {
    if (!hasLocationPermission()) {
      showStatusView(getString(R.string.nearby_status_needs_permission_title),
          getString(R.string.nearby_status_needs_permission));
      String[] permissions = new String[1];
      permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
      // Unlike loadPlaces, this always prompts because it follows an explicit refresh. No fix
      // follows the prompt, so refreshing stops here.
      ActivityCompat.requestPermissions(getActivity(), permissions, 0);
      refreshController.stopRefreshing();
      return;
    }
    showStatusView(getString(R.string.nearby_status_finding_stops),
        getString(R.string.nearby_status_finding_location));
    // The fix arrives through onLocationChanged, which then starts the lookup. With no provider
    // enabled no fix comes, so the no-location status shows and refreshing stops at once.
    if (!locationHelper.addListener(this)) {
      onLocationFound(null);
    }
  }

  @Override
  public void onRefresh() {
    requestLocation();
  }

  @Override
  public void onLocationChanged(Location location) {
    // Updates that arrive while isAdded() is false are dropped.
    if (!isAdded()) {
      return;
    }
    onLocationFound(location);
  }

  public void onLocationFound(Location location) {
    // Stopped first so that every path through this method, including a null location, clears the
    // spinner.
    refreshController.stopRefreshing();

    if (location == null) {
      showNoLocationMessage();
      return;
    }

    // The header shows the age of the fix itself, so an old last-known location reads as old.
    showLastUpdated(location);
    // Only the newest task is kept, and it is the one onPause cancels.
    lookupTask = new LookupTask(getDatabase(), placeDatabase);
    lookupTask.execute(location);
  }

  public void showNoLocationMessage() {
    showMessage(R.string.nearby_status_no_location_title, R.string.nearby_status_no_location);
  }

  public void showMessage(int title, int message) {
    showStatusView(getString(title), getString(message));
  }

  public void showStatusView(String header, String body) {
    // The parent is passed only for layout params; attaching happens in setStatusView.
    View statusView = getActivity().getLayoutInflater().inflate(
        R.layout.view_list_status_header, headerLayout, false);
    ((TextView) statusView.findViewById(R.id.status_text)).setText(header);
    ((TextView) statusView.findViewById(R.id.status_detail_text)).setText(body);
    setStatusView(statusView);
  }

  /**
   * Clearing first keeps exactly one status view in the header at a time.
   */
  public void setStatusView(View view) {
    headerLayout.removeAllViews();
    headerLayout.addView(view);
  }

  public void showLastUpdated(Location location) {
    View statusView = getActivity().getLayoutInflater().inflate(
        R.layout.view_list_status, headerLayout, false);
    // Relative age from the fix's timestamp to the current wall-clock time.
    CharSequence relativeTime = TimeTexts.relativeTime(getContext(),
        location.getTime(), System.currentTimeMillis());
    ((TextView) statusView.findViewById(R.id.status_detail_text)).setText(
        getString(R.string.nearby_status_last_update, relativeTime));
    setStatusView(statusView);
  }

  public void showNoPlaces() {
    showMessage(R.string.nearby_status_no_places_title, R.string.nearby_status_no_places);
  }

  @Override
  public void onActivityCreated(Bundle bundle) {
    super.onActivityCreated(bundle);
    LayoutInflater inflater = getActivity().getLayoutInflater();
    ListView listView = getListView();
    // Must run before loadPlaces, because every status method adds views to headerLayout.
    headerLayout = (LinearLayout) inflater.inflate(
        R.layout.view_list_status_header_layout, listView, false);
    // Leaves the adapter null, which loadPlaces takes as the signal to create it on the first
    // resume.
    setListAdapter(null);
    // Passing false for isSelectable keeps taps on the header from reaching onListItemClick.
    listView.addHeaderView(headerLayout, null, false);
  }

  public void loadPlaces() {
    // placeDatabase and placeAdapter are created together here and reused afterwards; getDatabase
    // comes from DbListFragment.
    if (getListAdapter() == null) {
      placeDatabase = new StopQuery(getDatabase());
      placeAdapter = new NearbyAdapter(getActivity(), places);
      setListAdapter(placeAdapter);
    }
    // The adapter is set up even when detached, but nothing is shown or requested.
    if (!isAdded()) {
      return;
    }
    if (!hasLocationPermission()) {
      showStatusView(getString(R.string.nearby_status_needs_permission_title),
          getString(R.string.nearby_status_needs_permission));
      if (!permissionRequested) {
        String[] permissions = new String[1];
        permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;
        ActivityCompat.requestPermissions(getActivity(), permissions, 0);
        permissionRequested = true;
      }
      return;
    }
    // bestLastLocation may return null, which onLocationFound turns into the no-location message.
    onLocationFound(locationHelper.bestLastLocation());
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }

  /**
   * Runs the stop query and tag loading in doInBackground, and applies the results in
   * onPostExecute on the main thread.
   */
  private class LookupTask extends AsyncTask<Location, Void, List<PlaceItem>> {
    private StopQuery placeIndex;
    private SQLiteDatabase database;

    public LookupTask(SQLiteDatabase database, StopQuery placeIndex) {
      this.database = database;
      this.placeIndex = placeIndex;
    }

    protected List<PlaceItem> lookupNearby(Location... locations) {
      Location location = locations[0];
      // Only the first location passed to execute is used.
      List<Stop> nearbyPlaces = placeIndex.findStops(location, 0.004, null);
      List<PlaceItem> result = new ArrayList<>(nearbyPlaces.size());
      for (Stop place : nearbyPlaces) {
        PlaceItem item = new PlaceItem();
        item.place = place;
        item.tags = loadTags(place.getId());
        // Location.distanceTo gives metres, which the adapter rounds for display.
        item.distance = place.toLocation().distanceTo(location);
        result.add(item);
      }
      return result;
    }

    /**
     * A new RouteStopDao is built for every stop, so this runs once per result row.
     */
    public List<String> loadTags(int stopId) {
      RouteStopDao routeStopDao = new RouteStopDao(database,
          new StopDao(database));

      List<String> headsigns = routeStopDao.getHeadsignsForStop(stopId, true);
      // Entries are replaced in the list the DAO returned; headsigns that match none of the five
      // cases are kept as they are.
      for (int i = 0; i < headsigns.size(); i++) {
        switch (headsigns.get(i)) {
          case "980":
            headsigns.set(i, getString(R.string.headsign_seattle_center));
            break;
          case "991":
            headsigns.set(i, getString(R.string.headsign_south_lake_union));
            break;
          case "992":
            headsigns.set(i, getString(R.string.headsign_queen_anne));
            break;
          case "997":
            headsigns.set(i, getString(R.string.headsign_downtown_seattle));
            break;
          case "998":
            headsigns.set(i, getString(R.string.headsign_westlake_park));
            break;
        }
      }
      return headsigns;
    }

    /**
     * An empty result shows the no-places header but still clears the list, so stops from an
     * earlier lookup disappear. A non-empty result leaves the last-updated header in place.
     */
    protected void showResults(List<PlaceItem> placeItems) {
      super.onPostExecute(placeItems);
      if (placeItems.size() == 0) {
        showNoPlaces();
      }
      places.clear();
      places.addAll(placeItems);
      // Tells the list to rebuild all rows from the refilled places list.
      placeAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected List<PlaceItem> doInBackground(Location... locations) {
      return lookupNearby(locations);
    }

    @Override
    protected void onPostExecute(List<PlaceItem> placeItems) {
      showResults(placeItems);
    }
  }

  /**
   * A row's data: the stop, its distance from the fix in metres, and the headsign strings joined
   * under its name.
   */
  private class PlaceItem {
    Stop place;
    float distance;
    List<String> tags;
  }

  /**
   * Casts its context to Activity to get an inflater, so it must be built with an Activity, as
   * loadPlaces does.
   */
  public class NearbyAdapter extends ArrayAdapter<PlaceItem> {
    private Context context;

    public NearbyAdapter(Context context, List<PlaceItem> places) {
      super(context, 0, places);
      this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      PlaceItem place = getItem(position);
      ViewHolder holder;
      // A recycled row already carries its ViewHolder in its tag, which saves the findViewById
      // lookups.
      if (convertView == null) {
        convertView = ((Activity) context).getLayoutInflater().inflate(
            R.layout.view_nearby_list_item, parent, false);
        holder = new ViewHolder();
        holder.distanceText = (TextView) convertView.findViewById(R.id.distance);
        holder.stopNameText = (TextView) convertView.findViewById(R.id.stop_name);
        holder.tagsText = (TextView) convertView.findViewById(R.id.stop_headsigns);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // The float distance is rounded to the nearest metre, so 123.6 becomes 124, before it is
      // formatted into distance_label.
      String distanceLabel = String.format(context.getString(R.string.distance_label),
          Math.round(place.distance));
      holder.distanceText.setText(distanceLabel);

      String stopName = place.place.getName();
      // Names of stops whose code is 0 are title-cased; other names are shown as stored.
      if (place.place.getCode() == 0) {
        stopName = TextFormatter.toTitleCase(stopName);
      }
      holder.stopNameText.setText(stopName);

      // Join tags with ", "
      holder.tagsText.setText(TextUtils.join(", ", place.tags));

      return convertView;
    }

    /**
     * Caches one row's three text views so they are not looked up again on reuse.
     */
    public class ViewHolder {
      public TextView distanceText;
      public TextView stopNameText;
      public TextView tagsText;
    }
  }
}
