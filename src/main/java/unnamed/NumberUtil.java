/*
 * Static numeric helpers: powers of ten, random ints in a range, percentage-style rate
 * adjustments, and readers that build short arrays from a DataInputStream in which each count
 * comes before its data.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

public final class NumberUtil {

    /**
     * 计算 10 的 exponent 次幂（value 未使用）
     *
     * <pre>
     * 如：<code>pow10(10, 2) = 10 ^ 2 = 100</code>
     * </pre>
     *
     * @param value    未使用
     * @param exponent 指数（若 exponent = 0，返回1）
     * @return 10 的相应次幂
     */
    public static int pow10(int value, int exponent) {
        // 任何数的0次幂为1
        if (exponent == 0) {
            return 1;
        }
        // Starts at 10 for exponent 1, and each loop pass multiplies by 10, so exponent 3 gives
        // 1000; a negative exponent skips the loop and also returns 10.
        int result = 10;
        for (int i = 1; i < exponent; i++) {
            result = result * 10;
        }
        return result;
    }

    /**
     * 获取随机数
     *
     * @param min 最小值
     * @param max 最大值
     * @return 最大值和最小值的之间随机数
     */
    public static int randomInt(int min, int max) {
        // The unsigned shift keeps the random value non-negative, so the result runs from min to
        // max minus 1; when max equals min the modulo divides by zero.
        return (new Random().nextInt() >>> 1) % (max - min) + min;
    }

    /**
     * Unlike randomInt, this returns minute when the range is zero or negative; otherwise it
     * returns minute to maxute minus 1.
     */
    public static final int randomInRange(Random rm, int minute, int maxute) {
        int i = maxute - minute;
        return (i <= 0 ? minute
                : minute + (rm.nextInt() >>> 1) % i);
    }

    /**
     * Expects an int group count, then for each group an int entry count, and for each entry an
     * int that is read and discarded followed by four shorts.
     */
    public static final short[][][] readShortArray3(DataInputStream in)
            throws IOException {
        short[][][] ret = new short[in.readInt()][][];
        if (ret.length > 0) {
            for (int i = 0; i < ret.length; i++) {
                ret[i] = new short[in.readInt()][4];
                for (int j = 0; j < ret[i].length; j++) {
                    in.readInt();
                    for (int k = 0; k < ret[i][j].length; k++) {
                        ret[i][j][k] = in.readShort();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Expects an int row count, then for each row a discarded int followed by five shorts.
     */
    public static final short[][] readShortTable(DataInputStream in)
            throws IOException {
        short[][] ret = new short[in.readInt()][5];
        if (ret.length > 0) {
            for (int i = 0; i < ret.length; i++) {
                in.readInt();
                for (int j = 0; j < ret[i].length; j++) {
                    ret[i][j] = in.readShort();
                }
            }
        }
        return ret;
    }

    /**
     * Every count is a short, and each innermost array has its own short length prefix, so all
     * three levels can be jagged.
     */
    public static final short[][][] readShortArray3Short(DataInputStream in)
            throws IOException {
        short[][][] ret = new short[in.readShort()][][];
        if (ret.length > 0) {
            for (int i = 0; i < ret.length; i++) {
                ret[i] = new short[in.readShort()][0];

                for (int j = 0; j < ret[i].length; j++) {

                    ret[i][j] = new short[in.readShort()];

                    for (int k = 0; k < ret[i][j].length; k++) {

                        ret[i][j][k] = in.readShort();
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Expects a short row count, then for each row a short length and that many shorts.
     */
    public static final short[][] readShortArray2(DataInputStream in)
            throws IOException {

        short[][] ret = new short[in.readShort()][];
        if (ret.length > 0) {
            for (int i = 0; i < ret.length; i++) {
                ret[i] = new short[in.readShort()];
                for (int j = 0; j < ret[i].length; j++) {
                    ret[i][j] = in.readShort();
                }
            }
        }
        return ret;
    }

    /**
     * rate*10/10 is just rate, so the value rises or falls by rate percent and the change is
     * truncated. For example, applyRate(200, 15) is 230 and applyRate(200, -15) is 170.
     */
    public static int applyRate(int value, int rate) {
        if (rate > 0) {
            return value + (value * 10 * (rate * 10 / 10) / 1000);
        } else {
            return value - (value * 10 * (-rate * 10 / 10) / 1000);
        }
    }

    /**
     * Returns only the change, so computeRate(200, 15) is 30; small products truncate to 0, as in
     * computeRate(7, 10).
     */
    public static int computeRate(int value, int rate) {
        return value * 10 * (rate * 10 / 10) / 1000;
    }
}
