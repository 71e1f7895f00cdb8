/*
 * Turns a list of pre and post EmotionPoint pairs into parallel lists for charting, plus one flat
 * list of every value that is present. Each pair adds exactly one entry to each of the four pre
 * and post lists, with null for a missing side, so index i in those lists always refers to pair i.
 * allValues skips missing sides, so its indexes do not line up with the pairs.
 */
package de.selbelia.morpheus.data.model.statistics;

import java.util.ArrayList;

public class StatisticsListItem {

    private ArrayList<String> labelsPost;
    private ArrayList<String> labelsPre;
    private ArrayList<Integer> valuesPost;
    private ArrayList<Integer> valuesPre;
    private ArrayList<Integer> allValues;
    private String name;

    /**
     * A null points list leaves every list empty. Each pair is read with slot 0 as pre and slot 1
     * as post, so every array must have at least two slots.
     */
    public StatisticsListItem(String name, ArrayList<EmotionPoint[]> points) {

        labelsPost = new ArrayList<>();
        labelsPre = new ArrayList<>();
        valuesPost = new ArrayList<>();
        valuesPre = new ArrayList<>();
        allValues = new ArrayList<>();

        this.name = name;

        if (points != null) {

            for (EmotionPoint[] pointPair : points) {

                if (pointPair[0] != null) {

                    labelsPre.add(pointPair[0].getId());
                    valuesPre.add(pointPair[0].getValue());
                    allValues.add(pointPair[0].getValue());
                } else {

                    // The null placeholders keep the label and value lists aligned with the order
                    // of the pairs.
                    labelsPre.add(null);
                    valuesPre.add(null);
                }

                if (pointPair[1] != null) {

                    labelsPost.add(pointPair[1].getId());
                    valuesPost.add(pointPair[1].getValue());
                    allValues.add(pointPair[1].getValue());
                } else {

                    labelsPost.add(null);
                    valuesPost.add(null);
                }
            }

        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getLabelsPost() {
        return labelsPost;
    }

    public ArrayList<Integer> getValuesPost() {
        return valuesPost;
    }

    public ArrayList<String> getLabelsPre() {
        return labelsPre;
    }

    public ArrayList<Integer> getValuesPre() {
        return valuesPre;
    }

    public ArrayList<Integer> getAllValues() {
        return allValues;
    }
}
