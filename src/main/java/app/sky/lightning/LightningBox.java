/*
 * Draws lightning bolts inside a sky box in step with the stage's thunder model. While the box is
 * on stage it listens to four thunder event streams. The first bolt start begins loading the
 * lightning texture atlas. Each flash start adds a BoltSprite built from the next of six atlas
 * images, keyed by its sequence label. Each bolt finish removes that sprite again. Bolts are
 * placed horizontally from the sequence progress, and onBeforeValidate scales them to the box
 * height.
 */
package app.sky.lightning;

import java.util.HashMap;

import app.sky.scene.ScenePart;
import app.sky.scene.SkyChildSprite;
import app.core.time.ThunderModel;
import app.sky.sequence.SequenceEvent;
import app.sky.sequence.TimedSequence;
import engine.core.Log2;
import app.render.gl.SceneRenderer;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.gl.texture.TextureAtlasLoadTask;
import rs.lib.mp.pixi.Stage;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.task.AsyncTask;
import rs.lib.mp.task.TaskEvent;
import rs.lib.util.StringUtil;

public class LightningBox extends SkyChildSprite {
    private TextureAtlas atlas;
    private TextureAtlasLoadTask loader;
    private EventListener<Event> stageListener = new EventListener<Event>() {
        public void onEvent(Event value) {
            // The atlas load starts on the first flash and only once, since loadAtlas returns
            // early when a loader exists.
            if (LightningBox.this.loader == null) {
                LightningBox.this.loadAtlas();
            }
        }
    };
    /**
     * Handles flash starts. A flash that arrives before the atlas task exists, while it is still
     * running, or after it failed is dropped without creating a sprite.
     */
    private EventListener<Event> boltStartListener = new EventListener<Event>() {
        public void onEvent(Event value) {
            if (LightningBox.this.loader != null) {
                TimedSequence sequence = ((SequenceEvent) value).getSequence();
                if (!LightningBox.this.loader.isRunning()) {
                    if (LightningBox.this.loader.getError() != null) {
                        return;
                    }
                    if (LightningBox.this.atlas == null) {
                        Log2.warning("LighteningBox, myAtlas is null");
                    }
                    TextureRegion region = LightningBox.this.atlas.getRegion("lightening_" + StringUtil.INSTANCE.formatIndex(LightningBox.this.imageIndex));
                    TextureDisplayObject bitmap = new TextureDisplayObject(region);
                    LightningBox.this.imageIndex += 1;
                    // cycle through the lightning images 1..6
                    if (LightningBox.this.imageIndex == 7) {
                        LightningBox.this.imageIndex = 1;
                    }
                    BoltSprite container = new BoltSprite(bitmap);
                    // Bolts are keyed by the sequence label; a repeated label replaces the map
                    // entry after the warning.
                    if (LightningBox.this.boltMap.get(sequence.getLabel()) != null) {
                        Log2.warning("LighteningBox.onBoltFlathStart(), myBoltToLightening map item is already reserved");
                    }
                    LightningBox.this.boltMap.put(sequence.getLabel(), container);
                    LightningBox.this.addChild(container);
                    // The bolt's centre sits at width*(progress+1)/2. For a width of 400, progress
                    // 0 centres it at 200, progress -1 at 0 and progress 1 at 400.
                    container.setX(((LightningBox.this.getWidth() * (sequence.progress + 1.0f)) / 2.0f) - (bitmap.getScaledWidth() / 2.0f));
                    // Invalidating lets onBeforeValidate give the new bolt its scale and y
                    // position.
                    LightningBox.this.invalidate();
                }
            }
        }
    };
    /**
     * Removes the bolt whose sequence label matches. A finish with no tracked bolt is ignored, and
     * the map entry is dropped even when the sprite was already detached.
     */
    private EventListener<Event> boltFinishListener = new EventListener<Event>() {
        public void onEvent(Event event) {
            if (LightningBox.this.loader != null) {
                TimedSequence sequence = ((SequenceEvent) event).getSequence();
                BoltSprite boltSprite = LightningBox.this.boltMap.get(sequence.getLabel());
                if (boltSprite != null) {
                    if (boltSprite.parent != null) {
                        LightningBox.this.removeChild(boltSprite);
                    } else {
                        Log2.warning("LighteningBox.onBoltFinish(), lightening parent not found, uin=" + sequence.getLabel());
                    }
                    LightningBox.this.boltMap.remove(sequence.getLabel());
                }
            }
        }
    };
    private EventListener<Event> updateListener = new EventListener<Event>() {
        public void onEvent(Event event) {
            if (LightningBox.this.loader == null) {
            }
        }
    };
    /**
     * Runs when the load task ends. The atlas is stored only on success, so after an error
     * isAtlasLoaded stays false and later flashes stop at the error check in the flash listener.
     */
    private AsyncTask.FinishCallback textureLoadListener = new AsyncTask.FinishCallback() {
        public void onFinish(TaskEvent task) {
            if (LightningBox.this.loader.getError() == null) {
                LightningBox.this.atlas = LightningBox.this.loader.getAtlas();
                return;
            }
            Log2.warning("LighteningBox texture load error...\n" + LightningBox.this.loader.getError());
        }
    };
    /**
     * Number of the next atlas image to show, kept between 1 and 6.
     */
    private int imageIndex = 1;
    /**
     * Bolts currently shown, keyed by the label of the sequence that started them.
     */
    private HashMap<String, BoltSprite> boltMap = new HashMap();

