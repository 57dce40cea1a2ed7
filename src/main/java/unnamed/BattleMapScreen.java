/*
 * Runs the free-roaming field map. It loads a WorldMap, the hero, and the map's monsters and
 * traps. Each frame, update() checks exit areas for a map change and moves the hero, then
 * setActive() animates traps, applies trap damage, moves monsters, and starts a battle when the
 * hero's bounds touch a hostile monster. render() draws the map, exit icons, trap layers around
 * the hero, monsters, labels, and the red flash with a rising damage number. onExit releases
 * images and arrays before a battle; onEnter reloads them and keeps the fought monster inactive
 * until its timer expires.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Relies on active and context from Scene; context provides screen size, frame counter, state,
 * sound and the other panels used here.
 */
public final class BattleMapScreen extends Scene {

    private PlayerCharacter hero = null;        // 主角实例
    /**
     * Restarted by every loadTraps. Once it has expired, every type-7 trap runs its cycle; before
     * that, only type-7 traps with orientation 1 do.
     */
    private CountdownTimer trapStartTimer = new CountdownTimer(1500L);
    /**
     * Three unit slots; the constructor puts the hero in slot 0.
     */
    private Unit[] units = null;
    private WorldMap map = null;
    /**
     * Ten digit frames cut from a 10 by 1 strip, indexed by the digit value, so numberImages[7]
     * draws a 7.
     */
    private Image[] numberImages = null;
    
