package de.selbelia.morpheus.ui.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.selbelia.morpheus.R;

/**
 * Dialog telling the user that the picked file is not an audio file
 */
public class ErrorNotAnAudioFileDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The single OK button just closes the dialog; nothing was imported.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.not_an_audio_file)
                .setPositiveButton(R.string.ok, null);
        return builder.create();
    }
}
