/*
 * Holds a single permission name string, reachable as Manifest.permission.C2D_MESSAGE.
 */
package genius.mohammad.floating.stickies;

public final class Manifest {

  public static final class permission {

    public static final String C2D_MESSAGE = "com.example.floating.stickies.permission.C2D_MESSAGE";
  }
}
