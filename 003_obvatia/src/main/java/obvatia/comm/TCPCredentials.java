/*
 * Carries the log-in of a TCP/IP reader; BarcodeTCPReader sends it on connecting, but only when
 * the user name is neither null nor empty.
 */
package obvatia.comm;

/**
 * The log-in of a reader reached over TCP/IP.
 */
public class TCPCredentials {

	private String username;
	/**
	 * A null password goes out as an empty line after the user name.
	 */
	private String password;
	private String readerID;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getReaderID() {
		return readerID;
	}

	public void setReaderID(String readerID) {
		this.readerID = readerID;
	}
}
