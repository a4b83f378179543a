/*
 * Computes UV offsets that scroll a tiled cloud texture over time. The view size, tile counts and
 * texture size set a scroll rate per axis. Changing any of them recomputes the rate while keeping
 * the current position. updateUvOffsets turns a time into offsets wrapped to [0, 1), swapping the
 * axes when tileX is at least tileY.
 */
package app.weather.cloud;

import rs.lib.mp.Debug;

import engine.core.Log2;
import base.core.geom.Size;
import rs.lib.mp.pixi.Point;

public class CloudTextureScroller {
    private Point viewSize = new Point(0.0f, 0.0f);
    private Point scrollRate = new Point(0.0f, 0.0f);
    private float speedX;
    private float speedY;
    private double offsetX = 0.0;
    private double offsetY = 0.0;
    private int tileX;
    private int tileY;
    private float[] uvOffsets = new float[]{0.0f, 0.0f, 0.0f, 0.0f};
    private Size textureSize;

    /**
     * Does nothing until a texture size is known. Each rate is milliseconds per full texture
     * cycle: a 512-texel texture over a 256-wide view gives 512 / 256 * 1000 = 2000. A zero view
     * size gives 0, which means no motion on that axis.
     */
    private void recomputeSpeed() {
        if (this.textureSize == null) {
            return;
        }
        float width = this.viewSize.getX();
        float height = this.viewSize.getY();
        // When tileX >= tileY, the texture's width and height are swapped before the rates are
        // computed.
        boolean flip = this.tileX >= this.tileY;
        int texWidth = (int)(flip ? this.textureSize.height : this.textureSize.width);
        int texHeight = (int)(flip ? this.textureSize.width : this.textureSize.height);
        this.speedX = width == 0.0f ? 0.0f : texWidth / width * 1000.0f;
        this.speedY = height == 0.0f ? 0.0f : texHeight / height * 1000.0f;
        long time = (long)((double)System.currentTimeMillis() / (double)Debug.timeScale);
        // Shift the offsets so the current scroll position stays the same with the new speed.
        this.offsetX = (this.scrollRate.getX() == 0.0f ? 0.0 : (double)time / (double)this.scrollRate.getX()) + this.offsetX - (this.speedX == 0.0f ? 0.0 : (double)time / (double)((float)this.speedX));
        this.offsetY = (this.scrollRate.getY() == 0.0f ? 0.0 : (double)time / (double)this.scrollRate.getY()) + this.offsetY - (this.speedY == 0.0f ? 0.0 : (double)time / (double)((float)this.speedY));
        this.scrollRate = new Point((float)this.speedX, (float)this.speedY);
        this.updateUvOffsets(time);
    }

    /**
     * Each offset is its base plus time divided by rate, reduced to its fraction and rounded
     * through float. A base of 0, time 5000 and rate 2000 give 2.5, which wraps to 0.5. Only the
     * first two array slots are written.
     */
    public void updateUvOffsets(long time) {
        boolean flip = this.tileX >= this.tileY;
        double offX = this.offsetX + (this.scrollRate.getX() == 0.0f ? 0.0 : (double)time / (double)this.scrollRate.getX());
        double offY = this.offsetY + (this.scrollRate.getY() == 0.0f ? 0.0 : (double)time / (double)this.scrollRate.getY());
        offX -= Math.floor(offX);
        offY -= Math.floor(offY);
        offX = (double)((float)offX);
        offY = (double)((float)offY);
        this.uvOffsets[0] = flip ? (float)(-offY) : (float)(-offX);
        this.uvOffsets[1] = flip ? (float)offX : (float)offY;
    }

    public void setViewSize(float width, float height) {
        if (this.viewSize.getX() == width && this.viewSize.getY() == height) {
            return;
        }
        this.viewSize.setX(width);
        this.viewSize.setY(height);
        this.recomputeSpeed();
    }

    public void setTileCount(int x, int y) {
        if (this.tileX == x && this.tileY == y) {
            return;
        }
        this.tileX = x;
        this.tileY = y;
        this.recomputeSpeed();
    }

    public float[] getUvOffsets() {
        return this.uvOffsets;
    }

    /**
     * The first call only stores the size, without computing speed; later calls update it in place
     * and recompute.
     */
    public void setTextureSize(int width, int height) {
        if (this.textureSize == null) {
            this.textureSize = new Size(width, height);
            return;
        }
        this.textureSize.width = width;
        this.textureSize.height = height;
        this.recomputeSpeed();
    }
}
