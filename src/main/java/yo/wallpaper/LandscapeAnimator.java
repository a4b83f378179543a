/*
 * Pauses or resumes the wallpaper landscape by walking from the controller's host to the stage
 * holder on each call. After dispose the controller is null, so setPaused must not follow it.
 */
package yo.wallpaper;

/**
 * Runs the wallpaper landscape's animation: paused, the landscape on the wallpaper's stage stands still.
 */
public class LandscapeAnimator {
	private WallpaperController controller;

	public LandscapeAnimator(WallpaperController controller) {
		this.controller = controller;
	}

	public void setPaused(boolean paused) {
		controller.getHost().getStage().view.stageHolder.setPaused(paused);
	}

	public void dispose() {
		controller = null;
	}
}
