/*
 * Hosts the app's main screen: a toolbar, a left navigation drawer and one content container whose
 * fragment is swapped as the user picks drawer entries or presses back. The activity starts on the
 * sessions list and records the shown screen in activeFragment, which the drawer and back handling
 * read to decide whether to replace the content. It also answers callbacks from the hosted
 * fragments, routing a session tap to the exposure, evaluation or info dialog path, and a skill
 * tap to the skill activity with values read from shared preferences. At start it connects a
 * billing client and, once connected, checks owned in-app purchases to mark the current user as
 * pro.
 */
package de.selbelia.morpheus.ui.activity

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

import de.selbelia.morpheus.FlavorConfig
import de.selbelia.morpheus.MoMoApplication
import de.selbelia.morpheus.R
import de.selbelia.morpheus.data.db.RealmDB
import de.selbelia.morpheus.data.model.ExposureEvaluationType
import de.selbelia.morpheus.data.model.ui.NavigationDrawerElement
import de.selbelia.morpheus.ui.adapter.MoMoListAdapter
import de.selbelia.morpheus.ui.adapter.NavigationDrawerListAdapter
import de.selbelia.morpheus.ui.dialog.DiscardExposureInProgressDialog
import de.selbelia.morpheus.ui.dialog.SelectInProgressExposureDialog
import de.selbelia.morpheus.ui.fragment.SessionsFragment
import de.selbelia.morpheus.ui.fragment.SettingsFragment
import de.selbelia.morpheus.ui.fragment.SkillpoolFragment
import de.selbelia.morpheus.ui.fragment.StatisticsAllInOneFragment
import de.selbelia.morpheus.ui.fragment.StatisticsListFragment
import de.selbelia.morpheuscomp.ui.fragment.listener.SessionSelectedListener
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference
import de.selbelia.morpheus.util.sliderpreference.SliderSkillPreference

class MainActivity : AppCompatActivity(), SessionSelectedListener, SkillpoolFragment.OnSkillSelectedListener, StatisticsAllInOneFragment.OnFragmentInteractionListener, StatisticsListFragment.OnFragmentInteractionListener, PurchasesUpdatedListener {
    private var toolbar: Toolbar? = null

    /**
     * Used to store the last screen title.
     */
    private var mTitle: CharSequence? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var mDrawerList: ListView? = null
    private var mNavigationDrawerLayout: DrawerLayout? = null

    /**
     * Log tag used by the session callbacks below.
     */
    internal var TAG = "MainActivity"

    /**
     * Holds the localized title string of the screen in the container, not a fragment tag;
     * selectItem compares against it to skip reloading the screen already shown, and onBackPressed
     * uses it to decide between leaving for the home screen and returning to sessions.
     */
    internal var activeFragment = ""
    private var realmDB: RealmDB? = null

    /**
     * Builds a new list on every read. Its order fixes the drawer positions: with the SKILLS
     * flavor it is sessions 0, statistics 1, skillpool 2, settings 3; otherwise settings moves to
     * 2. selectItem and selectItemFromBasicList rely on exactly these positions.
     */
    private val navigationDrawerElements: List<NavigationDrawerElement>
        get() {
            val data = ArrayList<NavigationDrawerElement>()
            data.add(NavigationDrawerElement(getString(R.string.sessions), R.drawable.sessions_active))
            data.add(NavigationDrawerElement(getString(R.string.statistics_list), R.drawable.stats_active))

            if (FlavorConfig.type == FlavorConfig.Type.SKILLS) {
                data.add(NavigationDrawerElement(getString(R.string.skillpool), R.drawable.skillpool_active))
            }

            data.add(NavigationDrawerElement(getString(R.string.settings), R.drawable.settings))

            return data
        }

