/*
 * Persists the plants of a contract as child rows through PDPOChild, whose constructor takes the
 * insert, update and delete SQL. A row is keyed by the contract ID, supplied as the parent ID,
 * together with the plant ID, which is the child object's own ID. getParentID reads the parent
 * from the object's contract. loadAll joins PLANT to add each plant's code and name, which
 * readDataIntoObject reads after the table's own columns.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;
import obvatia.bl.customer.PlantsPerRSContract;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the plants of a route assistant contract (PLANTSPERRSCONTRACT), the children of the contract: a row's ID
 * is its plant's, listed with the plant's code and name.
 */
@Repository
public class PDPlantsPerRSContract extends PDPOChild<PlantsPerRSContract> implements IPDPlantsPerRSContract {

	public PDPlantsPerRSContract() {
		// The insert binds contract, plant, active flag, user and time. The update and delete bind
		// contract and then plant last.
		super("insert into PLANTSPERRSCONTRACT (CONTRACT_ID, PLANT_ID, ACTIVE, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(5) + ")",
				"update PLANTSPERRSCONTRACT set ACTIVE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CONTRACT_ID = ? and PLANT_ID = ?",
				"delete from PLANTSPERRSCONTRACT where CONTRACT_ID = ? and PLANT_ID = ?");
		TABLENAME = "PLANTSPERRSCONTRACT";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantsPerRSContract o, long sysUserID) throws Exception {
		stmt.setLong(1, parentID);
		// The plant ID is the object's own ID, so no new key is drawn and the same ID is returned.
		stmt.setLong(2, o.getID());
		// The active flag is stored as "Y" or "N"; readDataIntoObject treats only "Y" as true.
		stmt.setString(3, o.isActive() ? "Y" : "N");
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.execute();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantsPerRSContract o, long sysUserID) throws Exception {
		stmt.setString(1, o.isActive() ? "Y" : "N");
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(4, parentID);
		stmt.setLong(5, o.getID());
		// Zero updated rows means no row has this contract and plant.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected void remove(PreparedStatement stmt, long parentID, PlantsPerRSContract o) throws SQLException {
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		// Deleting nothing is reported the same way as a failed update, with NO_DATA_FOUND.
		if (stmt.executeUpdate() < 1)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** reads the plant, the contract, the active flag, the user and the timestamp, then the plant's code and name */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantsPerRSContract o, int idx) throws SQLException {
		// Reads in the column order of loadAll's select, which starts with the plant rather than
		// the contract and ends with two PLANT columns, so it fits only a select with that layout.
		o.setID(rs.getLong(idx++));
		// The contract is known only by its ID.
		o.setContract(new Contract(rs.getLong(idx++)));
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		o.setCode(rs.getString(idx++));
		o.setName(rs.getString(idx++));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The object's contract must be set; its ID binds CONTRACT_ID.
		return ((PlantsPerRSContract) po).getContract().getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "PlantsPerRSContract " + po.getID();
	}

	/** @return the plants of the contract, by code */
	@Override
	public ArrayList<PlantsPerRSContract> loadAll(long contractID) throws ServerArchipelException {
		// The contract ID is the only bound parameter, plants come back in code order, and each
		// row is read into a new PlantsPerRSContract.
		return selectCollection("select R.PLANT_ID, R.CONTRACT_ID, R.ACTIVE, R.SYSTEMUSER_ID, R.TIMESTAMP, P.CODE, P.NAME from PLANTSPERRSCONTRACT R, PLANT P"
				+ " where P.PLANT_ID = R.PLANT_ID and R.CONTRACT_ID = ? order by P.CODE", Collections.singletonList(contractID), null, PlantsPerRSContract::new);
	}
}
