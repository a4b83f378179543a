/*
 * A bar with two tappable labels: a social or photo-credit link on the left and the forecast
 * provider name on the right. onInitialize picks the link at random once, builds both labels and
 * subscribes to location and landscape changes, which only request a relayout. onLayout then
 * decides the shown text and URL, positions both labels and adds or removes an optional dark
 * background. Taps open links on the main thread: the social one through LinkOpener and the
 * forecast one through an ACTION_VIEW intent.
 */
package app.stage.social;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import app.forecast.ui.StageScreen;
import app.stage.LandscapeStage;

import engine.core.App;
import engine.core.Config;
import engine.core.Log2;
import app.render.gl.AppMotionEvent;
import app.render.gl.ColorQuad;
import n.a.text.glyph.TextField;
import engine.core.util.web.LinkOpener;

import rs.lib.gl.view.LabelControl;
import rs.lib.gl.view.RsControl;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.lib.gl.stage.landscape.LandscapeBase;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeProperties;
import yo.lib.model.location.Location;
import yo.lib.model.weather.WeatherUtil;
import yo.lib.model.weather.model.part.WeatherLink;

public class SocialLinkPanel extends RsControl {
	/**
	 * Must be set before initialization, since both text fields are built from it.
	 */
	public FontStyle renderer;
	private StageScreen host;
	private LandscapeBase landscape;
	private int margin;
	private LabelControl socialButton;
	private LabelControl forecastButton;
	private String linkName;
	private String linkUrl;

	private Location location;
	private ColorQuad background;
	private final EventListener<Event> linkClickListener;
	private final EventListener<Event> forecastClickListener;
	/**
	 * The URL the social label opens; onLayout sets it to linkUrl or a photo URL, and null makes
	 * the tap do nothing.
	 */
	private String pendingUrl;
	private boolean showBackground = false;

	private final EventListener<Event> landscapeListener = new EventListener<Event>() {

		@Override
		public void onEvent (Event event) {
			// Moves layoutListener from the old landscape to the new one, so only the shown
			// landscape triggers relayouts.
			LandscapeBase landscape = host.yostage.getLandscape();
			if (SocialLinkPanel.this.landscape != null) {
				SocialLinkPanel.this.landscape.landscapeChangedSignal.remove(layoutListener);
			}
			landscape.landscapeChangedSignal.add(layoutListener);
			SocialLinkPanel.this.landscape = landscape;
			requestUpdate();
		}
	};

	private EventListener<Event> layoutListener = event -> requestUpdate();

	private EventListener<Event> locationListener = event -> requestUpdate();

