/*
 * Keeps the compartments of a SorTexx device configuration as child rows of SORTEXXDEVCOMPARTMENT,
 * each tied to its configuration by SORTEXXDEVICECONFIG_ID. Through PDPOChild, the constructor
 * hands the insert, update and delete statements to the parent class. create and store bind
 * through bindValues, getParentID supplies the key of the configuration, and loadAll reads one
 * configuration's compartments.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SorTexxDevCompartment;
import obvatia.bl.applicationaccess.SorTexxDeviceConfig;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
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
 * Delegate of the compartments of a SorTexx device (SORTEXXDEVCOMPARTMENT), the children of its configuration: the box
 * number of each rack and compartment, listed by box number.
 */
@Repository
public class PDSorTexxDevCompartment extends PDPOChild<SorTexxDevCompartment> implements IPDSorTexxDevCompartment {

	/**
	 * The parent column is not part of FIELDS; only the insert names it. So the reads here do not
	 * return it, and readDataIntoObject leaves the configuration unset.
	 */
	private static final String FIELDS = "SORTEXXDEVCOMPARTMENT_ID,BOXNUMBER,RACKNUMBER,COMPARTMENTNUMBER,SYSTEMUSER_ID,TIMESTAMP";

	public PDSorTexxDevCompartment() {
		// Seven parameters: the parent ID, then the six columns of FIELDS.
		super("insert into SORTEXXDEVCOMPARTMENT (SORTEXXDEVICECONFIG_ID," + FIELDS + ") values (" + getParams(7) + ")",
				"update SORTEXXDEVCOMPARTMENT set BOXNUMBER = ?, RACKNUMBER = ?, COMPARTMENTNUMBER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SORTEXXDEVCOMPARTMENT_ID = ?",
				"delete from SORTEXXDEVCOMPARTMENT where SORTEXXDEVCOMPARTMENT_ID = ?");
		TABLENAME = "SORTEXXDEVCOMPARTMENT";
		TABLENAME_ID = "SORTEXXDEVCOMPARTMENT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SORTEXXDEVCOMPARTMENT where SORTEXXDEVCOMPARTMENT_ID = ?";
		// Locks the row with for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SORTEXXDEVCOMPARTMENT where SORTEXXDEVCOMPARTMENT_ID = ? for update";
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, SorTexxDevCompartment o, long sysUserID) throws Exception {
		// The ID is set on the object before binding. The parent goes to 1, the ID to 2, and
		// bindValues fills 3 to 7.
		o.setID(getTableNextID(Transaction.getConnection(), TABLENAME));
		stmt.setLong(1, parentID);
		stmt.setLong(2, o.getID());
		bindValues(stmt, 3, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, SorTexxDevCompartment o, long sysUserID) throws Exception {
		// From 1, bindValues fills 1 to 5 and returns 6, the place of the ID in the update. The
		// parent column is left as it is, so parentID is not bound.
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the numbers, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, SorTexxDevCompartment o, long sysUserID) throws SQLException {
		stmt.setInt(idx++, o.getBoxNumber());
		stmt.setInt(idx++, o.getRackNumber());
		stmt.setInt(idx++, o.getCompartmentNumber());
		stmt.setLong(idx++, sysUserID);
		// The time comes from the clock at binding, not from the object's timestamp.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SorTexxDevCompartment o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, SorTexxDevCompartment o, int idx) throws SQLException {
		// Reads the six columns of FIELDS in order and returns idx plus six.
		o.setID(rs.getLong(idx++));
		o.setBoxNumber(rs.getInt(idx++));
		o.setRackNumber(rs.getInt(idx++));
		o.setCompartmentNumber(rs.getInt(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** a compartment added in its form names its device; a stored one is changed by its own ID */
	@Override
	protected long getParentID(PersistentObject po) {
		SorTexxDeviceConfig config = ((SorTexxDevCompartment) po).getSorTexxDeviceConfig();
		// A compartment without a configuration gets -1 instead of an ID.
		return config == null ? -1 : config.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		// The message names the compartment by its box number.
		return "SorTexxDevCompartment " + ((SorTexxDevCompartment) po).getBoxNumber();
	}

	/** @return the compartments of the device, by box number */
	@Override
	public ArrayList<SorTexxDevCompartment> loadAll(long sorTexxDeviceConfigID) throws ServerArchipelException {
		// The configuration's ID is the only bound value, and each row becomes an object made by
		// SorTexxDevCompartment::new.
		return selectCollection("select " + FIELDS + " from SORTEXXDEVCOMPARTMENT where SORTEXXDEVICECONFIG_ID = ? order by BOXNUMBER",
				Collections.singletonList(sorTexxDeviceConfigID), null, SorTexxDevCompartment::new);
	}
}
