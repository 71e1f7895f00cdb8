/*
 * Offers to save, resume or discard when the user stops recording, forwards the choice to
 * OnStopExposureDialogClickListener and closes. Touching outside does nothing. The back key
 * instead calls the host's start() and closes the dialog without notifying the listener. The host
 * activity must be a RecordSessionActivity.
 */
package de.selbelia.morpheus.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;
import de.selbelia.morpheus.ui.activity.RecordSessionActivity;

/**
 * Dialog shown in case the user wants to stop recording
 * @see RecordSessionActivity
 */
public class StopExposureDialog extends DialogFragment {
    String TAG = "SaveFile TAG";
    OnStopExposureDialogClickListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("")
                .setMessage(R.string.stop_recording_session_instructions)
                .setPositiveButton(R.string.save_and_finish, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Each button checks the listener first; without one, a tap only closes
                        // the dialog.
                        if (listener != null) {
                            listener.onSaveAndFinishRecording();
                        }
                        getDialog().dismiss();
                    }
                })
                .setNeutralButton(R.string.resume, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onResumeRecording();
                        }
                        getDialog().dismiss();
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (listener != null) {
                            listener.onDiscardRecording();
                        }
                        getDialog().dismiss();
                    }
                });
        // Create the AlertDialog object and listen to button clicks
        Dialog dialog = builder.create();
        // Outside touches are ignored, so the user has to pick a button or press back.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // The cast throws ClassCastException if the dialog is shown from any other
                    // activity.
                    RecordSessionActivity callingActivity = (RecordSessionActivity) getActivity();
                    callingActivity.start();
                    getDialog().dismiss();
                    // Returning true consumes the key so the default back handling does not also
                    // cancel the dialog.
                    return true;
                } else
                    return false;
            }
        });

        return dialog;
    }

    /**
     * Setter function for the Dialog In order to grant access to the set listeners
     * @param listener
     */
    public void setOnStopExposureDialogClickListener(OnStopExposureDialogClickListener listener) {
        this.listener = listener;
    }

    /**
     * For each button tap, exactly one of these methods is called, and only when a listener is
     * set.
     */
    public interface OnStopExposureDialogClickListener {
        public void onSaveAndFinishRecording();

        public void onResumeRecording();

        public void onDiscardRecording();
    }
}
