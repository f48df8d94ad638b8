/*
 * Maps LABELPRINTENGINE rows to LabelPrintEngine objects for the persistence framework. The
 * constructor sets the statements the base class runs, and create, store and loadInfo fill and
 * read them through bind and readDataIntoObject, both in the column order of FIELDS. getCollection
 * selects engines by criteria, sorted by description. getLabelPrinterEngines drops the SPARK
 * engine from that list unless the caller has SPARK, and countSparkPrinterEngines counts a plant's
 * label printers joined to a SPARK engine. When ExceptionHandlerServer.handle returns after a
 * failed query, these methods return null or 0.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.LabelPrintEngine;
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
 * The engines that print the labels (the SPARK engine comes with the SPARK module).
 */
@Repository
public class PDLabelPrintEngine extends PersistenceDelegate<LabelPrintEngine> implements IPDLabelPrintEngine {
	/**
	 * CREATE's placeholders and readDataIntoObject both follow this column order, so a change here
	 * must be made in both.
	 */
	private static final String FIELDS = "labelprintengine_id,description,systemuser_id,timestamp";

	/**
	 * CREATE's four placeholders take the ID and then bind's three values. STORE takes bind's
	 * three values and then the ID last, for its where clause.
	 */
	public PDLabelPrintEngine() {
		TABLENAME = "LABELPRINTENGINE";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into LABELPRINTENGINE (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update LABELPRINTENGINE set description = ?, systemuser_id = ?, timestamp = ? where labelprintengine_id = ?";
		LOAD = "select " + FIELDS + " from LABELPRINTENGINE where labelprintengine_id = ?";
		REMOVE = "delete from LABELPRINTENGINE where labelprintengine_id = ?";
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from LABELPRINTENGINE where labelprintengine_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, LabelPrintEngine obj, long sysUserID) throws SQLException {
		// The order follows STORE's set clause: description, systemuser_id, timestamp. The
		// timestamp is the server clock at binding time, and the object's own timestamp is not
		// used.
		stmt.setString(idx++, obj.getDescription());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LabelPrintEngine obj, int idx) throws SQLException {
		// Reading starts at idx in FIELDS order, so the same mapping serves LOAD and
		// getCollection, which both select FIELDS.
		obj.setID(rs.getLong(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, LabelPrintEngine obj, long sysUserID) throws Exception {
		// The new ID comes from getTableNextID on the transaction's connection and is only
		// returned; this method does not set it on obj.
		long id = getTableNextID(Transaction.getConnection(), "LABELPRINTENGINE");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LabelPrintEngine obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// Zero updated rows means no engine has this ID, and that is reported as an SQLException
		// carrying NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LabelPrintEngine obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<LabelPrintEngine> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The "0 = 0" term lets the optional criteria be appended with " and " whether or not
			// there are any.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from LABELPRINTENGINE where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by description");
			// Variables are bound only when there is a where clause, because without one the
			// statement has no placeholders.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<LabelPrintEngine> result = new ArrayList<LabelPrintEngine>();
			while (rs.next()) {
				// The 0 is only a starting ID; readDataIntoObject overwrites it from the row.
				LabelPrintEngine obj = new LabelPrintEngine(0);
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// A null result means the query failed; getLabelPrinterEngines checks for it before
			// filtering.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// The property names are compared case-sensitively, and any other name is passed through
		// as the column name.
		if (property.equals("id"))
			return "LABELPRINTENGINE_ID";
		if (property.equals("description"))
			return "DESCRIPTION";
		return property;
	}

	/** @return the engines selected by sc; the SPARK engine only with hasSpark */
	@Override
	public ArrayList getLabelPrinterEngines(SelectionCriteria sc, boolean hasSpark) throws ServerArchipelException {
		ArrayList<LabelPrintEngine> engines = getCollection(sc);
		// The match ignores case, so "Spark" is removed as well as "SPARK". getCollection builds a
		// new list on each call, so removeIf alters only this result.
		if (engines != null && !hasSpark)
			engines.removeIf(engine -> "SPARK".equalsIgnoreCase(engine.getDescription()));
		return engines;
	}

	/** @return the number of label printers of the plant that print with the SPARK engine */
	@Override
	public int countSparkPrinterEngines(long plantID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from LABELPRINTER lp, LABELPRINTENGINE e "
					+ "where e.labelprintengine_id = lp.labelprintengine_id and upper(e.description) = 'SPARK' and lp.plant_id = ?");
			stmt.setLong(1, plantID);
			rs = stmt.executeQuery();
			// count(*) yields one row, so the 0 fallback applies only if no row comes back at all.
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
