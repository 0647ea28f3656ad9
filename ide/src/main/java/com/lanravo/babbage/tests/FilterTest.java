/*
 * Checks Filter.compareValues for each FilterType and for a disabled filter, then how a FilterSet
 * matches by property name and scope, a filter renamed after it was added, and the order of the
 * default set. Each assertion passes two raw values and reads back a ComparisonStatus, which is
 * DIFFERENT whenever no enabled filter of that name and scope settles the pair.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.lanravo.babbage.data.AccessList;
import com.lanravo.babbage.filters.Filter;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterType;
import com.lanravo.babbage.model.ComparisonStatus;

import org.junit.jupiter.api.Test;

/**
 * The filter rules: the three filter types, their scopes, a disabled filter, and the order of a
 * filter set, where the first verdict other than DIFFERENT wins.
 */
public class FilterTest {
	@Test
	public void threeTypes() {
		// Both ESD Developer and Lead Developer end in Developer and come out IDENTICAL, while
		// Developers has no match at its end and stays DIFFERENT.
		Filter keep = new Filter("P", FilterScope.SCOPE_ALL, "Developer$", FilterType.FILTER_KEEP_MATCH);
		assertEquals(ComparisonStatus.IDENTICAL, keep.compareValues("ESD Developer", "Lead Developer"));
		assertEquals(ComparisonStatus.DIFFERENT, keep.compareValues("Developers", "Lead Developer"));

		Filter remove = new Filter("P", FilterScope.SCOPE_ALL, "x", FilterType.FILTER_REMOVE_MATCH);
		assertEquals(ComparisonStatus.IDENTICAL, remove.compareValues("axbx", "abxx"));
		assertEquals(ComparisonStatus.DIFFERENT, remove.compareValues("axbx", "ab"));

		// The pattern must match the whole value: harvest is EXCLUDED, but harvest2, which only
		// contains it, is DIFFERENT.
		Filter exclude = new Filter("P", FilterScope.SCOPE_ALL, "harvest", FilterType.FILTER_EXCLUDE_ELEMENT);
		assertEquals(ComparisonStatus.EXCLUDED, exclude.compareValues("harvest", "admin"));
		assertEquals(ComparisonStatus.DIFFERENT, exclude.compareValues("harvest2", "admin"));

		// Once disabled, the filter is passed over and the same pair falls back to DIFFERENT.
		exclude.setEnabled(false);
		assertEquals(ComparisonStatus.DIFFERENT, exclude.compareValues("harvest", "admin"));
	}

	@Test
	public void scopes() {
		FilterSet filters = new FilterSet();
		// The filter is scoped to projects only, so the same property asked at state scope, or
		// another property at project scope, is not filtered.
		filters.add(new Filter("NOTE", FilterScope.SCOPE_PROJECT, "x", FilterType.FILTER_REMOVE_MATCH));
		assertEquals(ComparisonStatus.IDENTICAL, filters.compareValues("NOTE", FilterScope.SCOPE_PROJECT, "ax", "a"));
		assertEquals(ComparisonStatus.DIFFERENT, filters.compareValues("NOTE", FilterScope.SCOPE_STATE, "ax", "a"));
		assertEquals(ComparisonStatus.DIFFERENT, filters.compareValues("OTHER", FilterScope.SCOPE_PROJECT, "ax", "a"));
	}

	@Test
	public void renamedFilterAppliesToItsNewProperty() {
		FilterSet filters = new FilterSet();
		Filter carol = new Filter("NOTIFYLIST", FilterScope.SCOPE_ALL, "carol", FilterType.FILTER_EXCLUDE_ELEMENT);
		filters.add(carol);
		// Renaming after the add still takes effect, so the set matches filters by their current
		// property name at compare time.
		carol.setPropertyName("APPROVELIST");
		assertEquals(ComparisonStatus.EXCLUDED, filters.compareValues("APPROVELIST", FilterScope.SCOPE_PROCESS, "carol", "bob"));
		assertEquals(ComparisonStatus.DIFFERENT, filters.compareValues("NOTIFYLIST", FilterScope.SCOPE_PROCESS, "carol", "bob"));
		// Removing the same object leaves the set with nothing for APPROVELIST.
		filters.remove(carol);
		assertEquals(ComparisonStatus.DIFFERENT, filters.compareValues("APPROVELIST", FilterScope.SCOPE_PROCESS, "carol", "bob"));
	}

	@Test
	public void firstVerdictWinsInTheDefaultSet() {
		// No filter is added, so the filters these asserts meet come with a set built by
		// FilterSet(false).
		FilterSet defaults = new FilterSet(false);
		AccessList right = new AccessList("EXECUTEACCESS");
		right.add("Senior Developer");
		// The exclusion comes before the keep match that would make it IDENTICAL.
		assertEquals(ComparisonStatus.EXCLUDED, defaults.compareLists("EXECUTEACCESS", FilterScope.SCOPE_PROCESS, "ESD Developer", right));
		// Lead Developer escapes the exclusion and is IDENTICAL against Senior Developer, while QA
		// is settled by no filter and is DIFFERENT.
		assertEquals(ComparisonStatus.IDENTICAL, defaults.compareLists("EXECUTEACCESS", FilterScope.SCOPE_PROCESS, "Lead Developer", right));
		assertEquals(ComparisonStatus.DIFFERENT, defaults.compareLists("EXECUTEACCESS", FilterScope.SCOPE_PROCESS, "QA", right));
		// The default NOTE filter drops the TEMPLATE=12 part together with the surrounding
		// whitespace, leaving Lifecycle on both sides.
		assertEquals(ComparisonStatus.IDENTICAL, defaults.compareValues("NOTE", FilterScope.SCOPE_PROJECT, "Lifecycle\n TEMPLATE=12 ", "Lifecycle"));
	}
}
