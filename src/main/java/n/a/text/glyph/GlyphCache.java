/*
 * Renders single characters of one font style into their own bitmaps and keeps them by code point.
 * getGlyph creates a glyph on first request, measuring its advance and ink bounds with the text
 * paint and drawing it in white on a transparent bitmap. When the glyph has no atlas region,
 * getGlyph asks the owning FontManager to place the bitmap and wraps the returned position in a
 * TextureRegion. clearLayouts drops only the regions, so after an atlas reload the kept bitmaps
 * are placed again on their next request, while dispose recycles the bitmaps. The manager passed
 * in must be a FontManager, because createRegion casts it.
 */
package n.a.text.glyph;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.Pair;
import android.util.SparseArray;

import app.render.gl.TextureRegion;

import rs.lib.mp.pixi.Rectangle;
import rs.lib.mp.display.font.FontHost;
import rs.lib.mp.display.font.FontStyle;
import rs.lib.mp.platform.Platform;

public class GlyphCache {
    /**
     * Shared by all caches: goes up for each glyph bitmap created and down for each one recycled
     * in dispose.
     */
    private static int glyphCount = 0;
    private final Paint clearPaint = new Paint();
    private final TextPaint textPaint = new TextPaint();
    private final Canvas canvas = new Canvas();
    private final Rect bounds = new Rect();
    /**
     * One-element buffers reused by every createGlyph call to avoid allocating per glyph.
     */
    private final char[] chars = new char[1];
    private final float[] advance = new float[1];
    private final SparseArray<Glyph> glyphs = new SparseArray<>();
    private GlyphDebugInfo debugInfo = null;
    private final FontHost manager;
    private final int ascent;
    private final int descent;

    protected GlyphCache(FontHost manager, FontStyle style) {
        this.manager = manager;
        // Style 0 is Typeface.NORMAL.
        Typeface typeface = Typeface.create(style.getFontName(), 0);
        // Colour 0 is fully transparent, used to clear each new bitmap; the text colour -1 is
        // opaque white.
        this.clearPaint.setColor(0);
        this.clearPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(typeface);
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(style.getFontSize());
        Paint.FontMetricsInt metrics = this.textPaint.getFontMetricsInt();
        // Android reports ascent as a negative distance above the baseline and descent as positive
        // below it.
        this.ascent = metrics.ascent;
        this.descent = metrics.descent;
        if(Platform.useGl) {
            this.debugInfo = new GlyphDebugInfo(this);
        }

    }

    private Glyph createGlyph(int codePoint) {
        char[] target = this.chars;
        boolean blank = false;
        Character.toChars(codePoint, target, 0);
        this.textPaint.getTextWidths(this.chars, 0, 1, this.advance);
        // The advance is truncated to whole pixels and raised to 1 when zero, so a blank glyph
        // still gets a non-empty bitmap.
        int advanceWidth = (int)this.advance[0];
        if(advanceWidth == 0) {
            advanceWidth = 1;
        }

        this.textPaint.getTextBounds(this.chars, 0, 1, this.bounds);
        int left = this.bounds.left;
        int top = this.bounds.top;
        int boundsWidth = this.bounds.width();
        int bitmapHeight = this.bounds.height();
        Glyph glyph = new Glyph();
        glyph.advance = advanceWidth;
        // Whitespace and characters with no ink are drawn as nothing, only keeping their advance.
        if(Character.isWhitespace(codePoint) || boundsWidth == 0 || bitmapHeight == 0) {
            blank = true;
        }

        // Blank glyphs get a square empty bitmap as wide as their advance
        int bitmapWidth;
        if(blank) {
            // E.g. a space with advance 5 gets a 5 by 5 empty bitmap.
            bitmapWidth = bitmapHeight = advanceWidth;
        } else {
            bitmapWidth = boundsWidth;
            glyph.offsetX = left;
            // Turns the ink top into an offset from the ascent line; e.g. ascent -20 and
            // bounds.top -15 give 15 - 20 = -5, which TextField subtracts from the line top,
            // putting the ink 5 pixels below it.
            glyph.offsetY = -top + this.ascent;
        }

        // Bitmap.createBitmap rejects non-positive sizes, so this fails earlier with the character
        // in the message.
        if(bitmapWidth <= 0 || bitmapHeight <= 0) {
            StringBuilder message = new StringBuilder();
            message.append("bitmapW=");
            message.append(bitmapWidth);
            message.append(", bitmapH=");
            message.append(bitmapWidth);
            message.append(", myText=");
            message.append(String.valueOf(this.chars));
            message.append(" bitmap width and hight must be > 0");
            throw new RuntimeException(message.toString());
        }

        glyph.bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        ++glyphCount;
        this.canvas.setBitmap(glyph.bitmap);
        this.canvas.drawRect(0.0F, 0.0F, (float)bitmapWidth, (float)bitmapHeight, this.clearPaint);
        if(!blank) {
            // Drawing at (-left, -top) puts the top-left of the ink bounds at the bitmap origin,
            // so the bitmap holds just the ink.
            this.canvas.drawText(this.chars, 0, 1, (float)(-left), (float)(-top), this.textPaint);
        }

        return glyph;
    }

    /**
     * Bitmaps are made once per code point, but the atlas region is rebuilt on demand, which
     * uploads the bitmap again after clearLayouts.
     */
    public Glyph getGlyph(int codePoint) {
        Glyph glyph = this.glyphs.get(codePoint);
        if(glyph == null) {
            glyph = this.createGlyph(codePoint);
            if(glyph == null) {
                return null;
            }

            this.glyphs.put(codePoint, glyph);
        }

        if(glyph.region == null) {
            glyph.region = this.createRegion(glyph);
        }

        return glyph;
    }

    public Paint getClearPaint() {
        return this.clearPaint;
    }

    public Canvas getCanvas() {
        return this.canvas;
    }

    public GlyphDebugInfo getDebugInfo() {
        return this.debugInfo;
    }

    /**
     * E.g. ascent -20 and descent 5 give a line height of 25.
     */
    public int getLineHeight() {
        return this.descent - this.ascent;
    }

    public TextPaint getTextPaint() {
        return this.textPaint;
    }

    /**
     * Keeps the bitmaps so they can be placed again without rendering.
     */
    protected void clearLayouts() {
        for(int i = 0; i < this.glyphs.size(); ++i) {
            this.glyphs.valueAt(i).region = null;
        }

    }

    /**
     * Bitmaps are recycled, and the entries stay in the array with no bitmap or region.
     */
    protected void dispose() {
        for(int i = 0; i < this.glyphs.size(); ++i) {
            Glyph glyph = this.glyphs.valueAt(i);
            glyph.bitmap.recycle();
            --glyphCount;
            glyph.bitmap = null;
            glyph.region = null;
        }

    }

    /**
     * The region covers exactly the bitmap's size at the position the manager chose.
     */
    protected TextureRegion createRegion(Glyph glyph) {
        Bitmap bitmap = glyph.bitmap;
        Pair position = ((FontManager)this.manager).placeBitmap(bitmap);
        Rectangle rect = new Rectangle(((Integer)position.first).intValue(), ((Integer)position.second).intValue(), bitmap.getWidth(), bitmap.getHeight());
        return new TextureRegion(((FontManager)this.manager).getAtlas(), rect);
    }

    public int getAscent() {
        return this.ascent;
    }
}
