/*
 * A plain holder for one string, null until it is set.
 */
package yo.host.search;

/**
 * The id the organizer looks for among its items: the current landscape's.
 */
public class SearchStore {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
