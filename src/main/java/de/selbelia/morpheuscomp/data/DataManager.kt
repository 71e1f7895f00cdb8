/*
 * Wraps a generated REST client and a local Realm store behind RxJava Singles for registering,
 * authenticating and updating users. Calls that need authorization send a header built from the
 * token held in the Realm store. makeCurrentApiUserPro chains two requests: it fetches the current
 * user, adds the pro product if missing and only then sends an update.
 */
package de.selbelia.morpheuscomp.data

import android.content.Context

import de.selbelia.morpheuscomp.MoMoApplication
import de.selbelia.morpheuscomp.data.db.RealmDB
import de.selbelia.morpheuscomp.data.model.realm.RealmUser
import de.selbelia.morpheuscomp.data.remote.generated.Api
import de.selbelia.morpheuscomp.data.remote.models.AuthMessage
import de.selbelia.morpheuscomp.data.remote.models.AuthResponse
import de.selbelia.morpheuscomp.data.remote.models.RegistrationRequest
import de.selbelia.morpheuscomp.data.remote.models.User

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DataManager(val context: Context, val realmDB: RealmDB, val pasitLabsService: Api) {


    interface Endpoints {

        companion object {
            var STTS:String = "https://api.service.example"
            var PRODUCTION: String = "https://api.service.example"
            var STAGING: String = "https://staging.service.example"
            var LOCAL_HOST: String = "http://localhost:8080"
            var LOCAL_HOST_FROM_SIMULATOR: String = "http://10.0.2.2:8080"
            var LOCAL_MACHINE: String = "http://192.168.8.167:8080"
            var DEBUG_ENDPOINT: String = STTS
            /**
             * Read once, when the companion object is first used; falls back to STTS if the
             * "momo.endpoint" system property is unset.
             */
            val DEFAULT_ENDPOINT: String = System.getProperty("momo.endpoint") ?: STTS
        }
    }

    fun addLocalUser(email: String, password: String): RealmUser
    {
        throw NotImplementedError()
    }


    /**
     * Yields null only if building the call throws; failures during the request reach subscribers
     * as errors of the Single.
     */
    fun registerUser(email:String, password: String): Single<AuthResponse>? {
        try {
            return pasitLabsService.registerAnonymous(RegistrationRequest(email, password, "MORPHEUS"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun authenticate(email: String, password: String, authToken: String? = null): Single<AuthResponse>? {
        try {
            return pasitLabsService.authenticate(AuthMessage(email, password, authToken, null))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Fails to null if getAuth or the call construction throws.
     */
    fun updateUser(user: User): Single<User>? {
        try {
            val auth = getAuth()
            return pasitLabsService.updateUser(auth, user.id, user)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The auth request runs on the io scheduler, and the flatMap body and later steps run on the
     * main thread.
     */
    fun makeCurrentApiUserPro(): Single<User> {

        return pasitLabsService.getAuth(this.getAuth())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    it ->
                    var upddate: Boolean = false

                    // Three cases: a product array without the pro product gets it appended, a
                    // null array becomes a one-element array, and an array already holding it
                    // needs no update.
                    var apps = it.user!!.appStoreProducts
                    if (apps != null && !it.user!!.appStoreProducts!!.contains(MoMoApplication.MORPHEUS_PRO)) {
                        it.user!!.appStoreProducts = it.user!!.appStoreProducts!! + MoMoApplication.MORPHEUS_PRO
                        upddate = true
                    } else if (it.user!!.appStoreProducts == null) {
                        it.user!!.appStoreProducts = arrayOf(MoMoApplication.MORPHEUS_PRO)
                        upddate = true
                    }

                    if (upddate) {
                        // If updateUser returns null, the !! throws inside flatMap and RxJava
                        // emits that as an error.
                        this.updateUser(it.user!!)!!.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                    } else {
                        Single.just(it.user!!)
                    }
                }
    }

    /**
     * A token "abc" gives the header value "Pasit abc".
     */
    private fun getAuth(): String = "Pasit ${realmDB.token}"
}
