package obvatia.dal.contract;

import obvatia.bl.contract.ContractCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {

	

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBudgetProtection(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		String sqlStatement = 
		" select CC.CUSTOMER_LINK_ID, " +
      " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
      " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
      " sum(DECODE( "+
            "     DECODE(PLPCBP.MMPSPECIFICPERCENTAGE, CPBP.MMPSPECIFICPERCENTAGE, 1, 0)+ " +
            "    DECODE(PLPCBP.GARMENTSETUP, CPBP.GARMENTSETUP, 1, 0)+ " +
            " DECODE(PLPCBP.GARMENTMAINTENANCE, CPBP.GARMENTMAINTENANCE, 1, 0)+ " +
            " DECODE(PLPCBP.GARMENTLOSS, CPBP.GARMENTLOSS, 1, 0)+ " +
            " DECODE(PLPCBP.GARMENTREPAIR, CPBP.GARMENTREPAIR, 1, 0), " +
            " 5, 1, 0)), " +
		" count(1), " +
		" count(CBPP.PRICE), " +
		" count(PRLPC.PRICELISTPERCUSTOMER_ID) " +
	  " from CONTRACTCUSTOMER            CC, " +
	  "       CONTRACTPRODUCTPLPC         CPLPC, " +
	  "       CONTRACTPRODUCTBGPROTECTION CPBP, " +
	  "       PRODUCTLISTPERCUSTOMER      PLPC " +
	  "       left outer join PRICELISTPERCUSTOMER PRLPC " +
	  "            on PRLPC.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
	  "           and PRLPC.PRICETYPE = ? " +
	  "      left outer join CUSTOMERBGPROTECTIONPRICE CBPP " +
	  "					on CBPP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
	  "					and CBPP.PRODUCT_ID = PLPC.PRODUCT_ID "+
	  "					and CBPP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
	  "			left outer join PLPCBUDGETPROTECTION PLPCBP " +
	  "			on PLPCBP.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
	  " where CPLPC.CONTRACTPRODUCT_ID = CPBP.CONTRACTPRODUCT_ID " +
	  "       and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
	  "	and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID " +
	  "	and CC.CONTRACT_ID = ? " +
	  " group by CC.CUSTOMER_LINK_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			// Binds the PRICETYPE placeholder in the outer join, which is the first '?' in the
			// statement text; the contract id must therefore come second.
			stmt.setInt(1, 9); // price type of the price list per customer
			stmt.setLong(2, contractID);

			rs = stmt.executeQuery();

			while (rs.next()) {

				int i = 1;

				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				
				int customerBGPrices = rs.getInt(i++);
				int countPricelists = rs.getInt(i);
				
				// A customer is flagged only if every joined product row matches all five
				// budget-protection fields (the inner DECODE sum is 5), at least one price list of
				// the bound price type exists, and no customer-specific budget-protection price
				// exists. Example: sum 3, count 3, price lists 2, prices 0 gives true; with prices
				// 1 it gives false.
				dto.setBudgetProtectionGroup(sumCompliancy==countCompliancy ? (countPricelists>0 ? customerBGPrices==0:false):false);

				list.add(dto);

			}

			return list;

		} catch (SQLException se) {

			// On a SQL error the handler is invoked and null is returned, so callers must expect
			// null as well as an empty list.
			ExceptionHandlerServer.handle(se);
			
			return null;


		} finally {
			// Closes the result set and statement only; the connection belongs to the current
			// Transaction and is left open.
			DbUtils.close(rs, stmt);
		}	
	}
	
	

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductImageCare(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		String sqlStatement = 
		" select CC.CUSTOMER_LINK_ID, " +
      " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, " +
      " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, " +
      " sum(DECODE(PLPC.IMAGECARE, CPIC.IMAGECARE, 1, 0)), " +
		" count(1), " +
		" count(CICP.PRICE) " +
	  " from CONTRACTCUSTOMER          CC, " +
	  "       CONTRACTPRODUCTPLPC       CPLPC, " +
	  "       CONTRACTPRODUCTIMAGECARE CPIC, " +
	  "       PRODUCTLISTPERCUSTOMER    PLPC " +
	  "       left outer join CUSTOMERIMAGECAREPRICE CICP " +
	  "                 on CICP.CUSTOMER_ID = PLPC.CUSTOMER_ID " +
	  "                 and CICP.PRODUCT_ID = PLPC.PRODUCT_ID " +
	  "		    and CICP.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID " +
	  " where CPLPC.CONTRACTPRODUCT_ID = CPIC.CONTRACTPRODUCT_ID " +
	  " and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID " +
	  "	and CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID " +
	  "	and CC.CONTRACT_ID = ? " +
	  " group by CC.CUSTOMER_LINK_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			stmt.setLong(1, contractID);

			rs = stmt.executeQuery();

			while (rs.next()) {

				int i = 1;

				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);
				int countCompliancy = rs.getInt(i++);
				int customerImageCarePrices = rs.getInt(i);
				
				// A customer is flagged only when the image-care value of every joined row equals
				// the contract product's value and no customer-specific image-care price row
				// exists. Example: sum 4, count 4, prices 0 gives true.
				dto.setImageCareProtectionGroup(sumCompliancy==countCompliancy ? customerImageCarePrices==0:false);

				list.add(dto);

			}

			return list;

		} catch (SQLException se) {

			ExceptionHandlerServer.handle(se);
			
			return null;


		} finally {
			DbUtils.close(rs, stmt);
		}	
	}

	

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractProductID) throws ServerArchipelException {

		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		String sqlStatement = " select CC.CUSTOMER_LINK_ID,\n" + 
				 "       (select C.CUSTOMERNUMBER\n" + 
				 "          from CUSTOMER C\n" + 
				 "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER,\n" + 
				 "       (select C.NAME\n" + 
				 "          from CUSTOMER C\n" + 
				 "         where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME,\n" + 
				 "       sum(DECODE(CA.INTERNALNAME,\n" + 
				 "                  'cmbBillingMethod',\n" + 
				 "                  DECODE(PLPC.BILLINGMETHOD, CPB.BILLINGMETHOD, 1, 0),\n" + 
				 "                  'rbChangesPerWeek',\n" + 
				 "                  DECODE(PLPC.CHANGESPERWEEK, CPB.CHANGESPERWEEK, 1, 0),\n" + 
				 "                  'cbChargeOveruse1',\n" + 
				 "                  DECODE(PLPC.CHARGEOVERUSE, CPB.CHARGEOVERUSE, 1, 0),\n" + 
				 "                  'cbDelFreqRelatedPricing',\n" + 
				 "                  DECODE(PLPC.RENTPRICEPERFREQUENCY,\n" + 
				 "                         CPB.RENTPRICEPERFREQUENCY,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cbChargeWashesOnlyCOG',\n" + 
				 "                  DECODE(PLPC.CHARGEWASHESONLYFORCOG,\n" + 
				 "                         CPB.CHARGEWASHESONLYFORCOG,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'btnGroupInvBillingType',\n" + 
				 "                  DECODE(PLPC.INVENTORYBILLINGTYPE,\n" + 
				 "                         nvl(CPB.INVENTORYBILLINGTYPE, 0),\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'rbMinTurnArround',\n" + 
				 "                  DECODE(PLPC.MINIMUMTURNAROUND, CPB.MINIMUMTURNAROUND, 1, 0),\n" + 
				 "                  'cmbCalcRentEvery',\n" + 
				 "                  DECODE(PLPC.MINIMUMFREQUENCY, CPB.MINIMUMFREQUENCY, 1, 0),\n" + 
				 "                  'cbChargeLossForPool',\n" + 
				 "                  DECODE(PLPC.CHARGELOSSFORPOOL,\n" + 
				 "                         CPB.CHARGELOSSFORPOOL_YN,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'spAfterDays',\n" + 
				 "                  DECODE(PLPC.CHARGELOSSUNIQUEPOOLDAYS,\n" + 
				 "                         CPB.CHARGELOSSUNIQUEPOOLDAYS,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'rbPriceUsage',\n" + 
				 "                  DECODE(PLPC.PRICEUSAGE, CPB.PRICEUSAGE, 1, 0),\n" + 
				 "                  'spAfterWeeks',\n" + 
				 "                  DECODE(PLPC.CHARGERENTNORETURNPOOLAFTERWKS,\n" + 
				 "                         CPB.CHARGERENTNORETURNPOOLAFTERWKS,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cmbChargeRentNotReturned',\n" + 
				 "                  DECODE(PLPC.CHARGERENTNOTRETURNED,\n" + 
				 "                         CPB.CHARGERENTNOTRETURNED,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'spAfterDeprecCharge',\n" + 
				 "                  DECODE(PLPC.PERCENTAGEAFTERDEPRECIATION,\n" + 
				 "                         CPB.PERCENTAGEAFTERDEPRECIATION,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cbInvoiceFrequencyRelatedRentPrice',\n" + 
				 "                  DECODE(PLPC.INVOICEFREQRELATEDRENTPRICE,\n" + 
				 "                         CPB.INVOICEFREQRELATEDRENTPRICE,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cbInvWashBasedOnSoil',\n" + 
				 "                  DECODE(PLPC.INVWASHBASEDONSOIL,\n" + 
				 "                         CPB.INVWASHBASEDONSOILCOUNT,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  'cmbChargeWashesFor4',\n" + 
				 "                  DECODE(PLPC.CHARGEWASHESPACK, CPB.CHARGEWASHESPACK, 1, 0),\n" + 
				 "                  'cbReturnStockAllowed5',\n" + 
				 "                  DECODE(PLPC.RETURNSTOCKALLOWED,\n" + 
				 "                         CPB.RETURNSTOCKALLOWED,\n" + 
				 "                         1,\n" + 
				 "                         0),\n" + 
				 "                  0)),\n" + 
				 "       count(1)\n" + 
				 "  from CONTRACTCUSTOMER          CC,\n" + 
				 "       COMPLIANCYGROUPATTRIBUTES CGA,\n" + 
				 "       CONTRACTATTRIBUTE         CA,\n" + 
				 "       CONTRACTPRODUCT           CP\n" + 
				 "  left outer join CONTRACTPRODUCTBILLING CPB\n" + 
				 "    on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID\n" + 
				 " ,PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC\n" + 
				 " where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n" + 
				 "   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n" + 
				 "   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n" + 
				 "   and CP.CONTRACT_ID = CC.CONTRACT_ID\n" + 
				 "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n" + 
				 "   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n" + 
				 "   and CA.GROUPNUMBER = ? \n" + 
				 "   and CP.CONTRACTPRODUCT_ID = ?\n" + 
				 "   and CA.SEQUENCENUMBER > ?\n" + 
				 "   and CA.SEQUENCENUMBER <= ? \n" + 
				 " group by CC.CUSTOMER_LINK_ID";

		try {
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			// Binding order follows the '?' order: group number, contract product id, then the
			// lower and upper sequence bounds.
			stmt.setInt(index++, 10); // contract attribute group number
			
			stmt.setLong(index++, contractProductID);
			// range of attribute sequence numbers taken into account
			stmt.setInt(index++, 0);
			stmt.setInt(index++, 18);
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				int i = 1;

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);

				// The group flag is true only when every counted attribute row matched, i.e. the
				// sum of 1/0 matches equals count(1). A customer with no matching rows never gets
				// a result row at all, so it gets no flag rather than a false one.
				dto.setBillingGroup(sumCompliancy==rs.getInt(i));

				list.add(dto);
			}
			return list;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}	

	}

	
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerLogisticsCompliancyForContractProduct(
			long contractProductID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		String sqlStatement = " select CC.CUSTOMER_LINK_ID, \n"
				+ "         (select C.CUSTOMERNUMBER \n"
				+ "            from CUSTOMER C \n"
				+ "           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
				+ "         (select C.NAME \n"
				+ "            from CUSTOMER C \n"
				+ "           where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
				+ "         sum(DECODE(CA.INTERNALNAME, \n"
				+ "                    'rbDelayedEvenExchange', \n"
				+ "                    DECODE(PLPC.DELAYEDEVENEXCHANGE, CPOL.DELAYEDEVENEXCHANGE, 1, 0), \n"
				+ "                    'cbDeeDeliveryFrequency', \n"
				+ "                    DECODE(PLPC.Deedeliveryfrequency, cpol.DEEDELIVERYSCHEME, 1, 0),\n"
				+ "                    'cbStraightEvenExchange', \n"
				+ "                    DECODE(PLPC.STRAIGHTEVENEXCHANGE, CPOL.STRAIGHTEVENEXCHANGE, 1, 0), \n"
				+ "                    'cbOrderViaWeb', \n"
				+ "                    DECODE(PLPC.ORDERVIAWEB, CPOL.ORDERVIAWEB, 1, 0), \n"
				+ "                    'cmbSoilCountMethod', \n"
				+ "                    DECODE(PLPC.SOILCOUNTMETHOD, CPOL.SOILCOUNTMETHOD, 1, 0), \n"
				+ "                    'cbCleanCounted', \n"
				+ "                    DECODE(PLPC.CLEANCOUNT, CPOL.CLEANCOUNT, 1, 0), \n"
				+ "                    'cbCodeUniquely', \n"
				+ "                    DECODE(PLPC.CODEUNIQUELY, CPOL.CODEUNIQUELY, 1, 0), \n"
				+ "                    'cbOnSiteInventoryCount', \n"
				+ "                    DECODE(PLPC.ONSITEINVENTORYCOUNT, CPOL.ONSITEINVENTORYCOUNT, 1, 0), \n"
				+ "                    'cbAutomaticSales', \n"
				+ "                    DECODE(PLPC.AUTOMATICSALES, CPOL.AUTOMATICSALES, 1, 0), \n"
				+ "                    'cbCustomerRelated', \n"
				+ "                    DECODE(PLPC.CUSTOMERRELATED, CPOL.CUSTOMERRELATED, 1, 0), \n"
				+ "                    'cbAutoReplAfterLifeTime', \n"
				+ "                    DECODE(PLPC.AUTOREPLAFTERLIFETIME, CPOL.AUTOREPLAFTERLIFETIME, 1, 0), \n"
				+ "                    'cmbAllowReturnToStock', \n"
				+ "                    DECODE(PLPC.ALLOWRETURNTOSTOCK, CPOL.ALLOWRETURNTOSTOCK, 1, 0), \n"
				+ "                    'cmbRaggedItemAction', \n"
				+ "                    DECODE(PLPC.RAGGEDITEMACTION, CPOL.RAGGEDITEMACTION, 1, 0), \n"
				+ "                    0)), \n"
				+ "         count(1) \n"
				+ "    from CONTRACTCUSTOMER          CC, \n"
				+ "         COMPLIANCYGROUPATTRIBUTES CGA, \n"
				+ "         CONTRACTATTRIBUTE         CA, \n"
				+ "         CONTRACTPRODUCT           CP \n"
				+ "    left outer join CONTRACTPRODUCTORDERDELIVERY CPOL \n"
				+ "      on CP.CONTRACTPRODUCT_ID = CPOL.CONTRACTPRODUCT_ID, \n"
				+ "   PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n"
				+ "   where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n"
				+ "     and CGA.CONTRACT_ID = CC.CONTRACT_ID \n"
				+ "     and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n"
				+ "     and CP.CONTRACT_ID = CC.CONTRACT_ID \n"
				+ "     and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n"
				+ "     and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n"
				+ "     and CA.GROUPNUMBER = ? \n"
				+ "     and CP.CONTRACTPRODUCT_ID = ? \n"
				+ "   group by CC.CUSTOMER_LINK_ID \n";

		try {
			stmt = con.prepareStatement(sqlStatement);

			int index = 1;

			stmt.setInt(index++, 12); // contract attribute group number
			
			stmt.setLong(index++, contractProductID);
			
			rs = stmt.executeQuery();

			while (rs.next()) {
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();

				int i = 1;

				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				
				int sumCompliancy = rs.getInt(i++);

				// As with billing, the flag requires every attribute row of group 12 to match;
				// count(1) counts rows per customer, attributes times product-list rows.
				dto.setLogisticsgGroup(sumCompliancy==rs.getInt(i));

				list.add(dto);
			}
			return list;

		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}	

	}

	

}
