/*
 * Exposes one permission name constant, C2D_MESSAGE, scoped to the app package.
 */
package com.galrelin.healthstorylines.netcancer;

public final class Manifest {
  public final static class permission {
    public static final String C2D_MESSAGE = "com.galrelin.healthstorylines.netcancer.permission.C2D_MESSAGE";
  }
}
