package com.lanravo.babbage.model;

import org.eclipse.jface.viewers.StyledString;

/**
 * This is the common superclass for a property and a value.
 * String and list properties are represented as different classes.
 * However the status of a property is consistent regardless of the value.
 */
public abstract class PropertyValue implements IHasComparisonStatus {
	protected String m_property;
	protected ComparisonStatus m_status;
	
	// This is package only so that it cannot be used externally
	PropertyValue (String prop, ComparisonStatus status)
	{
		m_property = prop;
		m_status = status;
	}
	
    public String getPropertyName ()
    {
    	return m_property;
    }
    
    /**
     * Get the sort name for this property / value pair.
     * @return The sort name.
     */
    public abstract String getSortName ();
    
	/**
     * Get the value at the left side of this node as a string 
     * If the values have mismatched, then highlight the text appropriately. 
     * @return The text for the left side of the node.
     */
    public abstract StyledString getLeftValue ();
    
	/**
     * Get the value at the right side of this node as a string 
     * If the values have mismatched, then highlight the text appropriately. 
     * @return The text for the right side of the node.
     */
    public abstract StyledString getRightValue ();

	@Override
	public ComparisonStatus getStatus() {
		return m_status;
	}

	/**
	 * Only the status is copied here. The property name stays the same, and so do the left and
	 * right strings, since PropertyStringValue does not override this.
	 */
	public void update(PropertyValue other) {
		// When this property name is null the name check is skipped. A null other throws a
		// NullPointerException.
		if (m_property != null && !m_property.equals(other.m_property))
		{
			throw new RuntimeException(new StringBuilder("Update failed: Property '").
					append(m_property).append("' is not the same as '").
					append(other.m_property).append("'").toString());
		}
		m_status = other.m_status;
	}	
}
