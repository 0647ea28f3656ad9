/*
 * Loads projects by id through DataLoader with a Session on localhost and checks what it builds:
 * which ProcessData subclass each process and linked process becomes, how access and approve rows
 * turn into comma-separated names, and how enum and PATHOPTION codes turn into text. The helper
 * left reads a property's left value from fillData(true) and returns null when no property has
 * that name.
 */
package com.lanravo.babbage.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ca.cmsdk.session.Session;
import com.lanravo.babbage.data.ApproveProcessData;
import com.lanravo.babbage.data.DataBase;
import com.lanravo.babbage.data.DataLoader;
import com.lanravo.babbage.data.NotifyProcessData;
import com.lanravo.babbage.data.ProcessData;
import com.lanravo.babbage.data.ProjectData;
import com.lanravo.babbage.data.StateData;
import com.lanravo.babbage.model.PropertyEnumValue;
import com.lanravo.babbage.model.PropertyValue;

import org.junit.jupiter.api.Test;

/**
 * DataLoader against the stand-in database: the class each process type loads as, access rows,
 * approve lists, and the PATHOPTION and enum values of the properties it reads.
 */
public class DataLoaderTest {
	private static ProjectData load(long id) {
		// Each call opens a new Session and DataLoader, and fetchProjectData returns null for an
		// id with no project.
		return new DataLoader(new Session("localhost")).fetchProjectData(id, "localhost");
	}

	private static String left(DataBase data, String name) {
		// The first PropertyValue whose name matches gives the result, read as its left value's
		// string.
		for (PropertyValue p : data.fillData(true)) {
			if (p.getPropertyName().equals(name)) {
				return p.getLeftValue().getString();
			}
		}
		return null;
	}

	@Test
	public void processTypesPickTheirClass() {
		ProjectData project = load(Fixtures.STANDARD);
		assertSame(ApproveProcessData.class, project.getState("Test").getProcess("Approve Release").getClass());
		assertSame(NotifyProcessData.class, project.getState("Production").getProcess("Notify Operations").getClass());
		ProcessData promote = project.getState("Development").getProcess("Promote to Test");
		assertSame(ProcessData.class, promote.getClass());
		// Linked processes go through the same choice of class: Notify Testers comes back as
		// NotifyProcessData, while Run Build stays plain ProcessData.
		assertSame(NotifyProcessData.class, promote.getLinkedProcess("Notify Testers").getClass());
		assertSame(ProcessData.class, promote.getLinkedProcess("Run Build").getClass());
		// 99 names no project, so the loader returns null rather than an empty ProjectData.
		assertNull(load(99));
	}

	@Test
	public void accessAndApproveRows() {
		ProjectData project = load(Fixtures.STANDARD);
		// Only "Y" grants access: Public may view but not secure.
		assertEquals("Administrator, Public", left(project, "VIEWACCESS"));
		assertEquals("Administrator", left(project, "SECUREACCESS"));
		StateData dev = project.getState("Development");
		// The granted names are joined with a comma and a space into one left value.
		assertEquals("Lead Developer, ESD Developer", left(dev.getProcess("Check In"), "EXECUTEACCESS"));
		assertEquals("Lead Developer", left(dev.getProcess("Promote to Test"), "EXECUTEACCESS"));
		// A row names a group or a user.
		assertEquals("QA, alice", left(project.getState("Test").getProcess("Approve Release"), ApproveProcessData.APPROVE_LIST));
	}

	@Test
	public void enumValuesAreDecoded() {
		ProjectData project = load(Fixtures.STANDARD);
		ProcessData merge = project.getState("Test").getProcess("Merge Branches");
		// A multi-valued enum decodes to all of its names in one joined string.
		assertEquals("Merge Conservatively, Merge Aggressively, Take Trunk", left(merge, "MERGERULE"));
		assertEquals("Branch Only, Trunk Only, Trunk or Branch", left(merge, "PLACEMENT"));
		// PATHOPTION reads by the process type: 0 and 1 are both "Preserve".
		assertEquals("Preserve", left(project.getState("Development").getProcess("Check In"), "PATHOPTION"));
		assertEquals("Preserve", left(project.getState("Development").getProcess("Check Out"), "PATHOPTION"));
		assertEquals("Update And Release", left(project.getState("Development").getProcess("Check In"), "MODEOPTION"));
		// Built directly, the PropertyEnumValue gives back "Unknown" unchanged as its left value.
		assertEquals("Unknown", new PropertyEnumValue("MERGERULE", "MERGERULE", "Unknown", null, null).getLeftValue().getString());
	}
}
