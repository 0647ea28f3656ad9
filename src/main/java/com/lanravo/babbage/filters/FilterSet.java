/*
 * A named, ordered group of filters, read from and written to XML, with an index from property
 * name to that property's filters. compareValues and compareLists walk the property's filters in
 * insertion order, skip those out of scope, and return the first verdict other than DIFFERENT.
 * add, remove, setName, updateFromCopy and child filter changes all go through
 * fireFilterSetChange. That call marks the set modified and, once a manager is set, notifies it.
 * After XML loading, commit rebuilds the index and the parent links, neither of which is
 * serialized.
 */
package com.lanravo.babbage.filters;

import com.lanravo.babbage.data.AccessList;
import com.lanravo.babbage.model.ComparisonStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;

public class FilterSet {
	/*
	 * private data
	 */
	@ElementList(entry="filter", empty=true, required=false, inline=true)
	private ArrayList<Filter> m_filters;
	
	/**
	 * Runtime index that must stay consistent with m_filters: each filter sits in the list under
	 * its current property name.
	 */
	private Hashtable<String, List<Filter>> m_filterMap;
	
	@Attribute(name="name", required=false)
	private String m_name;
	
	/**
	 * Not persisted; every change notification sets it, and only setModified or a constructor
	 * clears it.
	 */
	private boolean m_modified;
	/**
	 * Null until FilterSetManager.add, so changes made before that notify nobody.
	 */
	private FilterSetManager m_fsm;

	/**
	 * Construct an empty filter set
	 */
	public FilterSet() {
		m_filters = new ArrayList<Filter>();
		m_filterMap = new Hashtable<String, List<Filter>>();
		m_name = "Unnamed";
		m_modified = false;
	}

	/**
	 * Construct a default filter set 
	 */
	public FilterSet(boolean unused) {
		m_filters = new ArrayList<Filter>();
		m_filterMap = new Hashtable<String, List<Filter>>();
		
		// add any stock filters you want to appear by default in any new filter set
		add(new Filter("EXECUTEACCESS", 
				FilterScope.SCOPE_ALL, 
				"ESD Developer", 
				FilterType.FILTER_EXCLUDE_ELEMENT));
		add(new Filter("EXECUTEACCESS", 
				FilterScope.SCOPE_ALL, 
				"Developer$", 
				FilterType.FILTER_KEEP_MATCH));
		add(new Filter("NOTE", 
				FilterScope.SCOPE_PROJECT, 
				"[ \\r\\n]*TEMPLATE=[0-9]+[ \\r\\n]*", 
				FilterType.FILTER_REMOVE_MATCH));

		m_name = "Default";
		// The add calls above set the flag to true, so it is reset to leave a fresh default set
		// unmodified.
		m_modified = false;
	}

	/**
	 * Construct a duplicate filter set 
	 */
	public FilterSet(FilterSet copy) {
		m_filters = new ArrayList<Filter>();
		m_filterMap = new Hashtable<String, List<Filter>>();
		m_name = copy.m_name;
		// Each filter is copied, so edits to this set never touch the source's filters. The flag
		// is copied after the adds, which would otherwise leave it true, and no manager is copied.
		for (Filter f : copy.m_filters) { 
			add(new Filter(f));
		}
		m_modified = copy.m_modified;
	}


	/**
	 * Moves the copy's lists in, not their contents. The copy is left with null lists, so it can
	 * no longer add, remove or compare. The final notification leaves this set marked modified,
	 * whatever flag was copied.
	 */
	public void updateFromCopy(FilterSet copy) {
		m_name = copy.m_name;
		m_modified = copy.m_modified;
		m_filters = copy.m_filters;
		m_filterMap = copy.m_filterMap;
		
		// the originating copy no longer holds the data
		copy.m_filters = null;
		copy.m_filterMap = null;
		
		for (Filter f : m_filters) {
			f.setParent(this);
		}
		fireFilterSetChange();
	}

	
	void setManager(FilterSetManager fsm) {
		m_fsm = fsm;
	}
	
	
	/*
	 * public data
	 */
	public String getName() {
		return m_name;
	}
	
	public void setName(String name) {
		boolean changed = !name.equals(m_name); 	// check before doing the set
		m_name = name;
		if (changed) {
			fireFilterSetChange();
		}
	}
	
	public boolean isModified() {
		return m_modified;
	}

	/**
	 * Changes the flag without notifying the manager.
	 */
	public void setModified(boolean modified) {
		m_modified = modified;
	}

	public void add(Filter filter) {
		// Duplicates are allowed: adding the same filter twice puts it twice in both the list and
		// the index.
		List<Filter> list = m_filterMap.get(filter.getPropertyName());
		if (list == null) {
			list = new ArrayList<Filter>();
			m_filterMap.put(filter.getPropertyName(), list);
		}
		list.add(filter);
		m_filters.add(filter);
		filter.setParent(this);
		fireFilterSetChange();
	}
	
	public void remove(Filter filter) {
		// Looked up under the filter's current name. Filter does not override equals, so the first
		// occurrence of that exact object is removed.
		List<Filter> list = m_filterMap.get(filter.getPropertyName());
		if (list != null) {
			list.remove(filter);
		}
		m_filters.remove(filter);
		filter.setParent(null);
		fireFilterSetChange();
	}

	void fireFilterSetChange() {
		m_modified = true;
		if (m_fsm != null) {
			m_fsm.fireFilterSetChange(this);
		}
	}
	
	public ComparisonStatus compareValues(String prop, FilterScope where, String left, String right) {
		// Order matters: an earlier filter's EXCLUDED or IDENTICAL beats any later one, and a
		// property with no filters gives DIFFERENT.
		List<Filter> list = m_filterMap.get(prop);

		if (list != null) {
			for (Filter f : list) {
				if (f.isInScope(where)) {
					ComparisonStatus ret = f.compareValues(left, right);
					if (ret != ComparisonStatus.DIFFERENT) {
						return ret;
					}
				}
			}
		}
		return ComparisonStatus.DIFFERENT;
	}

	public ComparisonStatus compareLists(String prop, FilterScope where, String entry, AccessList list) {
		List<Filter> filters = m_filterMap.get(prop);

		if (filters != null) {
			for (Filter f : filters) {
				if (f.isInScope(where)) {
					ComparisonStatus ret = f.compareLists(entry, list);
					if (ret != ComparisonStatus.DIFFERENT) {
						return ret;
					}
				}
			}
		}
		return ComparisonStatus.DIFFERENT;
	}
	
	/**
	 * The result is a new list grouped by property. Group order follows the Hashtable's key
	 * iteration, while each group keeps insertion order.
	 */
	public List<Filter> getFilters() {
		List<Filter> ret = new ArrayList<Filter>();
		for (String prop : m_filterMap.keySet()) {
			ret.addAll(m_filterMap.get(prop));
		}
		return ret;
	}
	
	/**
	 * Builds the property index from m_filters, in their order, and makes this set their parent.
	 * Called by the XML reader after loading, and by a filter of this set whose property name
	 * changes.
	 */
	@Commit
	public void commit() {
		m_filterMap.clear();
		if (m_filters != null) {
			for (Filter f : m_filters) {
				List<Filter> list = m_filterMap.get(f.getPropertyName());
				if (list == null) {
					list = new ArrayList<Filter>();
					m_filterMap.put(f.getPropertyName(), list);
				}
				list.add(f);
				f.setParent(this);
			}
		}
	}
}
