/*
 * Lets the user write feedback with an email field and sends it through a Retrofit call. The draft
 * is written to the activity's preferences on pause and restored when the view is created, so the
 * text survives leaving the screen. Submitting checks the message, shows a progress dialog, saves
 * the draft and enqueues the call with this fragment as its callback. onResponse and onFailure
 * close the dialog and report the outcome by toast and analytics. A success also clears the
 * message and finishes the activity.
 */
package app.nearby;

import ca.zenvitix.mobile.android.R;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import android.content.Context;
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
import ca.zenvitix.mobile.android.data.rest.FeedbackResponseBody;
import ca.zenvitix.mobile.android.data.rest.LambdaAPI;

public class FeedbackFragment extends Fragment implements Callback<FeedbackResponseBody> {
	private EditText emailField;
	private EditText messageField;
	private Call<FeedbackResponseBody> call;

	private void dismissProgress() {
		ProgressDialogFragment progress = findProgress();
		if (progress != null) progress.dismiss();
	}

	/**
	 * Found by its tag in the fragment manager. The result is null when no progress dialog is
	 * showing.
	 */
	private ProgressDialogFragment findProgress() {
		return (ProgressDialogFragment)
				getFragmentManager().findFragmentByTag(ProgressDialogFragment.TAG);
	}

	private void showToast(int resId) {
		Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_LONG).show();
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

		// Restores the draft saved in onPause. Both fields default to empty.
		messageField.setText(
				getActivity().getPreferences(Context.MODE_PRIVATE).getString("feedbackCache", ""));
		emailField.setText(
				getActivity().getPreferences(Context.MODE_PRIVATE).getString("feedbackEmail", ""));
		return layout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.submit) {
			submitFeedback();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("feedbackEmail", emailField.getText().toString());
		edit.putString("feedbackCache", messageField.getText().toString());
		edit.commit();
	}

	@Override
	public void onStop() {
		// Cancels a send still in flight when the fragment stops. Retrofit reports a cancelled
		// call to onFailure.
		if (call != null)
			call.cancel();
		super.onStop();
	}

	public void showProgress() {
		// Does nothing when a progress dialog is already showing, so repeated submits don't stack
		// dialogs.
		if (findProgress() != null) return;
		ProgressDialogFragment progress =
				ProgressDialogFragment.newInstance();
		progress.setMessage(R.string.check_internet);
		progress.show(getFragmentManager(), ProgressDialogFragment.TAG);
	}

	public void submitFeedback() {
		String message = messageField.getText().toString().trim();
		// A message of only whitespace counts as empty and is not sent. The message is sent
		// trimmed, while the email is sent as typed, with no check.
		if (message.length() == 0) {
			Toast.makeText(getActivity(), R.string.bad_message, Toast.LENGTH_LONG).show();
			return;
		}
		showProgress();
		// Calls onPause directly to write the current email and message to preferences before
		// sending.
		onPause();

		call = LambdaAPI.api.sendFeedback(new FeedbackRequestBody(
				emailField.getText().toString(), message));
		call.enqueue(this);
	}

	@Override
	public void onResponse(Call<FeedbackResponseBody> call, Response<FeedbackResponseBody> response) {
		dismissProgress();
		if (!response.isSuccessful()) {
			logResult(false);
			showToast(R.string.feedback_failed);
			return;
		}
		// The field is cleared before finishing, so the onPause that follows saves an empty draft
		// and a sent message is not restored next time. The email is kept.
		messageField.setText("");
		getActivity().finish();
		logResult(true);
		showToast(R.string.feedback_okay);
	}

	@Override
	public void onFailure(Call<FeedbackResponseBody> call, Throwable t) {
		dismissProgress();
		logResult(false);
		showToast(R.string.feedback_exception);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
}
