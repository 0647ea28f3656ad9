/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): a project (lifecycle) with its note.
 */
package com.ca.cmsdk;

import com.ca.cmsdk.session.Session;

public class Project extends PersistedObject {
	private String m_note;

	public Project(Session session, long objId, String name, String note) {
		super(session, objId, name);
		m_note = note;
	}

	public String getNote() {
		return m_note;
	}
}
