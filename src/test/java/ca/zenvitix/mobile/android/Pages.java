/*
 * Static helpers through which the rail and push tests read MainActivity's screens and tap them.
 * shown returns the fragment in the content frame, and the other helpers take that fragment, or a
 * tab's page from tab, to read texts, tab titles or stop rows, or to tap a list row. Each tap is
 * followed by Host.settle() so that later reads see its result.
 */
package ca.zenvitix.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import app.tabs.TabbedFragment;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/** Reading and tapping the pages of the route and station tests. */
final class Pages {
    private Pages() {}

    /**
     * Callers cast the result or check its type themselves, since the frame can hold any page.
     */
    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static List<String> text(Fragment page) {
        return Host.visibleText(page.getView());
    }

    static List<String> tabTitles(Fragment host) {
        // The host must already have a view holding a TabLayout with id tabs; the titles come back
        // in tab order.
        TabLayout tabs = host.getView().findViewById(R.id.tabs);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) out.add(tabs.getTabAt(i).getText().toString());
        return out;
    }

    /** Taps the tab at index of a tabbed page and returns that tab's page. */
    static Fragment tab(Fragment host, int index) {
        ((TabLayout) host.getView().findViewById(R.id.tabs)).getTabAt(index).select();
        // Settles before reading the pager so the tab selection has been applied.
        Host.settle();
        ViewPager pager = host.getView().findViewById(R.id.pager);
        // The page comes from the adapter's getItem at the same index, so tab indexes and pager
        // positions must line up.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Taps the list row at position (headers count). */
    static void tapRow(Fragment page, int position) {
        ListView list = ((ListFragment) page).getListView();
        // position serves both as the child index and as the adapter position, so the two match
        // only while the list is scrolled to its top; with one header, position 1 is the first
        // data row.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        Host.settle();
    }

    /** The shown rows below the list's headers: the stop's name and its icon's resource name. */
    static List<String> stopRows(Fragment page) {
        ListView list = ((ListFragment) page).getListView();
        List<String> out = new ArrayList<>();
        // Headers are the first children, so counting starts after them, and only rows laid out as
        // children are read.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The icon's resource id comes from Robolectric's shadow of the drawable, and its
            // entry name, such as "ic_bus_first", follows the stop name after a space.
            int icon = shadowOf(((ImageView) row.findViewById(R.id.route_icon)).getDrawable()).getCreatedFromResId();
            out.add(((TextView) row.findViewById(R.id.stop_name)).getText() + " " + page.getResources().getResourceEntryName(icon));
        }
        return out;
    }
}
