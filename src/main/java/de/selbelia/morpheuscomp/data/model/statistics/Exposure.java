package de.selbelia.morpheuscomp.data.model.statistics;

/**
 * Only the exact, case-sensitive text "true" counts as true in the checks below. The getters
 * expect the timestamps as digits, because parseLong throws NumberFormatException on anything
 * else.
 */
public class Exposure {

    private String finished, started, id;
    private String timeStampStarted, timeStampFinished;


    public String getExposureId() {
        return id;
    }
    public void setExposureId(String exposureId) {
        this.id = exposureId;
    }

    public boolean isCompleted() {
        return finished.equals("true");
    }

    public boolean isInProgress() {
        return (started.equals("true") && finished.equals("false"));
    }

    public long getStarted() {
        return Long.parseLong(timeStampStarted);
    }

    public long getFinished() {
        return Long.parseLong(timeStampFinished);
    }

}
