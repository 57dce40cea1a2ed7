/*
 * Per-slot battle state: level, stat points, HP/MP/EXP counters, target index, money and buffs,
 * plus seven-entry skill and stat arrays that each start at -1. The constructor does nothing with
 * its panel.
 */
package unnamed;

final class BattleSlots {
    protected int level = 0;
    protected int statPoints = 0;
    protected BoundedCounter hp = null;
    protected BoundedCounter mp = null;
    protected BoundedCounter exp = null;
    protected int targetIndex = -1;
    protected int money = 0;
    protected int[] buffs = null;

    public int[] skillIds = {-1, -1, -1, -1, -1, -1, -1};
    public int[] equippedStat16 = {-1, -1, -1, -1, -1, -1, -1};
    public int[] counts = null;

    public BattleSlots(SaveSlotPanel panel) {
    }
}
