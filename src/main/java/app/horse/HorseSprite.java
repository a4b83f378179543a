/*
 * Builds a horse display object from named frame clips and picks clips from a track stack by name.
 * createAnimations loads each clip's frames from a texture atlas and sets a pivot for each clip,
 * scaled to the texture's density and chosen by stage. It then wraps the clips in a
 * MovieClipVectorSource. The constructor wraps a FrameAnimation array in a TrackStack that starts
 * on "head_down". startPendingTween reads headDown and direction to select a stop-walk clip, and
 * disposing the sprite disposes that track stack.
 */
package app.horse;

import java.util.ArrayList;

import app.render.gl.FrameAnimation;
import app.render.gl.TextureRegion;

import rs.lib.gl.actor.TweenedDisplayObject;
import rs.lib.gl.control.MovieClipPlayer;
import rs.lib.gl.control.MovieClipVectorSource;
import rs.lib.gl.control.TrackScript;
import rs.lib.gl.control.TrackStack;
import rs.lib.gl.texture.TextureAtlas;
import rs.lib.mp.display.Units;
import rs.lib.util.StringUtil;

public class HorseSprite extends TweenedDisplayObject {
	/**
	 * Set by the constructor and read only by updateTransform.
	 */
	private int stage = 0;
	public boolean headDown = false;
	/**
	 * Together with headDown, read only by startPendingTween: 1 selects the left-facing clips and
	 * any other value the right-facing ones.
	 */
	public int direction = 0;
	public float scale = 1;

	public HorseSprite(int stage, FrameAnimation[] animations) {
		super(createTrack(animations));
		this.stage = stage;
	}

	private static TrackStack createTrack(FrameAnimation[] animations) {
		TrackStack track = new TrackStack(animations);
		track.name = "horse_track_stack";
		track.selectTrackByName("head_down");
		return track;
	}

	public TrackScript startPendingTween() {
		// For example, headDown true with direction 1 gives "stop_walk_head_down_left", and
		// headDown false with direction 0 gives "stop_walk_right".
		String name = headDown ? direction == 1 ? "stop_walk_head_down_left" : "stop_walk_head_down_right" : direction == 1 ? "stop_walk_left" : "stop_walk_right";
		MovieClipPlayer player = getTrack().selectTrackByName(name);
		return new TrackScript(player);
	}

	/**
	 * Does no transform work; it returns the stage passed to the constructor.
	 */
	public int updateTransform() {
		return stage;
	}

	public TrackStack getTrack() {
		return (TrackStack) getTarget();
	}

	@Override
	protected void onDispose() {
		// The track stack is the sprite's target, and it is disposed before the base class's own
		// disposal runs.
		getTrack().dispose();
		super.onDispose();
	}

	/**
	 * Returns null when skin is null. Stage 0 reads STAGE_ONE_ANIMATIONS and stage 1 reads
	 * STAGE_TWO_ANIMATIONS.
	 */
	public static MovieClipVectorSource createAnimations(int stage, TextureAtlas skin) {
		if (skin == null) {
			return null;
		}
		ArrayList<FrameAnimation> result = new ArrayList<>();
		AnimationSpec[] specs = null;
		if (stage == 0) {
			specs = STAGE_ONE_ANIMATIONS;
		} else if (stage == 1) {
			specs = STAGE_TWO_ANIMATIONS;
		}
		for (int i = 0; i < specs.length; i++) {
			AnimationSpec spec = specs[i];
			int textureCount = specs[i].frameCount;
			TextureRegion[] textures = new TextureRegion[textureCount];
			for (int j = 0; j < textureCount; j++) {
				// Frame names are the spec name, an underscore, then the index formatted by
				// StringUtil, for indices 0 to frameCount - 1.
				textures[j] = skin.getRegion(spec.name + "_" + StringUtil.Companion.formatNumber(j));
			}
			FrameAnimation animation = new FrameAnimation(textures);
			animation.name = spec.name;
			// Pivot offsets are given for density 1 and scaled to the texture's density
			float pivotScale = 1;
			// The first frame's density stands for the whole clip, and a density of -1 keeps
			// pivotScale at 1.
			int baseTextureDensity = textures[0].getBaseTexture().getDensity();
			if (baseTextureDensity != -1) {
				pivotScale = Units.getScale(baseTextureDensity) / Units.getScale(1);
			}
			if (stage == 0) {
				// With pivotScale 1 the pivot is (14.25, 28), and "turn" shifts X by 5.5 to 19.75.
				float halfScale = 0.5f * pivotScale;
				animation.setPivotX(28.5f * halfScale);
				animation.setPivotY(56 * halfScale);
				if (spec.name == "turn") {
					animation.setPivotX(animation.getPivotX() + (11 * halfScale));
				}
			} else if (stage == 1) {
				// With pivotScale 1 the pivot is (14.75, 20). "turn" adds 8 to X, giving 22.75,
				// and subtracts 0.5 from Y, giving 19.5.
				float quarterScale = 0.25f * pivotScale;
				animation.setPivotX(59 * quarterScale);
				animation.setPivotY(80 * quarterScale);
				if (spec.name == "turn") {
					animation.setPivotX(animation.getPivotX() + (32 * quarterScale));
					animation.setPivotY(animation.getPivotY() - (quarterScale * 2));
				}
			}
			result.add(animation);
		}
		return new MovieClipVectorSource(result.toArray(new FrameAnimation[result.size()]));
	}

	/**
	 * name serves both as the frame-name prefix and as the clip name, and frameCount is how many
	 * frames are loaded for that clip.
	 */
	public static class AnimationSpec {
		public int frameCount;
		public String name;

		public AnimationSpec(String name, int frameCount) {
			this.name = name;
			this.frameCount = frameCount;
		}
	}

	public static final AnimationSpec[] STAGE_ONE_ANIMATIONS = new AnimationSpec[] {
			new AnimationSpec("graze_left", 81),
			new AnimationSpec("graze_right", 81),
			new AnimationSpec("head_down", 21),
			new AnimationSpec("start_walk_head_down_left", 25),
			new AnimationSpec("start_walk_head_down_right", 24),
			new AnimationSpec("stop_walk_head_down_left", 25),
			new AnimationSpec("stop_walk_head_down_right", 25),
			new AnimationSpec("start_walk_left", 16),
			new AnimationSpec("start_walk_right", 16),
			new AnimationSpec("stop_walk_left", 16),
			new AnimationSpec("stop_walk_right", 15),
			new AnimationSpec("turn", 161),
			new AnimationSpec("walk", 33),
			new AnimationSpec("walk_head_down", 81)
	};

	/**
	 * Holds the same 14 clip names as the stage-0 table, with different frame counts.
	 */
	public static final AnimationSpec[] STAGE_TWO_ANIMATIONS = new AnimationSpec[] {
			new AnimationSpec("graze_left", 51),
			new AnimationSpec("graze_right", 51),
			new AnimationSpec("head_down", 21),
			new AnimationSpec("start_walk_head_down_left", 31),
			new AnimationSpec("start_walk_head_down_right", 31),
			new AnimationSpec("stop_walk_head_down_left", 31),
			new AnimationSpec("stop_walk_head_down_right", 31),
			new AnimationSpec("start_walk_left", 15),
			new AnimationSpec("start_walk_right", 15),
			new AnimationSpec("stop_walk_left", 29),
			new AnimationSpec("stop_walk_right", 29),
			new AnimationSpec("turn", 283),
			new AnimationSpec("walk", 49),
			new AnimationSpec("walk_head_down", 101)
	};
}
