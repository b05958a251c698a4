/*
 * Holds seven static int arrays of resource attribute ids, filled once in a static initializer
 * when the class loads. Each array keeps its ids in ascending order. The array lengths are 1, 4,
 * 3, 5, 16, 3 and 8, in declaration order. Callers that index into an array depend on that order,
 * so inserting an id shifts every position after it.
 */
package app.res;

@SuppressWarnings({"unused", "MagicNumber"})
public final class AttrIds {

    public static final int[] squeezeSpaceAttrs;
    public static final int[] attrGroupB;
    public static final int[] attrGroupC;
    public static final int[] attrGroupD;
    public static final int[] slideButtonAttrs;
    public static final int[] attrGroupF;
    public static final int[] attrGroupG;

    static {
        squeezeSpaceAttrs = new int[]{
                2130969288
        };
        attrGroupB = new int[]{
                2130969255, 2130969265, 2130969268, 2130969269
        };
        attrGroupC = new int[]{
                2130969263, 2130969264, 2130969280
        };
        attrGroupD = new int[]{
                2130969281, 2130969282, 2130969283, 2130969284, 2130969285
        };
        slideButtonAttrs = new int[]{
                2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969270, 2130969271,
                2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969286, 2130969287,
                2130969291, 2130969292
        };
        attrGroupF = new int[]{
                2130969266, 2130969289, 2130969290
        };
        attrGroupG = new int[]{
                2130969254, 2130969261, 2130969262, 2130969267, 2130969277, 2130969278, 2130969279,
                2130969293
        };
    }

}
