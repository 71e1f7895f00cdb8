/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and a container whose fragment is
 * swapped between sessions, statistics, an optional skill pool and settings. onCreate wires the
 * views, applies default preferences, connects to Google Play Billing to mark the current user as
 * pro when a matching in-app purchase is found, and shows the sessions fragment. Drawer clicks are
 * routed by build flavor to one of two position-to-fragment mappings, which must match the order
 * built by navigationDrawerElements. The activeFragment title string is shared state that both
 * back-press handling and drawer selection read and write. Session and skill callbacks from the
 * hosted fragments start the exposure, evaluation or Unity activities, and read and write sessions
 * through the application's RealmDB.
 */
package de.selbelia.morpheuscomp.ui.activity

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

import de.selbelia.morpheus.R
import de.selbelia.morpheuscomp.FlavorConfig
import de.selbelia.morpheuscomp.MoMoApplication
import de.selbelia.morpheuscomp.data.db.RealmDB
import de.selbelia.morpheuscomp.data.model.ExposureEvaluationType
import de.selbelia.morpheus.data.model.ui.NavigationDrawerElement
import de.selbelia.morpheuscomp.ui.adapter.MoMoListAdapter
import de.selbelia.morpheuscomp.ui.adapter.NavigationDrawerListAdapter
import de.selbelia.morpheuscomp.ui.dialog.DiscardExposureInProgressDialog
import de.selbelia.morpheuscomp.ui.dialog.SelectInProgressExposureDialog
import de.selbelia.morpheuscomp.ui.fragment.SessionsFragment
import de.selbelia.morpheuscomp.ui.fragment.SettingsFragment
import de.selbelia.morpheuscomp.ui.fragment.SkillpoolFragment
import de.selbelia.morpheus.ui.fragment.StatisticsAllInOneFragment
import de.selbelia.morpheuscomp.ui.fragment.StatisticsListFragment
import de.selbelia.morpheuscomp.ui.fragment.listener.SessionSelectedListener
import de.selbelia.morpheus.util.sliderpreference.SliderDissociationPreference
import de.selbelia.morpheus.util.sliderpreference.SliderSkillPreference

