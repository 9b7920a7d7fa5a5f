/*
 * Assigns int ids 0 to 11 to bindable property names; InnerBrLookup in DataBinderMapperImpl maps
 * the same numbers back to these names.
 */
package com.lordevo;

public class BR {
  public static final int _all = 0;

  public static final int clickCallback = 1;

  public static final int contract = 2;

  public static final int countModel = 3;

  public static final int getFormsStarted = 4;

  public static final int historyType = 5;

  public static final int model = 6;

  public static final int notary = 7;

  public static final int penDetails = 8;

  public static final int statusModel = 9;

  public static final int transaction = 10;

  public static final int viewModel = 11;
}
