/*
 * A story step for a skill quest. Entering skillGuideSprite opens dialog 30004 at level 5 or
 * above, otherwise 30003. Closing 30004 starts a battle with group 44. Event 1 with target monster
 * type 44 then opens 30005 and reactivates that monster. Closing 30005 shows skillTexts and sets
 * the mark kind to 4. Event 3 queues action 35 and hands control to the next stage.
 * skillState.kind selects the mark drawn over NPC 44.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class SkillTaskDialog extends StoryStep
{

	private HitBox skillGuideSprite;
	private String skillTexts[];
	/**
	 * Re-armed on every update the player spends outside the area, so leaving and coming back
	 * opens the dialog again.
	 */
	private boolean skillReady;
	private StageController skillState;

	SkillTaskDialog(StageController state, PanelManagerScreen context)
	{
        super(context);
		skillState = state;
		skillGuideSprite = new HitBox(3, 12, 0, 3, 6, 16);
		skillTexts = (new String[] {
            "获得新技能-\uFF08\u6728\u5492\uFF09"
        });
		skillReady = true;
		// Starts the mark at kind 1, the same kind paint always passes for NPC 47.
		state.kind = 1;
		Game.getHudPanel().movingBoard.setOpening(true);
	}

	public final void handleEvent(int eventType)
	{
        switch(eventType)
        {
            case 3:
                // Action 35 is queued on the player first. Then step slot 5 is cleared, flag 6 set
                // and flag 5 cleared before nextStage and initSteps run.
                Game.getPlayer().enqueueAction(35, (byte)0, (byte)1);
                Game.setState(30);
                skillGuideSprite = null;
                StageController.getSteps(skillState)[5] = null;
                StageController.getFlags(skillState)[6] = 1;
                StageController.getFlags(skillState)[5] = 0;
                StageController.nextStage(skillState);
                skillState.initSteps();
            break;

            case 0:
                switch(Game.getDialogPanel().getCurrentTalk().getId())
                {
                    default:
                    break;

                    case 30003:
                        Game.setState(30);
                        Game.getDialogPanel().setActive(false);
                    break;

                    case 30004:
                        Game.setState(60);
                        // The target set here is what event 1 later checks for type 44.
                        Game.getNpcManager().setTargetMonster(44);
                        Game.startBattle(Game.enemyGroup(44, -1, -1, 1));
                    break;

                    case 30005:
                        Game.getHudPanel().showMessages(skillTexts);
                        Game.getDialogPanel().setActive(false);
                        skillState.kind = 4;
                    break;
                }
            break;

            case 1:
                switch(Game.getNpcManager().getTargetMonsterType())
                {
                    default:
                    break;

                    case 44:
                        Game.openDialog(30005, 44);
                        Game.getNpcManager().getTargetMonster().setActive(true);
                    break;
                }
            break;
        }
	}

	public final void update()
	{
        // Containment is tested against the current map id as well as the player's position.
        if(skillGuideSprite != null && skillGuideSprite.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY()))
        {
            if(skillReady)
            {
                if(Game.getPlayer().getLevel() >= 5)
                    Game.openDialog(30004, 44);
                else
                    Game.openDialog(30003, 44);
                skillReady = false;
            }
        } else
        {
            skillReady = true;
        }
        // From level 5 the quest mark switches to kind 2, every update, until 30005 hides it.
        if(Game.getPlayer().getLevel() >= 5 && skillState.kind != 4)
            skillState.kind = 2;
	}

	public final void paint(Graphics g)
	{
        // NPC 47's mark is drawn on map 4, centred over its frame minus 4 and 20 above its y. NPC
        // 44's mark is drawn on map 3, 3 right and 68 above. Both are shifted by the tile map
        // origin.
        if(Game.getNpcManager().getNpc(47) != null && Game.getNpcManager().getMap().getMapId() == 4)
            Game.getNpcManager().drawQuestMark(g, (Game.getNpcManager().getNpc(47).getX() - Game.getMap().getTileMap().x + Game.getNpcManager().getNpc(47).getSprite().getFrameWidth() / 2) - 4, (Game.getNpcManager().getNpc(47).getY() - 20) - Game.getMap().getTileMap().y, 1);
        if(Game.getNpcManager().getNpc(44) != null && Game.getNpcManager().getMap().getMapId() == 3)
            Game.getNpcManager().drawQuestMark(g, Game.getNpcManager().getNpc(44).getX() - Game.getMap().getTileMap().x + 3, (Game.getNpcManager().getNpc(44).getY() - 68) - Game.getMap().getTileMap().y, skillState.kind);
	}
}
