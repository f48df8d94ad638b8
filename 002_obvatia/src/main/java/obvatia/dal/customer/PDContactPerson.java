/*
 * Persists and queries contact persons in the CONTACTPERSON table, each owned by a customer or a
 * supplier through the nullable customer_id and supplier_id columns. The constructor hands insert,
 * update and delete SQL to the base class, and the create and store methods must bind parameters
 * in exactly that column order; load reads the same columns back through LOAD and marks the owner
 * type as 1 for customer or 2 for supplier. The other methods run their own SQL on the connection
 * from Transaction.getConnection and build partly filled ContactPerson objects or DTOs. They pass
 * exceptions to ExceptionHandlerServer.handle and close statements through DbUtils, leaving the
 * connection open.
 */
package obvatia.dal.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.ContactPersonFunction;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Supplier;
import obvatia.cache.CacheManager;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ra.ContactPersonDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Spring repository for ContactPerson; getParams, getTableNextID, genericLoad, genericLoadInfo,
 * getSession and getResourceBundle are called unqualified here and are not declared in this class,
 * so they are inherited.
 */
@Repository
public class PDContactPerson extends PDPOChild<ContactPerson> implements IPDContactPerson {
	
	/**
	 * The insert lists 21 columns with contactperson_id first, the update sets 20 columns and
	 * takes contactperson_id as its 21st parameter, and the delete takes only the ID; every create
	 * and store method binds in these orders, so a new column has to be added to each binder and
	 * to LOAD as well.
	 */
	public PDContactPerson() {
		super( "insert into CONTACTPERSON (contactperson_id, customer_id, contactpersonnumber, contactpersonfunction_id, name, phone  , salutation, firstname, middlename, lastname, suffix, title \t, mobilephone, email, invoicecontactperson, fax, systemuser_id, timestamp, supplier_id, active, podcontact) "
				+ "values (" + getParams(21) + ")", 
				
				"update CONTACTPERSON set customer_id = ?, contactpersonnumber = ?, contactpersonfunction_id = ?, name = ?, phone = ?,  salutation = ?, firstname = ?, middlename = ?, lastname = ?, suffix = ?, title = ?, "
				+ " \tmobilephone = ?, email = ?, invoicecontactperson = ?, fax = ?, systemuser_id = ?, \ttimestamp=?, supplier_id=?, active = ?, podcontact = ?  "
				+ " where contactperson_id = ? ", 
				
				"delete from CONTACTPERSON where contactperson_id = ?");
		
		// LOAD selects the insert's 21 columns in the same order, so column n of the result
		// matches insert parameter n; contactperson_id is its only parameter.
		LOAD = "select contactperson_id, customer_id, contactpersonnumber, contactpersonfunction_id, name, phone  , salutation, firstname, middlename, lastname, suffix, title \t, mobilephone, email, invoicecontactperson, fax, systemuser_id, timestamp, supplier_id, active, podcontact from CONTACTPERSON where contactperson_id = ? ";
	}
	
	/**
	 * store entry
	 * @param stmt
	 * @param obj
	 * @param sysUserID
	 * @throws Exception
	 */
	@Override
	public void store(PreparedStatement stmt, ContactPerson obj, long sysUserID)
			throws Exception {
		// Binds the update statement: 20 values in SET order with idx running from 1 to 20, then
		// the ID for the WHERE clause as parameter 21.
		ContactPerson cp = (ContactPerson)obj;
		int idx = 1;
		// customer id can be NULL: when assigned to supplier
		if (cp.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, cp.getCustomer().getID());
		stmt.setInt(idx++, cp.getContactPersonNumber());
		// The function is dereferenced without a null check, so every stored contact person needs
		// a ContactPersonFunction.
		stmt.setLong(idx++, cp.getContactPersonFunction().getID());
		stmt.setString(idx++, cp.getName());
		stmt.setString(idx++, cp.getPhone());
		stmt.setString(idx++, cp.getSalutation());
		stmt.setString(idx++, cp.getFirstName());
		stmt.setString(idx++, cp.getMiddleName());
		stmt.setString(idx++, cp.getLastName());
		stmt.setString(idx++, cp.getSuffix());
		stmt.setString(idx++, cp.getTitle());
		stmt.setString(idx++, cp.getMobilePhone());
		stmt.setString(idx++, cp.getEMail());
		// Booleans are stored as "Y" or "N" strings; the readers turn them back by comparing with
		// "Y".
		stmt.setString(idx++, cp.isInvoiceContactPerson() ? "Y" : "N");
		stmt.setString(idx++, cp.getFax());
		// sysUserID and the current time are written on each store, so systemuser_id and timestamp
		// record the last write rather than values held on the object.
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// supplier id can be NULL: when assigned to CUSTOMER
		if (cp.getSupplier() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, cp.getSupplier().getID());
		// active
		stmt.setString(idx++, cp.isActive() ? "Y" : "N");
		stmt.setInt(idx++, cp.getProofOfDeliveryContact());
			
		// After podcontact idx has reached 21, the placeholder of the WHERE clause.
		stmt.setLong(idx++, obj.getID());
		int rows = stmt.executeUpdate();
		// Zero affected rows means no row has this ID, reported as an SQLException with
		// NO_DATA_FOUND as vendor code.
		if (rows == 0) {
			throw new SQLException("", "", 
					ExceptionHandlerServer.NO_DATA_FOUND);
		}

	}
	