    /**
     * Assigned in onCreate before startConnection, and read inside the setup callback, so it is
     * set by the time that callback runs.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        val app = application as MoMoApplication
        // Taken from the application so this activity shares the database holder used by the rest
        // of the app; every later realmDB!! assumes this ran.
        realmDB = app.realmDB

        // Writes the XML defaults into shared preferences; with readAgain false this is skipped
        // once defaults have been applied before, so stored user choices are kept. The preference
        // reads in onSkillSelected depend on these keys existing.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Shows the home button so its taps reach onOptionsItemSelected, where the drawer toggle
        // handles them.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        mTitle = getString(R.string.sessions)
        toolbar!!.setTitle(mTitle)

        billingClient = BillingClient.newBuilder(applicationContext)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        // The connection is asynchronous; the purchase check runs only when setup reports a
        // result, not during onCreate itself.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any response other than OK leaves the user's stored status untouched.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    val purchases = result.purchasesList
                    for (p: Purchase in purchases) {
                        // Only a purchase of that exact product id in the PURCHASED state counts;
                        // pending or other products are ignored, and several matches just repeat
                        // the same call.
                        if (p.getSku().equals("morpheus_pro") && p.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            realmDB!!.makeCurrentUserPro()
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })

        mNavigationDrawerLayout = findViewById(R.id.drawer_layout)
        mDrawerList = findViewById(R.id.left_drawer)

        val inflater = LayoutInflater.from(this)
        // The list is built once here, so the drawer entries match the flavor active at creation.
        val adapter = NavigationDrawerListAdapter(this, R.id.drawer_layout, R.layout.drawer_list_item, navigationDrawerElements, inflater)
        mDrawerList!!.adapter = adapter
        mDrawerList!!.onItemClickListener = DrawerItemClickListener()

        drawerToggle = object : ActionBarDrawerToggle(this, mNavigationDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state.  */
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
            }
        }

        // Set the drawer toggle as the DrawerListener
        mNavigationDrawerLayout!!.addDrawerListener(drawerToggle!!)

        // The first screen is sessions; activeFragment is set to the same string that selectItem
        // and onBackPressed compare against.
        activeFragment = getString(R.string.sessions)
        fragmentManager
                .beginTransaction()
                .replace(
                        R.id.container,
                        SessionsFragment.newInstance())
                .commit()
    }

    /**
     * Taps on the home button open or close the drawer through the toggle and are consumed;
     * anything else falls back to the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Activate the navigation drawer toggle
        return if (drawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    /**
     * When using the ActionBarDrawerToggle, you must call it during
     * onPostCreate() and onConfigurationChanged()...
     */

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle!!.syncState()
    }

    /**
     * Forwarded so the toggle can update its state for the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle!!.onConfigurationChanged(newConfig)
    }

    /**
     * A null id is ignored. A disabled entry only shows the dialog; a session with an exposure in
     * progress resumes it at the latest exposure's playtime; any other session first gets a new
     * exposure created and then opens the evaluation screen in its PRE phase.
     */
    override fun onSessionSelected(sessionId: String?, type: Int) {

        Log.i(TAG, "onSessionSelected type = $type")

        if (sessionId != null) {
            if (type == MoMoListAdapter.TYPE_SESSION_DISABLED) {
                val dialog = SelectInProgressExposureDialog()
                dialog.show(supportFragmentManager, "")
            } else if (realmDB!!.isSessionInProgress(sessionId)) {
                startActivity(ExposureActivity.getStartIntent(this, sessionId, getPlaytimeOfLatestExposure(sessionId)))
            } else {
                Log.i(TAG, "record id = $sessionId")
                // Creation happens before the evaluation activity starts, so that screen finds an
                // exposure for this session id.
                realmDB!!.createExposure(sessionId)
                // create exposure entity, show evaluation activity
                val i = Intent(this, ExposureEvaluationActivity::class.java)
                i.putExtra(ExposureActivity.SESSION_ID, sessionId)
                i.putExtra("session_evaluation_type", ExposureEvaluationType.PRE.toString())
                startActivity(i)
            }
        }

    }

    /**
     * Returns true only when the discard dialog was shown, marking the long click as handled; for
     * sessions not in progress it returns false so the caller can treat it as unhandled.
     */
    override fun onSessionLongClicked(sessionId: String?, type: Int): Boolean {

        Log.i(TAG, "onSessionLongClicked type = $type")

        if (sessionId != null && realmDB!!.isSessionInProgress(sessionId)) {
            // Item belongs to a session currently in progress ->
            // Offer the user the possibility to discard latest additional exposure
            val dialog = DiscardExposureInProgressDialog()
            dialog.setOnDialogClickListener(object : DiscardExposureInProgressDialog.OnDialogClickListener {
                override fun onDeleteLatestExposureSelected() {
                    // Runs only if the user confirms in the dialog; nothing is deleted when it is
                    // dismissed.
                    realmDB!!.deleteLatestExposureFromSession(sessionId)
                }
            })
            dialog.show(supportFragmentManager, "")
            return true
        }

        return false
    }

    /**
     * Reads inside an opened realm session and closes it before returning, so no database object
     * escapes the method. Without a latest exposure the result is 0. The Long playtime is narrowed
     * with toInt, which wraps for values beyond the Int range.
     */
    private fun getPlaytimeOfLatestExposure(sessionId: String?): Int {
        val realm = realmDB!!.openRealmSession()
        var playtime: Long = 0
        if (realmDB!!.findLatestExposure(realm, sessionId) != null) {
            playtime = realmDB!!.findLatestExposure(realm, sessionId)!!.getPlaytime()
        }
        realmDB!!.closeRealmSession(realm)
        return playtime.toInt()
    }

    /**
     * Every setting passed to the skill activity comes from the default shared preferences, with
     * fallbacks used when a key is absent.
     */
    override fun onSkillSelected(skillName: String) {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)

        val intent = Intent(this, UnityPlayerNativeActivity::class.java)

        intent.putExtra(UnityPlayerNativeActivity.SKILL_NAME, skillName)
        intent.putExtra(UnityPlayerNativeActivity.AB_TESTING_ENABLED, preferences.getBoolean("debugMode", false))
        // The slider stores a fraction that is scaled back to a value: round(fraction × span ×
        // step + min). For example, with a span of 10, a step of 2 and a min of 5, the fallback
        // 0.5 gives round(0.5 × 20 + 5) = 15.
        intent.putExtra(UnityPlayerNativeActivity.SKILL_DURATION, Math.round(preferences.getFloat("skillDurationSlider", 0.5f) * (SliderSkillPreference.getSeekBarSpan() * SliderSkillPreference.getSeekBarStep()) + SliderSkillPreference.getSeekBarMin()))
        // The difficulty is stored as a string and parsed here; a value that is not a number makes
        // parseFloat throw NumberFormatException.
        intent.putExtra(UnityPlayerNativeActivity.SKILL_START_DIFFICULTY, java.lang.Float.parseFloat(preferences.getString("skillDifficulty", "0")!!))
        // Same scaling as the skill duration but with the dissociation slider's span, step and
        // min, and the rounded whole number is sent as a Float.
        intent.putExtra(UnityPlayerNativeActivity.STIMULATION_DETONATION_DELAY, Math.round(preferences.getFloat("dissociationThresholdSlider", 0.5f) * (SliderDissociationPreference.getSeekBarSpan() * SliderDissociationPreference.getSeekBarStep()) + SliderDissociationPreference.getSeekBarMin()).toFloat())
        intent.putExtra(UnityPlayerNativeActivity.SHOW_SKILL_TUTORIAL, preferences.getBoolean("skillTutorial", true))
        startActivity(intent)
    }

    /**
     * Order matters: an open drawer is closed first; on the sessions screen back sends the user to
     * the launcher while this activity stays alive; from any other screen back returns to sessions
     * instead of leaving.
     */
    override fun onBackPressed() {
        if (mNavigationDrawerLayout!!.isDrawerOpen(mDrawerList!!)) {
            mNavigationDrawerLayout!!.closeDrawer(Gravity.START)
        } else if (activeFragment == getString(R.string.sessions)) {
            val startMain = Intent(Intent.ACTION_MAIN)
            startMain.addCategory(Intent.CATEGORY_HOME)
            startActivity(startMain)
        } else {
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            SessionsFragment.newInstance())
                    .commit()
            activeFragment = getString(R.string.sessions)
            mTitle = getString(R.string.sessions)
            toolbar!!.setTitle(mTitle)
        }
    }

    /**
     * Swaps fragments in the main content view
     */
    private fun selectItem(position: Int) {
        // Each branch fires only when the tapped screen differs from activeFragment, so tapping
        // the current entry reloads nothing but still closes the drawer. Positions follow the
        // four-entry SKILLS list.
        if (position == 0 && activeFragment != getString(R.string.sessions)) {
            activeFragment = getString(R.string.sessions)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            SessionsFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.sessions)
        } else if (position == 1 && activeFragment != getString(R.string.statistics_list)) {
            activeFragment = getString(R.string.statistics_list)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            StatisticsListFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.statistics_list)
        } else if (position == 2 && activeFragment != getString(R.string.skillpool)) {
            activeFragment = getString(R.string.skillpool)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            SkillpoolFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.skillpool)
        } else if (position == 3 && activeFragment != getString(R.string.settings)) {
            activeFragment = getString(R.string.settings)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            SettingsFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.settings)
        }

        // Runs for every tap; when no branch matched, mTitle still holds the current title, so
        // this leaves the toolbar unchanged.
        toolbar!!.setTitle(mTitle)
        mNavigationDrawerLayout!!.closeDrawer(mDrawerList!!)
    }

    /**
     * Mapping for the three-entry list without the skillpool, so position 2 means settings here.
     * Unlike selectItem there is no check against activeFragment, so tapping the current entry
     * replaces it with a fresh fragment.
     */
    private fun selectItemFromBasicList(position: Int) {
        if (position == 0) {
            activeFragment = getString(R.string.sessions)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            SessionsFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.sessions)
        } else if (position == 1) {
            activeFragment = getString(R.string.statistics_list)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            StatisticsListFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.statistics_list)
        } else if (position == 2) {
            activeFragment = getString(R.string.settings)
            fragmentManager
                    .beginTransaction()
                    .replace(
                            R.id.container,
                            SettingsFragment.newInstance())
                    .commit()
            mTitle = getString(R.string.settings)
        }

        toolbar!!.setTitle(mTitle)
        mNavigationDrawerLayout!!.closeDrawer(mDrawerList!!)
    }

    private fun gotoLoginWithWarning() {
        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("Logged out")
        alertDialog.setMessage("You got logged out for security reasons, please log in again")
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok)) { dialog, _ ->
            dialog.dismiss()
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            finish()
        }
        alertDialog.show()
    }

    override fun onFragmentInteraction(sessionId: String) {

    }

    /**
     * Click listener for the navigation drawer items
     */
    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {

        /**
         * The flavor check must match the one in navigationDrawerElements, since the same position
         * means a different screen in the two lists.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (FlavorConfig.type == FlavorConfig.Type.SKILLS) {
                selectItem(position)
            } else {
                selectItemFromBasicList(position)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: MutableList<Purchase>?) {

    }
}
