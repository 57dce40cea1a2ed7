/*
 * Abstract base for a game unit that combines map movement, sprite animation and battle state.
 * Stats live in BoundedCounter bars and an attributes array; attack derives damage from them, adds
 * elementBonus by camp and passes the sum through applyBuffs. Position is kept twice, as
 * pixelX/pixelY and mapX/mapY, with the axes crossed between the pairs. The advancing and
 * retreating flags set by startAdvance, startRetreat, stop and reset decide what advanceMovement
 * and updateSprite do on each call. prepareAction allocates the overlay, offset, slots and marks
 * that layoutSlots, getMark and setMark use, and releaseResources drops them until the next
 * prepareAction.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public abstract class Unit {
    protected int kind = 0;

    /**
     * -1 unless the two-argument constructor sets it; only modes 0, 1 and 2 get an overlay
     * placement in prepareAction and layoutSlots.
     */
    private byte mode = -1;

    protected String name = null;

    protected AnimatedSprite sprite = null;

    /**
     * Drives regenerate: its first call starts the countdown, and later calls act once it has
     * expired.
     */
    private CountdownTimer timer = new CountdownTimer();

    protected int pixelY = 0;

    protected int pixelX = 0;

    protected int mapX = 0;

    protected int mapY = 0;

    private boolean idle = false;

    private boolean advancing = false;

    private boolean retreating = false;

    private boolean halted = false;

    protected int speed = 0;

    protected int level = 0;

    protected BoundedCounter exp = null;

    /**
     * Compared with the other unit's camp in elementBonus; the default -1 matches no bonus case,
     * so it yields 0.
     */
    protected int camp = -1;

    protected int[] levels = null;

    protected BoundedCounter money = null;

    protected BoundedCounter healthBar = null;

    protected BoundedCounter energyBar = null;

    /**
     * attack reads indices 4, 5 and 8, so the array needs at least nine entries before a unit
     * fights.
     */
    protected int[] attributes = null;

    protected int rank = -1;

    protected int grade = -1;

    protected boolean active = false;

    /**
     * Three groups of five four-value rows; every row in group g sums to 8 + 2g, for example {7,
     * 1, 1, 1} in group 1 sums to 10.
     */
    protected static final int[][][] statTable = { { { 5, 1, 1, 1 }, { 3, 1, 1, 3 }, { 3, 1, 3, 1 }, { 1, 1, 1, 5 }, { 2, 2, 2, 2 } }, { { 7, 1, 1, 1 }, { 4, 1, 1, 4 }, { 4, 1, 4, 1 }, { 1, 1, 1, 7 }, { 3, 2, 2, 3 } }, { { 9, 1, 1, 1 }, { 5, 1, 1, 5 }, { 5, 1, 5, 1 }, { 1, 1, 1, 9 }, { 4, 2, 2, 4 } } };

    /**
     * Returns the shared static array itself, so writes through it change the table for every
     * unit.
     */
    public static int[][][] getStatTable() {
        return statTable;
    }

    public ActionAnimation animation = null;

    /**
     * Holds Skill entries; getNextStep reads their slot fields and releaseResources clears their
     * effects.
     */
    public Backpack skills = null;

    /**
     * Holds int[] entries; applyBuffs matches on index 0 and reads its rate from index 5.
     */
    public Backpack buffs = null;

    public AnimatedSprite overlay = null;

    public int step = 0;

    private int[] slots = new int[3];  // saved with the hero, so it exists before the first battle

    private byte variant;

    /**
     * Set by prepareAction only while null and kept across later actions until releaseResources
     * nulls it.
     */
    private int[] offset;

    /**
     * Two entries, -1 until setMark writes them; elementBonus divides marks[0] by 15.
     */
    private int[] marks = null;

    public int lastDamage = -100;


    public byte facing = 0;


    public byte turnPhase = 0;


    public byte attackState = 0;


    public byte moveState = 0;

    public byte lockTimer = 0;


    public byte fleeState = 0;


    public byte statusFlag = 0;

    public boolean alive;

    public boolean visible = true;

    public boolean locked;


    public byte shotCount = 0;


    public byte skipCount = 0;


    public byte dodgeTier = 0;


    public byte cooldown = 0;


    public byte buffTier = 0;


    public byte critFlag = 0;


    public byte poisoned = 0;


    public byte asleep = 0;
    
    public Unit(){}

    public Unit(byte mode, int kind) {
        this.kind = kind;
        this.mode = mode;
    }

    public static final Unit createUnit(int id, int level){

        return new PlayerCharacter((byte) 0,0);
    }

    /**
     * Resets per-action state and positions the overlay over battle.focus. offset, slots and marks
     * are allocated only when null, so an offset from an earlier action is kept. Sets active to
     * true at the end.
     */
    public void prepareAction(byte action, int slot, byte side, Battle battle) {
        Unit unit = this;
        // variant picks the overlay frame and position below and is kept for later layoutSlots
        // calls.
        unit.variant = side;

        // The overlay image is loaded only the first time; if createImage throws, the error is
        // only printed, overlay stays null and the next line throws NullPointerException.
        if (unit.overlay == null) {
            try {
                unit.overlay = new AnimatedSprite(Image.createImage("/ActionRes/toubiao.png"), 3, 1, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        unit.overlay.setFrameIndex(side);
        // Offsets are only set while offset is null: action 0 takes SizeTable.sizes, action 1 adds
        // 40 to x and -60 (side 1) or +65 (side 2) to y and leaves side 0 with none, action 2
        // builds on LayoutConstants.frameSize, and other actions set nothing.
        switch (action) {
            case 0:
                if(unit.offset == null) {
                    unit.offset = new int[]{SizeTable.sizes[0],SizeTable.sizes[1]};
                }
                break;
            case 1:
                if(unit.offset == null) {
                    if (side == 1) {
                        unit.offset = new int[]{SizeTable.sizes[0]+40,SizeTable.sizes[1]-60};
                    }
                    else if (side == 2) {
                        unit.offset = new int[]{SizeTable.sizes[0]+40,SizeTable.sizes[1]+65};
                    }
                }
                break;
            case 2:
                    if (unit.offset == null) {
                        // Boss kinds take the side-1 offset whatever side is passed.
                        if (isBoss(kind)) {
                            unit.offset = new int[]{LayoutConstants.frameSize[0] + 40, LayoutConstants.frameSize[1] + 60};
                        } else if (side == 0) {
                            unit.offset = new int[]{LayoutConstants.frameSize[0], LayoutConstants.frameSize[1]};
                        } else if (side == 1) {
                            unit.offset = new int[]{LayoutConstants.frameSize[0] + 40, LayoutConstants.frameSize[1] + 60};
                        } else if (side == 2) {
                            // Adds 120 to y, twice the 60 that side 1 adds.
                            unit.offset = new int[]{LayoutConstants.frameSize[0], LayoutConstants.frameSize[1] + 120};


                        } else {
                            unit.offset = null;
                        }
                    }
                    break;
            default:
                break;
            }

        // Reallocated here after releaseResources nulls it, and reset to {0, 1, 0} on every
        // action; layoutSlots then counts slots[2] up from 0.
        if (unit.slots == null) {
            unit.slots = new int[3];
        }
        unit.slots[0] = 0;
        unit.slots[1] = 1;
        unit.slots[2] = 0;

        // Modes 0 and 1 use frame 0 for variant 0 and frame 1 for variants 1 and 2, 9 px above the
        // focus; mode 2 always uses frame 2, 1 px above; other modes keep the side frame set above
        // and the old position.
        if (unit.mode == 0 || unit.mode == 1) {
            switch (unit.variant) {
                case 0:
                    unit.overlay.setFrameIndex(0);
                    unit.overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 9);
                    break;
                case 1:
                    unit.overlay.setFrameIndex(1);
                    unit.overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 9);
                    break;
                case 2:
                    unit.overlay.setFrameIndex(1);
                    unit.overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 9);
                    break;
                default:
                    break;
            }
        }

        else if (unit.mode == 2) {
            switch (unit.variant) {
                case 0:
                    unit.overlay.setFrameIndex(2);
                    unit.overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 1);
                    break;
                case 1:
                    unit.overlay.setFrameIndex(2);
                    unit.overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 1);
                    break;
                case 2:
                    unit.overlay.setFrameIndex(2);
                    unit.overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 1);
                    break;
                default:
                    break;
            }
        }

        unit.skipCount = 0;
        unit.shotCount = 0;
        unit.step = 0;
        unit.attackState = 0;
        // Filled with -1 only when first allocated, so values written by setMark survive into
        // later actions.
        if (unit.marks == null) {
            unit.marks = new int[2];
            unit.marks[0] = -1;
            unit.marks[1] = -1;
        }

        unit.active = true;
    }

    public final int getKind() {
        return kind;
    }

    public final String getName() {
        return name;
    }

    public final int getLevel() {
        return this.level;
    }

    /**
     * setAge and advanceAge act on level, the same field setLevel writes and getLevel reads.
     */
    public void setAge(int age) {
        this.level = age;
    }

    public void advanceAge() {
        this.level++;
    }

    public final BoundedCounter getExp() {
        return exp;
    }

    public final int getStep() {
        return speed;
    }

    public final void setSpeed(int hp) {
        speed = hp;
    }

    public final BoundedCounter getHealthBar() {
        return healthBar;
    }

    public final BoundedCounter getEnergyBar() {
        return energyBar;
    }

    /**
     * Adds first, then clamps to the max: a value of 90 of 100 healed by 25 ends at 100.
     */
    public final void heal(int amount) {
        healthBar.setValue(healthBar.getValue() + amount);
        if (healthBar.getValue() > healthBar.getMax()) {
            healthBar.setValue(healthBar.getMax());
        }
    }

    /**
     * Same add-then-clamp as heal, on the energy bar.
     */
    public final void restoreEnergy(int amount) {
        energyBar.setValue(energyBar.getValue() + amount);
        if (energyBar.getValue() > energyBar.getMax()) {
            energyBar.setValue(energyBar.getMax());
        }
    }

    public final AnimatedSprite getSprite() {
        return sprite;
    }

    public final void setSprite(AnimatedSprite sprite) {
        this.sprite = sprite;
    }

    public final int getRank() {
        return rank;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final int getAttribute(int index) {
        return attributes[index];
    }

    public void setAttribute(int index, int value) {
        attributes[index] = value;
    }

    public final int[] getStats() {
        return attributes;
    }

    /**
     * Grid cells are 16 px: cell (3, 2) maps to pixel (48, 32). mapY and mapX receive the
     * pixel values, not the cell numbers.
     */
    public final void setTilePosition(int gridX, int gridY) {
        pixelX = gridX << 4;
        this.mapY = pixelX;
        pixelY = gridY << 4;
        mapX = pixelY;
    }

    public final int getPixelY() {
        return pixelY;
    }

    public final void setPixelY(int y) {
        pixelY = y;
    }

    public final int getPixelX() {
        return pixelX;
    }

    public final void setPixelX(int x) {
        pixelX = x;
    }

    public final int getX() {
        return mapX;
    }

    public final void setX(int x) {
        mapX = x;
    }

    public final int getY() {
        return mapY;
    }

    public final void setY(int y) {
        mapY = y;
    }

    /**
     * Linear scan from Integer.MIN_VALUE: {3, 7, 5} gives 7, an empty array gives
     * Integer.MIN_VALUE, and a null levels array throws.
     */
    public final int getMaxLevel() {
        int[] levelArray = levels;
        int mx = 0x80000000;
        int i = 0;

        while (i < levelArray.length) {
            int level = levelArray[i];
            if (level > mx) {
                mx = level;
            }
            i++;
        }
        return mx;
    }

    public final int getCamp() {
        return camp;
    }

    public final int[] getLevels() {
        return levels;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean acted) {
        this.active = acted;
    }

    public final int getGrade() {
        return grade;
    }

    public final byte getMode() {
        return mode;
    }

    /**
     * skills is used without a null check, so initActionQueue has to run first.
     */
    public void enqueueAction(int actionId, byte effectId, byte frameCount) {
        Skill skill = new Skill(actionId, effectId,frameCount);
        skills.add(skill);
    }

    /**
     * Animates only while moving; kind 41 is held on its reset frame instead of cycling.
     */
    public final void updateSprite() {
        if (advancing || retreating) {
            if (kind == 41) {
                sprite.resetFrame();
                return;
            }
            sprite.advanceFrame();
        }
    }

    /**
     * Each call moves 4 px: advancing adds to pixelX and retreating subtracts from pixelY, so ten
     * advancing calls move 40 px.
     */
    public final void advanceMovement(int dummy) {
        if (advancing) {
            pixelX += 4;
            return;
        }

        else if (retreating) {
            pixelY -= 4;
        }
    }

    /**
     * Advancing and retreating exclude each other: each start method clears the other flags, while
     * the cancel methods clear only their own.
     */
    public final void startAdvance() {
        advancing = true;
        idle = false;
        retreating = false;
        halted = false;
    }

    public final void cancelAdvance() {
        advancing = false;
    }

    public final void startRetreat() {
        retreating = true;
        idle = false;
        advancing = false;
        halted = false;
    }

    public final void cancelRetreat() {
        retreating = false;
    }

    public final byte getVariant() {
        return variant;
    }

    public final int[] getSlots() {
        return slots;
    }

    public final int[] getOffset() {
        return offset;
    }

    public final void setSlot(int index, int value) {
        slots[index] = value;
    }

    public final int getMark(int index) {
        return marks[index];
    }

    public final void setMark(int value, int index) {
        marks[index] = value;
    }

    /**
     * Damage is this unit's attributes[4] (doubled on a critical) minus the argument's
     * attributes[5], plus a randomInt(0,6) roll and elementBonus of the argument's camp, then
     * scaled by applyBuffs: 30 - 10 + 3 + 0 gives 23, or 53 on a critical.
     */
    public final int attack(Unit attacker) {
        // A critical needs a draw from randomInt(0,100000) of at most 2000 + attributes[8]; it
        // also sets the static Battle.battleFlag and the argument's critFlag.
        if (NumberUtil.randomInt(0,100000) <= 2000+attributes[8]) {
            Battle.battleFlag=1;
            attacker.critFlag=1;
            return applyBuffs(attributes[4]*2 - attacker.attributes[5] + NumberUtil.randomInt(0,6) + elementBonus(attacker.camp));
        }
        return applyBuffs(attributes[4] - attacker.attributes[5] + NumberUtil.randomInt(0,6) + elementBonus(attacker.camp));
    }

    /**
     * i is the other unit's camp: this unit's camp (i + 4) % 5 gains marks[0] / 15, camp (i + 1) %
     * 5 loses it, and any other pairing, an equal camp or a camp outside 0 to 4 returns 0.
     * marks[0] = 45 gives 3, and the initial -1 gives 0 by integer division.
     */
    private int elementBonus(int i){
        int j=0;

        switch (i){
            case 0:
                if (camp == i) {
                    System.out.println("双方无生克");
                }

                else if (camp == 4) {

                    System.out.println(" 攻击者克被攻击者");
                    j+=marks[0]/15;
                    return j;
                }

                else if (camp == 1) {
                    j-=marks[0]/15;
                    System.out.println("被攻击者克攻击者");
                    return j;
                }
                break;

            case 1:
                if (camp == i) {
                    System.out.println("双方无生克");
                }
                else if (camp == 0) {
                    System.out.println(" 攻击者克被攻击者");
                    j+=marks[0]/15;
                    return j;
                }
                else if (camp == 2) {
                    j-=marks[0]/15;
                    System.out.println("被攻击者克攻击者");
                    return j;
                }
                break;

            case 2:
                if (camp == i) {
                    System.out.println("双方无生克");
                }
                else if (camp == 1) {
                    System.out.println(" 攻击者克被攻击者");
                    j+=marks[0]/15;
                    return j;
                }
                else if (camp == 3) {
                    j-=marks[0]/15;
                    System.out.println("被攻击者克攻击者");
                    return j;
                }
                break;

            case 3:
                if (camp == i) {
                    System.out.println("双方无生克");
                }
                else if (camp == 2) {
                    System.out.println(" 攻击者克被攻击者");
                    j+=marks[0]/15;
                    return j;
                }
                else if (camp == 4) {
                    j-=marks[0]/15;
                    System.out.println("被攻击者克攻击者");
                    return j;
                }
                break;
            case 4:
                if (camp == i) {
                    System.out.println("双方无生克");
                }
                else if (camp == 3) {
                    System.out.println(" 攻击者克被攻击者");
                    j+=marks[0]/15;
                    return j;
                }
                else if (camp == 0) {
                    j-=marks[0]/15;
                    System.out.println("被攻击者克攻击者");
                    return j;
                }
                break;
        }
        return 0;
    }

    public final void initActionQueue() {
        if (skills == null) {
            skills = new Backpack();
        }
    }

    /**
     * Returns true only on the call that creates the list; later calls keep it and return false.
     */
    public final boolean initBuffs() {
        if (buffs == null) {
            buffs = new Backpack();
            return true;
        }
        return false;
    }

    /**
     * Repeats prepareAction's overlay placement for the stored mode and variant, then keeps
     * slots[1] and counts slots[2] up, so {0, 1, 0} becomes {0, 1, 1}. Needs overlay and slots
     * from prepareAction and always returns true.
     */
    public final boolean layoutSlots(Battle battle) {
        if (mode == 0 || mode == 1) {
            switch (variant) {
                case 0:
                    overlay.setFrameIndex(0);
                    overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 9);
                    break;
                case 1:
                    overlay.setFrameIndex(1);
                    overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 9);
                    break;
                case 2:
                    overlay.setFrameIndex(1);
                    overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 9);
                    break;
                default:
                    break;
            }
        }

        else if (mode == 2) {
            overlay.setFrameIndex(2);
            switch (variant) {
                case 0:
                    overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 1);
                    break;
                case 1:
                    overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 1);
                    break;
                case 2:
                    overlay.setPosition(battle.focus.getPosition()[0], battle.focus.getPosition()[1] - 1);
                    break;
                default:
                    break;
            }
        }

        slots[0] = 0;
        slots[1] = slots[1];
        slots[2] = slots[2] + 1;

        return true;
    }

    /**
     * The animation's third argument is 1 for mode 1 or kind 71 and 0 otherwise.
     */
    public final void createNameplate(String text, Image[] images) {
        ActionAnimation animation;
        if (this.animation == null) {
            animation = new ActionAnimation(kind, text, (byte)(mode == 1 || kind == 71 ? 1 : 0),
                                            (byte)1, null);
        } else {
            // A second call clears an existing animation rather than keeping it.
            animation = null;
        }
        this.animation = animation;
    }

    /**
     * Drops the per-action arrays and overlay so the next prepareAction rebuilds them; skills
     * itself is kept and only each skill's effect is cleared. getMark, setMark and layoutSlots
     * throw until then.
     */
    public final void releaseResources() {
        offset = null;
        slots = null;
        marks = null;

        overlay = null;
        if (skills == null) {
            return;
        }

        for (int j = 0; j < skills.size(); j++) {
            Skill s = (Skill)skills.findNode(j).value;
            if (s.effect != null) {
                s.effect = null;
            }
        }
    }

    /**
     * Scans buffs in order and uses only the first entry whose id is 110 to 114, scaling i by
     * NumberUtil.applyRate with that entry's index 5; with no buffs or no match, i comes back
     * unchanged.
     */
    private int applyBuffs(int i){
        int j = 0;
        int k = i;

        if (buffs != null) {
            while (j < buffs.size()) {
                if ((((int[])buffs.findNode(j).value)[0] == 110)||
                        (((int[])buffs.findNode(j).value)[0] == 111)||
                        (((int[])buffs.findNode(j).value)[0] == 112)||
                        (((int[])buffs.findNode(j).value)[0] == 113)||
                        (((int[])buffs.findNode(j).value)[0] == 114)) {
                    k = NumberUtil.applyRate(i, ((int[])buffs.findNode(j).value)[5]);
                    break;
                }

                j+=1 ;
            }
        }
        return k;
    }

    /**
     * Returns 0 with no skill list or a single skill; otherwise, when contains(size - 1) holds, it
     * is the slot of the second-to-last skill plus one, wrapping 4 to 0, so slot 1 gives 2 and
     * slot 3 gives 0.
     */
    public final byte getNextStep() {
        byte b = 0;
        if (skills != null) {
            if (skills.size() == 1) {
                return b;
            }
            else if (skills.contains(skills.size() - 1)) {
                if ((b = (byte)(((Skill)skills.
                                findNode(skills.size() - 2).value).slot + 1)) == 4) {
                    b = 0;
                }
            }
        }
        else {
            return b;
        }
        return b;
    }

     /**
      * The first call only starts the timer for 10000; each later call that finds it running and
      * expired adds a hundredth of each bar's max, so a max of 250 gains 2 and any max under 100
      * gains 0.
      */
     public final void regenerate() {
        if (timer.isRunning()) {
            if (timer.isExpired()) {
                healthBar.add(healthBar.getMax() / 100);
                energyBar.add(energyBar.getMax() / 100);
            }

        }
        else {
            timer.startFor(10000);
        }
    }

    /**
     * True only for the sixteen kind values listed, including 30 to 34.
     */
    public static boolean isBoss(int kind){
        if (kind != 4 && kind != 9 && kind != 14 && kind != 19 && kind != 24 && kind != 29 && kind != 35 && kind != 40 && kind != 30 && kind != 31 && kind != 32 && kind != 33 && kind != 34 && kind != 63 && kind != 45 && kind != 44) {
            return false;
        }
        return true;
    }

    public final void setLevel(int level) { this.level = level; }

    /**
     * Writes the value directly, without the clamp to max that heal applies.
     */
    public final void setHp(int hp) {
        healthBar.setValue(hp);
    }

    public final void setMp(int mp) {
        energyBar.setValue(mp);
    }

    /**
     * IntroScene shows its actor (setActive) for as long as it counts as moving through the
     * scene, and plays the smoke while it is hidden.
     */
    public final boolean isMoving() {
        return active;
    }

    /**
     * Sends the unit off: it retreats by advanceMovement until the scene stops it.
     */
    public final void hide() {
        startRetreat();
    }

    /**
     * Puts the screen position back on the map position (the pairing setTilePosition uses) and
     * starts the unit advancing.
     */
    public final void reset() {
        pixelX = mapY;
        pixelY = mapX;
        startAdvance();
    }

    /**
     * Clears both movement flags, so advanceMovement and updateSprite do nothing until a start
     * method runs again.
     */
    public final void stop() {
        advancing = false;
        retreating = false;
        halted = true;
    }

    /**
     * The unit has left the screen: it stops and is no longer drawn or updated.
     */
    public final void prepareDrop() {
        stop();
        active = false;
    }
}
