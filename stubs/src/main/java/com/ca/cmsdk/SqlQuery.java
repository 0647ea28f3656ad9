/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): runs an SQL statement for real, through JDBC on the
 * stand-in database, and keeps its rows. A failed statement is reported by isOk() and getErrMsg().
 */
package com.ca.cmsdk;

import com.ca.cmsdk.session.Session;
import com.ca.cmsdk.util.ContainerResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class SqlQuery {
	private Session m_session;
	private String m_statement;
	private ContainerResultSet m_resultSet;
	private String m_errMsg;

	public SqlQuery(Session session) {
		m_session = session;
	}

	/**
	 * The stand-in database has no access control, so there is nothing to bypass.
	 */
	public void setBypassAccess() {
	}

	public void setStatement(String statement) {
		m_statement = statement;
	}

	public void executeQuery() {
		m_resultSet = null;
		m_errMsg = null;
		try (Statement st = m_session.getConnection().createStatement(); ResultSet rs = st.executeQuery(m_statement)) {
			m_resultSet = new ContainerResultSet(rs);
		}
		catch (SQLException e) {
			m_errMsg = e.getMessage();
		}
	}

	public boolean isOk() {
		return m_resultSet != null;
	}

	public String getErrMsg() {
		return m_errMsg;
	}

	public ContainerResultSet getResultSet() {
		return m_resultSet;
	}
}
