/*
 * Stores predefined contact notes as a row with a sequence number, plus descriptions kept by a
 * DescriptionObjectPDHelper set to PREDEFINEDCONTACTNOTES_DESC. Every write handles the main row
 * first and then the descriptions under the same ID. Every read fills the row's columns and then
 * asks the helper for the descriptions of that ID. Lists are ordered by sequence number.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PredefinedContactNotes;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of PredefinedContactNotes (PREDEFINEDCONTACTNOTES): a note in each language (PREDEFINEDCONTACTNOTES_DESC), listed in the
 * order of the sequence numbers.
 */
@Repository
public class PDPredefinedContactNotes extends PersistenceDelegate<PredefinedContactNotes> implements IPDPredefinedContactNotes {

	/**
	 * Four columns; the insert uses getParams(4), and bindValues covers every column except the
	 * ID.
	 */
	private static final String FIELDS = "PREDEFINEDCONTACTNOTES_ID,SEQUENCENUMBER,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Injected through the constructor; it gets its table name in initialize, which runs after
	 * construction.
	 */
	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDPredefinedContactNotes(DescriptionObjectPDHelper pdDescriptionObject) {
		this.pdDescr = pdDescriptionObject;
		CREATE = "insert into PREDEFINEDCONTACTNOTES (" + FIELDS + ") values (" + getParams(4) + ")";
		STORE = "update PREDEFINEDCONTACTNOTES set SEQUENCENUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PREDEFINEDCONTACTNOTES_ID = ?";
		REMOVE = "delete from PREDEFINEDCONTACTNOTES where PREDEFINEDCONTACTNOTES_ID = ?";
		TABLENAME = "PREDEFINEDCONTACTNOTES";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PREDEFINEDCONTACTNOTES where PREDEFINEDCONTACTNOTES_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PREDEFINEDCONTACTNOTES where PREDEFINEDCONTACTNOTES_ID = ? for update";
	}

	/**
	 * Spring runs this once after injection, before the bean is handed out, and it points the
	 * helper at the description table.
	 */
	@PostConstruct
	public void initialize() {
		pdDescr.initialize("PREDEFINEDCONTACTNOTES_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, PredefinedContactNotes o, long sysUserID) throws Exception {
		// The new ID goes on the object and into placeholder 1; sequence number, user and
		// timestamp take 2 to 4.
		long id = getTableNextID(Transaction.getConnection(), "PREDEFINEDCONTACTNOTES");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		// Descriptions are written after the main row, under its new ID.
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, PredefinedContactNotes o, long sysUserID) throws Exception {
		// The update binds sequence number, user and timestamp at 1 to 3 and the ID at 4.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// Descriptions are stored only after the main row was found and updated; a missing row
		// throws before they are touched.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PredefinedContactNotes o, long sysUserID) throws SQLException {
		// The sequence number is a short, bound with setShort and read back with getShort.
		stmt.setShort(idx++, o.getSequenceNumber());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PredefinedContactNotes o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			// Descriptions are loaded for the ID just read; this is inside the try, so the result
			// set is closed either way.
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PredefinedContactNotes o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setSequenceNumber(rs.getShort(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<PredefinedContactNotes> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PredefinedContactNotes> result = new ArrayList<PredefinedContactNotes>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// Sorted by sequence number, not by ID.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PREDEFINEDCONTACTNOTES"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SEQUENCENUMBER");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PredefinedContactNotes o = new PredefinedContactNotes();
				readDataIntoObject(rs, o, 1);
				// One helper call per row, made while the result set is still open.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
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
	private ArrayList<PredefinedContactNotes> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PredefinedContactNotes> result = new ArrayList<PredefinedContactNotes>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters fill placeholders in order from 1; each row gets its descriptions as
				// in getCollection.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PredefinedContactNotes o = new PredefinedContactNotes();
				readDataIntoObject(rs, o, 1);
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
