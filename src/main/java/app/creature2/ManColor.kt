/*
 * Exposes shared palette tables under part names as @JvmField statics, so Java code reads them as
 * plain fields. Several names point at the same table reference, so they always hold the same
 * entries.
 */
package app.creature2

/**
 * The men's clothing colours by part, over the palette tables (ColorPalette, ColorPalettes,
 * CreaturePalettes); repeated entries weight random picks.
 */
object ManColor {
    @JvmField val HAIR = ColorPalettes.hairColors
    // White mostly, one in fifteen 0x555555 (the dark tone callers test for)
    @JvmField val SKIN_TONES = ColorPalette.snowColors
    @JvmField val SHIRT_COLORS = ColorPalettes.bodyColors
    @JvmField val SHOE_COLORS = ColorPalettes.shoeColors
    /**
     * Same table as SKIN_TONES.
     */
    @JvmField val SNOW = ColorPalette.snowColors
    @JvmField val TOP_COLORS = ColorPalette.dayColors
    @JvmField val BASE_COLORS = ColorPalette.dawnColors
    @JvmField val COAT_COLORS = ColorPalette.nightColors
    @JvmField val STRIPE_COLORS = ColorPalette.twoToneColors
    @JvmField val BOW_TIE_COLORS = ColorPalette.contrastColors
    @JvmField val SCARF_COLORS = ColorPalette.earthColors
    @JvmField val BOOT_COLORS = ColorPalette.stoneColors
    @JvmField val SOCK_COLORS = ColorPalette.grassColors
    @JvmField val DEFAULT_HATS = ColorPalette.accentColors
    @JvmField val PLAIN_COLORS = ColorPalette.plainColors
    /**
     * PANTS_COLORS, HATS, WARM_HATS and SNEAKERS draw from the CreaturePalettes swatch tables.
     * WARM_HATS is also OutfitColor.BEANIES, and SNEAKERS is also WomanColor.DRESS.
     */
    @JvmField val PANTS_COLORS = CreaturePalettes.swatchesTertiary
    @JvmField val HATS = CreaturePalettes.swatchesSecondary
    @JvmField val WARM_HATS = CreaturePalettes.swatchesQuaternary
    @JvmField val SNEAKERS = CreaturePalettes.swatchesPrimary
}

/** Cold-weather colours (blues and greys). */
object ManColorsIcy {
    /**
     * Its one field is the cloud palette, under the name faceColors.
     */
    @JvmField val faceColors = ColorPalette.cloudColors
}

/** The women's clothing colours by part. */
object WomanColor {
    @JvmField val DRESS = CreaturePalettes.swatchesPrimary
    @JvmField val SKIRT = ColorPalette.treeColors
    /**
     * Same shoe table as ManColor.SHOE_COLORS and ChildColor.PANTS.
     */
    @JvmField val BOOT = ColorPalettes.shoeColors
    @JvmField val UMBRELLA = ColorPalette.roadColors
}

/** The children's clothing colours by part. */
object ChildColor {
    /**
     * Shares the table of ManColor.HAIR.
     */
    @JvmField val HAIR = ColorPalettes.hairColors
    @JvmField val COAT = ColorPalettes.clothesColors
    @JvmField val PANTS = ColorPalettes.shoeColors
}

/**
 * Holds a single part, beanies, on the same table as ManColor.WARM_HATS.
 */
object OutfitColor {
    @JvmField val BEANIES = CreaturePalettes.swatchesQuaternary
}

/** Tights and socks (black, white, beige). */
object BodyPalettes {
    /**
     * Same table as ManColor.SOCK_COLORS.
     */
    @JvmField val colors = ColorPalette.grassColors
}
