/*
 * Stand-in for the statistics of Oracle's Universal Connection Pool: the counts of the stand-in
 * pool (UniversalConnectionPool) over H2 connections when they were taken.
 */
package oracle.ucp;

public class UniversalConnectionPoolStatistics {

	private final int borrowedConnectionsCount;
	private final int availableConnectionsCount;

	public UniversalConnectionPoolStatistics(int borrowedConnectionsCount, int availableConnectionsCount) {
		this.borrowedConnectionsCount = borrowedConnectionsCount;
		this.availableConnectionsCount = availableConnectionsCount;
	}

	public int getBorrowedConnectionsCount() {
		return borrowedConnectionsCount;
	}

	public int getAvailableConnectionsCount() {
		return availableConnectionsCount;
	}
}
