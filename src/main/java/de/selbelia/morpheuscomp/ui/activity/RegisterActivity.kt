package de.selbelia.morpheuscomp.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import de.selbelia.morpheus.R
import de.selbelia.morpheuscomp.MoMoApplication
import de.selbelia.morpheuscomp.data.DataManager
import de.selbelia.morpheuscomp.data.db.RealmDB

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import timber.log.Timber

class RegisterActivity : AppCompatActivity() {

    /* Activity UI elements */
    private var mEmailView: EditText? = null
    private var mPasswordView: EditText? = null
    private var mPasswordConfirmationView: EditText? = null
    private var mTermsOfUseCheckBox: CheckBox? = null
    private var alphanumericalToast: Toast? = null
    private var toolbar: Toolbar? = null
    private var MOMO_CREDENTIALS = ArrayList<String>()
    private var mAccount: String? = null
    private var mPassword: String? = null
    private var mPasswordConfirmation: String? = null

    private var dataManager: DataManager? = null
    val compositeDisposable = CompositeDisposable()

    private var realmDB: RealmDB? = null

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // No options menu on this screen
        return false;
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        realmDB = (application as MoMoApplication).realmDB
        dataManager = (application as MoMoApplication).dataManager

        // Set up the register form.
        mAccount = intent.getStringExtra(EXTRA_EMAIL)
        mEmailView = findViewById<View>(R.id.email) as EditText
        mEmailView!!.setText(mAccount)

        mPassword = intent.getStringExtra(EXTRA_PASSWORD)

