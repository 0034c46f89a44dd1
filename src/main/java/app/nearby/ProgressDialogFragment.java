/*
 * Dialog fragment showing an indeterminate progress dialog whose message comes from a string
 * resource. newInstance makes it non-cancelable.
 */
package app.nearby;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class ProgressDialogFragment extends DialogFragment {
	public static final String TAG = "g";
	private ProgressDialog progressDialog = null;
	private int messageRes;

	public static ProgressDialogFragment newInstance() {
		ProgressDialogFragment f = new ProgressDialogFragment();
		f.setCancelable(false);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(messageRes));
		progressDialog.setIndeterminate(true);
		return progressDialog;
	}

	/**
	 * Can be called before the dialog exists, as FeedbackFragment does. The id is stored for
	 * onCreateDialog and is applied at once only when the dialog exists and the fragment is added.
	 */
	public void setMessage(int messageRes) {
		this.messageRes = messageRes;
		if (progressDialog == null || !isAdded()) return;
		progressDialog.setMessage(getString(messageRes));
	}
}
