/*
 * Holds one session record as plain mutable fields: pre and post maps from String keys to Integer
 * values, two identifiers, a session number, a listen count and two finished flags. Each getter
 * returns the same object its setter stored, so a caller that changes a returned map also changes
 * this record. toString is the only logic, and it never prints the word null.
 */
package de.selbelia.morpheuscomp.data.model.statistics;

import java.util.HashMap;

public class SessionRecord {

    /**
     * These fields have no access modifier, so other classes in this package can read and write
     * them without going through the setters.
     */
    HashMap<String,Integer> pre;
    HashMap<String,Integer> post;
    String id;
    String recording_id;
    Integer session_number;
    Integer session_listens;
    Boolean recording_finished;
    Boolean session_finished;


    public HashMap<String,Integer> getPre() {
        return pre;
    }

    public void setPre(HashMap<String,Integer> pre) {
        this.pre = pre;
    }

    public HashMap<String,Integer> getPost() {
        return post;
    }

    public void setPost(HashMap<String,Integer> post) {
        this.post = post;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRecording_id() {
        return recording_id;
    }

    public void setRecording_id(String recording_id) {
        this.recording_id = recording_id;
    }

    public Integer getSession_number() {
        return session_number;
    }

    public void setSession_number(Integer session_number) {
        this.session_number = session_number;
    }

    public Integer getSession_listens() {
        return session_listens;
    }

    public void setSession_listens(Integer session_listens) {
        this.session_listens = session_listens;
    }

    public Boolean getRecording_finished() {
        return recording_finished;
    }

    public void setRecording_finished(Boolean recording_finished) {
        this.recording_finished = recording_finished;
    }

    public Boolean getSession_finished() {
        return session_finished;
    }

    public void setSession_finished(Boolean session_finished) {
        this.session_finished = session_finished;
    }

    @Override
    public String toString() {
        return "SessionRecord{" +
                "id='" + forceToString(id) + '\'' +
                ", recording_id='" + forceToString(recording_id) + '\'' +
                ", session_number=" + forceToString(session_number) +
                ", session_listens=" + forceToString(session_listens) +
                ", recording_finished=" + forceToString(recording_finished) +
                ", session_finished=" + forceToString(session_finished) +
                ", pre=" + forceToString(pre) +
                ", post=" + forceToString(post) +
                '}';
    }
    /**
     * Turns a null field into empty text, so a record with no id prints id='' rather than
     * id='null'. Any other object prints through its own toString.
     */
    private String forceToString(Object o)
    {
        if (o == null)
            return "";
        return o.toString();
    }
}
