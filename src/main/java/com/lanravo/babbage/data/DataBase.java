/*
 * Base for the state and process data that Comparator compares. It holds named string properties
 * and named access lists, both read by the Simple XML framework. Subclasses interpret properties
 * through processData, which runs when a property is added and again for every loaded property at
 * commit. compareData and fillData produce the property rows that Comparator puts on its nodes,
 * and subclasses can override isExcluded and isEnumValue to mark properties.
 */
package com.lanravo.babbage.data;

import com.lanravo.babbage.filters.FilterScope;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.PropertyEnumValue;
import com.lanravo.babbage.model.PropertyListValue;
import com.lanravo.babbage.model.PropertyStringValue;
import com.lanravo.babbage.model.PropertyValue;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementMap;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.convert.Convert;
import org.simpleframework.xml.core.Commit;

public abstract class DataBase
{
  /**
   * Read from a data element whose property entries carry name and value attributes.
   */
  @ElementMap(entry="property", key="name", value="value", attribute=true, inline=true)
  @Convert(StringConverter.class)
  @Path("data")
  private Hashtable<String, String> m_data; // name -> value

  @ElementList(name="access", entry="accesslist", empty=false, required=false, inline=true)
  @Path("access")
  private ArrayList<AccessList> m_access; // collects AccessList objects

  /**
   * When set, getName returns this instead of m_name, so this item is paired with the other side's
   * item of that name.
   */
  @Attribute(name="alignWith", required=false)
  private String m_alignName;
  
  private long m_id;
  private String m_name;

  /**
   * Not serialized: addAccess keeps it in step with m_access, and commit rebuilds it after
   * reading.
   */
  private Hashtable<String, AccessList> m_accessByName; // name -> AccessList


  public DataBase()
  {
    m_data = new Hashtable<String, String>();
    m_access = new ArrayList<AccessList>();
    m_accessByName = new Hashtable<String, AccessList>();
  }

  public DataBase(long objId)
  {
    this();
    m_id = objId;
  }

  public long getId()
  {
    return m_id;
  }

  public void setId(long id)
  {
    m_id = id;
  }

  public String getName()
  {
    return (m_alignName != null ? m_alignName : m_name);
  }

  public String getOriginalName() { return m_name; }

  public void setName(String name)
  {
    m_name = name;
  }
  
  public String getAlignName()
  {
    return m_alignName;
  }
    
  public boolean hasAlignName()
  {
	if (m_alignName != null)
	{
		return true;
	}
	else
	{
	    return false;		
	}
  }

  public void setAlignName(String name)
  {
    System.out.println("setAlignName - set to \"" + name + "\" for \"" + m_name + "\"");
    m_alignName = name;
  }

  protected abstract void processData(String name, String value);

  /**
   * processData runs before the value is stored, so a subclass sees the new value while m_data
   * still holds any previous value under that name.
   */
  public void addData(String name, String value)
  {
    processData(name, value);
    m_data.put(name, value);
  }

  private PropertyValue newPropertyValue(String name, String left, String right,
                                         ComparisonStatus status)
  {
    // Enum property names are split at colons and the first part becomes the enum type, so
    // priority:high gives type priority.
    if (isEnumValue(name))
    {
      String[] nameParts = name.split(":");

      return new PropertyEnumValue(nameParts[0], name, left, right, status);
    }
    else
    {
      return new PropertyStringValue(name, left, right, status);
    }
  }

  protected List<PropertyStringValue> fillList(AccessList list, boolean isLeft)
  {
    List<PropertyStringValue> ret = new ArrayList<PropertyStringValue>();

    for (String entry : list)
    {
      ret.add(new PropertyStringValue(null, isLeft ? entry : null, isLeft ? null : entry,
                                      isLeft ? ComparisonStatus.LEFT_ONLY : ComparisonStatus.RIGHT_ONLY));
    }

    return ret;
  }
  
