package unnamed;

/**
 * Saved copy of one equipped or bagged item: its subtitle and its stat values. The save format
 * writes no count, so values has the length of PetStats.stats.
 */
final class CardSlot {
    public String name = null;
    /**
     * Starts all zero; its length must match the stat count the save writes, since none is stored.
     */
    public int[] values = new int[18];

    /**
     * The panel argument is not kept.
     */
    public CardSlot(SaveSlotPanel panel) {
    }
}
