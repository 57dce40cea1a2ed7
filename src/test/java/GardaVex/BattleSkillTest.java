package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import unnamed.Battle;
import unnamed.PanelManagerScreen;
import unnamed.Skill;

/** Choosing a skill in battle (SkillManagePanel, slot 6), by keys. */
public class BattleSkillTest {

    /**
     * Falls back to skill when pendingSkill is null, so the check holds whichever field keeps the
     * choice. Both names must match Battle's fields.
     */
    private static Skill chosen(Battle battle) throws Exception {
        Field pending = Battle.class.getDeclaredField("pendingSkill");
        Field acting = Battle.class.getDeclaredField("skill");
        pending.setAccessible(true);
        acting.setAccessible(true);
        Skill skill = (Skill) pending.get(battle);
        return skill != null ? skill : (Skill) acting.get(battle);
    }

    @Test
    public void theSkillPickedWithTheKeysIsTheOneCast() throws Exception {
        Emulator.start();
        Emulator.newGameInField();
        final PanelManagerScreen game = Emulator.game;
        final Battle battle = game.getBattle();
        // A story battle against one monster, the way SkillTaskDialog starts one.
        game.setState(60);
        game.startBattle(game.enemyGroup(1, -1, -1, 1));
        Emulator.waitFor("the hero's turn", new Emulator.Condition() {
            public boolean holds() {
                // Mode 3 with member 0 is the hero's command menu.
                return battle.mode == 3 && battle.activeMember == 0;
            }
        });
        Emulator.press(-2); // 技能
        Emulator.press(-5);
        // Mode 8 is choosing a skill, with the skill panel open.
        assertEquals(8, battle.mode);
        assertTrue(game.getSkillManagePanel().isActive());
        // Going back leaves the command menu as it was.
        Emulator.press(-7);
        Emulator.waitFor("the command menu", new Emulator.Condition() {
            public boolean holds() {
                return battle.mode == 3;
            }
        });
        assertFalse(game.getSkillManagePanel().isActive());
        Emulator.press(-5);
        assertEquals(8, battle.mode);
        Emulator.press(-2); // the second skill
        // selectedIndex counts from 0, so one press down lands on the second skill.
        assertEquals(1, game.getSkillManagePanel().selectedIndex);
        // findNode(1) is the same position in the hero's skill list that the panel shows.
        Skill second = (Skill) game.getPlayer().skills.findNode(1).value;
        Emulator.press(-5);
        Emulator.waitFor("a target or the action", new Emulator.Condition() {
            public boolean holds() {
                // The next mode may be a target prompt or the action itself; chosen reads both.
                return battle.mode != 8;
            }
        });
        assertEquals(second, chosen(battle));
        assertFalse(game.getSkillManagePanel().isActive());
    }
}
