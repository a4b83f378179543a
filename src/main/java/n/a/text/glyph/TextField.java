/*
 * Display container that turns a string into one sprite per glyph. Setters only mark the layout
 * dirty; onUpdate, and the text width and height getters, run layoutText. Without GL it breaks the
 * text into lines with nextLine, reuses or adds glyph sprites placed by glyph offsets and
 * advances, hides leftover sprites, shifts lines for alignment and records the text size,
 * dispatching changeListener when that size changes; with GL layout goes to GlTextRenderer. After
 * a layout syncSprites mirrors the visible glyph sprites into a shadow container drawn behind
 * them. While on stage the field listens to the font manager's reload signal, so an atlas reload
 * triggers a relayout.
 */
package n.a.text.glyph;

import java.util.Vector;

import engine.core.Log2;
import app.render.gl.Engine;
import app.render.gl.TextureDisplayObject;
import app.render.gl.TextureRegion;
import rs.lib.mp.event.Signal;

import rs.lib.gl.control.Shadow;
import rs.lib.mp.pixi.DisplayObjectContainer;
import rs.lib.mp.display.font.FontHost;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.event.Event;
import rs.lib.mp.event.EventListener;
import rs.lib.mp.platform.Platform;
import rs.lib.util.TextUtil;
import rs.lib.util.ObjectUtil;

public class TextField extends DisplayObjectContainer {
    private Signal changeListener;
    private EventListener layoutListener = (EventListener<Event>) (event) -> {
        this.markDirty();
    };
    /**
     * -1 and 0 align lines to the left of x 0, 2 aligns their right ends at x 0, and any other
     * value centres them on x 0.
     */
    public int align;
    private final Vector<TextureDisplayObject> glyphSprites;
    /**
     * Index into glyphSprites of each line's first sprite; after a non-left layout one extra entry
     * marks the end of the last line.
     */
    private final Vector<Integer> lineStarts;
    private final Vector<Float> lineWidths;
    protected boolean spritesDirty;
    private final Vector<TextureDisplayObject> spriteList;
    private Shadow shadow;
    private final TextField.Range range;
    protected float textWidth;
    protected float textHeight;
    private float maxWidth;
    private int maxLines;
    private float letterSpacing;
    protected int layer;
    private int state;
    /**
     * Entries 4 to 6 hold red, green and blue in the range 0 to 1, written by updateColor and read
     * back by getColor.
     */
    protected final float[] glyphColorTransform;
    private GlTextRenderer glRenderer;
    private FontManager fontManager;
    public FontStyle style;
    private boolean layoutDirty;
    private String text;
    private final DisplayObjectContainer glyphContainer;
    private DisplayObjectContainer spriteContainer;

    public TextField(FontStyle style) {
        this(Engine.instance.getAssets().getFontHost(), style);
    }

    public TextField(FontHost fontHost, FontStyle style) {
        this(fontHost, "", style);
    }

    public TextField(FontHost fontHost, String text, FontStyle style) {
        this.align = -1;
        this.glyphSprites = new Vector<>();
        this.lineStarts = new Vector<>();
        this.lineWidths = new Vector<>();
        this.spritesDirty = false;
        this.spriteList = new Vector<>();
        this.shadow = null;
        this.range = new TextField.Range();
        this.textWidth = 0.0F;
        this.textHeight = 0.0F;
        // NaN turns wrapping off and -1 leaves the line count unlimited.
        this.maxWidth = Float.NaN;
        this.maxLines = -1;
        this.letterSpacing = 0.0F;
        this.layer = -1;
        this.state = 0;
        this.glyphColorTransform = new float[]{0.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 0.0F};
        this.glRenderer = null;
        if(style == null) {
            throw new RuntimeException("style is null");
        } else {
            // The host must be a FontManager, since the cast fails for any other FontHost.
            this.fontManager = (FontManager)fontHost;
            this.updatable = true;
            // The glyph container is created before setText and setStyle, which only mark the
            // layout dirty and recolour existing sprites.
            this.glyphContainer = new DisplayObjectContainer();
            this.addChild(this.glyphContainer);
            this.setText(text);
            this.setStyle(style);
            if(Platform.useGl) {
                this.glRenderer = new GlTextRenderer(this);
            }

        }
    }

