package de.selbelia.morpheus.data.model.statistics;

/**
 * One answer on an emotion's timeline: the exposure it was given in and its value.
 */
public class EmotionPoint {
    private String id;
    private int value;

    public EmotionPoint(String id, int value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public int getValue() {
        return value;
    }
}
