/*
 * Packs glyph bitmaps into a reserved rectangle of a shared texture atlas and hands out one glyph
 * cache per font style. init reads the atlas rectangle named "reserved" and sets a row cursor at
 * its top-left. placeBitmap uploads each bitmap at the cursor, moves right, and opens a new row
 * below the tallest bitmap of the current row when the width runs out. When the atlas texture
 * fires a reload event, the cursor returns to the origin, every cache drops its placed regions,
 * and the reload signal tells listeners to lay out again, which places glyphs afresh. init must
 * run before placeBitmap.
 */
package n.a.text.glyph;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.HashMap;
import java.util.Iterator;

import engine.core.Log2;
import app.render.gl.SceneRenderer;
import app.render.gl.Texture;

import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.display.font.FontHost;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;

public class FontManager extends FontHost {
    private Texture atlas;
    /**
     * Height of the tallest bitmap in the current row; the next row starts this many pixels plus
     * one below it.
     */
    private int rowHeight;
    private HashMap<FontStyle, GlyphCache> caches;
    private int originY;
    private int originX;
    /**
     * Width of the reserved rectangle; a row wraps before its bitmaps reach originX plus this
     * width.
     */
    private int maxAtlasWidth;
    private EventListener textureReloadListener;
    private SceneRenderer renderer;
    /**
     * cursorX and cursorY hold the top-left pixel where the next bitmap is uploaded.
     */
    private int cursorX;
    private int cursorY;

    public FontManager(SceneRenderer renderer) {
        // Added to the atlas listeners in init and removed in dispose, so it only fires while this
        // manager owns the atlas.
        this.textureReloadListener = new EventListener<Event>() {
            @Override
            public void onEvent(Event event) {
                Log2.info("FontManager.onTextureReload()");
                FontManager.this.cursorX = FontManager.this.originX;
                FontManager.this.cursorY = FontManager.this.originY;
                FontManager.this.rowHeight = 0;
                Iterator iterator = FontManager.this.caches.values().iterator();

                while(iterator.hasNext()) {
                    GlyphCache cache = (GlyphCache)iterator.next();
                    cache.clearLayouts();
                }

                // Dispatched after the regions are cleared, so fields that relayout on this signal
                // get freshly placed regions.
                FontManager.this.getReloadSignal().dispatch((Event)null);
            }
        };
        this.caches = new HashMap<>();
        this.rowHeight = 0;
        this.renderer = renderer;
    }

    public void init(TextureAtlas atlasData) {
        Rectangle reserved = atlasData.getRect("reserved");
        this.originX = (int)reserved.getX();
        this.originY = (int)reserved.getY();
        this.maxAtlasWidth = (int)reserved.getWidth();
        this.atlas = atlasData.getTexture();
        this.cursorX = this.originX;
        this.cursorY = this.originY;
        this.rowHeight = 0;
        this.atlas.getListeners().add(this.textureReloadListener);
    }

    public Texture getAtlas() {
        return this.atlas;
    }

    @Override
    public void dispose() {
        Iterator iterator = this.caches.values().iterator();

        while(iterator.hasNext()) {
            GlyphCache cache = (GlyphCache)iterator.next();
            cache.dispose();
        }

        this.caches = null;
        if(this.atlas != null) {
            this.atlas.getListeners().remove(this.textureReloadListener);
            this.atlas = null;
        }

    }

    /**
     * Creates caches lazily, one per style key, and keeps them until dispose.
     */
    public GlyphCache getCache(FontStyle style) {
        GlyphCache cache = this.caches.get(style);
        if(cache == null) {
            cache = new GlyphCache(this, style);
            this.caches.put(style, cache);
        }

        return cache;
    }

    public Pair<Integer, Integer> placeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Start a new row when the glyph does not fit into the reserved area
        if(this.cursorX + width + 1 >= this.originX + this.maxAtlasWidth) {
            this.cursorX = this.originX;
            this.cursorY += this.rowHeight + 1;
            this.rowHeight = 0;
        }

        this.renderer.getTextureManager().uploadSubImage(this.atlas, this.cursorX, this.cursorY, bitmap);
        // Captured before the cursor advances, so it is the bitmap's own top-left.
        Pair position = new Pair<>(this.cursorX, this.cursorY);
        this.cursorX += width + 1;
        this.rowHeight = Math.max(height, this.rowHeight);
        this.atlas.clearDirty();
        return position;
    }

    /** The display of the renderer's stage, whose scale and style values the theme gives. */
    @Override
    protected rs.lib.mp.stage.controller.DisplayController getDisplay() {
        return renderer.rootStage.getDisplayController();
    }
}
