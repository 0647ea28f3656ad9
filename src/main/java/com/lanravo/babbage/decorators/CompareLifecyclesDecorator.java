/*
 * Adds comparison markers to labels in a JFace viewer. For tree nodes and property values it reads
 * the comparison status. Different, left-only and right-only items get an overlay icon in the top
 * right corner. Property values also get grey text when excluded, or bold text when they are
 * anything other than identical. Images, colours and fonts come from the plugin activator's
 * registries by key.
 */
package com.lanravo.babbage.decorators;

import com.lanravo.babbage.Activator;
import com.lanravo.babbage.model.ComparisonStatus;
import com.lanravo.babbage.model.NodeBase;
import com.lanravo.babbage.model.PropertyValue;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class CompareLifecyclesDecorator implements ILightweightLabelDecorator
{
	private static ImageDescriptor getImageDecriptor(String key)
	{
		return Activator.getDefault().getImageRegistry().getDescriptor(key);
	}

	private static Color getColour(String key)
	{
		return Activator.getDefault().getColour(key);
	}

	private static Font getFont(String key)
	{
		return Activator.getDefault().getFont(key);
	}
	
	public void decorate(Object object, IDecoration decoration)
	{
		ComparisonStatus status = null;

		if (object instanceof NodeBase)
		{
			status = ((NodeBase)object).getStatus();
		}
		else if (object instanceof PropertyValue)
		{
			status = ((PropertyValue)object).getStatus();

			
			// Any failure while fetching or applying the colour or font is only printed, so the
			// overlay step below still runs.
			try
			{
				if (status == ComparisonStatus.EXCLUDED)
				{
					decoration.setForegroundColor(getColour(Activator.COLOUR_GREY));
				}
				else if (status != ComparisonStatus.IDENTICAL)
				{
					decoration.setFont(getFont(Activator.FONT_BOLD));
				}
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}

		// Objects of other types leave the status null and get no decoration.
		if (status != null)
		{
			switch(status)
			{
				case DIFFERENT:
					decoration.addOverlay(getImageDecriptor(Activator.DECORATOR_DIFFERENT), IDecoration.TOP_RIGHT);
					break;
				case LEFT_ONLY:
					decoration.addOverlay(getImageDecriptor(Activator.DECORATOR_LEFT_ONLY), IDecoration.TOP_RIGHT);
					break;
				case RIGHT_ONLY:
					decoration.addOverlay(getImageDecriptor(Activator.DECORATOR_RIGHT_ONLY), IDecoration.TOP_RIGHT);
					break;
				case EXCLUDED:
					break;
				case IDENTICAL:
					break;
			}
		}
	}

	public void addListener(ILabelProviderListener listener)
	{
	}

	public void dispose()
	{
	}

	/**
	 * Returning false means no property change on an element makes the viewer redecorate it.
	 */
	public boolean isLabelProperty(Object object, String label)
	{
		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{
	}
}
