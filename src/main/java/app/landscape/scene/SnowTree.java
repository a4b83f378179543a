/*
 * Swaps a tree's body for a randomly scaled, tilted PumpkinSprite when the day calls for it, and
 * tints the body and pot from the stage model. doAttach locates the body, pot and snow sprites.
 * After that, onUpdate re-decides the swap on day changes and retints on light changes. The
 * snowing flag records whether the pumpkin is shown, so it is only added or removed on a change,
 * and doDetach removes one that is still present.
 */
package app.landscape.scene;

import rs.lib.mp.pixi.DisplayObject;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.color.VectorUtils;
import rs.lib.util.ObjectUtil;

import yo.lib.gl.stage.landscape.LandscapePart;
import yo.lib.model.location.climate.SeasonMap;

import app.landscape.animal.PumpkinSprite;
import app.core.time.StageChanges;
import app.core.time.YoStageModel;

public class SnowTree extends LandscapePart {
    private DisplayObjectContainer container;
    private DisplayObject snowSprite;
    private DisplayObject bodySprite;
    private DisplayObject potSprite;
    private PumpkinSprite pumpkin;
    private float[] transform;
    public boolean snowAllowed = false;
    private boolean snowing = false;

    public SnowTree(String name) {
        super(name);
        this.transform = VectorUtils.createMatrix();
    }

    private void startSnowfall() {
        float thread = getViewScale();
        this.pumpkin = new PumpkinSprite(getView());
        // Scale is 0.45 times a random factor between 0.9 and 1.1: a random 0.75 gives (1 + 0.05)
        // * 0.45 = 0.4725.
        this.pumpkin.setUniformScale((float) (((Math.random() - 0.5d) * 0.1d * 2.0d + 1.0d) * 0.44999999999999996d));
        this.pumpkin.setX(0.0f);
        this.pumpkin.setY(thread * -18.0f);
        // Tilt of up to ten degrees either way, in radians: a random 0.75 gives 5 degrees, about
        // 0.087.
        this.pumpkin.setRotation((float) ((Math.random() - 0.5d) * 10.0d * 2.0d * 3.141592653589793d / 180.0d));
        DisplayObject pumpkinSprite = this.pumpkin;
        pumpkinSprite.width = 225.0f;
        this.container.addChild(pumpkinSprite);
        this.bodySprite.setVisible3(false);
    }

    private void stopSnowfall() {
        this.container.removeChild(this.pumpkin);
        this.pumpkin.dispose();
        this.pumpkin = null;
        this.bodySprite.setVisible3(true);
    }

    private void updateSnowPosition() {
        // The one matrix made in the constructor is refilled on each pass and then applied to the
        // body and the pot.
        this.stageModel.fillColor(this.transform, 225.0f);
        this.bodySprite.setColorTransform(this.transform);
        if (this.potSprite != null) {
            this.potSprite.setColorTransform(this.transform);
        }
        if (this.snowSprite != null) {
            addToLayer(this.snowSprite, 225.0f, "snow");
        }
    }

    private void updateSnowState() {
        YoStageModel stageModel = getStageModel();
        String seasonId = stageModel.getDay().getSeasonId();
        // A pot is found only when doAttach walks into a container, so container is always set
        // whenever this can be true.
        boolean snow = this.snowAllowed && this.potSprite != null && stageModel.getDay().isNotableDate(1) && !ObjectUtil.equal(seasonId, SeasonMap.SEASON_WINTER);
        if (this.snowing == snow) {
            return;
        }
        this.snowing = snow;
        if (snow) {
            startSnowfall();
        } else {
            stopSnowfall();
        }
    }

    @Override
    protected void onUpdate(StageChanges changes) {
        if (changes.all || changes.day) {
            updateSnowState();
        }
        if (changes.all || changes.light) {
            updateSnowPosition();
        }
    }

    @Override
    protected void doAttach() {
        DisplayObject view = this.displayObject;
        this.bodySprite = view;
        if (view instanceof DisplayObjectContainer) {
            // Optional "snow" layer; the tree body and its pot may sit one level deeper
            this.container = (DisplayObjectContainer) view;
            this.snowSprite = this.container.findDob("snow");
            if (this.snowSprite != null) {
                this.bodySprite = this.container.findDob("body");
            }
            // Without a snow layer the body is still the root view, so the root itself is searched
            // for body and pot.
            DisplayObject body = this.bodySprite;
            if (body instanceof DisplayObjectContainer) {
                this.container = (DisplayObjectContainer) body;
                this.bodySprite = this.container.findDob("body");
                this.potSprite = this.container.findDob("pot");
            }
            // Falls back to the innermost container when it has no child named body.
            if (this.bodySprite == null) {
                this.bodySprite = this.container;
            }
        }
        updateSnowState();
        updateSnowPosition();
    }

    @Override
    protected void doDetach() {
        // The flag is cleared so the next attach decides afresh.
        if (this.snowing) {
            stopSnowfall();
        }
        this.snowing = false;
    }
}
