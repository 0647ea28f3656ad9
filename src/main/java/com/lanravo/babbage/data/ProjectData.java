/*
 * Holds one project environment's record for the XML model: a numeric id and a name taken from
 * named fields, a set of field names to skip, and its list of states with a name index beside it.
 * States reach the list in two ways. addState updates both collections. Simple XML deserialization
 * fills the list directly, and commit then rebuilds the name index so lookups by name match the
 * list.
 */
package com.lanravo.babbage.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.core.Commit;

public class ProjectData extends DataBase
{
	private static String[] s_excludesArray =
        {
			"ENVOBJID",
			"ENVIRONMENTNAME",
			"BASELINEVIEWID",
			"ENVISACTIVE",
			"ARCHIVEBY",
			"ARCHIVEFILE",
			"ARCHIVEMACHINE",
			"ISARCHIVE",
			"MODIFIERID",
			"MODIFIEDTIME",
			"CREATORID",
			"CREATIONTIME",
			"MODIFIERNAME",
			"CREATORNAME",
			"BROKER"
        };

    /**
     * Built lazily from the array on the first isExcluded call and shared by every instance; the
     * lookup is exact and case-sensitive.
     */
    private static HashSet<String> s_excludes;

	@ElementList(entry="state", inline=true)
	private ArrayList<StateData> m_states = new ArrayList<StateData>();

	private Hashtable<String, StateData> m_statesByName = new Hashtable<String, StateData>();

	public ProjectData()
	{
	}

	public ProjectData(long objId)
	{
		super(objId);
	}

	@Override
	protected void processData(String name, String value)
	{
		// We only care about storing the odd bit of information in the ivars
		if (name.equalsIgnoreCase("ENVOBJID"))
		{
			// A value that is not a valid long prints its stack trace and leaves the id unchanged.
			try
			{
				setId(Long.parseLong(value));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		else if (name.equalsIgnoreCase("ENVIRONMENTNAME"))
		{
			setName(value);
		}
	}

	public void addState(StateData state)
	{
		m_states.add(state);
		// Hashtable rejects a null key, so a state with no name throws here; a duplicate name
		// replaces the earlier index entry while the list keeps both.
		m_statesByName.put(state.getName(), state);
	}

	public StateData getState(int pos)
	{
		return m_states.get(pos);
	}

	public StateData getState(String name)
	{
		return m_statesByName.get(name);
	}

	public int getStateCount()
	{
		return m_states.size();
	}

	@Override
	protected boolean isExcluded(String name)
	{
		if (s_excludes == null)
		{
			s_excludes = new HashSet<String>();

		    for (String s : s_excludesArray)
		    {
		        s_excludes.add(s);
		    }
		}

		return s_excludes.contains(name);
	}

	@Commit
	@Override
	public void commit()
	{
		super.commit();

		m_statesByName.clear();

		for (StateData s : m_states)
		{
			m_statesByName.put(s.getName(), s);
		}
	}


}
