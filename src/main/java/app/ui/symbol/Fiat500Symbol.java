/*
 * Small car that can act as a police car. refreshWeather picks the body colour once, sets the
 * small honk sounds, orients the police logo and, for police, creates or reuses a beacon.
 * updateLighting shows the flasher, stripe and logo only for police and tints them with the
 * ambient tint. setState keeps the logo's orientation current, and onRelease disposes the beacon.
 */
package app.ui.symbol;

import app.beacon.BeaconSprite;
import app.landscape.actors.StreetLife;
import app.render.gl.TextureDisplayObject;
import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.util.RandomUtil;

public class Fiat500Symbol extends Vehicle {
	public boolean police = false;

	public Fiat500Symbol(StreetLife streetLife) {
		super(streetLife, "Fiat500Symbol");
		setLength(130);
		createHeadLight(63, -25);
	}

	/**
	 * Expects a "policeLogo" part; for police, the logo is mirrored with scaleX -1 for any
	 * direction other than 2.
	 */
	private void updatePoliceLogo() {
		DisplayObject logo = getParentContainer().findDob("policeLogo");
		logo.setVisible3(police);

		if (!police) return;

		float scaleY = (getDirection() == 2) ? 1 : -1;
		logo.setScaleX(scaleY);
	}

	@Override
	protected void refreshWeather () {
		// -1 means no colour has been chosen yet, so the colour stays the same on later refreshes;
		// police cars get a fixed blue.
		if (bodyColor == -1) {
			if (this.police) {
				bodyColor = 0x294a82;
			}
			else {
				bodyColor = RandomUtil.pickFrom(VehicleColors.paletteWithNeutrals);
			}
		}

		defaultSoundNames = HonkSounds.honkSounds;

		updatePoliceLogo();

		SpriteTree spriteTree = streetLife.getSymbolLibrary();
		float s = landscapeView.getViewScale();
		float scale = s * 0.85f;

		// A police car adds its beacon once and reuses it on later weather refreshes.
		if (this.police) {
			BeaconSprite beacon;
			// A disposed or missing beacon is replaced by a new one added to the container.
			if (beaconLight instanceof BeaconSprite && !beaconLight.isDisposed()) {
				beacon = (BeaconSprite) beaconLight;
			}
			else {
				beacon = new BeaconSprite((TextureDisplayObject)spriteTree.createDob("BeaconLight_Lamp"), (TextureDisplayObject)spriteTree.createDob("BeaconLight_Ray"));
				beaconLight = beacon;
				getParentContainer().addChild(beacon);
				beacon.name = "beaconLight_mc";
			}

			beacon.setRayScale(scale);
			beacon.setRayLength(150 * scale);
			beacon.setRotationSpeed(20);
			beacon.setX(-5 * scale);
			beacon.setY(-65 * scale);
		}
	}

	@Override
	protected void onTouched() {
		// Civil cars use Vehicle's default touch response.
		if (!this.police) {
			super.onTouched();
			return;
		}

		if (getState2() == 1) {
			playSound("police_radio");
		}
		else {
			playSound("police_siren");
		}
	}

	@Override
	protected void updateLighting () {
		super.updateLighting();
		boolean isPolice = this.police;

		{
			DisplayObject flasher = getParentContainer().findDob("flasher");
			if (flasher != null) {
				flasher.setVisible3(isPolice);
				flasher.setColorTransform(ambientTint);
			}
		}

		{
			DisplayObject stripe = getParentContainer().findDob("policeStripe");
			if (stripe != null) {
				stripe.setVisible3(isPolice);
				stripe.setColorTransform(ambientTint);
			}
		}

		{
			DisplayObject logo = getParentContainer().findDob("policeLogo");
			if (logo != null) {
				logo.setVisible3(isPolice);
				logo.setColorTransform(ambientTint);
			}
		}
	}

	@Override
	public void setState(int value) {
		// The new value is compared with getDirection, so setting the current direction again
		// skips both the base update and the logo refresh.
		if (this.getDirection() == value) return;

		super.setState(value);

		if (this.police) {
			updatePoliceLogo();
		}
	}

	@Override
	protected void onRelease() {
		if (beaconLight != null && !beaconLight.isDisposed()) {
			beaconLight.dispose();
			beaconLight = null;
		}

		super.onRelease();
	}
}
