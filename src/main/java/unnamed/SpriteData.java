/*
 * Holds three static tables filled during class initialization: frames, two hundred small integer
 * records from buildFrames; imagePaths, twenty resource path strings; and categoryIds, fifty-one
 * integer groups whose members all lie in 0 to 199, the index range of frames. The fields are
 * package-private, so only code in package unnamed can reach them. Static initializers run in
 * textual order, so frames is built before imagePaths and categoryIds are assigned.
 */
package unnamed;

/**
 * Constant holder for sprite data. The fields are static final, but the arrays stay mutable, so
 * any caller can change shared entries.
 */
public final class SpriteData {
    /**
     * The static final binding never changes, but element arrays can be replaced or edited in
     * place. Because buildFrames runs before imagePaths and categoryIds are assigned, it must not
     * read them, since it would see null.
     */
    static final int[][] frames = buildFrames();
    /**
     * Each non-empty entry names N.png under /ResCadorning/, where N equals the slot index; for
     * example, slot 7 holds /ResCadorning/7.png. Slot 13 alone is an empty string. If a path is
     * passed to Class.getResource, the leading slash makes it resolve from the classpath root
     * rather than from this package.
     */
    static final String[] imagePaths = {"/ResCadorning/0.png", "/ResCadorning/1.png", "/ResCadorning/2.png", "/ResCadorning/3.png", "/ResCadorning/4.png", "/ResCadorning/5.png", "/ResCadorning/6.png", "/ResCadorning/7.png", "/ResCadorning/8.png", "/ResCadorning/9.png", "/ResCadorning/10.png", "/ResCadorning/11.png", "/ResCadorning/12.png", "", "/ResCadorning/14.png", "/ResCadorning/15.png", "/ResCadorning/16.png", "/ResCadorning/17.png", "/ResCadorning/18.png", "/ResCadorning/19.png"};
    /**
     * Each index from 0 through 199 appears in exactly one group, except 25, 87 and 88, which
     * appear in none; 25 is the only empty slot in frames. Group 0 is new int[1], a single element
     * that defaults to 0, so it holds frame 0. Groups are not always runs: group 8 lists 26 to 38,
     * then 58, then 168 to 171, and group 1 ends with 196. Group 15 and groups 29 to 50 are empty,
     * so code iterating a group must allow zero length.
     */
    static final int[][] categoryIds = {new int[1], {1, 2, 196}, {197, 198, 199}, {3, 4}, {5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, {16, 17}, {18, 19, 20}, {21, 22, 23, 24}, { 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 58, 168, 169, 170, 171}, {39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 172, 173, 174, 175, 176, 177, 178}, {53, 54, 55, 56, 57}, {59, 60, 61}, {62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73}, {74, 75, 76, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86}, {89, 90, 91, 92, 93, 94}, new int[0], {95, 96, 97, 98, 99, 100, 101, 102, 103, 104, 105, 106, 107}, {108, 109, 110, 111, 112, 113, 114, 115, 116, 117, 118, 119, 120}, {121, 122, 123, 124, 125, 126, 127}, {128, 129, 130, 131}, {132, 133, 134, 135, 136, 137, 138}, {139, 140, 141, 142, 143, 144, 145}, {146, 147, 148, 149, 150, 151}, {152, 153, 154, 155}, {156, 157, 158, 159}, {160, 161, 162, 163}, {164, 165, 166, 167}, {179, 180, 181, 182, 183, 184, 185}, {186, 187, 188, 189, 190, 191, 192, 193, 194, 195},
            new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0],
            new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]};

    /**
     * Builds a new 200-slot table on each call and assigns every slot explicitly, so none stays
     * null. A second call yields arrays unrelated to those held by frames. Every slot except 25
     * holds four ints: a first value from 0 to 19, second and third values from -1 to 29, and a
     * fourth value that is only 0 or 1.
     */
    static int[][] buildFrames() {
        int[][] arr = new int[200][];
        // In every entry, the fourth value is 0 exactly when the first is 3, 4, 9, 11, 15, 16, 18
        // or 19, and 1 otherwise; for example, slot 9 is {3, 0, 2, 0} and slot 16 is {2, 12, 2,
        // 1}.
        arr[0] = new int[]{1, 4, 9, 1};
        arr[1] = new int[]{2, 5, 22, 1};
        arr[2] = new int[]{2, 10, 22, 1};
        arr[3] = new int[]{2, 4, 0, 1};
        arr[4] = new int[]{2, 4, 4, 1};
        arr[5] = new int[]{2, 11, 5, 1};
        arr[6] = new int[]{2, 11, 9, 1};
        arr[7] = new int[]{2, 14, 5, 1};
        arr[8] = new int[]{2, 14, 9, 1};
        arr[9] = new int[]{3, 0, 2, 0};
        arr[10] = new int[]{3, 0, 12, 0};
        arr[11] = new int[]{3, 8, 2, 0};
        arr[12] = new int[]{3, 8, 12, 0};
        arr[13] = new int[]{3, 15, 2, 0};
        arr[14] = new int[]{3, 15, 12, 0};
        arr[15] = new int[]{4, 12, 6, 0};
        arr[16] = new int[]{2, 12, 2, 1};
        arr[17] = new int[]{2, 17, 2, 1};
        arr[18] = new int[]{2, 2, 5, 1};
        arr[19] = new int[]{2, 2, 9, 1};
        arr[20] = new int[]{5, 1, 6, 1};
        arr[21] = new int[]{6, 3, 5, 1};
        arr[22] = new int[]{6, 3, 7, 1};
        arr[23] = new int[]{7, 14, 0, 1};
        arr[24] = new int[]{0, 0, 9, 1};
        // This slot has zero length, so reading element 0 here throws
        // ArrayIndexOutOfBoundsException; no group in categoryIds lists 25.
        arr[25] = new int[0];
        arr[26] = new int[]{7, 21, 10, 1};
        arr[27] = new int[]{7, 21, 8, 1};
        arr[28] = new int[]{7, 21, 6, 1};
        arr[29] = new int[]{7, 18, 7, 1};
        arr[30] = new int[]{7, 18, 5, 1};
        arr[31] = new int[]{7, 9, 16, 1};
        arr[32] = new int[]{7, 11, 16, 1};
        arr[33] = new int[]{7, 13, 16, 1};
        arr[34] = new int[]{6, 17, 10, 1};
        arr[35] = new int[]{6, 17, 14, 1};
        arr[36] = new int[]{0, 16, 19, 1};
        arr[37] = new int[]{0, 2, 23, 1};
        arr[38] = new int[]{0, 1, 7, 1};
        arr[39] = new int[]{6, 20, 17, 1};
        arr[40] = new int[]{6, 20, 3, 1};
        arr[41] = new int[]{6, 4, 3, 1};
        arr[42] = new int[]{7, 22, 16, 1};
        arr[43] = new int[]{7, 22, 14, 1};
        arr[44] = new int[]{7, 10, 0, 1};
        arr[45] = new int[]{7, 12, 0, 1};
        // Same four values as slot 23, but a separate array, so editing one leaves the other
        // unchanged. Slots 98 and 111, 132 and 140, 153 and 165, 58 and 176, and 66 and 89 are
        // likewise equal pairs.
        arr[46] = new int[]{7, 14, 0, 1};
        arr[47] = new int[]{7, 0, 4, 1};
        arr[48] = new int[]{7, 0, 6, 1};
        arr[49] = new int[]{7, 19, 10, 1};
        arr[50] = new int[]{7, 19, 12, 1};
        arr[51] = new int[]{0, 6, 23, 1};
        arr[52] = new int[]{0, 1, 10, 1};
        arr[53] = new int[]{6, 3, 11, 1};
        arr[54] = new int[]{6, 3, 3, 1};
        arr[55] = new int[]{0, 7, 0, 1};
        arr[56] = new int[]{6, 16, 5, 1};
        arr[57] = new int[]{6, 16, 9, 1};
        arr[58] = new int[]{7, 5, 13, 1};
        arr[59] = new int[]{9, 0, 0, 0};
        arr[60] = new int[]{9, 3, 8, 0};
        arr[61] = new int[]{9, 11, 10, 0};
        // The third value is -1 here, and slots 65, 66 and 89 also hold -1, so the second and
        // third values can be negative.
        arr[62] = new int[]{9, 0, -1, 0};
        arr[63] = new int[]{9, 4, 1, 0};
        arr[64] = new int[]{9, 5, 12, 0};
        arr[65] = new int[]{9, -1, 19, 0};
        arr[66] = new int[]{9, 5, -1, 0};
        arr[67] = new int[]{9, 5, 5, 0};
        arr[68] = new int[]{9, 6, 8, 0};
        arr[69] = new int[]{9, 9, 22, 0};
        arr[70] = new int[]{9, 11, 0, 0};
        arr[71] = new int[]{9, 14, 7, 0};
        arr[72] = new int[]{9, 21, 3, 0};
        arr[73] = new int[]{9, 22, 19, 0};
        arr[74] = new int[]{9, 2, 0, 0};
        arr[75] = new int[]{9, 0, 12, 0};
        arr[76] = new int[]{9, 6, 21, 0};
        arr[77] = new int[]{9, 8, 4, 0};
        arr[78] = new int[]{9, 8, 11, 0};
        arr[79] = new int[]{9, 9, 14, 0};
        arr[80] = new int[]{9, 10, 7, 0};
        arr[81] = new int[]{9, 11, 11, 0};
        arr[82] = new int[]{10, 13, 18, 1};
        arr[83] = new int[]{9, 12, 14, 0};
        arr[84] = new int[]{10, 12, 0, 1};
        arr[85] = new int[]{9, 17, 8, 0};
        arr[86] = new int[]{9, 23, 16, 0};
        arr[87] = new int[]{11, 0, 5, 0};
        arr[88] = new int[]{11, 18, 10, 0};
        arr[89] = new int[]{9, 5, -1, 0};
        arr[90] = new int[]{9, 5, 11, 0};
        arr[91] = new int[]{9, 10, 2, 0};
        arr[92] = new int[]{9, 13, 11, 0};
        arr[93] = new int[]{10, 9, 8, 1};
        arr[94] = new int[]{10, 16, 3, 1};
        arr[95] = new int[]{12, 7, 7, 1};
        arr[96] = new int[]{13, 9, 7, 1};
        arr[97] = new int[]{13, 24, 12, 1};
        arr[98] = new int[]{13, 20, 5, 1};
        arr[99] = new int[]{13, 23, 17, 1};
        arr[100] = new int[]{13, 13, 1, 1};
        arr[101] = new int[]{13, 5, 6, 1};
        arr[102] = new int[]{13, 7, 19, 1};
        arr[103] = new int[]{13, 6, 14, 1};
        arr[104] = new int[]{13, 9, 22, 1};
        arr[105] = new int[]{13, 18, 19, 1};
        arr[106] = new int[]{13, 20, 27, 1};
        arr[107] = new int[]{13, 10, 28, 1};
        arr[108] = new int[]{12, 25, 5, 1};
        arr[109] = new int[]{13, 19, 1, 1};
        arr[110] = new int[]{13, 29, 6, 1};
        arr[111] = new int[]{13, 20, 5, 1};
        arr[112] = new int[]{13, 13, 11, 1};
        arr[113] = new int[]{13, 8, 20, 1};
        arr[114] = new int[]{13, 19, 17, 1};
        arr[115] = new int[]{13, 29, 21, 1};
        arr[116] = new int[]{13, 20, 22, 1};
        arr[117] = new int[]{13, 27, 11, 1};
        arr[118] = new int[]{13, 20, 13, 1};
        arr[119] = new int[]{13, 8, 4, 1};
        arr[120] = new int[]{13, 13, 17, 1};
        arr[121] = new int[]{13, 22, 11, 1};
        arr[122] = new int[]{13, 18, 4, 1};
        arr[123] = new int[]{13, 8, 3, 1};
        arr[124] = new int[]{13, 9, 13, 1};
        arr[125] = new int[]{13, 17, 12, 1};
        arr[126] = new int[]{13, 23, 0, 1};
        arr[127] = new int[]{13, 3, 9, 1};
        arr[128] = new int[]{14, 21, 6, 1};
        arr[129] = new int[]{14, 20, 0, 1};
        arr[130] = new int[]{14, 9, 3, 1};
        arr[131] = new int[]{14, 1, 10, 1};
        arr[132] = new int[]{14, 26, 17, 1};
        arr[133] = new int[]{14, 23, 23, 1};
        arr[134] = new int[]{14, 15, 20, 1};
        arr[135] = new int[]{14, 17, 9, 1};
        arr[136] = new int[]{14, 5, 23, 1};
        arr[137] = new int[]{14, 7, 12, 1};
        arr[138] = new int[]{14, 8, 0, 1};
        arr[139] = new int[]{14, 26, 5, 1};
        arr[140] = new int[]{14, 26, 17, 1};
        arr[141] = new int[]{14, 15, 9, 1};
        arr[142] = new int[]{14, 16, 23, 1};
        arr[143] = new int[]{14, 8, 4, 1};
        arr[144] = new int[]{14, 8, 23, 1};
        arr[145] = new int[]{14, 1, 14, 1};
        arr[146] = new int[]{14, 21, 1, 1};
        arr[147] = new int[]{14, 21, 12, 1};
        arr[148] = new int[]{14, 13, 3, 1};
        arr[149] = new int[]{14, 13, 10, 1};
        arr[150] = new int[]{14, 6, 1, 1};
        arr[151] = new int[]{14, 6, 12, 1};
        arr[152] = new int[]{6, 27, 9, 1};
        arr[153] = new int[]{6, 27, 13, 1};
        arr[154] = new int[]{6, 3, 1, 1};
        arr[155] = new int[]{6, 3, 4, 1};
        arr[156] = new int[]{6, 22, 1, 1};
        arr[157] = new int[]{6, 22, 4, 1};
        arr[158] = new int[]{6, 2, 15, 1};
        arr[159] = new int[]{6, 2, 18, 1};
        arr[160] = new int[]{6, 11, 11, 1};
        arr[161] = new int[]{6, 11, 20, 1};
        arr[162] = new int[]{6, 17, 11, 1};
        arr[163] = new int[]{6, 17, 20, 1};
        arr[164] = new int[]{6, 27, 1, 1};
        arr[165] = new int[]{6, 27, 13, 1};
        arr[166] = new int[]{6, 12, 4, 1};
        arr[167] = new int[]{6, 12, 10, 1};
        arr[168] = new int[]{7, 10, 19, 1};
        arr[169] = new int[]{7, 12, 19, 1};
        arr[170] = new int[]{7, 0, 11, 1};
        arr[171] = new int[]{7, 0, 13, 1};
        arr[172] = new int[]{7, 10, 3, 1};
        arr[173] = new int[]{7, 12, 3, 1};
        arr[174] = new int[]{7, 1, 13, 1};
        arr[175] = new int[]{7, 3, 13, 1};
        arr[176] = new int[]{7, 5, 13, 1};
        arr[177] = new int[]{7, 3, 15, 1};
        arr[178] = new int[]{7, 5, 11, 1};
        // Slots 179 to 184 step the second value by 5 (5, 5, 10, 10, 15, 15) and alternate the
        // third between 2 and 11. categoryIds group 27 lists exactly these slots plus 185.
        arr[179] = new int[]{15, 5, 2, 0};
        arr[180] = new int[]{15, 5, 11, 0};
        arr[181] = new int[]{15, 10, 2, 0};
        arr[182] = new int[]{15, 10, 11, 0};
        arr[183] = new int[]{15, 15, 2, 0};
        arr[184] = new int[]{15, 15, 11, 0};
        arr[185] = new int[]{16, 0, 1, 0};
        arr[186] = new int[]{17, 26, 1, 1};
        arr[187] = new int[]{17, 26, 21, 1};
        arr[188] = new int[]{17, 20, 1, 1};
        arr[189] = new int[]{17, 20, 21, 1};
        arr[190] = new int[]{17, 16, 11, 1};
        arr[191] = new int[]{17, 13, 1, 1};
        arr[192] = new int[]{17, 13, 21, 1};
        arr[193] = new int[]{17, 3, 8, 1};
        arr[194] = new int[]{17, 3, 14, 1};
        arr[195] = new int[]{18, 0, 4, 0};
        arr[196] = new int[]{19, 9, 12, 0};
        arr[197] = new int[]{19, 0, 13, 0};
        arr[198] = new int[]{19, 6, 4, 0};
        arr[199] = new int[]{19, 15, 18, 0};
        // Returns the table itself rather than a copy, so whoever stores it shares every row.
        return arr;
    }
}
