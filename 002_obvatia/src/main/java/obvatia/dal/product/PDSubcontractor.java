/*
 * Maps Subcontractor objects to rows of SUBCONTRACTOR, using the SQL set up in the constructor and
 * the hooks PersistenceDelegate calls. create and store share bindValues, so the value columns are
 * always bound in one order. create puts the new ID at parameter 1 and the values after it. store
 * puts the values first and the ID last, for its where clause. readDataIntoObject reads the FIELDS
 * columns back in their listed order and serves both loadInfo and getCollection, while the address
 * is written before a create or store and loaded by loadDetails.
 */
package obvatia.dal.product;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.product.Subcontractor;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of Subcontractor (SUBCONTRACTOR).
 */
@Repository
public class PDSubcontractor extends PersistenceDelegate<Subcontractor> implements IPDSubcontractor {

	/**
	 * The column order here is the order of CREATE's placeholders and of readDataIntoObject's
	 * reads; a column added here must be added at the same place in bindValues, STORE and
	 * readDataIntoObject.
	 */
	private static final String FIELDS = "SUBCONTRACTOR_ID,DATEACTIVE,DATEINACTIVE,SUBCONTRACTORNUMBER,ADDRESS_ID,COUNTRY_ID,EMAIL,FAX,NAME,PHONE,WEBSITE,SYSTEMUSER_ID,TIMESTAMP";

	public PDSubcontractor() {
		// getParams(13) gives one placeholder per column of FIELDS: the ID and the twelve values
		// bindValues binds.
		CREATE = "insert into SUBCONTRACTOR (" + FIELDS + ") values (" + getParams(13) + ")";
		STORE = "update SUBCONTRACTOR set DATEACTIVE = ?, DATEINACTIVE = ?, SUBCONTRACTORNUMBER = ?, ADDRESS_ID = ?, COUNTRY_ID = ?, EMAIL = ?, FAX = ?, NAME = ?, PHONE = ?, WEBSITE = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SUBCONTRACTOR_ID = ?";
		REMOVE = "delete from SUBCONTRACTOR where SUBCONTRACTOR_ID = ?";
		TABLENAME = "SUBCONTRACTOR";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from SUBCONTRACTOR where SUBCONTRACTOR_ID = ?";
		// Locks the row for update and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from SUBCONTRACTOR where SUBCONTRACTOR_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, Subcontractor o, long sysUserID) throws Exception {
		// The ID comes from getTableNextID on the transaction's connection and is set on o before
		// the insert runs, so o carries it even if execute fails.
		long id = getTableNextID(Transaction.getConnection(), "SUBCONTRACTOR");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		// The values go to parameters 2 to 13; the index bindValues returns is not needed here.
		bindValues(stmt, idx, o, sysUserID);
		stmt.execute();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, Subcontractor o, long sysUserID) throws Exception {
		// bindValues fills parameters 1 to 12 and returns 13, the where-clause placeholder for the
		// ID.
		int idx = bindValues(stmt, 1, o, sysUserID);
		stmt.setLong(idx, o.getID());
		// No updated row means no row has this ID, and this is reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, Subcontractor o, long sysUserID) throws SQLException {
		// A null date is bound as SQL NULL; otherwise its milliseconds become a Timestamp, keeping
		// the time of day.
		stmt.setTimestamp(idx++, o.getDateActive() == null ? null : new java.sql.Timestamp(o.getDateActive().getTime()));
		stmt.setTimestamp(idx++, o.getDateInactive() == null ? null : new java.sql.Timestamp(o.getDateInactive().getTime()));
		stmt.setInt(idx++, o.getNumber());
		// Address and country are stored by ID only; without one, the column gets a NULL of type
		// NUMERIC.
		if (o.getAddress() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getAddress().getID());
		}
		if (o.getCountry() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCountry().getID());
		}
		stmt.setString(idx++, o.getEMail());
		stmt.setString(idx++, o.getFax());
		stmt.setString(idx++, o.getName());
		stmt.setString(idx++, o.getPhone());
		stmt.setString(idx++, o.getWebSite());
		stmt.setLong(idx++, sysUserID);
		// The timestamp is always the current time, not the object's own timestamp.
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the address is stored first, so that the subcontractor names it: a new one (no ID yet) is created, a stored one stored */
	@Override
	protected void actionsBeforeCreatePO(Subcontractor o) throws ServerArchipelException {
		genericCreateOrStoreInfo(o.getAddress());
	}

	/**
	 * Runs the same address step as before a create, so an edited address is stored along with the
	 * subcontractor.
	 */
	@Override
	protected void actionsBeforeStorePO(Subcontractor o) throws ServerArchipelException {
		genericCreateOrStoreInfo(o.getAddress());
	}

	/** the subcontractor's address, which its form shows */
	@Override
	public void loadDetails(Subcontractor o) throws ServerArchipelException {
		// Without an address (a NULL ADDRESS_ID) there is nothing to load.
		if (o.getAddress() != null)
			genericLoadInfo(o.getAddress());
	}

	@Override
	public void loadInfo(PreparedStatement stmt, Subcontractor o) throws Exception {
		// stmt comes from the caller and takes the ID as its only parameter; only the result set
		// is closed here, and the statement is left to the caller.
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// An ID with no row is reported as NO_DATA_FOUND rather than leaving o unchanged.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, Subcontractor o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setDateActive(rs.getTimestamp(idx++));
		o.setDateInactive(rs.getTimestamp(idx++));
		o.setNumber(rs.getInt(idx++));
		// getLong returns 0 for a NULL column, so wasNull tells a missing address from an ID of 0;
		// the new Address carries only the ID.
		long addressID = rs.getLong(idx++);
		o.setAddress(rs.wasNull() ? null : new Address(addressID));
		long countryID = rs.getLong(idx++);
		o.setCountry(rs.wasNull() ? null : new Country(countryID));
		o.setEMail(rs.getString(idx++));
		o.setFax(rs.getString(idx++));
		o.setName(rs.getString(idx++));
		o.setPhone(rs.getString(idx++));
		o.setWebSite(rs.getString(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<Subcontractor> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Subcontractor> result = new ArrayList<Subcontractor>();
		try {
			// "onlyactive" is no column: it keeps the rows active today
			SelectionCriteria.ConditionObject onlyActive = sc.getAndRemoveCondition("onlyactive");
			// onlyactive was removed first, so getSQLWhere and doBindVariables see only real
			// column conditions.
			String sqlWhere = getSQLWhere(sc);
			// The date condition has no placeholders, so binding is unaffected. For example, a row
			// with DATEACTIVE in the past and DATEINACTIVE null passes, while one with
			// DATEINACTIVE today or earlier does not.
			if (onlyActive != null && ((Boolean) onlyActive.value).booleanValue())
				sqlWhere = (sqlWhere != null ? sqlWhere + " and " : "") + "DATEACTIVE <= SYSDATE and (DATEINACTIVE is null or DATEINACTIVE > SYSDATE)";
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from SUBCONTRACTOR"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by SUBCONTRACTOR_ID");
			if (sqlWhere != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				Subcontractor o = new Subcontractor();
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			// If handle returns, the list holds the rows read before the failure.
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/** the selection criteria name columns by their own names */
	@Override
	public String getDBColumnByProperty(String property) {
		return property;
	}
}
