/*
 * Runs a sign-up screen that takes an email, a password, its confirmation and a terms checkbox,
 * and can be pre-filled from intent extras. attemptRegistration checks the form locally and only
 * calls performRegistration when every check passes. performRegistration calls
 * dataManager.registerUser on the IO scheduler and handles the result on the main thread. On
 * success it stores the user, token and tenant in realmDB and opens MainActivity; on HTTP 409 it
 * marks the email as taken. The subscription lives in compositeDisposable until onDestroy, and
 * back navigation returns to LoginActivity with the current field text.
 */
package de.selbelia.morpheus.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.selbelia.morpheus.MoMoApplication
import de.selbelia.morpheus.R
import de.selbelia.morpheus.data.DataManager
import de.selbelia.morpheus.data.db.RealmDB

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import timber.log.Timber

/**
 *
 * A registration screen that offers registration via email/password.
 */
class RegisterActivity : AppCompatActivity() {

    // UI references.
    private var mEmailView: EditText? = null
    private var mPasswordView: EditText? = null
    private var mPasswordConfirmationView: EditText? = null
    private var mTermsOfUseCheckBox: CheckBox? = null

    /**
     * Snapshot of the form taken by attemptRegistration; performRegistration's callbacks and
     * switchToMainActivity read these later, so they must be set before a request starts.
     */
    private var mAccount: String? = null
    private var mPassword: String? = null
    private var mPasswordConfirmation: String? = null


    /**
     * Filled in onCreate with one entry per semicolon-separated segment of the stored preference
     * string.
     */
    private var MOMO_CREDENTIALS = ArrayList<String>()

    private var toolbar: Toolbar? = null

    private var realmDB: RealmDB? = null


    /**
     * Kept so that each new invalid-character toast cancels the one before it instead of queueing
     * behind it.
     */
    private var alphanumericalToast: Toast? = null

    /**
     * Holds the registration subscription so onDestroy can drop it.
     */
    val compositeDisposable = CompositeDisposable()
    private var dataManager: DataManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        // Both come from the application object and are later dereferenced with !!, so
        // MoMoApplication must have them set before this screen is created.
        realmDB = (application as MoMoApplication).realmDB
        dataManager = (application as MoMoApplication).dataManager


        // getStringExtra yields null when the extra is absent, and setText(null) leaves the field
        // empty.
        mAccount = intent.getStringExtra(EXTRA_EMAIL)
        mEmailView = findViewById(R.id.email)
        mEmailView!!.setText(mAccount)

