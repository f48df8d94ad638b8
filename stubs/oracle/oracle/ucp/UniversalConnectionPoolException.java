/*
 * Stand-in for the exception of Oracle's Universal Connection Pool, thrown by the stand-in pool
 * over H2 connections. Its error code tells the cause (45064: all connections are in use, 45351:
 * no pool of that name).
 */
package oracle.ucp;

public class UniversalConnectionPoolException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	public UniversalConnectionPoolException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
