package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * Abs Log Process Job Line of the applicationaccess domain, as its callers use it.
 */
public class AbsLogProcessJobLine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String message;
	private int priority;

	public AbsLogProcessJobLine() {
	}

	public String getMessage() {
		return message;
	}

	public int getPriority() {
		return priority;
	}
}
