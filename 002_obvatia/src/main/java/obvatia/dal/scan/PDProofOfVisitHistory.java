/*
 * Reads and writes proof-of-visit history rows in the PROOFOFVISITHISTORY table over JDBC. The
 * constructor gives the base class this table's insert, update, delete, single-row load and
 * row-lock statements. Create and store both go through createOrStore, which binds values in the
 * column order those statements list. getCollection adds optional criteria to an always-true query
 * and maps each row into a ProofOfVisitHistory, keeping the distribution point and stop only as
 * ID-bearing objects. Cancelling stops clears STOP_ID on every row that points at them.
 */
package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.scan.ProofOfVisitHistory;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public class PDProofOfVisitHistory extends PersistenceDelegate<ProofOfVisitHistory> implements IPDProofOfVisitHistory {

	/**
	 * Fills the inherited statement fields with this table's SQL, so they are set once the
	 * instance is constructed.
	 */
	public PDProofOfVisitHistory() {
		super();
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}

	@Override
	public ArrayList<ProofOfVisitHistory> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ProofOfVisitHistory> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			// The base query ends in "where 0=0", so any criteria can be appended with " AND "
			// without checking for an existing WHERE clause; variables are bound only when
			// criteria add placeholders.
			String sqlWhere = getSQLWhere(sc);
			if (sqlWhere != null) {
				sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			}
			stmt = con.prepareStatement(sqlStatement);
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// The fetch size is only a starting capacity; a query with no rows gives an empty
			// list.
			al = new ArrayList<>(rs.getFetchSize());
			while (rs.next()) {
				// Indexes follow getSQLSelectAll's column order: ID, link, visit time, barcode,
				// scanned, user, timestamp, stop.
				int index = 1;
				ProofOfVisitHistory proofOfVisitHistory = new ProofOfVisitHistory(rs.getLong(index++));
				proofOfVisitHistory.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
				proofOfVisitHistory.setVisitDateTime(rs.getTimestamp(index++));
				proofOfVisitHistory.setBarcode(rs.getString(index++));
				// Only the exact string "Y" reads as scanned; "N", any other value or NULL gives
				// false.
				proofOfVisitHistory.setScanned("Y".equals(rs.getString(index++)));
				proofOfVisitHistory.setSystemUserID(rs.getLong(index++));
				proofOfVisitHistory.setTimestamp(rs.getTimestamp(index++));
				// getLong returns 0 for SQL NULL, so a row with no stop yields a Stop with ID 0
				// rather than a null Stop; the same holds for the link.
				proofOfVisitHistory.setStop(new Stop(rs.getLong(index++)));
				al.add(proofOfVisitHistory);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ProofOfVisitHistory po) throws Exception {
		int index = 1;
		ResultSet rs = null;
		try {
			ProofOfVisitHistory proofOfVisitHistory = po;
			// Binds the ID into the single placeholder of the LOAD statement; a missing row
			// surfaces as NO_DATA_FOUND.
			stmt.setLong(1, proofOfVisitHistory.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			// Starts at column 2 because column 1 is the ID the object already holds.
			index = 2;
			proofOfVisitHistory.setDistributionPointLink(new DistributionPointLink(rs.getLong(index++)));
			proofOfVisitHistory.setVisitDateTime(rs.getTimestamp(index++));
			proofOfVisitHistory.setBarcode(rs.getString(index++));
			proofOfVisitHistory.setScanned("Y".equals(rs.getString(index++)));
			proofOfVisitHistory.setSystemUserID(rs.getLong(index++));
			proofOfVisitHistory.setTimestamp(rs.getTimestamp(index++));
			proofOfVisitHistory.setStop(new Stop(rs.getLong(index++)));
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public void loadDetails(ProofOfVisitHistory po) throws ServerArchipelException {
		ProofOfVisitHistory proofOfVisitHistory = po;
		// Expects a non-null link, loads the full distribution point by its ID and replaces the
		// ID-only link with one made from the loaded point.
		DistributionPoint d = new DistributionPoint(proofOfVisitHistory.getDistributionPointLink().getID());
		genericLoadInfo(d);
		proofOfVisitHistory.setDistributionPointLink(d.makeDistributionPointLink());
	}

	/**
	 * In create mode the ID is bound first (1..8, ID then stop last), matching the insert; in
	 * store mode the seven data columns take 1..7 and the ID goes to 8 for the update's WHERE
	 * clause.
	 */
	public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation)
			throws Exception {
		long id = 0;
		int index = 1;
		ProofOfVisitHistory proofOfVisitHistory = (ProofOfVisitHistory) po;
		if (createOperation) {
			try {
				// Any failure getting the next ID is rethrown as an SQLException with a localized
				// message.
				id = getTableNextID(Transaction.getConnection(), "PROOFOFVISITHISTORY");
			} catch (Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			proofOfVisitHistory.setID(id);
			stmt.setLong(index++, proofOfVisitHistory.getID());
		}
		// A null link is written as a NUMERIC NULL; the index moves on after either branch.
		if (proofOfVisitHistory.getDistributionPointLink() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, proofOfVisitHistory.getDistributionPointLink().getID());
		index++;
		stmt.setTimestamp(index++, proofOfVisitHistory.getVisitDateTime());
		stmt.setString(index++, proofOfVisitHistory.getBarcode());
		stmt.setString(index++, proofOfVisitHistory.isScanned() ? "Y" : "N");
		// SYSTEMUSER_ID comes from the caller and TIMESTAMP from the current clock, not from the
		// object.
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (proofOfVisitHistory.getStop() == null)
			stmt.setNull(index, Types.NUMERIC);
		else
			stmt.setLong(index, proofOfVisitHistory.getStop().getID());
		index++;
		if (!createOperation)
			stmt.setLong(index++, po.getID());
		int rows = stmt.executeUpdate();
		// A store that matches no row throws NO_DATA_FOUND; create returns the new ID, store
		// returns 0.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, ProofOfVisitHistory po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, ProofOfVisitHistory po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	private static String getSQLSelectAll() {
		return "SELECT P.PROOFOFVISITHISTORY_ID, P.DISTRIBUTIONPOINT_LINK_ID, P.VISITDATETIME, P.BARCODE,\n" +
				"P.SCANNED , P.SYSTEMUSER_ID, P.TIMESTAMP, P.STOP_ID FROM PROOFOFVISITHISTORY P " +
				"where 0=0";
	}

	private static String getSQLSelectOneRecord() {
		return "SELECT P.PROOFOFVISITHISTORY_ID, P.DISTRIBUTIONPOINT_LINK_ID, P.VISITDATETIME, P.BARCODE,\n" +
				"P.SCANNED , P.SYSTEMUSER_ID, P.TIMESTAMP, P.STOP_ID  FROM PROOFOFVISITHISTORY P " +
				"where P.PROOFOFVISITHISTORY_ID = ?";
	}

	private static String getSQLInsert() {
		// The placeholder count must stay equal to the eight listed columns.
		return "insert into PROOFOFVISITHISTORY (PROOFOFVISITHISTORY_ID, DISTRIBUTIONPOINT_LINK_ID, VISITDATETIME, BARCODE, SCANNED, "
				+ " SYSTEMUSER_ID, TIMESTAMP , STOP_ID) values ( " + getParams(8) + " )";
	}

	private static String getSQLUpdate() {
		return "update PROOFOFVISITHISTORY set DISTRIBUTIONPOINT_LINK_ID = ?, VISITDATETIME = ?, BARCODE = ?, SCANNED = ?, "
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ?, STOP_ID = ? " + " where PROOFOFVISITHISTORY_ID = ? ";
	}

	private static String getSQLDelete() {
		return "delete from PROOFOFVISITHISTORY where PROOFOFVISITHISTORY_ID = ? ";
	}

	private static String getLockAndGetUpdateInfo() {
		// The FOR UPDATE clause locks the selected row for the rest of the transaction.
		return "select SYSTEMUSER_ID, TIMESTAMP from PROOFOFVISITHISTORY " + "where PROOFOFVISITHISTORY_ID = ? for update ";
	}

	/**
	 * No property is mapped, so every call throws IllegalArgumentException.
	 */
	@Override
	public String getDBColumnByProperty(String property) {
		// ==PROPERTY_TO_RDBMS_ALIAS_SECTION_BEGIN==
		throw new IllegalArgumentException("Wrong property : " + property);
		// ==PROPERTY_TO_RDBMS_ALIAS_SECTION_END==
	}

	@Override
	public void updateProofOfVisitForCancelStop(long stopID) throws ServerArchipelException {
		ArrayList stopList = new ArrayList();
		// Wraps the single ID in a one-element list so both overloads share one update.
		stopList.add(new Stop(stopID));
		updateProofOfVisitForCancelStop(stopList);
	}

	@Override
	public void updateProofOfVisitForCancelStop(ArrayList stopList) throws ServerArchipelException {
		// A null or empty list returns before any SQL, so no empty "in ()" list is ever built.
		if (stopList == null || stopList.size() == 0)
			return;
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement = "UPDATE PROOFOFVISITHISTORY SET " +
					"STOP_ID     = NULL, " +
					"SYSTEMUSER_ID   = ?, " +
					"TIMESTAMP       = ? " +
					"WHERE STOP_ID  in (" + getParams(stopList.size()) + ")";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			// Parameters 1 and 2 are the user and time, so stop IDs start at 3: three stops bind
			// 3, 4 and 5. Each element must be a Stop.
			for (int i = 0; i < stopList.size(); i++)
				stmt.setLong(i + 3, ((Stop) stopList.get(i)).getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
