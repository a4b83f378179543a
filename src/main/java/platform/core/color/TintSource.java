/*
 * One mutable float that starts at 1, white, until TintUtil.apply or setValue overwrites it.
 */
package platform.core.color;

/**
 * The grey level (0 black to 1 white) of a colour, filled by TintUtil.apply.
 */
public class TintSource {
	private float value = 1;

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
