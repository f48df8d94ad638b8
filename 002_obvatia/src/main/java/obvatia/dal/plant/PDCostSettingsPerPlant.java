package obvatia.dal.plant;

import obvatia.bl.plant.CostSettingsPerPlant;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the cost price percentages of a plant (COSTSETTINGSPERPLANT): one row per plant, keyed by PLANT_ID, which
 * is also the ID of the object (the plant's cost price definition form loads and creates it with the plant's ID).
 */
@Repository
public class PDCostSettingsPerPlant extends PersistenceDelegate<CostSettingsPerPlant> implements IPDCostSettingsPerPlant {

	private static final String FIELDS = "PLANT_ID,GARMENTPERCENTAGE,EMBLEMPERCENTAGE,SALESPERCENTAGE,LINNENPERCENTAGE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCostSettingsPerPlant() {
		CREATE = "insert into COSTSETTINGSPERPLANT (" + FIELDS + ") values (" + getParams(7) + ")";
		STORE = "update COSTSETTINGSPERPLANT set GARMENTPERCENTAGE = ?, EMBLEMPERCENTAGE = ?, SALESPERCENTAGE = ?, LINNENPERCENTAGE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
				+ " where PLANT_ID = ?";
		REMOVE = "delete from COSTSETTINGSPERPLANT where PLANT_ID = ?";
		TABLENAME = "COSTSETTINGSPERPLANT";
		TABLENAME_ID = "PLANT_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from COSTSETTINGSPERPLANT where PLANT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTSETTINGSPERPLANT where PLANT_ID = ? for update";
	}

	/** the row takes the ID of its plant, which the object already has */
	@Override
	public long create(PreparedStatement stmt, CostSettingsPerPlant o, long sysUserID) throws Exception {
		stmt.setLong(1, o.getID());
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CostSettingsPerPlant o, long sysUserID) throws Exception {
		stmt.setLong(bindValues(stmt, 1, o, sysUserID), o.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	/** binds the percentages, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CostSettingsPerPlant o, long sysUserID) throws SQLException {
		stmt.setDouble(idx++, o.getGarmentPercentage());
		stmt.setDouble(idx++, o.getEmblemPercentage());
		stmt.setDouble(idx++, o.getSalesPercentage());
		stmt.setDouble(idx++, o.getLinnenPercentage());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostSettingsPerPlant o) throws Exception {
		loadInfoByID(stmt, o);
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CostSettingsPerPlant o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setGarmentPercentage(rs.getDouble(idx++));
		o.setEmblemPercentage(rs.getDouble(idx++));
		o.setSalesPercentage(rs.getDouble(idx++));
		o.setLinnenPercentage(rs.getDouble(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<CostSettingsPerPlant> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		return selectCollection("select " + FIELDS + " from COSTSETTINGSPERPLANT" + (sqlWhere != null ? " where " + sqlWhere : "") + " order by PLANT_ID",
				sqlWhere != null ? sc : null, CostSettingsPerPlant::new);
	}
}
