package GardaVex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameObject;
import unnamed.InventoryScreen;
import unnamed.PetCreature;
import unnamed.PetScreen;

/** The pet panel (menu slot 3), played by keys: 出战, 休息, 道具, 放生. */
public class PetTest {

    private static PetScreen pets;
    private static InventoryScreen inventory;

    @BeforeClass
    public static void openPets() throws Exception {
        Emulator.start();
        Emulator.newGameInField();
        pets = Emulator.game.getPetScreen();
        inventory = Emulator.game.getInventory();
        // Four pets: with two in battle a third is still there to be refused, and slot 3 is free
        // to release.
        for (int i = 0; i < 4; ++i)
            pets.addPet(Emulator.game.getPlayer(), 1 + i);
        // From the status panel, two steps right reach the pet panel.
        Emulator.press(-6);
        Emulator.press(-4);
        Emulator.press(-4);
        Emulator.press(-5); // into the list
        assertEquals(0, pets.getIndex());
    }

    /** Opens the menu of the pet in list slot n and moves to entry k (0 出战, 1 休息, 2 道具, 3 放生). */
    private static void menu(int n, int k) throws Exception {
        // Backs out of any open pet menu (index above 0), at most three levels, so each call
        // starts from the panel's top.
        for (int i = 0; i < 3 && pets.getIndex() > 0; ++i)
            Emulator.press(-7);
        Emulator.press(-7); // the list forgets its cursor
        // Re-enters the list on its first row, so n presses down reach list slot n.
        Emulator.press(-5);
        for (int i = 0; i < n; ++i)
            Emulator.press(-2);
        Emulator.press(-5);
        // Index 1 means the pet's own menu is open.
        assertEquals(1, pets.getIndex());
        for (int i = 0; i < k; ++i)
            Emulator.press(-4);
    }

    @Test
    public void twoPetsAtMostGoToBattleAndAPetInBattleIsNotReleased() throws Exception {
        menu(0, 0);
        Emulator.press(-5);
        menu(1, 0);
        Emulator.press(-5);
        // battleSlots hold list indices, with -1 for an empty place.
        assertEquals(0, pets.battleSlots[0]);
        assertEquals(1, pets.battleSlots[1]);
        menu(2, 0);
        Emulator.press(-5); // refused: both places are taken
        assertEquals(1, pets.getIndex());
        assertEquals(0, pets.battleSlots[0]);
        assertEquals(1, pets.battleSlots[1]);
        menu(0, 3);
        Emulator.press(-5); // refused: rest it first
        assertNotNull(pets.pets[0]);
        menu(0, 1);
        Emulator.press(-5); // 休息
        // Resting frees the first place, which the next pet sent to battle takes.
        assertEquals(-1, pets.battleSlots[0]);
        menu(2, 0);
        Emulator.press(-5); // now there is room
        assertEquals(2, pets.battleSlots[0]);
        menu(3, 3);
        Emulator.press(-5); // 放生
        assertNull(pets.pets[3]);
    }

    @Test
    public void itemsRaiseThePetThreeLevelsOrPutItBackToLevelOne() throws Exception {
        PetCreature pet = pets.pets[1];
        // One of each item, so a second use of the same item finds none.
        inventory.addItem(GameObject.create(3, 156, 1), inventory.bags);
        inventory.addItem(GameObject.create(3, 148, 1), inventory.bags);
        int level = pet.getLevel();
        // Cloned so the comparison below uses the stats from before the items.
        int[] stats = (int[]) pet.getStats().clone();
        menu(1, 2);
        Emulator.press(-5); // 道具
        Emulator.press(-4);
        Emulator.press(-4); // 元灵丹
        Emulator.press(-5);
        Emulator.press(-5); // yes
        assertEquals(level + 3, pet.getLevel());
        assertEquals(0, inventory.countConsumable(156, 1));
        // Without one more, nothing happens.
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(level + 3, pet.getLevel());

        Emulator.press(-3);
        Emulator.press(-3); // 归元露
        Emulator.press(-5);
        Emulator.press(-5);
        assertEquals(1, pet.getLevel());
        assertEquals(0, inventory.countConsumable(148, 1));
        // Back at level 1 with the stats of level 1 of its (maybe new) kind.
        PetCreature fresh = new PetCreature((byte) 1, 2);
        fresh.setGrade(pet.getGrade());
        fresh.setCamp(pet.getCamp());
        assertEquals(fresh.getStats()[0], pet.getStats()[0]);
        assertEquals(fresh.getHealthBar().getMax(), pet.getHealthBar().getMax());
        if (pet.getGrade() == 0)
            assertEquals(stats[0], pet.getStats()[0]);
    }
}
