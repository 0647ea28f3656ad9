/*
 * Builds small projects in memory, runs the Comparator on them, and checks the statuses that the
 * resulting tree and its properties carry. The helpers project, state and process stamp each
 * object with a fresh id from the shared counter s_id, so no two objects made in one run share an
 * id. The compare helper uses an empty FilterSet, and tests that need filters build their own
 * Comparator. Trees are walked through Fixtures, which reads children in the order the editor's
 * tree content provider gives them. The last test compares once and then passes a second
 * comparison to update, checking that the old nodes are kept.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanravo.babbage.data.AccessList;
import com.lanravo.babbage.data.Comparator;
import com.lanravo.babbage.data.ProcessData;
import com.lanravo.babbage.data.ProjectData;
import com.lanravo.babbage.data.StateData;
import com.lanravo.babbage.filters.Filter;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.filters.FilterType;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.ProjectComparisonNode;
import com.lanravo.babbage.model.PropertyStringValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The Comparator's rules: the status of values and nodes, matching by align name, list comparison,
 * and updating a comparison tree in place.
 */
public class ComparatorTest {
	/**
	 * Shared by every helper and every test and never reset, so ids stay unique for the life of
	 * the class; it is pre-incremented, so the first id handed out is 1.
	 */
	private static int s_id;

	private static ProjectData project(String name, StateData... states) {
		ProjectData p = new ProjectData();
		// The id is the pre-incremented counter as a string: with s_id at 4, this project gets
		// "5".
		p.addData("ENVOBJID", String.valueOf(++s_id));
		p.addData("ENVIRONMENTNAME", name);
		for (StateData s : states) {
			p.addState(s);
		}
		return p;
	}

	private static StateData state(String name, ProcessData... processes) {
		StateData s = new StateData();
		s.addData("STATEOBJID", String.valueOf(++s_id));
		s.addData("STATENAME", name);
		for (ProcessData p : processes) {
			s.addProcess(p);
		}
		return s;
	}

	/**
	 * A process of the type with further properties given as name, value pairs.
	 */
	private static ProcessData process(String name, String type, String... props) {
		ProcessData p = new ProcessData();
		p.addData("PROCESSOBJID", String.valueOf(++s_id));
		p.addData("PROCESSNAME", name);
		p.addData("PROCESSTYPE", type);
		// props must have an even length, since each step of 2 reads a name at props[n] and its
		// value at props[n + 1].
		for (int n = 0; n < props.length; n += 2) {
			p.addData(props[n], props[n + 1]);
		}
		return p;
	}

	private static ProjectComparisonNode compare(ProjectData left, ProjectData right) {
		// A new Comparator is built for each call, with a newly constructed FilterSet to which the
		// test adds nothing.
		return new Comparator(left, right, new FilterSet()).compare();
	}

