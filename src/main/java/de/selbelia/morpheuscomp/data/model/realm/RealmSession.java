/*
 * Persists one session record with a random UUID primary key. sessionName, file, length,
 * importedOrRecorded and creationDate are kept as strings in whatever format the caller passes.
 * The exposures list collects the RealmExposure entries linked to the session.
 */
package de.selbelia.morpheuscomp.data.model.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class RealmSession extends RealmObject {
    @PrimaryKey
    private String sessionId;
    private String sessionName;
    private String file;
    /**
     * Length is a String, so no unit or numeric range is enforced here.
     */
    private String length;
    private String importedOrRecorded;
    private String user;
    private String creationDate;
    /**
     * Starts at 0 in the full constructor; nothing in this class increments it.
     */
    private int listens;
    private RealmList<RealmExposure> exposures;

    /**
     * Realm needs this public no-argument constructor; it leaves sessionId and every other field
     * at its Java default.
     */
    public RealmSession() {

    }

    public RealmSession(
            String sessionName,
            String file,
            String length,
            String importedOrRecorded,
            String user,
            String creationDate
    ) {
        // A fresh random UUID for each construction keeps the primary key unique, so two sessions
        // with identical details still get distinct ids.
        this.sessionId = UUID.randomUUID().toString();
        setSessionName(sessionName);
        setFile(file);
        setLength(length);
        setImportedOrRecorded(importedOrRecorded);
        setUser(user);
        setCreationDate(creationDate);
        setListens(0);
        // An empty unmanaged RealmList, so getExposures() is non-null on a newly built session
        // before it is saved.
        setExposures(new RealmList<>());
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

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public int getListens() {
        return listens;
    }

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
