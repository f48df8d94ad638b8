/*
 * Maps MASTERAGREEMENT rows to MasterAgreement objects. bindValues is the single writer, shared by
 * create and store, and readDataIntoObject is the single reader; both follow the column order of
 * FIELDS. store reads the value columns before and after its update and writes one
 * MASTERAGREEMENTHISTORY row for each column that changed. The hooks that run before create and
 * store save the address first, so its ID is known when bindValues binds ADDRESS_ID. The
 * after-store hook can pass a new scheduled end date on to the contracts, and loadDetails fills in
 * the address, the customer's number and name, and the contracts.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.MasterAgreement;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.contract.IPDContract;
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
 * Delegate of MasterAgreement (MASTERAGREEMENT).
 */
@Repository
public class PDMasterAgreement extends PersistenceDelegate<MasterAgreement> implements IPDMasterAgreement {

	/**
	 * FIELDS fixes the order for create, which binds the ID and then bindValues, and for
	 * readDataIntoObject; its 21 columns match getParams(21).
	 */
	private static final String FIELDS = "MASTERAGREEMENT_ID,CODE,DESCRIPTION,ADDRESS_ID,AUTEXTENSIONPERIOD,COUNTRY_ID,CUSTOMERLINK_ID,EMAIL,OWNER,PHONENUMBER,USERGROUP_ID,RENEGOTIATIONDATE,SIGNDATE,STARTDATE,TERMINATIONDATE,DURATION,TERMOFNOTICE,SCHEDULEDENDDATE,REMARK,SYSTEMUSER_ID,TIMESTAMP";

	/** the columns whose changes the history keeps: all but the ID, the user and the timestamp */
	private static final String[] VALUE_COLUMNS = FIELDS.substring(FIELDS.indexOf(',') + 1, FIELDS.indexOf(",SYSTEMUSER_ID")).split(",");
	/**
	 * VALUE_COLUMNS runs from CODE to REMARK, 18 columns, and SELECT_VALUES reads them in that
	 * order, so element i of a fetched row belongs to VALUE_COLUMNS[i]; a column added to FIELDS
	 * before SYSTEMUSER_ID is tracked in the history without further change.
	 */
	private static final String SELECT_VALUES = "select " + String.join(",", VALUE_COLUMNS) + " from MASTERAGREEMENT where MASTERAGREEMENT_ID = ?";

	/**
	 * The set list of STORE is in bindValues order, with the ID as its 21st placeholder.
	 */
	public PDMasterAgreement() {
		CREATE = "insert into MASTERAGREEMENT (" + FIELDS + ") values (" + getParams(21) + ")";
		STORE = "update MASTERAGREEMENT set CODE = ?, DESCRIPTION = ?, ADDRESS_ID = ?, AUTEXTENSIONPERIOD = ?, COUNTRY_ID = ?, CUSTOMERLINK_ID = ?, EMAIL = ?, OWNER = ?, PHONENUMBER = ?, USERGROUP_ID = ?, RENEGOTIATIONDATE = ?, SIGNDATE = ?, STARTDATE = ?, TERMINATIONDATE = ?, DURATION = ?, TERMOFNOTICE = ?, SCHEDULEDENDDATE = ?, REMARK = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where MASTERAGREEMENT_ID = ?";
		REMOVE = "delete from MASTERAGREEMENT where MASTERAGREEMENT_ID = ?";
		TABLENAME = "MASTERAGREEMENT";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from MASTERAGREEMENT where MASTERAGREEMENT_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from MASTERAGREEMENT where MASTERAGREEMENT_ID = ? for update";
	}

	@Override
	public long create(PreparedStatement stmt, MasterAgreement o, long sysUserID) throws Exception {
		// The ID goes to placeholder 1 and bindValues fills 2 to 21: 18 values, then the user and
		// the timestamp.
		long id = getTableNextID(Transaction.getConnection(), "MASTERAGREEMENT");
		o.setID(id);
		stmt.setLong(1, id);
		int idx = 2;
		bindValues(stmt, idx, o, sysUserID);
		// The row count of the insert is not checked.
		stmt.execute();
		return id;
	}

