/*
 * Reads and writes the rows that link a workstation to its label printers, keyed by the pair of
 * workstation and label printer rather than by a generated ID. loadAll joins LABELPRINTER to fill
 * in the code, the description and the print engine. create, store and remove are overrides of
 * PDPOChild that receive the parent workstation's ID, and removeWorkstationPrinter deletes one
 * link directly.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationPrinter;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * The label printers of a workstation, in the order of their priority. The ID of a workstation
 * printer is the ID of its label printer.
 */
@Repository
public class PDWorkstationPrinter extends PDPOChild<WorkstationPrinter> implements IPDWorkstationPrinter {

	/**
	 * Shared by remove and removeWorkstationPrinter; the workstation ID binds first and the label
	 * printer ID second.
	 */
	private static final String DELETE = "delete from WORKSTATIONPRINTER where workstation_id = ? and labelprinter_id = ?";

	public PDWorkstationPrinter() {
		// The row is keyed by workstation and label printer, so the update sets only priority,
		// user and timestamp, and it binds the two key parts last.
		super("insert into WORKSTATIONPRINTER (workstation_id, labelprinter_id, priority, systemuser_id, timestamp) values (?, ?, ?, ?, ?)",
				"update WORKSTATIONPRINTER set priority = ?, systemuser_id = ?, timestamp = ? where workstation_id = ? and labelprinter_id = ?",
				DELETE);
		TABLENAME = "WORKSTATIONPRINTER";
	}

	@Override
	public ArrayList<WorkstationPrinter> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Joins LABELPRINTER for the printer's code, description and print engine; the rows
			// come back in priority order.
			stmt = Transaction.getConnection().prepareStatement("select lp.labelprinter_id, lp.code, lp.description, lp.labelprintengine_id, "
					+ "wp.priority, wp.systemuser_id, wp.timestamp from WORKSTATIONPRINTER wp, LABELPRINTER lp "
					+ "where lp.labelprinter_id = wp.labelprinter_id and wp.workstation_id = ? order by wp.priority");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			ArrayList<WorkstationPrinter> printers = new ArrayList<WorkstationPrinter>();
			while (rs.next()) {
				WorkstationPrinter printer = new WorkstationPrinter();
				printer.setID(rs.getLong(1));
				printer.setCode(rs.getString(2));
				printer.setDescription(rs.getString(3));
				long engineID = rs.getLong(4);
				// getLong gives 0 for NULL, so wasNull maps a missing engine to null.
				printer.setLabelPrintEngine(rs.wasNull() ? null : new LabelPrintEngine(engineID));
				printer.setPriority(rs.getShort(5));
				printer.setSystemUserID(rs.getLong(6));
				printer.setTimestamp(rs.getTimestamp(7));
				printer.setWorkstation(new Workstation(parentID));
				printers.add(printer);
			}
			return printers;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// Reached only if handle returns rather than throws, in which case the caller gets
			// null rather than an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, WorkstationPrinter obj, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		stmt.setShort(3, obj.getPriority());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// No ID is generated: the label printer's ID is part of the row's key and is returned as
		// it is.
		return obj.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, WorkstationPrinter obj, long sysUserID) throws Exception {
		stmt.setShort(1, obj.getPriority());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, parentID);
		stmt.setLong(5, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, WorkstationPrinter obj) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, obj.getID());
		// Fewer than one deleted row means the link was already gone, which is raised as
		// NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// Expects the printer to hold its workstation.
		return ((WorkstationPrinter) po).getWorkstation().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "WorkstationPrinter " + (po == null ? "" : ((WorkstationPrinter) po).getCode());
	}

	@Override
	public void removeWorkstationPrinter(long workstation_id, long labelprinter_id) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(DELETE);
			stmt.setLong(1, workstation_id);
			stmt.setLong(2, labelprinter_id);
			// The count of deleted rows is not checked, so deleting a link that does not exist
			// passes without error, unlike remove.
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
