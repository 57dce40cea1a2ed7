/*
 * Runs one scripted story step: when the player walks into a trigger area, it opens a chain of
 * dialogs, pans the camera, plays an effect over an NPC, starts a battle against it and then moves
 * the stage controller on. Dialogs 1026 to 1029 are opened by update or handleEvent and come back
 * through event 0, which picks the next step from the current talk's id. The flags waiting,
 * exiting, running and talking decide which per-frame work update does and whether events 1 and 2
 * have any effect. reset drops the actor, area, lines and sprite once control returns to the stage
 * controller.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IntroScene extends StoryStep {

    /**
     * Trigger area that update tests against the map id and the player's pixel position; it is
     * null after reset, which turns the test off.
     */
    private HitBox layout;
    private StageController battle;
    private Monster actor;
    /**
     * Set when the battle from talk 1029 starts; events 1 and 2 act only while it is set, and each
     * clears it, so only the first of them takes effect.
     */
    private boolean talking;
    private AnimatedSprite sprite;
    /**
     * True from talk 1027 until the effect sprite reaches its last frame.
     */
    private boolean running;
    private boolean exiting;
    private String[] lines;
    /**
     * Lets the trigger area fire only once: cleared as soon as dialog 1026 opens.
     */
    private boolean waiting;

    IntroScene(final StageController ctrl, final PanelManagerScreen screen) {
        super(screen);
        this.battle = ctrl;
        this.layout = new HitBox(28, 5, 9, 5, 2, 16);
        this.sprite = null;
        this.running = false;
        this.exiting = false;
        this.talking = false;
        this.waiting = true;
        this.actor = new Monster((byte) 2, 69);
        this.lines = new String[]{"与此同时!"};
        try {
            this.manager.getHudPanel().movingBoard.setOpening(true);
            // The image path comes from row 69 of NpcTable, the same id the Monster was built
            // with.
            this.actor.setSprite(new AnimatedSprite(Image.createImage(NpcTable.npcNames[69][1]), 2, 1, 1));
            this.actor.setTilePosition(2, 2);
            // Positions are kept relative to the camera, so the camera offset is subtracted after
            // every setTilePosition.
            this.actor.setPixelX(this.actor.getPixelX() - this.manager.getCamera().x);
            this.actor.setPixelY(this.actor.getPixelY() - this.manager.getCamera().y);
            // The actor stays hidden until talk 1026 is answered.
            this.actor.setActive(false);
            this.sprite = new AnimatedSprite(Image.createImage("/ResUI/qiliu.png"), 4, 1, 0);
        } catch (IOException ex) {
        }
    }
    
    @Override
    public final void handleEvent(final int eventId) {
        switch (eventId) {
            case 0: {
                // Event 0 dispatches on the id of the current inventory entry. These ids match the
                // openDialog calls made in this class.
                switch (this.manager.getDialogPanel().getCurrentTalk().getId()) {
                    // First talk, opened when the player steps into the area: shows the line on
                    // the HUD, closes the dialog panel and reveals the actor.
                    case 1026: {
                        this.manager.getHudPanel().showMessages(this.lines);
                        this.manager.getDialogPanel().setActive(false);
                        this.actor.setActive(true);
                        break;
                    }
                    // Starts the effect; from here update advances the sprite on every third frame
                    // while the actor stands still.
                    case 1027: {
                        this.manager.setState(30);
                        this.actor.setActive(false);
                        this.running = true;
                        break;
                    }
                    // Closing talk: the step removes itself from slot 30 of the controller's steps
                    // and sets flag 31 to 1 and flag 30 to 0, then moves to the next stage and
                    // rebuilds the steps for it.
                    case 1028: {
                        this.actor.setActive(false);
                        this.manager.setState(30);
                        this.reset();
                        StageController.getSteps(this.battle)[30] = null;
                        StageController.getFlags(this.battle)[31] = 1;
                        StageController.getFlags(this.battle)[30] = 0;
                        StageController.nextStage(this.battle);
                        this.battle.initSteps();
                        break;
                    }
                    // Battle against monster 69, the actor's own id; talking makes the next event
                    // 1 or 2 resolve it.
                    case 1029: {
                        this.manager.setState(60);
                        this.manager.getNpcManager().setTargetMonster(69);
                        this.manager.startBattle(this.manager.enemyGroup(69, -1, -1, 1));
                        this.talking = true;
                        break;
                    }
                }
                break;
            }
            case 1: {
                if (this.talking) {
                    // Same camera correction as in update, applied to the actor and the player
                    // before the closing talk 1028 opens.
                    this.actor.setPixelX(this.actor.getPixelX() - this.manager.getCamera().x);
                    this.actor.setPixelY(this.actor.getPixelY() - this.manager.getCamera().y);
                    this.manager.getPlayer().setPixelX(this.manager.getPlayer().getPixelX() - this.manager.getCamera().x);
                    this.manager.getPlayer().setPixelY(this.manager.getPlayer().getPixelY() - this.manager.getCamera().y);
                    this.manager.openDialog(1028, -1);
                    this.talking = false;
                    StageController.setTrigger(this.battle, 29);
                    break;
                }
                break;
            }
            case 2: {
                // Alternative to event 1: jumps straight to stage 30 with flag 30 set to 1, where
                // talk 1028 would set it to 0 and flag 31 to 1.
                if (this.talking) {
                    this.manager.setState(30);
                    this.reset();
                    StageController.getSteps(this.battle)[30] = null;
                    StageController.getFlags(this.battle)[30] = 1;
                    StageController.skipToStage(this.battle, 30);
                    this.battle.initSteps();
                    this.talking = false;
                    break;
                }
                break;
            }
            case 3: {
                this.manager.getNpcManager().resetMonsterFlags();
                this.manager.setState(70);
                // While exiting, update() scrolls the camera 2 pixels left each frame until setSpeed
                // reports completion.
                this.exiting = true;
                break;
            }
        }
    }
    
    private void reset() {
        this.layout = null;
        this.lines = null;
        this.actor = null;
        this.sprite = null;
    }
    
    @Override
    public final void update() {
        // The area is tested only while waiting is set, so talk 1026 opens once even if the player
        // stays inside.
        if (this.waiting && this.layout != null && this.layout.containsOnLayer(this.manager.getMap().getMapId(), this.manager.getPlayer().getPixelX(), this.manager.getPlayer().getPixelY())) {
            this.manager.openDialog(1026, -1);
            this.waiting = false;
        }
        // The actor animates every fourth frame (frames 0, 4, 8, ...) while its movement advances
        // by 4 every frame.
        if (this.manager.frameCounter % 4L == 0L) {
            this.actor.updateSprite();
        }
        this.actor.advanceMovement(4);
        if (this.exiting && this.actor.isMoving()) {
            this.actor.setPixelX(this.actor.getPixelX() - this.manager.getCamera().x);
            this.actor.setPixelY(this.actor.getPixelY() - this.manager.getCamera().y);
            this.manager.getPlayer().setPixelX(this.manager.getPlayer().getPixelX() - this.manager.getCamera().x);
            this.manager.getPlayer().setPixelY(this.manager.getPlayer().getPixelY() - this.manager.getCamera().y);
            // moveBy returns true when the pan is finished; talk 1027 then opens and exiting is
            // cleared, so the pan stops.
            if (this.manager.getCamera().moveBy(-2, 0)) {
                this.manager.openDialog(1027, -1);
                this.exiting = false;
            }
        }
        // At the effect's last frame the actor reappears at tile (4, 12), shifted by the camera as
        // in the constructor, and talk 1029 opens.
        if (this.running && this.manager.frameCounter % 3L == 0L && !this.actor.isMoving()) {
            this.sprite.advanceFrame();
            if (this.sprite.isFrameAtEnd()) {
                this.actor.setActive(true);
                this.actor.setTilePosition(4, 12);
                this.actor.setPixelX(this.actor.getPixelX() - this.manager.getCamera().x);
                this.actor.setPixelY(this.actor.getPixelY() - this.manager.getCamera().y);
                this.manager.openDialog(1029, -1);
                this.running = false;
            }
        }
    }
    
    @Override
    public final void paint(final Graphics g) {
        // The actor is drawn only while the map id is 28.
        if (this.manager.getMap().getMapId() == 28) {
            this.actor.render(g);
        }
        // The effect is drawn at the actor's position minus the camera offset for as long as it
        // plays.
        if (this.running && !this.actor.isMoving()) {
            this.sprite.drawFrame(g, this.actor.getPixelX() - this.manager.getCamera().x, this.actor.getPixelY() - this.manager.getCamera().y);
        }
    }
}
