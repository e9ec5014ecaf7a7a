/*
 * Holds one show flag, set on construction and publicly changeable.
 */
package genius.mohammad.floating.stickies;

public class VisibilityEvent {
    public boolean show;

    public VisibilityEvent(boolean show) {
        this.show = show;
    }
}
