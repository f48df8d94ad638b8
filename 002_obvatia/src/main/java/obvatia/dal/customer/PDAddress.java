/*
 * Maps Address objects to rows of the ADDRESS table and back. The constructor fills the inherited
 * SQL strings, and readDataIntoObject turns one result row into an Address for both loadInfo and
 * getCollection. The create and store methods share createOrStore, which binds the fields in the
 * column order those strings fix. Every write stamps the row and the object with the given user ID
 * and the current time.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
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
 * Persistence of the addresses (table ADDRESS): visit, invoice and mail addresses of customers and
 * delivery addresses of delivery points.
 */
@Repository
public class PDAddress extends PersistenceDelegate<Address> implements IPDAddress {

	public PDAddress() {
		TABLENAME = "ADDRESS";
		// Column order here is the contract for readDataIntoObject, the insert and createOrStore:
		// all three walk these 13 columns in this order.
		TABLE_FIELDS = "ADDRESS_ID,STREET,ZIPCODE,CITY,STATE,COUNTY,STREET2,HOUSENUMBER,HOUSENUMBEREXT,SYSTEMUSER_ID,TIMESTAMP,LATITUDE,LONGITUDE";
		LOAD = "select " + TABLE_FIELDS + " from ADDRESS where ADDRESS_ID = ? ";
		CREATE = "insert into ADDRESS (" + TABLE_FIELDS + ") values (" + getParams(13) + ")";
		// The update binds the 12 data columns first and the key last, so store binds ADDRESS_ID
		// as parameter 13.
		STORE = "update ADDRESS set STREET = ?, ZIPCODE = ?, CITY = ?, STATE = ?, COUNTY = ?, STREET2 = ?, HOUSENUMBER = ?, "
				+ "HOUSENUMBEREXT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, LATITUDE = ?, LONGITUDE = ? where ADDRESS_ID = ? ";
		REMOVE = "delete from ADDRESS where ADDRESS_ID = ? ";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from ADDRESS where ADDRESS_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, Address address, int idx) throws SQLException {
		address.setID(rs.getLong(idx++));
		address.setStreet(rs.getString(idx++));
		address.setZipCode(rs.getString(idx++));
		address.setCity(rs.getString(idx++));
		address.setState(rs.getString(idx++));
		address.setCounty(rs.getString(idx++));
		address.setStreet2(rs.getString(idx++));
		address.setHouseNr(rs.getLong(idx++));
		address.setHouseNrExt(rs.getString(idx++));
		address.setSystemUserID(rs.getLong(idx++));
		address.setTimestamp(rs.getTimestamp(idx++));
		address.setLatitude(rs.getString(idx++));
		address.setLongitude(rs.getString(idx++));
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Address address) throws Exception {
		ResultSet rs = null;
		try {
			// Binds the object's own ID as parameter 1. Only the first row found is read, and no
			// row raises an SQLException whose vendor code is NO_DATA_FOUND.
			stmt.setLong(1, address.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, address, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<Address> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Null means the criteria gave no condition; every address is then selected with no where
		// clause and nothing bound.
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from ADDRESS "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by ADDRESS.ZIPCODE, ADDRESS.STREET");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<Address> addresses = new ArrayList<Address>();
			while (rs.next()) {
				Address address = new Address();
				readDataIntoObject(rs, address, 1);
				addresses.add(address);
			}
			return addresses;
		} catch (Exception e) {
			// When the handler returns instead of throwing, the caller gets null rather than an
			// empty list.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Binds in two layouts. On create the new ID takes parameter 1 and is not repeated; on store
	 * the street takes parameter 1 and the ID is bound last as 13. The object gets its new ID
	 * before the statement runs, but user and timestamp only after it succeeds.
	 */
	private long createOrStore(PreparedStatement stmt, Address address, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = address.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "ADDRESS");
			address.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, address.getStreet());
		stmt.setString(index++, address.getZipCode());
		stmt.setString(index++, address.getCity());
		stmt.setString(index++, address.getState());
		stmt.setString(index++, address.getCounty());
		stmt.setString(index++, address.getStreet2());
		stmt.setLong(index++, address.getHouseNr());
		if (address.getHouseNrExt() == null)
			stmt.setNull(index++, Types.VARCHAR);
		else
			stmt.setString(index++, address.getHouseNrExt().toString());
		stmt.setLong(index++, sysUserID);
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		stmt.setString(index++, address.getLatitude());
		stmt.setString(index++, address.getLongitude());
		if (!createOperation)
			stmt.setLong(index++, address.getID());
		int rows = stmt.executeUpdate();
		// An update touching no row means the address is gone, and it is reported the same way as
		// a failed load.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		address.setSystemUserID(sysUserID);
		address.setTimestamp(timestamp);
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, Address address, long sysUserID) throws Exception {
		return createOrStore(stmt, address, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, Address address, long sysUserID) throws Exception {
		createOrStore(stmt, address, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Names are matched exactly and case-sensitively. A property without a branch, such as
		// houseNr, throws IllegalArgumentException, and a null property throws
		// NullPointerException.
		if (property.equals("ID"))
			return "ADDRESS.ADDRESS_ID";
		if (property.equals("street"))
			return "ADDRESS.STREET";
		if (property.equals("zipCode"))
			return "ADDRESS.ZIPCODE";
		if (property.equals("city"))
			return "ADDRESS.CITY";
		if (property.equals("state"))
			return "ADDRESS.STATE";
		if (property.equals("county"))
			return "ADDRESS.COUNTY";
		throw new IllegalArgumentException("Wrong property : " + property);
	}
}
