/*
 * Filled by SunMoonStateComputer.compute, which writes into sunPosition in place but replaces
 * moonPosition with a new object on each call.
 */
package rs.lib.mp.twilight;

/**
 * The sun and the moon in the sky of a place at one time; moonPhase is the lit part of the moon,
 * 0 to 1.
 */
public class SunMoonState {
	public final AstroPosition sunPosition = new AstroPosition();
	public AstroPosition moonPosition = new AstroPosition();
	public double moonPhase;
	/**
	 * The angle of the moon's bright limb in the sky, degrees from the zenith direction (the
	 * position angle of the bright limb less the parallactic angle).
	 */
	public double moonRotation;
}
