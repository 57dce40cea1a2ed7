/*
 * Base for full-screen panels. It holds an active flag, a background image, an index and an origin
 * that centres a fixed-size layout, and it maps a type number to a concrete scene. Subclasses
 * supply the per-frame update, the render, the key handling and the enter and exit hooks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Scene extends ScreenPanel {

    protected boolean active;
    protected Image background;
    protected int posX;
    protected int posY;
    protected int index;
    protected int originX;
    protected int originY;

    public Scene(PanelManagerScreen context) {
        super(context);
        this.active = false;
        this.background = null;
        this.posX = 0;
        this.posY = 0;
        // Stays -1 until setIndex assigns a value.
        this.index = -1;
        this.originX = 0;
        this.originY = 0;
        // Centres a 176x208 layout on the screen. On a 240x320 screen originX is 32 and originY is
        // 56; a smaller screen gives negative offsets.
        originX = (x.width - 176) / 2;
        originY = (x.height - 208) / 2;
    }

    public int getIndex() {
        return index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    public final boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * Builds a new scene for types 0 to 15; any other type returns null, so callers have to check
     * the result.
     */
    public static final Scene createScene(int type, PanelManagerScreen context) {
        switch (type) {
            case 0:
                return new UiManager(context);
            case 1:
                return new LoadingScene(context);
            case 2:
                return new InventoryScreen(context);
            case 3:
                return new PetScreen(context);
            case 4:
                return new TaskPanel(context);
            case 5:
                return new MainMenuScreen(context);
            case 6:
                return new SkillManagePanel(context);
            case 7:
                return new CraftScene(context);
            case 8:
                return new Battle(context);
            case 9:
                return new BattleMapScreen(context);
            case 10:
                return new ShopPanel(context);
            case 11:
                return new DialogScene(context);
            case 12:
                return new SaveSlotPanel(context);
            case 13:
                return new MusicManager(context);
            case 14:
                return new StageController(context);
            case 15:
                return new SmsShopScreen(context);

        }
        return null;
    }

    public abstract void update();

    public abstract void render(Graphics g);

    public abstract boolean handleKeyPress(int i);

    public abstract boolean handleKeyRelease(int i);

    public abstract void onEnter();

    public abstract void onExit();

}
