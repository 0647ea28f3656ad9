/*
 * Answers the workbench's action-filter questions about tree nodes, so menu entries can be shown
 * or hidden by attribute. One shared instance is handed out through getInstance.
 */
package com.lanravo.babbage;

import com.ca.harvest.ui.model.ProjectNode;
import com.lanravo.babbage.model.NodeBase;

import org.eclipse.ui.IActionFilter;

public class ActionFilterAdapter implements IActionFilter
{
	private static final String ATTR_HAS_TEMPLATE = "hasTemplateInNotes";
	private static final String ATTR_CAN_ALIGN_WITH = "canAlignWith";
	private static final String ATTR_HAS_ALIGN_WITH = "hasAlignWith";
	private static ActionFilterAdapter s_instance;
	
	/**
	 * The result depends only on the target's type and the attribute name; the value argument is
	 * never compared. Unknown names or types give false.
	 */
	public boolean testAttribute(Object target, String name, String value)
	{
		if(target instanceof ProjectNode)
		{
			if(name.equals(ATTR_HAS_TEMPLATE))
			{
				ProjectNode n = (ProjectNode)target;
				if(ProjectUtils.getDefinedTemplate(n) != null)
				{
					return true;
				}
				return false;
			}
		}
		if(target instanceof NodeBase)
		{
			if(name.equals(ATTR_CAN_ALIGN_WITH))
			{
				return ((NodeBase)target).canAlignWith();
			}
			else if(name.equals(ATTR_HAS_ALIGN_WITH))
			{
				return ((NodeBase)target).hasAlignWith();
			}
		}
		return false;
	}
	
	/**
	 * Created on first call and reused afterwards.
	 */
	public static ActionFilterAdapter getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new ActionFilterAdapter();
		}
		return s_instance;
	}
}
