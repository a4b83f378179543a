/*
 * Pairs a film title shown on the marquee with the name of its poster symbol.
 */
package americana.street.landscape;

public class PosterEntry {
	public String title;
	public String symbol;

	public PosterEntry(String title, String symbol) {
		this.title = title;
		this.symbol = symbol;
	}
}
