/*
 * Holds the custom permission name C2D_MESSAGE, scoped under this app's package.
 */
package com.sylemex.gallery.glamour.choieunjung;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.sylemex.gallery.glamour.choieunjung.permission.C2D_MESSAGE";
  }
}
