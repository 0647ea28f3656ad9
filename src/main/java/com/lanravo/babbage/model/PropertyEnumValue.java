/*
 * Shows an enumerated property's left and right raw codes as readable labels. The constructor
 * translates both codes once through a lookup keyed by propAndType, which is built lazily from
 * s_enumValuesArray on first use. Two keys hold flag patterns that are expanded into
 * comma-separated phrases. An unknown key or code shows the raw code, and a null code shows as an
 * empty string.
 */
package com.lanravo.babbage.model;

import java.util.Hashtable;

import org.eclipse.jface.viewers.StyledString;

public class PropertyEnumValue extends PropertyValue {
  private String m_leftValue;
  private String m_rightValue;
  private String m_leftEnumValue;
  private String m_rightEnumValue;
  
  /**
   * Each row is a lookup key followed by code/label pairs. The two PATHOPTION rows share labels,
   * but the CO codes start at 1 instead of 0; MERGERULE and PLACEMENT labels are Y/N flag
   * patterns, not display text.
   */
  private static String[][]                       s_enumValuesArray = {
    {"ITEMOPTION", "0", "New Or Existing Items", "1", "New Items Only", "2", "Existing Items Only", "3", "New First Or Existing Items"},
    {"MERGERULE",  "A", "YYYY",                  "B", "YYYN",           "C", "YYNY",               "D", "YYNN",  
                   "E", "YNYY",                  "F", "YNYN",           "G", "YNNY",               "H", "YNNN",
                   "I", "NYYY",                  "J", "NYYN",           "K", "NYNY",               "L", "NYNN",
                   "M", "NNYY",                  "N", "NNYN",           "O", "NNNY"},
    {"MERGEWAY",   "0", "3-Way Merge",           "1", "2-Way Merge"},
    {"MODEOPTION", "0", "Update And Release",    "1", "Update And Keep", "2", "Release Only", "3", "Checkin Without Checkout", "4", "Keep"},
    {"PLACEMENT",  "A", "YYY", "B", "YYN", "C", "YNY", "D", "YNN", "E", "NYY", "F", "NYN", "G", "NNY"},
    {"PATHOPTION:CI", "0",                       "Preserve",         "1", "Preserve And Create", "2", "All To Same"},
    {"PATHOPTION:CO", "1",                       "Preserve",         "2", "Preserve And Create", "3", "All To Same"}
  };
  
  /**
   * Built on the first non-null value; maps each lookup key to its code-to-label table.
   */
  private static Hashtable<String, Hashtable<String, String>> s_enumValues;

  public PropertyEnumValue(String prop, String propAndType, String left, String right, ComparisonStatus status) {
    super(prop, status);
    
    m_leftValue      = left;
    m_rightValue     = right;
    // propAndType selects the table, while prop alone goes to the superclass.
    m_leftEnumValue  = valueToEnumValue(propAndType, m_leftValue);
    m_rightEnumValue = valueToEnumValue(propAndType, m_rightValue);
  }
  
  private String valueToEnumValue(String prop, String value) {
    if (value == null)
      return null;
    
    if (s_enumValues == null) {
      s_enumValues = new Hashtable<String, Hashtable<String, String>>();
      
      for (int n = 0; n < s_enumValuesArray.length; n++) {
        Hashtable<String, String> enumEntry = new Hashtable<String, String>();

        // Starts at 1 to skip the key, then steps two at a time over code/label pairs.
        for (int m = 1; m < s_enumValuesArray[n].length; m += 2) 
          enumEntry.put(s_enumValuesArray[n][m], s_enumValuesArray[n][m + 1]);
        
        s_enumValues.put(s_enumValuesArray[n][0], enumEntry);
      }
    }
    
    Hashtable<String, String> enumEntry = s_enumValues.get(prop);
    if (enumEntry != null) {
      String enumValue = enumEntry.get(value);
      if (enumValue != null) {
        
        // The flag rows are expanded here, so callers never see the raw Y/N pattern.
        if (prop.equals("MERGERULE"))
          return decodeMergeRule(enumValue);
        else if (prop.equals("PLACEMENT"))
          return decodePlacement(enumValue);
        else
          return enumValue;
      }
    }
    
    // An unknown key or code falls back to the raw value, so unexpected data still displays.
    return value;
  }
  
  /**
   * Each Y position adds one phrase in fixed order, joined by commas. Example: code F maps to
   * YNYN, giving "Merge Conservatively, Take Trunk".
   */
  private String decodeMergeRule(String value) {
    StringBuffer ret = new StringBuffer();
    
    if (value.charAt(0) == 'Y')
      ret.append("Merge Conservatively");
    if (value.charAt(1) == 'Y') {
      if (ret.length() > 0)
        ret.append(", ");
      ret.append("Merge Aggressively");
    }
    if (value.charAt(2) == 'Y') {
      if (ret.length() > 0)
        ret.append(", ");
      ret.append("Take Trunk");
    }
    if (value.charAt(3) == 'Y') {
      if (ret.length() > 0)
        ret.append(", ");
      ret.append("Take Branch");
    }
    
    return ret.toString();
  }

  /**
   * Same scheme with three flags: code C maps to YNY, giving "Branch Only, Trunk or Branch".
   */
  private String decodePlacement(String value) {
    StringBuffer ret = new StringBuffer();
    
    if (value.charAt(0) == 'Y') 
      ret.append("Branch Only");
    if (value.charAt(1) == 'Y') {
      if (ret.length() > 0)
        ret.append(", ");
      ret.append("Trunk Only");
    }
    if (value.charAt(2) == 'Y') {
      if (ret.length() > 0)
        ret.append(", ");
      ret.append("Trunk or Branch");
    }
    
    return ret.toString();
  }
  
  /**
   * Sorts by the inherited property name and not by either value.
   */
  public String getSortName() {
    return m_property;
  }

  public StyledString getLeftValue() {
    // A null code becomes empty text instead of null.
    return new StyledString(m_leftEnumValue != null ? m_leftEnumValue : "");
  }

  public StyledString getRightValue() {
    return new StyledString(m_rightEnumValue != null ? m_rightEnumValue : "");
  }  
}
