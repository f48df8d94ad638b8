/*
 * The constructor fills the base class's CREATE, STORE, REMOVE, LOAD and lock statements. create
 * and store bind through bindValues in FIELDS order, while loads use SELECT, whose joins add
 * numbers, names, codes and descriptions. read decodes SELECT by position and shares a per-call
 * cache of invoice frequencies. getCollection drops the grid restriction from a copy of the
 * criteria and returns the newest rows first. getDBColumnByProperty prefixes columns with L so
 * conditions match the aliased SELECT.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CustomerBillingLog;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Debtor;
import obvatia.bl.plant.BusinessUnit;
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
import java.util.HashMap;

import org.springframework.stereotype.Repository;

/**
 * Delegate of CustomerBillingLog (CUSTOMERBILLINGLOG): a customer's change of invoice cluster,
 * invoice frequency or rent period, read with the customer, debtor, business unit and clusters
 * that it names.
 */
@Repository
public class PDCustomerBillingLog extends PersistenceDelegate<CustomerBillingLog> implements IPDCustomerBillingLog {

	/**
	 * The ID first, then twelve columns in the order bindValues binds them.
	 */
	private static final String FIELDS = "CUSTOMERBILLINGLOG_ID,CUSTOMER_ID,DEBTOR_ID,BUSINESSUNIT_ID,OLDCLUSTER_ID,NEWCLUSTER_ID,"
			+ "OLDINVOICEFREQUENCY_ID,NEWINVOICEFREQUENCY_ID,OLDRENTPERIOD,NEWRENTPERIOD,CUTOFFDATE,SYSTEMUSER_ID,TIMESTAMP";

	/**
	 * 23 columns: 1 ID, 2 to 4 customer, 5 to 7 debtor, 8 to 10 business unit, 11 to 13 old
	 * cluster, 14 to 16 new cluster, 17 to 18 frequencies, 19 to 20 rent periods, 21 cut-off, 22
	 * user, 23 time. Outer joins keep log rows whose references are null or missing.
	 */
	private static final String SELECT = "select L.CUSTOMERBILLINGLOG_ID, L.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME, L.DEBTOR_ID, D.CUSTOMERNUMBER, D.NAME,"
			+ " L.BUSINESSUNIT_ID, BU.CODE, BU.DESCRIPTION, L.OLDCLUSTER_ID, OC.CODE, OC.DESCRIPTION, L.NEWCLUSTER_ID, NC.CODE, NC.DESCRIPTION,"
			+ " L.OLDINVOICEFREQUENCY_ID, L.NEWINVOICEFREQUENCY_ID, L.OLDRENTPERIOD, L.NEWRENTPERIOD, L.CUTOFFDATE, L.SYSTEMUSER_ID, L.TIMESTAMP"
			+ " from CUSTOMERBILLINGLOG L left outer join CUSTOMER C on C.CUSTOMER_ID = L.CUSTOMER_ID"
			+ " left outer join CUSTOMER D on D.CUSTOMER_ID = L.DEBTOR_ID"
			+ " left outer join BUSINESSUNIT BU on BU.BUSINESSUNIT_ID = L.BUSINESSUNIT_ID"
			+ " left outer join CUSTOMERCLUSTER OC on OC.CLUSTER_ID = L.OLDCLUSTER_ID"
			+ " left outer join CUSTOMERCLUSTER NC on NC.CLUSTER_ID = L.NEWCLUSTER_ID";

