/*
 * Tests the exposure flow of the morpheus app: the PRE questionnaire, playback with its repeated
 * stress ratings, pausing and leaving, the POST questionnaire, skills for pro users, the
 * stimulation detonation screen, and the RealmDB writes behind them. Before each test a user is
 * created and made the tenant, one session named Storm is added with a short real audio file, the
 * media framework reports 3 s for any source, and each MediaPlayer created is collected in
 * players. Tests drive screens through the AppTest helpers, advancing the main looper's clock with
 * idle, and check both the views and the records read back through latest().
 */
package de.selbelia.morpheus;

import static de.selbelia.morpheus.MainScreenTest.openMain;
import static de.selbelia.morpheus.MainScreenTest.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.selbelia.AppTest;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.ExposureEvaluationType;
import de.selbelia.morpheus.data.model.realm.RealmEvaluation;
import de.selbelia.morpheus.data.model.realm.RealmExposure;
import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.activity.ExposureEvaluationActivity;
import de.selbelia.morpheus.ui.activity.ExposureFinishedActivity;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.StimulationDetonationActivity;
import de.selbelia.morpheus.ui.activity.UnityPlayerNativeActivity;
import de.selbelia.morpheus.ui.dialog.SelectInProgressExposureDialog;
import de.selbelia.morpheus.ui.fragment.ConfirmSkillsLaunchFragment;
import de.selbelia.morpheus.ui.fragment.ExposureFragment;
import de.selbelia.morpheus.ui.fragment.IterativeEvaluationFragment;
import de.selbelia.morpheus.ui.fragment.SkillpoolFragment;
import de.selbelia.morpheuscomp.util.Utils;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The app's Realm store is reused across tests, so each test sets up its own user and session in
 * signedInWithASession.
 */
public class ExposureTest extends AppTest {
    /**
     * Taken from the running application, so records written here are the ones the screens read.
     */
    private RealmDB realmDB;
    /**
     * Id of the Storm session; most intents and records in these tests refer to it.
     */
    private String sessionId;
    /**
     * Filled in creation order by the create listener, so players.get(0) is the first player made
     * in a test.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void signedInWithASession() throws Exception {
        MoMoApplication app = (MoMoApplication) RuntimeEnvironment.getApplication();
        realmDB = app.getRealmDB();
        // The same address becomes the tenant, and exposureAndEvaluationWrites expects it as the
        // user of an iterative evaluation.
        realmDB.createUser("me@example.org", "secret1");
        realmDB.setTenant("me@example.org");
        sessionId = session(realmDB, "Storm");
        // Storm.mp4 is placed in the app's external files directory, next to the session named
        // Storm; its real length does not matter since the media info says 3 s.
        audio("two-seconds.m4a", new File(app.getExternalFilesDir(null), "Storm.mp4"));
        // the host's media framework: every sound lasts 3 s
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Robolectric calls the listener for each MediaPlayer the app creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /**
     * Opens a realm session on each call so every check reads current data; it returns null while
     * the session has no exposure.
     */
    private RealmExposure latest() {
        return realmDB.findLatestExposure(realmDB.openRealmSession(), sessionId);
    }

    /**
     * Builds key to value from evaluation records; with a repeated key the later record wins, and
     * iterative ratings carry the key "".
     */
    private static Map<String, Integer> answers(List<RealmEvaluation> evaluations) {
        Map<String, Integer> answers = new HashMap<>();
        for (RealmEvaluation evaluation : evaluations) {
            answers.put(evaluation.getKey(), evaluation.getValue());
        }
        return answers;
    }

    /** Answers every page of the questionnaire with 10, 11, 12, ...; returns the next screen. */
    private Intent answerAll(ExposureEvaluationActivity evaluation, int pages) throws Exception {
        // The questionnaire's page count must equal pages: 18 for PRE, 19 for POST in these tests.
        assertEquals(pages, evaluation.questions.size());
        for (int page = 0; page < pages; page++) {
            androidx.fragment.app.Fragment shown = null;
            // The page on screen is taken to be the last fragment whose menu is visible.
            for (androidx.fragment.app.Fragment f : evaluation.getSupportFragmentManager().getFragments()) {
                if (f.isMenuVisible()) {
                    shown = f;
                }
            }
            String question = evaluation.questions.get(page);
            // Each question is the name of a string resource, looked up by name to compare with
            // the text shown.
            int text = evaluation.getResources().getIdentifier(question, "string", evaluation.getPackageName());
            assertEquals(evaluation.getString(text), ((TextView) shown.getView().findViewById(R.id.session_evaluation_question)).getText().toString());
            assertNotNull(((android.widget.ImageView) shown.getView().findViewById(R.id.session_evaluation_emotion_icon)).getDrawable());
            // Page n is rated 10 + n, so with 18 pages the last one, intrusion, gets 27.
            rate(shown.getView(), R.id.session_evaluation_slider, 10 + page);
            // 600 ms of looper time let the questionnaire's delayed move to the next page run
            // before the next rating.
            idle(600);
        }
        // After the last page the questionnaire starts the next screen, which is waited for.
        return nextStarted(evaluation);
    }

