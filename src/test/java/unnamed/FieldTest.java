package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import GardaVex.Emulator;

/** Walking, exits, invisibility, talk, shop, sell, forge and save/load, played by keys on the field. */
public class FieldTest {

    private static PanelManagerScreen g;

    /** Wakes on the given map and tile with the wild monsters resting, so no battle gets in the way. */
    private static void onMap(int mapId, int row, int column) throws Exception {
        if (g == null) {
            Emulator.start();
            Emulator.enterField(2, mapId, row, column);
            g = Emulator.game;
        }
        else {
            Emulator.teleport(mapId, row, column);
        }
        g.getNpcManager().resetMonsterFlags();
    }

    private static void walk(int key, boolean x, int sign, int value) throws InterruptedException {
        Emulator.walkUntil(key, Emulator.heroAt(x, sign, value));
    }

    /** Closes the screen the NPC's talk opened, talks to the NPC again and takes the talk's first choice, which opens the screen in the state. */
    private static void reopen(int state) throws InterruptedException {
        Emulator.press(-7);
        Emulator.waitForState(30);
        Emulator.press(-5);
        Emulator.waitForState(40);
        Emulator.press(-5);
        Emulator.waitForState(state);
    }

    @Test
    public void walkingThroughAnExitLoadsTheNextMapNamesItAndGivesFirstVisitExp() throws Exception {
        onMap(0, 4, 6);
        BattleMapScreen.mapStates[1] = 1;     // open, not visited yet
        PlayerCharacter h = g.getPlayer();
        int exp = h.getExp().getValue();
        // Coordinates are pixels, 16 to a tile. 19 * 16 + 4 is 4 pixels into column 19.
        walk(-4, true, 1, 19 * 16 + 4);
        assertEquals("right walks right", 4, h.getY() / 16);
        walk(-2, false, 1, 19 * 16);
        Emulator.waitForState(115);     // the map fades in
        Emulator.waitForState(30);
        assertEquals("黄泉茶棚", g.getMap().getName());
        // The arrival tile of map 1 is column 3, row 10, the tile the other tests start on.
        assertEquals(3 * 16, h.getX());
        assertEquals(10 * 16, h.getY());
        assertEquals("first visit of map 1: 1 * 5 exp", exp + 5, h.getExp().getValue());
        assertEquals(0, BattleMapScreen.mapStates[1]);
        // The hostile monsters of the new map are out and may start a battle.
        assertTrue(g.getNpcManager().getNpc(1).isActive());
    }

    @Test
    public void keyZeroNeedsACharmToTurnInvisibleAndTurnsVisibleAgainForFree() throws Exception {
        onMap(1, 10, 3);
        PlayerCharacter h = g.getPlayer();
        // Removes any charms left by other tests, so the first press finds none.
        GameObject charms = InventoryScreen.findStackableItem(1, 150, g.getInventory().bags);
        if (charms != null)
            g.getInventory().reduceItemCount(150, charms.value, 1);
        Emulator.press(48);
        assertTrue("no charm, still visible", h.visible);
        g.getInventory().addItem(GameObject.create(TileTable.tileTypes[150], 150, 1), g.getInventory().bags);
        Emulator.press(48);
        assertFalse(h.visible);
        // Invisibility doubles the step from 4 to 8, and turning visible again restores 4.
        assertEquals(8, h.getStep());
        assertNull("the charm is used up", InventoryScreen.findStackableItem(1, 150, g.getInventory().bags));
        Emulator.press(48);
        assertTrue(h.visible);
        assertEquals(4, h.getStep());
    }

    /** Fire beside a non-hostile NPC: a talk with that NPC opens; fire on "close" ends it. */
    @Test
    public void fireBesideANpcOpensItsTalkAndFireClosesIt() throws Exception {
        onMap(2, 11, 6);
        walk(-3, true, -1, 3 * 16 + 4);        // 45 stands at row 11, column 3
        Emulator.press(-5);
        Emulator.waitForState(40);
        assertEquals(45, g.getDialogPanel().getCurrentTalk().getId());
        Emulator.press(-5);
        Emulator.waitForState(30);
        assertNull("the talk is released", g.getDialogPanel());
    }

    /** Walks from the arrival tile of map 1 to the merchant (row 12, column 14) and opens its talk. */
    private static void talkTo(int column) throws Exception {
        onMap(1, 10, 3);
        // Row 11 plus 8 pixels, then right until 6 pixels short of the given column, which stops
        // the hero just left of the NPC.
        walk(-2, false, 1, 11 * 16 + 8);
        walk(-4, true, 1, column * 16 - 6);
        Emulator.press(-5);
        Emulator.waitForState(40);
    }