  /**
   * Compares properties, then access lists, each in two passes: left keys against their right
   * counterpart, then keys found only on the right. Any unexcluded difference or one-sided item
   * clears the result; excluded properties are still listed. Only a DIFFERENT status from
   * compareValues clears it, so other filter statuses pass through as rows. Access lists bypass
   * isExcluded.
   */
  public boolean compareData(Comparator comp, FilterScope where, DataBase other,
                             List<PropertyValue> props)
  {
    boolean ret = true;

    for (String name : m_data.keySet())
    {
      String left = m_data.get(name);
      String right = other.m_data.get(name);

      if (!isExcluded(name))
      {
        if (right != null)
        {
          ComparisonStatus status = comp.compareValues(name, where, left, right);

          if (status == ComparisonStatus.DIFFERENT)
          {
            ret = false;

            props.add(newPropertyValue(name, left, right, ComparisonStatus.DIFFERENT));
          }
          else
          {
            props.add(newPropertyValue(name, left, right, status));
          }
        }
        else
        {
          ret = false;

          props.add(newPropertyValue(name, left, null, ComparisonStatus.LEFT_ONLY));
        }
      }
      else
      {
        props.add(newPropertyValue(name, left, right, ComparisonStatus.EXCLUDED));
      }
    }

    // for the right side, we only look for attributes that are unique, since the check above will
    // have already done the comparison for the ones that are the same on both sides
    //
    for (String name : other.m_data.keySet())
    {
      if (!m_data.containsKey(name))
      {
        String right = other.m_data.get(name);

        if (!isExcluded(name))
        {
          ret = false;
        }

        props.add(newPropertyValue(name, null, right,
                                   (isExcluded(name) ? ComparisonStatus.EXCLUDED : ComparisonStatus.RIGHT_ONLY)));
      }
    }

    for (String access : m_accessByName.keySet())
    {
      AccessList la = m_accessByName.get(access);
      AccessList ra = other.m_accessByName.get(access);

      if (ra != null)
      {
        List<PropertyStringValue> lp = new ArrayList<PropertyStringValue>();
        List<PropertyStringValue> rp = new ArrayList<PropertyStringValue>();

        if (!comp.compareLists(access, where, la, ra, lp, rp))
        {
          ret = false;

          props.add(new PropertyListValue(access, lp, rp, ComparisonStatus.DIFFERENT));
        }
        else
        {
          props.add(new PropertyListValue(access, lp, rp, ComparisonStatus.IDENTICAL));
        }
      }
      else
      {
        ret = false;

        props.add(new PropertyListValue(access, fillList(la, true), null, ComparisonStatus.LEFT_ONLY));
      }
    }

    // for the right side, we only look for lists that are unique, since the check above will
    // have already done the comparison for the ones that are the same on both sides
    //
    for (String access : other.m_accessByName.keySet())
    {
      if (!m_accessByName.containsKey(access))
      {
        AccessList ra = other.m_accessByName.get(access);

        ret = false;

        props.add(new PropertyListValue(access, null, fillList(ra, false), ComparisonStatus.RIGHT_ONLY));
      }
    }

    return ret;
  }

  /**
   * Excluded properties keep EXCLUDED instead of the one-sided status.
   */
  public List<PropertyValue> fillData(boolean isLeft)
  {
    List<PropertyValue> ret = new ArrayList<PropertyValue>();
    ComparisonStatus status = isLeft ? ComparisonStatus.LEFT_ONLY : ComparisonStatus.RIGHT_ONLY;

    for (String name : m_data.keySet())
    {
      ret.add(newPropertyValue(name, isLeft ? m_data.get(name) : null, isLeft ? null : m_data.get(name),
                               (isExcluded(name) ? ComparisonStatus.EXCLUDED : status)));
    }

    for (String name : m_accessByName.keySet())
    {
      List<PropertyStringValue> list = fillList(m_accessByName.get(name), isLeft);

      ret.add(new PropertyListValue(name, isLeft ? list : null, isLeft ? null : list, status));
    }

    return ret;
  }

  /**
   * On first use of a name, the new list goes into both the serialized list and the index.
   * Duplicate user groups are appended again.
   */
  public void addAccess(String access, String usergroup)
  {
    AccessList groups = m_accessByName.get(access);

    if (groups == null)
    {
      groups = new AccessList(access);
      m_access.add(groups);
      m_accessByName.put(access, groups);
    }

    groups.add(usergroup);
  }

  /**
   * Joins entries with a comma and a space, so [a, b] gives "a, b"; an empty list gives an empty
   * string.
   */
  protected static String flattenList(List<String> groups)
  {
    StringBuffer value = new StringBuffer();

    for (String group : groups)
    {
      if (value.length() > 0)
      {
        value.append(", ");
      }

      value.append(group);
    }

    return value.toString();
  }


  protected boolean isExcluded(String name) { return false; }

  protected boolean isEnumValue(String name) { return false; }

  /**
   * Run by the Simple XML framework after reading, because only m_access is read. It rebuilds the
   * name index and replays processData so subclass state matches the loaded properties. If two
   * lists share a name, the later one wins in the index.
   */
  @Commit 
  public void commit()
  {
    m_accessByName.clear();

    for (AccessList a : m_access)
    {
      m_accessByName.put(a.getName(), a);
    }

    for (String name : m_data.keySet())
    {
      processData(name, m_data.get(name));
    }
  }
}
