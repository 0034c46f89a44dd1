/*
 * List row for an Alert: it shows the alert body and a posted-time label, and tapping the info
 * icon opens an error dialog with a fixed title and message.
 */
package transit.ui;

import ca.zenvitix.mobile.android.R;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.alerts.Alert;
import app.nearby.ErrorDialogFragment;
import app.transit.DateFormats;

import java.text.ParseException;
import java.util.Calendar;

public abstract class TimeStampedItem extends ItemListAdapter.ListItem implements View.OnClickListener  {
	public final Alert entry;
	private final FragmentManager fragmentManager;
	private LinearLayout itemView;
	
	public TimeStampedItem(int rowId, Alert entry, FragmentManager fragmentMgr) {
		// The hash of the alert id becomes the stable item id.
		super(rowId, VIEW_SIMPLE, entry.id.hashCode());
		this.entry = entry;
		fragmentManager = fragmentMgr;
	}

	@Override
	public View bindView(ItemListAdapter.ItemViewHolder holder) {
		itemView = (LinearLayout)holder.inflateInto(R.layout.item_alert);

		TextView tv = (TextView)itemView.findViewById(R.id.alert_title);
		tv.setText(entry.body);
		
		// updateTimestamp reads itemView, so it works only after bindView has set it.
		updateTimestamp();
		((ImageView)itemView.findViewById(R.id.alert_info)).setOnClickListener(this);
		return itemView;
	}
	
	public void updateTimestamp() {
		String timeStr = entry.timestamp;
		
        try {
            Calendar time = DateFormats.parseUtcIso(timeStr);
            long millis = time.getTimeInMillis();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // Within two minutes, including times in the future, the label reads just now; a
            // timestamp 5 minutes old instead gets a relative string with minute resolution.
            if (currentTime - millis <= DateUtils.MINUTE_IN_MILLIS * 2) {
            	timeStr = itemView.getContext().getString(R.string.just_now);
            } else {
        		timeStr = DateUtils.getRelativeTimeSpanString(
                        millis, currentTime, DateUtils.MINUTE_IN_MILLIS,
                        0).toString();
            }
        } catch (ParseException e) {
            // On a parse failure timeStr keeps the raw timestamp text, which is then shown as is.
            e.printStackTrace();
        }
        
        TextView tv = (TextView)itemView.findViewById(R.id.alert_time);
		tv.setText(itemView.getContext().getString(R.string.alert_posted, timeStr));
	}
	
	@Override
	public void onClick(View v) {
		ErrorDialogFragment.newInstance(R.string.alert_info_title, R.string.alert_info_message).show(fragmentManager, "dialog");
	}
}
