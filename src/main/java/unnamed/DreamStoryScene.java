/*
 * Runs a scripted dream cut-scene as one story step: the player is chased and caught, drops off
 * the top of the screen, the camera pans, and a chain of screen effects and dialogues leads to a
 * floating descent and a closing sequence that frees the scene and advances the stage. update()
 * moves the sprites every frame, tests position zones and timers, and opens dialogues or starts
 * effect animations. handleEvent() reacts to closed dialogues (event 0), closing steps (event 3),
 * stage triggers (events 4 and 5) and finished effect animations (event 6). Boolean flags set in
 * the constructor make each beat fire once, and paint() picks its overlays from the same flags.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DreamStoryScene extends StoryStep {
    // One-shot guards and state flags for the dream cut-scene.
    private boolean chasing;
    private boolean triggerArmed;
    private boolean encounterArmed;
    private boolean fallArmed;
    private boolean exitArmed;
    private boolean itemOneArmed;
    private boolean itemTwoArmed;
    private boolean phaseTwoStarted;
    private boolean transformHidden;
    private boolean floatingMode;
    private boolean dialogueActive;
    private boolean dialogueStageOne;
    private boolean dialogueStageTwo;
    private boolean guardShown;
    private boolean tangVisible;
    private boolean itemThreeArmed;
    private boolean npcAVisible;
    private boolean flashing;
    private boolean screenDark;
    private int yunY;       // y of the cloud image drawn under heroSprite while it floats.
    private int stepIndex;  // progress through the closing steps of event 3.
    /**
     * Colors the flash overlay picks from at random on each paint while flashing is set.
     */
    private int[] flashColors;
    private HitBox encounterZone;
    private HitBox triggerZone;
    private Monster chaserSprite;
    private Image tangImage;
    private Image yunImage;
    private Image guardImage;
    private AnimatedSprite bianshenSprite;
    /**
     * Started by dialog 1041; its expiry in update() clears the flashing and starts phase two.
     */
    private CountdownTimer chaseTimer;
    /**
     * Started when phase two begins; once it has expired, update() opens dialog 1042.
     */
    private CountdownTimer phaseTimer;
    /**
     * Effect animations are created on first use, each with its own resource id (A 25, B 10000, C
     * 90, D 1000); event 6 tells them apart by that id and nulls each one once it has been
     * handled.
     */
    private ActionAnimation effectTimerA;
    private ActionAnimation effectTimerB;
    private ActionAnimation effectTimerC;
    private ActionAnimation effectTimerD;
    private Monster heroSprite;
    /**
     * HUD message groups: index 0 after dialog 1005, 1 after the final effect-B pass, 2 at closing
     * step 1, 3 on event 5.
     */
    private String[][] dialogueLines;
    private StageController stageManager;

    /**
     * Arms every one-shot flag and loads the scene's images. Both sprites are placed by tile and
     * then shifted by the camera offset so they hold screen coordinates. An IOException is
     * swallowed, which leaves any image not yet loaded as null.
     */
    DreamStoryScene(StageController stage, PanelManagerScreen gameScreen) {
        super(gameScreen);
        stageManager = stage;
        chasing = true;
        triggerArmed = true;
        encounterArmed = true;
        fallArmed = true;
        exitArmed = true;
        itemOneArmed = true;
        itemTwoArmed = true;
        phaseTwoStarted = false;
        transformHidden = true;
        floatingMode = false;
        dialogueActive = false;
        dialogueStageOne = false;
        dialogueStageTwo = false;
        guardShown = false;
        tangVisible = true;
        itemThreeArmed = true;
        npcAVisible = false;
        flashing = false;
        screenDark = false;
        yunY = 0;
        stepIndex = 0;
        flashColors = new int[]{0xB22222, 0xFFB6C1, 0xFF0000}; // firebrick, light pink, red
        // The player is tested against this zone in map pixels (handleMovement keeps them). triggerZone below is tested
        // with heroSprite's screen position (pixelY across, pixelX down, as Monster.render draws).
        encounterZone = new HitBox(1, 8, 20, 2, 1, 16);
        triggerZone = new HitBox(1, 7, 5, 3, 1, 16);
        chaserSprite = new Monster((byte) 2, 41);
        tangImage = null;
        yunImage = null;
        guardImage = null;
        bianshenSprite = null;
        chaseTimer = new CountdownTimer(1200L);
        phaseTimer = new CountdownTimer(1000L);
        effectTimerA = null;
        effectTimerB = null;
        effectTimerC = null;
        effectTimerD = null;
        heroSprite = new Monster((byte) 2, 62);
        dialogueLines = new String[][]{{"远处一朵七彩祥云急速驶来"}, {"此时，沙华慢慢的苏醒过来"},{"他与那女子对望了一眼！"},
                {"沙华从梦里惊醒过来！","请到石桌旁查看桌上的东西","按上，下，左，右键移动"}};
        try {
            chaserSprite.setSprite(new AnimatedSprite(Image.createImage(NpcTable.npcNames[41][1]), 1, 4, 1));
            chaserSprite.setTilePosition(8, 22);
            chaserSprite.setPixelX(chaserSprite.getPixelX() - GameEngine.getCamera().x);
            chaserSprite.setPixelY(chaserSprite.getPixelY() - GameEngine.getCamera().y);
            tangImage = Image.createImage("/ResNpc/tang.png");
            yunImage = Image.createImage("/ResNpc/yun.png");
            guardImage = Image.createImage("/ResNpc/tang1.png");
            heroSprite.setSprite(new AnimatedSprite(Image.createImage(NpcTable.npcNames[62][1]), 2, 1, 1));
            heroSprite.setTilePosition(0, 5);
            heroSprite.setPixelX(heroSprite.getPixelX() - GameEngine.getCamera().x);
            heroSprite.setPixelY(heroSprite.getPixelY() - GameEngine.getCamera().y);
            // heroSprite stays hidden until effect D finishes and event 6 shows it.
            heroSprite.setActive(false);
            // The cloud starts 32 px below heroSprite (a screen y of 80 gives yunY 112) and sinks
            // 4 px per frame while floating.
            yunY = heroSprite.getPixelY() + 32;
           bianshenSprite = new AnimatedSprite(Image.createImage("/ResNpc/Bianshen.png"), 2, 1, 0);

        } catch (IOException e2) {
        }
    }


    // Event 6 is sent back through the stage controller when an effect animation reports true in update().
    public final void handleEvent(int event) {
        switch (event) {
            case 0:
             // Event 0 means a dialog closed, and the id of the talk just shown picks the next
             // beat. Most cases set engine state 70 and close the dialog panel before starting
             // that beat.
             switch (GameEngine.getDialogPanel().getCurrentTalk().getId()) {
                    case 1002:
                        GameEngine.getDialogPanel().setActive(false);
                        GameEngine.setState(70);
                        chaserSprite.hide();
                        return;
                    case 1003:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                        GameEngine.getPlayer().hide();
                        GameEngine.getPlayer().getSprite().setFrameIndex(2);
                        return;
                    case 1004:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                        GameEngine.getPlayer().setActive(true);
                        chaserSprite.setActive(false);
                        // An existing timer is reused and restarted. Resource id 90 is the value
                        // event 6 matches to know that C has finished.
                        effectTimerC = effectTimerC == null ? new ActionAnimation(90, ".sd", (byte) 0, (byte) 0, null) : effectTimerC;
                        effectTimerC.startAction(0);
                        screenDark = true;
                        return;
                    case 1005:
                        GameEngine.getHudPanel().showMessages(dialogueLines[0]);
                        GameEngine.getDialogPanel().setActive(false);
                        return;
                    case 1006:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                        npcAVisible = false;
                        // Dialog 1006 starts the three-pass effect-B run: first dialogueStageOne,
                        // then dialogueStageTwo, then a final pass. Event 6 drives each restart.
                        effectTimerB = effectTimerB == null ? new ActionAnimation(10000, ".sd", (byte) 0, (byte) 0, null) : effectTimerB;
                        effectTimerB.startAction(0);
                        screenDark = true;
                        heroSprite.setActive(false);
                        dialogueActive = true;
                        dialogueStageOne = true;
                        guardShown = false;
                        // Clearing phaseTwoStarted stops update() from opening dialog 1042 again
                        // and hides the transform sprite in paint().
                        phaseTwoStarted = false;
                        return;
                    case 1039:
                        GameEngine.getDialogPanel().setActive(false);
                        GameEngine.setState(70);
                        GameEngine.getPlayer().startRetreat();
                        return;
                    case 1040:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                        effectTimerA = effectTimerA == null ? new ActionAnimation(25, ".sd", (byte) 0, (byte) 0, null) : effectTimerA;
                        effectTimerA.startAction(0);
                        chaserSprite.setActive(false);
                        screenDark = true;
                        GameEngine.getPlayer().setActive(true);
                        return;
                    case 1041:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                     chaserSprite.setActive(false);
                        // Starts the countdown whose expiry begins phase two; until then paint()
                        // fills the screen with a random flash color each frame.
                        chaseTimer.start(true);
                       flashing = true;
                        return;
                    case 1042:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                        GameEngine.getPlayer().setActive(true);

                        // Keeps the transform sprite hidden while effect D plays; event 6 shows it
                        // again.
                        transformHidden = true;
                        effectTimerD = effectTimerD == null ? new ActionAnimation(1000, ".sd", (byte) 0, (byte) 0, null) : effectTimerD;
                        effectTimerD.startAction(0);
                        screenDark = true;
                        return;
                    case 1043:
                        GameEngine.setState(70);
                        GameEngine.getDialogPanel().setActive(false);
                        // Falls through to default, which only returns.
                        GameEngine.getHudPanel().movingBoard.setOpening(false);
                    default:
                        return;
                }
            case 3:
                // Each event 3 advances stepIndex by one, so the four closing steps run in order
                // over four events; later events do nothing.
                switch (stepIndex) {
                    case 0:
                        GameEngine.setState(70);
                        // Resets heroSprite and shifts it by the camera again, as in the
                        // constructor, before it starts to float.
                        heroSprite.reset();
                        heroSprite.setPixelX(heroSprite.getPixelX() - GameEngine.getCamera().x);
                        heroSprite.setPixelY(heroSprite.getPixelY() - GameEngine.getCamera().y);
                        floatingMode = true;
                        stepIndex++;
                        return;
                    case 1:
                        GameEngine.getHudPanel().showMessages(dialogueLines[2]);
                        GameEngine.getPlayer().setActive(true);
                        stepIndex++;
                        return;
                    case 2:
                        GameEngine.openDialog(1043, -1);
                        GameEngine.getPlayer().setActive(true);
                        stepIndex++;
                        return;
                    case 3:
                        // Release the scene's resources and hand over to the next stage.
                        GameEngine.setState(30);
                        encounterZone = null;
                        triggerZone = null;
                        chaserSprite = null;
                        tangImage = null;
                        guardImage = null;
                        effectTimerB = null;
                        effectTimerA = null;
                        effectTimerC = null;
                        effectTimerD = null;
                        heroSprite = null;
                        dialogueLines = null;
                        bianshenSprite = null;
                        chaseTimer = null;
                        phaseTimer = null;
                        flashColors = null;
                        System.out.println("释放完毕");
                        // Empties this scene's slot in the stage's steps array and sets flags 1
                        // and 0, then moves the stage on and calls initSteps() on it.
                        StageController.getSteps(stageManager)[0] = null;
                        StageController.getFlags(stageManager)[1] = 1;
                        StageController.getFlags(stageManager)[0] = 0;
                        StageController.nextStage(stageManager);
                        stageManager.initSteps();
                        return;
                    default:
                        return;
                }
            case 4:
                // Event 4 opens dialog 1002 only while chasing is set; update() clears it once the
                // chaser is 50 px above the top.
                if (!chasing) {
                    return;
                }
                GameEngine.openDialog(1002, -1);
               return;
            case 5:
                // Event 5 is ignored while the chaser is active. Otherwise it hides the still
                // images, calls setTrigger and enterMapAt, shows message group 3, opens the moving
                // board and gives control back to the player.
                if (chaserSprite.isActive()) {
                    return;
                }
                tangVisible = false;
               StageController.setTrigger(stageManager, 0);
                GameEngine.getNpcManager().enterMapAt(GameEngine.getMap(), 0, 0, 4, 6);
                GameEngine.getHudPanel().showMessages(dialogueLines[3]);
               GameEngine.getPlayer().setActive(true);
               npcAVisible = false;
               GameEngine.getHudPanel().movingBoard.setOpening(true);
               heroSprite.setActive(false);
                return;

            case 6:
                // Event 6 tests the effect timers in story order, using the armed flags and
                // resource ids to find the one that just finished. C (id 90) reveals the chaser
                // and opens dialog 1040.
                if (itemOneArmed && effectTimerC.resourceId == 90) {
                    screenDark = false;
                    chaserSprite.setActive(true);
                    GameEngine.openDialog(1040, -1);
                    itemOneArmed = false;
                    effectTimerC = null;
                    return;
                }
                // A (id 25) opens dialog 1041. itemTwoArmed stays set until chaseTimer expires in
                // update().
                if (itemTwoArmed && effectTimerA.resourceId == 25) {
                    chaserSprite.setActive(false);
                    screenDark = false;
                    GameEngine.openDialog(1041, -1);
                    guardShown = true;
                    effectTimerA = null;
                    return;
                }
                // D (id 1000) can match only after phase two has cleared itemTwoArmed. It reveals
                // heroSprite and the transform sprite, takes control from the player and opens
                // dialog 1005.
                if (!itemTwoArmed && itemThreeArmed && effectTimerD.resourceId == 1000) {
                    screenDark = false;
                    transformHidden = false;
                    GameEngine.openDialog(1005, -1);
                    npcAVisible = true;
                    GameEngine.getPlayer().setActive(false);
                    heroSprite.setActive(true);
                    itemThreeArmed = false;
                    effectTimerD = null;
                    return;
                }
                // B (id 10000) is restarted twice, moving from stage one to stage two and then to
                // the final pass. Its third finish lifts the black screen, shows the still images
                // and heroSprite, and displays message group 1.
                if (dialogueActive && effectTimerB.resourceId == 10000) {

                   if (dialogueStageOne) {
                        effectTimerB.startAction(0);
                        dialogueStageTwo = true;
                       dialogueStageOne = false;
                        return;
                    }
                    if (dialogueStageTwo) {
                        effectTimerB.startAction(0);
                        dialogueStageTwo = false;
                        return;
                    }
                     npcAVisible = true;
                        screenDark = false;
                        chaserSprite.setActive(false);
                        heroSprite.setActive(true);
                        guardShown = true;
                        tangVisible = true;
                        GameEngine.getHudPanel().showMessages(dialogueLines[1]);

                    effectTimerB = null;
                    return;
                }

             default:
               return;
        }
    }

    /**
     * Sprite frames advance only on every fourth frame (frameCount % 4 == 0), while
     * advanceMovement(4) runs on every frame.
     */
    public final void update() {

        // Player animation and input run only until the encounter zone catches the player.
        if (encounterArmed && GameEngine.frameCount % 4L == 0L) {
            GameEngine.getPlayer().updateAnimation();
        }
        if (encounterArmed) {
            GameEngine.getPlayer().handleMovement(GameEngine.getMap());
        }
        if (GameEngine.frameCount % 4L == 0L) {
            chaserSprite.updateSprite();
       GameEngine.getPlayer().updateSprite();
     }
       // Runs once: when the chaser is 50 px above the screen top it opens dialog 1039, prepares
       // the chaser's drop and clears chasing.
       if (chasing && chaserSprite.getPixelY() <= -50) {
            GameEngine.openDialog(1039, 43);
           chaserSprite.prepareDrop();
         chasing = false;
        }
      GameEngine.getPlayer().advanceMovement(4);
       chaserSprite.advanceMovement(4);
    // Tested with the player's map x/y on the current map id. A hit marks the player caught, opens
    // dialog 1003, and stops this check along with the player movement handling above.
    if (encounterArmed && encounterZone != null && encounterZone.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY())) { // enemy reaches player
           GameEngine.getPlayer().markCaught();
          GameEngine.openDialog(1003, -1);
           encounterArmed = false;
      }
       // Fires once, when the player moves 20 px past the top edge. The chaser is reloaded in
       // grayscale, and the player is moved to pixel (128, 176).
       if (fallArmed && GameEngine.getPlayer().getPixelY() <= -20) {
           GameEngine.getPlayer().prepareDrop();
            try {
                chaserSprite.setSprite(new AnimatedSprite(AnimatedSprite.toGrayscale(Image.createImage(NpcTable.npcNames[41][1]), -1), 1, 4, 1));
             chaserSprite.setTilePosition(12, 2);
              GameEngine.getPlayer().setX(128);
                GameEngine.getPlayer().setY(176);
                GameEngine.getPlayer().syncPosition();
            } catch (IOException e) {
            }
           fallArmed = false;
        }
      // Runs each frame after the fall until the pan ends. Both sprites are shifted by the camera
      // offset, the camera moves 2 px left, and when moveBy returns true dialog 1004 opens and the
      // pan stops.
      if (exitArmed && !fallArmed) {
           chaserSprite.setPixelX(chaserSprite.getPixelX() - GameEngine.getCamera().x);
            chaserSprite.setPixelY(chaserSprite.getPixelY() - GameEngine.getCamera().y);
            GameEngine.getPlayer().setPixelX(GameEngine.getPlayer().getPixelX() - GameEngine.getCamera().x);
            GameEngine.getPlayer().setPixelY(GameEngine.getPlayer().getPixelY() - GameEngine.getCamera().y);
           if (GameEngine.getCamera().moveBy(-2, 0)) {
               GameEngine.openDialog(1004, -1);
                exitArmed = false;
             }
       }
        if (GameEngine.frameCount % 4L == 0L) {
            heroSprite.updateSprite();
        }
       heroSprite.advanceMovement(4);
      // The cloud moves only while heroSprite is visible and floating.
      if (heroSprite.isActive() && floatingMode) {
            yunY += 4;
       }
       if (phaseTwoStarted && GameEngine.frameCount % 4L == 0L) {
            bianshenSprite.advanceFrame();
        }
        // Fires once, when heroSprite reaches the zone: the sprite snaps to tile (9, 5), stops
        // floating and is halted, and dialog 1006 opens.
        if (triggerArmed && triggerZone != null && triggerZone.containsOnLayer(GameEngine.getMap().getMapId(), heroSprite.getPixelY(), heroSprite.getPixelX())) {
            heroSprite.setTilePosition(9, 5);
            floatingMode = false;
          GameEngine.openDialog(1006, -1);
            heroSprite.stop();
            triggerArmed = false;
        }
         // Any effect animation that reports true for this frame raises event 6, and handleEvent
         // tells the animations apart by resource id.
         if (effectTimerB != null && effectTimerB.nextFrame(GameEngine.frameCount)) {
            stageManager.dispatchEvent(6);
   }
        if (effectTimerA != null && effectTimerA.nextFrame(GameEngine.frameCount)) {
          stageManager.dispatchEvent(6);
       }
      if (effectTimerC != null && effectTimerC.nextFrame(GameEngine.frameCount)) {
          stageManager.dispatchEvent(6);
       }
        if (effectTimerD != null && effectTimerD.nextFrame(GameEngine.frameCount)) {
           stageManager.dispatchEvent(6);
        }
       // Runs once, because itemTwoArmed is cleared here. It swaps the flashing for phase two,
       // showing the transform sprite and hiding the guard image.
       if (itemTwoArmed && chaseTimer.isExpired()) {
           flashing = false;
           phaseTimer.start(true);
            transformHidden = false;
            phaseTwoStarted = true;
            tangVisible = false;
            itemTwoArmed = false;
        }
        // While phaseTwoStarted stays set, this opens dialog 1042 on each update after the timer
        // expires; dialog 1006 clears the flag.
        if (phaseTwoStarted && phaseTimer.isExpired()) {
            GameEngine.openDialog(1042, -1);
        }
    }

    /**
     * Draws back to front: black or flashing fill, the two sprites, the cloud and still images
     * chosen by flags, the transform sprite, the effect animations, and last the quest mark.
     */
    public final void paint(Graphics g) {
        if (screenDark) { // 黑屏
            g.setColor(0);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        }
        if (flashing) { // 闪屏
           // A new Random each frame picks one of the flashColors.
           g.setColor(flashColors[NumberUtil.randomInRange(new Random(), 0, flashColors.length)]);
            g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
        }
        chaserSprite.render(g);
        heroSprite.render(g);
       if (heroSprite.isActive() && floatingMode) {
            // The cloud is drawn 18 px left of heroSprite at its own y, yunY, which sinks
            // separately.
            g.drawImage(yunImage, heroSprite.getPixelX() - 18, yunY, 0);
        }
      // This image shows only while the player is inactive, so giving control back hides it.
      if (npcAVisible && !GameEngine.getPlayer().isActive()) {
            g.drawImage(tangImage, 128, 192, 0);
        }
        if (guardShown && tangVisible && !chaserSprite.isActive()) {
           g.drawImage(guardImage, 32, 208, 0);
        }
         if (phaseTwoStarted && !transformHidden) {
         bianshenSprite.drawFrame(g, 32, 160);
        }

      Battle.drawAnimation(g, 122, 200, effectTimerC);
      Battle.drawAnimation(g, 65, 220, effectTimerD);
       // Effect B's position follows its stage: (75, 190) in stage one, (130, 120) in stage two,
       // (145, 170) in the final pass.
       if (dialogueStageOne) {
          Battle.drawAnimation(g, 75, 190, effectTimerB);
      } else if (dialogueStageTwo) {
            Battle.drawAnimation(g, 130, 120, effectTimerB);

        } else if (dialogueActive) {
           Battle.drawAnimation(g, 145, 170, effectTimerB);
        }
        Battle.drawAnimation(g, 110, 200, effectTimerA);
      // The mark is placed relative to NPC 0: x = npc x − map x + 3 and y = npc y − 20 − map y. An
      // NPC at (100, 80) with the tile map at (32, 16) draws it at (71, 44).
      if (GameEngine.getNpcManager().getNpc(0) != null) {
            GameEngine.getNpcManager().drawQuestMark(g, (GameEngine.getNpcManager().getNpc(0).getPixelX() - GameEngine.getMap().getTileMap().x) + 3, (GameEngine.getNpcManager().getNpc(0).getPixelY() - 20) - GameEngine.getMap().getTileMap().y, 0);
       }

   }
}
