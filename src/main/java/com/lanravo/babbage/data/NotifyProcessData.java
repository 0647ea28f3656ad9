/*
 * Process data that adds a notify list of group and user names, filled by addNotify and added to
 * the comparison and fill output under NOTIFYLIST.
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

public class NotifyProcessData extends ProcessData {
    public static final String NOTIFY_LIST = "NOTIFYLIST";

    /**
     * Stays null until the first addNotify, so null means no list at all rather than an empty one;
     * the XML element is optional to match.
     */
    @Element(name="notify", required=false)
    private AccessList m_notify;
    
    public void addNotify(String groupOrUser) {
        System.out.println("addNotify(\"" + groupOrUser + "\")");
        if (m_notify == null) {
            m_notify = new AccessList();
        }
        m_notify.add(groupOrUser);
    }

    /**
     * Runs the base comparison first, then compares the lists. When both sides have a list,
     * compareLists fills lp and rp and the entry is marked IDENTICAL or DIFFERENT. One side only
     * gives LEFT_ONLY or RIGHT_ONLY and a false result, and neither side adds nothing. other must
     * be a NotifyProcessData, or the cast throws.
     */
    @Override
    public boolean compareData(Comparator comp, FilterScope where, DataBase other, List<PropertyValue> props) {
        boolean ret = super.compareData(comp, where, other, props);
        
        AccessList ra = ((NotifyProcessData)other).m_notify;
        
        if (m_notify != null) {
            if (ra != null) {
                List<PropertyStringValue> lp = new ArrayList<PropertyStringValue>();
                List<PropertyStringValue> rp = new ArrayList<PropertyStringValue>();
                if (!comp.compareLists(NOTIFY_LIST, where, m_notify, ra, lp, rp)) {
                    ret = false;
                    props.add(new PropertyListValue(NOTIFY_LIST, lp, rp, ComparisonStatus.DIFFERENT));
                }
                else {
                    props.add(new PropertyListValue(NOTIFY_LIST, lp, rp, ComparisonStatus.IDENTICAL));
                }
            }
            else {
                ret = false;
                props.add(new PropertyListValue(NOTIFY_LIST, fillList(m_notify, true), null, ComparisonStatus.LEFT_ONLY));
            }
        }
        else if (ra != null) {
            ret = false;
            props.add(new PropertyListValue(NOTIFY_LIST, null, fillList(ra, false), ComparisonStatus.RIGHT_ONLY));
        }
        
        return ret;
    }

    /**
     * Adds the notify list on the side that isLeft chooses, with the matching one-sided status.
     */
    @Override
    public List<PropertyValue> fillData(boolean isLeft) {
        List<PropertyValue> ret = super.fillData(isLeft);
        if (m_notify != null) {
            List<PropertyStringValue> list = fillList(m_notify, isLeft);
            ret.add(new PropertyListValue(NOTIFY_LIST, isLeft ? list : null, isLeft ? null : list, isLeft ? ComparisonStatus.LEFT_ONLY : ComparisonStatus.RIGHT_ONLY));
        }
        return ret;
    }
}
