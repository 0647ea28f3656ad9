package com.lanravo.babbage.model;

/**
 * This is the root node of the comparison data model.
 * It holds the project comparison node.
 */
public class RootComparisonNode extends NodeBase {
	private ProjectComparisonNode m_project;

    public RootComparisonNode(ProjectComparisonNode project)
    {
    	// The root has no parent, databases or properties, and its status is always IDENTICAL.
    	super ("root", null, null, null, null, ComparisonStatus.IDENTICAL);
    	m_project = project;
    }

	public ProjectComparisonNode getProject() {
		return m_project;
	}
}
