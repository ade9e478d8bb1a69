/*
 * Holds the generated C2D_MESSAGE permission name, scoped to this application's package.
 */
package jp.co.evbelio.android.plus_theme;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "jp.co.evbelio.android.plus_antique_key.permission.C2D_MESSAGE";
  }
}
