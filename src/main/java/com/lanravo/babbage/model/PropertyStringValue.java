package com.lanravo.babbage.model;

import org.eclipse.jface.viewers.StyledString;

/**
 * This is a property from a data base that can be represented as a string.
 */
public class PropertyStringValue extends PropertyValue {
    private String m_leftValue;
    private String m_rightValue;
    
    public PropertyStringValue (String prop, String left, String right, ComparisonStatus status)
    {
    	super(prop, status);
    	m_leftValue = left;
    	m_rightValue = right;
    }
    
    /**
     * May return null. Within a list value this is shown as "NULL".
     */
    public String getLeftString ()
    {
    	return m_leftValue;
    }
    
    public String getRightString ()
    {
    	return m_rightValue;
    }

    /**
     * Get the sort name for this property / value pair.
     * @return The sort name.
     */
    public String getSortName ()
    {
    	// Unlike list values, the sort name is the bare property name, with no "Z" prefix.
    	return m_property;
    }

	/**
     * Get the value at the left side of this node as a string.
     * A null value is shown as empty text.
     * @return The text for the left side of the node.
     */
	@Override
	public StyledString getLeftValue() 
	{
	        // A null value becomes empty text. No highlighting is applied here, unlike list
	        // entries.
	        return new StyledString(m_leftValue != null ? m_leftValue : "");
	}
	
	/**
     * Get the value at the right side of this node as a string.
     * A null value is shown as empty text.
     * @return The text for the right side of the node.
     */
	@Override
	public StyledString getRightValue() 
	{
        return new StyledString(m_rightValue != null ? m_rightValue : "");
	}	
}
