/*
 * Checks MainActivity's navigation drawer, its session lists, the RealmDB session queries and the
 * relative-date part of a session row, all for a user that signedIn creates and makes the tenant.
 * openMain and session are static because SessionsTest reuses them: session writes an imported
 * session with its exposures straight into RealmDB, and openMain builds MainActivity and then lets
 * posted work run. To check that another user's sessions stay hidden, the tests switch the tenant
 * around a write and then switch it back. ago renders one row away from any list to read its
 * subtitle, and daysAgo builds the dates passed to it.
 */
package de.selbelia.morpheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.selbelia.AppTest;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmSession;
import de.selbelia.morpheus.data.model.ui.MoMoListAdapterViewModel;
import de.selbelia.morpheus.data.model.ui.SessionListElement;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.fragment.SessionListFullFragment;
import de.selbelia.morpheus.ui.fragment.SessionListMinimalFragment;
import de.selbelia.morpheus.ui.fragment.SessionsFragment;
import de.selbelia.morpheus.ui.fragment.SettingsFragment;
import de.selbelia.morpheus.ui.fragment.SkillpoolFragment;
import de.selbelia.morpheus.ui.fragment.StatisticsListFragment;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainScreenTest extends AppTest {
    private RealmDB realmDB;

    @Before
    public void signedIn() {
        realmDB = ((MoMoApplication) RuntimeEnvironment.getApplication()).getRealmDB();
        realmDB.createUser("me@example.org", "secret1");
        // The tenant decides whose sessions the RealmDB queries return; tests switch it for a
        // moment to store another user's data.
        realmDB.setTenant("me@example.org");
    }

    static MainActivity openMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the sessions screen picks its list on a posted step, the menu button shows after 300 ms
        idle(1000);
        return main;
    }

    /** A session as the app stores an import, with exposures whose status is given. */
    static String session(RealmDB realmDB, String name, String... statuses) {
        // All sessions get the same length, source label and timestamp, and a file named after the
        // session, so the lists tell them apart by name alone.
        realmDB.createSession(name, "Imported", "00:01:20", new File(name + ".mp4"), "2026-01-05_101010");
        Realm realm = realmDB.openRealmSession();
        // The id is found by name, so names must be unique within a test.
        String id = realm.where(RealmSession.class).equalTo("sessionName", name).findFirst().getSessionId();
        // Each status adds one exposure. Only "completed" is marked done, right after it is
        // created; any other word, such as "inProgress", leaves it open. For example,
        // ("completed", "inProgress") gives one finished and one open exposure.
        for (String status : statuses) {
            realmDB.createExposure(id);
            if (status.equals("completed")) {
                realmDB.updateExposureCompleted(id);
            }
        }
        return id;
    }

    @Test
    public void drawerOpensEachScreen() {
        MainActivity main = openMain();
        assertEquals("Sessions", title(main));
        assertTrue(shown(main, R.id.container) instanceof SessionsFragment);

        ListView drawer = main.findViewById(R.id.left_drawer);
        String[] names = {"Sessions", "Statistics", "Skill pool", "Settings"};
        Class<?>[] screens = {SessionsFragment.class, StatisticsListFragment.class, SkillpoolFragment.class, SettingsFragment.class};
        assertEquals(4, drawer.getAdapter().getCount());
        // Going from the last entry down makes every click change the screen, from Settings back
        // to Sessions at the end.
        for (int i = names.length - 1; i >= 0; i--) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.row_navigation_drawer_name)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.row_navigation_drawer_icon)).getDrawable());
            shadowOf(drawer).performItemClick(i);
            assertEquals(names[i], title(main));
            assertTrue(screens[i].isInstance(shown(main, R.id.container)));
        }

        // Back from Settings returns to Sessions instead of leaving the activity.
        shadowOf(drawer).performItemClick(3);
        main.onBackPressed();
        assertEquals("Sessions", title(main));
        assertTrue(shown(main, R.id.container) instanceof SessionsFragment);
        // the billing stand-in's restore found no purchase
        assertFalse(realmDB.isUserPro());
    }

    @Test
    public void sessionListsShowTheUsersSessionsInSections() {
        MainActivity empty = openMain();
        // With no sessions, the minimal list is shown, the action bar is hidden and the floating
        // menu is visible.
        assertTrue(shown(empty, R.id.session_list_container) instanceof SessionListMinimalFragment);
        assertFalse(empty.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.fab_menu).getVisibility());

        session(realmDB, "New one");
        session(realmDB, "Done one", "completed");
        // Stored under another tenant, so it must not appear in the list below.
        realmDB.setTenant("other@example.org");
        session(realmDB, "Not mine");
        realmDB.setTenant("me@example.org");
        MainActivity main = openMain();
        assertTrue(shown(main, R.id.session_list_container) instanceof SessionListFullFragment);
        assertTrue(main.getSupportActionBar().isShowing());
        // rows gives the full list's rows as strings; the fifth entry is "Done one", which is why
        // position 4 is the row inflated below.
        assertEquals(List.of("2", "3 New one", "5", "4", "3 Done one"), rows(main));
        ListView list = main.findViewById(R.id.fragment_sessions_full_list);
        View done = list.getAdapter().getView(4, null, list);
        // The info button shows 1 for this session's single exposure.
        assertEquals("1", ((Button) done.findViewById(R.id.info_button)).getText().toString());
        // The subtitle joins the source label, the relative date and the stored 00:01:20 written
        // as 1 m 20 s.
        assertTrue(((TextView) done.findViewById(R.id.session_subtitle)).getText().toString()
                .matches("Imported .* ago\\. Playtime 1 m 20 s "));

        session(realmDB, "Running one", "completed", "inProgress");
        main = openMain();
        // A session with an open exposure changes the layout: it is listed first, and the two
        // earlier sessions move further down.
        assertEquals(List.of("0", "1 Running one", "5", "8", "6 New one", "5", "9", "6 Done one"), rows(main));
    }

    @Test
    public void newActiveAndCompletedSessionQueries() {
        session(realmDB, "new");
        session(realmDB, "active", "inProgress");
        session(realmDB, "completed", "completed");
        session(realmDB, "completed then active", "completed", "inProgress");
        realmDB.setTenant("other@example.org");
        // One session in each state, plus another tenant's open session that no query may return.
        session(realmDB, "others", "inProgress");
        realmDB.setTenant("me@example.org");

        Realm realm = realmDB.openRealmSession();
        // No exposures means new. An open exposure means active, even after a completed one. A
        // single finished exposure means completed. The other tenant's session appears in none of
        // these.
        assertEquals(List.of("new"), names(realmDB.findNewSessions(realm)));
        assertEquals(List.of("active", "completed then active"), names(realmDB.findActiveSessions(realm)));
        assertEquals(List.of("completed"), names(realmDB.findCompletedSessions(realm)));
        assertTrue(realmDB.hasSessions(realm));
    }

    /**
     * Keeps the order the query returns, so the assertions also check that order.
     */
    private static List<String> names(List<RealmSession> sessions) {
        List<String> names = new ArrayList<>();
        for (RealmSession session : sessions) {
            names.add(session.getSessionName());
        }
        return names;
    }

    /** The subtitle's "how long ago" part of a session created at the given time. */
    static String ago(Activity activity, Calendar created) {
        // The row layout is inflated with no parent and filled through the list's view model, so
        // only its subtitle matters here.
        View row = activity.getLayoutInflater().inflate(R.layout.row_sessions, null);
        MoMoListAdapterViewModel viewModel = new MoMoListAdapterViewModel(row, activity);
        // Builds a yyyy-MM-dd_120000 string, noon of the given day, in the same form that
        // session() stores; %< reuses the single Calendar argument for each field.
        String date = String.format(Locale.ROOT, "%tY-%<tm-%<td_120000", created);
        viewModel.populateFrom(new SessionListElement("s", "id", "00:00:10", date, "Recorded", 0, 3));
        String subtitle = ((TextView) row.findViewById(R.id.session_subtitle)).getText().toString();
        // Keeps only the text between "Recorded " and ". Playtime", for example "2 days ago".
        return subtitle.substring("Recorded ".length(), subtitle.indexOf(". Playtime"));
    }

    static Calendar daysAgo(int days) {
        Calendar created = Calendar.getInstance();
        // Goes back whole days from now; ago then fixes the time at noon, so only the date
        // matters.
        created.add(Calendar.DAY_OF_MONTH, -days);
        return created;
    }

    @Test
    public void howLongAgo() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertEquals("today", ago(activity, daysAgo(0)));
        assertEquals("yesterday", ago(activity, daysAgo(1)));
        assertEquals("2 days ago", ago(activity, daysAgo(2)));
        assertEquals("12 days ago", ago(activity, daysAgo(12)));
        // the first of the month 14 months back: a year, two months and the days since the first
        Calendar created = Calendar.getInstance();
        // Days since the first of the current month, counted before the day is reset. On the 15th
        // it gives 14, so "1 year 2 months 14 days ago". A value of 0 adds no day part, and 1
        // gives "1 day".
        int days = created.get(Calendar.DAY_OF_MONTH) - 1;
        created.set(Calendar.DAY_OF_MONTH, 1);
        created.add(Calendar.MONTH, -14);
        assertEquals("1 year 2 months " + (days == 0 ? "" : days == 1 ? "1 day " : days + " days ") + "ago", ago(activity, created));
    }
}
