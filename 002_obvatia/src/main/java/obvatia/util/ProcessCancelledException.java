package obvatia.util;

/**
 * Thrown by a process that stops because the user cancelled it. Unchecked: callers catch it
 * beside ServerArchipelException and apart from it.
 */
public class ProcessCancelledException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ProcessCancelledException() {
		super("Process cancelled by the user");
	}

	public ProcessCancelledException(String message) {
		super(message);
	}
}