    /**
     * type is the evaluation type as a string, PRE or POST.
     */
    private ExposureEvaluationActivity evaluation(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExposureEvaluationActivity.class)
                .putExtra("session_id", sessionId).putExtra("session_evaluation_type", type);
        return Robolectric.buildActivity(ExposureEvaluationActivity.class, intent).setup().get();
    }

    /**
     * playtime is the playback start position in milliseconds: playing(2000) reaches the 3000 ms
     * end after 1500 ms more.
     */
    private ActivityController<ExposureActivity> exposureController(int playtime) {
        return Robolectric.buildActivity(ExposureActivity.class, ExposureActivity.getStartIntent(
                RuntimeEnvironment.getApplication(), sessionId, playtime)).setup();
    }

    private ExposureActivity exposure(int playtime) {
        return exposureController(playtime).get();
    }

    /** The exposure screen after its first stress rating, playing. */
    private ExposureActivity playing(int playtime) {
        ExposureActivity activity = exposure(playtime);
        // An exposure opens on the stress rating, and a rating of 30 moves the container to
        // playback.
        assertTrue(shown(activity, R.id.session_playback_container) instanceof IterativeEvaluationFragment);
        rate(activity.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 30);
        assertTrue(shown(activity, R.id.session_playback_container) instanceof ExposureFragment);
        return activity;
    }

    /**
     * Opening a session runs the PRE questionnaire before playback starts at 0.
     */
    @Test
    public void startAnExposureWithThePreEvaluation() throws Exception {
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);
        // Position 1 is the Storm row of the session list.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("PRE", next.getStringExtra("session_evaluation_type"));
        // The click alone has already created an exposure in progress and counted one listen.
        assertEquals("inProgress", latest().getStatus());
        assertEquals(1, realmDB.getSession(realmDB.openRealmSession(), sessionId).getListens());

        ExposureEvaluationActivity evaluation = open(next);
        Intent exposure = answerAll(evaluation, 18);
        assertEquals(ExposureActivity.class.getName(), exposure.getComponent().getClassName());
        // After PRE, playback starts from the beginning.
        assertEquals(0, exposure.getIntExtra("session_playtime", -1));
        assertTrue(evaluation.isFinishing());
        Map<String, Integer> answers = answers(latest().getPreEvaluations());
        assertEquals(18, answers.size());
        assertEquals(Integer.valueOf(10), answers.get("emotion0"));
        assertEquals(Integer.valueOf(27), answers.get("intrusion"));
        assertTrue(latest().getPostEvaluations().isEmpty());
    }

    @Test
    public void abortThePreEvaluation() throws Exception {
        // An exposure exists first, so after the abort latest() shows it was deleted.
        realmDB.createExposure(sessionId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExposureEvaluationActivity.class)
                .putExtra("session_id", sessionId).putExtra("session_evaluation_type", "PRE");
        // rotated: the system recreates the screen and its question pages
        ExposureEvaluationActivity evaluation = Robolectric.buildActivity(ExposureEvaluationActivity.class, intent).setup().recreate().get();
        // After the recreation the first page still shows the first question, emotion0.
        assertEquals(evaluation.getString(R.string.emotion0), ((TextView) evaluation.findViewById(R.id.session_evaluation_question)).getText().toString());
        evaluation.onBackPressed();
        AlertDialog dialog = latestDialog();
        assertEquals(evaluation.getString(R.string.abort_evaluation), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        // Confirming the abort returns to the main screen and removes the exposure.
        press(dialog, AlertDialog.BUTTON_POSITIVE);

        assertEquals(MainActivity.class.getName(), nextStarted(evaluation).getComponent().getClassName());
        assertNull(latest());
    }

    @Test
    public void playback() throws Exception {
        realmDB.createExposure(sessionId);
        ExposureActivity activity = playing(0);
        assertEquals("Storm", ((TextView) activity.findViewById(R.id.session_playback_title)).getText().toString());
        // After 1050 ms of the 3000 ms sound the time reads 0:01 / 0:03.
        idle(1050);
        assertEquals("0:01 / 0:03", ((TextView) activity.findViewById(R.id.session_time_textview)).getText().toString());
        // 3725000 ms is 3725 s, which is 1 h and 125 s, that is 1 h 2 min 5 s, shown as 1:02:05.
        assertEquals("1:02:05", Utils.millisecondsToMinutes(3725000));
        assertEquals(1050, ((ProgressBar) activity.findViewById(R.id.session_playback_seekBar)).getProgress(), 20);
        // The played position is saved while playing, within 20 ms.
        assertEquals(1050, latest().getPlaytime(), 20);

        activity.findViewById(R.id.session_playback_pauseButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.session_playback_playButtonLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.session_playback_pauseButtonLayout).getVisibility());
        // While paused, a further 1000 ms leave the saved position unchanged.
        idle(1000);
        assertEquals(1050, latest().getPlaytime(), 20);
        activity.findViewById(R.id.session_playback_playButton).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.session_playback_pauseButtonLayout).getVisibility());
        idle(500);
        activity.findViewById(R.id.session_playback_back_button).performClick();

        // 1050 ms before the pause plus 500 ms after playing again give 1550, saved when the back
        // button leaves.
        assertEquals(1550, latest().getPlaytime(), 50);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pausesCountTowardsTheEvaluationInterval() throws Exception {
        // debug mode asks every 4 s of playing
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("debugMode", true).commit();
        realmDB.createExposure(sessionId);
        ExposureActivity activity = playing(0);
        // Two segments of 1200 ms with a pause and play after each, then 2200 ms more: 4600 ms in
        // all, over the 4 s interval.
        for (int segment = 0; segment < 2; segment++) {
            Thread.sleep(1200);
            activity.findViewById(R.id.session_playback_pauseButton).performClick();
            activity.findViewById(R.id.session_playback_playButton).performClick();
        }
        Thread.sleep(2200);
        idle(0);
        // The rating appears although no stretch between pauses reached 4 s, so paused stretches
        // were not counted from zero.
        assertTrue(shown(activity, R.id.session_playback_container) instanceof IterativeEvaluationFragment);
    }

    @Test
    public void leaveAndReturnToAPausedExposure() throws Exception {
        realmDB.createExposure(sessionId);
        ActivityController<ExposureActivity> controller = exposureController(0);
        ExposureActivity activity = controller.get();
        // The first stress rating is given directly, then 500 ms of playback before the pause.
        rate(activity.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 30);
        idle(500);
        activity.findViewById(R.id.session_playback_pauseButton).performClick();
        controller.pause().stop();
        // Stopping the screen released the first player, which is now in END state.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());

        controller.restart().start().resume();
        assertFalse(activity.isFinishing());
        // Coming back shows the stress rating again before playback goes on.
        assertTrue(shown(activity, R.id.session_playback_container) instanceof IterativeEvaluationFragment);
        rate(activity.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 30);
        assertTrue(shown(activity, R.id.session_playback_container) instanceof ExposureFragment);
        idle(30);
        // 500 ms played before leaving plus 30 ms after the new rating give about 530.
        assertEquals(530, latest().getPlaytime(), 50);
    }

    @Test
    public void playbackToTheEndOpensThePostEvaluation() throws Exception {
        realmDB.createExposure(sessionId);
        // Starting at 2000 ms, 1500 ms more pass the 3000 ms end of the sound.
        ExposureActivity activity = playing(2000);
        idle(1500);
        Intent post = nextStarted(activity);
        assertEquals(ExposureEvaluationActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("POST", post.getStringExtra("session_evaluation_type"));
        assertTrue(latest().getTimeStampFinished() > 0);
        // The saved position is exactly the sound's length, 3000 ms.
        assertEquals(3000, latest().getPlaytime());
    }

    @Test
    public void postEvaluationCompletesTheExposure() throws Exception {
        realmDB.createExposure(sessionId);
        // Page 1 is emotion1 and gets 11; page 11 is emotion10_post and gets 21.
        Intent finished = answerAll(evaluation("POST"), 19);
        assertEquals(ExposureFinishedActivity.class.getName(), finished.getComponent().getClassName());
        Map<String, Integer> answers = answers(latest().getPostEvaluations());
        assertEquals(Integer.valueOf(11), answers.get("emotion1"));
        assertEquals(Integer.valueOf(21), answers.get("emotion10_post"));
        assertEquals("completed", latest().getStatus());

        ExposureFinishedActivity screen = open(finished);
        // The finished screen shows session info disabled, and OK leads back to the main screen.
        assertFalse(screen.findViewById(R.id.session_finished_session_info).isEnabled());
        screen.findViewById(R.id.session_finished_ok).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The completed session now lists as rows 4 and 3 Storm, unlike the rows of a session in
        // progress.
        assertEquals(List.of("4", "3 Storm"), rows(openMain()));
    }

    @Test
    public void iterativeEvaluationOfAProUserOffersSkills() throws Exception {
        realmDB.makeCurrentUserPro();
        realmDB.createExposure(sessionId);
        // A pro user starting at 1200 ms rates 80, which is at or above the skills threshold.
        ExposureActivity activity = exposure(1200);
        rate(activity.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 80);

        // The rating is stored as the exposure's only iterative evaluation.
        assertEquals(List.of(80), List.copyOf(answers(latest().getIterativeEvaluations()).values()));
        assertTrue(shown(activity, R.id.session_playback_container) instanceof ConfirmSkillsLaunchFragment);
        activity.findViewById(R.id.continue_exposure).performClick();
        assertTrue(shown(activity, R.id.session_playback_container) instanceof ExposureFragment);
        idle(30);
        // Continuing resumes from about 1200 ms rather than from the start.
        assertEquals(1200, latest().getPlaytime(), 50);
    }

    @Test
    public void theSkillButtonOfAProUserStartsOneSkill() throws Exception {
        realmDB.makeCurrentUserPro();
        realmDB.createExposure(sessionId);
        ActivityController<ExposureActivity> controller = exposureController(0);
        ExposureActivity activity = controller.get();
        View container = activity.findViewById(R.id.session_playback_container);
        rate(container, R.id.iterative_evaluation_scale, 30);
        idle(1000);
        // The skill button hands the current position, about 1000 ms, to the rating fragment it
        // shows.
        activity.findViewById(R.id.session_playback_skillsButton).performClick();
        assertEquals(1000, shown(activity, R.id.session_playback_container).getArguments().getInt("session_playtime"), 20);
        rate(container, R.id.iterative_evaluation_scale, 30);
        // After the skill button, even a rating of 30 starts a skill, unlike
        // routingAfterAnIterativeRating, where a low rating keeps playing.
        assertEquals(UnityPlayerNativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // back from the skill, the next rating continues the playback
        controller.pause().stop().restart().start().resume();
        rate(container, R.id.iterative_evaluation_scale, 30);
        assertTrue(shown(activity, R.id.session_playback_container) instanceof ExposureFragment);
        // Back from the skill, the rating goes to playback and starts no second skill.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void routingAfterAnIterativeRating() throws Exception {
        realmDB.createExposure(sessionId);
        ExposureActivity nonPro = exposure(0);
        // A non-pro user goes back to playback even at 95.
        rate(nonPro.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 95);
        assertTrue(shown(nonPro, R.id.session_playback_container) instanceof ExposureFragment);

        realmDB.makeCurrentUserPro();
        ExposureActivity low = exposure(0);
        // For a pro user 69 still continues playback, while 70 below offers skills: the threshold
        // lies between them.
        rate(low.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 69);
        assertTrue(shown(low, R.id.session_playback_container) instanceof ExposureFragment);

        ExposureActivity high = exposure(0);
        rate(high.findViewById(R.id.session_playback_container), R.id.iterative_evaluation_scale, 70);
        assertTrue(shown(high, R.id.session_playback_container) instanceof ConfirmSkillsLaunchFragment);
        high.findViewById(R.id.play_skill_now).performClick();
        Intent skill = shadowOf(high).getNextStartedActivity();
        assertEquals(UnityPlayerNativeActivity.class.getName(), skill.getComponent().getClassName());
        // The started skill is one of those the skill pool lists.
        assertTrue(List.of(SkillpoolFragment.getSkills()).contains(skill.getStringExtra("SKILL_NAME")));
        // All three ratings, from the three screens, land on the same latest exposure.
        assertEquals(3, latest().getIterativeEvaluations().size());
    }

    @Test
    public void stimulationDetonation() throws Exception {
        realmDB.createExposure(sessionId);
        // The dissociation threshold is stored as the string "1".
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("dissociationThreshold", "1").commit();
        // With no rating given, the threshold runs out and the detonation screen starts on its
        // own.
        ExposureActivity activity = exposure(700);
        // the rating is left untouched for the threshold
        Intent sd = nextStarted(activity);
        assertEquals(StimulationDetonationActivity.class.getName(), sd.getComponent().getClassName());
        assertTrue(sd.getBooleanExtra("from_stress_evaluation", false));

        StimulationDetonationActivity detonated = open(sd);
        // Opened from a stress evaluation, the three choices show and i_am_still_here stays
        // hidden.
        for (int id : new int[]{R.id.play_skill_now, R.id.abort_exposure, R.id.continue_exposure}) {
            assertEquals(View.VISIBLE, detonated.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, detonated.findViewById(R.id.i_am_still_here).getVisibility());
        View blackScreen = detonated.findViewById(R.id.black_screen);
        // The black screen flashes: first white, then black again.
        await(() -> ((ColorDrawable) blackScreen.getBackground()).getColor() == Color.WHITE);
        await(() -> ((ColorDrawable) blackScreen.getBackground()).getColor() == Color.BLACK);
        assertTrue(shadowOf((Vibrator) detonated.getSystemService(Vibrator.class)).isVibrating());
        // the intro sound plays, then the sinus tone on a loop
        assertTrue(players.stream().anyMatch(MediaPlayer::isPlaying));
        // 3100 ms pass the 3000 ms intro, so the looping tone is then playing.
        idle(3100);
        assertTrue(players.stream().anyMatch(player -> player.isPlaying() && player.isLooping()));

        detonated.findViewById(R.id.continue_exposure).performClick();
        assertEquals(ExposureActivity.class.getName(), shadowOf(detonated).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detonated.isFinishing());
        // the flashing ends with the screen
        idle(0);
        int color = ((ColorDrawable) blackScreen.getBackground()).getColor();
        // Sampled 12 times over 1.2 s, the color no longer changes once the screen is finishing.
        for (int tick = 0; tick < 12; tick++) {
            Thread.sleep(100);
            idle(0);
            assertEquals(color, ((ColorDrawable) blackScreen.getBackground()).getColor());
        }

        // The same intent opens a fresh screen for each choice tested.
        StimulationDetonationActivity aborted = open(sd);
        aborted.findViewById(R.id.abort_exposure).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(aborted).getNextStartedActivity().getComponent().getClassName());

        StimulationDetonationActivity skill = open(sd);
        skill.findViewById(R.id.play_skill_now).performClick();
        assertTrue(shown(skill, R.id.stimulation_detonation_layout) instanceof IterativeEvaluationFragment);
        // Choosing a skill first asks for a rating; 55 is stored and then the skill pool shows.
        rate(skill.findViewById(R.id.stimulation_detonation_layout), R.id.iterative_evaluation_scale, 55);
        assertTrue(shown(skill, R.id.stimulation_detonation_layout) instanceof SkillpoolFragment);
        assertTrue(answers(latest().getIterativeEvaluations()).containsValue(55));

        // shown, before the black screen has slid up (Robolectric runs the slide when the looper idles,
        // so this comes last: a finished screen's slide would run on, as the host's would not)
        StimulationDetonationActivity stillHere = Robolectric.buildActivity(StimulationDetonationActivity.class, sd)
                .create().start().resume().get();
        assertEquals(View.VISIBLE, stillHere.findViewById(R.id.i_am_still_here).getVisibility());
        assertEquals(View.GONE, stillHere.findViewById(R.id.continue_exposure).getVisibility());
        stillHere.findViewById(R.id.i_am_still_here).performClick();
        assertEquals(700, shadowOf(stillHere).getNextStartedActivity().getIntExtra("session_playtime", -1));
        assertTrue(stillHere.isFinishing());
    }

    @Test
    public void resumeAnExposureInProgress() throws Exception {
        // A second session, Rain, is added without an exposure.
        String other = session(realmDB, "Rain");
        realmDB.createExposure(sessionId);
        realmDB.updateExposurePlaytime(1234, sessionId);
        MainActivity main = openMain();
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);
        // With Storm in progress, the list has extra rows around it, and Rain is at position 4.
        assertEquals(List.of("0", "1 Storm", "5", "8", "6 Rain"), rows(main));

        shadowOf(list).performItemClick(1);
        Intent resume = shadowOf(main).getNextStartedActivity();
        assertEquals(ExposureActivity.class.getName(), resume.getComponent().getClassName());
        // A session in progress resumes at its saved 1234 ms, skipping the PRE questionnaire.
        assertEquals(1234, resume.getIntExtra("session_playtime", -1));

        shadowOf(list).performItemClick(4);
        main.getSupportFragmentManager().executePendingTransactions();
        // Opening another session while one is in progress shows a dialog to choose between them.
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof SelectInProgressExposureDialog);
        // The dialog alone creates no exposure for Rain.
        assertNull(realmDB.findLatestExposure(realmDB.openRealmSession(), other));
    }

    @Test
    public void exposureAndEvaluationWrites() {
        assertNull(latest());
        assertFalse(realmDB.isSessionInProgress(sessionId));
        realmDB.createExposure(sessionId);
        String first = latest().getExposureId();
        realmDB.createExposure(sessionId);
        // Each createExposure makes a new exposure with a new id and counts another listen: two
        // here.
        assertTrue(!first.equals(latest().getExposureId()));
        assertEquals(2, realmDB.getSession(realmDB.openRealmSession(), sessionId).getListens());
        assertTrue(realmDB.isSessionInProgress(sessionId));

        realmDB.updateExposurePlaytime(5000, sessionId);
        realmDB.updateExposurePlaybackFinished(9000, sessionId);
        // The finished position, 9000, replaces the earlier 5000.
        assertEquals(9000, latest().getPlaytime());
        assertTrue(latest().getTimeStampFinished() >= latest().getTimeStampStarted());
        Map<String, Integer> answers = new HashMap<>(Map.of("emotion0", 3, "emotion2", 4));
        realmDB.createExposureEvaluation(ExposureEvaluationType.PRE, answers, sessionId);
        realmDB.createExposureEvaluation(ExposureEvaluationType.POST, Map.of("emotion1", 7), sessionId);
        realmDB.createIterativeEvaluation(40, sessionId);
        assertEquals(answers, answers(latest().getPreEvaluations()));
        assertEquals(Map.of("emotion1", 7), answers(latest().getPostEvaluations()));
        // An iterative rating is stored under the key "" with its value, 40.
        assertEquals(Map.of("", 40), answers(latest().getIterativeEvaluations()));
        assertEquals("me@example.org", latest().getIterativeEvaluations().get(0).getUser());
        realmDB.updateExposureCompleted(sessionId);
        assertFalse(realmDB.isSessionInProgress(sessionId));

        // the first exposure is untouched; deleting the latest brings it back
        realmDB.deleteLatestExposureFromSession(sessionId);
        assertEquals(first, latest().getExposureId());
        assertEquals(0, latest().getPlaytime());
        assertTrue(latest().getPreEvaluations().isEmpty());
        Realm realm = realmDB.openRealmSession();
        assertEquals(1, realm.where(RealmExposure.class).findAll().size());
        // The four evaluation records written above, two PRE, one POST and one iterative, stay in
        // the realm.
        assertEquals(4, realm.where(RealmEvaluation.class).findAll().size());
    }

    @Test
    public void slidersToSeconds() {
        // The activity is only constructed; onSkillSelected needs just the preferences here.
        ExposureActivity activity = Robolectric.buildActivity(ExposureActivity.class).get();
        // Each row is slider value, skill duration in seconds, detonation delay; the values fit 5
        // + 20·s and 10 + 60·s rounded, so 0.26 gives 10.2 to 10 and 25.6 to 26.
        float[][] expected = {{0f, 5, 10}, {0.5f, 15, 40}, {1f, 25, 70}, {0.26f, 10, 26}};
        for (float[] row : expected) {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putFloat("skillDurationSlider", row[0]).putFloat("dissociationThresholdSlider", row[0]).commit();
            // Both sliders hold the row's value, and selecting a skill puts both derived values
            // into the skill's intent.
            activity.onSkillSelected("ColorCycle");
            Intent skill = shadowOf(activity).getNextStartedActivity();
            assertEquals((int) row[1], skill.getIntExtra("SKILL_DURATION", -1));
            assertEquals(row[2], skill.getFloatExtra("STIMULATION_DETONATION_DELAY", -1), 0);
        }
    }
}
