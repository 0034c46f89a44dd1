package app.nearby;

import ca.zenvitix.mobile.android.R;
import R.DatabaseCopyTask;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Progress dialog whose message steps through loading_steps on each
 * DatabaseCopyTask.ProgressEvent.
 */
public class LoadingDialogFragment extends DialogFragment {
  private ProgressDialog progressDialog = null;

  private int messageIndex;
  private TypedArray messages;

  public static LoadingDialogFragment newInstance() {
    LoadingDialogFragment fragment = new LoadingDialogFragment();
    fragment.setCancelable(false);
    return fragment;
  }

  @Override
  public void onDestroy() {
    // The array from onAttach is recycled once and then nulled, so advanceMessage returns false
    // from then on.
    if (messages != null) {
      messages.recycle();
      messages = null;
    }
    super.onDestroy();
  }

  @Override
  public void onStart() {
    super.onStart();
    // Paired with the unregister in onStop, so events are delivered only between the two calls.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // advanceMessage pre-increments, so the first message shown is entry 1. With four entries, 1
    // to 3 are shown and the next call returns false.
    messageIndex = 0;
    progressDialog = new ProgressDialog(getActivity());

    advanceMessage();
    progressDialog.setTitle(R.string.getting_ready_title);
    progressDialog.setIndeterminate(true);
    return progressDialog;
  }

  // Advance to the next load step.
  // Return true if load is proceeding, false if no more steps.
  public boolean advanceMessage() {
    if (messages == null) {
      return false;
    }
    if (++messageIndex < messages.length()) {
      String message = messages.getString(messageIndex);
      progressDialog.setMessage(message);
      return true;
    }

    return false;
  }

  /**
   * Delivered on the main thread because advanceMessage updates the dialog.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(DatabaseCopyTask.ProgressEvent event) {
    // Advance to next string.
    advanceMessage();
  }

  @Override
  public void onAttach(Context context) {
    Resources resources = context.getResources();
    // Obtained on every attach and released in onDestroy.
    messages = resources.obtainTypedArray(R.array.loading_steps);
    super.onAttach(context);
  }
}
