/*
 * Base for the comparison tree nodes, holding a name, a parent link, left and right data objects
 * and a property list. Each node keeps its own status and a child status that starts IDENTICAL and
 * turns DIFFERENT, up the parent chain, once checkChild sees a child that is not fully identical.
 * update refreshes a node in place from a newly built node of the same name. The align methods let
 * a node present on one side record a target name on that side's data object.
 */
package com.lanravo.babbage.model;

import com.lanravo.babbage.data.DataBase;

import java.util.List;

public class NodeBase implements IHasComparisonStatus {
  private   String                 m_name;
  protected NodeBase               m_parent;
  private   DataBase               m_left;
  private   DataBase               m_right;
  private   ComparisonStatus       m_status;
  /**
   * Within this class only IDENTICAL or DIFFERENT; set through checkChild or copied by update.
   */
  protected ComparisonStatus       m_childStatus;
  private   List<PropertyValue>    m_props;
  
  public NodeBase(String name, NodeBase parent, DataBase left, DataBase right, List<PropertyValue> props, ComparisonStatus status) {
    m_name       = name;
    m_parent     = parent;
    m_left       = left;
    m_right      = right;
    m_props      = props;
    m_status     = status;
    m_childStatus= ComparisonStatus.IDENTICAL;
  }
  
  public String getName() {
    return m_name;
  }
  
  public NodeBase getParent() {
    return m_parent;
  }

  public boolean hasLeft() {
    return m_left != null ? true : false;
  }
  
  public boolean hasRight() {
    return m_right != null ? true : false;
  }
  
  /**
   * Subclasses return a key into the plugin image registry; the base node has none.
   */
  public String getIconKey() {
    return null;
  }

  @Override
  public ComparisonStatus getStatus() {
    return m_status;
  }

  /**
   * Copies statuses and property values into the existing objects; properties are paired by list
   * position, the lists must be the same length, and when this node has no properties those of
   * other are ignored.
   */
  public void update(NodeBase other) {
    if (!m_name.equals(other.m_name))
      throw new RuntimeException("Update failed: '" + m_name + "' is not the same as '" + other.m_name + "'");
    
    m_status = other.m_status;
    m_childStatus = other.m_childStatus;
    
    if (m_props != null) {
      if (other.m_props == null || other.m_props.size() != m_props.size())
        throw new RuntimeException("Update failed: property counts differ");

      for (int n = 0; n < m_props.size(); n++) {
        PropertyValue before = m_props.get(n);
        PropertyValue after  = other.m_props.get(n); 
        before.update(after);
      }
    }
  }

  public List<PropertyValue> getProperties() {
    return m_props;
  }

  /**
   * Returns false only when the node and its children are both IDENTICAL, and true otherwise.
   */
  public boolean filterIdentical() {
    if (m_status == ComparisonStatus.IDENTICAL && 
        m_childStatus == ComparisonStatus.IDENTICAL)
      return false;
      
    return true;
  }
  
  /**
   * The IDENTICAL guard lets propagation happen once per node: a differing child turns this node
   * DIFFERENT and then each ancestor in turn, but a node already DIFFERENT ends the walk.
   */
  protected void checkChild(NodeBase child) {
    if (m_childStatus == ComparisonStatus.IDENTICAL && child.filterIdentical()) {
      m_childStatus = ComparisonStatus.DIFFERENT;
      if (m_parent != null)
        m_parent.checkChild(this);
    }
  }
  
  /**
   * True when exactly one side is present, the only case setAlignWith accepts.
   */
  public boolean canAlignWith() {
    if ((m_left != null && m_right == null) ||
        (m_left == null && m_right != null))
      return true;
    
    return false;
  }
  
  public boolean hasAlignWith() {
    if ((m_left  != null && m_left.hasAlignName()) ||
        (m_right != null && m_right.hasAlignName()))
      return true;
    
    return false;
  }

  /**
   * Stores the target on the present side's data object, then commits the parent's data object on
   * that same side if there is one; with both or neither side present it only prints a message.
   */
  public void setAlignWith(String target) {
    if (m_left != null && m_right == null) {
      m_left.setAlignName(target);
      if (m_parent != null && m_parent.m_left != null)
        m_parent.m_left.commit();
        
    }
    else if (m_left == null && m_right != null) {
      m_right.setAlignName(target);
      if (m_parent != null && m_parent.m_right != null)
        m_parent.m_right.commit();
    }
    else
      System.out.println("Failed to align items");
  }

  /**
   * Each side is cleared on its own, so a node with align names on both sides clears both and
   * commits both parent sides.
   */
  public void clearAlignWith() {
    if (m_left != null && m_left.hasAlignName()) {
      m_left.setAlignName(null);
      if (m_parent != null && m_parent.m_left != null)
        m_parent.m_left.commit();
    }
    if (m_right != null && m_right.hasAlignName()) {
      m_right.setAlignName(null);
      if (m_parent != null && m_parent.m_right != null)
        m_parent.m_right.commit();
    }
  }
}
