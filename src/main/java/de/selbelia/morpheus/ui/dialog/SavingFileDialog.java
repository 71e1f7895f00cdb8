/*
 * Modal dialog with the dialog_saving_file layout that the user cannot close. Outside touches are
 * ignored and the back key is swallowed, so only code can dismiss it. Dismissal cancels the timer
 * field.
 */
package de.selbelia.morpheus.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

import java.util.Timer;

/**
 * Dialog showing save status; it cannot be closed with the back key or by touching outside
 */
public class SavingFileDialog extends DialogFragment {
    private String TAG = "SaveFile TAG";
    public static ProgressBar saveProgressBar;

    final Timer timer = new Timer("timer");

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_saving_file, null));

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        dialog.setOnKeyListener(onBackPressedListner);

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A cancelled Timer accepts no new tasks, so this instance's timer is finished once the
        // dialog is dismissed.
        timer.cancel();
    }

    DialogInterface.OnKeyListener onBackPressedListner = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            switch (keyCode) {
                // Returning true consumes both the press and the release of back, so the dialog is
                // not cancelled.
                case KeyEvent.KEYCODE_BACK:
                    return true;
            }
            // Any other key goes on to default handling.
            return false;
        }
    };
}
