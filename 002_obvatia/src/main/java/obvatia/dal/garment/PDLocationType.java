/*
 * Persists location types in LOCATIONTYPE together with their per-language descriptions, which the
 * injected DescriptionObjectPDHelper keeps in LOCATIONTYPE_DESC once initialize has pointed it at
 * that table. The constructor sets the inherited SQL strings; create and store bind the same value
 * columns through bindValues, create putting the new key before them and store putting the key of
 * its where clause after them, and both then write the descriptions. Rows are read through
 * readDataIntoObject in the column order of FIELDS, and loadInfo and select also attach each
 * type's descriptions. Three flags are stored as Y or N text, while USEFORPURCHREQCALCULATION is
 * an int.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.LocationType;
import obvatia.dal.DbUtils;
import obvatia.dal.DescriptionObjectPDHelper;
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

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * Delegate of the location types of stock room locations (LOCATIONTYPE), with their descriptions
 * per language in LOCATIONTYPE_DESC.
 */
@Repository
public class PDLocationType extends PersistenceDelegate<LocationType> implements IPDLocationType {

	/**
	 * This order is the order of the insert's placeholders and of the reads in readDataIntoObject;
	 * the ten columns match getParams(10).
	 */
	private static final String FIELDS = "LOCATIONTYPE_ID,CODE,ACTIVE,FACTORYDESCRIPTION,PICKINGLOCATION,PRIORITY,USEFORPURCHREQCALCULATION,VALUECONTRIBUTION,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * Pairs of bean property and column, searched in order by getDBColumnByProperty; the key, user
	 * and timestamp columns are not listed.
	 */
	private static final String[][] PROPERTY_COLUMNS = { { "code", "CODE" }, { "active", "ACTIVE" }, { "factoryDescription", "FACTORYDESCRIPTION" }, { "pickingLocation", "PICKINGLOCATION" }, { "priority", "PRIORITY" }, { "useForPurchReqCalculation", "USEFORPURCHREQCALCULATION" }, { "valueContribution", "VALUECONTRIBUTION" } };

	private final DescriptionObjectPDHelper pdDescr;

	@Autowired
	public PDLocationType(DescriptionObjectPDHelper pdDescriptionObject) {
		CREATE = "insert into LOCATIONTYPE (" + FIELDS + ") values (" + getParams(10) + ")";
		// The key comes last here, so store binds values from index 1 and the ID after them, the
		// reverse of create.
		STORE = "update LOCATIONTYPE set CODE = ?, ACTIVE = ?, FACTORYDESCRIPTION = ?, PICKINGLOCATION = ?, PRIORITY = ?, USEFORPURCHREQCALCULATION = ?, VALUECONTRIBUTION = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where LOCATIONTYPE_ID = ?";
		REMOVE = "delete from LOCATIONTYPE where LOCATIONTYPE_ID = ?";
		this.pdDescr = pdDescriptionObject;
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from LOCATIONTYPE where LOCATIONTYPE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from LOCATIONTYPE where LOCATIONTYPE_ID = ? for update";
	}

	@PostConstruct
	public void initialize() {
		// Runs after injection, so the helper knows its description table before the bean serves
		// any create, store or load.
		pdDescr.initialize("LOCATIONTYPE_DESC");
	}

	@Override
	public long create(PreparedStatement stmt, LocationType o, long sysUserID) throws Exception {
		// The key is set on the object before binding, so the descriptions below are stored under
		// the same ID as the row.
		long id = getTableNextID(Transaction.getConnection(), "LOCATIONTYPE");
		o.setID(id);
		int idx = 1;
		stmt.setLong(idx++, id);
		// Values start at index 2, right after the key.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		pdDescr.storeDescriptions(id, sysUserID, o.getAllDescriptions());
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, LocationType o, long sysUserID) throws Exception {
		// Binds indexes 1 to 9 and returns 10, the position of the key in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means the type is gone; this is reported with the handler's no-data-found
		// code instead of passing silently.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		pdDescr.storeDescriptions(o.getID(), sysUserID, o.getAllDescriptions());
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, LocationType o, long sysUserID) throws SQLException {
		stmt.setString(idx++, o.getCode());
		// The flags are written as Y or N, the values readDataIntoObject compares against;
		// anything read back other than Y becomes false.
		stmt.setString(idx++, o.isActive() ? "Y" : "N");
		stmt.setString(idx++, o.getFactoryDescription());
		stmt.setString(idx++, o.isPickingLocation() ? "Y" : "N");
		stmt.setInt(idx++, o.getPriority());
		stmt.setInt(idx++, o.isUseForPurchReqCalculation());
		stmt.setString(idx++, o.isValueContribution() ? "Y" : "N");
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, LocationType o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			// A missing row raises no-data-found rather than leaving the object with its old
			// values.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
			o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, LocationType o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		// Null or any text other than Y reads as false.
		o.setActive("Y".equals(rs.getString(idx++)));
		o.setFactoryDescription(rs.getString(idx++));
		o.setPickingLocation("Y".equals(rs.getString(idx++)));
		o.setPriority(rs.getInt(idx++));
		o.setUseForPurchReqCalculation(rs.getInt(idx++));
		o.setValueContribution("Y".equals(rs.getString(idx++)));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, LocationType o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag is ignored, so both forms read the same ten columns and neither loads
		// descriptions.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<LocationType> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		// Without criteria every type is read; the list is ordered by priority, then by code.
		return select("select " + FIELDS + " from LOCATIONTYPE" + (sqlWhere == null ? "" : " where " + sqlWhere) + " order by PRIORITY, CODE", sc);
	}

	/** the column of a property of the selection criteria; other names are taken as columns */
	@Override
	public String getDBColumnByProperty(String property) {
		// Exact, case-sensitive match on the property name; the first matching pair wins.
		for (String[] pc : PROPERTY_COLUMNS) {
			if (pc[0].equals(property)) {
				return pc[1];
			}
		}
		return property;
	}

	private ArrayList<LocationType> select(String sql, Object arg) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LocationType> al = new ArrayList<LocationType>();
		try {
			stmt = con.prepareStatement(sql);
			if (arg instanceof SelectionCriteria) {
				// Variables are bound only when the criteria yield a where clause, the same test
				// getCollection used when building the SQL.
				if (getSQLWhere((SelectionCriteria) arg) != null) {
					doBindVariables(stmt, (SelectionCriteria) arg);
				}
			} else if (arg != null) {
				stmt.setLong(1, (Long) arg);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				LocationType o = new LocationType(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				// Each row costs one extra description query.
				o.setAllDescriptions(pdDescr.loadDescriptions(o.getID()));
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/** @return whether a stock room location of the location type exists */
	@Override
	public Boolean existStockroomLocation(long locationTypeID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement("select 1 from STOCKROOMLOCATION where LOCATIONTYPE_ID = ?");
			stmt.setLong(1, locationTypeID);
			rs = stmt.executeQuery();
			// Only whether a first row exists is checked; further matches are not read.
			return Boolean.valueOf(rs.next());
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Reached only if the handler returns; the answer is then false, the same as when no
			// location uses the type.
			return Boolean.FALSE;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