	public SocialLinkPanel (StageScreen host) {
		this.host = host;
		linkClickListener = new EventListener<Event>() {
			@Override
			public void onEvent (Event event) {
				AppMotionEvent e = (AppMotionEvent)event;
				// Opens the link only on release while the label is still pressed.
				if (!e.isUp()) return;
				if (!socialButton.isPressed()) return;
				if (pendingUrl == null) return;
				App.getInstance().mainThread.post(() -> {
					LinkOpener.open(pendingUrl);
					return null;
				});
			}
		};
		forecastClickListener = new EventListener<Event>() {
			@Override
			public void onEvent (Event event) {
				AppMotionEvent e = (AppMotionEvent)event;
				if (!e.isUp()) return;
				if (!forecastButton.isPressed()) return;
				// The link is read on each tap, so if a forecast has no link the tap is ignored.
				WeatherLink link = location.weather.forecast.getWeatherLink();
				if (link == null) return;

				String url = link.getUrl();
				if (url == null) {
					Log2.warn("url missing");
					return;
				}

				App.getInstance().mainThread.post(() -> {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
						// plain context; resolution and permission failures are logged.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setData(Uri.parse(url));
						App.getInstance().getContext().startActivity(intent);
					}
					catch (ActivityNotFoundException ex) {
						Log2.error(ex);
					}
					catch (SecurityException ex) {
						Log2.error(ex);
					}
					return null;
				});
			}
		};

	}

	private int getTextColor() {
		int color;
		// Free-license users get the lighter grey, and the background mode overrides both colours.
		boolean isDark = Host.getInstance().getModel().getLicenseManager().isFree();
		if (isDark) {
			color = 0xa0a0a0;
		} else {
			color = 0x505050;
		}

		if (showBackground) {
			color = 0xaaaaaa;
		}
		return color;
	}

	private ColorQuad getBackground() {
		if (background == null) {
			background = new ColorQuad();
			// Two vertices are fully transparent and two are black at 0xCC alpha, so the quad
			// fades from clear to dark; it is built once and reused.
			background.setVertexColorArgb(0, 0);
			background.setVertexColorArgb(1, 0);
			background.setVertexColorArgb(2, (int)0xCC000000);
			background.setVertexColorArgb(3, (int)0xCC000000);
		}

		return background;
	}

	@Override
	protected void onInitialize () {
		location = host.getApp().getModel().getLocation();
		location.onChange.add(locationListener);
		LandscapeStage yostage = host.yostage;
		yostage.landscapeChangedDispatcher.add(landscapeListener);
		landscape = yostage.getLandscape();
		if (landscape != null) {
			landscape.landscapeChangedSignal.add(layoutListener);
		}
		String name;
		String url;

		// Pick a random social link; Russian locales may get the VK page
		double rv = Math.random();
		boolean ru = ObjectUtil.equal(LocaleManager.getLanguage(LocaleManager.getLocale()), "ru");
		if (ru && Math.random() < 0.5) {
			name = "\u0412\u041a\u043e\u043d\u0442\u0430\u043a\u0442\u0435/Nimbus";
			url = "http://vk.com/nimbusapp";
		}
		else if (rv < 0.2) {
			name = "Reddit/Nimbus";
			url = "https://www.reddit.com/r/NimbusApp";
		}
		else if (rv < 0.4) {
			name = "Instagram/Nimbus";
			url = "http://instagram.com/nimbusapp";
			if (ru) {
				url += ".ru";
			}
		}
		else if (rv < 0.6) {
			name = "facebook/Nimbus";
			url = "http://facebook.com/nimbusapp";
		}
		else if (rv < 0.8) {
			name = "Twitter/@Nimbus";
			url = "http://twitter.com/nimbusapp";
		}
		else {
			name = "NimbusApp.example";
			url = "http://nimbusapp.example?ref=android";
		}
		linkName = name;
		linkUrl = url;

		float density = this.requireStage().getUiManager().getDensity();
		int textColor = getTextColor();
		// The margin is 2 density units, which is 4 px at density 2; both labels are at least 44
		// units tall.
		margin = (int) (2 * density);
		TextField textField = new TextField(renderer);
		textField.setColor(textColor);
		LabelControl label = new LabelControl(null, textField);
		this.socialButton = label;
		addChild(label);
		label.setTouchChildren(true);
		label.name = "socialLink";
		float lineHeight = 44 * density;
		label.minHeight = lineHeight;
		label.getOnMotion().add(linkClickListener);

		
		TextField forecastTf = new TextField(renderer);
		forecastTf.setColor(textColor);
		LabelControl forecastButton = new LabelControl(null, forecastTf);
		this.forecastButton = forecastButton;
		addChild(forecastButton);
		forecastButton.setTouchChildren(true);
		forecastButton.minHeight = lineHeight;
		forecastButton.getOnMotion().add(forecastClickListener);

	}
	
	@Override
	protected void onLayout () {
		if (showBackground) {
			ColorQuad bg = getBackground();
			if (bg.parent == null) {
				// Inserted at index 0 so it draws behind both labels; when turned off it is
				// detached but kept.
				addChildAt(bg, 0);
			}
			bg.setX(0);
			bg.setY(0);
			bg.setSize(getCurrentWidth(), getCurrentHeight());
		}
		else {
			DisplayObject bg = background;
			if (bg != null && bg.parent != null) {
				bg.parent.removeChild(bg);
			}
		}
		float density = this.requireStage().getUiManager().getDensity();
		float offsetY = 0 * density;
		// Non-phone layouts shift both labels down by 2 density units.
		if (!Config.phone) {
			offsetY = density * 2;
		}
		LabelControl l = socialButton;
		String name = linkName;
		// Reset on every layout, so the default link returns when the landscape is no longer a
		// picture with an author.
		pendingUrl = linkUrl;
		LandscapeBase landscape = host.yostage.getLandscape();
		if (landscape != null) {
			LandscapeInfo landscapeInfo = landscape.landscapeInfo;
			if (landscapeInfo == null) {
				// A loaded landscape without info is treated as fatal, and the message carries its
				// disposal and init state.
				String msg = "lanscapeInfo is null, landscape=" + landscape + ", landscape.isDisposed()=" + landscape.isDisposed() + ", landscape.isInitialised()=" + landscape.isInitialized();
				throw new RuntimeException(msg);
			}
			String cat = landscapeInfo.getManifest().getType();
			// Picture landscapes credit the photo author instead of the social link
			if (ObjectUtil.equal(cat, "picture") && landscape.getLandscapeView() != null) {
				LandscapeProperties p = landscape.getLandscapeView().getInfo().getProperties();
				String photoAuthor = p.getPhotoAuthor();
				if (photoAuthor != null) {
					name = photoAuthor;
					pendingUrl = p.getPhotoUrl();
				}
			}
		}

		l.setText(name);
		
		// Invalidated right after setting text so getCurrentWidth/getCurrentHeight below reflect the new
		// size.
		l.invalidate();
		l.setX((float)Math.floor(margin));
		l.setY((float)Math.floor(getCurrentHeight() / 2f + offsetY - l.getCurrentHeight() / 2f));

		int x = (int)(l.getX() + l.getCurrentWidth());
		LabelControl forecastButton = this.forecastButton;
		// Computes the width left for the forecast label. For example, width 400, a social label
		// ending at x 150 and density 2 give 400 − (150 + 20) = 230.
		updateForecastButton((int) (getCurrentWidth() - (x + 10 * density)));
		forecastButton.invalidate();
		// Right-aligned with the same margin as the left label.
		forecastButton.setX((float) Math.floor(currentWidth - forecastButton.getCurrentWidth() - margin));
		forecastButton.setY((float) Math.floor(offsetY + getCurrentHeight() / 2f - forecastButton.getCurrentHeight() / 2f));
	}

	public void setShowBackground(boolean flag) {
		if (showBackground == flag) return;
		showBackground = flag;
		requestUpdate();
	}

	private void updateForecastButton (int maxWidth) {
		float density = this.requireStage().getUiManager().getDensity();
		LabelControl button = forecastButton;
		String id = location.weather.forecast.getLastResponseProviderId();
		if (id == null) {
			id = "default";
		}
		String name = WeatherUtil.formatForecastProvider(id);
		button.setText(name);


		WeatherLink link = location.weather.forecast.getWeatherLink();
		boolean clickable = link != null ? link.getUrl() != null : false;
		// The text above is always updated, but the method returns early once the touch state
		// already matches, so the listener, height and colour change only when clickability flips.
		if (button.isTouchChildren() == clickable) return;

		if (clickable) {
			button.getOnMotion().add(forecastClickListener);
		}
		else {
			button.getOnMotion().remove(forecastClickListener);
		}

		button.setTouchChildren(clickable);
		button.touchEnabled = clickable;

		float lineHeight = 44 * density;
		button.minHeight = lineHeight;

		int color = getTextColor();
		button.getTextField().setColor(color);
	}

	@Override
	protected void onDispose () {
		// Removes the subscriptions made in onInitialize and clears the references.
		host.yostage.landscapeChangedDispatcher.remove(landscapeListener);
		socialButton.getOnMotion().remove(linkClickListener);
		socialButton = null;
		location.onChange.remove(locationListener);
		location = null;
		LandscapeBase landscape = this.landscape;
		if (landscape != null) {
			landscape.landscapeChangedSignal.remove(layoutListener);
			this.landscape = null;
		}
		host = null;
	}

	/** The bar's height; its width follows the screen's. */
	public void setBarHeight(float value) {
		setHeight(value);
	}
}
