/*
 * Progress dialog shown while a file is saved: it displays the dialog_saving_file layout, ignores
 * taps outside and the back key, and cancels its timer once dismissed.
 */
package de.selbelia.morpheuscomp.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ProgressBar;

import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

import java.util.Timer;

public class SavingFileDialog extends DialogFragment {
	private String TAG = "SaveFile TAG";
    public static ProgressBar saveProgressBar;
    /**
     * A java.util.Timer starts its worker thread when constructed, so each dialog instance owns
     * one thread until onDismiss cancels it; a cancelled Timer cannot schedule again.
     */
    final Timer timer = new Timer("timer");
    
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// Uses the framework AlertDialog with the Holo light theme, not the appcompat builder used
    	// by the other dialogs.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        builder.setView(inflater.inflate(R.layout.dialog_saving_file, null));
        
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(onBackPressedListner);	 

        return dialog;
	 }
    
    // Swallows the back key so the dialog can't be dismissed while saving
    DialogInterface.OnKeyListener onBackPressedListner = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
        {
            // Both the down and the up event of back are consumed; other keys return false and get
            // the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            return false;
        }
    };
    
    @Override
    public void onDismiss(DialogInterface dialog) {
    	timer.cancel();
    }
}