    private boolean isBusy() {
        return this.state == 1;
    }

    private void markDirty() {
        this.layoutDirty = true;
    }

    private void layoutText() {
        this.isBusy();
        if(Platform.useGl) {
            if(this.glRenderer == null) {
                return;
            }

            this.glRenderer.update();
        } else {
            GlyphCache cache = this.fontManager.getCache(this.style);
            if(cache == null) {
                return;
            }

            // Counts placed sprites rather than characters and ends up as the number of sprites
            // used by this layout.
            int glyphIndex = 0;
            int length = this.text.length();
            this.lineStarts.clear();
            this.lineWidths.clear();
            int spriteCount = this.glyphSprites.size();
            float maxLineWidth = 0.0F;
            float lineHeight = (float)cache.getLineHeight();
            int lineStart = 0;
            float posY = 0.0F;

            // Each pass fills range with the next line's half-open character span, starting the
            // search at lineStart.
            while(this.nextLine(lineStart, length, cache, (float[])null, this.range)) {
                this.lineStarts.add(Integer.valueOf(glyphIndex));
                float posX = 0.0F;

                for(int charIndex = this.range.start; charIndex < this.range.end; ++charIndex) {
                    Glyph glyph = cache.getGlyph(this.text.charAt(charIndex));
                    if (glyph != null) {
                        // Sprites past the count left over from the previous layout are created;
                        // earlier ones are reused with a new texture.
                        boolean isNew = glyphIndex >= spriteCount;
                        if (isNew) {
                            TextureDisplayObject glyphSprite = new TextureDisplayObject(glyph.region, true);
                            glyphSprite.setCachedFrame(this.layer);
                            this.glyphSprites.add(glyphSprite);
                            this.glyphContainer.addChild(glyphSprite);
                        }

                        TextureDisplayObject sprite = this.glyphSprites.get(glyphIndex);
                        if (!isNew) {
                            sprite.setTexture(glyph.region);
                        }

                        sprite.setX((int) (glyph.offsetX + posX));
                        // Subtracting offsetY moves the sprite from the line top to where the
                        // glyph's ink begins.
                        sprite.setY((int) (posY - (float) glyph.offsetY));
                        sprite.setColorTransform(this.glyphColorTransform);
                        sprite.setVisible3(true);
                        // Spacing is added after every glyph, so a line's width includes the
                        // spacing after its last glyph.
                        posX += (float) glyph.advance + this.letterSpacing;
                        glyphIndex++;
                    }
                }

                posY += lineHeight;
                float lineWidth = Math.abs(posX);

                try {
                    this.lineWidths.add(Float.valueOf(lineWidth));
                } catch (OutOfMemoryError e) {
                    Log2.error("TextField.OutOfMemoryError", "posY=" + posY + ", textToMeasure=" + this.text);
                }

                // Caps the layout at 1000 lines and stops there.
                if(this.lineWidths.size() > 1000) {
                    Log2.severe("LineWidths.size() is too long", "posY=" + posY + ", textToMeasure=" + this.text);
                    break;
                }

                maxLineWidth = Math.max(lineWidth, maxLineWidth);
                lineStart = this.range.end;
                // Skips one space (code 32) right after a wrapped line, so the next line does not
                // start with it.
                if(lineStart < this.text.length() && this.text.charAt(lineStart) == 32) {
                    lineStart++;
                }

                if(this.maxLines != -1 && this.lineStarts.size() >= this.maxLines) {
                    break;
                }
            }

            // Sprites beyond this layout's count are hidden rather than removed, keeping them for
            // reuse.
            if(spriteCount > glyphIndex) {
                for(int i = glyphIndex; i < spriteCount; ++i) {
                    this.glyphSprites.get(i).setVisible3(false);
                }
            }

            this.spritesDirty = true;
            int alignment = this.align;
            if(this.align == -1) {
                alignment = 0;
            }

            if(alignment != 0) {
                // Sentinel end entry so the last line's sprite range can be read like the others.
                this.lineStarts.add(Integer.valueOf(glyphIndex));
                int lineCount = this.lineStarts.size() - 1;

                for(int line = 0; line < lineCount; ++line) {
                    int start = this.lineStarts.get(line).intValue();
                    int end = this.lineStarts.get(line + 1).intValue();
                    float width = this.lineWidths.get(line).floatValue();
                    float offset;
                    if (alignment == 2) {
                        // E.g. a line of width 60 moves left by 60 for right alignment, or by 30
                        // when centred.
                        offset = -width;
                    } else {
                        offset = -width / 2.0F;
                    }

                    for (int i = start; i < end; ++i) {
                        TextureDisplayObject sprite = this.glyphSprites.get(i);
                        sprite.setX((int) (sprite.getX() + offset));
                    }
                }
            }

            // textHeight is the number of lines times the line height.
            if(this.textWidth != maxLineWidth || this.textHeight != posY) {
                this.textWidth = maxLineWidth;
                this.textHeight = posY;
                if(this.changeListener != null) {
                    this.changeListener.dispatch((Object)null);
                }
            }
        }
    }

