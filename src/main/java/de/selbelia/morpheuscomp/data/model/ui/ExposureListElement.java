/*
 * Holds a read-only snapshot of one exposure for list display: an id, status, user, start and
 * finish timestamps and a playtime, with getters and no setters.
 */
package de.selbelia.morpheuscomp.data.model.ui;

import de.selbelia.morpheuscomp.data.model.realm.RealmExposure;

public class ExposureListElement {

    private String exposureId, status, user;
    private long timeStampStarted, timeStampFinished, playtime;

    public ExposureListElement(String exposureId, String status, String user, long timeStampStarted, long timeStampFinished, long playtime) {
        this.exposureId = exposureId;
        this.status = status;
        this.user = user;
        this.timeStampStarted = timeStampStarted;
        this.timeStampFinished = timeStampFinished;
        this.playtime = playtime;

    }

    /**
     * Copies each value from the RealmExposure at call time, so later changes to that Realm object
     * do not reach the returned element. The long fields are primitives and are copied by value.
     */
    public static ExposureListElement fromRealmExposure(RealmExposure exposure) {
        return new ExposureListElement(exposure.getExposureId(), exposure.getStatus(), exposure.getUser(), exposure.getTimeStampStarted(), exposure.getTimeStampFinished(), exposure.getPlaytime());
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
