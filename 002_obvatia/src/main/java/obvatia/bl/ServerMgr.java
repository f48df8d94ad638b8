package obvatia.bl;

/**
 * The host of the application server: one instance per server, created by the server's start.
 * It holds the switches that the whole server reads.
 */
public class ServerMgr {

	/** Transaction.commit does not commit while this is set (a test start parameter, or a dry run) */
	public static boolean noCommit = false;

	/** messages and the database sessions of the server are logged into the database */
	public static boolean databaseLogging = false;

	private static ServerMgr instance;

	protected ServerMgr() {
		instance = this;
	}

	/**
	 * @throws NullPointerException when the server has not been started
	 */
	public static ServerMgr getInstance() {
		if (instance == null)
			throw new NullPointerException("ServerMgr not created");
		return instance;
	}
}