    /**
     * Only sprites visible now are recoloured; hidden ones get the transform when a later layout
     * shows them.
     */
    private void updateColor() {
        int color = super.getColor();
        // A palette style shows the colour through its colour matrix.
        if(this.style instanceof rs.lib.mp.display.theme.Palette) color = ((rs.lib.mp.display.theme.Palette)this.style).transform(color);
        // Splits 0xRRGGBB into channels; e.g. 0xFF8000 gives 1.0, about 0.5 and 0.0.
        this.glyphColorTransform[4] = (float)(color >>> 16 & 255) / 255.0F;
        this.glyphColorTransform[5] = (float)(color >> 8 & 255) / 255.0F;
        this.glyphColorTransform[6] = (float)(color & 255) / 255.0F;
        int count = this.glyphSprites.size();

        for(int i = 0; i < count; ++i) {
            TextureDisplayObject sprite = this.glyphSprites.get(i);
            if(sprite.isVisible()) {
                sprite.setColorTransform(this.glyphColorTransform);
            }
        }

    }

    /**
     * Without a shadow, all shadow sprites are hidden; with one, each visible glyph sprite gets a
     * copy using the same texture, moved by the shadow offset and tinted with its colour and
     * alpha.
     */
    private void syncSprites() {
        if(this.shadow == null) {
            int count = this.spriteList.size();

            for(int i = 0; i < count; ++i) {
                TextureDisplayObject sprite = this.spriteList.get(i);
                sprite.setVisible3(false);
            }
        } else {
            int glyphCount = this.glyphSprites.size();
            int index = 0;
            int visibleCount = 0;

            // Only the leading run of visible glyphs gets a shadow
            while(index < glyphCount && this.glyphSprites.get(index).isVisible()) {
                ++visibleCount;
                ++index;
            }

            int shadowCount = this.spriteList.size();

            for(index = 0; index < visibleCount; ++index) {
                TextureDisplayObject glyphSprite = this.glyphSprites.get(index);
                TextureRegion region = glyphSprite.getTexture();
                boolean isNew = index >= shadowCount;
                if(isNew) {
                    TextureDisplayObject created = new TextureDisplayObject(region);
                    this.spriteList.add(created);
                    if(this.spriteContainer == null) {
                        this.spriteContainer = new DisplayObjectContainer();
                        // Inserted at index 0 so the shadows draw behind the glyph container, and
                        // given its y so setOffsetY shifts both alike.
                        this.addChildAt(this.spriteContainer, 0);
                        this.spriteContainer.setY(this.glyphContainer.getY());
                    }

                    this.spriteContainer.addChild(created);
                }

                TextureDisplayObject sprite = this.spriteList.get(index);
                if(!isNew) {
                    sprite.setTexture(region);
                }

                sprite.setX(glyphSprite.getX() + this.shadow.offsetX);
                sprite.setY(glyphSprite.getY() + this.shadow.offsetY);
                sprite.setScaleX(glyphSprite.getScaleX());
                sprite.setScaleY(glyphSprite.getScaleY());
                sprite.setColor(this.shadow.color);
                sprite.setAlpha(this.shadow.alpha);
                sprite.setVisible3(true);
            }

            if(shadowCount > visibleCount) {
                for(index = visibleCount; index < shadowCount; ++index) {
                    TextureDisplayObject sprite = this.spriteList.get(index);
                    sprite.setVisible3(false);
                }
            }

        }
    }

