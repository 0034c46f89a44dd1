/*
 * Lets the user edit the label of a favorite stop and announces the new label on the default
 * EventBus. newInstance stores the stop id, the stop's name and its current label in the fragment
 * arguments. onCreateDialog reads them back and shows the expanded name above an editor prefilled
 * with the label. On OK it posts a StopRenamedEvent with a new FavoriteStop that holds only the id
 * and the trimmed label; nothing is saved here.
 */
package app.stops;

import ca.zenvitix.mobile.android.R;
import app.timetable.Stop;

import app.transit.TextFormatter;

import org.greenrobot.eventbus.EventBus;

import R.FavoriteStops;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class EditStopNameDialog extends DialogFragment {
    /**
     * Posted on OK; StopDetailFragment subscribes to it and puts the label into its header
     * subtitle.
     */
    public static class StopRenamedEvent {
        public FavoriteStops.FavoriteStop stop;

        public StopRenamedEvent(FavoriteStops.FavoriteStop stop) {
            this.stop = stop;
        }
    }

    /**
     * Copied from the arguments so the OK listener can put it into the event.
     */
    private int stopId;

    public static EditStopNameDialog newInstance(FavoriteStops.FavoriteStop stop, Stop stopInfo) {
        EditStopNameDialog dialog = new EditStopNameDialog();

        Bundle args = new Bundle();
        args.putInt("s", stop.stopId);
        args.putString("n", stopInfo.getName());
        args.putString("u", stop.label);

        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        stopId = args.getInt("s");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppDialog);
        builder.setTitle(R.string.rename_stop_title);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The editor is found through the dialog when OK is clicked; after trim, a label
                // of only spaces becomes an empty string.
                EditText editor = ((AlertDialog) dialog).findViewById(R.id.stop_label_edit);
                FavoriteStops.FavoriteStop newInfo = new FavoriteStops.FavoriteStop();

                newInfo.stopId = stopId;
                newInfo.label = editor.getText().toString().trim();

                EventBus.getDefault().post(new StopRenamedEvent(newInfo));
            }
        });

        AlertDialog dialog = builder.create();
        FrameLayout frame = dialog.findViewById(android.R.id.custom);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_edit_stop_name, frame, false);

        dialog.setView(view);

        TextView stopName = view.findViewById(R.id.stop_name);
        // The name is shown with abbreviations expanded and cannot be edited; only the label in
        // the editor below goes into the event.
        stopName.setText(TextFormatter.expandAbbreviations(args.getString("n")));

        EditText editor = view.findViewById(R.id.stop_label_edit);
        editor.setText(args.getString("u"));

        dialog.show();
        return dialog;
    }
}
