/*
 * Wraps one of three private codes behind factory methods and queries, so callers cannot build any
 * other state. Each factory call makes a new object, so compare states through the is methods
 * rather than by reference.
 */
package yo.host.ui.landscape.organizer2.model;

/**
 * The showcase's load state in the organizer: loading, loaded or failed.
 */
public class ShowcaseState {
	private static final int LOADING = 0;
	private static final int LOADED = 1;
	private static final int ERROR = 2;

	private final int state;

	private ShowcaseState(int state) {
		this.state = state;
	}

	public static ShowcaseState loading() {
		return new ShowcaseState(LOADING);
	}

	public static ShowcaseState loaded() {
		return new ShowcaseState(LOADED);
	}

	public static ShowcaseState error() {
		return new ShowcaseState(ERROR);
	}

	public boolean isLoading() {
		return state == LOADING;
	}

	public boolean isError() {
		return state == ERROR;
	}

	/** Loaded: nothing more to show. */
	public boolean isFinished() {
		return state == LOADED;
	}
}
