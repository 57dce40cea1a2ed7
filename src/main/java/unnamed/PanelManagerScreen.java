package unnamed;

import GardaVex.GameCanvas;
import GardaVex.GameMidlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Owns the 16 scene panels and dispatches update, render and keys by state; each state uses a
 * fixed set of panel slots that must be non-null.
 */
public final class PanelManagerScreen extends GameScene
{
    private long lastFrameTime     = 0L;
    public MainMenu panelManager;
    private Scene[] panels        = null;
    private Font font             = null;
    private int[] rectBuffer      = { -1, -1, -1, -1 };
    public boolean visible         = true;
    private boolean flagSet        = false;
    public boolean active          = false;
    // A save is being restored: the story controller then builds no steps of its own.
    public boolean restoring       = false;
    public int width, height, screenWidth, screenHeight;
    public long frameCount, frameCounter, tick, elapsed;


    public PanelManagerScreen(final GameMidlet midlet, final GameCanvas canvas)
    {
        super(midlet, canvas);
        this.posX = 240;
        this.posY = 320;
        this.width = this.screenWidth = this.posX;
        this.height = this.screenHeight = this.posY;
        this.font = Font.getFont(64, 0, 8);
        // Slot indexes are fixed roles used by the typed getters below: 0 HUD, 9 map, 11 dialog,
        // 14 stage controller, and so on.
        this.panels = new Scene[16];
        this.panelManager = new MainMenu(this);
        this.setState(0);
    }

