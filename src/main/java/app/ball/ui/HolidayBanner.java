/*
 * Shows a holiday badge image with a day countdown, driven by the location's moment model. On a
 * full moment change or a day change it computes the days between a fixed calendar date and now.
 * It shows the image in a window around that date and shows the number only on positive days.
 * forceVisible overrides both checks and uses the model's moment time instead of the clock.
 */
package app.ball.ui;

import app.main.App;
import app.session.ThreadSession;

import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;
import rs.lib.mp.event.DataEvent;

import rs.lib.gl.control.Shadow;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.time.CalendarFactory;
import rs.lib.mp.time.MpCalendar;
import rs.lib.mp.time.TimeUtil;

import yo.lib.model.location.moment.MomentModel;
import yo.lib.model.location.moment.MomentModelDelta;

public class HolidayBanner extends OverlayItem {
	private TextureDisplayObject image;
	private TextField dateLabel;
	private App host;
	private EventListener onMomentChange = (EventListener<Event>)event -> {
		DataEvent eventObj = (DataEvent)event;
		MomentModelDelta momentDelta = (MomentModelDelta)eventObj.data;
		// Only deltas flagged as all trigger a recompute; partial moment updates are ignored.
		if (momentDelta.all) {
			refreshDates();
		}
	};
	private EventListener onDayChange = (EventListener<Event>)event -> refreshDates();
	private float labelHeight;
	private boolean bannerVisible = false;

	public static boolean forceVisible;

	public HolidayBanner (App host) {
		this.host = host;

		TextureAtlas uiStage = ThreadSession.current().stage;
		this.image = new TextureDisplayObject(uiStage.getTexture("holy"));

		addChild(image);

		ControllerEvents events = host.getUi().stageScreen.requireStage().getUiManager().getControllerEvents();
		TextField tf = new TextField(events.getStage());
		tf.setText("?");
		tf.align = 0;
		Shadow shadow = new Shadow(0x888888, 0.8f);
		shadow.offsetY = 2;
		shadow.offsetX = 2;
		tf.setShadow(shadow);
		addChild(tf);
		this.dateLabel = tf;

		// The image is scaled so that 80% of its height equals 89% of the label's text height,
		// which ties its size to the font.
		labelHeight = dateLabel.getTextHeight()*0.89f;
		float scale = labelHeight / (image.getScaledHeight()*0.8f);
		image.setScaleX(scale);
		image.setScaleY(scale);

		MomentModel momentModel = host.getModel().getMomentModel();
		momentModel.onChange.add(onMomentChange);
		momentModel.day.onChange.add(onDayChange);

		refreshDates();
	}

	private void refreshDates () {
		MomentModel momentModel = host.getModel().getMomentModel();
		float timeZone = momentModel.moment.getTimeZone();

		long currentTime = TimeUtil.now(timeZone);
		// forceVisible swaps in the moment model's time for currentTime only; the calendar below
		// is still seeded from the real clock.
		if (forceVisible) {
			currentTime = momentModel.moment.getTimeMillis();
		}

		MpCalendar calendar = CalendarFactory.create();
		calendar.clear();
		calendar.setTime(TimeUtil.now(timeZone));

		// Sets fields 2 and 5 to 11 and 24; the CIS branch sets field 5 to 31 instead, and the
		// remaining fields keep the clock's values.
		calendar.set(2, 11);
		calendar.set(5, 24);

		if (momentModel.location.getInfo().isCis()) {
			// New Year in CIS countries
			calendar.set(2, 11);
			calendar.set(5, 31);
		}
		
		long limit = calendar.getTime();
		long left = TimeUtil.daysBetween(limit, currentTime);
		
		
		// The image shows for left from -1 to 7 and the number only from 1 to 7. For example, left
		// 3 shows both with "3", left 0 shows the image alone, and left 8 hides both.
		boolean visible = left >= -1 && left <= 7;
		if (forceVisible) visible = true;
		this.bannerVisible = visible;
		image.setVisible(visible);
		visible = left > 0 && left <= 7;
		if (forceVisible) visible = true;
		dateLabel.setVisible(visible);
		if (visible) {
			dateLabel.setText("" + left);
		}

		requestUpdate();
	}

	@Override
	protected void onLayout() {
		image.setX(0);
		image.setY(0);

		// The number is centred at 45% of the image width and placed 20% of the image height above
		// its top.
		float x = image.getScaledWidth() * 0.45f - dateLabel.getTextWidth()/2;
		dateLabel.setX(x);
		float y = -image.getScaledHeight() * 0.2f;
		dateLabel.setY(y);
		
		setSize(image.getScaledWidth(), image.getScaledHeight());
	}

	@Override
	protected void onDispose () {
		// Removes the two moment listeners added in the constructor.
		MomentModel momentModel = host.getModel().getMomentModel();
		momentModel.day.onChange.remove(onDayChange);
		momentModel.onChange.remove(onMomentChange);
		
		super.onDispose();
	}

	@Override
	public boolean isActive() {
		return bannerVisible;
	}
		
}
