/*
 * Runs a story step built around NPC 19. Entering hitBox opens dialog 110003, whose end starts a
 * battle against enemy group 19, and the follow-up dialog 110004 abandons the current task, shows
 * three labels and accepts quest 18. stage.kind, shared with the controller, holds the quest-mark
 * style drawn over the NPC: 2 from the constructor, then 4 once dialog 110004 opens, which stops
 * the mark. Event 3 ends the step by clearing steps slot 21, setting flag 22, clearing flag 21 and
 * advancing the stage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class QuestTaskScene extends StoryStep {
   private HitBox hitBox;
   private String[] labels;
   /**
    * While true, update opens dialog 110003 on contact with hitBox. It is cleared after each
    * opening.
    */
   private boolean active;
   private StageController stage;

   QuestTaskScene(StageController stage, PanelManagerScreen host) {
      super(host);
      this.stage = stage;
      this.hitBox = new HitBox(18, 9, 5, 5, 2, 16);
      this.active = true;
      this.labels = new String[]{"完成任务 水灵珠", "接受任务 老者的指引", "继续找老者找其它灵珠下落"};
      stage.kind = 2;
      game.getHudPanel().movingBoard.setOpening(true);
   }

   public final void handleEvent(int event) {
      switch (event) {
         case 0:
            switch (game.getDialogPanel().getCurrentTalk().getId()) {
               case 110003:
                  game.getDialogPanel().setActive(false);
                  game.setState(60);
                  game.getNpcManager().setTargetMonster(19);
                  game.startBattle(game.enemyGroup(19, -1, -1, 1));
                  return;
               case 110004:
                  game.getDialogPanel().setActive(false);
                  // The current task is abandoned before quest 18 is accepted, and the three
                  // labels are queued as messages in between.
                  game.getNpcManager().abandonTask();
                  game.getHudPanel().showMessages(this.labels);
                  game.getTaskPanel().acceptTask(new Quest(18), 2);
                  break;
               default:
                  break;
            }
            return;
         case 1:
            // Events 1 and 2 act only when the target monster type is 19, the type set when the
            // battle was started.
            switch (game.getNpcManager().getTargetMonsterType()) {
               case 19:
                  game.openDialog(110004, -1);
                  stage.kind = 4;
                  break;
               default:
                  break;
            }
            return;
         case 2:
            switch (game.getNpcManager().getTargetMonsterType()) {
               case 19:
                  // Re-arms update, so stepping into hitBox again reopens dialog 110003.
                  this.active = true;
                  break;
               default:
                  break;
            }
            return;
         case 3:
            game.setState(30);
            this.hitBox = null;
            this.labels = null;
            // Clears its own slot before nextStage and initSteps rebuild the controller's steps.
            StageController.getSteps(stage)[21] = null;
            StageController.getFlags(stage)[22] = 1;
            StageController.getFlags(stage)[21] = 0;
            StageController.nextStage(stage);
            stage.initSteps();
            break;
         default:
            break;
      }
   }

   public final void update() {
      if (this.active) {
         if (this.hitBox != null) {
            // Tile coordinates and map id are checked together, so the dialog opens only on the
            // matching map.
            if (this.hitBox.containsOnLayer(game.getMap().getMapId(), game.getPlayer().getX(), game.getPlayer().getY())) {
               game.openDialog(110003, 19);
               this.active = false;
            }
         }
      }
   }

   public final void paint(Graphics g) {
      if (this.stage.kind != 4) {
         if (game.getPlayer().isActive() && game.getNpcManager().getNpc(19) != null && game.getNpcManager().getMap().getMapId() == 18) {
            // The mark is centered on the NPC's frame (minus 4 pixels) and drawn 45 pixels above
            // it, in screen coordinates relative to the tile map's scroll offset. stage.kind
            // chooses its style.
            game.getNpcManager().drawQuestMark(g, game.getNpcManager().getNpc(19).getX() - game.getMap().getTileMap().x + game.getNpcManager().getNpc(19).getSprite().getFrameWidth() / 2 - 4, game.getNpcManager().getNpc(19).getY() - 45 - game.getMap().getTileMap().y, this.stage.kind);
         }
      }
   }
}
