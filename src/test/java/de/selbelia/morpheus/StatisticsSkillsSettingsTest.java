/*
 * Robolectric tests of the morpheus app's drawer screens and of coming back from a skill. The
 * @Before step creates a user and makes it the tenant. drawer() opens MainActivity through
 * MainScreenTest.openMain and clicks a drawer entry. exposure() seeds one exposure with pre, post
 * and iterative answers. text() and series() turn views and chart data into strings to compare.
 * The statistics tests trace how counts, averages and chart points come from those answers, and
 * how pro status hides the buy banner. The skill tests follow extras from the pool into the skill
 * activity and back out through SkillHelper. row() and slide() drive slider preferences as a user
 * would.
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

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import de.selbelia.AppTest;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.ExposureEvaluationType;
import de.selbelia.morpheus.ui.activity.ExposureActivity;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.SettingsActivity;
import de.selbelia.morpheus.ui.activity.StimulationDetonationActivity;
import de.selbelia.morpheus.ui.activity.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class StatisticsSkillsSettingsTest extends AppTest {
    private RealmDB realmDB;

    @Before
    public void signedIn() {
        // Every session and exposure made later goes to the tenant set here.
        // statisticsNumbersRoundAndPairPerExposure switches the tenant away and back to add
        // another user's data.
        realmDB = ((MoMoApplication) RuntimeEnvironment.getApplication()).getRealmDB();
        realmDB.createUser("me@example.org", "secret1");
        realmDB.setTenant("me@example.org");
    }

    /** Opens a screen of the drawer: 1 statistics, 2 skill pool, 3 settings. */
    static MainActivity drawer(int position) {
        // openMain and session come from MainScreenTest, and the positions are the drawer list's.
        MainActivity main = openMain();
        ListView drawer = main.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(position);
        // The result is dropped. The call is made so the clicked screen is in the container before
        // a caller looks up its views.
        shown(main, R.id.container);
        return main;
    }

    /** An exposure of the session, with the pre, post and iterative answers given, completed or not. */
    private void exposure(String sessionId, boolean completed, Map<String, Integer> pre, Map<String, Integer> post, int... iterative) {
        // The evaluation calls take only the session id, so they must follow createExposure to
        // land on this exposure. Completing comes last. An exposure left uncompleted is what the
        // statistics tests expect to be left out of the figures.
        realmDB.createExposure(sessionId);
        // Map.of gives an immutable map, so a HashMap copy is passed.
        realmDB.createExposureEvaluation(ExposureEvaluationType.PRE, new HashMap<>(pre), sessionId);
        realmDB.createExposureEvaluation(ExposureEvaluationType.POST, new HashMap<>(post), sessionId);
        for (int value : iterative) {
            realmDB.createIterativeEvaluation(value, sessionId);
        }
        if (completed) {
            realmDB.updateExposureCompleted(sessionId);
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Each data set becomes its label followed by "x:y" pairs cut to int, so a whole chart
     * compares as a list of strings. For example, a Pre set with entries (0, 20) and (1, 40) reads
     * "Pre 0:20 1:40".
     */
    private static List<String> series(LineChart chart) {
        List<String> series = new ArrayList<>();
        for (ILineDataSet set : chart.getData().getDataSets()) {
            StringBuilder entries = new StringBuilder(set.getLabel());
            for (int i = 0; i < set.getEntryCount(); i++) {
                entries.append(" ").append((int) set.getEntryForIndex(i).getX()).append(":").append((int) set.getEntryForIndex(i).getY());
            }
            series.add(entries.toString());
        }
        return series;
    }

    @Test
    public void statistics() {
        // Storm gets two completed exposures and one left open whose answers are all 99. Any 99 in
        // a result would show that unfinished work was counted.
        String storm = session(realmDB, "Storm");
        session(realmDB, "Rain");
        exposure(storm, true, Map.of("emotion0", 20, "emotion2", 30), Map.of("emotion0", 10, "emotion1", 50), 40, 60);
        exposure(storm, true, Map.of("emotion0", 40), Map.of("emotion0", 30), 80);
        exposure(storm, false, Map.of("emotion0", 99), Map.of(), 99);

        MainActivity main = drawer(1);
        // tv_sessions counts completed exposures and tv_recordings counts this user's sessions.
        // Here both are 2: two completed exposures, and the sessions Storm and Rain, Rain having
        // no exposure. In the next test, 3 completed exposures and 1 session give "3" and "1".
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_sessions));
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.tv_recordings));
        // Only iterative answers of completed exposures count: (40 + 60 + 80) / 3 = 60. Counting
        // the open exposure's 99 would give 69.75.
        assertEquals("60", text(main.getWindow().getDecorView(), R.id.stress_level_text));
        LinearLayout rows = main.findViewById(R.id.llEmotions);
        Map<String, View> byTitle = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            byTitle.put(text(rows.getChildAt(i), R.id.txtEmotionName), rows.getChildAt(i));
        }
        // One row per answered emotion: emotion0 is titled Burden, emotion1 Highest burden and
        // emotion2 Fear, as the lookups below show.
        assertEquals(3, byTitle.size());
        View burden = byTitle.get("Burden");
        assertEquals(main.getString(R.string.emotion0), text(burden, R.id.txtEmotionDescription));
        assertNotNull(((ImageView) burden.findViewById(R.id.imgEmotionLogo)).getDrawable());
        // Burden takes the pre and post answers of both completed exposures: 20, 40, 10 and 30.
        // That gives min 10, max 40 and avg 100 / 4 = 25.0.
        assertEquals("Min: 10", text(burden, R.id.txtMin));
        assertEquals("Max: 40", text(burden, R.id.txtMax));
        assertEquals("Avg: 25.0", text(burden, R.id.txtAvg));
        LineChart chart = burden.findViewById(R.id.chart1);
        // x is the exposure's place among completed ones, so both series run over 0 and 1. The
        // first set, Pre, is drawn in momo_cyan.
        assertEquals(List.of("Pre 0:20 1:40", "Post 0:10 1:30"), series(chart));
        assertEquals(main.getColor(R.color.momo_cyan), chart.getData().getDataSets().get(0).getColor());
        // An emotion answered only after, or only before, gets only that series, at x 0 from the
        // first exposure.
        assertEquals(List.of("Post 0:50"), series(byTitle.get("Highest burden").findViewById(R.id.chart1)));
        assertEquals(List.of("Pre 0:30"), series(byTitle.get("Fear").findViewById(R.id.chart1)));

        // not pro: the banner shows, and buying ends unpaid
        View banner = main.findViewById(R.id.buy_pro);
        assertEquals(View.VISIBLE, banner.getVisibility());
        main.findViewById(R.id.buy_pro_button).performClick();
        // Lets the purchase flow's posted work run before the banner and the pro state are checked
        // as unchanged.
        idle(100);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertFalse(realmDB.isUserPro());

        // drawer(1) builds a new MainActivity, so the banner is read on a screen made after the
        // user became pro.
        realmDB.makeCurrentUserPro();
        assertEquals(View.GONE, drawer(1).findViewById(R.id.buy_pro).getVisibility());
    }

    @Test
    public void statisticsNumbersRoundAndPairPerExposure() {
        String storm = session(realmDB, "Storm");
        exposure(storm, true, Map.of("emotion3", 1), Map.of(), 1, 2);
        exposure(storm, true, Map.of(), Map.of("emotion3", 4));
        exposure(storm, true, Map.of("emotion3", 6), Map.of("emotion3", 8), 2);
        // A session of another tenant, which the counts below must not include.
        realmDB.setTenant("other@example.org");
        session(realmDB, "Theirs");
        realmDB.setTenant("me@example.org");

        MainActivity main = drawer(1);
        assertEquals("3", text(main.getWindow().getDecorView(), R.id.tv_sessions));
        // Three completed exposures, one of them with no iterative answers, and one session of
        // this user.
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.tv_recordings));
        // (1 + 2 + 2) / 3 = 1.67
        assertEquals("2", text(main.getWindow().getDecorView(), R.id.stress_level_text));
        View faintness = ((LinearLayout) main.findViewById(R.id.llEmotions)).getChildAt(0);
        // The only answered emotion, emotion3, has answers 1, 4, 6 and 8: 19 / 4 = 4.75, shown
        // with one decimal as 4.8.
        assertEquals("Avg: 4.8", text(faintness, R.id.txtAvg));
        // x is the exposure's place: the second exposure has no pre answer, the first no post answer
        assertEquals(List.of("Pre 0:1 2:6", "Post 1:4 2:8"), series(faintness.findViewById(R.id.chart1)));
    }

    @Test
    public void skillPool() throws Exception {
        // Without pro the skill grid has no adapter, and the buy button leaves the user without
        // pro.
        MainActivity notPro = drawer(2);
        assertEquals(View.VISIBLE, notPro.findViewById(R.id.buy_pro).getVisibility());
        assertNull(((GridView) notPro.findViewById(R.id.gridView1)).getAdapter());
        notPro.findViewById(R.id.buy_pro_button).performClick();
        idle(100);
        assertFalse(realmDB.isUserPro());

        realmDB.makeCurrentUserPro();
        MainActivity main = drawer(2);
        assertEquals(View.GONE, main.findViewById(R.id.buy_pro).getVisibility());
        GridView grid = main.findViewById(R.id.gridView1);
        // With pro the grid lists 12 skills, and position 1 is ColorCycle.
        assertEquals(12, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals("ColorCycle", text(cell, R.id.grid_item_label));
        assertNotNull(((ImageView) cell.findViewById(R.id.grid_item_image)).getDrawable());

        // A playback left over from an exposure. returnFromASkill shows that a stored session_id
        // sends a skipped skill back into that exposure, and starting a skill from the pool is
        // expected to clear it.
        SharedPreferences playback = main.getSharedPreferences("TemporaryPlaybackStorage", Context.MODE_PRIVATE);
        playback.edit().putString("session_id", "s1").putInt("session_playtime", 500).commit();
        grid.getOnItemClickListener().onItemClick(grid, cell, 1, 1);
        assertFalse(playback.contains("session_id"));
        Intent skill = shadowOf(main).getNextStartedActivity();
        assertEquals("ColorCycle", skill.getStringExtra("SKILL_NAME"));
        // 15 and 40 match the default summaries of skillDurationSlider and
        // dissociationThresholdSlider in the settings test, "15 s" and "40 s".
        assertEquals(15, skill.getIntExtra("SKILL_DURATION", -1));
        assertEquals(40f, skill.getFloatExtra("STIMULATION_DETONATION_DELAY", -1), 0);
        assertTrue(skill.getBooleanExtra("SHOW_SKILL_TUTORIAL", false));

        // Opening the skill activity passes each extra on to the player as a call. The test reads
        // these calls back from the log tag UnityPlayer.
        open(skill);
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        assertTrue(messages.containsAll(List.of("SkillManager.OpenScene(ColorCycle)", "SkillManager.SetDuration(15)",
                "SkillManager.SetStimulationDetonationDelay(40.0)", "SkillManager.SetShowTutorial(true)")));
    }

    /**
     * Builds the skill activity directly with BubblePop as its SKILL_NAME, without going through
     * the pool.
     */
    private UnityPlayerNativeActivity unity() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UnityPlayerNativeActivity.class).putExtra("SKILL_NAME", "BubblePop");
        return Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup().get();
    }

    @Test
    public void returnFromASkill() throws Exception {
        UnityPlayerNativeActivity unity = unity();
        // Each SkillHelper call is followed by idle(0) before its effect is checked. ABVersion
        // keeps "B" on the activity so later returns can carry it.
        SkillHelper.ABVersion(unity, "B");
        idle(0);
        assertEquals("B", unity.getAbTestingInfo());
        // With no playback stored, ending a skill returns to MainActivity. The level string "3.5"
        // arrives as the float 3.5, and the A/B value arrives as AB_INFO.
        SkillHelper.EndSkill(unity, "3.5");
        idle(0);
        Intent main = shadowOf(unity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(3.5f, main.getFloatExtra("LEVEL", 0), 0);
        assertEquals("B", main.getStringExtra("AB_INFO"));

        unity.getSharedPreferences("TemporaryPlaybackStorage", Context.MODE_PRIVATE).edit()
                .putString("session_id", "s1").putInt("session_playtime", 4200).commit();
        // With a playback stored, a skipped skill resumes the exposure with the stored session_id
        // and playtime. The level "1" is kept on the application as 1f.
        SkillHelper.SkipSkill(unity, "1");
        idle(0);
        Intent exposure = shadowOf(unity).getNextStartedActivity();
        assertEquals(ExposureActivity.class.getName(), exposure.getComponent().getClassName());
        assertEquals("s1", exposure.getStringExtra("session_id"));
        assertEquals(4200, exposure.getIntExtra("session_playtime", -1));
        assertEquals(1f, ((MoMoApplication) unity.getApplication()).level, 0);

        // Starts the stimulation detonation screen with extras; the check follows without idle(0).
        SkillHelper.TriggerStimulationDetonation(unity);
        Intent sd = shadowOf(unity).getNextStartedActivity();
        assertEquals(StimulationDetonationActivity.class.getName(), sd.getComponent().getClassName());
        assertNotNull(sd.getExtras());
    }

    /** The row of a preference on the settings screen, bound as the list shows it. */
    private static View row(PreferenceFragment settings, String key) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Drags a slider to the position as a user does. */
    private static void slide(View row, int position) {
        // setProgress alone reports fromUser false. The listener is then called with fromUser true
        // and then onStopTrackingTouch, the order of a finished drag. Code that reacts only to
        // user changes, or only to the end of a drag, therefore runs as well.
        SeekBar seekBar = row.findViewById(R.id.slider_seekbar);
        seekBar.setProgress(position);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, position, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void settings() {
        MainActivity main = drawer(3);
        assertEquals("Settings", title(main));
        PreferenceFragment settings = (PreferenceFragment) shown(main, R.id.container);
        for (String key : new String[]{"skillDifficulty", "skillTutorial", "debugMode", "dissociationThreshold"}) {
            assertNotNull(settings.findPreference(key));
        }
        // The defaults show as 15 min, 40 s and 15 s.
        assertEquals("15 min", text(row(settings, "samplingIntervalSlider"), android.R.id.summary));
        assertEquals("40 s", text(row(settings, "dissociationThresholdSlider"), android.R.id.summary));
        View skillDuration = row(settings, "skillDurationSlider");
        assertEquals("15 s", text(skillDuration, android.R.id.summary));

        // Position 10 is this slider's maximum (see sliderValuesAndRanges) and shows as 25 s. A
        // skill selected afterwards gets that 25 as SKILL_DURATION.
        slide(skillDuration, 10);
        assertEquals("25 s", text(skillDuration, android.R.id.summary));
        main.onSkillSelected("SpeedMorse");
        assertEquals(25, shadowOf(main).getNextStartedActivity().getIntExtra("SKILL_DURATION", -1));
    }

    @Test
    public void sliderValuesAndRanges() {
        MainActivity main = drawer(3);
        PreferenceFragment settings = (PreferenceFragment) shown(main, R.id.container);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
        // Stored values are the slider position as a fraction of its maximum. The default 0.5
        // shows as 15 min out of 30.
        assertEquals(0.5f, preferences.getFloat("samplingIntervalSlider", -1), 0);

        // Each row holds a key, its maximum position and the summary at that maximum. At the
        // maximum each slider stores 1f; at 0 each shows Disabled and stores 0f.
        String[][] ends = {{"samplingIntervalSlider", "30", "30 min"}, {"dissociationThresholdSlider", "60", "70 s"}, {"skillDurationSlider", "10", "25 s"}};
        for (String[] end : ends) {
            View row = row(settings, end[0]);
            assertEquals(Integer.parseInt(end[1]), ((SeekBar) row.findViewById(R.id.slider_seekbar)).getMax());
            slide(row, Integer.parseInt(end[1]));
            assertEquals(end[2], text(row, android.R.id.summary));
            assertEquals(1f, preferences.getFloat(end[0], -1), 0);
            slide(row, 0);
            assertEquals("Disabled", text(row, android.R.id.summary));
            assertEquals(0f, preferences.getFloat(end[0], -1), 0);
        }
        View sampling = row(settings, "samplingIntervalSlider");
        // Position 3 of 30 stores 0.1 and shows 3 min. The row is bound again to read the new
        // summary.
        slide(sampling, 3);
        assertEquals(0.1f, preferences.getFloat("samplingIntervalSlider", -1), 0.0001);
        assertEquals("3 min", text(row(settings, "samplingIntervalSlider"), android.R.id.summary));
    }

    @Test
    public void settingsActivityOpensEmpty() {
        // Built on its own, without MainActivity, the settings screen lists nothing and stays
        // open.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.findViewById(android.R.id.list);
        // An adapter that is null counts as an empty list.
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
        assertFalse(settings.isFinishing());
    }
}
