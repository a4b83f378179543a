/*
 * Shows one texture region from a fixed array at a time. The frame index is either chosen directly
 * through setFrame or advanced by step on each update while playing. Indices wrap modulo the frame
 * count, so any non-negative index selects a valid region.
 */
package app.render.gl;

public class FrameAnimation extends TextureDisplayObject {
    private final TextureRegion[] frames;

    private boolean playing;

    private int frameIndex2;

    private final boolean loop;

    private final int step;

    public FrameAnimation(TextureRegion[] frames) {
        // The first region is shown at once, so an empty array fails here with an index exception.
        super(frames[0]);
        this.updatable = true;
        this.frames = frames;
        this.frameIndex2 = 0;
        this.step = 1;
        this.loop = true;
        this.playing = false;
    }

    /**
     * Also stops playback. With 5 frames, setFrame(7) stores index 7 and shows region 2.
     */
    public void setFrame(int frameIndex) {
        this.playing = false;
        this.frameIndex2 = frameIndex;
        this.setTexture(this.frames[this.frameIndex2 % this.frames.length]);
    }

    @Override
    protected void onUpdate() {
        if (!this.playing) {
            return;
        }

        this.frameIndex2 += this.step;
        // Without looping, running past the end pins the index to the last frame and stops
        // playback through setFrame.
        if (!this.loop && this.frameIndex2 >= this.frames.length) {
            if (this.frameIndex2 > this.frames.length - 1) {
                this.setFrame(this.frames.length - 1);
            }

            return;
        }

        this.setTexture(this.frames[this.frameIndex2 % this.frames.length]);
    }

    public int getFrameIndex2() {
        return frameIndex2;
    }

    public int getFrameCount() {
        return this.frames == null ? 0 : this.frames.length;
    }

    public TextureRegion[] getIconSet() {
        return getFrames();
    }

    public TextureRegion[] getFrames() {
        return this.frames;
    }

    public void stop() {
        this.playing = false;
    }
}
