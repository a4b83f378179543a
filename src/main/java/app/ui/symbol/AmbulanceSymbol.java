/*
 * Ambulance vehicle: a 162-unit body with a headlight and an enabled beacon. onInit builds the
 * beacon from the symbol library's lamp and ray parts and scales it by the view scale. Touching it
 * plays the siren when state2 is 1 and the honk otherwise. onRelease disposes the beacon before
 * the base release.
 */
package app.ui.symbol;

import app.beacon.BeaconSprite;
import app.landscape.actors.StreetLife;
import app.render.gl.TextureDisplayObject;
import rs.lib.gl.sprite.SpriteTree;

public class AmbulanceSymbol extends Vehicle {

	public AmbulanceSymbol(StreetLife streetLife) {
		super(streetLife, "AmbulanceSymbol");
		setLength(162);
		createHeadLight(67.5f, -27);
		setBeaconEnabled(true);
	}

	@Override
	protected void onTouched() {
		if (getState2() == 1) {
			playSound("ambulance_siren");
		}
		else {
			playSound("ambulance_honk");
		}
	}

	@Override
	protected void onInit() {
		super.onInit();
		SpriteTree spriteTree = streetLife.getSymbolLibrary();
		float s = landscapeView.getViewScale();
		// The same 0.85 factor that Vehicle passes to CarSprite; with view scale 2 this gives 1.7,
		// so the ray is 255 long and the beacon sits at (25.5, -146.2).
		float scale = s * 0.85f;

		BeaconSprite beacon = new BeaconSprite((TextureDisplayObject)spriteTree.createDob("BeaconLight_Lamp"), (TextureDisplayObject)spriteTree.createDob("BeaconLight_Ray"));
		beaconLight = beacon;
		getParentContainer().addChild(beacon);
		beacon.name = "beaconLight_mc";

		beacon.setScaleX(2);
		beacon.setScaleY(2);
		beacon.setRayScale(scale);
		beacon.setRayLength(150 * scale);
		beacon.setRotationSpeed(20);
		beacon.setX(15 * scale);
		beacon.setY(-86 * scale);
		beacon.applyColorToTransform(0x70a6ff);

		// Needed again here because the beacon did not exist yet when Vehicle.onInit and the
		// constructor's setBeaconEnabled called this.
		playSoundEffects();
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
