package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import GardaVex.Emulator;

/** Battles: a field monster touched on map 1 and fought by keys; a battle started by PanelManagerScreen.setValues. */
public class BattleTest {

    private static PanelManagerScreen g;

    private static void field() throws Exception {
        if (g == null) {
            Emulator.start();
            Emulator.enterField(2, 1, 10, 3);
            g = Emulator.game;
        }
        else {
            Emulator.teleport(1, 10, 3);
        }
        Emulator.waitForState(30);
    }

    /** Attack (fire on 攻击, fire on the target) on every own turn until the battle is decided. */
    private static Battle fight() throws Exception {
        Battle b = g.getBattle();
        long end = System.currentTimeMillis() + 40000L;
        while (b.mode != 10 && b.mode != 11 && System.currentTimeMillis() < end) {
            if (b.mode == 3 || b.mode == 4)
                Emulator.press(-5);
            else
                Thread.sleep(40);
        }
        return b;
    }

    @Test
    public void touchingAFieldMonsterStartsABattleWonByAttacksThatPaysAndRestsTheMonster() throws Exception {
        field();
        PlayerCharacter h = g.getPlayer();
        h.getHp().setValue(h.getHp().getMax());
        int money = g.getInventory().money, exp = h.getExp().getValue();
        Emulator.walkUntil(-2, Emulator.heroAt(false, 1, 230));
        Emulator.walkUntil(-4, Emulator.heroAt(true, 1, 200));
        Emulator.waitForState(60);
        int fought = g.getGuide().selectedMonster;
        assertEquals(10, fight().mode);
        Emulator.press(-5);
        Emulator.waitForState(30);
        assertTrue("money won", g.getInventory().money > money);
        assertTrue("exp won", h.getExp().getValue() > exp || h.getLevel() > 1);
        Monster m = g.getGuide().findMonster(1);
        assertEquals(fought, g.getGuide().selectedMonster);
        assertFalse("the beaten monster rests", m.isActive());
        Thread.sleep(500);
        assertEquals("no new battle on the spot", 30, g.getState());
    }

    /** A story battle through PanelManagerScreen.setValues against a foe the hero cannot beat. */
    @Test
    public void aBattleStartedBySetValuesIsLostAndTheHeroComesBackWithOneHealth() throws Exception {
        field();
        g.getPlayer().getHp().setValue(1);
        g.setState(1);                          // the call is made between two frames, as the story's update does
        Thread.sleep(200);
        g.setValues(new int[] {40, -1, -1, 1});
        g.setState(60);
        Battle b = fight();
        assertEquals("lost", 11, b.mode);
        Emulator.press(-5);
        Emulator.waitForState(30);
        assertEquals(g.getPlayer().getHp().getMin() + 1, g.getPlayer().getHp().getValue());
    }
}
