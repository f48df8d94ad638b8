package obvatia.dal.contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOContractCustomerForQuantityControl;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

	/**
	 * Updates the provided contract customers records with
	 * flags (WearerQtyControl, CplQtyControl = {Y,N}).
	 * 
	 * @param contractCustomersForQuantityControl
	 * 
	 * @throws ServerArchipelException
	 */
	@Override
	public void updateContractCustomersForQuantityControl(List<DTOContractCustomerForQuantityControl> 
		contractCustomersForQuantityControl) throws ServerArchipelException {
		// An empty or missing list causes no database work, and no connection is taken.
		if (ABSUtil.isEmpty(contractCustomersForQuantityControl)) {
			return;
		}
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			String sqlStatement = 
				"update CONTRACTCUSTOMER CC " +  
				"   set CC.WEARERQTYCONTROL = ?, " +  
				"       CC.CPLQTYCONTROL = ?, " + 
				"\t\t\t\tCC.SYSTEMUSER_ID = ?, " +  
				"       CC.TIMESTAMP = ? " +  
				" where CC.CONTRACTCUSTOMER_ID = ? ";  
			for (DTOContractCustomerForQuantityControl dto : contractCustomersForQuantityControl) {
				// A new statement is prepared for each row and closed at the end of the iteration.
				// The finally block closes only the statement from the last iteration, which
				// covers a failure partway through the loop.
				stmt = con.prepareStatement(sqlStatement);
				int index = 1;
				stmt.setString(index++, dto.isWearerQtyControl() ? "Y" : "N");
				stmt.setString(index++, dto.isCplQtyControl() ? "Y" : "N");
				// Every updated row records the session user and the current time, even if its
				// flags did not change.
				stmt.setLong(index++, getSession().getSysUserProfile().getID());
				stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
				stmt.setLong(index++, dto.getID());
				stmt.executeUpdate();
				stmt.close();					
			}
		} catch (Exception e) {
			// Rows updated before a failure are not undone here; whether they persist depends on
			// the surrounding transaction.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
	
  /**
   * Completes the compliancy between the provided contract emblem template and
   * the provided customer emblem template. The following fields are checked:
   * EmblemCode, EmblemDescription, PrintNameLabel, Active, RentEmblem, 
   * Embroidery.
   * 
   * @param contractID
   * @param customerID
   * @return a string with the failing fields, or null if fully compliant or no row was found
   * @throws ServerArchipelException 
   */
	private String completeCompliancyBetweenContractEmblemTemplateAndCustomerEmblemTemplate(
    	long contractID, long customerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
			  "   select CC.CUSTOMER_LINK_ID,\n" +
			  "         (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER,\n" +
			  "         (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,\n" +
			  "            max( DECODE(et.code, cemt.code, '', 'EmblemCode, ')) ||  \n" +
			  "            max( DECODE(et.description, cemt.description, '', 'EmblemDescription, ')) ||  \n" +
			  "            max( DECODE(et.printnamelabel, cemt.printnamelabel, '', 'PrintNameLabel, ')) || \n" + 
			  "            max( DECODE(et.active, cemt.active, '', 'Active, ')) ||  \n" +
			  "            max( DECODE(et.rentemblem, cemt.rentemblem, '', 'RentEmblem, ')) ||     \n" +
			  "            max( DECODE(et.embroidery, cemt.embroidery, '', 'Embroidery, '))            \n" + 
			  "          from CONTRACTCUSTOMER  CC,               \n" +
			  "               CONTRACTEMBTEMPCUST cetc ,\n" + 
			  "               emblemtemplate et \n" +
			  "               left outer join emblemtemplateline etl on et.emblemtemplate_id = etl.emblemtemplate_id,\n" +
			  "               contractembtemp cemt\n" +
			  "               left outer join contractembtempline cemtl on cemtl.contractembtemp_id = cemt.contractembtemp_id\n" +
			  "         where CC.CUSTOMER_LINK_ID = et.CUSTOMER_ID  \n" +
			  "         and cemt.contract_id = cc.contract_id\n" +
			  "         and cetc.contractembtemp_id = cemt.contractembtemp_id\n" +
			  "         and cetc.emblemtemplate_id = et.emblemtemplate_id\n" +
			  "         and CC.CONTRACT_ID = ?\n" + 
			  "         and CC.CUSTOMER_LINK_ID = ? \n" +
			  "         group by CC.CUSTOMER_LINK_ID";  
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			stmt.setLong(index++, customerID);			
			rs = stmt.executeQuery();
			// No row means the contract and customer have no linked emblem templates; this is
			// reported the same way as full compliance.
			if (!rs.next()) {
				return null;
			}
			// Column 4 is the concatenation of the failing field names, each followed by ", ". It
			// can be null when every field matches, because the DECODE branches all yield empty
			// strings.
			return rs.getString(4);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Returns null when handle does not rethrow, so callers cannot tell an error from a
			// compliant result.
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
  }	

	/**
	 * Expects parameters in this order: contract, date, date, contract product, and a second
	 * contract product only when restrictToCustomersWithBrands is true. Callers must bind them in
	 * exactly that sequence.
	 */
	private String getPartialSQLForAddContractProdToCust(boolean restrictToCustomersWithBrands) {
		return
		  "  from CONTRACTCUSTOMER CC " + 
		  " where CC.CONTRACT_ID = ? " + 
		  "   and CC.STARTDATE <= ? " +  
		  "   and CC.ENDDATE > ? " +  
		  "   and exists (select 1 " + 
		  "          \t\t\t\tfrom CUSTOMERDELIVERYDAY CD " +
		  "         \t\t\t where CD.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) " +
		  "   and not exists  " + 
		  "\t\t\t(select 1 " + 
		  "          from CONTRACTPRODUCTPLPC CPPLPC " +
		  "         where CPPLPC.CONTRACTPRODUCT_ID = ? " +  
		  "           and exists (select 1 " +
		  "                  \t\t\t\tfrom PRODUCTLISTPERCUSTOMER PLPC " +
		  "                 \t\t\t where PLPC.PRODUCTLISTPERCUSTOMER_ID = CPPLPC.PRODUCTLISTPERCUSTOMER_ID " +  
		  " \t\t\t\t\t\t\t\t\t\t\t\t and PLPC.CUSTOMER_ID = CC.CUSTOMER_LINK_ID)) " +
		  (restrictToCustomersWithBrands ?
         //Check whether the customer has brands.
			   "   and exists\n" +
			   " (select 1\n" +
			   "          from CONTRACTCUSTOMERBRAND CCB, CONTRACTPRODUCTBRAND CPB\n" +
			   "         where CCB.CONTRACTCUSTOMER_ID = CC.CONTRACTCUSTOMER_ID\n" +
			   "           and CPB.CONTRACTBRAND_ID = CCB.CONTRACTBRAND_ID\n" +
			   "           and CPB.CONTRACTPRODUCT_ID = ?)\n" 	
		   : "");
	}

	/**
	 * Check whether the contract has customers where the provided
	 * products can be added, based on the following criteria:
	 * the customer is selected on CONTRACTCUSTOMER, belongs to 
	 * the indicated Contract (CONTRACT_ID) and, 
	 * its combination Contract+Customer+Product does not exist
	 * on Contract+ProductOnPLsPerCustomer-Customer. 
	 * 
	 * @param contractID
	 * @param contractProductID
	 * @param restrictToCustomersWithBrands
	 * @return true if at least one such contract customer exists
	 * @throws ServerArchipelException
	 */
	@Override
	public boolean existsAvailableContractCustomersForAddingProduct(long contractID,
			long contractProductID, boolean restrictToCustomersWithBrands) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// Only the date part is taken, so the validity checks compare against the start of today,
		// not the current time.
		Date currentDate = Date.valueOf(LocalDate.now());			
		try {
			String sqlStatement =
				"select 1 " + getPartialSQLForAddContractProdToCust(restrictToCustomersWithBrands);
			// The appended condition starts with a tab, so it stays separate from the preceding
			// fragment whether or not the brand clause is included; rownum < 2 stops the scan at
			// the first matching row.
			sqlStatement = sqlStatement + "\tand rownum < 2";
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			stmt.setLong(index++, contractID);
			// The same date is bound for both the start and end checks, so a customer qualifies
			// when STARTDATE <= today and ENDDATE > today, meaning the end date itself is
			// excluded.
			stmt.setDate(index++, currentDate);
			stmt.setDate(index++, currentDate);
			stmt.setLong(index++, contractProductID);
			// The brand clause adds a fifth placeholder, so it is bound only when that clause was
			// included; binding it otherwise would exceed the parameter count.
			if (restrictToCustomersWithBrands) {
				stmt.setLong(index++, contractProductID); 
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;							
			}
			return false;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			// Returns false when handle does not rethrow, which callers read the same as "no
			// available customers".
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

}