        mPasswordView = findViewById<View>(R.id.password) as EditText
        mPasswordView!!.setText(mPassword)
        mPasswordView!!.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_UNSPECIFIED || id == EditorInfo.IME_NULL) {
                attemptRegistration()
                return@OnEditorActionListener true
            }
            false
        })

        mPasswordConfirmationView = findViewById<View>(R.id.password_confirmation) as EditText
        mPasswordConfirmationView!!.setOnEditorActionListener(TextView.OnEditorActionListener { textView, id, keyEvent ->
            if (id == EditorInfo.IME_ACTION_NONE || id == EditorInfo.IME_NULL) {
                attemptRegistration()
                return@OnEditorActionListener true
            }
            false
        })


        // filters for the edit texts:
        // show a toast and remove the  input
        // if it contains a forbidden character
        val filter = InputFilter { source, start, end, dest, dstart, dend ->
            var keepOriginal = true
            for (i in start until end) {
                val c = source[i]
                if (c == ',' || c == ';' || c == ':') {
                    keepOriginal = false
                    alphanumericalToast?.cancel()
                    alphanumericalToast = Toast.makeText(applicationContext, "\"" + c + "\" " + getString(R.string.toast_invalid_character), Toast.LENGTH_LONG)
                    alphanumericalToast!!.setGravity(Gravity.CENTER, 0, 0)
                    alphanumericalToast!!.show()
                    break
                }
            }
            if (keepOriginal)
                null
            else {
                // stop entry if forbidden character
                ""
            }
        }
        mPasswordView!!.filters = arrayOf(filter)
        mPasswordConfirmationView!!.filters = arrayOf(filter)
        mEmailView!!.filters = arrayOf(filter)


        // read user.credentials from shared preferences
        val sharedPref = applicationContext.getSharedPreferences(MOMO_PREFERENCES_NAMESPACE, MODE_PRIVATE)
        val MOMO_CREDENTIALS_string = sharedPref.getString(MOMO_PREFERENCES_LOGIN_CREDENTIALS_KEY, "")
        MOMO_CREDENTIALS = MOMO_CREDENTIALS_string!!.split(";").dropLastWhile { it.isEmpty() }.toCollection(ArrayList())

        // only the number of stored entries is logged, never the credentials themselves
        Log.d("momo", "MOMO_CREDENTIALS: " + MOMO_CREDENTIALS.size)

        // Terms of use checkbox
        mTermsOfUseCheckBox = findViewById<View>(R.id.cb_terms_of_use) as CheckBox
        mTermsOfUseCheckBox!!.setMovementMethod(LinkMovementMethod.getInstance())
        mTermsOfUseCheckBox!!.setOnCheckedChangeListener { buttonView, isChecked -> mTermsOfUseCheckBox!!.setError(null) }

        restoreActionBar() // setup the action bar

        // Register button
        findViewById<View>(R.id.register_button).setOnClickListener(View.OnClickListener { attemptRegistration() })


    }


    fun restoreActionBar() {
        // I try to change the status of the action_bar. In case of the Register-Dialog I like to setup a
        // - custom home icon
        // - custom title and
        // - no home-button
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowTitleEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(false)
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setTitle(R.string.action_register)
        actionBar.setLogo(R.drawable.ic_security_white_36dp)
        actionBar.setElevation(0f)
    }


    fun attemptRegistration() {

        // Reset errors.
        mEmailView!!.error = null
        mPasswordView!!.error = null
        mPasswordConfirmationView!!.error = null

        // Store values at the time of the registration attempt.
        mAccount = mEmailView!!.text.toString()
        mPassword = mPasswordView!!.text.toString()
        mPasswordConfirmation = mPasswordConfirmationView!!.text.toString()

        var cancel = false
        var focusView: View? = null

        // Check that the terms of use were accepted.
        if (!mTermsOfUseCheckBox!!.isChecked()) {
            mTermsOfUseCheckBox!!.setError(getString(R.string.error_terms_of_use_not_accepted))
            focusView = mTermsOfUseCheckBox
            cancel = true
        }
        // Check that the password confirmation matches.
        if (mPasswordConfirmation != mPassword) {
            mPasswordConfirmationView!!.error = getString(R.string.error_confirmation_failed)
            focusView = mPasswordConfirmationView
            cancel = true
        }
        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(mPassword)) {
            // no password at all
            mPasswordView!!.error = getString(R.string.error_field_required)
            focusView = mPasswordView
            cancel = true

        } else if (mPassword!!.length<4) {
            // we require at least four chars in the password
            mPasswordView!!.error = getString(R.string.error_invalid_password)
            focusView = mPasswordView
            cancel = true
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(mAccount)) {
            mEmailView!!.error = getString(R.string.error_field_required)
            focusView = mEmailView
            cancel = true
        } else if (!mAccount!!.contains("@")) {
            mEmailView!!.error = getString(R.string.error_invalid_email)
            focusView = mEmailView
            cancel = true
        }
        if (cancel) {
            // There was an error; don't attempt registration and focus the
            // last checked form field with an error.
            focusView!!.requestFocus()
        } else {
            // register account here:
            performRegistration()
        }
    }

    private fun performRegistration() {

        val registration = dataManager!!.registerUser(mAccount!!, mPassword!!)
        compositeDisposable.add(registration!!.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val user = it.user
                    Timber.d(user?.email)
                    Timber.d("user registered ")

                    // and add the user to the Realm DB
                    realmDB!!.createUser(mAccount, mPassword)
                    // also store the auth token:
                    realmDB!!.setAuthToken(it.token)
                    realmDB!!.setTenant(mAccount)

                    Toast.makeText(applicationContext, getString(R.string.login_progress_created_account) + mAccount!!, Toast.LENGTH_LONG).show()
                    switchToMainActivity()

                    // now that account has been created, we do not need this activity anymore
                    this@RegisterActivity.finish()
                }, { throwable ->
                    if (throwable is HttpException && throwable.code() == 409) {
                        mEmailView!!.error = getString(R.string.error_account_exists)
                        mEmailView!!.requestFocus()
                    } else {
                        Toast.makeText(applicationContext, R.string.error_registration_failed, Toast.LENGTH_LONG).show()
                    }
                }))
    }

    private fun switchToMainActivity() {
        val i = Intent(this, MainActivity::class.java)
        i.putExtra("tenant", mAccount)
        startActivity(i)
    }

    private fun gotoLoginActivity() {
        // pass account data to LoginActivity
        mAccount = mEmailView!!.text.toString()
        mPassword = mPasswordView!!.text.toString()
        val i = Intent(this, LoginActivity::class.java)
        i.putExtra(EXTRA_EMAIL, mAccount)
        i.putExtra(EXTRA_PASSWORD, mPassword)
        startActivity(i)
        this@RegisterActivity.finish()
    }

    // a registration still running when the screen goes away no longer acts on it
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onBackPressed() {
        gotoLoginActivity()
    }

    companion object {
        val EXTRA_EMAIL = "net.jekyllhyde.momo.extra.EMAIL"
        val EXTRA_PASSWORD = "net.jekyllhyde.momo.extra.PASSWORD"
        private val MOMO_PREFERENCES_NAMESPACE = "MoMoSharedPreferences"
        private val MOMO_PREFERENCES_LOGIN_CREDENTIALS_KEY = "momo_login_credentials_concat"
    }
}
