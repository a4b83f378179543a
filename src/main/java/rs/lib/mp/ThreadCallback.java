/*
 * Adds nothing to Runnable; any lambda shaped like a Runnable can be passed where one is required.
 */
package rs.lib.mp;

public interface ThreadCallback extends Runnable {
}
