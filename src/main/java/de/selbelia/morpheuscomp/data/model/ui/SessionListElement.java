/*
 * Carries one session list row: name, id, length, creation date, imported-or-recorded text,
 * exposure count and an element type. It is filled from a RealmSession or created with only a
 * type. Equality and hashing use only name, id, length and creation date.
 */
package de.selbelia.morpheuscomp.data.model.ui;

import de.selbelia.morpheuscomp.data.model.realm.RealmSession;

public class SessionListElement {

    private String name;
    private String id;
    private String length;
    private String creation_date;
    private String importedOrRecorded;
    private int exposures;
    private int elementType;

    public SessionListElement(String name, String id, String length, String creation_date, String importedOrRecorded, int exposures, int elementType) {
        this.name = name;
        this.id = id;
        this.length = length;
        this.creation_date = creation_date;
        this.importedOrRecorded = importedOrRecorded;
        this.exposures = exposures;
        this.elementType = elementType;
    }

    public static SessionListElement fromRealmSession(RealmSession session) {

        // Copies the session's fields and counts its exposures at call time, and always sets the
        // type to 0.
        return new SessionListElement(session.getSessionName(), session.getSessionId(), session.getLength(), session.getCreationDate(), session.getImportedOrRecorded(), session.getExposures().size(), 0);
    }

    /**
     * Leaves every field except the type at null or 0. Because equals ignores the type, two
     * elements built this way are equal even when their types differ.
     */
    public SessionListElement(int elementType) {
        this.elementType = elementType;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
    /**
     * Returns the exposure count as text, so 3 becomes "3", ready to use as a label.
     */
    public String getExposures() {
        return String.valueOf(exposures);
    }
    public String getLength() {
        return length;
    }
    public String getCreationDate() {
        return creation_date;
    }
    public String getImportedOrRecorded() {
        return importedOrRecorded;
    }


    /**
     * Compares name, id, length and creation date with null-safe checks, where two nulls match.
     * exposures, importedOrRecorded and the type are ignored, so elements that differ only in
     * exposure count are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionListElement that = (SessionListElement) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (length != null ? !length.equals(that.length) : that.length != null) return false;
        return creation_date != null ? creation_date.equals(that.creation_date) : that.creation_date == null;

    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual multiply-by-31 scheme, where a
        // null field adds 0, so equal elements share a hash code.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        result = 31 * result + (creation_date != null ? creation_date.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SessionListElement{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", length='" + length + '\'' +
                ", creation_date='" + creation_date + '\'' +
                ", elementType= '" +elementType + '\'' +

                '}';
    }

    public int getType() {
        return elementType;
    }

    public void setType(int type) {
        this.elementType = type;
    }



}
