package rs.lib.mp.display.transition;

/**
 * A transition a display controller runs for one of its phases (show, hide, enter, exit, pause,
 * resume); ControllerEvents holds one for each, and its subclasses decide how they play.
 */
public abstract class Transition {
}