	/** stores the agreement and keeps a history row (MASTERAGREEMENTHISTORY) per column whose value the store changed */
	@Override
	public void store(PreparedStatement stmt, MasterAgreement o, long sysUserID) throws Exception {
		// before is read ahead of the update, so it holds the stored values; after is read back
		// from the database instead of taken from the object, so both sides are compared in the
		// form the database returns.
		Object[] before = SqlHelper.row(SELECT_VALUES, o.getID());
		int idx = bindValues(stmt, 1, o, sysUserID);
		// idx is 21 after bindValues, the placeholder of the where clause.
		stmt.setLong(idx, o.getID());
		// Zero updated rows means no agreement with this ID exists, so no history is written.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		Object[] after = SqlHelper.row(SELECT_VALUES, o.getID());
		for (int i = 0; i < VALUE_COLUMNS.length; i++) {
			// Values are compared as strings, and a null stays null. For example, DURATION going
			// from 12 to 24 gives a history row with FIELD DURATION, OLDVALUE "12" and NEWVALUE
			// "24", and a remark set for the first time gives OLDVALUE null.
			String oldValue = before[i] == null ? null : before[i].toString(), newValue = after[i] == null ? null : after[i].toString();
			if (!java.util.Objects.equals(oldValue, newValue))
				SqlHelper.execute("insert into MASTERAGREEMENTHISTORY (MASTERAGREEMENTHISTORY_ID, MASTERAGREEMENT_ID, FIELD, OLDVALUE, NEWVALUE, SYSTEMUSER_ID, "
						+ "TIMESTAMP) values (SEQ_MASTERAGREEMENTHISTORY.NEXTVAL, ?, ?, ?, ?, ?, ?)", o.getID(), VALUE_COLUMNS[i], oldValue, newValue, sysUserID,
						new java.sql.Timestamp(System.currentTimeMillis()));
		}
	}

