/*
 * Application subclass that, on creation, stores itself statically, builds the Realm wrapper, runs
 * its one-time pro upgrade of existing users, then builds the data manager on top of it.
 */
package de.selbelia.morpheus;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import de.selbelia.morpheus.data.DataManager;
import de.selbelia.morpheus.data.db.RealmDB;
import de.selbelia.morpheus.data.remote.generated.Api;

/**
 * Initialisation of Realm Database, handle in instance of this class
 */
public class MoMoApplication extends MultiDexApplication {
    private static MoMoApplication instance;
    private String TAG = "Application Class Realm";
    private RealmDB realmDB;
    private DataManager dataManager;
    public static String MORPHEUS_PRO = "morpheus_pro";

    /**
     * Last skill level reached, written by SkillHelper when a skill ends or is skipped.
     */
    public float level = 0.0f;

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        // getContext dereferences instance, so it throws NullPointerException until this
        // assignment runs.
        instance = this;
        //Realm database init and set config and version
        realmDB = new RealmDB(this);
        // Must follow the RealmDB constructor, which sets the default Realm configuration this
        // call opens.
        realmDB.makeAllPreviousUserProUsersPro();

        dataManager =  new DataManager(this, realmDB, new Api(DataManager.Endpoints.Companion.getDEFAULT_ENDPOINT()));

        super.onCreate();
    }

    public RealmDB getRealmDB() {
        return realmDB;
    }

    public DataManager getDataManager() { return dataManager; }
}
