/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): the broker a session is connected to.
 */
package com.ca.cmsdk.session;

public class Broker {
	private String m_name;

	public Broker(String name) {
		m_name = name;
	}

	public String getName() {
		return m_name;
	}
}
