/*
 * Reads and writes PRICELISTUSERGROUP rows, each linking a general price list (the parent,
 * GENERALPRICELIST_ID) to a user group. The constructor passes the insert, update and delete
 * statements to PDPOChild and fills the inherited load and lock statements. create and store fill
 * the prepared statements through bindValues, and every reader maps rows through
 * readDataIntoObject in FIELDS order. The update never sets GENERALPRICELIST_ID, so a row stays
 * with the price list it was created under. All statements run on the connection
 * Transaction.getConnection returns.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.PriceListUserGroup;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PriceListUserGroup (PRICELISTUSERGROUP).
 */
@Repository
public class PDPriceListUserGroup extends PDPOChild<PriceListUserGroup> implements IPDPriceListUserGroup {

	/**
	 * The column order here fixes both the parameter order of the insert and the read order of
	 * readDataIntoObject, so changing it means changing both.
	 */
	private static final String FIELDS = "PRICELISTUSERGROUP_ID,GENERALPRICELIST_ID,USERGROUP_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDPriceListUserGroup() {
		// getParams(5) gives one placeholder per FIELDS column; the update binds USERGROUP_ID,
		// SYSTEMUSER_ID and TIMESTAMP, then the ID, which is the order that store and bindValues
		// follow.
		super("insert into PRICELISTUSERGROUP (" + FIELDS + ") values (" + getParams(5) + ")",
				"update PRICELISTUSERGROUP set USERGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRICELISTUSERGROUP_ID = ?",
				"delete from PRICELISTUSERGROUP where PRICELISTUSERGROUP_ID = ?");
		TABLENAME = "PRICELISTUSERGROUP";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRICELISTUSERGROUP where PRICELISTUSERGROUP_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRICELISTUSERGROUP where PRICELISTUSERGROUP_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PriceListUserGroup o, long sysUserID) throws Exception {
		// The new ID is set on the object before the insert runs, so the object carries it even if
		// the insert fails; parameters go 1 ID, 2 price list, 3 user group, 4 user, 5 timestamp.
		long id = getTableNextID(Transaction.getConnection(), "PRICELISTUSERGROUP");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PriceListUserGroup o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// An update of no row means the ID no longer exists, which is reported as an SQLException
		// carrying ExceptionHandlerServer.NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PriceListUserGroup o, long sysUserID) throws SQLException {
		// A missing user group is written as NULL, and readDataIntoObject turns NULL back into
		// null through wasNull.
		if (o.getUserGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getUserGroup().getID());
		}
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the time of binding and is not copied back to the object, which keeps
		// the SYSTEMUSER_ID and TIMESTAMP it was loaded with.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PriceListUserGroup o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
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
	public int readDataIntoObject(ResultSet rs, PriceListUserGroup o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setGeneralPriceList(new GeneralPriceList(rs.getLong(idx++)));
		long userGroupID = rs.getLong(idx++);
		o.setUserGroup(rs.wasNull() ? null : new UserGroup(userGroupID));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Precondition: the object has a general price list, since its getter is dereferenced
		// here.
		return ((PriceListUserGroup) po).getGeneralPriceList().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PriceListUserGroup " + po.getID();
	}

	@Override
	public ArrayList<PriceListUserGroup> loadAll(long parentID) throws ServerArchipelException {
		// Ordering by PRICELISTUSERGROUP_ID makes repeated loads list the groups in the same
		// order.
		return select("select " + FIELDS + " from PRICELISTUSERGROUP where GENERALPRICELIST_ID = ? order by PRICELISTUSERGROUP_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PriceListUserGroup> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PriceListUserGroup> result = new ArrayList<PriceListUserGroup>();
		try {
			// Parameters are bound with setObject at position i + 1, so they must follow the order
			// of the ? marks.
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PriceListUserGroup o = new PriceListUserGroup();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows read so far, possibly none, are
			// returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
