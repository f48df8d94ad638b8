/*
 * Persists a client's contact persons in CLIENTCONTACTPERSON as children of that client, whose ID
 * goes into client_id. The constructor passes the create, store and remove statements to
 * PDPOChild. create takes a new ID from getTableNextID and binds the parent ID second, and bind
 * writes the next twelve columns for both create and store. Before a contact is created or stored
 * its address goes through genericCreateOrStoreInfo. Lists read through select run loadDetails for
 * each contact, while getCollection reads rows without it.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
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
 * The contact persons of a client, stored with the client.
 */
@Repository
public class PDClientContactPerson extends PDPOChild<ClientContactPerson> implements IPDClientContactPerson {
	/**
	 * Column order used by CREATE, LOAD and readDataIntoObject; getParams(14) must match its
	 * count.
	 */
	private static final String FIELDS = "clientcontactperson_id,client_id,cpnumber,name,phone,mobilephone,fax,email,address_id,contacttype,invoicecontactperson,sendinvoiceby,systemuser_id,timestamp";

	public PDClientContactPerson() {
		// Fourteen placeholders: ID, client ID, then the twelve columns written by bind. The
		// update leaves client_id out and binds the key last.
		super("insert into CLIENTCONTACTPERSON (" + FIELDS + ") values (" + getParams(14) + ")",
				"update CLIENTCONTACTPERSON set cpnumber = ?, name = ?, phone = ?, mobilephone = ?, fax = ?, email = ?, address_id = ?, contacttype = ?, invoicecontactperson = ?, sendinvoiceby = ?, systemuser_id = ?, timestamp = ? where clientcontactperson_id = ?",
				"delete from CLIENTCONTACTPERSON where clientcontactperson_id = ?");
		TABLENAME = "CLIENTCONTACTPERSON";
		TABLE_FIELDS = FIELDS;
		LOAD = "select " + FIELDS + " from CLIENTCONTACTPERSON where clientcontactperson_id = ?";
	}