class MainActivity : AppCompatActivity(), SessionSelectedListener,
    SkillpoolFragment.OnSkillSelectedListener, StatisticsAllInOneFragment.OnFragmentInteractionListener,
    StatisticsListFragment.OnFragmentInteractionListener, PurchasesUpdatedListener {

    internal var TAG = "MainActivity"

    /**
     * Localized title of the screen in the container, compared by string equality against
     * getString results, so it is the only record of which fragment is shown. It stays empty until
     * onCreate sets it to the sessions title.
     */
    internal var activeFragment: String = ""

    private var toolbar: Toolbar? = null
    private var mNavigationDrawerLayout: DrawerLayout? = null
    private var drawerToggle: ActionBarDrawerToggle? = null
    private var mDrawerList: ListView? = null
    private var mTitle: CharSequence? = null
    /**
     * Database handle taken from the application in onCreate; every session and exposure call
     * below dereferences it with !!, so it must be set before any fragment callback arrives.
     */
    private var realmDB: RealmDB? = null

    /**
     * Built and connected in onCreate; as a lateinit property, reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    // Entries shown in the navigation drawer
    private val navigationDrawerElements: MutableList<NavigationDrawerElement>
        get() {
            // A new list is built on each read. Its order fixes the drawer positions: sessions 0
            // and statistics 1, then skill pool 2 and settings 3 in the SKILLS flavor, or settings
            // 2 otherwise. selectItem and selectItemFromBasicList rely on exactly this order.
            val navigationElements = ArrayList<NavigationDrawerElement>()

            navigationElements.add(NavigationDrawerElement(getString(R.string.sessions), R.drawable.sessions_active))
            navigationElements.add(NavigationDrawerElement(getString(R.string.statistics_list), R.drawable.stats_active))
            if (FlavorConfig.type == FlavorConfig.Type.SKILLS) {
                navigationElements.add(NavigationDrawerElement(getString(R.string.skillpool), R.drawable.skillpool_active))
            }
            navigationElements.add(NavigationDrawerElement(getString(R.string.settings), R.drawable.settings))

            return navigationElements
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        realmDB = (application as MoMoApplication).realmDB

        // With readAgain false, the defaults from the preferences XML are written only the first
        // time, so values the user has changed are kept; onSkillSelected later reads these keys.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        mTitle = getString(R.string.sessions)
        toolbar!!.title = mTitle

        // The activity itself is registered as the PurchasesUpdatedListener; the billing builder
        // requires enablePendingPurchases before build succeeds.
        billingClient = BillingClient.newBuilder(applicationContext).enablePendingPurchases().setListener(this).build()

        // The connection is asynchronous, so the purchase check below runs only once setup reports
        // back.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Only the locally cached in-app purchases are read. A purchase grants pro
                    // only when its SKU is morpheus_pro and its state is PURCHASED, so pending
                    // purchases do not count; several matches simply call makeCurrentUserPro
                    // again.
                    val result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)
                    result.purchasesList.forEach {
                        if (it.sku == "morpheus_pro" && it.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            realmDB!!.makeCurrentUserPro()
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })

        mNavigationDrawerLayout = findViewById(R.id.drawer_layout)
        mDrawerList = findViewById(R.id.left_drawer)

        val inflater = LayoutInflater.from(this)
        mDrawerList!!.adapter = NavigationDrawerListAdapter(this, R.id.drawer_layout, R.layout.drawer_list_item, navigationDrawerElements, inflater)
        mDrawerList!!.onItemClickListener = DrawerItemClickListener()

        drawerToggle = object : ActionBarDrawerToggle(this, mNavigationDrawerLayout, R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state.  */
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                // Rebuilds the options menu so it can reflect whether the drawer is open or
                // closed.
                invalidateOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state.  */
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu()
            }
        }

        // Registering the toggle as a drawer listener keeps its icon in step with the drawer as it
        // slides.
        mNavigationDrawerLayout!!.addDrawerListener(drawerToggle!!)

        // Uses the framework fragmentManager, as do all later swaps. Every onCreate, recreations
        // included, replaces the container with a new sessions fragment and resets activeFragment
        // to match.
        fragmentManager.beginTransaction().replace(R.id.container, SessionsFragment.newInstance()).commit()
        activeFragment = getString(R.string.sessions)
    }


    /**
     * Drawer positions stand for different screens in each flavor, so the click is handed to the
     * mapping that matches the list built in navigationDrawerElements.
     */
    private inner class DrawerItemClickListener : AdapterView.OnItemClickListener {

        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {

            if (FlavorConfig.type == FlavorConfig.Type.SKILLS) {
                selectItem(position)
            } else {
                selectItemFromBasicList(position)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar home/up action should open or close the drawer.
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        return if (drawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after the activity state is restored, so the toggle indicator matches whether the
        // drawer was left open.
        drawerToggle!!.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Pass any configuration change to the drawer toggle
        drawerToggle!!.onConfigurationChanged(newConfig)
    }

    /**
     * Called when a Session is selected, starts a new Activity for the Session
     */
    override fun onSessionSelected(sessionId: String?, type: Int) {
        Log.i(TAG, "onSessionSelected type = $type")
        // A null id is ignored. Disabled entries only show a dialog. Otherwise, a session already
        // in progress is resumed in ExposureActivity at the playtime of its latest exposure, and
        // any other session gets a new exposure record before the pre-exposure evaluation screen
        // opens.
        if (sessionId != null) {
            if (type == MoMoListAdapter.TYPE_SESSION_DISABLED) {
                val selectInProgressExposureDialog = SelectInProgressExposureDialog()
                selectInProgressExposureDialog.show(supportFragmentManager, "")
            } else {
                val isSessionAlreadyOnGoing = realmDB!!.isSessionInProgress(sessionId)
                if (isSessionAlreadyOnGoing) {
                    val playtime = getPlaytimeOfLatestExposure(sessionId)

                    val intent = ExposureActivity.getStartIntent(this, sessionId, playtime)
                    startActivity(intent)
                } else {
                    Log.i(TAG, "record id = $sessionId")
                    // The exposure is created before the evaluation screen starts; that screen
                    // receives the session id and the PRE evaluation type as a string extra.
                    realmDB!!.createExposure(sessionId)
                    val intent = Intent(this, ExposureEvaluationActivity::class.java)
                    intent.putExtra(ExposureActivity.SESSION_ID, sessionId)
                    intent.putExtra("session_evaluation_type", ExposureEvaluationType.PRE.toString())
                    startActivity(intent)
                }
            }
        }
    }

    override fun onSessionLongClicked(sessionId: String?, type: Int): Boolean {
        Log.i(TAG, "onSessionLongClicked type = $type")
        // Returns true only when the discard dialog is shown, which consumes the long click. A
        // null id or a session that is not in progress returns false, so the caller treats the
        // long click as unhandled.
        if (sessionId != null) {
            val isSessionAlreadyOnGoing = realmDB!!.isSessionInProgress(sessionId)
            if (isSessionAlreadyOnGoing) {
                val discardExposureInProgressDialog = DiscardExposureInProgressDialog()
                discardExposureInProgressDialog.setOnDialogClickListener(object : DiscardExposureInProgressDialog.OnDialogClickListener {
                    // Runs only when the user picks delete in the dialog; sessionId is captured by
                    // the closure, so the latest exposure of the long-clicked session is the one
                    // removed.
                    override fun onDeleteLatestExposureSelected() {
                        realmDB!!.deleteLatestExposureFromSession(sessionId)
                    }
                })
                discardExposureInProgressDialog.show(supportFragmentManager, "")
                return true
            }
        }
        return false
    }

    private fun getPlaytimeOfLatestExposure(sessionId: String): Int {
        // Opens its own Realm session and closes it before returning, so only a plain Int leaves
        // this method. The result is 0 when the session has no latest exposure; otherwise the
        // stored playtime is converted with toInt.
        val realm = realmDB!!.openRealmSession()
        var playtimeOfLatestExposure = 0
        if (realmDB!!.findLatestExposure(realm, sessionId) != null) {
            playtimeOfLatestExposure = realmDB!!.findLatestExposure(realm, sessionId)!!.playtime.toInt()
        }
        realmDB!!.closeRealmSession(realm)

        return playtimeOfLatestExposure
    }

    override fun onSkillSelected(skillName: String) {
        // Passes the skill and preference-derived settings to the Unity activity. Slider
        // preferences are stored as floats (default 0.5) and mapped to whole values as
        // round(slider × span × step + min). For example, if span × step were 60 and min 30, the
        // default gives round(0.5 × 60 + 30) = 60.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)

        val intent = Intent(this, UnityPlayerNativeActivity::class.java)
        intent.putExtra(UnityPlayerNativeActivity.SKILL_NAME, skillName)
        intent.putExtra(UnityPlayerNativeActivity.AB_TESTING_ENABLED, sharedPreferences.getBoolean("debugMode", false))
        intent.putExtra(UnityPlayerNativeActivity.SKILL_DURATION, Math.round(sharedPreferences.getFloat("skillDurationSlider", 0.5f) * (SliderSkillPreference.getSeekBarSpan() * SliderSkillPreference.getSeekBarStep()) + SliderSkillPreference.getSeekBarMin()))
        // Difficulty is stored as text and parsed with toFloat, which throws NumberFormatException
        // if the stored text is not a number; the default "0" gives 0.0.
        intent.putExtra(UnityPlayerNativeActivity.SKILL_START_DIFFICULTY, sharedPreferences.getString("skillDifficulty", "0")!!.toFloat())
        // Same slider mapping, using the dissociation preference bounds; the result is rounded to
        // an Int and then sent as a Float.
        intent.putExtra(UnityPlayerNativeActivity.STIMULATION_DETONATION_DELAY, Math.round(sharedPreferences.getFloat("dissociationThresholdSlider", 0.5f) * (SliderDissociationPreference.getSeekBarSpan() * SliderDissociationPreference.getSeekBarStep()) + SliderDissociationPreference.getSeekBarMin()).toFloat())
        intent.putExtra(UnityPlayerNativeActivity.SHOW_SKILL_TUTORIAL, sharedPreferences.getBoolean("skillTutorial", true))

        startActivity(intent)
    }

    override fun onBackPressed() {

        // Three cases, in order. An open drawer is closed. On the sessions screen, the home
        // launcher is started, which sends the app to the background without finishing this
        // activity. Any other screen returns to a fresh sessions fragment and resets its title.
        if (mNavigationDrawerLayout!!.isDrawerOpen(mDrawerList!!)) {
            mNavigationDrawerLayout!!.closeDrawer(Gravity.START)
        } else {
            if (activeFragment == getString(R.string.sessions)) {
                val startMain = Intent(Intent.ACTION_MAIN)
                startMain.addCategory(Intent.CATEGORY_HOME)
                startActivity(startMain)
            } else {
                fragmentManager.beginTransaction().replace(R.id.container, SessionsFragment.newInstance()).commit()
                activeFragment = getString(R.string.sessions)
                mTitle = getString(R.string.sessions)
                toolbar!!.title = mTitle
            }
        }
    }

    /**
     * Swaps fragments in the main contents view for the advanced menue
     */
    private fun selectItem(position: Int) {

        // Selecting the screen already shown leaves the fragment untouched, and an unmatched
        // position changes nothing. In every case the toolbar title is still rewritten from mTitle
        // and the drawer is closed below.
        if (position == 0 && !activeFragment.equals(getString(R.string.sessions))) {

            activeFragment = getString(R.string.sessions)

            fragmentManager.beginTransaction().replace(R.id.container, SessionsFragment.newInstance()).commit()
            mTitle = getString(R.string.sessions)

        } else if (position == 1 && !activeFragment.equals(getString(R.string.statistics_list))) {

            activeFragment = getString(R.string.statistics_list)
            fragmentManager.beginTransaction().replace(R.id.container, StatisticsListFragment.newInstance()).commit()
            mTitle = getString(R.string.statistics_list)


        } else if (position == 2 && !activeFragment.equals(getString(R.string.skillpool))) {

            activeFragment = getString(R.string.skillpool)
            fragmentManager.beginTransaction().replace(R.id.container, SkillpoolFragment.newInstance()).commit()
            mTitle = getString(R.string.skillpool)

        } else if (position == 3 && !activeFragment.equals(getString(R.string.settings))) {

            activeFragment = getString(R.string.settings)
            fragmentManager.beginTransaction().replace(R.id.container, SettingsFragment.newInstance()).commit()
            mTitle = getString(R.string.settings)

        }

        toolbar!!.title = mTitle
        mNavigationDrawerLayout!!.closeDrawer(mDrawerList!!)
    }

    /**
     * Swaps fragments in the main contents view for the basic menu
     */
    private fun selectItemFromBasicList(position: Int) {

        // Unlike selectItem, there is no activeFragment check, so tapping the current entry builds
        // a new fragment; positions beyond 2 only close the drawer.
        if (position == 0) {
            activeFragment = getString(R.string.sessions)

            fragmentManager.beginTransaction().replace(R.id.container, SessionsFragment.newInstance()).commit()
            mTitle = getString(R.string.sessions)

        } else if (position == 1) {

            activeFragment = getString(R.string.statistics_list)
            fragmentManager.beginTransaction().replace(R.id.container, StatisticsListFragment.newInstance()).commit()
            mTitle = getString(R.string.statistics_list)
        } else if (position == 2) {

            activeFragment = getString(R.string.settings)
            fragmentManager.beginTransaction().replace(R.id.container, SettingsFragment.newInstance()).commit()
            mTitle = getString(R.string.settings)
        }

        toolbar!!.title = mTitle
        mNavigationDrawerLayout!!.closeDrawer(mDrawerList!!)
    }

    private fun gotoLoginWithWarning() {

        val alertDialog = AlertDialog.Builder(this).create()
        alertDialog.setTitle("Logged out")
        alertDialog.setMessage("You got logged out for security reasons, please log in again")
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok)
        ) { di, _ ->
            di.dismiss()
            val i = Intent(this@MainActivity, LoginActivity::class.java)
            startActivity(i)
            finish()
        }
        alertDialog.show()
    }

    override fun onFragmentInteraction(sessionId: String) {

    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    }
}
