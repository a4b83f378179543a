package rs.lib.animator;

/**
 * A listener that takes only the calls it overrides.
 */
public interface AnimationListener extends Animator.Listener {
}
