/*
 * Asks whether to discard the exposure being recorded and reports a confirmation to the host
 * through OnDialogClickListener. The listener has to be set with setOnDialogClickListener before
 * the user taps. Without it, confirming only closes the dialog. Declining just closes the dialog.
 */
package de.selbelia.morpheus.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

/**
 * Dialog asking whether the exposure currently recording should be discarded
 */
public class DiscardExposureInProgressDialog extends DialogFragment {
    String TAG = "DiscardExposureInProgress TAG";
    OnDialogClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.discard_exposure_description)
                .setPositiveButton(R.string.discard_exposure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, the confirm button still dismisses but nothing is
                        // discarded.
                        if (listener != null) {
                            listener.onDeleteLatestExposureSelected();
                        }
                        getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDialog().dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * Setter function for the Dialog In order to grant access to the set listeners
     * @param listener
     */
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to receive the confirmed discard.
     */
    public interface OnDialogClickListener {
        public void onDeleteLatestExposureSelected();
    }
}
