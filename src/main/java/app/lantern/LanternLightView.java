/*
 * Drives a lantern's lit look inside a display container. At construction it adds a dimmed ground
 * light mask beneath the lantern body. Each applyLightColors call chooses among the plain lantern,
 * a heart lantern on a notable date, and an egg view. The egg view is used when the egg collection
 * is unlocked, the stage is active and a light source is set. The Swing flicker animator follows
 * the showing lantern shape, and darkness from the stage light model switches the on, off and glow
 * parts and their colour transforms. dispose resets rotation, stops the animator and removes the
 * mask.
 */
package app.lantern;


import app.core.time.LightModel;
import rs.lib.gl.swing.Swing;
import rs.lib.gl.control.DisplayUtil;
import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.pixi.Point;
import scene.egg.EggCollection;
import scene.egg.EggSpot;
import scene.egg.EggView;
import kotlin.jvm.internal.Ref;

public final class LanternLightView {
    private Swing flickerAnimator;
    private final Lantern host;
    private EggView glowSprite;
    private DisplayObject heartLantern;
    private EggSpot lightSource;
    private DisplayObjectContainer container;
    private final float offsetY;
    private DisplayObject groundLightMask;
    private final Point bounds;

    public LanternLightView(Lantern myHost, DisplayObjectContainer mc, float offsetY) {
        this.host = myHost;
        this.container = mc;
        this.offsetY = offsetY;
        this.flickerAnimator = new Swing(this.container);
        this.bounds = new Point();
        // The speed is drawn from 0.7 to 1.0 times 8, giving a value from 5.6 up to 8.
        this.flickerAnimator.setSpeed((float) (0.7F + 0.3F * Math.random()) * 8);
        this.flickerAnimator.setDamping(0.98F);
        // The container must already have a parent with a child named "body"; otherwise
        // construction throws IllegalStateException.
        this.addGroundLightMask();
    }

