package obvatia.util;

import obvatia.exceptions.ServerArchipelException;

/**
 * Thrown by a process that stops because the user cancelled it.
 */
public class ProcessCancelledException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	public ProcessCancelledException() {
		super("Process cancelled by the user");
	}

	public ProcessCancelledException(String message) {
		super(message);
	}
}
