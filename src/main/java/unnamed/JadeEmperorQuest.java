/*
 * Drives one story step. update shows an arrival message once the player enters its hit box,
 * handleEvent reacts to dialogue closings and animation ticks, and paint draws a quest marker over
 * NPC 0x2A on map 6. The first animation tick opens dialogue 170000; the second sets triggers,
 * switches the game state and hands the stage controller on to its next stage. Closing dialogue
 * 170000 accepts quest 0x11 and sets sc.kind to 0x4, which stops paint from drawing the marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 玉帝任务
final class JadeEmperorQuest extends StoryStep
{
	JadeEmperorQuest(StageController sc, PanelManagerScreen m)
	{
		super(m);
		this.sc = sc;
		hitbox = new HitBox(6, 9, 6, 3, 1, 16);
		isLive = true;
		step = 0;
		dialog = new String[][]{{"完成任务 向老者报到"},
						{"天界大门已经打开"
				,"接受任务 拜见玉帝"}};
		// sc.kind is passed to drawQuestMark as the marker's kind and changes as the step moves
		// on: 0x2 here, 0x0 on the first tick, 0x4 when dialogue 170000 closes.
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
            case 170000: // 汇报完成 接取任务
        	{
               	GameEngine.getDialogPanel().setActive(false);
				GameEngine.getTaskPanel().acceptTask(new Quest(0x11), -1);
				GameEngine.getHudPanel().showMessages(dialog[1]);
			    sc.kind = 0x4;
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
					GameEngine.getNpcManager().abandonTask();
					GameEngine.openDialog(170000, 0);
					sc.kind = 0x0;
					step++;
					break;
				}
				case 1: // 结束
				{		
					StageController.setTrigger(sc, 0x1B);
					StageController.setTrigger(sc, 0x1C);
					GameEngine.setState(30);
					// Nulling hitbox makes update skip its check from now on; dialog must not be
					// read after this.
					hitbox = null;
					dialog = null;
					// Clear slot 0x1B and set the states before nextStage so the refresh sees
					// the handover.
					StageController.getSteps(sc)[0x1B] = null;
					StageController.getFlags(sc)[0x1C] = 1;
					StageController.getFlags(sc)[0x1B] = 0;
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
				GameEngine.getHudPanel().showMessages(dialog[0]);
				isLive = false;
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		//画指引标志
		if(sc.kind != 0x4 && GameEngine.getNpcManager().getNpc(0x2A) != null && GameEngine.getNpcManager().getMap().getMapId() == 0x6)
		{
			GameEngine.getNpcManager().drawQuestMark(g,
					GameEngine.getNpcManager().getNpc(0x2A).getX() - GameEngine.getMap().getTileMap().x
					+ GameEngine.getNpcManager().getNpc(0x2A).getSprite().getWidth() / 2 - 1,
					GameEngine.getNpcManager().getNpc(0x2A).getY() - 20 - GameEngine.getMap().getTileMap().y,
					sc.kind);
		}
	}
	
	// 剧情区域
	private HitBox hitbox;
	// 是否存活
	private boolean isLive;
	// 当前步骤
	private int step;
	// 对话
	private String[][] dialog;
	// 用于修改跳转参数
	private StageController sc;
}
