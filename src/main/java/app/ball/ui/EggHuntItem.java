/*
 * Shows an egg-hunt badge in the overlay: an egg icon, a count of eggs still hidden, and a
 * light-bulb hint that lights up after a pause. The landscape stage's egg collection drives it. A
 * count change updates the label and restarts the hint timer, and at zero it grants the reward and
 * shows a completion dialog. Tapping the badge offers a replay when no eggs remain, a guide toward
 * another landscape when the current spot names a different region, or otherwise a plain hint
 * dialog. Count and selection listeners live only while the item is on stage, while day and
 * collection-change listeners stay until disposal.
 */
package app.ball.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import java.util.HashMap;
import java.util.Map;

import app.main.MainApp;
import app.forecast.ui.ButtonGuide;
import app.forecast.ui.GuideVisibilityController;
import app.session.ThreadSession;
import scene.egg.EggCollection;
import scene.egg.EggSpot;
import app.stage.LandscapeStage;

import engine.core.App;
import engine.core.Config;
import app.render.gl.AppMotionEvent;
import app.render.gl.TextureDisplayObject;
import n.a.text.glyph.TextField;

import rs.lib.gl.control.ClickHandler;
import rs.lib.gl.control.Shadow;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.Analytics;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.locale.LocaleManager;
import rs.lib.mp.stage.controller.ControllerEvents;
import rs.lib.mp.time.Timer;
import rs.lib.util.ObjectUtil;

import yo.host.Host;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeInfoCollection;

public class EggHuntItem extends OverlayItem {
	private TextureDisplayObject eggSprite;
	private MainApp host;
	/**
	 * Despite its name, this holds the collection's countRemaining(), so zero means every egg is
	 * found and the label shows how many are left.
	 */
	private int eggsFound;
	private final EventListener onTimeChange = (EventListener<Event>)event -> refreshState();
	private IdeaBulbHint bulbHint;
	private EventListener onEggCountChanged = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			// Acts only on a real change of the remaining count, so repeated events with the same
			// count leave the timer and hint untouched.
			final int eggCount = getEggRegistry().countRemaining();
			if (eggsFound == eggCount) return;
			eggsFound = eggCount;

			final boolean complete = eggCount == 0;
			// Any progress hides the hint and restarts the 30000 ms wait before it may show again;
			// once the count reaches zero the timer stays stopped.
			timer.stop();
			if (!complete) {
				restartTimer();
			}

			bulbHint.setEnabled(false);

			if (complete) {
				// The reward, dialog and analytics are posted to the main thread because the
				// dialog builds Android views.
				App.getInstance().mainThread.post(() -> {
					Host.getInstance().getModel().getLicenseManager().grantEggHuntReward();
					showCompletionDialog();
					Map<String, String> props = new HashMap<String, String>();
					props.put("action", "complete");
					Analytics.logEvent("eggHunt", props);
					return null;
				});
			} else if (eggCount == 14) {
                App.getInstance().mainThread.post(() -> {
                    Map<String, String> props = new HashMap<String, String>();
                    props.put("action", "firstEggFound");
                    Analytics.logEvent("eggHunt", props);
                    return null;
                });
            }

