package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ConfigTable;
import unnamed.GameObject;
import unnamed.InventoryScreen;
import unnamed.ItemTable;
import unnamed.PlayerCharacter;

/** The inventory (menu slot 2), played by keys in the field, and the item table it reads. */
public class InventoryTest {

    /**
     * Shared by all tests, so a test starts wherever the previous one left the panel. toBag backs
     * out first for that reason.
     */
    private static InventoryScreen inventory;
    private static PlayerCharacter hero;

    @BeforeClass
    public static void openInventory() throws Exception {
        Emulator.start();
        Emulator.newGameInField();
        inventory = Emulator.game.getInventory();
        hero = Emulator.game.getPlayer();
        // The left soft key opens the menu, and one press right reaches the inventory.
        Emulator.press(-6);
        Emulator.press(-4);
        Emulator.waitFor("the inventory", new Emulator.Condition() {
            public boolean holds() {
                return inventory.isActive();
            }
        });
    }

    /** From the panel's outer level to the first cell of bag 0 (equipment) or 1 (potions). */
    private static void toBag(int bag) throws Exception {
        // Backs out at most three levels. Index -1 is the outer level, and fire enters it.
        for (int i = 0; i < 3 && inventory.getIndex() > 0; ++i)
            Emulator.press(-7);
        if (inventory.getIndex() == -1)
            Emulator.press(-5);
        // Down steps through the tabs, at most four presses.
        for (int i = 0; i < 4 && inventory.tabIndex != bag; ++i)
            Emulator.press(-2);
        Emulator.press(-5);
        // Index 1 is the first cell of the bag.
        assertEquals(1, inventory.getIndex());
    }

    @Test
    public void equippingAddsTheItemsBonusesAndUnequippingTakesThemOff() throws Exception {
        // The arguments are bag, type and count: one 钢刀 into bag 0.
        inventory.addItem(GameObject.create(0, 0, 1), inventory.bags);
        int attack = hero.getAttribute(4);
        toBag(0);
        assertEquals("钢刀", inventory.getSelectedItem().name);
        Emulator.press(-5); // the item menu
        Emulator.press(-5); // use: equip
        // 钢刀: 伤害+80 and 金+10, both counted in the attack
        assertEquals(attack + ConfigTable.entries[0][0] + ConfigTable.entries[0][11], hero.getAttribute(4));
        assertTrue(inventory.bags[0].isEmpty());

        // A second weapon goes into the same slot and gives the first one back.
        inventory.addItem(GameObject.create(0, 1, 1), inventory.bags);
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(attack + ConfigTable.entries[1][0] + ConfigTable.entries[1][11] + 2 * ConfigTable.entries[1][6], hero.getAttribute(4));
        assertEquals("钢刀", inventory.getSelectedItem().name);
        assertEquals(1, inventory.bags[0].size());

        // Up from the top row into the equipment slots, up again to the weapon, then 卸下.
        Emulator.press(-1);
        Emulator.press(-1);
        // Index 3 is the equipment slots.
        assertEquals(3, inventory.getIndex());
        Emulator.press(-5);
        Emulator.press(-2);
        Emulator.press(-5);
        // Back to the attack before the first equip, with both weapons in the bag.
        assertEquals(attack, hero.getAttribute(4));
        assertEquals(2, inventory.bags[0].size());
    }

    @Test
    public void aPotionHealsByItsAmountAndIsUsedUp() throws Exception {
        hero.setHp(10);
        toBag(1);
        assertEquals("止血散", inventory.getSelectedItem().name);
        int count = inventory.countConsumable(67, 1);
        Emulator.press(-5); // the item menu
        Emulator.press(-5); // use: choose whom
        Emulator.press(-5); // the hero
        // 止血散 heals 60: from 10 to 70.
        assertEquals(10 + 60, hero.getHealthBar().getValue());
        assertEquals(count - 1, inventory.countConsumable(67, 1));
        // The cursor stays on the first cell while the stack lasts.
        assertEquals(1, inventory.getIndex());
        // The last one of a stack leaves the bag.
        inventory.addItem(GameObject.create(1, 68, 1), inventory.bags);
        Emulator.press(-4);
        Emulator.press(-4);
        assertEquals("金创药", inventory.getSelectedItem().name);
        Emulator.press(-5);
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(0, inventory.countConsumable(68, 1));
        // 金创药 heals more than 60 without reaching full health, so only a range is checked.
        assertTrue(hero.getHealthBar().getValue() < hero.getHealthBar().getMax());
        assertTrue(hero.getHealthBar().getValue() > 10 + 60);
    }

