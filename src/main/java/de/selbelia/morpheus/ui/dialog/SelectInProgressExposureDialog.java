package de.selbelia.morpheus.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

/**
 * Dialog telling the user that the current exposure has to be finished before a new one can start
 */
public class SelectInProgressExposureDialog extends DialogFragment {
    /**
     * Only informs the user; it starts or stops nothing itself.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The single OK button just closes the dialog, and nothing is reported back to the caller.
        builder.setTitle(R.string.cant_start_new_exposure)
                .setMessage(R.string.you_have_to_finish_current_exposure_first)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismiss dialog
                        getDialog().dismiss();
                    }
                });
        // Create the AlertDialog object and return it
        return builder.create();
    }
}
