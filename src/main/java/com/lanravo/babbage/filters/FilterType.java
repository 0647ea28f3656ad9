/*
 * The three ways a filter's regex match reshapes or excludes a value, each with a display label.
 */
package com.lanravo.babbage.filters;

public enum FilterType {
	FILTER_KEEP_MATCH("Keep Match"),	
	FILTER_REMOVE_MATCH("Remove Match"),	
	FILTER_EXCLUDE_ELEMENT("Exclude Element"),	
	;
	
	private String m_label;
	
	FilterType(String label) {
		m_label = label;
	}
	
	public String getLabel() {
		return m_label;
	}
}
