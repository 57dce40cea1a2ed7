package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Turn-based battle of panel slot 8. Every unit runs along the turn track at its speed
 * (attributes[6] / 100 px a frame); whoever reaches the end acts. The hero and the battle pets get
 * the command menu, the enemies act on their own. Modes: 1 entering, 2 track running, 3 command
 * menu, 4 enemy target, 5 own-side target, 6 action playing, 7 result shown, 8 skill menu (slot 6),
 * 9 item menu (slot 2), 10 won, 11 lost, 12 leaving.
 */
public final class Battle extends Scene {

    /**
     * The next update turns a 1 here into six frames of screen shake and sets it back to 0.
     */
    public static int wideRangeFlag = 0;
    /**
     * Set by onCriticalHit and spent by refreshAfterCritical once a normal hit's damage is dealt.
     */
    public static int battleFlag = 0;
    /**
     * Frames of shake left. Render shifts the scene 4 px right on odd values, so a 6 gives three
     * shifted frames out of the next six.
     */
    private static int shake = 0;

    public Unit[] playerUnits = null;
    public Unit[] enemyUnits = null;
    public int mode = 0;
    /**
     * An index into the side being aimed at: enemies in mode 4, the party in mode 5. It is -1 only
     * while an enemy search starts.
     */
    public int targetIndex = 0;
    public int activeMember = 0;
    public int costPaid = 0;
    public byte actionState = 0;
    public boolean skillChosen = false;
    // The turn track: units' head icons start at its position, its width is the track length.
    public AnimatedSprite focus = null;
    public AnimatedSprite timeline = null;
    public ActionAnimation statusEffect = null;
    public ActionAnimation buffEffect = null;
    // Defence (attributes[5]) and speed (attributes[6]) at battle start, by variant; statuses
    // that change them are undone from these.
    public int[] playerBuffValues = new int[3];
    public int[] enemyBuffValues = new int[3];
    public int[] playerDebuffValues = new int[3];
    public int[] enemyDebuffValues = new int[3];

    private SelectionMenu menu = null;
    private AnimatedSprite hand = null;
    private Unit actor = null;
    private Unit target = null;
    private Skill skill = null;
    private Skill pendingSkill = null;
    private GameObject item = null;
    /**
     * In mode 6 this is the action step (0 the caster's action, 1 the skill effect). In mode 12 it
     * holds the result passed to end.
     */
    private int phase = 0;
    /**
     * In mode 1 this counts up past 20. In mode 7 it counts down from 24, and the result numbers
     * rise by 24 - timer px.
     */
    private int timer = 0;
    private boolean canFlee = false;
    /**
     * Health of all six places at the start of the current turn, numbered as in unitAt. showResult
     * turns the difference into lastDamage.
     */
    private int[] hpBefore = new int[6];
    private String[] result = null;
    /**
     * Only one monster can be caught per victory.
     */
    private boolean caught = false;
    private int moneyRate = 1;
    private int expRate = 1;

    public Battle(PanelManagerScreen context) {
        super(context);
    }

    /**
     * Overloaded with setMode(int). A byte argument lands here and switches the mode; an int
     * argument grants a reward instead.
     */
    public final void setMode(byte mode) {
        this.mode = mode;
        this.timer = 0;
    }

    /**
     * The bought rewards: 0 turns double money on, 1 double experience (SMS shop, save slots).
     */
    public final void setMode(int reward) {
        // Any value other than 0 doubles experience. Rates only go from 1 to 2 and nothing here
        // sets them back.
        if (reward == 0) {
            this.moneyRate = 2;
        }
        else {
            this.expRate = 2;
        }
    }

    public final int getMoneyRate() {
        return this.moneyRate;
    }

    public final int getExpRate() {
        return this.expRate;
    }

    /**
     * unitTypes holds up to three enemy types and, at [3], how many of them fight; -1 leaves a
     * place empty.
     */
    public final void setValues(int[] unitTypes, Image mapPreview) {
        // Story battles switch to state 60 before they get here, field battles after: only the
        // latter can be fled.
        this.canFlee = this.x.getState() != 60;
        // This must run first, because enterUnit reads the track length from the timeline made in
        // onEnter.
        this.onEnter();
        this.background = mapPreview;
        // Both sides are built before they are published, since render may run meanwhile.
        Unit[] party = new Unit[3];
        Unit[] enemies = new Unit[3];
        party[0] = this.x.getPlayer();
        PetScreen pets = this.x.getPetScreen();
        for (int i = 0; i < 2; ++i) {
            // battleSlots hold indexes into pets, and -1 marks an empty place.
            party[i + 1] = pets.battleSlots[i] != -1 ? pets.pets[pets.battleSlots[i]] : null;
            this.x.getNpcManager().setUnit(party[i + 1], i + 1);
        }
        // Enemies keep their place index, so a -1 type leaves a gap rather than shifting the
        // others.
        for (int i = 0; i < unitTypes[3] && i < 3; ++i) {
            if (unitTypes[i] != -1) {
                Monster monster = new Monster((byte)2, unitTypes[i]);
                monster.createNameplate(".md", null);
                monster.spawn((byte)i, this.x.getPlayer().getLevel(), this);
                enemies[i] = monster;
            }
        }
        for (int i = 0; i < 3; ++i) {
            if (party[i] != null) {
                party[i].prepareAction(i == 0 ? (byte)0 : (byte)1, i, (byte)i, this);
                // These are taken before enterUnit and before any status has touched defence or
                // speed.
                this.playerBuffValues[i] = party[i].getAttribute(5);
                this.playerDebuffValues[i] = party[i].getAttribute(6);
                this.enterUnit(party[i]);
            }
            if (enemies[i] != null) {
                this.enemyBuffValues[i] = enemies[i].getAttribute(5);
                this.enemyDebuffValues[i] = enemies[i].getAttribute(6);
                this.enterUnit(enemies[i]);
            }
        }
        // enemyUnits is set before playerUnits. Update and render test only playerUnits, so once
        // they see it, both sides are in place.
        this.enemyUnits = enemies;
        this.playerUnits = party;
        this.activeMember = 0;
        this.targetIndex = 0;
        this.actor = null;
        this.pendingSkill = null;
        this.item = null;
        this.x.getHudPanel().loadPetImages();
        this.x.getHudPanel().selectPet(2);
        this.x.getHudPanel().selectPet(1);
    }

