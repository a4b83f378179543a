/*
 * A generic one-method predicate, so a lambda can serve as the test.
 */
package core.app.util;

/**
 * A test an item must pass.
 */
public interface ItemCondition<T> {
	boolean matches(T item);
}
