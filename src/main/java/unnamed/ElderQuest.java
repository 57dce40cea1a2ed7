package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Quest scene that completes the elder's guidance and gives task 12 when the hero enters a zone on
 * level 6.
 */
final class ElderQuest extends Scene2 {
    private HitBox triggerZone;
    private boolean active;
    private String[] messages;
    private StageController stage;

    ElderQuest(StageController stageController, PanelManagerScreen taskScene) {
        super(taskScene);
        stage = stageController;
        // Zone on level 6 tested against layer bit 1.
        triggerZone = new HitBox(6, 8, 5, 3, 1 << 1, 16);
        active = true;
        messages = new String[]{"完成任务 老者的指引", "接受任务 火灵珠的下落！", "不死火山可以获得火灵珠！"};
        stageController.kind = 0;
        Game.getQuestTaskScene().subMenu.setActive(true);
    }

    public final void handleEvent(int event) {
        switch (event) {
            case 0:
                if (Game.getDialog().getTarget().getId() == 10014) {
                    Game.getDialog().setActive(false);
                    Game.getSpriteManager().clearSprites();
                    Game.getQuestTaskScene().showMessages(messages);
                    Quest quest = new Quest(12);
                    Game.getTaskPanel().acceptTask(quest, -1);
                }
                break;
            case 3:
                // Triggers 19-22 are set before step 22 is cleared and flag 23 raised, then
                // nextStage and initSteps advance to the following step.
                StageController.setTrigger(stage, 19);
                StageController.setTrigger(stage, 20);
                StageController.setTrigger(stage, 21);
                StageController.setTrigger(stage, 22);
                Game.setState(30);
                triggerZone = null;
                messages = null;
                StageController.getSteps(stage)[22] = null;
                StageController.getFlags(stage)[23] = 1;
                StageController.getFlags(stage)[22] = 0;
                StageController.nextStage(stage);
                stage.initSteps();
                break;
        }
    }

    public final void update() {
        if (active && triggerZone != null && triggerZone.containsOnLayer(Game.getMapState().getLevel(), Game.getHero().getTargetY(), Game.getHero().getGridX())) {
            // Raises event 0 for target 10014 tied to sprite 42; active is cleared so it fires
            // once.
            Game.triggerEvent(10014, 42);
            active = false;
        }
    }

    public final void paint(Graphics gfx) {
        if (Game.getSpriteManager().getSpriteById(42) != null && Game.getSpriteManager().getWorldMap().getLevel() == 6) {
            // Centres the label over sprite 42 with a 1-pixel shift, 20 pixels above its position.
            int screenX = ((Game.getSpriteManager().getSpriteById(42).getTargetY() - Game.getMapState().getTileMap().x) + Game.getSpriteManager().getSpriteById(42).getSprite().getFrameWidth() / 2) - 1;
            int screenY = (Game.getSpriteManager().getSpriteById(42).getGridX() - 20) - Game.getMapState().getTileMap().y;
            Game.getSpriteManager().drawLabel(gfx, screenX, screenY, stage.kind);
        }
    }
}
