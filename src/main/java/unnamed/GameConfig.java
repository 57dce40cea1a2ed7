/*
 * Static tables and scene ids shared by the game: three five-entry int arrays, a two-value pair,
 * six non-final scene id fields, and ZONE_RANGES, whose five bands each start one past the
 * previous high.
 */
package unnamed;

public final class GameConfig {
    public static final int[] XP_TABLE = { 50, 70, 120, 150, 200 };

    public static final int[] RANGE_PAIR = { 75, 85 };

    public static int SCENE_ID_A = 10001;

    public static int SCENE_ID_B = 10004;

    public static final int[] DAMAGE_LEVELS = { 100, 200, 400, 600, 800 };

    public static final int[] HEAL_AMOUNTS = { 10, 15, 20, 30, 40 };

    public static int SCENE_ID_C = 10005;

    public static int SCENE_ID_D = 10006;

    public static int SCENE_ID_E = 10007;

    public static int[][] ZONE_RANGES = { { 0, 479 }, { 480, 729 }, { 730, 979 }, { 980, 1229 }, { 1230, 10000 } };

    public static int SCENE_ID_F = 10008;
}