        mPassword = intent.getStringExtra(EXTRA_PASSWORD)
        mPasswordView = findViewById(R.id.password)
        mPasswordView!!.setText(mPassword)
        mPasswordView!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                // Returning true consumes the editor action and starts a registration attempt; any
                // other action falls through to default handling.
                if (id == EditorInfo.IME_ACTION_UNSPECIFIED || id == EditorInfo.IME_NULL) {
                    attemptRegistration()
                    return true
                }
                return false
            }
        })

        mPasswordConfirmationView = findViewById(R.id.password_confirmation)
        mPasswordConfirmationView!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, id: Int, keyEvent: KeyEvent?): Boolean {
                // Unlike the password field, this one reacts to IME_ACTION_NONE rather than
                // IME_ACTION_UNSPECIFIED, plus IME_NULL.
                if (id == EditorInfo.IME_ACTION_NONE || id == EditorInfo.IME_NULL) {
                    attemptRegistration()
                    return true
                }
                return false
            }
        })


        val inputFilter = object : InputFilter {
            // Scans only the inserted range start..end. At the first ',', ';' or ':' it shows a
            // toast and returns "", which rejects the whole insertion; pasting "ab;c" inserts
            // nothing. Returning null accepts the input unchanged.
            override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                var i = start
                while (i < end) {

                    if (source[i] == ',' || source[i] == ';' || source[i] == ':') {

                        // Toast
                        if (alphanumericalToast != null) {
                            alphanumericalToast!!.cancel()
                        }
                        alphanumericalToast =
                                Toast.makeText(applicationContext, "\"" + source[i] + "\" " + getString(R.string.toast_invalid_character), Toast.LENGTH_LONG)
                        alphanumericalToast!!.setGravity(Gravity.CENTER, 0, 0)
                        alphanumericalToast!!.show()

                        return ""
                    }
                    i++
                }
                return null
            }
        }

        // Assigning filters replaces any filters the layout set on these fields, such as a max
        // length.
        mPasswordView!!.filters = arrayOf(inputFilter)
        mPasswordConfirmationView!!.filters = arrayOf(inputFilter)
        mEmailView!!.filters = arrayOf(inputFilter)

        // Read semicolon delimited MoMo Credentials.concat from SharedPreferences, respecting empty prefs.
        val preferences = applicationContext.getSharedPreferences(MOMO_PREFERENCES_NAMESPACE, Context.MODE_PRIVATE)

        // Falls back to "" when the key has never been written.
        val MOMO_CREDENTIALS_STRING = preferences.getString(MOMO_PREFERENCES_LOGIN_CREDENTIALS_KEY, "")

        // dropLastWhile removes trailing empty segments: "a;b;" gives [a, b], and "" splits to
        // [""], which becomes an empty list.
        val split = MOMO_CREDENTIALS_STRING!!.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        MOMO_CREDENTIALS = ArrayList(listOf(*split))

        // For debugging only:
        Log.d("momo", "MOMO_CREDENTIALS: " + MOMO_CREDENTIALS.size + " entries")

        // Accept our data handling
        mTermsOfUseCheckBox = findViewById(R.id.cb_terms_of_use)
        // Lets links inside the checkbox text be tapped.
        mTermsOfUseCheckBox!!.movementMethod = LinkMovementMethod.getInstance()
        mTermsOfUseCheckBox!!.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(compoundButton: CompoundButton, b: Boolean) {
                // Clears the error set by attemptRegistration once the box is toggled;
                // attemptRegistration itself never resets this error.
                mTermsOfUseCheckBox!!.error = null
            }
        })


        restoreActionBar()

        val registerButton = findViewById<View>(R.id.register_button)
        registerButton.setOnClickListener { attemptRegistration() }


    }


    /**
     * Makes the layout toolbar the action bar, with a title and logo but no up arrow and no
     * shadow; supportActionBar is non-null after setSupportActionBar.
     */
    fun restoreActionBar() {
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setTitle(R.string.action_register)
        actionBar.setLogo(R.drawable.ic_security_white_36dp)
        actionBar.elevation = 0f
    }


    /**
     * Attempts to register the account specified by the registration form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual registration attempt is made.
     */
    fun attemptRegistration() {

        // Reset errors.
        mEmailView!!.error = null
        mPasswordView!!.error = null
        mPasswordConfirmationView!!.error = null

        // Store values at the time of the registration attempt.
        mAccount = mEmailView!!.text.toString()
        mPassword = mPasswordView!!.text.toString()
        mPasswordConfirmation = mPasswordConfirmationView!!.text.toString()

        // The checks run in order: terms, confirmation, password, email. Each failing check
        // overwrites focusView, so the last failure wins focus. With the terms unchecked and the
        // email empty, both errors show, but the email field gets focus.
        var cancelRegistration = false
        var focusView: View? = null


        if (!mTermsOfUseCheckBox!!.isChecked) {
            mTermsOfUseCheckBox!!.error = getString(R.string.error_terms_of_use_not_accepted)
            focusView = mTermsOfUseCheckBox
            cancelRegistration = true
        }


        // Check for a valid password confirmation.
        if (mPasswordConfirmation != mPassword) {
            mPasswordConfirmationView!!.error = getString(R.string.error_confirmation_failed)
            focusView = mPasswordConfirmationView
            cancelRegistration = true
        }

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            mPasswordView!!.error = getString(R.string.error_field_required)
            focusView = mPasswordView
            cancelRegistration = true
        } else if (mPassword!!.length < 4) {
            mPasswordView!!.error = getString(R.string.error_invalid_password)
            focusView = mPasswordView
            cancelRegistration = true
        }

        // Check for a valid account address.
        if (TextUtils.isEmpty(mAccount)) {
            mEmailView!!.error = getString(R.string.error_field_required)
            focusView = mEmailView
            cancelRegistration = true
        } else if (!mAccount!!.contains("@")) {
            mEmailView!!.error = getString(R.string.error_invalid_email)
            focusView = mEmailView
            cancelRegistration = true
        }

        // Every failing branch sets focusView together with the flag, so focusView is non-null
        // here.
        if (cancelRegistration) {
            // There was an error; don't attempt registration and focus the first
            // form field with an error.
            focusView!!.requestFocus()
        } else {
            // Kick off a background task to perform the user registration attempt.
            performRegistration()
        }
    }


    /**
     * mAccount and mPassword are non-null because attemptRegistration assigned them just before
     * calling this. observeOn brings both callbacks to the main thread so they can touch views and
     * show toasts.
     */
    private fun performRegistration() {
        compositeDisposable.add(dataManager!!.registerUser(mAccount!!, mPassword!!)!!
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { response ->
                    Timber.d(response.user?.email)
                    Timber.d("user registered ")
                    // The account, token and tenant are written before MainActivity is started,
                    // and finish then removes this screen from the back stack.
                    realmDB!!.createUser(mAccount, mPassword)
                    realmDB!!.setAuthToken(response.token)
                    realmDB!!.setTenant(mAccount)
                    Toast.makeText(applicationContext, getString(R.string.login_progress_created_account) + mAccount!!, Toast.LENGTH_LONG).show()

                    switchToMainActivity()
                    finish()
                }, Consumer { e ->
                    if (e is HttpException && e.code() == 409) {
                        mEmailView!!.error = getString(R.string.error_account_exists)

                        mEmailView!!.requestFocus()
                    } else {
                        Toast.makeText(applicationContext, R.string.error_registration_failed, Toast.LENGTH_LONG).show()
                    }
                }))
    }

    /**
     * Passes the same account string as "tenant" that the success callback stored through
     * setTenant.
     */
    private fun switchToMainActivity() {
        val intentMain = Intent(this@RegisterActivity, MainActivity::class.java)
        intentMain.putExtra("tenant", mAccount)
        startActivity(intentMain)
    }


    /**
     * Re-reads the fields so the login screen gets the current text, not the values from the last
     * attempt.
     */
    private fun gotoLoginActivity() {
        mAccount = mEmailView!!.text.toString()
        mPassword = mPasswordView!!.text.toString()
        val intentLogin = Intent(this@RegisterActivity, LoginActivity::class.java)
        intentLogin.putExtra(EXTRA_EMAIL, mAccount)
        intentLogin.putExtra(EXTRA_PASSWORD, mPassword)
        startActivity(intentLogin)
        finish()
    }

    /**
     * A registration still running when the screen goes away no longer acts on it.
     */
    override fun onDestroy() {
        // Disposing the held subscription means its callbacks no longer run against a destroyed
        // activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    /**
     * Back always leads to the login screen, carrying the current email and password, instead of
     * just closing this one.
     */
    override fun onBackPressed() {
        gotoLoginActivity()
    }

    /**
     * Returning false means no options menu is shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return false
    }


    companion object {

        /**
         * Readable from other classes but assignable only here; this activity reads these keys
         * from its own intent and writes them into the login intent.
         */
        var EXTRA_EMAIL = "net.jekyllhyde.momo.extra.EMAIL"
            private set
        var EXTRA_PASSWORD = "net.jekyllhyde.momo.extra.PASSWORD"
            private set

        /**
         * Name of the preferences file and the key of the semicolon-delimited string read in
         * onCreate.
         */
        private var MOMO_PREFERENCES_NAMESPACE = "MoMoSharedPreferences"
        private var MOMO_PREFERENCES_LOGIN_CREDENTIALS_KEY = "momo_login_credentials_concat"
    }
}
