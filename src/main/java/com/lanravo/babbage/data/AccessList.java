/*
 * Holds a named list of user or group strings that the Simple XML framework maps, with the name as
 * an attribute and each entry as an inline usergroup element. The backing list stays null until
 * the first add.
 */
package com.lanravo.babbage.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

public class AccessList implements Iterable<String>
{
  @Attribute(name="name", required=false)
  private String m_name;

  @ElementList(entry="usergroup", empty=false, required=false, inline=true)
  private ArrayList<String> m_list;


  public AccessList() {}

  public AccessList(String name)
  {
    m_name = name;
  }

  public String getName() { return m_name; }

  public void setName(String name) { m_name = name; }

  public void add(String usergroup)
  {
    if (m_list == null)
    {
      m_list = new ArrayList<String>();
    }

    m_list.add(usergroup);
  }

  public boolean contains(String usergroup)
  {
    return m_list != null && m_list.contains(usergroup);
  }

  @Override
  public Iterator<String> iterator()
  {
    // A list that never had an entry iterates as empty instead of throwing.
    return m_list != null ? m_list.iterator() : Collections.<String>emptyIterator();
  }
}
