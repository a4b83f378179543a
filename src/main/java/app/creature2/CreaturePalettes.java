/*
 * Holds four public static integer swatch tables, with 15, 16, 7 and 13 entries, that other code
 * reads by index.
 */
package app.creature2;

public class CreaturePalettes {
    public static final int[] swatchesPrimary = new int[]{5592405, 16777215, 2236962, 11945285, 12270880, 6263389, 4345922, 5397657, 3096176, 8037566, 2907772, 15835944, 12560045, 11379086, 15656837};
    /**
     * Several entries repeat, so a repeated value covers more of the index range than a value that
     * appears once.
     */
    public static final int[] swatchesQuaternary = new int[]{559240, 559240, 559240, 559240, 4276545, 4276545, 4276545, 7951912, 7951912, 15355727, 6004825, 7052922, 13590815, 7951912, 9464723, 15847449};
    public static final int[] swatchesSecondary = new int[]{3158064, 3158064, 3158064, 3158064, 11945285, 3096176, 11379086};
    public static final int[] swatchesTertiary = new int[]{2236962, 2236962, 2236962, 2236962, 2236962, 2236962, 2236962, 4992775, 4992775, 7998219, 6490377, 14540253, 14540253};
}
