/*
 * Static lookup tables. tileTypes maps tile ids 0 to 160 to a small type code. points holds seven
 * (x, y) pairs, with the first three at y 88 and the last four at y 118.
 */
package unnamed;

public final class TileTable {
    static final int[] tileTypes = createTileTypes();
    static final int[][] points = {new int[]{62, 88}, new int[]{107, 88}, new int[]{137, 88}, new int[]{47, 118}, new int[]{77, 118}, new int[]{107, 118}, new int[]{137, 118}};

    static int[] createTileTypes() {
        // All 161 entries default to 0. Ids 67–83, 111–143 and 160 become 1, ids 84–99 become 2,
        // and ids 144–156 become 3.
        int[] data = new int[161];
        for (int num : new int[]{67,68,69,70,71,72,73,74,75,76,77,78,79,80,81,82,83}) {
            data[num] = 1;
        }
        // Fills ids 84 to 99 inclusive.
        for (int j = 0; j < 16; j++) {
            data[84 + j] = 2;
        }
        for (int num : new int[]{111,112,113,114,115,116,117,118,119,120,121,122,123,124,125,126,127,128,129,130,131,132,133,134,135,136,137,138,139,140,141,142,143}) {
            data[num] = 1;
        }
        for (int num : new int[]{144,145,146,147,148,149,150,151,152,153,154,155,156}) {
            data[num] = 3;
        }
        data[160] = 1;
        return data;
    }
}
