/*
 * Maps UniqueItemBufferInfo objects to rows of UNIQUEITEMBUFFERINFO, whose four columns are the
 * row ID and the plant, product and size definition IDs. The constructor fills the inherited SQL
 * strings. create, store and loadInfo receive statements prepared from those strings and bind or
 * read them by position, so FIELDS, the SQL text, bindValues and readDataIntoObject must keep the
 * same column order. getCollection and findUniqueItemBufferInfoForUniqueItemID prepare their own
 * queries on the transaction's connection and turn every row into a new object through
 * readDataIntoObject.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemBufferInfo;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of UniqueItemBufferInfo (UNIQUEITEMBUFFERINFO): where a unique item waits in the process buffer of a plant.
 */
@Repository
public class PDUniqueItemBufferInfo extends PersistenceDelegate<UniqueItemBufferInfo> implements IPDUniqueItemBufferInfo {

	/**
	 * The column order here fixes the positions readDataIntoObject reads: the ID at 1, then plant,
	 * product and size definition at 2 to 4.
	 */
	private static final String FIELDS = "UNIQUEITEMBUFFERINFO_ID,PLANT_ID,PRODUCT_LINK_ID,SIZEDEFINITION_LINK_ID";

	public PDUniqueItemBufferInfo() {
		// getParams(4) is asked for one placeholder per FIELDS column; create binds the ID at 1
		// and bindValues fills 2 to 4.
		CREATE = "insert into UNIQUEITEMBUFFERINFO (" + FIELDS + ") values (" + getParams(4) + ")";
		// The ID comes last here, so store binds the three values first and the ID at the index
		// bindValues returns, which is 4.
		STORE = "update UNIQUEITEMBUFFERINFO set PLANT_ID = ?, PRODUCT_LINK_ID = ?, SIZEDEFINITION_LINK_ID = ? where UNIQUEITEMBUFFERINFO_ID = ?";
		REMOVE = "delete from UNIQUEITEMBUFFERINFO where UNIQUEITEMBUFFERINFO_ID = ?";
		TABLENAME = "UNIQUEITEMBUFFERINFO";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from UNIQUEITEMBUFFERINFO where UNIQUEITEMBUFFERINFO_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, UniqueItemBufferInfo o, long sysUserID) throws Exception {
		// A new ID is drawn for the table and set on the object before the insert runs, so the
		// caller can read it from the object as well as from the return value.
		long id = getTableNextID(Transaction.getConnection(), "UNIQUEITEMBUFFERINFO");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemBufferInfo o, long sysUserID) throws Exception {
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, UniqueItemBufferInfo o, long sysUserID) throws SQLException {
		// Started at 2 (create), this fills 2 to 4 and returns 5; started at 1 (store), it fills 1
		// to 3 and returns 4, the ID slot of STORE.
		stmt.setLong(idx++, o.getPlantID());
		stmt.setLong(idx++, o.getProductID());
		stmt.setLong(idx++, o.getSizeDefinitionID());
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemBufferInfo o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row is reported as an SQLException carrying NO_DATA_FOUND as its vendor
			// code, instead of leaving the object unchanged.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here; the statement was passed in by the caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemBufferInfo o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPlantID(rs.getLong(idx++));
		o.setProductID(rs.getLong(idx++));
		o.setSizeDefinitionID(rs.getLong(idx++));
		return idx;
	}

	@Override
	public ArrayList<UniqueItemBufferInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemBufferInfo> result = new ArrayList<UniqueItemBufferInfo>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// The where clause is added only when the criteria produce one, and binding is skipped
			// otherwise; ordering by ID keeps the list order fixed.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from UNIQUEITEMBUFFERINFO"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by UNIQUEITEMBUFFERINFO_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemBufferInfo o = new UniqueItemBufferInfo();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns instead of throwing, the rows collected so far are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<UniqueItemBufferInfo> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemBufferInfo> result = new ArrayList<UniqueItemBufferInfo>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// JDBC parameters count from 1, so parameters[0] goes to the first placeholder.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemBufferInfo o = new UniqueItemBufferInfo();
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

	/** the buffer info of the item, null if it is in no buffer */
	@Override
	public UniqueItemBufferInfo findUniqueItemBufferInfoForUniqueItemID(long uniqueItemID) throws ServerArchipelException {
		ArrayList<UniqueItemBufferInfo> infos = select("select " + FIELDS + " from UNIQUEITEMBUFFERINFO where UNIQUEITEM_ID = ?", uniqueItemID);
		// Only the first row returned is used; an empty list means the item has no buffer entry.
		return infos.isEmpty() ? null : infos.get(0);
	}
}
