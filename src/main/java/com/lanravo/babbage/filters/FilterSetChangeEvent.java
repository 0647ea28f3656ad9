/*
 * Carries the filter set that a manager reports as changed to its listeners.
 */
package com.lanravo.babbage.filters;

public class FilterSetChangeEvent {
	private FilterSet m_fs;
	
	public FilterSetChangeEvent(FilterSet fs) {
		m_fs = fs;
	}
	
	public FilterSet getChangedFilterSet() {
		return m_fs;
	}
}
