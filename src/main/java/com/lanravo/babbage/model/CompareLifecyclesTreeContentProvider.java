/*
 * Supplies a JFace tree with the comparison hierarchy: a root node yields its single project, a
 * project its states, a state its processes, and a process its linked processes. getElements
 * reuses getChildren, so the viewer input is expected to be a RootComparisonNode. Any object of
 * another type gets null children and no expansion. getParent returns null for every element.
 */
package com.lanravo.babbage.model;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class CompareLifecyclesTreeContentProvider implements ITreeContentProvider {
  ProjectComparisonNode m_data;
  
  @Override
  public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
  }

  @Override
  public void dispose() {
  }
  
  @Override
  public Object[] getElements(Object object) {
    return getChildren(object);
  }
  
  @Override
  public Object[] getChildren(Object object) {
    if (object instanceof RootComparisonNode)
      return new Object[] { ((RootComparisonNode)object).getProject() };
    else if (object instanceof ProjectComparisonNode)
      return ((ProjectComparisonNode)object).getStates();
    else if (object instanceof StateComparisonNode)
      return ((StateComparisonNode)object).getProcesses();
    else if (object instanceof ProcessComparisonNode)
      return ((ProcessComparisonNode)object).getLinkedProcesses(); 
    
    return null;
  }
  
  @Override
  public Object getParent(Object object) {
    return null;
  }
  
  @Override
  public boolean hasChildren(Object object) {
    // Follows getChildren branch for branch; a root counts as having children only when it holds a
    // project.
    if (object instanceof RootComparisonNode)
      return ((RootComparisonNode)object).getProject() != null ? true : false;
    else if (object instanceof ProjectComparisonNode)
      return ((ProjectComparisonNode)object).hasStates();
    else if (object instanceof StateComparisonNode)
      return ((StateComparisonNode)object).hasProcesses();
    else if (object instanceof ProcessComparisonNode)
      return ((ProcessComparisonNode)object).hasLinkedProcesses();
    
    return false;
  }
}
