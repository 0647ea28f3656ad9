/*
 * Stand-in for the Harvest SDK (com.ca.cmsdk): the rows of a query, held in memory. Column names
 * are upper-case and date columns come back as GregorianCalendar, as the broker returns them.
 */
package com.ca.cmsdk.util;

import com.ca.cmsdk.internal.comm.CmsdkNonFatalCommException;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ContainerResultSet {
	private String[] m_columnNames;
	private List<Object[]> m_rows = new ArrayList<Object[]>();

	public ContainerResultSet(ResultSet rs) throws SQLException {
		ResultSetMetaData md = rs.getMetaData();
		m_columnNames = new String[md.getColumnCount()];
		for (int c = 0; c < m_columnNames.length; c++) {
			m_columnNames[c] = md.getColumnLabel(c + 1).toUpperCase();
		}
		while (rs.next()) {
			Object[] row = new Object[m_columnNames.length];
			for (int c = 0; c < row.length; c++) {
				row[c] = rs.getObject(c + 1);
				if (row[c] instanceof Date) {
					GregorianCalendar cal = new GregorianCalendar();
					cal.setTime((Date) row[c]);
					row[c] = cal;
				}
			}
			m_rows.add(row);
		}
	}

	public int getRowCount() {
		return m_rows.size();
	}

	public String[] getColumnNames() {
		return m_columnNames;
	}

	public Object getObject(int row, String column) throws CmsdkNonFatalCommException {
		int c = Arrays.asList(m_columnNames).indexOf(column);
		if (c < 0) {
			throw new CmsdkNonFatalCommException("No column " + column);
		}
		return m_rows.get(row)[c];
	}

	public String getString(int row, String column) throws CmsdkNonFatalCommException {
		Object value = getObject(row, column);
		return value != null ? value.toString() : null;
	}

	public int getInt(int row, String column) throws CmsdkNonFatalCommException {
		return ((Number) getObject(row, column)).intValue();
	}
}
