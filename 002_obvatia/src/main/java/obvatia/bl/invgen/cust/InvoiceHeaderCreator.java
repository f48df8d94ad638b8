/*
 * Builds unsaved invoice headers for customers and for clients, then saves finished invoices with
 * their lines and per-currency copies. createInvoiceHeaderObject and createClientInvoiceHeader
 * fill a new header with invoice number and parent ID -999, and with the address, period,
 * contract, payment terms, credit limit percentage and cluster. For a client header,
 * fillClientInvoiceHeaderInfo then replaces the addresses. createInvoiceHeaderAndLinesEU,
 * createInvoiceUS and createCreditInvoiceRouteControlUS all go through saveInvoice, which sorts,
 * numbers, totals and rounds the lines before persisting. The delegate fields and the invoiceDate
 * field are shared state; createInvoiceHeaderObject takes its date only from that field, so
 * setInvoiceDate must run before it.
 */
package obvatia.bl.invgen.cust;

import java.io.Serializable;
import java.util.Date;

import obvatia.bl.billing.CustomerBillingComment;
import obvatia.bl.billing.InvoiceHeaderUS;
import obvatia.bl.billing.CostCenterHistInvData;
import obvatia.bl.billing.InvoiceGeneratorBasic;
import obvatia.bl.billing.InvoiceHeaderClient;
import obvatia.bl.billing.InvoiceHeaderCurrency;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.ContactPerson;
import obvatia.dto.invgen.InvoiceParametersForPeriodicalInvoiceDTO;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineCurrency;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.billing.InvoiceLineVariousCurrency;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerBillingInfo;
import obvatia.dal.billing.IPDCostCenterHistInvData;
import obvatia.dal.billing.IPDInvoiceHeaderCurrency;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.billing.IPDInvoiceLineCurrency;
import obvatia.dal.billing.IPDInvoiceLineVariousCurrency;
import obvatia.dal.customer.IPDCurrencyExchangeRate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.UniqueConstrainedException;
import java.io.IOException;
import java.util.Collections;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractsPerCustomer;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.PaymentTerms;
import obvatia.dal.billing.IPDCustomerBillingComment;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDContactPerson;
import java.util.ArrayList;
import java.util.Iterator;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.pwb.ClientPrivatePerson;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDMiscellaneousCharge;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDOveruseHistory;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDSQLease;
import obvatia.dal.garment.IPDSQStockCharge;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDEmblemHistory;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDOutOfCirculationHistory;
import obvatia.dal.scan.IPDRepairHistory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.Main;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.InvoiceParametersForClientDTO;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientContactPerson;
import obvatia.bl.pwb.ClientDeliveryNote;

/**
 * Makes the invoice headers of the redesigned generators; InvoiceHeaderAndLinesCreator adds the
 * lines and saves them. The persistence delegates are injected by
 * obvatia.spring.DependencyInjector into the bean taken from the context.
 */