	@Override
	public void store(PreparedStatement stmt, long parentID, ContactPerson obj,
			long sysUserID) throws Exception {
		// Takes the owner from parentID instead of the object's customer or supplier references:
		// type 1 sends parentID to customer_id, any other type to supplier_id; e.g. type 2 with
		// parentID 812 writes customer_id NULL and supplier_id 812.
		ContactPerson cp = (ContactPerson)obj;
		long customerID = -1;
		long supplierID = -1;
		// type 1 = customer, otherwise supplier
		if (cp.getType() == 1)
			customerID = parentID;
		else
			supplierID = parentID;		
		int idx = 1;
		// customer id can be NULL: when assigned to supplier
		if (customerID > 0)
			stmt.setLong(idx++, customerID);
		else
			stmt.setNull(idx++, Types.NUMERIC);
		stmt.setInt(idx++, cp.getContactPersonNumber());
		stmt.setLong(idx++, cp.getContactPersonFunction().getID());
		stmt.setString(idx++, cp.getName());
		stmt.setString(idx++, cp.getPhone());
		stmt.setString(idx++, cp.getSalutation());
		stmt.setString(idx++, cp.getFirstName());
		stmt.setString(idx++, cp.getMiddleName());
		stmt.setString(idx++, cp.getLastName());
		stmt.setString(idx++, cp.getSuffix());
		stmt.setString(idx++, cp.getTitle());
		stmt.setString(idx++, cp.getMobilePhone());
		stmt.setString(idx++, cp.getEMail());
		stmt.setString(idx++, cp.isInvoiceContactPerson() ? "Y" : "N");
		stmt.setString(idx++, cp.getFax());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// supplier id can be NULL: when assigned to CUSTOMER
		if (supplierID > 0)
			stmt.setLong(idx++, supplierID);
		else
			stmt.setNull(idx++, Types.NUMERIC);
		// active
		stmt.setString(idx++, cp.isActive() ? "Y" : "N");
		stmt.setInt(idx++, cp.getProofOfDeliveryContact());
		// Parameter 21 is the WHERE clause's contactperson_id, as in the other store.
		stmt.setLong(idx++, obj.getID());
		int rows = stmt.executeUpdate();
		if (rows == 0) {
			throw new SQLException("", "", 
					ExceptionHandlerServer.NO_DATA_FOUND);
		}

	}
	
