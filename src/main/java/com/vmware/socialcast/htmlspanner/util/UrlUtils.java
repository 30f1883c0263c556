package com.vmware.socialcast.htmlspanner.util;

import android.text.TextUtils;

public class UrlUtils {  
  /**
   * Retrieves a base name of a URL.  The base name does not include either the 
   * file extension or the directory.
   */
  public static String getBaseName(String url) {
    if (!TextUtils.isEmpty(url)) {
      // Takes the text after the last slash, or the whole url when it has no slash. "dir/a.b.png"
      // yields "a".
      String baseName = url.substring(url.lastIndexOf("/") + 1, url.length());
      if (!TextUtils.isEmpty(baseName)) {
        String[] values = baseName.split("\\.");
        if (null != values && values.length > 0) {
          return values[0];  // clip the extension
        }
      }
    }

    return "";
  }

  /**
   * Reads the base name as hex, so "1f.png" gives 31. Returns -1 for an empty base name or one
   * that is not hex.
   */
  public static int parseHexBaseName(String url) {
    int value = -1;
    String baseName = getBaseName(url);
    if (!TextUtils.isEmpty(baseName)) {
      try {
        value = Integer.parseInt(baseName, 16);
      } catch (NumberFormatException e) {
        // not a hex number, keep -1
      }
    }
    
    return value;
  }
}
