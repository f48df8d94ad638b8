package obvatia.util;

/**
 * Thrown where a second instance of a singleton is asked for.
 */
public class SingletonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public SingletonException(String message) {
		super(message);
	}
}
