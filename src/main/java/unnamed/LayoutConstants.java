/*
 * Exposes one public static two-element int array holding 40 and 112.
 */
package unnamed;

public final class LayoutConstants {
    public static final int[] frameSize = {40, 112};
}
