/*
 * Asks the user to confirm discarding the exposure in progress. The positive button tells the
 * registered listener to delete the latest exposure and then dismisses; the negative button only
 * dismisses. The listener is optional and must be set through setOnDialogClickListener before the
 * user taps, or confirming just closes the dialog.
 */
package de.selbelia.morpheuscomp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

public class DiscardExposureInProgressDialog extends DialogFragment {
	String TAG = "DiscardExposureInProgress TAG";
	OnDialogClickListener listener;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.discard_exposure_description);
		builder.setPositiveButton(R.string.discard_exposure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// With a null listener the tap only dismisses.
				if (listener != null) {
					listener.onDeleteLatestExposureSelected();
				}
				DiscardExposureInProgressDialog.this.getDialog().dismiss();
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				DiscardExposureInProgressDialog.this.getDialog().dismiss();
			}
		});
		return builder.create();
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		this.listener = listener;
	}

	public interface OnDialogClickListener {
		public void onDeleteLatestExposureSelected();
	}
}