    private final void addGroundLightMask() {
        DisplayObject mask = this.host.getYostage().getTextures().landscapeShare.getSpriteTree().createDob("LanternGroundLightMask");
        if (mask == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else {
            mask.setAlpha(0.3F);
            mask.name = "ground_light_mask_" + this.container.name;
            DisplayObjectContainer parent = this.container.parent;
            if (parent == null) {
                throw new IllegalStateException("Required value was null.".toString());
            } else {
                DisplayObject body = parent.findDob("body");
                if (body == null) {
                    throw new IllegalStateException("Required value was null.".toString());
                } else {
                    // The mask's x is the body x plus half the measured bounds x plus offsetY, and
                    // its y is the measured bounds y.
                    DisplayUtil.instance.measureBounds(body, this.bounds);
                    mask.setX(body.getX() + this.bounds.getX() / 2.0F + this.offsetY);
                    mask.setY(this.bounds.getY());
                    // Index 0 puts the mask beneath every other child of the parent.
                    parent.addChildAt(mask, 0);
                    this.groundLightMask = mask;
                }
            }
        }
    }

    /**
     * Detaches the mask from whatever parent it has now; the field still keeps the reference.
     */
    private final void removeGroundLightMask() {
        DisplayObject mask = this.groundLightMask;
        if (mask != null) {
            DisplayObjectContainer parent = mask.parent;
            if (parent != null) {
                parent.removeChild(mask);
            }
        }

    }

    public final void setLightSource(EggSpot lightSource) {
        this.lightSource = lightSource;
    }

    public final Swing getFlickerAnimator() {
        return this.flickerAnimator;
    }

    public final void dispose() {
        this.container.setRotation(0.0F);
        this.flickerAnimator.dispose();
        this.removeGroundLightMask();
    }

    public final void applyLightColors(float[] colorTransform, float[] lightColorTransform) {
        // Notable date 2 swaps in the heart lantern, and the egg needs all three conditions below.
        // The plain container is hidden whenever either case applies.
        boolean isNotableDate = this.host.getStageModel().getDay().isNotableDate(2);
        EggCollection eggHuntModel = this.host.getStageModel().sceneObjects;
        boolean showEgg;
        if (eggHuntModel.isUnlocked() && this.host.getStageModel().isActive() && this.lightSource != null) {
            showEgg = true;
        } else {
            showEgg = false;
        }

        DisplayObject target = this.container;
        target.setVisible3(!isNotableDate && !showEgg);
        if (isNotableDate) {
            // The heart is created once and kept while the date lasts. It follows the container's
            // position and becomes the flicker target.
            if (this.heartLantern == null) {
                DisplayObject created = this.host.getYostage().getTextures().landscapeShare.getSpriteTree().createDob("HeartLantern");
                if (created == null) {
                    throw new IllegalStateException("Required value was null.".toString());
                }

                DisplayObjectContainer parent = this.container.parent;
                if (parent != null) {
                    parent.addChild(created);
                }

                this.heartLantern = created;
            }

            DisplayObject heart = this.heartLantern;
            if (heart != null) {
                heart.setX(this.container.getX());
                heart.setY(this.container.getY());
                target = heart;
            }
        }

        // Once the date is over, the heart is detached and dropped, so a later notable date
        // creates a new one.
        if (this.heartLantern != null && !isNotableDate) {
            if (this.heartLantern.parent != null) {
                DisplayObjectContainer parent = this.container.parent;
                if (parent != null) {
                    parent.removeChild(this.heartLantern);
                }
            }

            this.heartLantern = null;
        }

        if (showEgg) {
            Ref.ObjectRef<DisplayObjectContainer> eggContainerRef = new Ref.ObjectRef<>();
            // The egg view gets its own wrapper container so it can be placed and removed as one
            // unit. It is scaled to 0.65 of the host view scale and turned half a turn, pi
            // radians.
            if (this.glowSprite == null) {
                EggView eggView = new EggView(this.lightSource, this.host.getView());
                DisplayObjectContainer eggContainer = new DisplayObjectContainer();
                eggContainer.addChild(eggView);
                DisplayObjectContainer parent = this.container.parent;
                if (parent != null) {
                    parent.addChild(eggContainer);
                }

                eggContainerRef.element = eggContainer;
                eggView.setUniformScale(this.host.getViewScale() * 0.65F);
                eggView.setRotation((float) Math.PI);
                eggView.landscapeView = this.host.getView();
                this.glowSprite = eggView;
            }

            DisplayObjectContainer eggContainer = this.glowSprite.parent;
            eggContainerRef.element = eggContainer;
            // The wrapper is repositioned on every call, at the container's x and the container's
            // y plus twice the view scale.
            eggContainer.setX(this.container.getX());
            eggContainerRef.element.setY(this.container.getY() + 2 * this.host.getViewScale());
        } else {
            if (this.glowSprite != null) {
                DisplayObjectContainer parent = this.container.parent;
                if (parent != null) {
                    parent.removeChild(this.glowSprite.parent);
                }

                this.glowSprite = null;
            }

        }

        // The target stays the container unless the heart replaced it; the egg never becomes the
        // flicker target.
        this.flickerAnimator.setTarget(target);
        LightModel light = this.host.getStageModel().light;
        boolean isDark = light.isDark();

        DisplayObject body = this.container.findDob("body");
        DisplayObject glow = this.container.findDob("glow");
        DisplayObject lightOn = this.container.findDob("light_on");
        DisplayObject lightOff = this.container.findDob("light_off");
        // light_on, light_off and body are required and throw when absent; glow is optional and
        // skipped when missing.
        if (lightOn == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else if (lightOff == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else if (body == null) {
            throw new IllegalStateException("Required value was null.".toString());
        } else {
            lightOn.setVisible3(isDark);
            lightOff.setVisible3(!isDark);
            body.setColorTransform(colorTransform);
            if (glow != null) {
                glow.setVisible3(isDark);
            }

            // In the dark the lit parts take lightColorTransform; in daylight the off part takes
            // the plain colorTransform, as the body always does.
            if (isDark) {
                lightOn.setColorTransform(lightColorTransform);
                if (glow != null) {
                    glow.setColorTransform(lightColorTransform);
                }
            } else {
                lightOff.setColorTransform(colorTransform);
            }

            DisplayObject mask = this.groundLightMask;
            if (mask != null) {
                // The ground glow shows only when it is dark and the heart lantern is not in use.
                mask.setVisible3(isDark && !isNotableDate);
            }
        }
    }
}
