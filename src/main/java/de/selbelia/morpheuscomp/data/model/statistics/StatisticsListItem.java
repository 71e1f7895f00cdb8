/*
 * Splits a list of pre/post EmotionPoint pairs into parallel label and value lists for one named
 * emotion, plus a flat list of every value that is present. The getters return the live lists, not
 * copies.
 */
package de.selbelia.morpheuscomp.data.model.statistics;

import de.selbelia.morpheus.data.model.statistics.EmotionPoint;

import java.util.ArrayList;

public class StatisticsListItem {

    private String name;

    private ArrayList<String> labelsPost;
    private ArrayList<String> labelsPre;

    private ArrayList<Integer> valuesPost;
    private ArrayList<Integer> valuesPre;

    private ArrayList<Integer> allValues;

    public StatisticsListItem(String name, ArrayList<EmotionPoint[]> preAndPostList) {
        this.labelsPost = new ArrayList<>();
        this.labelsPre = new ArrayList<>();
        this.valuesPost = new ArrayList<>();
        this.valuesPre = new ArrayList<>();
        this.allValues = new ArrayList<>();
        this.name = name;

        if(preAndPostList != null) {
            // Index 0 of each array is the pre point and index 1 the post point, so every array
            // needs at least two slots. A missing point adds null to both its label and value
            // lists, which keeps pre and post aligned by index, but adds nothing to allValues. For
            // example, pairs (2, null) and (4, 5) give valuesPre 2, 4, valuesPost null, 5 and
            // allValues 2, 4, 5.
            for(EmotionPoint[] e : preAndPostList) {
                if (e[0] != null) {
                    labelsPre.add(e[0].getId());
                    valuesPre.add(e[0].getValue());
                    allValues.add(e[0].getValue());
                } else {
                    labelsPre.add(null);
                    valuesPre.add(null);
                }
                if (e[1] != null) {
                    labelsPost.add(e[1].getId());
                    valuesPost.add(e[1].getValue());
                    allValues.add(e[1].getValue());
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
