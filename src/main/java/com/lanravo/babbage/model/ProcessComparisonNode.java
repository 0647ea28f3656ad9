/*
 * Tree node for a process that can hold further process nodes as linked children. Adding a link
 * runs checkChild, so a differing child marks this node and its ancestors. update walks the linked
 * list by position after the base refresh and fails when the counts differ.
 */
package com.lanravo.babbage.model;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.data.DataBase;

import java.util.ArrayList;
import java.util.List;

public class ProcessComparisonNode extends NodeBase {
  private String                       m_icon;
  private List<ProcessComparisonNode>  m_linkedProcesses;
  
  public ProcessComparisonNode(String name, NodeBase parent, DataBase left, DataBase right, String icon, List<PropertyValue> props, ComparisonStatus status) {
    super(name, parent, left, right, props, status);
    
    m_linkedProcesses = new ArrayList<ProcessComparisonNode>();
    m_icon            = icon;
  }
  
  /**
   * Falls back to the generic process icon when no icon key was given.
   */
  public String getIconKey() {
    return m_icon != null ? m_icon : Activator.ICON_UDP_PROCESS;
  }

  @Override
  public void update(NodeBase other) {
    super.update(other);
    
    ProcessComparisonNode pother = (ProcessComparisonNode)other;
    if (pother.m_linkedProcesses.size() != m_linkedProcesses.size())
      throw new RuntimeException("Update failed: linked process counts do not match");
    
    for (int n = 0; n < m_linkedProcesses.size(); n++) {
      ProcessComparisonNode before = m_linkedProcesses.get(n);
      ProcessComparisonNode after  = pother.m_linkedProcesses.get(n);
      
      before.update(after);
    }
  }

  public void addLinkedProcess(ProcessComparisonNode process) {
    m_linkedProcesses.add(process);
    checkChild(process);
  }
  
  /**
   * toArray returns a new array on each call, so the array can't change the list.
   */
  public Object[] getLinkedProcesses() {
    return m_linkedProcesses.toArray();
  }

  public boolean hasLinkedProcesses() {
    return !m_linkedProcesses.isEmpty();
  }
}