	@Test
	public void statusesOfValuesAndNodes() {
		// Each pair differs in a way the asserts check: Check In has changed MODEOPTION and
		// CLIENTDIR, one property on each side alone and CREATORID on the right only; Build
		// changes type; Check Out gains CLIENTDIR on the right; Test and QA each exist on one
		// side.
		ProjectComparisonNode result = compare(
				project("A", state("Dev", process("Check In", "CheckInProcess", "MODEOPTION", "0", "CLIENTDIR", "c:\\a", "LEFTONLY", "x"),
						process("Build", "UDPProcess"), process("Check Out", "CheckOutProcess")), state("Test")),
				project("B", state("Dev", process("Check In", "CheckInProcess", "MODEOPTION", "1", "CLIENTDIR", "c:\\b", "RIGHTONLY", "y", "CREATORID", "3"),
						process("Build", "CheckOutProcess"), process("Check Out", "CheckOutProcess", "CLIENTDIR", "c:\\b")), state("QA")));
		NodeBase checkIn = Fixtures.node(result, "Dev", "Check In");
		assertEquals(ComparisonStatus.DIFFERENT, checkIn.getStatus());
		assertEquals(ComparisonStatus.DIFFERENT, Fixtures.property(checkIn, "MODEOPTION").getStatus());
		// The test adds no filters, yet CLIENTDIR and CREATORID are expected EXCLUDED rather than
		// DIFFERENT or RIGHT_ONLY.
		assertEquals(ComparisonStatus.EXCLUDED, Fixtures.property(checkIn, "CLIENTDIR").getStatus());
		assertEquals(ComparisonStatus.LEFT_ONLY, Fixtures.property(checkIn, "LEFTONLY").getStatus());
		assertEquals(ComparisonStatus.RIGHT_ONLY, Fixtures.property(checkIn, "RIGHTONLY").getStatus());
		assertEquals(ComparisonStatus.EXCLUDED, Fixtures.property(checkIn, "CREATORID").getStatus());
		assertEquals(ComparisonStatus.IDENTICAL, Fixtures.property(checkIn, "PROCESSNAME").getStatus());

		// Same name, other type: one node from each side.
		assertEquals(List.of("Check In", "Build", "Check Out", "Build"), Fixtures.names(Fixtures.node(result, "Dev")));
		// The expected order puts the left Build at index 1, where it stood on the left, and the
		// unmatched right Build last, after every matched process.
		assertEquals(ComparisonStatus.LEFT_ONLY, ((NodeBase) Fixtures.children(Fixtures.node(result, "Dev"))[1]).getStatus());
		assertEquals(ComparisonStatus.RIGHT_ONLY, ((NodeBase) Fixtures.children(Fixtures.node(result, "Dev"))[3]).getStatus());
		// An excluded property on the right side alone does not fail the node.
		NodeBase checkOut = Fixtures.node(result, "Dev", "Check Out");
		assertEquals(ComparisonStatus.IDENTICAL, checkOut.getStatus());
		// filterIdentical returning false means the Filter button hides the node, so Check Out is
		// hidden here.
		assertFalse(checkOut.filterIdentical());

		// A state identical in itself is kept by the Filter button while a child differs.
		assertEquals(ComparisonStatus.IDENTICAL, Fixtures.node(result, "Dev").getStatus());
		// true means the node stays shown: Dev itself is IDENTICAL, but its children Check In and
		// both Build nodes are not.
		assertTrue(Fixtures.node(result, "Dev").filterIdentical());
		assertEquals(ComparisonStatus.LEFT_ONLY, Fixtures.node(result, "Test").getStatus());
		assertEquals(ComparisonStatus.RIGHT_ONLY, Fixtures.node(result, "QA").getStatus());
	}

	@Test
	public void processesMatchByAlignName() {
		// The names differ while the type is the same, so the first compare leaves Promote to Test
		// unpaired, which canAlignWith then accepts.
		ProjectData left = project("A", state("Dev", process("Promote to Test", "PromoteProcess")));
		ProjectData right = project("B", state("Dev", process("Promote to QA", "PromoteProcess")));
		ProjectComparisonNode result = compare(left, right);
		NodeBase promote = Fixtures.node(result, "Dev", "Promote to Test");
		assertTrue(promote.canAlignWith());
		// The align name is set on a node of the first result, yet the second compare sees it,
		// although it is given only left, right and a new FilterSet, so the setting must be held
		// outside the discarded tree.
		promote.setAlignWith("Promote to QA");
		result = compare(left, right);
		// A matched pair is named left name, " / ", right name, and takes the single place that
		// the two one-sided nodes had held.
		assertEquals(List.of("Promote to Test / Promote to QA"), Fixtures.names(Fixtures.node(result, "Dev")));
		NodeBase pair = Fixtures.node(result, "Dev", "Promote to Test / Promote to QA");
		assertTrue(pair.hasLeft() && pair.hasRight() && pair.hasAlignWith());
	}

