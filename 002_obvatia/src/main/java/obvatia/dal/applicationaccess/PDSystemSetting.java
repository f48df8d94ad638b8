/*
 * Reads and writes rows of SYSTEMSETTING, each keyed by setting name and plant id. loadInfo and
 * store bind the constructor's LOAD and STORE queries for one setting. getSystemSettingCollection
 * builds a filtered list with plant code and name joined in, and getSystemSettingList groups a
 * SystemSettingMin per setting under each plant. copySystemSettings overwrites one plant's
 * matching settings with another plant's values, while insertSystemSettings clones a plant's rows
 * under a new plant id. The methods that prepare their own statements take the connection from
 * Transaction.getConnection and pass SQLExceptions to ExceptionHandlerServer.handle.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.SettingGroup;
import obvatia.bl.applicationaccess.SystemSetting;
import obvatia.bl.applicationaccess.SystemSettingMin;
import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class PDSystemSetting extends PersistenceDelegate<SystemSetting> implements IPDSystemSetting {
	public PDSystemSetting() {

		LOAD = "select name, plant_id, groupname, value, typeofvalue, factorydefault "
				+ "\t, defaultallowed, usedasdefault, minvalue, maxvalue, allowedchars, description "
				+ "\t, systemuser_id, timestamp from SYSTEMSETTING where name = ? and plant_id = ? ";

		// Parameters 1 to 4 are the new values and 5 to 6 are the key, and store binds them in
		// exactly this order.
		STORE = "update SYSTEMSETTING set value = ?, usedasdefault = ?, "
				+ "systemuser_id = ?, timestamp = ?  " + " where name = ? and plant_id = ? ";

	}

	@Override
	public void store(PreparedStatement stmt, SystemSetting obj, long sysUserID) throws Exception {
		SystemSetting ss = obj;
		int index = 1;
		stmt.setString(index++, ss.getValue());
		// The boolean is stored as the Y/N flag that loadInfo reads back.
		stmt.setString(index++, ss.isUseAsDefault() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// Each update stamps the caller's user id and the current server time, not the timestamp
		// held in the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setString(index++, ss.getName());
		stmt.setLong(index++, ss.getPlant().getID());

		int rows = stmt.executeUpdate();
		// Zero rows means no setting with that name exists for the plant, which is reported with
		// the NO_DATA_FOUND code.
		if (rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SystemSetting obj) throws Exception {
		SystemSetting ss = obj;
		stmt.setString(1, ss.getName());
		// Name and plant are the lookup key, so columns 1 and 2 are not read back into the object.
		stmt.setLong(2, ss.getPlant().getID());

		ResultSet rs = null;

		try {
			rs = stmt.executeQuery();

			if (rs.next()) {
				ss.setGroup(new SettingGroup(rs.getString(3)));
				ss.setValue(rs.getString(4));
				// Only the first character of typeofvalue is kept.
				ss.setTypeOfValue(rs.getString(5).charAt(0));
				ss.setFactoryDefault(rs.getString(6));
				ss.setDefaultAllowed(rs.getString(7).equals("Y") ? true : false);
				ss.setUseAsDefault(rs.getString(8).equals("Y") ? true : false);
				// getDouble returns 0 for a SQL null, so an unset minvalue or maxvalue reads as
				// zero.
				ss.setMinValue(rs.getDouble(9));
				ss.setMaxValue(rs.getDouble(10));
				ss.setAllowedChars(rs.getString(11));
				ss.setDescription(rs.getString(12));
				ss.setSystemUserID(rs.getLong(13));
				ss.setTimestamp(rs.getTimestamp(14));
			} else {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally {
			DbUtils.close(rs);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public ArrayList getCollection(SelectionCriteria sc) {
		return null;
	}
	
	@Override
	public ArrayList<SystemSetting> getSystemSettingCollection(long plantID, String groupName, String name, boolean shouldExcludeCurrentPlant) throws ServerArchipelException {

        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList<SystemSetting> al = new ArrayList<SystemSetting>();
        SystemSetting ss = null;

        try {
        	Connection con = Transaction.getConnection();
    		// Same rule as for setting groups: only a session user named ABSADM sees settings
    		// whose group is flagged absaccessonly.
    		String sqlAdditional = " and sg.absaccessonly = 'N' ";
    		boolean isAbsAdmUser = getSession().getSysUserProfile()!=null && 
    								getSession().getSysUserProfile().getName()!=null && 
    								getSession().getSysUserProfile().getName().equals("ABSADM");
            String query = "select distinct SS.NAME, SS.PLANT_ID, SS.GROUPNAME, SS.VALUE, SS.TYPEOFVALUE, "
            		+ "SS.FACTORYDEFAULT, SS.DEFAULTALLOWED, SS.USEDASDEFAULT, SS.MINVALUE, SS.MAXVALUE, "
            		+ "SS.ALLOWEDCHARS, SS.DESCRIPTION, SS.SYSTEMUSER_ID, SS.TIMESTAMP, P.CODE, P.NAME  "
            		+ " from SYSTEMSETTING SS, SETTINGGROUP SG, PLANT P "
            		+ " where SS.ACTIVE = 'Y' and P.PLANT_ID = SS.PLANT_ID and SG.GROUPNAME like SS.GROUPNAME " + (isAbsAdmUser ? "" : sqlAdditional);

            // Example: plantID 5 with shouldExcludeCurrentPlant true returns active settings of
            // every other plant, while false returns only plant 5's settings.
            if(shouldExcludeCurrentPlant) {
            	query += " and SS.PLANT_ID <> ? ";
            } else {
            	query += " and SS.PLANT_ID = ? ";
            }
            if(groupName != null)
            	query += " AND SS.GROUPNAME = ? ";
            if(name != null)
            	query += " AND SS.NAME = ? ";
            
            stmt = con.prepareStatement(query);
            
            // Binding follows the order the clauses were appended. The plant id is always first,
            // and group name and name follow only when their clauses were added, so index 2 is the
            // name when groupName is null.
            int index = 1;
            stmt.setLong(index++, plantID);
            if(groupName != null)
                stmt.setString(index++, groupName);
            if(name != null)
                stmt.setString(index++, name);

			rs = stmt.executeQuery();
			// The fetch size is only a capacity hint, and the list grows as rows are added.
			al = new ArrayList<SystemSetting>(rs.getFetchSize());
			while (rs.next()) {
				ss = new SystemSetting();
				ss.setName(rs.getString(1));
				ss.setPlant(new Plant(rs.getLong(2)));
				ss.setGroup(new SettingGroup(rs.getString(3)));
				ss.setValue(rs.getString(4));
	            ss.setTypeOfValue(rs.getString(5).charAt(0));
	            ss.setFactoryDefault(rs.getString(6));
	            ss.setDefaultAllowed(rs.getString(7).equals("Y") ? true : false);
	            ss.setUseAsDefault(rs.getString(8).equals("Y") ? true : false);
	            ss.setMinValue(rs.getDouble(9));
	            ss.setMaxValue(rs.getDouble(10));
	            ss.setAllowedChars(rs.getString(11));
	            ss.setDescription(rs.getString(12));
	            ss.setSystemUserID(rs.getLong(13));
	            ss.setTimestamp(rs.getTimestamp(14));
	            ss.getPlant().setCode(rs.getString(15));
	            ss.getPlant().setName(rs.getString(16));
				al.add(ss);
				ss = null;
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
        	// On SQLException the list is discarded, so callers get null instead of a partial
        	// list.
        	return null;
		} finally {
			DbUtils.close(stmt);
			DbUtils.close(rs);
		}
        
        return al;

	}

	@Override
	@Deprecated
	public long create(SystemSetting obj) throws ServerArchipelException {
		return -1L;
	}

	@Override
	@Deprecated
	public long create(PreparedStatement stmt, SystemSetting obj, long sysUserID) throws Exception {
		return -1L;
	}

	@Override
	public Hashtable<Plant, Hashtable<String, SystemSettingMin>> getSystemSettingList() throws ServerArchipelException {

		PreparedStatement stmt = null;
		PreparedStatement stmt1 = null;

		ResultSet rs = null;

		Plant previousPlant = null;

		int noOfDifferentSettings = 0;
		int noOfDifferentPlants = 0;

		Hashtable<Plant, Hashtable<String, SystemSettingMin>> systemSettingsHTGeneral = null;
		Hashtable<String, SystemSettingMin> systemSettingsHTPerPlant = null;

		try {
			Connection con = Transaction.getConnection();
			// The distinct counts only size the hashtables, the outer one per plant and each inner
			// one per setting name.
			stmt1 = con.prepareStatement("select count(distinct name) from systemsetting");

			rs = stmt1.executeQuery();
			if (rs.next()) {
				noOfDifferentSettings = rs.getInt(1);
			}

			stmt1.close();
			rs.close();
			stmt1 = con.prepareStatement("select count(distinct plant_id) from systemsetting");

			rs = stmt1.executeQuery();
			if (rs.next()) {
				noOfDifferentPlants = rs.getInt(1);
			}

			// An empty SYSTEMSETTING table gives zero for both counts and raises a localized
			// ServerArchipelException. That exception is not an SQLException, so it leaves the
			// method rather than being handled by the catch below.
			if (noOfDifferentPlants == 0 || noOfDifferentSettings == 0)
				throw new ServerArchipelException(getResourceBundle().getString("msgPDSystemSetting1"));

			rs.close();

			systemSettingsHTGeneral = new Hashtable<Plant, Hashtable<String, SystemSettingMin>>(noOfDifferentPlants);

			systemSettingsHTPerPlant = new Hashtable<String, SystemSettingMin>(noOfDifferentSettings);

			// Ordering by plant_id keeps each plant's rows together. The loop relies on this to
			// close one plant's map as soon as the plant changes.
			String sqlStatementLOAD_ALL = "select name, plant_id, value, typeofvalue, usedasdefault, groupname from systemsetting order by plant_id, name";

			stmt = con.prepareStatement(sqlStatementLOAD_ALL);

			rs = stmt.executeQuery();

			SystemSetting ss;
			// Plants and groups are cached by key, so every setting of one plant shares one Plant
			// instance and one map key.
			Map<Long, Plant> plants = new HashMap<Long, Plant>();
			Map<String, SettingGroup> groups = new HashMap<String, SettingGroup>();
			Long plantId;
			Plant p;
			SettingGroup sg;
			SystemSettingMin ssMin = null;
			String groupName;
			while (rs.next()) {
				int index = 1;
				ss = new SystemSetting();
				ss.setName(rs.getString(index++));
				
				plantId = rs.getLong(index++);
				p = plants.get(plantId);
				if(p==null) {
					p = new Plant(plantId);
					plants.put(plantId, p);
				}
				ss.setPlant(p);
				
				ss.setValue(rs.getString(index++));
				ss.setTypeOfValue(rs.getString(index++).charAt(0));
				ss.setUseAsDefault(rs.getString(index++).equals("Y") ? true : false);
				groupName = rs.getString(index++);
				sg = groups.get(groupName);
				if(sg==null) {
					sg = new SettingGroup(groupName);
					groups.put(groupName, sg);
				}
				ss.setGroup(sg);

				// Example: for rows (A,1), (B,1), (A,2), the third row's plant differs from plant
				// 1. {A,B} is stored under plant 1 and a fresh map starts for plant 2.
				if (previousPlant != null && !previousPlant.equals(ss.getPlant())) {
					systemSettingsHTGeneral.put(previousPlant, systemSettingsHTPerPlant);
					systemSettingsHTPerPlant = new Hashtable<String, SystemSettingMin>(noOfDifferentSettings);
				}

				ssMin = new SystemSettingMin(ExceptionHandlerServer.getErrorLog(), ss);

				// Within one plant, a repeated name replaces the earlier entry.
				systemSettingsHTPerPlant.put(ss.getName(), ssMin);
				previousPlant = ss.getPlant();
			}
			// the last record of the resultset is there, but we need to put the
			// plant considered ahead as a key with the list of elements
			ss = null;
			// previousPlant is still null only when no row was read. Otherwise this stores the
			// final plant's map, which no later plant change could flush.
			if (previousPlant != null)
				systemSettingsHTGeneral.put(previousPlant, systemSettingsHTPerPlant);

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// On SQLException the partly built map is dropped and null is returned.
			systemSettingsHTGeneral = null;
		} finally {
			DbUtils.close(rs, stmt);
			DbUtils.close(stmt1);
		}

		return systemSettingsHTGeneral;
	}

	@Override
	public void copySystemSettings(long sourcePlantID, long destinationPlantID, boolean excludePathSettings)
			throws ServerArchipelException {

		// The quotes are part of the string because it is concatenated directly into the SQL as a
		// literal.
		String groupNameFileLocations = "'File Locations'";
		long sysUserID = getSysUserID();

		PreparedStatement stmt = null;
		PreparedStatement stmt2 = null;

		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();
			String destinationName;
			Object sourceValue;
			String sourceUsedAsDefault;
			stmt2 = con.prepareStatement("UPDATE SYSTEMSETTING set "
					+ "VALUE = ?, USEDASDEFAULT = ?, SYSTEMUSER_ID = ?, "
					+ "TIMESTAMP = ? " + " where NAME = ? and PLANT_ID = ? ");

			// Pairs each active destination setting with the active source setting of the same
			// name and type. Min, max and allowed chars must be equal, or both null/zero or blank
			// (nvl substitutes the default for null), so only settings with compatible constraints
			// are overwritten.
			String sqlStatement = "SELECT DESTSS.NAME, SOURCESS.VALUE, SOURCESS.USEDASDEFAULT "
					+ "FROM SYSTEMSETTING DESTSS, SYSTEMSETTING SOURCESS " 
					+ " WHERE DESTSS.PLANT_ID = ? " 
					+ "AND SOURCESS.PLANT_ID = ? "
					+ "AND SOURCESS.NAME = DESTSS.NAME " 
					+ "AND SOURCESS.ACTIVE = 'Y' AND DESTSS.ACTIVE = 'Y' "
					+ "AND SOURCESS.TYPEOFVALUE = DESTSS.TYPEOFVALUE "
					+ "AND ((nvl(SOURCESS.MINVALUE, 0) = 0 AND nvl(DESTSS.MINVALUE, 0) = 0) OR SOURCESS.MINVALUE = DESTSS.MINVALUE) "
					+ "AND ((nvl(SOURCESS.MAXVALUE, 0) = 0 AND nvl(DESTSS.MAXVALUE, 0) = 0) OR SOURCESS.MAXVALUE = DESTSS.MAXVALUE) "
					+ "AND ((nvl(SOURCESS.ALLOWEDCHARS, ' ') = ' ') AND (nvl(DESTSS.ALLOWEDCHARS, ' ') = ' ') OR SOURCESS.ALLOWEDCHARS = DESTSS.ALLOWEDCHARS) ";
			// With the flag set, a pair is skipped when either side belongs to the File Locations
			// group.
			if (excludePathSettings)
				sqlStatement += " AND SOURCESS.GROUPNAME <> " + groupNameFileLocations + " AND DESTSS.GROUPNAME <> "
						+ groupNameFileLocations;

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, destinationPlantID);
			stmt.setLong(2, sourcePlantID);

			rs = stmt.executeQuery();
			while (rs.next()) {

				destinationName = rs.getString(1);
				// getObject and setObject pass the value through with whatever type the driver
				// reports, without converting it to String.
				sourceValue = rs.getObject(2);
				sourceUsedAsDefault = rs.getString(3);

				stmt2.setObject(1, sourceValue);
				stmt2.setString(2, sourceUsedAsDefault);
				stmt2.setLong(3, sysUserID);
				stmt2.setTimestamp(4, new Timestamp(System.currentTimeMillis()));

				stmt2.setString(5, destinationName);
				stmt2.setLong(6, destinationPlantID);

				// Each matching name runs one update through the single prepared stmt2. Settings
				// that the destination plant lacks are not created here.
				stmt2.executeUpdate();
			}
		} catch (SQLException e) {
			// The error is handled without rethrowing, and rows already updated are not undone
			// within this method.
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
				DbUtils.close(rs);
				if (stmt2 != null)
					stmt2.close();
			} catch (SQLException e) {
				ExceptionHandlerServer.handle(e);
			}
		}
	}

	@Override
	public int getNumberOfHoursForGraphDisplay(long plantID) throws ServerArchipelException {
		String sql = "SELECT SS.VALUE FROM SYSTEMSETTING SS WHERE SS.NAME = ? AND SS.PLANT_ID = ?";
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			// The setting name is fixed. The stored value is converted by getInt, and a missing
			// row returns -1, as does an SQLException once the handler returns.
			stmt.setString(1, "UHFMONITORGRAPHTIMEWINDOW");
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();
			if(!rs.next()) return -1;
			return rs.getInt(1);
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return -1;
	}

	@Override
	public void insertSystemSettings(long sourcePlantID, long destinationPlantID, boolean excludePathSettings)
			throws ServerArchipelException {

		String groupNameFileLocations = "'File Locations'";
		long sysUserID = getSysUserID();

		PreparedStatement stmt = null;

		ResultSet rs = null;
		try {
			Connection con = Transaction.getConnection();

			// Copies every row of the source plant under the destination id and replaces only the
			// plant, user and timestamp columns. Name, group, value and constraints are taken as
			// they are.
			String sqlStatement = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, "
					+ "      TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, MINVALUE, MAXVALUE, "
					+ "      ALLOWEDCHARS, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, ACTIVE) "
					+ " select SS.NAME, ?, SS.GROUPNAME, SS.VALUE, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, SS.DEFAULTALLOWED, SS.USEDASDEFAULT, "
					+ " SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, SS.DESCRIPTION, ?, ?, SS.ACTIVE from SYSTEMSETTING SS where SS.PLANT_ID = ? ";
			if (excludePathSettings)
				sqlStatement += " AND SS.GROUPNAME <> " + groupNameFileLocations;
			stmt = con.prepareStatement(sqlStatement);

			// Binding follows the placeholders: destination plant, user, timestamp, then the
			// source plant in the where clause.
			stmt.setLong(1, destinationPlantID);
			stmt.setLong(2, sysUserID);
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, sourcePlantID);

			rs = stmt.executeQuery();

			// When path settings were excluded above, they are inserted by a second statement that
			// takes FACTORYDEFAULT as VALUE. The destination therefore gets defaults rather than
			// the source plant's paths.
			if (excludePathSettings) {

				// The first statement and its result are closed before the variables are reused,
				// since the finally block closes only the last pair.
				DbUtils.close(rs, stmt);

				// path settings are copied with their factory default as value
				sqlStatement = "insert into SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, "
						+ "      TYPEOFVALUE, FACTORYDEFAULT, DEFAULTALLOWED, USEDASDEFAULT, MINVALUE, MAXVALUE, "
						+ "      ALLOWEDCHARS, DESCRIPTION, SYSTEMUSER_ID, TIMESTAMP, ACTIVE) "
						+ " select SS.NAME, ?, SS.GROUPNAME, SS.FACTORYDEFAULT, SS.TYPEOFVALUE, SS.FACTORYDEFAULT, SS.DEFAULTALLOWED, SS.USEDASDEFAULT, "
						+ " SS.MINVALUE, SS.MAXVALUE, SS.ALLOWEDCHARS, SS.DESCRIPTION, ?, ?, SS.ACTIVE from SYSTEMSETTING SS where SS.PLANT_ID = ? AND SS.GROUPNAME = "
						+ groupNameFileLocations;

				stmt = con.prepareStatement(sqlStatement);

				stmt.setLong(1, destinationPlantID);
				stmt.setLong(2, sysUserID);
				stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(4, sourcePlantID);

				rs = stmt.executeQuery();
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
