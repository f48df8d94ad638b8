package obvatia.dal.contract;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Repository;

/**
 * Data access class for ContractCustomer
 * 
 */
@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

	
	@Override
	protected void remove(PreparedStatement stmt, long parentID,
			ContractCustomer po) throws SQLException {
		super.remove(stmt, parentID, po);
	}

	@Override
	public boolean hasCustomerDefinedAnyContract(long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean customerHasContracts = false;

		Date currentDate = new Date(System.currentTimeMillis());
		try {
			String sqlStatement =
					 " select 1 from contractcustomer cc \n"
					+"   where cc.customer_link_id = ? and cc.enddate > ? \n"
					+"UNION ALL \n"
					+" select 2 from contractspercustomer cpc\n"
					+"   where cpc.customer_id =  ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, customerID);
			stmt.setDate(2, currentDate);
			stmt.setLong(3, customerID);

			rs = stmt.executeQuery();
			// Any single row from either branch is enough to answer true; the selected constants 1
			// and 2 are never read.
			while (rs.next()) {
				customerHasContracts = true;
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return customerHasContracts;

	}

	@Override
	public long create(PreparedStatement stmt, long parentID, ContractCustomer po, long sysUserID)
			throws SQLException {
		
		long id = -1L;
		ContractCustomer contractCustomer = po;

		id = 0;
		try {
			// The ID is taken from the table sequence before the insert and written back onto the
			// object, so the caller sees the new ID even though the row is inserted by this
			// statement.
			id = this.getTableNextID(Transaction.getConnection(), "CONTRACTCUSTOMER");
		} catch(Exception ex) {
			// Any failure to get the next ID is turned into an SQLException so the caller's
			// statement handling stays the same.
			throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
		}

		stmt.setLong(1, id);
		contractCustomer.setID(id);

		// Parameter order must match the insert statement prepared by the parent class; column 1
		// is the ID set above.
		int index = 2;
		stmt.setLong(index++, contractCustomer.getContractID());
		stmt.setLong(index++, parentID);
		stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
		stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
		stmt.setLong(index++, sysUserID);
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));

		stmt.setString(index++, contractCustomer.getPurchaseOrderNumber());
		stmt.setInt(index++, contractCustomer.getPOValue());
		stmt.setDate(index++, contractCustomer.getExpirationDate());
		stmt.setDate(index++, contractCustomer.getPOStartDate());
		
		stmt.setDate(index++, contractCustomer.getInstallDate());

		// Boolean flags are stored as "Y" or "N" strings.
		stmt.setString(index++, contractCustomer.isWearerQtyControl() ? "Y" : "N");
		stmt.setString(index++, contractCustomer.isCplQtyControl() ? "Y" : "N");
		
		stmt.execute();

		return id;

		}
	
	@Override
	public boolean hasDifferentMasterAccount(long contractID, long newCustomerID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean hasDiffMasterAccount = false;

		ArrayList customerContractIDs = new ArrayList();
		try {
			String sqlStatement = " select distinct c.masteraccount_id\n"
		  						+"  from contractcustomer cc, customer c\n"
		  						+" where cc.customer_link_id = c.customer_id\n"
		  						+"   and cc.contract_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contractID);

			rs = stmt.executeQuery();
			while (rs.next()) {
				// The list holds master account IDs from the customer table, not contract customer
				// IDs, despite the variable name.
				customerContractIDs.add(rs.getLong(1));
			}

			if (customerContractIDs != null && customerContractIDs.size() > 0) {
				Iterator it = customerContractIDs.iterator();
				while (it.hasNext()) {
					long customerContractID = (Long) it.next();
					// The result is true as soon as any master account on the contract differs
					// from the given ID, and false when the contract has no customers yet.
					if (customerContractID != newCustomerID) {
						hasDiffMasterAccount = true;
					}

				}
			}

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}

		return hasDiffMasterAccount;
	}

	@Override
	public void updatePO(ContractCustomer cc) throws ServerArchipelException {

		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;

		Timestamp timestamp = new Timestamp(System.currentTimeMillis());

		try {
			String sqlStatement = 
				  " update contractcustomer \n"
				+ "                               set purchaseordernumber = ?,\n"
				+ "                                   purchaseordervalue  = ?,\n"
				+ "                                   expirationdate      = ?,\n"
				+ "                                   postartdate         = ?,\n"
				+ "                                   enddate             = ?,\n"
				+ "                                   systemuser_id       = ?,\n"
				+ "                                   timestamp           = ?\n" 
				+ "                             where contractcustomer_id = ?";

			stmt = con.prepareStatement(sqlStatement);

				stmt.setString(1, cc.getPurchaseOrderNumber());
				stmt.setInt(2, cc.getPOValue());
				stmt.setDate(3, cc.getExpirationDate());
				stmt.setDate(4, cc.getPOStartDate());
				stmt.setDate(5, cc.getEndDateCustomerContract());
				// The user ID comes from this object's stored system user, while
				// updateEndDateOnCustContract takes it from the session profile.
				stmt.setLong(6, this.getSysUserID());
				stmt.setTimestamp(7, timestamp);

				stmt.setLong(8, cc.getID());

				stmt.executeUpdate();
			
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}
	
	@Override
	public void updateEndDateOnCustContract(ContractCustomer contractCustomer) throws ServerArchipelException {
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
			
		String sqlStatement = null;
		try {

			sqlStatement = 
					   "update contractcustomer c "
					+" set c.enddate = ?, systemuser_id = ?, timestamp = ? "
					+" where c.contractcustomer_id = ? ";

			stmt = con.prepareStatement(sqlStatement);

			stmt.setDate(1, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			stmt.setLong(4, contractCustomer.getID());
			stmt.executeUpdate();
			stmt.close();

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}

	}
	
	@Override
	public ArrayList<ContractCustomer> getActiveContractCustomerForContractID(long contractID) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;

	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	
	 	Date currentDate = new Date(System.currentTimeMillis());
	 	
	 	try
	 	{
	 		String sqlStatement =
	 				  "  \tselect cc.contractcustomer_id, cc.enddate, cc.startdate"          //1,2,3
	 				+ "    \tfrom contractcustomer cc "
	 				+ "    where cc.contract_id = ? "
	 	 			+ "      and cc.startdate <= ? "
	 				+ " \t\t and cc.enddate > ? "
	 				;
	 		stmt = con.prepareStatement(sqlStatement);

	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, currentDate);
	 		stmt.setDate(3, currentDate);


	 		rs = stmt.executeQuery();
	 		while (rs.next())
	 		{
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setStartDate(rs.getDate(index++));
	 			contractCustomers.add(cc);
	 		}

	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		// On failure the exception is handled and null is returned instead of an empty list,
	 		// so callers must check for null.
	 		return null;
	 	}
	 	finally
	 	{
	 		DbUtils.close(rs, stmt);
	 	}
	 
	 	return contractCustomers;
	}
	
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndEndDate(long contractID, long contractEndDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;

	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	
	 	Date contractEndDate = ABSUtil.fromLongToDate(contractEndDateLong);
	 	
	 	try
	 	{
	 		String sqlStatement =
	 				  "  \tselect cc.contractcustomer_id, cc.customer_link_id, cc.enddate, cc.startdate"          //1,2,3,4
	 				+ "    \tfrom contractcustomer cc "
	 				+ "    where cc.contract_id = ? "
	 	 			+ " \t\t and cc.enddate > ? "
	 				;
	 		stmt = con.prepareStatement(sqlStatement);

	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, contractEndDate);

	 		rs = stmt.executeQuery();
	 		while (rs.next())
	 		{
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setCustomerID(rs.getLong(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setStartDate(rs.getDate(index++));
	 			contractCustomers.add(cc);
	 		}

	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
	 		DbUtils.close(rs, stmt);
	 	}
	 
	 	return contractCustomers;
	}
	
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractIDAndTerminationDate(long contractID, long contractTerminationDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;

	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	
	 	Date contractEndDate = ABSUtil.fromLongToDate(contractTerminationDateLong);
	 	
	 	try
	 	{
	 		String sqlStatement =
	 				  "  \tselect cc.contractcustomer_id, cc.customer_link_id, cc.enddate, cc.startdate"          //1,2,3,4
	 				+ "    \tfrom contractcustomer cc "
	 				+ "    where cc.contract_id = ? "
	 	 			+ " \t\t and cc.enddate >= ? "
	 				;
	 		stmt = con.prepareStatement(sqlStatement);

	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, contractEndDate);

	 		rs = stmt.executeQuery();
	 		while (rs.next())
	 		{
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setCustomerID(rs.getLong(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setStartDate(rs.getDate(index++));
	 			contractCustomers.add(cc);
	 		}

	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
	 		DbUtils.close(rs, stmt);
	 	}
	 
	 	return contractCustomers;
	}
	
	@Override
	public void updateContractCustomersForExtendedContract(long contractID, long contractEndDateLong, long newEndDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
			
		String sqlStatement = null;
		try {

			Date newEndDate = ABSUtil.fromLongToDate(newEndDateLong);
			ArrayList<ContractCustomer> contractCustomers = getActiveContractCustomerForContractID(contractID);
			
			sqlStatement = 
					   "\tupdate contractcustomer cc "
					+ " \tset cc.enddate = ?, cc.systemuser_id = ?, cc.timestamp = ? "  
					+ "  where cc.contractcustomer_id = ? "
					+ " \tand cc.enddate >= ? "
					+ " \tand (cc.enddate < ? or cc.enddate = ?) ";
			
			stmt = con.prepareStatement(sqlStatement);
			
			for (ContractCustomer cc : contractCustomers)
			{
			
				int index = 1;
				// The new end date is never set earlier than the row's start date; if the new date
				// precedes the start, the start date is written instead. Example: start
				// 2024-03-01, new end 2024-02-15, so 2024-03-01 is stored.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cc.getStartDate())>=0? newEndDate: cc.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, cc.getID());
				stmt.setDate(index++, ABSUtil.fromLongToDate(contractEndDateLong));
				// This must be the same clamped value as parameter 1, because the filter compares
				// the current end date against the date being written.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newEndDate, cc.getStartDate())>=0? newEndDate: cc.getStartDate());
				stmt.setDate(index++, ABSUtil.getABSMaxDate());
				
				stmt.executeUpdate();
				
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
			DbUtils.close(stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}
	
	@Override
	public void updateContractCustomersForTerminatedContract(long contractID, long newTerminationDateLong) throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
			
		String sqlStatement = null;
		try {

			Date newTerminationDate = ABSUtil.fromLongToDate(newTerminationDateLong);
			// Only links active today are read and updated, so rows starting in the future or
			// already ended are not visited by this loop.
			ArrayList<ContractCustomer> contractCustomers = getActiveContractCustomerForContractID(contractID);
			
			sqlStatement = 
					   "\tupdate contractcustomer cc "
					+ " \tset cc.enddate = ?, cc.systemuser_id = ?, cc.timestamp = ? "  
					+ "  where cc.contractcustomer_id = ? "
					+ " \tand cc.enddate >= ? ";

			stmt = con.prepareStatement(sqlStatement);
			
			for (ContractCustomer cc : contractCustomers)
			{
			
				int index = 1;
				// The same clamp as for extension applies: a termination date before the row's
				// start date stores the start date instead.
				stmt.setDate(index++, ABSUtil.compareSQLDates(newTerminationDate, cc.getStartDate())>=0? newTerminationDate: cc.getStartDate());
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, cc.getID());
				stmt.setDate(index++, newTerminationDate);

				stmt.executeUpdate();
				
			}

		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try{
			DbUtils.close(stmt);
			}
			catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}

	}
	
	@Override
	public ArrayList<ContractCustomer> getContractCustomerForContractID(long contractID, boolean isShowOnlyActive) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
	
	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;
	 	
	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	try
	 	{
	 		String sqlStatement = 
	 				" select cc.contractcustomer_id, cc.customer_link_id, c.customernumber, c.name, cc.startdate, cc.enddate, cc.systemuser_id, cc.timestamp"				//1,2,3,4,5,6,7,8
	 			  + "   from contractcustomer cc, customer c"
	 			  + "  where cc.contract_id = ? "
	 			  + "  and cc.customer_link_id = c.customer_id ";
	 		// With isShowOnlyActive only rows ending after today are returned; the start date is
	 		// not checked, so future links are included.
	 		if(isShowOnlyActive) 
	 			sqlStatement += "  and cc.enddate > ? ";
	 			
	 		stmt = con.prepareStatement(sqlStatement);
	 		
	 		stmt.setLong(1, contractID);
	 		if(isShowOnlyActive) 
	 			stmt.setDate(2, new Date(System.currentTimeMillis()));
	 		
	 		rs = stmt.executeQuery();
	 		while (rs.next()) 
	 		{ 
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			cc.setCustomerID(rs.getLong(index++));
	 			cc.setCustomer(new Customer(cc.getCustomerID()));
	 			cc.getCustomer().setNumber(rs.getLong(index++));
	 			cc.getCustomer().setName(rs.getString(index++));
				cc.setStartDate(rs.getDate(index++));
	 			cc.setEndDate(rs.getDate(index++));
	 			cc.setSystemUserID(rs.getLong(index++));
	 			cc.setTimestamp(rs.getTimestamp(index++));
	 			contractCustomers.add(cc);
	 			
	 		}
	 	}
	 	catch (Exception e)
	 	{	
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
			DbUtils.close(rs, stmt);
	 	}
		return contractCustomers;
		
	}
	
	@Override
	public ArrayList<ContractCustomer> getContractCustomerCollectionForCombo(long contractID, long cpoStartDateLong, long cpoEndDateLong) throws ServerArchipelException{

		Connection con = Transaction.getConnection();
	
	 	PreparedStatement stmt = null;
	 	ResultSet           rs = null;
	 	
	 	ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
	 	try
	 	{
	 		String sqlStatement = 
	 				" select cc.contractcustomer_id, cc.customer_link_id, c.customernumber, c.name, cc.contract_id, cc.startdate, cc.enddate, cc.systemuser_id, cc.timestamp, cb.code, cb.description, cq.code, cq.description"           										//1,2,3,4,5,6,7,8,9,10,11,12,13
	 			  + "  \tfrom contractcustomer cc left outer join contractcustomerbrand ccb on  cc.contractcustomer_id = ccb.contractcustomer_id\n"
	 			  + "                            left outer join contractbrand cb on ccb.contractbrand_id = cb.contractbrand_id"
	 			  + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t left outer join contractcustomerqmgroup ccq on  cc.contractcustomer_id = ccq.contractcustomer_id \n"
	 			  + "      \t\t\t\t\t\t\t\t\t\t\t left outer join contractqmgroup cq on ccq.CONTRACTQMGROUP_ID = cq.CONTRACTQMGROUP_ID , customer c "
	 			  + "  where cc.contract_id = ? "
	 			  + " \t and cc.startdate <= ? "
	 			  + " \t and cc.enddate >= ? "
	 			  + " \t and cc.customer_link_id = c.customer_id ";
	 		
	 			
	 		stmt = con.prepareStatement(sqlStatement);
	 		
	 		stmt.setLong(1, contractID);
	 		stmt.setDate(2, ABSUtil.fromLongToDate(cpoStartDateLong));
	 		stmt.setDate(3, ABSUtil.fromLongToDate(cpoEndDateLong));
	 		
	 		rs = stmt.executeQuery();
	 		while (rs.next()) 
	 		{ 
	 			int index = 1;
	 			ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
	 			long customerID = rs.getLong(index++);
	 			cc.setCustomerID(customerID);
	 			cc.setCustomer(new Customer(customerID));
	 			cc.getCustomer().setNumber(rs.getLong(index++));
	 			cc.getCustomer().setName(rs.getString(index++));
	 			long cotractID = rs.getLong(index++);
	 			cc.setContractID(cotractID);
	 			cc.setContract(new Contract(cotractID));
				// This method fills the customer-contract start and end dates, while the other
				// queries fill the plain start and end dates.
				cc.setStartDateCustomerContract(rs.getDate(index++));
	 			cc.setEndDateCustomerContract(rs.getDate(index++));
	 			cc.setSystemUserID(rs.getLong(index++));
	 			cc.setTimestamp(rs.getTimestamp(index++));
	 			cc.setBrandCode(rs.getString(index++));
	 			cc.setBrandDescription(rs.getString(index++));
	 			cc.setQmCode(rs.getString(index++));
	 			cc.setQmDescription(rs.getString(index++));
	 			contractCustomers.add(cc);
	 			
	 		}
	 	}
	 	catch (Exception e)
	 	{
	 		ExceptionHandlerServer.handle(e);
	 		return null;
	 	}
	 	finally
	 	{
			DbUtils.close(rs, stmt);
	 	}
		return contractCustomers;
		
	}

	
}
