/*
 * Static color tables and two mutable colors, each value a 0xRRGGBB integer with no alpha byte.
 * Many arrays repeat the same value, so a uniform pick over indices favors the repeated colors in
 * proportion to how often they appear.
 */
package app.creature2;

public class ColorPalette {

    /**
     * 14 of the 15 entries are white and one is 0x555555, so a uniform index pick gives white 14
     * times in 15.
     */
    public static final int[] snowColors = {0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0xffffff, 0x555555};

    /**
     * Unlike the arrays this is not final, so any code may reassign it at runtime; the same holds
     * for shadowColor.
     */
    public static int highlightColor = 0xdda460;

    public static int shadowColor = 0xcbccc3;

    /**
     * 26 entries; the first value fills 7 slots, the second 6 and the third 5, weighting those
     * three most heavily.
     */
    public static final int[] roadColors = {0x2b241c, 0x2b241c, 0x2b241c, 0x2b241c, 0x2b241c, 0x2b241c, 0x2b241c, 0xe6ddbd, 0xe6ddbd, 0xe6ddbd, 0xe6ddbd, 0xe6ddbd, 0xe6ddbd, 0x84632d, 0x84632d, 0x84632d, 0x84632d, 0x84632d, 0xcbccc3, 0xcbccc3, 0xaeafa7, 0x7c3d00, 0xa96c31, 0xa96c31, 0xec8838, 0xec8838};

    public static final int[] nightColors = {0x303030, 0x303030, 0x303030, 0x303030, 0x555555, 0x555555, 0x888888, 0x888888, 0x745d38, 0x97753e, 0xada18e};

    public static final int[] dayColors = {0xeeeeee, 0xeeeeee, 0xeeeeee, 0xeeeeee, 0x505050, 0x818080, 0x705943, 0x4f874c, 0x6b8e47, 0x2f3e70, 0x4369a2, 0x920a10, 0xc4a56f, 0xe4d361, 0xd38a56};

    public static final int[] accentColors = {0xeeeeee, 0x38545e, 0x464d5b, 0x818282, 0x414141, 0x6f5448};

    public static final int[] dawnColors = {0x303030, 0x303030, 0x303030, 0x303030, 0x555555, 0x555555, 0x888888, 0x888888, 0x425042, 0x495d7a, 0x745d38, 0x97753e, 0xada18e};

    /**
     * The array references are final, but their elements can still be overwritten by any caller.
     */
    public static final int[] twoToneColors = {0xffffff, 0xada18e};

    public static final int[] contrastColors = {0x303030, 0xf43939};

    public static final int[] earthColors = {0xe0e0e0, 0x505050, 0xd38a56, 0x3b5188, 0x4f6c4e};

    public static final int[] stoneColors = {0x555555, 0x555555, 0x555555, 0x555555, 0x765220, 0x3a4254, 0x435461, 0x536472};

    public static final int[] grassColors = {0x101010, 0x101010, 0xeeeeee, 0xeeeeee, 0xeeeeee, 0xeeeeee, 0xd5bc91, 0xd5bc91};

    public static final int[] blackColors = {0x101010};

    /**
     * Holds the same five values as earthColors but is a separate array, so writing to one leaves
     * the other unchanged.
     */
    public static final int[] earthColorsAlt = {0xe0e0e0, 0x505050, 0xd38a56, 0x3b5188, 0x4f6c4e};

    public static final int[] waterColors = {0x088888, 0x088888, 0x088888, 0x088888, 0x414141, 0x414141, 0x414141, 0x1b622f, 0x444d80, 0x6c4410};

    public static final int[] treeColors = {0x91835a, 0x667869, 0x68623c, 0x48503a};

    public static final int[] plainColors = {0xeeeeee};

    public static final int[] cloudColors = {0x525c99, 0x2f3e70, 0x7aa4be, 0x2c5e7c, 0xe28787};

}
