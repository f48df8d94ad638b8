/*
 * Persists default residual value scheme assignments as child records of a market segment, one row
 * per market segment and product group pair. The insert, update and delete statements are handed
 * to the PDPOChild base, and create, store and remove bind their parameters; create and store
 * share createOrStore, which orders the parameters differently for the two statements. loadAll
 * reads every assignment of one market segment and passes product group and scheme to
 * genericLoadInfo. Separate lookups return the assignment, or only its scheme ID, for a single
 * market segment and product group.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDDefResidualValueScheme extends PDPOChild<DefResidualValueScheme> implements
		IPDDefResidualValueScheme {

	public PDDefResidualValueScheme() {
		super("insert into DEFRESIDUALVALUESCHEME (marketsegment_id, productgroup_id, residualvaluescheme_id, "
				+ "useasdefault, systemuser_id, timestamp) values (" + getParams(6) + ")",
				"update DEFRESIDUALVALUESCHEME set residualvaluescheme_id = ?, useasdefault = ?, systemuser_id = ?, "
						+ "timestamp = ? where marketsegment_id = ? and productgroup_id = ? ",
				"delete from DEFRESIDUALVALUESCHEME where marketsegment_id = ? and productgroup_id = ? ");
		// LOAD selects by market segment only, returning all of its product group rows.
		LOAD = "select marketsegment_id, productgroup_id, residualvaluescheme_id, useasdefault, "
				+ "systemuser_id, timestamp from defresidualvaluescheme where marketsegment_id = ? ";
	}

	
	@SuppressWarnings("unchecked")
	public ArrayList loadAll(long parentID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;

		try {
			stmtLoadAll = con.prepareStatement(LOAD);
			stmtLoadAll.setLong(1, parentID);
			rs = stmtLoadAll.executeQuery();
			long id;

			al = new ArrayList();
			while (rs.next()) {
				id = rs.getLong(1); // IDMarketSegment
				DefResidualValueScheme defresidualvaluescheme = new DefResidualValueScheme();
				// Market segment and product group are built from IDs only, and genericLoadInfo
				// below is called for the product group and for the scheme if there is one.
				defresidualvaluescheme.setMarketSegment(new MarketSegment(id));
				defresidualvaluescheme.setProductGroup(new ProductGroup(rs.getLong(2)));
				long id3 = rs.getLong(3);
				// wasNull tells a missing scheme from ID 0, and a null column leaves the scheme
				// null.
				if (rs.wasNull()) {
					defresidualvaluescheme.setResidualValueScheme(null);
				} else {
					defresidualvaluescheme.setResidualValueScheme(new ResidualValueScheme(id3));
				}
				// A value of Y reads as true, and any other value reads as false.
				defresidualvaluescheme.setUseAsDefault(rs.getString(4).equals("Y"));
				defresidualvaluescheme.setSystemUserID(rs.getLong(5));
				defresidualvaluescheme.setTimestamp(rs.getTimestamp(6));

				genericLoadInfo(defresidualvaluescheme.getProductGroup());
				if (defresidualvaluescheme.getResidualValueScheme() != null) {
					genericLoadInfo(defresidualvaluescheme.getResidualValueScheme());
				}
				al.add(defresidualvaluescheme);
			} // end while
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(rs);
				// Errors while closing are handed to the handler as well.
				if (stmtLoadAll != null) {
					stmtLoadAll.close();
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return al;
	}

	
	public void load(DefResidualValueScheme po) throws ServerArchipelException {
	}
	
	public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID,
			boolean createOperation) throws SQLException {
		// id is never assigned, so 0 is returned: the rows are keyed by market segment and product
		// group, not by a generated ID.
		long id = 0;
		int index = 1;
		DefResidualValueScheme defresidualvaluescheme = (DefResidualValueScheme) po;
		// The insert takes the key first (parent, product group, scheme, flag, user, timestamp),
		// while the update takes scheme, flag, user and timestamp, then the key for its where
		// clause.
		if (createOperation) {
			stmt.setLong(index++, parentID);
			stmt.setLong(index++, defresidualvaluescheme.getProductGroup().getID());
		}
		if (defresidualvaluescheme.getResidualValueScheme() == null) {
			// A missing scheme is written as a NUMERIC null.
			stmt.setNull(index++, java.sql.Types.NUMERIC);
		} else {
			stmt.setLong(index++, defresidualvaluescheme.getResidualValueScheme().getID());
		}
		stmt.setString(index++, defresidualvaluescheme.isUseAsDefault() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new java.sql.Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, parentID); // Create: unused
			stmt.setLong(index++, defresidualvaluescheme.getProductGroup().getID());
		}
		int rows = stmt.executeUpdate();
		// Only an update that matched no row is reported as no data found; the insert result is
		// not checked.
		if (!createOperation && rows == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}

		return id;
	}

	
	public long create(PreparedStatement stmt, long parentID, DefResidualValueScheme po, long sysUserID)
			throws SQLException {
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}

	
	public void store(PreparedStatement stmt, long parentID, DefResidualValueScheme po, long sysUserID)
			throws SQLException {
		createOrStore(stmt, parentID, po, sysUserID, false);
	}

	
	public long getParentID(PersistentObject po) {
		DefResidualValueScheme defresidualvaluescheme = (DefResidualValueScheme) po;
		// The parent of each assignment is its market segment.
		return defresidualvaluescheme.getMarketSegment().getID();
	}

	
	public String getErrorMessage(PersistentObject po) {
		DefResidualValueScheme defresidualvaluescheme = (DefResidualValueScheme) po;
		return defresidualvaluescheme.toString();
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, DefResidualValueScheme po) throws SQLException {
		DefResidualValueScheme defresidualvaluescheme = po;
		int result;
		stmt.setLong(1, parentID);
		stmt.setLong(2, defresidualvaluescheme.getProductGroup().getID());
		result = stmt.executeUpdate();
		// A delete that removed no row is reported as no data found.
		if (result < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	
	/**
	 * Deletes one assignment by its key with the REMOVE statement on the transaction's connection,
	 * and errors go to the handler.
	 */
	public void removeDefResidualValueScheme(long parentID, long productGroupID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		int rows = 0;

		try {
			stmt = con.prepareStatement(REMOVE);
			stmt.setLong(1, parentID);
			stmt.setLong(2, productGroupID);
			rows = stmt.executeUpdate();
			if (rows == 0) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	
	public DefResidualValueScheme getDefaultResidualValueScheme(long marketSegmentID, long productGroupID)
			throws ServerArchipelException {
		int idx;
		DefResidualValueScheme def = null;

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// RESIDUALVALUESCHEME_ID is selected twice: column 1 becomes the result's own ID, and
			// column 3 is the scheme reference checked with wasNull.
			stmt = con.prepareStatement("SELECT D.RESIDUALVALUESCHEME_ID, D.USEASDEFAULT, D.RESIDUALVALUESCHEME_ID "
					+ "FROM DEFRESIDUALVALUESCHEME D WHERE D.MARKETSEGMENT_ID = ? AND D.PRODUCTGROUP_ID = ? ");

			idx = 1;
			stmt.setLong(idx++, marketSegmentID);
			stmt.setLong(idx++, productGroupID);

			rs = stmt.executeQuery();
			// Returns null when no row matches, and the result carries neither market segment nor
			// product group.
			if (rs.next()) {
				// get default
				idx = 1;
				// A null scheme column gives ID 0 here, since getLong returns 0 for SQL null.
				def = new DefResidualValueScheme(rs.getLong(idx++));
				def.setUseAsDefault("Y".equals(rs.getString(idx++)));
				long id3 = rs.getLong(idx++);
				if (rs.wasNull()) {
					def.setResidualValueScheme(null);
				} else {
					def.setResidualValueScheme(new ResidualValueScheme(id3));
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return def;
	}

	/**
	 * Gives the scheme ID, or -1 when no row exists or the column is null; -1 is also returned if
	 * an error reaches the handler and the handler returns.
	 */
	public long getDefaultResidualValueID(long marketSegmentID, long productGroupID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = con
					.prepareStatement("select residualvaluescheme_id from defresidualvaluescheme where marketsegment_id = ? and productgroup_id = ? ");
			stmt.setLong(1, marketSegmentID);
			stmt.setLong(2, productGroupID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				long rvsID = rs.getLong(1);
				if (rs.wasNull()) {
					return -1;
				} else {
					return rvsID;
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
			} catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			}
		}
		return -1;
	}
}
