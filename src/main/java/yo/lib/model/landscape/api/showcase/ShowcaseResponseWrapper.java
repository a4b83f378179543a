/*
 * Immutable pair of a showcase answer's text and its parsed model; both are fixed at construction
 * and only read through the getters.
 */
package yo.lib.model.landscape.api.showcase;

import yo.lib.model.landscape.api.showcase.model.ServerShowcaseInfo;

/** A showcase answer: the raw json, kept for the cache, and the parsed model. */
public class ShowcaseResponseWrapper {
	private final String json;
	private final ServerShowcaseInfo serverShowcase;

	public ShowcaseResponseWrapper(String json, ServerShowcaseInfo serverShowcase) {
		this.json = json;
		this.serverShowcase = serverShowcase;
	}

	public String getJson() {
		return json;
	}

	public ServerShowcaseInfo getServerShowcase() {
		return serverShowcase;
	}
}
