/*
 * A roaming enemy unit. The constructor fixes the patrol limits. spawn rolls a level from
 * NpcTable.npcStats, builds the counters, computes stats through updateStats, adds per-type health
 * and energy bonuses and queues two actions. updateAi runs a wander loop: it picks one of four
 * axis directions, walks out up to maxSteps and back through patrolStep, and sometimes pauses on
 * idleTimer. render and tickAnimation use the same boss test to choose between the action
 * animation and the grid sprite. spawn allocates the attributes array and both bars that
 * updateStats writes into.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Monster extends Unit
{

	public byte actionState = 0;
	public byte facing2 = 0;
	
	private Random random;
	/**
	 * Set when a patrol leg has come back to its start; updateAi then rolls a new moveMode and
	 * resets both step counts.
	 */
	private boolean turnPending = true;
	/**
	 * Outward leg length in counted steps. Each counted step takes four patrolStep calls, so 6
	 * means 24 moves out.
	 */
	private int maxSteps;
	/**
	 * Calls since the last counted step, wrapped back to 0 on every fourth call.
	 */
	private int stepCounter = 0;
	/**
	 * Counted steps away from the leg's start; it rises while walking out and falls on the way
	 * back.
	 */
	private int stepsTaken = 0;
	private int moveMode = 0;
	private CountdownTimer idleTimer = new CountdownTimer();
	/**
	 * 1 while walking out and -1 while returning; it multiplies the stride in patrolStep.
	 */
	private int stepDirection = 1;
	private int sightRange = 0;

	public Monster()
	{
	}

	public Monster(byte countryId, int type)
	{
		super(countryId, type);
		kind = type;
		active = true;
		name = NpcTable.npcNames[type][0];
		levels = new int[5];
		sightRange = -1;
		// sightRange ends up 4 here; the -1 above is overwritten.
		sightRange = 4;
		maxSteps = 6;
		random = new Random();
	}
