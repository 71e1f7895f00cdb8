package de.selbelia.morpheus.data.db;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.selbelia.morpheus.data.model.ExposureEvaluationType;
import de.selbelia.morpheus.data.model.realm.RealmEvaluation;
import de.selbelia.morpheus.data.model.realm.RealmExposure;
import de.selbelia.morpheus.data.model.realm.RealmSession;
import de.selbelia.morpheus.data.model.realm.RealmUser;
import de.selbelia.morpheus.ui.activity.LoginActivity;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.Date;
import java.util.Map;

import timber.log.Timber;

/**
 * Class holds all methods and queries related to the Realm Database
 */
public class RealmDB {
    /**
     * tenant is the logged-in user's email. Most queries are limited to objects whose "user" field
     * equals it. Methods that open their own Realm close it before returning. Methods that take a
     * Realm return live objects that are only usable while the caller keeps that Realm open.
     */
    private static final String TAG = "RealmDB";
    private static final String AUTH_TOKEN = "AUTH_TOKEN";
    private static final String OPENED_BEFORE = "OPENED_BEFORE";
    private String token;
    private String tenant;
    private Application context;

    /**
     * Constructor
     *
     * @param context to the application
     */
    public RealmDB(Application context) {
        this.context = context;
        Realm.init(context);
        // Any change to the Realm model classes needs a higher schemaVersion and a matching step
        // in RealmMigrations. Otherwise Realm refuses to open the existing file.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(2)
                .migration(new RealmMigrations())
                .build();
        // Every getDefaultInstance call in the app depends on this constructor having run first.
        Realm.setDefaultConfiguration(realmConfiguration);
        SharedPreferences preferences = context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE);
        // Restored from preferences. It stays null until setTenant is called on an install where
        // nobody has logged in yet.
        tenant = preferences.getString(LoginActivity.Companion.getMOMO_PREFERENCES_LOGGED_IN_USER_EMAIL(), null);
    }

    /**
     * Set the tenant that is logged in
     *
     * @param email of the logged in tenant
     */
    public void setTenant(String email) {
        SharedPreferences preferences = context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE);
        // apply writes asynchronously. The field is updated at once, so queries use the new email
        // right away.
        preferences.edit().putString(LoginActivity.Companion.getMOMO_PREFERENCES_LOGGED_IN_USER_EMAIL(), email).apply();
        this.tenant = email;
    }

    public void setAuthToken(String token) {
        SharedPreferences preferences = context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE);
        // getToken reads the preference, not this field.
        preferences.edit().putString(AUTH_TOKEN, token).apply();
        this.token = token;
    }

    /**
     * Update setting for whether app has been opened before
     */
    public void setAppOpenedBefore() {
        SharedPreferences preferences = context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE);
        preferences.edit().putBoolean(OPENED_BEFORE, true).apply();
    }

    public boolean getAppOpenedBefore() {
        SharedPreferences preferences = context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE);
        return preferences.getBoolean(OPENED_BEFORE, false);
    }


    public String getToken() {
        SharedPreferences preferences = context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE);
        // Returns an empty string when no token was saved.
        return preferences.getString(AUTH_TOKEN, "");
    }

    /**
     * Handle for a realm connection
     *
     * @return instance of a realm
     */
    public Realm openRealmSession() {
        return Realm.getDefaultInstance();
    }

    /**
     * Close a given instance of realm
     *
     * @param realmSession instance of a realm
     */
    public void closeRealmSession(Realm realmSession) {
        realmSession.close();
    }

    /**
     * Create standard User in Realm Database, DO NOT ADD SOMETHING LIKE SESSION HERE
     *
     * @param fullName name of user
     * @param email    email of user
     */
    public void createUser(String fullName, String email) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Set before copying: copyToRealm stores a copy, so later changes to newUser would not
        // reach the stored user.
        RealmUser newUser = new RealmUser(fullName, email);
        newUser.setStatusAccount(true);
        realm.copyToRealm(newUser);
        realm.commitTransaction();
        Log.d(TAG, "Created new User:  " + newUser);
        realm.close();
    }

    /**
     * Updates a user in the Realm Database
     *
     * @param user user to be updated
     */
    public void updateUser(RealmUser user) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // Inserts the user or overwrites the stored one with the same primary key.
        realm.copyToRealmOrUpdate(user);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Makes a user pro in the realm db
     */
    public void makeCurrentUserPro() {
        Realm realm = Realm.getDefaultInstance();
        // A user with the tenant's email must exist. findFirst returns null when none matches.
        RealmUser user = getUser(realm, tenant);
        realm.beginTransaction();
        user.setHasPro(true);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Makes all previous users pro users
     */
    public void makeAllPreviousUserProUsersPro() {
        boolean appOpenedBefore = getAppOpenedBefore();
        // OPENED_BEFORE is false only before the first call to setAppOpenedBefore, so this block
        // runs once per install.
        if (!appOpenedBefore) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<RealmUser> users = realm.where(RealmUser.class).findAll();
            if (users.size() > 0) {
                // Each user is committed in its own transaction.
                for (RealmUser user : users) {
                    realm.beginTransaction();
                    user.setHasPro(true);
                    realm.commitTransaction();
                }
            }
            realm.close();
        }
        // Set even when no user was stored, so later launches never upgrade users.
        setAppOpenedBefore();
    }

    /**
     * Finds user in Realm Database by using the email of the user
     *
     * @param realm    instance of a realm
     * @param userMail email as String to search user in database
     * @return User requested
     */
    public RealmUser getUser(Realm realm, String userMail) {

        return realm.where(RealmUser.class)
                .equalTo("email", userMail, Case.INSENSITIVE)
                .findFirst();
    }

    public Boolean isUserPro() {
        Realm realm = Realm.getDefaultInstance();
        RealmUser user = getUser(realm, tenant);
        // hasPro is a nullable Boolean; null counts as not pro.
        boolean isPro = user.getHasPro() != null && user.getHasPro();
        realm.close();
        return isPro;
    }

    /**
     * Create new Session in the realm with the given parameters and put it into the realm
     *
     * @param sessionName        name of the session
     * @param importedOrRecorded whether the session was imported or recorded
     * @param length             duration of the session as hh:mm:ss
     * @param savePath           path to the audio file of the session
     * @param creationDate       when the session was created
     */
    public void createSession(String sessionName, String importedOrRecorded, String length, File savePath, String creationDate)  {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Only the file name of savePath is stored, e.g. "/x/y/s1.zip" becomes "s1.zip". The
        // session is owned by the current tenant.
        RealmSession newSession = new RealmSession(sessionName, savePath.getName(), length, importedOrRecorded, tenant, creationDate);
        realm.copyToRealm(newSession);

        realm.commitTransaction();
        Log.d(TAG, "Created new Session:  " + newSession);
        realm.close();
    }

    /**
     * Finds Session in Realm Database by searching given ID
     *
     * @param realm instance of a realm
     * @param id    of session that should be found in database
     * @return instance of RealmSession found
     */
    public RealmSession getSession(Realm realm, String id) {
        // Not limited to the current tenant. Returns null for an unknown id.
        return realm.where(RealmSession.class)
                .equalTo("sessionId", id)
                .findFirst();
    }

    /**
     * Finds ALL Sessions of the current user that are currently in the Realm
     *
     * @param realm instance of a realm
     * @return all Sessions of the user as a RealmResults object
     */
    public RealmResults<RealmSession> findAllSessions(Realm realm) {
        RealmResults<RealmSession> sessions = realm.where(RealmSession.class)
                .equalTo("user", tenant)
                .findAll();

        Log.d(TAG, "Found ALL sessions:  " + sessions);
        return sessions;
    }

    /**
     * Finds all NEW Sessions in the Realm Database that are currently available to the user
     * New Sessions are determined by checking if its exposures object is empty
     *
     * @param realm instance of a realm
     * @return new Sessions as a RealmResults object
     */
    public RealmResults<RealmSession> findNewSessions(Realm realm) {
        // A session counts as new only while it has no exposure at all.
        RealmResults<RealmSession> sessions = realm.where(RealmSession.class)
                .equalTo("user", tenant)
                .isEmpty("exposures")
                .findAll();

        Log.d(TAG, "Found NEW sessions:  " + sessions);
        return sessions;
    }

    /**
     * Finds all active i.e. IN_PROGRESS Sessions that are currently available to the user
     *
     * @param realm instance of a realm
     * @return all Sessions currently in progress as a RealmResults object
     */
    public RealmResults<RealmSession> findActiveSessions(Realm realm) {
        // This matches a session when any of its exposures has status IN_PROGRESS.
        RealmResults<RealmSession> sessions = realm.where(RealmSession.class)
                .equalTo("user", tenant)
                .equalTo("exposures.status", RealmExposure.Status.IN_PROGRESS.value())
                .findAll();

        Log.d(TAG, "Found IN_PROGRESS sessions:  " + sessions);
        return sessions;
    }

    /**
     * Finds all completed i.e. COMPLETED Sessions that are currently available in the user's Session Library
     *
     * @param realm instance of a realm
     * @return all COMPLETED Sessions as a RealmResults object
     */
    public RealmResults<RealmSession> findCompletedSessions(Realm realm) {
        RealmResults<RealmSession> sessions = realm.where(RealmSession.class)
                .equalTo("user", tenant)
                .equalTo("exposures.status", RealmExposure.Status.COMPLETED.value())
                .not().equalTo("exposures.status", RealmExposure.Status.IN_PROGRESS.value())
                .findAll();

        Log.d(TAG, "Found COMPLETED sessions:  " + sessions);
        return sessions;
    }

    /**
     * Boolean method to determine whether the current user has any sessions
     *
     * @param realm instance of realm
     * @return whether any Sessions of the user are in the DB
     */
    public boolean hasSessions(Realm realm) {
        RealmResults<RealmSession> sessions = findAllSessions(realm);
        return sessions.size() > 0;
    }

    /**
     * Determines whether the latest exposure of the session is in progress
     *
     * @param sessionId sessionId of which the state should be found
     * @return true if the session is in progress, false otherwise
     */
    public boolean isSessionInProgress(String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        // Throws if the session does not exist for the current tenant (see findLatestExposure).
        // Returns null when the session has no exposures.
        RealmExposure latestExposureForSession = findLatestExposure(realm, sessionId);
        boolean isSessionInProgress = false;

        if (latestExposureForSession != null) {
            if (latestExposureForSession.getStatus().equals(RealmExposure.Status.IN_PROGRESS.value())) {
                isSessionInProgress = true;
            }
        }
        realm.close();

        Log.d(TAG, "Session is " + (isSessionInProgress ? "in progress" : "inactive"));
        return isSessionInProgress;
    }

    /**
     * Create Exposure for a session and increment its listens
     *
     * @param sessionId ID of session
     */
    public void createExposure(String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // The session must exist; the new exposure is linked to it and to the tenant.
        RealmSession session = getSession(realm, sessionId);
        RealmExposure exposure = new RealmExposure(tenant, session);
        realm.copyToRealmOrUpdate(exposure);

        // Increment listens
        int listens = session.getListens();
        // The count only ever grows, e.g. 3 becomes 4. deleteLatestExposureFromSession does not
        // lower it.
        session.setListens(++listens);

        // Add Exposure to Session
        session.getExposures().add(exposure);

        realm.commitTransaction();
        Log.d(TAG, "Created new Exposure:  " + exposure);
        realm.close();
    }

    /**
     * Deletes the latest exposure of a session
     *
     * @param sessionId ID of the session where the lastexposure should be deleted
     */
    public void deleteLatestExposureFromSession(String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // deleteLastFromRealm deletes the exposure object itself, not just the link. On an empty
        // list it returns false and changes nothing.
        RealmSession session = getSession(realm, sessionId);
        // Delete latest Exposure from the Session
        session.getExposures().deleteLastFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Delete session with given sessionId
     *
     * @param sessionId ID of the session which is to be deleted
     */
    public void deleteSession(String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmSession session = getSession(realm, sessionId);
        // Only the session object is deleted. Its exposures and evaluations stay in Realm and are
        // still found by tenant-scoped exposure queries.
        session.deleteFromRealm();

        realm.commitTransaction();
        realm.close();
    }

    /**
     * Finds ALL Exposures across all Sessions
     *
     * @param realm instance of a realm
     * @return RealmResults of all Exposures
     */
    public RealmResults<RealmExposure> findAllExposures(Realm realm) {
        RealmResults<RealmExposure> exposures = realm.where(RealmExposure.class)
                .equalTo("user", tenant)
                .findAll();

        Log.d(TAG, "Found ALL Exposures:  " + exposures);
        return exposures;
    }

    /**
     * Find ALL Exposures for this session that are currently available in the realm
     *
     * @param realm     instance of a realm
     * @param sessionId ID of the session that a list of exposures will be requested for
     * @return list of all contained exposures
     */
    public RealmList<RealmExposure> findAllExposuresOfSession(Realm realm, String sessionId) {
        // Limited to the current tenant, unlike getSession. The returned list is live and tied to
        // the caller's Realm.
        RealmSession session = realm.where(RealmSession.class)
                .equalTo("user", tenant)
                .equalTo("sessionId", sessionId)
                .findFirst();

        Log.d(TAG, "Found ALL Exposures:  " + session.getExposures());
        return session.getExposures();
    }

    /**
     * Finds all completed Exposures in the Realm
     *
     * @param realm instance of a realm
     * @return COMPLETED Exposures as a RealmResults object
     */
    public RealmResults<RealmExposure> findCompletedExposures(Realm realm) {
        RealmResults<RealmExposure> exposures = realm.where(RealmExposure.class)
                .equalTo("user", tenant)
                .equalTo("status", RealmExposure.Status.COMPLETED.value())
                .findAll();

        Timber.d("Found COMPLETED Exposures:  %s", exposures);
        return exposures;
    }

    /**
     * Locates most current (i.e. latest) Exposure in Realm
     *
     * @param realm     instance of a realm
     * @param sessionId ID of the Session an Exposure should be returned for
     * @return the last exposure of this session, or null if it has none
     */
    public RealmExposure findLatestExposure(Realm realm, String sessionId) {
        // The session must exist for the current tenant, because findFirst returns null otherwise.
        // "Latest" means last in the exposures list, the one most recently added by
        // createExposure.
        RealmSession session = realm.where(RealmSession.class)
                .equalTo("user", tenant)
                .equalTo("sessionId", sessionId)
                .findFirst();

        if (session.getExposures().size() > 0) {
            Timber.d("Latest Exposure for Session id '" + sessionId + "':  " + session.getExposures().last());
            return session.getExposures().last();
        } else {
            return null;
        }
    }

    /**
     * Update current Exposure to hold STATUS as 'COMPLETED'
     *
     * @param sessionId ID of the Session that contains the LATEST Exposure that is to be updated
     */
    public void updateExposureCompleted(String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // The exposure is managed, so setStatus writes directly inside this transaction. The
        // session needs at least one exposure, because findLatestExposure returns null when there
        // is none.
        RealmExposure latestExposure = findLatestExposure(realm, sessionId);
        latestExposure.setStatus(RealmExposure.Status.COMPLETED.value());
        realm.copyToRealmOrUpdate(latestExposure);

        realm.commitTransaction();
        Log.d(TAG, "Set STATUS for Session '" + sessionId + "' to COMPLETED");
        realm.close();
    }

    /**
     * Update Exposure to save the current playback time
     *
     * @param playbackTimeInSeconds time that the playback of the Session has reached at the given moment
     * @param sessionId ID of the Session that contains the LATEST Exposure that is to be updated
     */
    public void updateExposurePlaytime(int playbackTimeInSeconds, String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmExposure currentExposure = findLatestExposure(realm, sessionId);
        // Seconds, overwriting any earlier value, e.g. 95 after 60.
        currentExposure.setPlaytime(playbackTimeInSeconds);

        realm.copyToRealmOrUpdate(currentExposure);

        realm.commitTransaction();
        Log.d(TAG, "Set PLAYTIME for Session '" + sessionId + "' to " + currentExposure.getPlaytime());
        realm.close();
    }

    /**
     * Update Exposure to set the TIMESTAMP to note when the user has completed a playback by reaching the end of it
     *
     * @param sessionDurationInSeconds the length of the session in seconds, also used to update the RealmExposure's playtime attribute
     * @param sessionId ID of the Session that contains the LATEST Exposure that is to be updated
     */
    public void updateExposurePlaybackFinished(int sessionDurationInSeconds, String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        RealmExposure exposure = findLatestExposure(realm, sessionId);
        exposure.setPlaytime(sessionDurationInSeconds);
        // Milliseconds since the epoch.
        exposure.setTimeStampFinished(new Date().getTime());
        realm.copyToRealmOrUpdate(exposure);

        realm.commitTransaction();
        Log.d(TAG, "Set TIMESTAMP_FINISHED for Session '" + sessionId + "' to " + exposure.getTimeStampFinished());
        realm.close();
    }

    //
    // EVALUATIONS of a user
    //

    /**
     * Create an Evaluation (PRE/POST) object for a given Session
     * Pre- AND Post-Evaluations both contain all the same relevant date for the defined ID, hence only one method is required
     *
     * @param type the ExposureEvaluationType enum value to know which kind of evaluation-List to create an entry in
     * @param answeredQuestions the Map<String,Integer> of question - answer pairs
     * @param sessionId ID/Name of the Session that these evaluations should be related to
     */
    public void createExposureEvaluation(final ExposureEvaluationType type, final Map<String, Integer> answeredQuestions, final String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        // executeTransaction commits when execute returns and cancels the transaction if it
        // throws. So either all answers of the map are stored or none are. The inner realm is the
        // transaction's instance.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmExposure exposure = findLatestExposure(realm, sessionId);

                // Iterate through Map to write each to realm
                for (Map.Entry<String, Integer> questionAnswerPair : answeredQuestions.entrySet()) {
                    Log.d(TAG, "Question:  " + questionAnswerPair.getKey() + ", Value:  " + questionAnswerPair.getValue());
                    // Created already managed, so it can be linked without copying. One evaluation
                    // is created per map entry; an empty map adds none.
                    final RealmEvaluation evaluation = realm.createObject(RealmEvaluation.class);
                    evaluation.setKey(questionAnswerPair.getKey());
                    evaluation.setValue(questionAnswerPair.getValue());
                    evaluation.setUser(tenant);
                    // Add to pre or post depending on param passed in
                    if (type == ExposureEvaluationType.PRE) {
                        exposure.getPreEvaluations().add(evaluation);
                    } else {
                        exposure.getPostEvaluations().add(evaluation);
                    }
                }
                realm.copyToRealmOrUpdate(exposure);
            }
        });

        Log.d(TAG, "Created new Pre/Post Evaluations for Session '" + sessionId);
        realm.close();
    }

    /**
     * Method to create an Iterative Evaluation for a Session
     *
     * @param answer the answer given to the one question asked
     * @param sessionId ID of the Session that the iterative evaluation should be associated with
     */
    public void createIterativeEvaluation(int answer, String sessionId) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        // Needs an existing exposure for the session, as in updateExposureCompleted.
        RealmExposure exposure = findLatestExposure(realm, sessionId);

        // Create new Question/Answer pair here
        RealmEvaluation iterativeEval = new RealmEvaluation("", answer, tenant);

        // Iterative evals can contain multiple questions/answers -> however for now only one is used
        exposure.getIterativeEvaluations().add(iterativeEval);

        // The unmanaged evaluation added to the exposure's list is written to Realm together with
        // the exposure.
        realm.copyToRealmOrUpdate(exposure);
        realm.commitTransaction();
        Log.d(TAG, "Created new Iterative Evaluation for Session '" + sessionId + "':  " + iterativeEval);
        realm.close();
    }
}