	/** binds the columns after the ID, the user and the time of the change; returns the next index */
	private int bind(PreparedStatement stmt, int idx, ClientContactPerson obj, long sysUserID) throws SQLException {
		stmt.setLong(idx++, obj.getNumber());
		stmt.setString(idx++, obj.getName());
		stmt.setString(idx++, obj.getPhone());
		stmt.setString(idx++, obj.getMobilePhone());
		stmt.setString(idx++, obj.getFax());
		stmt.setString(idx++, obj.getEmail());
		// A contact without an address is stored with SQL NULL; readDataIntoObject reads that back
		// as null.
		if (obj.getAddress() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, obj.getAddress().getID());
		stmt.setByte(idx++, obj.getContactType());
		// The invoice-contact flag is stored as 'Y' or 'N'; getContactPersonForType searches for
		// 'Y'.
		stmt.setString(idx++, obj.isInvoiceContactPerson() ? "Y" : "N");
		stmt.setInt(idx++, obj.getSendInvoiceBy());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new Timestamp(System.currentTimeMillis()));
		return idx;
	}

	@Override
	public int readDataIntoObject(ResultSet rs, ClientContactPerson obj, int idx) throws SQLException {
		obj.setID(rs.getLong(idx++));
		// The client ID is kept on the object, and getParentID returns it.
		obj.setClientID(rs.getLong(idx++));
		obj.setNumber(rs.getLong(idx++));
		obj.setName(rs.getString(idx++));
		obj.setPhone(rs.getString(idx++));
		obj.setMobilePhone(rs.getString(idx++));
		obj.setFax(rs.getString(idx++));
		obj.setEmail(rs.getString(idx++));
		long addressID = rs.getLong(idx++);
		// getLong gives 0 for NULL, so wasNull right after it decides between no address and an
		// Address built from the ID alone.
		obj.setAddress(rs.wasNull() ? null : new Address(addressID));
		obj.setContactType(rs.getByte(idx++));
		obj.setInvoiceContactPerson("Y".equals(rs.getString(idx++)));
		obj.setSendInvoiceBy(rs.getInt(idx++));
		obj.setSystemUserID(rs.getLong(idx++));
		obj.setTimestamp(rs.getTimestamp(idx++));
		return idx;
	}

	/** the invoice contact's address is stored first, so that the contact names it: a new one (no ID yet) is created, a stored one stored */
	@Override
	protected void actionsBeforeCreate(ClientContactPerson obj) throws ServerArchipelException {
		genericCreateOrStoreInfo(obj.getAddress());
	}

	@Override
	protected void actionsBeforeStore(ClientContactPerson obj) throws ServerArchipelException {
		genericCreateOrStoreInfo(obj.getAddress());
	}

	/** the address, which the contact's form shows */
	@Override
	public void loadDetails(ClientContactPerson obj) throws ServerArchipelException {
		// select calls this for every row, so loadAll and getContactPersonForType return contacts
		// with loadInfoOf already applied to their addresses.
		loadInfoOf(obj.getAddress());
	}

	@Override
	protected long create(PreparedStatement stmt, long parentID, ClientContactPerson obj, long sysUserID) throws Exception {
		// The new ID is only returned, not set on obj.
		long id = getTableNextID(Transaction.getConnection(), "CLIENTCONTACTPERSON");
		stmt.setLong(1, id);
		// parentID fills client_id; the object's own client ID is not used for the insert.
		stmt.setLong(2, parentID);
		bind(stmt, 3, obj, sysUserID);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long parentID, ClientContactPerson obj, long sysUserID) throws Exception {
		int idx = bind(stmt, 1, obj, sysUserID);
		// The key is bound last, at 13; parentID is not used, and STORE has no client_id column,
		// so store never changes a contact's client.
		stmt.setLong(idx, obj.getID());
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// po must be a ClientContactPerson, or the cast fails.
		return ((ClientContactPerson) po).getClientID();
	}

	@Override
	protected String getErrorMessage(PersistentObject po) {
		return "ClientContactPerson " + po.getID();
	}

	@Override
	public ArrayList<ClientContactPerson> loadAll(long parentID) throws ServerArchipelException {
		// Goes through select, so each contact's address is loaded as well.
		return select("select " + FIELDS + " from CLIENTCONTACTPERSON where client_id = ? order by clientcontactperson_id", parentID);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ClientContactPerson obj) throws Exception {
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
	public ArrayList<ClientContactPerson> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlWhere = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("select " + FIELDS + " from CLIENTCONTACTPERSON where 0 = 0"
					+ (sqlWhere != null ? " and " + sqlWhere : "") + " order by cpnumber");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			ArrayList<ClientContactPerson> result = new ArrayList<ClientContactPerson>();
			while (rs.next()) {
				ClientContactPerson obj = new ClientContactPerson();
				readDataIntoObject(rs, obj, 1);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// If the handler returns, the caller gets null instead of a list.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/** the objects of the rows of the statement, which selects FIELDS, with the parameters */
	private ArrayList<ClientContactPerson> select(String sqlStatement, Object... parameters) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sqlStatement);
			for (int i = 0; i < parameters.length; i++)
				stmt.setObject(i + 1, parameters[i]);
			rs = stmt.executeQuery();
			ArrayList<ClientContactPerson> result = new ArrayList<ClientContactPerson>();
			while (rs.next()) {
				ClientContactPerson obj = new ClientContactPerson();
				readDataIntoObject(rs, obj, 1);
				// loadDetails runs for each row while the result set is still open.
				loadDetails(obj);
				result.add(obj);
			}
			return result;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public String getDBColumnByProperty(String property) {
		if (property.equals("id"))
			return "CLIENTCONTACTPERSON_ID";
		if (property.equals("client"))
			return "CLIENT_ID";
		if (property.equals("number"))
			return "CPNUMBER";
		// Properties not mapped above pass through unchanged as column names.
		return property;
	}

	/** @return the highest contact person number of the client, 0 if it has none */
	@Override
	public long getMaxCPNumber(long clientID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// nvl turns the max of no rows into 0: numbers 1, 2 and 5 give 5, and a client without
			// contacts gives 0.
			stmt = Transaction.getConnection().prepareStatement("select nvl(max(cpnumber), 0) from CLIENTCONTACTPERSON where client_id = ?");
			stmt.setLong(1, clientID);
			rs = stmt.executeQuery();
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			// 0 is also returned when the handler returns after an error, the same value as for a
			// client without contacts.
			return 0;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * @param contactType the type of the contact person; a negative type asks for the contact
	 *            person who receives the invoices
	 * @return the first such contact person of the client, null if it has none
	 */
	@Override
	public ClientContactPerson getContactPersonForType(long clientID, int contactType) throws ServerArchipelException {
		// A type of -1, for instance, ignores contacttype and takes the invoice contact; 0 or more
		// matches that type. Both queries order by number, so the lowest-numbered match is
		// returned.
		ArrayList<ClientContactPerson> persons = contactType < 0
				? select("select " + FIELDS + " from CLIENTCONTACTPERSON where client_id = ? and invoicecontactperson = 'Y' order by cpnumber", clientID)
				: select("select " + FIELDS + " from CLIENTCONTACTPERSON where client_id = ? and contacttype = ? order by cpnumber", clientID, contactType);
		return persons == null || persons.isEmpty() ? null : persons.get(0);
	}
}
