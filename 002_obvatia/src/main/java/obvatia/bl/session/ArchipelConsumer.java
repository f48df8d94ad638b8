package obvatia.bl.session;

import obvatia.exceptions.ServerArchipelException;

/**
 * A consumer that may throw ServerArchipelException.
 */
@FunctionalInterface
public interface ArchipelConsumer<T> {
	void accept(T t) throws ServerArchipelException;
}
