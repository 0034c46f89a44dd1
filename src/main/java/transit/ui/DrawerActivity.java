/*
 * Base activity for screens that show one content fragment inside a navigation drawer with a
 * toolbar. onCreate sets the layout, wires the drawer toggle, the navigation menu header and the
 * back-stack listener, then keeps the coordinator layout for snackbars. Drawer selections and a
 * successful feedback result both go through showFragment, which maps a menu id to a fragment
 * class, replaces the content frame and checks the matching menu item. onBackStackChanged swaps
 * the drawer icon for an up arrow whenever the back stack is not empty.
 */
package transit.ui;

import ca.zenvitix.mobile.android.R;
import app.nearby.FavouritesFragment;
import app.nearby.NearbyFragment;
import app.transit.AnalyticsHelper;
import app.ui.route.RouteRangeListFragment;
import ui.transit.LineSelectFragment;
import ui.transit.WestCoastExpressFragment;

import R.FavoriteStops;

import info.AboutFragment;
import info.RiderInfoFragment;

import app.seabus.SeabusFragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ca.zenvitix.mobile.android.FeedbackActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

public abstract class DrawerActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, FragmentManager.OnBackStackChangedListener {
	private NavigationView navigationView;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	protected CoordinatorLayout coordinatorLayout;
	
	protected AnalyticsHelper analytics;
	
    /**
     * The snackbar text is forced to white by looking up its text view by id inside the snackbar's
     * own view.
     */
    private void tintSnackbarText(Snackbar snack) {
    	TextView tv = (TextView)snack.getView().findViewById(R.id.snackbar_text);
    	tv.setTextColor(Color.WHITE);
    }
    
    private void setupNavigation() {
    	drawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
    	Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
    	setSupportActionBar(toolbar);
    	
    	// The toggle reacts to drawer slides only once added as a drawer listener; its icon is
    	// synced later in onPostCreate.
    	drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
    	drawerLayout.addDrawerListener(drawerToggle);
    	
    	navigationView = (NavigationView)findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);
    	View headerView = this.getLayoutInflater().inflate(R.layout.drawer_header, navigationView, false);
    	navigationView.addHeaderView(headerView);
    	    	
    	androidx.appcompat.app.ActionBar ab = getSupportActionBar();
    	ab.setDisplayHomeAsUpEnabled(true);
    	ab.setHomeButtonEnabled(true);
    	
    	// Registering here lets onBackStackChanged update the home icon on every push or pop.
    	getSupportFragmentManager().addOnBackStackChangedListener(this);
    }
    
    /**
     * Menu ids map to fragment classes; any id not listed gives null, which showFragment treats as
     * failure.
     */
    protected Class fragmentClassForId(int id) {
    	switch (id) {
    		case R.id.page_nearby:
    			return NearbyFragment.class;
    		case R.id.page_wheretogo:
    			return FavouritesFragment.class;
    		case R.id.page_about:
    			return AboutFragment.class;    			
    		case R.id.page_rider_info:
    			return RiderInfoFragment.class;
    		case R.id.page_skytrain:
    			return LineSelectFragment.class;
    		case R.id.page_wcx_stations:
    			return WestCoastExpressFragment.class;
    		case R.id.page_seabus:
    			return SeabusFragment.class;
    		case R.id.page_line_detail:
    			return RouteRangeListFragment.class;
    		default:
    			return null;
    	}
    }
    
    /**
     * Needs onCreate to have run, since the snackbar is anchored to coordinatorLayout.
     */
    public Snackbar makeSnackbar(int messageResId, int duration) {
    	Snackbar snack = Snackbar.make(coordinatorLayout, messageResId, duration);
    	tintSnackbarText(snack);
    	return snack;
    }
    
    protected boolean showFragment(int contentResId, boolean removeCurrent, boolean animate) {
    	Class clazz = fragmentClassForId(contentResId);
    	try {
			// A null class from fragmentClassForId, or a class that cannot be instantiated, throws
			// here; the catch then returns false before any transaction or nav-item change.
			Fragment frag = (Fragment)clazz.newInstance();
			
			FragmentManager fm = getSupportFragmentManager();
			// Popping with a null name and the inclusive flag clears the whole back stack, so the
			// new fragment becomes the root page.
			if (removeCurrent)
				fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			FragmentTransaction trans = fm.beginTransaction();
			if (animate)
				trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			
			// The replacement is not added to the back stack, so Back does not return to the
			// previous content.
			trans.replace(R.id.content_frame, frag).commit();
			
			checkNavItem(contentResId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
    /*
     * Open nav drawer on first run
     */
    protected void openDrawerOnFirstRun() {
		// The FFR preference records that the drawer was already shown; it is set right after the
		// first opening so later launches skip it.
		SharedPreferences prefs = FavoriteStops.getPrefs(this);
		boolean hasRun = prefs.getBoolean("FFR", false);
		if (!hasRun) {
	    	drawerLayout.openDrawer(Gravity.START);
			SharedPreferences.Editor edit = prefs.edit();
			edit.putBoolean("FFR", true);
			edit.commit();
		}
    }
    
    protected void checkNavItem(int id) {
    	Menu menu = navigationView.getMenu();
    	MenuItem item = menu.findItem(id);
    	item.setChecked(true);
    }
    
    /* Main activity handlers */
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupNavigation, which looks up the drawer, toolbar and
		// navigation view in it.
		setContentView(R.layout.activity_main);
    	setupNavigation();
   	
		coordinatorLayout = (CoordinatorLayout)findViewById(R.id.coordinator_layout);
		
		analytics = AnalyticsHelper.forActivity(this);
	}
	
	@Override
	public void onBackStackChanged() {
		int backStackSize = getSupportFragmentManager().getBackStackEntryCount();
		// With entries on the back stack the drawer icon gives way to the up arrow; at the root
		// the drawer icon returns.
		if (backStackSize > 0) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			drawerToggle.setDrawerIndicatorEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} else {
			drawerToggle.setDrawerIndicatorEnabled(true);
		}
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	// Runs the back-stack check on each start so the icon matches a back stack restored with
    	// the activity.
    	onBackStackChanged();
    }
	
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after the activity state is restored, so the toggle icon matches whether
        // the drawer is open.
        drawerToggle.syncState();
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }
	
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// listen for the feedback activity's result
		if (item.getItemId() == R.id.page_feedback) {
			// Request code 2 is matched in onActivityResult; returning false leaves the feedback
			// entry unchecked in the drawer.
			startActivityForResult(new Intent(this, FeedbackActivity.class), 2);
			drawerLayout.closeDrawers();
			return false;
		}

        // The drawer closes only when the fragment was shown; a failed lookup leaves it open.
        if (showFragment(item.getItemId(), true, false))
        	drawerLayout.closeDrawers();
		
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful feedback result is handled; its NV extra names the page to open, and a
		// missing extra gives 0, which fragmentClassForId does not map.
		if (requestCode != 2 || resultCode != RESULT_OK)
			return;
		
		int contentResId = data.getIntExtra("NV", 0);
		showFragment(contentResId, false, true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {		
		// The toggle gets the first chance at the home button, so tapping it opens or closes the
		// drawer.
		return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
	}
}
