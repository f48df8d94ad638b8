/*
 * Persists price indexes, each a code and a description, together with their dated steps, which it
 * passes to an IPDPriceIndexHistory. The base class's create and store hooks write the whole list
 * of steps after the index row. The remove hook deletes the steps before the index row goes. A
 * read by ID fills only the row, while getCollection and loadDetails also add the steps.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PriceIndex;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PriceIndex (PRICEINDEX): code and description, with its steps (PRICEINDEXHISTORY) loaded and stored with it.
 */
@Repository
public class PDPriceIndex extends PersistenceDelegate<PriceIndex> implements IPDPriceIndex {

	/**
	 * Five columns; the insert uses getParams(5).
	 */
	private static final String FIELDS = "PRICEINDEX_ID,CODE,DESCRIPTION,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * The delegate for the steps; loadDetails and every hook go through it.
	 */
	private IPDPriceIndexHistory pdPriceIndexHistory;

	public PDPriceIndex() {
		CREATE = "insert into PRICEINDEX (" + FIELDS + ") values (" + getParams(5) + ")";
		STORE = "update PRICEINDEX set CODE = ?, DESCRIPTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICEINDEX_ID = ?";
		REMOVE = "delete from PRICEINDEX where PRICEINDEX_ID = ?";
		TABLENAME = "PRICEINDEX";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRICEINDEX where PRICEINDEX_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRICEINDEX where PRICEINDEX_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, PriceIndex o, long sysUserID) throws Exception {
		// The ID must be on the object, because actionsAfterCreatePO stores the steps under
		// o.getID().
		long id = getTableNextID(Transaction.getConnection(), "PRICEINDEX");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PriceIndex o, long sysUserID) throws Exception {
		// Code, description, user and timestamp take 1 to 4, and the ID takes 5.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An ID with no row is raised as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PriceIndex o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PriceIndex o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// Only the row is read here; the steps need loadDetails.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PriceIndex o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PriceIndex> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PriceIndex> result = new ArrayList<PriceIndex>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRICEINDEX"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by PRICEINDEX_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// PriceIndex(0) is an empty index whose ID readDataIntoObject sets from the row.
				PriceIndex o = new PriceIndex(0);
				readDataIntoObject(rs, o, 1);
				// the table shows the percentages in force, from the steps
				loadDetails(o);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	@Override
	public void loadDetails(PriceIndex o) throws ServerArchipelException {
		// Replaces the object's steps with those stored for its ID, in start date order.
		o.setAllPriceIndexHistory(pdPriceIndexHistory.loadAll(o.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(PriceIndex o) throws ServerArchipelException {
		// Steps are written under the ID that create put on the object.
		pdPriceIndexHistory.storeAll(o.getID(), o.getAllPriceIndexHistory());
	}

	@Override
	protected void actionsAfterStorePO(PriceIndex o) throws ServerArchipelException {
		pdPriceIndexHistory.storeAll(o.getID(), o.getAllPriceIndexHistory());
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// Steps are removed first, since their PRICEINDEX_ID refers to the index row about to be
		// removed.
		pdPriceIndexHistory.removeAll(id);
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
