/*
 * Stand-in for the validity interface of the connections that Oracle's Universal Connection Pool
 * lends. The stand-in pool's connections (H2 connections) carry it.
 */
package oracle.ucp.jdbc;

import java.sql.SQLException;

public interface ValidConnection {

	/**
	 * @return false once the connection is closed, marked invalid or no longer answers
	 */
	boolean isValid() throws SQLException;

	/**
	 * Marks the connection invalid: the pool closes it when it is given back instead of lending it
	 * again.
	 */
	void setInvalid() throws SQLException;
}
