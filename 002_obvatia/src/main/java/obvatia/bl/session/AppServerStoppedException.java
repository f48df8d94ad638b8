package obvatia.bl.session;

/**
 * The application server is not started (it has no naming context), so it serves no calls.
 */
public class AppServerStoppedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public AppServerStoppedException() {
		super("Application server is stopped");
	}
}
