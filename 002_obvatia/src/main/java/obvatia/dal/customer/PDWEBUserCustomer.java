package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.WEBUserCustomer;
import obvatia.bl.customer.WEBUserDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.ga.GACustomerDTO;
import obvatia.dto.id.ItemDispenseCustomerDTO;
import obvatia.dto.la.LACustomerDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWEBUserCustomer extends PDPOChild<WEBUserCustomer>
	implements IPDWEBUserCustomer {

	// *****************************************************************
	// Instance Properties
	// *****************************************************************
	private IPDCustomer pdCustomer ;
	// *****************************************************************
	// Static Properties
	// *****************************************************************
	private static final String INSERT_DEP = "insert into " +
	"WEBUSERDEPARTMENT (WEBUSERCUSTOMER_ID, DEPARTMENT_ID, SYSTEMUSER_ID, TIMESTAMP) " +
	"values (?,?,?,?) ";

	private static final String REMOVE_DEP = "delete from " +
	"WEBUSERDEPARTMENT where WEBUSERCUSTOMER_ID=? and DEPARTMENT_ID=? ";

	// *****************************************************************
	// Constructor
	// *****************************************************************

	public PDWEBUserCustomer() {
		super("insert into WEBUSERCUSTOMER (webusercustomer_id, webuser_id, customer_id, systemuser_id, timestamp, workorderapprover, workorderapprovalreq) values (?, ?, ?, ?, ?, ?, ?)",
				"update WEBUSERCUSTOMER set webuser_id = ?, customer_id = ?, systemuser_id = ?, timestamp = ?, workorderapprover = ?, workorderapprovalreq = ?   " +
				  "where webusercustomer_id = ? ",
				"delete from WEBUSERCUSTOMER where webusercustomer_id = ? ");
		LOAD = "select webusercustomer_id, webuser_id, customer_id, systemuser_id, timestamp, workorderapprover, workorderapprovalreq from WEBUSERCUSTOMER"+
		" where webusercustomer_id = ? ";
	}

	// *****************************************************************
	// Instance Methods
	// *****************************************************************

	/**
	 * <b>WEBUserCustomer Specific ...</b>
	 * <p>
	 * Sets the criteria and values on the update PreparedStatement, using the
	 * WEB User ID held by the object as the parent ID.
	 *
	 * @param stmt the <em>PreparedStatement</em>
	 */
	@Override
	public void store(PreparedStatement stmt, WEBUserCustomer obj, long sysUserID) throws Exception {
		// Uses the object's own WEB user ID as the parent ID for the update.
		store(stmt, obj.getWebUserID(), obj, sysUserID);
	}

	/**
	 * <b>WEBUserCustomer Specific ...</b>
	 * <p>
	 * This method is used to set the criteria and value on the PreparedStatement that
	 * is returned from the above <em>createPreparedStatment</em> mtehod. It also
	 * accepts an additional parameter which is the parent ID. This is beneficial
	 * when the parent is not the main PO but rather its parent. This allows it
	 * to use the ID of the parent PO's parent.
	 *
	 * @param stmt the <em>PreparedStatement</em>
	 * @param parentID the parent ID
	 * @throws SQLException
	 */
	@Override
	public void store(PreparedStatement stmt, long parentID, WEBUserCustomer obj,
			long sysUserID) throws SQLException {
	 	WEBUserCustomer cc = (WEBUserCustomer) obj;

		// Assign Criteria and Values
		int index = 1;
		// Bind order must match the update SQL: six SET values, then the key in the WHERE clause
		// as the seventh parameter.
		stmt.setLong(index++, parentID);
		stmt.setLong(index++, cc.getCustomer().getID());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(index++, obj.getWorkOrderApprover());
		// Approval required is stored as the single character "Y" or "N"; readers compare against
		// "Y" only.
		stmt.setString(index++, obj.isWorkOrderApprovalReq() ? "Y" : "N");
		
		//Where
		stmt.setLong(index++, obj.getID());


		// Execute
		int rows = stmt.executeUpdate();

	   // Zero rows means no record with this ID exists; it is reported as NO_DATA_FOUND rather
	   // than silently succeeding.
	   if (rows == 0) {
		   throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
	   	}
	} // store

	/**
	  * Loads a persistent object with the values loaded from the table.
	  * <br>Expects loaded persistent object containing only its ID
	  * from which to retrieve the data.
	  *
	  * @param obj reference to the object to be loaded
	  * @exception ServerArchipelException
	  */
		@Override
		public void load(WEBUserCustomer obj)
	  													throws ServerArchipelException{

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Get connection
			conn = Transaction.getConnection();
			stmt = conn.prepareStatement( LOAD ) ;
			WEBUserCustomer cc = (WEBUserCustomer) obj;

			// Assign Criteria
			stmt.setLong(1, cc.getID());

			// Execute Query
			rs = stmt.executeQuery();

			if (rs.next()) {
				cc.setWebUserID(rs.getLong(2));
				cc.setCustomer(pdCustomer.getCustomerMinimalInfo(rs.getLong(3))); //This returns minimal information (minimal means more than Zero)
				cc.setSystemUserID(rs.getLong(4));
				cc.setTimestamp(rs.getTimestamp(5));
				cc.setWorkOrderApprover(rs.getInt(6));
				// Any stored value other than "Y" reads as false; a null column throws here and
				// goes to the handler.
				cc.setWorkOrderApprovalReq(rs.getString(7).equals("Y") ? true : false);
				cc.setAllDepartments(getAllDepartments(cc.getID()));
				// getAllDepartments fills the list, then a non-empty list clears the
				// all-departments flag; an empty or null list leaves the flag as the object
				// already had it.
				if (cc.getAllDepartments() != null && cc.getAllDepartments().size() > 0)
					cc.setAllDepartments(false);
			}
			else {
				// A missing row is raised so the handler reports NO_DATA_FOUND to the caller.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		   }
		catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		finally {
			DbUtils.close( rs, stmt );
		}
	}

	@Override
	public long create(PreparedStatement stmt, WEBUserCustomer obj, long sysUserID)
																			throws Exception {
		WEBUserCustomer cc = (WEBUserCustomer) obj;
		long id = 0;

		// Get next unique ID
		id = getTableNextID(Transaction.getConnection(), "WEBUSERCUSTOMER");

		// Assign Criteria and Values
		stmt.setLong(1, id);
		// The object takes the new ID before the insert runs, so it keeps that ID even if the
		// insert then fails.
		obj.setID(id);
		stmt.setLong(2, cc.getWebUserID());
		stmt.setLong(3, cc.getCustomer().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(6, obj.getWorkOrderApprover());
		stmt.setString(7, obj.isWorkOrderApprovalReq() ? "Y" : "N");

		// Execute
		stmt.execute() ;

		return id;
	} // create

	/**
	 * <b>WEBUserCustomer Specific ...</b>
	 * <p>
	 * This method is used to set the criteria and value on the PreparedStatement that
	 * is returned from the above <em>createPreparedStatment</em> mtehod and returns
	 * the newly created id (the record). It also
	 * accepts an additional parameter which is the parent ID. This is beneficial
	 * when the parent is not the main PO but rather its parent. This allows it
	 * to use the ID of the parent PO's parent.
	 *
	 * @param stmt the <em>PreparedStatement</em>
	 * @param parentID the parent ID
	 * @return newID newly generated ID if any ...
	 * @throws SQLException
	 */
	@Override
	public long create(PreparedStatement stmt, long parentID, WEBUserCustomer obj,
		long sysUserID)
														throws SQLException {

		WEBUserCustomer cc = (WEBUserCustomer) obj;
	  long id = 0;

	  // Failure to get the next ID is reported as an SQLException
		try
	  {
				id = getTableNextID(Transaction.getConnection(), "WEBUSERCUSTOMER");
			}
		catch (Exception ex)
		{
				// A failure to get the next ID becomes an SQLException so the caller sees one
				// exception type; the original cause is dropped.
				throw new SQLException( getResourceBundle().getString( "msgFail_to_get_nextID") );
		}

		// Use next ID instead of obj.getID()
		// Assign Criteria and Values
		stmt.setLong(1, id);
		obj.setID(id);					// Set ID with calculated ID
		// Unlike the other create, the WEB user column comes from the supplied parent ID, not from
		// the object.
		stmt.setLong(2, parentID);
		stmt.setLong(3, cc.getCustomer().getID());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setInt(6, obj.getWorkOrderApprover());
		stmt.setString(7, obj.isWorkOrderApprovalReq() ? "Y" : "N");
		stmt.execute() ;

		return id;
		} // create (multiple records)


	/* returns all WEBUser Customer records in an ArrayList
	 */
	public ArrayList<WEBUserCustomer> getInfoCollection(long webUserID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		ArrayList<WEBUserCustomer> al = null;

		try {
			sqlStatement = "SELECT WEBUSERCUSTOMER_ID,WEBUSER_ID,CUSTOMER_ID,SYSTEMUSER_ID,TIMESTAMP"
										+ ", workorderapprover, workorderapprovalreq"
										+ " FROM WEBUSERCUSTOMER"
										+ " WHERE WEBUSER_ID = ? ";
			stmt = con.prepareStatement( sqlStatement ) ;
			stmt.setLong(1, webUserID) ;
			rs = stmt.executeQuery() ;
			// getFetchSize is only a driver hint used as the initial capacity; the list grows as
			// rows are added.
			al = new ArrayList<WEBUserCustomer>(rs.getFetchSize()) ;
			while (rs.next()) {
				WEBUserCustomer obj = new WEBUserCustomer(rs.getLong(1));
				obj.setWebUserID(rs.getLong(2));
				obj.setCustomer(pdCustomer.getCustomerMinimalInfo(rs.getLong(3))); //This returns minimal information (minimal means more than Zero)
				obj.setSystemUserID(rs.getLong(4));
				obj.setTimestamp(rs.getTimestamp(5));
				obj.setWorkOrderApprover(rs.getInt(6));
				obj.setWorkOrderApprovalReq(rs.getString(7).equals("Y") ? true : false);
				obj.setAllDepartments(getAllDepartments(obj.getID()));
				// Same rule as in load: departments found means the user customer is not set to
				// all departments.
				if (obj.getAllDepartments() != null && obj.getAllDepartments().size() > 0)
					obj.setAllDepartments(false);
				al.add(obj) ;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle( e ) ;
		} finally {
			DbUtils.close( rs, stmt ) ;
		}
		// Returns null if the handler does not rethrow after a failure before the list is made.
		return al ;
	}

	/**
	 * <b>WEBUserCustomer Specific ...</b>
	 * <p>
	 * This method is overriden and instead used for return an ArrayList of
	 * WEBUserCustomer PO ojects.
	 * <p>
	 * <b>WEBUserCustomer PO's are child POs</b> hence they do not get
	 * treated the same as other non-child POs. This method returns an
	 * ArrayList instead of a single object as is the case with the
	 * super class' load method
	 *
	 */
	@Override
	public ArrayList loadAll(long webUserID)
	throws ServerArchipelException
	{
		return getInfoCollection(webUserID) ;
	}



	/**
	 * Gets the error message when a custom exception error
	 * is encountered, <b>WEBUSERCustomer Specific ...</b>
	 *
	 * @param po
	 * @return error message
	 */
	@Override
	protected String getErrorMessage(PersistentObject po)
	{
		WEBUserCustomer obj = (WEBUserCustomer) po;
		// The message relies on the customer's string form; a null customer prints as "null".
		return  "WEBUserCustomer " +  obj.getCustomer();
	}

	/**
	 * <b>WEBUser Customer Specific ...</b>
	 * <p>
	 * This method when overriden is used to fetch the owner PO's parent
	 * PO id, here the WEB User ID.
	 * This child parent id argument is used when inserted a
	 * child record on a subsequent table
	 * @param po <em>Persistent Object</em>
	 * @return long <em>Child's Parent PO ID</em>
	 */
	@Override
	protected long getParentID(PersistentObject po) {
		WEBUserCustomer obj = (WEBUserCustomer) po;
		// The WEB user is the parent of this child record.
		return obj.getWebUserID();
	  } // getParentID

	// *****************************************************************
	// Custom Methods
	// *****************************************************************

  /**
	 *
	 * Gets all the departments of user customer
		*/
	@Override
	public ArrayList getAllDepartments(long webUserCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		ArrayList<WEBUserDepartment> al = null;

		try {
			sqlStatement = "select A.DEPARTMENT_ID,A.SYSTEMUSER_ID,A.TIMESTAMP, DEPARTMENT.DEPARTMENTNUMBER, DEPARTMENT.DESCRIPTION "+
										" from WEBUSERDEPARTMENT A, DEPARTMENT where WEBUSERCUSTOMER_ID = ? "+
										" AND A.DEPARTMENT_ID = DEPARTMENT.DEPARTMENT_ID ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserCustomerID);
			rs = stmt.executeQuery();
			al = new ArrayList<WEBUserDepartment>(rs.getFetchSize());

			while (rs.next()) {
				WEBUserDepartment dep = new WEBUserDepartment();
				dep.setDepartment(new Department(rs.getLong(1)));
				dep.setSystemUserID(rs.getLong(2));
				dep.setTimestamp(rs.getTimestamp(3));
				dep.getDepartment().setNumber(rs.getLong(4));
				dep.getDepartment().setDescription(rs.getString(5));
				al.add(dep);
			}
		 } catch (Exception e) {
			ExceptionHandlerServer.handle( e ) ;
		} finally {
			DbUtils.close( rs, stmt ) ;
		}
		return al ;
	}

  /**
	 *
	 * Remove Department from WEBUserCustomer
	 */
	@Override
	public void removeDepartment(long parentID, long depID) throws ServerArchipelException {
		Connection conn = null ;
		PreparedStatement stmt = null;
		try {
			// Get connection
			conn = Transaction.getConnection();

			// Create statement
			stmt = conn.prepareStatement( REMOVE_DEP ) ;
			stmt.setLong(1, parentID);
			stmt.setLong(2, depID);
			stmt.execute();
	   } catch (Exception ex) {
		   ExceptionHandlerServer.handle( ex ) ;
		} finally {
			DbUtils.close( stmt ) ;
		}
  }

	public void insertDepartment(long parentID, long depID) throws ServerArchipelException {
		Connection conn = null ;
		PreparedStatement stmt = null;
	  try {
			// Get connection
			conn = Transaction.getConnection();
			// The department link records the current system user and time, not those of the
			// parent record.
			long sysUserID = getSysUserID();

			// Create statement
			stmt = conn.prepareStatement( INSERT_DEP ) ;
			stmt.setLong(1, parentID);
			stmt.setLong(2, depID);
			stmt.setLong(3, sysUserID);
			stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
			stmt.execute();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
	  } finally {
			DbUtils.close(stmt);
		}
  }


	/**
	 * removes all departments of a customer
	 */
	@Override
	public void removeAllDepartments(long webUserCustomerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			 // Removes every department link of the user customer, used before links are rewritten
			 // or the parent is removed.
			 sqlStatement = " delete from webuserdepartment where webusercustomer_id = ? ";
			 stmt = con.prepareStatement(sqlStatement);
			 stmt.setLong(1, webUserCustomerID);
			 stmt.executeUpdate();
		 } catch (SQLException e) {
			 ExceptionHandlerServer.handle(e);
		 } finally {
			 DbUtils.close(stmt);
		 }
	}

	/**
	 * returns true if there are WEB User Departments for the WEB User and Customer, otherwise false
	 */
	@Override
	public boolean hasWEBUserDepartments(long webUserID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;

		try {
			sqlStatement = " select count(*) from WEBUSERDEPARTMENT WUD, WEBUSERCUSTOMER WUC"+
				     " where WUD.WEBUSERCUSTOMER_ID = WUC.WEBUSERCUSTOMER_ID"+
				     " and WUC.WEBUSER_ID = ? and WUC.CUSTOMER_ID = ? ";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, webUserID);
			stmt.setLong(2, customerID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				// The count is over departments of any user customer row matching the user and
				// customer; any non-zero count is true.
				return rs.getInt(1) != 0;
			}
			else {
				// A count query always returns one row, so this branch only guards an unexpected
				// driver result.
				throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
			}
		  } catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt) ;
	  	 }
		// Reached only when the handler returns after an SQL error; the failure then reads as
		// false.
		return false;
	}

	/**
	 * After Create
	 */
	@Override
	protected void actionsAfterCreate(WEBUserCustomer po) throws ServerArchipelException {
		// Create reuses the store hook so department links are written with the newly assigned ID
		// set by create.
		actionsAfterStore(po);
	}

	/**
	 * After Store, we have to do extra stuff for department removing and inserting
	 */
	@Override
	protected void actionsAfterStore( WEBUserCustomer po ) throws ServerArchipelException
	{
		WEBUserCustomer obj = (WEBUserCustomer) po;
		// Only rows flagged 'D' or 'I' touch WEBUSERDEPARTMENT; other flags are ignored. A
		// department flagged 'D' is deleted by user customer ID and department ID, so deleting one
		// that is not linked is a no-op.
		if (obj.getAllDepartments() != null && obj.getAllDepartments().size() > 0) {
			Iterator it = obj.getAllDepartments().iterator();
			while (it.hasNext()) {
				WEBUserDepartment dep = (WEBUserDepartment)it.next();
				if (dep.getDbFlag() == 'D') {
					removeDepartment(obj.getID(), dep.getID());
				}
				// The checks are not exclusive in form, but a flag holds one value, so each
				// department gets at most one action.
				if (dep.getDbFlag() == 'I') {
					insertDepartment(obj.getID(), dep.getID());
				}
			}
		}
	}

	/**
	*	This method returns whether a Customer is Invoiced or Processed at a particular plant
	*/
	@Override
	public boolean isWebUserCustDefaultInvoicedProcessedbyBU(long customerID, long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sqlStatement;
		try {
			sqlStatement = " select count(c.customer_id) "+
					" from customer c, customeractivities ca, businessunit b1, businessunit b2, businessunit b3 "+
					" where c.customer_id = ca.customer_id "+
					" and c.customer_id = ? "+
					" and c.defaultbusinessunit_id = b1.businessunit_id "+
					" and ca.processbusinessunit_id = b2.businessunit_id "+
					" and ca.invoicebusinessunit_id = b3.businessunit_id "+
					" and ? in (b1.plant_id, b2.plant_id, b3.plant_id)";

			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			stmt.setLong(2, plantID);
			rs = stmt.executeQuery();

			if (rs.next()) {
				return rs.getInt(1) != 0;
				}
				else {
					throw new ExhaustedResultSetException(getResourceBundle().getString
																				("No_data_found"));
					}
		  } catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt) ;
	  	 }
				// Reached only after a handled SQL error, so an error reads as not invoiced or
				// processed.
				return false;
	}

  /**
   * Retreives all customers associated to a WebUser from the database.
   * 
   * Get the associated customers for a WebUser and returns a light version of the class with only the id
   * 
   * @param webUserID
   * @return the associated customers
   * @throws ServerArchipelException
   */
  @Override
  public ArrayList<LACustomerDTO> getWebUserCustomersForLA(long webUserID) throws ServerArchipelException {
    ArrayList<LACustomerDTO> customers = new ArrayList<LACustomerDTO>();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    
    try{
      sqlStatement = "select wc.customer_id\n"+
          "  from webusercustomer wc\n"+
          " where wc.webuser_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, webUserID);
      rs = stmt.executeQuery();
      
      LACustomerDTO cust = null;
      
      while (rs.next()){
        cust = new LACustomerDTO();
        cust.setCustomerID(rs.getLong(1));
        customers.add(cust);
      }
    } catch (SQLException e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    
    return customers;
  }

  @Override
  public ArrayList<GACustomerDTO> getWebUserCustomersForGA(long webUserID) throws ServerArchipelException {
    ArrayList<GACustomerDTO> customers = new ArrayList<GACustomerDTO>();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
   try{
      sqlStatement = "select wc.customer_id\n"+
          "  from webusercustomer wc\n"+
          " where wc.webuser_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, webUserID);
      rs = stmt.executeQuery();
      
      GACustomerDTO cust = null;
      
      while (rs.next()){
        cust = new GACustomerDTO();
        cust.setCustomerID(rs.getLong(1));
        customers.add(cust);
      }
    } catch (SQLException e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    
    return customers;
  }

  @Override
  public ArrayList<Customer> getAllCustomersRelated(long customerID, long webUserID, boolean masterAccount) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    ArrayList<Customer> al = new ArrayList<Customer>();
    
    try {
      // The first NOT EXISTS drops customers this WEB user already has; the second drops customers
      // held by any other WEB user whose useforwearerweb is 1. A customer linked to several
      // non-wearer-web users still appears.
      sqlStatement = "SELECT C.CUSTOMER_ID " +
      		"  FROM CUSTOMER C, CUSTOMERINTERNETOPTIONS CI" +
      		" WHERE CI.CUSTOMER_ID = C.CUSTOMER_ID" +
      		( masterAccount ? " AND C.MASTERACCOUNT = ? AND C.MASTERACCOUNT_ID = ?" : " AND C.DEBTOR_ID = ? AND C.CUSTOMER_ID != C.DEBTOR_ID") +
      		"" +
      		"   AND NOT EXISTS (SELECT 1 " +
      		"         FROM WEBUSERCUSTOMER WUC" +
      		"        WHERE WUC.CUSTOMER_ID = C.CUSTOMER_ID " +
      		"          AND WUC.WEBUSER_ID = ?) " +
      		"   and not exists (select 1 " +
      		"         from webusercustomer wuc, webuser wu" +
      		"        where wu.webuser_id = wuc.webuser_id " +
      		"          and wuc.customer_id = c.customer_id " +
      		"          and wuc.webuser_id <> ?" +
      		"          and wu.useforwearerweb = 1) "; //Excludes customers already assigned to another wearer-web WEBUser
      
      stmt = con.prepareStatement(sqlStatement);
      int idx = 1;
      // With a master account the first bind is the literal 3 compared with MASTERACCOUNT, so the
      // parameter order becomes 3, customerID (MASTERACCOUNT_ID), webUserID, webUserID; otherwise
      // it is customerID (DEBTOR_ID), webUserID, webUserID. Changing the SQL branch without this
      // bind sequence shifts every later parameter.
      if( masterAccount ) stmt.setLong(idx++, 3L);
      stmt.setLong(idx++, customerID);
      stmt.setLong(idx++, webUserID);
      stmt.setLong(idx++, webUserID);
      rs = stmt.executeQuery() ;
      while (rs.next()) {
        Customer customer = new Customer(rs.getLong(1));
        // Each related customer is loaded fully one at a time, one extra load per row.
        genericLoad(customer);
        al.add(customer);
      }
    } catch (Exception e) {
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close( rs, stmt);
    }
    return al;
  }

  @Override
  public List<ItemDispenseCustomerDTO> getWebUserCustomersForItemDispense(long webUserId) throws ServerArchipelException {
    List<ItemDispenseCustomerDTO> customers = new ArrayList<ItemDispenseCustomerDTO>();
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    try{
      sqlStatement =
        "select WC.CUSTOMER_ID, \r\n" +
        "       (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = WC.CUSTOMER_ID) \r\n" +
        "  from WEBUSERCUSTOMER WC \r\n" +
        " where WC.WEBUSER_ID = ? \r\n";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, webUserId );
      rs = stmt.executeQuery();
      
      ItemDispenseCustomerDTO cust = null;
      
      while (rs.next()){
        cust = new ItemDispenseCustomerDTO();
        cust.setId(rs.getLong(1));
        cust.setName(rs.getString(2));
        customers.add(cust);
      }
    } catch (SQLException e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    
    return customers;
  }

  @Override
  public boolean isWorkorderApprovalRequired(long customerID, long webUserId) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    String sqlStatement;
    
    try{
      sqlStatement =
      "select wuc.workorderapprovalreq\r\n" +
      "  from webusercustomer wuc\r\n" +
      " where wuc.webuser_id = ?\r\n" +
      "   and wuc.customer_id = ?";
      
      stmt = con.prepareStatement(sqlStatement);
      stmt.setLong(1, webUserId );
      stmt.setLong(2, customerID);
      rs = stmt.executeQuery();
      
      // No row for the user and customer means approval is not required; a null column throws and
      // is handled.
      if( rs.next() ) return rs.getString(1).equals("Y");
      return false;
    } catch (SQLException e){
      ExceptionHandlerServer.handle(e);
    } finally {
      DbUtils.close(rs, stmt);
    }
    
    return false;
  }

}
