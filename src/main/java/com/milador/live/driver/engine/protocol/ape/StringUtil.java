/*
 * Static string helpers: substituting placeholders, splitting on a character, replacing every
 * match, checking for blank text, and percent-encoding text through a chosen character encoding.
 * Each method stands alone with no shared state, and only encode uses getHexChar.
 */
package com.milador.live.driver.engine.protocol.ape;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class StringUtil
{

    /**
     * Replaces only the first occurrence of each pattern with the value at the same index, so
     * value needs at least as many entries as pattern. Later patterns are searched in the text
     * already substituted: "a %1 b" with ["%1"] and ["x"] gives "a x b".
     */
    public static String stringWithFormat(String str, String[] pattern, String[] value)
    {
        for(int i = 0; i < pattern.length; i++)
        {
            String s1 = pattern[i];
            int j = str.indexOf(s1);
            if(j != -1)
                str = (new StringBuilder(String.valueOf(str.substring(0, j)))).append(value[i]).append(str.substring(j + s1.length())).toString();
        }

        return str;
    }

    /**
     * Fills successive occurrences of one pattern with the values in order, stopping when the
     * pattern is gone or the values run out: "? and ?" with "?" and [1, 2] gives "1 and 2".
     */
    public static String stringWithFormat(String str, String pattern, Object[] value)
    {
        int i = 0;
        do
        {
            // Each search restarts at index 0, so a value that itself contains the pattern is
            // replaced by the next value.
            int j = str.indexOf(pattern);
            if(j != -1 && i < value.length)
                str = (new StringBuilder(String.valueOf(str.substring(0, j)))).append(value[i].toString()).append(str.substring(j + pattern.length())).toString();
            else
                return str;
            i++;
        } while(true);
    }

    /**
     * Splits on c, keeping empty tokens between adjacent separators and dropping a trailing empty
     * one: "a, b,,c" gives "a", "b", "", "c". A null input gives an empty Vector.
     */
    public static final Vector stringSplit(String s, char c)
    {
        Vector vector;
        vector = new Vector();
        if(s == null)
            return vector;
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < s.length(); i++)
        {
            char c1 = s.charAt(i);
            if(c1 == c)
            {
                vector.addElement(sb.toString().trim());
                sb = new StringBuffer();
            } else
            {
                sb.append(c1);
            }
        }

        // The last token is added without trimming, unlike the ones before it, so "a, b " gives
        // "a" and " b ".
        if(sb.toString().length() > 0)
            vector.addElement(sb.toString());
        return vector;
    }

    /**
     * Replaces every non-overlapping match from left to right; an empty or null source or search
     * string returns the source unchanged.
     */
    public static final String stringReplace(String s, String s1, String s2)
    {
        if(s == null || s.equals(""))
            return s;
        if(s1 == null || s1.equals(""))
            return s;
        int i = 0;
        StringBuffer sb = new StringBuffer(s);
        do
        {
            if(i >= sb.length())
                break;
            if(s1.length() + i > sb.length())
                break;
            if(sb.toString().substring(i, s1.length() + i).equals(s1))
            {
                sb.delete(i, i + s1.length());
                sb.insert(i, s2);
                // Skipping past the inserted text keeps a replacement from being matched again, so
                // replacing "a" with "aa" in "a" ends with "aa".
                i += s2.length();
            } else
            {
                i++;
            }
        } while(true);
        return sb.toString();
    }

    public static final boolean isEmpty(String s)
    {
        // Text of only whitespace counts as empty.
        return s == null || s.trim().length() == 0;
    }

    /**
     * Percent-encodes the input data, using the encoding given by the
     * "microedition.encoding" system property. Letters, digits and . - * _
     * are kept as they are.
    */
    public static String encode(String s)
    {
    	// When the property is not set, getProperty returns null and the two-argument encode falls
    	// back to UTF-8.
    	return encode(s, System.getProperty("microedition.encoding"));
    }
  /**
   * Percent-encodes the input data. Letters, digits and . - * _ are kept
   * as they are, a space becomes %20.
   * @param s the data to be encoded
   * @param encoding the encoding to use e.g. "UTF-8". If null "UTF-8" will be used
  */
    public static String encode(String s, String encoding)
  {
    if(s == null) {
      throw new IllegalArgumentException("String must not be null");
    }
    ByteArrayInputStream bais;
    try {
      if(encoding == null) {
        encoding = "UTF-8";
      }
      bais = new ByteArrayInputStream(s.getBytes(encoding));
    }
    catch (UnsupportedEncodingException e) {
      // An encoding name the platform does not support falls back to the platform's default
      // charset rather than failing.
      bais = new ByteArrayInputStream(s.getBytes());
    }
    
    // Works on the encoded bytes, which read returns as 0 to 255, so "a b/" becomes "a%20b%2F".
    int i = bais.read();
    StringBuffer sb = new StringBuffer();
    while(i >= 0) {
      if((((i >= 97 && i <= 122) || //a-z
             (i >= 65 && i <= 90) || //A-Z
              (i >= 48 && i <= 57) || // 0-9
                i == 46 || // .
                  i == 45 || // -
                    i == 42 || // *
                      i == 95)) //_
      ) {
        sb.append((char)i);
      }
      else if(i == 32) {//is a space
        sb.append("%20");
      }
      else if(i < 0x100) { // any other byte, escaped on its own
        sb.append(getHexChar(i));
      }
      else if(i < 0xe0) { // 2 bytes char
        sb.append(getHexChar(i));
        sb.append(getHexChar(bais.read()));
      }
      else if(i < 0xf0) { // 3 bytes char
        sb.append(getHexChar(i));
        sb.append(getHexChar(bais.read()));
        sb.append(getHexChar(bais.read()));
      }
      else { // 4 bytes char
        sb.append(getHexChar(i));
        sb.append(getHexChar(bais.read()));
        sb.append(getHexChar(bais.read()));
        sb.append(getHexChar(bais.read()));
      }
      i = bais.read();
    }
    return sb.toString();
  }
    private static String getHexChar(int i) {
    // Adds a leading zero so every escape has two hex digits: 10 gives "%0A" and 255 gives "%FF".
    return (new StringBuilder(i < 0x10 ? "%0" : "%")).append(Integer.toHexString(i).toUpperCase()).toString();
  }
  
}
