/*
 * Wraps the remote Api and the local RealmDB for account work: registration, login, user updates
 * and granting the pro product. Calls that need authorization build the header value from the
 * token stored in realmDB through getAuth, so a token must be stored before updateUser or
 * makeCurrentApiUserPro runs. Network methods hand back RxJava Singles for the caller to subscribe
 * to.
 */
package de.selbelia.morpheus.data

import android.content.Context
import de.selbelia.morpheus.MoMoApplication
import de.selbelia.morpheus.data.db.RealmDB
import de.selbelia.morpheus.data.model.realm.RealmUser
import de.selbelia.morpheus.data.remote.generated.Api
import de.selbelia.morpheus.data.remote.models.AuthMessage
import de.selbelia.morpheus.data.remote.models.AuthResponse
import de.selbelia.morpheus.data.remote.models.RegistrationRequest
import de.selbelia.morpheus.data.remote.models.User
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class DataManager (val context: Context, val realmDB: RealmDB, val pasitLabsService: Api) {

    fun addLocalUser(email: String, password: String) : RealmUser {
        TODO()
    }

    /**
     * Registers with the app tag "MORPHEUS"; if building the call throws, the stack trace is
     * printed and null comes back instead of a Single.
     */
    fun registerUser(email: String, password: String) : Single<AuthResponse>? {
        try {
            return pasitLabsService.registerAnonymous(RegistrationRequest(email, password, "MORPHEUS"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * authToken defaults to null, so a plain email and password login needs no token; an exception
     * while building the call yields null, as in registerUser.
     */
    fun authenticate(email: String, password: String, authToken: String? = null) : Single<AuthResponse>? {
        try {
            return pasitLabsService.authenticate(AuthMessage(email = email, password = password, authToken = authToken))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * The user's own id addresses the request and the stored token authorizes it; any exception
     * yields null.
     */
    fun updateUser(user: User) : Single<User>? {
        return try {
            val token = getAuth()
            pasitLabsService.updateUser(token, user.id, user)
        } catch (e : Exception) {
            e.printStackTrace()
            null
        }
    }  
    
    /**
     * Fetches the current user with the stored token, then branches on appStoreProducts: a list
     * without MORPHEUS_PRO gets it appended and is saved, so [A] becomes [A, MORPHEUS_PRO]; a null
     * list becomes a one-element array and is saved; a list already holding it returns the user
     * with no update.
     */
    fun makeCurrentApiUserPro() : Single<User> {
        return pasitLabsService.getAuth(getAuth()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).flatMap {
            val user = it.user!!
            if(user.appStoreProducts != null && !user.appStoreProducts!!.contains(MoMoApplication.MORPHEUS_PRO)) {
                val appStoreProducts = user.appStoreProducts?.toMutableList()
                appStoreProducts?.add(MoMoApplication.MORPHEUS_PRO)
                user.appStoreProducts =  appStoreProducts?.toTypedArray()
                updateUser(user)!!.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            } else if(user.appStoreProducts == null) {
                user.appStoreProducts = arrayOf(MoMoApplication.MORPHEUS_PRO)
                updateUser(user)!!.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            } else
                Single.just(user)
        }
    }

    private fun getAuth(): String {
        return "Pasit ${realmDB.token}"
    }

    interface Endpoints {

        companion object {
            var STTS = "https://api.backend.example"
                private set
            var PRODUCTION = "https://api.backend.example"
                private set
            var STAGING = "https://staging.backend.example"
                private set
            var LOCAL_HOST = "http://localhost:8080"
                private set
            var LOCAL_HOST_FROM_SIMULATOR = "http://10.0.2.2:8080"
                private set
            var LOCAL_MACHINE = "http://192.168.8.167:8080"
                private set
            var DEBUG_ENDPOINT = STTS
                private set

            /**
             * Read once, when the companion object is first used; falls back to STTS when the
             * momo.endpoint system property is unset.
             */
            val DEFAULT_ENDPOINT = System.getProperty("momo.endpoint") ?: STTS
        }
    }
}
