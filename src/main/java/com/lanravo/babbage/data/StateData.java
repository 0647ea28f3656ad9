/*
 * Holds one state's record: an id and a name taken from named fields, a set of field names to
 * skip, and the state's processes. The processes sit in a list plus two indexes, one by name and
 * one by id. Processes of the three element kinds share one list under a processes wrapper
 * element. addProcess refreshes both indexes, and so does commit after Simple XML fills the list
 * directly, so name and id lookups match the list.
 */
package com.lanravo.babbage.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.core.Commit;

public class StateData extends DataBase
{
	private static String[] s_excludesArray =
		{
			"STATEOBJID",
			"ENVOBJID",
			"VIEWOBJID",
			"LOCATIONX",
			"LOCATIONY",
			"MODIFIERID",
			"MODIFIEDTIME",
			"CREATORID",
			"CREATIONTIME",
			"MODIFIERNAME",
			"CREATORNAME"
		};

	private static HashSet<String> s_excludes;

	/**
	 * Each entry name selects the class to create, so approveProcess and notifyProcess elements
	 * become those subclasses of ProcessData inside the one list.
	 */
	@ElementListUnion
	({
		@ElementList(entry="process", inline=true, type=ProcessData.class),
		@ElementList(entry="approveProcess", inline=true, type=ApproveProcessData.class),
		@ElementList(entry="notifyProcess", inline=true, type=NotifyProcessData.class)
	})
	@Path("processes")
	private ArrayList<ProcessData> m_processes = new ArrayList<ProcessData>();

	private Hashtable<String, ProcessData> m_processesByName = new Hashtable<String, ProcessData>();
	/**
	 * Keyed by id; getProcessHash returns this table itself, so changes a caller makes to it show
	 * up in later lookups here.
	 */
	private Hashtable<Long, DataBase> m_processesById = new Hashtable<Long, DataBase>();

	@Override
	protected void processData(String name, String value)
	{
		// We only care about storing the odd bit of information in the ivars
		if (name.equalsIgnoreCase("STATEOBJID"))
		{
			try
			{
				setId(Long.parseLong(value));
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
			}
		}
		else if (name.equalsIgnoreCase("STATENAME"))
		{
			setName(value);
		}
	}

	public void addProcess(ProcessData process)
	{
		m_processes.add(process);
		m_processesByName.put(process.getName(), process);
		m_processesById.put(process.getId(), process);
	}

	public ProcessData getProcess(int pos)
	{
		return m_processes.get(pos);
	}

	public ProcessData getProcess(String name)
	{
		return m_processesByName.get(name);
	}

	public int getProcessCount()
	{
		return m_processes.size();
	}

	public Hashtable<Long, DataBase> getProcessHash()
	{
		return m_processesById;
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

		m_processesByName.clear();
		// Both indexes are cleared first so entries from earlier addProcess calls do not linger;
		// as in addProcess, a null name throws from Hashtable.
		m_processesById.clear();

		for (ProcessData p : m_processes)
		{
			m_processesByName.put(p.getName(), p);
			m_processesById.put(p.getId(), p);
		}
	}
}