//移动资源
	public final void loadSprite()
	{
		// speed is used by patrolStep as the per-move stride, so 1 means one unit per update.
		speed = 1;
		try {
			// Rank 0 loads the shared monster sheet. Other ranks load the per-type path in
			// NpcTable.npcNames[kind][1] and keep the current sprite when that path is null.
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
	 * Every stat scales linearly with level from the statTable row picked by grade and camp. With
	 * 3 in column 2 and level 4: attributes[2] is 12, attributes[7] and [8] are 1200, and
	 * attributes[6] is 660. Both bars are refilled to their new maximum, so a recompute also heals
	 * the unit.
	 */
	private void updateStats()
	{
		attributes[0] = Unit.statTable[grade][camp][0] * level;
		attributes[1] = Unit.statTable[grade][camp][1] * level;
		attributes[2] = Unit.statTable[grade][camp][2] * level;
		attributes[3] = Unit.statTable[grade][camp][3] * level;
		attributes[8] = Unit.statTable[grade][camp][2] * 100 * level;
		attributes[7] = Unit.statTable[grade][camp][2] * 100 * level;
		attributes[6] = 600 + Unit.statTable[grade][camp][2] * 5 * level;
		attributes[4] = Unit.statTable[grade][camp][0] * 3 * level;
		attributes[5] = Unit.statTable[grade][camp][3] * level;
		healthBar.setMax(Unit.statTable[grade][camp][3] * 10 * level);
		healthBar.setValue(healthBar.getMax());
		energyBar.setMax(Unit.statTable[grade][camp][1] * 10 * level);
		energyBar.setValue(energyBar.getMax());
	}

	public final void updateAi(WorldMap map)
	{
		// Called before the isRunning check on each update; its return value is not used.
		idleTimer.isExpired();
		if(!idleTimer.isRunning())
		{
			// occasionally pause wandering for a while
			if(!idleTimer.isRunning() && (random.nextInt() >>> 1) % 100 > 98)
				idleTimer.startFor(5000L);
			// A direction is rolled only at the start of a leg, so a leg keeps one axis until it
			// returns.
			if(turnPending)
			{
				// Modes 0/1 move along mapY and 2/3 along mapX, each in a negative or positive
				// sense.
				moveMode = (random.nextInt() >>> 1) % 4;
				stepCounter = 0;
				stepsTaken = 0;
				turnPending = false;
			}
			switch(moveMode)
			{
			case 0:
				mapY = patrolStep(map, mapY, -1);
				break;

			case 1:
				mapY = patrolStep(map, mapY, 1);
				break;

			case 2:
				mapX = patrolStep(map, mapX, -1);
				break;

			case 3:
				mapX = patrolStep(map, mapX, 1);
				break;
			}
		}
	}

	/**
	 * Moves one coordinate by speed*stepDirection*delta and returns it for the caller to store in
	 * mapX or mapY. Trace with maxSteps 6: stepsTaken reaches 6 after 24 calls and the direction
	 * flips to -1. 24 more calls bring it back to 0, which sets turnPending and resets the
	 * direction to 1.
	 */
	private int patrolStep(WorldMap map, int current, int delta)
	{
		current += speed * stepDirection * delta;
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
		} else if(!map.isAreaFree(mapX, mapY))
			stepDirection = -1;
		return current;
	}

	// Draws at (pixelY, pixelX): a monster's pixelY is its screen x.
	public final void render(Graphics g)
	{
		// Boss types, except type 4, draw the action animation offset by 10,30 instead
		// of the sprite.
		if(active)
			if(Unit.isBoss(getKind()) && getKind() != 4)
				animation.draw(g, pixelY + 10, pixelX + 30);
			else
				sprite.drawGridFrame(g, pixelY, pixelX);
	}
//移动图片更新
	public final void tickAnimation(long frameCount)
	{
		// Bosses other than type 4 advance their animation on every call; all other monsters
		// rewind the sprite row once every 4 frames.
		if(Unit.isBoss(getKind()) && getKind() != 4)
			animation.update(frameCount);
		else if(frameCount % 4L == 0L)
			sprite.rewindRow();
	}

	public final int getSightRange()
	{
		return sightRange;
	}

	/**
	 * Returns a randomized value from the money counter built in spawn, or 0 while money is null.
	 */
	public final int getWeaponLevel()
	{
		if(money != null) {
			return money.randomize();
		}
		return 0;
	}

	/**
	 * Same as getWeaponLevel, but reads the exp counter.
	 */
	public final int getArmorLevel()
	{
		if(exp != null) {
			return exp.randomize();
		}
		return 0;
	}

	/**
	 * Sets level directly and recomputes stats, which also refills both bars.
	 */
	public final void setAge(int age) {
		this.level = age;
		updateStats();
	}

	public final void advanceAge() {
		level++;
		updateStats();
	}
//角色生成，动作成行
	public final void spawn(byte facing, int target, Battle battle)
	{
		// Per-battle counters are reset before a new level is rolled.
		shotCount = 0;
		skipCount = 0;
		dodgeTier = 0;
		actionState = 0;
		int i = getKind();
		// Level is clamped to the type's range in columns 3 and 4. A target at or beyond a bound
		// takes that bound. A target between them, e.g. 10 with bounds 5 and 20, becomes 10 plus
		// NumberUtil.randomInt over columns 1 and 2.
		if(target >= NpcTable.npcStats[i][4])
			level = NpcTable.npcStats[i][4];
		else if(target <= NpcTable.npcStats[i][3])
			level = NpcTable.npcStats[i][3];
		else
			level = target + NumberUtil.randomInt(NpcTable.npcStats[i][1], NpcTable.npcStats[i][2]);
		camp = NpcTable.npcStats[i][6];
		grade = NpcTable.npcStats[i][5];
		money = new BoundedCounter(NpcTable.npcStats[i][9], NpcTable.npcStats[i][10], 0);
		exp = new BoundedCounter(NpcTable.npcStats[i][11], NpcTable.npcStats[i][12], 0);
		healthBar = new BoundedCounter(0, 0, 0);
		energyBar = new BoundedCounter(0, 0, 0);
		attributes = new int[9];
		// updateStats runs before the switch, so the bonuses add onto the level-scaled bars. Here
		// getValue equals getMax because updateStats has just refilled them.
		updateStats();
		Unit unit = this;
		// Listed types get flat bonuses on top of the level-scaled values; types 40 and 69 also
		// raise attributes[6], and type 40 raises attributes[5].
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
		// The queue is rebuilt with the actions in columns 7 and 8 before prepareAction receives
		// the facing and the battle.
		initActionQueue();
		enqueueAction(NpcTable.npcStats[i][7], (byte)0, (byte)0);
		enqueueAction(NpcTable.npcStats[i][8], (byte)0, (byte)0);
		super.prepareAction(getMode(), getKind(), facing, battle);
	}

	/**
	 * The flag is inverted: finishing deactivates the monster.
	 */
	public final void setFinished(boolean finished) { setActive(!finished); }
}
