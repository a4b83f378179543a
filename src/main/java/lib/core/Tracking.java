/*
 * Lists the analytics streams an event can go to; DEFAULT is the only one.
 */
package lib.core;

/** The analytics streams an event may go to; DEFAULT is the app's tracker (rs.lib.mp.Analytics). */
public enum Tracking {
	DEFAULT
}