    /**
     * Returns false when only spaces and line breaks remain after start. Otherwise the line ends
     * at a line break, minus trailing carriage returns and spaces, or at the first break point
     * once the summed advances exceed maxWidth, or at end. Letter spacing is not counted in the
     * width.
     */
    private boolean nextLine(int start, int end, GlyphCache cache, float[] widths, TextField.Range range) {
        for(int index = start; index < end; ++index) {
            char ch = this.text.charAt(index);
            if(ch != ' ' && ch != '\n') {
                start = index;
                break;
            }
            start = index + 1;
        }

        if(start >= end) {
            return false;
        } else {
            float lineWidth = 0.0F;
            float limit = this.maxWidth;
            int next;

            for(int index = start; index < end; index = next) {
                char ch = this.text.charAt(index);
                next = index + 1;
                if(next < end) {
                    this.text.charAt(next);
                }

                if('\n' == ch) {
                    // End the line at the last non-blank character before the line break
                    for(int back = index; back >= start; --back) {
                        ch = this.text.charAt(back);
                        if('\r' != ch && ' ' != ch && '\n' != ch) {
                            range.start = start;
                            range.end = back + 1;
                            return true;
                        }
                    }
                }

                Glyph glyph = cache.getGlyph(ch);
                if(glyph != null) {
                    lineWidth += (float)glyph.advance;
                    if(!Float.isNaN(limit) && lineWidth > limit) {
                        // When the overflowing character is itself a break point, the line ends
                        // before it, or takes it alone when it is the first character, so each
                        // call moves forward.
                        if(TextUtil.Companion.isBreakableChar(ch) || TextUtil.Companion.isBreakablePunctuation(ch)) {
                            range.start = start;
                            range.end = index;
                            if(start == index) {
                                range.end = index + 1;
                            }

                            return true;
                        }

                        // Look back for a word boundary to wrap at
                        index--;

                        for(; index > start; index--) {
                            char previous = this.text.charAt(index);
                            if(' ' == previous || '-' == previous || '/' == previous || '.' == previous) {
                                range.start = start;
                                range.end = index;
                                return true;
                            }
                        }
                    }
                }
            }

            range.start = start;
            range.end = end;
            return true;
        }
    }

    public void setFont(FontStyle style) {
        setStyle(style);
    }

    /** The width the text wraps at. */
    public void setWidth(float width) {
        setMaxWidth(width);
    }

    /** Moves the drawn text (and its shadow) down by value, up when negative, keeping its size. */
    public void setOffsetY(float value) {
        this.glyphContainer.setY(value);
        if(this.spriteContainer != null) this.spriteContainer.setY(value);
    }

    public void setStyle(FontStyle style) {
        this.style = style;
        this.updateColor();
        this.markDirty();
    }

    /**
     * Null is logged and taken as empty text; setting equal text does not trigger a layout.
     */
    public void setText(String text) {
        if(text == null) {
            Log2.warning("text is null");
            text = "";
        }

        if(!ObjectUtil.areEqual(this.text, text)) {
            this.text = text;
            this.markDirty();
        }
    }

