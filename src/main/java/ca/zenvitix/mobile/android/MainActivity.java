/*
 * Acts as the entry activity: it subscribes to alerts on creation and chooses the start page once
 * the database is ready. It adds a search menu item and sends Up through the fragment back stack.
 * The page that shows depends on the launch intent's "NV" extra and its data URI, and handleIntent
 * from IntentRoutingActivity opens the requested screen.
 */
package ca.zenvitix.mobile.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;

import app.transit.UriRouter;

import ca.zenvitix.mobile.android.data.push.MessagingService;

import transit.ui.IntentRoutingActivity;

/**
 * The launcher. singleTop in the manifest, so the "INA" intents that screens send to this class
 * reach onNewIntent instead of stacking a new instance.
 */
public class MainActivity extends IntentRoutingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation, including after a recreate.
		MessagingService.subscribeToAlerts();
	}

	/**
	 * Shows the start page once the database is usable. Content the FragmentManager restored is
	 * kept; a plain launch intent, with neither "NV" nor data, gets the favourites page, and a
	 * link to a screen pushes it over the favourites page, so that Up and Back return there.
	 */
	@Override
	public void onDatabaseReady() {
		// An empty content frame means nothing was restored, so only a first creation chooses a
		// start page.
		if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
			Intent intent = getIntent();
			Uri data = intent.getData();
			// The favourites page shows unless "NV" is positive or the data is a root path. For
			// example, data that is not a root path, with no "NV", shows favourites first and then
			// passes the intent on below; root-path data skips favourites and only passes the
			// intent on.
			if (intent.getIntExtra("NV", 0) <= 0 && (data == null || !UriRouter.isRootPath(data)))
				showFragment(R.id.page_wheretogo, false, false);
			// An intent with neither a positive "NV" nor data gets only the favourites page.
			if (intent.getIntExtra("NV", 0) > 0 || data != null)
				handleIntent(intent);
		}
		// Called on every database-ready callback, whether or not a start page was chosen.
		openDrawerOnFirstRun();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_search, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The search item opens the search dialog; the manifest names SearchActivity as this
	 * activity's default searchable, which receives the query.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
			onSearchRequested();
			// Returning true marks the item as handled, so the superclass does not see it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The drawer toggle ignores Up while it shows the back arrow, so Up pops the back stack here.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		FragmentManager fm = getSupportFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			// popBackStack is asynchronous; the pop runs after this method has returned true.
			fm.popBackStack();
			return true;
		}
		return super.onSupportNavigateUp();
	}
}
