/*
 * Draws a texture region as a four-vertex quad with per-vertex color multipliers and offsets.
 * onColorChanged merges the local and parent color transforms and writes the result to all four
 * vertices through setColorTransform. Sizes come from the region's frame times the display scale.
 * setFrameSize, setWidth and setHeight write the corner coordinates into frameVertices, which is
 * allocated on the first setVertex call. onInit refuses to initialise when the base texture is not
 * registered with its TextureManager, and hitTest tests against the frame rectangle unless an
 * explicit hit area is set.
 */
package app.render.gl;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.color.VectorUtils;

public class TextureDisplayObject extends DisplayObjectContainer {
    /**
     * Texture region shown by this display object.
     */
    private TextureRegion texture;

    /**
     * Vertex coordinates, an x and a y value for each of the four corners
     */
    private float[] frameVertices;

    /**
     * RGBA multipliers, four values for each of the four vertices
     */
    private float[] colorMultiplier;
    /**
     * RGBA offsets, four values for each of the four vertices
     */
    private float[] colorOffset;

    /**
     * Stored and returned unchanged; no other code in this class reads it.
     */
    private int frameIndex;

    private boolean useScale;

    /**
     * -1 means no value is cached; resolveCachedFrame then falls back to the base texture's min
     * filter.
     */
    private int cachedFrame = -1;

    @Override
    public void onColorChanged() {
        // When only one of the two transforms exists, it is used directly and the stored combined
        // colors are cleared. When both exist, their product is written into a reused
        // combined-colors vector, which is created on first need.
        float[] parentColors = parent != null ? parent.getCombinedColors() : null;
        float[] combinedColors;
        if (parentColors == null) {
            combinedColors = localMatrix;
            setCombinedColors(null);
        }
        else if (localMatrix == null) {
            combinedColors = parentColors;
            setCombinedColors(null);
        }
        else {
            if (getCombinedColors() == null) setCombinedColors(VectorUtils.Companion.create());
            combinedColors = VectorUtils.multiply(localMatrix, parentColors, getCombinedColors());
        }
        colorsDirty = false;
        // With neither transform present, the vertex colors keep their previous values.
        if (combinedColors == null) return;
        setColorTransform(0, combinedColors);
        setColorTransform(1, combinedColors);
        setColorTransform(2, combinedColors);
        setColorTransform(3, combinedColors);
    }

    public final int getFrameIndex() {
        return frameIndex;
    }

    public final void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    /**
     * Returns the cached value, or the base texture's min filter when no value is cached. If that is -1 too, returns 0
     */
    public final int resolveCachedFrame() {
        if (cachedFrame == -1) {
            if (texture == null) return 0;
            Texture baseTexture = texture.getBaseTexture();
            return (baseTexture.getMinFilter() != -1) ? baseTexture.getMinFilter() : 0;
        }
        return cachedFrame;
    }

    public final void setCachedFrame(int cachedFrame) {
        this.cachedFrame = cachedFrame;
    }

    public TextureDisplayObject(TextureRegion texture) {
        this(texture, false);
    }

    public TextureDisplayObject(TextureRegion texture, boolean strictSize) {
        super();
        this.texture = texture;

        // Every multiplier starts at 1 and every offset at 0, so a new object draws its texture
        // colors unchanged.
        float[] vector = new float[16];
        for (int clrIndex = 0; clrIndex < 4; clrIndex++) {
            int index = clrIndex * 4;
            vector[index + 0] = 1.0f;
            vector[index + 1] = 1.0f;
            vector[index + 2] = 1.0f;
            vector[index + 3] = 1.0f;
        }
        this.colorMultiplier = vector;

        float[] vector1 = new float[16];
        for (int clrIndex = 0; clrIndex < 4; clrIndex++) {
            int index = clrIndex * 4;
            vector1[index + 0] = 0.0f;
            vector1[index + 1] = 0.0f;
            vector1[index + 2] = 0.0f;
            vector1[index + 3] = 0.0f;
        }
        this.colorOffset = vector1;
        // Only ColorQuad may be built without a texture; any other subclass throws here.
        boolean checkTexture = !(this instanceof ColorQuad) && texture == null;
        if (checkTexture) {
            String parentName = null;
            if (parent != null) {
                parentName = parent + "/" + parent.name;
            }
            throw new RuntimeException("" + "texture is null, name=" + (name) + ", parent=" + parentName);
        }
        else {
            frameIndex = 0;
            // Unless strictSize is set, the base texture's scale becomes the display scale; a base
            // scale of 2 gives scaleX = scaleY = 2.
            if (this.texture != null && !strictSize) {
                float s = this.texture.getBaseTexture().getScale();
                setScaleX(s);
                setScaleY(s);
            }
        }
    }

    /**
     * When bit value 2 of mask is set, strictSize is replaced by false: mask 2 gives false
     * whatever is passed, while mask 0 keeps the argument.
     */
    public TextureDisplayObject(TextureRegion texture, boolean strictSize, int mask, DefaultConstructorMarker marker) {
        this(texture, (mask & 2) != 0 ? false : strictSize);
    }

