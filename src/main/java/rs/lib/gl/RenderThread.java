/*
 * A named thread around a runnable that also carries an int render mode, 0 until set.
 */
package rs.lib.gl;

/**
 * A thread that draws frames; mode 0 is continuous rendering, 1 renders on request.
 */
public class RenderThread extends Thread {
	private int mode;

	public RenderThread(Runnable r, String name) {
		super(r, name);
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}
}
