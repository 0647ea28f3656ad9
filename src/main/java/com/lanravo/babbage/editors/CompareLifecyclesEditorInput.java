/*
 * Carries the two project data sets and the filter set that define a comparison, serialized by
 * Simple XML, and holds the comparison tree built from them. compare() builds that tree and
 * refresh() rebuilds it, so one of them must run before getInput returns anything or before
 * refresh(false) can update. After a read from XML, commit renames the loaded filter set.
 */
package com.lanravo.babbage.editors;

import com.lanravo.babbage.data.Comparator;
import com.lanravo.babbage.data.ProjectData;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.model.ProjectComparisonNode;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Commit;

@Root
public class CompareLifecyclesEditorInput implements IEditorInput {

	@Element(name="left")
	private ProjectData m_left;
	
	@Element(name="right")
	private ProjectData m_right;
	
	@Element(name="filters")
	private FilterSet m_filterSet;
	
	/**
	 * Not annotated, so it is never written to XML; it stays null until compare() or refresh(true)
	 * runs.
	 */
	private ProjectComparisonNode m_input;
	
	public boolean exists() {
		System.out.println("CompareLifecyclesEditorInput.exists()");
		// Always false, so the workbench treats this input as having nothing on disk to reopen.
		return false;
	}

	public ImageDescriptor getImageDescriptor() {
		System.out.println("CompareLifecyclesEditorInput.getImageDescriptor()");
		return null;
	}

	public String getName() {
		return "DummyName";
	}

	public IPersistableElement getPersistable() {
		System.out.println("CompareLifecyclesEditorInput.getPersistable()");
		return null;
	}

	public String getToolTipText() {
		return "DummyTooltip";
	}

	public Object getAdapter(Class adapterType) {
		System.out.println("CompareLifecyclesEditorInput.getAdapter(" + adapterType.getName() + ")");
		return null;
	}
	
	public void setLeftData(ProjectData obj) {
		m_left = obj;
	}
	
	public void setRightData(ProjectData obj) {
		m_right = obj;
	}
	
	public String getLeftName() {
		return m_left != null ? m_left.getName() : null;
	}
	
	public String getRightName() {
		return m_right != null ? m_right.getName() : null;
	}
	
	public FilterSet getFilterSet() {
		// Lazily creates an empty set, so callers never receive null.
		if (m_filterSet == null) {
			m_filterSet = new FilterSet(false);
		}
		return m_filterSet;
	}
	
	public void setFilterSet(FilterSet fs) {
		m_filterSet = fs;
	}
	
	public void compare() {
		Comparator comp = new Comparator(m_left, m_right, getFilterSet());
		m_input = comp.compare();
	}
	
	/**
	 * If the structure has changed, then this will completely reload the input
	 * otherwise, just make sure everything matches the current settings
	 */
	public void refresh(boolean structureChanged) {
		Comparator comp = new Comparator(m_left, m_right, getFilterSet());
		// Each refresh computes a whole new comparison; the flag only decides whether it replaces
		// the tree or is merged into the existing root through update.
		ProjectComparisonNode after = comp.compare();
		if (structureChanged) {
			m_input = after;
		}
		else {
			// Needs a tree from an earlier compare or structural refresh; otherwise m_input is
			// null here.
			m_input.update(after);
		}
	}
	
	public ProjectComparisonNode getInput() {
		return m_input;
	}
	
	@Commit
	public void commit() {
		// Runs after XML reading. The loaded set is renamed so it appears as "Saved" among the
		// editor's filter sets, and starts out unmodified like a new comparison's set.
		if (m_filterSet != null) {
			m_filterSet.setName("Saved");
			m_filterSet.setModified(false);
		}
	}
}
