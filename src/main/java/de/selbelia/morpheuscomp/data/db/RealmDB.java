/*
 * Wraps the default Realm database and the app's shared preferences for one signed-in user, the
 * tenant. The tenant's email is restored from preferences at construction, and most session and
 * exposure queries are scoped to it. Write methods open their own default Realm, run a transaction
 * and close it. Query methods instead take a Realm the caller opened with openRealmSession and
 * closes with closeRealmSession. Sessions hold an ordered list of exposures, and the exposure
 * update methods act on the last entry in that list.
 */
package de.selbelia.morpheuscomp.data.db;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import de.selbelia.morpheuscomp.data.model.ExposureEvaluationType;
import de.selbelia.morpheuscomp.data.model.realm.RealmEvaluation;
import de.selbelia.morpheuscomp.data.model.realm.RealmExposure;
import de.selbelia.morpheuscomp.data.model.realm.RealmSession;
import de.selbelia.morpheuscomp.data.model.realm.RealmUser;
import de.selbelia.morpheuscomp.ui.activity.LoginActivity;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.Date;
import java.util.Map;

import timber.log.Timber;

public class RealmDB {

  private static final String TAG = "RealmDB";

  /**
   * Used only to reach shared preferences.
   */
  private Application context;

  private static final String AUTH_TOKEN = "AUTH_TOKEN";
  private static final String OPENED_BEFORE = "OPENED_BEFORE";

  /**
   * Email of the logged-in user, mirrored in preferences; null until a login has been saved.
   */
  private String tenant;
  /**
   * In-memory copy of the last token set here; getToken reads preferences rather than this field.
   */
  private String token;

