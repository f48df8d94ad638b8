package obvatia.comm;

/**
 * Thrown when the devices of a workstation are asked for and there is no workstation.
 */
public class WorkstationNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public WorkstationNotFoundException(String message) {
		super(message);
	}

	public WorkstationNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}
}
