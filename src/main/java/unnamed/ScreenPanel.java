package unnamed;

/**
 * Base for panels holding the shared game context.
 */
public abstract class ScreenPanel {

    public GameContext x = null;

    public ScreenPanel(GameContext x) {
        this.x = x;
    }
}