	/** binds the value columns, then the user and the timestamp, from idx on; @return the next index */
	private int bindValues(PreparedStatement stmt, int idx, MasterAgreement o, long sysUserID) throws SQLException {
		// The order here must stay equal to the set list of STORE and to FIELDS after the ID.
		stmt.setString(idx++, o.getCode());
		stmt.setString(idx++, o.getDescription());
		// A missing address, country, customer link or user group is bound as NULL;
		// readDataIntoObject turns NULL back into null through wasNull.
		if (o.getAddress() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getAddress().getID());
		}
		// The int fields are primitives, so they are always bound as numbers and never as NULL.
		stmt.setInt(idx++, o.getAutExtensionPeriod());
		if (o.getCountry() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCountry().getID());
		}
		if (o.getCustomerLink() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getCustomerLink().getID());
		}
		stmt.setString(idx++, o.getEmail());
		stmt.setString(idx++, o.getOwner());
		stmt.setString(idx++, o.getPhoneNumber());
		if (o.getUserGroup() == null) {
			stmt.setNull(idx++, Types.NUMERIC);
		} else {
			stmt.setLong(idx++, o.getUserGroup().getID());
		}
		// Dates are bound as timestamps with their time of day, and a null date becomes NULL.
		stmt.setTimestamp(idx++, o.getRenegotiationDate() == null ? null : new java.sql.Timestamp(o.getRenegotiationDate().getTime()));
		stmt.setTimestamp(idx++, o.getSignDate() == null ? null : new java.sql.Timestamp(o.getSignDate().getTime()));
		stmt.setTimestamp(idx++, o.getStartDate() == null ? null : new java.sql.Timestamp(o.getStartDate().getTime()));
		stmt.setTimestamp(idx++, o.getTerminationDate() == null ? null : new java.sql.Timestamp(o.getTerminationDate().getTime()));
		stmt.setInt(idx++, o.getDuration());
		stmt.setInt(idx++, o.getTermOfNotice());
		// This value goes into SCHEDULEDENDDATE, the 17th value column.
		stmt.setTimestamp(idx++, o.getScheduledDate() == null ? null : new java.sql.Timestamp(o.getScheduledDate().getTime()));
		// The remark is held as a character buffer and bound as its text.
		stmt.setString(idx++, o.getRemark() == null ? null : o.getRemark().toString());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		return idx;
	}

	/** the owner's address is stored in ADDRESS before the agreement that names it */
	@Override
	protected void actionsBeforeCreatePO(MasterAgreement o) throws ServerArchipelException {
		// genericCreate returns the new address ID, which is set on the address so bindValues can
		// bind it as ADDRESS_ID.
		if (o.getAddress() != null)
			o.getAddress().setID(genericCreate(o.getAddress()));
	}

	/** the form sends a new address on each save: it takes the place of the one the agreement has */
	@Override
	protected void actionsBeforeStorePO(MasterAgreement o) throws ServerArchipelException {
		// An address that already has an ID is updated in place, and an agreement without an
		// address needs nothing.
		if (o.getAddress() == null || o.getAddress().getID() > 0) {
			if (o.getAddress() != null)
				genericStoreInfo(o.getAddress());
			return;
		}
		// For an address without an ID, the row the agreement already points to is reused, so
		// repeated saves do not pile up new ADDRESS rows; only an agreement with no address yet
		// gets a new one.
		Object addressID = SqlHelper.value("select ADDRESS_ID from MASTERAGREEMENT where MASTERAGREEMENT_ID = ?", o.getID());
		if (addressID == null) {
			actionsBeforeCreatePO(o);
		} else {
			// The column value is read as a Number, since the JDBC class of a numeric column can
			// vary.
			o.getAddress().setID(((Number) addressID).longValue());
			genericStoreInfo(o.getAddress());
		}
	}

	/** the contracts on the old scheduled end date follow the new one when the user chose so */
	@Override
	protected void actionsAfterStorePO(MasterAgreement o) throws ServerArchipelException {
		if (o.isShouldUpdateContracts())
			getPD(IPDContract.class).updateContractsWithNewScheduledEndDate(o.getID(), toSQLDate(o.getOldScheduledEndDate()), o.getScheduledDate());
	}

	/**
	 * Converts through the milliseconds; null stays null.
	 */
	private static java.sql.Date toSQLDate(java.util.Date date) {
		return date == null ? null : new java.sql.Date(date.getTime());
	}

	/** the details the form shows: the owner's address, the linked customer's number and name, and the contracts of the agreement */
	@Override
	public void loadDetails(MasterAgreement o) throws ServerArchipelException {
		if (o.getAddress() != null)
			genericLoad(o.getAddress(), true);
		if (o.getCustomerLink() != null) {
			// The customer is looked up by the link's ID; if no row comes back, the link keeps its
			// ID alone.
			Object[] customer = SqlHelper.row("select CUSTOMERNUMBER, NAME from CUSTOMER where CUSTOMER_ID = ?", o.getCustomerLink().getID());
			if (customer != null)
				o.setCustomerLink(new CustomerLink(o.getCustomerLink().getID(), ((Number) customer[0]).longValue(), (String) customer[1]));
		}
		// The contracts are those whose masteragreement_id equals this agreement's ID.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addEqualCondition("masteragreement_id", o.getID());
		o.setContracts(getPD(IPDContract.class).getCollectionForMasterAgreement(sc));
	}

	@Override
	public void loadInfo(PreparedStatement stmt, MasterAgreement o) throws Exception {
		ResultSet rs = null;
		try {
			// The statement is expected to come from LOAD; a missing row raises NO_DATA_FOUND.
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			readDataIntoObject(rs, o, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	/** reads the columns of FIELDS from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, MasterAgreement o, int idx) throws SQLException {
		// Referenced objects are created holding only their IDs; loadDetails fills in their
		// contents.
		o.setID(rs.getLong(idx++));
		o.setCode(rs.getString(idx++));
		o.setDescription(rs.getString(idx++));
		// wasNull must be checked right after each getLong, because getLong returns 0 for NULL.
		long addressID = rs.getLong(idx++);
		o.setAddress(rs.wasNull() ? null : new Address(addressID));
		o.setAutExtensionPeriod(rs.getInt(idx++));
		long countryID = rs.getLong(idx++);
		o.setCountry(rs.wasNull() ? null : new Country(countryID));
		long customerLinkID = rs.getLong(idx++);
		o.setCustomerLink(rs.wasNull() ? null : new CustomerLink(customerLinkID));
		o.setEmail(rs.getString(idx++));
		o.setOwner(rs.getString(idx++));
		o.setPhoneNumber(rs.getString(idx++));
		long userGroupID = rs.getLong(idx++);
		o.setUserGroup(rs.wasNull() ? null : new UserGroup(userGroupID));
		o.setRenegotiationDate(rs.getTimestamp(idx++));
		o.setSignDate(rs.getTimestamp(idx++));
		o.setStartDate(rs.getTimestamp(idx++));
		o.setTerminationDate(rs.getTimestamp(idx++));
		o.setDuration(rs.getInt(idx++));
		o.setTermOfNotice(rs.getInt(idx++));
		o.setScheduledEndDate(rs.getTimestamp(idx++));
		String remark = rs.getString(idx++);
		// The remark text is wrapped in a StringBuffer, and NULL stays null.
		o.setRemark(remark == null ? null : new StringBuffer(remark));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	@Override
	public ArrayList<MasterAgreement> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<MasterAgreement> result = new ArrayList<MasterAgreement>();
		try {
			// A null where clause means the criteria set no condition, and every agreement is
			// returned.
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from MASTERAGREEMENT"
					+ (sqlWhere != null ? " where " + sqlWhere : "") + " order by MASTERAGREEMENT_ID");
			if (sqlWhere != null) {
				// Values are bound only when there is a where clause, because without one the
				// statement has no placeholders.
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The 0 passed to the constructor is replaced by the ID that readDataIntoObject
				// reads.
				MasterAgreement o = new MasterAgreement(0);
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The listed agreements come without details; loadDetails is not called here.
		return result;
	}

	/** the selection criteria name columns by their own names; the search dialog's customer by CUSTOMER_LINK_ID */
	@Override
	public String getDBColumnByProperty(String property) {
		// Every other property is used as the column name unchanged, for example CODE; the test
		// ignores case, so customer_link_id maps too.
		return property.equalsIgnoreCase("CUSTOMER_LINK_ID") ? "MASTERAGREEMENT.CUSTOMERLINK_ID" : property;
	}
}