	public PDCustomerBillingLog() {
		// Thirteen parameters, one per FIELDS column.
		CREATE = "insert into CUSTOMERBILLINGLOG (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update CUSTOMERBILLINGLOG set CUSTOMER_ID = ?, DEBTOR_ID = ?, BUSINESSUNIT_ID = ?, OLDCLUSTER_ID = ?, NEWCLUSTER_ID = ?,"
				+ " OLDINVOICEFREQUENCY_ID = ?, NEWINVOICEFREQUENCY_ID = ?, OLDRENTPERIOD = ?, NEWRENTPERIOD = ?, CUTOFFDATE = ?,"
				+ " SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMERBILLINGLOG_ID = ?";
		REMOVE = "delete from CUSTOMERBILLINGLOG where CUSTOMERBILLINGLOG_ID = ?";
		TABLENAME = "CUSTOMERBILLINGLOG";
		TABLENAME_ID = "CUSTOMERBILLINGLOG_ID";
		TABLE_FIELDS = FIELDS;
		LOAD = SELECT + " where L.CUSTOMERBILLINGLOG_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERBILLINGLOG where CUSTOMERBILLINGLOG_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, CustomerBillingLog o, long sysUserID) throws Exception {
		// The ID is drawn from the table sequence and set on the object before binding.
		long id = getTableNextID(Transaction.getConnection(), "CUSTOMERBILLINGLOG");
		o.setID(id);
		stmt.setLong(1, id);
		bindValues(stmt, 2, o, sysUserID);
		// The row count is not checked on insert, unlike store.
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, CustomerBillingLog o, long sysUserID) throws Exception {
		// idx is 13 after the twelve values, the place of the ID in the where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the columns after the ID, the user and the time of the change last; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerBillingLog o, long sysUserID) throws SQLException {
		// Seven references in column order, each written as its ID or as SQL NULL.
		for (PersistentObject po : new PersistentObject[] { o.getCustomerLink(), o.getDebtor(), o.getBusinessUnit(), o.getOldCluster(),
				o.getNewCluster(), o.getOldInvoiceFrequency(), o.getNewInvoiceFrequency() }) {
			if (po == null)
				stmt.setNull(idx++, Types.NUMERIC);
			else
				stmt.setLong(idx++, po.getID());
		}
		// setObject with NUMERIC writes a null Integer as SQL NULL.
		stmt.setObject(idx++, o.getOldRentPeriod(), Types.NUMERIC);
		stmt.setObject(idx++, o.getNewRentPeriod(), Types.NUMERIC);
		stmt.setDate(idx++, o.getCutOffDate());
		stmt.setLong(idx++, sysUserID);
		// The stored time is the server's current time.
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerBillingLog o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// A fresh cache for a single row, so each frequency is loaded once here.
			read(rs, o, new HashMap<Long, InvoiceFrequency>());
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads a row of SELECT; the invoice frequencies are loaded once per ID with their descriptions */
	private void read(ResultSet rs, CustomerBillingLog o, HashMap<Long, InvoiceFrequency> frequencies) throws Exception {
		int idx = 1;
		// idx walks SELECT's column layout; each "idx += 2" skips the two joined columns already
		// read at idx and idx + 1.
		o.setID(rs.getLong(idx++));
		long id = rs.getLong(idx++);
		// wasNull refers to the customer ID just read; the number and name are read only when it
		// is present.
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(id, rs.getLong(idx), rs.getString(idx + 1)));
		idx += 2;
		id = rs.getLong(idx++);
		// Without a debtor ID the object's debtor is left as it was, not set to null.
		if (!rs.wasNull()) {
			o.setDebtor(new Debtor(id));
			o.getDebtor().setNumber(rs.getLong(idx));
			o.getDebtor().setName(rs.getString(idx + 1));
		}
		idx += 2;
		id = rs.getLong(idx++);
		// The description (column 10) goes to the constructor, and the code (column 9) is set just
		// after.
		o.setBusinessUnit(rs.wasNull() ? null : new BusinessUnit(id, rs.getString(idx + 1)));
		if (o.getBusinessUnit() != null)
			o.getBusinessUnit().setCode(rs.getString(idx));
		idx += 2;
		// Old cluster at 11 to 13, new at 14 to 16, so idx moves from 11 to 17.
		o.setOldCluster(readCluster(rs, idx));
		o.setNewCluster(readCluster(rs, idx + 3));
		idx += 6;
		// getLong gives 0 for SQL NULL, which frequency maps to null.
		o.setOldInvoiceFrequency(frequency(rs.getLong(idx++), frequencies));
		o.setNewInvoiceFrequency(frequency(rs.getLong(idx++), frequencies));
		// getObject tells SQL NULL from 0; getInt reads idx - 1 because idx has already moved on.
		o.setOldRentPeriod(rs.getObject(idx++) == null ? null : Integer.valueOf(rs.getInt(idx - 1)));
		o.setNewRentPeriod(rs.getObject(idx++) == null ? null : Integer.valueOf(rs.getInt(idx - 1)));
		o.setCutOffDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
	}

	/** the cluster of the ID, code and description at idx, or null without an ID */
	private Cluster readCluster(ResultSet rs, int idx) throws SQLException {
		// Columns idx, idx + 1 and idx + 2 hold ID, code and description.
		long id = rs.getLong(idx);
		if (rs.wasNull())
			return null;
		Cluster cluster = new Cluster(id);
		cluster.setCode(rs.getString(idx + 1));
		cluster.setDescription(rs.getString(idx + 2));
		return cluster;
	}

	private InvoiceFrequency frequency(long id, HashMap<Long, InvoiceFrequency> frequencies) throws ServerArchipelException {
		// An ID of 0 stands for no frequency here.
		if (id == 0)
			return null;
		InvoiceFrequency frequency = frequencies.get(id);
		// One genericLoadInfo per distinct ID for each cache: 100 rows sharing two frequencies
		// cost two loads.
		if (frequency == null) {
			frequency = new InvoiceFrequency(id);
			genericLoadInfo(frequency);
			frequencies.put(id, frequency);
		}
		return frequency;
	}

	/**
	 * The log rows of the selection, the latest first. The grid's restriction ("gridrestriction")
	 * names no column: it is left out.
	 */
	@Override
	public ArrayList<CustomerBillingLog> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerBillingLog> result = new ArrayList<CustomerBillingLog>();
		try {
			if (sc != null) {
				// The copy keeps gridrestriction in the caller's criteria.
				sc = sc.makeCopy();
				sc.getAndRemoveCondition("gridrestriction");
			}
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? " where " + sqlWhere : "")
					+ " order by L.TIMESTAMP desc, L.CUSTOMERBILLINGLOG_ID desc");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			// Shared across all rows of this query, so repeated frequencies are loaded once.
			HashMap<Long, InvoiceFrequency> frequencies = new HashMap<Long, InvoiceFrequency>();
			while (rs.next()) {
				CustomerBillingLog o = new CustomerBillingLog();
				read(rs, o, frequencies);
				result.add(o);
			}
		} catch (Exception ex) {
			// If the handler returns, the rows read so far are returned.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** a property names its column of CUSTOMERBILLINGLOG (L) */
	@Override
	public String getDBColumnByProperty(String property) {
		// A column X found by the base becomes L.X; unknown properties pass through without the
		// prefix.
		String column = super.getDBColumnByProperty(property);
		return column != null ? "L." + column : property;
	}
}
