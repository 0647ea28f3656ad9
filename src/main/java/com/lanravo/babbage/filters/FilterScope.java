/*
 * Lists the places a filter can apply to, each with a display label; SCOPE_ALL matches every
 * place.
 */
package com.lanravo.babbage.filters;

public enum FilterScope {
	SCOPE_PROJECT("Project"),	
	SCOPE_STATE("State"),	
	SCOPE_PROCESS("Process"),
	SCOPE_LINKED_PROCESS("Linked Process"),
	SCOPE_ALL("All"),	
	;
	
	private String m_label;
	
	FilterScope(String label) {
		m_label = label;
	}
	
	public String getLabel() {
		return m_label;
	}
}
