/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.app.posterity;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.app.posterity.permission.C2D_MESSAGE";
  }
}