    private void enterUnit(Unit u) {
        // A unit that enters at or below minimum health starts fallen, in action 5, and takes no
        // turns.
        u.alive = u.getHealthBar().getValue() > u.getHealthBar().getMin();
        u.visible = true;
        u.buffs = null;
        Battle.clearStatus(u);
        u.lastDamage = 0;
        u.animation.loop = 1;
        u.animation.startAction(u.alive ? 0 : 5);
        // A random head start keeps the units from all reaching the end together.
        u.setSlot(0, NumberUtil.randomInt(0, (this.timeline.getLength() >> 1) + 1));
    }

    public final void onEnter() {
        try {
            this.focus = new AnimatedSprite(Image.createImage("/ActionRes/Racetrack.png"));
            // The track is centred on the 240 px wide screen, 12 px from the top.
            this.focus.setPosition((240 - this.focus.getFrameWidth()) / 2, 12);
            this.timeline = this.focus;
            this.hand = new AnimatedSprite(Image.createImage("/ResOther/hand.png"), 1, 1, 0);
            // 攻击 技能 道具 逃跑
            this.menu = new SelectionMenu("/ActionRes/fightword.png", 4, this.hand, (byte)0);
            this.menu.setPosition(124, 40);
        }
        catch (IOException e) {
            System.out.println("战斗资源加载失败" + e);
        }
        this.buffEffect = new ActionAnimation(131, ".sd", (byte)0, (byte)0, null);
        this.buffEffect.loop = 1;
        this.statusEffect = null;
    }

    public final void onExit() {
        this.background = null;
        this.focus = null;
        this.timeline = null;
        this.hand = null;
        this.menu = null;
        this.statusEffect = null;
        this.buffEffect = null;
        this.enemyUnits = null;
        this.playerUnits = null;
        System.gc();
    }

    private Unit unitAt(int i) {
        if (this.playerUnits == null || this.enemyUnits == null) {
            return null;
        }
        // Places 0-2 are the party and 3-5 the enemies; hpBefore uses the same numbering.
        return i < 3 ? this.playerUnits[i] : this.enemyUnits[i - 3];
    }

