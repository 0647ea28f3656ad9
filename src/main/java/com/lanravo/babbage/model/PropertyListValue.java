package com.lanravo.babbage.model;

import com.lanravo.babbage.Activator;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;

/**
 * This is a property from a data base that can be a List of values.
 */
public class PropertyListValue extends PropertyValue {
	private static StyledString.Styler HIGHLIGHT_STYLER = StyledString.createColorRegistryStyler(Activator.COLOUR_RED,
            null);
    private static StyledString.Styler LOWLIGHT_STYLER = StyledString.createColorRegistryStyler(Activator.COLOUR_GREY,
            null);
    
    private String m_sortName;
	private List<PropertyStringValue> m_leftList;
	private List<PropertyStringValue> m_rightList;
	
    public PropertyListValue (String prop, List<PropertyStringValue> left, List<PropertyStringValue> right, ComparisonStatus status)
    {
    	super(prop, status);
    	// The sort name is the property name with "Z" in front, so "size" sorts as "Zsize", while
    	// string properties sort by their bare name.
    	m_sortName = new StringBuilder ("Z").append(prop).toString();
    	m_leftList = left;
    	m_rightList = right;
    }
    
    /**
     * Get the sort name for this property / value pair.
     * This is the property name prefixed with "Z".
     * @return The sort name.
     */
    public String getSortName ()
    {
    	return m_sortName;
    }
	
    /**
     * Appends one list entry to the text. A null value shows as "NULL", and entries after the
     * first are separated by ", ". Excluded entries are always grey. Otherwise, entries are red
     * only when the whole property is DIFFERENT and the entry itself is not IDENTICAL.
     */
    private void processEntry (StyledString ret, PropertyStringValue entry, String value, boolean first)
    {
    	if (value == null)
    		value = "NULL";
        if (!first)
            ret.append(", ");
        if (entry.getStatus() == ComparisonStatus.EXCLUDED)
            ret.append(value, LOWLIGHT_STYLER);
        else if (m_status == ComparisonStatus.DIFFERENT &&
                entry.getStatus() != ComparisonStatus.IDENTICAL)
            ret.append(value, HIGHLIGHT_STYLER);
        else ret.append(value);

    }
	
	/**
     * Get the value at the left side of this node as a string 
     * If the values have mismatched, then highlight the text appropriately. 
     * @return The text for the left side of the node.
     */
	@Override
	public StyledString getLeftValue() 
	{
		StyledString ret = new StyledString();
		// A null list gives empty text, the same as an empty list.
		if (m_leftList != null)
		{
			for (PropertyStringValue entry : m_leftList)
			{
				processEntry (ret, entry, entry.getLeftString(), entry == m_leftList.get(0));
			}
		}
		else return ret;
		return ret;
	}
	
	/**
     * Get the value at the right side of this node as a string 
     * If the values have mismatched, then highlight the text appropriately. 
     * @return The text for the right side of the node.
     */
	@Override
	public StyledString getRightValue() 
	{
		StyledString ret = new StyledString();
		if (m_rightList != null)
		{
			for (PropertyStringValue entry : m_rightList)
			{
				processEntry (ret, entry, entry.getRightString(), entry == m_rightList.get(0));
			}

		}
		else return ret;
		return ret;
	}

	@Override
	public void update(PropertyValue other) {
		super.update(other);
		// The other value must be a PropertyListValue, or the cast throws. Its status has already
		// been copied by super.update, even if the count check below throws.
		PropertyListValue lother = (PropertyListValue)other;
		// Entries are matched by position. The other side's list is only checked when this side
		// has a list, and a count mismatch throws.
		if (m_leftList != null)
		{
			if (lother.m_leftList == null || lother.m_leftList.size() != m_leftList.size())
				throw new RuntimeException ("Update failed: list entry counts differ");
			for (int n = 0; n < m_leftList.size(); n++)
			{
				m_leftList.get(n).update(lother.m_leftList.get(n));
			}
		}
		if (m_rightList != null)
		{
			if (lother.m_rightList == null || lother.m_rightList.size() != m_rightList.size())
				throw new RuntimeException ("Update failed: list entry counts differ");
			for (int n = 0; n < m_rightList.size(); n++)
			{
				m_rightList.get(n).update(lother.m_rightList.get(n));
			}
		}
	}
}
