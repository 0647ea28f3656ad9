/*
 * Adapter factory that gives out the single ActionFilterAdapter whenever the platform asks any
 * registered object for an IActionFilter.
 */
package com.lanravo.babbage;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

public class ActionFilterAdapterFactory implements IAdapterFactory
{
	private static Class[] s_adapterList = new Class[] { IActionFilter.class };
	
	@SuppressWarnings("unchecked")
	public Object getAdapter(Object adapterObject, Class adapterType)
	{
		// Any other adapter type gets null, which tells the platform this factory cannot supply
		// it.
		if (adapterType == IActionFilter.class)
		{
			return ActionFilterAdapter.getInstance();
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public Class[] getAdapterList()
	{
		return s_adapterList;
	}
}
