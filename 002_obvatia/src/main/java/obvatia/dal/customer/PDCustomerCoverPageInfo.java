/*
 * Stores each customer's cover page name and address in CUSTOMERCOVERPAGEINFO, keyed by the
 * customer's ID, so create uses the ID already on the object and never generates one. bindValues
 * flattens the address into its columns for both the insert and the update. readDataIntoObject
 * builds a new Address from them for loadInfo and getCollection.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerCoverPageInfo;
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
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the customers' cover page name and address (CUSTOMERCOVERPAGEINFO); the row's key is
 * the customer's ID.
 */
@Repository
public class PDCustomerCoverPageInfo extends PersistenceDelegate<CustomerCoverPageInfo> implements IPDCustomerCoverPageInfo {

	/**
	 * The order is the key, the name, the seven address columns, the user and the timestamp; the
	 * insert, bindValues and readDataIntoObject all rely on it.
	 */
	private static final String FIELDS = "CUSTOMER_ID,NAME,STREET,STREET2,HOUSENR,HOUSENREXT,ZIPCODE,CITY,STATE,SYSTEMUSER_ID,TIMESTAMP";

	public PDCustomerCoverPageInfo() {
		// Eleven placeholders, one for each column of FIELDS.
		CREATE = "insert into CUSTOMERCOVERPAGEINFO (" + FIELDS + ") values (" + getParams(11) + ")";
		STORE = "update CUSTOMERCOVERPAGEINFO set NAME = ?, STREET = ?, STREET2 = ?, HOUSENR = ?, HOUSENREXT = ?, ZIPCODE = ?, CITY = ?, STATE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where CUSTOMER_ID = ?";
		REMOVE = "delete from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERCOVERPAGEINFO where CUSTOMER_ID = ? for update";
	}

	/** The ID is the customer's and is not generated. */
	@Override
	public long create(PreparedStatement stmt, CustomerCoverPageInfo o, long sysUserID) throws Exception {
		// The object's ID must already be its customer's ID, because it is written as the key as
		// it stands.
		stmt.setLong(1, o.getID());
		bindValues(stmt, 2, o, sysUserID);
		stmt.execute();
		o.setDBFlag(' ');
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, CustomerCoverPageInfo o, long sysUserID) throws Exception {
		// bindValues binds positions 1 to 10 and returns 11, the position of CUSTOMER_ID in the
		// where clause.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		if (stmt.executeUpdate() == 0) {
			// No updated row means this customer has no cover page row; that is reported as
			// NO_DATA_FOUND.
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds name, address, user and timestamp from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, CustomerCoverPageInfo o, long sysUserID) throws SQLException {
		// Without an address, the values of a new Address are bound, so every address column is
		// still set.
		Address a = o.getAddress() == null ? new Address() : o.getAddress();
		stmt.setString(idx++, o.getName());
		stmt.setString(idx++, a.getStreet());
		stmt.setString(idx++, a.getStreet2());
		// The house number is numeric; a NULL house number is read back as 0.
		stmt.setLong(idx++, a.getHouseNr());
		stmt.setString(idx++, a.getHouseNrExt());
		stmt.setString(idx++, a.getZipCode());
		stmt.setString(idx++, a.getCity());
		stmt.setString(idx++, a.getState());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CustomerCoverPageInfo o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is reported as NO_DATA_FOUND; only the result set is closed here.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, CustomerCoverPageInfo o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setName(rs.getString(idx++));
		// A new Address is always built, so a row with empty address columns still gives an
		// address object, not null.
		Address a = new Address();
		a.setStreet(rs.getString(idx++));
		a.setStreet2(rs.getString(idx++));
		a.setHouseNr(rs.getLong(idx++));
		a.setHouseNrExt(rs.getString(idx++));
		a.setZipCode(rs.getString(idx++));
		a.setCity(rs.getString(idx++));
		a.setState(rs.getString(idx++));
		o.setAddress(a);
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CustomerCoverPageInfo o, int idx, boolean loadAll) throws SQLException {
		// The loadAll flag changes nothing, since the row has no details to load.
		return readDataIntoObject(rs, o, idx);
	}

	@Override
	public ArrayList<CustomerCoverPageInfo> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// The where clause is built before the try, so an exception from getSQLWhere goes straight
		// to the caller instead of to ExceptionHandlerServer.handle.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<CustomerCoverPageInfo> al = new ArrayList<CustomerCoverPageInfo>();
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CUSTOMERCOVERPAGEINFO"
					+ (sqlWhere == null ? "" : " where " + sqlWhere) + " order by CUSTOMER_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				CustomerCoverPageInfo o = new CustomerCoverPageInfo();
				readDataIntoObject(rs, o, 1);
				al.add(o);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
