package app.nearby;

import Z2.C_2;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.transit.AnalyticsHelper;

import ca.zenvitix.mobile.android.data.rest.FeedbackRequestBody;
import ca.zenvitix.mobile.android.data.rest.LambdaAPI;

/**
 * Sends user feedback and keeps the unsent email and message as a draft in the activity's
 * preferences.
 */
public class FeedbackFragment extends Fragment implements Z2.d_2 {
	private EditText emailField;
	private EditText messageField;
	private Z2.b_2 call;

	private void dismissProgress() {
		ProgressDialogFragment progress = findProgress();
		if (progress != null) progress.Y1();
	}

	private ProgressDialogFragment findProgress() {
		return (ProgressDialogFragment)
				F().h0(ProgressDialogFragment.TAG);
	}

	private void showToast(int resId) {
		Toast.makeText(q(), Y(resId), Toast.LENGTH_LONG).show();
	}

	private void logResult(boolean success) {
		AnalyticsHelper.forFragment(this).logSelectContent(
				"send_feedback", success ? "OK" : "FAIL");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.feedback, menu);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.feedback, container, false);
		emailField = (EditText) layout.findViewById(R.id.email);
		messageField = (EditText) layout.findViewById(R.id.message);

		// Restores the draft saved in N0. Both fields default to empty.
		messageField.setText(
				q().getPreferences(0).getString("feedbackCache", ""));
		emailField.setText(
				q().getPreferences(0).getString("feedbackEmail", ""));
		return layout;
	}

	@Override
	public boolean L0(MenuItem item) {
		if (item.getItemId() == R.id.submit) {
			submitFeedback();
			return true;
		}
		return super.L0(item);
	}

	@Override
	public void N0() {
		super.N0();
		SharedPreferences prefs = q().getPreferences(0);
		SharedPreferences.Editor edit = prefs.edit();
		// Saving the draft here also covers the direct call from submitFeedback.
		edit.putString("feedbackEmail", emailField.getText().toString());
		edit.putString("feedbackCache", messageField.getText().toString());
		edit.commit();
	}

	@Override
	public void V0() {
		// A call still running is cancelled.
		if (call != null)
			call.cancel();
		super.V0();
	}

	public void showProgress() {
		// At most one progress dialog, found by its tag.
		if (findProgress() != null) return;
		ProgressDialogFragment progress =
				ProgressDialogFragment.newInstance();
		progress.setMessage2(R.string.check_internet);
		progress.k2(F(), ProgressDialogFragment.TAG);
	}

	public void submitFeedback() {
		String message = messageField.getText().toString().trim();
		// A blank or whitespace-only message is rejected before any progress dialog or request.
		if (message.length() == 0) {
			Toast.makeText(q(), R.string.bad_message, Toast.LENGTH_LONG).show();
			return;
		}
		showProgress();
		N0();

		int options = LambdaAPI.NONE;
		new FeedbackRequestBody(
				emailField.getText().toString(), message);
		throw null;
	}

	@Override
	public void f(Z2.b_2 call, C_2 response) {
		dismissProgress();
		// A response that fails this check counts as a failure, and the draft is kept.
		if (!response.d()) {
			logResult(false);
			showToast(R.string.feedback_failed);
			return;
		}
		// Clearing the field makes the next draft save store an empty message.
		messageField.setText("");
		q().finish();
		logResult(true);
		showToast(R.string.feedback_okay);
	}

	@Override
	public void i(Z2.b_2 call, Throwable t) {
		dismissProgress();
		logResult(false);
		showToast(R.string.feedback_exception);
	}

	@Override
	public void x0(Bundle savedInstanceState) {
		super.x0(savedInstanceState);
		H1(true);
	}
}
