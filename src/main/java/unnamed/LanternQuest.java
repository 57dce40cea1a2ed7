/*
 * Runs the lantern story step through three hit boxes entered in turn. The entry box opens
 * dialogue 0x3F3 and arms the lantern box; that box opens 0x3F5 and arms the finish box, which
 * opens 0x3F6. Closing each dialogue shows a message or changes state, and closing 0x3F6 also
 * accepts quest 0x13. Animation ticks open 0x3F4, then switch state, then tear the step down and
 * advance the stage controller. paint draws a door image on map 0x11 and a quest marker over NPC
 * 0x41 unless sc.kind is 0x4.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 点灯任务
final class LanternQuest extends StoryStep
{
	LanternQuest(StageController sc, PanelManagerScreen m)
	{
		super(m);
		this.sc = sc;
		entryHitbox = new HitBox(17, 6, 10, 3, 1, 16);
		isEntryLive = true;
		// Only the entry box starts live. Each later box is armed only when the one before it is
		// entered, so the three dialogues open in order even if the player crosses the boxes out
		// of order.
		lanternHitbox = new HitBox(17, 25, 15, 3, 3, 16);
		isLanternLive = false;
		finishHitbox = new HitBox(17, 22, 18, 2, 2, 16);
		isFinishLive = false;
		isStart = false;
		step = 0;
		doorImage = null;
		dialog = new String[][]{{"......", 
			         "现场又是一片安静..." ,
			     	"过了一会！"},	
			     	{"走到小妖跟前触发剧情。"},
			     	{"完成任务 水灵珠的下落",
			     	"接受任务 小妖点灯",
			     	"点亮大门两边的六盏灯！"}};
		sc.kind = 0x4;
		GameEngine.getHudPanel().timer.start(true);
		// A failed image load is ignored and leaves doorImage null.
		try
		{
			doorImage = Image.createImage("/ResCadorning/door2.png");
		}
		catch(Exception exception){}
	}
	
  public final void handleEvent(int id)
	{
		switch(id)
		{
			case 0: // 面板结束
			{
				switch(GameEngine.getDialogPanel().getCurrentTalk().getId())
				{
					case 0x3F3: // 第一次对话
					{
						GameEngine.getDialogPanel().setActive(false);
						GameEngine.getHudPanel().showMessages(dialog[0]);
						break;
					}
					case 0x3F4: // 第二次对话
					{
						GameEngine.getDialogPanel().setActive(false);
						GameEngine.setState(30);
						// Setting kind to 0x2 brings the marker back, since paint skips it only
						// while kind is 0x4.
						sc.kind = 0x2;
						break;
					}
					case 0x3F5: // 第三次对话
					{
						GameEngine.getDialogPanel().setActive(false);
						GameEngine.getHudPanel().showMessages(dialog[1]);
						break;
					}
					case 0x3F6: // 接受点灯任务
					{
						GameEngine.getDialogPanel().setActive(false);
						GameEngine.getNpcManager().abandonTask();
						GameEngine.getHudPanel().showMessages(dialog[2]);
						GameEngine.getTaskPanel().acceptTask(new Quest(0x13), -1);
						break;
					}
				}
				break;
			}
			case 3: // 动画执行
			{
				switch(step)
				{
					case 0: // 动画1
					{
						GameEngine.openDialog(0x3F4, -1);
						step++;
						break;
					}
					case 1: // 动画2
					{
						GameEngine.setState(30);
						step++;
						break;
					}
					case 2: // 结束
					{
						GameEngine.setState(30);
						entryHitbox = null;
						lanternHitbox = null;
						finishHitbox = null;
						doorImage = null;
						dialog = null;
						// The step slot and flags are cleared before nextStage and initSteps, so
						// those calls already see this step as finished.
						StageController.getSteps(sc)[0x13] = null;
						StageController.getFlags(sc)[0x14] = 1;
						StageController.getFlags(sc)[0x13] = 0;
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
		if(isEntryLive && entryHitbox != null)
		{
			if(entryHitbox.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY()))
			{
				GameEngine.openDialog(0x3F3, -1);
				isEntryLive = false;
				isLanternLive = true;
			}
		}
		if(isLanternLive && lanternHitbox != null)
		{
			if(lanternHitbox.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY()))
			{
				GameEngine.openDialog(0x3F5, -1);
				isLanternLive = false;
				isFinishLive = true;
			}
		}
		if(isFinishLive && finishHitbox != null)
		{
			if(finishHitbox.containsOnLayer(GameEngine.getMap().getMapId(), GameEngine.getPlayer().getX(), GameEngine.getPlayer().getY()))
			{
				GameEngine.openDialog(0x3F6, 0x41);	
				isFinishLive = false;
			}
		}
	}
	
	public final void paint(Graphics g)
	{
		if(GameEngine.getMap().getMapId() == 0x11)
		{
			// The door sits at world x 0xB0 (176), shifted by the tile map's scroll offset. For
			// example, a scroll x of 40 draws it at screen x 136.
			g.drawImage(doorImage,0xB0 - GameEngine.getMap().getTileMap().x, 0 - GameEngine.getMap().getTileMap().y, 0);
		}
		//画指引标志
		if(sc.kind != 0x4 && GameEngine.getNpcManager().getNpc(0x41) != null && GameEngine.getNpcManager().getMap().getMapId() == 0x11)
		{
			GameEngine.getNpcManager().drawQuestMark(g,
					GameEngine.getNpcManager().getNpc(0x41).getX() - GameEngine.getMap().getTileMap().x
					+ GameEngine.getNpcManager().getNpc(0x41).getSprite().getWidth() / 2 - 4,
					GameEngine.getNpcManager().getNpc(0x41).getY() - 20 - GameEngine.getMap().getTileMap().y,
					sc.kind);
		}
	}
	
	// 剧情区域1
	private HitBox entryHitbox;
	// 是否存活1
	private boolean isEntryLive;
	// 剧情区域2
	private HitBox lanternHitbox;
	// 是否存活2
	private boolean isLanternLive;
	// 剧情区域3
	private HitBox finishHitbox;
	// 是否存活3
	private boolean isFinishLive;
	
	private boolean isStart;
	
	// 当前步骤
	private int step;
	// 门的贴图
	private Image doorImage;
	// 对话
	private String[][] dialog;
	// 用于修改跳转参数
	private StageController sc;
}
