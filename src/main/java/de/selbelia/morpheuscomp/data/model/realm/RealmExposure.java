/*
 * Persists one exposure of a user to a session. The constructor assigns a random UUID primary key,
 * stamps the start time in milliseconds from Date.getTime() and marks the exposure inProgress.
 * Finish time, playtime, status and three separate lists of RealmEvaluation answers are changed
 * later through setters. Status is kept as the plain string from Status.value(), not as the enum.
 */
package de.selbelia.morpheuscomp.data.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;
import java.util.UUID;

public class RealmExposure extends RealmObject {
    /**
     * value() gives the string actually stored in the status field, so compare getStatus() against
     * Status.X.value() rather than against the constant name.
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
    private String exposureId;
    private String status;
    private String user;
    private long timeStampStarted;
    private long timeStampFinished;
    private long playtime;
    private RealmSession session;

    /**
     * The constructor does not set these three lists, so on a newly built unmanaged object they
     * stay null until a setter supplies one.
     */
    private RealmList<RealmEvaluation> preEvaluations;
    private RealmList<RealmEvaluation> postEvaluations;
    private RealmList<RealmEvaluation> iterativeEvaluations;

    public RealmExposure() {

    }

    public RealmExposure(
            String user,
            RealmSession session
    ) {
        this.exposureId = UUID.randomUUID().toString();
        setTimeStampStarted(new Date().getTime());
        // -1 rather than 0 marks an exposure that has no finish time yet.
        setTimeStampFinished(-1);
        // New exposures start as inProgress, not new, and the value stored is the string
        // inProgress.
        setStatus(RealmExposure.Status.IN_PROGRESS.value());
        setPlaytime(0);
        setUser(user);
        // Only this side of the link is set here; the exposure is not added to
        // session.getExposures().
        setSession(session);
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
        return session;
    }

    public void setSession(RealmSession session) {
        this.session = session;
    }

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