  /**
   * Realm.init and setDefaultConfiguration must run before any Realm.getDefaultInstance call in
   * this class, so this constructor has to run first. The tenant is then reloaded so that queries
   * scoped by user work after a restart.
   */
  public RealmDB(Application pContext) {
    context = pContext;
    Realm.init(pContext);

    RealmConfiguration realmConfig = new RealmConfiguration.Builder()
        .schemaVersion(2) // Must be bumped when the schema changes
        .migration(new RealmMigrations()) // Migration to run instead of throwing an exception
        .build();
    Realm.setDefaultConfiguration(realmConfig);

    SharedPreferences preferences = context
        .getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context
            .MODE_PRIVATE);
    tenant = preferences.getString(LoginActivity.Companion.getMOMO_PREFERENCES_LOGGED_IN_USER_EMAIL(), null);
  }

  /**
   * apply writes to disk asynchronously, but the in-memory tenant changes at once, so later
   * queries switch to the new user immediately.
   */
  public void setTenant(String pTenant) {
    this.context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE)
        .edit()
        .putString(LoginActivity.Companion.getMOMO_PREFERENCES_LOGGED_IN_USER_EMAIL(), pTenant).apply();
    this.tenant = pTenant;
  }

  public void setAuthToken(String pToken) {
    this.context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE)
        .edit()
            .putString(AUTH_TOKEN, pToken).apply();
    this.token = pToken;
  }

  /**
   * Sets the flag that makes makeAllPreviousUserProUsersPro a one-time step.
   */
  public void setAppOpenedBefore() {
    this.context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE)
        .edit()
        .putBoolean(OPENED_BEFORE, true).apply();
  }

  /**
   * Returns false until setAppOpenedBefore has been called once.
   */
  public boolean getAppOpenedBefore() {
    return this.context.getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context.MODE_PRIVATE)
        .getBoolean(OPENED_BEFORE, false);
  }

  /**
   * Falls back to the empty default rather than null when no token was stored.
   */
  public String getToken() {
    SharedPreferences preferences = context
        .getSharedPreferences(LoginActivity.Companion.getMOMO_PREFERENCES_NAMESPACE(), Context
            .MODE_PRIVATE);
    return preferences.getString(AUTH_TOKEN, "");
  }

  /**
   * The caller owns the returned instance and must close it on the same thread; RealmResults
   * obtained through it stay usable only while it is open.
   */
  public Realm openRealmSession() {
    return Realm.getDefaultInstance();
  }

  public void closeRealmSession(Realm pRealmInstance) {
    pRealmInstance.close();
  }

  /**
   * Inserts a new user marked as an active account, in its own transaction.
   */
  public void createUser(String pEmail, String pPassword) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmUser newUser = new RealmUser(pEmail, pPassword);
    newUser.setStatusAccount(true);
    realmInstance.copyToRealm(newUser);

    realmInstance.commitTransaction();

    Log.d(TAG, "Created new User:  " + newUser);

    realmInstance.close();
  }

  /**
   * Updates the `RealmUser` object to the database.
   *
   * @param pUser User object with updated properties
   */
  public void updateUser(RealmUser pUser) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    // Inserts the user, or overwrites the stored copy that has the same primary key.
    realmInstance.copyToRealmOrUpdate(pUser);

    realmInstance.commitTransaction();

    realmInstance.close();
  }

  /**
   * Finds the current tenant's user by a case-insensitive email match and sets hasPro; a user
   * matching the tenant must exist.
   */
  public void makeCurrentUserPro() {
    Realm realmInstance = Realm.getDefaultInstance();

    RealmUser user = getUser(realmInstance, tenant);

    realmInstance.beginTransaction();
    user.setHasPro(true);
    realmInstance.commitTransaction();
    realmInstance.close();
  }

  /**
   * On a launch where the OPENED_BEFORE flag is absent, every stored user is granted pro, each in
   * a separate transaction. The flag is then set whether or not any users existed, so later
   * launches skip the loop, and users created after that first launch are not upgraded here.
   */
  public void makeAllPreviousUserProUsersPro() {
    if((!getAppOpenedBefore())) {
      Realm realmInstance = Realm.getDefaultInstance();
      RealmResults<RealmUser> users = realmInstance.where(RealmUser.class).findAll();
      if(users.size() > 0) {
        for (RealmUser user : users) {
          realmInstance.beginTransaction();
          user.setHasPro(true);
          realmInstance.commitTransaction();
        }
      }
      realmInstance.close();
    }
    setAppOpenedBefore();
  }

  /**
   * Matching ignores case, so "Foo" and "foo" find the same user. Returns null when no user
   * matches, and the first hit when several do.
   */
  public RealmUser getUser(Realm pRealmInstance, String pEmail) {
    RealmUser userQueryResult = pRealmInstance.where(RealmUser.class)
        .equalTo("email", pEmail, Case.INSENSITIVE)
        .findFirst();
    return userQueryResult;
  }


  /**
   * A null hasPro is treated as false; the tenant's user must exist.
   */
  public Boolean isUserPro() {
    Realm realmInstance = Realm.getDefaultInstance();

    RealmUser user = getUser(realmInstance, tenant);
    Boolean hasPro = user.getHasPro() != null &&  user.getHasPro();
    realmInstance.close();

    return hasPro;
  }

  /**
   * Stores only the file name of pSavePath, not its directory, and assigns the session to the
   * current tenant.
   */
  public void createSession(
      String pSessionName,
      String pImportedOrRecorded,
      String pLength,
      File pSavePath,
      String pCreationDate
  ) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmSession newSession = new RealmSession(
        pSessionName,
        pSavePath.getName(),
        pLength,
        pImportedOrRecorded,
        tenant,
        pCreationDate
    );
    realmInstance.copyToRealm(newSession);

    realmInstance.commitTransaction();

    Log.d(TAG, "Created new Session:  " + newSession);

    realmInstance.close();
  }

  public RealmSession getSession(Realm pRealmInstance, String pSessionId) {
    return pRealmInstance.where(RealmSession.class)
        .equalTo("sessionId", pSessionId)
        .findFirst();
  }

  public RealmResults<RealmSession> findAllSessions(Realm pRealmInstance) {
    RealmResults<RealmSession> sessions = pRealmInstance.where(RealmSession.class)
        .equalTo("user", tenant)
        .findAll();
    Log.d(TAG, "Found ALL sessions:  " + sessions);

    return sessions;
  }

  /**
   * A session counts as new when its exposures list is empty, meaning no exposure was ever created
   * for it.
   */
  public RealmResults<RealmSession> findNewSessions(Realm pRealmInstance) {
    RealmResults<RealmSession> sessions = pRealmInstance.where(RealmSession.class)
        .equalTo("user", tenant)
        .isEmpty("exposures")
        .findAll();
    Log.d(TAG, "Found NEW sessions:  " + sessions);

    return sessions;
  }

  /**
   * Matches a session when any one of its exposures has status IN_PROGRESS.
   */
  public RealmResults<RealmSession> findActiveSessions(Realm pRealmInstance) {
    RealmResults<RealmSession> sessions = pRealmInstance.where(RealmSession.class)
        .equalTo("user", tenant)
        .equalTo("exposures.status", RealmExposure.Status.IN_PROGRESS.value())
        .findAll();
    Log.d(TAG, "Found IN_PROGRESS sessions:  " + sessions);

    return sessions;
  }

  /**
   * Requires at least one COMPLETED exposure and no IN_PROGRESS one: statuses [COMPLETED,
   * IN_PROGRESS] are excluded, while [COMPLETED, COMPLETED] are included.
   */
  public RealmResults<RealmSession> findCompletedSessions(Realm pRealmInstance) {
    RealmResults<RealmSession> sessions = pRealmInstance.where(RealmSession.class)
        .equalTo("user", tenant)
        .equalTo("exposures.status", RealmExposure.Status.COMPLETED.value())
        .not().equalTo("exposures.status", RealmExposure.Status.IN_PROGRESS.value())
        .findAll();
    Log.d(TAG, "Found COMPLETED sessions:  " + sessions);

    return sessions;
  }

  public boolean hasSessions(Realm pRealmInstance) {
    return findAllSessions(pRealmInstance).size() > 0;
  }

  /**
   * Opens and closes its own Realm. Only the last exposure's status decides, so [IN_PROGRESS,
   * COMPLETED] reads as inactive and a session with no exposures is inactive.
   */
  public boolean isSessionInProgress(String sessionId) {
    Realm realm = Realm.getDefaultInstance();
    RealmExposure latestExposure = findLatestExposure(realm, sessionId);
    boolean isInProgress = latestExposure != null
        && latestExposure.getStatus().equals(RealmExposure.Status.IN_PROGRESS.value());
    realm.close();
    Log.d(TAG, "Session is " + (isInProgress ? "in progress" : "inactive"));

    return isInProgress;
  }

  /**
   * In one transaction, creates an exposure for the tenant, appends it to the session's list and
   * increments listens, so listens counts the exposures started. The session id must exist.
   */
  public void createExposure(String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmSession session = getSession(realmInstance, pSessionId);
    RealmExposure newExposure = new RealmExposure(tenant, session);
    realmInstance.copyToRealmOrUpdate(newExposure);

    session.setListens(session.getListens() + 1);
    session.getExposures().add(newExposure);

    realmInstance.commitTransaction();

    Log.d(TAG, "Created new Exposure:  " + newExposure);

    realmInstance.close();
  }

  /**
   * Deletes the last exposure object from the database, not only its link in the list; listens is
   * left unchanged.
   */
  public void deleteLatestExposureFromSession(String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmSession session = getSession(realmInstance, pSessionId);
    session.getExposures().deleteLastFromRealm();

    realmInstance.commitTransaction();

    realmInstance.close();
  }

  /**
   * Removes only the session object; Realm does not cascade, so its exposures remain and still
   * show up in findAllExposures.
   */
  public void deleteSession(String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmSession session = getSession(realmInstance, pSessionId);
    session.deleteFromRealm();

    realmInstance.commitTransaction();

    realmInstance.close();
  }

  public RealmResults<RealmExposure> findAllExposures(Realm pRealmInstance) {
    RealmResults<RealmExposure> exposures = pRealmInstance.where(RealmExposure.class)
        .equalTo("user", tenant)
        .findAll();
    Log.d(TAG, "Found ALL Exposures:  " + exposures);

    return exposures;
  }

  /**
   * Returns the session's live exposure list, scoped to the tenant; if no such session exists,
   * calling getExposures on null throws.
   */
  public RealmList<RealmExposure> findAllExposuresOfSession(Realm pRealmInstance, String pSessionId) {
    RealmSession session = pRealmInstance.where(RealmSession.class)
        .equalTo("user", tenant)
        .equalTo("sessionId", pSessionId)
        .findFirst();
    Log.d(TAG, "Found ALL Exposures:  " + session.getExposures());

    return session.getExposures();
  }

  public RealmResults<RealmExposure> findCompletedExposures(Realm pRealmInstance) {
    RealmResults<RealmExposure> exposures = pRealmInstance.where(RealmExposure.class)
        .equalTo("user", tenant)
        .equalTo("status", RealmExposure.Status.COMPLETED.value())
        .findAll();

    Timber.d("Found COMPLETED Exposures:  %s", exposures);

    return exposures;
  }

  /**
   * Returns the last exposure in the session's list, or null when the list is empty; the session
   * must exist for the tenant.
   */
  public RealmExposure findLatestExposure(Realm pRealmInstance, String pSessionId) {

    RealmSession session = pRealmInstance.where(RealmSession.class)
        .equalTo("user", tenant)
        .equalTo("sessionId", pSessionId)
        .findFirst();

    if (session.getExposures().size() > 0) {
      Timber.d("Latest Exposure for Session id '" + pSessionId + "':  " + session.getExposures().last());

      return session.getExposures().last();
    } else {
      return null;
    }
  }

  /**
   * Marks only the newest exposure COMPLETED, and isSessionInProgress and findCompletedSessions
   * read that status. A session with no exposures makes latestExposure null.
   */
  public void updateExposureCompleted(String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmExposure latestExposure = findLatestExposure(realmInstance, pSessionId);
    latestExposure.setStatus(RealmExposure.Status.COMPLETED.value());
    realmInstance.copyToRealmOrUpdate(latestExposure);

    realmInstance.commitTransaction();

    Log.d(TAG, "Set STATUS for Session '" + pSessionId + "' to COMPLETED");

    realmInstance.close();
  }

  /**
   * Overwrites the newest exposure's playtime with the given value instead of adding to it.
   */
  public void updateExposurePlaytime(int pPlaytime, String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmExposure latestExposure = findLatestExposure(realmInstance, pSessionId);
    latestExposure.setPlaytime(pPlaytime);
    realmInstance.copyToRealmOrUpdate(latestExposure);

    realmInstance.commitTransaction();

    Log.d(TAG, "Set PLAYTIME for Session '" + pSessionId + "' to " + latestExposure.getPlaytime());

    realmInstance.close();
  }

  /**
   * Sets the playtime and stamps the finish time, in epoch milliseconds from the device clock, on
   * the newest exposure.
   */
  public void updateExposurePlaybackFinished(int pPlaytime, String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmExposure latestExposure = findLatestExposure(realmInstance, pSessionId);
    latestExposure.setPlaytime(pPlaytime);
    latestExposure.setTimeStampFinished(new Date().getTime());
    realmInstance.copyToRealmOrUpdate(latestExposure);

    realmInstance.commitTransaction();

    Log.d(
        TAG,
        "Set TIMESTAMP_FINISHED for Session '" + pSessionId + "' to "
            + latestExposure.getTimeStampFinished()
    );

    realmInstance.close();
  }

  /**
   * Runs inside executeTransaction, which commits if execute returns and cancels the transaction
   * if it throws. Each map entry becomes one evaluation: with PRE, {"q1":3,"q2":5} adds two
   * entries to the newest exposure's pre list, and any other type goes to the post list.
   */
  public void createExposureEvaluation(
      ExposureEvaluationType pType,
      Map<String, Integer> pAnsweredQuestions,
      String pSessionId
  ) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.executeTransaction(new Realm.Transaction() {
      @Override
      public void execute(Realm realm) {
        RealmExposure latestExposure = findLatestExposure(realm, pSessionId);
        for (Map.Entry<String, Integer> questionValuePair : pAnsweredQuestions.entrySet()) {
          Log.d(TAG, "Question:  " + questionValuePair.getKey() + ", Value:  " + questionValuePair.getValue());

          RealmEvaluation evaluation = realm.createObject(RealmEvaluation.class);
          evaluation.setKey(questionValuePair.getKey());
          evaluation.setValue(questionValuePair.getValue());
          evaluation.setUser(tenant);

          if (pType == ExposureEvaluationType.PRE) {
            latestExposure.getPreEvaluations().add(evaluation);
          } else {
            latestExposure.getPostEvaluations().add(evaluation);
          }
        }

        realm.copyToRealmOrUpdate(latestExposure);
      }
    });

    Log.d(TAG, "Created new Pre/Post Evaluations for Session '" + pSessionId);

    realmInstance.close();
  }

  /**
   * Appends one evaluation that holds pValue for the tenant to the newest exposure's iterative
   * list, in its own transaction.
   */
  public void createIterativeEvaluation(int pValue, String pSessionId) {
    Realm realmInstance = Realm.getDefaultInstance();
    realmInstance.beginTransaction();

    RealmExposure latestExposure = findLatestExposure(realmInstance, pSessionId);
    RealmEvaluation evaluation = new RealmEvaluation(
        "",
        pValue,
        tenant
    );
    latestExposure.getIterativeEvaluations().add(evaluation);
    realmInstance.copyToRealmOrUpdate(latestExposure);

    realmInstance.commitTransaction();

    Log.d(TAG, "Created new Iterative Evaluation for Session '" + pSessionId + "':  " + evaluation);

    realmInstance.close();
  }

}
