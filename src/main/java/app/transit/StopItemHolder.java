/*
 * Holds the views of one stop list item, looked up once from the inflated view so that callers can
 * set text and colours on them directly. The colour setters take colour resource ids and resolve
 * them with the stored context, then apply the colour to the root layout or to all five text
 * views.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class StopItemHolder {
    public TextView titleText;
    public TextView countText;
    public TextView subtitleText;
    public TextView detailText;
    public TextView statusText;
    public LinearLayout extraRow;
    public RelativeLayout root;
    private Context context;

    public StopItemHolder(Context context, View view) {
        this.context = context;
        // The five text views are found under this root layout, while the extra row below is
        // searched for in the whole item view.
        this.root = (RelativeLayout) view.findViewById(R.id.stop_item_layout);

        this.titleText = (TextView) root.findViewById(R.id.stop_title_text);
        this.countText = (TextView) root.findViewById(R.id.stop_item_count_text);
        this.subtitleText = (TextView) root.findViewById(R.id.stop_subtitle_text);
        this.detailText = (TextView) root.findViewById(R.id.stop_item_time_text);
        this.statusText = (TextView) root.findViewById(R.id.stop_item_status_text);

        this.extraRow = (LinearLayout) view.findViewById(R.id.stop_item_extra_row);
    }

    /**
     * resId is a colour resource, not a drawable; it is resolved to a colour int before use.
     */
    public void setBackground(int resId) {
        int resolvedColor = ContextCompat.getColor(context, resId);
        root.setBackgroundColor(resolvedColor);
    }

    /**
     * Zero or negative counts leave the text as it was, so a holder reused for another item keeps
     * any count set earlier.
     */
    public void setCount(int count) {
        if (count > 0) {
            countText.setText(String.valueOf(count));
        }
    }

    public void setTextColor(int resId) {
        int resolvedColor = ContextCompat.getColor(context, resId);

        titleText.setTextColor(resolvedColor);
        subtitleText.setTextColor(resolvedColor);
        detailText.setTextColor(resolvedColor);
        countText.setTextColor(resolvedColor);
        statusText.setTextColor(resolvedColor);
    }
}
