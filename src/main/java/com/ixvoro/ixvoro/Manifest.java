/*
 * Exposes the package's C2D_MESSAGE permission name as a compile-time constant.
 */
package com.ixvoro.ixvoro;

public final class Manifest
{
  public static final class permission
  {
    public static final String C2D_MESSAGE="com.ixvoro.ixvoro.permission.C2D_MESSAGE";
  }
}
