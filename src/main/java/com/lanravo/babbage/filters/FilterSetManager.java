/*
 * Root of the filters XML document. It holds the list of filter sets, plus a selected set and a
 * listener list that are not serialized. add gives a set its back-reference, so that set's edits
 * come back through fireFilterSetChange. That method sends one event to each listener in
 * registration order. Changing the selection fires the same kind of event, so listeners cannot
 * tell a selection from an edit.
 */
package com.lanravo.babbage.filters;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="filters")
public class FilterSetManager {
	@ElementList(entry="filterSet", empty=true, required=false, inline=true)
	private ArrayList<FilterSet> m_filterSets;
	
	private FilterSet m_selFilterSet;
	
	private ArrayList<FilterSetChangeListener> m_listeners;
	
	public FilterSetManager() {
		m_filterSets = new ArrayList<FilterSet>();
		m_listeners = new ArrayList<FilterSetChangeListener>();
	}
	
	/*
	 * public data
	 */
	public Object[] getFilterSets() {
		// A snapshot array, so later adds or removes do not change what a caller already holds.
		return m_filterSets.toArray();
	}
	
	public void add(FilterSet fs) {
		m_filterSets.add(fs);
		fs.setManager(this);
	}
	
	public void remove(FilterSet fs) {
		m_filterSets.remove(fs);
		fs.setManager(null);
	}
	
	public FilterSet getSelectedFilterSet() {
		return m_selFilterSet;
	}
	
	public void setSelectedFilterSet(FilterSet fs) {
		m_selFilterSet = fs;
		// Fires even when the same set is selected again, or when null is selected, in which case
		// the event carries null.
		fireFilterSetChange(fs);
	}
	
	public void addFilterSetChangeListener(FilterSetChangeListener l) {
		m_listeners.add(l);
	}
	
	public void removeFilterSetChangeListener(FilterSetChangeListener l) {
		m_listeners.remove(l);
	}
	
	public void fireFilterSetChange(FilterSet fs) {
		System.out.println("FilterSetManager.fireSetFilterChange()");
		FilterSetChangeEvent e = new FilterSetChangeEvent(fs);
		for (FilterSetChangeListener l : m_listeners) {
			l.filterSetChanged(e);
		}
	}
}
