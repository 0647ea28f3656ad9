package com.lanravo.babbage.model;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.data.DataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a data model node for a state that has a comparison status.
 * It holds the comparison nodes of the processes in the state.
 */
public class StateComparisonNode extends NodeBase {

    /** The list of processes in this parent node */
    private List<ProcessComparisonNode> m_processes = new ArrayList<ProcessComparisonNode>();

    public StateComparisonNode(String name, ProjectComparisonNode parent, DataBase left,
            DataBase right, List<PropertyValue> props, ComparisonStatus status) {
        super (name, parent, left, right, props, status);
    }

    @Override
    public String getIconKey ()
    {
    	return Activator.ICON_STATE;
    }
    
	/**
	 * Processes are matched by position, so both nodes must list them in the same order. The base
	 * node is updated first, so it has already changed if the counts differ.
	 */
	@Override
	public void update(NodeBase other) {
		super.update(other);
		StateComparisonNode sother = (StateComparisonNode)other;
		if (sother.m_processes.size() != m_processes.size())
		{
			throw new RuntimeException("Update failed: process counts do not match");
		}
		for (int n = 0; n < m_processes.size(); n++)
		{
			ProcessComparisonNode before = m_processes.get(n);
			ProcessComparisonNode after = sother.m_processes.get(n);
			before.update(after);
		}			
	}    
	        
    public void addProcess(ProcessComparisonNode process) {
        m_processes.add(process);
        checkChild(process);
    }

    /**
     * Returns a new array, so changes to it leave the process list unchanged.
     */
    public Object[] getProcesses() {
        return m_processes.toArray();
    }

    public boolean hasProcesses() {
        return !m_processes.isEmpty();
    }	
}
