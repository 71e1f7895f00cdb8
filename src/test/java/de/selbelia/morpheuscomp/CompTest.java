/*
 * Robolectric tests of the morpheuscomp app, run with its own MoMoApplication. They cover sign-in,
 * registration and account linking against the remote service the DataManager reaches, the session
 * lists, importing and recording audio, and the exposure flow from pre evaluation through playback
 * and ratings to post evaluation. Stimulation detonation, statistics, skills and settings are
 * covered too. setUp takes the application's RealmDB and makes every media player report a 3000 ms
 * medium. signedIn, session() and latest() seed and read Realm. Most tests act through the UI,
 * then check Realm or the next started activity.
 */
package de.selbelia.morpheuscomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.selbelia.AppTest;
import de.selbelia.morpheus.R;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.model.ExposureEvaluationType;
import de.selbelia.morpheuscomp.data.model.realm.RealmExposure;
import de.selbelia.morpheuscomp.data.model.realm.RealmSession;
import de.selbelia.morpheuscomp.data.model.ui.MoMoListAdapterViewModel;
import de.selbelia.morpheuscomp.data.model.ui.SessionListElement;
import de.selbelia.morpheuscomp.data.remote.models.RegistrationRequest;
import de.selbelia.morpheuscomp.ui.activity.ExposureActivity;
import de.selbelia.morpheuscomp.ui.activity.ExposureEvaluationActivity;
import de.selbelia.morpheuscomp.ui.activity.ExposureFinishedActivity;
import de.selbelia.morpheuscomp.ui.activity.LoginActivity;
import de.selbelia.morpheuscomp.ui.activity.MainActivity;
import de.selbelia.morpheuscomp.ui.activity.RecordSessionActivity;
import de.selbelia.morpheuscomp.ui.activity.RegisterActivity;
import de.selbelia.morpheuscomp.ui.activity.SettingsActivity;
import de.selbelia.morpheuscomp.ui.activity.StimulationDetonationActivity;
import de.selbelia.morpheuscomp.ui.activity.UnityPlayerNativeActivity;
import de.selbelia.morpheuscomp.ui.fragment.ConfirmSkillsLaunchFragment;
import de.selbelia.morpheuscomp.ui.fragment.ExposureFragment;
import de.selbelia.morpheuscomp.ui.fragment.IterativeEvaluationFragment;
import de.selbelia.morpheuscomp.ui.fragment.SessionListFullFragment;
import de.selbelia.morpheuscomp.ui.fragment.SessionListMinimalFragment;
import de.selbelia.morpheuscomp.ui.fragment.SettingsFragment;
import de.selbelia.morpheuscomp.ui.fragment.SkillpoolFragment;
import de.selbelia.morpheuscomp.ui.fragment.StatisticsListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The morpheuscomp app, as it joins itself. */
@Config(application = MoMoApplication.class)
public class CompTest extends AppTest {
    private MoMoApplication app;
    private RealmDB realmDB;
    /**
     * Random for each test, so accounts registered on the remote service do not meet an address
     * used before.
     */
    private final String email = UUID.randomUUID() + "@example.org";

    @Before
    public void setUp() {
        app = (MoMoApplication) RuntimeEnvironment.getApplication();
        realmDB = app.getRealmDB();
        // Every media source reports a 3000 ms duration with no preparation delay.
        // exposureFromPreToPostEvaluation idles 3100 ms to play such a file to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    private void signedIn() {
        // The user exists only locally; tests that need a remote account register it themselves.
        realmDB.createUser("me@example.org", "secret1");
        realmDB.setTenant("me@example.org");
    }

