/*
 * Maps PlantTurnoverGroup objects to PLANTTURNOVERGROUP rows. The row's own key is drawn at insert
 * but never read back: the object's ID is the ID of its turnover group. Loading, updating and
 * locking find the row by plant_id and turnovergroup_id, which bindKey binds. No REMOVE statement
 * is set, so rows are deleted through removePlantTurnoverGroup by plant and turnover group. The
 * employee checks and deletes work on EMPLOYEETURNOVERGROUP by turnover group alone.
 */
package obvatia.dal.billing;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.billing.PlantTurnoverGroup;
import obvatia.bl.billing.TurnoverGroup;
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
 * The PlantTurnoverGroup rows of the PLANTTURNOVERGROUP table. A plant's turnover group is known by its plant and turnover
 * group, as the billing manager loads and deletes it: its ID is the ID of its turnover group.
 */
@Repository
public class PDPlantTurnoverGroup extends PersistenceDelegate<PlantTurnoverGroup> implements IPDPlantTurnoverGroup {
	/**
	 * The key comes first, so create binds it at 1 and bind starts at 2, while readDataIntoObject
	 * steps over it.
	 */
	private static final String FIELDS = "plantturnovergroup_id, commissionpercentage, plant_id, turnovergroup_id, systemuser_id, timestamp";

	public PDPlantTurnoverGroup() {
		TABLENAME = "PLANTTURNOVERGROUP";
		TABLENAME_ID = "PLANTTURNOVERGROUP_ID";
		TABLE_FIELDS = FIELDS;
		// getParams(6) must match the six columns of FIELDS.
		CREATE = "insert into PLANTTURNOVERGROUP (" + FIELDS + ") values (" + getParams(6) + ")";
		// The five set parameters come from bind and the last two from bindKey; plant and turnover
		// group are rewritten from the object, while the row is found by the pair bindKey takes.
		STORE = "update PLANTTURNOVERGROUP set commissionpercentage = ?, plant_id = ?, turnovergroup_id = ?, systemuser_id = ?, timestamp = ? where plant_id = ? and turnovergroup_id = ?";
		// Found by the pair, so loadInfo binds it with bindKey rather than an ID.
		LOAD = "select " + FIELDS + " from PLANTTURNOVERGROUP where plant_id = ? and turnovergroup_id = ?";
		// removed by plant and turnover group only, see removePlantTurnoverGroup
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from PLANTTURNOVERGROUP where plant_id = ? and turnovergroup_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, PlantTurnoverGroup obj, long sysUserID) throws SQLException {
		// The percentage is a Double bound with an explicit NUMERIC type; readDataIntoObject gives
		// null back for a NULL column.
		stmt.setObject(idx++, obj.getCommissionPercentage(), Types.NUMERIC);
		if (obj.getPlant() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getPlant().getID());
		if (obj.getTurnoverGroup() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getTurnoverGroup().getID());
		stmt.setLong(idx++, sysUserID);
		// The time of change is the server clock at binding, and the object's own timestamp is not
		// updated here.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, PlantTurnoverGroup obj, int idx) throws SQLException {
		idx++; // the row's own key; the object is known by its turnover group
		double commissionPercentage = rs.getDouble(idx++);
		obj.setCommissionPercentage(rs.wasNull() ? null : Double.valueOf(commissionPercentage));
		long plantID = rs.getLong(idx++);
		obj.setPlant(rs.wasNull() ? null : new Plant(plantID));
		long turnoverGroupID = rs.getLong(idx++);
		obj.setTurnoverGroup(rs.wasNull() ? null : new TurnoverGroup(turnoverGroupID));
		// The ID follows the turnover group; with a NULL turnover group getLong gave 0, so the ID
		// becomes 0.
		obj.setID(turnoverGroupID);
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, PlantTurnoverGroup obj, long sysUserID) throws Exception {
		// The drawn key goes into the row only; the object never receives it.
		stmt.setLong(1, getTableNextID(Transaction.getConnection(), "PLANTTURNOVERGROUP"));
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		// The turnover group must not be null here, or this throws NullPointerException after the
		// row is already inserted.
		obj.setID(obj.getTurnoverGroup().getID());
		return obj.getID();
	}

