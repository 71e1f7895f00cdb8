/*
 * Application subclass that builds the app-wide database and data layer when the process starts
 * and hands them out, plus a static application context, to the rest of the app.
 */
package de.selbelia.morpheuscomp;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import de.selbelia.morpheuscomp.data.DataManager;
import de.selbelia.morpheuscomp.data.db.RealmDB;
import de.selbelia.morpheuscomp.data.remote.generated.Api;

public class MoMoApplication extends MultiDexApplication {

    private static MoMoApplication instance;

    public float level = 0;



    /**
     * Depends on onCreate having stored instance, so calling this before the application is
     * created throws a NullPointerException.
     */
    public static Context getContext(){
        return instance.getApplicationContext();
    }

    public static String MORPHEUS_PRO = "morpheus_pro";


    private String TAG = "Application Class Realm";
    private DataManager dataManager;

    public RealmDB getRealmDB() {
        return realmDB;
    }

    private RealmDB realmDB;

    public DataManager getDataManager() {
        return dataManager;
    }



    /**
     * The order matters: instance is set first so getContext works, and the one-time pro upgrade
     * runs on the new RealmDB before DataManager receives it.
     */
    @Override
    public void onCreate() {
        instance = this;
        realmDB = new RealmDB(this);
        realmDB.makeAllPreviousUserProUsersPro();
        Api api = new Api(DataManager.Endpoints.Companion.getDEFAULT_ENDPOINT());
        dataManager = new DataManager(this, realmDB, api);
        super.onCreate();



    }




}
