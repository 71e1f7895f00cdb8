/*
 * Drives the login and registration screens under Robolectric and checks two things: the user
 * record the screens leave in the app's RealmDB, and what the remote service accepts afterwards.
 * setUp gives every test a new random email, so no test meets a service account made by another.
 * registeredElsewhere creates the account through the service directly, as another device would,
 * and never touches Realm. localUser reads back what the screens stored. Each test sets up that
 * state, types into the screens and clicks, then asserts on the next started activity, field
 * errors, toasts and dialogs, using await wherever the screen answers asynchronously.
 */
package de.selbelia.morpheus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.selbelia.AppTest;
import de.selbelia.morpheus.data.DataManager;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.model.realm.RealmUser;
import de.selbelia.morpheus.data.remote.models.AuthResponse;
import de.selbelia.morpheus.data.remote.models.User;
import de.selbelia.morpheus.ui.activity.LoginActivity;
import de.selbelia.morpheus.ui.activity.MainActivity;
import de.selbelia.morpheus.ui.activity.RegisterActivity;
import de.selbelia.morpheuscomp.util.PasswordEncryptionHelper;

import io.realm.Realm;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {
    private RealmDB realmDB;
    private DataManager dataManager;
    /**
     * Random per test; every helper and assertion below works with this one address.
     */
    private String email;

    @Before
    public void setUp() {
        // RealmDB and DataManager come from the running application object, and the assertions
        // expect the activities' writes to show up through these same objects.
        MoMoApplication app = (MoMoApplication) RuntimeEnvironment.getApplication();
        realmDB = app.getRealmDB();
        dataManager = app.getDataManager();
        email = UUID.randomUUID() + "@example.org";
    }

    /**
     * Returns the field's error as a String, or null when the field shows none. Converting it lets
     * assertEquals compare it with getString results, which a CharSequence of another class would
     * not equal.
     */
    private static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The user as another device registered it with the backend. */
    private AuthResponse registeredElsewhere(String password) throws Exception {
        // Blocks on the service's answer with blockingGet, so the remote account exists before any
        // screen opens; Realm is left untouched, which is why later tests can expect localUser()
        // to stay null.
        return dataManager.getPasitLabsService().registerAnonymous(
                new de.selbelia.morpheus.data.remote.models.RegistrationRequest(email, password, "MORPHEUS")).blockingGet();
    }

    private RealmUser localUser() {
        // A null result means the screens stored nothing for this test's email.
        Realm realm = realmDB.openRealmSession();
        return realmDB.getUser(realm, email);
    }

    @Test
    public void registerStoresTheUserHereAndWithTheBackend() throws Exception {
        // setup() takes the activity through its lifecycle to resumed, so its views and click
        // listeners are in place before typing.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.email, email);
        type(register, R.id.password, "secret1");
        type(register, R.id.password_confirmation, "secret1");
        ((CheckBox) register.findViewById(R.id.cb_terms_of_use)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();

        // Success shows as MainActivity being started while the register screen finishes.
        assertEquals(MainActivity.class.getName(), nextStarted(register).getComponent().getClassName());
        assertTrue(register.isFinishing());
        assertEquals("Account created: " + email, ShadowToast.getTextOfLatestToast());
        // The stored password is a hash, so it is checked with validatePassword rather than
        // compared as text.
        assertTrue(PasswordEncryptionHelper.validatePassword("secret1", localUser().getPassword()));
        // hashed with a count of rounds that makes guessing costly
        assertEquals("100000", localUser().getPassword().split(":")[0]);
        assertTrue(localUser().getStatusAccount());
        // A stored non-empty token shows that the registration also signed in with the service.
        assertFalse(realmDB.getToken().isEmpty());
        // the backend holds the user: signing in with it works
        assertNotNull(dataManager.authenticate(email, "secret1", null).blockingGet().getToken());
    }

    @Test
    public void registeringAnEmailTheBackendHoldsShowsAccountExists() throws Exception {
        // The service already holds this email, with a password other than the one typed below.
        registeredElsewhere("secret1");
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.email, email);
        type(register, R.id.password, "other1");
        type(register, R.id.password_confirmation, "other1");
        ((CheckBox) register.findViewById(R.id.cb_terms_of_use)).setChecked(true);
        register.findViewById(R.id.register_button).performClick();

        // The service's refusal arrives asynchronously, so the test waits for the email field's
        // error before reading it.
        await(() -> error(register, R.id.email) != null);
        assertEquals(register.getString(R.string.error_account_exists), error(register, R.id.email));
        // A refused registration leaves no local user behind.
        assertNull(localUser());
    }

    @Test
    public void signInOnANewDeviceStoresTheUserAndTakesOverPro() throws Exception {
        AuthResponse elsewhere = registeredElsewhere("secret1");
        User user = elsewhere.getUser();
        user.setAppStoreProducts(new String[]{MoMoApplication.MORPHEUS_PRO});
        // Gives the remote user Pro by writing the product id into its record, authorised by the
        // registration token with "Pasit " in front of it.
        dataManager.getPasitLabsService().updateUser("Pasit " + elsewhere.getToken(), user.getId(), user).blockingGet();

        // Realm knows nothing of this email, so the sign-in has to get the user from the service.
        LoginActivity login = signIn(LoginActivity.class, email, "secret1");

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertTrue(PasswordEncryptionHelper.validatePassword("secret1", localUser().getPassword()));
        // Pro must reach both the stored user record and the RealmDB-wide check.
        assertTrue(localUser().getHasPro());
        assertTrue(realmDB.isUserPro());
        assertFalse(realmDB.getToken().isEmpty());
    }

    @Test
    public void signInWithAWrongPasswordShowsIncorrectUsername() throws Exception {
        registeredElsewhere("secret1");
        LoginActivity login = signIn(LoginActivity.class, email, "wrong1");

        await(() -> error(login, R.id.email) != null);
        assertEquals(login.getString(R.string.error_incorrect_username), error(login, R.id.email));
        // A rejected password creates no local user and opens no next screen.
        assertNull(localUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void signInAsAKnownStatusAccount() throws Exception {
        registeredElsewhere("secret1");
        // Now the user exists both remotely and locally with the same password.
        realmDB.createUser(email, "secret1");

        // With the user also known locally, a wrong password still gives the incorrect-username
        // error on the email field after an asynchronous wait, as in the remote-only case.
        LoginActivity wrong = signIn(LoginActivity.class, email, "wrong1");
        await(() -> error(wrong, R.id.email) != null);
        assertEquals(wrong.getString(R.string.error_incorrect_username), error(wrong, R.id.email));

        LoginActivity login = signIn(LoginActivity.class, email, "secret1");

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertFalse(realmDB.getToken().isEmpty());
        // The remote account has no products, so this sign-in leaves the user without Pro.
        assertFalse(realmDB.isUserPro());
    }

    @Test
    public void signInAsALocalOnlyUser() throws Exception {
        // Stored only in Realm; the service has never seen this email.
        realmDB.updateUser(new RealmUser(email, "secret1"));

        LoginActivity wrong = signIn(LoginActivity.class, email, "wrong1");
        // Here the error lands on the password field and is read at once, without await, so a
        // wrong local password is caught before any wait.
        assertEquals(wrong.getString(R.string.error_incorrect_password), error(wrong, R.id.password));
        assertNull(shadowOf(wrong).getNextStartedActivity());

        // the right password registers the user with the backend
        LoginActivity right = signIn(LoginActivity.class, email, "secret1");
        assertEquals(MainActivity.class.getName(), nextStarted(right).getComponent().getClassName());
        // Authenticating afterwards succeeds, which proves the correct sign-in created the account
        // on the service.
        assertNotNull(dataManager.authenticate(email, "secret1", null).blockingGet().getToken());
    }

    @Test
    public void signInAsALocalOnlyUserTheBackendHoldsOffersToLinkTheAccounts() throws Exception {
        registeredElsewhere("other1");
        // Remote and local accounts share the email but not the password, and this is what makes
        // the screen offer to link them.
        realmDB.updateUser(new RealmUser(email, "secret1"));

        LoginActivity login = signIn(LoginActivity.class, email, "secret1");
        // Declining the link still opens MainActivity and finishes the login screen.
        press(latestDialog(), AlertDialog.BUTTON_NEGATIVE);

        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertTrue(login.isFinishing());

        // linking with a wrong password of the other account says so
        signIn(LoginActivity.class, email, "secret1");
        // Agreeing to link opens a second dialog that asks for the other account's password.
        press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        AlertDialog passwordDialog = latestDialog();
        ((EditText) ((ViewGroup) passwordDialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("wrong1");
        // The password field is the first child of the dialog's custom view container; "wrong1" is
        // typed there before confirming.
        press(passwordDialog, AlertDialog.BUTTON_POSITIVE);
        // The password check answers asynchronously, so the test waits until a new dialog has
        // replaced the password dialog and then reads that dialog's title.
        await(() -> ShadowDialog.getLatestDialog() != passwordDialog);
        assertEquals("Falsches Passwort", ((TextView) latestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void registerButtonCarriesTheTypedCredentialsBackAndForth() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.email, email);
        type(login, R.id.password, "secret1");
        // The register button carries the email and password already typed on the login screen
        // over to registration.
        login.findViewById(R.id.register_button).performClick();

        // The captured intent is opened as RegisterActivity, which must show the carried values.
        RegisterActivity register = open(nextStarted(login));
        assertTrue(login.isFinishing());
        assertEquals(email, ((EditText) register.findViewById(R.id.email)).getText().toString());
        assertEquals("secret1", ((EditText) register.findViewById(R.id.password)).getText().toString());

        // Back from registration starts LoginActivity again rather than only finishing, and it
        // carries the values the other way.
        register.onBackPressed();
        Intent back = nextStarted(register);
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        LoginActivity again = open(back);
        assertEquals(email, ((EditText) again.findViewById(R.id.email)).getText().toString());
        assertEquals("secret1", ((EditText) again.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void inputChecksOfBothScreens() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An address without an at sign and a three-letter password fail their format checks
        // together, from one click.
        type(login, R.id.email, "no-at-sign");
        type(login, R.id.password, "abc");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), error(login, R.id.email));
        assertEquals(login.getString(R.string.error_invalid_password), error(login, R.id.password));
        // A well-formed address clears its error, while an empty password gets the required-field
        // error instead of the format error.
        type(login, R.id.email, "a@b.c");
        type(login, R.id.password, "");
        login.findViewById(R.id.login_button).performClick();
        assertNull(error(login, R.id.email));
        assertEquals(login.getString(R.string.error_field_required), error(login, R.id.password));
        ((EditText) login.findViewById(R.id.email)).append(";");
        assertEquals("a@b.c", ((EditText) login.findViewById(R.id.email)).getText().toString());
        assertEquals("\";\" " + login.getString(R.string.toast_invalid_character), ShadowToast.getTextOfLatestToast());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // On registration, an empty email, a confirmation that differs and unchecked terms are all
        // reported by one click.
        type(register, R.id.email, "");
        type(register, R.id.password, "secret1");
        type(register, R.id.password_confirmation, "secret2");
        register.findViewById(R.id.register_button).performClick();
        assertEquals(register.getString(R.string.error_field_required), error(register, R.id.email));
        assertEquals(register.getString(R.string.error_confirmation_failed), error(register, R.id.password_confirmation));
        assertEquals(register.getString(R.string.error_terms_of_use_not_accepted),
                ((CheckBox) register.findViewById(R.id.cb_terms_of_use)).getError().toString());
        ((CheckBox) register.findViewById(R.id.cb_terms_of_use)).setChecked(true);
        // With the email and the terms now valid, a two-letter password is still refused as
        // invalid.
        type(register, R.id.email, "x@y.z");
        type(register, R.id.password, "ab");
        type(register, R.id.password_confirmation, "ab");
        register.findViewById(R.id.register_button).performClick();
        assertNull(error(register, R.id.email));
        assertEquals(register.getString(R.string.error_invalid_password), error(register, R.id.password));
        ((EditText) register.findViewById(R.id.password)).append(":");
        // A colon is rejected in the password field just as the semicolon was in the email field.
        assertEquals("ab", ((EditText) register.findViewById(R.id.password)).getText().toString());
        // None of the failed attempts on either screen started another activity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }
}
