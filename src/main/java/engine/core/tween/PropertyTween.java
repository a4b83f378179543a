/*
 * Finds a public setter that takes a float by reflection once, then on each setValue calls it with
 * start plus (end - start) times progress.
 */
package engine.core.tween;

import java.lang.reflect.Method;

/**
 * Sets a float property of a target (setAlpha for "alpha") between a start and an end value from a
 * 0..1 progress value.
 */
public class PropertyTween {
	private final Object target;
	private final Method setter;
	private float start = 0;
	/**
	 * The defaults 0 and 1 make the value equal to the progress itself.
	 */
	private float end = 1;

	public PropertyTween(Object target, String property) {
		this.target = target;
		// "alpha" becomes "setAlpha"; an empty property name throws here.
		String name = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			// getMethod sees only public methods, and the parameter must be a primitive float.
			setter = target.getClass().getMethod(name, float.class);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No float property \"" + property + "\" on " + target.getClass().getName(), e);
		}
	}

	public void setStart(float value) {
		start = value;
	}

	public void setEnd(float value) {
		end = value;
	}

	public void setValue(float progress) {
		try {
			setter.invoke(target, start + (end - start) * progress);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
