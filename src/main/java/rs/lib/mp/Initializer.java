/*
 * Subclasses answer isReady and accept a ThreadCallback through whenReady.
 */
package rs.lib.mp;

/**
 * What an activity waits on before it builds its content.
 */
public abstract class Initializer {
	public abstract boolean isReady();

	public abstract void whenReady(ThreadCallback onReady);
}