	@Test
	public void listsCompareEntryByEntry() {
		// left has a and b, right has b and c: b pairs, a is left only and c is right only.
		AccessList left = list("a", "b");
		AccessList right = list("b", "c");
		List<PropertyStringValue> lp = new ArrayList<PropertyStringValue>();
		List<PropertyStringValue> rp = new ArrayList<PropertyStringValue>();
		// Null projects are enough for compareLists here; it fills lp and rp with one value per
		// entry of each side and returns false while any entry stays one-sided.
		assertFalse(new Comparator(null, null, new FilterSet()).compareLists("L", FilterScope.SCOPE_STATE, left, right, lp, rp));
		assertEquals(List.of(ComparisonStatus.LEFT_ONLY, ComparisonStatus.IDENTICAL), statuses(lp));
		assertEquals(List.of(ComparisonStatus.IDENTICAL, ComparisonStatus.RIGHT_ONLY), statuses(rp));

		// Excluded entries are listed but never fail the list.
		FilterSet filters = new FilterSet();
		// The pattern [ac] matches the two one-sided entries, a and c, so both become EXCLUDED and
		// compareLists now returns true.
		filters.add(new Filter("L", FilterScope.SCOPE_ALL, "[ac]", FilterType.FILTER_EXCLUDE_ELEMENT));
		lp.clear();
		rp.clear();
		assertTrue(new Comparator(null, null, filters).compareLists("L", FilterScope.SCOPE_STATE, left, right, lp, rp));
		assertEquals(List.of(ComparisonStatus.EXCLUDED, ComparisonStatus.IDENTICAL), statuses(lp));
		assertEquals(List.of(ComparisonStatus.IDENTICAL, ComparisonStatus.EXCLUDED), statuses(rp));

		// A list with no entries leaves every entry of the other side one-sided.
		lp.clear();
		rp.clear();
		// An empty list named L against b and c: the call returns false and both right entries are
		// RIGHT_ONLY, while lp is not checked.
		assertFalse(new Comparator(null, null, new FilterSet()).compareLists("L", FilterScope.SCOPE_STATE, new AccessList("L"), right, lp, rp));
		assertEquals(List.of(ComparisonStatus.RIGHT_ONLY, ComparisonStatus.RIGHT_ONLY), statuses(rp));
	}

	/**
	 * Every list is named L, the same property name passed to compareLists and given to the
	 * filter.
	 */
	private static AccessList list(String... entries) {
		AccessList list = new AccessList("L");
		for (String e : entries) {
			list.add(e);
		}
		return list;
	}

	private static List<ComparisonStatus> statuses(List<PropertyStringValue> values) {
		List<ComparisonStatus> ret = new ArrayList<ComparisonStatus>();
		for (PropertyStringValue v : values) {
			ret.add(v.getStatus());
		}
		return ret;
	}

	@Test
	public void updateInPlaceKeepsNodesAndRefusesAnotherShape() {
		// The two VIEWNAME values differ only by their trailing digit, DEV1 against DEV2.
		ProjectData left = project("A", state("Dev", process("Check In", "CheckInProcess", "VIEWNAME", "DEV1")));
		ProjectData right = project("B", state("Dev", process("Check In", "CheckInProcess", "VIEWNAME", "DEV2")));
		ProjectComparisonNode before = compare(left, right);
		NodeBase checkIn = Fixtures.node(before, "Dev", "Check In");
		assertTrue(Fixtures.node(before, "Dev").filterIdentical());
		FilterSet filters = new FilterSet();
		// [0-9]$ takes the final digit off each side, leaving DEV and DEV, so the refiltered
		// comparison finds Check In IDENTICAL.
		filters.add(new Filter("VIEWNAME", FilterScope.SCOPE_PROCESS, "[0-9]$", FilterType.FILTER_REMOVE_MATCH));
		// update writes the new statuses into the existing tree instead of replacing it, which the
		// assertSame on the old Check In node then checks.
		before.update(new Comparator(left, right, filters).compare());
		assertSame(checkIn, Fixtures.node(before, "Dev", "Check In"));
		assertEquals(ComparisonStatus.IDENTICAL, checkIn.getStatus());
		assertEquals(ComparisonStatus.IDENTICAL, Fixtures.property(checkIn, "VIEWNAME").getStatus());
		// The Filter button now hides the state, whose only different child became identical.
		assertFalse(Fixtures.node(before, "Dev").filterIdentical());

		// C has two states against A's one, so its tree has another shape and update is expected
		// to throw.
		ProjectComparisonNode other = compare(left, project("C", state("Dev"), state("Test")));
		assertThrows(RuntimeException.class, () -> before.update(other));
	}
}
