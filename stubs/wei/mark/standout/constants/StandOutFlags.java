package wei.mark.standout.constants;

/**
 * Stand-in for the floating-window library's flags (a modified StandOut, which no registry
 * serves): the window behaviours that StandOutWindow.getFlags may ask for.
 */
public class StandOutFlags {
    /** The window gets the note frame: title bar, text field, preview and resize corner. */
    public static final int FLAG_DECORATION_SYSTEM = 1;
    /** A drag on the body moves the window. */
    public static final int FLAG_BODY_MOVE_ENABLE = 1 << 1;
    /** The window stays within the screen. */
    public static final int FLAG_WINDOW_EDGE_LIMITS_ENABLE = 1 << 2;
    /** A tap brings the window to the front. */
    public static final int FLAG_WINDOW_BRING_TO_FRONT_ON_TAP = 1 << 3;
    /** The window never takes focus. */
    public static final int FLAG_WINDOW_FOCUSABLE_DISABLE = 1 << 4;
    public static final int FLAG_WINDOW_HIDE_ENABLE = 1 << 5;
    public static final int FLAG_WINDOW_PINCH_RESIZE_ENABLE = 1 << 6;
}