    @Test
    public void buyingAtTheMerchantTakesTheMoneyAndGivesTheItemAndAFullBagRefuses() throws Exception {
        talkTo(14);
        assertEquals(48, g.getDialogPanel().getCurrentTalk().getId());
        Emulator.press(-5);                     // 购买
        Emulator.waitForState(110);
        InventoryScreen inv = g.getInventory();
        inv.money = 1000;
        // The price of the shop's first item.
        int cost = GameObject.create(3, NpcTable.shops[48][0], 1).cost;
        int count = inv.bags[0].size();
        Emulator.press(-5);
        Emulator.press(49);                     // quantity 1
        Emulator.press(-5);
        assertEquals(1000 - cost, inv.money);
        assertEquals(count + 1, inv.bags[0].size());
        assertEquals(NpcTable.shops[48][0], ((GameObject)inv.bags[0].findNode(count).value).type);
        // Fills bag 0 with item 31 until it is full, with at most 20 adds. The buy below must then
        // leave the money unchanged.
        for (int i = 0; i < 20 && !inv.bags[0].isFull(); ++i)
            inv.addItem(GameObject.create(TileTable.tileTypes[31], 31, 1), inv.bags);
        Emulator.press(-5);
        Emulator.press(49);
        Emulator.press(-5);
        assertEquals("a full bag buys nothing", 1000 - cost, inv.money);
        // Empties bag 0 so later tests find room.
        inv.bags[0].clear();
        Emulator.press(-7);
        Emulator.waitForState(30);
    }

    @Test
    public void theMerchantsSellChoiceOpensTheBagToSell() throws Exception {
        talkTo(14);
        Emulator.press(-2);
        Emulator.press(-5);                     // 出售
        Emulator.waitForState(50);
        assertTrue(g.getInventory().isActive());
        assertTrue(g.getInventory().inBattle);
        Emulator.press(-7);
        Emulator.waitForState(30);
    }

    @Test
    public void theSmithForgesOnlyWithABlueprint() throws Exception {
        talkTo(18);
        assertEquals(46, g.getDialogPanel().getCurrentTalk().getId());
        // Without a blueprint the choice leaves the talk open (state 40).
        Emulator.press(-5);                     // 锻造, no blueprint
        assertEquals(40, g.getState());
        // Types 111 to 114 give four blueprints: a first page of three and a second page of one.
        for (int type = 111; type <= 114; ++type)
            g.getInventory().addItem(GameObject.create(TileTable.tileTypes[type], type, 1), g.getInventory().bags);
        Emulator.press(-5);
        Emulator.waitForState(120);
        assertTrue(g.getCraftScene().isActive());
        // Four blueprints: the second page shows one. Seen, closed and opened again, the first
        // page's cursor stops at its third row.
        Emulator.press(-4);
        Thread.sleep(300);
        reopen(120);
        for (int i = 0; i < 3; ++i)
            Emulator.press(-2);
        Emulator.press(-5);
        java.lang.reflect.Field recipe = CraftScene.class.getDeclaredField("recipe");
        recipe.setAccessible(true);
        assertEquals(113, ((GameObject) recipe.get(g.getCraftScene())).type);
        Emulator.press(-7);
        Emulator.press(-7);
        Emulator.waitForState(30);
    }

    /** 商人[女] on map 6 (row 15, column 6) sells 37 items: after her one-item last page, the first page's cursor stops at its third row. */
    @Test
    public void theShopsCursorStaysOnTheFirstPageAfterItsShortLastPageWasSeen() throws Exception {
        onMap(6, 15, 9);
        walk(-3, true, -1, 6 * 16 + 4);
        Emulator.press(-5);
        Emulator.waitForState(40);
        assertEquals(49, g.getDialogPanel().getCurrentTalk().getId());
        Emulator.press(-5);                     // 购买
        Emulator.waitForState(110);
        // At three per page, 37 items make 13 pages with one item on the last. Twelve presses
        // right reach it.
        for (int i = 0; i < 12; ++i)
            Emulator.press(-4);
        Thread.sleep(300);
        reopen(110);
        InventoryScreen inv = g.getInventory();
        // Enough money for any item.
        inv.money = 100000;
        int count = inv.bags[0].size();
        for (int i = 0; i < 4; ++i)
            Emulator.press(-2);
        Emulator.press(-5);
        Emulator.press(49);
        Emulator.press(-5);
        // Index 2 is the third item, so the cursor stopped on the first page's third row.
        assertEquals(NpcTable.shops[49][2], ((GameObject) inv.bags[0].findNode(count).value).type);
        inv.bags[0].clear();
        Emulator.press(-7);
        Emulator.waitForState(30);
    }

