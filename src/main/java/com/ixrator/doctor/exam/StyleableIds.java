/*
 * Holds a fixed array of six attribute resource ids.
 */
package com.ixrator.doctor.exam;

public final class StyleableIds {
  public static final int[] ATTRS = {
    2130904084, 2130904140, 2130904141, 2130904142, 2130904143, 2130904144
  };
}
