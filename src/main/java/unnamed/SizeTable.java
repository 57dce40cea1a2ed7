/*
 * Exposes one public static array of two sizes, both 170.
 */
package unnamed;

public final class SizeTable {
	public static final int[] sizes = new int[] { 170, 170 };
}
