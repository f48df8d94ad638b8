/*
 * Reads and writes plant departments in PLANTDEPARTMENT, each tied to its plant by PLANT_ID, as
 * children handled through the PDPOChild base. The query methods run through the private select
 * helper, which binds one ID and turns each row into a department with readDataIntoObject.
 * getAllPlantDepartmentWithDefaults is the exception: it runs on the connection handed in. create
 * and store share bindValues for the four value columns plus user and timestamp, so the order of
 * FIELDS, the insert and the update must stay aligned. Finishing methods are loaded as the
 * department's details through the generic child loader.
 */
package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantDepartmentFinMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the plant departments, the children of a plant (PLANTDEPARTMENT). One department of a
 * plant can be its default (DEFAULTPLANTDEPARTMENT = 'Y').
 */
@Repository
public class PDPlantDepartment extends PDPOChild<PlantDepartment> implements IPDPlantDepartment {

	/**
	 * readDataIntoObject reads these positions one by one, and the insert binds them in the same
	 * order.
	 */
	private static final String FIELDS = "PLANTDEPARTMENT_ID,PLANT_ID,CODE,DESCRIPTION,DEFAULTPLANTDEPARTMENT,USEONINTERNETWORKORDER,SYSTEMUSER_ID,TIMESTAMP";

	public PDPlantDepartment() {
		// The update sets PLANT_ID as well, so a store writes whatever parent ID it is given.
		super("insert into PLANTDEPARTMENT (" + FIELDS + ") values (" + getParams(8) + ")",
				"update PLANTDEPARTMENT set PLANT_ID = ?, CODE = ?, DESCRIPTION = ?, DEFAULTPLANTDEPARTMENT = ?, "
						+ "USEONINTERNETWORKORDER = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PLANTDEPARTMENT_ID = ?",
				"delete from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ?");
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ?";
		// Locks the row and reads its last user and timestamp, the two columns bindValues writes
		// last.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PLANTDEPARTMENT where PLANTDEPARTMENT_ID = ? for update";
	}

	@Override
	public ArrayList<PlantDepartment> loadAll(long parentID) throws ServerArchipelException {
		return select("select " + FIELDS + " from PLANTDEPARTMENT where PLANT_ID = ? order by CODE", parentID);
	}

	/** @return the departments of every plant that has a default department, the defaults first */
	@Override
	public ArrayList getAllPlantDepartmentWithDefaults(Connection connection) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantDepartment> al = new ArrayList<PlantDepartment>();
		try {
			// Only rows flagged 'Y' are returned, ordered by plant. A plant with no default adds
			// nothing, and a plant with two flagged rows adds both. The query runs on the given
			// connection, not the one from Transaction.
			stmt = connection.prepareStatement("select " + FIELDS + " from PLANTDEPARTMENT where DEFAULTPLANTDEPARTMENT = 'Y' order by PLANT_ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantDepartment pd = new PlantDepartment(rs.getLong(1));
				readDataIntoObject(rs, pd, 1);
				al.add(pd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return the default department of the plant, or null */
	@Override
	public PlantDepartment getDefaultPlantDepartment(long plantID) throws ServerArchipelException {
		ArrayList<PlantDepartment> al = select("select " + FIELDS + " from PLANTDEPARTMENT where PLANT_ID = ? and DEFAULTPLANTDEPARTMENT = 'Y'", plantID);
		// If several rows are flagged, the first one the database returns is taken, since this
		// query has no order.
		return al.isEmpty() ? null : al.get(0);
	}

	/**
	 * @return the ID of the department a new workstation of the plant gets: the default department,
	 *         else the first by code; -1 when the plant has none
	 */
	@Override
	public long getPlantDepartmentForWorstation(long plantID) throws ServerArchipelException {
		// decode maps 'Y' to 0 and anything else to 1, so the default sorts first and ties fall
		// back to code. Example: with B as the default and A not, B is returned; with no default,
		// A comes before B.
		ArrayList<PlantDepartment> al = select("select " + FIELDS + " from PLANTDEPARTMENT where PLANT_ID = ? "
				+ "order by decode(DEFAULTPLANTDEPARTMENT, 'Y', 0, 1), CODE", plantID);
		return al.isEmpty() ? -1 : al.get(0).getID();
	}

	/** loads the department, and with loadDetails also its details */
	@Override
	public void loadPlantDepartment(PlantDepartment plantDepartment, boolean loadDetails) throws ServerArchipelException {
		if (loadDetails) {
			load(plantDepartment);
		} else {
			loadInfo(plantDepartment);
		}
	}

	/** loads the finishing methods of the department as its details */
	@Override
	public void loadDetails(PlantDepartment plantDepartment) throws ServerArchipelException {
		// Loads the PlantDepartmentFinMethod children whose parent is this department's ID.
		plantDepartment.setAllFinishingMethods(genericLoadAll(plantDepartment.getID(), PlantDepartmentFinMethod.class));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantDepartment obj) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, obj.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of TABLE_FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, PlantDepartment pd, int idx) throws SQLException {
		pd.setID(rs.getLong(idx++));
		long plantID = rs.getLong(idx++);
		// A null PLANT_ID leaves the plant null, and getParentID then yields -1.
		pd.setPlant(rs.wasNull() ? null : new Plant(plantID));
		pd.setCode(rs.getString(idx++));
		pd.setDescription(rs.getString(idx++));
		// 'Y' means true; any other value, null included, means false.
		pd.setDefault("Y".equals(rs.getString(idx++)));
		pd.setUseOnInternetWO("Y".equals(rs.getString(idx++)));
		pd.setSystemUserID(rs.getLong(idx++));
		pd.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantDepartment pd, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag is ignored, because a department has no extra columns to read.
		return readDataIntoObject(rs, pd, idx);
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, PlantDepartment pd, long sysUserID) throws Exception {
		// The new ID is taken before the insert and set on the department, so the caller's object
		// carries it.
		long id = getTableNextID(Transaction.getConnection(), "PLANTDEPARTMENT");
		pd.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		stmt.setLong(idx++, parentID);
		// bindValues fills indices 3 to 8, the last six columns of FIELDS.
		idx = bindValues(stmt, idx, pd, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, PlantDepartment pd, long sysUserID) throws Exception {
		int idx = 1;
		stmt.setLong(idx++, parentID);
		// Parent at 1, values at 2 to 7, and then the ID at 8 for the where clause.
		idx = bindValues(stmt, idx, pd, sysUserID);
		stmt.setLong(idx++, pd.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	private int bindValues(PreparedStatement stmt, int idx, PlantDepartment pd, long sysUserID) throws SQLException {
		stmt.setString(idx++, pd.getCode());
		stmt.setString(idx++, pd.getDescription());
		stmt.setString(idx++, pd.isDefault() ? "Y" : "N");
		stmt.setString(idx++, pd.isUseOnInternetWO() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		Plant plant = ((PlantDepartment) po).getPlant();
		// -1 stands for a department with no plant.
		return plant == null ? -1 : plant.getID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return ((PlantDepartment) po).getCode();
	}

	private ArrayList<PlantDepartment> select(String sql, long id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<PlantDepartment> al = new ArrayList<PlantDepartment>();
		try {
			// The caller's SQL must select FIELDS first and hold exactly one placeholder, the ID
			// bound here.
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			while (rs.next()) {
				PlantDepartment pd = new PlantDepartment(rs.getLong(1));
				readDataIntoObject(rs, pd, 1);
				al.add(pd);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
