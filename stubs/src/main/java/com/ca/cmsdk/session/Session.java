/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): a session with a broker. The server and its
 * database can't be had, so every session reaches one stand-in database through JDBC: an
 * in-memory H2 database loaded from harvest.sql on first use, or the database whose JDBC URL the
 * system property com.ca.harvest.jdbc.url names.
 */
package com.ca.cmsdk.session;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.h2.tools.RunScript;

public class Session {
	public static final String PROP_JDBC_URL = "com.ca.harvest.jdbc.url";

	private static Connection s_connection;
	private Broker m_broker;

	public Session(String brokerName) {
		m_broker = new Broker(brokerName);
	}

	public Broker getBroker() {
		return m_broker;
	}

	public Connection getConnection() throws SQLException {
		synchronized (Session.class) {
			if (s_connection == null) {
				org.h2.Driver.load();
				String url = System.getProperty(PROP_JDBC_URL);
				if (url != null) {
					s_connection = DriverManager.getConnection(url);
				}
				else {
					s_connection = DriverManager.getConnection("jdbc:h2:mem:harvest;DB_CLOSE_DELAY=-1");
					try (Reader script = new InputStreamReader(Session.class.getResourceAsStream("/harvest.sql"), StandardCharsets.UTF_8)) {
						RunScript.execute(s_connection, script);
					}
					catch (IOException e) {
						throw new SQLException(e);
					}
				}
			}
			return s_connection;
		}
	}
}
