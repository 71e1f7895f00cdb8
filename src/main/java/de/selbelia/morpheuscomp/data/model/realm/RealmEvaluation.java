/*
 * One persisted integer answer, stored under a string key for a user. With no primary key, the
 * same key and user can be saved many times as separate objects.
 */
package de.selbelia.morpheuscomp.data.model.realm;

import io.realm.RealmObject;

public class RealmEvaluation extends RealmObject {
    private String user;
    private String key;
    private int value;

    /**
     * Realm needs this public no-argument constructor to build instances when reading them back.
     */
    public RealmEvaluation() {

    }

    public RealmEvaluation(
            String key,
            int value,
            String user
    ) {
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
