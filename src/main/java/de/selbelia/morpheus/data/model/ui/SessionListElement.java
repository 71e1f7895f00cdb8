/*
 * Holds one row of the session list: the name, id, length text, creation date text, import or
 * record label, exposure count and a row type. fromRealmSession fills everything from a
 * RealmSession with type 0. The one-argument constructor sets only the type and leaves every other
 * field null or 0. equals and hashCode use only name, id, length and creation date, so elements
 * that differ only in label, count or type are equal.
 */
package de.selbelia.morpheus.data.model.ui;

import de.selbelia.morpheus.data.model.realm.RealmSession;

public class SessionListElement {

    private String name;
    private String id;
    private String length;
    private String creation_date;

    private String importedOrRecorded;

    /**
     * Kept as a number; getExposures returns it as text for direct use as a button label.
     */
    private int exposures;

    /**
     * The only field that can change after construction, through setType.
     */
    private int elementType;

    public SessionListElement(String name, String id, String length, String creation_date, String importedOrRecorded, int exposures, int type) {

        this.name = name;
        this.id = id;
        this.length = length;
        this.creation_date = creation_date;

        this.importedOrRecorded = importedOrRecorded;

        this.exposures = exposures;
        this.elementType = type;
    }

    /**
     * Leaves every text field null, so an element built this way must not go to
     * MoMoListAdapterViewModel.populateFrom, which parses the date and the length.
     */
    public SessionListElement(int type) {
        this.elementType = type;
    }

    public static SessionListElement fromRealmSession(RealmSession realmSession) {
        // The exposure count is the size of the session's exposures list at the moment of this
        // call.
        return new SessionListElement(realmSession.getSessionName(), realmSession.getSessionId(), realmSession.getLength(), realmSession.getCreationDate(), realmSession.getImportedOrRecorded(), realmSession.getExposures().size(), 0);
    }


    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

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

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SessionListElement that = (SessionListElement) o;

        // Each comparison treats two nulls as equal and a null against a non-null as different.
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (length != null ? !length.equals(that.length) : that.length != null) return false;
        return creation_date != null ? creation_date.equals(that.creation_date) : that.creation_date == null;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual factor of 31, so elements that
        // are equal always get equal hashes.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + (length != null ? length.hashCode() : 0);
        result = 31 * result + (creation_date != null ? creation_date.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints the type but leaves out the label and the exposure count.
        return "SessionListElement{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", length='" + length + '\'' +
                ", creation_date='" + creation_date + '\'' +
                ", elementType= '" + elementType + '\'' +
                '}';
    }

    public int getType() {
        return this.elementType;
    }

    public void setType(int type) {
        this.elementType = type;
    }
}