    /**
     * Updates the color transform values of the vertex with the given index.
     * @param index vertex index
     * @param colorTransform - color transform values are:
     * 0 - red color multiplier value
     * 1 - green color multiplier value
     * 2 - blue color multiplier value
     * 3 - alpha color multiplier value
     * 4 - red color additive value
     * 5 - green color additive value
     * 6 - blue color additive value
     * 7 - alpha color additive value
     */
    public final void setColorTransform(int index, float[] colorTransform) {
        // Vertex index 2 writes colorMultiplier[8..11] from colorTransform[0..3] and
        // colorOffset[8..11] from colorTransform[4..7].
        int sum = index * 4;
        for (int clrIndex = 0; clrIndex < 4; clrIndex++) {
            int mult = sum + clrIndex;
            int add = clrIndex + 4;
            this.colorMultiplier[mult] = colorTransform[clrIndex];
            this.colorOffset[mult] = colorTransform[add];
        }
    }

    /**
     * The corners run 0 top-left (0,0), 1 top-right (w,0), 2 bottom-right (w,h), 3 bottom-left
     * (0,h), matching the order setWidth and setHeight use.
     */
    public final void setFrameSize(float width, float height) {
        setVertex(0, 0.0f, 0.0f);
        setVertex(1, width, 0.0f);
        setVertex(2, width, height);
        setVertex(3, 0.0f, height);
    }

    public final float[] getColorOffset() {
        return this.colorOffset;
    }

    public final float[] getColorMultiplier() {
        return this.colorMultiplier;
    }

    public final float[] getFrameVertices() {
        return this.frameVertices;
    }

    /**
     * The absolute value keeps mirrored objects positive: scaleX -2 with a frame 50 wide gives
     * 100. The result is 0 while the frame is unknown.
     */
    public float getScaledWidth() {
        Rectangle frame = texture.getFrame();
        if (frame != null) {
            return Math.abs(getScaleX() * frame.getWidth());
        }
        return 0.0f;
    }

    public float getScaledHeight() {
        Rectangle frame = texture.getFrame();
        if (frame != null) {
            return Math.abs(getScaleY() * frame.getHeight());
        }
        return 0.0f;
    }

    public void setWidth(float width) {
        float scale = 1f;
        if (useScale && width != 0f) {
            float baseW = width;
            if (baseW != 0f) {
                scale = width / baseW;
            }
        }
        // Vertex 0 is not written here, so it keeps whatever value was set before.
        float scaledHeight = getScaledHeight() * scale;
        setVertex(1, width, 0.0f);
        setVertex(2, width, scaledHeight);
        setVertex(3, 0.0f, scaledHeight);
    }

    public void setHeight(float height) {
        // Keeps the current scaled width and moves the bottom edge to the given height.
        float scaledWidth = getScaledWidth();
        setVertex(0, 0.0f, 0.0f);
        setVertex(1, scaledWidth, 0.0f);
        setVertex(2, scaledWidth, height);
        setVertex(3, 0.0f, height);
    }

    @Override
    protected void onInit() {
        if (texture != null) {
            Texture baseTexture = texture.getBaseTexture();
            // An unregistered base texture throws with a list of every texture the manager holds,
            // one path and hash per line; super.onInit runs only when the check passes.
            if (!baseTexture.getTextureManager().isRegistered(baseTexture)) {
                String texturesText = "";

                ArrayList<Texture> textures = baseTexture.getTextureManager().getTextures();
                for (int i = 0, l = textures.size(); i < l; i++) {
                    Texture texture = textures.get(i);
                    String path = texture.getPath();
                    int position = texture.hashCode();
                    texturesText += "texture, path=" + path + ", hash=" + position + "\n";
                }
                String prefix = "texture is not registered, texture.path=" + baseTexture.getPath() + ", disposed=" + baseTexture.isDisposed() + ", baseTexture=" + baseTexture.hashCode();
                String message = prefix + "\n" + "textures..." + "\n" + texturesText;
                throw new RuntimeException(message);
            }
        }
        super.onInit();
    }

    /**
     * Sets a single vertex
     * @param index index of vertex, 0 to 3
     * @param x
     * @param y
     */
    public final void setVertex(int index, float x, float y) {
        // Eight floats hold the x and y of the four corners; vertex i uses slots 2i and 2i+1.
        if (frameVertices == null) frameVertices = new float[8];
        frameVertices[(index * 2) + 0] = x;
        frameVertices[(index * 2) + 1] = y;
    }

    @Override
    public boolean hasHitArea() {
        return true;
    }

    @Override
    public boolean hitTest(float localX, float localY) {
        // An explicit hit area takes precedence over the frame test.
        if (getHitArea() != null) return super.hitTest(localX, localY);
        float width = getScaledWidth();
        float height = getScaledHeight();
        TextureRegion texture_ = texture;
        if (texture_ != null) {
            Rectangle frame = texture_.getFrame();
            // A known frame replaces the scaled size with the unscaled frame size.
            if (frame != null) {
                width = frame.getWidth();
                height = frame.getHeight();
            }
        }
        // The bounds are exclusive: for a frame of 100x50, (50,10) hits while (0,10) and (100,10)
        // miss.
        if (localX > 0 && localX < width && localY > 0 && localY < height) {
            return true;
        }
        else {
            return false;
        }
    }

    public final TextureRegion getTexture() {
        return this.texture;
    }

    public final void setTexture(TextureRegion texture) {
        this.texture = texture;
    }

    static {
        new TextureDisplayObject.Companion((DefaultConstructorMarker) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /** The drawn width, with the scale applied. */
    public float getWidth() {
        return getScaledWidth();
    }

    public float getHeight() {
        return getScaledHeight();
    }
}
