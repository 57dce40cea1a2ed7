package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import GardaVex.Emulator;

/** Battles: a field monster touched on map 1 and fought by keys; a battle started by PanelManagerScreen.startBattle. */
public class BattleTest {

    /**
     * One game is shared by all tests. field() brings the hero back to map 1 before each.
     */
    private static PanelManagerScreen g;

    private static void field() throws Exception {
        if (g == null) {
            Emulator.start();
            Emulator.enterField(2, 1, 10, 3);
            g = Emulator.game;
        }
        else {
            if (g.getState() == 60) {           // a battle a test left undecided
                Emulator.fight();
                Emulator.press(-5);
                Emulator.waitForState(30);
            }
            // Row 10, column 3 of map 1, the same tile the first start uses.
            Emulator.teleport(1, 10, 3);
        }
        Emulator.waitForState(30);
    }


    /** A story battle against one monster of the type (PanelManagerScreen.startBattle), up to the hero's first command. */
    private static Battle battle(int monster) throws Exception {
        field();
        // Full health so the hero lives to give his first command.
        g.getPlayer().getHealthBar().setValue(g.getPlayer().getHealthBar().getMax());
        // Same order as the lost-battle test: the call is made with the game out of the field
        // state, then state 60 runs the battle.
        g.setState(1);
        Thread.sleep(200);
        g.startBattle(new int[] {monster, -1, -1, 1});
        g.setState(60);
        final Battle b = g.getBattle();
        // Mode 3 with activeMember 0 is the hero waiting for a command.
        Emulator.waitFor("the hero's turn", new Emulator.Condition() {
            public boolean holds() {
                return b.mode == 3 && b.activeMember == 0;
            }
        });
        return b;
    }

    private static void waitForResult(final Battle b) throws InterruptedException {
        Emulator.waitFor("the action's result", new Emulator.Condition() {
            public boolean holds() {
                return b.mode == 7;
            }
        });
    }

    /** 道具: the potion picked in the consumables bag, used on the hero, heals and leaves one fewer. */
    @Test
    public void anItemUsedByKeysInBattleHealsTheHeroAndIsUsedUp() throws Exception {
        Battle b = battle(1);
        PlayerCharacter h = g.getPlayer();
        InventoryScreen bag = g.getInventory();
        ResourceObject potion = (ResourceObject) GameObject.create(1, 68, 2);   // 金创药, +150 HP
        // A fresh bag of 15 in slot 1 makes the potion the selected consumable.
        bag.bags[1] = new Backpack(15);
        bag.addItem(potion, bag.bags);
        h.getHealthBar().setValue(1);
        Emulator.press(-2);
        Emulator.press(-2);                     // 道具
        Emulator.press(-5);
        assertEquals(9, b.mode);
        assertEquals(potion, bag.getSelectedItem());
        Emulator.press(-5);                     // the item's menu
        Emulator.press(-5);                     // 使用
        assertEquals("an own-side target", 5, b.mode);
        Emulator.press(-5);                     // the hero
        waitForResult(b);
        // Expected health is 1 plus the potion's heal, but never above max - 1. With a maximum of
        // 100 and a heal of 150 the hero ends at 99.
        assertEquals(Math.min(1 + potion.getRangeMin(), h.getHealthBar().getMax() - 1), h.getHealthBar().getValue());
        // Created with a count of 2, so one use leaves 1.
        assertEquals(1, potion.value);
    }

    /** 技能: a damaging skill (35, as SkillTaskDialog teaches it) picked by keys and cast on the monster wounds it and costs MP. */
    @Test
    public void aSkillCastByKeysOnTheMonsterWoundsItAndCostsMp() throws Exception {
        final Battle b = battle(1);
        PlayerCharacter h = g.getPlayer();
        // Skill 35 lands in node 3, the fourth skill, which the keys below reach on the second
        // page of three.
        h.enqueueAction(35, (byte)0, (byte)1);
        Skill s = (Skill) h.skills.findNode(3).value;
        // Full MP so the cost cannot refuse the cast.
        h.getEnergyBar().setValue(h.getEnergyBar().getMax());
        int mp = h.getEnergyBar().getValue();
        Unit foe = b.enemyUnits[0];
        foe.setAttribute(7, 0);                 // no dodging
        int hp = foe.getHealthBar().getValue();
        Emulator.press(-2);                     // 技能
        Emulator.press(-5);
        Emulator.press(-4);                     // the next page of three, on the fourth skill
        Emulator.press(-5);
        // The mode changes only after the pick is handled, so the target mode is waited for.
        Emulator.waitFor("the target", new Emulator.Condition() {
            public boolean holds() {
                return b.mode != 8;
            }
        });
        assertEquals("an enemy target", 4, b.mode);
        Emulator.press(-5);
        waitForResult(b);
        assertTrue("the monster is wounded", foe.getHealthBar().getValue() < hp);
        assertEquals(mp - s.getCost(), h.getEnergyBar().getValue());
    }