			refreshState();
		}
	};

	private EventListener onPlaceChanged = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			String landscapeId = host.getUi().stageScreen.yostage.getLandscape().landscapeInfo.getLandscapeId();
			EggSpot spot = getEggRegistry().findEggByName(landscapeId);
			// A spot whose region differs from the current landscape means the eggs are elsewhere,
			// so a guide with the destination hint opens; a null spot or a matching region does
			// nothing.
			boolean found = spot != null && !ObjectUtil.equal(spot.regionName, landscapeId);
			if (!found) return;
			openReport();
		}
	};

	private TextField countLabel;
	private boolean huntVisible = false;
	private Timer timer;
	private ClickHandler animator = new ClickHandler();
	private EventListener onSceneChanged = (EventListener<Event>)event -> refreshState();

	/**
	 * A tap has three outcomes: with no eggs remaining the replay dialog is posted to the main
	 * thread, with eggs in another region the guide opens, and otherwise an idea dialog shows the
	 * hint.
	 */
	private final ClickHandler.Listener eggsClickListener = new ClickHandler.Listener() {
		
		@Override
		public void onClick(AppMotionEvent e) {
			if (eggsFound == 0) {
				App.getInstance().mainThread.post(() -> {
					showRestartDialog();
					return null;
				});
				return;
			}
			String landscapeId = host.getUi().stageScreen.yostage.getLandscape().landscapeInfo.getLandscapeId();
			EggSpot spot = getEggRegistry().findEggByName(landscapeId);
			boolean match = spot != null && !ObjectUtil.equal(spot.regionName, landscapeId);
			if (match) {
				openReport();
				return;
			}
			
			showIdeaDialog();
		}
		
	};

	private final EventListener onShow = new EventListener<Event>() {
		@Override
		public void onEvent(Event event) {
			bulbHint.setEnabled(true);
		}
	};
  

	/**
	 * Turns the current landscape's id into its hint text, which can be null.
	 */
	private String getHintText () {
		String landscapeId = host.getUi().stageScreen.yostage.getLandscape().landscapeInfo.getLandscapeId();
		return getLandscapeHint(landscapeId);
	}

	private EggCollection getEggRegistry () {
		return host.getUi().stageScreen.yostage.getModel().eggHunt;
	}

	/**
	 * Must run on the main thread, and its only caller posts it there; free-license users get an
	 * extra line about the 7-day reward.
	 */
	private void showCompletionDialog () {
		String title = LocaleManager.translate("You have found all the eggs!");
		String message = LocaleManager.translate("Good job.") + "\n";
		if (Host.getInstance().getModel().getLicenseManager().isFree()) {
			message += "\n" + LocaleManager.translate("Your reward") + " - " + LocaleManager.translate("No advertising for {0} days", new String[] {"7"});
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());

		View dialogLayout = LayoutInflater.from(host.getActivity()).inflate(yo.app.R.layout.top_image_dialog_layout, null);
		((TextView)dialogLayout.findViewById(yo.app.R.id.title)).setText(title);
		((TextView)dialogLayout.findViewById(yo.app.R.id.description)).setText(message);
		builder.setView(dialogLayout)
				.setCancelable(true);
		Dialog dialog = builder.create();

		Button button = (Button)dialogLayout.findViewById(yo.app.R.id.button);
		button.setOnClickListener(view -> dialog.dismiss());

		ImageView imageView = (ImageView)dialogLayout.findViewById(yo.app.R.id.image);
		Drawable drawable = ResourcesCompat.getDrawable(host.getContext().getResources(), yo.app.R.drawable.egg_hunt_512, null);
		imageView.setImageDrawable(drawable);
		imageView.setOnClickListener(view -> dialog.dismiss());

		boolean isLandscape = host.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
		// The image is hidden only on phones when the orientation is anything but portrait.
		imageView.setVisibility(!isLandscape || !Config.phone ? View.VISIBLE : View.GONE);
		// The dialog can still be cancelled with back, since setCancelable is true, but a tap
		// outside it does not dismiss it; the button and the image both dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void openReport () {
		String hint = getHintText();

		GuideVisibilityController guideVisibilityController = host.getUi().stageScreen.getGuides().getVisibilityController();
		ButtonGuide guide = new ButtonGuide(guideVisibilityController, null);
		guide.setLabel(hint);
		guide.show();
	}

	private void showIdeaDialog () {
		// The hint is read on the calling thread before posting, so only the dialog building runs
		// on the main thread; a null hint shows ":(".
		final String hint = getHintText();
		App.getInstance().mainThread.post(() -> {
			String title = LocaleManager.translate("Idea");
			String message = hint != null ? hint : ":(";
			AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
			builder.setTitle(title)
					.setMessage(message)
					.setCancelable(true);
			Dialog dialog = builder.create();
			dialog.show();
			return null;
		});
	}

	private void showRestartDialog () {
		String title = LocaleManager.translate("Easter egg hunt");

		String message = LocaleManager.translate("Play again?");

		AlertDialog.Builder builder = new AlertDialog.Builder(host.getActivity());
		builder.setTitle(title)
				.setMessage(message)
				.setCancelable(true);
		// Only the positive button is set, so dismissing or backing out leaves the hunt as it is.
		builder.setPositiveButton(LocaleManager.translate("Yes"), (dialog, which) -> {
			Map<String, String> props = new HashMap<String, String>();
			props.put("action", "restart");
			Analytics.logEvent("eggHunt", props);

			// The reset runs on the GL thread and is skipped if the item was disposed while the
			// dialog was open.
			host.getGlThread().post(() -> {
					if (isDisposed()) return null;
					getEggRegistry().resetAll();
					return null;
			});
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs reset, delay and start in that order, so any running countdown is discarded and the
	 * next tick comes a full 30000 ms later; that tick fires onShow and enables the bulb.
	 */
	private void restartTimer() {
		timer.reset();
		timer.setDelay(30000L);
		timer.start();
	}

	public EggHuntItem(MainApp host) {
		this.host = host;
		
		TextureAtlas uiStage = ThreadSession.current().stage;

		// The touch area is at least 48 density-scaled units each way.
		setMinX(48 * Config.density); setMinY(48 * Config.density);

		this.eggSprite = new TextureDisplayObject(uiStage.getTexture("egg"));
		// The egg is drawn at half size, or at 0.75 on tablets (0.5 × 1.5).
		float scaleFactor = 0.5f;
		if (Config.tablet){
			scaleFactor *= 1.5;
		}
		eggSprite.setScaleX(scaleFactor);
		eggSprite.setScaleY(scaleFactor);
		
		addChild(eggSprite);

		ControllerEvents events = host.getUi().getStage().getUiManager().getControllerEvents();
		TextField tf = new TextField(events.getStage());
		tf.setText("?");
		tf.align = 0;
		Shadow shadow = new Shadow(0x888888, 0.8f);
		shadow.offsetY = 2;
		shadow.offsetX = 2;
		tf.setShadow(shadow);
		addChild(tf);
		this.countLabel = tf;

		LandscapeStage landscapeStage = host.getUi().stageScreen.yostage;
		this.bulbHint = new IdeaBulbHint(landscapeStage.getModel().ticker);
		addChild(bulbHint.bulbSprite);
		// The bulb copies the egg's scale so it can sit centred over it, and it starts disabled
		// until the first timer tick.
		float scale = eggSprite.getScaleX();
		bulbHint.bulbSprite.setScaleX(scale);
		bulbHint.bulbSprite.setScaleY(scale);
		bulbHint.setEnabled(false);

		// It is created with a 16 ms delay, but restartTimer replaces that with 30000 ms before
		// any start.
		timer = new Timer(16L, 1);
		timer.getOnTick().add(onShow);

		setTouchChildren(true);
		animator.attach(this, eggsClickListener);

		// These two subscriptions last for the item's lifetime and are removed in onDispose.
		host.getModel().getMomentModel().day.onChange.add(onTimeChange);
		getEggRegistry().onChange.add(onSceneChanged);
	}

	@Override
	protected void onLayout() {
		float density = requireStage().getUiManager().getDensity();
		
		eggSprite.setX(0);
		// The egg is raised by 2.5 density units, so at density 2 it sits at y = -5.
		eggSprite.setY(-2.5f*density);

		float deltaX = 0 * density;

		// The label sits to the right of the egg and is centred on it vertically; deltaX is zero,
		// so there is no gap.
		countLabel.setX(eggSprite.getScaledWidth() + deltaX);
		countLabel.setY(eggSprite.getY() + eggSprite.getScaledHeight()/2 - countLabel.getTextHeight()/2);

		TextureDisplayObject bulb = bulbHint.bulbSprite;
		bulb.setX(eggSprite.getX());
		bulb.setY(eggSprite.getY() + eggSprite.getScaledHeight()/2 - bulb.getScaledHeight()/2);  
		
		// The size covers the egg plus the label's text width, so the badge widens as the count
		// gains digits.
		setSize(eggSprite.getScaledWidth() + deltaX + countLabel.getTextWidth(), eggSprite.getScaledHeight());

		
		super.onLayout();
	}
	
	@Override
	public boolean isActive() {
		// The overlay stage shows this item only while the collection reports the hunt as active.
		return huntVisible;
	}

	@Override
	public void updateState () {
		refreshState();
	}

	private void refreshState() {
		host.getModel().getMomentModel();

		boolean visible;

		visible = host.getUi().stageScreen.yostage.getModel().eggHunt.isHuntActive();
		
		// A BadgeEvent fires only when visibility flips, which lets OverlayStage add or remove the
		// item.
		if (huntVisible != visible) {
			huntVisible = visible;

			BadgeEvent e = new BadgeEvent(this);
			overlayEvents.dispatch(e);
		}
		
		// The label is hidden when no eggs remain; a remaining count of 3 shows "3".
		visible = eggsFound != 0;
		countLabel.setVisible(visible);
		if (visible) {
			countLabel.setText("" + eggsFound);
		}
		
		requestUpdate();
	}

	/**
	 * Returns null when no spot matches the landscape id or the spot has no region; otherwise it
	 * returns a translated sentence naming the region's landscape from its manifest.
	 */
	public String getLandscapeHint(String landscapeId) {
		EggSpot egg = getEggRegistry().findEggByName(landscapeId);
		if (egg == null) return null;

		String placeId = egg.regionName;
		if (placeId == null) {
			return null;
		}
		else {
			LandscapeInfo info = LandscapeInfoCollection.getInstance().getInfo(placeId);
			String name = info.getManifest().getName();
			return LocaleManager.translate("Look for eggs in {0} landscape", new String[]{LocaleManager.translate(name)});
		}
		
	}
	
	@Override
	protected void onDispose () {
		host.getModel().getMomentModel().day.onChange.remove(onTimeChange);
		getEggRegistry().onChange.remove(onSceneChanged);

		animator.detach();
		
		super.onDispose();
	}

	@Override
	protected void onStageAdded() {
		super.onStageAdded();
		EggCollection reg = getEggRegistry();
		reg.onCountChange.add(onEggCountChanged);
		reg.onSelect.add(onPlaceChanged);
		// Seeds the count from the collection before any change event, so a later event with the
		// same count is ignored; the hint timer starts only when eggs remain.
		eggsFound = reg.countRemaining();
		if (eggsFound != 0) {
			restartTimer();
		}

		refreshState();
	}

	@Override
	protected void onStageRemoved() {
		getEggRegistry().onCountChange.remove(onEggCountChanged);
		getEggRegistry().onSelect.remove(onPlaceChanged);
		// Leaving the stage hides the hint and stops the timer, so no tick enables it off-screen.
		bulbHint.setEnabled(false);
		timer.stop();
	}
}
