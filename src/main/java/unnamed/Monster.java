package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wandering map monster; stats scale linearly with age from the per-type row of Unit.statTable,
 * and spawn draws age and stat rows from NpcTable.npcStats.
 */
public final class Monster extends Unit
{

	public byte actionState = 0;
	public byte facing2 = 0;
	
	private Random random;
	private boolean turnPending = true;
	private int maxSteps;
	private int stepCounter = 0;
	private int stepsTaken = 0;
	private int moveMode = 0;
	private CountdownTimer idleTimer = new CountdownTimer();
	private int stepDirection = 1;
	private int kind2 = 0;

	public Monster()
	{
	}

	public Monster(byte countryId, int type)
	{
		super(countryId, type);
		kind = type;
		acted = true;
		label = NpcTable.npcNames[type][0];
		levels = new int[5];
		kind2 = -1;
		// kind2 ends up 4 here; the -1 above is overwritten.
		kind2 = 4;
		// A patrol leg turns back after 6 counted steps; stepsTaken grows by one every 4 moves, so
		// an unblocked leg is 24 moves out and 24 back.
		maxSteps = 6;
		random = new Random();
	}
//移动资源
	public final void loadSprite()
	{
		// hitPoints is used by patrolStep as the per-move stride, so 1 means one unit per update.
		hitPoints = 1;
		try {
			// Rank 0 monsters share one generic sheet; others need an image path in column 1 of
			// their NpcTable row and keep no sprite when it is null.
			if(rank == 0)
			{
				sprite = new AnimatedSprite(Image.createImage("/ResNpc/monster.png"), 3, 1, 1);
			} else
			{
				if(NpcTable.npcNames[kind][1] == null)
					return;
				sprite = new AnimatedSprite(Image.createImage(NpcTable.npcNames[kind][1]), 2, 1, 1);
			}
		}
		catch(IOException ioexception)
		{
			System.out.println("加载移动资源图失败");
			ioexception.printStackTrace();
		}
	}

	/**
	 * Every derived value is a stat-table entry times age, so age 0 zeroes all stats and the bars;
	 * e.g. entry 3 at age 4 gives a health max of 3*10*4 = 120.
	 */
	private void updateStats()
	{
		attributes[0] = Unit.statTable[lastMove][camp][0] * age;
		attributes[1] = Unit.statTable[lastMove][camp][1] * age;
		attributes[2] = Unit.statTable[lastMove][camp][2] * age;
		attributes[3] = Unit.statTable[lastMove][camp][3] * age;
		attributes[8] = Unit.statTable[lastMove][camp][2] * 100 * age;
		attributes[7] = Unit.statTable[lastMove][camp][2] * 100 * age;
		attributes[6] = 600 + Unit.statTable[lastMove][camp][2] * 5 * age;
		attributes[4] = Unit.statTable[lastMove][camp][0] * 3 * age;
		attributes[5] = Unit.statTable[lastMove][camp][3] * age;
		healthBar.setMax(Unit.statTable[lastMove][camp][3] * 10 * age);
		// Both bars are refilled to full whenever stats are recomputed, including on advanceAge.
		healthBar.setValue(healthBar.getMax());
		energyBar.setMax(Unit.statTable[lastMove][camp][1] * 10 * age);
		energyBar.setValue(energyBar.getMax());
	}

	public final void updateAi(WorldMap map)
	{
		// Called for its effect on the timer, so isRunning below sees an expired pause as ended.
		idleTimer.isExpired();
		if(!idleTimer.isRunning())
		{
			// occasionally pause wandering for a while
			if(!idleTimer.isRunning() && (random.nextInt() >>> 1) % 100 > 98)
				idleTimer.startFor(5000L);
			if(turnPending)
			{
				// Modes 0/1 move along gridX and 2/3 along targetY, each in a negative or positive
				// sense.
				moveMode = (random.nextInt() >>> 1) % 4;
				stepCounter = 0;
				stepsTaken = 0;
				turnPending = false;
			}
			switch(moveMode)
			{
			case 0:
				gridX = patrolStep(map, gridX, -1);
				break;

			case 1:
				gridX = patrolStep(map, gridX, 1);
				break;

			case 2:
				targetY = patrolStep(map, targetY, -1);
				break;

			case 3:
				targetY = patrolStep(map, targetY, 1);
				break;
			}
		}
	}

	private int patrolStep(WorldMap map, int current, int delta)
	{
		int i = current;
		// Delta gives the leg's sense and stepDirection flips it on the way back, so the unit
		// retraces the same line.
		current += hitPoints * stepDirection * delta;
		if(++stepCounter % 4 == 0) {
			stepsTaken += stepDirection;
			stepCounter = 0;
		}
		// walk out, turn back at the limit or when blocked, then pick a new direction
		if(stepDirection == 1 && stepsTaken >= maxSteps) {
			stepDirection = -1;
		} else if(stepDirection == -1 && stepsTaken <= 0) {
			turnPending = true;
			stepDirection = 1;
		} else if(!map.isAreaFree(targetY, gridX))
			stepDirection = -1;
		return current;
	}

	public final void render(Graphics g)
	{
		// Types counted as blocked tiles, except type 4, draw a nameplate offset by 10,30 instead
		// of the sprite.
		if(acted)
			if(Unit.isBlockedTile(getKind()) && getKind() != 4)
				nameplate.draw(g, pixelY + 10, pixelX + 30);
			else
				sprite.drawGridFrame(g, pixelY, pixelX);
	}
//移动图片更新
	public final void tickAnimation(long frameCount)
	{
		if(Unit.isBlockedTile(getKind()) && getKind() != 4)
			nameplate.animate(frameCount);
		else if(frameCount % 4L == 0L)
			sprite.rewindRow();
	}

