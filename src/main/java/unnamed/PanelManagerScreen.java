/*
 * Runs the game as a state machine over a fixed array of sixteen scene slots, each built by
 * Scene.createScene with its slot index as the kind. update and render switch on the state value
 * set through setState, and each state drives a chosen set of slots. In render, slots are drawn in
 * a fixed order so later ones paint over earlier ones. Key presses go first to the main menu; once
 * the state is above 20 they go to each non-null slot in index order until one consumes the key.
 * Typed getters cast slots back to their concrete classes, so other scenes reach the map, player,
 * battle and dialog through this object.
 */
package unnamed;

import GardaVex.GameCanvas;
import GardaVex.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class PanelManagerScreen extends GameScene
{
    /**
     * Wall-clock time at the start of the current update, used to pad each frame to about 33 ms.
     */
    private long lastFrameTime     = 0L;
    public MainMenu mainMenu;
    /**
     * Scene slots indexed by scene kind. A getter returns null until its slot is built: slot 11
     * exists only after openDialog, and slot 13 only after ensureSoundManager.
     */
    private Scene[] panels        = null;
    private Font font             = null;
    /**
     * Reused buffer returned by enemyGroup, holding three enemy types and then a count. Each call
     * overwrites it, so a caller keeping an earlier result sees it change.
     */
    private int[] enemyGroup      = { -1, -1, -1, -1 };
    /**
     * Read by render in state 70, stage 0, to decide whether to black out the screen behind the
     * chapter title.
     */
    public boolean showChapterTitle         = true;
    // A save is being restored: the story controller then builds no steps of its own.
    public boolean restoring       = false;
    public int width, height, screenWidth, screenHeight;
    /**
     * All four counters take the same tickCount value at the end of each update.
     */
    public long frameCount, frameCounter, tick, elapsed;


    public PanelManagerScreen(final GameMidlet midlet, final GameCanvas canvas)
    {
        super(midlet, canvas);
        // Canvas size is fixed at 240 by 320, matching the literals used in renderCenteredText and
        // in PlayerCharacter's movement clamps.
        this.canvasWidth = 240;
        this.canvasHeight = 320;
        this.width = this.screenWidth = this.canvasWidth;
        this.height = this.screenHeight = this.canvasHeight;
        // MIDP constants: face 64 is proportional, style 0 is plain and size 8 is small.
        this.font = Font.getFont(64, 0, 8);
        // Sixteen slots, indices 0 to 15, matching the bound of the key loop in handleKeyPressed.
        this.panels = new Scene[16];
        // The menu must exist before setState(0), because states 0, 10 and 20 update and render
        // only the menu.
        this.mainMenu = new MainMenu(this);
        this.setState(0);
    }

    /**
     * Initializes all required UI panels.
     */
    public final void initPanels()
    {
        // Builds the slots in a fixed order and raises mainMenu.progress between them, adding 24
        // in total, so the menu can show loading progress. Slot 11 is not built here; openDialog
        // creates it.
        this.panels[12] = Scene.createScene(12, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.panels[0] = Scene.createScene(0, this);
        this.mainMenu.progress++;
        this.panels[9] = Scene.createScene(9, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.panels[3] = Scene.createScene(3, this);
        this.mainMenu.progress++;
        this.panels[2] = Scene.createScene(2, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.panels[8] = Scene.createScene(8, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.panels[6] = Scene.createScene(6, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.panels[1] = Scene.createScene(1, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        this.panels[4] = Scene.createScene(4, this);
        this.mainMenu.progress++;
        this.panels[7] = Scene.createScene(7, this);
        this.mainMenu.progress++;
        this.panels[5] = Scene.createScene(5, this);
        this.mainMenu.progress++;
        this.panels[10] = Scene.createScene(10, this);
        this.mainMenu.progress++;
        // Slot 13 is built only if getSound finds it empty, so running initPanels again keeps the
        // existing sound manager.
        this.ensureSoundManager();
        this.mainMenu.progress++;
        this.panels[14] = Scene.createScene(14, this);
        this.panels[15] = Scene.createScene(15, this);
        this.mainMenu.progress++;
        this.mainMenu.progress++;
        System.out.println("管理器finish   ");
    }

    /**
     * Advances one frame: it updates the slots for the current state, bumps tickCount, then sleeps
     * out the rest of a 33 ms frame, giving about 30 frames a second.
     */
    public final void update()
    {
        this.lastFrameTime = System.currentTimeMillis();

        switch (this.state)
        {
            case 0:
                this.mainMenu.update();
                break;

            case 10:
                this.mainMenu.update();
                break;

            case 20:
                this.mainMenu.update();
                break;

            case 30:
                this.panels[0].update();
                this.panels[9].update();
                this.panels[14].update();
                break;

            case 40:
                this.panels[9].update();
                this.panels[11].update();
                break;

            case 50:
                this.panels[0].update();
                this.panels[7].update();
                this.panels[1].update();
                this.panels[4].update();
                this.panels[2].update();
                this.panels[6].update();
                this.panels[5].update();
                this.panels[3].update();
                break;

            case 60:
                if (this.panels[8] != null)
                    this.panels[8].update();

                break;

            case 70:
                // Stages 0 and 30 step the NPCs, while stage 9 moves the player directly. Other
                // stages update only the stage controller.
                if (this.getStageController() != null)
                {
                    this.panels[14].update();

                    switch (this.getStageController().getStage())
                    {
                        case 0:
                            this.getNpcManager().update();
                            break;

                        case 9:
                            this.getPlayer().handleMovement(this.getMap());
                            break;

                        case 30:
                            this.getNpcManager().update();
                            break;
                    }
                }

                break;

            case 90:
                this.panels[14].update();
                break;

            case 100:
                this.panels[9].update();
                this.panels[14].update();
                break;

            case 110:
                this.panels[10].update();
                break;

            case 121:
                this.panels[15].update();
                break;
        }

        // For example, tickCount 99 becomes 100 and all four fields then read 100.
        this.frameCount = this.frameCounter = this.tick = this.elapsed = ++this.tickCount;

        // Forces a garbage collection whenever fewer than 10000 bytes are free.
        if (Runtime.getRuntime().freeMemory() < 10000L)
            System.gc();

        try
        {
            // If the update took 20 ms, wait is 13 and the thread sleeps 13 ms. If it took 40 ms,
            // wait is -7 and there is no sleep.
            long wait = 33L - (System.currentTimeMillis() - this.lastFrameTime);
            if (wait > 0L)
                Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Draws the slots for the current state. Within a case, later calls paint over earlier ones,
     * so HUD slot 0 drawn after map slot 9 and stage slot 14 sits on top. Dialog 11 and shop 15
     * come last of all.
     */
    public final void render(final Graphics g)
    {
        switch (this.state)
        {
            case 0:
                this.mainMenu.render(g);
                break;

            case 10:
                this.mainMenu.render(g);
                break;

            case 20:
                this.mainMenu.render(g);
                break;

            case 30:
                this.panels[9].render(g);
                this.panels[14].render(g);
                this.panels[0].render(g);
                break;

            case 40:
                this.panels[9].render(g);
                this.panels[14].render(g);
                this.panels[0].render(g);
                this.panels[11].render(g);
                break;

            case 50:
                this.panels[9].render(g);
                this.panels[14].render(g);
                this.panels[1].render(g);
                this.panels[2].render(g);
                this.panels[6].render(g);
                this.panels[4].render(g);
                this.panels[7].render(g);
                this.panels[3].render(g);
                this.panels[5].render(g);
                this.panels[0].render(g);
                break;

            case 60:
                this.panels[8].render(g);
                break;

            case 70:
                if (this.getStageController() != null)
                    switch (this.getStageController().getStage())
                    {
                        case 0:
                            this.panels[9].render(g);
                            this.panels[14].render(g);
                            this.panels[0].render(g);
                            // The chapter title covers the whole screen while showChapterTitle is
                            // true.
                            this.renderCenteredText(g, "[序章 在地府]", this.getFont(), this.showChapterTitle);
                            break;

                        case 9:
                            this.panels[9].render(g);
                            this.panels[0].render(g);
                            break;

                        // Stages 26, 29, 30 and 32 share the same layers. Any other stage draws
                        // nothing in state 70.
                        case 26:
                        case 29:
                        case 30:
                        case 32:
                            this.panels[9].render(g);
                            this.panels[14].render(g);
                            this.panels[0].render(g);
                            break;
                    }

                break;

            case 80:
                this.panels[12].render(g);
                break;

            case 90:
                this.panels[14].render(g);
                break;

            case 100:
                this.panels[9].render(g);
                this.panels[14].render(g);
                this.panels[0].render(g);
                break;

            case 110:
                this.panels[9].render(g);
                this.panels[10].render(g);
                this.panels[0].render(g);
                break;

            case 115:
                // State 115 hands the whole frame to the HUD's transition drawing.
                this.getHudPanel().updateTransitions(g);
                break;

            case 120:
                this.panels[9].render(g);
                this.panels[7].render(g);
                this.panels[0].render(g);
                break;

            case 121:
                this.panels[9].render(g);
                this.panels[0].render(g);
                this.panels[15].render(g);
                break;
        }
    }

    /**
     * Blacks out the screen and draws the text centred on it.
     */
    private void renderCenteredText(final Graphics g, final String text, final Font font, final boolean visible)
    {
        if (visible)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            // Centring uses integer halves: text 100 pixels wide gives x = (240 - 100) / 2 = 70.
            final int x = (240 - TextPanel.measureText(text, font)) / 2;
            final int y = (320 - TextPanel.measureChar(font)) / 2;
            g.setColor(255, 255, 255);
            TextPanel.drawString(g, text, x, y, font, 0);
        }
    }

    /**
     * The menu sees every key first. Slots get keys only once the state is past 20, the last menu
     * state. The loop stops at the first slot that returns true, so lower indices win.
     */
    public final boolean handleKeyPressed(final int keyCode)
    {
        if (this.mainMenu != null)
            if (this.mainMenu.handleKey(keyCode))
                return true;

        if (this.state > 20)
        {
            for (int i = 0; i < 16; ++i)
                if (this.panels[i] != null)
                    if (this.panels[i].handleKeyPress(keyCode))
                        return true;
        }
        else
            return false;

        return false;
    }

    public final void handleKeyReleased(final int keyCode)
    {
        // Releases reach every non-null slot with no early exit, so each slot can clear its own
        // held-key state.
        if (this.state > 20)
        {
            for (int i = 0; i < this.panels.length; ++i)
                if (this.panels[i] != null)
                    this.panels[i].handleKeyRelease(keyCode);
        }
    }

    /**
     * Leaves the map scene, switches the battle slot into mode 1, and feeds it the enemy array
     * plus a map preview built from the current map music id. Callers set state 60 themselves, as
     * RewardPanel does before calling.
     */
    public final void startBattle(final int[] unitTypes)
    {
        this.getNpcManager().onExit();
        this.getBattle().setActive(true);
        this.getBattle().setMode((byte)1);
        this.getBattle().setValues(unitTypes, this.getNpcManager().renderMapPreview(this.getNpcManager().getMapMusicId()));
    }

    public final Scene[] getPanels()
    {
        return this.panels;
    }

    /**
     * Opens a dialog scene with a specified talk ID and selection.
     */
    public final void openDialog(final int talkId, final int npcType)
    {
        // Slot 11 is created before the state is set: keys arrive on another thread than update,
        // and state 40 updates and renders slot 11.
        this.panels[11] = Scene.createScene(11, this);
        this.setState(40);
        this.getPlayer().stopAllMoves();
        // An npcType of -1 skips choosing a target NPC. A talkId of -1 makes the dialog start the
        // NPC's own talk instead of a numbered one.
        if (npcType != -1)
            this.getNpcManager().setTargetMonster(npcType);

        if (talkId != -1)
            this.getDialogPanel().startTalk(talkId);
        else
            this.getDialogPanel().startNpcTalk();

        this.getDialogPanel().setActive(true);
        System.out.println("当前对话编号—" + talkId);
    }

    public final void ensureSoundManager()
    {
        if (this.getSound() == null)
            this.panels[13] = Scene.createScene(13, this);
    }

    /**
     * The map, camera, player and NPC manager all come from slot 9, so these getters work only
     * after initPanels has built it.
     */
    public final WorldMap getMap()
    {
        return ((BattleMapScreen)this.panels[9]).getMap();
    }

    public final ScrollingMap getCamera()
    {
        return ((BattleMapScreen)this.panels[9]).getMap().getTileMap();
    }

    public final PlayerCharacter getPlayer()
    {
        return ((BattleMapScreen)this.panels[9]).getHero();
    }

    public final StageController getStageController()
    {
        return (StageController)this.panels[14];
    }

    public final Battle getBattle()
    {
        return (Battle)this.panels[8];
    }

    public final TaskPanel getTaskPanel()
    {
        return (TaskPanel)this.panels[4];
    }

    public final InventoryScreen getInventory()
    {
        return (InventoryScreen)this.panels[2];
    }

    public final UiManager getHudPanel()
    {
        return (UiManager)this.panels[0];
    }

    public final BattleMapScreen getNpcManager()
    {
        return (BattleMapScreen)this.panels[9];
    }

    /**
     * Null until the first openDialog builds slot 11.
     */
    public final DialogScene getDialogPanel()
    {
        return (DialogScene)this.panels[11];
    }

    public final MainMenuScreen getMainMenuScreen()
    {
        return (MainMenuScreen)this.panels[5];
    }

    public final MusicManager getSound()
    {
        return (MusicManager)this.panels[13];
    }

    public final SkillManagePanel getSkillManagePanel()
    {
        return (SkillManagePanel)this.panels[6];
    }

    public final PetScreen getPetScreen()
    {
        return (PetScreen)this.panels[3];
    }

    public final LoadingScene getLoadingScene()
    {
        return (LoadingScene)this.panels[1];
    }

    public final CraftScene getCraftScene()
    {
        return (CraftScene)this.panels[7];
    }

    public final SaveSlotPanel getSaveManager()
    {
        return (SaveSlotPanel)this.panels[12];
    }

    public final ShopPanel getShopPanel()
    {
        return (ShopPanel)this.panels[10];
    }

    public final SmsShopScreen getSmsShopScreen()
    {
        return (SmsShopScreen)this.panels[15];
    }

    public final Font getFont()
    {
        return this.font;
    }

    /**
     * Fills the enemy group for startBattle (three enemy types, -1 for none, and the enemy count)
     * and returns it.
     */
    public final int[] enemyGroup(final int first, final int second, final int third, final int count)
    {
        // For example, enemyGroup(45, -1, -1, 1) yields {45, -1, -1, 1}: one enemy of type 45.
        this.enemyGroup[0] = first;
        this.enemyGroup[1] = second;
        this.enemyGroup[2] = third;
        this.enemyGroup[3] = count;
        return this.enemyGroup;
    }

    public final void reloadPanel()
    {
        // Replaces slot 12 with a fresh instance, dropping whatever the old save panel held.
        this.panels[12] = Scene.createScene(12, this);
    }

    /**
     * Looks up the battle's active member among the map's units and falls back to the player when
     * none is found.
     */
    public final Unit getActiveMember() { Unit unit = this.getNpcManager().getUnit(this.getBattle().activeMember); return unit != null ? unit : this.getPlayer(); }
}
