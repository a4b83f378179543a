/*
 * Draws a sedan that runs as a police car when policeOn is set before the variant is applied. In
 * police mode, applyVariant paints it white, picks a blue or red palette by state, shows the
 * mirrored police logo and adds a rotating beacon sprite to the parent container. updateLighting
 * then tints the beacon, stripe and logo, and onRelease disposes the beacon. State changes
 * re-mirror the logo. Touching plays radio or siren sounds instead of the inherited touch
 * behaviour.
 */
package app.ui.symbol;

import app.beacon.BeaconSprite;
import app.landscape.actors.StreetLife;
import app.render.gl.TextureDisplayObject;

import rs.lib.gl.sprite.SpriteTree;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.util.RandomUtil;

public class FordCrownSymbol extends Vehicle {
    public static final int[] bodyColors = new int[]{0x303030, 0x888888, 0xeeeeee, 0x552726, 0x21324e, 0xb29987,};
    public boolean policeOn = false;

    public FordCrownSymbol(StreetLife streetLife) {
        super(streetLife, "FordCrownSymbol");

        setLength(194);
        setHeadLightOffset(90, -26);
    }

    /**
     * Shows the logo only in police mode and mirrors it by state. State 2 keeps scaleX at 1, and
     * any other state flips it to -1.
     */
    private void updatePoliceLogo() {
        DisplayObjectContainer dobc = getParentContainer();
        DisplayObject dob = dobc.findDob("policeLogo");
        dob.setVisible3(policeOn);
        if (!policeOn) return;

        boolean sign = getState() == 2;
        dob.setScaleX(sign ? 1 : -1);
    }


    @Override
    protected void applyVariant() {
        SpriteTree lib = streetLife.getSymbolLibrary();

        float baseScale = landscapeView.getViewScale() * 0.85f;

        if (policeOn) {
            bodyColor = 0xffffff;
            // State 1 takes the blue palette and any other state takes the red one.
            paletteIndex = getState() == 1 ? 0x70a6ff : 0xff4e4a;
        } else {
            bodyColor = RandomUtil.pickInt(bodyColors);
        }

        defaultSoundNames = HonkSounds.honkSounds;

        updatePoliceLogo();

        if (policeOn) {
            BeaconSprite beaconSprite = new BeaconSprite((TextureDisplayObject)lib.findDob("BeaconLight_Lamp"), (TextureDisplayObject)lib.findDob("BeaconLight_Ray"));
            beaconLight = beaconSprite;
            getParentContainer().addChild(beaconSprite);

            beaconSprite.name = "beaconLight_mc";
            beaconSprite.setScaleX(2);
            beaconSprite.setScaleY(2);
            // With a view scale of 1, baseScale is 0.85. That gives a ray length of 127.5, a
            // rotation speed of 17 and a position of (-7.65, -50.15).
            beaconSprite.setRayLength(150 * baseScale);
            beaconSprite.setRotationSpeed(20 * baseScale);
            beaconSprite.setX(-9 * baseScale);
            beaconSprite.setY(-59 * baseScale);
        }
    }

    @Override
    protected void onTouched() {
        if (!policeOn) {
            super.onTouched();
            return;
        }

        if (getVariant() == 1) {
            playSound("police_radio");
        } else {
            playSound("police_siren");
        }
    }

    @Override
    protected void updateLighting() {
        DisplayObjectContainer vehicleContainer = getParentContainer();

        DisplayObject dob = vehicleContainer.findDob("flasher");
        dob.setVisible3(policeOn);

        super.updateLighting();

        // Red unless the state is 1, which gives blue. The strong shade is used while lightOn and
        // the pale shade otherwise.
        int tintColor = lightOn ? 0xff4e4a : 0xfdaaa8;
        if (getState() == 1) tintColor = lightOn ? 0x70a6ff : 0xa8d0fd;
        if (beaconLight != null) beaconLight.applyColorToTransform(tintColor);

        DisplayObject policeStripe = vehicleContainer.findDob("policeStripe");
        // Stripe and logo are null-checked, so sprites without them still get lit.
        if (policeStripe != null) {
            policeStripe.setVisible3(policeOn);
            policeStripe.setColorTransform(ambientTint);
        }

        DisplayObject policeLogo = vehicleContainer.findDob("policeLogo");
        if (policeLogo != null) {
            policeLogo.setVisible3(policeOn);
            policeLogo.setColorTransform(ambientTint);
        }

        updateLightPosition();
    }

    @Override
    public void setState(int value) {
        // An unchanged state returns before the superclass sees it. The logo is refreshed only in
        // police mode.
        if (getState() == value) return;
        super.setState(value);
        if (!policeOn) return;

        updatePoliceLogo();
    }

    @Override
    protected void onRelease() {
        // Clearing the field makes updateLighting's null check skip the beacon after release.
        if (beaconLight != null) {
            beaconLight.dispose();
            beaconLight = null;
        }

        super.onRelease();
    }
}