    /** Walking right into the stone table on map 0 (row 8, columns 10 and 11), at the invisible hero's step of 8, stops him beside it. */
    @Test
    public void walkingRightIntoTheStoneTableStopsBesideIt() throws Exception {
        onMap(0, 7, 6);
        PlayerCharacter h = g.getPlayer();
        walk(-4, true, 1, 6 * 16 + 4);          // one step of 4 first, off the grid of 8
        g.getInventory().addItem(GameObject.create(TileTable.tileTypes[150], 150, 1), g.getInventory().bags);
        // With the step at 8 and the hero 4 pixels off the grid, his moves do not land on tile
        // edges as he nears the table.
        Emulator.press(48);
        assertEquals(8, h.getStep());
        Emulator.hold(-4, 1500);
        Emulator.press(48);
        assertEquals(7 * 16, h.getY());
        assertTrue("he walked", h.getX() > 6 * 16);
        assertTrue("his right edge stays left of the table", h.getX() + h.getSprite().getFrameWidth() <= 10 * 16);
    }

    /**
     * The crystal saves with a quest held; the system menu's way to the title, 继续游戏 and the slot
     * bring the money, level, items, map tile, quest and story step back, and the story goes on.
     */
    @Test
    public void theCrystalSavesAndContinueLoadsTheSlotBack() throws Exception {
        onMap(11, 18, 15);
        walk(-1, false, -1, 15 * 16);           // below map 11's crystal 61 (row 15, column 15)
        int column = g.getPlayer().getX() / 16, row = g.getPlayer().getY() / 16;
        // Makes sure the save is taken while the view is scrolled.
        assertTrue("the map has scrolled", g.getPlayer().getPixelX() != g.getPlayer().getX());
        InventoryScreen inv = g.getInventory();
        inv.money = 777;
        inv.addItem(GameObject.create(TileTable.tileTypes[150], 150, 3), inv.bags);
        g.getTaskPanel().acceptTask(new Quest(1), -1);     // as the stone table (step 1) gives it
        g.getStageController().triggers[1] = 3;                    // a kill counter
        int level = g.getPlayer().getLevel();
        // Fire below the crystal opens the save screen (state 80).
        Emulator.press(-5);
        Emulator.waitForState(80);
        Emulator.press(-5);                     // save in slot 1, back on the map
        Emulator.waitForState(30);
        // Changed after saving, so the asserts below can pass only from the loaded slot.
        inv.money = 1;
        inv.reduceItemCount(150, 3, 1);
        Emulator.press(-6);                     // the system menu: 返回主菜单, 是
        Emulator.press(-3);
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.waitForState(10);
        Emulator.press(-4);                     // 继续游戏, the first slot
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.waitForState(30);
        // The references are read again after loading, because the asserts below and StoryTest's
        // helpers must act on the loaded game.
        g = StoryTest.game = Emulator.game;
        assertEquals(777, g.getInventory().money);
        assertEquals(level, g.getPlayer().getLevel());
        assertEquals(11, g.getMap().getMapId());
        assertEquals("the saved column", column, g.getPlayer().getX() / 16);
        assertEquals("the saved row", row, g.getPlayer().getY() / 16);
        // Three charms again, since the one used after saving is not in the slot.
        assertEquals(3, InventoryScreen.findStackableItem(1, 150, g.getInventory().bags).value);
        StageController story = g.getStageController();
        assertEquals(2, story.getStage());
        assertTrue(StageController.getSteps(story)[2] instanceof QuestScene);
        assertEquals(2, story.kind);
        assertEquals(3, story.triggers[1]);
        assertEquals(new Quest(1).getTitle(), g.getTaskPanel().getTask().getTitle());
        // 孟婆's area on map 1 (rows 4-7, columns 19-21) plays her talk and gives quest 2.
        onMap(1, 7, 3);
        walk(-1, false, -1, 5 * 16);
        // Walks right into 孟婆's area until the hero leaves the field state.
        Emulator.walkUntil(-4, StoryTest.OFF_FIELD);
        StoryTest.confirmUntil("step 3", StoryTest.atStage(3));
        assertEquals(new Quest(2).getTitle(), g.getTaskPanel().getTask().getTitle());
    }
}
