package unnamed;

/**
 * Holds a battle save slot; all seven skill and cooldown slots start at -1, meaning empty.
 */
final class BattleSlots {
    protected int level = 0;
    protected int exp = 0;
    protected BoundedCounter weapon = null;
    protected BoundedCounter armor = null;
    protected BoundedCounter accessory = null;
    protected int targetIndex = -1;
    protected int state = 0;
    protected int[] buffs = null;

    public int[] skillIds = {-1, -1, -1, -1, -1, -1, -1};
    public int[] cooldowns = {-1, -1, -1, -1, -1, -1, -1};
    public int[] counts = null;

    /**
     * The panel argument is not kept.
     */
    public BattleSlots(SaveSlotPanel panel) {
    }
}
