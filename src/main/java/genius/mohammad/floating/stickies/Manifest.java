package genius.mohammad.floating.stickies;

public final class Manifest {

  public static final class permission {

    /**
     * Joined literals form one compile-time constant, inlined into every class that references it.
     */
    public static final String C2D_MESSAGE = "com.example.floating.stickies.permission." +
        "C2D_MESSAGE";
  }
}
