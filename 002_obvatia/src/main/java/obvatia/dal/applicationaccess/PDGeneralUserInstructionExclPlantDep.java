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

import org.springframework.stereotype.Repository;

/**
 * Delegate of GeneralUserInstructionExclPlantDep (GENUSERINSTREXCLPLANTDEP): the plant departments a general user
 * instruction does not apply to. A row's ID is the ID of its instruction, as the instruction's form hands it.
 */
@Repository
public class PDGeneralUserInstructionExclPlantDep extends PDPOChild<GeneralUserInstructionExclPlantDep> implements IPDGeneralUserInstructionExclPlantDep {

	private static final String FIELDS = "GENERALUSERINSTRUCTION_ID,PLANTDEPARTMENT_ID,SYSTEMUSER_ID,TIMESTAMP";

	public PDGeneralUserInstructionExclPlantDep() {
		super("insert into GENUSERINSTREXCLPLANTDEP (" + FIELDS + ") values (" + getParams(4) + ")",
				"update GENUSERINSTREXCLPLANTDEP set SYSTEMUSER_ID = ?, TIMESTAMP = ? where GENERALUSERINSTRUCTION_ID = ? and PLANTDEPARTMENT_ID = ?",
				"delete from GENUSERINSTREXCLPLANTDEP where GENERALUSERINSTRUCTION_ID = ? and PLANTDEPARTMENT_ID = ?");
		TABLENAME = "GENUSERINSTREXCLPLANTDEP";
		TABLE_FIELDS = FIELDS;
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, GeneralUserInstructionExclPlantDep o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getPlantDepartment().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return parentID;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, GeneralUserInstructionExclPlantDep o, long sysUserID) throws Exception {
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, new java.sql.Timestamp(System.currentTimeMillis()));
		stmt.setLong(3, parentID);
		stmt.setLong(4, o.getPlantDepartment().getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, GeneralUserInstructionExclPlantDep o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getPlantDepartment().getID());
		if (stmt.executeUpdate() < 1) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, GeneralUserInstructionExclPlantDep o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPlantDepartment(new PlantDepartment(rs.getLong(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		return po.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		GeneralUserInstructionExclPlantDep o = (GeneralUserInstructionExclPlantDep) po;
		return "GeneralUserInstructionExclPlantDep " + o.getID() + " " + (o.getPlantDepartment() == null ? "" : o.getPlantDepartment().getCode());
	}

	/** @return the excluded departments of the instruction, with their code, description and plant */
	@Override
	public ArrayList<GeneralUserInstructionExclPlantDep> loadAll(long parentID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<GeneralUserInstructionExclPlantDep> result = new ArrayList<GeneralUserInstructionExclPlantDep>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from GENUSERINSTREXCLPLANTDEP where GENERALUSERINSTRUCTION_ID = ?");
			stmt.setLong(1, parentID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				GeneralUserInstructionExclPlantDep o = new GeneralUserInstructionExclPlantDep();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (GeneralUserInstructionExclPlantDep o : result) {
			genericLoadInfo(o.getPlantDepartment());
		}
		return result;
	}
}
