/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): an object stored on the broker, known by its id and
 * name. The id and session reads declare CmsdkException as the callers expect of the SDK; the
 * stand-in holds them in memory and never throws.
 */
package com.ca.cmsdk;

import com.ca.cmsdk.session.Session;

public class PersistedObject {
	private Session m_session;
	private long m_objId;
	private String m_name;

	public PersistedObject(Session session, long objId, String name) {
		m_session = session;
		m_objId = objId;
		m_name = name;
	}

	public long getObjId() throws CmsdkException {
		return m_objId;
	}

	public String getName() {
		return m_name;
	}

	public Session getSession() throws CmsdkException {
		return m_session;
	}
}
