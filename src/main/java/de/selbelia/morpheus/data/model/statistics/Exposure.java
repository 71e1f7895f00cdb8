package de.selbelia.morpheus.data.model.statistics;

/**
 * Exposure entity class. This class represents an exposure data structure
 */
public class Exposure {

    private String finished;
    private String id;
    private String started;
    private String timeStampFinished;
    private String timeStampStarted;

    public String getExposureId() {
        return id;
    }

    public void setExposureId(String exposureId) {
        this.id = exposureId;
    }

    /**
     * Only the exact lowercase text "true" counts as completed. A null finished field throws
     * NullPointerException here and in isInProgress.
     */
    public boolean isCompleted() {
        return this.finished.equals("true");
    }

    public boolean isInProgress() {
        return this.started.equals("true") && this.finished.equals("false");
    }

    /**
     * Parses the stored timestamp text as a number, so this throws NumberFormatException for any
     * non-numeric value.
     */
    public long getStarted() {
        return Long.parseLong(timeStampStarted);
    }

    public long getFinished() {
        return Long.parseLong(timeStampFinished);
    }
}
