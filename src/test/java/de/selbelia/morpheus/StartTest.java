/*
 * Robolectric tests of what a user meets first in the morpheus app. The package's launcher intent
 * opens the sign-in screen with its fields and buttons shown. A sign-in with an empty email is
 * stopped at the form. The pro upgrade for existing users runs only while no OPENED_BEFORE flag is
 * stored. All three tests go through the RealmDB held by MoMoApplication.
 */
package de.selbelia.morpheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import de.selbelia.AppTest;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmUser;
import de.selbelia.morpheus.ui.activity.LoginActivity;

import io.realm.Realm;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTest {

    @Test
    public void appStartsToItsLoginScreen() throws Exception {
        MoMoApplication app = (MoMoApplication) RuntimeEnvironment.getApplication();
        // The open flag is already set when the test starts, so this launch is not a first open.
        assertTrue(app.getRealmDB().getAppOpenedBefore());
        // The intent comes from the package manager rather than naming LoginActivity, so the test
        // covers which activity the manifest makes the launcher entry.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LoginActivity login = open(launch);

        assertEquals("Sign in", ((Toolbar) login.findViewById(R.id.toolbar)).getTitle().toString());
        for (int id : new int[]{R.id.email, R.id.password, R.id.login_button, R.id.register_button}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        assertEquals("Email", ((EditText) login.findViewById(R.id.email)).getHint().toString());
    }

    @Test
    public void emptyEmailShowsRequiredErrorAndSendsNothing() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        // Gives any background work the click started time to end, so the checks below see its
        // final state.
        Thread.sleep(200);

        assertEquals(login.getString(R.string.error_field_required), ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        // An empty token means no sign-in result was stored.
        assertEquals("", ((MoMoApplication) login.getApplication()).getRealmDB().getToken());
    }

    @Test
    public void firstLaunchMakesStoredUsersProOnce() {
        MoMoApplication app = (MoMoApplication) RuntimeEnvironment.getApplication();
        RealmDB realmDB = app.getRealmDB();
        // This user exists before the flag is removed, as on an install from before the upgrade.
        realmDB.updateUser(new RealmUser("old@example.org", "secret1"));
        // as on an install that was never opened by a version with the upgrade
        app.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE)
                .edit().remove("OPENED_BEFORE").commit();

        // Traced: the first call finds no flag and gives pro to the one stored user, old@. It must
        // also store the flag. The second call, made after new@ is added, then leaves new@ without
        // pro, as the asserts require.
        realmDB.makeAllPreviousUserProUsersPro();
        realmDB.updateUser(new RealmUser("new@example.org", "secret1"));
        realmDB.makeAllPreviousUserProUsersPro();

        Realm realm = realmDB.openRealmSession();
        assertTrue(realmDB.getUser(realm, "old@example.org").getHasPro());
        assertFalse(realmDB.getUser(realm, "new@example.org").getHasPro());
    }
}
