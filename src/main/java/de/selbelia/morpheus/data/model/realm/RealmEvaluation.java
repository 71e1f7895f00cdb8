/*
 * Persisted as a Realm object, it holds one integer answer under a string key for a user;
 * RealmExposure keeps lists of these for its pre, post and iterative evaluations.
 */
package de.selbelia.morpheus.data.model.realm;

import io.realm.RealmObject;

public class RealmEvaluation extends RealmObject {
    private String key;
    private int value;
    private String user;

    /**
     * Realm needs this public no-argument constructor to create instances.
     */
    public RealmEvaluation() {
    }

    public RealmEvaluation(String key, int value, String user) {
        this.key = key;
        this.value = value;
        this.user = user;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
