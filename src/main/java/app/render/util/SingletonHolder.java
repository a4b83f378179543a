package app.render.util;

/**
 * Base of the holders that keep one shared instance in a static field.
 */
public abstract class SingletonHolder {
}
