/*
 * Persists a named session as a Realm object, with its file reference, length, origin, owner,
 * creation date, listen count and the exposures recorded against it. The six-argument constructor
 * makes a fresh entry with a random id, zero listens and an empty exposure list.
 */
package de.selbelia.morpheus.data.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class RealmSession extends RealmObject {

    @PrimaryKey
    private String sessionId; // uuid
    private String sessionName;
    private String file;
    /**
     * Length and creation date are kept as strings, so no parsing or ordering by value happens in
     * this class.
     */
    private String length;
    private String importedOrRecorded;
    private String user;
    private String creationDate;
    private int listens;
    private RealmList<RealmExposure> exposures;

    /**
     * Realm needs this public no-argument constructor; here exposures stays null, unlike the other
     * constructor.
     */
    public RealmSession() {
    }

    public RealmSession(String sessionName, String file, String length, String importedOrRecorded,
                        String user, String creationDate) {
        this.sessionId = UUID.randomUUID().toString();
        this.sessionName = sessionName;
        this.file = file;
        this.length = length;
        this.importedOrRecorded = importedOrRecorded;
        this.user = user;
        this.creationDate = creationDate;
        this.listens = 0;
        // A new unmanaged RealmList, so getExposures returns an empty list instead of null on a
        // fresh session.
        this.exposures = new RealmList<>();
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getImportedOrRecorded() {
        return importedOrRecorded;
    }

    public void setImportedOrRecorded(String importedOrRecorded) {
        this.importedOrRecorded = importedOrRecorded;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(String date) {
        this.creationDate = date;
    }

    public int getListens() {
        return listens;
    }

    /**
     * No increment helper exists here, so a count change is a read through getListens followed by
     * this setter.
     */
    public void setListens(int listens) {
        this.listens = listens;
    }

    public RealmList<RealmExposure> getExposures() {
        return exposures;
    }

    public void setExposures(RealmList<RealmExposure> exposures) {
        this.exposures = exposures;
    }
}
