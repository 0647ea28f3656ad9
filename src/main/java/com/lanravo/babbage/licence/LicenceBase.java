/*
 * Turns a dash-grouped licence key into its fields and checks them. decrypt strips dashes, maps
 * each character to a 5-bit index in s_ch32, packs groups of eight indices into five bytes, and
 * decrypts them with the DESede key built in the constructor. It then expands each three plaintext
 * bytes into four 6-bit indices into s_ch64. The text that results is cut into product code,
 * customer name, expiry code and hostname, which isValid compares against a fixed product code,
 * the current time and the local host name. Until decrypt succeeds every field is null and isValid
 * returns false.
 */
package com.lanravo.babbage.licence;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.spec.KeySpec;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

class LicenceBase {
  /**
   * Key alphabet of 32 symbols, one per 5-bit value, with I, O, 0 and 1 left out; expiryToDate
   * also uses it to encode month and day.
   */
  protected static final String s_ch32 = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
  /**
   * 64 symbols, one per 6-bit value from decompress; index 62 is a space and 63 is a dot.
   */
  protected static final String s_ch64 = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789 .";

  /**
   * Built once per instance by the constructor and reused by every decrypt; if construction fails
   * both stay null, and decrypt then ends in its catch and returns false.
   */
  protected Cipher       m_cipher;
  protected SecretKey    m_key;
  
  /**
   * Filled by decrypt from fixed slices of the decoded text and reset to null at the start of each
   * decrypt.
   */
  private String         m_productCode;
  private String         m_customerName;
  private Date           m_expiryDate;
  private String         m_hostname;
  