	@Override
	public void store(PreparedStatement stmt, PlantTurnoverGroup obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// bind gets back 6, so the plant goes at 6 and the turnover group at 7.
		bindKey(stmt, idx, obj);
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PlantTurnoverGroup obj) throws Exception {
		// The pair fills the two placeholders of LOAD.
		bindKey(stmt, 1, obj);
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

	/** binds the plant and the turnover group that the object is known by */
	private void bindKey(PreparedStatement stmt, int idx, PlantTurnoverGroup obj) throws SQLException {
		// The plant must be set; a null plant throws NullPointerException.
		stmt.setLong(idx++, obj.getPlant().getID());
		// Without a turnover group the object's ID is used, which equals the turnover group's ID
		// after create or a read: plant 5 with ID 12 binds 5 and 12.
		stmt.setLong(idx, obj.getTurnoverGroup() != null ? obj.getTurnoverGroup().getID() : obj.getID());
	}

	@Override
	public POUpdateInfo lockAndGetUpdateInfo(PlantTurnoverGroup obj, String waitForLock) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(LOCK_AND_GET_UPD_INFO);
			bindKey(stmt, 1, obj);
			rs = stmt.executeQuery();
			// A missing row is reported as NO_DATA_FOUND; if handle returns, the caller gets null.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			return new POUpdateInfo(rs.getLong(1), rs.getTimestamp(2));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ArrayList<PlantTurnoverGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		return select("select " + FIELDS + " from PLANTTURNOVERGROUP where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<PlantTurnoverGroup> select(String sql, SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// The order is by the row key, which the objects do not hold.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by plantturnovergroup_id");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<PlantTurnoverGroup> result = new ArrayList<PlantTurnoverGroup>();
			while (rs.next()) {
				PlantTurnoverGroup obj = new PlantTurnoverGroup();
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
		// "id" maps to the turnover group column, as the object's ID is its turnover group's.
		if (property.equals("id"))
			return "PLANTTURNOVERGROUP.TURNOVERGROUP_ID";
		if (property.equals("commissionPercentage"))
			return "PLANTTURNOVERGROUP.COMMISSIONPERCENTAGE";
		if (property.equals("plant"))
			return "PLANTTURNOVERGROUP.PLANT_ID";
		if (property.equals("turnoverGroup"))
			return "PLANTTURNOVERGROUP.TURNOVERGROUP_ID";
		return property;
	}

	/** deletes the turnover group of the plant; with bDeleteEmpTurnOverGroup also the employees' commissions on it */
	@Override
	public void removePlantTurnoverGroup(long plantID, long turnoverGroupID, boolean bDeleteEmpTurnOverGroup) throws ServerArchipelException {
		// The employees' commissions are removed by turnover group alone, not by plant, and before
		// the plant's row.
		if (bDeleteEmpTurnOverGroup)
			removeRecords("EMPLOYEETURNOVERGROUP", "turnovergroup_id", Long.valueOf(turnoverGroupID));
		removeRecords("PLANTTURNOVERGROUP", "plant_id", Long.valueOf(plantID), "turnovergroup_id", Long.valueOf(turnoverGroupID));
	}

	/** @return whether an employee earns a commission on the turnover group */
	@Override
	public boolean hasEmployeeTurnOverGroup(long turnoverGroupID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Counts employees of every plant that have the turnover group.
			stmt = Transaction.getConnection().prepareStatement("select count(*) from EMPLOYEETURNOVERGROUP where turnovergroup_id = ?");
			stmt.setLong(1, turnoverGroupID);
			rs = stmt.executeQuery();
			return rs.next() && rs.getInt(1) > 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
