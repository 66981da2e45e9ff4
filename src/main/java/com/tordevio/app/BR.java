/*
 * _all, zero, is the id that stands for every bound property; the other ids must stay unique.
 */
package com.tordevio.app;

/**
 * The data binding compiler's variable ids for the app's layouts (written by hand in its style:
 * the compiler is not run here).
 */
public class BR {
  public static final int _all = 0;

  public static final int hosOptions = 1;

  public static final int routeOptions = 2;
}
