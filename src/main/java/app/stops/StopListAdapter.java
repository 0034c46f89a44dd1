/*
 * Defines the items that a stop screen's ItemListAdapter shows. Each item passes its superclass a
 * view-type number, and header items also pass VIEW_SECTION_GROUP or VIEW_SIMPLE. In bindView,
 * header items set the recycled holder's title and put their content into contentGroup. Data is
 * fixed at construction or kept in public fields that callers set before binding. bindView reads
 * these fields every time, so a change takes effect on the next bind. ChipsItem is the one item
 * that navigates: it opens a StopFragment through the fragment manager it was given.
 */
package app.stops;

import ca.zenvitix.mobile.android.R;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.alerts.Alert;
import app.details.DetailsBinder;
import data.PreferenceStore;
import app.timetable.DepartureTime;
import app.timetable.Stop;
import app.timetable.TimetableStore;

import app.transit.RouteDetailsTable;
import app.transit.StopButtonGrid;
import app.transit.StopItemHolder;
import app.transit.StopQuery;
import app.transit.TextFormatter;
import app.transit.TimetableLoader;

import transit.ui.ItemListAdapter;
import transit.ui.TimeStampedItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StopListAdapter extends ItemListAdapter {
    
    /**
     * The items are handed to ItemListAdapter as given. The list is raw, so element types are not
     * checked here.
     */
    public StopListAdapter(List items) {
        super(items);
    }
    
    public static class RoutesItem extends HeaderListItem {
        
        /**
         * Raw list that is passed unchanged to TimetableLoader.addTables on each bind.
         */
        private final List items;
        
        public RoutesItem(List items) {
            super(3, VIEW_SECTION_GROUP);
            this.items = items;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.titleView.setText(R.string.route_list);
            // Appends the route tables to contentGroup and returns that group as the item's view.
            TimetableLoader.addTables(items, holder.contentGroup);
            return holder.contentGroup;
        }
    }
    
    /**
     * Holds only its view type, alert and fragment manager, and leaves rendering to
     * TimeStampedItem.
     */
    public static class MapItem extends TimeStampedItem {
        
        public MapItem(Alert data, FragmentManager fragmentManager) {
            super(9, data, fragmentManager);
        }
    }
    
    public static class NearbyStopItem extends HeaderListItem {
        
        /**
         * Public and read at bind time. Null shows the no-nearby-stops text instead of the
         * departure's toString.
         */
        public DepartureTime stop;
        
        public NearbyStopItem(DepartureTime stop) {
            super(8, VIEW_SECTION_GROUP);
            this.stop = stop;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.titleView.setText(R.string.nearby_stop);
            holder.inflateInto(R.layout.item_nearby_stop);
            // Looked up after inflateInto, so the view comes from item_nearby_stop.
            TextView text = (TextView) holder.contentGroup.findViewById(R.id.nearby_stop_name);
            
            if (stop == null) {
                text.setText(R.string.no_nearby_stops);
            } else {
                text.setText(stop.toString());
            }
            return holder.contentGroup;
        }
    }
    
    /**
     * Header with a fixed title and warning layout, holding no data of its own.
     */
    public static class EmptyItem extends HeaderListItem {
        
        public EmptyItem() {
            super(6, VIEW_SECTION_GROUP);
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.titleView.setText(R.string.no_departures_found);
            holder.inflateInto(R.layout.item_warning);
            return holder.contentGroup;
        }
    }
    
    /**
     * List item header with chips layout.
     */
    public static class ChipsItem extends HeaderListItem implements View.OnClickListener {
        
        /**
         * onClick looks entries up by view id, so the ids that StopButtonGrid gives its buttons
         * need to match these list positions.
         */
        private final List<StopQuery.RouteGroup> items;
        
        private final FragmentManager fragmentManager;
        
        public ChipsItem(List<StopQuery.RouteGroup> items, FragmentManager fragmentManager) {
            super(5, VIEW_SECTION_GROUP);
            this.items = items;
            this.fragmentManager = fragmentManager;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.titleView.setText(R.string.other_stations);
            StopButtonGrid stopButtonGrid = new StopButtonGrid(holder.contentGroup);
            // This item is passed as the listener, so one onClick serves the whole grid of
            // buttons.
            stopButtonGrid.showStops(items, this);
            return holder.contentGroup;
        }
        
        @Override
        public void onClick(View view) {
            // The clicked view's id is the index of its route group
            StopQuery.RouteGroup item = items.get(view.getId());
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            // Opens the group's first stop id. A group with an empty stopIds list throws
            // IndexOutOfBoundsException here.
            fragmentTransaction.replace(R.id.content_frame, StopFragment.forStop(item.stopIds.get(0)));
            // The back-stack entry lets a back press return to the screen this transaction
            // replaced.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
    
    /**
     * The three action items share view type 4 and differ only in layout and button id.
     */
    public static class PrimaryActionItem extends ButtonListItem {
        
        public PrimaryActionItem(View.OnClickListener clickListener) {
            super(4, R.layout.item_route_action_primary, R.id.today_primary_button, clickListener);
        }
    }
    
    public static class SecondaryActionItem extends ButtonListItem {
        
        public SecondaryActionItem(View.OnClickListener onClickListener) {
            super(4, R.layout.item_route_action_secondary, R.id.today_secondary_button, onClickListener);
        }
    }
    
    public static class TertiaryActionItem extends ButtonListItem {
        
        public TertiaryActionItem(View.OnClickListener onClickListener) {
            super(4, R.layout.item_route_action_tertiary, R.id.today_tertiary_button, onClickListener);
        }
    }
    
    public static class SwitchItem extends HeaderListItem {
        /**
         * Public toggle that each bind reads and passes to the table. The default shows titles,
         * while showIntermediateStops defaults to hiding them.
         */
        public boolean showTitles = true;
        
        private final TimetableStore timetables;
        
        private final PreferenceStore preferenceStore;
        
        public boolean showIntermediateStops = false;
        
        public SwitchItem(TimetableStore timetables, PreferenceStore preferenceStore) {
            super(2, VIEW_SECTION_GROUP);
            this.timetables = timetables;
            this.preferenceStore = preferenceStore;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.titleView.setText(R.string.timetable);
            // Holders are recycled, so content left by an earlier item is removed first.
            holder.contentGroup.removeViews(holder.contentChildCount,
                    holder.contentGroup.getChildCount() - holder.contentChildCount);
            
            // A new table is built on every bind over the trimmed group, so the timetables are
            // drawn fresh each time.
            RouteDetailsTable table = new RouteDetailsTable(preferenceStore, holder.contentGroup);
            table.setShowTitles(showTitles);
            table.setShowIntermediateStops(showIntermediateStops);
            table.show(timetables);
            return holder.contentGroup;
        }
    }
    
    /**
     * List item header with info section based on details binder.
     */
    public static class DetailItem extends HeaderListItem {
        
        /**
         * Public, like extras and badge, so callers can fill them after construction and before
         * bind.
         */
        public List items;
        
        public Map extras;
        
        public Integer badge;
        
        private final int titleRes;
        
        public DetailItem(int titleRes, List items) {
            super(1, VIEW_SECTION_GROUP);
            this.titleRes = titleRes;
            this.items = items;
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.titleView.setText(titleRes);
            DetailsBinder detailsBinder = new DetailsBinder(holder.contentGroup);
            // Extras and badge reach the binder only when non-null. Items are always set last.
            if (extras != null) {
                detailsBinder.setExtras(extras);
            }
            if (badge != null) {
                detailsBinder.setBadge(badge);
            }
            detailsBinder.setItems(items);
            return holder.contentGroup;
        }
    }
    
    /**
     * Title item for a stop, with its name, platform and extra views.
     */
    public static class TimetableItem extends HeaderListItem {
        /**
         * Caller-supplied views. Each bind moves them into the newly bound holder, so they appear
         * only in the latest one.
         */
        public final ArrayList<ImageView> leftViews = new ArrayList<>();
        
        public final ArrayList<View> rightViews = new ArrayList<>();
        
        private final Stop stop;
        
        private final int textColor;
        
        private final int backgroundColor;
        
        /**
         * Shown through formatRouteLabel in statusText at bind time, so a replacement must be made
         * before binding.
         */
        public String displayName;
        
        public String stopName;
        
        public String subtitle;
        
        public Integer titleRes;
        
        public TimetableItem(Stop stop, int textColor, int backgroundColor) {
            // displayName starts as the platform and stopName as the stop name with abbreviations
            // expanded. Both are public and can be replaced before bind.
            super(0, VIEW_SIMPLE);
            this.stop = stop;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
            // The stop's platform is the default label, and stop is kept so bind can read its
            // code.
            this.displayName = stop.getPlatform();
            
            this.stopName = TextFormatter.expandAbbreviations(stop.getName());
        }
        
        @Override
        public View bindView(ItemViewHolder holder) {
            holder.inflateInto(R.layout.item_stop_title);
            StopItemHolder item = new StopItemHolder(holder.contentGroup.getContext(),
                    holder.contentGroup);
            item.setTextColor(textColor);
            item.setBackground(backgroundColor);
            // titleRes is used as a string resource for titleText. When it is null, titleText keeps
            // the layout's text.
            if (titleRes != null) {
                item.titleText.setText(titleRes.intValue());
            }
            item.subtitleText.setText(stopName);
            Resources res = holder.contentGroup.getContext().getResources();
            item.statusText.setText(TextFormatter.formatRouteLabel(res, displayName));
            // The stop code is shown through setCount on each bind.
            item.setCount(stop.getCode());
            
            // Display subtitle if any
            if (subtitle != null && subtitle.length() > 0) {
                item.detailText.setText(subtitle);
            }
            
            // Copy views into extra row, removing from
            // each view's current parent if any
            for (ImageView imageView : leftViews) {
                // Android lets a View have only one parent, and addView throws
                // IllegalStateException for a child that is still attached. Detaching first lets
                // the same view move on every rebind.
                ViewGroup parent = (ViewGroup) imageView.getParent();
                if (parent != null) {
                    parent.removeView(imageView);
                }
                item.extraRow.addView(imageView);
            }
            
            // Copy views into main container on the right,
            // removing from each view's current parent if any
            for (View view : rightViews) {
                ViewGroup parent = (ViewGroup) view.getParent();
                if (parent != null) {
                    parent.removeView(view);
                }
                holder.contentGroup.addView(view);
            }
            // Returns the whole item view, unlike the header items above, which return
            // contentGroup.
            return holder.itemView;
        }
    }
}