	public final int getSightRange()
	{
		return kind2;
	}

	/**
	 * Weapon and armor levels are random draws from ranges set in spawn; both are 0 before spawn.
	 */
	public final int getWeaponLevel()
	{
		if(frame != null) {
			return frame.randomize();
		}
		return 0;
	}

	public final int getArmorLevel()
	{
		if(animation != null) {
			return animation.randomize();
		}
		return 0;
	}

	public final void setAge(int age) {
		this.age = age;
		updateStats();
	}

	public final void advanceAge() {
		age++;
		updateStats();
	}
//角色生成，动作成行
	public final void spawn(byte facing, int target, Battle battle)
	{
		shotCount = 0;
		skipCount = 0;
		dodgeTier = 0;
		actionState = 0;
		int i = getKind();
		if(target >= NpcTable.npcStats[i][4])
			age = NpcTable.npcStats[i][4];
		else if(target <= NpcTable.npcStats[i][3])
			age = NpcTable.npcStats[i][3];
		else
			age = target + NumberUtil.randomInt(NpcTable.npcStats[i][1], NpcTable.npcStats[i][2]);
		camp = NpcTable.npcStats[i][6];
		lastMove = NpcTable.npcStats[i][5];
		frame = new BoundedCounter(NpcTable.npcStats[i][9], NpcTable.npcStats[i][10], 0);
		animation = new BoundedCounter(NpcTable.npcStats[i][11], NpcTable.npcStats[i][12], 0);
		healthBar = new BoundedCounter(0, 0, 0);
		energyBar = new BoundedCounter(0, 0, 0);
		attributes = new int[9];
		// Stats must exist before the per-type bonuses below, which extend the bars from the
		// current full value.
		updateStats();
		Unit unit = this;
		switch(i)
		{
		case 4:
		case 44:
		case 45:
			unit.healthBar.setMax(unit.healthBar.getValue() + 500);
			unit.healthBar.setValue(unit.healthBar.getMax());
			unit.energyBar.setMax(unit.energyBar.getValue() + 300);
			unit.energyBar.setValue(unit.energyBar.getMax());
			break;

		case 9:
		case 14:
		case 19:
		case 24:
			unit.healthBar.setMax(unit.healthBar.getValue() + 1000);
			unit.healthBar.setValue(unit.healthBar.getMax());
			unit.energyBar.setMax(unit.energyBar.getValue() + 500);
			unit.energyBar.setValue(unit.energyBar.getMax());
			break;

//加强难度
		case 29:
			unit.healthBar.setMax(unit.healthBar.getValue() + 4000);
			unit.healthBar.setValue(unit.healthBar.getMax());
			unit.energyBar.setMax(unit.energyBar.getValue() + 2000);
			unit.energyBar.setValue(unit.energyBar.getMax());
			break;

		case 40:
			// Type 40 gets bars and attributes[5] so large it is in practice not defeatable.
			unit.healthBar.setMax(unit.healthBar.getValue() + 999999);
			unit.healthBar.setValue(unit.healthBar.getMax());
			unit.energyBar.setMax(unit.energyBar.getValue() + 999999);
			unit.energyBar.setValue(unit.energyBar.getMax());
			unit.attributes[5] += 999999;
			unit.attributes[6] += 10000;
			break;

		case 67:
		case 68:
		case 70:
			unit.healthBar.setMax(unit.healthBar.getValue() + 5000);
			unit.healthBar.setValue(unit.healthBar.getMax());
			unit.energyBar.setMax(unit.energyBar.getValue() + 5000);
			unit.energyBar.setValue(unit.energyBar.getMax());
			break;

		case 69:
			unit.healthBar.setMax(unit.healthBar.getValue() + 500);
			unit.healthBar.setValue(unit.healthBar.getMax());
			unit.energyBar.setMax(unit.energyBar.getValue() + 500);
			unit.energyBar.setValue(unit.energyBar.getMax());
			unit.attributes[6] += 10000;
			break;

		default:
			break;
		}
		initActionQueue();
		// The two action ids come from columns 7 and 8 of the type's row and are queued in that
		// order.
		enqueueAction(NpcTable.npcStats[i][7], (byte)0, (byte)0);
		enqueueAction(NpcTable.npcStats[i][8], (byte)0, (byte)0);
		super.prepareAction(getMode(), getKind(), facing, battle);
	}

	// Names the callers use for the members above; render draws at (pixelY, pixelX)
	public final int getType() { return getKind(); }
	public final void init() { loadSprite(); }
	public final void paint(Graphics g) { render(g); }
	public final void update(long frameCount) { tickAnimation(frameCount); }
	public final AnimatedSprite getFrame() { return getSprite(); }
	public final AnimatedSprite getSpriteSheet() { return getSprite(); }
	public final void setMap(WorldMap map) { updateAi(map); }
	public final void setScreenX(int x) { setPixelY(x); }
	public final void setScreenY(int y) { setPixelX(y); }
	public final AnimatedSprite getBody() { return getSprite(); }
	public final int getRole() { return getRank(); }
	public final int getShopIndex() { return getType(); }
	public final void setFinished(boolean finished) { setActed(!finished); }
}
