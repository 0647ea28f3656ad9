/*
 * Holds one comparison rule: a regular expression, applied in one of three modes to the values of
 * one named property within a scope, stored as XML attributes. Each setter compares the old and
 * new values first and reports only real changes to the parent set. The parent then marks itself
 * modified and notifies its manager, and a property-name change also makes the parent rebuild its
 * index. compareValues and compareLists pass each value through process and return IDENTICAL,
 * DIFFERENT or EXCLUDED. The compiled pattern is built lazily on first use and cached until the
 * expression changes.
 */
package com.lanravo.babbage.filters;

import com.lanravo.babbage.data.AccessList;
import com.lanravo.babbage.model.ComparisonStatus;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.simpleframework.xml.Attribute;

public class Filter {
	@Attribute(name="property")
	private String m_property;
	
	@Attribute(name="scope")
	private FilterScope m_scope;
	
	@Attribute(name="pattern")
	private String m_regexp;
	
	@Attribute(name="type")
	private FilterType m_type;
	
	@Attribute(name="enabled")
	private boolean m_enabled;
	
	/*
	 * runtime only
	 */
	private FilterSet m_parent;
	/**
	 * Not serialized; compiled on the first comparison and reset to null by setRegexp so the next
	 * comparison recompiles.
	 */
	private Pattern m_pattern;

	public Filter() {
		// needed for xml reader
	}
	
	public Filter(String prop, FilterScope scope, String regexp, FilterType type) {
		m_property = prop;
		m_scope = scope;
		m_regexp = regexp;
		m_type = type;
		m_enabled = true;
	}
	
	/**
	 * Copies only the persisted fields; the copy has no parent until a set adds it, so until then
	 * its setters notify nobody.
	 */
	public Filter(Filter copy) {
		m_property = copy.m_property;
		m_scope = copy.m_scope;
		m_regexp = copy.m_regexp;
		m_type = copy.m_type;
		m_enabled = copy.m_enabled;
	}
	
	void setParent(FilterSet parent) {
		m_parent = parent;
	}
	
	public String getPropertyName() {
		return m_property;
	}
	
	public void setPropertyName(String property) {
		boolean changed = !m_property.equals(property);
		m_property = property;
		if (changed) {
			if (m_parent != null) {
				// The parent files its filters by property name, so it files them again.
				m_parent.commit();
			}
			fireFilterChange();
		}
	}
	
	public FilterScope getScope() {
		return m_scope;
	}
	
	public void setScope(FilterScope scope) {
		boolean changed = m_scope != scope;
		m_scope = scope;
		if (changed) {
			fireFilterChange();
		}
	}
	
	public String getRegexp() {
		return m_regexp;
	}
	
	public void setRegexp(String regexp) {
		boolean changed = !m_regexp.equals(regexp);
		m_regexp = regexp;
		// The cache is dropped even when the text is unchanged, which only costs one recompile.
		m_pattern = null;
		if (changed) {
			fireFilterChange();
		}
	}
	
	public FilterType getType() {
		return m_type;
	}
	
	public void setType(FilterType type) {
		boolean changed = m_type != type;
		m_type = type;
		if (changed) {
			fireFilterChange();
		}
	}
	
	public boolean isEnabled() {
		return m_enabled;
	}
	
	public void setEnabled(boolean enabled) {
		// XOR is true exactly when the old and new flags differ.
		boolean changed = m_enabled ^ enabled;
		m_enabled = enabled;
		if (changed) {
			fireFilterChange();
		}
	}
	
	public boolean isInScope(FilterScope where) {
		// A SCOPE_ALL filter applies everywhere; otherwise the scope must match exactly, so a
		// SCOPE_PROJECT filter is skipped for SCOPE_STATE.
		if (m_scope == FilterScope.SCOPE_ALL) {
			return true;
		}
		if (m_scope == where) {
			return true;
		}
		return false;
	}
	
	public ComparisonStatus compareValues(String left, String right) {
		if (!m_enabled) {
			// DIFFERENT is the neutral verdict: FilterSet treats it as "no decision" and goes on
			// to the next filter.
			return ComparisonStatus.DIFFERENT;
		}
		
		if (m_pattern == null) {
			m_pattern = Pattern.compile(m_regexp);
		}
		
		String lg = process(left);
		String rg = process(right);
		
		// If either side is excluded, the whole pair is excluded.
		if (lg == null || rg == null) {	// null means the element is excluded
			return ComparisonStatus.EXCLUDED;
		}
		
		return lg.equals(rg) ? ComparisonStatus.IDENTICAL : ComparisonStatus.DIFFERENT; 
	}
	
	public ComparisonStatus compareLists(String entry, AccessList list) {
		if (!m_enabled) {
			return ComparisonStatus.DIFFERENT;
		}
		
		if (m_pattern == null) {
			m_pattern = Pattern.compile(m_regexp);
		}
		
		String eg = process(entry);
		
		if (eg == null) { // null means the element is excluded
			return ComparisonStatus.EXCLUDED;
		}
		
		// Excluded list entries are skipped, and the first equal entry wins; an empty list gives
		// DIFFERENT.
		for (String s: list) {
			String sg = process(s);
			if (sg != null && eg.equals(sg)) {
				return ComparisonStatus.IDENTICAL;
			}
		}
		
		return ComparisonStatus.DIFFERENT;
	}

	private String process(String s) {
		Matcher m = m_pattern.matcher(s);
		
		// Only the first match counts in the keep and remove modes. Exclude needs the whole string
		// to match, and unmatched input is returned unchanged. For example, removing "[
		// \r\n]*TEMPLATE=[0-9]+[ \r\n]*" from "abc TEMPLATE=12 def" cuts the span [3,16) and gives
		// "abcdef".
		switch (m_type) {
		case FILTER_KEEP_MATCH:
			if (m.find()) {
				return m.group();
			}
			break;
		case FILTER_REMOVE_MATCH:
			if (m.find()) {
				return removeSubstring(s, m.start(), m.end());
			}
			break;
		case FILTER_EXCLUDE_ELEMENT:
			if (m.matches()) {
				return null;
			}
			break;
		}
		return s;
	}

	/**
	 * Joins the text before start and after end; the guards skip an empty prefix or suffix.
	 */
	private static String removeSubstring(String s, int start, int end) {
		StringBuffer sb = new StringBuffer();
		
		if (start > 0) {
			sb.append(s.substring(0, start));
		}
		if (end < s.length()) {
			sb.append(s.substring(end));
		}
		
		return sb.toString();
	}
	
	private void fireFilterChange() {
		System.out.println("Filter.fireFilterChange()");
		// A filter without a parent changes silently.
		if (m_parent != null) {
			m_parent.fireFilterSetChange();
		}
	}
}
