/*
 * Builds a parallel array of new FrameAnimation clips that share each source clip's frames and
 * copy only its name and X and Y scale; an empty array gives an empty one.
 */
package rs.lib.gl.control;

import app.render.gl.FrameAnimation;

/**
 * Copies a set of clips: new clips over the same frames, each with its own playback state.
 */
public class ArrayCopier {
	public static FrameAnimation[] copy(FrameAnimation[] clips) {
		FrameAnimation[] copies = new FrameAnimation[clips.length];
		for (int i = 0; i < clips.length; i++) {
			FrameAnimation clip = clips[i];
			FrameAnimation copy = new FrameAnimation(clip.getFrames());
			copy.name = clip.name;
			copy.setScaleX(clip.getScaleX());
			copy.setScaleY(clip.getScaleY());
			copies[i] = copy;
		}
		return copies;
	}
}
