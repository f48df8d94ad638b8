/*
 * Maps Cluster objects to CUSTOMERCLUSTER rows: code, description, two Y/N flags, the financial
 * year start and an optional invoice frequency. The constructor sets the inherited SQL strings,
 * and readDataIntoObject converts one row for loadInfo and getCollection. The create and store
 * methods share createOrStore, which writes the flags as Y or N and a missing frequency as NULL.
 * It also stamps the user and current time on row and object.
 */
package obvatia.dal.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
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
 * Persistence of the customer clusters (table CUSTOMERCLUSTER); the customers of a cluster are in CUSTOMERSPERCLUSTER.
 */
@Repository
public class PDCluster extends PersistenceDelegate<Cluster> implements IPDCluster {

	public PDCluster() {
		TABLENAME = "CUSTOMERCLUSTER";
		// Nine columns in this order, matched by readDataIntoObject, the insert and createOrStore.
		TABLE_FIELDS = "CLUSTER_ID,CODE,DESCRIPTION,ACTIVE,FINANCIALCLUSTER,FINANCIALYEARSTART,INVOICEFREQUENCY_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from CUSTOMERCLUSTER where CLUSTER_ID = ? ";
		CREATE = "insert into CUSTOMERCLUSTER (" + TABLE_FIELDS + ") values (" + getParams(9) + ")";
		// Eight data values then the key, so store binds CLUSTER_ID as parameter 9.
		STORE = "update CUSTOMERCLUSTER set CODE = ?, DESCRIPTION = ?, ACTIVE = ?, FINANCIALCLUSTER = ?, FINANCIALYEARSTART = ?, INVOICEFREQUENCY_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CLUSTER_ID = ? ";
		REMOVE = "delete from CUSTOMERCLUSTER where CLUSTER_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCLUSTER where CLUSTER_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Cluster cluster, int idx) throws SQLException {
		// Reads nine columns from idx on and returns the next position, 10 when idx is 1.
		cluster.setID(rs.getLong(idx++));
		cluster.setCode(rs.getString(idx++));
		cluster.setDescription(rs.getString(idx++));
		// Only the exact string Y counts as true; N, NULL or any other value reads as false.
		cluster.setActive("Y".equals(rs.getString(idx++)));
		cluster.setFinancialCluster("Y".equals(rs.getString(idx++)));
		cluster.setFinancialYearStart(rs.getInt(idx++));
		// getLong gives 0 for SQL NULL, so wasNull is checked right after the read to tell a
		// missing frequency (null) from a real ID.
		long invoiceFrequencyID = rs.getLong(idx++);
		cluster.setInvoiceFrequency(rs.wasNull() ? null : new InvoiceFrequency(invoiceFrequencyID));
		cluster.setSystemUserID(rs.getLong(idx++));
		cluster.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Cluster cluster) throws Exception {
		ResultSet rs = null;
		try {
			// Loads by the object's own ID. No row raises an SQLException with vendor code
			// NO_DATA_FOUND before anything is written into the object.
			stmt.setLong(1, cluster.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, cluster, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Cluster> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from CUSTOMERCLUSTER "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by CUSTOMERCLUSTER.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			// If the handler returns instead of throwing, null is returned rather than an empty
			// list.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<Cluster> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<Cluster> list = new ArrayList<Cluster>();
			while (rs.next()) {
				Cluster cluster = new Cluster();
				readDataIntoObject(rs, cluster, 1);
				list.add(cluster);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create the new ID is fetched, set on the object and bound first; on store it is bound
	 * last, after the timestamp. Example for store: code 1, description 2, active 3, financial 4,
	 * year start 5, frequency 6, user 7, time 8, ID 9.
	 */
	private long createOrStore(PreparedStatement stmt, Cluster cluster, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = cluster.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "CUSTOMERCLUSTER");
			cluster.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, cluster.getCode());
		stmt.setString(index++, cluster.getDescription());
		stmt.setString(index++, cluster.isActive() ? "Y" : "N");
		stmt.setString(index++, cluster.isFinancialCluster() ? "Y" : "N");
		stmt.setInt(index++, cluster.getFinancialYearStart());
		// A cluster without a frequency stores NULL, which readDataIntoObject turns back into null
		// through wasNull.
		if (cluster.getInvoiceFrequency() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, cluster.getInvoiceFrequency().getID());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		// User and timestamp reach the object only after the statement has run and, for store,
		// matched a row.
		cluster.setSystemUserID(sysUserID);
		cluster.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Cluster cluster, long sysUserID) throws Exception {
		return createOrStore(stmt, cluster, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Cluster cluster, long sysUserID) throws Exception {
		createOrStore(stmt, cluster, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Exact, case-sensitive names. financialCluster, financialYearStart and any other unlisted
		// property throw IllegalArgumentException.
		if (property.equals("ID"))
			return "CUSTOMERCLUSTER.CLUSTER_ID";
		if (property.equals("code"))
			return "CUSTOMERCLUSTER.CODE";
		if (property.equals("description"))
			return "CUSTOMERCLUSTER.DESCRIPTION";
		if (property.equals("active"))
			return "CUSTOMERCLUSTER.ACTIVE";
		if (property.equals("invoiceFrequency"))
			return "CUSTOMERCLUSTER.INVOICEFREQUENCY_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
