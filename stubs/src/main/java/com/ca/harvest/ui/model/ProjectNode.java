/*
 * Stand-in for the Harvest workbench's project node, the element that its project explorer shows
 * and selects.
 */
package com.ca.harvest.ui.model;

import com.ca.cmsdk.PersistedObject;
import com.ca.cmsdk.Project;

public class ProjectNode {
	private Project m_project;

	public ProjectNode(Project project) {
		m_project = project;
	}

	public String getName() {
		return m_project.getName();
	}

	public PersistedObject getObject() {
		return m_project;
	}

	public Project getProject() {
		return m_project;
	}
}
