/*
 * Sets up the header's menu button and reacts to it; attach must run first. attach takes the
 * button from the header view, sizes and skins it, and registers a press listener and a
 * stage-added listener. On the first stage add, a highlight hint starts if settings are enabled,
 * the hint is enabled and pending, and the current location is valid and not a favourite. A press
 * stops the highlight and, through the app's thread queue, opens the main menu. dispose sets a
 * flag that makes a queued press do nothing.
 */
package app.forecast.ui;

import app.core.stage.StageResources;

import engine.core.App;
import engine.core.Log2;
import lib.core.display.Sprite;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.view.ButtonView;
import rs.lib.gl.view.Highlighter;
import rs.lib.mp.Debug;
import rs.lib.mp.ErrorUtil;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

import yo.activity.ActivityHost;
import yo.host.Host;
import yo.host.location.CurrentLocation;
import yo.host.settings.GeneralSettings;
import yo.host.settings.HostModel;
import yo.host.settings.options.LandscapeOptions;

public class MenuButtonController {
	private HeaderManager host;
	private ButtonView menuButton;
	private boolean disposed;

	private EventListener momentListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Removes itself first, so the hint check runs only on the first stage add.
			menuButton.getStageAddedSignal().remove(momentListener);
			CurrentLocation ls = Host.geti().getCurrentLocation();
			// An invalid location counts as not favourite, but the inner check also requires
			// validity, so it gets no hint.
			boolean isFavorite = ls.isValid() ? LandscapeOptions.isFavorite(ls.getId()) : false;
			if (Host.geti().getModel().getSettings().isEnabled() && HostModel.isMenuHintEnabled() && HostModel.isMenuHintPending()) {
				if (ls.isValid() && !isFavorite) {
					((Highlighter)menuButton.getDecoration()).start();
				}
			}
		}
	};
	
	private EventListener clickListener = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			Highlighter m = (Highlighter)menuButton.getDecoration();
			if (m.isActive()) {
				m.stop();
			}
			// Opening the menu is deferred, and the disposed flag is checked inside because
			// dispose may run between the press and the call.
			App.instance().threads.call(() -> {
				if (disposed) {
					return null;
				}
				ActivityHost fragment = (ActivityHost)host.getApp().getFragment();
				if (fragment == null) {
					// Fails with the app's disposing state in the message when no fragment is
					// attached.
					throw new IllegalStateException("fragment is null, app.isDisposing()=" + host.getApp().isDisposing());
				}
				fragment.getMainMenu().open();
				
				CurrentLocation ls = Host.geti().getCurrentLocation();
				String locationId = ls.getId();
				Host.geti().getModel();

				// In developer mode, opening the menu also marks a valid current location as
				// favourite, which stops later hints for it.
				if (GeneralSettings.isDeveloperMode()) {
					if (ls.isValid()) {
						if (!LandscapeOptions.isFavorite(locationId)) {
							LandscapeOptions.addFavorite(locationId);
						}
					}
				}
				return null;
			});
		}
	};

	public MenuButtonController(HeaderManager host) {
		this.host = host;
	}
	
	public void dispose() {
		this.disposed = true;
		// The highlight is stopped only while the button is on a stage; a failure is rethrown in
		// debug builds and logged otherwise, so disposal can finish.
		if (menuButton.getStage() != null) {
			Highlighter m = (Highlighter)menuButton.getDecoration();
			if (m.isActive()) {
				try {
					m.stop();
				} catch (Exception e) {
					String msg = "Unexpected crash, cause...\n" + ErrorUtil.getStackTrace(e);
					if (Debug.enabled) {
						throw new RuntimeException(msg);
					} else Log2.error(msg);
				}
			}
		}
		this.menuButton = null;
	}

	public void attach() {
		float scale = host.getApp().getView().screen.getStage().getScaleHelper().getScale();
		TextureAtlas textureAtlas = StageResources.instance().textureAtlas;
		this.menuButton = host.getView().menuButton;
		// In display mode 2 the button is hidden but still sized and wired below.
		if (host.getApp().getDisplayMode() == 2) {
			this.menuButton.setVisible3(false);
		}
		// Both sides are the header's button size times the stage scale, e.g. 48 at scale 2 gives
		// 96.
		this.menuButton.setMinWidth(host.buttonSize * scale);
		this.menuButton.setMinHeight(host.buttonSize * scale);
		this.menuButton.setSkin(host.getView().buttonSkin);
		menuButton.setIcon(new Sprite(textureAtlas.getTexture("ic_more_vert_white_24dp")));
		menuButton.setAlphaName("alpha");
		this.menuButton.pressedSignal.add(this.clickListener);
		this.menuButton.getStageAddedSignal().add(this.momentListener);
	}
}
