package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A function that may throw ServerArchipelException.
 */
@FunctionalInterface
public interface ArchipelFunction<T, R> {
	R accept(T t) throws ServerArchipelException;
}
