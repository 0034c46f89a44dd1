/*
 * Routes an incoming intent to content: an NV extra names a page directly, a root URI maps to a
 * page title id, and any other URI is resolved to a fragment pushed on the back stack.
 */
package transit.ui;

import ca.zenvitix.mobile.android.R;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.transit.UriRouter;

public abstract class IntentRoutingActivity extends DatabaseActivity {
	
	/**
	 * Main intent handler. Shows fragments as content, via the "NV" extra
	 * or via the intent URI
	 */
	protected void handleIntent(Intent intent) {
		int contentResId = intent.getIntExtra("NV", 0);
		if (contentResId > 0) {
			showFragment(contentResId, false, true);
			return;
		}
		
		Uri data = intent.getData();
		if (UriRouter.isRootPath(data)) {
			contentResId = UriRouter.getTitleResource(data);
			showFragment(contentResId, false, true);
			return;
		}
	
		Fragment fragment = UriRouter.fragmentForUri(data, getDatabase());
		if (fragment == null)
			return;
		
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		// Unlike showFragment, URI detail fragments join the back stack, so Back returns to the
		// previous page.
		trans.addToBackStack(null);
		
		trans.replace(R.id.content_frame, fragment).commit();
	}
	
    @Override protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	String action = intent.getAction();
        // Only the INA action is routed; other new intents are ignored.
        if (action != null && action.equals("INA")) {
        	handleIntent(intent);
        }  
	}
}
