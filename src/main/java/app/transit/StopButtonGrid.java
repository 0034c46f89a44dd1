/*
 * Lays out route buttons for nearby stops in centred rows inside a container, keeping the
 * container's first child each time. nearbyStops fetches route groups through StopQuery, and
 * showStops turns each group into an inflated button using one shared click listener. Routes whose
 * short name starts with 'P' or '9' are left out, and those starting with 'N' get an accent
 * background. When nothing is listed, a warning layout is shown instead.
 */
package app.transit;

import ca.zenvitix.mobile.android.R;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class StopButtonGrid {
    private ViewGroup container;
    /**
     * Static, so every grid shares one value, set by the most recent construction.
     */
    private static int columnCount;

    public StopButtonGrid(ViewGroup container) {
        this.container = container;

        Context context = container.getContext();
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Columns scale with screen density and are capped at 5: density 1.0 gives round(2.5)=3,
        // 1.5 gives round(3.75)=4, and 2.0 gives 5.
        columnCount = (int) Math.min(Math.round(2.5 * metrics.density), 5);
    }

    public static List nearbyStops(SQLiteDatabase database, Location location) {
        StopQuery query = new StopQuery(database);
        return query.findNearbyRoutes(location);
    }

    /**
     * Expects the container to already hold the child that is kept.
     */
    public void resetContainer() {
        //  Remove all views except the first child
        View progress = container.getChildAt(0);
        container.removeAllViews();
        container.addView(progress);
    }

    public void showStops(List routeGroups, View.OnClickListener clickListener) {
        resetContainer();

        Context context = container.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout buttonLayout = null;
        int stopsListed = 0;

        for (int i = 0 ; i < routeGroups.size() ; i++) {
            StopQuery.RouteGroup routeGroup = (StopQuery.RouteGroup) routeGroups.get(i);

            //  Create new layout for every row
            if (stopsListed % columnCount == 0) {
                buttonLayout = new LinearLayout(context);
                buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                container.addView(buttonLayout);
            }

            View stopButton = inflater.inflate(R.layout.stop_button, container, false);
            // The id is the index into routeGroups, so ids of listed buttons can have gaps where
            // routes were skipped.
            stopButton.setId(i);

            TextView text = (TextView) stopButton.findViewById(R.id.route_number);
            // The text is set before the skip test, but a skipped button is never added to a row.
            text.setText(TextFormatter.stripLeadingZeros(routeGroup.shortName));

            // Only the first character decides; charAt(0) needs a non-empty short name.
            switch (routeGroup.shortName.charAt(0)) {
                case 'P':
                    //  Not listed
                    continue;
                case 'N':
                    //  Highlighted
                    text.setBackgroundResource(R.drawable.square_route_accent);
                    break;
                case '9':
                    //  Not listed
                    continue;
            }

            stopButton.setOnClickListener(clickListener);
            buttonLayout.addView(stopButton);

            stopsListed += 1;
        }

        if (stopsListed == 0) {
            //  Show a notice if no stops were listed
            inflater.inflate(R.layout.stop_button_warning, container, true);
        }
    }
}
