package unnamed;

public final class MapData {

    /**
     * Screen positions (x, y) of seven entries, picked by index.
     */
    public static int[][] positions = new int[][]{
        {100, 167},
        {100, 179},
        {98, 208},
        {185, 208},
        {98, 226},
        {185, 226},
        {98, 244}
    };
    /**
     * Groups of indexes into positions.
     */
    public static int[][] groups = new int[][]{{2}, {1}, {4, 5, 6}, {0, 3}};
    // trap sprites of each map (SpriteData.frames indices), indexed by map id
    public static int[][] traps = SpriteData.categoryIds;
}
