/*
 * Reads and writes sterilizers in the STERILIZER table: code, description, active flag, optional
 * plant, business unit and workstation references, a charge number counter, and the user and time
 * of the last write. create and store share bind, and loadInfo, getCollection and the private
 * select share readDataIntoObject; both helpers follow the column order of FIELDS.
 * getSterilizerByCode runs a query through select and turns an empty result into a
 * NoDataFoundException. getDBColumnByProperty turns property names used in selection criteria into
 * column names.
 */
package obvatia.dal.ors;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.ors.Sterilizer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.NoDataFoundException;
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
 * The sterilizers of the plants and the counter of their charge numbers.
 */
@Repository
public class PDSterilizer extends PersistenceDelegate<Sterilizer> implements IPDSterilizer {
	/**
	 * bind and readDataIntoObject both depend on this column order, as do the positions in CREATE
	 * and STORE.
	 */
	private static final String FIELDS = "sterilizer_id,code,description,active,plant_id,businessunit_id,workstation_id,chargenumbercounter,systemuser_id,timestamp";

	public PDSterilizer() {
		TABLENAME = "STERILIZER";
		TABLE_FIELDS = FIELDS;
		// The 10 must equal the number of columns in FIELDS.
		CREATE = "insert into STERILIZER (" + FIELDS + ") values (" + getParams(10) + ")";
		STORE = "update STERILIZER set code = ?, description = ?, active = ?, plant_id = ?, businessunit_id = ?, workstation_id = ?, chargenumbercounter = ?, systemuser_id = ?, timestamp = ? where sterilizer_id = ?";
		LOAD = "select " + FIELDS + " from STERILIZER where sterilizer_id = ?";
		REMOVE = "delete from STERILIZER where sterilizer_id = ?";
		// Locks the row until the transaction ends and returns its user and timestamp.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from STERILIZER where sterilizer_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, Sterilizer obj, long sysUserID) throws SQLException {
		stmt.setString(idx++, obj.getCode());
		stmt.setString(idx++, obj.getDescription());
		// The flag is stored as "Y" or "N", and reading it back treats any value other than "Y",
		// NULL included, as inactive.
		stmt.setString(idx++, obj.isActive() ? "Y" : "N");
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		if (obj.getWorkstation() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getWorkstation().getID());
		// The counter is written exactly as the object holds it; nothing here increments it.
		stmt.setInt(idx++, obj.getChargeNumberCounter());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Sterilizer obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		obj.setCode(rs.getString(idx++));
		obj.setDescription(rs.getString(idx++));
		obj.setActive("Y".equals(rs.getString(idx++)));
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long businessunitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessunitID));
		long workstationID = rs.getLong(idx++);
		obj.setWorkstation(rs.wasNull() ? null : new Workstation(workstationID));
		obj.setChargeNumberCounter(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, Sterilizer obj, long sysUserID) throws Exception {
		// The new ID is bound at 1 and bind fills positions 2 to 10, but the ID is only returned
		// and is not set on obj.
		long id = getTableNextID(Transaction.getConnection(), "STERILIZER");
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Sterilizer obj, long sysUserID) throws Exception {
		// Starting at 1, bind fills positions 1 to 9 and returns 10, the position of the ID in the
		// where clause.
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Sterilizer obj) throws Exception {
		stmt.setLong(1, obj.getID());
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, obj, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Sterilizer> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			// The constant condition 0 = 0 lets any criteria be appended with "and", whether or
			// not there are any; rows come back sorted by code.
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from STERILIZER where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by code");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<Sterilizer> result = new ArrayList<Sterilizer>();
			while (rs.next()) {
				Sterilizer obj = new Sterilizer();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns instead of throwing, the caller gets null rather than a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<Sterilizer> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			// JDBC parameters start at 1, and setObject leaves the SQL type to the driver.
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<Sterilizer> result = new ArrayList<Sterilizer>();
			while (rs.next()) {
				Sterilizer obj = new Sterilizer();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these properties are mapped; any other name, such as "description", is used as the
		// column name unchanged.
		if (property.equals("id"))
			return "STERILIZER_ID";
		if (property.equals("code"))
			return "CODE";
		if (property.equals("active"))
			return "ACTIVE";
		if (property.equals("plant"))
			return "PLANT_ID";
		if (property.equals("businessUnit"))
			return "BUSINESSUNIT_ID";
		if (property.equals("workstation"))
			return "WORKSTATION_ID";
		return property;
	}

	/**
	 * @return the sterilizer with the code
	 * @throws NoDataFoundException when there is none
	 */
	@Override
	public Sterilizer getSterilizerByCode(String sterilizerCode) throws ServerArchipelException {
		// If several rows share the code, only the first returned is used, and select applies no
		// ordering.
		ArrayList<Sterilizer> sterilizers = select("select " + FIELDS + " from STERILIZER where code = ?", sterilizerCode);
		// A null from select, which is what a handled failure returns, is treated the same as no
		// matching row.
		if (sterilizers == null || sterilizers.isEmpty())
			throw new NoDataFoundException(getResourceBundle().getString("No_data_found"), "STERILIZER " + sterilizerCode);
		return sterilizers.get(0);
	}
}
