/*
 * Holds up to three RGB colors for a symbol's paint layers. A secondary or tertiary of -1 falls
 * back to the primary, so ColorSet(0xbf8055) gives three equal colors.
 */
package app.ui.symbol;

public class ColorSet {
    public int primaryColor = 0xe8dfc8;
    public int secondaryColor = 0xe8dfc8;
    public int tertiaryColor = 0xe8dfc8;

    public ColorSet(int primary) {
        this(primary, -1);
    }

    public ColorSet(int primary, int secondary) {
        this(primary, secondary, -1);
    }

    public ColorSet(int primary, int secondary, int tertiary) {
        primaryColor = primary;
        secondaryColor = secondary == -1 ? primary : secondary;
        tertiaryColor = tertiary != -1 ? tertiary : primary;
    }
}
