/*
 * In the background, reads the duration of the audio behind the first intent's data URI, copies
 * that URI's content into finalFile and records a session in RealmDB with the formatted duration,
 * name, date and imported/recorded label given to the constructor. It then deletes the temporary
 * recording file if one was given. Back on the main thread, the optional listener is told the task
 * is done. Callers must pass at least one Intent to execute, since only intents[0] is read.
 */
package de.selbelia.morpheuscomp.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.util.AudioUtil;
import de.selbelia.morpheuscomp.util.FileUtil;
import de.selbelia.morpheuscomp.util.UnitUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Imports a session to realm
 */
public class SaveSessionAsyncTask extends AsyncTask<Intent, Void, Void> {

    private Context context;
    private RealmDB realmDB;
    private OnTaskCompleted listener;

    private File recordingFile;
    private File finalFile;
    private String sessionName;
    private String date;
    private String importedOrRecorded;

    public interface OnTaskCompleted {
        void onTaskCompleted();
    }

    public SaveSessionAsyncTask(Context context, RealmDB realmDB, OnTaskCompleted listener, File tempFile, File finalFile, String sessionName, String date, String importedOrRecorded) {
        this.context = context;
        this.realmDB = realmDB;
        this.listener = listener;
        this.finalFile = finalFile;
        this.recordingFile = tempFile;
        this.sessionName = sessionName;
        this.date = date;
        this.importedOrRecorded = importedOrRecorded;
    }

    @Override
    protected Void doInBackground(Intent... intents) {

        // The next line treats this value as nanoseconds and converts it to milliseconds before
        // formatting, so 90,000,000,000 becomes 90,000 ms.
        long duration = AudioUtil.getAudioFileDuration(context, intents[0].getData());
        String durationString = UnitUtil.durationToString(TimeUnit.MILLISECONDS.convert(duration, TimeUnit.NANOSECONDS));
        FileUtil.saveUriToFile(context,intents[0].getData(),finalFile);

        try {
            saveSessionToDatabase(sessionName, importedOrRecorded, durationString, finalFile, date);
        } catch (IOException e) {
            // A failed save is only logged; the temporary file is still deleted and the listener
            // still notified.
            Log.i("ContentValues", "save failed");
        }

        // A null temporary file is skipped, and the result of delete is not checked.
        if (recordingFile != null) {
            recordingFile.delete();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The listener may be null, in which case completion goes unreported.
        if (listener != null) {
            listener.onTaskCompleted();
        }
    }

    private void saveSessionToDatabase(String sessionName, String importedOrRecorded, String duration, File file, String date) throws IOException {

        realmDB.createSession(sessionName, importedOrRecorded, duration, file, date);

    }
}