  LicenceBase() {
    // Remember: IF THIS IS EVER WRONG THEN LICENCES WILL BREAK!
    try {
      String truncatedKey  = "REPLACE_WITH_24_BYTE_KEY";
      // DESedeKeySpec needs at least 24 key bytes and uses the first 24 of the UTF-8 encoding.
      KeySpec keySpec      = new DESedeKeySpec(truncatedKey.getBytes("UTF8"));
      SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");

      m_cipher = Cipher.getInstance("DESede");
      m_key    = skf.generateSecret(keySpec);
    }
    
    catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  boolean decrypt(String key) {
    // A null or empty key is rejected before the fields are reset, so an earlier decode stays in
    // place.
    if (key == null || key.length() == 0)
      return false;
    
    // Cleared first so that a failure below leaves no stale values, and isValid then reports
    // false.
    m_productCode  = null;
    m_customerName = null;
    m_expiryDate   = null;
    m_hostname     = null;
    
    try {
      // Example: a 56-character key without dashes gives seven groups of eight symbols, 35 packed
      // bytes, and 32 after destringify drops three, which is four whole 8-byte DESede blocks.
      String unhuman = fromHumanReadable(key);
      byte[] ency = destringify(unhuman);
      
      m_cipher.init(Cipher.DECRYPT_MODE, m_key);
      byte[] utf8 = m_cipher.doFinal(ency);
      // Each 3 plaintext bytes become 4 characters, so 27 bytes give 36 characters, which fill the
      // slices below as 2 + 20 + 4 + 10.
      String descrypted = decompress(utf8);
      
      // Layout: 0-1 product code, 2-21 customer name, 22-25 expiry code, 26 onward hostname. Text
      // shorter than 26 characters throws, and the catch turns that into false.
      m_productCode  = descrypted.substring(0, 2);
      m_customerName = descrypted.substring(2, 22);
      m_expiryDate   = expiryToDate(descrypted.substring(22, 26));
      m_hostname     = descrypted.substring(26);
      
      return true;
    }
    
    catch (Exception e) {
      e.printStackTrace();
    }
    
    return false;
  }
  
  /**
   * All three checks must pass: product code exactly "Ba", expiry strictly after now, and a stored
   * hostname equal, ignoring case, to the local name cut or padded by truncateOrPad to 10
   * characters. A matching stored hostname is therefore that 10-character form, padded with spaces
   * when shorter.
   */
  boolean isValid() {
    String hostname = null;
    try {
      hostname = truncateOrPad(InetAddress.getLocalHost().getHostName(), 10);
    }
    catch(UnknownHostException e) {
      e.printStackTrace();
      // A failed lookup puts a fixed word in place of the host name, so the host check still runs
      // against a value.
      hostname  = "invalid";
    }
    
    boolean productOkay = m_productCode != null && m_productCode.equals("Ba");
    boolean expiryOkay  = m_expiryDate  != null && m_expiryDate.after(new Date());
    boolean hostOkay    = m_hostname    != null && hostname     != null && m_hostname.equalsIgnoreCase(hostname);
    
    if (productOkay && expiryOkay && hostOkay)
      return true;
    
    return false;
  }
  
  String getExpiry() {
    // Day/month/year text, or the literal word null when no expiry has been decoded.
    SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
    return m_expiryDate != null ? fmt.format(m_expiryDate) : "null";
  }
  
  /**
   * Keeps only non-whitespace characters found in s_ch64, stops after len of them, then pads with
   * spaces. Example: "my-host.local" with len 10 drops the dash and gives "myhost.loc".
   */
  protected String truncateOrPad(String str, int len) {
    StringBuffer sb = new StringBuffer();
    
    for (int n = 0; n < str.length() && sb.length() < len; n++) {
      char ch = str.charAt(n);
      if (!Character.isWhitespace(ch) && s_ch64.indexOf(ch) >= 0)
        sb.append(ch);
    }
    
    for (int n = sb.length(); n < len; n++)
      sb.append(" ");
    
    return sb.toString();
  }
  
  /**
   * Maps each character of s to its index in ch and zero-fills the array up to the next multiple
   * of mult. Example: 10 characters with mult 8 give 16 bytes, the last six zero.
   */
  protected byte[] stringLookup(String s, String ch, int mult) {
    int padlen = s.length() % mult != 0 ? (s.length() / mult + 1) * mult : s.length();
    
    byte[] c = new byte[padlen];
    for (int n = 0; n < s.length(); n++)
      c[n] = (byte)ch.indexOf(s.charAt(n));
    
    return c;
  }
  
  /**
   * Reads three bytes as a little-endian 24-bit word and splits it into four 6-bit values, lowest
   * first, each an index into s_ch64. Example: bytes 0x41, 0x00, 0x00 form word 65, whose 6-bit
   * values are 1, 1, 0, 0, giving "BBAA".
   */
  private String decompress(byte[] enc) {
    byte[] utf8 = new byte[(enc.length + 1) / 3 * 4];

    int pos = 0;
    for (int n = 0; n < enc.length; n += 3) {
      int word =
          (enc[n]     & 0xFF)
        + ((enc[n+1]  & 0xFF) << 8)
        + ((enc[n+2]  & 0xFF) << 16);

      utf8[pos++] = (byte)(word         & 0x3F);
      utf8[pos++] = (byte)((word & 0xFC0   ) >> 6);
      utf8[pos++] = (byte)((word & 0x3F000 ) >> 12);
      utf8[pos++] = (byte)((word & 0xFC0000) >> 18);
    }
    
    // Only a diagnostic; decoding goes on with pos characters.
    if (pos != utf8.length)
      System.out.println("Byte counts don't match (" + pos + " != " + utf8.length + ")");
    
    StringBuffer ret = new StringBuffer();
    for (int n = 0; n < pos; n++)
      ret.append(s_ch64.charAt(utf8[n]));
    
    return ret.toString();
  }
  
  /**
   * Undoes the key's 5-bit packing: eight symbols carry 40 bits, stored little-endian as five
   * bytes.
   */
  private byte[] destringify(String key) {
    byte[] indices = stringLookup(key, s_ch32, 8);
    byte[] bytes   = new byte[indices.length / 8 * 5];
    
    int m = 0;
    for (int n = 0; n < indices.length; n += 8) {
      // A long is needed because the eight 5-bit fields reach bit 39, past the range of an int.
      long word =  (indices[n]     &0x1FL)
            + ((indices[n + 1]&0x1FL) << 5)
            + ((indices[n + 2]&0x1FL) << 10)
            + ((indices[n + 3]&0x1FL) << 15)
            + ((indices[n + 4]&0x1FL) << 20)
            + ((indices[n + 5]&0x1FL) << 25)
            + ((indices[n + 6]&0x1FL) << 30)
            + ((indices[n + 7]&0x1FL) << 35);
      
      bytes[m++] = (byte)( word        & 0xFFL);
      bytes[m++] = (byte)((word & 0xFF00L    ) >> 8);
      bytes[m++] = (byte)((word & 0xFF0000L  ) >> 16);
      bytes[m++] = (byte)((word & 0xFF000000L) >> 24);
      bytes[m++] = (byte)((word & 0xFF00000000L) >> 32);
    }
    
    if (m != bytes.length)
      System.out.println("Byte counts don't match (" + m + " != " + bytes.length + ")");
    
    byte[] result = new byte[bytes.length - 3]; // Drop the last three bytes
    System.arraycopy(bytes, 0, result, 0, result.length);
    return result;
  }
  
  /**
   * Four characters: two decimal digits added to 2000 for the year, then one s_ch32 symbol for the
   * month and one for the day. The month index is used as is because Calendar months start at 0,
   * while the day index gets 1 added. For example, "C" as month is index 2 (March) and "A" as day
   * is day 1. Any other length, or a non-numeric year, gives null.
   */
  private Date expiryToDate(String expiry) {
    if (expiry.length() == 4) {
      try {
        int year = 2000 + Integer.parseInt(expiry.substring(0, 2));
        int mon  = s_ch32.indexOf(expiry.charAt(2));
        int day  = s_ch32.indexOf(expiry.charAt(3)) + 1;
        Calendar cal = new GregorianCalendar(year, mon, day);
        
        return cal.getTime();
      }
      
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    
    return null;
  }
  
  /**
   * Puts a dash after every full group of four except the last: "ABCDEFGHJ" becomes "ABCD-EFGH-J",
   * and "ABCDEFGH" becomes "ABCD-EFGH" with no trailing dash.
   */
  static String toHumanReadable(String lic) {
    StringBuffer sb = new StringBuffer();
    
    for (int n = 0; n < lic.length(); n += 4) {
      if (n < lic.length() - 4) {
        sb.append(lic.substring(n, n + 4));
        sb.append("-");
      }
      else
        sb.append(lic.substring(n));
    }
    
    return sb.toString();
  }
  
  static String fromHumanReadable(String hr) {
    // Removes every dash, so a key typed with or without grouping decodes the same.
    return hr.replaceAll("-", "");
  }
}
