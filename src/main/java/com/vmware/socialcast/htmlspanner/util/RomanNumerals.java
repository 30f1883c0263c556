/*
 * Converts a positive int to a lowercase Roman numeral by taking the largest value in a descending
 * table at or below the number and recursing on the rest. For example, 14 gives "x" plus
 * toRoman(4), and 4 is an exact key "iv", so the result is "xiv".
 */
package com.vmware.socialcast.htmlspanner.util;

import java.util.TreeMap;

/** Converts an integer to a roman numeral. */
public class RomanNumerals {

  /**
   * Sorted by key, so floorKey finds the largest numeral value that does not exceed the input.
   */
  private final static TreeMap<Integer, String> numeralMap = new TreeMap<Integer, String>();

  static {
    numeralMap.put( 1000, "m" );
    // The subtractive pairs (900, 400, 90, 40, 9, 4) are keys of their own, so no extra
    // subtraction logic is needed.
    numeralMap.put( 900, "cm" );
    numeralMap.put( 500, "d" );
    numeralMap.put( 400, "cd" );
    numeralMap.put( 100, "c" );
    numeralMap.put( 90, "xc" );
    numeralMap.put( 50, "l" );
    numeralMap.put( 40, "xl" );
    numeralMap.put( 10, "x" );
    numeralMap.put( 9, "ix" );
    numeralMap.put( 5, "v" );
    numeralMap.put( 4, "iv" );
    numeralMap.put( 1, "i" );
  }

  /**
   * Input below 1 has no floor key, so unboxing the null result throws NullPointerException.
   */
  public static String toRoman( int requestedNumeral ) {
    int floorKey = numeralMap.floorKey( requestedNumeral );
    return floorKey == requestedNumeral ? numeralMap.get( requestedNumeral ) : numeralMap.get( floorKey ) +
        toRoman( requestedNumeral - floorKey );
  }
}
