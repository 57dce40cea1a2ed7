/*
 * Runs the wine story step. Entering the hit box shows the completion message and drops the
 * current task. Animation ticks first open dialogue 0x406 with NPC 0x46, then tear the step down
 * and advance the stage controller. Closing dialogue 0x406 shows the choice instructions. paint
 * draws the marker over NPC 0x46 on map 0x1D until sc.kind becomes 0x4, which the first tick sets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// 酒仙
final class WineQuest extends StoryStep
{
	WineQuest(StageController sc, PanelManagerScreen m)
	{
		super(m);
		this.sc = sc;
		hitbox = new HitBox(29, 10, 5, 4, 1, 16);
		isLive = true;		
		step = 0;
		dialog = new String[][]{{"完成任务 拜见玉帝"},
						{"喝酒与不喝酒将会导致",
				     "游戏不同的结局！",
				     "请慎重考虑后进行选择！",
				     "按左/右方向键",
				     "才可以进行选择"}};
		// Any exception from setting the marker kind or starting the HUD timer is swallowed, so
		// construction always completes.
		try
		{
			sc.kind = 0x2;
			GameEngine.getHudPanel().timer.start(true);
		}
		catch(Exception e){}
	}
	
  public final void handleEvent(int id)
  {
    switch(id)
    {
    	case 0: // 面板取消
    	{
    		switch(GameEngine.getDialogPanel().getCurrentTalk().getId())
        {
            case 0x406:
            {
               	GameEngine.getDialogPanel().setActive(false);
               	GameEngine.getHudPanel().showMessages(dialog[1]);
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
					GameEngine.openDialog(0x406, 0x46);
					sc.kind = 0x4;
					step++;
					break;
				}
				case 1: // 结束
				{
					GameEngine.setState(0x46); 
					// Nulling hitbox stops update from checking the box again; dialog must not be
					// read afterwards.
					hitbox = null;
					dialog = null;
					StageController.getSteps(sc)[0x1F] = null;
					StageController.getFlags(sc)[0x20] = 1;
					StageController.getFlags(sc)[0x1F] = 0;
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
				GameEngine.getNpcManager().abandonTask();
				isLive = false;
			}
		}
	}

	public final void paint(Graphics g)
	{
		//画指引标志
		if(sc.kind != 0x4 && GameEngine.getNpcManager().getNpc(0x46) != null && GameEngine.getNpcManager().getMap().getMapId() == 0x1D)
		{
			GameEngine.getNpcManager().drawQuestMark(g,
					GameEngine.getNpcManager().getNpc(0x46).getX() - GameEngine.getMap().getTileMap().x
					+ GameEngine.getNpcManager().getNpc(0x46).getSprite().getWidth() / 2 - 4,
					GameEngine.getNpcManager().getNpc(0x46).getY() - 20 - GameEngine.getMap().getTileMap().y,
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
