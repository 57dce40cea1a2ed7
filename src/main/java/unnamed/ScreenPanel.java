package unnamed;

/**
 * Base for panels holding the shared game context.
 */
public abstract class ScreenPanel {

    public PanelManagerScreen x = null;
    // The panels and story steps read the same context under these names.
    public PanelManagerScreen screen, context, game, controller, manager, engine, GameEngine, Game, GameContext;

    public ScreenPanel(PanelManagerScreen x) {
        this.x = x;
        screen = context = game = controller = manager = engine = GameEngine = Game = GameContext = x;
    }
}
