/*
 * Carries one exposure's id, status, user, start and finish timestamps and playtime as fixed
 * values for list display; there are no setters, so nothing changes after construction.
 */
package de.selbelia.morpheus.data.model.ui;

import de.selbelia.morpheus.data.model.realm.RealmExposure;

public class ExposureListElement {

    private String exposureId;
    private String status;
    private String user;
    private long timeStampStarted;
    private long timeStampFinished;
    private long playtime;


    public ExposureListElement(String exposureId, String status, String user, long timeStampStarted, long timeStampFinished, long playtime) {
        this.exposureId = exposureId;
        this.status = status;
        this.user = user;
        this.timeStampStarted = timeStampStarted;
        this.timeStampFinished = timeStampFinished;
        this.playtime = playtime;
    }

    /**
     * Copies each value out of the RealmExposure at call time, so later changes to that object are
     * not seen here. The timestamps and playtime are kept as longs exactly as that object returns
     * them.
     */
    public static ExposureListElement fromRealmExposure(RealmExposure realmExposure) {
        return new ExposureListElement(realmExposure.getExposureId(), realmExposure.getStatus(), realmExposure.getUser(), realmExposure.getTimeStampStarted(), realmExposure.getTimeStampFinished(), realmExposure.getPlaytime());
    }

    public String getExposureId() {
        return exposureId;
    }

    public String getStatus() {
        return status;
    }

    public String getUser() {
        return user;
    }

    public long getTimeStampStarted() {
        return timeStampStarted;
    }

    public long getTimeStampFinished() {
        return timeStampFinished;
    }

    public long getPlaytime() {
        return playtime;
    }
}
