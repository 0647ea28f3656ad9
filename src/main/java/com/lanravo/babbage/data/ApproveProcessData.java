/*
 * Extends the process data with an optional approver list and folds it into both comparison paths.
 * compareData first runs the inherited property and access-list comparison, then compares the
 * approver lists of both sides under the APPROVELIST property. fillData appends the approver list
 * to the one-sided output. An approver difference, or an approver list on one side only, clears
 * the returned match flag.
 */
package com.lanravo.babbage.data;

import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.PropertyListValue;
import com.lanravo.babbage.model.PropertyStringValue;
import com.lanravo.babbage.model.PropertyValue;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Element;

public class ApproveProcessData extends ProcessData
{
  /**
   * Property name under which the approver list appears in the comparison rows.
   */
  public static final String APPROVE_LIST = "APPROVELIST";

  /**
   * Null while the process has no approver; the approve element is then left out of the XML.
   */
  @Element(name="approve", required=false)
  private AccessList m_approve;


  public void addApprove(String groupOrUser)
  {
    System.out.println("addApprove(\"" + groupOrUser + "\")");
    
    if (m_approve == null)
    {
      m_approve = new AccessList();
    }

    m_approve.add(groupOrUser);
  }

  @Override
  public boolean compareData(Comparator comp, FilterScope where, DataBase other,
                             List<PropertyValue> props)
  {
    boolean ret = super.compareData(comp, where, other, props);

    // The cast requires other to be an ApproveProcessData; Comparator calls compareData only after
    // isSameType accepts the pair.
    AccessList ra = ((ApproveProcessData)other).m_approve;
    
    if (m_approve != null)
    {
      if (ra != null)
      {
        List<PropertyStringValue> lp = new ArrayList<PropertyStringValue>();
        List<PropertyStringValue> rp = new ArrayList<PropertyStringValue>();

        // compareLists fills lp and rp either way, so both outcomes record the same per-entry rows
        // and differ only in overall status.
        if (!comp.compareLists(APPROVE_LIST, where, m_approve, ra, lp, rp))
        {
          ret = false;

          props.add(new PropertyListValue(APPROVE_LIST, lp, rp, ComparisonStatus.DIFFERENT));
        }
        else
        {
          props.add(new PropertyListValue(APPROVE_LIST, lp, rp, ComparisonStatus.IDENTICAL));
        }
      }
      else
      {
        ret = false;

        props.add(new PropertyListValue(APPROVE_LIST, fillList(m_approve, true), null,
                                        ComparisonStatus.LEFT_ONLY));
      }
    }
    else if (ra != null)
    {
      ret = false;

      props.add(new PropertyListValue(APPROVE_LIST, null, fillList(ra, false),
                                      ComparisonStatus.RIGHT_ONLY));
    }

    return ret;
  }

  @Override
  public List<PropertyValue> fillData(boolean isLeft)
  {
    List<PropertyValue> ret = super.fillData(isLeft);

    if (m_approve != null)
    {
      List<PropertyStringValue> list = fillList(m_approve, isLeft);
      // The list goes in the left or right slot by side, and the other slot stays null.
      ret.add(new PropertyListValue(APPROVE_LIST, isLeft ? list : null, isLeft ? null : list,
                                    isLeft ? ComparisonStatus.LEFT_ONLY : ComparisonStatus.RIGHT_ONLY));
    }

    return ret;
  }
}
