/*
 * Exposes one index, the value just past ZONE_RANGES[1][1].
 */
package unnamed;

public final class IndexConstants {
    public static final int firstIndex = GameConfig.ZONE_RANGES[1][1] + 1;
}
