package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Skill step: at NPC 44, level 5 or more starts a battle, whose win grants skill 35.
 */
final class SkillTaskDialog extends Scene2
{

	private HitBox skillGuideSprite;
	private String skillTexts[];
	private boolean skillReady;
	private StageController skillState;

	SkillTaskDialog(StageController state, PanelManagerScreen scene2)
	{
        super(scene2);
		skillState = state;
		skillGuideSprite = new HitBox(3, 12, 0, 3, 6, 16);
		skillTexts = (new String[] {
            "获得新技能-\uFF08\u6728\u5492\uFF09"
        });
		// skillReady re-arms only after the hero leaves the area, so dialogs fire once per entry.
		skillReady = true;
		state.kind = 1;
		Game.getHud().subMenu.setEnabled(true);
	}

	public final void handleEvent(int eventType)
	{
        switch(eventType)
        {
            case 3:
                Game.getHero().addSkill(35, (byte)0, (byte)1);
                Game.setDelay(30);
                skillGuideSprite = null;
                // Clears step 5 and raises the flag of step 6, then advances the stage.
                StageController.getSteps(skillState)[5] = null;
                StageController.getFlags(skillState)[6] = 1;
                StageController.getFlags(skillState)[5] = 0;
                StageController.nextStage(skillState);
                skillState.initSteps();
            break;

            case 0:
                switch(Game.getDialog().getScript().getId())
                {
                    default:
                    break;

                    case 30003:
                        Game.setDelay(30);
                        Game.getDialog().setVisible(false);
                    break;

                    case 30004:
                        Game.setDelay(60);
                        Game.getScene().setTargetId(44);
                        // Target id is set first so the battle result in case 1 can be matched to
                        // NPC 44.
                        Game.startBattle(Game.createBattle(44, -1, -1, 1));
                    break;

                    case 30005:
                        Game.getHud().showMessages(skillTexts);
                        Game.getDialog().setVisible(false);
                        skillState.kind = 4;
                    break;
                }
            break;

            case 1:
                switch(Game.getScene().getTargetId())
                {
                    default:
                    break;

                    case 44:
                        Game.startDialog(30005, 44);
                        Game.getScene().getTarget().setActive(true);
                    break;
                }
            break;
        }
	}

	public final void update()
	{
        if(skillGuideSprite != null && skillGuideSprite.containsOnLayer(Game.getStage().getLayer(), Game.getHero().getX(), Game.getHero().getY()))
        {
            if(skillReady)
            {
                if(Game.getHero().getLevel() >= 5)
                    Game.startDialog(30004, 44);
                else
                    Game.startDialog(30003, 44);
                skillReady = false;
            }
        } else
        {
            skillReady = true;
        }
        // From level 5 the quest mark switches to kind 2, every update, until 30005 hides it.
        if(Game.getHero().getLevel() >= 5 && skillState.kind != 4)
            skillState.kind = 2;
	}

	public final void paint(Graphics g)
	{
        if(Game.getScene().getNpc(47) != null && Game.getScene().getMap().getId() == 4)
            Game.getScene().drawQuestMark(g, (Game.getScene().getNpc(47).getX() - Game.getStage().getCamera().x + Game.getScene().getNpc(47).getSprite().getFrameWidth() / 2) - 4, (Game.getScene().getNpc(47).getY() - 20) - Game.getStage().getCamera().y, 1);
        if(Game.getScene().getNpc(44) != null && Game.getScene().getMap().getId() == 3)
            Game.getScene().drawQuestMark(g, Game.getScene().getNpc(44).getX() - Game.getStage().getCamera().x + 3, (Game.getScene().getNpc(44).getY() - 68) - Game.getStage().getCamera().y, skillState.kind);
	}
}
