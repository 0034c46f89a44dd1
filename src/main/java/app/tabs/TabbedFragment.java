/*
 * Hosts a set of child-fragment pages behind a tab strip. Subclasses register title and page pairs
 * with addTab or addTabWithTitle, and onCreateView then builds a pager adapter over those two
 * parallel lists. selectTab can be called before or after the view exists: the index is stored and
 * applied when the pager is built, or applied straight away when a pager is present. The pager
 * reference is dropped in onDestroyView, so a later selectTab only records the index.
 */
package app.tabs;

import ca.zenvitix.mobile.android.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.nearby.DbFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over a pager. Subclasses add their pages in onCreate; the pages are child
 * fragments, so a page reaches this host through getParentFragment().
 */
public class TabbedFragment extends DbFragment {
    /**
     * Kept parallel to pages by index: addTabWithTitle is the only method that adds, and it always
     * adds to both lists, so getPageTitle(i) names getItem(i).
     */
    private final List<String> titles = new ArrayList<>();
    private final List<Fragment> pages = new ArrayList<>();
    private ViewPager pager;
    /**
     * Survives view destruction, so a rebuilt view reopens on the last tab that was asked for.
     */
    private int selectedTab = 0;

    /**
     * getString needs the fragment attached to a context, which holds when subclasses add tabs in
     * onCreate as the class comment asks.
     */
    public void addTab(int titleRes, Fragment page) {
        addTabWithTitle(getString(titleRes), page);
    }

    public void addTabWithTitle(String title, Fragment page) {
        titles.add(title);
        pages.add(page);
    }

    /**
     * Shows the page at index; before the view exists it becomes the first page shown.
     */
    public void selectTab(int index) {
        selectedTab = index;
        if (pager != null) {
            pager.setCurrentItem(index);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tabs, container, false);
        pager = root.findViewById(R.id.pager);
        // Only the page shown is resumed and has its menu visible.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Returns the same stored instance on every call; the adapter asks only for pages
                // it has not already added to the child FragmentManager.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Applies a selectTab call made before the view existed, or the index kept from an earlier
        // view.
        pager.setCurrentItem(selectedTab);

        TabLayout tabs = root.findViewById(R.id.tabs);
        // The tab strip takes its labels from getPageTitle and follows the pager's position from
        // here on.
        tabs.setupWithViewPager(pager);
        return root;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the view is torn down so that selectTab does not drive a pager whose view
        // is gone.
        pager = null;
        super.onDestroyView();
    }
}
