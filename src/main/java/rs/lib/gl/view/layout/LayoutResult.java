/*
 * Each layout call overwrites both fields, padding and any margin included.
 */
package rs.lib.gl.view.layout;

/**
 * The size a layout pass gave its container.
 */
public class LayoutResult {
	public float width;
	public float height;
}