	/**
	 * load complete entry
	 * @param obj
	 * @throws ServerArchipelException
	 */
	@Override
	public void load(ContactPerson obj) throws ServerArchipelException {
		// Reads the row with LOAD and fills every field of the passed object, then loads the
		// function details; a missing row becomes an SQLException that, like any other failure,
		// goes to ExceptionHandlerServer.handle.
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement(LOAD);
			ContactPerson cp = (ContactPerson)obj;
			int idx = 1;
			// idx is 2 after binding the ID, which is the customer_id column, so reading starts
			// past contactperson_id, already known from the object.
			stmt.setLong(idx++, cp.getID());
			rs = stmt.executeQuery();
			if (rs.next()) {
				// wasNull has to be asked right after this getLong, since getLong returns 0 for
				// NULL and wasNull refers to the last column read.
				long customerID = rs.getLong(idx++);
				// type 1 = customer, 2 = supplier
				cp.setType(1);
				// Customer can be NULL: when assigned to supplier
				if (rs.wasNull()) {
					cp.setCustomer(null);
					// Type starts at 1 and only a NULL customer_id switches it to 2, so a row with
					// both owner columns set reads as customer-owned.
					cp.setType(2);
				}
				else
					cp.setCustomer(new Customer(customerID));
				cp.setContactPersonNumber(rs.getInt(idx++));
				cp.setContactPersonFunction(new ContactPersonFunction(rs.getLong(idx++)));
				cp.setName(rs.getString(idx++));
				cp.setPhone(rs.getString(idx++));
				cp.setSalutation(rs.getString(idx++));
				cp.setFirstName(rs.getString(idx++));
				cp.setMiddleName(rs.getString(idx++));
				cp.setLastName(rs.getString(idx++));
				cp.setSuffix(rs.getString(idx++));
				cp.setTitle(rs.getString(idx++));
				cp.setMobilePhone(rs.getString(idx++));
				cp.setEMail(rs.getString(idx++));
				// Only the exact string "Y" yields true; "N" or any other value gives false.
				cp.setInvoiceContactPerson(rs.getString(idx++).equals("Y"));
				cp.setFax(rs.getString(idx++));
				cp.setSystemUserID(rs.getLong(idx++));
				cp.setTimestamp(rs.getTimestamp(idx++));
				// Same rule as for customer_id: wasNull directly after getLong decides whether a
				// supplier reference is set.
				long supplierID = rs.getLong(idx++);
				// supplier id can be NULL: when assigned to CUSTOMER
				if (rs.wasNull())
					cp.setSupplier(null);
				else
					cp.setSupplier(new Supplier(supplierID));
				cp.setActive(rs.getString(idx++).equals("Y"));
				cp.setProofOfDeliveryContact(rs.getInt(idx++));
			}
			else {
				throw new SQLException("", "", 
						ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Runs only when a row was found, because the no-row branch throws before reaching it.
			loadDetails(cp);
			
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			// Closes the result set and statement only; the connection belongs to Transaction.
			DbUtils.close(rs, stmt);
		}		
	}
	
	@Override
	public void loadDetails(ContactPerson cp)
			throws ServerArchipelException {
		// Only the function reference is enriched: genericLoadInfo receives the
		// ContactPersonFunction that load created from the stored ID, while the other fields stay
		// as read.
		genericLoadInfo(cp.getContactPersonFunction());

	}
	
	/**
	 * create entry
	 * @param stmt
	 * @param obj
	 * @param sysUserID
	 * @return
	 * @throws Exception
	 */
	@Override
	public long create(PreparedStatement stmt, ContactPerson obj, long sysUserID)
			throws Exception {
		ContactPerson cp = (ContactPerson)obj;
		long id=0;
		// The new key comes from getTableNextID for table CONTACTPERSON before any binding; it is
		// bound as parameter 1, set on obj and returned.
		id = getTableNextID(Transaction.getConnection(), "CONTACTPERSON");
		int idx = 1;
		stmt.setLong(idx++, id);
		obj.setID(id);
		// customer id can be NULL: when assigned to supplier
		if (cp.getCustomer() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, cp.getCustomer().getID());
		// Parameters 2 to 21 follow the insert's column order; customer and supplier come from the
		// object's references, NULL when a reference is missing.
		stmt.setInt(idx++, cp.getContactPersonNumber());
		stmt.setLong(idx++, cp.getContactPersonFunction().getID());
		stmt.setString(idx++, cp.getName());
		stmt.setString(idx++, cp.getPhone());
		stmt.setString(idx++, cp.getSalutation());
		stmt.setString(idx++, cp.getFirstName());
		stmt.setString(idx++, cp.getMiddleName());
		stmt.setString(idx++, cp.getLastName());
		stmt.setString(idx++, cp.getSuffix());
		stmt.setString(idx++, cp.getTitle());
		stmt.setString(idx++, cp.getMobilePhone());
		stmt.setString(idx++, cp.getEMail());
		stmt.setString(idx++, cp.isInvoiceContactPerson() ? "Y" : "N");
		stmt.setString(idx++, cp.getFax());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// supplier id can be NULL: when assigned to CUSTOMER
		if (cp.getSupplier() == null)
			stmt.setNull(idx++, Types.NUMERIC);
		else
			stmt.setLong(idx++, cp.getSupplier().getID());
		// active
		stmt.setString(idx++, cp.isActive() ? "Y" : "N");
		stmt.setInt(idx++, cp.getProofOfDeliveryContact());
		stmt.execute();
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID, ContactPerson obj,
			long sysUserID) throws SQLException {
		// Same insert as the other create, but owner columns come from parentID and getType like
		// the parentID variant of store.
		ContactPerson cp = (ContactPerson)obj;
		long id=0; 
		try {
			id = getTableNextID(Transaction.getConnection(), "CONTACTPERSON");
		}
		catch (Exception ex) {
			// A failure to get the next ID is rethrown as SQLException with the resource text
			// msgFail_to_get_nextID, since this signature declares only SQLException.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}
		int idx = 1;
		stmt.setLong(idx++, id);
		obj.setID(id);
		long customerID = -1;
		long supplierID = -1;
		// type 1 = customer, otherwise supplier
		if (cp.getType() == 1)
			customerID = parentID;
		else
			supplierID = parentID;	
		// Only a positive parentID is written; e.g. type 1 with parentID 4711 writes customer_id
		// 4711 and supplier_id NULL.
		if (customerID > 0)
			stmt.setLong(idx++, customerID);
		else
			stmt.setNull(idx++, Types.NUMERIC);
		stmt.setInt(idx++, cp.getContactPersonNumber());
		stmt.setLong(idx++, cp.getContactPersonFunction().getID());
		stmt.setString(idx++, cp.getName());
		stmt.setString(idx++, cp.getPhone());
		stmt.setString(idx++, cp.getSalutation());
		stmt.setString(idx++, cp.getFirstName());
		stmt.setString(idx++, cp.getMiddleName());
		stmt.setString(idx++, cp.getLastName());
		stmt.setString(idx++, cp.getSuffix());
		stmt.setString(idx++, cp.getTitle());
		stmt.setString(idx++, cp.getMobilePhone());
		stmt.setString(idx++, cp.getEMail());
		stmt.setString(idx++, cp.isInvoiceContactPerson() ? "Y" : "N");
		stmt.setString(idx++, cp.getFax());
		stmt.setLong(idx++, sysUserID);
		stmt.setTimestamp(idx++, new java.sql.Timestamp(System.currentTimeMillis()));
		// supplier id can be NULL: when assigned to CUSTOMER
		if (supplierID > 0)
			stmt.setLong(idx++, supplierID);
		else
			stmt.setNull(idx++, Types.NUMERIC);
		// active
		stmt.setString(idx++, cp.isActive() ? "Y" : "N");
		stmt.setInt(idx++, cp.getProofOfDeliveryContact());
		stmt.execute();
		return id;
	}
	
	/**
	 * not supported
	 * @param obj
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCollection(SelectionCriteria obj)
			throws ServerArchipelException {
		// Always throws UnsupportedOperationException, whatever the criteria.
		throw new UnsupportedOperationException("Method getCollection() not yet implemented.");
	}
	
	/**
	 * get detail info for user selection: get all for customer or supplier to select from
	 * with caching active
	 * @param customerID
	 * @param supplierID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getInfoCollectionCache(long customerID, long supplierID) throws ServerArchipelException {
		// Delegates with showActiveOnly false, so inactive contact persons are included.
		return getInfoCollectionCache(customerID, supplierID, false);
	}
	
	/**
	 * get detail info for user selection: get all for customer or supplier to select from
	 * with caching active
	 * @param customerID
	 * @param supplierID
	 * @param showActiveOnly
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getInfoCollectionCache(long customerID, long supplierID, boolean showActiveOnly) throws ServerArchipelException {
		try {
			// cache parameters
			Transaction.startCaching(CacheManager.CONTACTPERSON);
			return getInfoCollection(customerID,supplierID,showActiveOnly);
		}
		finally {
			Transaction.stopCaching();
		}
	}
	
	/**
	 * get detail info for user selection: get all for customer or supplier to select from
	 * @param customerID
	 * @param supplierID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getInfoCollection(long customerID, long supplierID) throws ServerArchipelException {
		// Delegates with showActiveOnly false, so inactive contact persons are included.
		return getInfoCollection(customerID, supplierID, false);
	}
	
	/**
	 * get detail info for user selection: get all for customer or supplier to select from
	 * @param customerID
	 * @param supplierID
	 * @param showActiveOnly
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getInfoCollection(long customerID, long supplierID, boolean showActiveOnly) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		ArrayList al = null;
		
		try {
			// The column order differs from LOAD (number, name, function, ..., active, podcontact,
			// systemuser_id, timestamp), and the reads below follow this order; the last column is
			// the function description in the session language, NULL when none exists for that
			// language.
			String sqlStatement = "SELECT "
				+ " CONTACTPERSON_ID, "
				+ " CONTACTPERSONNUMBER, "
				+ " NAME, "
				+ " CONTACTPERSONFUNCTION_ID, "
				+ " PHONE,  salutation, firstname, middlename, lastname, suffix, title, " 
				+ " MOBILEPHONE, "
				+ " EMAIL, "
				+ " INVOICECONTACTPERSON, "
				+ " FAX, "
				+ " ACTIVE, PODCONTACT, "
				+ " SYSTEMUSER_ID, "
				+ " TIMESTAMP, "
				+ " (select cpd.description from contactpersonfunction_desc cpd where cpd.contactpersonfunction_id = CONTACTPERSON.CONTACTPERSONFUNCTION_ID and cpd.language_id = ? )"
				+ "FROM CONTACTPERSON WHERE 1=1";
			// A positive customerID filters on customer_id and supplierID is then ignored;
			// otherwise supplier_id is matched, e.g. loadAll(17) lists customer 17 while
			// loadAllForSupplier(5) passes customerID -1 and lists supplier 5.
			if (customerID > 0)
				sqlStatement += " AND CUSTOMER_ID = ? ";
			else
				sqlStatement += " AND SUPPLIER_ID = ? ";
			if (showActiveOnly)
				sqlStatement += " AND ACTIVE = ?";
			stmt = con.prepareStatement(sqlStatement);
			// Parameter 1 is always the language ID, parameter 2 the owner ID, and parameter 3 the
			// "Y" for ACTIVE only when showActiveOnly is set.
			stmt.setLong(1, getSession().getCurrentLanguage().getID());
			if (customerID > 0)
				stmt.setLong(2, customerID);
			else
				stmt.setLong(2, supplierID);
			if (showActiveOnly)
				stmt.setString(3, "Y");
			rs = stmt.executeQuery();
			// al is assigned only after the query ran, so if handle returns instead of throwing,
			// the result is null rather than an empty list.
			al = new ArrayList(rs.getFetchSize());
			int idx = 1;
			while (rs.next()) {
				// idx restarts at 1 for each row because the columns are read by position.
				idx = 1;
				ContactPerson cp = new ContactPerson(rs.getLong(idx++));
				// type 1 = customer, 2 = supplier
				cp.setType(1);
				// Owner and type come from the arguments, not from the row, so every element
				// carries the same customer or supplier.
				if (customerID > 0)
					cp.setCustomer(new Customer(customerID));
				else {
					cp.setSupplier(new Supplier(supplierID));
					cp.setType(2);
				}
				cp.setContactPersonNumber(rs.getInt(idx++));
				cp.setName(rs.getString(idx++));
				cp.setContactPersonFunction(new ContactPersonFunction(rs.getLong(idx++)));
				cp.setPhone(rs.getString(idx++));
				cp.setSalutation(rs.getString(idx++));
				cp.setFirstName(rs.getString(idx++));
				cp.setMiddleName(rs.getString(idx++));
				cp.setLastName(rs.getString(idx++));
				cp.setSuffix(rs.getString(idx++));
				cp.setTitle(rs.getString(idx++));
				cp.setMobilePhone(rs.getString(idx++));
				cp.setEMail(rs.getString(idx++));
				cp.setInvoiceContactPerson(rs.getString(idx++).equals("Y"));
				cp.setFax(rs.getString(idx++));
				cp.setActive(rs.getString(idx++).equals("Y"));
				cp.setProofOfDeliveryContact(rs.getInt(idx++));
				cp.setSystemUserID(rs.getLong(idx++));
				cp.setTimestamp(rs.getTimestamp(idx++));
				// The description is attached to the function with the current language, so
				// callers can show the function text without loading the function.
				cp.getContactPersonFunction().addDescription(new DescriptionObject('X', 
								getSession().getCurrentLanguage(), rs.getString(idx++)));
				al.add(cp);
			} // while
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	/**
	 * get the invoice contact person for the customer. First check
	 * which debtor has been defined for the customer.
	 * If customer and debtor of customer are not the same and the option
	 * send invoice to debitor is checked, then the invoice contact person
	 * of the debitor must be established. Otherwise take the invoice contact
	 * person from the customer. 
	 * NOTE: INVOICECONTACTPERSON MUST BE CHECKED.
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ContactPerson getInvoiceContactPerson(long customerID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		// Stays null when no contact person is flagged as invoice contact on the chosen route.
		ContactPerson cp = null;
		boolean otherDebtor = false;
		int sendInvoiceTo = 0;
		
		try {
			// first determine customer and debtor ids
			String sqlStatement = "SELECT "
				+ " C.DEBTOR_ID, "
				+ " C.SENDINVOICETO "
				+ "FROM CUSTOMER C WHERE C.CUSTOMER_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			// If the customer row is missing, otherDebtor stays false and sendInvoiceTo 0, so the
			// customer's own contact persons are searched.
			if (rs.next()) {
				// A NULL DEBTOR_ID reads as 0 through getLong and therefore also counts as a
				// different debtor.
				if (rs.getLong(1) != customerID)
					otherDebtor = true;
				sendInvoiceTo = rs.getInt(2);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The debtor route needs both conditions, e.g. customer 100 with debtor 200 and
		// SENDINVOICETO 1 searches contacts of customer 200, while SENDINVOICETO 0 searches
		// customer 100's own.
		if (sendInvoiceTo > 0 && otherDebtor) {
			try {
				DbUtils.close(rs, stmt);
				// Joins through CUSTOMER so that contact persons belonging to the customer's
				// DEBTOR_ID are matched, limited to those flagged 'Y'.
				String sqlStatement = "SELECT "
					+ " CP.CONTACTPERSON_ID, "
					+ " CP.CONTACTPERSONNUMBER, "
					+ " CP.NAME, "
					+ " CP.CONTACTPERSONFUNCTION_ID, "
					+ " CP.PHONE, "
					+ " CP.MOBILEPHONE, "
					+ " CP.EMAIL, "
					+ " CP.INVOICECONTACTPERSON, "
					+ " CP.FAX, "
					+ " CP.ACTIVE "
					+ "FROM CONTACTPERSON CP, CUSTOMER C WHERE C.CUSTOMER_ID = ? "
					+ "AND CP.CUSTOMER_ID = C.DEBTOR_ID  AND CP.INVOICECONTACTPERSON = 'Y'";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);
				rs = stmt.executeQuery();
				// Only the first returned row is used and there is no ORDER BY; type, owner and
				// the name parts are not set on the result.
				if (rs.next()) {
					cp = new ContactPerson(rs.getLong(1));
					cp.setContactPersonNumber(rs.getInt(2));
					cp.setName(rs.getString(3));
					cp.setContactPersonFunction(new ContactPersonFunction(rs.getLong(4)));
					cp.setPhone(rs.getString(5));
					cp.setMobilePhone(rs.getString(6));
					cp.setEMail(rs.getString(7));
					cp.setInvoiceContactPerson(rs.getString(8).equals("Y"));
					cp.setFax(rs.getString(9));
					cp.setActive(rs.getString(10).equals("Y"));
					// loadDetails fills the function reference, as load does.
					loadDetails(cp);
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
		else {
			try {
				DbUtils.close(rs, stmt);
				// Contact persons owned by the customer itself and flagged 'Y'.
				String sqlStatement = "SELECT "
					+ " CONTACTPERSON_ID, "
					+ " CONTACTPERSONNUMBER, "
					+ " NAME, "
					+ " CONTACTPERSONFUNCTION_ID, "
					+ " PHONE, "
					+ " MOBILEPHONE, "
					+ " EMAIL, "
					+ " INVOICECONTACTPERSON, "
					+ " FAX, "
					+ " ACTIVE "
					+ "FROM CONTACTPERSON WHERE CUSTOMER_ID = ? AND INVOICECONTACTPERSON = 'Y'";
				stmt = con.prepareStatement(sqlStatement);
				stmt.setLong(1, customerID);
				rs = stmt.executeQuery();
				// Only the first returned row is used, filled with the same partial fields as in
				// the debtor branch.
				if (rs.next()) {
					cp = new ContactPerson(rs.getLong(1));
					cp.setContactPersonNumber(rs.getInt(2));
					cp.setName(rs.getString(3));
					cp.setContactPersonFunction(new ContactPersonFunction(rs.getLong(4)));
					cp.setPhone(rs.getString(5));
					cp.setMobilePhone(rs.getString(6));
					cp.setEMail(rs.getString(7));
					cp.setInvoiceContactPerson(rs.getString(8).equals("Y"));
					cp.setFax(rs.getString(9));
					cp.setActive(rs.getString(10).equals("Y"));
					loadDetails(cp);
				}
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
			} finally {
				DbUtils.close(rs, stmt);
			}
		}
		return cp;
	}
	
	/**
	 * get the first contact person found for the customer given a function code. 
	 * @param customerID
	 * @param functionCode
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ContactPerson getFirstContactPersonForFunctionCode(long customerID, String functionCode) 
			throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ContactPerson cp = null;
		
		try {
			// Matches the function by its CODE through a join with CONTACTPERSONFUNCTION; with no
			// ORDER BY, "first" means the first row the database returns.
			String sqlStatement = "SELECT " + 
				" C.CONTACTPERSON_ID, " + 
				" C.CONTACTPERSONNUMBER, " + 
				" C.NAME, " + 
				" C.CONTACTPERSONFUNCTION_ID, " + 
				" C.PHONE, " + 
				" C.MOBILEPHONE, " + 
				" C.EMAIL, " + 
				" C.INVOICECONTACTPERSON, " + 
				" C.FAX, " + 
				" C.ACTIVE " + 
				" FROM CONTACTPERSON C, CONTACTPERSONFUNCTION CF " + 
				" WHERE C.CONTACTPERSONFUNCTION_ID = CF.CONTACTPERSONFUNCTION_ID AND C.CUSTOMER_ID = ? AND CF.CODE = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setString(2, functionCode);
			rs = stmt.executeQuery();
			// loadDetails is not called, so the function holds only its ID.
			if (rs.next()) {
				cp = new ContactPerson(rs.getLong(1));
				cp.setContactPersonNumber(rs.getInt(2));
				cp.setName(rs.getString(3));
				cp.setContactPersonFunction(new ContactPersonFunction(rs.getLong(4)));
				cp.setPhone(rs.getString(5));
				cp.setMobilePhone(rs.getString(6));
				cp.setEMail(rs.getString(7));
				cp.setInvoiceContactPerson(rs.getString(8).equals("Y"));
				cp.setFax(rs.getString(9));
				cp.setActive(rs.getString(10).equals("Y"));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cp;
	}
	
	/**
	 * get detail info for user selection: get all for customer to select from
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList loadAll(long customerID) throws ServerArchipelException {
		// Passes -1 for the supplier; a non-positive customerID makes getInfoCollection filter on
		// supplier_id = -1 instead.
		return getInfoCollection(customerID, -1);
	}
	
	/**
	 * function to get the appropriate error message in case of errors
	 * @param po
	 * @return
	 */
	@Override
	protected String getErrorMessage(PersistentObject po) {
		ContactPerson cp = (ContactPerson)po;
		// E.g. the resource text for "ContactPerson" followed by " 3" for contact person number 3.
		return getResourceBundle().getString("ContactPerson") + " " + cp.getContactPersonNumber();
	}
	
	/**
	 * function to get the appropriate parent id object in case of errors
	 * @param po
	 * @return
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		ContactPerson cp = (ContactPerson)po;
		// A set supplier reference wins; otherwise the customer reference must be set, since
		// getCustomer is dereferenced without a check.
		if (cp.getSupplier() == null)
			return cp.getCustomer().getID();
		else
			return cp.getSupplier().getID();
	}

	/**
	 * get detail info for user selection: get all for supplier to select from
	 * @param supplierID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList loadAllForSupplier(long supplierID) throws ServerArchipelException {
		// customerID -1 is not positive, so getInfoCollection takes the supplier branch.
		return getInfoCollection(-1, supplierID);
	}

	/**
	 * 
	 * get first contact person for customer
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException 
	 */
	@Override
	public ContactPerson getFirstContactPersonForCustomer(long customerID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ContactPerson cp = null;
		
		try {
			// The subquery picks the smallest contactpersonnumber among the customer's contacts,
			// e.g. numbers 3, 5 and 9 give 3; if several share it, the first returned row is used.
			// Only ID, number and name are filled.
			String sqlStatement = 
				  "select cps.contactperson_id, cps.contactpersonnumber, cps.name "
				+ "from contactperson cps "
				+ "where cps.customer_id = ? "
				+ "      and cps.contactpersonnumber = (select MIN(cp.contactpersonnumber) "
				+ "                                     from contactperson cp "
				+ "                                     where cp.customer_id = cps.customer_id) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				cp = new ContactPerson(rs.getLong(1));
				cp.setContactPersonNumber(rs.getInt(2));
				cp.setName(rs.getString(3));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cp;
	}
	
	/**
	 * 
	 * get last contact person for customer
	 * 
	 * @param customerID
	 * @return
	 * @throws ServerArchipelException 
	 */
	@Override
	public ContactPerson getLastContactPersonForCustomer(long customerID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ContactPerson cp = null;
		
		try {
			// Same shape as the first-contact query with MAX, e.g. numbers 3, 5 and 9 give 9; only
			// ID, number and name are filled.
			String sqlStatement = 
				  "select cps.contactperson_id, cps.contactpersonnumber, cps.name "
				+ "from contactperson cps "
				+ "where cps.customer_id = ? "
				+ "      and cps.contactpersonnumber = (select MAX(cp.contactpersonnumber) "
				+ "                                     from contactperson cp "
				+ "                                     where cp.customer_id = cps.customer_id) ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				cp = new ContactPerson(rs.getLong(1));
				cp.setContactPersonNumber(rs.getInt(2));
				cp.setName(rs.getString(3));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return cp;
	}
	
	/**
	 * Builds and binds the overview SQL without executing it; the caller executes and closes the
	 * returned statement. custType 1 follows commoncustomer_id, 2 debtor_id and 3
	 * masteraccount_id; selectOnly true returns the overview columns, false turns it into an
	 * existence test.
	 */
	private PreparedStatement prepContactPersonOverviewStmt(long customerNumber, int custType, boolean selectOnly) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		PreparedStatement result = null;
		
		try {
			String sqlStatement = " ";
			// Without selectOnly the query is wrapped in an EXISTS test, whose closing parenthesis
			// is appended after the branches.
			if (!selectOnly)
				sqlStatement = "select 1 from dual where exists ( ";
					
			// customers sharing the same debtor
			if (custType == 2) {
				// With selectOnly the businessunit join adds code and description of each c1's
				// default business unit; without it only the constant 1 is selected.
				sqlStatement += "select " + (selectOnly ? 
						  "cp.contactpersonnumber, cp.name, b.code, cp.contactperson_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ") + 
						  "  from contactperson cp, customer c, customer debt, customer c1 " +
						  (selectOnly ? ", businessunit b " : "") + 
						  " where c.debtor_id = debt.customer_id " + 
						  "    and c1.debtor_id = debt.customer_id " +
						  "    and c1.customer_id = cp.customer_id " +
						  "    and c.customernumber = ? " +
						  (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
			}
			// customers sharing the same master account
			if (custType == 3) {
				sqlStatement += "select " + (selectOnly ? 
						  "cp.contactpersonnumber, cp.name, b.code, cp.contactperson_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ") + 
						  "  from contactperson cp, customer c, customer ma, customer c1 " +
						  (selectOnly ? ", businessunit b " : "") + 
						  " where c.masteraccount_id = ma.customer_id " + 
						  "    and c1.masteraccount_id = ma.customer_id " +
						  "    and c1.customer_id = cp.customer_id " +
						  "    and c.customernumber = ? " +
						  (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
			}
			// common customer and customers sharing it
			if (custType == 1) {
				sqlStatement += " select " + (selectOnly ? 
						  "cp.contactpersonnumber, cp.name, b.code, cp.contactperson_id, cc.customer_id, b.businessunit_id, cc.customernumber, b.description " : " 1 ") + 
						  "  from contactperson cp, customer c, customer cc " +
						  (selectOnly ? ", businessunit b " : "") + 
						  " where c.customernumber = ? " + 
						  " and c.commoncustomer_id = cc.customer_id " +
						  " and cc.customer_id = cp.customer_id " +
						  " and (nvl(cc.commoncustomer_id, 0) = 0 or cc.commoncustomer_id <> cc.customer_id) " +
						  (selectOnly ? "   and cc.defaultbusinessunit_id = b.businessunit_id " : "") +
						  "union all select " + (selectOnly ? 
						  "cp.contactpersonnumber, cp.name, b.code, cp.contactperson_id, c1.customer_id, b.businessunit_id, c1.customernumber, b.description " : " 1 ") + 
						  "  from contactperson cp, customer c, customer cc, customer c1 " +
						  (selectOnly ? ", businessunit b " : "") + 
						  " where c.commoncustomer_id = cc.customer_id " + 
						  "    and c1.commoncustomer_id = cc.customer_id " +
						  "    and c1.customer_id = cp.customer_id " +
						  "    and c.customernumber = ? " +
						  (selectOnly ? "   and c1.defaultbusinessunit_id = b.businessunit_id " : "");
			}
			// Orders by the 2nd and 7th select columns, contact person name then customer number.
			sqlStatement += (selectOnly ? " order by 2, 7  " : " ) ");
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The customer number is bound once for custType 2 and 3 and twice for custType 1,
			// once per UNION ALL part.
			if (custType == 2)
				stmt.setLong(index++, customerNumber);
			if (custType == 3)
				stmt.setLong(index++, customerNumber);
			if (custType == 1) {
				stmt.setLong(index++, customerNumber);
				stmt.setLong(index++, customerNumber);
			}
			// result is set only after binding, so a failure that handle does not rethrow returns
			// null, which both callers check.
			result = stmt;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} 
		return result;
	}

	@Override
	public ArrayList getContactPersonOverview(long customerNumber, int custType)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList cc = null;
		
		try {
			stmt = prepContactPersonOverviewStmt(customerNumber, custType, true);
			
			if (stmt == null)
				return null;
				
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Columns by position: 4 ID, 1 number, 2 name, 5 customer ID, 6 business unit ID,
				// 3 its code, 8 its description, 7 customer number.
				ContactPerson cp = new ContactPerson(rs.getLong(4));
				cp.setContactPersonNumber(rs.getInt(1));
				cp.setName(rs.getString(2));
				// Get the customer with the plant for the contact person
				cp.setCustomer(new Customer(rs.getLong(5)));
				cp.getCustomer().setDefaultBU(new BusinessUnit(rs.getLong(6)));
				cp.getCustomer().getDefaultBU().setCode(rs.getString(3));
				cp.getCustomer().getDefaultBU().setDescription(rs.getString(8));
				cp.getCustomer().setNumber(rs.getLong(7));
				// The list is created on the first row, so no rows gives null rather than an empty
				// list.
				if (cc == null)
					cc = new ArrayList();
				cc.add(cp);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return cc;
	}

	@Override
	public boolean existsContactPersonOverview(long customerNumber, int custType)
			throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = prepContactPersonOverviewStmt(customerNumber, custType, false);
			
			if (stmt == null)
				return false;
				
			rs = stmt.executeQuery();
			// The EXISTS wrapper returns one row exactly when at least one overview row would
			// exist.
			if (rs.next())
				return true;
			else
				return false;
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public ContactPerson getContactPersonForPHSFibuExport(long customerID)
			throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		ContactPerson cp = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Selects the customer's contact person with contactpersonnumber 99; only ID, phone,
			// mobile phone, fax and email are filled.
			String sqlStmt = "select cp.contactperson_id, cp.phone, cp.mobilephone, cp.fax, cp.email " +
							 "from contactperson cp " +
							 "where cp.customer_id = ? " +
							 "      and cp.contactpersonnumber = 99 ";
			stmt = con.prepareStatement(sqlStmt);
			stmt.setLong(1, customerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				int idx = 1;
				cp = new ContactPerson(rs.getLong(idx++));
				cp.setPhone(rs.getString(idx++));
				cp.setMobilePhone(rs.getString(idx++));
				cp.setFax(rs.getString(idx++));
				cp.setEMail(rs.getString(idx++));
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}		
		return cp;
	}

	@Override
	public boolean canInactivateContactPerson(long contactPersonID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean result = false;
		
		try {
			// Column A depends on the customer's CONSIGNMENTNOTELEVEL: level 1 checks whether this
			// person is the customer's consignment contact, level 2 whether a department with
			// email consignment notes refers to it, level 3 the same for a delivery point;
			// otherwise A is NULL.
			String sqlStatement = "SELECT " + 						 
							 "(CASE C.CONSIGNMENTNOTELEVEL " +
							 "WHEN 1 THEN (SELECT 1 FROM CONTACTPERSON CP1 WHERE C.CONSIGNMENTCONTACTPERSON_ID = CP1.CONTACTPERSON_ID AND CP1.CONTACTPERSON_ID = CP.CONTACTPERSON_ID) " +
							 "WHEN 2 THEN (SELECT 2 FROM DEPARTMENT DT WHERE DT.CUSTOMER_ID = C.CUSTOMER_ID AND DT.CONSIGNMENTNOTETOEMAIL='Y' AND CP.CONTACTPERSON_ID = DT.CONTACTPERSON_ID) " +
						     "WHEN 3 THEN (SELECT 3 FROM DELIVERYPOINT DP WHERE DP.CUSTOMER_ID = C.CUSTOMER_ID AND DP.CONSIGNMENTNOTETOEMAIL='Y' AND CP.CONTACTPERSON_ID = DP.CONTACTPERSON_ID) " +
							 "END ) A " +
							 
							 "FROM CONTACTPERSON CP " +
							 "JOIN CUSTOMER C ON CP.CUSTOMER_ID = C.CUSTOMER_ID " +
							 "WHERE CP.CONTACTPERSON_ID  = ? ";
			
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contactPersonID);
			rs = stmt.executeQuery();
			rs.next();
			rs.getInt(1);
			// True only when A is NULL, e.g. level 2 with one emailing department pointing to this
			// person gives A = 2 and so false, while an unused person or a level outside 1 to 3
			// gives true.
			result = rs.wasNull();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return result;
	}
	
	@Override
	public void updateInvoiceContactPerson(long contactpersonID, long customerID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
		try {
			String sqlStatement = "update CONTACTPERSON set invoicecontactperson = ? where contactperson_id = ? ";
			// -1 skips setting the flag; the second update then clears it on every contact of the
			// customer whose ID is not -1.
			if (contactpersonID > -1) {
				stmt = con.prepareStatement(sqlStatement);
				stmt.setString(1, "Y");
				stmt.setLong(2, contactpersonID);
				stmt.executeUpdate();
				// The first statement is closed here because stmt is reassigned below and finally
				// only closes the second one.
				DbUtils.close(stmt);
			}
			// update all others
			sqlStatement = "update CONTACTPERSON set invoicecontactperson = ? where contactperson_id <> ? and customer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setString(1, "N");
			stmt.setLong(2, contactpersonID);
			stmt.setLong(3, customerID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public ContactPerson loadContactPersonByNumber(int contactNumber, long customerID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = "select contactperson_id from  CONTACTPERSON " +
					              "where contactpersonnumber = ? " +
					              " and customer_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setInt(1, contactNumber);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();
			// null when the customer has no contact person with this number.
			if (!rs.next())
				return null;
						
			ContactPerson obj = new ContactPerson(rs.getLong(1));
			// Full load through load, which also loads the function details.
			load(obj);
			return obj;
		} 
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
			return null;
		} finally {
			DbUtils.close(stmt);
		}
	}
	
	@Override
	public ContactPerson getContactPersonForContactPersonNumberAndCustomerNumber(long contactPersonNumber, long customerNumber) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			// Only customer-owned rows (supplier_id NULL) match, and the customer is found by its
			// customer number rather than its ID.
			String sqlStatement = " select cp.contactperson_id " +
								  "  from contactperson cp, customer c " +
								  " where cp.supplier_id is null " +
								  "   and cp.customer_id = c.customer_id " +                   
								  "   and cp.supplier_id is null " +
								  "   and c.customernumber = ? " +
								  " and cp.contactpersonnumber = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerNumber);
			stmt.setLong(2, contactPersonNumber);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
						
			ContactPerson cp = new ContactPerson(rs.getLong(1));
			load(cp);
			// load sets only the customer ID, so the number is copied from the argument.
			if (cp.getCustomer() != null)
				cp.getCustomer().setNumber(customerNumber);
			// After load's genericLoadInfo, the function is also passed to genericLoad.
			genericLoad(cp.getContactPersonFunction());
			return cp;
		} 
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	@Override
	public void updateAllContactPersons(long customerID, long contactPersonID) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		
		try {		
			// Clears the flag on every other flagged contact of the customer and leaves the given
			// one unchanged, unlike updateInvoiceContactPerson, which also sets it to "Y".
			String sqlStatement = " update contactperson cp " + 
								  "  set cp.invoicecontactperson = 'N' " +
								  " where cp.customer_id = ? " + 
								  " and cp.contactperson_id <> ? " +
								  " and cp.invoicecontactperson = 'Y' ";  
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, contactPersonID);
			stmt.executeUpdate();
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		
    }
	
	@Override
	public ContactPerson getContactPersonForCPNumberOrCPNameAndCustomerNumber(long contactPersonNumber, String contactPersonName, boolean isContactPersonNumberSet, long customerNumber) throws ServerArchipelException {
		// Open a database connection
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		try {
			String sqlStatement = " select cp.contactperson_id " +
								  "  from contactperson cp, customer c " +
								  " where cp.customer_id = c.customer_id " +
								  " and c.customernumber = ? ";
			// The flag decides the criterion: contactPersonName is ignored when the number is set,
			// contactPersonNumber otherwise; only the first match is loaded.
			if (isContactPersonNumberSet)
				sqlStatement += " and cp.contactpersonnumber = ? ";
			else 
				sqlStatement += " and cp.name = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerNumber);
			if (isContactPersonNumberSet)
				stmt.setLong(2, contactPersonNumber);
			else
				stmt.setString(2, contactPersonName);
			rs = stmt.executeQuery();
			if (!rs.next())
				return null;
						
			ContactPerson cp = new ContactPerson(rs.getLong(1));
			load(cp);
			return cp;
		} 
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	
	/**
	 * get contact persons for a list of customers
	 * @param customerIDList
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public List<ContactPersonDTO> getContactPersonsForRA(List<Long> customerIDList) throws ServerArchipelException {
		// null, not an empty list, for null or empty input.
		if(customerIDList == null || customerIDList.isEmpty())
			return null;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null; 
		ResultSet rs = null;
		List<ContactPersonDTO> al = null;
		
		try {
			// No parameters are bound, so the condition text from
			// ABSUtil.prepareConditionsForSqlInSplitted must contain the customer IDs itself; rows
			// come back ordered by contact person number.
			String sqlStatement = "select CP.CONTACTPERSON_ID,\r\n" + 
					              "       CP.CUSTOMER_ID,\r\n" + 
					              "       CP.CONTACTPERSONNUMBER,\r\n" + 
					              "       CP.NAME,\r\n" + 
					              "       CP.PHONE,\r\n" + 
					              "       CP.MOBILEPHONE,\r\n" + 
					              "       CP.EMAIL,\r\n" + 
					              "       CP.ACTIVE,\r\n" + 
					              "       CP.CONTACTPERSONFUNCTION_ID,\r\n"+
								  "       CP.INVOICECONTACTPERSON\r\n" + 
					              "  from CONTACTPERSON CP\r\n" + 
					              " where "+ABSUtil.prepareConditionsForSqlInSplitted("CP.CUSTOMER_ID", customerIDList, customerIDList.size()) + 
					              " order by CP.CONTACTPERSONNUMBER\r\n";
			stmt = con.prepareStatement(sqlStatement);
			rs = stmt.executeQuery();
			al = new ArrayList<ContactPersonDTO>(rs.getFetchSize());
			while (rs.next()) {
				int idx = 1;
				ContactPersonDTO cpDTO = new ContactPersonDTO();
				// The DTO's original ID is the row's contactperson_id.
				cpDTO.setOriginalID(rs.getLong(idx++));
				cpDTO.setCustomerID(rs.getLong(idx++));
				cpDTO.setNumber(rs.getInt(idx++));
				cpDTO.setName(rs.getString(idx++));
				cpDTO.setPhoneNumber(rs.getString(idx++));
				cpDTO.setMobileNumber(rs.getString(idx++));
				cpDTO.setEmail(rs.getString(idx++));
				String active = rs.getString(idx++);
				// Flags compare case-insensitively with "Y" here, and a NULL column gives false
				// instead of failing.
				cpDTO.setActive("Y".equalsIgnoreCase(active));				
				cpDTO.setContactPersonFunctionID(rs.getLong(idx++));
				cpDTO.setInvoiceContactPerson("Y".equalsIgnoreCase(rs.getString(idx++)));
				al.add(cpDTO);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

}