    public final void update() {
        if (this.playerUnits == null) {
            return;
        }
        long tick = this.x.tickCount;
        if (Battle.wideRangeFlag == 1) {
            Battle.shake = 6;
            Battle.wideRangeFlag = 0;
        }
        if (Battle.shake > 0) {
            --Battle.shake;
        }
        for (int i = 0; i < 6; ++i) {
            Unit u = this.unitAt(i);
            if (u != null) {
                // lockTimer counts down the hit flicker, and render hides the unit on odd values.
                if (u.lockTimer > 0) {
                    --u.lockTimer;
                }
                // The acting unit's own action is driven by reachFrame; the asleep and the fallen
                // hold still.
                if (u.alive && u.asleep == 0 && !(u == this.actor && this.mode == 6 && this.phase == 0)) {
                    u.animation.update(tick);
                }
            }
        }
        if (this.statusEffect != null) {
            this.statusEffect.update(tick);
        }
        if (this.buffEffect != null) {
            this.buffEffect.update(tick);
        }
        switch (this.mode) {
            case 1:
                // Counting from 0, the track starts on the 21st update.
                if (++this.timer > 20) {
                    this.mode = 2;
                }
                break;
            case 2:
                this.runTrack();
                break;
            case 6:
                this.runAction(tick);
                break;
            case 7:
                if (--this.timer <= 0) {
                    this.endTurn();
                }
                break;
            case 12:
                // phase holds the result that was given to leave.
                this.end(this.phase);
                break;
            case 8:
                this.x.getSkillManagePanel().update();
                // The skill menu has been closed through cancelSkill or confirmSkill.
                if (this.skillChosen) {
                    this.skillChosen = false;
                    this.x.getSkillManagePanel().onExit();
                    // Battle keys were off while the skill panel had them.
                    this.active = true;
                    if (this.pendingSkill == null) {
                        this.mode = 3;
                    }
                    else {
                        // Type 1 skills aim at the own side.
                        this.chooseTarget(this.pendingSkill.getType() == 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void runTrack() {
        for (int i = 0; i < 6; ++i) {
            Unit u = this.unitAt(i);
            if (u != null && u.alive) {
                // This uses integer division: speed 250 moves 2 px a frame, and a speed under 100
                // never moves.
                u.setSlot(0, u.getSlots()[0] + u.getAttribute(6) / 100);
                // The head icon stops at the track end even when the unit overshoots it.
                u.overlay.setPosition(this.focus.getPosition()[0] + Math.min(u.getSlots()[0], this.timeline.getLength()), u.overlay.getPosition()[1]);
                if (u.getSlots()[0] >= this.timeline.getLength()) {
                    // Only one unit starts a turn per frame. The party places are checked first,
                    // so on a tie the party acts before the enemies.
                    this.beginTurn(u);
                    return;
                }
            }
        }
    }

    private void beginTurn(Unit u) {
        this.actor = u;
        // Back to the start of the track; slots[2] counts the unit's turns for the statuses.
        u.layoutSlots(this);
        // Marks and hpBefore are reset before tickBuffs, so this turn's damage over time shows in
        // the result.
        this.clearMarks();
        this.tickBuffs(u);
        // Damage over time may have felled the unit.
        this.checkDeaths();
        // A fallen unit, or one with a 10 or 100 status, loses the turn. showResult still runs, so
        // endTurn follows as usual.
        if (!u.alive || this.hasStatus(10, u, (byte)0, u.buffs, (byte)0) || this.hasStatus(100, u, (byte)0, u.buffs, (byte)0)) {
            this.showResult();
            return;
        }
        Unit[] own = u.getMode() == 2 ? this.enemyUnits : this.playerUnits;
        // A confused unit hits one of its own side, unless it stands alone.
        if (this.hasStatus(75, u, (byte)0, u.buffs, (byte)0) && this.countAlive(own) > 1) {
            this.startAction(u, null, this.pickTarget(own, u));
            return;
        }
        if (u.getMode() == 2) {
            this.enemyTurn(u);
            return;
        }
        this.activeMember = u.getVariant();
        if (this.activeMember != 0) {
            this.x.getHudPanel().selectPet(this.activeMember);
        }
        this.menu.reset(0, 0);
        this.mode = 3;
    }

    private void enemyTurn(Unit u) {
        Skill s = null;
        // There is a 40% chance to try a skill, never while sealed (120). A random skill the unit
        // cannot pay for falls back to a normal attack.
        if (u.skills != null && u.skills.size() > 0 && NumberUtil.randomInt(0, 100) < 40 && !this.hasStatus(120, u, (byte)0, u.buffs, (byte)0)) {
            s = (Skill)u.skills.findNode(NumberUtil.randomInt(0, u.skills.size())).value;
            if (u.getEnergyBar().getValue() < s.getCost()) {
                s = null;
            }
        }
        if (s != null && s.getType() == 1) {
            // Own-side skills 50-54 and 131 are cast on the caster; the rest go to a random
            // standing member of its side.
            this.startAction(u, s, (s.getId() >= 50 && s.getId() <= 54) || s.getId() == 131 ? u : this.pickTarget(this.enemyUnits, null));
        }
        else {
            this.startAction(u, s, this.pickTarget(this.playerUnits, null));
        }
    }

    private Unit pickTarget(Unit[] side, Unit except) {
        // The search starts at a random place and goes round all three, so any standing unit can
        // be picked.
        int start = NumberUtil.randomInt(0, 3);
        for (int i = 0; i < 3; ++i) {
            Unit u = side[(start + i) % 3];
            if (u != null && u.alive && u != except) {
                return u;
            }
        }
        // If no other unit is standing, except itself is returned (null when none was given).
        return except;
    }

    private void clearMarks() {
        for (int i = 0; i < 6; ++i) {
            Unit u = this.unitAt(i);
            if (u != null) {
                // -1 in both mark slots means there is nothing to show.
                u.setMark(-1, 0);
                u.setMark(-1, 1);
                u.critFlag = 0;
                u.lastDamage = 0;
                this.hpBefore[i] = u.getHealthBar().getValue();
            }
        }
    }

    /**
     * Runs the unit's statuses for its new turn: damage over time, the delayed blast of 90-94,
     * and expiry after the entry's turns.
     */
    private void tickBuffs(Unit u) {
        if (u.buffs == null) {
            return;
        }
        // The loop runs backwards, so removing an entry does not skip the next one.
        for (int i = u.buffs.size() - 1; i >= 0; --i) {
            int[] entry = (int[])u.buffs.findNode(i).value;
            // Poison (30-34) deals entry[5] on every turn, including the turn it ends.
            if (entry[0] >= 30 && entry[0] <= 34) {
                u.heal(-entry[5]);
            }
            // entry[1] is the turn count when the status was laid on, and entry[2] how many turns
            // it lasts. Laid on at turn 3 for 2 turns, it ends at the start of turn 5.
            if (u.getSlots()[2] - entry[1] >= entry[2]) {
                if (entry[0] >= 90 && entry[0] <= 94) {
                    // id % 10 gives 0-4 for 90-94.
                    u.heal(-GameConfig.DAMAGE_LEVELS[entry[0] % 10]);
                }
                // The stat saved in entry[6] is restored before the entry goes.
                this.removeStatus(u, entry[0], entry[6]);
                u.buffs.remove(i);
            }
        }
        if (u.buffs.size() == 0) {
            u.buffs = null;
        }
        Battle.refreshStatus(u);
        // The shared buff animation is hidden once no unit carries a shown status.
        if (!this.hasActiveBuffs() && this.buffEffect != null) {
            this.buffEffect.shown = 0;
        }
    }

    private void startAction(Unit u, Skill s, Unit t) {
        this.actor = u;
        this.skill = s;
        this.target = t;
        this.costPaid = 0;
        this.actionState = 0;
        this.phase = 0;
        if (s != null) {
            s.loadEffect();
            // The animation for statuses 5-9 is built once and kept for the rest of the battle.
            if (s.getId() >= 5 && s.getId() <= 9 && this.statusEffect == null) {
                this.statusEffect = new ActionAnimation(5, ".sd", (byte)0, (byte)0, null);
                this.statusEffect.loop = 1;
            }
        }
        // action 1 attacks, 2 casts a skill or uses an item
        u.animation.startAction(s != null || this.item != null ? 2 : 1);
        this.mode = 6;
    }

    private void runAction(long tick) {
        ActionAnimation a = this.actor.animation;
        if (this.phase == 0) {
            // The blow, item or skill lands only after the caster's action reaches its last frame;
            // the caster then stands again.
            if (this.reachFrame(this.actor, tick, a.actions[a.actionIndex].length - 1, this.target, (byte)1)) {
                if (this.skill != null) {
                    this.skill.effect.startAction(0);
                    this.phase = 1;
                }
                else {
                    if (this.item != null) {
                        // The item is used up only when it took effect.
                        if (this.x.getInventory().applyItemToTarget(this.item, this.target)) {
                            this.x.getInventory().reduceStackCount(this.item, 1, 1);
                        }
                        this.item = null;
                    }
                    else {
                        this.hit(this.actor, this.target);
                    }
                    this.showResult();
                }
            }
        }
        else if (this.skill.effect.nextFrame(tick)) {
            // A range above 1 hits every standing unit of the side chosen by targetSide.
            if (this.skill.getRange() > 1) {
                this.hitAllTargets(this.actor, this.skill);
            }
            else if (this.hitTarget(this.actor, this.skill, this.target)) {
                Battle.showHitEffect(this.target, (byte)0);
            }
            // Every use counts towards the next level of a party member's skill.
            if (this.actor.getMode() != 2 && this.skill.tickCharge()) {
                // The next level is the following skill id, placed in the same slot.
                Skill next = new Skill(this.skill.getId() + 1, (byte)0, (byte)1);
                next.setSlot(this.skill.slot);
                next.placeIcon();
                for (int i = 0; i < this.actor.skills.size(); ++i) {
                    // The match is by identity, so only this skill object is swapped.
                    if (this.actor.skills.findNode(i).value == this.skill) {
                        this.actor.skills.replace(i, next);
                    }
                }
                this.x.getHudPanel().showMessage(next.getName() + " 升级了");
            }
            this.showResult();
        }
    }

    /**
     * A normal attack: evasion, then Unit.attack with its critical roll, then the target's
     * statuses.
     */
    private void hit(Unit a, Unit t) {
        // Dodge is rolled first. A target with a 10-14 status cannot dodge, then takes nothing and
        // shows -3 instead of -2.
        if (Battle.rollHit(t) == -1 || this.hasStatus(10, t, (byte)0, t.buffs, (byte)0)) {
            t.setMark(this.hasStatus(10, t, (byte)0, t.buffs, (byte)0) ? -3 : -2, 0);
            return;
        }
        int damage = a.attack(t);
        // At least 1 damage is always shown and dealt.
        t.setMark(damage < 1 ? 1 : damage, 0);
        // applyStatus returns true when a 131 status has already dealt reduced damage; otherwise
        // the full mark is taken here.
        if (!this.applyStatus(a, t, null, (byte)0, (byte)0)) {
            t.heal(-t.getMark(0));
        }
        // Any normal hit lifts a 100-104 status.
        this.hasStatus(100, t, (byte)1, t.buffs, (byte)0);
        Battle.refreshAfterCritical();
        Battle.showHitEffect(t, (byte)0);
    }

    private void showResult() {
        // Deaths are checked first, so a felled unit shows its fall with health clamped to
        // minimum.
        this.checkDeaths();
        for (int i = 0; i < 6; ++i) {
            Unit u = this.unitAt(i);
            if (u != null) {
                // The value is positive for healing and negative for damage.
                u.lastDamage = u.getHealthBar().getValue() - this.hpBefore[i];
            }
        }
        this.mode = 7;
        this.timer = 24;
    }

    private void endTurn() {
        this.checkDeaths();
        this.actor = null;
        this.skill = null;
        // Victory is checked first, so if both sides fall in one turn the battle is won.
        if (this.countAlive(this.enemyUnits) == 0) {
            this.win();
        }
        else if (this.countAlive(this.playerUnits) == 0) {
            this.result = new String[] { "战斗失败" };
            this.mode = 11;
        }
        else {
            this.mode = 2;
        }
    }

    private void checkDeaths() {
        for (int i = 0; i < 6; ++i) {
            Unit u = this.unitAt(i);
            if (u != null && u.alive && u.getHealthBar().getValue() <= u.getHealthBar().getMin()) {
                u.getHealthBar().setValue(u.getHealthBar().getMin());
                u.alive = false;
                // Statuses are undone before the list goes, restoring defence and speed.
                this.dropBuffs(u);
                Battle.clearStatus(u);
                u.animation.startAction(5);
            }
        }
    }

    private void dropBuffs(Unit u) {
        if (u.buffs != null) {
            for (int i = 0; i < u.buffs.size(); ++i) {
                this.removeStatus(u, ((int[])u.buffs.findNode(i).value)[0], ((int[])u.buffs.findNode(i).value)[6]);
            }
            u.buffs = null;
        }
    }

    /**
     * Experience and money come from each enemy's two ranges (NpcTable.npcStats columns 11-12 and
     * 9-10) times its level; each enemy may leave one item of each of its two NpcTable drop rows,
     * a boss always does.
     */
    private void win() {
        int exp = 0;
        int money = 0;
        StringBuffer found = new StringBuffer("获得");
        this.caught = false;
        PetScreen pets = this.x.getPetScreen();
        // Free pet room is checked once, before any catch.
        boolean room = false;
        for (int p = 0; p < pets.pets.length; ++p) {
            room |= pets.pets[p] == null;
        }
        for (int i = 0; i < 3; ++i) {
            Monster monster = (Monster)this.enemyUnits[i];
            if (monster != null) {
                // For example, enemies of values 5 at level 3 and 4 at level 2 give 15 + 8 = 23
                // experience, or 46 with expRate 2.
                exp += monster.getArmorLevel() * monster.getLevel();
                money += monster.getWeaponLevel() * monster.getLevel();
                // One roll on each drop row: equipment and medicine, then materials and plans.
                for (int k = 0; k < 2; ++k) {
                    int[] drops = k == 0 ? NpcTable.npcRelatedIds[monster.getKind()] : NpcTable.npcSkillIds[monster.getKind()];
                    // A boss drops from every non-empty row; other enemies drop at 30% per row.
                    if (drops.length > 0 && (Unit.isBoss(monster.getKind()) || NumberUtil.randomInt(0, 100) < 30)) {
                        int id = drops[NumberUtil.randomInt(0, drops.length)];
                        GameObject drop = GameObject.create(TileTable.tileTypes[id], id, 1);
                        this.x.getInventory().addItem(drop, this.x.getInventory().bags);
                        found.append(' ').append(drop.name);
                    }
                }
                // A fallen wild monster may be caught as a pet, at the drops' chance, while a pet
                // slot is free; the story hears of it as event 8.
                if (room && !this.caught && !Unit.isBoss(monster.getKind()) && NumberUtil.randomInt(0, 100) < 30) {
                    pets.addPet(new PetCreature((byte)1, monster.getKind()));
                    found.append(' ').append(NpcTable.npcNames[monster.getKind()][0]);
                    this.caught = true;
                }
            }
        }
        exp *= this.expRate;
        money *= this.moneyRate;
        for (int i = 0; i < 3; ++i) {
            // Every standing party member gets the full sum, and fallen ones get nothing.
            if (this.playerUnits[i] != null && this.playerUnits[i].alive) {
                this.x.getNpcManager().attack(this.playerUnits[i], exp);
            }
        }
        this.x.getInventory().addMoney(money);
        // found starts with two characters, so a length over 2 means something was added.
        // Otherwise the fourth line is null and render skips it.
        this.result = new String[] { "战斗胜利", "经验 +" + exp, "金钱 +" + money, found.length() > 2 ? found.toString() : null };
        this.mode = 10;
    }

    /**
     * Keys arrive on another thread, so the battle is left from update (mode 12).
     */
    private void leave(int result) {
        this.phase = result;
        this.mode = 12;
    }

    /**
     * result 1 won, 2 lost, 0 fled; the first two are told to the story, then a catch as event 8.
     */
    private void end(int result) {
        for (int i = 0; i < 3; ++i) {
            Unit u = this.playerUnits[i];
            if (u != null) {
                // Statuses are undone first, so the units leave with the defence and speed the
                // statuses saved.
                this.dropBuffs(u);
                Battle.clearStatus(u);
                // The fallen come back to the map with 1 health.
                if (u.getHealthBar().getValue() <= u.getHealthBar().getMin()) {
                    u.getHealthBar().setValue(u.getHealthBar().getMin() + 1);
                }
                u.animation.startAction(0);
                u.releaseResources();
            }
        }
        this.setActive(false);
        this.onExit();
        UiManager hud = this.x.getHudPanel();
        hud.reloadImages();
        hud.onEnter();
        hud.setActive(true);
        this.x.getNpcManager().onEnter();
        // State 30 is set before the story events, so the check below sees an event that changes
        // the state.
        this.x.setState(30);
        if (this.x.getSound().musicOn) {
            this.x.getSound().musicPlayer.playTrack(1);
        }
        // Fleeing (0) tells the story nothing.
        if (result != 0) {
            this.x.getStageController().dispatchEvent(result);
        }
        if (result == 1 && this.caught) {
            this.x.getStageController().dispatchEvent(8);
        }
        // Unless the story has moved on to a talk or a scene, the map fades in.
        if (this.x.getState() == 30) {
            hud.pendingRewards = true;
            hud.getTransition().start(this.x.canvas.snapshot());
            this.x.setState(115);
        }
    }

    private void runCommand(int command) {
        Unit u = this.playerUnits[this.activeMember];
        switch (command) {
            case 0:
                this.chooseTarget(false);
                break;
            case 1:
                // Sealed (120) members cannot open the skill list, and the turn stays on the menu.
                if (this.hasStatus(120, u, (byte)0, u.buffs, (byte)0)) {
                    this.x.getHudPanel().showMessage("被封印，无法施法");
                }
                else if (u.skills != null && u.skills.size() > 0) {
                    this.skillChosen = false;
                    this.pendingSkill = null;
                    this.x.getSkillManagePanel().onEnter();
                    this.x.getSkillManagePanel().setIndex(1);
                    u.skills.setSlot(0);
                    this.x.getSkillManagePanel().setActive(true);
                    this.active = false;
                    this.mode = 8;
                }
                break;
            case 2:
                InventoryScreen inventory = this.x.getInventory();
                inventory.onEnter();
                inventory.tabIndex = 1;
                inventory.setIndex(1);
                inventory.resetCursor();
                inventory.updatePosition();
                inventory.updateDescription();
                inventory.setActive(true);
                this.active = false;
                this.mode = 9;
                break;
            case 3:
                // Field battles can be fled with a 60% chance, and a failed try costs the turn. In
                // story battles only the message appears.
                if (this.canFlee && NumberUtil.randomInt(0, 100) < 60) {
                    this.x.getHudPanel().showMessage("逃跑成功");
                    this.leave(0);
                }
                else if (this.canFlee) {
                    this.x.getHudPanel().showMessage("逃跑失败");
                    this.showResult();
                }
                else {
                    this.x.getHudPanel().showMessage("无法逃跑");
                }
                break;
            default:
                break;
        }
    }

    private boolean reviving() {
        // Item type 77 and skills 70-74 may pick fallen party members.
        return (this.item != null && this.item.type == 77) || (this.pendingSkill != null && this.pendingSkill.getId() >= 70 && this.pendingSkill.getId() <= 74);
    }

    /**
     * Own-side targets start on the acting member, enemy targets on the first one standing; area
     * skills need no target.
     */
    private void chooseTarget(boolean ownSide) {
        this.mode = ownSide ? 5 : 4;
        // An enemy search starts at -1, so the first step lands on place 0.
        this.targetIndex = ownSide ? this.activeMember : -1;
        if (!ownSide) {
            this.moveTarget(1);
        }
        // Area skills go straight on, with targetIndex left as it is.
        if (this.pendingSkill != null && this.pendingSkill.getRange() > 1) {
            this.confirmTarget();
        }
    }

    private void moveTarget(int step) {
        Unit[] side = this.mode == 4 ? this.enemyUnits : this.playerUnits;
        for (int i = 0; i < 3; ++i) {
            // Adding 3 keeps the index non-negative: from 0, a step of -1 gives 2.
            this.targetIndex = (this.targetIndex + step + 3) % 3;
            // Fallen own members qualify only for a revive.
            if (side[this.targetIndex] != null && (side[this.targetIndex].alive || (this.mode == 5 && this.reviving()))) {
                return;
            }
        }
    }

    private void confirmTarget() {
        Unit t = (this.mode == 4 ? this.enemyUnits : this.playerUnits)[this.targetIndex];
        Skill s = this.pendingSkill;
        // pendingSkill is cleared here, while item stays set for runAction to use.
        this.pendingSkill = null;
        this.startAction(this.playerUnits[this.activeMember], s, t);
    }

    public final boolean handleKeyPress(int key) {
        // Keys count only while the battle holds them and the game is in battle state 60.
        if (!this.active || this.x.getState() != 60 || this.playerUnits == null) {
            return false;
        }
        // 53 is number key 5. In the checks below, 50/56 are keys 2/8 and 52/54 are keys 4/6.
        boolean confirm = key == -5 || key == -6 || key == 53;
        switch (this.mode) {
            case 3:
                if (key == -1 || key == 50) {
                    this.menu.update();
                }
                else if (key == -2 || key == 56) {
                    this.menu.advanceFrame();
                }
                else if (confirm) {
                    this.runCommand(this.menu.getTrack().getFrameIndex());
                }
                break;
            case 4:
            case 5:
                if (key == -1 || key == -3 || key == 50 || key == 52) {
                    this.moveTarget(-1);
                }
                else if (key == -2 || key == -4 || key == 56 || key == 54) {
                    this.moveTarget(1);
                }
                else if (confirm) {
                    this.confirmTarget();
                }
                else if (key == -7) {
                    // -7 backs out to the command menu and drops the chosen skill or item.
                    this.pendingSkill = null;
                    this.item = null;
                    this.mode = 3;
                }
                break;
            case 9:
                // The item menu hands back -5 for the chosen item or -7 to go back.
                this.item = key == -5 ? this.x.getInventory().getSelectedItem() : null;
                this.x.getInventory().setActive(false);
                this.x.getInventory().onExit();
                if (this.item != null) {
                    this.chooseTarget(true);
                }
                else {
                    this.mode = 3;
                }
                break;
            case 10:
            case 11:
                if (confirm) {
                    this.leave(this.mode == 10 ? 1 : 2);
                }
                break;
            default:
                break;
        }
        // Every key is taken while the battle is active, even unused ones.
        return true;
    }

    public final boolean handleKeyRelease(int key) {
        return false;
    }

    public final boolean cancelSkill() {
        this.pendingSkill = null;
        this.x.getSkillManagePanel().setActive(false);
        return true;
    }

    public final boolean confirmSkill() {
        Unit u = this.playerUnits[this.activeMember];
        Skill s = (Skill)u.skills.findNode(this.x.getSkillManagePanel().selectedIndex).value;
        // Too little energy keeps the panel open, and no cost is paid here.
        if (u.getEnergyBar().getValue() < s.getCost()) {
            this.x.getHudPanel().showMessage("真元不足");
            return false;
        }
        this.pendingSkill = s;
        this.x.getSkillManagePanel().setActive(false);
        return true;
    }

    /**
     * Plays the caster's action on; true once it reaches lastFrame or ends, and with back 1 the
     * caster then stands again. The target plays no part.
     */
    public final boolean reachFrame(Unit caster, long frame, int lastFrame, Unit target, byte back) {
        ActionAnimation a = caster.animation;
        // Stage 1 counts as done, so an action that has already ended does not hold up the turn.
        if (a.stage == 1 || a.nextFrame(frame) || a.frameIndex >= lastFrame) {
            if (back == 1) {
                a.startAction(0);
            }
            return true;
        }
        return false;
    }

    /**
     * Casts the skill on one unit through Skill.castEffect; true when it wounded a unit of the
     * other side.
     */
    public final boolean hitTarget(Unit caster, Skill skill, Unit target) {
        skill.setActive((byte)1);
        boolean done = skill.castEffect(caster, target, this.x.getSkillManagePanel());
        skill.setActive((byte)0);
        this.actionState = 1;
        // A hit effect plays only for damage on the other side; heals and own-side casts give
        // false.
        return done && target.getMark(0) > 0 && (target.getMode() == 2) != (caster.getMode() == 2);
    }

    public final void hitAllTargets(Unit caster, Skill skill) {
        Unit[] side = this.targetSide(caster, skill);
        for (int i = 0; i < 3; ++i) {
            if (side[i] != null && side[i].alive && this.hitTarget(caster, skill, side[i])) {
                Battle.showHitEffect(side[i], (byte)0);
            }
        }
    }

    private Unit[] targetSide(Unit caster, Skill skill) {
        // An enemy's own-side (type 1) skills and the party's other skills aim at the enemies; the
        // rest aim at the party.
        return (skill.getType() == 1) == (caster.getMode() == 2) ? this.enemyUnits : this.playerUnits;
    }

    /**
     * True when the unit carries a status of the group id..id+4; with remove 1 that status is
     * also lifted. The last flag is not needed here.
     */
    public final boolean hasStatus(int id, Unit unit, byte remove, Backpack buffs, byte unused) {
        if (buffs != null) {
            for (int i = 0; i < buffs.size(); ++i) {
                int[] entry = (int[])buffs.findNode(i).value;
                // ids come in groups of five, so 10 also matches 11-14.
                if (entry[0] >= id && entry[0] <= id + 4) {
                    if (remove == 1) {
                        this.removeStatus(unit, entry[0], entry[6]);
                        // Only the first matching entry is removed.
                        buffs.remove(i);
                        if (buffs.size() == 0) {
                            unit.buffs = null;
                        }
                        Battle.refreshStatus(unit);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    private static int[] findStatus(int id, Backpack buffs) {
        if (buffs != null) {
            for (int i = 0; i < buffs.size(); ++i) {
                if (((int[])buffs.findNode(i).value)[0] >= id && ((int[])buffs.findNode(i).value)[0] <= id + 4) {
                    return (int[])buffs.findNode(i).value;
                }
            }
        }
        return null;
    }

    /**
     * Without a skill this is the target's answer to a hit whose damage is in its mark 0: 5-9
     * throws part of it back at the caster, 131 takes part of it away and deals the rest itself
     * (then true). With a skill its lasting effect on the target is set up from the skill's power.
     * The two flags are not needed here.
     */
    public final boolean applyStatus(Unit caster, Unit target, Skill skill, byte unused, byte fresh) {
        if (skill == null) {
            int[] entry = Battle.findStatus(5, target.buffs);
            if (entry != null) {
                caster.heal(-NumberUtil.computeRate(target.getMark(0), entry[5]));
            }
            entry = Battle.findStatus(131, target.buffs);
            if (entry != null) {
                target.setMark(NumberUtil.applyRate(target.getMark(0), -entry[5]), 0);
                target.heal(-target.getMark(0));
                return true;
            }
            return false;
        }
        int power = skill.applyDamage(caster, target);
        boolean own = target.getMode() != 2;
        // Values are set from battle-start values, so a repeated cast replaces the change rather
        // than stacking on it.
        int defence = own ? this.playerBuffValues[target.getVariant()] : this.enemyBuffValues[target.getVariant()];
        int speed = own ? this.playerDebuffValues[target.getVariant()] : this.enemyDebuffValues[target.getVariant()];
        // This picks the skill's group of five: 57 falls in 55.
        switch (skill.getId() - skill.getId() % 5) {
            case 55:
                target.getStats()[5] = NumberUtil.applyRate(defence, power);
                break;
            case 15:
                target.getStats()[5] = NumberUtil.applyRate(defence, -20);
                target.setMark(power, 0);
                target.heal(-power);
                break;
            case 25:
                // For example, a battle-start speed of 300 with power 5 becomes 150.
                target.getStats()[6] = speed * power / 10;
                break;
            case 85:
                target.getStats()[6] = speed + power;
                break;
            case 30:
                // id % 10 gives 0-4 for 30-34.
                target.setMark(GameConfig.XP_TABLE[skill.getId() % 10], 0);
                target.heal(-target.getMark(0));
                break;
            case 75:
            case 90:
                target.setMark(power, 0);
                target.heal(-power);
                break;
            default:
                break;
        }
        // The shared buff animation starts with the first own-side skill and stays until tickBuffs
        // hides it.
        if (skill.getType() == 1 && this.buffEffect != null && this.buffEffect.shown == 0) {
            this.buffEffect.startAction(0);
            this.buffEffect.shown = 1;
        }
        Battle.refreshStatus(target);
        return true;
    }

    /**
     * Undoes a status: value is the defence or speed it had changed (SkillManagePanel stores it
     * in the entry).
     */
    public final void removeStatus(Unit unit, int id, int value) {
        switch (id - id % 5) {
            case 15:
            case 55:
                unit.getStats()[5] = value;
                break;
            case 25:
            case 85:
                unit.getStats()[6] = value;
                break;
            case 10:
            case 100:
                unit.asleep = 0;
                break;
            case 30:
            case 90:
                unit.poisoned = 0;
                break;
            case 75:
                unit.statusFlag = 0;
                break;
            case 120:
                unit.locked = false;
                break;
            default:
                break;
        }
    }

    public final boolean hasActiveBuffs() {
        for (int i = 0; i < 6; ++i) {
            if (this.unitAt(i) != null && this.hasBuff(this.unitAt(i))) {
                return true;
            }
        }
        return false;
    }

    public final int countAlive(Unit[] units) {
        int count = 0;
        for (int i = 0; i < units.length; ++i) {
            if (units[i] != null && units[i].alive) {
                ++count;
            }
        }
        return count;
    }

    /**
     * Puts a revived unit back: defence and speed as at battle start, back to the track start.
     */
    public final void resetUnit(Unit unit) {
        boolean own = unit.getMode() != 2;
        unit.getStats()[5] = own ? this.playerBuffValues[unit.getVariant()] : this.enemyBuffValues[unit.getVariant()];
        unit.getStats()[6] = own ? this.playerDebuffValues[unit.getVariant()] : this.enemyDebuffValues[unit.getVariant()];
        Battle.reviveUnit(unit);
        unit.setSlot(0, 0);
    }

    public final void refreshUnit(Unit unit) {
        this.resetUnit(unit);
    }

    public final void showEffectRemoved(Unit unit, int id, int value) {
        this.removeStatus(unit, id, value);
        this.x.getHudPanel().showMessage(unit.getName() + " 的异常状态解除了");
    }

    public final Unit getSelectedUnit() {
        if (this.playerUnits == null) {
            return null;
        }
        if (this.mode == 4 && this.targetIndex >= 0 && this.enemyUnits[this.targetIndex] != null) {
            return this.enemyUnits[this.targetIndex];
        }
        if (this.mode == 5 && this.targetIndex >= 0 && this.playerUnits[this.targetIndex] != null) {
            return this.playerUnits[this.targetIndex];
        }
        // The fallback is the acting member, or the hero if that place is empty.
        return this.playerUnits[this.activeMember] != null ? this.playerUnits[this.activeMember] : this.playerUnits[0];
    }

    /**
     * Evasion: the target dodges when a 0..100000 roll is at most its attributes[7]; the asleep
     * and the frozen never do. -1 means dodged.
     */
    public static int rollHit(Unit target) {
        // attributes[7] of 5000 dodges about 5 times in 100.
        if (target.asleep == 0 && NumberUtil.randomInt(0, 100000) <= target.getAttribute(7)) {
            return -1;
        }
        return 0;
    }

    public static boolean isSingleEnemy(int monsterType) {
        return Unit.isBoss(monsterType);
    }

    public static void refreshStatus(Unit unit) {
        // Flags are rebuilt from the list, so they stay set while another status of the same kind
        // remains.
        unit.poisoned = (byte)(Battle.findStatus(30, unit.buffs) != null || Battle.findStatus(90, unit.buffs) != null ? 1 : 0);
        unit.asleep = (byte)(Battle.findStatus(10, unit.buffs) != null || Battle.findStatus(100, unit.buffs) != null ? 1 : 0);
        unit.statusFlag = (byte)(Battle.findStatus(75, unit.buffs) != null ? 1 : 0);
        unit.locked = Battle.findStatus(120, unit.buffs) != null;
    }

    public static void clearStatus(Unit unit) {
        unit.poisoned = 0;
        unit.asleep = 0;
        unit.statusFlag = 0;
        unit.locked = false;
        unit.critFlag = 0;
        unit.lockTimer = 0;
    }

    public static void reviveUnit(Unit unit) {
        unit.alive = true;
        unit.visible = true;
        Battle.clearStatus(unit);
        if (unit.animation != null) {
            unit.animation.startAction(0);
        }
    }

    /**
     * The unit flickers for a few frames and plays its hurt action (3); kind is not needed.
     */
    public static void showHitEffect(Unit unit, byte kind) {
        // This gives eight frames of flicker.
        unit.lockTimer = 8;
        if (unit.alive && unit.animation != null) {
            unit.animation.startAction(3);
        }
    }

    public static void onCriticalHit() {
        Battle.battleFlag = 1;
    }

    /**
     * A critical hit, once dealt, shakes the screen.
     */
    public static void refreshAfterCritical() {
        if (Battle.battleFlag == 1) {
            Battle.shake = 6;
            Battle.battleFlag = 0;
        }
    }

    public static void drawAnimation(Graphics g, int x, int y, ActionAnimation animation) {
        if (animation != null) {
            animation.draw(g, x, y);
        }
    }

    public final void render(Graphics g) {
        if (this.playerUnits == null || this.focus == null) {
            return;
        }
        int sx = (Battle.shake & 1) == 1 ? 4 : 0;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.background != null) {
            g.drawImage(this.background, sx, 0, 0);
        }
        this.focus.drawSheet(g, this.focus.getPosition()[0], this.focus.getPosition()[1]);
        g.setFont(this.x.getFont());
        for (int i = 0; i < 6; ++i) {
            Unit u = this.unitAt(i);
            if (u == null) {
                continue;
            }
            int ux = u.getOffset()[0] + sx;
            int uy = u.getOffset()[1];
            if (u.alive) {
                u.overlay.drawFrame(g, u.overlay.getPosition()[0], u.overlay.getPosition()[1]);
            }
            // The unit is hidden on odd lockTimer values, so a hit unit blinks.
            if (u.visible && (u.lockTimer & 1) == 0) {
                Battle.drawAnimation(g, ux, uy, u.animation);
            }
            if (this.buffEffect != null && this.buffEffect.shown == 1 && this.hasBuff(u)) {
                Battle.drawAnimation(g, ux, uy, this.buffEffect);
            }
            if (this.statusEffect != null && this.statusEffect.shown == 1 && Battle.findStatus(5, u.buffs) != null) {
                Battle.drawAnimation(g, ux, uy, this.statusEffect);
            }
            String marks = (u.asleep == 1 ? "眠" : "") + (u.poisoned == 1 ? "毒" : "") + (u.statusFlag == 1 ? "乱" : "") + (u.locked ? "封" : "");
            if (u.alive && marks.length() > 0) {
                g.setColor(255, 0, 255);
                g.drawString(marks, ux + 14, uy - 40, Graphics.TOP | Graphics.LEFT);
            }
            if (this.mode == 7) {
                // The dodge (-2) and immune (-3) marks from hit take priority over the health
                // change.
                String text = u.getMark(0) == -2 ? "闪避" : u.getMark(0) == -3 ? "免疫" : u.lastDamage != 0 ? (u.lastDamage > 0 ? "+" : "") + u.lastDamage : null;
                if (text != null) {
                    g.setColor(u.lastDamage > 0 ? 0x00FF00 : u.lastDamage < 0 ? 0xFF0000 : 0xFFFFFF);
                    // The text rises one pixel a frame over the 24 result frames.
                    g.drawString(text, ux, uy - 36 - (24 - this.timer), Graphics.BOTTOM | Graphics.HCENTER);
                }
                if (u.critFlag == 1) {
                    g.setColor(0xFFFF00);
                    g.drawString("暴击", ux, uy - 56 - (24 - this.timer), Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
        if (this.mode == 6 && this.phase == 1) {
            if (this.skill.getRange() > 1) {
                // Area effects play at one fixed point per side: x 60 over the enemies, x 190 over
                // the party, y 172.
                Battle.drawAnimation(g, (this.targetSide(this.actor, this.skill) == this.enemyUnits ? 60 : 190) + sx, 172, this.skill.effect);
            }
            else {
                Battle.drawAnimation(g, this.target.getOffset()[0] + sx, this.target.getOffset()[1], this.skill.effect);
            }
        }
        // The hand points at the target while choosing, and otherwise at the acting member in the
        // menus.
        Unit pointed = this.mode == 4 || this.mode == 5 ? this.getSelectedUnit() : this.mode == 3 || this.mode == 8 || this.mode == 9 ? this.playerUnits[this.activeMember] : null;
        if (pointed != null) {
            this.hand.drawFrame(g, pointed.getOffset()[0] + sx - 8, pointed.getOffset()[1] - 60);
            if (this.mode == 4 || this.mode == 5) {
                g.setColor(0xFFFFFF);
                g.drawString(pointed.getName(), pointed.getOffset()[0] + sx, pointed.getOffset()[1] - 60, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        if (this.mode == 3) {
            this.menu.renderMenu(g, 2);
        }
        this.x.getHudPanel().renderPetPanel(g, 0, 240, this.activeMember);
        if (this.mode == 8) {
            this.x.getSkillManagePanel().render(g);
        }
        else if (this.mode == 9) {
            this.x.getInventory().render(g);
        }
        else if (this.mode == 10 || this.mode == 11) {
            // Null lines are skipped, but their 24 px of spacing stays.
            for (int i = 0; i < this.result.length; ++i) {
                if (this.result[i] != null) {
                    TextPanel.drawCenteredText(g, this.result[i], 120, 100 + i * 24, this.x.getFont(), 0);
                }
            }
        }
        this.x.getHudPanel().paintMessages(g);
    }

    private boolean hasBuff(Unit u) {
        for (int j = 0; u.buffs != null && j < u.buffs.size(); ++j) {
            // entry[9] of 1 marks a status that is drawn with the buff animation.
            if (((int[])u.buffs.findNode(j).value)[9] == 1) {
                return true;
            }
        }
        return false;
    }
}
