/*
 * Shows the feedback form as the activity's whole content, with Up enabled and a fixed title. The
 * form is added only on a fresh start, because after a recreate the restored fragment is already
 * in place.
 */
package ca.zenvitix.mobile.android;

import android.os.Bundle;

import app.nearby.FeedbackFragment;
import app.transit.TransitActivity;

/**
 * Hosts the feedback form. Up goes to the parent named in the manifest, and the form keeps its
 * draft in this activity's preferences.
 */
public class FeedbackActivity extends TransitActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.nav_feedback);

		// After a recreate the FragmentManager restores the form itself.
		if (savedInstanceState == null) {
			// The form goes straight into the window's content view; the activity sets no layout
			// of its own.
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new FeedbackFragment())
					.commit();
		}
	}
}
