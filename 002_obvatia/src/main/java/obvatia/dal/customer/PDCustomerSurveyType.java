/*
 * Reads and writes the CUSTOMERSURVEYTYPE rows that link a customer to a survey type, with an
 * optional contact person, employee, interval and survey dates. loadAll and load turn result-set
 * columns into CustomerSurveyType objects by reading them in the exact order of their SELECT
 * strings. create and store both go through createOrStore, which binds values in the column order
 * of the insert and update SQL handed to the superclass constructor. The finder methods build
 * their SQL inline and take their connection from Transaction.getConnection(), passing failures to
 * ExceptionHandlerServer.handle. updateCustomerSurveyTypeDate chains a lookup, load, date
 * recalculation, store and commit.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerSurveyType;
import obvatia.bl.customer.SurveyType;
import obvatia.bl.plant.Employee;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.stereotype.Repository;

@Repository
public final class PDCustomerSurveyType extends PDPOChild<CustomerSurveyType>
		implements IPDCustomerSurveyType {

	// Select statement for one record

	
	private static final String LOAD = getSQLSelectOneRecord(); 
	// Constructor
	
	public PDCustomerSurveyType() {
		// The insert, update and delete statements given here are the ones whose placeholders
		// createOrStore fills, so their column order and createOrStore's binding order must change
		// together.
		super(
			getSQLInsert(),
			getSQLUpdate(),
			getSQLDelete());
	}
	
	
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		long customerID = 0;

		if (sc != null) {
			// The selection criteria must carry a "customer" condition whose value is a Long,
			// which becomes the parent ID for loadAll.
			customerID = ((Long)sc.getConditionForField("customer").value).longValue();
		
			return loadAll(customerID);
		}
		
		// Without criteria no query is run and the caller gets null rather than an empty list.
		return null;		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public ArrayList loadAll(long parentID) throws ServerArchipelException {
		
		int index;
		// The connection belongs to the current Transaction and is not closed here; only the
		// result set and statement are released in the finally block.
		Connection con = Transaction.getConnection();
		PreparedStatement stmtLoadAll = null;
		ResultSet rs = null;
		ArrayList al = null;
		
		try {

			stmtLoadAll = con.prepareStatement(getSQLSelectAll());
			stmtLoadAll.setLong(1, parentID);
			
			rs = stmtLoadAll.executeQuery();

			al = new ArrayList();
			while (rs.next()) {
								
				// Column positions restart at 1 for each row and follow the twelve columns of
				// getSQLSelectAll in order.
				index = 1;
				
				long id = rs.getLong(index++);
				CustomerSurveyType customerSurveyType = new CustomerSurveyType(id);


				long customerId = rs.getLong(index++);
				// getLong returns 0 for a SQL NULL, so wasNull is what tells a missing customer
				// apart from an ID of 0; the same check is repeated for each optional reference
				// below.
				if (rs.wasNull()) {
					customerSurveyType.setCustomer(null);
				} else {
					customerSurveyType.setCustomer(new Customer(customerId));
				}


				long surveyTypeId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setSurveyType(null);
				} else {
					customerSurveyType.setSurveyType(new SurveyType(surveyTypeId));
				}


				long contactPersonId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setContactPerson(null);
				} else {
					customerSurveyType.setContactPerson(new ContactPerson(contactPersonId));
				}


				long employeeId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setEmployee(null);
				} else {
					customerSurveyType.setEmployee(new Employee(employeeId));
				}


				customerSurveyType.setSurveyInterval(rs.getInt(index++));
				customerSurveyType.setNextSurveyDate( rs.getDate(index++));
				customerSurveyType.setLastSurveyDate(rs.getDate(index++));

				customerSurveyType.setSystemUserID(rs.getLong(index++));
				customerSurveyType.setTimestamp(rs.getTimestamp(index++));

				// The query is an inner join on SURVEYTYPE_ID, so rows without a matching survey
				// type are never returned and the survey type set above is present when its code
				// and description are copied onto it.
				customerSurveyType.getSurveyType().setCode(rs.getString(index++));
				customerSurveyType.getSurveyType().setDescription(rs.getString(index++));

				// Contact person and employee are only filled in further when the row actually
				// referenced them.
				if (customerSurveyType.getContactPerson() != null)
					this.genericLoadInfo(customerSurveyType.getContactPerson());
				
				if (customerSurveyType.getEmployee() != null)
					this.genericLoadInfo(customerSurveyType.getEmployee());
				
				al.add(customerSurveyType);
			}
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
		} finally {
			
			try {
				DbUtils.close(rs);
				if (stmtLoadAll != null) stmtLoadAll.close();
			} catch (Exception f) {
				ExceptionHandlerServer.handle(f);
			}
			
		}
		
		// If the handler returns after an error, the caller receives the rows built so far, or
		// null if the failure came before the list was created.
		return al;
	}
	
	@Override
	@SuppressWarnings("unused")
	public void load(CustomerSurveyType po) throws ServerArchipelException {
		CustomerSurveyType customerSurveyType = (CustomerSurveyType)po;
		
		Connection con = Transaction.getConnection();
		long sysUserID = getSysUserID();
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int index = 1;
		
		try {
			stmt = con.prepareStatement(LOAD);
			
			stmt.setLong(index++, customerSurveyType.getID());
			
			rs = stmt.executeQuery();
			
			if (rs.next()) {
				
				// Reading starts at column 2 because column 1 is the ID that the caller already
				// put into the object.
				index = 2;

				long customerId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setCustomer(null);
				} else {
					customerSurveyType.setCustomer(new Customer(customerId));
				}


				long surveyTypeId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setSurveyType(null);
				} else {
					customerSurveyType.setSurveyType(new SurveyType(surveyTypeId));
				}


				long contactPersonId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setContactPerson(null);
				} else {
					customerSurveyType.setContactPerson(new ContactPerson(contactPersonId));
				}


				long employeeId = rs.getLong(index++);
				if (rs.wasNull()) {
					customerSurveyType.setEmployee(null);
				} else {
					customerSurveyType.setEmployee(new Employee(employeeId));
				}


				customerSurveyType.setSurveyInterval(rs.getInt(index++));
				customerSurveyType.setNextSurveyDate( rs.getDate(index++));
				customerSurveyType.setLastSurveyDate(rs.getDate(index++));

				customerSurveyType.setSystemUserID(rs.getLong(index++));
				customerSurveyType.setTimestamp(rs.getTimestamp(index++));
				
			} else {

				// A missing row is reported as an SQLException carrying NO_DATA_FOUND, which the
				// catch block below hands to the exception handler.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);

			}
			
			// Related objects are completed only after the row has been read into the object,
			// since they use the IDs set above.
			this.genericLoadInfo(customerSurveyType.getSurveyType());
			
			if (customerSurveyType.getContactPerson() != null)
				this.genericLoadInfo(customerSurveyType.getContactPerson());
			
			if (customerSurveyType.getEmployee() != null)
				this.genericLoadInfo(customerSurveyType.getEmployee());
			
			
		} catch (Exception e) {
			
			ExceptionHandlerServer.handle(e);
			
		} finally {
			
			DbUtils.close(rs,stmt);
			
		}
	}

	/**
	 * Shared by create and store: the insert has ten placeholders starting with the new ID, while
	 * the update has nine SET values followed by the ID in its WHERE clause. For a create, 1 is
	 * the new ID, 2 the parent ID and 10 the timestamp; for a store, 1 is the parent ID, 9 the
	 * timestamp and 10 the object's ID.
	 */
	public long createOrStore(PreparedStatement stmt, long parentID, 
							  PersistentObject po, long sysUserID,
							  boolean createOperation) throws SQLException {
		
		long id = 0;
		CustomerSurveyType customerSurveyType = (CustomerSurveyType)po;

		int index = 1;

		if (createOperation) {
			try {

				// A new ID is taken from the table's sequence source only when inserting; any
				// failure there is turned into an SQLException with a localized message.
				id = getTableNextID(Transaction.getConnection(), "CUSTOMERSURVEYTYPE");

			} catch (Exception ex) {

				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));

			}

			customerSurveyType.setID(id);
			stmt.setLong(index++, customerSurveyType.getID());
		}

		// CUSTOMER_ID is filled from the parentID argument, not from the customer held in the
		// object.
		stmt.setLong(index++, parentID);

		if (customerSurveyType.getSurveyType() == null) {
			// Optional references with no object are stored as a numeric NULL instead of an ID.
			stmt.setNull(index++, java.sql.Types.NUMERIC);			
		} else {
			stmt.setLong(index++, customerSurveyType.getSurveyType().getID());
		}

		if (customerSurveyType.getContactPerson() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);			
		} else {
			stmt.setLong(index++, customerSurveyType.getContactPerson().getID());
		}

		if (customerSurveyType.getEmployee() == null) {
			stmt.setNull(index++, java.sql.Types.NUMERIC);			
		} else {
			stmt.setLong(index++, customerSurveyType.getEmployee().getID());
		}

		stmt.setInt(index++, customerSurveyType.getSurveyInterval());
		stmt.setDate(index++, customerSurveyType.getNextSurveyDate());
		stmt.setDate(index++, customerSurveyType.getLastSurveyDate());

		stmt.setLong(index++, sysUserID);
		// The change timestamp is the server's current time, not a value carried by the object.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis())); 

		// Only updates bind the row ID last, matching the WHERE clause of getSQLUpdate.
		if (!createOperation) { stmt.setLong(index++, po.getID()); }
		
		int rows = stmt.executeUpdate();
		
		if (!createOperation) {	
			// An update that matched no row is reported as NO_DATA_FOUND so the caller learns the
			// record no longer exists.
			if (rows == 0) 
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		
		// Returns the new ID after an insert and 0 after an update.
		return id;
	}
	
	@Override
	public long create(PreparedStatement stmt, long parentID,
					   CustomerSurveyType po, long sysUserID) throws SQLException {
		
		return createOrStore(stmt, parentID, po, sysUserID, true);
	}


	@Override
	public void store(PreparedStatement stmt, long parentID, 
					  CustomerSurveyType po, long sysUserID) throws SQLException {
		
		createOrStore(stmt, parentID, po, sysUserID, false); 
	}

	
	@Override
	public long getParentID(PersistentObject po) {
		
		CustomerSurveyType customerSurveyType = (CustomerSurveyType)po;

		// The parent is the linked customer, so the object must have a customer set before this is
		// called.
		return customerSurveyType.getCustomer().getID();
	}

	@Override
	public String getErrorMessage(PersistentObject po) {
		
		@SuppressWarnings("unused")
		CustomerSurveyType customerSurveyType = (CustomerSurveyType)po;

		// Returns the same text for every object; the cast above does not affect the result.
		return "formatted message here";
	}

	// SQL String Constants
	
	private static String getSQLSelectAll() {
		
		
		// Column order here must match the reading order in loadAll: ten CUSTOMERSURVEYTYPE
		// columns followed by the survey type's code and description.
		return "select A.CUSTOMERSURVEYTYPE_ID, " +
			                "A.CUSTOMER_ID, " +
		                   "A.SURVEYTYPE_ID, " +
		               "A.CONTACTPERSON_ID, " +
		                  "A.EMPLOYEE_ID, " +
		              "A.SURVEYINTERVAL, " +	
		               "A.NEXTSURVEYDATE, " +	
		               "A.LASTSURVEYDATE, " +	
		                  "A.SYSTEMUSER_ID, " +
		                   "A.TIMESTAMP, " +
		                    "B.CODE, " +	 
		                 "B.DESCRIPTION "  +
		    "from CUSTOMERSURVEYTYPE A, SURVEYTYPE B " +
		    "where A.CUSTOMER_ID = ? "  + 
		    " AND A.SURVEYTYPE_ID = B.SURVEYTYPE_ID " ;
		
	}
	
	private static String getSQLSelectOneRecord() {
		
		
		// Ten columns in the order load reads them, filtered by the record's own ID.
		return "select CUSTOMERSURVEYTYPE_ID, " +
	                   "CUSTOMER_ID, " +
                   "SURVEYTYPE_ID, " +
               "CONTACTPERSON_ID, " +
                  "EMPLOYEE_ID, " +
              "SURVEYINTERVAL, " +	
               "NEXTSURVEYDATE, " +	
               "LASTSURVEYDATE, " +	
                  "SYSTEMUSER_ID, " +
                   "TIMESTAMP " +	 
		    "from CUSTOMERSURVEYTYPE " +
		    "where CUSTOMERSURVEYTYPE_ID = ?";
	}
	
	private static String getSQLInsert() {
		
		// The ten values are bound by createOrStore in the column order listed here, starting with
		// the ID.
		return 
			"insert into CUSTOMERSURVEYTYPE " +            
				"(CUSTOMERSURVEYTYPE_ID, " +
                "CUSTOMER_ID, " +
                "SURVEYTYPE_ID, " +
                "CONTACTPERSON_ID, " +
                "EMPLOYEE_ID, " +
                "SURVEYINTERVAL, " +
                "NEXTSURVEYDATE, " +
                "LASTSURVEYDATE, " +
                "SYSTEMUSER_ID, " +
                "TIMESTAMP ) " +
			"values " +
				"( " +
				getParams(10) + " " +
				")";
	}
	
	private static String getSQLUpdate() {
		// The ID is the last placeholder, so createOrStore binds it after the nine SET values.
		return  
			"update CUSTOMERSURVEYTYPE set " +
				"CUSTOMER_ID = ?, " +
				"SURVEYTYPE_ID = ?, " +
				"CONTACTPERSON_ID = ?, " +
				"EMPLOYEE_ID = ?, " +
				"SURVEYINTERVAL = ?, " +
				"NEXTSURVEYDATE = ?, " +
				"LASTSURVEYDATE = ?, " +
				"SYSTEMUSER_ID = ?, " +
				"TIMESTAMP = ? " + 
			" where CUSTOMERSURVEYTYPE_ID = ? "; 
	}
	
	private static String getSQLDelete() {
		return
			"delete from CUSTOMERSURVEYTYPE " +
			"where CUSTOMERSURVEYTYPE_ID = ? ";
	}
	
	private static String getLockAndGetUpdateInfo() {
		// The FOR UPDATE clause locks the selected row until the transaction ends, while returning
		// the user and timestamp of its last change.
		return 
			"select SYSTEMUSER_ID, TIMESTAMP " +
			"from CUSTOMERSURVEYTYPE " +
			"where CUSTOMERSURVEYTYPE_ID = ? " +
			"for update ";
	}


	@Override
	public boolean hasCustSurveyTypeforCustomer(long custID, Date surveydate)
	throws ServerArchipelException{
		// Same check without the route-assistant filter.
		return hasCustSurveyTypeforCustomer(custID,surveydate,false);
	}

	@Override
	public boolean hasCustSurveyTypeforCustomer(long custID, Date surveydate, boolean pdaRA)
	throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		
		try {
			// A survey counts as due when its next survey date is on or before the given date.
			// With pdaRA the survey type table is joined in and only types marked
			// EXPORTTOROUTEASSISTANT = 'Y' are considered.
			sqlStatement = "select customersurveytype_id from customersurveytype  "
							+ ( pdaRA ? ", surveyType " : "")
							+ " where customer_id = ? and nextsurveydate <= ? "
							+ ( pdaRA ? " and surveyType.surveyType_id = customersurveytype.surveyType_id and "
							   +"   surveyType.EXPORTTOROUTEASSISTANT = 'Y'"
							   : "")
							   ;
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, custID);
			stmt.setDate(2, surveydate);
			rs = stmt.executeQuery();
			
			// One matching row is enough to answer true; the remaining rows are not read.
			if (rs.next()){
				return true;
			}

		} catch (Exception ex) {

			ExceptionHandlerServer.handle(ex);
			// If the handler returns after an error, the check answers false, the same as when
			// nothing is due.
			return false;
			
		} finally {
			DbUtils.close(rs,stmt);
			
		}
		// no matching survey type found
		return false;				

	}
	


	@Override
	public PersistentObject getContactPerson(long custID, long surveyTypeID) throws ServerArchipelException{
	
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		
		try {
			// Only the first row is looked at if the customer has the same survey type more than
			// once.
			sqlStatement = "SELECT CONTACTPERSON_ID FROM customersurveytype WHERE CUSTOMER_ID = ? AND SURVEYTYPE_ID = ?";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, custID);
			stmt.setLong(2, surveyTypeID);
			rs = stmt.executeQuery();
			
			if (rs.next()){
				long id = rs.getLong(1);
				// A NULL contact column reads as 0 here, so a row without a contact person also
				// leads to a null result.
				if(id>0){
					ContactPerson cp = new ContactPerson(id); 
					// genericLoad fills the whole contact person, unlike the genericLoadInfo calls
					// used when loading survey types.
					genericLoad(cp);
					
					return cp;
				}
				

			}

		} catch (Exception ex) {

			ExceptionHandlerServer.handle(ex);

		} finally {

			try {

				if (rs != null)
					rs.close();
				
				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {

				ExceptionHandlerServer.handle(ex);

			}

		}
		
		return null;				
	}

	
	@Override
	public void updateCustomerSurveyTypeDate(long custID, long surveyTypeID, Date date) throws ServerArchipelException{
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		
		CustomerSurveyType cst= null;
		
		try {
			sqlStatement = "SELECT CUSTOMERSURVEYTYPE_ID FROM customersurveytype WHERE CUSTOMER_ID = ? AND SURVEYTYPE_ID = ?";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, custID);
			stmt.setLong(2, surveyTypeID);
			rs = stmt.executeQuery();
			
			// Only the first matching row is updated; when nothing matches, no change is made and
			// nothing is committed.
			if (rs.next()){
				long id = rs.getLong(1);
				
				cst = new CustomerSurveyType(id);
				// The full row is loaded first so that store writes back the existing references
				// and interval along with the new dates.
				load(cst);
				
				cst.setLastSurveyDate(date);
				
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				
				// survey interval is counted in weeks
				cal.add(java.util.Calendar.WEEK_OF_YEAR ,cst.getSurveyInterval());
				
				cst.setNextSurveyDate(new Date(cal.getTime().getTime()));
				
				store(cst);
				
				// This method commits the current transaction itself, so any earlier uncommitted
				// work on the same transaction is committed with it.
				Transaction.commit();
				
			}

		} catch (Exception ex) {

			// On failure the whole transaction is rolled back before the exception is handled.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);

		} finally {

			try {

				if (rs != null)
					rs.close();
				
				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {

				ExceptionHandlerServer.handle(ex);

			}

		}
				

	}

    @Override
    public CustomerSurveyType getCustomerSurveyTypeForSurveyType(long custId, String surveyTypeCode, String surveyTypeDescription, boolean active) throws ServerArchipelException {
        // Same lookup without restricting to stock-take survey types.
        return getCustomerSurveyTypeForSurveyType(custId,surveyTypeCode ,surveyTypeDescription ,active ,false);
    }

    @Override
    public CustomerSurveyType getCustomerSurveyTypeForSurveyType(long custId, String surveyTypeCode, String surveyTypeDescription, boolean active, boolean forStockTake) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement = null;
		
		CustomerSurveyType cst= null;
		
		try {
			// Each filter is added only when given: a customer ID above 0, a code, a description,
			// or the active and stock-take flags. The flags add no placeholders.
			sqlStatement = "SELECT CUSTOMERSURVEYTYPE_ID   from customersurveytype csvt, surveytype svt  where csvt.surveytype_id = svt.surveytype_id "
							+(custId > 0 ? " and csvt.customer_id = ? " : "")
							+(surveyTypeCode != null ? " and upper(svt.code) = ? ": "")
							+(surveyTypeDescription != null ? " and upper(svt.description) like ? ": "")
							+(active ? " and svt.active = 'Y' ": "")                            
							+ (forStockTake ? " and svt.forstocktake = 'Y' ": "");
			
			stmt = con.prepareStatement(sqlStatement);
			// Parameters are bound in the same order as their conditions were appended above. For
			// example, customer 5 with description "oil" and no code gives placeholder 1 = 5 and
			// placeholder 2 = "%OIL%".
			int idx = 1;
			if (custId > 0) { stmt.setLong(idx++, custId);			}
			// The code must match exactly, ignoring case, while the description matches any text
			// containing the given words, also ignoring case.
			if (surveyTypeCode != null) { stmt.setString(idx++, surveyTypeCode.toUpperCase());			}
			if (surveyTypeDescription != null) { stmt.setString(idx++, "%"+surveyTypeDescription.toUpperCase()+"%");			}

			rs = stmt.executeQuery();
			
			// Only the first matching row is loaded; the result is null when nothing matches.
			if (rs.next()){
				long id = rs.getLong(1);
				
				cst = new CustomerSurveyType(id);
				load(cst);
				
			}

		} catch (Exception ex) {

			// A failed lookup also rolls back the current transaction before the exception is
			// handled.
			Transaction.rollback();
			ExceptionHandlerServer.handle(ex);

		} finally {

			try {

				if (rs != null)
					rs.close();
				
				if (stmt != null)
					stmt.close();

			} catch (Exception ex) {

				ExceptionHandlerServer.handle(ex);

			}

		}
		
		return cst;
				
	}

	
}
