/*
 * Turns an audio source into a stored session off the main thread. doInBackground reads the URI
 * from the first Intent, measures its duration, copies it to finalFile, writes the session to
 * RealmDB and deletes recordingFile when one was given. onPostExecute then notifies the listener
 * on the main thread. The constructor fixes every input except the Intent.
 */
package de.selbelia.morpheus.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheuscomp.util.AudioUtil;
import de.selbelia.morpheus.util.FileUtil;
import de.selbelia.morpheuscomp.util.UnitUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class SaveSessionAsyncTask extends AsyncTask<Intent, Void, Void> {

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }

    private Context context;
    private RealmDB realmDB;

    private OnTaskCompleted listener;
    private File finalFile;
    private File recordingFile;
    private String sessionName;
    private String date;
    private String importedOrRecorded;

    public SaveSessionAsyncTask(Context context, RealmDB realmDB, OnTaskCompleted listener, File recordingFile, File finalFile, String sessionName, String date, String importedOrRecorded) {
        this.context = context;
        this.realmDB = realmDB;
        this.listener = listener;
        this.finalFile = finalFile;
        this.recordingFile = recordingFile;
        this.sessionName = sessionName;
        this.date = date;
        this.importedOrRecorded = importedOrRecorded;
    }

    @Override
    protected Void doInBackground(Intent... params) {

        // Only params[0] is read, so executing with no Intent throws
        // ArrayIndexOutOfBoundsException. The measured duration is treated as nanoseconds and
        // converted to milliseconds before formatting; for example, 90,000,000,000 becomes 90,000.
        Uri inputUri = params[0].getData();
        // Get a human readable duration.
        String durationString = UnitUtil.durationToString(TimeUnit.MILLISECONDS.convert(AudioUtil.getAudioFileDuration(context, inputUri), TimeUnit.NANOSECONDS));

        // Save the selected file to its final location.
        FileUtil.saveUriToFile(context, inputUri, finalFile);

        // Save the session to the database.
        try {
            saveSessionToDatabase(sessionName, importedOrRecorded, durationString, finalFile, date);
        } catch (IOException e) {
            // A failed database write is only logged and the method carries on, so the recording
            // is still deleted and the listener is still called.
            Log.i("ContentValues", "save failed");
        }
        // Deletion runs after the copy, so recordingFile must not be the same file as finalFile.
        if (recordingFile != null)
            recordingFile.delete();
        return null;
    }

    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (listener != null)
            listener.onTaskCompleted();
    }

    private void saveSessionToDatabase(String name, String type, String duration, File pathToAudioFile, String date) throws IOException {
        realmDB.createSession(name, type, duration, pathToAudioFile, date);
    }

}
