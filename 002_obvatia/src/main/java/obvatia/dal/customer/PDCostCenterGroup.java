/*
 * Maps cost center groups between COSTCENTERGROUP rows and CostCenterGroup objects for the generic
 * PersistenceDelegate, which runs the SQL set up in the constructor and calls loadInfo, create and
 * store with prepared statements. Reads go through readDataIntoObject, which turns each nullable
 * foreign key into an ID-only customer, invoice address or contact person, or into null. Creates
 * and updates share createOrStore, which binds parameters in the column order of CREATE or STORE.
 * The group's invoice address is saved before either, so the ID the group names exists. Lists come
 * from selection criteria or from one customer's ID, ordered by code.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.CostCenterGroup;
import obvatia.bl.customer.Customer;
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
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the cost center groups of a customer (table COSTCENTERGROUP).
 */
@Repository
public class PDCostCenterGroup extends PersistenceDelegate<CostCenterGroup> implements IPDCostCenterGroup {

	public PDCostCenterGroup() {
		TABLENAME = "COSTCENTERGROUP";
		// This column order is the order readDataIntoObject reads and createOrStore binds for
		// CREATE, so all three have to change together.
		TABLE_FIELDS = "COSTCENTERGROUP_ID,CODE,DESCRIPTION,CUSTOMER_ID,INVOICEADDRESS_ID,CONTACTPERSON_ID,SYSTEMUSER_ID,TIMESTAMP";
		LOAD = "select " + TABLE_FIELDS + " from COSTCENTERGROUP where COSTCENTERGROUP_ID = ? ";
		CREATE = "insert into COSTCENTERGROUP (" + TABLE_FIELDS + ") values (" + getParams(8) + ")";
		// STORE sets the same columns as CREATE except the ID, which moves to the last parameter,
		// in the where clause.
		STORE = "update COSTCENTERGROUP set CODE = ?, DESCRIPTION = ?, CUSTOMER_ID = ?, INVOICEADDRESS_ID = ?, CONTACTPERSON_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where COSTCENTERGROUP_ID = ? ";
		REMOVE = "delete from COSTCENTERGROUP where COSTCENTERGROUP_ID = ? ";
		// Locks the group's row for the transaction and reads who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from COSTCENTERGROUP where COSTCENTERGROUP_ID = ? for update";
	}

