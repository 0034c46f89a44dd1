/*
 * Loads recent alerts on a background thread, either for the routes serving a stop or for a single
 * given value used as the route filter. It also provides static helpers that insert alert rows
 * into a RecyclerView list right after its first item and remove them again, keeping the adapter
 * notified.
 */
package app.alerts;

import R.RouteStopDao;

import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import transit.ui.TimeStampedItem;

public abstract class AlertLoadTask extends AsyncTask<Void, Void, List<Alert>> {
	private final AlertDatabase database;
	private RouteStopDao source;
	private int stopId;
	private List<String> headsigns = new ArrayList<>(1);

	public AlertLoadTask(AlertDatabase database, int stopId, RouteStopDao source) {
		this.database = database;
		this.stopId = stopId;
		this.source = source;
	}

	/**
	 * The id is placed in the same list that queryAlerts matches against the route column.
	 */
	public AlertLoadTask(AlertDatabase database, String alertId) {
		this.database = database;
		this.headsigns.add(alertId);
	}

	// alerts are shown right after the first item
	public static void insertAlerts(List<? extends TimeStampedItem> alerts, RecyclerView.Adapter adapter, List<? super TimeStampedItem> predictions) {
		// Each alert is inserted at the next position, so their order is kept. For example, alerts
		// [a, b] added to [p0, p1] give [p0, a, b, p1]. predictions must already hold at least one
		// item, or the insert at index 1 fails.
		int pos = 1;
		for (TimeStampedItem alert : alerts) {
			predictions.add(pos++, alert);
		}
		adapter.notifyItemRangeInserted(1, alerts.size());
	}

	public static boolean removeAlerts(List<? extends TimeStampedItem> alerts, RecyclerView.Adapter adapter, List<? super TimeStampedItem> predictions) {
		if (alerts.size() == 0)
			return false;

		// The notification uses the index of the first alert and is sent before removal, while
		// that index can still be found. This assumes the alerts sit next to each other in the
		// list.
		adapter.notifyItemRangeRemoved(predictions.indexOf(alerts.get(0)), alerts.size());

		for (TimeStampedItem alert : alerts) {
			predictions.remove(predictions.indexOf(alert));
		}

		// Clearing the caller's list means a second call returns false and leaves the adapter
		// alone.
		alerts.clear();
		return true;
	}

	protected List<Alert> loadAlerts(Void... params) {
		// A stop-based task replaces headsigns with the stop's routes on every run. An id-based
		// task has no source, so it keeps its single entry.
		if (source != null)
			headsigns = source.getHeadsignsForStop(stopId, true);
		return database.queryRecent(headsigns);
	}

	protected void logResult(List<Alert> result) {
		new StringBuilder().append("Found ").append(result.size()).append(" alerts");
	}

	@Override
	protected List<Alert> doInBackground(Void... params) {
		return loadAlerts(params);
	}
}