    public GlyphCache getGlyphCache() {
        return this.fontManager.getCache(this.style);
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public FontManager getFontManager() {
        return this.fontManager;
    }

    public void setMaxLines(int maxLines) {
        if(this.maxLines == maxLines) {
            return;
        }

        this.maxLines = maxLines;
        this.markDirty();
    }

    /**
     * Lays out on demand, so the value is current even before the next update.
     */
    public float getTextHeight() {
        if(this.layoutDirty) {
            this.layoutText();
            this.layoutDirty = false;
        }

        return this.textHeight;
    }

    /**
     * Shared object rewritten by each nextLine call.
     */
    public TextField.Range getRange() {
        return this.range;
    }

    /**
     * Live vectors that each layout clears and refills.
     */
    public Vector<Float> getLineWidths() {
        return this.lineWidths;
    }

    public Vector<Integer> getLineStarts() {
        return this.lineStarts;
    }

    /**
     * Paired with onStageRemoved so only fields on stage relayout after an atlas reload.
     */
    @Override
    protected void onStageAdded() {
        this.fontManager.getReloadSignal().add(this.layoutListener);
    }

    public float getMaxWidth() {
        return this.maxWidth;
    }

    @Override
    protected void onStageRemoved() {
        this.fontManager.getReloadSignal().remove(this.layoutListener);
    }

    public Vector<TextureDisplayObject> getSprites() {
        return this.glyphSprites;
    }

    @Override
    protected void onUpdate() {
        if(this.layoutDirty) {
            this.layoutText();
            this.layoutDirty = false;
        }

        if(this.spritesDirty) {
            this.syncSprites();
            this.spritesDirty = false;
        }

    }

    public DisplayObjectContainer getContainer() {
        return this.glyphContainer;
    }

    public String getText() {
        return this.text;
    }

    public void setAlignment(int align) {
        if(this.align == align) {
            return;
        }

        this.align = align;
        this.markDirty();
    }

    public void setMaxWidth(float maxWidth) {
        if(this.maxWidth == maxWidth) {
            return;
        }

        this.maxWidth = maxWidth;
        this.markDirty();
    }

    /**
     * Overrides the measured width and notifies listeners; a later layout that measures a
     * different width replaces it.
     */
    public void setTextWidth(float textWidth) {
        if(this.textWidth == textWidth) {
            return;
        }

        this.textWidth = textWidth;
        if(this.changeListener != null) {
            this.changeListener.dispatch((Object)null);
        }

    }

    public float getTextWidth() {
        if(this.layoutDirty) {
            this.layoutText();
            this.layoutDirty = false;
        }

        return this.textWidth;
    }

    /**
     * Channels are truncated back to 0 to 255 and packed as 0xRRGGBB.
     */
    @Override
    public int getColor() {
        // Guards calls from the superclass constructor, which run before glyphColorTransform is assigned; white
        // is returned then.
        if(this.glyphColorTransform == null) {
            return 16777215;
        } else {
            int red = (int)(this.glyphColorTransform[4] * 255.0F) & 255;
            int green = (int)(this.glyphColorTransform[5] * 255.0F) & 255;
            int blue = (int)(this.glyphColorTransform[6] * 255.0F) & 255;
            return red << 16 | green << 8 | blue;
        }
    }

    public void setTextHeight(float textHeight) {
        if(this.textHeight == textHeight) {
            return;
        }

        this.textHeight = textHeight;
        if(this.changeListener != null) {
            this.changeListener.dispatch((Object)null);
        }

    }

    /**
     * Only marks the sprites dirty; the shadow sprites change on the next update.
     */
    public void setShadow(Shadow shadow) {
        if(!ObjectUtil.areEqual(shadow, this.shadow)) {
            this.shadow = shadow;
            this.spritesDirty = true;
        }
    }

    @Override
    public void setColor(int color) {
        // Compares with the colour kept by the superclass, which updateColor reads before any
        // palette transform.
        if(super.getColor() != color) {
            super.setColor(color);
            this.updateColor();
        }
    }

    public void setLetterSpacing(float letterSpacing) {
        if(this.letterSpacing == letterSpacing) {
            return;
        }

        this.letterSpacing = letterSpacing;
        this.markDirty();
    }

    /**
     * Half-open span of text indices: start included, end excluded.
     */
    protected static class Range {
        public int start;
        public int end;
    }

    /** The text's width on the parent, with this field's scale. */
    public float textScaledWidth() {
        return getTextWidth() * Math.abs(getScaleX());
    }

    /**
     * The absolute scale keeps the height positive when the field is flipped.
     */
    public float textScaledHeight() {
        return getTextHeight() * Math.abs(getScaleY());
    }

    /** The text's height with this field's scale. */
    public float getHeight() {
        return textScaledHeight();
    }

    /** The text's width with this field's scale. */
    public float getContentWidth() {
        return textScaledWidth();
    }
}
