/*
 * Persists batch colours in the BATCHCOLOR table and picks the colour for a new batch. The
 * constructor fills the inherited SQL strings, and create, store and loadInfo bind their
 * parameters in the column order of those strings. So bind and readDataIntoObject must stay in
 * step with FIELDS and STORE. The active flag is stored as 'Y' or 'N'. getNextBatchColor returns
 * the active colour after the one used by the most recent coloured batch, so colours are handed
 * out in a cycle.
 */
package obvatia.dal.pwb;

import obvatia.bl.pwb.BatchColor;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The colours that mark the batches, used in turn by their numbers.
 */
@Repository
public class PDBatchColor extends PersistenceDelegate<BatchColor> implements IPDBatchColor {
	/**
	 * Column order shared by CREATE, LOAD, every select and readDataIntoObject; adding a column
	 * means changing all of them and the count given to getParams.
	 */
	private static final String FIELDS = "batchcolor_id,batchcolornumber,description,screencolor,active,systemuser_id,timestamp";

	public PDBatchColor() {
		TABLENAME = "BATCHCOLOR";
		TABLE_FIELDS = FIELDS;
		// Seven placeholders: the ID first, then the six columns written by bind.
		CREATE = "insert into BATCHCOLOR (" + FIELDS + ") values (" + getParams(7) + ")";
		// The key comes last here, so store binds it at the index bind returns, 7.
		STORE = "update BATCHCOLOR set batchcolornumber = ?, description = ?, screencolor = ?, active = ?, systemuser_id = ?, timestamp = ? where batchcolor_id = ?";
		LOAD = "select " + FIELDS + " from BATCHCOLOR where batchcolor_id = ?";
		REMOVE = "delete from BATCHCOLOR where batchcolor_id = ?";
		// The for update clause locks the selected row until the transaction ends.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from BATCHCOLOR where batchcolor_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, BatchColor obj, long sysUserID) throws SQLException {
		stmt.setInt(idx++, obj.getBatchColorNumber());
		stmt.setString(idx++, obj.getDescription());
		stmt.setString(idx++, obj.getScreenColor());
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		// The timestamp is the server clock at bind time, not a value taken from obj.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, BatchColor obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setBatchColorNumber(rs.getInt(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setScreenColor(rs.getString(idx++));
		// Any value other than 'Y', NULL included, reads as inactive.
		obj.setActive("Y".equals(rs.getString(idx++)));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, BatchColor obj, long sysUserID) throws Exception {
		// New IDs come from getTableNextID on the transaction's connection; the ID is only
		// returned, never set on obj.
		long id = getTableNextID(Transaction.getConnection(), "BATCHCOLOR");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, BatchColor obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means the ID no longer exists; this is raised as a SQLException with
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, BatchColor obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			// An unknown ID raises the same NO_DATA_FOUND error as store.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<BatchColor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// where 0 = 0 lets the optional criteria be appended with and; without criteria every
			// colour is listed in number order.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from BATCHCOLOR where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by batchcolornumber");
			// Variables are bound only when a where clause was built, otherwise the statement has
			// no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<BatchColor> result = new ArrayList<BatchColor>();
			while (rs.next()) {
				BatchColor obj = new BatchColor();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If ExceptionHandlerServer.handle returns, the caller gets null rather than an empty
			// list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<BatchColor> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// Parameters are bound by position with setObject, the first one at index 1.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<BatchColor> result = new ArrayList<BatchColor>();
			while (rs.next()) {
				BatchColor obj = new BatchColor();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "BATCHCOLOR_ID";
		if (property.equals("batchColorNumber"))
			return "BATCHCOLORNUMBER";
		if (property.equals("active"))
			return "ACTIVE";
		// Properties not mapped above are passed through unchanged as column names.
		return property;
	}

	/**
	 * @return the active colour that follows, by number, the colour of the last batch created;
	 *         after the last colour (or without a batch) the first one; null without active colours
	 */
	@Override
	public BatchColor getNextBatchColor() throws ServerArchipelException {
		// The inner query takes the colour number of the batch with the highest batch_id that has
		// a colour; with no such batch, nvl gives -1. Example: active numbers 1, 2, 3 and a last
		// batch coloured 2 select 3 first.
		ArrayList<BatchColor> colors = select("select " + FIELDS + " from BATCHCOLOR where active = 'Y' and batchcolornumber > nvl((select c.batchcolornumber "
				+ "from BATCH b, BATCHCOLOR c where c.batchcolor_id = b.batchcolor_id and b.batch_id = (select max(batch_id) from BATCH "
				+ "where batchcolor_id is not null)), -1) order by batchcolornumber");
		// Nothing above the last number, as when the last batch had colour 3: wrap around to the
		// lowest active number, 1. A null from a failed select skips this and yields null.
		if (colors != null && colors.isEmpty())
			colors = select("select " + FIELDS + " from BATCHCOLOR where active = 'Y' order by batchcolornumber");
		return colors == null || colors.isEmpty() ? null : colors.get(0);
	}
}
