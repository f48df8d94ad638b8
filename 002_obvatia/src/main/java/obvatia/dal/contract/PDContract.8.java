package obvatia.dal.contract;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractDTO;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.plant.DTOEmployee;
import obvatia.dto.ra.RSContractsDTO;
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
import java.util.List;
import org.springframework.stereotype.Repository;

@Repository
public final class PDContract extends PersistenceDelegate<Contract> implements IPDContract {

	private IPDContractProduct				pdContractProduct;

	@Override
	public List<RSContractsDTO> getRSContractsFromPlantForRA(List<Long> customerIDList, Date routeDate, long plantID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<RSContractsDTO> rsContractsDTOs = new ArrayList<RSContractsDTO>();

		try {

			// Each of the three CAN_BE_EDITED columns is 'Y' unless a CONTRACTCOMPLIANCY row with
			// rule '2' exists for the listed attribute ids. Insurance checks 101, 106 and 174
			// together, so a rule '2' on billing attribute 101 also locks insurance. The product
			// subquery keeps a contract only if it has a product whose group's activity belongs to
			// a customer activity invoiced by a business unit of this plant. P.PRODUCT_ID is a
			// primary-key side of a left join, so the "is not null" test is always true and the
			// PLANTPRODUCT branch does not narrow the result. Only contracts whose status code is
			// 20 or 30 are returned.
			String sqlStatement = 
				      "select CT.CONTRACT_ID, " + 
				      "       CT.CODE, " + 
				      "       CT.DESCRIPTION," + 
				      "  \t\t\tCT.CUSTOMER_LINK_ID, " + 
				      "       (case " + 
				      "         when CT.CATEGORY = ? then " + 
				      "          'Y' " + 
				      "         else " + 
				      "          'N' " + 
				      "       end) as ROUTESERVICECONTRACT, " + 
				      "       (case " + 
				      "         when not exists (select 1 " + 
				      "                 from CONTRACTCOMPLIANCY CPL " + 
				      "                where CPL.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "                  and CPL.CONTRACTATTRIBUTE_ID = 101 " + 
				      "                  and CPL.COMPLIANCYRULE = '2') then " + 
				      "          'Y' " + 
				      "         else " + 
				      "          'N' " + 
				      "       end) as BILLINGCANBEEDITED, " + 
				      "       (case " + 
				      "         when not exists (select 1 " + 
				      "                 from CONTRACTCOMPLIANCY CPL " + 
				      "                where CPL.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "                  and CPL.CONTRACTATTRIBUTE_ID = 10 " + 
				      "                  and CPL.COMPLIANCYRULE = '2') then " + 
				      "          'Y' " + 
				      "         else " + 
				      "          'N' " + 
				      "       end) as LOGISTICSCANBEEDITED, " + 
				      "       (case " + 
				      "         when not exists (select 1 " + 
				      "                 from CONTRACTCOMPLIANCY CPL " + 
				      "                where CPL.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "                  and (CPL.CONTRACTATTRIBUTE_ID = 101 or " + 
				      "                      CPL.CONTRACTATTRIBUTE_ID = 106 or " + 
				      "                      CPL.CONTRACTATTRIBUTE_ID = 174) " + 
				      "                  and CPL.COMPLIANCYRULE = '2') then " + 
				      "          'Y' " + 
				      "         else " +
				      "\t\t\t\t\t 'N' " +
				      "       end) as INSURANCECANBEEDITED " +
				      "  from CONTRACT CT, STATUS S " + 
				      " where CT.STARTDATE <= ? " + 
				      "   and CT.ENDDATE >= ? " + 
				      "   and CT.STATUS_ID = S.STATUS_ID " +
				      "   and (CT.CATEGORY = ? and exists " + 
				      "        (select 1 " + 
				      "           from PLANTSPERRSCONTRACT PRS " + 
				      "          where PRS.CONTRACT_ID = CT.CONTRACT_ID " + 
				      "            and PRS.PLANT_ID = ?) and exists " + 
				      "        (select 1 " + 
				      "           from PRODUCT P " + 
				      "           left outer join PLANTPRODUCT PP " + 
				      "             on P.PRODUCT_ID = PP.PRODUCT_ID " + 
				      "          where (P.PRODUCT_ID is not null or not exists " + 
				      "                 (select 1 from PLANTPRODUCT PP2 where PP2.PLANT_ID = ?)) " + 
				      "            and exists " + 
				      "          (select 1 " + 
				      "                   from PRODUCTGROUP PG " + 
				      "                  where P.PRODUCTGROUP_ID = PG.PRODUCTGROUP_ID " +	
				      "                    and PG.ACTIVITY_ID in " + 
				      "                        (select CA.ACTIVITY_ID " + 
				      "                           from CUSTOMERACTIVITIES CA, BUSINESSUNIT BU " + 
				      "                          where CA.INVOICEBUSINESSUNIT_ID = BU.BUSINESSUNIT_ID " + 
				      "                            and BU.PLANT_ID = ?)) " + 
				      "            and P.PRODUCT_ID in " + 
				      "                (select CP3.PRODUCT_ID " +
				      "                   from CONTRACTPRODUCT CP3 " + 
				      "                  where CP3.CONTRACT_ID = CT.CONTRACT_ID))) " + 
				      "   and S.CODE in (20, 30) ";

				      
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// Seven placeholders are bound in text order: category for the CASE, the route date
			// twice for the start/end window, category again for the filter, then plantID three
			// times. Reordering the SQL requires reordering these bindings.
			stmt.setInt(index++, 4);
			stmt.setDate(index++, routeDate);
			stmt.setDate(index++, routeDate);
			stmt.setInt(index++, 4);
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, plantID);
			stmt.setLong(index++, plantID);
			
			rs = stmt.executeQuery();
			// Column reads follow the select list by position. Adding a column before
			// INSURANCECANBEEDITED shifts every later index.
			while (rs.next()) {
				index = 1;
				RSContractsDTO rsContract = new RSContractsDTO();
				rsContract.setContract_id(rs.getLong(index++));
				rsContract.setCode(rs.getString(index++));
				rsContract.setDescription(rs.getString(index++));
				// CUSTOMER_LINK_ID is stored as the customer id and passed on to the product
				// lookup below. The customerIDList parameter is not used by this query.
				rsContract.setCustomerID(rs.getLong(index++));
				rsContract.setRouteServiceContract("Y".equals(rs.getString(index++)));
				rsContract.setBillingCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setLogisticsCanBeEdited("Y".equals(rs.getString(index++)));
				rsContract.setInsuranceCanBeEdited("Y".equals(rs.getString(index++)));
								
				// Runs one product query per contract row, inside the open result set and on the
				// same transaction connection.
				rsContract.setRsContractProducList(pdContractProduct.getAllRSContractProductsForRA(rsContract.getCustomerID(),
																										 							 				rsContract.getContract_id(),
																										 							 				routeDate,
																										 							 				plantID));
				rsContractsDTOs.add(rsContract);
			}
		}
		catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		finally {
			DbUtils.close(rs, stmt);
		}

		return rsContractsDTOs;
	}

