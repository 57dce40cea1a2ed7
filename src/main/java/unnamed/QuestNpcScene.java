/*
 * Runs a scripted story step in which the player, on reaching a trigger area, sees a message, goes
 * through three dialogs and fights an enemy group. update watches for the player inside hitBox,
 * then shows the first message and starts drawing the NPC sprite above the player. handleEvent
 * takes numbered events: 3 advances step through dialogs 1007, 1008 and 1009 and finally closes
 * the stage, 0 reacts to whichever dialog just ended, and 1 and 2 act only after the 1009 dialog
 * has started the battle. Closing clears steps slot 18, sets flag 19, clears flag 18 and advances
 * the controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class QuestNpcScene extends StoryStep {
   private HitBox hitBox;
   private AnimatedSprite npcSprite;
   private String[][] dialogs;
   private StageController state;
   /**
    * True until the trigger fires, so the first message is shown only once.
    */
   private boolean waiting;
   /**
    * Once true, paint draws the NPC sprite every frame.
    */
   private boolean triggered;
   /**
    * Set only when dialog 1009 starts the battle, and cleared by event 1, so dialog 1010 opens at
    * most once per battle.
    */
   private boolean started;
   /**
    * Counts event-3 calls: 0, 1 and 2 open the three dialogs, and 3 closes the stage.
    */
   private int step;

   QuestNpcScene(StageController state, PanelManagerScreen host) {
      super(host);
      this.state = state;
      this.hitBox = new HitBox(15, 4, 0, 15, 2, 16);
      this.waiting = true;
      this.triggered = false;
      this.started = false;
      this.step = 0;
      this.npcSprite = null;
      this.dialogs = new String[][]{
         {"沙华脚底碰到一个硬的东西"},
         {"沙华蹲下敲了敲", "咚！咚！"},
         {"现场一片安静。。。", "过了一会！"},
         {"水灵珠在沉寂之海深处"}
      };

      try {
         game.getHudPanel().movingBoard.setOpening(true);
         this.npcSprite = new AnimatedSprite(Image.createImage("/ResNpc/15.png"), 2, 1, 0);
      } catch (Exception e) {
      }
   }

   public final void handleEvent(int event) {
      switch (event) {
         case 0:
            // The reply depends on the id of the dialog that just ended. Each case closes the
            // dialog panel before showing messages or a battle.
            switch (game.getDialogPanel().getCurrentTalk().getId()) {
               case 1007:
                  game.getDialogPanel().setActive(false);
                  game.getHudPanel().showMessages(this.dialogs[1]);
                  return;
               case 1008:
                  game.getDialogPanel().setActive(false);
                  game.getHudPanel().showMessages(this.dialogs[2]);
                  return;
               case 1009:
                  this.started = true;
                  game.getDialogPanel().setActive(false);
                  // Game state 60 is set before the battle starts against enemy group 15, with
                  // monster 15 as the target.
                  game.setState(60);
                  game.getNpcManager().setTargetMonster(15);
                  game.startBattle(game.enemyGroup(15, -1, -1, 1));
                  return;
               case 1010:
                  game.getDialogPanel().setActive(false);
                  game.getHudPanel().showMessages(this.dialogs[3]);
                  break;
               default:
                  break;
            }
            return;
         case 1:
            if (this.started) {
               game.openDialog(1010, 15);
               this.started = false;
               return;
            }
            break;
         case 2:
            if (this.started) {
               releaseResources();
               // The stage-closing sequence is shared with event 3 step 3. The step clears its own
               // slot before nextStage and initSteps rebuild the steps.
               StageController.getSteps(this.state)[18] = null;
               StageController.getFlags(this.state)[19] = 1;
               StageController.getFlags(this.state)[18] = 0;
               StageController.nextStage(this.state);
               this.state.initSteps();
               return;
            }
            break;
         case 3:
            switch (this.step) {
               case 0:
                  game.openDialog(1007, -1);
                  this.step++;
                  return;
               case 1:
                  game.openDialog(1008, 15);
                  this.step++;
                  return;
               case 2:
                  game.openDialog(1009, 15);
                  // Switches the NPC sprite to its second frame together with the third dialog.
                  this.npcSprite.setFrameIndex(1);
                  this.step++;
                  return;
               case 3:
                  // This path sets game state 30 before closing. Event 2 closes without changing
                  // the state.
                  game.setState(30);
                  releaseResources();
                  StageController.getSteps(this.state)[18] = null;
                  StageController.getFlags(this.state)[19] = 1;
                  StageController.getFlags(this.state)[18] = 0;
                  StageController.nextStage(this.state);
                  this.state.initSteps();
                  return;
               default:
                  return;
            }
         default:
            break;
      }
   }

   private void releaseResources() {
      this.hitBox = null;
      this.npcSprite = null;
      this.dialogs = null;
   }

   public final void update() {
      if (this.waiting) {
         // The check uses the current map id and the player's tile coordinates, so the trigger
         // fires only on the matching map.
         if (this.hitBox != null && this.hitBox.containsOnLayer(game.getMap().getMapId(), game.getPlayer().getX(), game.getPlayer().getY())) {
            this.triggered = true;
            game.getHudPanel().showMessages(this.dialogs[0]);
            this.waiting = false;
         }
      }
   }

   public final void paint(Graphics g) {
      if (this.triggered) {
         // The sprite follows the player, drawn 10 pixels left of and 30 above the player's pixel
         // position.
         this.npcSprite.drawFrame(g, game.getPlayer().getPixelX() - 10, game.getPlayer().getPixelY() - 30);
      }
   }
}
