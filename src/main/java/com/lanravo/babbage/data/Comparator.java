/*
 * Builds a tree of comparison nodes for two project snapshots, pairing states, then the processes
 * in each state, then the linked processes in each process, by name. compare is the entry point:
 * it compares project properties, pairs each left state with the same-named right state and
 * descends through compareProcesses and compareLinkedProcesses. Items on one side only are built
 * whole by the fill methods with LEFT_ONLY or RIGHT_ONLY status. Value and list checks hand
 * unequal values to the filter set, which decides their status.
 */
package com.lanravo.babbage.data;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.filters.FilterSet;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.ProcessComparisonNode;
import com.lanravo.babbage.model.ProjectComparisonNode;
import com.lanravo.babbage.model.PropertyStringValue;
import com.lanravo.babbage.model.PropertyValue;
import com.lanravo.babbage.model.StateComparisonNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Comparator
{
  private ProjectData m_left;
  private ProjectData m_right;
  /**
   * Consulted for every unequal property value and for every access-list entry.
   */
  private FilterSet m_filterSet;


  public Comparator(ProjectData left, ProjectData right, FilterSet filterSet)
  {
    m_left = left;
    m_right = right;

    m_filterSet = filterSet;
  }

  /**
   * Maps process type names to icon keys; a type not listed here falls back to the UDP process
   * icon.
   */
  private static String[][] s_iconKeysArr =
  {
    {"ApproveProcess", Activator.ICON_APPROVE_PROCESS},
    {"CheckInProcess", Activator.ICON_CHECKIN_PROCESS},
    {"CheckOutProcess", Activator.ICON_CHECKOUT_PROCESS},
    {"CompareViewProcess", Activator.ICON_COMPARE_VIEW},
    {"ConcurrentMergeProcess", Activator.ICON_CONCURRENT_MERGE},
    {"CreatePackageProcess", Activator.ICON_CREATE_PACKAGE},
    {"CrossEnvMergeProcess", Activator.ICON_XPROJECT_MERGE},
    {"DeletePackageProcess", Activator.ICON_DELETE_PACKAGE},
    {"DeleteVersionsProcess", Activator.ICON_DELETE_VERSION},
    {"DemoteProcess", Activator.ICON_DEMOTE_PROCESS},
    {"InteractiveMergeProcess", Activator.ICON_INTERACTIVE_MERGE},
    {"ListVersionProcess", Activator.ICON_LIST_VERSION},
    {"MoveItemProcess", Activator.ICON_MOVE_ITEM},
    {"MovePackageProcess", Activator.ICON_MOVE_PACKAGE},
    {"MovePathProcess", Activator.ICON_MOVE_PATH},
    {"NotifyProcess", Activator.ICON_NOTIFY_PROCESS},
    {"PromoteProcess", Activator.ICON_PROMOTE_PROCESS},
    {"RemoveItemProcess", Activator.ICON_REMOVE_ITEM},
    {"RemovePathProcess", Activator.ICON_REMOVE_PATH},
    {"RenameItemProcess", Activator.ICON_RENAME_ITEM},
    {"RenamePathProcess", Activator.ICON_RENAME_PATH},
    {"SwitchPackageProcess", Activator.ICON_SWITCH_PACKAGE},
    {"TakeSnapshotProcess", Activator.ICON_TAKE_SNAPSHOT},
    {"UDPProcess", Activator.ICON_UDP_PROCESS},
  };

  private static Hashtable<String, String> s_iconKeys;

  /**
   * Fills the lookup table from s_iconKeysArr on first call, then looks up the type; a type absent
   * from the table returns ICON_UDP_PROCESS.
   */
  private String getProcessIconKey(String processType)
  {
    if (s_iconKeys == null)
    {
      s_iconKeys = new Hashtable<String, String>();
      
      for (String[] s : s_iconKeysArr)
      {
        s_iconKeys.put(s[0], s[1]);
      }
    }

    String ret = s_iconKeys.get(processType);

    return (ret != null ? ret : Activator.ICON_UDP_PROCESS);
  }  

  private static ComparisonStatus booleanToStatus(boolean same)
  {
    return (same ? ComparisonStatus.IDENTICAL : ComparisonStatus.DIFFERENT);
  }

  /**
   * Equal strings return IDENTICAL without consulting filters. Only unequal values go to the
   * filter set, and its status is returned as is, so it may be DIFFERENT, EXCLUDED or another
   * status. left must not be null, since equals is called on it.
   */
  public ComparisonStatus compareValues(String prop, FilterScope where, String left, String right)
  {
    boolean ret = left.equals(right);

    if (!ret)
    {
      return m_filterSet.compareValues(prop, where, left, right);
    }
    
    return ComparisonStatus.IDENTICAL;
  }

  /**
   * Appends one row per left entry to lp and one per right entry to rp. It returns false if any
   * entry is missing from the other list and the filter did not call it IDENTICAL or EXCLUDED. For
   * example, with left {a, b}, right {b, c} and a filter that returns DIFFERENT: lp gets a
   * LEFT_ONLY and b IDENTICAL, rp gets b IDENTICAL and c RIGHT_ONLY, and the result is false.
   */
  public boolean compareLists(String prop, FilterScope where, AccessList left, AccessList right,
                              List<PropertyStringValue> lp, List<PropertyStringValue> rp)
  {
    boolean ret = true;
    ComparisonStatus comp = ComparisonStatus.IDENTICAL;

    for (String entry : left)
    {
      comp = m_filterSet.compareLists(prop, where, entry, right);

      if (comp != ComparisonStatus.EXCLUDED)
      {
        // An entry counts as matching if the other list holds it or if the filter said IDENTICAL.
        if (!right.contains(entry) && (comp != ComparisonStatus.IDENTICAL))
        {
          ret = false;
          lp.add(new PropertyStringValue(null, entry, null, ComparisonStatus.LEFT_ONLY));
        }
        else
        {
          lp.add(new PropertyStringValue(null, entry, null, ComparisonStatus.IDENTICAL));
        }
      }
      else
      {
        lp.add(new PropertyStringValue(null, entry, null, ComparisonStatus.EXCLUDED));
      }
    }

    for (String entry : right)
    {
      comp = m_filterSet.compareLists(prop, where, entry, left);

      if (comp != ComparisonStatus.EXCLUDED)
      {
        if (!left.contains(entry) && (comp != ComparisonStatus.IDENTICAL))
        {
          ret = false;
          rp.add(new PropertyStringValue(null, null, entry, ComparisonStatus.RIGHT_ONLY));
        }
        else
        {
          rp.add(new PropertyStringValue(null, null, entry, ComparisonStatus.IDENTICAL));
        }
      }
      else
      {
        rp.add(new PropertyStringValue(null, null, entry, ComparisonStatus.EXCLUDED));
      }
    }

    return ret;
  }
  
  /**
   * Shows the shared name unless either side has an alignWith name; then both original names are
   * joined, for example build and release give "build / release".
   */
  private String getDisplayName(DataBase left, DataBase right)
  {
    if (!left.hasAlignName() && !right.hasAlignName())
    {
      return left.getName();
    }
    else
    {
      return left.getOriginalName() + " / " + right.getOriginalName();
    }
  }

  /**
   * Builds a childless one-sided node, with the data in the left or right slot and that side's
   * property rows.
   */
  private ProcessComparisonNode fillLinkedProcess(ProcessData pd, ProcessComparisonNode parent,
                                                  boolean isLeft)
  {
    return new ProcessComparisonNode(pd.getName(), parent, isLeft ? pd : null, isLeft ? null : pd,
                                     getProcessIconKey(pd.getProcessType()), pd.fillData(isLeft),
                                     isLeft ? ComparisonStatus.LEFT_ONLY : ComparisonStatus.RIGHT_ONLY);
  }

  /**
   * Pairs linked processes by name and type. A matched pair gets a compared node. A name found on
   * one side only, or paired with a different type, becomes a one-sided node. So a name present on
   * both sides with different types yields two nodes: one LEFT_ONLY and one RIGHT_ONLY.
   */
  private void compareLinkedProcesses(ProcessData lp, ProcessData rp, ProcessComparisonNode pn)
  {
    for (int l = 0; l < lp.getLinkedProcessCount(); l++)
    {
      ProcessData llp = lp.getLinkedProcess(l);
      ProcessData rlp = rp.getLinkedProcess(llp.getName());

      List<PropertyValue> props = new ArrayList<PropertyValue>();
      boolean same;

      if ((rlp != null) && llp.isSameType(rlp))
      {
        same = llp.compareData(this, FilterScope.SCOPE_LINKED_PROCESS, rlp, props);

        pn.addLinkedProcess(new ProcessComparisonNode(getDisplayName(llp, rlp), pn, llp, rlp,
                                                      getProcessIconKey(llp.getProcessType()),
                                                      props, booleanToStatus(same)));
      }
      else
      {
        pn.addLinkedProcess(fillLinkedProcess(llp, pn, true));
      }
    }

    // for the right side, we only look for LLPs that are unique or whose type
    // doesn't match the left side, since the check above will have already done
    // the comparison for the ones that are the same on both sides
    //
    for (int l = 0; l < rp.getLinkedProcessCount(); l++)
    {
      ProcessData rlp = rp.getLinkedProcess(l);
      ProcessData llp = lp.getLinkedProcess(rlp.getName());

      if ((llp == null) || !rlp.isSameType(llp))
      {
        pn.addLinkedProcess(fillLinkedProcess(rlp, pn, false));
      }
    }
  }

  /**
   * Used when a process has no same-typed counterpart; its linked processes are filled one-sided
   * under it as well.
   */
  private ProcessComparisonNode fillProcess(ProcessData pd, StateComparisonNode parent, boolean isLeft)
  {
    ProcessComparisonNode pn = new ProcessComparisonNode(pd.getName(), parent, isLeft ? pd : null,
                                                         isLeft ? null : pd,
                                                         getProcessIconKey(pd.getProcessType()),
                                                         pd.fillData(isLeft),
                                                         isLeft ? ComparisonStatus.LEFT_ONLY
                                                                : ComparisonStatus.RIGHT_ONLY);

    for (int l = 0; l < pd.getLinkedProcessCount(); l++)
    {
      pn.addLinkedProcess(fillLinkedProcess(pd.getLinkedProcess(l), pn, isLeft));
    }

    return pn;
  }

  private void compareProcesses(StateData ls, StateData rs, StateComparisonNode parent)
  {
    for (int m = 0; m < ls.getProcessCount(); m++)
    {
      ProcessData lp = ls.getProcess(m);
      ProcessData rp = rs.getProcess(lp.getName());

      List<PropertyValue> props = new ArrayList<PropertyValue>();
      boolean same;

      // Only a same-named, same-typed pair is compared property by property and gets its linked
      // processes paired below it.
      if ((rp != null) && lp.isSameType(rp))
      {
        same = lp.compareData(this, FilterScope.SCOPE_PROCESS, rp, props);

        ProcessComparisonNode pn;
        parent.addProcess(pn = new ProcessComparisonNode(getDisplayName(lp, rp), parent, lp, rp,
                                                         getProcessIconKey(lp.getProcessType()),
                                                         props, booleanToStatus(same)));

        compareLinkedProcesses(lp, rp, pn);
      }
      else
      {
        parent.addProcess(fillProcess(lp, parent, true));
      }
    }

    // for the right side, we only look for processes that are unique or whose type
    // doesn't match the left side, since the check above will have already done
    // the comparison for the ones that are the same on both sides
    //
    for (int m = 0; m < rs.getProcessCount(); m++)
    {
      ProcessData rp = rs.getProcess(m);
      ProcessData lp = ls.getProcess(rp.getName());

      if ((lp == null) || !rp.isSameType(lp))
      {
        parent.addProcess(fillProcess(rp, parent, false));
      }
    }
  }

  /**
   * An unmatched state carries its whole subtree, with every process filled one-sided.
   */
  private StateComparisonNode fillState(StateData sd, ProjectComparisonNode parent, boolean isLeft)
  {
    StateComparisonNode sn = new StateComparisonNode(sd.getName(), parent, isLeft ? sd : null,
                                                     isLeft ? null : sd, sd.fillData(isLeft),
                                                     isLeft ? ComparisonStatus.LEFT_ONLY
                                                            : ComparisonStatus.RIGHT_ONLY);

    for (int m = 0; m < sd.getProcessCount(); m++)
    {
      sn.addProcess(fillProcess(sd.getProcess(m), sn, isLeft));
    }

    return sn;
  }

  /**
   * The project node's status comes from project-level properties only. Each state and process
   * node carries its own status, so a difference deep in the tree leaves the project status
   * unchanged.
   */
  public ProjectComparisonNode compare()
  {
    List<PropertyValue> props = new ArrayList<PropertyValue>();
    boolean same = m_left.compareData(this, FilterScope.SCOPE_PROJECT, m_right, props);

    ProjectComparisonNode pn = new ProjectComparisonNode(m_left, m_right, props,
                                                         booleanToStatus(same));

    for (int n = 0; n < m_left.getStateCount(); n++)
    {
      StateData ls = m_left.getState(n);
      // getName returns the alignWith name when it is set, so states with different stored names
      // can be paired.
      StateData rs = m_right.getState(ls.getName());

      props = new ArrayList<PropertyValue>();

      if (rs != null)
      {
        if (ls.getName().equals(rs.getName()))
        {
          same = ls.compareData(this, FilterScope.SCOPE_STATE, rs, props);

          StateComparisonNode sn = new StateComparisonNode(getDisplayName(ls, rs), pn, ls, rs,
                                                           props, booleanToStatus(same));

          pn.addState(sn);

          compareProcesses(ls, rs, sn);
        }
      }
      else
      {
        pn.addState(fillState(ls, pn, true));
      }
    }

    // for the right side, we only look for states that are unique, since the check above will
    // have already done the comparison for the ones that are the same on both sides
    //
    for (int n = 0; n < m_right.getStateCount(); n++)
    {
      StateData rs = m_right.getState(n);

      // Right states that matched by name were handled in the first pass, so only unmatched ones
      // are filled here.
      if (m_left.getState(rs.getName()) == null)
      {
        pn.addState(fillState(rs, pn, false));
      }
    }

    return pn;
  }
}