    public LightningBox(ScenePart part) {
        super(part);
    }

    @Override
    protected void onOnStageChanged(boolean add) {
        // Listeners are attached only while the box is on stage, so removal must detach all four
        // or thunder events would keep reaching an off-stage box.
        ThunderModel thunder = getModel().stage.thunder;
        if (!add) {
            thunder.boltStartEvents.remove(this.stageListener);
            thunder.boltFlashStartEvents.remove(this.boltStartListener);
            thunder.boltFinishEvents.remove(this.boltFinishListener);
            thunder.boltFlashEndEvents.remove(this.updateListener);
            return;
        }
        thunder.boltStartEvents.add(this.stageListener);
        thunder.boltFlashStartEvents.add(this.boltStartListener);
        thunder.boltFinishEvents.add(this.boltFinishListener);
        thunder.boltFlashEndEvents.add(this.updateListener);
        // On being re-added, bolts still tracked in the map are detached from display but keep
        // their entries, so a later finish event for one of them logs the missing parent.
        for (String key : this.boltMap.keySet()) {
            BoltSprite boltSprite = (BoltSprite) this.boltMap.get(key);
            if (boltSprite.parent != null) {
                removeChild(boltSprite);
            }
        }
    }

    @Override
    protected void onBeforeValidate() {
        // Runs before each validation. Each tracked bolt is scaled uniformly so its bitmap covers
        // the box height plus 5%: a box height of 400 and a bitmap scaled height of 210 give s =
        // 420/210 = 2. With probability 0.4 a random amount below 0.5 is subtracted, and because
        // this runs on every validation the shrink is drawn afresh each time.
        for (String key : this.boltMap.keySet()) {
            BoltSprite sprite = this.boltMap.get(key);
            float s = (getHeight() + (0.05f * getHeight())) / sprite.getBitmap().getScaledHeight();
            if (Math.random() < 0.4f) {
                s = (float) (((double) s) - (Math.random() / 2.0d));
            }
            sprite.setScaleX(s);
            sprite.setScaleY(s);
            // Raises the sprite by a tenth of the bitmap's scaled height, so its top starts above
            // the box.
            sprite.setY((-sprite.getBitmap().getScaledHeight()) * 0.1f);
        }
    }

    public boolean isAtlasLoaded() {
        return this.atlas != null;
    }

    /**
     * Creates and starts the atlas task at most once; later calls return the same task whether it
     * is running, finished or failed. The finish callback is attached before start() so it is in
     * place when the task ends.
     */
    public TextureAtlasLoadTask loadAtlas() {
        if (this.loader != null) {
            return this.loader;
        }
        // The atlas path is the stage type followed by the sky lightning folder.
        String storagePath = getModel().stage.stageType + "/stage/sky/lightening";
        Stage stage = getStage();
        if (stage == null) {
            Log2.error("stage is null");
        }
        // The task is built from the stage's renderer, so the box must be on a stage whose
        // renderer is a SceneRenderer.
        SceneRenderer renderer = (SceneRenderer) stage.getRenderer();
        this.loader = new TextureAtlasLoadTask(renderer, storagePath);
        this.loader.onFinishCallback = this.textureLoadListener;
        this.loader.start();
        return this.loader;
    }

    /**
     * Requires a loaded atlas (see isAtlasLoaded). Unlike the flash listener, it uses the given
     * index directly and leaves imageIndex unchanged.
     */
    public BoltSprite createBolt(int index) {
        TextureRegion region = this.atlas.getRegion("lightening_" + StringUtil.INSTANCE.formatIndex(index));
        return new BoltSprite(new TextureDisplayObject(region));
    }
}
