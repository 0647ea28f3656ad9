/*
 * Top node of the comparison tree, always named Project and without a parent, so checkChild
 * propagation from its states ends here. It keeps states in insertion order, and update pairs them
 * by position with another project's states, failing when the counts differ.
 */
package com.lanravo.babbage.model;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.data.DataBase;

import java.util.ArrayList;
import java.util.List;

public class ProjectComparisonNode extends NodeBase {
  private List<StateComparisonNode> m_states;

  public ProjectComparisonNode(DataBase left, DataBase right, List<PropertyValue> props, ComparisonStatus status) {
    super("Project", null, left, right, props, status);
    m_states = new ArrayList<StateComparisonNode>();
  }
  
  public String getIconKey() {
    return Activator.ICON_PROJECT;
  }

  @Override
  public void update(NodeBase other) {
    super.update(other);
    
    ProjectComparisonNode pother = (ProjectComparisonNode)other;
    if (pother.m_states.size() != m_states.size())
      throw new RuntimeException("Update failed: state counts do not match");
    
    for (int n = 0; n < m_states.size(); n++) {
      StateComparisonNode before = m_states.get(n);
      StateComparisonNode after  = pother.m_states.get(n);
      
      before.update(after);
    }
  }

  /**
   * Turns the project's child status DIFFERENT when the added state or anything beneath it
   * differs.
   */
  public void addState(StateComparisonNode state) {
    m_states.add(state);
    checkChild(state);
  }
  
  public Object[] getStates() {
    return m_states.toArray();
  }
  
  public boolean hasStates() {
    return !m_states.isEmpty();
  }
}
