package yo.lib.gl.stage.landscape;

/**
 * Pairs a landscape with the properties of one of its views, which are given later through
 * setInfo. getId and isNight read through those properties, so they throw a NullPointerException
 * until setInfo has stored a non-null value.
 */
public class LandscapeHolder {
	private final LandscapeInfo landscape;
	private LandscapeProperties info;
	public static String NIGHT = "night";

	public static class Snapshot {
		public ViewTransform data;

		public Snapshot copy() {
			Snapshot result = new Snapshot();
			// Null data stays null in the copy; otherwise the copy gets its own ViewTransform
			// built from data.
			if (this.data != null) {
				result.data = new ViewTransform(this.data);
			}
			
			return result;
		}
	}
	
	public LandscapeHolder(LandscapeInfo landscape) {
		this.landscape = landscape;
	}
	
	public String getId() {
		return this.info.getId();
	}

	public LandscapeInfo getLandscape() {
		return this.landscape;
	}
	
	public LandscapeProperties getInfo() {
		return this.info;
	}
	
	public boolean isNight() {
		String id = getId();
		return NIGHT.equals(id);
	}
	
	public void setInfo(LandscapeProperties info) {
		this.info = info;
	}

	/** The view's properties (getInfo). */
	public LandscapeProperties getProperties() {
		return info;
	}
}