	/**
	 * Return the description of a contract, to which has been assigned a product, for the specified contract product, that is specified by a unique id
	 * if some error occurs the method returns an empty string
	 * @param contractProductID
	 * @return
	 * @throws ServerArchipelException
	 */	
	@Override
	public String getContractDescriptionFromProductContractID(long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select c.description from contractproduct cp, contract c where cp.contract_id = c.contract_id and cp.contractproduct_id = ?";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, contractProductID);
			rs = stmt.executeQuery();
			// Only the first row is read. A contract product belongs to one contract, so at most
			// one description is expected.
			if (rs.next()){
			  return rs.getString(1);
			}
			else{
				return "";
			}

		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Return the description of a contract, to which has been assigned a product, for the CustomerProductListPerCustomer record that is specified by a unique id
	 * if some error occurs the method returns an empty string
	 * @param plpcID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public String getContractDescriptionFromProductPLPC_ID(long plpcID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT c.description\n" +
									 "  FROM contractproductplpc cpplpc, contractproduct cp, contract c\n" +
									 " WHERE cpplpc.contractproduct_id = cp.contractproduct_id\n" +
									 "   AND cp.contract_id = c.contract_id\n" +
									 "   AND cpplpc.productlistpercustomer_id = ?\n";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plpcID);
			rs = stmt.executeQuery();
			// A plpc with several contract product links yields several rows, and the first
			// returned wins.
			if (rs.next()){
				return rs.getString(1);
			}
			else{
				return "";
			}

		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
			return "";
		} finally {
			DbUtils.close(rs, stmt);
		}
	}



	/**
	 * Return a list containning 3 boolean values for the compliency rules of a product with a specified id that is assigned to a contract, where all other parameters are already selected
	 * if no row is found or some error occurs, the list is empty
	 * @param contract_ID
	 * @return
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList<Boolean> getEditableValuesFromContractForContractAdjustmentOnRouteCheckIn(long contract_ID) throws ServerArchipelException {
      Connection con = Transaction.getConnection();
      PreparedStatement stmt = null;
      ResultSet rs = null;
      ArrayList<Boolean> al = new ArrayList<Boolean>();
      
      try {
          // Selecting from dual with outer joins always yields exactly one row, even when none of
          // the four tables has a row for the id. Each missing rule then reads as NULL, getInt
          // gives 0, and 0 != 2 makes the field editable. The resulting list therefore holds three
          // entries unless the query fails. The select order is billing, order delivery,
          // bgprotection, imagecare, which matches column indexes 3 and 4 in
          // getInsuranceEditableValueFromResultSet, not the join order.
          String sql = "SELECT cpb.compliancyrulepricing, \n" +
          							"                 cpd.compliancyrule, \n" +
          							"                 cpp.compliancyrule, \n" +
          							"                 cpi.compliancyrule \n" +
          							"            FROM dual \n" +
          							"            LEFT OUTER JOIN contractproductbilling cpb \n" +
          							"              on cpb.contractproduct_id = ? \n" +
          							"            LEFT OUTER JOIN contractproductorderdelivery cpd \n" +
          							"              on cpd.contractproduct_id = ? \n" +
          							"            LEFT OUTER JOIN contractproductimagecare cpi \n" +
          							"              on cpi.contractproduct_id = ?\n" +
          							"            LEFT OUTER JOIN Contractproductbgprotection cpp \n" +
          							"              on cpp.contractproduct_id = ? ";
          stmt = con.prepareStatement(sql);
          // The same id is bound to all four join conditions. It is compared against
          // contractproduct_id, even though the parameter is named contract_ID.
          stmt.setLong(1, contract_ID);
          stmt.setLong(2, contract_ID);
          stmt.setLong(3, contract_ID);
          stmt.setLong(4, contract_ID);
	        
          rs = stmt.executeQuery();
          if (rs.next()){
          	//if a value in the DB is different than NO_RESTRICTION (2) -> then the corresponding field can be edited
          	al.add(rs.getInt(1) != 2);
          	al.add(rs.getInt(2) != 2);
          	al.add(getInsuranceEditableValueFromResultSet(rs));
          }
      } catch (SQLException sqe) {
          ExceptionHandlerServer.handle(sqe);
      } finally {
          DbUtils.close(rs, stmt);
      }
	  return al;
	}
	
	
	@Override
	public ArrayList<Boolean> getEditableValuesFromPLPCForContractAdjustmentOnRouteCheckIn(long plpc_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Boolean> al = new ArrayList<Boolean>();
		
		try {
			// Driven from contractproductplpc, so no row (and an empty list) results when the plpc
			// has no contract product link. When it has several, only the first returned row is
			// used. Missing billing, delivery or insurance rows come back as NULL and read as
			// editable.
			String sql = "SELECT cpb.compliancyrulepricing,\n" +
					         "       cpd.compliancyrule,\n" +
					         "       cpp.compliancyrule,\n" +
					         "       cpi.compliancyrule\n" +
					         "  FROM contractproductplpc        cp\n" +
					         "  LEFT OUTER JOIN contractproductbilling cpb\n" +
					         "    ON cpb.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN contractproductorderdelivery cpd\n" +
					         "    ON cpd.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductimagecare cpi\n" +
					         "    ON cpi.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductbgprotection cpp\n" +
					         "    ON cpp.contractproduct_id = cp.contractproduct_id\n" +
					         "WHERE cp.productlistpercustomer_id = ?\n";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, plpc_id);
			
			rs = stmt.executeQuery();
			if (rs.next()){
				//if a value in the DB is different than NO_RESTRICTION (2) -> then the corresponding field can be edited
				al.add(rs.getInt(1) != 2);
				al.add(rs.getInt(2) != 2);
				al.add(getInsuranceEditableValueFromResultSet(rs));
			}
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
	
	
	@Override
	public ArrayList<Boolean> getEditableValuesFromPLDPForContractAdjustmentOnRouteCheckIn(long pldp_id) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<Boolean> al = new ArrayList<Boolean>();
		
		try {
			// Joins the distribution point's product list back to the customer's list on product,
			// size definition and finishing method, giving the same three-flag result as the plpc
			// variant. With no match the list stays empty. The comma joins are inner joins, and
			// only the outer joins hang off cp.
			String sql = "SELECT cpb.compliancyrulepricing,\n" +
					         "       cpd.compliancyrule,\n" +
					         "       cpp.compliancyrule,\n" +
					         "       cpi.compliancyrule\n" +
					         "  FROM productlistpercustomer     plpc,\n" +
					         "       distributionpoint          dp,\n" +
					         "       department                 d,\n" +
					         "       productlistperdistribpoint pldp,\n" +
					         "       contractproductplpc        cp\n" +
					         "  LEFT OUTER JOIN contractproductbilling cpb\n" +
					         "    ON cpb.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN contractproductorderdelivery cpd\n" +
					         "    ON cpd.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductimagecare cpi\n" +
					         "    ON cpi.contractproduct_id = cp.contractproduct_id\n" +
					         "  LEFT OUTER JOIN Contractproductbgprotection cpp\n" +
					         "    ON cpp.contractproduct_id = cp.contractproduct_id\n" +
					         " WHERE pldp.distributionpoint_id = dp.distributionpoint_id\n" +
					         "   AND dp.department_id = d.department_id\n" +
					         "   AND d.customer_id = plpc.customer_id\n" +
					         "   AND plpc.product_id = pldp.product_id\n" +
					         "   AND plpc.sizedefinition_id = pldp.sizedefinition_id\n" +
					         "   AND plpc.finishingmethod_id = pldp.finishingmethod_id\n" +
					         "   AND cp.productlistpercustomer_id = plpc.productlistpercustomer_id\n" +
					         "   AND pldp.productlistperdistribpoint_id = ?\n";
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, pldp_id);
			
			rs = stmt.executeQuery();
			if (rs.next()){
				//if a value in the DB is different than NO_RESTRICTION (2) -> then the corresponding field can be edited
				al.add(rs.getInt(1) != 2);
				al.add(rs.getInt(2) != 2);
				al.add(getInsuranceEditableValueFromResultSet(rs));
			}
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}

	/**
	 * Picks which compliancy column drives the insurance flag from the licensed modules. IMAGECARE
	 * wins when present, so the fourth column is read only when BUDGETPROTECTION is the sole
	 * module. With neither module the billing column (1) is reused. The final branch, requiring
	 * both 3 and 4, is never reached, because the first branch already covers every case where
	 * IMAGECARE is true.
	 */
	private Boolean getInsuranceEditableValueFromResultSet(ResultSet rs) throws SQLException {
		boolean hasIMAGECARE = false;
		boolean hasBUDGETPROTECTION = false;
		// A failed module lookup is only logged and counts as "module absent", so the flag falls
		// back to the billing column instead of aborting the whole read.
		try {
			hasIMAGECARE = AppServer.getInstance().hasModule("IMAGECARE");
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		try {
			hasBUDGETPROTECTION = AppServer.getInstance().hasModule("BUDGETPROTECTION");
		} catch(Exception e){
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		if (hasIMAGECARE) {
			// getInt returns 0 for a SQL NULL, so a product with no imagecare row counts as
			// editable (0 != 2).
			return rs.getInt(3) != 2;
		}
		else if(hasBUDGETPROTECTION)
			return rs.getInt(4) != 2;
		else if(hasIMAGECARE == false && hasBUDGETPROTECTION == false)
			return rs.getInt(1) != 2;
		else
			return rs.getInt(3) != 2 && rs.getInt(4) != 2;
	}

	@Override
	public boolean isContractAllowNotContractProductsForPLPC(long customerID) throws ServerArchipelException {
    Connection con = Transaction.getConnection();
    PreparedStatement stmt = null;
    ResultSet rs = null;
    
    boolean allow = false;
    
    try {
    	
      // True if at least one contract linked to the customer is today within both the
      // customer-link and the contract date ranges, ends before its termination date, has status
      // code 20 or 30, and allows non-contract products. A NULL TERMINATIONDATE makes the "<"
      // comparison unknown, so such contracts never match.
      String sql = "select 1" +
      						 "    from CONTRACT CO " +
      						 "\t\tjoin CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CO.CONTRACT_ID" +
      						 "  where CO.ALLOWNONCONTRACTPRODUCTS = ?  " +
      						 "\t and SYSDATE between CC.STARTDATE and CC.ENDDATE " +
      						 "    and SYSDATE between CO.STARTDATE and CO.ENDDATE " +
      						 "    and SYSDATE < CO.TERMINATIONDATE " +
      						 "    and CO.STATUS_ID in " +
      						 "\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (?, ?)) " +
      						 "    and CC.CUSTOMER_LINK_ID = ? ";
      
      stmt = con.prepareStatement(sql);
      // Status codes are bound as strings here, while getRSContractsFromPlantForRA compares S.CODE
      // with numeric literals.
      stmt.setString(1, "Y" );
      stmt.setString(2, "20" );
      stmt.setString(3, "30" );
      stmt.setLong(4, customerID);

      rs = stmt.executeQuery();
      allow = rs.next();
      
    } catch (SQLException sqe) {
      ExceptionHandlerServer.handle(sqe);
    } finally {
      DbUtils.close(rs, stmt);
    }
    return allow;
  }
	
	/**
 	 * Returns true if the customer has a current branded contract with status code 20 or 30
 	 * @return a boolean value indicating if the customer has such a branded contract
 	 * @throws ServerArchipelException
	 */
	@Override
	public boolean customerHasBrandedContract(long customerID)
	throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		boolean result = false;
		
		try {
			
			// Same filter as isContractAllowNotContractProductsForPLPC, with BRANDED in place of
			// ALLOWNONCONTRACTPRODUCTS.
			String sql = "select 1" +
							 "    from CONTRACT CO " +
							 "\t\tjoin CONTRACTCUSTOMER CC ON CC.CONTRACT_ID = CO.CONTRACT_ID" +
							 "  where CO.BRANDED = ?  " +
							 "\t and SYSDATE between CC.STARTDATE and CC.ENDDATE " +
							 "    and SYSDATE between CO.STARTDATE and CO.ENDDATE " +
							 "    and SYSDATE < CO.TERMINATIONDATE " +
							 "    and CO.STATUS_ID in " +
							 "\t\t\t\t\t (SELECT S.STATUS_ID FROM STATUS S WHERE S.CODE IN (?, ?)) " +
							 "    and CC.CUSTOMER_LINK_ID = ? ";

			
			stmt = con.prepareStatement(sql);
			stmt.setString(1, "Y" );
			stmt.setString(2, "20" );
			stmt.setString(3, "30" );
			stmt.setLong(4, customerID);

			rs = stmt.executeQuery();
			result = rs.next();
			
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
	
	@Override
	public int getContractCategory(long contractID) throws ServerArchipelException{
	    Connection con = Transaction.getConnection();
	    PreparedStatement stmt = null;
	    ResultSet rs = null;
	    
	    try {
	      String sql = "select C.CATEGORY from CONTRACT C where C.CONTRACT_ID = ?";
	      stmt = con.prepareStatement(sql);
	      stmt.setLong(1, contractID);
	      rs = stmt.executeQuery();
	      
	      // -1 marks an unknown contract id. It is also the result when the handler swallows an
	      // SQL error.
	      if(rs.next())
	      	return rs.getInt(1);
	      else
	      	return -1;
	    } catch (SQLException sqe) {
	    	ExceptionHandlerServer.handle(sqe);
	    } finally {
	      DbUtils.close(rs, stmt);
	    }
	    return -1;
	}
	
	@Override
	public ContractDTO getContractMinimalInfo(long id) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = 	" select CONTRACT.CODE,\n" +
					"          CONTRACT.DESCRIPTION,\n" +
					"          CONTRACT.STARTDATE,\n" +
					"          CONTRACT.ENDDATE,\n" +
					"          CONTRACT.DURATION,\n" +
					"          CONTRACT.RENEGOTIATIONDATE,\n" +
					"          CONTRACT.SYSTEMUSER_ID,\n" +
					"          CONTRACT.TIMESTAMP\n" +
					"     from CONTRACT\n" +
					"    where CONTRACT.CONTRACT_ID = ?";
			
			stmt = con.prepareStatement(sql);
			stmt.setLong(1, id);
			rs = stmt.executeQuery();
			// Returns null for an unknown id. The id is set from the argument, not read back from
			// the row.
			if (!rs.next())
				return null;
			int index = 1;
			ContractDTO c = new ContractDTO();
			c.setID(id);
			c.setCode(rs.getString(index++));
			c.setDescription(rs.getString(index++));
			c.setStartDate(rs.getDate(index++));
			c.setEndDate(rs.getDate(index++));
			c.setDuration(rs.getShort(index++));
			c.setRenegotiationDate(rs.getDate(index++));
			// getLong and getShort return 0 for NULL columns, so a missing user or duration reads
			// as 0.
			c.setSystemUserID(rs.getLong(index++));
			c.setTimestamp(rs.getTimestamp(index++));
			return c;
		} catch (SQLException sqe) {
			ExceptionHandlerServer.handle(sqe);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return null;
	}
	
	@Override
	public ArrayList<DTOEmployee> getSalesLeadsForContract(long contractID) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		ArrayList<DTOEmployee> result = new ArrayList<DTOEmployee>();
		
	  try {
	    // The function description and plant name come from scalar subqueries. They are NULL when
	    // the employee has no function or plant, and no employee row is dropped because of that.
	    String sqlStatement = "select E.EMPLOYEE_ID, " + 
	    											"       E.EMPLOYEENUMBER, " + 
	    											"       E.NAME, " + 
	    											"       (select EF.DESCRIPTION " + 
	    											"          from EMPLOYEEFUNCTION EF " + 
	    											"         where EF.EMPLOYEEFUNCTION_ID = E.EMPLOYEEFUNCTION_ID), " + 
	    											"       (select P.NAME from PLANT P where P.PLANT_ID = E.PLANT_ID) " + 
	    											"  from EMPLOYEE E " + 
	    											"  join CONTRACTSALESLEADS CSL " + 
	    											"    on CSL.EMPLOYEE_ID = E.EMPLOYEE_ID " + 
	    											" where CSL.CONTRACT_ID = ? ";
	    	
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, contractID);
	    rs = stmt.executeQuery();
	    while (rs.next()) {
	    	int index = 1;
	    	DTOEmployee employee = new DTOEmployee(rs.getLong(index++));
	    	employee.setNumber(rs.getLong(index++));
	    	employee.setName(rs.getString(index++));
	    	employee.setFunctionDesc(rs.getString(index++));
	    	employee.setPlantName(rs.getString(index++));
	    	result.add(employee);
	    }
	  }
	  catch (Exception e) {
	  	ExceptionHandlerServer.handle(e);
	  }
	  finally {
	    DbUtils.close(rs, stmt);
	  }
	  return result;
	}
	
	@Override
	public void deleteSalesLeads(long contractID) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		
	  try {
	    String sqlStatement = "delete from CONTRACTSALESLEADS CSL" + 
	    		"  where CSL.CONTRACT_ID = ? ";
	    stmt = con.prepareStatement(sqlStatement);
	    stmt.setLong(1, contractID);
	    stmt.executeUpdate();
	  } catch (SQLException e) {
	    ExceptionHandlerServer.handle(e);
	  } finally {
	    DbUtils.close(stmt);
	  }
	}
	
	@Override
	public void addSalesLeads(long contractID, List<DTOEmployee> employeeList) 
	throws ServerArchipelException {
		// A null or empty list inserts nothing and does not touch the connection.
		if (ABSUtil.isEmpty(employeeList))
			return;
		
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;

	  try {
	    String sqlStatement = 
	              " insert into CONTRACTSALESLEADS " +
	              " (CONTRACT_ID, EMPLOYEE_ID, SYSTEMUSER_ID, TIMESTAMP) " +
	              " values ( " + getParams(4) + " )";

	    int index = 1;
	    for (DTOEmployee employee : employeeList) {
		    // A statement is prepared and closed for each employee. The finally block closes the
		    // last one again if an insert failed midway. Each row gets its own current timestamp,
		    // and a duplicate employee is sent as a second insert.
		    stmt = con.prepareStatement(sqlStatement);
		    index = 1;
		    stmt.setLong(index++, contractID);
		    stmt.setLong(index++, employee.getID());
		    stmt.setLong(index++, getSysUserID());
		    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		    stmt.executeUpdate();
		    DbUtils.close(stmt);
	    }
	  } catch (SQLException e) {
	    ExceptionHandlerServer.handle(e);
	  } finally {
	    DbUtils.close(stmt);
	  }
	}
	
	@Override
	public int getPurchaseOrderTypeForCustomer(long customerID) 
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		
		int result = 0;
		
		try {
			// max() returns one row even with no matching contract. The NULL reads as 0, so 0
			// means "no current contract". Only the customer-link date range is checked against
			// today, not the contract's own dates or status.
			String sqlStatement = "select max(C.PURCHASEORDERTYPE)" + 
																				"   from CONTRACTCUSTOMER CC" + 
																				"   join CONTRACT C" + 
																				"     on CC.CONTRACT_ID = C.CONTRACT_ID" + 
																				"  where CC.CUSTOMER_LINK_ID = ?" + 
																				"    and ? between CC.STARTDATE and CC.ENDDATE ";
																				
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, customerID);
			// The date is taken from the application server clock, unlike the SYSDATE used by the
			// queries above.
			stmt.setDate(2, new Date(System.currentTimeMillis()));
			rs = stmt.executeQuery();
			if (rs.next())
				result = rs.getInt(1);
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}
}
