/*
 * Runs the login screen: it checks the email and password form, then picks one of three login
 * paths by whether the local Realm database already holds a user for that email and whether that
 * user has statusAccount set. The typed values are copied into rememberedEmail and mPassword,
 * which the later network callbacks read. Authentication and registration are RxJava chains that
 * subscribe on the IO scheduler, deliver on the main thread and are collected in
 * compositeDisposable, which onDestroy disposes. Successful paths write the auth token and tenant
 * through RealmDB, then start MainActivity and finish this activity.
 */
package de.selbelia.morpheus.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.selbelia.morpheus.MoMoApplication
import de.selbelia.morpheus.R
import de.selbelia.morpheus.data.DataManager
import de.selbelia.morpheus.data.db.RealmDB
import de.selbelia.morpheus.data.model.realm.RealmUser
import de.selbelia.morpheus.data.remote.models.AuthResponse
import de.selbelia.morpheus.data.remote.models.User
import de.selbelia.morpheuscomp.util.PasswordEncryptionHelper

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.security.NoSuchAlgorithmException
import java.security.spec.InvalidKeySpecException
import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_login.*

import retrofit2.HttpException

import timber.log.Timber

/**
 * A login screen that offers login via email/password and registration via email/password.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Stays null until restoreActionBar looks it up at the end of onCreate.
     */
    private var toolbar: Toolbar? = null
    private val MOMO_CREDENTIALS = ArrayList<String>()

    /**
     * Taken from the application object in onCreate; being lateinit, any use before that throws.
     */
    private lateinit var realmDB: RealmDB
    private lateinit var dataManager: DataManager

    /**
     * Starts as the email intent extra and is overwritten with the field text on each login
     * attempt or move to registration; performLogin uses it as the local user lookup key and as
     * the tenant.
     */
    private var rememberedEmail: String? = null
    /**
     * Same life cycle as rememberedEmail; it is sent for remote authentication or registration, or
     * checked against the stored hash.
     */
    private var mPassword: String? = null

    /**
     * Keeps the last invalid-character toast so that a new rejected character cancels it instead
     * of queueing another toast behind it.
     */
    private var alphanumericalToast: Toast? = null


    /**
     * Holds the login, registration and link subscriptions so that onDestroy can drop callbacks
     * that would touch this activity's views.
     */
    val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // Set up the login form.
        realmDB = (application as MoMoApplication).realmDB
        dataManager = (application as MoMoApplication).dataManager

        // Pre-fills both fields from the extras, for example when gotoRegisterActivity or another
        // screen starts this one; a missing extra gives null, which leaves the field empty.
        rememberedEmail = intent.getStringExtra(EXTRA_EMAIL)
        email.setText(rememberedEmail)
        mPassword = intent.getStringExtra(EXTRA_PASSWORD)
        password.setText(mPassword)
        // IME_NULL is the action id a hardware Enter key sends, so both Enter and the keyboard's
        // Go action submit the form.
        password.setOnEditorActionListener(TextView.OnEditorActionListener { _, id, _ ->
            if (id == EditorInfo.IME_ACTION_GO || id == EditorInfo.IME_NULL) {
                attemptLogin()
                return@OnEditorActionListener true
            }
            false
        })

        // Returning "" drops the whole inserted chunk and returning null keeps it unchanged.
        // Pasting "a,b" therefore rejects all three characters, not only the comma, and the toast
        // names ','.
        val emailFilter = InputFilter { source, start, end, _, _, _ ->
            var i = start
            while (i < end) {
                if (source[i] == ',' || source[i] == ';' || source[i] == ':') {
                    alphanumericalToast?.cancel()
                    alphanumericalToast = Toast.makeText(applicationContext, "\"" + source[i] + "\" " + this.getString(R.string.toast_invalid_character), Toast.LENGTH_LONG)
                    alphanumericalToast!!.setGravity(Gravity.CENTER, 0, 0)
                    alphanumericalToast!!.show()
                    return@InputFilter ""
                }
                i++
            }
            null
        }

        // Assigning the array replaces any filters the layout set on the field.
        email.filters = arrayOf(emailFilter)

        login_button!!.setOnClickListener { attemptLogin() }

        // Makes links in this text view respond to taps.
        textView5!!.movementMethod = LinkMovementMethod.getInstance()

        register_button!!.setOnClickListener { gotoRegisterActivity() }
        restoreActionBar()
    }

    /**
     * Disposing stops pending network callbacks from calling finish or setting errors on the views
     * of a destroyed activity.
     */
    override fun onDestroy() {
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
        super.onDestroy()
    }

    /**
     * The title is set on the toolbar and again on the action bar; supportActionBar is only
     * non-null after setSupportActionBar, so that call has to come before the action bar settings.
     */
    fun restoreActionBar() {
        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        toolbar!!.setTitle(R.string.action_login)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setTitle(R.string.action_login)
        actionBar.setLogo(R.drawable.ic_security_white_36dp)
        actionBar.elevation = 0f
    }

    /**
     * Returning false means no options menu is shown for this screen.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private fun attemptLogin() {
        // Reset errors.
        email!!.error = null
        password!!.error = null

        // Store values at the time of the login attempt.
        var cancel = false
        // These snapshots are what performLogin and its callbacks use, so edits made while a
        // request is running do not change the request.
        rememberedEmail = email!!.text.toString()
        mPassword = password!!.text.toString()

        var focusView: View? = null

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            // Both checks always run so that each field shows its own error. The email check runs
            // second, so when both fail the focus ends on email: an empty password with email
            // "abc" flags both and focuses email.
            password!!.error = getString(R.string.error_field_required)
            focusView = password
            cancel = true
        } else if (mPassword!!.length < 4) {
            password!!.error = getString(R.string.error_invalid_password)
            focusView = password
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(rememberedEmail)) {
            email!!.error = getString(R.string.error_field_required)
            focusView = email
            cancel = true
        } else if (!rememberedEmail!!.contains("@")) {
            email!!.error = getString(R.string.error_invalid_email)
            focusView = email
            cancel = true
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            performLogin()
        }
    }

    /**
     * With no local user it authenticates remotely and creates one. A known user with
     * statusAccount set also logs in remotely and its pro flag is synced. Otherwise the password
     * is checked against the stored hash and the email is registered remotely.
     */
    private fun performLogin() {
        // The session is closed in both branches before any network call starts, so no Realm
        // session stays open while a request runs.
        var realm = realmDB.openRealmSession()
        val realmUser = realmDB.getUser(realm, rememberedEmail)
        if (realmUser == null) { // No local user known on this device: authenticate and store the user locally
            realmDB.closeRealmSession(realm)
            val loginObservable =
                dataManager.authenticate(rememberedEmail!!, mPassword!!)
            compositeDisposable.add(
                loginObservable!!.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer { t: AuthResponse ->
                        realmDB.createUser(rememberedEmail, mPassword)
                        // The token is saved before the tenant, and both are saved before
                        // MainActivity starts.
                        realmDB.setAuthToken(t.token!!)
                        realmDB.setTenant(rememberedEmail)
                        // The local user becomes pro only when the server's product list contains
                        // the pro product.
                        if (t.user!!.appStoreProducts != null && t.user!!.appStoreProducts!!.contains(MoMoApplication.MORPHEUS_PRO)) {
                            realmDB.makeCurrentUserPro()
                        }
                        switchToMainActivity()
                        finish()
                    },Consumer { t ->
                        email.error = getString(R.string.error_incorrect_username)
                        email.requestFocus()
                        Timber.e(t)
                    })
            )

        } else {
            // copyFromRealm gives a detached copy that can still be read after the session closes
            // on the next line and inside the later callbacks.
            val user = realm.copyFromRealm(realmUser!!)
            realmDB.closeRealmSession(realm)
            if (user.statusAccount) {
                val loginObservable = dataManager.authenticate(rememberedEmail!!, mPassword!!)
                compositeDisposable.add(
                    loginObservable!!.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            Consumer { t: AuthResponse ->
                                realmDB.setAuthToken(t.token!!)
                                realmDB.setTenant(rememberedEmail)
                                // A locally pro user is pushed to the server. With products ["x"]
                                // the list becomes ["x", PRO]; with null it becomes [PRO]. In
                                // either case updateUser runs and navigation waits for its result.
                                // If PRO is already listed, the app moves on at once.
                                if (user.hasPro) {
                                    t.user!!.let {
                                        var needsUpdate = false
                                        if (
                                            it.appStoreProducts!=null &&
                                            !it.appStoreProducts.contains(MoMoApplication.MORPHEUS_PRO)
                                        ) {
                                            // Array plus element builds a new array with the
                                            // element appended, so the server user gets a new list
                                            // instead of an edited one.
                                            it.appStoreProducts = it.appStoreProducts!! + MoMoApplication.MORPHEUS_PRO
                                            needsUpdate = true
                                        } else if (it.appStoreProducts==null) {
                                            it.appStoreProducts=arrayOf(MoMoApplication.MORPHEUS_PRO)
                                            needsUpdate = true
                                        }
                                        if (needsUpdate) {
                                            val updateObservable =
                                                dataManager.updateUser(it)
                                            updateObservable!!.subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(
                                                    Consumer { t: User ->
                                                        Timber.d("updatedUser")
                                                        switchToMainActivity()
                                                        finish()
                                                    },
                                                )
                                        } else {
                                            switchToMainActivity()
                                            finish()
                                        }
                                    }
                                } else {
                                    // A user who is not pro locally adopts the server's pro state,
                                    // as on the first-login path.
                                    if (t.user!!.appStoreProducts!=null && t.user!!.appStoreProducts!!.contains(MoMoApplication.MORPHEUS_PRO)) {
                                        realmDB.makeCurrentUserPro()
                                    }
                                    switchToMainActivity()
                                    finish()
                                }
                            },
                            Consumer { t ->
                                email.error = getString(R.string.error_incorrect_username)
                                email.requestFocus()
                                Timber.e(t)
                            }
                        )
                )
            } else {
                // Only this branch checks the password on the device; a wrong password shows an
                // error and sends no request.
                if (!tryValidatePassword(mPassword!!,user.password)) {
                    password.error = getString(R.string.error_incorrect_password)
                    password.requestFocus()
                } else {
                    // Registers the same email and password remotely; on success the new token and
                    // the tenant are stored.
                    val loginObservable = dataManager.registerUser(rememberedEmail!!, mPassword!!)
                    compositeDisposable.add(
                            loginObservable!!.subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(
                                            Consumer { t: AuthResponse ->
                                                realmDB.setAuthToken(t.token!!)
                                                realmDB.setTenant(rememberedEmail)
                                                if (user.hasPro) {
                                                    // The server user is marked pro before navigation,
                                                    // so a pro user only reaches MainActivity when that
                                                    // call succeeds.
                                                    dataManager.makeCurrentApiUserPro().subscribe(
                                                        Consumer { t: User ->
                                                            switchToMainActivity()
                                                            finish()
                                                        },
                                                        Consumer { t ->
                                                        }
                                                    )
                                                } else {
                                                    switchToMainActivity()
                                                    finish()
                                                }
                                            },
                                            Consumer { t ->
                                                if (t is HttpException) {
                                                    // A 409 means the email already exists remotely, so
                                                    // the user is offered a link instead of a silent
                                                    // skip.
                                                    if (t.code()==409) {
                                                        statusAccountFoundDialog(user)
                                                    } else {
                                                        // Not registered: the account stays unlinked, so the next login tries again
                                                        realmDB.setTenant(rememberedEmail)
                                                        switchToMainActivity()
                                                        finish()
                                                    }
                                                } else {
                                                    // Non-HTTP failures such as a missing connection
                                                    // also continue with the tenant set and no new
                                                    // token.
                                                    realmDB.setTenant(rememberedEmail)
                                                    switchToMainActivity()
                                                    finish()
                                                }
                                            }
                                    )
                    )
                }
            }
        }
    }

    /**
     * Asks whether to link the local account with the existing remote one. Accepting opens the
     * password dialog, and declining continues to MainActivity with only the tenant set.
     */
    private fun statusAccountFoundDialog(user: RealmUser) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Benutzerkonten verbinden")
        alert.setMessage("Sie scheinen bereits einen Benutzeraccount bei Status zu haben. Sie können Ihren Morpheus und Status Konten verlinken.")
        alert.setPositiveButton("JA, VERLINKEN") { dialog, whichButton ->
            dialog.dismiss()
            showLinkUserDialog(user)
        }
        alert.setNegativeButton(
            "NICHT JETZT"
        ) { _, _ ->
            realmDB.setTenant(rememberedEmail)
            switchToMainActivity()
            finish()
        }
        alert.create()
            .show()
    }

    /**
     * Authenticates the existing remote account with the password typed here. On success it stores
     * the token, marks the local user pro and linked, saves it, sets the tenant and marks the
     * server user pro before navigating. On failure it shows passwordError, which can reopen this
     * dialog.
     */
    private fun showLinkUserDialog(user: RealmUser) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Status Passwort")
        alert.setMessage("Geben Sie zum Verlinken Ihrer Accounts bitte Ihr Status Passwort ein. Diese Passwort verwenden Sie in Zukunft dann auch für Morpheus.")
        val input = EditText(this)
        input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        alert.setView(input)
        alert.setPositiveButton(
            "LINK"
        ) { dialog, whichButton ->
            val value = input.text.toString()

            val loginObservable = dataManager.authenticate(rememberedEmail!!, value)
            compositeDisposable.add(
                    loginObservable!!.subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    Consumer { t: AuthResponse ->
                                        realmDB.setAuthToken(t.token!!)
                                        realmDB.makeCurrentUserPro()
                                        // user is a detached copy, so this change only reaches the
                                        // database through the updateUser call on the next line.
                                        user.statusAccount = true
                                        realmDB.updateUser(user)
                                        realmDB.setTenant(rememberedEmail)
                                        dataManager.makeCurrentApiUserPro().subscribe(
                                            Consumer { t: User ->
                                                switchToMainActivity()
                                                finish()
                                            },
                                            Consumer { t ->
                                            }
                                        )
                                    },
                                    Consumer { t ->
                                        Timber.e(t)
                                        passwordError(user)
                                    }
                            )
            )
        }
        val dialog = alert.create()
        // Focus is requested once the dialog is shown, because the input is not attached to a
        // window before that.
        dialog.setOnShowListener { input.requestFocus() }
        dialog.show()
        // AlertDialog windows can carry these flags, which stop the soft keyboard from serving the
        // EditText. Clearing them and forcing the keyboard visible lets the password be typed
        // right away.
        dialog.window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
    }

    /**
     * Retrying reopens the link dialog with the same user, so the user can loop until the password
     * is right or they decline; declining continues without linking.
     */
    private fun passwordError(user: RealmUser) {
        val alert = AlertDialog.Builder(this)
        alert.setTitle("Falsches Passwort")
        alert.setMessage("Das Passwort war falsch")
        alert.setPositiveButton("ERNEUT VERSUCHEN") { dialog, whichButton ->
            dialog.dismiss()
            showLinkUserDialog(user)
        }
        alert.setNegativeButton(
                "BENUTZERKONTEN NICHT VERLINKEN"
        ) { dialog, whichButton ->
            realmDB.setTenant(rememberedEmail)
            switchToMainActivity()
            finish()
        }
        alert.create().show()
    }

    /**
     * Wraps the two checked exceptions in RuntimeException, so a missing algorithm or bad key spec
     * escapes as an exception instead of counting as a wrong password.
     */
    private fun tryValidatePassword(attemptedPassword: String, expectedPassword: String): Boolean {
        val valid: Boolean
        try {
            valid = PasswordEncryptionHelper.validatePassword(attemptedPassword, expectedPassword)
        } catch (e: NoSuchAlgorithmException) {
            Log.d("Login", "Unable to vaildate password because of missing encryption algorithm", e)
            throw RuntimeException(e)

        } catch (e: InvalidKeySpecException) {
            Log.d("Login", "Unable to vaildate password because of invalid key specification", e)
            throw RuntimeException(e)
        }

        return valid
    }

    /**
     * Does not finish this activity; each caller calls finish itself right after.
     */
    fun switchToMainActivity() {
        val newIntent = Intent(this, MainActivity::class.java)
        startActivity(newIntent)
    }
    /**
     * Passes the current field text to the registration screen through the same extra keys that
     * onCreate reads, and finishes so that Back does not return to this login form.
     */
    fun gotoRegisterActivity() {
        rememberedEmail = email.text.toString()
        mPassword = password.text.toString()
        val newIntent = Intent(this, RegisterActivity::class.java)
        newIntent.putExtra(EXTRA_EMAIL, rememberedEmail)
        newIntent.putExtra(EXTRA_PASSWORD, mPassword)
        startActivity(newIntent)
        this.finish()
    }

    companion object {
        val MOMO_PREFERENCES_NAMESPACE = "MoMoSharedPreferences"


        val MOMO_PREFERENCES_LOGGED_IN_USER_EMAIL = "momo_logged_in_user_email"

        /**
         * onCreate reads these keys and gotoRegisterActivity writes them.
         */
        val EXTRA_EMAIL = "net.jekyllhyde.momo.extra.EMAIL"
        val EXTRA_PASSWORD = "net.jekyllhyde.momo.extra.PASSWORD"

    }
}
