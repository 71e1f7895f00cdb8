/*
 * Holds one session's data in plain mutable fields: two ids, a session number, a listen count, two
 * finish flags, and two maps from String keys to Integer values kept apart as pre and post.
 * Setters and getters pass values straight through without checks, so any field may stay null
 * until set.
 */
package de.selbelia.morpheus.data.model.statistics;

import java.util.HashMap;

public class SessionRecord {

	String id;

	String recording_id;
	Integer session_number;
	Integer session_listens;
	Boolean recording_finished;
	Boolean session_finished;

	/**
	 * Both maps are stored and returned as the same reference the caller passed in, so later
	 * changes made through that reference show up here.
	 */
	HashMap<String, Integer> pre;
	HashMap<String, Integer> post;

	public HashMap<String, Integer> getPre() {
		return pre;
	}

	public void setPre(HashMap<String, Integer> pre) {
		this.pre = pre;
	}

	public HashMap<String, Integer> getPost() {
		return post;
	}

	public void setPost(HashMap<String, Integer> post) {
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


	/**
	 * Builds a one-line text form in which a null field prints as empty, e.g. a null
	 * session_number gives "session_number=" instead of "session_number=null".
	 */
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
	 * Maps null to an empty string so that toString never prints the word null for a field that
	 * was never set.
	 */
	private String forceToString(Object object) {
		return object == null ? "" : object.toString();
	}
}
