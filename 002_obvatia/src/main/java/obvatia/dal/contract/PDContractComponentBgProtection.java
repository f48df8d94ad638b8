package obvatia.dal.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractComponentBgProtection;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the budget protection of a contract (CONTRACTBGPROTECTION), the child of its garment charges component:
 * one row per contract, keyed by CONTRACT_ID, which is also the ID of the object (the contract product's budget
 * protection loads it by the contract's ID).
 */
@Repository
public class PDContractComponentBgProtection extends PDPOChild<ContractComponentBgProtection> implements IPDContractComponentBgProtection {

	private static final String FIELDS = "CONTRACT_ID,MATERIALMAINTENANCEPERCENTAGE,MBYOPPERCENTAGE,GARMENTSETUP,GARMENTMAINTENANCE,GARMENTLOSS,GARMENTREPAIR,SYSTEMUSER_ID,TIMESTAMP";

	public PDContractComponentBgProtection() {
		super("insert into CONTRACTBGPROTECTION (" + FIELDS + ") values (" + getParams(9) + ")",
				"update CONTRACTBGPROTECTION set MATERIALMAINTENANCEPERCENTAGE = ?, MBYOPPERCENTAGE = ?, GARMENTSETUP = ?, GARMENTMAINTENANCE = ?, GARMENTLOSS = ?,"
						+ " GARMENTREPAIR = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ?",
				"delete from CONTRACTBGPROTECTION where CONTRACT_ID = ?");
		TABLENAME = "CONTRACTBGPROTECTION";
		TABLENAME_ID = "CONTRACT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CONTRACTBGPROTECTION where CONTRACT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CONTRACTBGPROTECTION where CONTRACT_ID = ? for update";
	}

	/** the row takes the ID of its contract */
	@Override
	protected long create(PreparedStatement stmt, long parentID, ContractComponentBgProtection o, long sysUserID) throws Exception {
		o.setID(parentID);
		stmt.setLong(1, parentID);
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return parentID;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ContractComponentBgProtection o, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), parentID);
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, ContractComponentBgProtection o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getMaterialMaintenancePercentage());
		stmt.setDouble(idx++, o.getMBYOPercentage());
		stmt.setString(idx++, o.isGarmentSetup() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentMaintenance() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentLoss() ? "Y" : "N");
		stmt.setString(idx++, o.isGarmentRepair() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractComponentBgProtection o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContractComponentBgProtection o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setMaterialMaintenancePercentage(rs.getDouble(idx++));
		o.setMBYOPercentage(rs.getDouble(idx++));
		o.setGarmentSetup("Y".equals(rs.getString(idx++)));
		o.setGarmentMaintenance("Y".equals(rs.getString(idx++)));
		o.setGarmentLoss("Y".equals(rs.getString(idx++)));
		o.setGarmentRepair("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the object's ID is its contract's */
	@Override
	protected long getParentID(PersistentObject po) {
		return po.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ContractComponentBgProtection " + po.getID();
	}

	/** @return the contract's budget protection, none or one */
	@Override
	public ArrayList<ContractComponentBgProtection> loadAll(long contractID) throws ServerArchipelException {
		return selectCollection(LOAD, java.util.Collections.singletonList(contractID), null, ContractComponentBgProtection::new);
	}
}
