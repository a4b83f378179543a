package rs.lib.mp.loader;

/**
 * The text is at hand already, so the task is done as soon as it starts.
 */
public final class TextContentTask extends ContentTask {
	public TextContentTask(String path, String text) {
		super(path, text);
	}

	@Override
	protected void doStart() {
		done();
	}
}