    private MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs delayed work due within a second, such as the menu button's reveal that
        // leavingTheEmptyListAtOnce mentions.
        idle(1000);
        return main;
    }

    private String session(String name, String... statuses) throws Exception {
        // The stored length "00:00:03" agrees with the 3000 ms the media player shadow reports.
        // The audio file is copied under the same name the session stores.
        realmDB.createSession(name, "Imported", "00:00:03", new File(name + ".mp4"), "2026-01-05_101010");
        audio("two-seconds.m4a", new File(app.getExternalFilesDir(null), name + ".mp4"));
        // The id is looked up by name, so two sessions with one name in a test would both return
        // the first.
        String id = realmDB.openRealmSession().where(RealmSession.class).equalTo("sessionName", name).findFirst().getSessionId();
        // Each status makes one exposure, in the order given. "completed" completes it; any other
        // word leaves it open.
        for (String status : statuses) {
            realmDB.createExposure(id);
            if (status.equals("completed")) {
                realmDB.updateExposureCompleted(id);
            }
        }
        return id;
    }

    private RealmExposure latest(String sessionId) {
        // Returns null when the session has no exposure, as abortPreEvaluationAndResume checks.
        return realmDB.findLatestExposure(realmDB.openRealmSession(), sessionId);
    }

    @Test
    public void startsToItsLoginScreen() {
        // The open flag is already set before the test, so this is not a first open.
        assertTrue(realmDB.getAppOpenedBefore());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int id : new int[]{R.id.email, R.id.password, R.id.login_button, R.id.register_button}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
    }

    @Test
    public void registerMakesANewUserPro() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.email, email);
        type(register, R.id.password, "secret1");
        type(register, R.id.password_confirmation, "secret1");
        ((CheckBox) register.findViewById(R.id.cb_terms_of_use)).setChecked(true);
        // With matching passwords and the terms box ticked, registering opens MainActivity, stores
        // a token and makes the new user pro.
        register.findViewById(R.id.register_button).performClick();

        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertEquals("Account created: " + email, ShadowToast.getTextOfLatestToast());
        assertTrue(realmDB.isUserPro());
        assertFalse(realmDB.getToken().isEmpty());
    }

    @Test
    public void signIn() throws Exception {
        // Registered on the service directly, so the account exists remotely but not in Realm. A
        // wrong password is then reported on the email field as an unknown user.
        app.getDataManager().getPasitLabsService().registerAnonymous(new RegistrationRequest(email, "secret1", "MORPHEUS")).blockingGet();
        LoginActivity wrong = signIn(LoginActivity.class, email, "wrong1");
        await(() -> ((EditText) wrong.findViewById(R.id.email)).getError() != null);
        assertEquals(wrong.getString(R.string.error_incorrect_username), ((EditText) wrong.findViewById(R.id.email)).getError().toString());

        LoginActivity right = signIn(LoginActivity.class, email, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(right).getComponent().getClassName());
        // A successful remote sign-in stores the user in Realm.
        assertNotNull(realmDB.getUser(realmDB.openRealmSession(), email));

        // known here now: a wrong password still says so
        LoginActivity wrongAgain = signIn(LoginActivity.class, email, "wrong1");
        await(() -> ((EditText) wrongAgain.findViewById(R.id.email)).getError() != null);
    }

    @Test
    public void linkingAccountsWithAWrongPassword() throws Exception {
        // The service knows the address with other1 while Realm holds it with secret1. Signing in
        // with the local password therefore leads to the linking dialogs.
        app.getDataManager().getPasitLabsService().registerAnonymous(new RegistrationRequest(email, "other1", "MORPHEUS")).blockingGet();
        realmDB.updateUser(new de.selbelia.morpheuscomp.data.model.realm.RealmUser(email, "secret1"));
        signIn(LoginActivity.class, email, "secret1");
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // The password is typed into the first child of the dialog's custom view. The dialog that
        // follows carries the wrong-password title.
        AlertDialog passwordDialog = latestDialog();
        ((EditText) ((ViewGroup) passwordDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("wrong1");
        press(passwordDialog, AlertDialog.BUTTON_POSITIVE);
        // Waits until a new dialog has replaced the password dialog before reading its title.
        await(() -> ShadowDialog.getLatestDialog() != passwordDialog);
        assertEquals("Falsches Passwort", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void signInAsALocalOnlyUser() throws Exception {
        // This user is stored only in Realm. A wrong password is reported on the password field
        // here, where the remote case uses the email field.
        realmDB.updateUser(new de.selbelia.morpheuscomp.data.model.realm.RealmUser(email, "secret1"));
        LoginActivity wrong = signIn(LoginActivity.class, email, "wrong1");
        assertEquals(wrong.getString(R.string.error_incorrect_password), ((EditText) wrong.findViewById(R.id.password)).getError().toString());

        LoginActivity right = signIn(LoginActivity.class, email, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(right).getComponent().getClassName());
        // After the local sign-in, the same address and password authenticate on the service and
        // get a token.
        assertNotNull(app.getDataManager().authenticate(email, "secret1", null).blockingGet().getToken());
    }

    @Test
    public void drawerOpensEachScreen() {
        signedIn();
        MainActivity main = openMain();
        assertEquals("Sessions", title(main));
        ListView drawer = main.findViewById(R.id.left_drawer);
        String[] names = {"Statistics", "Skill pool", "Settings", "Sessions"};
        Class<?>[] screens = {StatisticsListFragment.class, SkillpoolFragment.class, SettingsFragment.class, de.selbelia.morpheuscomp.ui.fragment.SessionsFragment.class};
        // Clicking (i + 1) % 4 visits positions 1, 2 and 3, then 0. So names and screens list
        // positions 1 to 3 first, and Sessions at position 0 last.
        for (int i = 0; i < 4; i++) {
            shadowOf(drawer).performItemClick((i + 1) % 4);
            assertEquals(names[i], title(main));
            assertTrue(screens[i].isInstance(shown(main, R.id.container)));
        }
    }

    @Test
    public void sessionLists() throws Exception {
        signedIn();
        // With no session the minimal list shows. Once sessions exist, a fresh MainActivity shows
        // the full list.
        assertTrue(shown(openMain(), R.id.session_list_container) instanceof SessionListMinimalFragment);
        session("New one");
        session("Running one", "completed", "inProgress");
        MainActivity main = openMain();
        assertTrue(shown(main, R.id.session_list_container) instanceof SessionListFullFragment);
        assertEquals(List.of("0", "1 Running one", "5", "8", "6 New one"), rows(main));
        session("Storm of 2026 (2)");
        // A name ending in (2) that already exists comes back ending in (3): the number is raised,
        // not a second suffix added.
        assertEquals("Storm of 2026 (3)", de.selbelia.morpheuscomp.util.FileUtil.addSessionNumberIfDuplicate(realmDB, "Storm of 2026 (2)"));
    }

    @Test
    public void leavingTheEmptyListAtOnce() {
        signedIn();
        // The activity is torn down right after setup, before idle runs any delayed work.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        // the menu button's delayed reveal finds no screen, and is left out
        idle(1000);
    }

    @Test
    public void importAnAudioFile() throws Exception {
        signedIn();
        // Lets the importer read the copied file's type as audio/mp4.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("m4a", "audio/mp4");
        Uri uri = Uri.fromFile(audio("one-second.m4a", new File(app.getCacheDir(), "song.m4a")));
        // The retriever shadow reports 1000 ms for this uri, which the second import stores as the
        // length 00:00:01.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, uri), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        MainActivity main = openMain();
        main.findViewById(R.id.fab_import).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // A picked .txt file is refused with the not_an_audio_file dialog. No session comes of it,
        // as the rows after the next result show.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "notes.txt"))));
        assertEquals(app.getString(R.string.not_an_audio_file), ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        await(() -> shown(main, R.id.session_list_container) instanceof SessionListFullFragment);
        String first = realmDB.findAllSessions(realmDB.openRealmSession()).get(0).getSessionName();
        assertEquals(List.of("2", "3 " + first), rows(main));

        main.findViewById(R.id.fab_import).performClick();
        // Picking the same file again makes a second session. The wait ends when the progress bar
        // is hidden.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        await(() -> main.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        RealmSession imported = realmDB.findAllSessions(realmDB.openRealmSession()).get(1);
        assertEquals("00:00:01", imported.getLength());
        assertEquals(List.of("2", "3 " + first, "3 " + imported.getSessionName()), rows(main));
    }

    @Test
    public void recordASession() throws Exception {
        signedIn();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMain();
        main.findViewById(R.id.fab_record).performClick();
        RecordSessionActivity activity = open(shadowOf(main).getNextStartedActivity());
        // The recorder is read from the activity's field. The shadow recorder writes no data, so a
        // real audio file is put at its output path.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "myAudioRecorder");
        audio("one-second.m4a", new File(shadowOf(recorder).getOutputPath()));
        // Records over a second before the first stop, as the length check below needs.
        Thread.sleep(1100);
        activity.findViewById(R.id.stop_button).performClick();
        // The neutral choice keeps recording a second segment. The stop after it asks again, and
        // the positive choice saves and finishes.
        press(latestDialog(), AlertDialog.BUTTON_NEUTRAL);
        activity.findViewById(R.id.stop_button).performClick();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);

        assertTrue(activity.isFinishing());
        RealmSession saved = realmDB.findAllSessions(realmDB.openRealmSession()).get(0);
        assertEquals("Recorded", saved.getImportedOrRecorded());
        // both segments count, the first one over a second
        assertTrue(saved.getLength(), saved.getLength().matches("00:00:0[1-9]"));
        // The saved file lies in the external files dir under the stored name and is not empty.
        assertTrue(new File(activity.getExternalFilesDir(null), saved.getFile()).length() > 0);
    }

    @Test
    public void sessionInfoDeleteAndDiscard() throws Exception {
        signedIn();
        String running = session("Running", "completed", "inProgress");
        session("Done", "completed");
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);
        assertEquals(List.of("0", "1 Running", "5", "9", "6 Done"), rows(main));

        list.getAdapter().getView(1, null, list).findViewById(R.id.info_button).performClick();
        // Position 1 of the info dialog's list is the second of Running's two exposures.
        assertEquals("Exposure 2", latestDialog().getListView().getAdapter().getItem(1));
        latestDialog().dismiss();

        // A long click at position 4, once confirmed, deletes the Done session.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("0", "1 Running"), rows(main));

        // Confirming on Running discards its open exposure and keeps the completed one. One
        // exposure remains, and the row changes.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("4", "3 Running"), rows(main));
        assertEquals(1, realmDB.findAllExposuresOfSession(realmDB.openRealmSession(), running).size());
    }

    private Intent answerAll(ExposureEvaluationActivity evaluation) throws Exception {
        // Makes one pass per question. The pager adapter marks only its current page menu-visible,
        // so only that page is rated 50. The 600 ms idle lets the screen move to the next page or,
        // after the last, start the next activity.
        for (int page = 0; page < evaluation.questions.size(); page++) {
            for (androidx.fragment.app.Fragment f : evaluation.getSupportFragmentManager().getFragments()) {
                if (f.isMenuVisible()) {
                    rate(f.getView(), R.id.session_evaluation_slider, 50);
                }
            }
            idle(600);
        }
        return nextStarted(evaluation);
    }

    @Test
    public void exposureFromPreToPostEvaluation() throws Exception {
        signedIn();
        String id = session("Storm");
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.fragment_sessions_full_list)).performItemClick(1);
        ExposureEvaluationActivity pre = open(shadowOf(main).getNextStartedActivity());
        // There are 18 questions, and their answers are stored on the session's newest exposure
        // when the pre evaluation ends.
        assertEquals(18, pre.questions.size());
        ExposureActivity exposure = open(answerAll(pre));
        assertEquals(18, latest(id).getPreEvaluations().size());

        // The first rating on the playback screen starts playback of the 3000 ms file. Idling 3100
        // ms plays it to its end, which starts the post evaluation.
        rate(exposure.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 20);
        assertTrue(shown(exposure, R.id.session_playback_container) instanceof ExposureFragment);
        assertEquals("Storm", ((TextView) exposure.findViewById(R.id.session_playback_title)).getText().toString());
        idle(3100);
        ExposureEvaluationActivity post = open(nextStarted(exposure));
        assertEquals("POST", post.getIntent().getStringExtra("session_evaluation_type"));
        ExposureFinishedActivity finished = open(answerAll(post));
        // Answering the post evaluation completes the exposure.
        assertEquals("completed", latest(id).getStatus());
        finished.findViewById(R.id.session_finished_ok).performClick();
        assertEquals(List.of("4", "3 Storm"), rows(openMain()));
    }

    @Test
    public void abortPreEvaluationAndResume() throws Exception {
        signedIn();
        String id = session("Storm", "inProgress");
        // A PRE evaluation for the session's open exposure.
        Intent intent = new Intent(app, ExposureEvaluationActivity.class).putExtra("session_id", id).putExtra("session_evaluation_type", "PRE");
        // rotated: the system recreates the screen and its question pages
        ExposureEvaluationActivity evaluation = Robolectric.buildActivity(ExposureEvaluationActivity.class, intent).setup().recreate().get();
        assertEquals(app.getString(R.string.emotion0), ((TextView) evaluation.findViewById(R.id.session_evaluation_question)).getText().toString());
        // Leaving the pre evaluation and confirming removes the open exposure.
        evaluation.onBackPressed();
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertNull(latest(id));

        // A fresh exposure with playtime 1234. Clicking the session in the list resumes from that
        // playtime.
        realmDB.createExposure(id);
        realmDB.updateExposurePlaytime(1234, id);
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.fragment_sessions_full_list)).performItemClick(1);
        assertEquals(1234, shadowOf(main).getNextStartedActivity().getIntExtra("session_playtime", -1));
    }

    @Test
    public void aHighRatingOffersSkills() throws Exception {
        signedIn();
        String id = session("Storm", "inProgress");
        // Playback starts at playtime 0.
        ExposureActivity exposure = Robolectric.buildActivity(ExposureActivity.class, ExposureActivity.getStartIntent(app, id, 0)).setup().get();
        // A rating of 85 is stored and leads to the skill offer, where tests that rate 30 keep the
        // playback screen. play_skill_now then starts the skill activity.
        rate(exposure.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 85);
        assertEquals(85, latest(id).getIterativeEvaluations().get(0).getValue());
        assertTrue(shown(exposure, R.id.session_playback_container) instanceof ConfirmSkillsLaunchFragment);
        exposure.findViewById(R.id.play_skill_now).performClick();
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(exposure).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSkillButtonStartsOneSkill() throws Exception {
        signedIn();
        String id = session("Storm", "inProgress");
        ActivityController<ExposureActivity> controller = Robolectric.buildActivity(ExposureActivity.class, ExposureActivity.getStartIntent(app, id, 0)).setup();
        ExposureActivity exposure = controller.get();
        View container = exposure.findViewById(R.id.session_playback_container);
        // The rating starts playback. After 1000 ms the skills button hands the playtime, within
        // 20 ms, to the next screen in the container.
        rate(container, R.id.iterative_evaluation_scale, 30);
        idle(1000);
        exposure.findViewById(R.id.session_playback_skillsButton).performClick();
        assertEquals(1000, shown(exposure, R.id.session_playback_container).getArguments().getInt("session_playtime"), 20);
        // Rating on that screen starts one skill.
        rate(container, R.id.iterative_evaluation_scale, 30);
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(exposure).getNextStartedActivity().getComponent().getClassName());

        // Back from the skill, a rating returns to playback instead of starting another skill.
        controller.pause().stop().restart().start().resume();
        rate(container, R.id.iterative_evaluation_scale, 30);
        assertTrue(shown(exposure, R.id.session_playback_container) instanceof ExposureFragment);
    }

    @Test
    public void pausedPlayback() throws Exception {
        signedIn();
        String id = session("Storm", "inProgress");
        // debug mode asks every 4 s of playing
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debugMode", true).commit();
        ActivityController<ExposureActivity> controller = Robolectric.buildActivity(ExposureActivity.class, ExposureActivity.getStartIntent(app, id, 0)).setup();
        ExposureActivity exposure = controller.get();
        View container = exposure.findViewById(R.id.session_playback_container);
        rate(container, R.id.iterative_evaluation_scale, 30);
        // Plays two stretches of 1.2 s, each ended by pause and play, then 2.2 s more: 4.6 s of
        // playing in all. No single stretch reaches 4 s, so the question shows only if played time
        // adds up across pauses.
        for (int segment = 0; segment < 2; segment++) {
            Thread.sleep(1200);
            exposure.findViewById(R.id.session_playback_pauseButton).performClick();
            exposure.findViewById(R.id.session_playback_playButton).performClick();
        }
        Thread.sleep(2200);
        idle(0);
        assertTrue(shown(exposure, R.id.session_playback_container) instanceof IterativeEvaluationFragment);

        // paused, left and come back to: the player is let go, the screen stays and asks again
        List<MediaPlayer> players = new ArrayList<>();
        // Records players made from here on; get(0) below fails unless the rating creates one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        rate(container, R.id.iterative_evaluation_scale, 30);
        exposure.findViewById(R.id.session_playback_pauseButton).performClick();
        controller.pause().stop();
        // Stopping the activity releases that player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        // Coming back leaves the activity open with the question still showing.
        controller.restart().start().resume();
        assertFalse(exposure.isFinishing());
        assertTrue(shown(exposure, R.id.session_playback_container) instanceof IterativeEvaluationFragment);
    }

    @Test
    public void stimulationDetonation() throws Exception {
        signedIn();
        String id = session("Storm", "inProgress");
        // With the threshold at "1", an exposure started at playtime 600 goes straight to
        // stimulation detonation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("dissociationThreshold", "1").commit();
        ExposureActivity exposure = Robolectric.buildActivity(ExposureActivity.class, ExposureActivity.getStartIntent(app, id, 600)).setup().get();
        Intent sd = nextStarted(exposure);
        assertEquals(StimulationDetonationActivity.class.getName(), sd.getComponent().getClassName());

        StimulationDetonationActivity detonated = open(sd);
        assertEquals(View.VISIBLE, detonated.findViewById(R.id.continue_exposure).getVisibility());
        View blackScreen = detonated.findViewById(R.id.black_screen);
        // Waits for the black screen's background to turn white.
        await(() -> ((ColorDrawable) blackScreen.getBackground()).getColor() == Color.WHITE);
        detonated.findViewById(R.id.play_skill_now).performClick();
        shown(detonated, R.id.stimulation_detonation_layout);
        // After play_skill_now, a rating in that layout brings up the skill pool.
        rate(detonated.findViewById(R.id.stimulation_detonation_layout), R.id.iterative_evaluation_scale, 30);
        assertTrue(shown(detonated, R.id.stimulation_detonation_layout) instanceof SkillpoolFragment);

        // last, as Robolectric runs a finished screen's slide on when the looper idles
        StimulationDetonationActivity stillHere = Robolectric.buildActivity(StimulationDetonationActivity.class, sd).create().start().resume().get();
        stillHere.findViewById(R.id.i_am_still_here).performClick();
        assertEquals(600, shadowOf(stillHere).getNextStartedActivity().getIntExtra("session_playtime", -1));
    }

    @Test
    public void statistics() throws Exception {
        signedIn();
        // Seeds one completed exposure: pre 20, post 10 and iterative 50.
        String id = session("Storm");
        realmDB.createExposure(id);
        realmDB.createExposureEvaluation(ExposureEvaluationType.PRE, new HashMap<>(Map.of("emotion0", 20)), id);
        realmDB.createExposureEvaluation(ExposureEvaluationType.POST, new HashMap<>(Map.of("emotion0", 10)), id);
        realmDB.createIterativeEvaluation(50, id);
        realmDB.updateExposureCompleted(id);
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(1);
        shown(main, R.id.container);

        View screen = main.getWindow().getDecorView();
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_sessions)).getText().toString());
        // The stress level is the single iterative answer, 50. Burden's average is (20 + 10) / 2 =
        // 15.0.
        assertEquals("50", ((TextView) screen.findViewById(R.id.stress_level_text)).getText().toString());
        View burden = ((LinearLayout) screen.findViewById(R.id.llEmotions)).getChildAt(0);
        assertEquals("Avg: 15.0", ((TextView) burden.findViewById(R.id.txtAvg)).getText().toString());
        // a new user here is pro: no banner
        assertEquals(View.GONE, screen.findViewById(R.id.buy_pro).getVisibility());
    }

    @Test
    public void skillPoolAndReturnFromASkill() throws Exception {
        signedIn();
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(2);
        shown(main, R.id.container);
        GridView grid = main.findViewById(R.id.gridView1);
        assertEquals(12, grid.getAdapter().getCount());
        // Position 7 of the grid is BubblePop, started with the default duration of 15.
        grid.getOnItemClickListener().onItemClick(grid, grid.getAdapter().getView(7, null, grid), 7, 7);
        Intent skill = shadowOf(main).getNextStartedActivity();
        assertEquals("BubblePop", skill.getStringExtra("SKILL_NAME"));
        assertEquals(15, skill.getIntExtra("SKILL_DURATION", -1));

        UnityPlayerNativeActivity unity = open(skill);
        // The player receives the scene name and this app's package name.
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(log -> log.msg.equals("SkillManager.OpenScene(BubblePop)")));
        assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().anyMatch(log -> log.msg.equals("SkillManager.SetAndroidPackageString(de.selbelia.morpheuscomp)")));
        unity.getSharedPreferences("TemporaryPlaybackStorage", Context.MODE_PRIVATE).edit()
                .putString("session_id", "s1").putInt("session_playtime", 900).commit();
        // With a playback stored, ending the skill resumes the exposure at its stored playtime,
        // 900.
        SkillHelper.EndSkill(unity, "2");
        idle(0);
        assertEquals(900, shadowOf(unity).getNextStartedActivity().getIntExtra("session_playtime", -1));
        SkillHelper.TriggerStimulationDetonation(unity);
        assertEquals(StimulationDetonationActivity.class.getName(), shadowOf(unity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settings() {
        signedIn();
        MainActivity main = openMain();
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(3);
        PreferenceFragment settings = (PreferenceFragment) shown(main, R.id.container);
        assertEquals("15 min", settings.findPreference("samplingIntervalSlider").getSummary());
        // A stored 0 on the skill duration slider still starts a skill of 5.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putFloat("skillDurationSlider", 0f).commit();
        main.onSkillSelected("Countdown");
        assertEquals(5, shadowOf(main).getNextStartedActivity().getIntExtra("SKILL_DURATION", -1));

        // Built on its own, the settings activity stays open.
        SettingsActivity empty = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(empty.isFinishing());
    }

    @Test
    public void howLongAgoCountsMonths() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View row = activity.getLayoutInflater().inflate(R.layout.row_sessions, null);
        MoMoListAdapterViewModel viewModel = new MoMoListAdapterViewModel(row, activity);
        // the first of the month two months back
        Calendar created = Calendar.getInstance();
        // days is the count of days since the first of this month, and created becomes the first
        // of the month two months back. Setting the day to 1 before going back keeps add() from
        // clamping a day such as 31 into a shorter month.
        int days = created.get(Calendar.DAY_OF_MONTH) - 1;
        created.set(Calendar.DAY_OF_MONTH, 1);
        created.add(Calendar.MONTH, -2);
        // Noon on that day, in the year-month-day_HHmmss shape the row reads. Locale.ROOT keeps
        // the digits ASCII.
        String date = String.format(Locale.ROOT, "%tY-%<tm-%<td_120000", created);
        viewModel.populateFrom(new SessionListElement("s", "id", "00:00:10", date, "Recorded", 0, 3));

        // On day 5 of a month, days is 4 and the text starts "Recorded 2 months 4 days ago. ". On
        // day 1 there is no days part, and on day 2 it reads "1 day".
        String expected = "Recorded 2 months " + (days == 0 ? "" : days == 1 ? "1 day " : days + " days ") + "ago";
        assertTrue(((TextView) row.findViewById(R.id.session_subtitle)).getText().toString().startsWith(expected + ". "));
    }
}
