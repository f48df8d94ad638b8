/*
 * Base for the tables that list, per user instruction, the plant departments the instruction
 * leaves out. A subclass gives the table and the instruction's key column, and the constructor
 * builds the insert, update and delete around them. A row is keyed by the instruction ID, which is
 * the parent, and the department's ID. readDataIntoObject puts the instruction ID into the
 * object's ID, which getParentID gives back. loadAll builds each row through the subclass's
 * newObject and then fills each department through genericLoadInfo.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Persistence of the plant departments a user instruction does not apply to: a table of the instruction's key column,
 * PLANTDEPARTMENT_ID, SYSTEMUSER_ID and TIMESTAMP. A row's ID is the ID of its instruction, as the instruction's form
 * hands it.
 */
public abstract class PDUserInstructionExclPlantDep<T extends GeneralUserInstructionExclPlantDep> extends PDPOChild<T> {

	/** the instruction's key column */
	private final String instructionColumn;

	protected PDUserInstructionExclPlantDep(String table, String instructionColumn) {
		// The table and column names are pasted into the SQL text rather than bound, so they come
		// only from the subclass constructor.
		super("insert into " + table + " (" + instructionColumn + ",PLANTDEPARTMENT_ID,SYSTEMUSER_ID,TIMESTAMP) values (" + getParams(4) + ")",
				"update " + table + " set SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + instructionColumn + " = ? and PLANTDEPARTMENT_ID = ?",
				"delete from " + table + " where " + instructionColumn + " = ? and PLANTDEPARTMENT_ID = ?");
		this.instructionColumn = instructionColumn;
		TABLENAME = table;
		// This is the same column order that readDataIntoObject reads and that loadAll selects.
		TABLE_FIELDS = instructionColumn + ",PLANTDEPARTMENT_ID,SYSTEMUSER_ID,TIMESTAMP";
	}

	/** @return a new row, without values */
	protected abstract T newObject();

	@Override
	protected long create(PreparedStatement stmt, long parentID, T o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		// A row needs a department; a null getPlantDepartment fails here with a
		// NullPointerException.
		stmt.setLong(2, o.getPlantDepartment().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		// The instruction's ID is returned as the row's ID, since the row has no key of its own.
		return parentID;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, T o, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, o.getPlantDepartment().getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, T o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getPlantDepartment().getID());
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, T o, int idx) throws SQLException {
		// The first column is the instruction column, so the object's ID becomes the instruction's
		// ID; only the department's ID is read here.
		o.setID(rs.getLong(idx++));
		o.setPlantDepartment(new PlantDepartment(rs.getLong(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object's ID is the instruction's ID, which is the parent.
		return po.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		GeneralUserInstructionExclPlantDep o = (GeneralUserInstructionExclPlantDep) po;
		// substring(2) drops the first two letters of the subclass name; for example, a class
		// named PDAbc with ID 5 and department code X gives "Abc 5 X".
		return getClass().getSimpleName().substring(2) + " " + o.getID() + " " + (o.getPlantDepartment() == null ? "" : o.getPlantDepartment().getCode());
	}

	/** @return the excluded departments of the instruction, with their code, description and plant */
	@Override
	public ArrayList<T> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<T> result = new ArrayList<T>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from " + TABLENAME + " where " + instructionColumn + " = ?");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				T o = newObject();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// On failure the handler is called and the rows read so far are still returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (T o : result) {
			// This runs after the try, once the statement is closed, and fills each department
			// from its ID.
			genericLoadInfo(o.getPlantDepartment());
		}
		return result;
	}
}
