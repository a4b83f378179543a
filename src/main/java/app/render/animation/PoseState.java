package app.render.animation;

/**
 * A creature view's pose state; the view holds one, nothing reads it yet.
 */
public class PoseState {
}
