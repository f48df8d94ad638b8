/*
 * Declares data access for invoice headers on a generic delegate typed to InvoiceHeader. It covers
 * existence checks, lookups of previous, in-advance and not-finalized invoices, and selection of
 * invoices to print, delete, export or send. It also covers updates of numbers, amounts, statuses
 * and route-control links, plus batch jobs keyed by plant or plant process. Many methods come as
 * overloads with extra trailing parameters, so the argument list picks the query at compile time.
 * Many results are raw ArrayList or Hashtable. getInvoicesNotExported and markInvoiceExported take
 * the same export name, so a caller marks invoices under the name it fetched them with.
 */
package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.InvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerBudgetDefinition;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Data access of InvoiceHeader objects, implemented by PDInvoiceHeader.
 */
public interface IPDInvoiceHeader extends IPersistenceDelegate<InvoiceHeader> {

	/**
	 * This is the single-invoice form. The plural getGeneratedInvoicesInAdvance overloads take the
	 * same customer, ID, date and list arguments and return a raw ArrayList.
	 */
	public InvoiceHeader getGeneratedInvoiceInAdvance(long customerID, long id, Date fromDateInAdvance, Date toDateInAdvance, ArrayList list)
			throws ServerArchipelException;

	/**
	 * This is the largest of three overloads. The six-argument form drops onlyFinalized, and the
	 * five-argument form also drops custActivities. Which one runs is fixed by argument count at
	 * compile time.
	 */
	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long invoiceHeaderID, String splitUpCode, boolean withoutSplitUpCode, long businessUnitID, ArrayList custActivities, boolean onlyFinalized)
			throws ServerArchipelException;

	/**
	 * Despite its name, this returns a long rather than a boolean, as the four-argument form does.
	 * The overload taking a route control ID returns boolean, so check which form is called before
	 * testing the result.
	 */
	public long existsGeneratedInvoice(long customerID, long currentBusinessUnitID, Date startDate, Date dateLastDayOfWeek, ArrayList custActivities)
			throws ServerArchipelException;

	/**
	 * This tests by criteria, while the other existsInvoice overload tests by a single header ID.
	 */
	public boolean existsInvoice(SelectionCriteria sc) throws ServerArchipelException;

	public boolean existsCreditedRestoreInvWithUnsettledCredit(long customerID, long id) throws ServerArchipelException;

	/**
	 * The date comes before the header ID here. Both IDs are long, so swapping customerID and id
	 * compiles without any warning.
	 */
	public InvoiceHeader getPreviousFinalInvoice(long customerID, Date nextInAdvanceStartDate, long id)
			throws ServerArchipelException;

	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long invoiceHeaderID, String splitUpCode, boolean withoutSplitUpCode, long businessUnitID, ArrayList custActivities)
			throws ServerArchipelException;

	/**
	 * This is the five-argument overload plus a trailing boolean. Leaving the boolean off selects
	 * the other form, not a default.
	 */
	public ArrayList getGeneratedInvoicesInAdvance(long customerID, long id, Date nextPeriodStartDate, Date nextPeriodEndDate, ArrayList list, boolean flag)
			throws ServerArchipelException;

	public ArrayList getGeneratedInvoicesInAdvance(long customerID, long id, Date nextPeriodStartDate, Date nextPeriodEndDate, ArrayList list)
			throws ServerArchipelException;

	/**
	 * This is the week-range form without the activity list. It still returns long.
	 */
	public long existsGeneratedInvoice(long customerID, long currentBusinessUnitID, Date dateFirstDayOfWeek, Date dateLastDayOfWeek)
			throws ServerArchipelException;

	/**
	 * Its third argument is a long route control ID where the other forms take two Dates, and it
	 * returns boolean, unlike those forms.
	 */
	public boolean existsGeneratedInvoice(long customerID, long currentBusinessUnitID, long routeControlID)
			throws ServerArchipelException;

	/**
	 * Nothing is returned, so any number it assigns can reach the caller only through the header
	 * object or stored data.
	 */
	public void updateInvoiceNumber(InvoiceHeader invoiceHeader, String sequencePrefix) throws ServerArchipelException;

	public void updateFinalizationSystemUserAndTimestamp(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * The parameter is typed PersistentObject rather than InvoiceHeader, so the compiler accepts
	 * any persistent object here.
	 */
	public Customer getCustomerInfoForPrint(PersistentObject invoiceHeader) throws ServerArchipelException;

	/**
	 * The four-argument overload drops onlyDirect. getAppendixesToPrintForInvoiceWithSC takes a
	 * SelectionCriteria in place of the int and returns a typed ArrayList of InvoiceAppendix.
	 */
	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, int number, boolean reprint, boolean exceptAcceptGiro, boolean onlyDirect)
			throws ServerArchipelException;

	public BusinessUnit getProcessBUForARTransaction(long invoiceID, boolean flag, long defaultBUID)
			throws ServerArchipelException;

	public void loadUSInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public ArrayList getTaxAuthorities(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * Every Date in this interface is java.sql.Date from the imports. A caller holding a
	 * java.util.Date d converts it first, e.g. new java.sql.Date(d.getTime()).
	 */
	public Date getLastCustomerStatementDate(long customerID) throws ServerArchipelException;

	/**
	 * Its Date result type matches the lastStatementDate parameter, so the result of
	 * getLastCustomerStatementDate can be passed straight in.
	 */
	public boolean existsGeneratedInvoiceInPeriod(long billingInfoID, Date lastStatementDate, Date invoiceDate, long delToCustomerID)
			throws ServerArchipelException;

	public void updateSampleInvoiceNumber(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/** stores the header's accept giro reference */
	public void updateAcceptGiroReference(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void updateChanges_Customer_Wearer(long invoiceHeaderID, long customerID) throws ServerArchipelException;

	/**
	 * The result is a primitive double: it cannot be null and carries binary floating-point
	 * rounding.
	 */
	public double callBudgetPrice(long customerID, CustomerBudgetDefinition custBudget, InvoiceHeader invoiceHeader)
			throws ServerArchipelException;

	/**
	 * It shares the first eight arguments with getWashBilledQuantityPerYearWeek. This form ends
	 * with a boolean and returns one long, while the other ends with a Hashtable and returns a
	 * Hashtable.
	 */
	public long getWashBilledQuantity(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bySize, Date startUnderUse, Date endUnderUse, long firstCostCenterID, boolean flag2)
			throws ServerArchipelException;

	/**
	 * Both the Hashtable argument and the result are raw, so keys and values need casts. The
	 * signature does not say whether the passed table is modified.
	 */
	public Hashtable getWashBilledQuantityPerYearWeek(long customerID, long productID, long sizeDefinitionID, long finishingMethodID, boolean bySize, Date startUnderUse, Date endUnderUse, long firstCostCenterID, Hashtable delQtysPerYearWeek)
			throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getInvoicesReadyToSend(long plantID, int documentType, boolean directInvoice, boolean sendEmail)
			throws ServerArchipelException;

	/**
	 * The fourteen-argument overload lacks emailInvoiceProcess and invoiceBusinessUnitId and
	 * returns a raw ArrayList instead of ArrayList of InvoiceHeader.
	 */
	public ArrayList<InvoiceHeader> getConsolidatedInvoicesToPrint(Date invoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber, long invoiceNumber, long toInvoiceNumber, Date fromInvoiceDate, Date toInvoiceDate, long statusID, boolean excludeCustomersInCluster, boolean includeExternalInvoices, boolean includePayByInvoices, boolean finalizeRevenueInvoices, boolean emailInvoiceProcess, long invoiceBusinessUnitId)
			throws ServerArchipelException;

	/**
	 * All three getAddSplitUpInvoices overloads start with long, long, Date, long, long. This form
	 * and the seven-argument one return ArrayList of InvoiceHeader, and the nine-argument one
	 * returns a raw ArrayList.
	 */
	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long minInvoiceID, long customerID, Date invoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID)
			throws ServerArchipelException;

	public void updateEmailStatus(long ihID, int number) throws ServerArchipelException;

	/**
	 * Both getInvoiceInfoForExport forms take and return an InvoiceHeader. The signature does not
	 * say whether the returned object is the one passed in.
	 */
	public InvoiceHeader getInvoiceInfoForExport(InvoiceHeader minInvoice) throws ServerArchipelException;

	public InvoiceHeader getDocumentHeaderByNumber(long nr, int number) throws ServerArchipelException;

	public InvoiceHeader getClientInvoiceInfoForExport(InvoiceHeader ih) throws ServerArchipelException;

	public InvoiceHeader getInvoiceInfoForExport(InvoiceHeader ih, boolean flag) throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getClientInvoicesToExportToPDF() throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getInvoicesToExportToPDF(long currentRouteControlID, boolean directInvoices)
			throws ServerArchipelException;

	/**
	 * It returns Long values, not header objects, unlike the two PDF queries before it.
	 */
	public ArrayList<Long> getStatementsForExportToPDF(long plantID, int documentType, boolean directInvoice, boolean sendEmail, int number)
			throws ServerArchipelException;

	/**
	 * Both tax export queries return request DTOs rather than headers. This one selects by
	 * PlantProcess and an int kind, and the resend form selects by kind and an explicit list of
	 * invoice IDs.
	 */
	public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantprocess, int kind)
			throws ServerArchipelException;

	public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int kind, List<Long> invoiceIDsList)
			throws ServerArchipelException;

	public ArrayList getInvoicesForAvenanceExport(long masterAccountID, Date fromDate, Date toDate)
			throws ServerArchipelException;

	public Date getInvoiceDateForRouteControlAndCustomer(long routeControlID, long customerID)
			throws ServerArchipelException;

	public Date getInvoiceDateFromInvoiceLine(long invoiceLineID) throws ServerArchipelException;

	/**
	 * This looks up by number alone, where getDocumentHeaderByNumber pairs the long number with an
	 * int.
	 */
	public InvoiceHeader getInvoiceHeaderByNumber(long invoiceNumber) throws ServerArchipelException;

	public int getNumberOfInvoicesForRoutes(ArrayList<RouteControl> routeControlList) throws ServerArchipelException;

	public void lockInvoiceHeadersAndLines(long currentRouteControlID) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, boolean flag) throws ServerArchipelException;

	public void updateInvoicesForSettlementRejectReason(ArrayList invHeaders, int settlementRejectReason)
			throws ServerArchipelException;

	/**
	 * Despite the get prefix it returns void, so anything it loads must come back through the
	 * passed header or stored data.
	 */
	public void getInvoiceExtraInfo(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public void updateInvoiceHeaderRouteControl(InvoiceHeader invoice, RouteControl newRouteControl, Stop stop)
			throws ServerArchipelException;

	/**
	 * cleanAdditionalInfo is overloaded: by a single invoice ID here, or by a typed list of
	 * headers with a boolean.
	 */
	public void restorePutUpForInvoice(long invoiceID) throws ServerArchipelException;

	public void cleanAdditionalInfo(long invoiceID) throws ServerArchipelException;

	/**
	 * It takes four long IDs in a row, so swapping the product and size IDs compiles silently. The
	 * wash-billed-quantity methods use the same product, size and finishing-method order.
	 */
	public void updateDeliveredAmountForInvoice(long invoiceID, long productID, long sizeDefinitionID, long finishingMethodID, double adjustmentBilledQty)
			throws ServerArchipelException;

	public void updateInvoiceForCompleteSettlement(InvoiceHeader invoice) throws ServerArchipelException;

	/**
	 * There are three overloads: by route control ID here, by a RouteControl object, and by a
	 * typed list of headers.
	 */
	public void updateRCPrebillAndPayThisAmount(long currentRouteControlID) throws ServerArchipelException;

	/**
	 * The overload taking a JDBC Connection lets the caller supply its own connection. Both return
	 * a RouteControl, which the signature does not promise is the object passed in.
	 */
	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc) throws ServerArchipelException;

	public Map<Long,Long> getContractCustomersForCustomerID(long customerID) throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, String text, boolean paramSortASCOnRouteStop, String text2, boolean flag, boolean flag2)
			throws ServerArchipelException;

	public RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(Connection connection, RouteControl routecontrol)
			throws ServerArchipelException;

	public ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControls) throws ServerArchipelException;

	public ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean orderByStopNrAsc)
			throws ServerArchipelException;

	public ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException;

	public ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceID) throws ServerArchipelException;

	public void updateRCPrebillAndPayThisAmount(RouteControl routeControl) throws ServerArchipelException;

	public void updateSubsetExtraInfo(InvoiceHeader invoiceHeader, Date invoiceDate) throws ServerArchipelException;

	public boolean existsInvoice(long invoiceHeaderID) throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getAddSplitUpInvoices(long id, long customerID, Date invoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID, int number, String text)
			throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getBrothersPartofConsolidatedInvoice(long id, String text)
			throws ServerArchipelException;

	/**
	 * This is one of four methods that take the same ArrayList of InvoiceHeader, with the removal
	 * and the two route-control updates that follow. The interface itself imposes no order among
	 * them.
	 */
	public void cleanAdditionalInfo(ArrayList<InvoiceHeader> addInvoices, boolean flag) throws ServerArchipelException;

	public void removeInvoiceHeaders(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException;

	public void updateRCPrebillAndPayThisAmount(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException;

	public void resetRCInvoiceStatus(ArrayList<InvoiceHeader> addInvoices) throws ServerArchipelException;

	/**
	 * It differs from the getCollection overload with a String and a boolean only in Boolean
	 * versus boolean. A literal true binds to the boolean form, because Java tries overloads
	 * without boxing first, while a Boolean variable or null binds here.
	 */
	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, Boolean missingPrice)
			throws ServerArchipelException;

	/**
	 * The same boxing rule separates this from the other getCollectionMemoryImprov overload: a
	 * null third argument can only reach this Boolean form.
	 */
	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderByColumn, Boolean missingPrice)
			throws ServerArchipelException;

	/**
	 * missingPrice is a Boolean object, so unlike the other flags here it can be null.
	 */
	public ArrayList dynamicGetCollection(SelectionCriteria sc, String orderByColumn, boolean flag, String text, boolean flag2, int number, boolean flag3, String text2, Boolean missingPrice)
			throws ServerArchipelException;

	public ArrayList getCollection(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull)
			throws ServerArchipelException;

	public ArrayList getCollectionMemoryImprov(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull)
			throws ServerArchipelException;

	/**
	 * The compiler checks only that five booleans follow the header, so a call like (ih, true,
	 * false, false, true) can be misordered unnoticed.
	 */
	public void updateInvoiceHeaderAmounts(InvoiceHeader invoiceHeader, boolean flag, boolean flag2, boolean flag3, boolean updateCreditSqueezeAmount)
			throws ServerArchipelException;

	/**
	 * It takes the same long parent ID as getChildrenForConsolidatedInvoices but returns a raw
	 * ArrayList instead of a typed one.
	 */
	public ArrayList getChildsOfConsolidatedInvoice(long originalInvoiceHeaderID) throws ServerArchipelException;

	public void updateRouteControlTotalAmountsFromInvoiceHeader(ArrayList routeControls) throws ServerArchipelException;

	public ArrayList getExportResendPostingToAxapta(long ihID) throws ServerArchipelException;

	public void export_AxaptaDK(InvoiceHeader ihexp) throws ServerArchipelException;

	/**
	 * It takes twenty-eight positional parameters: fourteen booleans, ten longs, two ints and two
	 * Dates. The compiler catches a wrong count or type, but not two swapped booleans or a
	 * reversed min/max pair.
	 */
	public ArrayList getInvoicesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, long statusID, boolean checkConsolidatedInvoice, boolean consolidatedInvoice, boolean sortByDelToCustomerNumber, boolean flag, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers, int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean includeExternalInvoices, boolean includePayByInvoices, int actionType, long startBusinessUnitID, boolean finalizeRevenueInvoices, boolean downPaymentInvoices)
			throws ServerArchipelException;

	public InvoiceHeader getInvoiceInfoForPrinting(long ihAuxID, int number) throws ServerArchipelException;

	public ArrayList getInvoiceAppendixesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, ArrayList appendixes, boolean excludeCustInACluster, boolean applyAppendixFrequency)
			throws ServerArchipelException;

	/**
	 * This overload takes the appendixes and the already chosen headers instead of the cluster,
	 * customer, number and date filters.
	 */
	public ArrayList getInvoiceAppendixesToPrint(ArrayList appendixes, ArrayList invoiceHeaders)
			throws ServerArchipelException;

	/**
	 * It is declared to return the base PersistentObject, so callers downcast to the concrete type
	 * they expect.
	 */
	public PersistentObject getStatementInfoForExport(long statementNo) throws ServerArchipelException;

	/**
	 * actionType comes first here but sits near the end in getInvoicesToPrint, so argument lists
	 * cannot be copied between the two.
	 */
	public ArrayList getInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, Date fromDate, Date toDate, boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean flag)
			throws ServerArchipelException;

	public Date getMinInvoiceDate() throws ServerArchipelException;

	public ArrayList getGeneratedInvoiceHeaders(long rcID) throws ServerArchipelException;

	public ArrayList getManualInvoiceHeaders(long rcID) throws ServerArchipelException;

	/**
	 * This is the rcID overload plus a driving date and a boolean. getManualInvoiceHeaders has the
	 * same pair of forms.
	 */
	public ArrayList getGeneratedInvoiceHeaders(long rcID, Date drivingDate, boolean flag)
			throws ServerArchipelException;

	public ArrayList getManualInvoiceHeaders(long rcID, Date drivingDate, boolean flag) throws ServerArchipelException;

	public ArrayList getRedelivInvoiceHeaders(long rcID, Date drivingDate) throws ServerArchipelException;

	public void disconnectIHFromRC(InvoiceHeader ih, boolean alsoRoute) throws ServerArchipelException;

	public ArrayList getConsolidatedInvoicesToPrint(Date invoiceDate, long clusterID, long frequencyID, long minCustomerNumber, long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, Date fromInvoiceDate, Date toInvoiceDate, long statusID, boolean excludeCustomersInCluster, boolean includeExternalInvoices, boolean includePayByInvoices, boolean finalizeRevenueInvoices)
			throws ServerArchipelException;

	public void updateInvoiceHeaderForCancelStop(ArrayList stopList) throws ServerArchipelException;

	public ArrayList getAppendixesToPrintForInvoice(long invoiceID, int appendixType, boolean reprint, boolean exceptAcceptGiro)
			throws ServerArchipelException;

	public boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	public ArrayList getAddSplitUpInvoices(long invoiceHeaderID, long delToCustomerID, Date invoiceDate, long invoiceFrequencyID, long invoiceBusinessUnitID, int actionType, String statusCode, boolean checkInvoiceDate, boolean ignoreInvoiceNumberZero)
			throws ServerArchipelException;

	/**
	 * The int type comes first and the long number second, the reverse of
	 * getDocumentHeaderByNumber. getPayByCustomerFromInvoiceNumberAndType follows the same order.
	 */
	public long getCustomerInvoiceByNumberAndType(int invoiceType, long invoiceNumber) throws ServerArchipelException;

	public long getPayByCustomerFromInvoiceNumberAndType(int invoiceType, long invoiceNumber)
			throws ServerArchipelException;

	public String getConsolidatedInvoiceLayout(long invoiceID) throws ServerArchipelException;

	public String getInvoiceLayout(long invoiceID) throws ServerArchipelException;

	public int getPaymenttypeForPayByCustomer(long payByCustID) throws ServerArchipelException;

	/**
	 * Business units are bounded here by a min/max pair of name Strings rather than IDs.
	 */
	public ArrayList getInvoiceInfoFromPayByListForPrinting(long minCustomerNo, long maxCustomerNo, Date date, Date date2, String minBUName, String maxBUName)
			throws ServerArchipelException;

	public void updateInvoicesForPaidAmount(ArrayList invoices) throws ServerArchipelException;

	/**
	 * This is the range form of the single-header overload: a min/max invoice-number pair and two
	 * dates instead of one header ID.
	 */
	public ArrayList getExportResendPostingToAxapta(long minInvoiceNr, long maxInvoiceNr, Date date, Date date2)
			throws ServerArchipelException;

	public InvoiceHeader getPreviousGeneratedInvoice(long customerID, long invoiceHeaderID, String splitUpCode, boolean withoutSplitUpCode, long businessUnitID)
			throws ServerArchipelException;

	public void updatePrintDate(ArrayList invoiceHeaders, boolean updateExternalRUN) throws ServerArchipelException;

	public long getNoOfCreditedChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException;

	public ArrayList getNotFinalizedInvoices(long customerID, long fromBUID) throws ServerArchipelException;

	public ArrayList getNotFinalizedInvoices(long customerID, long fromBUID, long invoiceFrequencyID)
			throws ServerArchipelException;

	/**
	 * Unlike the two getNotFinalizedInvoices overloads, which return lists, this per-activity form
	 * returns only a boolean.
	 */
	public boolean getNotFinalizedInvoicesPerActivity(long customerID, long fromBUID, long activityID)
			throws ServerArchipelException;

	/**
	 * The cut-off Date comes first, before the customer ID and the frequency ID. The per-activity
	 * variant after it takes an activity ID in place of the frequency ID.
	 */
	public boolean existsInvoiceWithEndDateBiggerThanCutOffDate(Date date, long customerID, long invoiceFreqID, long buID)
			throws ServerArchipelException;

	public boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(Date date, long customerID, long activityID, long buID)
			throws ServerArchipelException;

	public Customer getCustInfoForFinancialDetails(long invoiceNumber) throws ServerArchipelException;

	public boolean checkInvoicesForPayByCustomer(long customerID) throws ServerArchipelException;

	public Customer getCustomerFromInvoiceNumber(long invoiceNr, long currentBusinessUnitID)
			throws ServerArchipelException;

	public ArrayList getSimpleCollection(SelectionCriteria sc, long customer_id, boolean allBu)
			throws ServerArchipelException;

	public ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException;

	public void importReconciliationFile(String remark, long dialog_id) throws ServerArchipelException;

	public void importNotReconciliatedPayments(String remark, long dialog_id) throws ServerArchipelException;

	public long exportCustomerData(long dialog_id, boolean notexported, String minbucode, String maxbucode, long mincustomer, long maxcustomer, Date date, Date date2)
			throws ServerArchipelException;

	public boolean hasCreditedInvoiceLines(long parentInvoiceID, boolean useForPartialCrediting)
			throws ServerArchipelException;

	public boolean existNotExportedInvStralfors(long oldDebtorID) throws ServerArchipelException;

	public boolean existNotExportedInvItella(long oldDebtorID) throws ServerArchipelException;

	public int checkInvoiceNumber(long invoiceNumber, long customerID) throws ServerArchipelException;

	/**
	 * It declares java.sql.SQLException besides ServerArchipelException and returns an
	 * Integer-keyed map of untyped values, so callers handle both exceptions and cast each value.
	 */
	public Map<Integer,Object> callAccPacExport(long absLogProcessJobPartID) throws ServerArchipelException, java.sql.SQLException;

	public ArrayList<InvoiceAppendix> getAppendixesToPrintForInvoiceWithSC(long invoiceId, SelectionCriteria sc, boolean reprint, boolean exceptAcceptGiro, boolean onlyDirect)
			throws ServerArchipelException;

	public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoiceHeaders)
			throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentInvoiceID)
			throws ServerArchipelException;

	public boolean existsInvoiceFinalized(ArrayList invoiceHeaderIDs) throws ServerArchipelException;

	public String getEmailAddressForInvoiceHeader(long invoiceHeaderID) throws ServerArchipelException;

	public boolean hasTestInvoices(long customerID) throws ServerArchipelException;

	public List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls)
			throws ServerArchipelException;

	/**
	 * It takes no argument, so its scope is set entirely by the implementation, not by the caller.
	 */
	public void removeAllSampleInvoices() throws ServerArchipelException;

	public void updateInvoiceJob(ArrayList invoiceHeadersID, long invoiceJobSchedID) throws ServerArchipelException;

	public ArrayList getInvoiceHeadersForSchedule(long invoiceJobSchedID, long businessUnitID, boolean flag)
			throws ServerArchipelException;

	public void lockInvoiceHeaders(ArrayList invoices) throws ServerArchipelException;

	public void loadWithLock(InvoiceHeader ih) throws ServerArchipelException;

	public void loadOnlyDebtorAndSplitUpCode(InvoiceHeader ihNext) throws ServerArchipelException;

	public String getIncompleteEDIInformation(InvoiceHeader ih) throws ServerArchipelException;

	/**
	 * existsEDIInfo and createEDIInfo take the same header, so a caller can test before creating.
	 * The interface itself does not enforce that order.
	 */
	public boolean existsEDIInfo(InvoiceHeader ih) throws ServerArchipelException;

	public void createEDIInfo(InvoiceHeader ih) throws ServerArchipelException;

	public void loadMinInfo(InvoiceHeader creditedInvoiceHeader) throws ServerArchipelException;

	public void restoreCutOffDate(long creditedInvoiceHeaderID) throws ServerArchipelException;

	public void updateInvoiceLineExcessAmountForCredit(long creditedInvoiceHeaderID) throws ServerArchipelException;

	/**
	 * Despite its name it returns void and takes a start BusinessUnit, so any number it finds must
	 * reach the caller through the header or stored data.
	 */
	public void getInvoiceNumber(InvoiceHeader ihAux, BusinessUnit startBusinessUnit) throws ServerArchipelException;

	/**
	 * Both arguments are long, so passing the invoice number before the header ID compiles
	 * silently.
	 */
	public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long ihAuxID, long invoiceNumber)
			throws ServerArchipelException;

	public String getInvoiceHeaderReference(long invoiceNumber) throws ServerArchipelException;

	public void updateReferenceForRUS(InvoiceHeader ihAux) throws ServerArchipelException;

	public void updateInvoiceForFinalizeInvoices(InvoiceHeader ihAux) throws ServerArchipelException;

	public void updateInvoiceExtraPayCustForFinalizeInvoices(InvoiceHeader ihAux) throws ServerArchipelException;

	/**
	 * This is the single-header overload of the typed-list method of the same name.
	 */
	public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader ih) throws ServerArchipelException;

	/**
	 * Keys in the returned Map are unique, so a number that appears twice in the input list yields
	 * at most one entry.
	 */
	public Map<Long,InvoiceHeader> loadInvoicesForEBiz(List<Long> invoiceNumberList) throws ServerArchipelException;

	/**
	 * This method and processWmuWebSales are the only ones here that declare java.sql.SQLException
	 * without ServerArchipelException, so callers catch the JDBC exception directly.
	 */
	public int processLossForPoolItems(long plantProcessId) throws java.sql.SQLException;

	public int processWmuWebSales(boolean isImportProcess, long plantProcessId) throws java.sql.SQLException;

	public int genericPurge(long plantId, long plantProcessId) throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getEUInvoicesForWeb(Date date, long custID, boolean isCustomerOwnDebtor)
			throws ServerArchipelException;

	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID)
			throws ServerArchipelException;

	public InvoiceHeader getInvoiceHeaderInfoForStralfors(long invoiceHeader_id, Language language)
			throws ServerArchipelException;

	/** sets the payment discount (percent) and its days of the header from its INVOICEHEADEREXTRAINFO row */
	public void getDiscountInfoFromIHEI(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	/**
	 * The table is passed as a plain String that the compiler cannot check. Like the methods below
	 * it, this one is declared without public, which changes nothing because interface methods are
	 * implicitly public.
	 */
	boolean existsNotInvoicedInfo(String table, long customerID, long businessUnitID, boolean notInvoiced, boolean onlyCharged, boolean arg5) throws ServerArchipelException;
	boolean existsGeneratedSampleInvoice(long customerID, long businessUnitID, Date invoiceDate) throws ServerArchipelException;
	boolean generateDpCostSpecification(long routeControlID, long absLogProcessJobID) throws ServerArchipelException;
	int getInvoiceCredited(long invoiceHeaderID) throws ServerArchipelException;
	/**
	 * It takes the same Stop and cancelled status ID as getInvoicesForPDAStop, but returns a raw
	 * List where that method returns a raw ArrayList.
	 */
	List getInvoiceDTOsForPDAStop(Stop stop, long cancelledStatusID) throws ServerArchipelException;
	ArrayList getSpecChargeCodes(long invoiceHeaderID) throws ServerArchipelException;
	ArrayList getInvoicesForPDAStop(Stop stop, long cancelledStatusID) throws ServerArchipelException;

	/**
	 * Finalized invoices of the plant (their invoice business unit's plant) that are not yet marked
	 * exported under exportName (table INVOICEHEADEREXPORT), loaded with their customer, with an invoice
	 * date from fromDate to toDate (a null bound is open) and, unless masterAccountID is -1, of the
	 * customers of that master account; ordered by invoice number.
	 */
	ArrayList<InvoiceHeader> getInvoicesNotExported(String exportName, long plantID, long masterAccountID, Date fromDate, Date toDate)
			throws ServerArchipelException;

	/** Marks the invoice as exported under exportName (a row of INVOICEHEADEREXPORT with the time). */
	void markInvoiceExported(long invoiceHeaderID, String exportName) throws ServerArchipelException;
}