    @Test
    public void throwingAwayTakesTheCountTyped() throws Exception {
        inventory.addItem(GameObject.create(1, 71, 20), inventory.bags);
        toBag(1);
        for (int i = 0; i < 20 && (inventory.getSelectedItem() == null || inventory.getSelectedItem().type != 71); ++i)
            Emulator.press(-4);
        GameObject stack = inventory.getSelectedItem();
        Emulator.press(51); // a digit typed while browsing
        Emulator.press(-5); // the item menu
        Emulator.press(-1); // up wraps to 丢弃
        Emulator.press(-5); // the count starts empty, without the digit typed before
        Emulator.press(49); // '1'
        Emulator.press(-5);
        // 20 - 1 = 19, then 19 - 3 = 16 below.
        assertEquals(19, stack.value);
        Emulator.press(-5);
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.press(51); // '3'
        Emulator.press(-5);
        assertEquals(16, stack.value);
        // More than the stack holds throws the whole stack away.
        Emulator.press(-5);
        Emulator.press(-1);
        Emulator.press(-5);
        // 57 is '9': 99 is more than the 16 left.
        Emulator.press(57);
        Emulator.press(57);
        Emulator.press(-5);
        assertEquals(0, inventory.countConsumable(71, 1));
        assertTrue(inventory.getSelectedItem() != stack);
    }

    @Test
    public void eachBlueprintsStatsAreTheStatsOfTheEquipmentItMakes() {
        // Types 111 to 143 are blueprints; an empty record is a gap and is skipped.
        for (int blueprint = 111; blueprint <= 143; ++blueprint) {
            String[] record = ItemTable.itemRecords[blueprint];
            if (record.length == 0)
                continue;
            // Column 5 of a blueprint is the type it makes. Columns 0 and 1 are the materials, 3
            // and 4 their counts.
            int[] made = ConfigTable.entries[ConfigTable.entries[blueprint][5]];
            int[] listed = new int[16];
            // The stat text is a list of name+number parts joined by '>'.
            String[] parts = record[5].split(">");
            for (int i = 0; i < parts.length; ++i) {
                String part = parts[i].trim();
                int plus = part.indexOf('+');
                String name = part.substring(0, plus);
                String number = part.substring(plus + 1);
                // Percentages are kept in thousandths: 1.5% becomes 1500.
                int value = number.endsWith("%") ? (int) Math.round(Double.parseDouble(number.substring(0, number.length() - 1)) * 1000) : Integer.parseInt(number);
                if (name.equals("全属性")) {
                    // 全属性 sets columns 11 to 15 alike.
                    for (int e = 11; e <= 15; ++e)
                        listed[e] = value;
                } else {
                    listed[column(name)] = value;
                }
            }
            for (int c = 0; c < 16; ++c)
                assertEquals(record[0] + " " + ItemTable.attributeNames[c], listed[c], made[c]);
            // The materials are the ones the blueprint names, in the counts it names.
            assertEquals(record[3].replace('粘', '黏'), ItemTable.itemRecords[ConfigTable.entries[blueprint][0]][0]);
            assertEquals(record[4].replace('粘', '黏'), ItemTable.itemRecords[ConfigTable.entries[blueprint][1]][0]);
            // Spaces are removed before looking for the material name, '*' and its count.
            assertTrue(record[1], record[1].replace(" ", "").indexOf(record[3] + "*" + ConfigTable.entries[blueprint][3]) >= 0);
            assertTrue(record[1], record[1].replace(" ", "").indexOf(record[4] + "*" + ConfigTable.entries[blueprint][4]) >= 0);
        }
    }

    private static int column(String name) {
        // Names whose column is given directly after the name: 速度 is column 10, 爆击 5, 躲闪 4.
        String[] aliases = {"速度10", "爆击5", "躲闪4"};
        for (int i = 0; i < aliases.length; ++i)
            if (aliases[i].startsWith(name))
                return Integer.parseInt(aliases[i].substring(name.length()));
        for (int c = 0; c < ItemTable.attributeNames.length; ++c)
            if (ItemTable.attributeNames[c].equals(name + "+"))
                return c;
        throw new AssertionError("no stat named " + name);
    }

    @Test
    public void restorativesHealTheAmountsTheirDescriptionsName() {
        for (int type = 67; type <= 74; ++type) {
            String text = ItemTable.itemRecords[type][1];
            // Column 0 is 体力 and 1 is 元气; column 2 must stay 0.
            assertEquals(text, amount(text, "体力+"), ConfigTable.entries[type][0]);
            assertEquals(text, amount(text, "元气+"), ConfigTable.entries[type][1]);
            assertEquals(0, ConfigTable.entries[type][2]);
        }
        // Equipment always names one of the seven slots.
        for (int type = 0; type <= 66; ++type)
            if (ConfigTable.entries[type].length > 0)
                assertTrue(ItemTable.itemRecords[type][0], ConfigTable.entries[type][16] >= 0 && ConfigTable.entries[type][16] <= 6);
    }

    private static int amount(String text, String name) {
        int at = text.indexOf(name);
        if (at < 0)
            return 0;
        int end = at + name.length();
        // Reads the digits right after the name: "体力+60" gives 60, and a missing name gives 0.
        while (end < text.length() && Character.isDigit(text.charAt(end)))
            ++end;
        return Integer.parseInt(text.substring(at + name.length(), end));
    }
}
