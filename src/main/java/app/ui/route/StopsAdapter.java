/*
 * Builds the rows of a route's alerts list on top of ItemListAdapter. The caller assembles a list
 * of a HeaderItem, one StopRow per Alert and a FooterItem, and hands it to the constructor. Header
 * and footer both inflate the same note layout into the holder's contentGroup and differ only in
 * their text: the header fills in the title view with the route names, and the footer formats the
 * route's short name into its string. Each row passes its Alert and a FragmentManager to
 * TimeStampedItem, which binds the row itself.
 */
package app.ui.route;

import ca.zenvitix.mobile.android.R;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import app.alerts.Alert;
import app.timetable.Route;
import app.transit.TextFormatter;

import transit.ui.ItemListAdapter;
import transit.ui.TimeStampedItem;

import java.util.List;

/**
 * Adapter for a route's alerts tab: a header naming the route, the alert rows, and a footer note.
 */
public class StopsAdapter extends ItemListAdapter {
    
    /**
     * The list is untyped; it holds the header, the alert rows and the footer in display order.
     */
    public StopsAdapter(List items) {
        super(items);
    }
    
    /**
     * Section titled with the route number and its long name.
     */
    public static class HeaderItem extends HeaderListItem {
        
        private final Route route;
        
        public HeaderItem(Route route) {
            // Uses the section-group view type, so bindView can set the holder's title view as
            // well as its content.
            super(1, VIEW_SECTION_GROUP);
            this.route = route;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            // The title is the formatted short name and the expanded long name, joined by one
            // space.
            holder.titleView.setText(TextFormatter.stripLeadingZeros(route.getShortName()) + " "
                    + TextFormatter.expandAbbreviations(route.getLongName()));
            // The note layout must be inflated into contentGroup before findViewById can reach the
            // text view in it.
            holder.inflateInto(R.layout.item_route_note);
            TextView text = (TextView) holder.contentGroup.findViewById(R.id.route_note_text);
            text.setText(R.string.route_alerts_header);
            return holder.contentGroup;
        }
    }
    
    /**
     * Closing note below the alert rows.
     */
    public static class FooterItem extends HeaderListItem {
        
        private final Route route;
        
        public FooterItem(Route route) {
            // Uses the simple view type, so it sets only the content and no title.
            super(2, VIEW_SIMPLE);
            this.route = route;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.inflateInto(R.layout.item_route_note);
            TextView text = (TextView) holder.contentGroup.findViewById(R.id.route_note_text);
            // The footer string takes the route's formatted short name as its one format argument.
            text.setText(holder.contentGroup.getContext().getString(R.string.route_alerts_footer,
                    TextFormatter.stripLeadingZeros(route.getShortName())));
            return holder.contentGroup;
        }
    }
    
    /**
     * Each row wraps one Alert; the FragmentManager is passed on to TimeStampedItem along with it.
     */
    public static class StopRow extends TimeStampedItem {
        
        public StopRow(Alert data, FragmentManager fragmentManager) {
            super(9, data, fragmentManager);
        }
    }
}
