package app.appdata;

import engine.core.App;
import app.render.gl.SceneRenderer;
import app.render.gl.Texture;
import rs.lib.mp.Debug;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.pixi.Stage;
import yo.lib.model.appdata.AppdataRepository;
import yo.lib.model.repository.YoRepository;

/**
 * Texture loaded from an appdata file. The file usage is marked in the appdata repository
 * on creation and on every stage refresh.
 */
public class AppdataTextureCache extends Texture {
	private final String fileName;
	/**
	 * Held in a field so that onDispose can remove the same listener instance from the refresh
	 * signal.
	 */
	private final EventListener refreshListener = (event) -> markFileUsage();
	private Stage stage;
	
	public AppdataTextureCache(Stage stage, String fileName) {
		super(((SceneRenderer)stage.getRenderer()).getTextureManager());
		this.stage = stage;
		
		this.fileName = fileName;
		
		setListener(new AppdataDownloadTask.Factory(this, fileName));
		// Marks usage once at creation; after that only refresh signals renew it until the texture
		// is disposed.
		markFileUsage();
		stage.getRefreshSignal().add(refreshListener);
	}
	
	/**
	 * Marks the file as used in the appdata repository.
	 * In debug mode the expiration age is one hour.
	 */
	private void markFileUsage() {
		// The repository call is posted to the thread controller rather than run on the caller's
		// thread.
		App.getInstance().threadController.post(() -> {
			YoRepository.geti().getAppDataRepository().markFileUsage(
					fileName, Debug.enabled ? 3600 * 1000 : AppdataRepository.TEXTURE_EXPIRATION_AGE_MS);
			return null;
		});
	}
	
	@Override
	protected void onDispose() {
		// Detaches from the stage so refreshes stop marking usage of a disposed texture.
		stage.getRefreshSignal().remove(refreshListener);
		stage = null;
	}
}
