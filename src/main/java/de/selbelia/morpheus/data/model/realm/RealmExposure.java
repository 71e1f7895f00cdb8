/*
 * Persists one exposure run as a Realm object: who ran it, which session it belongs to, when it
 * started and finished, its status and playtime, and three separate lists of evaluations. The
 * two-argument constructor starts a run in progress, and later changes go through the plain
 * setters.
 */
package de.selbelia.morpheus.data.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class RealmExposure extends RealmObject {

    /**
     * The stored status is the value() string, not the constant name, so comparisons must use
     * value(), e.g. "inProgress" rather than "IN_PROGRESS".
     */
    public enum Status {
        NEW("new"),
        IN_PROGRESS("inProgress"),
        COMPLETED("completed");

        private String value;

        Status(String value) {
            this.value = value;
        }

        public String value() {
            return value;
        }
    }

    @PrimaryKey
    private String exposureId; // uuid
    private String status;
    private String user;
    private long timeStampStarted;
    private long timeStampFinished;
    private long playtime;
    private RealmSession session;
    private RealmList<RealmEvaluation> preEvaluations;
    private RealmList<RealmEvaluation> postEvaluations;
    private RealmList<RealmEvaluation> iterativeEvaluations;

    /**
     * Realm needs this public no-argument constructor; it leaves every field at its Java default.
     */
    public RealmExposure() {
    }

    public RealmExposure(String user, RealmSession session) {
        // A random UUID string serves as the primary key, so each new run gets its own row.
        this.exposureId = UUID.randomUUID().toString();
        // Start time is epoch milliseconds; finish time stays -1 until setTimeStampFinished is
        // called.
        this.timeStampStarted = new Date().getTime();
        this.timeStampFinished = -1;
        this.status = Status.IN_PROGRESS.value();
        this.playtime = 0;
        this.user = user;
        // Only the exposure side links to the session here; the session's exposures list is not
        // updated by this constructor.
        this.session = session;
    }

    public String getExposureId() {
        return exposureId;
    }

    public void setExposureId(String exposureId) {
        this.exposureId = exposureId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public long getTimeStampStarted() {
        return timeStampStarted;
    }

    public void setTimeStampStarted(long timeStampStarted) {
        this.timeStampStarted = timeStampStarted;
    }

    public long getTimeStampFinished() {
        return timeStampFinished;
    }

    public void setTimeStampFinished(long timeStampFinished) {
        this.timeStampFinished = timeStampFinished;
    }

    public long getPlaytime() {
        return playtime;
    }

    public void setPlaytime(long playtime) {
        this.playtime = playtime;
    }

    public RealmSession getSession() {
        return this.session;
    }

    public void setSession(RealmSession session) {
        this.session = session;
    }

    /**
     * No constructor fills the three evaluation lists, so on an unmanaged object their getters
     * return null until a setter assigns a list.
     */
    public RealmList<RealmEvaluation> getPreEvaluations() {
        return preEvaluations;
    }

    public void setPreEvaluations(RealmList<RealmEvaluation> preEvaluations) {
        this.preEvaluations = preEvaluations;
    }

    public RealmList<RealmEvaluation> getPostEvaluations() {
        return postEvaluations;
    }

    public void setPostEvaluations(RealmList<RealmEvaluation> postEvaluations) {
        this.postEvaluations = postEvaluations;
    }

    public RealmList<RealmEvaluation> getIterativeEvaluations() {
        return iterativeEvaluations;
    }

    public void setIterativeEvaluations(RealmList<RealmEvaluation> iterativeEvaluations) {
        this.iterativeEvaluations = iterativeEvaluations;
    }
}