	@Override
	public int readDataIntoObject(ResultSet rs, CostCenterGroup group, int idx) throws SQLException {
		group.setID(rs.getLong(idx++));
		group.setCode(rs.getString(idx++));
		group.setDescription(rs.getString(idx++));
		// getLong returns 0 for SQL NULL, so wasNull right after the read tells an empty key from
		// an ID: a NULL CUSTOMER_ID gives a null customer, not Customer(0).
		long customerID = rs.getLong(idx++);
		group.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		long invoiceAddressID = rs.getLong(idx++);
		group.setInvoiceAddress(rs.wasNull() ? null : new Address(invoiceAddressID));
		long contactPersonID = rs.getLong(idx++);
		group.setContactPerson(rs.wasNull() ? null : new ContactPerson(contactPersonID));
		group.setSystemUserID(rs.getLong(idx++));
		group.setTimestamp(rs.getTimestamp(idx++));
		// Returns the index after the last column (1 in gives 9 out), so a caller can go on
		// reading further columns of a wider row.
		return idx;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, CostCenterGroup group) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, group.getID());
			rs = stmt.executeQuery();
			// An ID without a row raises an SQLException whose vendor code is NO_DATA_FOUND.
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, group, 1);
		} finally {
			DbUtils.close(rs);
		}
	}

	@Override
	public ArrayList<CostCenterGroup> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		String sqlWhere = getSQLWhere(sc);
		PreparedStatement stmt = null;
		try {
			// The where clause is added only when the criteria give one, and only then are its
			// placeholders bound.
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS + " from COSTCENTERGROUP "
					+ (sqlWhere != null ? "where " + sqlWhere : "") + " order by COSTCENTERGROUP.CODE");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Should the handler return instead of throwing, the caller gets null, not an empty
			// list.
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}

	private ArrayList<CostCenterGroup> readList(PreparedStatement stmt) throws Exception {
		ResultSet rs = null;
		try {
			rs = stmt.executeQuery();
			ArrayList<CostCenterGroup> list = new ArrayList<CostCenterGroup>();
			while (rs.next()) {
				CostCenterGroup group = new CostCenterGroup();
				readDataIntoObject(rs, group, 1);
				list.add(group);
			}
			return list;
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * On create a new ID comes from getTableNextID and is bound first, as in CREATE; on store it
	 * is bound last, for STORE's where clause. Create binds ID 1, code 2 through timestamp 8;
	 * store binds code 1 through timestamp 7 and the ID 8.
	 */
	private long createOrStore(PreparedStatement stmt, CostCenterGroup group, long sysUserID, boolean createOperation) throws Exception {
		int index = 1;
		long id = group.getID();
		if (createOperation) {
			id = getTableNextID(Transaction.getConnection(), "COSTCENTERGROUP");
			group.setID(id);
			stmt.setLong(index++, id);
		}
		stmt.setString(index++, group.getCode());
		stmt.setString(index++, group.getDescription());
		// A missing reference is written as a NUMERIC NULL, the counterpart of the wasNull checks
		// when reading.
		if (group.getCustomer() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, group.getCustomer().getID());
		if (group.getInvoiceAddress() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, group.getInvoiceAddress().getID());
		if (group.getContactPerson() == null)
			stmt.setNull(index++, Types.NUMERIC);
		else
			stmt.setLong(index++, group.getContactPerson().getID());
		stmt.setLong(index++, sysUserID);
		// The same timestamp goes to the row and to the object, so after the call the object
		// carries the row's user and time.
		Timestamp timestamp = new Timestamp(System.currentTimeMillis());
		stmt.setTimestamp(index++, timestamp);
		if (!createOperation)
			stmt.setLong(index++, id);
		int rows = stmt.executeUpdate();
		// Only an update is checked: touching no row means the group no longer exists.
		if (!createOperation && rows == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		group.setSystemUserID(sysUserID);
		group.setTimestamp(timestamp);
		return id;
	}

	/** the group's own invoice address is stored first, so that the group names it: a new one (no ID yet) is created, a stored one stored */
	@Override
	protected void actionsBeforeCreatePO(CostCenterGroup group) throws ServerArchipelException {
		genericCreateOrStoreInfo(group.getInvoiceAddress());
	}

	@Override
	protected void actionsBeforeStorePO(CostCenterGroup group) throws ServerArchipelException {
		// Stored groups save their invoice address first as well, as new ones do.
		genericCreateOrStoreInfo(group.getInvoiceAddress());
	}

	/** the invoice address, which the form shows */
	@Override
	public void loadDetails(CostCenterGroup group) throws ServerArchipelException {
		// A group without an invoice address loads nothing more.
		if (group.getInvoiceAddress() != null)
			genericLoadInfo(group.getInvoiceAddress());
	}

	@Override
	public long create(PreparedStatement stmt, CostCenterGroup group, long sysUserID) throws Exception {
		return createOrStore(stmt, group, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, CostCenterGroup group, long sysUserID) throws Exception {
		createOrStore(stmt, group, sysUserID, false);
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// Only these four properties can be used in selection criteria; any other throws
		// IllegalArgumentException.
		if (property.equals("ID"))
			return "COSTCENTERGROUP.COSTCENTERGROUP_ID";
		if (property.equals("code"))
			return "COSTCENTERGROUP.CODE";
		if (property.equals("description"))
			return "COSTCENTERGROUP.DESCRIPTION";
		if (property.equals("customer"))
			return "COSTCENTERGROUP.CUSTOMER_ID";
		throw new IllegalArgumentException("Wrong property : " + property);
	}

	/** @return the cost center groups of the customer, ordered by code */
	@Override
	public List<CostCenterGroup> getInfoCollection(long customerID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + TABLE_FIELDS
					+ " from COSTCENTERGROUP where CUSTOMER_ID = ? order by COSTCENTERGROUP.CODE");
			// The customer's ID is bound, not written into the SQL, and the rows are read as
			// getCollection reads them.
			stmt.setLong(1, customerID);
			return readList(stmt);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}
}
