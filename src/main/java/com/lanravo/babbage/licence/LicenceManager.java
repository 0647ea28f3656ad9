/*
 * Single shared licence holder: setKey builds a fresh LicenceBase and decodes the key into it, and
 * isValid and getStatus consult that instance. Before any setKey call the licence reads as invalid
 * and the status as Unlicensed.
 */
package com.lanravo.babbage.licence;

public enum LicenceManager {
  instance;

  private LicenceBase m_base;
  
  public boolean isValid() {
    if (m_base != null && m_base.isValid())
      return true;
    
    return false;
  }
  
  public boolean setKey(String key) {
    m_base = new LicenceBase();
    return m_base.decrypt(key);
  }
  
  public String getStatus() {
    return isValid() ? "Licensed until " + m_base.getExpiry() : "Unlicensed";
  }
  
  public static String formatKey(String lic) {
    return LicenceBase.toHumanReadable(LicenceBase.fromHumanReadable(lic));
  }
}
