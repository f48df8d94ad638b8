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
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * This class reads how far each linked customer's product list agrees with the contract's product
 * settings. There are three attribute groups: billing, logistics and miscellaneous. Each group is
 * stored in its own flag on the returned DTOs.
 */
@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer
{
	/**
	 * For each linked customer of the contract, this reports whether all billing-group attributes
	 * match between the customer's product list and the contract's products.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingCompliancy(final long contractID)
	                                                                                      throws ServerArchipelException
	{
		// The connection belongs to the surrounding Transaction, so this query sees the
		// transaction's uncommitted changes.
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		// The list is empty, not null, when the contract has no matching rows. A null return only
		// happens after the exception handler has run.
		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		try
		{
			// DECODE in Oracle treats two NULLs as equal, so an attribute that is unset on both
			// the customer product and the contract product counts as a match. A NULL on only one
			// side counts as a mismatch.
			String sqlStatement =
					"  select CC.CUSTOMER_LINK_ID,\n"
							+ " (select C.CUSTOMERNUMBER from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
							+ " (select C.NAME from CUSTOMER C where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
							+ "       sum(DECODE(CA.INTERNALNAME,\n"
							+ "                  'cmbBillingMethod',\n"
							+ "                  DECODE(PLPC.BILLINGMETHOD, CPB.BILLINGMETHOD, 1, 0),\n"
							+ "                  'rbChangesPerWeek',\n"
							+ "                  DECODE(PLPC.CHANGESPERWEEK, CPB.CHANGESPERWEEK, 1, 0),\n"
							+ "                  'cbChargeOveruse1',\n"
							+ "                  DECODE(PLPC.CHARGEOVERUSE, CPB.CHARGEOVERUSE, 1, 0),\n"
							+ "                  'cbDelFreqRelatedPricing',\n"
							+ "                  DECODE(PLPC.RENTPRICEPERFREQUENCY, CPB.RENTPRICEPERFREQUENCY, 1, 0),\n"
							+ "                  'cbChargeWashesOnlyCOG',\n"
							+ "                  DECODE(PLPC.CHARGEWASHESONLYFORCOG, CPB.CHARGEWASHESONLYFORCOG, 1, 0),\n"
							+ "                  'btnGroupInvBillingType',\n"
							+ "                  DECODE(PLPC.INVENTORYBILLINGTYPE, nvl(CPB.INVENTORYBILLINGTYPE, 0), 1, 0),\n"
							+ "                  'rbMinTurnArround',\n"
							+ "                  DECODE(PLPC.MINIMUMTURNAROUND, CPB.MINIMUMTURNAROUND, 1, 0),\n"
							+ "                  'cmbCalcRentEvery',\n"
							+ "                  DECODE(PLPC.MINIMUMFREQUENCY, CPB.MINIMUMFREQUENCY, 1, 0),\n"
							+ "                  'cbChargeLossForPool',\n"
							+ "                  DECODE(PLPC.CHARGELOSSFORPOOL, CPB.CHARGELOSSFORPOOL_YN, 1, 0),\n"
							+ "                  'spAfterDays',\n"
							+ "                  DECODE(PLPC.CHARGELOSSUNIQUEPOOLDAYS, CPB.CHARGELOSSUNIQUEPOOLDAYS, 1, 0),\n"
							+ "                  'rbPriceUsage',\n"
							+ "                  DECODE(PLPC.PRICEUSAGE, CPB.PRICEUSAGE, 1, 0),\n"
							+ "                  'spAfterWeeks',\n"
							+ "                  DECODE(PLPC.CHARGERENTNORETURNPOOLAFTERWKS, CPB.CHARGERENTNORETURNPOOLAFTERWKS, 1, 0),\n"
							+ "                  'cmbChargeRentNotReturned',\n"
							+ "                  DECODE(PLPC.CHARGERENTNOTRETURNED, CPB.CHARGERENTNOTRETURNED, 1, 0),\n"
							+ "                  'spAfterDeprecCharge',\n"
							+ "                  DECODE(PLPC.PERCENTAGEAFTERDEPRECIATION, CPB.PERCENTAGEAFTERDEPRECIATION, 1, 0),\n"
							+ "                  'cbInvoiceFrequencyRelatedRentPrice',\n"
							+ "                  DECODE(PLPC.INVOICEFREQRELATEDRENTPRICE, CPB.INVOICEFREQRELATEDRENTPRICE, 1, 0),\n"
							+ "                  'cbInvWashBasedOnSoil',\n"
							+ "                  DECODE(PLPC.INVWASHBASEDONSOIL, CPB.INVWASHBASEDONSOILCOUNT, 1, 0),\n"
							+ "                  'cmbChargeWashesFor4',\n"
							+ "                  DECODE(PLPC.CHARGEWASHESPACK, CPB.CHARGEWASHESPACK, 1, 0),\n"
							+ "                  'cbReturnStockAllowed5',\n"
							+ "                  DECODE(PLPC.RETURNSTOCKALLOWED, CPB.RETURNSTOCKALLOWED, 1, 0),\n"
							+ "                  'cmbSeasonType',\n"
							+ "                  DECODE(PLPC.SEASONTYPE_ID, CPBA.SEASONTYPE_ID, 1, 0),\n"
							+ "                  'cmbSeasonalRent',\n"
							+ "                  DECODE(PLPC.SEASONALRENT, CPBA.SEASONALRENT, 1, 0),\n"
							+ "                  'cbChargeRentInactive',\n"
							+ "                  DECODE(PLPC.CHARGERENTINACTIVESEASON, CPBA.CHARGEWASHINACTIVESEASON, 1, 0),\n"
							+ "                  'cbrbSystematicReplacement',\n"
							+ "                  DECODE(PLPC.SRCMETHOD, CPBA.SRCMETHOD, 1, 0),\n"
							+ "                  'dfPercOfSoilCount',\n"
							+ "                  DECODE(PLPC.SRCPERCENTAGESOILCOUNT, CPBA.SRCPERCENTAGESOILCOUNT, 1, 0),\n"
							+ "                  'dfPercOfCircInv',\n"
							+ "                  DECODE(PLPC.SRCPERCENTAGEINVENTORY, CPBA.SRCPERCENTAGEINVENTORY, 1, 0),\n"
							+ "                  'dfPercOfBilledQty',\n"
							+ "                  DECODE(PLPC.SRCPERCENTAGEBILLEDQTY, CPBA.SRCPERCENTAGEBILLEDQTY, 1, 0),\n"
							+ "                  'cmbCalculateEvery',\n"
							+ "                  DECODE(PLPC.SRCFREQUENCY, CPBA.SRCFREQUENCY, 1, 0),\n"
							+ "                  'cbSRCChargeRent',\n"
							+ "                  DECODE(PLPC.SRCCHARGERENT, CPBA.SRCCHARGERENT, 1, 0),\n"
							+ "                  'cbShowFOCInv',\n"
							+ "                  DECODE(PLPC.SHOWFOCRENTONINVOICE, CPBA.SHOWFOCRENTONINVOICE, 1, 0),\n"
							+ "                  'cbResetRvUponReissue',\n"
							+ "                  DECODE(PLPC.RESETRVUPONREISSUE, CPBA.RESETRVUPONREISSUE, 1, 0),\n"
							+ "                  'cbDeliverReplaceQty',\n"
							+ "                  DECODE(PLPC.DELIVERREPLACEMENTQTY, CPBA.DELIVERREPLACEMENTQTY, 1, 0),\n"
							+ "                 'cmbResidualValueScheme',\n"
							+ "                  DECODE(NVL(PLPC.RESIDUALVALUESCHEME_ID, 0), NVL(CPBA.RESIDUALVALUESCHEME_ID, 0), 1, 0),"
							+ "                  0)),\n"
							+ "       count(1)\n"
							+ "  from CONTRACTCUSTOMER          CC,\n"
							+ "       COMPLIANCYGROUPATTRIBUTES CGA,\n"
							+ "       CONTRACTATTRIBUTE         CA,\n"
							+ "       CONTRACTPRODUCT           CP left outer join CONTRACTPRODUCTBILLING CPB on CP.CONTRACTPRODUCT_ID = CPB.CONTRACTPRODUCT_ID \n"
							+ "       left outer join CONTRACTPRODUCTADDBILLING CPBA on CP.CONTRACTPRODUCT_ID = CPBA.CONTRACTPRODUCT_ID, \n"
							+ "       PRODUCTLISTPERCUSTOMER    PLPC,\n"
							+ "       CONTRACTPRODUCTPLPC       CPLPC\n"
							+ " where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID\n"
							+ "   and CGA.CONTRACT_ID = CC.CONTRACT_ID\n"
							+ "   and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID\n"
							+ "   and CP.CONTRACT_ID = CC.CONTRACT_ID\n"
							+ "   and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID\n"
							+ "   and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID\n"
							+ "   and CA.GROUPNUMBER = ?\n"
							+ "   and CC.CONTRACT_ID = ?\n"
							+ " group by CC.CUSTOMER_LINK_ID\n";

			// The bind order must follow the placeholders, with GROUPNUMBER first and CONTRACT_ID
			// second.
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The 10 must match the GROUPNUMBER of the billing attributes in CONTRACTATTRIBUTE. If
			// another group number is bound here, the DECODE branches are tested against names
			// they do not list.
			stmt.setInt(index++, 10);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				// The result is read by column position, in the select order: link id, number,
				// name, match sum, pair count. Inserting a select column shifts every read after
				// it.
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				// The fourth column counts one match per pair of a group attribute and a
				// contract-product-to-customer-product row, and the fifth column, count(1), counts
				// all such pairs. For example, 3 attributes over 4 product rows give a count of
				// 24, and the customer counts as compliant only if the sum is also 24.
				int sumCompliancy = rs.getInt(i++);
				// compliant when every attribute of the group matches (sum of matches equals row count)
				dto.setBillingGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);
			}
			return list;
		}
		catch (Exception e)
		{
			ExceptionHandlerServer.handle(e);
			// A caller sees null here only if ExceptionHandlerServer.handle returns normally
			// instead of rethrowing, so callers should tell null apart from an empty list.
			return null;
		}
		finally
		{
			// The statement and result set are closed here, but the connection is not. It comes
			// from the current Transaction and stays open for the rest of that transaction.
			DbUtils.close(rs, stmt);
		}
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductLogisticsCompliancy(final long contractID)
	                                                                                         throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		try
		{
			// This uses the same match-counting scheme as the billing query. It compares the
			// customer product list against CONTRACTPRODUCTORDERDELIVERY, outer joined, so a
			// missing delivery row matches only where the customer side is NULL.
			String sqlStatement =
					" select CC.CUSTOMER_LINK_ID, \n"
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
							+ "                    DECODE(PLPC.DEEDELIVERYFREQUENCY, CPOL.DEEDELIVERYSCHEME, 1, 0),\n"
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
							+ "     and CC.CONTRACT_ID = ? \n"
							+ "   group by CC.CUSTOMER_LINK_ID \n";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The 12 is the GROUPNUMBER of the logistics attributes and must agree with the names
			// listed in the DECODE above.
			stmt.setInt(index++, 12);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				// The customer counts as compliant when every attribute and product pair matched,
				// meaning the sum equals count(1).
				dto.setLogisticsgGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);
			}
			return list;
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
	}

	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductMiscellaneousCompliancy(final long contractID)
	                                                                                             throws ServerArchipelException
	{
		Connection con = Transaction.getConnection();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		List<DTOCustomerContractCompliancy> list = new ArrayList<DTOCustomerContractCompliancy>();

		try
		{
			// This uses the same match-counting scheme as the billing query, against
			// CONTRACTPRODUCTMISCELLANEOUS. Text fields such as code, description and remark need
			// an exact match, so any difference in case or whitespace counts as a mismatch.
			String sqlStatement =
					"  select CC.CUSTOMER_LINK_ID, \n"
							+ "        (select C.CUSTOMERNUMBER \n"
							+ "           from CUSTOMER C \n"
							+ "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNUMBER, \n"
							+ "        (select C.NAME \n"
							+ "           from CUSTOMER C \n"
							+ "          where C.CUSTOMER_ID = CC.CUSTOMER_LINK_ID) CUSTOMERNAME, \n"
							+ "        sum(DECODE(CA.INTERNALNAME, \n"
							+ "                   'txtCode', \n"
							+ "                   DECODE(PLPC.CUSTOMCODE, CPM.CUSTOMCODE, 1, 0), \n"
							+ "                   'txtDescription', \n"
							+ "                   DECODE(PLPC.CUSTOMDESCRIPTION, CPM.CUSTOMDESCRIPTION, 1, 0), \n"
							+ "                   'dfEANNumber', \n"
							+ "                   DECODE(PLPC.EANNUMBER, CPM.EANNUMBER, 1, 0), \n"
							+ "                   'txtNANNumber', \n"
							+ "                   DECODE(PLPC.NANNUMBER, CPM.NANNUMBER, 1, 0), \n"
							+ "                   'srfSalesPerson', \n"
							+ "                   DECODE(PLPC.SALESEMPLOYEE_ID, CPM.SALESEMPLOYEE_ID, 1, 0), \n"
							+ "                   'srfSalesEmployee2', \n"
							+ "                   DECODE(PLPC.SALESEMPLOYEE2_ID, CPM.SALESEMPLOYEE2_ID, 1, 0), \n"
							+ "                   'cbCommissionPayable', \n"
							+ "                   DECODE(PLPC.COMMISSIONPAYABLE, CPM.COMMISSIONPAYABLE, 1, 0), \n"
							+ "                   'cmbPurchaseOrderNumber', \n"
							+ "                   DECODE(PLPC.CONTRACTPURCHASEORDER_ID, CPM.CONTRACTPURCHASEORDER_ID, 1, 0), \n"
							+ "                   'cmbPurchaseOrderLine', \n"
							+ "                   DECODE(PLPC.CONTRACTPURCHASEORDERLINE_ID, CPM.CONTRACTPURCHASEORDERLINE_ID, 1, 0), \n"
							+ "                   'cmbGainReason', \n"
							+ "                   DECODE(PLPC.GAINREASON_ID, CPM.GAINREASON_ID, 1, 0), \n"
							+ "                   'cmbGainCompetitor', \n"
							+ "                   DECODE(PLPC.GAINCOMPETITOR_ID, CPM.GAINCOMPETITOR_ID, 1, 0), \n"
							+ "                   'cmbLostReason', \n"
							+ "                   DECODE(PLPC.LOSTREASON_ID, CPM.LOSTREASON_ID, 1, 0), \n"
							+ "                   'cmbLostCompetitor', \n"
							+ "                   DECODE(PLPC.LOSTCOMPETITOR_ID, CPM.LOSTCOMPETITOR_ID, 1, 0), \n"
							+ "                   'txtRemark', \n"
							+ "                   DECODE(PLPC.REMARK, CPM.REMARK, 1, 0), \n"
							+ "                   0)), \n"
							+ "        count(1) \n"
							+ "   from CONTRACTCUSTOMER          CC, \n"
							+ "        COMPLIANCYGROUPATTRIBUTES CGA, \n"
							+ "        CONTRACTATTRIBUTE         CA, \n"
							+ "        CONTRACTPRODUCT           CP \n"
							+ "   left outer join CONTRACTPRODUCTMISCELLANEOUS CPM \n"
							+ "     on CP.CONTRACTPRODUCT_ID = CPM.CONTRACTPRODUCT_ID, \n"
							+ "  PRODUCTLISTPERCUSTOMER PLPC, CONTRACTPRODUCTPLPC CPLPC \n"
							+ "  where CC.CUSTOMER_LINK_ID = PLPC.CUSTOMER_ID \n"
							+ "    and CGA.CONTRACT_ID = CC.CONTRACT_ID \n"
							+ "    and CGA.CONTRACTATTRIBUTE_ID = CA.CONTRACTATTRIBUTE_ID \n"
							+ "    and CP.CONTRACT_ID = CC.CONTRACT_ID \n"
							+ "    and CPLPC.PRODUCTLISTPERCUSTOMER_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID \n"
							+ "    and CPLPC.CONTRACTPRODUCT_ID = CP.CONTRACTPRODUCT_ID \n"
							+ "    and CA.GROUPNUMBER = ? \n"
							+ "    and CC.CONTRACT_ID = ? \n"
							+ "  group by CC.CUSTOMER_LINK_ID \n";

			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			// The 13 is the GROUPNUMBER of the miscellaneous attributes and must agree with the
			// names listed in the DECODE above.
			stmt.setInt(index++, 13);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				int i = 1;
				dto.setID(rs.getLong(i++));
				dto.setNumber(rs.getLong(i++));
				dto.setName(rs.getString(i++));
				int sumCompliancy = rs.getInt(i++);
				// The customer counts as compliant when every attribute and product pair matched,
				// meaning the sum equals count(1).
				dto.setMiscellaneousGroup(sumCompliancy == rs.getInt(i));
				list.add(dto);
			}
			return list;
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
	}

}
