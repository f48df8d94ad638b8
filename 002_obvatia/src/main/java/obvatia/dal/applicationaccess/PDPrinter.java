/*
 * Maps Printer objects to rows of PRINTER and back, and lists printers either by selection
 * criteria or together with the printers recorded for one workstation. The SQL strings set in the
 * constructor fix the parameter order that create and store bind in, and readDataIntoObject reads
 * columns by position in FIELDS order from a given index. So FIELDS, those strings, bind and
 * readDataIntoObject have to change together. Each write stamps the row with the calling user and
 * the server's current time.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.Printer;
import obvatia.bl.plant.Plant;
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
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The printers of the plants.
 */
@Repository
public class PDPrinter extends PersistenceDelegate<Printer> implements IPDPrinter {
	/**
	 * Column order shared by the insert, the loads and readDataIntoObject, which reads by
	 * position.
	 */
	private static final String FIELDS = "printer_id,plant_id,name,description,printername,systemuser_id,timestamp";

	public PDPrinter() {
		TABLENAME = "PRINTER";
		TABLE_FIELDS = FIELDS;
		// create binds seven parameters for this insert, one per column of FIELDS, with printer_id
		// first.
		CREATE = "insert into PRINTER (" + FIELDS + ") values (" + getParams(7) + ")";
		// Here printer_id comes last, which is why store binds it after bind returns.
		STORE = "update PRINTER set plant_id = ?, name = ?, description = ?, printername = ?, systemuser_id = ?, timestamp = ? where printer_id = ?";
		LOAD = "select " + FIELDS + " from PRINTER where printer_id = ?";
		REMOVE = "delete from PRINTER where printer_id = ?";
		// Locks the printer's row and reads the user and the time of its last change.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PRINTER where printer_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, Printer obj, long sysUserID) throws SQLException {
		// A printer without a plant is written as SQL NULL rather than an ID.
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getDescription());
		stmt.setString(idx++, obj.getPrinterName());
		stmt.setLong(idx++, sysUserID);
		// The time written is the moment of binding, not the timestamp held by obj.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		// Started at 2 in create, this returns 8, one past the seven insert parameters; started at
		// 1 in store, it returns 7, the slot of printer_id in the where clause.
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Printer obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// getLong gives 0 for a NULL column, so wasNull is what tells a missing plant from plant
		// 0; the Plant made here carries only its ID.
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		obj.setName(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setPrinterName(rs.getString(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, Printer obj, long sysUserID) throws Exception {
		// The new ID is returned to the caller but not set on obj.
		long id = getTableNextID(Transaction.getConnection(), "PRINTER");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Printer obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No updated row means no printer with that ID, raised as an SQLException carrying
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Printer obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			// The statement belongs to the caller; only the result set opened here is closed.
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Printer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// "where 0 = 0" lets the optional condition be joined with " and " whether or not
			// there is one; rows come out ordered by name.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from PRINTER where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by name");
			// Variables are bound only when getSQLWhere produced a condition to hold them.
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<Printer> result = new ArrayList<Printer>();
			while (rs.next()) {
				Printer obj = new Printer();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			// If the handler returns, the caller gets null instead of a list.
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Maps property names used by the selection criteria to columns; any other name, such as
		// "printerName", passes through unchanged as a column name.
		if (property.equals("id"))
			return "PRINTER_ID";
		if (property.equals("plant"))
			return "PLANT_ID";
		if (property.equals("name"))
			return "NAME";
		if (property.equals("description"))
			return "DESCRIPTION";
		return property;
	}

	/**
	 * @return the printers selected by sc, followed by the printers defined for the workstation
	 *         (PRINTERPERWORKSTATION), which have no plant
	 */
	@Override
	public ArrayList getPrintersAndPrinterPerWorkstation(SelectionCriteria sc, long id) throws ServerArchipelException {
		ArrayList<Printer> printers = getCollection(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Each workstation printer becomes a Printer with no plant whose ID is the
			// PRINTERPERWORKSTATION_ID and whose name and printer name are both the printername
			// column; they are appended after the printers from getCollection, ordered by
			// printername.
			stmt = Transaction.getConnection().prepareStatement("select printerperworkstation_id, printername from PRINTERPERWORKSTATION "
					+ "where workstation_id = ? order by printername");
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				Printer printer = new Printer(rs.getLong(1));
				printer.setName(rs.getString(2));
				printer.setPrinterName(rs.getString(2));
				printers.add(printer);
			}
		} catch (Exception ex) {
			// A failure here goes to the handler, and whatever was added so far is still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return printers;
	}
}
