package obvatia.reportserver;

/**
 * The console of the report server: the window that shows its messages, its state and the host,
 * port and database it serves.
 */
public interface IReportServerUI {

	void addMessage(String message);

	/**
	 * Shows the server's state: 0 stopped, 2 running, 3 starting; a remote console also shows
	 * 4 connecting, 5 not connected and 6 connected.
	 */
	void showState(int state);

	/** Shows the host, port, database SID and user; a null host shows the plain title. */
	void setTitle(String host, int port, String dbSID, String dbUser);

	boolean hasGUIconsole();
}