    @Test
    public void touchingAFieldMonsterStartsABattleWonByAttacksThatPaysAndRestsTheMonster() throws Exception {
        field();
        PlayerCharacter h = g.getPlayer();
        h.setAttribute(0, 40);                  // strength and vitality raised as stat points would,
        h.setAttribute(3, 40);                  // so up to three of map 1's monsters are beaten
        h.recalculateStats();
        h.getHealthBar().setValue(h.getHealthBar().getMax());
        int money = g.getInventory().money, exp = h.getExp().getValue(), level = h.getLevel();
        // Walks down, then right into a map 1 monster. The touch turns the state to 60.
        Emulator.walkUntil(-2, Emulator.heroAt(false, 1, 230));
        Emulator.walkUntil(-4, Emulator.heroAt(true, 1, 200));
        Emulator.waitForState(60);
        int fought = g.getNpcManager().selectedMonster;
        // fight() returns 10 for a win and 11 for a loss.
        assertEquals(10, Emulator.fight());
        Emulator.press(-5);
        Emulator.waitForState(30);
        assertTrue("money won", g.getInventory().money > money);
        assertTrue("exp won", h.getExp().getValue() > exp || h.getLevel() > level);
        Monster m = g.getNpcManager().getNpc(1);
        assertEquals(fought, g.getNpcManager().selectedMonster);
        assertFalse("the beaten monster rests", m.isActive());
        // Stands still on the spot for half a second, which is long enough for the rested monster
        // not to start another battle.
        Thread.sleep(500);
        assertEquals("no new battle on the spot", 30, g.getState());
    }

    /** The five camps go round a cycle: each gains against the next and loses against the one before. */
    @Test
    public void eachCampGainsAgainstTheNextAndLosesAgainstThePrevious() throws Exception {
        battle(1);                              // a unit's marks stand only in battle
        Unit attacker = g.getPlayer();
        java.lang.reflect.Field camp = Unit.class.getDeclaredField("camp");
        java.lang.reflect.Method bonus = Unit.class.getDeclaredMethod("elementBonus", int.class);
        camp.setAccessible(true);
        bonus.setAccessible(true);
        int own = camp.getInt(attacker), mark = attacker.getMark(0);
        // Camp and mark are restored in finally because later tests use the same hero.
        attacker.setMark(30, 0);
        try {
            for (int a = 0; a < 5; ++a)
                for (int d = 0; d < 5; ++d) {
                    camp.setInt(attacker, a);
                    // The attacker's camp a gains +2 against camp (a+1)%5, gets -2 against (a+4)%5
                    // (the one before), and 0 against the rest. Camp 4 gains against 0 and loses
                    // against 3.
                    int expected = d == (a + 1) % 5 ? 2 : d == (a + 4) % 5 ? -2 : 0;
                    assertEquals("camp " + a + " against camp " + d, expected, ((Integer) bonus.invoke(attacker, d)).intValue());
                }
        } finally {
            camp.setInt(attacker, own);
            attacker.setMark(mark, 0);
        }
    }

    /** A story battle through PanelManagerScreen.startBattle against a foe the hero cannot beat. */
    @Test
    public void aBattleStartedBySetValuesIsLostAndTheHeroComesBackWithOneHealth() throws Exception {
        field();
        g.getPlayer().getHealthBar().setValue(1);
        g.setState(1);                          // the call is made between two frames, as the story's update does
        Thread.sleep(200);
        g.startBattle(new int[] {40, -1, -1, 1});
        g.setState(60);
        assertEquals("lost", 11, Emulator.fight());
        Emulator.press(-5);
        Emulator.waitForState(30);
        // After a loss the hero comes back with one health above the bar's minimum.
        assertEquals(g.getPlayer().getHealthBar().getMin() + 1, g.getPlayer().getHealthBar().getValue());
    }
}
