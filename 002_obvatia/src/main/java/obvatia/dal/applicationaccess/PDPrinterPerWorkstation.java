/*
 * Maps the printers configured for a workstation to rows of PRINTERPERWORKSTATION, as children of
 * a workstation under PDPOChild. create and store receive the parent ID along with the object; the
 * insert writes it into WORKSTATION_ID, while the update leaves that column alone, so a stored row
 * stays with its workstation. loadAll lists the rows of one workstation through the private
 * select, which builds each object with readDataIntoObject.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PrinterPerWorkstation;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of PrinterPerWorkstation (PRINTERPERWORKSTATION).
 */
@Repository
public class PDPrinterPerWorkstation extends PDPOChild<PrinterPerWorkstation> implements IPDPrinterPerWorkstation {

	private static final String FIELDS = "PRINTERPERWORKSTATION_ID,WORKSTATION_ID,PRINTERNAME,SYSTEMUSER_ID,TIMESTAMP";

	public PDPrinterPerWorkstation() {
		// The insert fills the columns of FIELDS in order; the update and the delete both key on
		// PRINTERPERWORKSTATION_ID as their last or only parameter.
		super("insert into PRINTERPERWORKSTATION (" + FIELDS + ") values (" + getParams(5) + ")",
				"update PRINTERPERWORKSTATION set PRINTERNAME = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PRINTERPERWORKSTATION_ID = ?",
				"delete from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?");
		TABLENAME = "PRINTERPERWORKSTATION";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRINTERPERWORKSTATION where PRINTERPERWORKSTATION_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PrinterPerWorkstation o, long sysUserID) throws Exception {
		long id = getTableNextID(Transaction.getConnection(), "PRINTERPERWORKSTATION");
		// The new ID is written into o as well as returned, so the caller's object carries its key
		// after the insert.
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// Parameter 2 is WORKSTATION_ID; bindValues then fills 3 to 5 with the printer name, the
		// user and the timestamp.
		stmt.setLong(idx++, parentID);
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PrinterPerWorkstation o, long sysUserID) throws Exception {
		// Started at 1, bindValues fills the printer name, user and timestamp and returns 4, the
		// slot of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means no row with that ID, raised with NO_DATA_FOUND as the vendor
			// code.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns (not the parent column), then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, PrinterPerWorkstation o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getPrinterName());
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding, on every create and store.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PrinterPerWorkstation o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement belongs to the caller; only the result set is closed here.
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
	public int readDataIntoObject(ResultSet rs, PrinterPerWorkstation o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		// The Workstation made here carries only its ID.
		o.setWorkstation(new Workstation(rs.getLong(idx++)));
		// the row holds only the name of the printer, which the lists show as its name and description
		o.setPrinterName(rs.getString(idx++));
		o.setName(o.getPrinterName());
		o.setDescription(o.getPrinterName());
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Reads the workstation from the object, so a workstation has to be set on it.
		return ((PrinterPerWorkstation) po).getWorkstation().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PrinterPerWorkstation " + po.getID();
	}

	@Override
	public ArrayList<PrinterPerWorkstation> loadAll(long parentID) throws ServerArchipelException {
		// Rows come out in ID order.
		return select("select " + FIELDS + " from PRINTERPERWORKSTATION where WORKSTATION_ID = ? order by PRINTERPERWORKSTATION_ID", parentID);
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<PrinterPerWorkstation> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PrinterPerWorkstation> result = new ArrayList<PrinterPerWorkstation>();
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++) {
				// Parameters bind by position from 1, one per "?" in the statement.
				stmt.setObject(i + 1, parameters[i]);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PrinterPerWorkstation o = new PrinterPerWorkstation();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// A failure goes to the handler; rows read before it stay in the returned list, which
			// is empty rather than null when none were read.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
