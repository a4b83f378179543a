package dragonBones.events;

import rs.lib.mp.event.Event;

/**
 * Stand-in for the dragonBones runtime's animation event ("complete", "loopComplete").
 */
public class AnimationEvent extends Event {
	public static final String COMPLETE = "complete";
	public static final String LOOP_COMPLETE = "loopComplete";
	/**
	 * The runtime's event carries the AnimationState; this stub keeps only the animation's name.
	 */
	private final String animationName;

	public AnimationEvent(String type, String animationName) {
		super(type);
		this.animationName = animationName;
	}

	public String getAnimationName() {
		return animationName;
	}
}
