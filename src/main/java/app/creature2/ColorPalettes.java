/*
 * Holds fixed integer palettes for hair, clothes, shoes and body colors as static arrays. Several
 * values repeat, so a uniform pick by index lands on those values more often.
 */
package app.creature2;

public class ColorPalettes {
    /**
     * The array references are final, but any caller can still overwrite their elements.
     */
    public static final int[] hairColors = new int[]{0, 0, 2827292, 2827292, 2827292, 14598278, 14997663, 6639403, 10190158, 10190158, 8142080, 11103281};
    public static final int[] clothesColors = new int[]{15658734, 15658734, 8487040, 13317172, 6263389, 5397657, 3096176, 8037566, 2907772, 15831371, 14845831, 16771943};
    public static final int[] shoeColors = new int[]{13684944, 4605766, 4810126, 2570581, 4020028};
    static final int[] bodyColors = new int[]{15658734, 15658734, 15658734, 15658734, 14007441, 14007441, 12808960};
}
