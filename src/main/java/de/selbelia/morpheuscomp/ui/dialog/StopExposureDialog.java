/*
 * Offers three choices when a recording is stopped: save and finish, resume, or discard. Each
 * button calls the matching method of the listener set through
 * setOnStopExposureDialogClickListener, if one is set, and then dismisses. Taps outside are
 * ignored. The back key resumes by calling start() on the hosting RecordSessionActivity directly,
 * without going through the listener.
 */
package de.selbelia.morpheuscomp.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.ui.activity.RecordSessionActivity;

public class StopExposureDialog extends DialogFragment {
	String TAG = "SaveFile TAG";
	OnStopExposureDialogClickListener listener;
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("");
		builder.setMessage(R.string.stop_recording_session_instructions);
		builder.setPositiveButton(R.string.save_and_finish, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (listener != null) {
					listener.onSaveAndFinishRecording();
				}
				StopExposureDialog.this.getDialog().dismiss();
			}
		});
		builder.setNeutralButton(R.string.resume, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (listener != null) {
					listener.onResumeRecording();
				}
				StopExposureDialog.this.getDialog().dismiss();
			}
		});
		builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				if (listener != null) {
					listener.onDiscardRecording();
				}
				StopExposureDialog.this.getDialog().dismiss();
			}
		});		
		// The dialog is built first so that its outside-touch and key behaviour can be set before
		// it is returned.
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
	        @Override
	        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
	        {
	            // The cast requires the host activity to be a RecordSessionActivity; any other
	            // host throws ClassCastException when back is pressed.
	            if (keyCode == KeyEvent.KEYCODE_BACK) {
	            	((RecordSessionActivity)getActivity()).start();
	            	StopExposureDialog.this.getDialog().dismiss();
	                return true;
	            }
	            return false;
	        }
	    });
		
        return dialog;
	}

	public void setOnStopExposureDialogClickListener(OnStopExposureDialogClickListener listener) {
		this.listener = listener;
	}


	/**
	 * One callback per button; each runs only while a listener is set.
	 */
	public interface OnStopExposureDialogClickListener {
		public void onSaveAndFinishRecording();
		public void onResumeRecording();
		public void onDiscardRecording();
	}
}
