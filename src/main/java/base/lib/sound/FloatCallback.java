/*
 * A one-method interface, so a lambda returning a float can be passed where one is needed.
 */
package base.lib.sound;

/** Supplies a value when asked (e.g. the current pan of a sound's source). */
public interface FloatCallback {
	float run();
}
