/*
 * Exercises how sessions are created, listed and removed: importing audio through the picker,
 * recording in segments with RecordSessionActivity, the info and delete dialogs, automatic names,
 * and the helpers AudioUtil and Mp4ParserWrapper. The tests copy small real audio files into place
 * with audio(), and picked also records a duration for such a file in Robolectric's media metadata
 * shadow. record() grants the microphone, mounts external storage and starts recording from the
 * main screen. recorded then writes audio to the path given to the activity's MediaRecorder, and
 * the tests call it before pressing stop. Results are read back from RealmDB.
 */
package de.selbelia.morpheus;

import static de.selbelia.morpheus.MainScreenTest.openMain;
import static de.selbelia.morpheus.MainScreenTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.text.format.Time;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.selbelia.AppTest;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmExposure;
import de.selbelia.morpheus.data.model.realm.RealmSession;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.RecordSessionActivity;
import de.selbelia.morpheus.ui.fragment.SessionListFullFragment;
import de.selbelia.morpheus.util.FileUtil;
import de.selbelia.morpheus.util.recorder.Mp4ParserWrapper;
import de.selbelia.morpheuscomp.util.AudioUtil;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class SessionsTest extends AppTest {
    private MoMoApplication app;
    private RealmDB realmDB;

    @Before
    public void signedIn() {
        app = (MoMoApplication) RuntimeEnvironment.getApplication();
        realmDB = app.getRealmDB();
        realmDB.createUser("me@example.org", "secret1");
        realmDB.setTenant("me@example.org");
        // the host knows what an .m4a file is
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4");
    }

    private List<RealmSession> sessions() {
        // The tests index this list in creation order: get(0) is the first import or recording.
        return realmDB.findAllSessions(realmDB.openRealmSession());
    }

    /** The audio picker's answer: a real small audio file, whose length the host's media framework knows. */
    private Intent picked(String file) throws Exception {
        // Copies the audio file into the cache directory under the given name, and registers a
        // duration of 1000 ms for it, which the import later stores as 00:00:01.
        Uri uri = Uri.fromFile(audio("one-second.m4a", new File(app.getCacheDir(), file)));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        return new Intent().setData(uri);
    }

    @Test
    public void importAnAudioFile() throws Exception {
        MainActivity main = openMain();
        main.findViewById(R.id.fab_import).performClick();
        // The picker request wraps an inner intent, sent as EXTRA_INTENT, that asks for audio
        // files.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        // Only the URI of a text file is needed to test the refusal; the file itself is never
        // written.
        Intent textFile = new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "notes.txt")));

        // from the empty list: a text file is refused, an audio file brings the full list
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, textFile);
        AlertDialog refused = latestDialog();
        assertEquals(app.getString(R.string.not_an_audio_file), ((TextView) refused.findViewById(android.R.id.message)).getText().toString());
        refused.dismiss();
        // The first accepted import switches the screen from the minimal list to the full one
        // asynchronously.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked("first.m4a"));
        await(() -> shown(main, R.id.session_list_container) instanceof SessionListFullFragment);
        // The generated name is read back rather than predicted, because it depends on the time of
        // the import.
        String first = sessions().get(0).getSessionName();
        assertEquals(List.of("2", "3 " + first), rows(main));
        assertTrue(main.getSupportActionBar().isShowing());

        main.findViewById(R.id.fab_import).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A cancelled pick with no data adds no session.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, sessions().size());

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, picked("song.m4a"));
        // The copy runs while the progress bar is visible; the bar going GONE marks the end of the
        // copy.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progress_bar).getVisibility());
        await(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        RealmSession imported = sessions().get(1);
        assertEquals("Imported", imported.getImportedOrRecorded());
        assertEquals("00:00:01", imported.getLength());
        // Both imports fall in the same part of the day, so the second gets the first's name with
        // (2) added.
        assertEquals(first + " (2)", imported.getSessionName());
        // The stored file name is a 36-character UUID plus .mp4, whatever the picked file was
        // called.
        assertTrue(imported.getFile().matches("[0-9a-f-]{36}\\.mp4"));
        // The same byte length shows the audio was copied unchanged into the external files
        // directory.
        assertEquals(new File(app.getCacheDir(), "song.m4a").length(), new File(main.getExternalFilesDir(null), imported.getFile()).length());
        assertEquals(List.of("2", "3 " + first, "3 " + imported.getSessionName()), rows(main));

        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, textFile);
        assertEquals(app.getString(R.string.not_an_audio_file), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        // A refused file leaves the count of sessions unchanged.
        assertEquals(2, sessions().size());
    }

    /** Plays the recorder's part: a real audio file where the app's recorder writes. */
    private static File recorded(RecordSessionActivity activity, String audio) throws Exception {
        // Reads the activity's private MediaRecorder by reflection to learn the output path it was
        // given.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "myAudioRecorder");
        return audio(audio, new File(shadowOf(recorder).getOutputPath()));
    }

    private RecordSessionActivity record() throws Exception {
        // Recording needs both the microphone permission and mounted external storage;
        // recordingNeedsTheMicrophoneAndStorage checks each one alone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMain();
        main.findViewById(R.id.fab_record).performClick();
        RecordSessionActivity activity = open(shadowOf(main).getNextStartedActivity());
        // Opening the screen starts recording at once: the status reads listening, the stop button
        // is shown and the start button is hidden.
        assertEquals("Listening…", ((TextView) activity.findViewById(R.id.recording_status)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stop_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.start_button).getVisibility());
        return activity;
    }

    private static long durationMillis(File file) throws Exception {
        Track track = MovieCreator.build(file.getAbsolutePath()).getTracks().get(0);
        // The duration is counted in timescale units, so 88200 units at a timescale of 44100 give
        // 88200 * 1000 / 44100 = 2000 ms; multiplying first keeps the result from being cut to
        // whole seconds.
        return track.getDuration() * 1000 / track.getTrackMetaData().getTimescale();
    }

    @Test
    public void recordASessionInTwoSegmentsAndSaveIt() throws Exception {
        RecordSessionActivity activity = record();
        File segment = recorded(activity, "one-second.m4a");
        // Waits in real time so the first segment lasts over a second, which the length check
        // below relies on.
        Thread.sleep(1100);
        activity.findViewById(R.id.stop_button).performClick();
        // The neutral button goes on with a new segment instead of saving.
        press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        recorded(activity, "two-seconds.m4a");
        activity.findViewById(R.id.stop_button).performClick();
        // The positive button saves the recording, with both segments joined.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        // The file of the first segment is deleted once the recording is saved.
        assertFalse(segment.exists());
        RealmSession saved = sessions().get(0);
        assertEquals("Recorded", saved.getImportedOrRecorded());
        // the length counts both segments: the first one took over a second
        assertTrue(saved.getLength(), saved.getLength().matches("00:00:0[1-9]"));
        File file = new File(activity.getExternalFilesDir(null), saved.getFile());
        // The saved file holds both recordings, 1 s plus 2 s, within 200 ms.
        assertEquals(3000, durationMillis(file), 200);
        assertEquals(List.of("2", "3 " + saved.getSessionName()), rows(openMain()));
    }

    @Test
    public void recordingNeedsTheMicrophoneAndStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RecordSessionActivity noMicrophone = Robolectric.buildActivity(RecordSessionActivity.class).setup().get();
        // Without the microphone permission, pressing back finishes the activity.
        noMicrophone.onBackPressed();
        assertTrue(noMicrophone.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With the permission but without mounted storage, setup alone already finishes the
        // activity.
        assertTrue(Robolectric.buildActivity(RecordSessionActivity.class).setup().get().isFinishing());
    }

    @Test
    public void discardARecording() throws Exception {
        RecordSessionActivity activity = record();
        File segment = recorded(activity, "one-second.m4a");
        activity.onBackPressed();
        // Back asks whether to discard the recording, and the negative button discards it.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(segment.exists());
        // The whole recording directory is left empty, not only this one segment.
        assertEquals(0, new File(segment.getParent()).list().length);
        assertTrue(sessions().isEmpty());
    }

    @Test
    public void sessionInfoListsTheExposures() throws Exception {
        session(realmDB, "Twice", "completed", "completed");
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);
        // The session's own row is at position 1 of the full list.
        list.getAdapter().getView(1, null, list).findViewById(R.id.info_button).performClick();

        AlertDialog dialog = latestDialog();
        // The dialog has one entry per exposure, numbered from 1.
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("Exposure 1", dialog.getListView().getAdapter().getItem(0));
        assertEquals("Exposure 2", dialog.getListView().getAdapter().getItem(1));
    }

    @Test
    public void deleteASessionByLongClick() throws Exception {
        session(realmDB, "Keep");
        session(realmDB, "Drop", "completed");
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);

        // The listener is called directly with position and id 4, the row of "Drop", and with no
        // view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        AlertDialog ask = latestDialog();
        assertEquals(main.getString(R.string.delete_session), ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Declining keeps both sessions.
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, sessions().size());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("2", "3 Keep"), rows(main));
        assertEquals(1, sessions().size());
    }

    @Test
    public void discardTheLatestExposureOfASessionInProgress() throws Exception {
        String id = session(realmDB, "Running", "completed", "inProgress");
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);
        // Position 1 is the running session. Confirming here removes only its open exposure, so
        // the completed one remains and the session moves to another part of the list.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals(List.of("4", "3 Running"), rows(main));
        Realm realm = realmDB.openRealmSession();
        assertEquals(1, realmDB.findAllExposuresOfSession(realm, id).size());
        // The exposure table keeps only the remaining exposure.
        assertEquals(1, realm.where(RealmExposure.class).findAll().size());
    }

    private String name(int month, int day, int hour) {
        Time time = new Time();
        // Time.set takes second, minute, hour, day of month, month counted from 0, and year, so
        // name(0, 1, 0) means midnight on January 1st, 2026.
        time.set(0, 0, hour, day, month, 2026);
        return FileUtil.createNewSessionName(app, realmDB, time);
    }

    @Test
    public void sessionNames() {
        // The hour chooses a part of the day and the day gets its English ordinal ending, for
        // example 1st, 2nd, 3rd, 11th, 21st and 31st.
        assertEquals("Jan 1st night session", name(0, 1, 0));
        assertEquals("Feb 2nd early morning session", name(1, 2, 4));
        assertEquals("Mar 3rd morning session", name(2, 3, 7));
        assertEquals("Apr 11th late morning session", name(3, 11, 10));
        assertEquals("May 12th midday session", name(4, 12, 12));
        assertEquals("Jun 13th early afternoon session", name(5, 13, 13));
        assertEquals("Jul 21st afternoon session", name(6, 21, 15));
        assertEquals("Aug 22nd late afternoon session", name(7, 22, 16));
        assertEquals("Sep 23rd early evening session", name(8, 23, 18));
        assertEquals("Oct 24th evening session", name(9, 24, 20));
        assertEquals("Nov 30th late evening session", name(10, 30, 22));
        assertEquals("Dec 31st night session", name(11, 31, 23));

        session(realmDB, "Jan 1st night session");
        // An existing name gets (2) added, and when the (2) name exists too, the next one gets
        // (3).
        assertEquals("Jan 1st night session (2)", name(0, 1, 1));
        session(realmDB, "Jan 1st night session (2)");
        assertEquals("Jan 1st night session (3)", name(0, 1, 2));
        // only the bracket's digits count, in a name of any length
        session(realmDB, "Storm of 2026 (2)");
        assertEquals("Storm of 2026 (3)", FileUtil.addSessionNumberIfDuplicate(realmDB, "Storm of 2026 (2)"));
    }

    @Test
    public void onlyAudioIsTakenForAnAudioFile() throws Exception {
        assertTrue(AudioUtil.verifyThatDataIsAudio(app, picked("song.m4a")));
        // The extension check ignores case, and the file does not need to exist; a .txt file or a
        // name without an extension is refused.
        assertTrue(AudioUtil.verifyThatDataIsAudio(app, new Intent().setData(Uri.parse("file:///sdcard/SONG.M4A"))));
        assertFalse(AudioUtil.verifyThatDataIsAudio(app, new Intent().setData(Uri.parse("file:///sdcard/notes.txt"))));
        assertFalse(AudioUtil.verifyThatDataIsAudio(app, new Intent().setData(Uri.parse("file:///sdcard/unknown"))));
        // The 1000 ms in the metadata comes back multiplied by 1000000, as nanoseconds.
        assertEquals(1000L * 1000000L, AudioUtil.getAudioFileDuration(app, picked("song.m4a").getData()));
    }

    @Test
    public void appendJoinsTheAudioOfTwoFiles() throws Exception {
        File result = new File(app.getFilesDir(), "result.mp4");
        File first = audio("one-second.m4a", new File(app.getFilesDir(), "first.m4a"));
        File second = audio("two-seconds.m4a", new File(app.getFilesDir(), "second.m4a"));

        // Appending to a result file that does not exist yet gives a file of exactly the first
        // file's length.
        Mp4ParserWrapper.append(result, first);
        assertEquals(first.length(), result.length());
        // A second append joins the audio: 1 s plus 2 s, within 200 ms.
        Mp4ParserWrapper.append(result, second);
        assertEquals(3000, durationMillis(result), 200);
        // The source files are left in place.
        assertTrue(first.exists() && second.exists());

        // Appending a missing file leaves the result unchanged and leaves no .tmp file behind.
        Mp4ParserWrapper.append(result, new File(app.getFilesDir(), "missing.m4a"));
        assertEquals(3000, durationMillis(result), 200);
        assertNull(new File(app.getFilesDir(), "result.mp4.tmp").exists() ? "left behind" : null);
    }
}
