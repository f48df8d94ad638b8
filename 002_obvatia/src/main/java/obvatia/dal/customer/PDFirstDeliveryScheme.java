/*
 * Maps first delivery schemes to table FIRSTDELIVERYSCHEME and keeps their delivery splits in step
 * with them through a split delegate. The constructor hands its SQL to the base class. create and
 * store bind through bindValues, and reads go through readDataIntoObject. The hooks tie the splits
 * to the scheme's life: after a create or a store, all splits are written through storeAll;
 * loadDetails reads them by scheme ID; before removal, the split rows are deleted. The active flag
 * is stored as Y or N.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.FirstDeliveryScheme;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * Delegate of FirstDeliveryScheme (FIRSTDELIVERYSCHEME).
 */
@Repository
public class PDFirstDeliveryScheme extends PersistenceDelegate<FirstDeliveryScheme> implements IPDFirstDeliveryScheme {

	/**
	 * Six columns, in the order readDataIntoObject reads them and CREATE binds them.
	 */
	private static final String FIELDS = "FIRSTDELIVERYSCHEME_ID,ACTIVE,BASIS,CODE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Every split hook and loadDetails go through this delegate, except the removal, which deletes
	 * the split rows with plain SQL.
	 */
	private IPDFirstDeliverySchemeSplit pdFirstDeliverySchemeSplit;

	public PDFirstDeliveryScheme() {
		CREATE = "insert into FIRSTDELIVERYSCHEME (" + FIELDS + ") values (" + getParams(6) + ")";
		STORE = "update FIRSTDELIVERYSCHEME set ACTIVE = ?, BASIS = ?, CODE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where FIRSTDELIVERYSCHEME_ID = ?";
		REMOVE = "delete from FIRSTDELIVERYSCHEME where FIRSTDELIVERYSCHEME_ID = ?";
		TABLENAME = "FIRSTDELIVERYSCHEME";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from FIRSTDELIVERYSCHEME where FIRSTDELIVERYSCHEME_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from FIRSTDELIVERYSCHEME where FIRSTDELIVERYSCHEME_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, FirstDeliveryScheme o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "FIRSTDELIVERYSCHEME");
		o.setID(id);
		stmt.setLong(1, id);
		// bindValues fills positions 2 to 6 after the ID. Its returned index is not needed, since
		// CREATE has no further placeholder.
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, FirstDeliveryScheme o, long sysUserID) throws Exception {
		// Here bindValues fills positions 1 to 5 and returns 6, which is the ID placeholder of the
		// where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, FirstDeliveryScheme o, long sysUserID) throws SQLException {
		// Active is written as Y or N, and readDataIntoObject and getAllFirstDeliverySchemesForRA
		// both test for Y.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setInt(idx++, o.getBasis());
		stmt.setString(idx++, o.getCode());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, FirstDeliveryScheme o) throws Exception {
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

	/** the scheme's delivery splits, which its form saves with it */
	@Override
	public void loadDetails(FirstDeliveryScheme o) throws ServerArchipelException {
		// Splits are looked up by the scheme's ID, so that ID must already be set.
		o.setAllDeliverySplits(pdFirstDeliverySchemeSplit.loadAll(o.getID()));
	}

	@Override
	protected void actionsAfterCreatePO(FirstDeliveryScheme o) throws ServerArchipelException {
		// A new scheme writes its splits the same way a stored one does.
		actionsAfterStorePO(o);
	}

	@Override
	protected void actionsAfterStorePO(FirstDeliveryScheme o) throws ServerArchipelException {
		pdFirstDeliverySchemeSplit.storeAll(o);
	}

	@Override
	protected void actionsBeforeRemovePO(long id) throws ServerArchipelException {
		// The split rows go first, so none is left referring to the removed scheme's ID.
		SqlHelper.execute("delete from FIRSTDELIVERYSCHEMESPLIT where FIRSTDELIVERYSCHEME_ID = ?", id);
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, FirstDeliveryScheme o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// Only Y counts as active. N, NULL or any other value reads as inactive.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setBasis(rs.getInt(idx++));
		o.setCode(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<FirstDeliveryScheme> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FirstDeliveryScheme> result = new ArrayList<FirstDeliveryScheme>();
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from FIRSTDELIVERYSCHEME"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by FIRSTDELIVERYSCHEME_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FirstDeliveryScheme o = new FirstDeliveryScheme();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// Failures go to ExceptionHandlerServer.handle, and the cursor and statement are
			// closed in every case.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<FirstDeliveryScheme> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<FirstDeliveryScheme> result = new ArrayList<FirstDeliveryScheme>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound in order from placeholder 1, typed by setObject.
			for (int i = 0; i < parameters.length; i++) {
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				FirstDeliveryScheme o = new FirstDeliveryScheme();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * Returns every scheme flagged Y, ordered by code.
	 */
	@Override
	public ArrayList<FirstDeliveryScheme> getAllFirstDeliverySchemesForRA(long plantID) throws ServerArchipelException {
		// the active first delivery schemes for the route assistant's handheld
		return select("select " + FIELDS + " from FIRSTDELIVERYSCHEME where ACTIVE = 'Y' order by CODE");
	}
}
