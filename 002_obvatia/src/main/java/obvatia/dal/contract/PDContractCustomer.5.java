package obvatia.dal.contract;
import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetProtection;
import obvatia.bl.customer.CustomerPrepCharge;
import obvatia.bl.customer.MasterAgreement;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.garment.LabelLayout;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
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

import org.springframework.stereotype.Repository;

@Repository
public final class PDContractCustomer extends PDPOChild<ContractCustomer> implements IPDContractCustomer {
	/**
	 * Returns true as soon as one row matches. A row matches only when its period strictly
	 * encloses the given range: it starts before cpoStartDate and ends after cpoEndDate. Rows
	 * touching either boundary on the same day do not count. After an error is handled, this
	 * returns false, so callers cannot tell an error from "no match".
	 */
	@Override
	public boolean hasCustomerAlreadyBillingOrAllInclusiveContract(long customerID, long cpoStartDateLong, long cpoEndDateLong)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sqlStatement =
				"	select cc2.* " +
				" 	from contractcustomer cc2, contract c " +
				"  where cc2.customer_link_id = ? " +
				" 	 and cc2.contract_id = c.contract_id " +
				" 	 and cc2.startdate < ? " +
			    " 	 and cc2.enddate > ?";
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			// The bind order must follow the placeholders: customer, then the start date, then the
			// end date.
			stmt.setLong(index++, customerID);
			stmt.setDate(index++, ABSUtil.fromLongToDate(cpoStartDateLong));
			stmt.setDate(index++, ABSUtil.fromLongToDate(cpoEndDateLong));
			rs = stmt.executeQuery();
			if (rs.next()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
	/**
	 * Overwrites the dates of one contract customer row, matched by its ID, and stamps it with the
	 * session user and the current time. If no row has that ID, nothing is updated and no error is
	 * raised.
	 */
	@Override
	public void updateContractCustomer(ContractCustomer contractCustomer)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		String sqlStatement = null;
		try {
			sqlStatement =
				"	update contractcustomer cc         " +
				"    set cc.startdate     = ?,            " +
				"        cc.enddate       = ?,            " +
				"        cc.systemuser_id = ?,            " +
				"        cc.timestamp     = ?,            " +
				"        cc.installdate   = ?       " +
				"  where cc.contractcustomer_id = ?  ";
			
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			stmt.setDate(index++, contractCustomer.getStartDateCustomerContract());
			stmt.setDate(index++, contractCustomer.getEndDateCustomerContract());
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			// The audit timestamp is taken from the application server clock, not from the
			// database.
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, contractCustomer.getInstallDate());
			stmt.setLong(index++, contractCustomer.getID());
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			try {
				DbUtils.close(stmt);
			} catch (Exception ignore) {
				ExceptionHandlerServer.handle(ignore);
			}
		}
	}
	/**
	 * Returns the customers on the price list's contract whose period starts before the price
	 * list's end date and runs past it. A customer ending exactly on that date is not returned.
	 * Returns an empty list when nothing matches, and null after an error is handled.
	 */
	@Override
	public ArrayList<ContractCustomer> getAllContractCustomerForProcessing(long contractPriceListID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<ContractCustomer> contractCustomers = new ArrayList<ContractCustomer>();
		try {
			String sqlStatement =
				"select cc.contractcustomer_id, " +
				"       cc.customer_link_id, " +
				"       cc.startdate, " +
				"       cc.enddate " +
				"  from contractcustomer cc, contractpricelist cpl " +
				" where cc.contract_id = cpl.contract_id " +
				"   and cc.startdate < cpl.enddate " +
				"   and cc.enddate > cpl.enddate " +
				"   and cpl.contractpricelist_id = ? ";
			stmt = con.prepareStatement(sqlStatement);
			stmt.setLong(1, contractPriceListID);
			rs = stmt.executeQuery();
			while (rs.next()){
				int index = 1;
				ContractCustomer cc = new ContractCustomer(rs.getLong(index++));
				cc.setCustomerID(rs.getLong(index++));
				cc.setStartDate(rs.getDate(index++));
				cc.setEndDate(rs.getDate(index++));
				contractCustomers.add(cc);
			}
			return contractCustomers;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}

	}

	/**
	 * Returns contracts of the two bound categories that this customer is linked to in a period
	 * overlapping the given range. A contractID of -1 applies no exclusion; any other value leaves
	 * that contract out. After an error, the rows read so far are returned.
	 */
	@Override
	public ArrayList<Contract> getAllActiveContractAs(long customerID, long ccStartDateLong, long ccEndDateLong, long contractID)
	throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Date newStartDate = ABSUtil.fromLongToDate(ccStartDateLong);
		Date newEndDate = ABSUtil.fromLongToDate(ccEndDateLong);
		ArrayList<Contract> contracts = new ArrayList<Contract>();
		try {
			// ContractCustomers without an endDate are disregarded.
			String sqlStatement =
				"select c.contract_id, c.customer_link_id, c.masteragreement_id, c.code, c.description, c.startdate, c.enddate " +
				"  from contractcustomer cc, contract c " +
				" where cc.customer_link_id = ? " +
				"   and cc.contract_id = c.contract_id " +
				"   and c.category in (?, ?) " +
				"   and ((cc.startdate <= ? and ? <= cc.enddate) or " +
				"        (cc.startdate <= ? and ? <= cc.enddate) or " +
				"		(cc.startdate <= ? and ? <= cc.enddate))" +
				     (contractID != -1 ? "		and (cc.contract_id <> ?)" : "");
			stmt = con.prepareStatement(sqlStatement);
			// The binds must follow the placeholder order exactly: customer, two categories, then
			// three start/end pairs matching the three range tests.
			int index=1;
			stmt.setLong(index++, customerID);
			stmt.setInt(index++, 3);
			stmt.setInt(index++, 1);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newEndDate);
			stmt.setDate(index++, newEndDate);
			stmt.setDate(index++, newStartDate);
			stmt.setDate(index++, newEndDate);
			if (contractID != -1) {
				stmt.setLong(index++, contractID);
			}
			rs = stmt.executeQuery();
			while (rs.next()){
				index = 1;
				Contract contract = new Contract(rs.getLong(index++));
				// The customer and master agreement are set only when their column is not NULL. A
				// plain getLong would return 0 for NULL.
				long id = rs.getLong(index++);
				if (!rs.wasNull()){
					contract.setCustomer(new Customer(id));
				}
				id = rs.getLong(index++);
				if (!rs.wasNull()){
					contract.setMasterAgreement(new MasterAgreement(id));
				}
				contract.setCode(rs.getString(index++));
				contract.setDescription(rs.getString(index++));
				contract.setStartDate(rs.getDate(index++));
				contract.setEndDate(rs.getDate(index++));
				contracts.add(contract);
			}
			return contracts;
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
			return contracts;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}

	/**
	 * Builds one compliancy record per customer linked to the contract. Every left-joined table
	 * may be absent, so many of the columns can be NULL. Returns null after an error is handled.
	 */
	@Override
	public ArrayList<DTOCustomerContractCompliancy> getCustomerContractCompliancyList(long contractID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<DTOCustomerContractCompliancy> list =
			new ArrayList<DTOCustomerContractCompliancy>();
		try {
			long languageID = getSession().getCurrentLanguage().getID();
			// The column order of this select is the contract for the index-based reads below.
			// Adding, removing or moving a column shifts every read after it.
			String sqlStatement =
				"  	select CC.CUSTOMER_LINK_ID, CC.ENDDATE, CC.STARTDATE, C.CUSTOMERNUMBER, C.NAME, CBI.SENDSTATEMENTBYFAX, " +
				"			CBI.SENDSTATEMENTBYEMAIL, CBI.PAYMENTTERMS_ID, " +
				"			(select PT.CODE from PAYMENTTERMS PT where PT.PAYMENTTERMS_ID = CBI.PAYMENTTERMS_ID),"  +
				"   		CBI.FINANCECHARGEPUTON, CBI.SENDSTATEMENT, CBI.STATEMENTFREQUENCY_ID, " +
				"			(select SFR.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY SFR where SFR.INVOICEFREQUENCY_ID = CBI.STATEMENTFREQUENCY_ID), " +
				"			CBI.ATTACHINVOICECOPIES, CBI.STATEMENTPERCUSTOMER, CBI.FINANCECHARGEDAYS, C.INVOICEFREQUENCY_ID, " +
				"			(select IFR.INVOICEFREQUENCYNUMBER from INVOICEFREQUENCY IFR where IFR.INVOICEFREQUENCY_ID = C.INVOICEFREQUENCY_ID), " +
				(getCFsDescriptionSubSelect("C.INVOICEFREQUENCY_ID", "INVOICEFREQUENCY",  String.valueOf(languageID)) +
				", 			C.MINIMUMINVOICEAMOUNT, CBCI.STARTDATE, CBCI.ENDDATE, CBCI.DESCRIPTION, CBCS.STARTDATE, CBCS.ENDDATE, CBCS.DESCRIPTION, " +
				"			CC.SYSTEMUSER_ID, CC.TIMESTAMP, " +
				
				"			CBI.CUSTOMER_ID, CBCI.CUSTOMER_ID, CBCS.CUSTOMER_ID, " + 
				"			C.ALLOWAUTOMATICSALES, C.NAMELABELLAYOUT_ID, C.SPLITINVOICESPERACTIVITY, C.CHARGELOSSFORPOOLITEMS, C.CHARGELOSSUNIQUEPOOLDAYS, " +
				"			C.CUSTOMERRELATED, C.SOILCOUNT, C.INTERNETORDERING, C.CUSTOMGARMENTCHARGE, C.CHARGEREPAIRS, C.CHARGEREPAIRCOG, C.VARIABLESERVICES, " +
				"			C.CHARGERESIDUALVALUE, C.CHARGELOSSCHARGE, C.USEPRODSIZESURCHARGEPRICING " +

				"			,CBP.MATERIALMAINTENANCEPERCENTAGE, CBP.MBYOPPERCENTAGE, CBP.GARMENTSETUP, CBP.GARMENTMAINTENANCE, CBP.GARMENTLOSS, CBP.GARMENTREPAIR, " +
				"			C.AUTOSOILPERCENTAGE, C.POREQUIRED, C.GARMENTRENTSPECIFICATION" +

				"			,CEI.SPECIALSIZECHARGE, CEI.MERCHANDISEBUYOUTCHARGE" +
				"   from CONTRACTCUSTOMER CC, CUSTOMER C  " +
				"					left outer join CUSTOMERBILLINGINFO CBI on C.CUSTOMER_ID = CBI.CUSTOMER_ID " +
				"					left outer join CUSTOMERBILLINGCOMMENT CBCI on C.CUSTOMER_ID = CBCI.CUSTOMER_ID and CBCI.TYPE = ? " +
				"					left outer join CUSTOMERBILLINGCOMMENT CBCS on C.CUSTOMER_ID = CBCS.CUSTOMER_ID and CBCS.TYPE = ? " +
				"					left outer join CUSTOMERBUDGETPROTECTION CBP on C.CUSTOMER_ID = CBP.CUSTOMER_ID " +
				"					left outer join CUSTOMEREXTRAINFO CEI on C.CUSTOMER_ID = CEI.CUSTOMER_ID " +
				
				"  	where CC.CONTRACT_ID = ? " +
				"		and CC.CUSTOMER_LINK_ID = C.CUSTOMER_ID ");
			stmt = con.prepareStatement(sqlStatement);
			int index=1;
			// billing comment types: 1 = invoice, 2 = statement
			stmt.setInt(index++, 1);
			stmt.setInt(index++, 2);
			stmt.setLong(index++, contractID);
			rs = stmt.executeQuery();
			while (rs.next()){
				index = 1;
				DTOCustomerContractCompliancy dto = new DTOCustomerContractCompliancy();
				dto.setID(rs.getLong(index++));
				dto.setEndDateCustomerContract(rs.getDate(index++));
				dto.setStartDateCustomerContract(rs.getDate(index++));				
				dto.setNumber(rs.getLong(index++));
				dto.setName(rs.getString(index++));
				dto.setSendStatementByFax("Y".equals(rs.getString(index++)));
				dto.setSendStatementByEmail("Y".equals(rs.getString(index++)));
				// When the payment terms ID is NULL, its code column is skipped by index so the
				// following reads stay aligned.
				long id = rs.getLong(index++);
				if (!rs.wasNull()) {
					PaymentTerms pt = new PaymentTerms(id);
					pt.setCode(rs.getString(index++));
					dto.setPaymentTerms(pt);
				} else {
					dto.setPaymentTerms(null);
					index++;
				}
				dto.setPutFinanceChargeOn(rs.getInt(index++));
				int val = rs.getInt(index++);
				if (rs.wasNull()) {
					dto.setSendStatement(null);
				} else {
					dto.setSendStatement(val);
				}
				// The statement frequency takes two columns, the ID and its number. On NULL only
				// the number column is skipped.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					InvoiceFrequency sfr = new InvoiceFrequency(id);
					sfr.setInvoiceFrequencyNumber(rs.getInt(index++));
					dto.setStatementFrequency(sfr);
				} else {
					dto.setStatementFrequency(null);
					index++;
				}
				dto.setAttachInvoiceCopies("Y".equals(rs.getString(index++)));
				dto.setStatementPerCustomer("Y".equals(rs.getString(index++)));
				dto.setFinancialChargeDays(rs.getInt(index++));
				// The invoice frequency takes three columns: the ID, its number, and its
				// description sub-select. On NULL both dependent columns are skipped.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					InvoiceFrequency ifr = new InvoiceFrequency(id);
					ifr.setInvoiceFrequencyNumber(rs.getInt(index++));
					ifr.setDescription(rs.getString(index++));
					dto.setInvoiceFrequency(ifr);
				} else {
					dto.setInvoiceFrequency(null);
					index++;
					index++;
				}
				dto.setMinimumInvoiceAmount(rs.getDouble(index++));

				// This runs another load for each row while the result set is still open.
				ArrayList<CustomerPrepCharge> allPrices =
					genericLoadAll(dto.getID(), CustomerPrepCharge.class);
				dto.setCustomerPrepChargePrices(allPrices);

				// Comment objects are always created, even when the join found no comment; their
				// fields are then NULL. Whether a comment exists is recorded separately, from the
				// customer ID columns read below.
				CustomerBillingComment cbci = new CustomerBillingComment(dto.getID());
				cbci.setStartDate(rs.getDate(index++));
				cbci.setEndDate(rs.getDate(index++));
				cbci.setDescription(rs.getString(index++));
				cbci.setType(1);
				dto.setCommentOnInvoice(cbci);

				CustomerBillingComment cbcs = new CustomerBillingComment(dto.getID());
				cbcs.setStartDate(rs.getDate(index++));
				cbcs.setEndDate(rs.getDate(index++));
				cbcs.setDescription(rs.getString(index++));
				cbcs.setType(2);
				dto.setCommentOnStatement(cbcs);

				dto.setSystemUserID(rs.getLong(index++));
				dto.setTimestamp(rs.getTimestamp(index++));
				
				// These three customer IDs are read only to test NULL. They tell whether billing
				// info, an invoice comment and a statement comment exist.
				id = rs.getLong(index++);
				dto.setCustomerBillingInfo(!rs.wasNull());
				id = rs.getLong(index++);
				dto.setInvoiceCustomerBillingComment(!rs.wasNull());
				id = rs.getLong(index++);
				dto.setStatementCustomerBillingComment(!rs.wasNull());

				dto.setAllowAutomaticSales("Y".equals(rs.getString(index++)));

				// This column is an ID, so a missing layout becomes null rather than an object
				// with ID 0.
				id = rs.getLong(index++);
				if (!rs.wasNull()) {
					LabelLayout nameLbl = new LabelLayout(id);
					dto.setNameLabelLayout(nameLbl);
				} else {
					dto.setNameLabelLayout(null);
				}
				dto.setSplitInvoicesPerActivity("Y".equals(rs.getString(index++)));
				
				// Only the value 1 means true here. A NULL reads as 0 and gives false.
				dto.setChargeLossForPoolItems(rs.getInt(index++) == 1);
				dto.setChargeLossForUniquePoolDays(rs.getInt(index++));

				dto.setCustomerRelated(rs.getInt(index++));
				dto.setSoilCount("Y".equals(rs.getString(index++)));

				dto.setInternetOrdering("Y".equals(rs.getString(index++)));
				dto.setCustomGarmentCharge("Y".equals(rs.getString(index++)));

				dto.setChargeRepairs(rs.getInt(index++));
				dto.setChargeRepairsCOG(rs.getInt(index++));
				dto.setVariableServices(rs.getInt(index++));
				dto.setChargeResidualValue("Y".equals(rs.getString(index++)));
				dto.setChargeLossCharge("Y".equals(rs.getString(index++)));
				dto.setUseProdSizeSurchargePricing("Y".equals(rs.getString(index++)));

				// getDouble returns 0 for NULL. Only the percentage read second is tested, and it
				// decides whether budget protection exists. The first value is then used as read.
				double materialMaintenacePercentage = rs.getDouble(index++);
				double mbyoPPercentage = rs.getDouble(index++);
				if (!rs.wasNull()) {
					CustomerBudgetProtection customerBudgetProtection = new CustomerBudgetProtection();
					customerBudgetProtection.setMaterialMaintenacePercentage(materialMaintenacePercentage);
					customerBudgetProtection.setGarmentSetup("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setGarmentMaintenance("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setGarmentLoss("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setGarmentRepair("Y".equals(rs.getString(index++)));
					customerBudgetProtection.setMBYOPercentage(mbyoPPercentage);
					dto.setCustomerBudgetProtection(customerBudgetProtection);
				} else {
					index++;
					index++;
					index++;
					index++;
				}
				dto.setAutoSoilPercentage(rs.getDouble(index++));
				dto.setPoRequired(rs.getInt(index++));
				dto.setGarmentRentSpecification(rs.getInt(index++));

				dto.setSpecialSizeCharge("Y".equals(rs.getString(index++)));
				dto.setMerchandiseBuyoutCharge("Y".equals(rs.getString(index++)));

				// A null or empty result means no emblem template field differs, and the customer
				// counts as compliant. Anything else lists the fields that differ.
				String notCompliantFieldsInEmblemTemplate = 
					completeCompliancyBetweenContractEmblemTemplateAndCustomerEmblemTemplate(
					contractID, dto.getID());
				dto.setEmblemTemplateGroup(notCompliantFieldsInEmblemTemplate == null ||
					"".equals(notCompliantFieldsInEmblemTemplate));
				dto.setNotCompliantAttributs(notCompliantFieldsInEmblemTemplate);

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
