/*
 * Names of the small-car honks; Fiat500Symbol uses them as its default sounds.
 */
package app.ui.symbol;

public class HonkSounds {
	static public final String[] honkSounds = {
			"honk-small-01",
			"honk-small-02",
			"honk-small-03",
			"honk-small-04",
	};
}