public class InvoiceHeaderCreator implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Set only through setInvoiceDate. createInvoiceHeaderObject always uses it for the header
	 * date and for the comment and contract lookups; createClientInvoiceHeader falls back to it
	 * only when its parameters carry no invoice date.
	 */
	private java.sql.Date invoiceDate;

	/**
	 * Resolved once, when the instance is built, from the language of the session current at that
	 * moment; error and log texts use that language for the life of the bean.
	 */
	protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
			ABSUtil.getLocale(AppServer.getCurrentSession().getCurrentLanguage().getCode()));

	/**
	 * None of these delegates is created here. Each must be set before a method that calls it
	 * runs, or that call fails at first use. pdInvoiceHeader creates or stores the header in
	 * saveInvoice.
	 */
	protected IPDInvoiceHeader pdInvoiceHeader;
	protected IPDPackingNote pdPackingNote;
	protected IPDWeighingTicket pdWeighingTicket;
	protected IPDGarmentSalesHistory pdGarmentSalesHistory;
	protected IPDRepairHistory pdRepairHistory;
	protected IPDOutOfCirculationHistory pdOutOfCirculationHistory;
	protected IPDIssueHistory pdIssueHistory;
	protected IPDEmblemHistory pdEmblemHistory;
	protected IPDMiscellaneousCharge pdMiscellaneousCharge;
	protected IPDOveruseHistory pdOveruseHistory;
	protected IPDSQLease pdSQLease;
	protected IPDSQStockCharge pdSQStockCharge;
	protected IPDWearerInventory pdWearerInventory;
	protected IPDClientDeliveryNote pdClientDeliveryNote;
	protected IPDDeliveryPoint pdDeliveryPoint;
	protected IPDCustomerBillingComment pdCustomerBillingComment;
	protected IPDContractsPerCustomer pdContractsPerCustomer;
	protected IPDContractCustomer pdContractCustomer;
	protected IPDContactPerson pdContactPerson;
	/**
	 * pdInvoiceLine writes each line and its child records in saveLine. The currency delegates
	 * below are used only when the invoice currency module is on.
	 */
	protected IPDInvoiceLine pdInvoiceLine;
	protected IPDCostCenterHistInvData pdCostCenterHistInvData;
	protected IPDInvoiceHeaderCurrency pdInvoiceHeaderCurrency;
	protected IPDInvoiceLineCurrency pdInvoiceLineCurrency;
	protected IPDInvoiceLineVariousCurrency pdInvoiceLineVariousCurrency;
	protected IPDCurrencyExchangeRate pdCurrencyExchangeRate;

	/**
	 * Does nothing; the invoice date and the delegates are set afterwards.
	 */
	public InvoiceHeaderCreator() {
	}

	public void setInvoiceDate(Date invoiceDate) {
		// Wraps the millisecond value in a new java.sql.Date, so later changes to the caller's
		// Date object do not reach the field. A null argument clears the field.
		this.invoiceDate = invoiceDate == null ? null : new java.sql.Date(invoiceDate.getTime());
	}

	/**
	 * The header of a client's invoice (the same rule as the old mechanism's): billed to the
	 * customer at its invoice address (the debtor's when it has none; fillClientInvoiceHeaderInfo
	 * then puts the client's address), with the client's payment type, contact person, invoice
	 * category (credit squeeze, payment terms) and the client data of the header.
	 */
	public InvoiceHeader createClientInvoiceHeader(AbstractCustomerInvoiceGenerator cig, Customer customer, InvoiceParametersForClientDTO param,
			InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
		// The generator's settings decide legal names, the BNL period rule and whether the cluster
		// is filled.
		InvoiceSettingAndModulesReader settings = cig.getSettingOrModule();
		Client client = param.getClient();
		ClientContactPerson clientContactPerson = param.getClientContactPerson();
		// This one flag chooses both the address and the extra names further down, so they always
		// come from the same party: the customer when it has an invoice address, else its debtor.
		boolean ownAddress = customer.getInvoiceAddress() != null;
		Address address = ownAddress ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress();
		java.sql.Date startDate = param.getStartDate();
		java.sql.Date endDate = param.getEndDate();
		// A date in the parameters wins over the field. The chosen date also drives the comment
		// window and the contract lookup below.
		java.sql.Date invoiceDate = param.getInvoiceDate() != null ? param.getInvoiceDate() : this.invoiceDate;
		// Only a periodical run has a run object. Without one the document type is 3 and the
		// cluster comes from settings alone.
		InvoiceParametersForPeriodicalInvoiceDTO run = cig.getGlobalParam() instanceof InvoiceParametersForPeriodicalInvoiceDTO
				? (InvoiceParametersForPeriodicalInvoiceDTO) cig.getGlobalParam() : null;
		// The debtor and customer objects are changed in place, so any later use of the same
		// objects in this run sees the plain name as the legal name.
		if (!settings.isUseLegalNameBillTo()) {
			customer.getDebtor().setLegalName(customer.getDebtor().getName());
		}
		if (!settings.isUseLegalNameDelTo()) {
			customer.setLegalName(customer.getName());
		}
		// Both are loaded by customer ID. The comment is used only when its date window covers the
		// invoice date; the contract is used only when it is active today.
		CustomerBillingComment custBillingComment = pdCustomerBillingComment.loadInvoiceComment(customer.getID());
		ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);

		InvoiceHeader invoiceHeader = new InvoiceHeader();
		// Document type 5 when the periodical run generates revenue invoices, 3 otherwise.
		invoiceHeader.setDocumentType(run != null && run.isGenerateRevenueInvoices() ? 5 : 3);
		// Placeholder until a number is assigned; changePaymentTermsDescValues prints [INV-NO]
		// while the number is not positive.
		invoiceHeader.setInvoiceNumber(-999L);
		invoiceHeader.setInvoiceDate(invoiceDate);
		invoiceHeader.setInvoiceBusinessUnit(param.getInvoiceBU());
		invoiceHeader.setDebtor(customer.getDebtor());
		invoiceHeader.setCustomer(customer);
		// The house number is zero on client headers, whereas createInvoiceHeaderObject copies it
		// from the address.
		invoiceHeader.setHouseNumber(0L);
		invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
		invoiceHeader.setAddress(address);
		invoiceHeader.setInvoiceFrequency(invoiceFrequency);
		// The branch is chosen from the customer's own frequency, but the zero test and
		// isMonthlyPrice1 use the run's frequency. For example, a BNL customer with frequency 120
		// and rent period 1 gets month and week numbers, 115 gets months only, and 50 gets weeks
		// only.
		long customerFrequency = customer.getInvoiceFrequency().getID();
		if (invoiceFrequency.getID() == 0L && !cig.getInvoiceEntities().isDirectInvoiceAllServices()) {
			// A frequency of 0 without direct invoicing of all services leaves every year, month
			// and week number at zero.
			setPeriod(invoiceHeader, 0, 0, 0, 0, 0, 0);
		} else if (customerFrequency < 100L) {
			setPeriod(invoiceHeader, ABSUtil.getYearNumberOfWeek(startDate), ABSUtil.getYearNumberOfWeek(endDate), 0, 0,
					ABSUtil.getWeekNumber(startDate), ABSUtil.getWeekNumber(endDate));
		} else if (settings.isCustomerBNL() && customerFrequency >= 110L && customerFrequency <= 170L && customerFrequency != 115L
				&& !cig.isMonthlyPrice1(invoiceFrequency.getID()) && (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) {
			setPeriod(invoiceHeader, ABSUtil.getYearNumberOfMonth(startDate), ABSUtil.getYearNumberOfMonth(endDate),
					ABSUtil.getMonthNumber(startDate), ABSUtil.getMonthNumber(endDate), ABSUtil.getWeekNumber(startDate),
					ABSUtil.getWeekNumber(endDate));
		} else {
			setPeriod(invoiceHeader, ABSUtil.getYearNumberOfMonth(startDate), ABSUtil.getYearNumberOfMonth(endDate),
					ABSUtil.getMonthNumber(startDate), ABSUtil.getMonthNumber(endDate), 0, 0);
		}
		// Client invoices carry no route data.
		invoiceHeader.setRouteControl(null);
		invoiceHeader.setRouteStop(null);
		invoiceHeader.setStop(null);
		// Built from the client contact person's name, email and phone; nothing is loaded. The
		// header's contact is null when there is no client contact.
		ContactPerson contactPerson = null;
		if (clientContactPerson != null) {
			contactPerson = new ContactPerson();
			contactPerson.setName(clientContactPerson.getName());
			contactPerson.setEMail(clientContactPerson.getEmail());
			contactPerson.setPhone(clientContactPerson.getPhone());
		}
		invoiceHeader.setContactPerson(contactPerson);
		invoiceHeader.setEmailStatus(0);
		invoiceHeader.setInvoiceType(param.getInvoiceType());
		// Both collection types start as the client's payment type, not the customer's payment
		// method.
		invoiceHeader.setOriginalCollectionType(client.getBillingInfo().getPaymentType());
		invoiceHeader.setRealCollectionType(client.getBillingInfo().getPaymentType());
		// Key "1" of the run's status map, the same key every header built here uses.
		invoiceHeader.setStatus(cig.getInvoiceEntities().getStatusInvoice().get("1"));
		invoiceHeader.setAdjustmentReason(null);
		invoiceHeader.setTotalMinusAdjustment(0.0);
		invoiceHeader.setTotalPlusAdjustment(0.0);
		invoiceHeader.setExported(false);
		invoiceHeader.setCurrency(customer.getCurrency());
		// The window is inclusive at both ends: a comment that starts or ends on the invoice date
		// is still printed.
		if (custBillingComment != null && ABSUtil.compareSQLDates(custBillingComment.getStartDate(), invoiceDate) <= 0
				&& ABSUtil.compareSQLDates(custBillingComment.getEndDate(), invoiceDate) >= 0) {
			invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
		} else {
			invoiceHeader.setInvoiceComments(null);
		}
		invoiceHeader.setPurchaseOrder(null);
		invoiceHeader.setContractCode(null);
		// The contract comes from the invoice-date lookup, but this check uses today's date. When
		// it fails, the code stays null and the contract dates are left as the new header has
		// them.
		if (custContract != null && custContract.isActive(new java.sql.Date(System.currentTimeMillis()))) {
			invoiceHeader.setContractCode(custContract.getCode());
			invoiceHeader.setContractStartDate(custContract.getDateActive());
			invoiceHeader.setContractEndDate(custContract.getDateInactive());
		}
		// Credit limit percentage precedence: first the client category's squeeze percentage if
		// above zero, then the debtor's, then the payment discount of the category terms, or of
		// the customer terms when the category has none. Example: category 0, debtor 2.5 gives
		// 2.5.
		PaymentTerms customerTerms = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms();
		PaymentTerms categoryTerms = client.getBillingInfo().getInvoiceCategory().getPaymentTerms();
		if (client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc() > 0.0) {
			invoiceHeader.setCreditLimitPerc(client.getBillingInfo().getInvoiceCategory().getCreditSqueezePerc());
		} else if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc() > 0.0) {
			invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
		} else {
			invoiceHeader.setCreditLimitPerc((categoryTerms != null ? categoryTerms : customerTerms).getPaymentDiscount());
		}
		invoiceHeader.setConvertedFromLegacy(false);
		Cluster cluster = run != null ? run.getCluster() : null;
		// With fill cluster on and no run cluster, the debtor's invoice cluster is used; otherwise
		// the run's cluster, which may be null.
		invoiceHeader.setCluster(settings.isFillCluster() && cluster == null ? customer.getDebtor().getInvoiceCluster() : cluster);
		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);
		invoiceHeader.setExtraName1(ownAddress ? customer.getExtraname1() : customer.getDebtor().getExtraname1());
		invoiceHeader.setExtraName2(ownAddress ? customer.getExtraname2() : customer.getDebtor().getExtraname2());
		// -999 marks a header that is not its own parent; the currency totals treat a header whose
		// parent ID equals its ID as a parent invoice.
		invoiceHeader.setParentInvoiceHeaderID(-999L);
		// Discount days come from the chosen terms, but net payment days always come from the
		// debtor's customer terms.
		invoiceHeader.setPaymentDiscountDays((categoryTerms != null ? categoryTerms : customerTerms).getDiscountDays());
		invoiceHeader.setNetPaymentDays(customerTerms.getNetPaymentDays());
		invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
		invoiceHeader.setContainResidentialService(1);
		// The same precedence as above: category terms when present, else the debtor's terms. It
		// supplies the type, description and both discounts.
		PaymentTerms terms = categoryTerms != null ? categoryTerms : customerTerms;
		invoiceHeader.setPaymentTermsType(terms.getPaymentTermType());
		Object ptDescription = terms.getDescription(AppServer.getCurrentSession().getCurrentLanguage());
		// A missing description becomes an empty string. No due date is set on this header before
		// the placeholders are filled.
		invoiceHeader.setPaymentTermsDescription(ptDescription != null ? changePaymentTermsDescValues(ptDescription.toString(), invoiceHeader) : "");
		invoiceHeader.setPaymentDiscount(terms.getPaymentDiscount());
		invoiceHeader.setDiscountdays2(terms.getDiscountDays2());
		invoiceHeader.setPaymentDiscount2(terms.getPaymentDiscount2());
		invoiceHeader.setPaymentType(client.getBillingInfo().getPaymentType());
		InvoiceHeaderClient invoiceHeaderClient = new InvoiceHeaderClient();
		invoiceHeaderClient.setClient(client);
		invoiceHeaderClient.setSendInvoiceTo(client.getBillingInfo().getSendInvoiceTo());
		// Client type 0 for residents; 1 for private persons with a delivery point and 2 for those
		// without. Any other client class leaves the type unset.
		if (client instanceof ClientResident) {
			invoiceHeaderClient.setClientType(0);
		} else if (client instanceof ClientPrivatePerson) {
			invoiceHeaderClient.setClientType(((ClientPrivatePerson) client).getDeliveryPoint() != null ? 1 : 2);
		}
		invoiceHeader.setInvoiceHeaderClient(invoiceHeaderClient);
		invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
		return invoiceHeader;
	}

	/**
	 * Saves the loss credit invoice of a route stop (null when it has no lines) with the generated
	 * status, then marks the wearer inventory credits it took as invoiced on it.
	 */
	public InvoiceHeader createCreditInvoiceRouteControlUS(InvoiceEntities invoiceEntities, InvoiceHeader invoiceHeader, InvoiceParametersForCustomerDTO invoiceParametersForCustomerDTO, ProcessedCustomerCollections processedCustomerCollections) throws ServerArchipelException {
		// An empty or null line list returns null, so nothing is saved and no credits are marked.
		if (!notEmpty(invoiceHeader.getInvoiceLines())) {
			return null;
		}
		invoiceHeader.setStatus(invoiceEntities.getStatusInvoice().get("1"));
		// There is no generator here, so saveInvoice logs no missing prices and sorts with a null
		// codeSP.
		InvoiceSettingAndModulesReader settings = Main.getBean(InvoiceSettingAndModulesReader.class);
		saveInvoice(invoiceHeader, invoiceEntities, settings, null, null);
		// The credits are linked only when the header has a positive ID, as create assigns; a
		// simulation that returns before persisting leaves them untouched.
		if (invoiceHeader.getID() > 0 && notEmpty(processedCustomerCollections.getProcessedWICredits())) {
			pdWearerInventory.updateOpenCredits(processedCustomerCollections.getProcessedWICredits(), invoiceHeader.getID());
		}
		return invoiceHeader;
	}

	/**
	 * Saves the invoice (the same rule as the old mechanism's save of a header): the lines in the
	 * order of their line types, numbered (minimum and special charge lines from 8000 and 9000,
	 * taxes from 9500), the lines without a price written to the missing prices log, the totals,
	 * the credit squeeze amount, the rounding of the total; then, unless the run only simulates,
	 * the header and its lines with their cost center, addition, detail, client rent and activity
	 * records, the amounts in the other invoice currencies and the cost center history.
	 */
	public InvoiceHeader createInvoiceHeaderAndLinesEU(InvoiceHeader invoiceHeader, InvoiceEntities entities,
			AbstractCustomerInvoiceGenerator cig, String codeSP) throws ServerArchipelException {
		// Passing the generator is what makes saveInvoice write the missing-prices log and the
		// debug message.
		return saveInvoice(invoiceHeader, entities, cig.getSettingOrModule(), cig, codeSP);
	}

	/** the save of createInvoiceHeaderAndLinesEU; without a generator (cig null) nothing is logged */
	private InvoiceHeader saveInvoice(InvoiceHeader invoiceHeader, InvoiceEntities entities, InvoiceSettingAndModulesReader settings,
			AbstractCustomerInvoiceGenerator cig, String codeSP) throws ServerArchipelException {
		// The comparator orders lines by the per-type sequence table and codeSP. The same table
		// decides which of types 17 and 16 gets the 8000 block.
		int[] sequences = entities.getInvoiceLineSequences();
		Collections.sort(invoiceHeader.getInvoiceLines(), new InvoiceGeneratorBasic.MyInvoiceLineComparator(sequences, codeSP));
		boolean hasUnderUse = settings.hasUnderUseModule();
		double amount = 0;
		double amountWithoutTax = 0;
		double amountUnderuse = 0;
		int lineNo = 0;
		int startMin = sequences[17] < sequences[16] ? 8000 : 9000;
		int startSpecial = sequences[17] < sequences[16] ? 9000 : 8000;
		for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			InvoiceLine invoiceLine = (InvoiceLine) it.next();
			lineNo++;
			invoiceLine.setLineNumber(lineNo);
			// A line without a type is removed from the header's list, so it is neither totalled
			// nor saved. The second loop can then read every line's type without a null check.
			if (invoiceLine.getInvoiceLineType() == null) {
				it.remove();
				continue;
			}
			long typeID = invoiceLine.getInvoiceLineType().getID();
			// The counter only ever jumps forward. Five regular lines then two type 18 lines are
			// numbered 1–5, 9500 and 9501: the second is already above 9500 and keeps the
			// continued count.
			if (typeID == 18L && invoiceLine.getLineNumber() < 9500) {
				invoiceLine.setLineNumber(9500);
				lineNo = 9500;
			}
			if (typeID == 17L && invoiceLine.getLineNumber() < startMin) {
				invoiceLine.setLineNumber(startMin);
				lineNo = startMin;
			}
			if (typeID == 16L && invoiceLine.getLineNumber() < startSpecial) {
				invoiceLine.setLineNumber(startSpecial);
				lineNo = startSpecial;
			}
			// A failure to write the log is only logged, so the save continues.
			try {
				if (cig != null) {
					cig.getParentInvoiceGenerator().writeLogMissingPrices(invoiceHeader, invoiceLine);
				}
			} catch (IOException ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
			}
			// only some kinds of lines keep their remark
			long subType = invoiceLine.getInvoiceLineSubType();
			// Remarks are kept for types 1, 2, 9 and 32, for subtypes 1 and 41 of any type, and
			// for type 16 with subtype 2; all others are cleared.
			if (typeID != 9L && subType != 41L && (typeID != 16L || subType != 2L) && typeID != 32L && subType != 1L && typeID != 2L
					&& typeID != 1L) {
				invoiceLine.setRemark(null);
			}
			// Only extended lines count toward the totals. Type 18 lines count in the total but
			// not in the amount without tax.
			if (invoiceLine.isExtend()) {
				amount += invoiceLine.getAmount();
				if (typeID != 18L) {
					amountWithoutTax += invoiceLine.getAmount();
				}
			}
			// Underuse is summed only with the module on and method 2, for type 1 subtype 6 lines,
			// whether or not they are extended.
			if (hasUnderUse && settings.getUnderUseMethod() == 2 && typeID == 1L && subType == 6L) {
				amountUnderuse += invoiceLine.getAmount();
			}
		}
		// Rounded to the currency's invoice decimals, e.g. 12.3456 with 2 decimals becomes 12.35.
		int decimals = invoiceHeader.getCurrency().getInvoiceAmountDecimals();
		amount = ABSUtil.round(amount, decimals);
		amountWithoutTax = ABSUtil.round(amountWithoutTax, decimals);
		// Pre-billed and pay-this amounts start equal; roundEUAmounts below may still adjust them.
		invoiceHeader.setPreBilledAmount(amount);
		invoiceHeader.setPayThisAmount(amount);
		invoiceHeader.setUnderUseAmount(ABSUtil.round(amountUnderuse, decimals));
		CustomerBillingInfo billingInfo = invoiceHeader.getDebtor().getCustomerBillingInfo();
		// Consolidated debtors get no credit limit amount. For a Belgian debtor the base is the
		// amount without tax: 200.00 without tax and 242.00 in total at 2 percent give 4.00 in
		// Belgium and 4.84 elsewhere. Squeeze type "2" turns the amount negative, e.g. -4.84.
		if (billingInfo != null && !billingInfo.isConsolidatedInvoice()) {
			double base = invoiceHeader.getDebtor().getCountry() != null && "BE".equals(invoiceHeader.getDebtor().getCountry().getCode())
					? amountWithoutTax : invoiceHeader.getPreBilledAmount();
			invoiceHeader.setCreditLimitAmount(ABSUtil.round(base * invoiceHeader.getCreditLimitPerc() / 100.0, decimals));
			if ("2".equals(settings.getCreditSqueezeType())) {
				invoiceHeader.setCreditLimitAmount(-invoiceHeader.getCreditLimitAmount());
			}
		}
		invoiceHeader.setCashCollected(0.0);
		invoiceHeader.setTotalAmountExclVAT(amountWithoutTax);
		int roundTotalAmntInvoice = settings.getRoundTotalAmntInvoice();
		// Rounding runs when the setting is positive and billing info exists, for non-consolidated
		// debtors, or for every debtor when the setting is 3.
		if (roundTotalAmntInvoice > 0 && billingInfo != null && (!billingInfo.isConsolidatedInvoice() || roundTotalAmntInvoice == 3)) {
			invoiceHeader.roundEUAmounts(roundTotalAmntInvoice);
		}
		// Totals are already on the header, so a simulation returns a complete but unsaved invoice
		// unless STORETESTINVINVOICEJOB is set.
		if (entities.isSimulationJob() && !settings.getBooleanSystemSetting("STORETESTINVINVOICEJOB")) {
			return invoiceHeader;
		}
		boolean update = entities.isUpdate();
		// An update stores the existing header; the flag tells the delegate whether client data is
		// attached. A new header is created, flagged when its invoice type is 8, and gets the
		// returned ID.
		if (update) {
			pdInvoiceHeader.store(invoiceHeader, invoiceHeader.getInvoiceHeaderClient() != null);
		} else {
			invoiceHeader.setID(pdInvoiceHeader.create(invoiceHeader.getInvoiceType() == 8, invoiceHeader));
		}
		if (cig != null) {
			cig.write_debugMessage(1, "createInvoice=" + invoiceHeader.getID());
		}
		for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
			InvoiceLine invLine = (InvoiceLine) it.next();
			long typeID = invLine.getInvoiceLineType().getID();
			// On update only type 17 lines, plus type 18 lines when tax lines are to be created,
			// are written; other existing lines are not written again.
			if (!update || typeID == 17L || (entities.isCreateTaxInvoiceLines() && typeID == 18L)) {
				saveLine(invoiceHeader, invLine);
			}
		}
		// The create flag is the reverse of update, so existing currency records are loaded and
		// stored instead of created.
		if (settings.isModuleInvoiceCurrency()) {
			createOrUpdateInvoiceHeaderCurrencyWithLines(invoiceHeader, !update, settings);
		}
		// History is written only for a new invoice, for records whose origin is not 9 and whose
		// six actual and calculated values are all set.
		if (!update && invoiceHeader.getAllCostCenterHistInvData() != null) {
			for (CostCenterHistInvData data : invoiceHeader.getAllCostCenterHistInvData()) {
				if (data.getOrigin() != 9 && data.getCc_actualquantity() != null && data.getCc_actualsampleqty() != null
						&& data.getCc_actualprice() != null && data.getCc_actualdiscount() != null && data.getCc_rentstop() != null
						&& data.getCc_calcprice() != null) {
					data.setInvoiceHeader(invoiceHeader);
					try {
						// A duplicate is logged with the invoice ID and product code and skipped,
						// so the remaining records and the save still go ahead.
						pdCostCenterHistInvData.create(data);
					} catch (UniqueConstrainedException e) {
						// two product lines of the same product, size and finishing method
						ExceptionHandlerServer.handleWithLogOnly(e, res.getString("Error") + " costCenterHistInvData has duplicate value, invoice "
								+ invoiceHeader.getID() + ", product " + data.getProduct().getCode());
					}
				}
			}
		}
		return invoiceHeader;
	}

	/**
	 * Adjustments are read only for invoice type 7. The child records below are all written after
	 * create, because they need the new line ID; the detail records get the whole line.
	 */
	private void saveLine(InvoiceHeader invoiceHeader, InvoiceLine invLine) throws ServerArchipelException {
		ArrayList invoiceLinesExcessAmount = invoiceHeader.getInvoiceType() == 7 ? invLine.getAllAdjustments() : null;
		pdInvoiceLine.create(invLine);
		if (invoiceLinesExcessAmount != null && !invoiceLinesExcessAmount.isEmpty()) {
			pdInvoiceLine.updateInvoiceLineExcessAmount(invoiceLinesExcessAmount, invLine.getID());
		}
		if (notEmpty(invLine.getAllCostCenterInvoiceLines())) {
			pdInvoiceLine.createCostCenterInvoiceLines(invLine.getID(), invLine.getAllCostCenterInvoiceLines());
		}
		if (notEmpty(invLine.getAllCostCenterReportLines())) {
			pdInvoiceLine.createCostCenterReport(invLine.getID(), invLine.getAllCostCenterReportLines());
		}
		if (notEmpty(invLine.getAllInvoiceLineAdditions())) {
			pdInvoiceLine.createInvoiceLineAddition(invLine.getID(), invLine.getAllInvoiceLineAdditions());
		}
		if (notEmpty(invLine.getAllInvoiceLineDetails())) {
			pdInvoiceLine.createInvoiceLineDetail(invLine, invLine.getAllInvoiceLineDetails());
		}
		if (notEmpty(invLine.getAllCostReportExtraInfoLines())) {
			pdInvoiceLine.createCostReportExtraInfo(invLine.getID(), invLine.getAllCostReportExtraInfoLines());
		}
		if (notEmpty(invLine.getAllInvoiceLineClientRents())) {
			pdInvoiceLine.createInvoiceLineClientRents(invLine.getID(), invLine.getAllInvoiceLineClientRents());
		}
		if (notEmpty(invLine.getAllInvoiceLineActivities())) {
			pdInvoiceLine.createInvoiceLineActivitiesPerProcBU(invLine.getID(), invLine.getAllInvoiceLineActivities());
		}
	}

	/**
	 * Null and empty collections are treated alike.
	 */
	private static boolean notEmpty(java.util.Collection c) {
		return c != null && !c.isEmpty();
	}

	/**
	 * The invoice's amounts in its currency, the customer's invoice currency and the plant's
	 * currency (types 0, 1 and 2): per line and per header, at the exchange rate of the invoice
	 * date (or the day before, with that setting), from the currency or from the rates table.
	 */
	private void createOrUpdateInvoiceHeaderCurrencyWithLines(InvoiceHeader invoiceHeader, boolean create, InvoiceSettingAndModulesReader settings)
			throws ServerArchipelException {
		// The array index is the stored currency type, 0 to 2. A null currency is skipped and gets
		// no header or line records.
		Currency[] currencies = { invoiceHeader.getCurrency(), invoiceHeader.getCustomer().getInvoiceCurrency(),
				invoiceHeader.getCustomer().getPlantCurrency() };
		// Any non-zero setting value switches on the day-before date or the rates table.
		boolean dayBefore = settings.getIntSystemSetting("EXCHRATEDATEDETERMINATION") != 0;
		boolean rateFromTable = settings.getIntSystemSetting("EXCHANGERATEDETERMINATION") != 0;
		boolean underUse = settings.hasUnderUseModule() && settings.getUnderUseMethod() == 2;
		for (int i = 0; i <= 2; i++) {
			Currency currency = currencies[i];
			if (currency == null) {
				continue;
			}
			double exchangeRate = 1.0;
			java.sql.Date exchangeRateDate = dayBefore ? ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1) : invoiceHeader.getInvoiceDate();
			double amount = 0.0;
			double amountWithoutTax = 0.0;
			double amountUnderuse = 0;
			// For the invoice's own currency the rate stays 1 and the header totals are copied
			// rather than recomputed.
			boolean sameCurrency = currency.equals(invoiceHeader.getCurrency());
			InvoiceHeaderCurrency ihc = new InvoiceHeaderCurrency(invoiceHeader.getID());
			ihc.setCurrency(currency);
			ihc.setInvoiceCurrencyType(i);
			if (!sameCurrency) {
				// On update the stored record supplies the rate. It is also written into the
				// currency object, because the line methods read the rate from there.
				if (!create) {
					pdInvoiceHeaderCurrency.load(ihc);
					exchangeRate = ihc.getExchangeRate();
					currency.setExchangeRate(exchangeRate);
				} else if (!rateFromTable) {
					exchangeRate = currency.getExchangeRate();
				} else {
					// Element 0 of the result is the rate and element 1 the date it applies from.
					// An empty result leaves the header record at rate 1.0 with the computed date.
					ArrayList exchangeRateValues = pdCurrencyExchangeRate.getExchangeRateForCurrenciesAndDate(invoiceHeader.getCurrency().getID(),
							currency.getID(), exchangeRateDate);
					if (!exchangeRateValues.isEmpty()) {
						exchangeRate = ((Double) exchangeRateValues.get(0)).doubleValue();
						currency.setExchangeRate(exchangeRate);
						exchangeRateDate = (java.sql.Date) exchangeRateValues.get(1);
					}
				}
			}
			for (Iterator it = invoiceHeader.getInvoiceLines().iterator(); it.hasNext();) {
				InvoiceLine invLine = (InvoiceLine) it.next();
				long typeID = invLine.getInvoiceLineType().getID();
				// Lines of types 18 and 16 are cast to InvoiceLineVarious, so they must be of that
				// class.
				if (typeID == 18L || typeID == 16L) {
					InvoiceLineVariousCurrency ilvc = createOrUpdateInvoiceLineVariousCurrency((InvoiceLineVarious) invLine, create, currency, i,
							sameCurrency);
					// Extended lines of both types count in the total; only type 16 counts in the
					// amount without tax.
					if (invLine.isExtend()) {
						amount += ilvc.getVatAmount();
						if (typeID == 16L) {
							amountWithoutTax += ilvc.getVatAmount();
						}
					}
				} else {
					InvoiceLineCurrency ilc = createOrUpdateInvoiceLineCurrency(invLine, create, currency, i, sameCurrency);
					if (invLine.isExtend()) {
						amount += ilc.getAmount();
					}
					// Type 9 lines count in the amount without tax only when extended; other lines
					// count there even when not extended.
					if (typeID != 9L || invLine.isExtend()) {
						amountWithoutTax += ilc.getAmount();
					}
					if (underUse && typeID == 1L && invLine.getInvoiceLineSubType() == 6L) {
						amountUnderuse += ilc.getAmount();
					}
				}
			}
			// A parent invoice takes its amount without tax from the header, converted: 100.00 at
			// rate 1.1 gives 110.00, which is also added to the amount.
			if (invoiceHeader.getParentInvoiceHeaderID() == invoiceHeader.getID()) {
				// a parent invoice: the total without tax is the header's
				amountWithoutTax = invoiceHeader.getTotalAmountExclVAT() * exchangeRate;
				amount = amount + amountWithoutTax;
			}
			// Converted totals are rounded to the target currency's invoice decimals;
			// same-currency totals are the header's values, already rounded.
			int decimals = currency.getInvoiceAmountDecimals();
			ihc.setPreBillAmount(sameCurrency ? invoiceHeader.getPreBilledAmount() : ABSUtil.round(amount, decimals));
			ihc.setPayThisAmount(sameCurrency ? invoiceHeader.getPayThisAmount() : ABSUtil.round(amount, decimals));
			ihc.setTotalAmountExclVAT(sameCurrency ? invoiceHeader.getTotalAmountExclVAT() : ABSUtil.round(amountWithoutTax, decimals));
			ihc.setUnderUseAmount(sameCurrency ? invoiceHeader.getUnderUseAmount() : ABSUtil.round(amountUnderuse, decimals));
			// Same-currency records get the invoice date, or the day before, while others get the
			// date the rate was found for.
			ihc.setExchangeRateDate(sameCurrency ? (dayBefore ? ABSUtil.getDatePlusDays(invoiceHeader.getInvoiceDate(), -1) : invoiceHeader.getInvoiceDate())
					: exchangeRateDate);
			ihc.setExchangeRate(exchangeRate);
			// Type 0, and type 2 when it is the invoice's currency, take the header's rounding
			// amount. Type 1, and a differing type 2, round their own amounts by the real
			// collection type.
			if (i != 1 && (i != 2 || sameCurrency)) {
				ihc.setRoundingAmount(invoiceHeader.getRoundingAmount());
			} else {
				ihc.roundEUAmounts(invoiceHeader.getRealCollectionType());
			}
			if (create) {
				pdInvoiceHeaderCurrency.create(ihc);
			} else {
				pdInvoiceHeaderCurrency.store(ihc);
			}
		}
	}

	/** a tax or special charge line in the currency (stored when new, and a tax line always) */
	private InvoiceLineVariousCurrency createOrUpdateInvoiceLineVariousCurrency(InvoiceLineVarious invLine, boolean create, Currency currency,
			int invoiceCurrencyType, boolean sameCurrency) throws ServerArchipelException {
		// The currency object's rate, which the header method has set on update and on a table
		// lookup.
		double rate = sameCurrency ? 1 : currency.getExchangeRate();
		long typeID = invLine.getInvoiceLineType().getID();
		InvoiceLineVariousCurrency ilvc = new InvoiceLineVariousCurrency(invLine.getID());
		ilvc.setCurrency(currency);
		ilvc.setInvoiceCurrencyType(invoiceCurrencyType);
		// A price of -999 means the line has no price, so the record's price stays unset.
		if (typeID == 16L && invLine.getPrice() != -999) {
			ilvc.setPrice(invLine.getPrice() * rate);
		}
		ilvc.setOverAmount(invLine.getOverAmount() * rate);
		// The line amount is held in the VAT amount field, for special charge lines too.
		ilvc.setVatAmount(invLine.getAmount() * rate);
		if (!sameCurrency) {
			ilvc.setOverAmount(ABSUtil.round(ilvc.getOverAmount(), currency.getInvoiceAmountDecimals()));
			ilvc.setVatAmount(ABSUtil.round(ilvc.getVatAmount(), currency.getInvoiceAmountDecimals()));
			if (typeID == 16L && invLine.getPrice() != -999) {
				ilvc.setPrice(ABSUtil.round(ilvc.getPrice(), currency.getDecimals()));
				// With a quantity and a price, the amount is recomputed from the rounded converted
				// price. Example: price 2.50 at rate 1.2 gives 3.00, and with quantity 4 the
				// amount is 12.00.
				if (invLine.getBilledQty() != 0.0 && invLine.getPrice() != 0.0) {
					ilvc.setVatAmount(ABSUtil.round(ilvc.getPrice() * invLine.getBilledQty(), currency.getInvoiceAmountDecimals()));
				}
			}
		}
		// On update, a type 16 record is not written again, but its amounts still feed the header
		// totals.
		if (create || typeID == 18L) {
			pdInvoiceLineVariousCurrency.create(ilvc);
		}
		return ilvc;
	}

	/** a line in the currency (stored when new, and a minimum line always) */
	private InvoiceLineCurrency createOrUpdateInvoiceLineCurrency(InvoiceLine invLine, boolean create, Currency currency, int invoiceCurrencyType,
			boolean sameCurrency) throws ServerArchipelException {
		// Read from the currency object, which the header method sets from the stored record or
		// the rates table when those apply.
		double exchangeRate = currency.getExchangeRate();
		InvoiceLineCurrency ilc = new InvoiceLineCurrency(invLine.getID());
		ilc.setCurrency(currency);
		ilc.setInvoiceCurrencyType(invoiceCurrencyType);
		// The repair price per minute is converted but not rounded.
		ilc.setRepairPricePerMinute(invLine.getRepairPricePerMinute() * (sameCurrency ? 1 : exchangeRate));
		if (sameCurrency) {
			if (invLine.getPrice() != -999) {
				ilc.setPrice(invLine.getPrice());
			}
			ilc.setAmount(invLine.getAmount());
		} else {
			if (invLine.getPrice() != -999) {
				ilc.setPrice(ABSUtil.round(invLine.getPrice() * exchangeRate, currency.getDecimals()));
			}
			// The price holds for priceFactor units. Example: price 12.00, factor 12, quantity 30
			// and 10 percent discount give 12/12 × 30 × 0.9 = 27.00.
			int priceFactor = invLine instanceof InvoiceLineProduct ? ((InvoiceLineProduct) invLine).getPriceFactor() : 1;
			// The test reads the line's original price, not the converted one. Without a quantity
			// or price, the line amount is converted instead.
			if (invLine.getBilledQty() != 0.0 && invLine.getPrice() != 0.0) {
				ilc.setAmount(ABSUtil.round(ilc.getPrice() / priceFactor * invLine.getBilledQty() * ((100.0 - invLine.getDiscountPercentage()) / 100.0),
						currency.getInvoiceAmountDecimals()));
			} else {
				ilc.setAmount(ABSUtil.round(invLine.getAmount() * exchangeRate, currency.getInvoiceAmountDecimals()));
			}
		}
		// On update, only type 17 lines get a new record; other records are not written.
		if (create || invLine.getInvoiceLineType().getID() == 17L) {
			pdInvoiceLineCurrency.create(ilc);
		}
		return ilc;
	}

	/**
	 * The header of a customer's invoice (the same rule as the old mechanism's header): the
	 * address, period (weeks, or months for monthly frequencies), route, contact person, comment,
	 * contract, credit limit percentage, cluster, payment terms and due date, status "generated".
	 * With the customer audit reports module, a start date on a garment delivery day moves back
	 * to the previous delivery day.
	 */
	public InvoiceHeader createInvoiceHeaderObject(AbstractCustomerInvoiceGenerator customerInvoiceGenerator, Customer customer,
			InvoiceParametersForCustomerDTO param, InvoiceFrequency invoiceFrequency) throws ServerArchipelException {
		// The generator supplies the settings and the run's entities, including the status map and
		// the direct-invoicing flag.
		InvoiceSettingAndModulesReader settings = customerInvoiceGenerator.getSettingOrModule();
		InvoiceEntities entities = customerInvoiceGenerator.getInvoiceEntities();
		// without one in the parameters (a route control's US invoice), the customer's invoice address, else its debtor's
		Address address = param.getAddress() != null ? param.getAddress()
				: customer.getInvoiceAddress() != null ? customer.getInvoiceAddress() : customer.getDebtor().getInvoiceAddress();
		java.sql.Date startDate = param.getStartDate();
		java.sql.Date endDate = param.getEndDate();
		// The audit module moves the start date back before the address check; the moved date goes
		// into both the period numbers and the header.
		if (settings.isModuleCUSTOMERAUDITREPORTS() && startDate != null) {
			startDate = startOnPreviousGarmentDeliveryDay(customer, startDate);
		}
		// With no address in the parameters, the customer or the debtor, the build stops with an
		// error naming the debtor number.
		if (address == null) {
			throw new ServerArchipelException(res.getString("Customer1") + " " + customer.getDebtor().getNumber() + " "
					+ res.getString("has_no_invoice_address"));
		}
		if (!settings.isUseLegalNameBillTo()) {
			customer.getDebtor().setLegalName(customer.getDebtor().getName());
		}
		if (!settings.isUseLegalNameDelTo()) {
			customer.setLegalName(customer.getName());
		}
		CustomerBillingComment custBillingComment = pdCustomerBillingComment.loadInvoiceComment(customer.getID());
		// Both lookups use the field's invoice date. The master account contract is loaded only
		// with that module.
		ContractsPerCustomer custContract = pdContractsPerCustomer.getActiveContract(customer.getID(), invoiceDate);
		ContractCustomer custContractMasterAcc = settings.isModuleModuleMasterAccountManagement()
				? pdContractCustomer.getActiveContractCustomer(customer.getID(), invoiceDate) : null;

		InvoiceHeader invoiceHeader = new InvoiceHeader();
		invoiceHeader.setDocumentType(1);
		invoiceHeader.setInvoiceNumber(-999L);
		// Unlike the client header, the date here comes only from the field.
		invoiceHeader.setInvoiceDate(invoiceDate);
		// the run's invoicing business unit (the customer's first activity's) unless the customer's parameters name one
		invoiceHeader.setInvoiceBusinessUnit(param.getInvoiceBU() != null || !(customerInvoiceGenerator.getGlobalParam() instanceof InvoiceParametersForPeriodicalInvoiceDTO)
				? param.getInvoiceBU() : ((InvoiceParametersForPeriodicalInvoiceDTO) customerInvoiceGenerator.getGlobalParam()).getInvoiceBU());
		invoiceHeader.setDebtor(customer.getDebtor());
		invoiceHeader.setCustomer(customer);
		// The house number is copied from the address; client headers use zero.
		invoiceHeader.setHouseNumber(address.getHouseNr());
		invoiceHeader.setHouseNumberExt(address.getHouseNrExt());
		invoiceHeader.setAddress(address);
		invoiceHeader.setInvoiceFrequency(invoiceFrequency);
		long customerFrequency = customer.getInvoiceFrequency().getID();
		if (invoiceFrequency.getID() == 0L && !entities.isDirectInvoiceAllServices()) {
			setPeriod(invoiceHeader, 0, 0, 0, 0, 0, 0);
		} else if (customerFrequency < 100L) {
			setPeriod(invoiceHeader, ABSUtil.getYearNumberOfWeek(startDate), ABSUtil.getYearNumberOfWeek(endDate), 0, 0,
					ABSUtil.getWeekNumber(startDate), ABSUtil.getWeekNumber(endDate));
		} else if (settings.isCustomerBNL() && customerFrequency >= 110L && customerFrequency <= 170L && customerFrequency != 115L
				&& !customerInvoiceGenerator.isMonthlyPrice1(invoiceFrequency.getID())
				&& (customer.getRentPeriod() == 1 || customer.getRentPeriod() == 2)) {
			setPeriod(invoiceHeader, ABSUtil.getYearNumberOfMonth(startDate), ABSUtil.getYearNumberOfMonth(endDate),
					ABSUtil.getMonthNumber(startDate), ABSUtil.getMonthNumber(endDate), ABSUtil.getWeekNumber(startDate),
					ABSUtil.getWeekNumber(endDate));
		} else {
			setPeriod(invoiceHeader, ABSUtil.getYearNumberOfMonth(startDate), ABSUtil.getYearNumberOfMonth(endDate),
					ABSUtil.getMonthNumber(startDate), ABSUtil.getMonthNumber(endDate), 0, 0);
		}
		// Route control, route stop and stop come from the parameters, which fill them for a route
		// control's invoice.
		invoiceHeader.setRouteControl(param.getRouteControl());
		invoiceHeader.setRouteStop(param.getRouteStop());
		invoiceHeader.setStop(param.getStop());
		// The contact person is loaded for the debtor when the customer sends invoices to option
		// 1, otherwise for the customer.
		invoiceHeader.setContactPerson(pdContactPerson.getInvoiceContactPerson(customer.getSendInvoiceTo() == 1 ? customer.getDebtor().getID()
				: customer.getID()));
		invoiceHeader.setEmailStatus(0);
		invoiceHeader.setInvoiceType(param.getInvoiceType());
		invoiceHeader.setOriginalCollectionType(customer.getPaymentMethod());
		invoiceHeader.setRealCollectionType(customer.getPaymentMethod());
		invoiceHeader.setStatus(entities.getStatusInvoice().get("1"));
		invoiceHeader.setAdjustmentReason(null);
		invoiceHeader.setTotalMinusAdjustment(0.0);
		invoiceHeader.setTotalPlusAdjustment(0.0);
		invoiceHeader.setExported(false);
		invoiceHeader.setCurrency(customer.getCurrency());
		if (custBillingComment != null && ABSUtil.compareSQLDates(custBillingComment.getStartDate(), invoiceDate) <= 0
				&& ABSUtil.compareSQLDates(custBillingComment.getEndDate(), invoiceDate) >= 0) {
			invoiceHeader.setInvoiceComments(custBillingComment.getDescription());
		} else {
			invoiceHeader.setInvoiceComments(null);
		}
		// With the export module, frequencies 0 and 5 get today's date as the external print date;
		// all others get none.
		if (settings.isModuleExportInvoicesSMG() && (invoiceFrequency.getID() == 0L || invoiceFrequency.getID() == 5L)) {
			invoiceHeader.setExternalPrintDate(new java.sql.Date(System.currentTimeMillis()));
		} else {
			invoiceHeader.setExternalPrintDate(null);
		}
		// With master account management and contract usage 1, the master contract supplies the
		// purchase order, code and start date. The end date is the customer contract's inactive
		// date when that comes earlier. Without a master contract all four fields are cleared,
		// even if a customer contract exists.
		if (settings.isModuleModuleMasterAccountManagement() && customer.getContractUsage() == 1) {
			if (custContractMasterAcc != null) {
				invoiceHeader.setPurchaseOrder(custContractMasterAcc.getPurchaseOrder());
				invoiceHeader.setContractCode(custContractMasterAcc.getCode());
				invoiceHeader.setContractStartDate(custContractMasterAcc.getStartDate());
				invoiceHeader.setContractEndDate(custContract != null
						&& ABSUtil.compareSQLDates(custContractMasterAcc.getEndDate(), custContract.getDateInactive()) > 0
						? custContract.getDateInactive() : custContractMasterAcc.getEndDate());
			} else {
				setContract(invoiceHeader, null, null, null, null);
			}
		} else if (custContract != null) {
			setContract(invoiceHeader, custContract.getPurchaseOrder(), custContract.getCode(), custContract.getDateActive(),
					custContract.getDateInactive());
		} else {
			setContract(invoiceHeader, null, null, null, null);
		}
		// The debtor's squeeze percentage if above zero, else the payment discount of its terms.
		PaymentTerms paymentTerms = customer.getDebtor().getCustomerBillingInfo().getPaymentTerms();
		if (customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc() > 0) {
			invoiceHeader.setCreditLimitPerc(customer.getDebtor().getCustomerBillingInfo().getCreditSqueezePerc());
		} else {
			invoiceHeader.setCreditLimitPerc(paymentTerms.getPaymentDiscount());
		}
		invoiceHeader.setConvertedFromLegacy(false);
		// Cluster selection 1 takes the customer's invoice cluster; any other value takes the
		// debtor's.
		if (settings.isFillCluster() && param.getCluster() == null) {
			invoiceHeader.setCluster(settings.getClusterSelection() == 1 ? customer.getInvoiceCluster() : customer.getDebtor().getInvoiceCluster());
		} else {
			invoiceHeader.setCluster(param.getCluster());
		}
		invoiceHeader.setStartDate(startDate);
		invoiceHeader.setEndDate(endDate);
		invoiceHeader.setExtraName1(param.getExtraName1());
		invoiceHeader.setExtraName2(param.getExtraName2());
		invoiceHeader.setParentInvoiceHeaderID(-999L);
		// Net payment days must be on the header before dueDate runs, which reads them from there;
		// the due date in turn must exist before the description fills [DUEDATE].
		invoiceHeader.setPaymentDiscountDays(paymentTerms.getDiscountDays());
		invoiceHeader.setNetPaymentDays(paymentTerms.getNetPaymentDays());
		invoiceHeader.setPaymentTermsDueDate(dueDate(invoiceHeader, paymentTerms));
		Object ptDescription = paymentTerms.getDescription(AppServer.getCurrentSession().getCurrentLanguage());
		invoiceHeader.setPaymentTermsDescription(ptDescription != null ? changePaymentTermsDescValues(ptDescription.toString(), invoiceHeader) : "");
		invoiceHeader.setPaymentDiscount(paymentTerms.getPaymentDiscount());
		invoiceHeader.setDiscountdays2(paymentTerms.getDiscountDays2());
		invoiceHeader.setPaymentDiscount2(paymentTerms.getPaymentDiscount2());
		invoiceHeader.setDeliveryAddress(customer.getVisitAddress());
		// Only with the US tax definition does the header get the customer's tax states and city
		// and county tax authorities.
		if ("US".equals(settings.getTaxDefinition())) {
			InvoiceHeaderUS invoiceHeaderUS = new InvoiceHeaderUS();
			invoiceHeaderUS.setTaxStates(customer.getStates());
			invoiceHeaderUS.setTaxCity(customer.getCityTaxAuthority());
			invoiceHeaderUS.setTaxCounty(customer.getCountyTaxAuthority());
			invoiceHeader.setInvoiceHeaderUS(invoiceHeaderUS);
		}
		// Only invoice type 7 is marked as containing residential service; other headers keep the
		// default.
		if (param.getInvoiceType() == 7) {
			invoiceHeader.setContainResidentialService(1);
		}
		invoiceHeader.setSendInvoiceBy(customer.getDebtor().getCustomerBillingInfo().getSendInvoiceBy());
		return invoiceHeader;
	}

	/**
	 * Zero in any field means that unit does not apply to the period.
	 */
	private static void setPeriod(InvoiceHeader ih, int startYear, int endYear, int startMonth, int endMonth, int startWeek, int endWeek) {
		ih.setStartYear(startYear);
		ih.setEndYear(endYear);
		ih.setStartMonth(startMonth);
		ih.setEndMonth(endMonth);
		ih.setStartWeek(startWeek);
		ih.setEndWeek(endWeek);
	}

	private static void setContract(InvoiceHeader ih, String purchaseOrder, String code, java.sql.Date start, java.sql.Date end) {
		ih.setPurchaseOrder(purchaseOrder);
		ih.setContractCode(code);
		ih.setContractStartDate(start);
		ih.setContractEndDate(end);
	}

	/**
	 * The start date moved back to the previous garment delivery day ('B') when it falls on one,
	 * a week back when there is none before it that week, not before the customer's inactive date.
	 */
	private static java.sql.Date startOnPreviousGarmentDeliveryDay(Customer customer, java.sql.Date startDate) {
		// No garment delivery days leaves the start date unchanged.
		ArrayList deliveryDaysG = customer.getGarmentDeliveryDays();
		if (deliveryDaysG == null || deliveryDaysG.isEmpty()) {
			return startDate;
		}
		// previousday is the last 'B' day met before the start date's day in list order; the
		// arithmetic treats it as an earlier day of the same week.
		int day = ABSUtil.getABSDayOfWeek(startDate);
		byte previousday = -1;
		boolean startdateShouldBeChanged = false;
		for (Iterator it = deliveryDaysG.iterator(); it.hasNext();) {
			DeliveryDay dd = (DeliveryDay) it.next();
			if (dd.getDeliveryType() != 'B') {
				continue;
			}
			if (dd.getDayNumber() == day) {
				startdateShouldBeChanged = true;
				if (previousday != -1) {
					// Example: 'B' days 1 and 4 with the start on day 4 moves back 3 days, to day
					// 1.
					startDate = ABSUtil.getDatePlusDays(startDate, -(day - previousday));
					startdateShouldBeChanged = false;
				}
				continue;
			}
			previousday = dd.getDayNumber();
		}
		// No earlier 'B' day in the list: with 'B' days 1 and 4 and the start on day 1, the start
		// moves back 7 - 4 + 1 = 4 days, to day 4 of the week before. With no other 'B' day it
		// moves back 7 days.
		if (startdateShouldBeChanged) {
			java.sql.Date startDateForSetting = previousday == -1 ? ABSUtil.getDatePlusDays(startDate, -7)
					: ABSUtil.getDatePlusDays(startDate, -(7 - previousday + day));
			// The move is kept only when compareSQLDates ranks the customer's inactive date on or
			// after the new start.
			if (ABSUtil.compareSQLDates(customer.getDateInactive(), startDateForSetting) >= 0) {
				startDate = startDateForSetting;
			}
		}
		return startDate;
	}

	/** the due date of the payment terms (types 1 net days, 2 end of month, 3 months, 5 end of month after the days) */
	private static java.sql.Date dueDate(InvoiceHeader ih, PaymentTerms paymentTerms) {
		java.sql.Date referenceDate = ih.getInvoiceDate();
		int netPaymentMonths = paymentTerms.getNetPaymentMonths();
		int paymentTermsType = paymentTerms.getPaymentTermType();
		// Document type 2 with a negative pre-billed amount, terms type 0, and a negative pay-this
		// amount all return the invoice date itself.
		if ((ih.getDocumentType() == 2 && ih.getPreBilledAmount() < 0) || paymentTermsType == 0 || ih.getPayThisAmount() < 0) {
			return referenceDate;
		}
		switch (paymentTermsType) {
		case 1:
			return ABSUtil.getDatePlusDays(referenceDate, ih.getNetPaymentDays());
		case 2:
			// Invoice on the 10th of a 31-day month with 15 net days: type 2 gives the 31st plus
			// 15 days, while type 5 gives the 25th and then that month's last day.
			return ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfMonth(referenceDate), ih.getNetPaymentDays());
		case 3:
			return ABSUtil.getDatePlusDays(ABSUtil.getDatePlusMonths(referenceDate, netPaymentMonths), ih.getNetPaymentDays());
		case 5:
			return ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusDays(referenceDate, ih.getNetPaymentDays()));
		default:
			// Any other type goes to the end of the invoice month, adds the net months, goes to
			// the end of that month, then adds the net days.
			return ABSUtil.getDatePlusDays(ABSUtil.getDateLastDayOfMonth(ABSUtil.getDatePlusMonths(ABSUtil.getDateLastDayOfMonth(referenceDate),
					netPaymentMonths)), ih.getNetPaymentDays());
		}
	}

	/**
	 * The payment terms text with its fields filled: [CUSTOMERNR], [DEBTORNR], [INVOICEDATE],
	 * [INVOICEDATE+n], [DUEDATE] and [INVOICENR (the same text as the old mechanism's).
	 */
	private static String changePaymentTermsDescValues(String ptDesc, InvoiceHeader ih) {
		// java.sql.Date prints as year-month-day, and a null value prints as "null", which the
		// last step turns into "-".
		ptDesc = ptDesc.replace("[CUSTOMERNR]", String.valueOf(ih.getCustomer().getNumber()));
		ptDesc = ptDesc.replace("[DEBTORNR]", String.valueOf(ih.getDebtor().getNumber()));
		ptDesc = ptDesc.replace("[INVOICEDATE]", String.valueOf(ih.getInvoiceDate()));
		// Only the first INVOICEDATE+ sets the day count; every copy of that exact token is
		// replaced. The text up to the next "]" must parse as an integer, or parseInt throws.
		// Example: [INVOICEDATE+14] becomes the date 14 days on, followed by "(invoice date +
		// 14)".
		if (ptDesc.contains("INVOICEDATE+")) {
			String tempText = ptDesc.substring(ptDesc.indexOf("INVOICEDATE+") + "INVOICEDATE+".length());
			tempText = tempText.substring(0, tempText.indexOf("]"));
			int noOfDays = Integer.parseInt(tempText);
			ptDesc = ptDesc.replace("[INVOICEDATE+" + tempText + "]", ABSUtil.getDatePlusDays(ih.getInvoiceDate(), noOfDays) + " ("
					+ ih.getInvoiceDate() + " + " + tempText + ")");
		}
		ptDesc = ptDesc.replace("[DUEDATE]", String.valueOf(ih.getPaymentTermsDueDate()));
		// Every remaining "]" is removed, so unknown tokens keep only their "[". [INVOICENR gets
		// its brackets back with the number, or [INV-NO] while the number is not positive.
		ptDesc = ptDesc.replace("]", "");
		ptDesc = ptDesc.replace("[INVOICENR", ih.getInvoiceNumber() > 0 ? "[" + ih.getInvoiceNumber() + "]" : "[INV-NO]");
		// Every "null" in the text becomes "-", including inside ordinary words.
		return ptDesc.replace("null", "-");
	}

	/** saves a route stop's invoice: the same save as createInvoiceHeaderAndLinesEU, with the session's settings */
	public InvoiceHeader createInvoiceUS(InvoiceHeader invoiceHeader, InvoiceEntities invoiceEntities) throws ServerArchipelException {
		// With no generator, no missing prices are logged, no debug message is written, and lines
		// are sorted with a null codeSP.
		return saveInvoice(invoiceHeader, invoiceEntities, Main.getBean(InvoiceSettingAndModulesReader.class), null, null);
	}

	/**
	 * The addresses and the client data of a client's invoice: a private person without a
	 * delivery point of a customer with private clients is billed at the address of the latest
	 * client delivery note; otherwise the client's billing info says where the invoice goes (0 the
	 * invoice address, 1 the contact person, 2 or a contact person without an address the
	 * delivery point). The house number is not printed.
	 */
	public void fillClientInvoiceHeaderInfo(InvoiceHeader invoiceHeader, ClientDeliveryNote latestClientDeliveryNote, Client client,
			Customer customer, ClientContactPerson clientContactPerson) throws ServerArchipelException {
		// The note's invoice line is put back after loadInfo, so whatever loadInfo sets there does
		// not replace the line the caller attached.
		if (latestClientDeliveryNote != null) {
			InvoiceLine invLine = latestClientDeliveryNote.getInvoiceLine();
			pdClientDeliveryNote.loadInfo(latestClientDeliveryNote);
			latestClientDeliveryNote.setInvoiceLine(invLine);
		}
		Address address = null;
		Address deliveryAddress = null;
		// Value 1 is tested with private persons and 0 with residents in the branches below.
		int customerClients = customer.getCustomerResidentialSettings().getCustomerClients();
		if (customerClients == 1 && client instanceof ClientPrivatePerson && ((ClientPrivatePerson) client).getDeliveryPoint() == null
				&& latestClientDeliveryNote != null) {
			address = new Address();
			address.setStreet(latestClientDeliveryNote.getStreet());
			address.setStreet2(null);
			// A null or blank zip code or city becomes "-", e.g. a null zip goes to "" and then to
			// "-".
			address.setZipCode(latestClientDeliveryNote.getZipCode() != null ? latestClientDeliveryNote.getZipCode() : "");
			if (address.getZipCode() == null || address.getZipCode().trim().equals("")) {
				address.setZipCode("-");
			}
			address.setCity(latestClientDeliveryNote.getCity());
			if (address.getCity() == null || address.getCity().trim().equals("")) {
				address.setCity("-");
			}
			address.setState(latestClientDeliveryNote.getState());
			address.setCounty(null);
			// The delivery address is a placeholder with "-" for zip code and city and nothing
			// else.
			deliveryAddress = new Address();
			deliveryAddress.setStreet(null);
			deliveryAddress.setStreet2(null);
			deliveryAddress.setZipCode("-");
			deliveryAddress.setCity("-");
			deliveryAddress.setState(null);
			deliveryAddress.setCounty(null);
			invoiceHeader.setDeliveryAddress(deliveryAddress);
		} else {
			// Option 0 keeps the header's address. Option 1 with a contact person who has an
			// address uses that address. Option 1 without one falls through to the delivery point
			// branch below.
			int sendInvoiceTo = client.getBillingInfo().getSendInvoiceTo();
			if (sendInvoiceTo == 0) {
				address = invoiceHeader.getAddress();
			} else if (sendInvoiceTo == 1 && clientContactPerson != null && clientContactPerson.getAddress() != null) {
				address = clientContactPerson.getAddress();
				DeliveryPoint deliveryPoint = null;
				// Only residents of a customer with setting 0 have a delivery point here; it
				// supplies the delivery address, not the billing address.
				if (customerClients == 0 && client instanceof ClientResident) {
					deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
				}
				if (deliveryPoint != null) {
					pdDeliveryPoint.load(deliveryPoint);
					deliveryAddress = deliveryPoint.getDeliveryAddress();
				}
				if (deliveryAddress != null) {
					invoiceHeader.setDeliveryAddress(deliveryAddress);
				}
			} else if (sendInvoiceTo == 2 || sendInvoiceTo == 1) {
				DeliveryPoint deliveryPoint = null;
				if (customerClients == 0 && client instanceof ClientResident) {
					deliveryPoint = ((ClientResident) client).getDepartmentRoom().getDistributionPoint().getDeliveryPoint();
				}
				if (customerClients == 1 && client instanceof ClientPrivatePerson) {
					deliveryPoint = ((ClientPrivatePerson) client).getDeliveryPoint();
				}
				pdDeliveryPoint.load(deliveryPoint);
				address = deliveryPoint.getDeliveryAddress();
				deliveryAddress = deliveryPoint.getDeliveryAddress();
				if (deliveryAddress != null) {
					invoiceHeader.setDeliveryAddress(deliveryAddress);
				}
			}
		}
		// The address object is changed in place. With option 0 it is the object already on the
		// header, which createClientInvoiceHeader took from the customer or debtor.
		if (address != null) {
			address.setHouseNr(0L);
			address.setHouseNrExt(null);
		}
		// Any option other than 0, 1 or 2 leaves the header without an address.
		invoiceHeader.setAddress(address);
		// The client's name on the client object itself is overwritten with the name on the latest
		// delivery note.
		if (latestClientDeliveryNote != null) {
			invoiceHeader.getInvoiceHeaderClient().getClient().setName(latestClientDeliveryNote.getName());
		}
		// Residents get their department room number on the header's client data.
		if (client instanceof ClientResident) {
			invoiceHeader.getInvoiceHeaderClient().setRoomNumber(((ClientResident) client).getDepartmentRoom().getRoomNumber());
		}
	}
}
