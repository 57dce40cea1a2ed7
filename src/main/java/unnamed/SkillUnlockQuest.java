/*
 * A story step with two parts. The start zone opens dialog 90003 with NPC 13. That talk starts a
 * battle against monster 14, and winning it through event 1 marks the task state 2, shows the
 * messages and sets kind 4. Event 2 re-enables NPC 14 and re-arms the start zone so the fight can
 * begin again. Six other zones share one effect: the first one entered freezes the player and
 * plays the arrow animation. When the animation finishes, the player is put back through
 * enterMapAt on map 12 or 13. Event 3 queues two player actions, drops every reference, clears
 * slot 15, sets flag 16 and advances the stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SkillUnlockQuest extends StoryStep {
    private HitBox startZone;
    private HitBox leftZone;
    private HitBox rightZone;
    private HitBox topZone;
    private HitBox bottomZone;
    private HitBox exitZone;
    private HitBox bonusZone;
    private AnimatedSprite arrow;
    /**
     * arrowVisible marks the animation as playing. startPending lets the start dialog open.
     * zonesActive gates the six other zones so that only one can fire at a time.
     */
    private boolean arrowVisible;
    private boolean startPending;
    private boolean zonesActive;
    /**
     * pendingStep stays 1 in this class. It is passed as the mark kind for NPC 64 in paint.
     */
    private int pendingStep;
    private String[] messages;
    private StageController stage;

    SkillUnlockQuest(StageController stageController, PanelManagerScreen taskScene) {
        super(taskScene);
        stage = stageController;
        startZone = new HitBox(14, 9, 4, 5, 1 << 0, 16);
        leftZone = new HitBox(12, 15, 21, 1, 1 << 0, 16);
        rightZone = new HitBox(12, 21, 8, 1, 1 << 0, 16);
        topZone = new HitBox(12, 1, 6, 1, 1 << 0, 16);
        bottomZone = new HitBox(13, 13, 6, 1, 1 << 0, 16);
        exitZone = new HitBox(13, 2, 16, 1, 1 << 0, 16);
        bonusZone = new HitBox(13, 11, 14, 1, 1 << 0, 16);
        arrow = null;
        arrowVisible = false;
        startPending = true;
        zonesActive = true;
        pendingStep = 1;
        messages = new String[]{"获得新技能-（荆棘刺）", "(花叶落)", "赶快去找森妖吧,", "他还等着你呢"};
        Game.getHudPanel().movingBoard.setOpening(true);
        // Kind 2 is the starting mark for NPC 14. Event 1 raises it to 4, which hides that mark.
        stageController.kind = 2;
        Image arrowImage = null;
        // If the image cannot be loaded, the exception is swallowed and arrow stays null.
        try {
            arrowImage = Image.createImage("/ResUI/qiliu.png");
            arrow = new AnimatedSprite(arrowImage, 4, 1, 0);
        } catch (Exception e) {
        }
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                int targetId = Game.getDialogPanel().getCurrentTalk().getId();
                if (targetId == 90003) {
                    Game.getDialogPanel().setActive(false);
                    // setTargetMonster(14) records the opponent, so that events 1 and 2 can check
                    // getTargetMonsterType against 14 afterwards.
                    Game.setState(60);
                    Game.getNpcManager().setTargetMonster(14);
                    Game.startBattle(Game.enemyGroup(14, -1, -1, 1));
                }
                break;
            case 1:
                int current = Game.getNpcManager().getTargetMonsterType();
                if (current == 14) {
                    // Runs only when the recorded opponent is monster 14, which ties this event to
                    // the battle started above.
                    Game.getTaskPanel().getTask().setState(2);
                    Game.getHudPanel().showMessages(messages);
                    stage.kind = 4;
                }
                break;
            case 2:
                int spriteId = Game.getNpcManager().getTargetMonsterType();
                if (spriteId == 14) {
                    // Re-enabling NPC 14 and setting startPending again lets the player re-enter
                    // the start zone, reopen dialog 90003 and fight again.
                    Game.getNpcManager().getNpc(14).setActive(true);
                    startPending = true;
                }
                break;
            case 3:
                Game.getPlayer().enqueueAction(40, (byte) 0, (byte) 1);
                Game.getPlayer().enqueueAction(45, (byte) 0, (byte) 1);
                // All zones, the arrow and the messages are released before the stage's step slot
                // 15 is cleared. Flags 16 and 15 are set before nextStage and initSteps run, and
                // state 30 is applied last.
                startZone = null;
                leftZone = null;
                rightZone = null;
                topZone = null;
                bottomZone = null;
                exitZone = null;
                bonusZone = null;
                arrow = null;
                messages = null;
                StageController.getSteps(stage)[15] = null;
                StageController.getFlags(stage)[16] = 1;
                StageController.getFlags(stage)[15] = 0;
                StageController.nextStage(stage);
                stage.initSteps();
                Game.setState(30);
                break;
        }
    }

    public final void update() {
        if (startPending && startZone != null && startZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.openDialog(90003, 13);
            // The start dialog opens once per arming; only event 2 re-arms it.
            startPending = false;
        }
        // Each zone check runs only while zonesActive holds. The first zone hit clears
        // zonesActive, so the remaining checks in this call are skipped, and no zone fires again
        // until the animation ends.
        if (zonesActive && leftZone != null && leftZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.getPlayer().setActive(false);
            arrowVisible = true;
            zonesActive = false;
        }
        if (zonesActive && rightZone != null && rightZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.getPlayer().setActive(false);
            arrowVisible = true;
            zonesActive = false;
        }
        if (zonesActive && topZone != null && topZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.getPlayer().setActive(false);
            arrowVisible = true;
            zonesActive = false;
        }
        if (zonesActive && bottomZone != null && bottomZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.getPlayer().setActive(false);
            arrowVisible = true;
            zonesActive = false;
        }
        if (zonesActive && exitZone != null && exitZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.getPlayer().setActive(false);
            arrowVisible = true;
            zonesActive = false;
        }
        if (zonesActive && bonusZone != null && bonusZone.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY())) {
            Game.getPlayer().setActive(false);
            arrowVisible = true;
            zonesActive = false;
        }
        // The arrow advances every third frame (frame counts 0, 3, 6…) and only while the player
        // is frozen.
        if (arrowVisible && Game.frameCount % 3L == 0L && !Game.getPlayer().isActive()) {
            arrow.advanceFrame();
            // Once the animation row has cycled, the player is sent through enterMapAt to a fixed
            // point on whichever of maps 12 or 13 is loaded and re-enabled. The zones are then
            // armed again.
            if (arrow.isRowCycled()) {
                if (Game.getNpcManager().getMap().getMapId() == 12) {
                    Game.getNpcManager().enterMapAt(Game.getMap(), 0, 12, 26, 19);
                    Game.getPlayer().setActive(true);
                } else if (Game.getNpcManager().getMap().getMapId() == 13) {
                    Game.getNpcManager().enterMapAt(Game.getMap(), 0, 13, 26, 4);
                    Game.getPlayer().setActive(true);
                }
                arrowVisible = false;
                zonesActive = true;
            }
        }
    }

    public final void paint(Graphics gfx) {
        if (arrowVisible && !Game.getPlayer().isActive()) {
            // Draws the arrow at the player's map position minus the camera offset.
            arrow.drawFrame(gfx, Game.getPlayer().getX() - Game.getCamera().x, Game.getPlayer().getY() - Game.getCamera().y);
        }
        // Draws NPC 14's mark 70 pixels above it on map 14, only while the player can move and
        // kind is not 4.
        if (stage.kind != 4 && Game.getPlayer().isActive() && Game.getNpcManager().getNpc(14) != null && Game.getNpcManager().getMap().getMapId() == 14) {
            int screenX = ((Game.getNpcManager().getNpc(14).getX() - Game.getMap().getTileMap().x) + Game.getNpcManager().getNpc(14).getSprite().getFrameWidth() / 2) - 4;
            int screenY = (Game.getNpcManager().getNpc(14).getY() - 70) - Game.getMap().getTileMap().y;
            Game.getNpcManager().drawQuestMark(gfx, screenX, screenY, stage.kind);
        }
        // Also draws NPC 64's mark on map 11, using pendingStep as its kind.
        if (pendingStep != 4 && Game.getNpcManager().getNpc(64) != null && Game.getNpcManager().getMap().getMapId() == 11) {
            int screenX = ((Game.getNpcManager().getNpc(64).getX() - Game.getMap().getTileMap().x) + Game.getNpcManager().getNpc(64).getSprite().getFrameWidth() / 2) - 5;
            int screenY = (Game.getNpcManager().getNpc(64).getY() - 20) - Game.getMap().getTileMap().y;
            Game.getNpcManager().drawQuestMark(gfx, screenX, screenY, pendingStep);
        }
    }
}