    /**
     * Initializes all required UI panels.
     */
    public final void initPanels()
    {
        // Progress steps drive the loading display, so adding or removing panels changes how far
        // the loading counter gets.
        this.panels[12] = Scene.createScene(12, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panels[0] = Scene.createScene(0, this);
        this.panelManager.progress++;
        this.panels[9] = Scene.createScene(9, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panels[3] = Scene.createScene(3, this);
        this.panelManager.progress++;
        this.panels[2] = Scene.createScene(2, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panels[8] = Scene.createScene(8, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panels[6] = Scene.createScene(6, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panels[1] = Scene.createScene(1, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        this.panels[4] = Scene.createScene(4, this);
        this.panelManager.progress++;
        this.panels[7] = Scene.createScene(7, this);
        this.panelManager.progress++;
        this.panels[5] = Scene.createScene(5, this);
        this.panelManager.progress++;
        this.panels[10] = Scene.createScene(10, this);
        this.panelManager.progress++;
        // Slot 13 is filled only if it is empty, so a re-init keeps the existing instance.
        this.ensureQuestPanel();
        this.panelManager.progress++;
        this.panels[14] = Scene.createScene(14, this);
        // Slot 11 is not created here; openDialog creates it, so state 40 must only be entered
        // through openDialog.
        this.panels[15] = Scene.createScene(15, this);
        this.panelManager.progress++;
        this.panelManager.progress++;
        System.out.println("管理器finish   ");
    }

    public final void update()
    {
        this.lastFrameTime = System.currentTimeMillis();

        switch (this.state)
        {
            case 0:
                this.panelManager.update();
                break;

            case 10:
                this.panelManager.update();
                break;

            case 20:
                this.panelManager.update();
                break;

            case 30:
                this.panels[0].update();
                this.panels[9].update();
                this.panels[14].update();
                break;

            case 40:
                this.panels[9].update();
                // Slot 11 exists only after openDialog.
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
                // Slot 8 is checked for null in update but not in render.
                if (this.panels[8] != null)
                    this.panels[8].update();

                break;

            case 70:
                if (this.getNpcPanel() != null)
                {
                    this.panels[14].update();

                    switch (this.getNpcPanel().getStage())
                    {
                        case 0:
                            this.getSpritePanel().updateMap();
                            break;

                        case 9:
                            // Only stage 9 of the stage controller allows the player to walk.
                            this.getPlayer().handleMovement(this.getPlayerSprite());
                            break;

                        case 30:
                            this.getSpritePanel().updateMap();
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

        // The frame-timing code below pads each update to about 33 ms, about 30 updates per
        // second.
        this.frameCount = this.frameCounter = this.tick = this.elapsed = ++this.tickCount;

        // Collects garbage early when free heap drops below 10000 bytes.
        if (Runtime.getRuntime().freeMemory() < 10000L)
            System.gc();

        try
        {
            long wait = 33L - (System.currentTimeMillis() - this.lastFrameTime);
            if (wait > 0L)
                Thread.sleep(wait);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
    }

    public final void render(final Graphics g)
    {
        switch (this.state)
        {
            case 0:
                this.panelManager.render(g);
                break;

            case 10:
                this.panelManager.render(g);
                break;

            case 20:
                this.panelManager.render(g);
                break;

            // Panel order is paint order; the HUD in slot 0 is drawn last so it sits on top.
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
                if (this.getNpcPanel() != null)
                    switch (this.getNpcPanel().getStage())
                    {
                        case 0:
                            this.panels[9].render(g);
                            this.panels[14].render(g);
                            this.panels[0].render(g);
                            this.renderCenteredText(g, "[序章 在地府]", this.getFont(), this.visible);
                            break;

                        case 9:
                            this.panels[9].render(g);
                            this.panels[0].render(g);
                            break;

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
            final int x = (240 - TextPanel.measureText(text, font)) / 2;
            final int y = (320 - TextPanel.measureChar(font)) / 2;
            g.setColor(255, 255, 255);
            TextPanel.drawString(g, text, x, y, font, 0);
        }
    }

    public final boolean handleKeyPressed(final int keyCode)
    {
        if (this.panelManager != null)
            if (this.panelManager.handleKey(keyCode))
                return true;

        // States 20 and below belong to the main menu, so panels get no keys there.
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
        if (this.state > 20)
        {
            for (int i = 0; i < this.panels.length; ++i)
                if (this.panels[i] != null)
                    this.panels[i].handleKeyRelease(keyCode);
        }
    }

    public final void setValues(final int[] unitTypes)
    {
        this.getSpritePanel().onExit();
        this.getInputPanel().setActive(true);
        this.getInputPanel().setMode((byte)1);
        this.getInputPanel().setValues(unitTypes, this.getSpritePanel().renderMapPreview(this.getSpritePanel().getMapMusicId()));
    }

    public final Scene[] getPanels()
    {
        return this.panels;
    }

    /**
     * Opens a dialog scene with a specified talk ID and selection.
     */
    public final void openDialog(final int talkId, final int startUnit)
    {
        // Slot 11 is created before the state is set: keys arrive on another thread than update,
        // and state 40 updates and renders slot 11.
        this.panels[11] = Scene.createScene(11, this);
        this.setState(40);
        this.getPlayer().stopAllMoves();
        if (startUnit != -1)
            this.getSpritePanel().setSelection(startUnit);

        if (talkId != -1)
            this.getDialogPanel().startTalk(talkId);
        else
            this.getDialogPanel().startNpcTalk();

        this.getDialogPanel().setActive(true);
        System.out.println("当前对话编号—" + talkId);
    }

    public final void ensureQuestPanel()
    {
        if (this.getQuestPanel() == null)
            this.panels[13] = Scene.createScene(13, this);
    }

    public final WorldMap getPlayerSprite()
    {
        return ((BattleMapScreen)this.panels[9]).getMap();
    }

    public final ScrollingMap getPlayerPosition()
    {
        return ((BattleMapScreen)this.panels[9]).getMap().getTileMap();
    }

    public final PlayerCharacter getPlayer()
    {
        return ((BattleMapScreen)this.panels[9]).getHero();
    }

    public final StageController getNpcPanel()
    {
        return (StageController)this.panels[14];
    }

    public final Battle getInputPanel()
    {
        return (Battle)this.panels[8];
    }

    public final TaskPanel getMenuPanel()
    {
        return (TaskPanel)this.panels[4];
    }

    public final InventoryScreen getTextPanel()
    {
        return (InventoryScreen)this.panels[2];
    }

    public final UiManager getHudPanel()
    {
        return (UiManager)this.panels[0];
    }

    public final BattleMapScreen getSpritePanel()
    {
        return (BattleMapScreen)this.panels[9];
    }

    public final DialogScene getDialogPanel()
    {
        return (DialogScene)this.panels[11];
    }

    public final MainMenuScreen getMapPanel()
    {
        return (MainMenuScreen)this.panels[5];
    }

    public final MusicManager getQuestPanel()
    {
        return (MusicManager)this.panels[13];
    }

    public final SkillManagePanel getBagPanel()
    {
        return (SkillManagePanel)this.panels[6];
    }

    public final PetScreen getShopPanel()
    {
        return (PetScreen)this.panels[3];
    }

    public final LoadingScene getSkillPanel()
    {
        return (LoadingScene)this.panels[1];
    }

    public final CraftScene getEffectPanel()
    {
        return (CraftScene)this.panels[7];
    }

    public final SaveSlotPanel getMailPanel()
    {
        return (SaveSlotPanel)this.panels[12];
    }

    public final ShopPanel getStatusPanel()
    {
        return (ShopPanel)this.panels[10];
    }

    public final SmsShopScreen getTipPanel()
    {
        return (SmsShopScreen)this.panels[15];
    }

    public final Font getFont()
    {
        return this.font;
    }

    /**
     * Fills a rectangle buffer with given values and returns it.
     */
    public final int[] fillRect4(final int a, final int b, final int c, final int d)
    {
        // The same array is returned on every call, so callers must use it before the next call.
        this.rectBuffer[0] = a;
        this.rectBuffer[1] = b;
        this.rectBuffer[2] = c;
        this.rectBuffer[3] = d;
        return this.rectBuffer;
    }

    public final void reloadPanel()
    {
        this.panels[12] = Scene.createScene(12, this);
    }

    // The panels and story steps call the members above under these names as well.
    public final void setScreen(int s) { this.setState(s); }
    public final void changeState(int s) { this.setState(s); }
    public final void switchScene(int s) { this.setState(s); }
    public final void setMode(int s) { this.setState(s); }
    public final void setDelay(int s) { this.setState(s); }
    public final void postEvent(int s) { this.setState(s); }
    public final void setProgress(int s) { this.setState(s); }
    public final int getScreen() { return this.getState(); }
    public final int getCurrentId() { return this.getState(); }
    public final int getCurrentScene() { return this.getState(); }
    public final void startEvent(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void startTalk(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void startDialog(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void beginTalk(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void showDialog(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void startConversation(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void triggerEvent(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void sendEvent(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void postEvent(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void startDialogue(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final void addTrigger(int talkId, int npc) { this.openDialog(talkId, npc); }
    public final int[] createBattle(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final int[] createNpc(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final int[] createMapLoader(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final int[] createCommand(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final int[] createFollowEvent(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final int[] createEvent(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final int[] createAction(int a, int b, int c, int d) { return this.fillRect4(a, b, c, d); }
    public final void startBattle(int[] unitTypes) { this.setValues(unitTypes); }
    public final void addNpc(int[] unitTypes) { this.setValues(unitTypes); }
    public final void addSprite(int[] unitTypes) { this.setValues(unitTypes); }
    public final void setLoader(int[] unitTypes) { this.setValues(unitTypes); }
    public final void runCommand(int[] unitTypes) { this.setValues(unitTypes); }
    public final void queueEvent(int[] unitTypes) { this.setValues(unitTypes); }
    public final void runAction(int[] unitTypes) { this.setValues(unitTypes); }
    public final void switchScene(int[] unitTypes) { this.setValues(unitTypes); }
    public final void startEvent(int[] unitTypes) { this.setValues(unitTypes); }
    public final void load() { this.initPanels(); }
    public final void initialize() { this.initPanels(); }
    public final BattleMapScreen getNpcManager() { return this.getSpritePanel(); }
    public final BattleMapScreen getSpriteManager() { return this.getSpritePanel(); }
    public final BattleMapScreen getScene() { return this.getSpritePanel(); }
    public final BattleMapScreen getActors() { return this.getSpritePanel(); }
    public final BattleMapScreen getNpcs() { return this.getSpritePanel(); }
    public final BattleMapScreen npcs() { return this.getSpritePanel(); }
    public final StageController getBattleMap() { return this.getNpcPanel(); }
    public final BattleMapScreen getGuide() { return this.getSpritePanel(); }
    public final BattleMapScreen getMenu() { return this.getSpritePanel(); }
    public final BattleMapScreen getParty() { return this.getSpritePanel(); }
    public final WorldMap getMap() { return this.getPlayerSprite(); }
    public final WorldMap getMapState() { return this.getPlayerSprite(); }
    public final WorldMap getStage() { return this.getPlayerSprite(); }
    public final WorldMap getLevel() { return this.getPlayerSprite(); }
    public final WorldMap getWorldMap() { return this.getPlayerSprite(); }
    public final WorldMap map() { return this.getPlayerSprite(); }
    public final WorldMap getCurrentMap() { return this.getPlayerSprite(); }
    public final WorldMap getFader() { return this.getPlayerSprite(); }
    public final ScrollingMap getCamera() { return this.getPlayerPosition(); }
    public final ScrollingMap getScroller() { return this.getPlayerPosition(); }
    public final ScrollingMap getViewport() { return this.getPlayerPosition(); }
    public final ScrollingMap getViewOrigin() { return this.getPlayerPosition(); }
    public final PlayerCharacter player() { return this.getPlayer(); }
    public final PlayerCharacter getHero() { return this.getPlayer(); }
    public final UiManager getMessageBox() { return this.getHudPanel(); }
    public final UiManager getHud() { return this.getHudPanel(); }
    public final UiManager messages() { return this.getHudPanel(); }
    public final UiManager getQuestTaskScene() { return this.getHudPanel(); }
    public final DialogScene getDialog() { return this.getDialogPanel(); }
    public final DialogScene getTalkManager() { return this.getDialogPanel(); }
    public final DialogScene getEventDialog() { return this.getDialogPanel(); }
    public final DialogScene getScript() { return this.getDialogPanel(); }
    public final DialogScene dialogs() { return this.getDialogPanel(); }
    public final DialogScene getConversationView() { return this.getDialogPanel(); }
    public final DialogScene getDialogScene() { return this.getDialogPanel(); }
    public final DialogScene getEventQueue() { return this.getDialogPanel(); }
    public final DialogScene getEventManager() { return this.getDialogPanel(); }
    public final DialogScene getEvents() { return this.getDialogPanel(); }
    public final DialogScene getInteraction() { return this.getDialogPanel(); }
    public final InventoryScreen getInventory() { return this.getTextPanel(); }
    public final InventoryScreen getShop() { return this.getTextPanel(); }
    public final InventoryScreen getRole() { return this.getTextPanel(); }
    public final PetScreen getPetScreen() { return this.getShopPanel(); }
    public final PetScreen getPetManager() { return this.getShopPanel(); }
    public final TaskPanel getTaskPanel() { return this.getMenuPanel(); }
    public final TaskPanel getQuestLog() { return this.getMenuPanel(); }
    public final TaskPanel getTaskManager() { return this.getMenuPanel(); }
    public final TaskPanel getTaskList() { return this.getMenuPanel(); }
    public final TaskPanel quests() { return this.getMenuPanel(); }
    public final MusicManager getSound() { return this.getQuestPanel(); }
    public final MusicManager getSoundManager() { return this.getQuestPanel(); }
    public final MusicManager getAudio() { return this.getQuestPanel(); }
    public final SaveSlotPanel getEventScreen() { return this.getMailPanel(); }
    public final SaveSlotPanel getSaveManager() { return this.getMailPanel(); }
    public final CraftScene getForgePanel() { return this.getEffectPanel(); }
    public final CraftScene getCraftScene() { return this.getEffectPanel(); }
    public final LoadingScene getLevelUpNotice() { return this.getSkillPanel(); }
    public final StageController getLevelManager() { return this.getNpcPanel(); }
    public final Battle getBattle() { return this.getInputPanel(); }
    public final Battle getBattleView() { return this.getInputPanel(); }
    public final Battle getCraft() { return this.getInputPanel(); }
    public final Scene[] getManagers() { return this.getPanels(); }
    public final Scene[] getScreens() { return this.getPanels(); }

    public final Unit getActiveMember() { Unit unit = this.getSpritePanel().getUnit(this.getInputPanel().activeMember); return unit != null ? unit : this.getPlayer(); }
}
