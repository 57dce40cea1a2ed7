/*
 * Runs the river story step. update opens dialogue 30002 with NPC 0x2F once the player is in the
 * hit box and a task is active; closing it drops the current task and shows the completion
 * message. Animation ticks then open dialogue 0x9C40, whose closing accepts quest 4. The next tick
 * sets trigger 5, changes state and moves the stage controller on. paint draws the marker over NPC
 * 0x2F on map 4 whatever sc.kind holds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 渡河任务
final class RiverGuideQuest extends StoryStep
{
	RiverGuideQuest(StageController sc, PanelManagerScreen m)
	{
		super(m);
		this.sc = sc;
		hitbox = new HitBox(4, 6, 0, 14, 2, 16);
		// step counts animation ticks: 0 opens the task dialogue, 1 finishes the step.
		step = 0;
		isLive = true;		
		dialog = new String[][]{{"完成任务 地府历练"},
						{"得到任务 三途船夫",
						 "三途河在地府东面,",
						 "由黄泉茶棚右走即可",
						 "卡隆那货脾气可不好",
						 "不练好法术可是会出人命的！"}};
		sc.kind = 0x2;
		GameEngine.getHudPanel().timer.start(true);
	}

  public final void handleEvent(int id)
  {
    switch(id)
    {
    	case 0: // 面板取消
    	{
    		switch(GameEngine.getDialogPanel().getCurrentTalk().getId())
			{
				case 30002: // 与卡隆对话
				{
					GameEngine.getNpcManager().abandonTask();
					GameEngine.getDialogPanel().setActive(false);
					GameEngine.getHudPanel().showMessages(dialog[0]);
					sc.kind = 0x0;
					break;
				}
				// 0x9C40 is 40000, the dialogue opened by the first animation tick.
				case 0x9C40: // 接取任务
				{
					GameEngine.getTaskPanel().acceptTask(new Quest(0x4), 2);
					GameEngine.getHudPanel().showMessages(dialog[1]); 
					GameEngine.getDialogPanel().setActive(false); 
					break;
				}
			}
			break;
    	}
    	case 3: // 动画执行
    	{
	      switch(step)
			{
				case 0: // 开始
				{
					GameEngine.openDialog(0x9C40, 0x2F);
					step++;
					break;
				}
				case 1: // 结束
				{
					StageController.setTrigger(sc, 0x5);
					GameEngine.setState(30);  
					hitbox = null;
					dialog = null;
					StageController.getSteps(sc)[0x7] = null;
					StageController.getFlags(sc)[0x8] = 1; 
					StageController.getFlags(sc)[0x7] = 0; 
					StageController.nextStage(sc);
					sc.initSteps();
					break;   
				}
			}
			break;
	    }
    }
	}
	
	public final void update()
	{
		if(isLive && hitbox != null)
		{
			if(hitbox.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY()))
			{
				// Without an active task the box stays live, so this check repeats on every update
				// until a task exists.
				if(GameEngine.getTaskPanel().getTask() != null)
				{
					GameEngine.openDialog(30002, 0x2F);
					isLive = false;
				}
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		//画指引标志
		if(GameEngine.getNpcManager().getNpc(0x2F) != null && GameEngine.getNpcManager().getMap().getMapId() == 0x4)
		{
			GameEngine.getNpcManager().drawQuestMark(g,
					GameEngine.getNpcManager().getNpc(0x2F).getX() - GameEngine.getMap().getTileMap().x
					+ GameEngine.getNpcManager().getNpc(0x2F).getSprite().getWidth() / 2 - 4,
					GameEngine.getNpcManager().getNpc(0x2F).getY() - 20 - GameEngine.getMap().getTileMap().y,
					sc.kind);
		}
	}


  // 剧情区域
  private HitBox hitbox;
	// 当前步骤
  private int step;
	// 是否存活
	private boolean isLive;		
  // 对话
  private String[][] dialog;
	// 用于修改跳转参数
	private StageController sc;
}
