/*
 * Tells the user that a new exposure can't start until the current one is finished; its single OK
 * button only dismisses the dialog, and no result is reported to the caller.
 */
package de.selbelia.morpheuscomp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

public class SelectInProgressExposureDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.cant_start_new_exposure);
            builder.setMessage(R.string.you_have_to_finish_current_exposure_first);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    // Dismisses through the fragment's own dialog rather than the dialog argument
                    // passed in.
                    SelectInProgressExposureDialog.this.getDialog().dismiss();
                }
            });
        return builder.create();
    }
}
