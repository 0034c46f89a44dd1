/*
 * Alert dialog fragment whose title and message are string resource ids. newInstance stores them
 * in the fragment arguments, and onCreateDialog reads them back, so they survive the fragment
 * being recreated.
 */
package app.nearby;

import ca.zenvitix.mobile.android.R;
import android.app.Dialog;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ErrorDialogFragment extends DialogFragment {

	/**
	 * Both values are resource ids, not text. They are passed to the builder as ids.
	 */
	public static ErrorDialogFragment newInstance(int title, int message) {
		ErrorDialogFragment f = new ErrorDialogFragment();

		Bundle args = new Bundle();
		args.putInt("title", title);
		args.putInt("msg", message);
		f.setArguments(args);

		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		int title = args.getInt("title");
		int msg = args.getInt("msg");

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
		builder.setTitle(title).setMessage(msg);
		AlertDialog dialog = builder.create();
		// Showing the dialog first builds its views, so findViewById can then find the message
		// view and set its text size to 14sp.
		dialog.show();
		TextView tv = (TextView) dialog.findViewById(android.R.id.message);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		return dialog;
	}
}
