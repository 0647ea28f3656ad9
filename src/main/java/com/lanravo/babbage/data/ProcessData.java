/*
 * Holds one process row: it picks the id, name and type out of named values, renames PATHOPTION by
 * process type, and keeps linked processes in a list plus a name index. The list is serialized as
 * XML through Simple XML, and commit rebuilds the index after loading. Two static name tables
 * answer isExcluded and isEnumValue; each is turned into a set on first use.
 */
package com.lanravo.babbage.data;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.ElementListUnion;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.core.Commit;

public class ProcessData extends DataBase {
    private static String [] s_excludesArray = {
        "PROCESSOBJID",
        "STATEOBJID",
        "PROCESSORDER",
        "MODIFIERID",
        "MODIFIEDTIME",
        "CREATORID",
        "CREATIONTIME",
        "MODIFIERNAME",
        "CREATORNAME",
        "FORMTYPEOBJID",
        "INITIALSTATEID",
        "TOSTATEID",
        "FROMSTATEID",
        "PARENTPROCOBJID",
        "VIEWPATH",
        "CLIENTDIR"
    };

    private static HashSet<String> s_excludes;

    private static String [] s_enumsArray = {
        "ITEMOPTION",
        "MERGEWAY",
        "MERGERULE",
        "MODEOPTION",
        "PLACEMENT",
        "PATHOPTION:CI",
        "PATHOPTION:CO"
    };

    private static HashSet<String> s_enums;

    /**
     * Each linked process is written under an entry named for its class, so subclasses come back
     * as the same class when read.
     */
    @ElementListUnion({
        @ElementList(entry = "process",         inline = true, type = ProcessData.class,        empty = false, required = false),
        @ElementList(entry = "approveProcess",  inline = true, type = ApproveProcessData.class,  empty = false, required = false),
        @ElementList(entry = "notifyProcess",   inline = true, type = NotifyProcessData.class,  empty = false, required = false)
    })
    @Path("linkedProcesses")
    private ArrayList<ProcessData> m_linkedProcesses;
    private String m_processType;
    
    /**
     * Name index over m_linkedProcesses; it is not serialized, so commit rebuilds it.
     */
    private Hashtable<String, ProcessData> m_linkedProcessesByName;
    
    public String getProcessType() {
        return m_processType;
    }
    
    public void setProcessType(String processType) {
        m_processType = processType;
    }
    
    /**
     * Name matching ignores case; a PROCESSOBJID that is not a number is printed and leaves the id
     * as it was.
     */
    @Override
    protected void processData(String name, String value) {
        if (name.equalsIgnoreCase("PROCESSOBJID")) {
            try {
                setId(Long.parseLong(value));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        else if (name.equalsIgnoreCase("PROCESSNAME")) {
            setName(value);
        }
        else if (name.equalsIgnoreCase("PROCESSTYPE")) {
            setProcessType(value);
        }
    }
    
    @Override
    public void addData(String name, String value) {
        // Handle special case for PATHOPTION
        // This means CheckInPathOption or CheckOutPathOption based
        // on process type. Handle this by creating new entries like
        // PATHOPTION:CI and PATHOPTION:CO.
        if (name.equals("PATHOPTION")) {
            // m_processType is set only from the PROCESSTYPE entry, so the rename needs that entry
            // to arrive first; other process types keep plain PATHOPTION, which is not in
            // s_enumsArray.
            if (m_processType != null) {
                if (m_processType.equals("CheckInProcess")) {
                    name = "PATHOPTION:CI";
                }
                else if (m_processType.equals("CheckOutProcess")) {
                    name = "PATHOPTION:CO";
                }
            }
            else {
                System.out.println("WARNING: Got PATHOPTION before PROCESSTYPE - can't set :CI or :CO");
            }
        }
        
        super.addData(name, value);
    }
    
    /**
     * The list and the index are created together, so both are null or both exist. A later process
     * with the same name replaces the earlier one in the index, but both stay in the list; a null
     * name makes the Hashtable throw.
     */
    public void addLinkedProcess(ProcessData process) {
        if (m_linkedProcesses == null) {
            m_linkedProcesses = new ArrayList<ProcessData>();
            m_linkedProcessesByName = new Hashtable<String, ProcessData>();
        }
        m_linkedProcesses.add(process);
        m_linkedProcessesByName.put(process.getName(), process);
    }
    
    /**
     * Returns null when there are no linked processes; a pos outside an existing list throws.
     */
    public ProcessData getLinkedProcess(int pos) {
        return m_linkedProcesses != null ? m_linkedProcesses.get(pos) : null;
    }

    public ProcessData getLinkedProcess(String name) {
        return m_linkedProcessesByName != null ? m_linkedProcessesByName.get(name) : null;
    }
    
    public int getLinkedProcessCount() {
        return m_linkedProcesses != null ? m_linkedProcesses.size() : 0;
    }

    @Override
    protected boolean isExcluded(String name) {
        if (s_excludes == null) {
            s_excludes = new HashSet<String>();
            for (String s: s_excludesArray) {
                s_excludes.add(s);
            }
        }
        return s_excludes.contains(name);
    }
    
    @Override
    protected boolean isEnumValue(String name) {
        if (s_enums == null) {
            s_enums = new HashSet<String>();
            for (String s: s_enumsArray) {
                s_enums.add(s);
            }
        }
        return s_enums.contains(name);
    }

    /**
     * Simple XML calls this after reading; if two linked processes share a name, the index keeps
     * the last one.
     */
    @Override
    @Commit
    public void commit() {
        super.commit();
        if (m_linkedProcesses != null) {
            m_linkedProcessesByName = new Hashtable<String, ProcessData>();
            for (ProcessData p : m_linkedProcesses) {
                m_linkedProcessesByName.put(p.getName(), p);
            }
        }
    }

    /**
     * Returns false when either type is null, even if both are null.
     */
    public boolean isSameType(ProcessData other) {
        if (m_processType != null && other.m_processType != null && m_processType.equals(other.m_processType)) {
            return true;
        }
        
        return false;
    }
    
}
