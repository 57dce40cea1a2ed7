/*
 * A story step kept by a StageController. While the player stands in guideSprite's area, update
 * opens dialog 1044 or 1045 with NPC 43. handleEvent reacts to those dialogs closing and to catch
 * events, and paint draws NPC 43's mark from dialogState.kind. taskDone and taskPending make the
 * briefing open only until it is accepted and make a catch count once. Event 3 ends the step by
 * clearing step slot 4 and setting flag 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Guide step: talking to NPC 43 briefs the catching task (quest 23); a 黄泉夜叉 caught after that
 * reports it done, and returning with it done gives quest 3 and shows the task texts.
 */
final class TaskGuideDialog extends StoryStep
{

	private HitBox guideSprite;
	/**
	 * True until dialog 1044 closes; while true, entering the area reopens the briefing.
	 */
	private boolean taskDone;
	/**
	 * Set when 1044 closes and cleared by the first matching catch.
	 */
	private boolean taskPending;
	private String taskTexts[];
	private StageController dialogState;

	TaskGuideDialog(StageController state, PanelManagerScreen context)
	{
        super(context);
		dialogState = state;
		guideSprite = new HitBox(1, 4, 19, 3, 4, 16);
		taskDone = true;
		taskPending = false;
		taskTexts = (new String[] {
            "完成任务 小妖快跑", "得到任务 地府历练", "等级分别升到5级和7级", "才能与黑、白无常进行战斗", "重要NPC位置：", "黑无常-阎罗殿外(黄泉)", "白无常-地府荒原(黄泉路口)"
        });
		Game.getHudPanel().movingBoard.setOpening(true);
		// The mark starts at kind 2. Closing 1044 lowers it to 1, a catch restores 2, and 1045
		// sets 4, which paint skips.
		state.kind = 2;
	}

	public final void handleEvent(int eventType)
	{
        switch(eventType)
        {
            case 3:
                Game.setState(30);
                guideSprite = null;
                taskTexts = null;
                StageController.getSteps(dialogState)[4] = null;
                StageController.getFlags(dialogState)[5] = 1;
                StageController.getFlags(dialogState)[4] = 0;
                StageController.nextStage(dialogState);
                dialogState.initSteps();
            break;

            case 8:
                // A catch (event 8) reports the held quest done only once, after dialog 1044 set
                // taskPending and target 2 is the current one.
                if(taskPending && Game.getNpcManager().getTargetMonsterType() == 2)
                {
                    Game.getTaskPanel().getTask().setState(2);
                    dialogState.kind = 2;
                    taskPending = false;
                }
            break;

            case 0:
                switch(Game.getDialogPanel().getCurrentTalk().getId())
                {
                    case 1044:
                        Game.getDialogPanel().setActive(false);
                        Game.setState(30);
                        taskPending = true;
                        taskDone = false;
                        dialogState.kind = 1;
                    break;

                    case 1045:
                        // The current task is abandoned before quest 3 is accepted and the texts
                        // are shown.
                        Game.getNpcManager().abandonTask();
                        Game.getDialogPanel().setActive(false);
                        Game.getTaskPanel().acceptTask(new Quest(3), -1);
                        Game.getHudPanel().showMessages(taskTexts);
                        dialogState.kind = 4;
                    break;
                }
            break;
        }
	}

	public final void update()
	{
        // A done quest takes priority; without it dialog 1044 opens only while taskDone is still true.
        if(guideSprite != null && guideSprite.containsOnLayer(Game.getMap().getMapId(), Game.getPlayer().getX(), Game.getPlayer().getY()))
            if(Game.getTaskPanel().getCompletedTask() != null)
                Game.openDialog(1045, 43);
            else
            if(taskDone)
                Game.openDialog(1044, 43);
	}

	public final void paint(Graphics g)
	{
        // Drawn only on map 1 and only before kind 4. The mark is centred over the NPC's frame
        // minus 4 and placed 20 above its y.
        if(dialogState.kind != 4 && Game.getNpcManager().getNpc(43) != null && Game.getNpcManager().getMap().getMapId() == 1)
            Game.getNpcManager().drawQuestMark(g, (Game.getNpcManager().getNpc(43).getX() - Game.getMap().getTileMap().x + Game.getNpcManager().getNpc(43).getSprite().getFrameWidth() / 2) - 4, (Game.getNpcManager().getNpc(43).getY() - 20) - Game.getMap().getTileMap().y, dialogState.kind);
	}
}
