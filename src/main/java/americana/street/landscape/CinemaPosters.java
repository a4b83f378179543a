/*
 * Draws the cinema building and, once attached, picks one poster per week. It places the poster's
 * symbol into the poster frame and has a PosterController write the film title on the marquee. On
 * each lighting update the controller handles the backgrounds and caption, and then the poster
 * itself is tinted with the day or night matrix.
 */
package americana.street.landscape;

import rs.lib.mp.Debug;

import app.landscape.room.RoomLandscape;
import engine.core.Log2;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.time.TimeUtil;

public class CinemaPosters extends RoomLandscape {
	/**
	 * Fourteen entries. The title feeds the marquee caption and the symbol names the poster
	 * display object, so one title can appear twice with different artwork.
	 */
	private static final PosterEntry[] POSTERS = { new PosterEntry("American Sniper", "PosterAmericanSniper"),
			new PosterEntry("Avatar", "PosterAvatar"), new PosterEntry("Star Wars", "PosterStarWars"),
			new PosterEntry("85 Minutes", "Poster85Minutes"), new PosterEntry("Anchorman", "PosterAnchorman"),
			new PosterEntry("Pulp Fiction", "PosterPulpFiction"), new PosterEntry("Legend", "PosterLegend"),
			new PosterEntry("Casablanca", "PosterCasablanca"), new PosterEntry("Pulp Fiction", "PosterPulpFiction2"),
			new PosterEntry("Terminator", "PosterTerminator"), new PosterEntry("Some Like It Hot", "PosterSomeLikeItHot"),
			new PosterEntry("Rocky", "PosterRocky"), new PosterEntry("Forrest Gump", "PosterForrestGump"),
			new PosterEntry("Jaws", "PosterJaws") };
	/**
	 * Index used instead of the weekly one in debug or verbose mode; with this table it selects
	 * Casablanca.
	 */
	private static int fallbackIndex = 7;
	private DisplayObject poster;
	private PosterController posterController;

	public CinemaPosters(String name, float mipmap) {
		super(name, mipmap);
		this.posterController = new PosterController(this);
	}

	@Override
	protected void onApplyLight(float[] dayMatrix, float[] nightMatrix, boolean night) {
		this.posterController.drawPoster(dayMatrix, nightMatrix, night);
		this.poster.setColorTransform(night ? nightMatrix : dayMatrix);
	}

	@Override
	protected void doAttach() {
		// the poster changes once a week
		long d = TimeUtil.getDays(getStageModel().moment.getLocalTime());
		// Example: local day number 100 gives 100 / 7 = 14, and 14 % 14 = 0, so American Sniper
		// shows for that whole week.
		int myIndex = (int) ((d / 7) % POSTERS.length);
		if (Debug.debugMode || Debug.verbose) {
			myIndex = fallbackIndex;
		}
		PosterEntry myEntry = POSTERS[myIndex];
		DisplayObjectContainer marquee = (DisplayObjectContainer) getContainer().findDob("marquee");
		this.posterController.setPoster(marquee, myEntry);
		DisplayObjectContainer pc = (DisplayObjectContainer) getContainer().findDob("posterFrame_container");
		this.poster = findDob(myEntry.symbol);
		if (this.poster == null) {
			Log2.warn("myPoster is null, symbol=" + myEntry.symbol);
		} else {
			pc.addChild(this.poster);
			// super.doAttach runs only when the poster symbol was found.
			super.doAttach();
		}
	}
}