    /**
     * Indexed by map id. An exit whose target map has state 2 gets no icon and cannot be entered;
     * states 0 and 1 let the hero through. enterMapAt grants experience on entry whenever the
     * state is not 0, then sets it to 0, so each map pays out once.
     */
    public static int[] mapStates = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2};  ///各地图的状态表
    /**
     * Cleared by enterMapAt, so a hero who arrives standing on an open exit is not sent straight
     * back. It becomes true again only on a frame when the hero stands in no open exit.
     */
    private boolean triggerReady = true;        // 触发器可用状态
    /**
     * Exit row picked in map state 0 and read in state 1 to choose the destination map and arrival
     * tile.
     */
    private int triggerIndex = -1;            // 当前触发器索引
    private AnimatedSprite exitIcon = null;     // 出口图标精灵
    private AnimatedSprite missionBanner = null;// 任务横幅精灵
    private Monster[] monsters = null;          // 怪物数组
    /**
     * Index into monsters, monsterTimers and the map's monster rows; -1 means none. It is set by
     * contact in setActive and by getNpc.
     */
    public int selectedMonster = -1;          // 选中的怪物索引
    private Monster targetMonster = null;       // 目标怪物引用
    /**
     * One timer per monster. onEnter starts the timer of the monster just fought, and setActive
     * re-enables a monster once its timer reports expired.
     */
    private CountdownTimer[] monsterTimers = null;
    /**
     * Grows every second frame while a trap hit is shown and is set back to 0 when the flash ends;
     * its value lifts the damage number.
     */
    private BoundedCounter damageRise = new BoundedCounter(0, 9, 0);
    /**
     * World pixel position where the damage number starts: hero x + 8 and hero y - 12 at the
     * moment of the hit.
     */
    private int damageX; 
    private int damageY;
    private Sprite traps[] = null;              // 陷阱精灵数组
    /**
     * Becomes true once trapStartTimer expires, and is reset by each loadTraps.
     */
    private boolean trapsStarted = false;	
    /**
     * As a boolean field it starts false, so no trap can hurt the hero until some type-7 trap
     * finishes a 75-tick cycle. It is shared by all type-7 traps, so one hit disarms every one of
     * them.
     */
    private boolean trapArmed;           // 陷阱触发器激活状态
    /**
     * Only type 12 and type 7 traps get a box; all other entries stay null.
     */
    private HitBox trapAreas[] = null;          // 陷阱判定区域数组
    /**
     * 1 while a trap hit is being shown (red flash and damage number), 0 otherwise.
     */
    private byte trapHitShown = 0;
    /**
     * Starts at 1 and grows by one every second frame during a hit. The screen goes red on steps
     * 2, 4, 6, 8 and 10, and step 10 ends the display, so one hit lasts about 18 frames.
     */
    private int trapFlashStep = 1;
    /**
     * Rewritten every setActive from the contact test. It gates the name label and interaction
     * with non-hostile units, and checkMapTriggers clears it on leaving.
     */
    private boolean monsterInRange = false;      // 怪物在范围内检测标志
    
    private void loadNumberImages()
	{
		// If the image cannot be read, the IOException is dropped and numberImages keeps its
		// previous value.
		try {
			//生成中等白色数字精灵图片
			numberImages = AnimatedSprite.splitFrames(Image.createImage("/ActionRes/white_number_l.png"), 10,1);
		} catch (IOException e) {
		}
		
	}
    
    
    public BattleMapScreen(PanelManagerScreen context) {
        super(context);
        this.active = true;
        // The map must exist before the hero, monsters and traps, which all read from it.
        this.map = new WorldMap(this.context.screenWidth, this.context.screenHeight, 16);
        this.loadUiImages();
        this.hero = (PlayerCharacter)Unit.createUnit(0, 0);
        this.hero.setMap(this.map);
        // Must come after the hero is created, because loadMonsters ends with
        // updateMonsterPositions, which reads the hero's position.
        this.loadMonsters();
        this.loadTraps();
        if (this.units == null) {
            this.units = new Unit[3];
            this.setUnit(this.hero, 0);
        }
        // Loaded last; render needs these frames only while a trap hit is shown.
        this.loadNumberImages();
        // Hostile (rank 0) monsters start inactive, in the same way as resetMonsterFlags. When the
        // map has no monsters, the count is 0 and the loop never touches the array.
        int i = this.map.getMonsterCount();
        while (--i >= 0) {
            if (this.monsters[i].getRank() == 0) {
                this.monsters[i].setActive(false);
            }
        }
    }
    
    
   
    
    ///////////////////////////////////////////////////////////////////////////
    ///地形机关
    ///////////////////////////////////////////////////////////////////////////
    private void loadTraps() {
        // MapData.traps is indexed by map id and holds one entry per trap for that map.
        if (MapData.traps[this.map.getMapId()].length != 0) {
            this.trapsStarted = false;
            this.traps = new Sprite[MapData.traps[this.map.getMapId()].length];
            this.trapAreas = new HitBox[this.traps.length];
            for (int i = 0; i < this.traps.length; ++i) {
                this.traps[i] = new Sprite(MapData.traps[this.map.getMapId()][i]);
                if (this.traps[i].getType() == 12) {
                    // Type 12 box is shifted 5 px left and 5 px down and is 5 px shorter. For
                    // example, a trap at column 3, row 2 gets a box starting at (43, 37).
                    this.trapAreas[i] = new HitBox(this.traps[i].tileColumn * 16 - 5, this.traps[i].tileRow * 16 + 5, this.traps[i].getWidth(), this.traps[i].getHeight() - 5);
                }
                if (this.traps[i].getType() == 7) {
                    // Type 7 box covers the lower two-thirds of the sprite. For a 48 px tall trap
                    // it starts 16 px below the trap's top and is 32 px high.
                    this.trapAreas[i] = new HitBox(this.traps[i].tileColumn * 16, this.traps[i].tileRow * 16 + this.traps[i].getHeight() / 3, this.traps[i].getWidth(), this.traps[i].getHeight() - this.traps[i].getHeight() / 3);
                }
            }
            // Restarted on every trap load, so the start delay runs again on each map.
            this.trapStartTimer.start(true);
        }else {
            this.traps = null;
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///增加经验，经验足够时升级
    ///////////////////////////////////////////////////////////////////////////
    public final void attack(Unit unit1, int i) {
	      if(unit1.isActive()){
	    	// A level-up happens once value + i reaches max - 1. For example, value 30, max 35 and
	    	// i 10 gives 40 >= 34: HP and MP are refilled, advanceAge runs, and the value becomes
	    	// 40 - 35 = 5.
	    	if (i + unit1.getExp().getValue() >= unit1.getExp().getMax() - 1) {
	            unit1.setHp(unit1.getHealthBar().getMax());
	            unit1.setMp(unit1.getEnergyBar().getMax());
	            unit1.advanceAge();
	            unit1.getExp().setValue(i + unit1.getExp().getValue() - unit1.getExp().getMax());
	            // The new maximum is computed from getLevel() as read after advanceAge(). At level
	            // 3 that is 3*20 + 9*15 = 195.
	            unit1.getExp().setMax(unit1.getLevel() * 20 + unit1.getLevel() * unit1.getLevel() * 15);
	            if (unit1 instanceof PlayerCharacter) {
	                // Only a PlayerCharacter plays animation 4 and refreshes the loading scene;
	                // the return skips nothing else, since the else branch is the only other path.
	                this.hero.playAnimation(4);
	                this.context.getLoadingScene().updateFrame();
	                return;
	            }
	        } else {
	            unit1.getExp().add(i);
	        }
	      }

	}
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///自由战场地图UI图片初始化
    ///////////////////////////////////////////////////////////////////////////
    private void loadUiImages() {
        try {
        	// The banner is split into 4 by 1 frames and the exit icon into 3 by 1 frames.
        	this.missionBanner = new AnimatedSprite(Image.createImage("/ResUI/missionBroad.png"), 4, 1, 0);
            this.exitIcon = new AnimatedSprite(Image.createImage("/ResMap/exitIcon.png"), 3, 1, 0);
            this.exitIcon.doubleFrames();
        }
        catch (IOException ex) {
            // On failure the error is printed, and any sprite not yet created keeps its old value.
            System.out.println(new StringBuffer().append("图片初始化错误！").append(ex).toString());
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ///设置29号怪物的可触发状态
    ///////////////////////////////////////////////////////////////////////////
    public final void setMonsterEnabled(int index, boolean enabled) {
        // Only monster type 29 is changed; index is not used. getNpc also moves
        // selectedMonster.
        if (this.getNpc(29) != null) {
            // getNpc(29) runs twice here; each call scans from the first monster and sets
            // selectedMonster again.
            this.getNpc(29).setActive(enabled);
        }
    }
    
    ////////////////////////////////////////////////////////////////////////////
    ///怪物创建初始化
    ///////////////////////////////////////////////////////////////////////////
    
    private void loadMonsters() {
        if (this.map.getMonsterCount() != 0) {
            // Both arrays are sized by the map's monster count, so a monster index is also valid
            // for its timer and its map data row.
            this.monsters = new Monster[this.map.getMonsterCount()];
            this.monsterTimers = new CountdownTimer[this.map.getMonsterCount()];
            for (int i = 0; i < this.monsters.length; ++i) {
                // Column 0 of each monster row is the kind. Column 1 is also compared with the
                // hero's tile row in render, and column 2 is the second tile coordinate.
                final Monster monster = new Monster((byte)2, this.map.getMonsterData()[i][0]);
                monster.setTilePosition(this.map.getMonsterData()[i][1], this.map.getMonsterData()[i][2]);
                // Column 4 is the role: 0 a hostile monster, 1 a talker, 2 a shop, 4 a forge.
                monster.setRank(this.map.getMonsterData()[i][4]);
                this.monsters[i] = monster;
                // Kind 42 is always level 4; every other kind takes its level from column 3.
                if (this.monsters[i].getKind() == 42) {
                    this.monsters[i].setLevel(4);
                }
                else {
                    this.monsters[i].setLevel(this.map.getMonsterData()[i][3]);
                }
                this.monsters[i].loadSprite();
                // Each timer is new and not started here; only onEnter starts one.
                this.monsterTimers[i] = new CountdownTimer(300000L);
                if (Unit.isBoss(this.monsters[i].getKind())) {
                    // Bosses get their own looping action animation. Kind 63 uses animation data
                    // number 8, and every other boss uses its own kind number.
                    this.monsters[i].animation = new ActionAnimation((this.monsters[i].getKind() == 63) ? 8 : this.monsters[i].getKind(), ".md", (byte)0, (byte)1, null);
                    this.monsters[i].animation.startAction(0);
                    this.monsters[i].animation.loop = 1;
                }
            }
            // Runs right away so screen positions are set before the first render.
            this.updateMonsterPositions();
        }
    }
    ////////////////////////////////////////////////////////////////////////////
    ///刷新函数
    ////////////////////////////////////////////////////////////////////////////
    public final void update() {
        // Runs first, so a map switch finishes before the hero moves in this frame.
        this.checkMapTriggers();
        switch (this.map.getState()) {
            case 0: {
                if (this.hero.isActive()) {
                    // The hero's animation advances every 4th frame, while movement runs every
                    // frame.
                    if (this.context.frameCount % 4L == 0L) {
                        this.hero.updateAnimation();
                    }
                    // The map is re-bound to the hero each frame, so a reloaded map is always the
                    // one used for movement.
                    this.hero.setMap(this.map);
                    this.hero.updateMovement();
                }
                break;
            }
            default:{break;}
                
        }
        // Trap, monster and battle logic runs every frame, whatever the map state.
        this.setActive();
    }
    
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///战场绘制
    ///////////////////////////////////////////////////////////////////////////
    public final void render(Graphics g) {
    	map.paint(g);

        if (this.map != null && this.map.getTileMap() != null) {
            int exit = 0;
            // Exit row layout as used here and in checkMapTriggers: [0] top row, [1] left column,
            // [2] target map id, [3] and [4] arrival row and column, [5] width and [6] height in
            // tiles.
            while (exit < this.map.exits.length) {
                if (mapStates[this.map.exits[exit][2]] != 2) {
                    if (this.map.exits[exit][5] > this.map.exits[exit][6]) {
                        // The icon is centred along the larger of width and height. A 3-tile wide
                        // exit puts it (48 - 24) / 2 = 12 px from the left edge, one tile below
                        // the top row.
                        this.exitIcon.drawFrame(g, this.map.exits[exit][1] * 16 - this.map.getTileMap().x + ((this.map.exits[exit][5] * 16 - 24) / 2), this.map.exits[exit][0] * 16 - this.map.getTileMap().y + 16);
                    } else {
                        this.exitIcon.drawFrame(g, this.map.exits[exit][1] * 16 - this.map.getTileMap().x + ((this.map.exits[exit][6] * 16 - 24) / 2), this.map.exits[exit][0] * 16 - this.map.getTileMap().y + 16);
                    }
                }
                ++exit;
            }
            if (this.context.frameCount % 4L == 0L) {
                // The icon animation advances every 4th frame.
                this.exitIcon.advanceFrame();
            }
        }
        
        ////////////////////////////////////////////////////////////////////////
    	// 战场层
    	////////////////////////////////////////////////////////////////////////
    	{
    		if (this.map != null && this.map.getTileMap() != null && this.map.exits != null) {
                // With a selected target and an active hero, draw order follows tile rows. If the
                // target's row is below the hero's, the hero is drawn first and monsters cover it.
                // For example, a hero at y 40 (row 2) is behind a target on row 3. If the hero is
                // inactive, nothing in this layer is drawn.
                if (this.targetMonster != null && this.selectedMonster != -1) {
                    if (this.hero != null && this.hero.isActive()) {
                        if (this.hero.getY() / 16 < this.map.getMonsterData()[this.selectedMonster][1]) {
                            this.paintTrapsBack(g);
                            this.hero.render(g, this.context.frameCount);
                            this.paintMonsterLabel(g);
                            this.paintTraps(g);
                        }
                        else {
                            this.paintTrapsBack(g);
                            this.paintMonsterLabel(g);
                            this.hero.render(g, this.context.frameCount);
                            this.paintTraps(g);
                        }
                    }
                }
                else {
                    // Without a target, monsters are always drawn under the hero.
                    this.paintTrapsBack(g);
                    this.paintMonsterLabel(g);
                    this.hero.render(g, this.context.frameCount);
                    this.paintTraps(g);
                }
          
                // On every even trapFlashStep the whole 240x320 area is filled red, so while a trap
                // hit is being shown the screen flashes every other step.
                if (this.trapFlashStep % 2 == 0) {
                    g.setColor(16711680);
                    g.fillRect(0, 0, 240, 320);
                }
                // Step 10 ends the display: the flash step, the shown flag and the rise all start
                // over.
                if (this.trapFlashStep % 10 == 0) {
                    this.trapFlashStep = 1;
                    this.trapHitShown = 0;
                    this.damageRise.setValue(0);
                }
                if (this.trapHitShown == 1) {
                    int drawX = this.damageX - this.map.getTileMap().x;
                    // The damage number rises as damageRise grows, because its value is subtracted
                    // from the start height.
                    int drawY = this.damageY - this.damageRise.getValue() - this.map.getTileMap().y;
                    // Recomputed from the maximum HP, which is the same amount setActive
                    // subtracted. For example, a maximum of 250 shows 25.
                    final int damage = this.hero.getHealthBar().getMax() / 10;
                    int digit = damage % 10;
                    int offset = 0;
                    int rest = damage;
                    int baseX = drawX;
                    // 从个位开始向左逐位绘制数字
                    do {
                        g.drawImage(this.numberImages[digit], baseX + offset, drawY, 0);
                        if (rest < 10) {
                            break;
                        }
                        rest /= 10;
                        digit = rest % 10;
                        offset -= this.numberImages[0].getWidth();
                    } while (true);
                }
            }
    	}
    }
 
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///绘制地形机关
    ///////////////////////////////////////////////////////////////////////////
    private void paintTraps(final Graphics graphics) {
		// Front trap layer, drawn after the hero. Types 0, 7, 11, 14, 16 and 18 draw only in
		// paintTrapsBack, type 13 draws its effect here, and types 12 and 17 are drawn whole here.
		if (this.traps != null) {
			for (int i = 0; i < this.traps.length; ++i) {
				switch (this.traps[i].getType()) {
				default: {
					this.traps[i].drawBottom(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
					break;
				}
				case 0:
				case 7:
				case 14:
				case 18:
				case 16:
				case 11:{
					break;
				}
				case 13:
				{
					this.traps[i].drawEffect(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
					break;
				}
				case 12:
				case 17:{
					this.traps[i].drawAt(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
					break;
				}
				}
			}
		}
	}
    //////////////////////////////////////////////////////////////////////////
    //绘制地形机关的底层
     ////////////////////////////////////////////////////////////////////////
	    
     private void paintTrapsBack(final Graphics graphics) {
         // Back trap layer, drawn before the hero, so these traps appear under it. Types 12, 13
         // and 17 are skipped here because paintTraps draws them on top.
         if (this.traps != null) {
             for (int i = 0; i < this.traps.length; ++i) {
                 switch (this.traps[i].getType()) {
                     default: {
                         this.traps[i].drawStacked(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
                         break;
                     }
                     case 7: {
                         this.traps[i].drawAt(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
                         break;
                     }
                     case 0: {
                         this.traps[i].drawCell(graphics, this.map.getTileMap().x, this.map.getTileMap().y,0,1);
                         break;
                     }
                     
                     case 12:
                     case 13:
                     case 17:
                         break;
                     case 14:{
                         this.traps[i].drawAt(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
                         break;
                     }
                     case 16:
                     case 18:{
                         this.traps[i].drawSheet(graphics, this.map.getTileMap().x, this.map.getTileMap().y);
                         break;
                     }
                     case 11: {
                         // Type 11 draws nothing in either pass; every 3rd frame it only advances
                         // swayTick by 50.
                         if (this.context.frameCount % 3L == 0L) {
                             this.traps[i].swayTick(50);
                             break;
                         }
                         break;
                     }
                 }
             }
         }
     }
    
	
    ///////////////////////////////////////////////////////////////////////////
    ///文本标签条绘制
    ///////////////////////////////////////////////////////////////////////////
    public final void drawQuestMark(Graphics g, int x, int y, int frameNo) {
        // The banner has 4 frames from loadUiImages. It is null between onExit and onEnter, so
        // this needs the screen to be entered.
        this.missionBanner.setFrameIndex(frameNo);
        this.missionBanner.drawFrame(g, x, y);

    }
    
    
 // 绘制怪物标签到Graphics
    private void paintMonsterLabel(Graphics g) {
        // The guard uses the map's monster count. A map with no monsters still draws nothing even
        // if an array remains from an earlier map.
        if (this.map.getMonsterCount() != 0) {
            // 遍历所有怪物
            for (int i = 0; i < this.monsters.length; ++i) {
                // 检查怪物是否有效
                if (this.monsters[i] != null) {
                    // 绘制怪物到Graphics
                    this.monsters[i].render(g);
                }
            }
            // 检查是否在怪物范围内
            if (this.monsterInRange) {
                // 检查目标怪物是否为boss
                if (this.getTargetMonster() != null) {
                    // A boss label sits at the boss's x, lowered by half of its animation's
                    // minLimit. Other monsters are labelled centred over the sprite width and 8 px
                    // above it.
                    if (Unit.isBoss(getTargetMonsterType())) {
                        // 绘制boss怪物标签
                        TextPanel.drawCenteredText(
                                g,
                                this.getTargetMonster().getName(),
                                this.getTargetMonster().getX() - this.map.getTileMap().x,
                                this.getTargetMonster().getY()
                                        + this.getTargetMonster().animation.minLimit / 2
                                        - this.map.getTileMap().y,
                                this.context.getFont(), 16766720);
                    } else {
                        // 绘制普通怪物标签
                        TextPanel.drawCenteredText(
                                g,
                                this.getTargetMonster().getName(),
                                this.getTargetMonster().getX() - this.map.getTileMap().x
                                        + this.getTargetMonster().getSprite().getWidth() / 2,
                                this.getTargetMonster().getY() - 8
                                        - this.map.getTileMap().y, this.context.getFont(),
                                16766720);
                    }
                }
            }
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
	////机关刷新
	///////////////////////////////////////////////////////////////////////////
    public final void setActive() {
    	// 根据计时器激活怪物
        if (this.monsterTimers != null) {
            // A monster becomes active again once its own timer reports expired; a timer exists
            // for every monster that loadMonsters created.
            for (int i = 0; i < this.monsterTimers.length; ++i) {
                if (this.monsterTimers[i] != null && this.monsterTimers[i].isExpired()) {
                    this.monsters[i].setActive(true);
                }
            }
        }
        // 更新怪物位置
        this.updateMonsterPositions();
        
        // The flash and the rising number advance together, one step every two frames, only while
        // a hit is shown.
        if (this.context.frameCount % 2L == 0L && this.trapHitShown == 1) {
            ++this.trapFlashStep;
            this.damageRise.increment();
        }
        // 用于跟踪陷阱的循环索引
        int i, j;
        // 如果当前地图上有陷阱，则遍历它们
        if (this.traps != null) {
            // 遍历陷阱数组，检查每个陷阱
            for (i = 0; i < this.traps.length; ++i) {
                // 检查陷阱的激活状态（state==1）
                if (this.traps[i].layer == 1) {
                    // 按陷阱类型更新
                    switch (this.traps[i].getType()) {
                    case 1: // 其他陷阱
                    case 2: // 其他陷阱
                    case 5: // 其他陷阱
                    case 6: // 其他陷阱
                    case 14: // 其他陷阱
                        if (this.context.frameCount % 4L == 0L) {
                            this.traps[i].updateFrame();
                        }
                        break;
                    case 7: // 伤害陷阱
                        // Once expired, trapsStarted stays true for every type-7 trap until the
                        // next loadTraps.
                        if (this.trapStartTimer.isExpired()) {
                            this.trapsStarted = true;
                        }
                        if (this.traps[i].orientation != 1 && !this.trapsStarted) {
                            break;
                        }
                        // A hit needs four things: the hero's box overlaps this trap's area, the
                        // trap is past frame 0, no hit is already shown, and the traps are armed.
                        // The hero loses a tenth of its maximum HP; for example, 120 of 120
                        // becomes 108.
                        if (this.hero.intersects(this.trapAreas[i])	
                                && this.traps[i].getFrameIndex() > 0
                                && this.trapHitShown == 0 && this.trapArmed) {
                            this.damageX = this.hero.getX() + 8;
                            this.damageY = this.hero.getY() - 12;
                            this.trapHitShown = 1;
                            this.trapArmed = false;
                            j = this.hero.getHealthBar().getValue()
                                    - this.hero.getHealthBar().getMax() / 10;
                            this.hero.getHealthBar().setValue(j);
                        }
                        // Every 5 ticks the frame advances unless the trap is holding. Reaching
                        // frame 5, it advances once more and starts holding.
                        ++this.traps[i].tick;
                        if (this.traps[i].tick % 5 == 0) {
                            if (this.traps[i].getFrameIndex() == 5) {
                                this.traps[i].updateFrame();
                                this.traps[i].holding = true;
                                break;
                            }
                            if (!this.traps[i].holding) {
                                this.traps[i].updateFrame();
                                break;
                            }
                        }
                        // The 75-tick reset is reached only when the tick-5 step did not break
                        // first, which means the trap is holding and not on frame 5. It then
                        // clears holding, rewinds the tick and re-arms every trap.
                        if (this.traps[i].tick % 75 == 0) {
                            this.traps[i].holding = false;
                            this.traps[i].tick = 0;
                            this.trapArmed = true;
                        }
                        break;
                    case 10: // 其他陷阱
                        if (this.context.frameCount % 6L == 0L) {
                            this.traps[i].updateFrame();
                        }
                        break;
                    case 17: // 其他陷阱
                    case 12: // 其他陷阱
                        if (this.context.frameCount % 10L == 0L) {
                            this.traps[i].updateFrame();
                        }
                        break;
                    case 13: // 其他陷阱
                        if (this.context.frameCount % 20L == 0L) {
                            this.traps[i].updateFrame();
                        }
                        break;
                    }
                }
            }
        }
        
        

        
        // 检测主角是否在怪物或BOSS的触发区域内
        boolean monsterHit = false;
        // Contact test in screen coordinates: a monster's point is its position minus the camera,
        // plus (4, 8) for hostile monsters or (8, 16) for others. The first active monster in
        // array order whose point is inside the hero's bounds wins.
        if (this.map == null || this.map.getTileMap() == null || this.map.getMonsterCount() == 0) {

		} else {
			for (i = 0; i < this.monsters.length; ++i) {
				if (!this.monsters[i].isActive()) {
					continue;
				}
				if (this.monsters[i].getRank() == 0) {
					if (this.hero.bounds.contains((this.monsters[i].getX() - this.map
							.getTileMap().x) + 4, (this.monsters[i].getY() - this.map
							.getTileMap().y) + 8)) {
						this.selectedMonster = i;
						this.targetMonster = this.monsters[i];
						monsterHit = true;
						break;
					}
				} else {
					if (this.hero.bounds.contains((this.monsters[i].getX() - this.map
							.getTileMap().x) + 8, (this.monsters[i].getY() - this.map
							.getTileMap().y) + 16)) {
						monsterHit = true;
						this.selectedMonster = i;
						this.targetMonster = this.monsters[i];
						break;
					}
				}
			}
		}
        // 如果主角在怪物的击中区域内，则进入战斗
        this.monsterInRange = monsterHit;
        // Only a hostile target starts a battle, and only while the hero is visible, so an
        // invisible hero passes through monsters.
        if (monsterHit && this.targetMonster.getRank() == 0 && this.hero.visible) {
            // Map resources are released before the battle starts; onEnter is expected to
            // rebuild them.
            this.onExit();
            try {
                System.out.println("进入战斗");
                this.context.getSound().setPlaying(false);
                this.context.getHudPanel().pendingDoor = true;
                this.context.getHudPanel().pendingRewards = false;
                
                // The target's kind fills all three enemy slots. The count is 1 for kinds
                // Battle.isSingleEnemy accepts, and otherwise comes from NumberUtil.randomInt(1,
                // 4).
                this.context.startBattle(this.context.enemyGroup(this.targetMonster.getKind(), this.targetMonster.getKind(), this.targetMonster.getKind(), Battle.isSingleEnemy(this.targetMonster.getKind()) ? 1 : NumberUtil.randomInt(1, 4)));
                if (this.context.getSound() != null) {
                    if (this.context.getSound().musicOn) {
                        // Battle music (track 2) starts only when music is switched on.
                        this.context.getSound().musicPlayer.playTrack(2);
                        this.context.getSound().musicOn = true;
                    }
                }
                // The transition captures the screen while state 60 is set, then the state moves
                // to 115.
                this.context.setState(60);
                this.context.getHudPanel().getTransition().start(this.context.canvas.snapshot());
                this.context.setState(115);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // After a battle starts, onExit has set monsters to null, so this guard skips the
        // animation tick for that frame.
        if (this.monsters != null && this.map.getMonsterCount() != 0) {
            for (i = 0; i < this.monsters.length; ++i) {
            	this.monsters[i].tickAnimation(this.context.frameCount);
            }
        }
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    ///怪物移动
    ///////////////////////////////////////////////////////////////////////////
    private void updateMonsterPositions() 
    {
        // With no map, no tile map or no monsters, nothing moves and no screen positions are
        // updated.
        if (this.map == null || this.map.getTileMap() == null || this.map.getMonsterCount() == 0) {
            return;
        }
        for (int i = 0; i < this.monsters.length; ++i) {
            // Only active, hostile, non-boss monsters move. Bosses and non-hostile units keep
            // their position but still get screen positions below.
            if (this.monsters[i].isActive() && this.monsters[i].getRank() == 0 && !Unit.isBoss(this.monsters[i].getKind())) {
                final float dx = this.hero.getX() - this.monsters[i].getX();
                final float dy = this.hero.getY() - this.monsters[i].getY();
                // For example, dx 30 and dy 40 give a distance of 50 and a direction of (0.6,
                // 0.8); a step of 5 moves the monster by (3, 4).
                final float distance = (float)Math.sqrt(dx * dx + dy * dy);
                // length equals distance; when the hero stands on the monster both are 0, the
                // direction is NaN and the monster does not chase.
                final float length = (float)Math.sqrt(dx * dx + dy * dy);
                final float dirX = dx / length;
                final float dirY = dy / length;
                final Vector2F direction = new Vector2F(dirX, dirY);
                // Chase range is sightRange * 8 px; sight 10 chases within 80 px. The speed is set
                // before getStep is read.
                if (this.hero.visible && distance > 0 && this.monsters[i].getSightRange() << 3 >= distance) {
                    this.monsters[i].setSpeed(3);
                    // The move check tests the point the monster moves to.
                    final int toX = (int)(this.monsters[i].getX() + direction.x * this.monsters[i].getStep());
                    final int toY = (int)(this.monsters[i].getY() + direction.y * this.monsters[i].getStep());
                    // The move is skipped entirely when the target point is not free; no sliding
                    // along walls is tried.
                    if (this.map.isAreaFree(toX, toY)) {
                        this.monsters[i].setX(toX);
                        this.monsters[i].setY(toY);
                    }
                }else{
                	this.monsters[i].setSpeed(1);
                	// Outside chase range, or when the hero is invisible, the monster goes back to
                	// speed 1 and its own AI.
                	this.monsters[i].updateAi(this.map);
                }
            }
            // Every monster, moved or not, gets its camera-relative offsets refreshed through
            // setPixelY and setPixelX.
            this.monsters[i].setPixelY(this.monsters[i].getX() - this.map.getTileMap().x);
            this.monsters[i].setPixelX(this.monsters[i].getY() - this.map.getTileMap().y);
        }
    }
    
    /////////////////////////////////////////////////////////////////
    //检测主角是否进入地图触发区域
    ////////////////////////////////////////////////////////////////
    private void checkMapTriggers() {
        try {
        	// Maps without an exit table never switch.
        	if (this.map == null||map.exits==null) {
					return;
                }
            switch (this.map.getState()) {
            
            case 0: {
                for (int i = 0; i < this.map.exits.length; ++i) {
                    // The hero's tile must lie inside the exit rectangle, with rows from [0] to
                    // [0] + [6] - 1 and columns from [1] to [1] + [5] - 1. For example, an exit at
                    // row 10, column 4, 3 wide and 1 high contains a hero at (80, 160), whose tile
                    // is column 5, row 10.
                    if (this.hero.getY() / 16 >= this.map.exits[i][0] && this.hero.getY() / 16 < this.map.exits[i][0] + this.map.exits[i][6] && this.hero.getX() / 16 >= this.map.exits[i][1] && this.hero.getX() / 16 < this.map.exits[i][1] + this.map.exits[i][5]) {
                        if (BattleMapScreen.mapStates[this.map.exits[i][2]] == 0 || BattleMapScreen.mapStates[this.map.exits[i][2]] == 1) {
                            if (this.triggerReady) {
                                this.monsterInRange = false;
                                this.triggerIndex = i;
                                // 进入切换地图状态
                                this.context.getMap().locked = true;
                                this.map.setState(1);
                            }
                            // Returning here leaves triggerReady unchanged, so standing on an open
                            // exit never re-arms it.
                            return;
                        }
                        	this.triggerReady = false;
                        
                    }
                }
                	// Reached only when the hero stands in no open exit; this re-arms triggers
                	// after an arrival.
                	this.triggerReady = true;
                 	return;         
            }
            case 1: {
                if (this.triggerReady) {
                    // The switch waits until map.loaded is true; until then, case 1 returns each
                    // frame with nothing changed.
                    if (this.map.loaded) {
                        this.enterMapAt(this.map, this.triggerIndex, -1, 0, 0);
                        this.context.getHudPanel().showMessage(this.map.getName());
                        this.context.getNpcManager().close();
                        this.triggerReady = false;
                        // setTargetMonster(-1) goes through getNpc, which can set selectedMonster,
                        // so selectedMonster is reset after it.
                        this.setTargetMonster(-1);
                        this.selectedMonster = -1;
                        this.context.getHudPanel().pendingExit = true;
                        this.context.getHudPanel().getTransition().start(this.context.canvas.snapshot());
                        this.context.setState(115);
                        // Map state returns to 0 last, so exit checks resume only after the new
                        // map and the transition are set up.
                        this.map.setState(0);
                    }
                    return;
                }
                return;
            }
            }
        }
        catch (Exception ex) {
            // The map state is left as it was, so a failure in state 1 is tried again on the next
            // frame.
            ex.printStackTrace();
            System.out.println(new StringBuffer().append("************切换地图出错").append(ex).toString());
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///切换地图总函数
    ///////////////////////////////////////////////////////////////////////////
    public final boolean enterMapAt(final WorldMap map, int exitIndex, final int mapId, final int row, final int column) {
        this.triggerReady = false;
        // The index of the old map's monster row the hero last touched means nothing on the new map.
        this.selectedMonster = -1;
        if (map != null) {
        	if (mapId != -1) {
                    System.out.println(new StringBuffer().append("地图ID：").append(mapId).toString());
                    // Tiles are 16 px, so column 5 puts the hero at x 80.
                    this.hero.setX(column << 4);
                    this.hero.setY(row << 4);
                    map.load(mapId, this.hero.getX(), this.hero.getY());
                
            }
            else {
                this.hero.setX(map.exits[exitIndex][4] << 4);
                this.hero.setY(map.exits[exitIndex][3] << 4);
                System.out.println(new StringBuffer().append("地图ID").append(map.exits[exitIndex][2])
                        .toString());
                map.load(map.exits[exitIndex][2], this.hero.getX(), this.hero.getY());
            }   
            
            // Speed matches the invisibility toggle: 4 when visible, 8 when invisible.
            if (this.hero.visible) {
                this.hero.setSpeed(4);
            } else {
                this.hero.setSpeed(8);
            }
            
            // 设置屏幕坐标
              this.hero.setPixelX(this.hero.getX()	
                      - (map.getTileMap().toColumn(this.hero.getX()) << 4));
              this.hero.setPixelY(this.hero.getY()	
                      - (map.getTileMap().toRow(this.hero.getY()) << 4));
              // Monsters and traps are rebuilt for the new map; all old indices into them are
              // invalid after this.
              this.loadMonsters();
              this.loadTraps();
            	if (map.getMapId() >= 0&&BattleMapScreen.mapStates[map.getMapId()]!=0) {
            		// First-visit reward of mapId * 5 experience; map 7 gives 35. A map id of 0
            		// grants 0 but still marks the map as visited.
            		this.attack(this.hero,map.getMapId()*5);
    				BattleMapScreen.mapStates[map.getMapId()] = 0;
    			}
            
            return true;
        }
        return false;
    }
    
    
    public final PlayerCharacter getHero() 
    {
        if (this.hero != null) {
            return this.hero;
        }
        return null;
    }
    
    
    /**
     * Returns the last contacted or looked-up monster; it is not cleared when contact ends.
     */
    public final Monster getTargetMonster() {
        if (this.targetMonster != null) {
            return this.targetMonster;
        }
        return null;
    }
    
    /**
     * Returns -1 when there is no target.
     */
    public final int getTargetMonsterType() {
        if (this.targetMonster != null) {
            return this.targetMonster.getKind();
        }
        return -1;
    }
    
    /**
     * Returns the first monster in array order whose kind matches, or null when there is no array
     * or no match.
     */
    public final Monster getNpc(final int type) {
        if (this.monsters != null) {
            for (int i = 0; i < this.monsters.length; ++i) {
                // getNpc also sets selectedMonster as a side effect; a failed search leaves
                // it as it was.
                if (this.monsters[i].getKind() == type) {
                    this.selectedMonster = i;
                    return this.monsters[i];
                }
            }
            return null;
        }
        return null;
    }
    public final void setTargetMonster(final int type) {
        // Passing -1 clears the target, unless a monster's kind is -1.
        this.targetMonster = this.getNpc(type);
    }
    
    public final WorldMap getMap() {
        return this.map;
    }
    
    
///////////////////////////////////////////////////////////////////////////
///重置进入地图后关卡中所有战斗可触发的敌人的可触发状态
///////////////////////////////////////////////////////////////////////////
    public final void resetMonsterFlags() {
        // The loop bound comes from the map's count, which matches the array length that
        // loadMonsters created for the same map.
        int i = this.map.getMonsterCount();
        while (--i >= 0) {
            if (this.monsters[i].getRank() == 0) {
                this.monsters[i].setActive(false);
            }
        }
    }
    
    
    ///////////////////////////////////////////////////////////////////////////
    ///根据编号绘制地图小图图像
    ///////////////////////////////////////////////////////////////////////////
    public final Image renderMapPreview(final int mapId) {
        // Uses a separate WorldMap, so the live map and camera are left untouched.
        WorldMap mapPreview = new WorldMap(this.context.screenWidth, this.context.screenHeight);
        Image img = null;
        try {
            // Only the top-left 240 by 240 px of the tile map is drawn. On any exception, the
            // image as drawn so far is returned, or null if the image could not be created.
            img = Image.createImage(240, 240);
            mapPreview.enterMap(mapId);
            final Graphics graphics = img.getGraphics();
            mapPreview.getTileMap().paint(graphics, 0, 0);

            return img;
        } catch (Exception ex) {
            return img;
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    ///打开商店
    ///////////////////////////////////////////////////////////////////////////
    public final void openShop(int[] goods) {
        this.context.getDialogPanel().setActive(false);
        // The shop panel (panel 10) is entered and activated before the state change, and the
        // items are set after it.
        this.context.getPanels()[10].onEnter();
        this.context.getPanels()[10].setActive(true);
        this.context.setState(110);
        this.context.getShopPanel().setItems(goods);
        this.context.getHudPanel().setActive(false);
    }
    
   
    ///////////////////////////////////////////////////////////////////////////
    ///打开物品栏
    ///////////////////////////////////////////////////////////////////////////
    public final void openInventory() 
    {
        this.context.getDialogPanel().setActive(false);
        this.context.setState(50);
        this.context.getInventory().setActive(true);
        this.context.getInventory().setPage(0);
        // inBattle is set before refresh, so the refresh already sees it.
        this.context.getInventory().inBattle = true;
        this.context.getInventory().refresh();
        this.context.getHudPanel().setActive(false);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    ///存档
    ///////////////////////////////////////////////////////////////////////////
    public final void saveTrigger() 
    {
        // Saving goes entirely through the context's save manager.
        this.context.getSaveManager().saveSlot();
    }
   
  ///////////////////////////////////////////////////////////////////////////
  ///键盘消息总线
  ///////////////////////////////////////////////////////////////////////////
     	public final boolean handleKeyPress(int keyCode) {
     		if (this.active) {
     			switch (keyCode) {
     			case -7: {
     				switch (this.context.getState()) {
     				 default: {
     					break;
     				}
     				}
     				break;
     			}
     				
       			// 与非敌对单位交互
      			case -6:
      			case -5:
      			case 53: {
     				switch (this.context.getState()) {
     				case 30: {
     					// Needs the hero to be touching a non-hostile target. Kind 61 opens the
     					// save manager with the names loaded and selection 1; any other kind opens
     					// a dialog.
     					if (this.monsterInRange && this.targetMonster != null && this.targetMonster.getRank() != 0) {
     						switch (this.targetMonster.getKind()) {
                         	case 61:
                             	this.context.getSaveManager().setActive(true);
                                 this.context.getSaveManager().loadSlotNames();
                                 this.context.getSaveManager().setSelection(1);
                                 this.context.setState(80);
                                 this.context.getSaveManager().onEnter();
                                 return true;

                             default:
     							this.context.openDialog(-1, -1);
                                 return true;
                             }
     					}
     					break;
     				}

     				}
     				break;
     			}

     			// 右
     			case -4:
     			case 54: {
     				switch (this.context.getState()) {
     				case 30: {
     					this.hero.pressRight();
     					break;

     				}

     				}
     				break;
     			}

     			// 左
     			case -3:
     			case 52: {
     				switch (this.context.getState()) {
     				case 30: {
     					this.hero.pressLeft();
     					break;
     				}
     				}
     				break;
     			}

     			// 下
     			case -2:
     			case 56: {
     				switch (this.context.getState()) {
     				case 30:
     					this.hero.pressDown();
     					break;
     				// In state 40, up and down move the dialog selection only for targets of rank
     				// 2 or 4, and only while the current talk id is below 10000.
     				case 40:
     					if (this.context.getDialogPanel() != null && this.context.getDialogPanel().isActive() && this.targetMonster != null) {
     						switch (this.targetMonster.getRank()) {
     						case 2: {
     							if (this.context.getDialogPanel().getCurrentTalk().getId() < 10000) {
     								this.context.getDialogPanel().selectNext();
     							}
     							break;
     						}
     						case 4: {
     							if (this.context.getDialogPanel().getCurrentTalk().getId() < 10000) {
     								this.context.getDialogPanel().selectNext();
     							}
     							break;
     						}
     						}
     					}
     					break;
     				}
     				break;
     			}

     			// 上
     			case -1:
     			case 50: {
     				switch (this.context.getState()) {
     				case 30:
     					this.hero.pressUp();
     					break;
     				case 40:
     					if (this.context.getDialogPanel() != null && this.context.getDialogPanel().isActive() && this.targetMonster != null) {
     						switch (this.targetMonster.getRank()) {
     						case 2: {
     							if (this.context.getDialogPanel().getCurrentTalk().getId() < 10000) {
     								this.context.getDialogPanel().selectPrevious();
     							}
     							break;
     						}
     						case 4: {
     							if (this.context.getDialogPanel().getCurrentTalk().getId() < 10000) {
     								this.context.getDialogPanel().selectPrevious();
     							}
     							break;
     						}
     						}
     					}
     					break;
     				}
     				break;
     			}

     	/////////////////////////////////////////////////////////////////////
        // 隐身
     			case 48: {
     				// Key 48 works only in state 30. Turning visible is always free; turning
     				// invisible uses up one item 150 and fails with a message when the bags hold
     				// none.
     				if (this.context.getState() == 30) {
     					if (!this.hero.visible) {
     						this.hero.visible = true;
     						this.hero.setSpeed(4);

     					} else {
     						if (InventoryScreen.findStackableItem(1,
     								150, this.context.getInventory().bags) != null) {
         						this.hero.visible = false;
         						this.hero.setSpeed(8);
         						this.context.getInventory().reduceItemCount(150, 1, 1);
     						} else {
         						this.context.getHudPanel().showMessage("你的没有隐身符！");
     						}
     					}
     				}
     				break;
     			}

     			}
     		}

     		return false;
     	}


   ///////////////////////////////////////////////////////////////////////////
    //松开按键
     ///////////////////////////////////////////////////////////////////////////
     	public final boolean handleKeyRelease(int keyCode) {
     		// Unlike handleKeyPress, this does not check active. It only releases the hero's
     		// direction in state 30 and always returns false.
     		switch (keyCode) {
     		// 右
     		case -4:
     		case 54:

     			switch (this.context.getState()) {
     			
     			case 30: {
     				this.hero.releaseRight();
     				break;
     			}

     			}
     			break;
     		// 左
     		case -3:
     		case 52:

     			switch (this.context.getState()) {
     			
     			case 30: {

     				this.hero.releaseLeft();
     				break;
     			}

     			}
     			break;
     		// 下
     		case -2:
     		case 56: {
     			switch (this.context.getState()) {
     			
     			case 30: {

     				this.hero.releaseDown();
     			}
     				break;
     			}
     			break;

     		}
     		// 上
     		case -1:
     		case 50: {
     			switch (this.context.getState()) {
     			
     			case 30:
     			
     					this.hero.releaseUp();
     				
     				break;
     			}
     			break;
     		}

     		}

     		return false;
     	}	
    
    
    
    
    ////////////////////////////////////////////////////////////
    ///查看单位
    ////////////////////////////////////////////////////////////
    
    public final Unit getUnit(final int index) {
        // Throws for an index outside the three slots.
        if (this.units[index] != null) {
            return this.units[index];
        }
        return null;
    }
    /////////////////////////////////////////////////////////////
    ///设置单位
    /////////////////////////////////////////////////////////////
    
    public final void setUnit(final Unit unit, final int index) {
        // Writes nothing if units has not been allocated yet.
        if (this.units != null) {
            this.units[index] = unit;
        }
    }
    
    //获取地图音乐
    public final int getMapMusicId() {
        // Map ids are mapped to music ids in groups; for example, map 9 gives 101. Any id not
        // listed returns 0.
        switch (this.map.getMapId()) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6: {
            return 100;
        }
        case 7:
        case 8:
        case 9:
        case 10: {
            return 101;
        }
        case 11:
        case 12:
        case 13:
        case 14: {
            return 102;
        }
        case 15: {
            return 104;
        }
        case 16:
        case 17:
        case 18: {
            return 103;
        }
        case 19:
        case 20:
        case 21:
        case 22: {
            return 105;
        }
        case 23:
        case 24:
        case 25:
        case 26: {
            return 106;
        }
        case 27:
        case 28: {
            return 107;
        }
        case 29: {
            return 108;
        }
        default: {
            return 0;
        }
        }
    }
    
    
 //////////////////////////////////////////////////////////////////////////////
 ////重新加载地图
 //////////////////////////////////////////////////////////////////////////////
    public final void onEnter() {
        // Rebuilds everything onExit released and reloads the current map at the hero's position,
        // in the same order as a map switch.
        this.loadUiImages();
        this.hero.loadImages();
        this.map.setViewSize(this.context.screenWidth, this.context.screenHeight);
        this.map.load(this.map.getMapId(), this.hero.getX(), this.hero.getY());
        this.loadMonsters();
        this.loadTraps();
        this.loadNumberImages();
        // After the rebuild, the monster touched before the battle is at the same index in the new
        // array. It is made inactive and its timer started, so it cannot re-trigger a battle until
        // the timer expires.
        if (this.selectedMonster != -1) {
            this.monsters[this.selectedMonster].setActive(false);
            this.monsterTimers[this.selectedMonster].start(true);
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    ///退出战场
    ///////////////////////////////////////////////////////////////////////////
    public final void onExit() {
        // Pet images are loaded into the HUD before the map's own resources are dropped.
        this.context.getHudPanel().loadPetImages();
        this.map.release();
        this.hero.releaseImages();
        this.exitIcon = null;
        this.missionBanner = null;
        this.monsters = null;
        this.trapAreas = null;
        this.traps = null;
        this.numberImages = null;
    }

    public final Unit[] getUnits() {
        // Returns the live array, so changes through it affect this screen.
        return this.units;
    }

    // The story steps call these as a quest is reported done ("完成任务 ..."): the held quest is
    // dropped, so the next one can be accepted.
    public final void abandonTask() { this.context.getTaskPanel().abandonTask(); }
    // Called on a map change, after loadMonsters: it drops the talk target; disabling the new map's
    // monsters there would keep them away for good, since nothing starts their timers.
    public final void close() { this.setTargetMonster(-1); }
    // The save stores the hero's tile as x, then y (SaveSlotPanel meta[1], meta[2]).
    public final boolean setSpawn(WorldMap m, int exitIndex, int mapId, int column, int row) { return this.enterMapAt(m, exitIndex, mapId, row, column); }
    
  
}
