/*
 * Maps ContainerScan objects to CONTAINERSCAN rows and answers lookups over a container's scans in
 * time order. create and store bind through bind, which adds the acting user and the current time.
 * readDataIntoObject reads the FIELDS columns back in that same order, and the constructor's
 * templates follow it too. Queries go through select, which appends selection criteria or binds
 * plain values and turns each row into a ContainerScan. getNextContainerScan and
 * getCurrentAndPreviousStay pick single scans by ordering on scan time and ID and keeping the
 * first row.
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.ContainerScan;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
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
 * The ContainerScan rows of the CONTAINERSCAN table.
 */
@Repository
public class PDContainerScan extends PersistenceDelegate<ContainerScan> implements IPDContainerScan {
	/**
	 * CREATE, bind (all columns after the ID) and readDataIntoObject share this column order. The
	 * last two columns record who changed the row and when.
	 */
	private static final String FIELDS = "containerscan_id, businessunit_id, distributionpoint_id, scantimestamp, primaryid, stay_id, prevstay_id, systemuser_id, timestamp";

	public PDContainerScan() {
		TABLENAME = "CONTAINERSCAN";
		TABLENAME_ID = "CONTAINERSCAN_ID";
		TABLE_FIELDS = FIELDS;
		CREATE = "insert into CONTAINERSCAN (" + FIELDS + ") values (" + getParams(9) + ")";
		// bind fills the eight value placeholders, and the ID comes ninth.
		STORE = "update CONTAINERSCAN set businessunit_id = ?, distributionpoint_id = ?, scantimestamp = ?, primaryid = ?, stay_id = ?, prevstay_id = ?, systemuser_id = ?, timestamp = ? where containerscan_id = ?";
		LOAD = "select " + FIELDS + " from CONTAINERSCAN where containerscan_id = ?";
		REMOVE = "delete from CONTAINERSCAN where containerscan_id = ?";
		// Locks the row and reads its last user and change time, the same two columns that bind
		// overwrites.
		LOCK_AND_GET_UPD_INFO = "select systemuser_id, timestamp from CONTAINERSCAN where containerscan_id = ? for update";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ContainerScan obj, long sysUserID) throws SQLException {
		if (obj.getBusinessUnit() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getBusinessUnit().getID());
		if (obj.getDistributionPoint() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getDistributionPoint().getID());
		stmt.setTimestamp(idx++, obj.getScanTimestamp());
		stmt.setString(idx++, obj.getPrimaryID());
		setID(stmt, idx++, obj.getStay());
		setID(stmt, idx++, obj.getPrevStay());
		// The user and time come from the call, not from the object. Every create and store stamps
		// the row anew, while the object keeps its old values until it is reloaded.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/**
	 * Binds a stay as its ID or as SQL NULL, the same way as the references above, for both the
	 * current and the previous stay.
	 */
	private static void setID(PreparedStatement stmt, int idx, Stay stay) throws SQLException {
		if (stay == null)
			stmt.setNull(idx, Types.NUMERIC);
		else
			stmt.setLong(idx, stay.getID());
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ContainerScan obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		long businessUnitID = rs.getLong(idx++);
		obj.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(businessUnitID));
		long distributionPointID = rs.getLong(idx++);
		obj.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(distributionPointID));
		obj.setScanTimestamp(rs.getTimestamp(idx++));
		obj.setPrimaryID(rs.getString(idx++));
		// getLong returns 0 for NULL, so wasNull is checked right after each read. The stay
		// variable is reused for the previous stay.
		long stayID = rs.getLong(idx++);
		obj.setStay(rs.wasNull() ? null : new Stay(stayID));
		stayID = rs.getLong(idx++);
		obj.setPrevStay(rs.wasNull() ? null : new Stay(stayID));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public long create(PreparedStatement stmt, ContainerScan obj, long sysUserID) throws Exception {
		// The ID is reserved first and put on the object. It is then bound to placeholder 1, with
		// the other columns from 2.
		long id = getTableNextID(Transaction.getConnection(), "CONTAINERSCAN");
		obj.setID(id);
		stmt.setLong(1, id);
		bind(stmt, 2, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, ContainerScan obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		stmt.setLong(idx, obj.getID());
		// No changed row means there is no row with that ID, which is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContainerScan obj) throws Exception {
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
	public ArrayList<ContainerScan> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The always-true 0 = 0 lets select append the criteria with and.
		return select("select " + FIELDS + " from CONTAINERSCAN where 0 = 0", sc);
	}

	/** the rows of a statement that selects FIELDS, narrowed by the selection criteria */
	private ArrayList<ContainerScan> select(String sql, SelectionCriteria sc, Object... values) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = sc == null ? null : getSQLWhere(sc);
			// Ordering by ID comes last, so for the rownum queries it applies to their already
			// reduced outer result.
			stmt = Transaction.getConnection().prepareStatement(sql + (sqlWhere != null ? " and " + sqlWhere : "") + " order by containerscan_id");
			// Plain values take placeholders from 1. The callers shown pass either values or
			// criteria, never both.
			for (int i = 0; i < values.length; i++)
				stmt.setObject(i + 1, values[i]);
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ContainerScan> result = new ArrayList<ContainerScan>();
			while (rs.next()) {
				ContainerScan obj = new ContainerScan();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// After a handled error null is returned, which is why callers check for null as well
			// as for an empty list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Four properties map to qualified columns; any other name is used as the column as it
		// stands.
		if (property.equals("id"))
			return "CONTAINERSCAN.CONTAINERSCAN_ID";
		if (property.equals("businessUnit"))
			return "CONTAINERSCAN.BUSINESSUNIT_ID";
		if (property.equals("distributionPoint"))
			return "CONTAINERSCAN.DISTRIBUTIONPOINT_ID";
		if (property.equals("scanTimestamp"))
			return "CONTAINERSCAN.SCANTIMESTAMP";
		return property;
	}

	/**
	 * The number of containers scanned in the last given number of days at the customer's
	 * distribution points
	 */
	@Override
	public long getNrOfScannedContainersByCustomer(int days, long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select count(*) from CONTAINERSCAN CS, DISTRIBUTIONPOINT DP, DEPARTMENT D "
					+ "where DP.DISTRIBUTIONPOINT_ID = CS.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID "
					+ "and D.CUSTOMER_ID = ? and CS.SCANTIMESTAMP >= ?");
			stmt.setLong(1, customerID);
			// 24L makes the product long, so large day counts do not overflow int; for example,
			// days = 7 puts the cutoff 604,800,000 ms before now. count(*) counts scan rows, so a
			// container scanned twice counts twice.
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000));
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the first scan of the container after the time, or null */
	@Override
	public ContainerScan getNextContainerScan(Timestamp scanTimestamp, String primaryID) throws ServerArchipelException {
		// The inner query sorts the container's later scans by time, breaking ties by ID, and
		// rownum = 1 keeps the earliest. A scan at exactly scanTimestamp is not counted as next.
		// The criteria are null, so the two values fill the placeholders in order.
		ArrayList<ContainerScan> scans = select("select " + FIELDS + " from (select " + FIELDS + " from CONTAINERSCAN where primaryid = ?"
				+ " and scantimestamp > ? order by scantimestamp, containerscan_id) where rownum = 1", null, primaryID, scanTimestamp);
		return scans == null || scans.isEmpty() ? null : scans.get(0);
	}

	/** the scan, which came after one that was slotted in before it, takes that one's stay as its previous stay */
	@Override
	public void updateNextContainerScan(long containerScanID, long prevStayID) throws ServerArchipelException {
		// Only the previous stay changes. SqlHelper runs the update directly, so the user and
		// change time columns stay untouched.
		SqlHelper.execute("update CONTAINERSCAN set prevstay_id = ? where containerscan_id = ?", prevStayID, containerScanID);
	}

	/** the container's latest scan, with its stay and previous stay, or null */
	@Override
	public ContainerScan getCurrentAndPreviousStay(String primaryID) throws ServerArchipelException {
		// Descending order makes the first row the latest scan. Among scans with the same time,
		// the one with the highest ID wins.
		ArrayList<ContainerScan> scans = select("select " + FIELDS + " from (select " + FIELDS + " from CONTAINERSCAN where primaryid = ?"
				+ " order by scantimestamp desc, containerscan_id desc) where rownum = 1", null, primaryID);
		return scans == null || scans.isEmpty() ? null : scans.get(0);
	}
}
