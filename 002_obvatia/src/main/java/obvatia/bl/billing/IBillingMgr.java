/*
 * Declares the billing operations behind one interface that extends IGenericManager. Values named
 * as dates (ldeliveryDate, lcutOffDate, lfromDate and the like) are plain long values placed among
 * long IDs and numbers, so the compiler cannot catch two of them swapped. Collections are mostly
 * raw ArrayList or HashMap, whose element types the compiler does not check. Long-running calls
 * take a CallbackObject or a ProxyCallbackProgressListener for progress. Many lookups return the
 * general PersistentObject, and several names come as overloads that differ by one trailing flag,
 * or by a single ID against a list.
 */
package obvatia.bl.billing;

import obvatia.bl.IGenericManager;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Cluster;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerDownPaymentInvLine;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.database.DatabaseScript;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantTaxExportSettings;
import obvatia.callback.CallbackObject;
import obvatia.exceptions.ReversePaymentException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The billing services (invoices and their lines, AR transactions, payments, settlement and soil counts,
 * taxes) as the client and the server call them. Implemented by BillingMgr; the client gets it from
 * ProxyAppServer.getInstance().getBillingMgr().
 */
public interface IBillingMgr extends IGenericManager {

	/**
	 * taxDefinitions is a raw ArrayList, so any element type compiles; an element of the wrong
	 * class only shows up as a ClassCastException where the implementation casts it.
	 */
	void updateTaxDefinitions(long stateID, ArrayList taxDefinitions) throws ServerArchipelException;

	ArrayList getAllCustomerSpecialCharges(long customerID) throws ServerArchipelException;

	/**
	 * The result is a PersistentObject that the caller casts. Both IDs are long, so passing the
	 * special charge ID first still compiles and simply looks up the wrong pair.
	 */
	PersistentObject getCustomerSpecialCharge(long customer_id, long specialcharge_id) throws ServerArchipelException;

	/**
	 * Takes customer and special charge IDs in the same order as getCustomerSpecialCharge and also
	 * returns PersistentObject. The declared type does not say which concrete class comes back, so
	 * check it with instanceof before casting.
	 */
	PersistentObject getCustomerSpecialChargeORSpecialCharge(long customerID, long specialChargeID)
			throws ServerArchipelException;

	void deleteCustomerSpecialCharge(long customer_id, long specialcharge_id) throws ServerArchipelException;

	/**
	 * type is a bare int with no enum in this interface; the implementation alone decides which
	 * values it accepts.
	 */
	void deleteCustomerBillingComment(long id, int type) throws ServerArchipelException;

	InvoiceLineType getInvoiceLineTypeForType(int type) throws ServerArchipelException;

	/**
	 * Takes the same leading pair, an int collectionType and a raw ArrayList parentIDs, that
	 * loadSpecialCharges takes, followed by the raw list of specialCharges.
	 */
	void updateSpecialChargesCollection(int collectionType, ArrayList parentIDs, ArrayList specialCharges)
			throws ServerArchipelException;

	ArrayList loadSpecialCharges(int collectionType, ArrayList parentIDs) throws ServerArchipelException;

	/**
	 * Takes five long values in a row (plantId, the two budget definition dates and customerID
	 * after the criteria), so a wrong order compiles without warning.
	 */
	ArrayList getAllInvoiceLineTypeChildPerPlant(SelectionCriteria sc, long plantId, long customerBudgetDefStartDate,
			long customerBudgetDefEndDate, long customerID) throws ServerArchipelException;

	ArrayList getAllInvoiceLineTypeChild(SelectionCriteria sc, long contractPurchaseOrderID)
			throws ServerArchipelException;

	ArrayList getRouteControls(ArrayList idList) throws ServerArchipelException;

	/**
	 * Overloaded by argument type: a single RouteControl returns one long, while an
	 * ArrayList<RouteControl> selects the form below, which returns a raw ArrayList.
	 */
	long addRouteControl(RouteControl obj) throws ServerArchipelException;

	ArrayList addRouteControl(ArrayList<RouteControl> objList) throws ServerArchipelException;

	void updatePackingStatusFromRC(RouteControl rc) throws ServerArchipelException;

	void updateRouteControl(RouteControl obj) throws ServerArchipelException;

	/**
	 * Takes the same RouteControl as updateRouteControl and differs from it only in name, so the
	 * method chosen, not a flag, picks the behaviour.
	 */
	void updateRouteControlNoTimeStampCheck(RouteControl obj) throws ServerArchipelException;

	void deleteRouteControl(long id) throws ServerArchipelException;

	/**
	 * Of its twelve parameters, six (routeControls, safety, garmentFlagsPerCust,
	 * garmToReplacePerCust, invTransPerCust, invTransContractPerCust) are raw ArrayList and four
	 * (directory, configVersion, plantCode, pdaCode) are String. Two lists or two strings given in
	 * the wrong order compile without complaint.
	 */
	ArrayList uploadRouteControlsFromPocketPC(CallbackObject skpl, Employee employee, ArrayList routeControls,
			ArrayList safety, String directory, String configVersion, ArrayList garmentFlagsPerCust,
			ArrayList garmToReplacePerCust, ArrayList invTransPerCust, ArrayList invTransContractPerCust,
			String plantCode, String pdaCode) throws ServerArchipelException;

	long getDefaultStartDateForInvoiceLineAdjust(long invoiceLineID) throws ServerArchipelException;

	/**
	 * This two-argument form has no excludeCompletedRouteControl flag. Like the three-argument
	 * form, it returns a PersistentObject to cast.
	 */
	PersistentObject getRouteControlForRouteAndDate(long routeID, long ldeliveryDate) throws ServerArchipelException;

	/**
	 * Both the argument and the result are RouteControlsArray, so the request and the answer
	 * travel in the same type.
	 */
	RouteControlsArray getRouteControlsForRouteAndDate(RouteControlsArray routeControls) throws ServerArchipelException;

	PersistentObject getRouteControlForRouteAndDate(long routeID, long ldeliveryDate,
			boolean excludeCompletedRouteControl) throws ServerArchipelException;

	/**
	 * Has the same parameters and return type as the two-argument getRouteControlForRouteAndDate;
	 * only the trailing C in the name tells them apart.
	 */
	PersistentObject getRouteControlForRouteAndDateC(long routeID, long ldeliveryDate) throws ServerArchipelException;

	ArrayList getRouteControlsForDriverDeparture(long employeeNumber, boolean onlyExported)
			throws ServerArchipelException;

	ArrayList getAllTurnoverGroupsCombo(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getTurnoverGroupsNotAllocatable() throws ServerArchipelException;

	ArrayList getTurnoverGroupsForPlant(long plantID) throws ServerArchipelException;

	ArrayList getAllPlantTurnoverGroups(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getPlantTurnoverGroup(long plantID, long turnoverGroupID) throws ServerArchipelException;

	long addPlantTurnoverGroup(PlantTurnoverGroup obj) throws ServerArchipelException;

	void updatePlantTurnoverGroup(PlantTurnoverGroup obj) throws ServerArchipelException;

	/**
	 * Besides the plant and turnover group IDs it takes a boolean bDeleteEmpTurnOverGroup.
	 * deleteEmployeeTurnoverGroup below takes only its two IDs.
	 */
	void deletePlantTurnoverGroup(long plantID, long turnoverGroupID, boolean bDeleteEmpTurnOverGroup)
			throws ServerArchipelException;

	ArrayList getAllEmployeeTurnoverGroups(SelectionCriteria sc) throws ServerArchipelException;

	long addEmployeeTurnoverGroup(EmployeeTurnoverGroup obj) throws ServerArchipelException;

	void updateEmployeeTurnoverGroup(EmployeeTurnoverGroup obj) throws ServerArchipelException;

	void deleteEmployeeTurnoverGroup(long empID, long turnoverGroupID) throws ServerArchipelException;

	ArrayList getAllPlantInvoiceLineTypes(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getPlantInvoiceLineType(long plantID, long invoiceLineTypeID) throws ServerArchipelException;

	long addPlantInvoiceLineType(PlantInvoiceLineType obj) throws ServerArchipelException;

	void updatePlantInvoiceLineType(PlantInvoiceLineType obj) throws ServerArchipelException;

	void updatePlantInvoiceLineTypes(long plantID, ArrayList invoiceLineTypes) throws ServerArchipelException;

	ArrayList getAllPlantInvoiceFrequencys(SelectionCriteria sc) throws ServerArchipelException;

	PersistentObject getPlantInvoiceFrequency(long plantID, long invoiceFrequencyID) throws ServerArchipelException;

	long addPlantInvoiceFrequency(PlantInvoiceFrequency obj) throws ServerArchipelException;

	void updatePlantInvoiceFrequency(PlantInvoiceFrequency obj) throws ServerArchipelException;

	/**
	 * Unlike the other plant invoice frequency methods, deletion also takes an int documenttype
	 * after the two long IDs.
	 */
	void deletePlantInvoiceFrequency(long plantID, long invoiceFrequencyID, int documenttype)
			throws ServerArchipelException;

	ArrayList getInvoiceNumbersForRouteControls(ArrayList routeControls) throws ServerArchipelException;

	ArrayList getInvoicesToPrintForRouteControls(ArrayList routeControls, boolean orderByStopNrAsc)
			throws ServerArchipelException;

	ArrayList getInvoicesToPrintForDeliveryNotes(ArrayList deliveryNotes) throws ServerArchipelException;

	ArrayList getSoilTicketIDsForRouteControls(ArrayList routeControls) throws ServerArchipelException;

	/**
	 * Returns PersistentObject, while updateInvoiceHeader and deleteInvoiceHeader take
	 * InvoiceHeader, so a header read here must be cast before it is passed back.
	 */
	PersistentObject getInvoiceHeader(long id) throws ServerArchipelException;

	ArrayList getInvoiceInfoAfterUpdateOfSpecialOrder(long invoiceID) throws ServerArchipelException;

	void updateInvoiceHeader(InvoiceHeader obj, boolean updateRCSettlementStatus) throws ServerArchipelException;

	void deleteInvoiceHeader(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	RouteControl fillRouteControlTotalAmountsFromInvoiceHeader(RouteControl rc) throws ServerArchipelException;

	/**
	 * Takes a raw list of invoiceHeaders plus the RouteControl they go with, and returns a raw
	 * ArrayList. checkInvoiceDate is the only flag.
	 */
	ArrayList updateInvoiceHeaderRouteControl(ArrayList invoiceHeaders, RouteControl rc, boolean checkInvoiceDate)
			throws ServerArchipelException;

	/**
	 * Overloaded with the boolean form below. A primitive true or false as third argument binds to
	 * that form without boxing, so only a Boolean object or null reaches this missingPrice form.
	 * For example, getAllInvoiceHeaders(sc, col, true, 0) goes to filterForRouteControlNotNull,
	 * while getAllInvoiceHeaders(sc, col, Boolean.TRUE, 0) comes here.
	 */
	ArrayList getAllInvoiceHeaders(SelectionCriteria sc, String orderByColumn, Boolean missingPrice, int memoryImprove)
			throws ServerArchipelException;

	/**
	 * missingPrice is boxed here too, so null is a legal value. A two-argument overload below
	 * leaves out missingPrice and memoryImprove.
	 */
	ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn, Boolean missingPrice,
			int memoryImprove) throws ServerArchipelException;

	ArrayList getAllClientInvoiceHeaders(SelectionCriteria sc, String orderByColumn) throws ServerArchipelException;

	/**
	 * The primitive-boolean overload of getAllInvoiceHeaders; a literal null third argument cannot
	 * reach it, because null does not convert to boolean.
	 */
	ArrayList getAllInvoiceHeaders(SelectionCriteria sc, String orderByColumn, boolean filterForRouteControlNotNull,
			int memoryImprovement) throws ServerArchipelException;

	void adjustInvoiceHeader(InvoiceHeader obj) throws ServerArchipelException;

	/**
	 * Takes one InvoiceLine and a newLine flag and returns an InvoiceHeader, unlike the other
	 * header methods here, which take or return existing headers by ID or object.
	 */
	InvoiceHeader getVirtualInvoiceHeader(InvoiceLine changedInvoiceLine, boolean newLine)
			throws ServerArchipelException;

	PersistentObject getInvoiceLine(long id) throws ServerArchipelException;

	PersistentObject getInvoiceLineForLossCharge(long wiID) throws ServerArchipelException;

	PersistentObject getInvoiceLineExcessAmount(long id) throws ServerArchipelException;

	boolean isInvoiceLineTypeDefinedForPlant(int type) throws ServerArchipelException;

	boolean shouldAddMinInvAmountLine(InvoiceLine invoiceLine, boolean isCalledForDelete)
			throws ServerArchipelException;

	double getSumOfInvoiceLineAmountsOrAdjustments(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * Takes raw lists of invoiceHeaders and invoiceComments and returns a single long.
	 */
	long addManualCreditInvoiceHeader(ArrayList invoiceHeaders, boolean restoreCutOff, ArrayList invoiceComments)
			throws ServerArchipelException;

	void cancelInvoiceHeader(InvoiceHeader invoiceHeaderToCancel) throws ServerArchipelException;

	ArrayList getInvoiceLineCodeAndDescription(int type, long itemID, long plpcID, long customerID)
			throws ServerArchipelException;

	ArrayList getSpecialChargeCollection(InvoiceLine invoiceLine) throws ServerArchipelException;

	ArrayList getARTransactionsForCustomerFinancialDetails(SelectionCriteria sc, Language language, boolean allBu)
			throws ServerArchipelException;

	/**
	 * The four-argument form of addARTransaction, adding the payments, a double difference and a
	 * discount flag; the one-argument form below takes only the transaction. Both return a long.
	 */
	long addARTransaction(ARTransaction obj, ArrayList payments, double difference, boolean discount)
			throws ServerArchipelException;

	long addARTransaction(ARTransaction obj) throws ServerArchipelException;

	long addCreditCardOnDemandTransaction(BusinessUnit businessUnit, String profileNumber, double amount)
			throws ServerArchipelException;

	/**
	 * Takes any PersistentObject, while addARTransaction takes ARTransaction, so the compiler
	 * accepts objects of other classes here.
	 */
	void updateARTransaction(PersistentObject obj) throws ServerArchipelException;

	/**
	 * allBu and memoryImpr are two adjacent booleans in the same order as in
	 * getOpenCreditARTransactions and getOpenDebitARTransactions; swapping them still compiles.
	 * This form also takes a long ldate after the customer link ID.
	 */
	ArrayList getFromDateCreditARTransactions(long customerLinkID, long ldate, boolean allBu, boolean memoryImpr)
			throws ServerArchipelException;

	ArrayList getOpenCreditARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr)
			throws ServerArchipelException;

	ArrayList getOpenDebitARTransactions(long customerLinkID, boolean allBu, boolean memoryImpr)
			throws ServerArchipelException;

	/**
	 * remitID is a String between long IDs, while ldate and businessUnitID are both long and
	 * follow each other, so those two can be swapped without a compile error.
	 */
	ArrayList getDebitsForCredit(long paymentID, long custID, String remitID, long ldate, long businessUnitID)
			throws ServerArchipelException;

	ArrayList getCreditsForDebit(long arTransactionID) throws ServerArchipelException;

	/**
	 * Returns boolean and can also throw ServerArchipelException, so a caller must handle both
	 * outcomes. Its four adjacent booleans (invoices, soilTickets, routeList, exportSoilTickets)
	 * are told apart only by position.
	 */
	boolean generateRCInvoices(CallbackObject pl, int sortingType, ArrayList routeControls, boolean invoices,
			boolean soilTickets, boolean routeList, boolean exportSoilTickets, String dialogCode)
			throws ServerArchipelException;

	/**
	 * sortingType comes after routeControls here but before it in generateRCInvoices. Arguments
	 * copied between the two calls need reordering.
	 */
	ArrayList generateDirectEUInvoices(CallbackObject pl, BusinessUnit invoiceBU, ArrayList routeControls,
			int sortingType, boolean routeList, String dialogCode) throws ServerArchipelException;

	/**
	 * isEndOfYearInvoicing is a boxed Boolean, so null is accepted besides true and false.
	 * Unboxing a null Boolean where a boolean is needed throws NullPointerException.
	 */
	boolean generateRevenueForecastAndWeekStatics(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers,
			long lcutOffDate, long ltoDate, boolean excludeCustomersInCluster, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients, Boolean isEndOfYearInvoicing,
			String dialogName, boolean weekStatistics, boolean postRevenueToLedger) throws ServerArchipelException;

	void fillWeekStatistics(ArrayList invoiceHeaders, boolean generateRevenueInvoices) throws ServerArchipelException;

	/**
	 * Has the same parameter list as the overload below except the first type,
	 * ProxyCallbackProgressListener here and CallbackObject there. With a literal null first
	 * argument the compiler either picks the more specific type or reports the call as ambiguous,
	 * so cast null to the wanted type.
	 */
	ArrayList getInvoicesToPrint(ProxyCallbackProgressListener proxyPL, int actionType, long clusterID,
			long invoiceFrequencyID, long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr,
			long lfromDate, long ltoDate, boolean exportEDIFakt, boolean excludeCustInACluster,
			boolean excludeManualInvoices, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo, boolean printInvoices,
			boolean includeExternalInvoices, boolean includePayByInvoices, BusinessUnit startBusinessUnit,
			String dialogCode, boolean fillWeekStatistics, boolean finalizeRevenueInvoices, boolean postRevenueToLedger,
			boolean downPaymentInvoices) throws ServerArchipelException;

	/**
	 * The client range here runs pwbClients, minClientNo, maxClientNo, allClients, as in
	 * generateRevenueForecastAndWeekStatics. getInvoicesToPrint, countInvoicesToDelete and
	 * cleanupInvoices put allClients before minClientNo instead. Seven long date values
	 * (lcutOffDate through lDownPaymentsDate) sit among long customer and client numbers.
	 */
	ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers,
			long lcutOffDate, long lfromDate, long ltoDate, long linvoiceDate, boolean excludeCustomersInCluster,
			long lfromDateInAdvance, long ltoDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients,
			boolean onlyGenerateCorectionInv, boolean generateCreditInvoice, Boolean isEndOfYearInvoicing,
			boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices,
			boolean closeActivitiesForPeriod, long lDownPaymentsDate) throws ServerArchipelException;

	/**
	 * The same 29 parameters as the form above, with directInvoiceAllServices, rc, routeStop and
	 * stop inserted before the trailing lDownPaymentsDate, 33 in all.
	 */
	ArrayList generateInvoices(CallbackObject pl, BusinessUnit invoiceBU, Cluster cluster,
			InvoiceFrequency invoiceFrequency, long minCustomerNo, long maxCustomerNo, boolean allCustomers,
			long lcutOffDate, long lfromDate, long ltoDate, long linvoiceDate, boolean excludeCustomersInCluster,
			long lfromDateInAdvance, long ltoDateInAdvance, boolean onlySales, boolean pwbCustomers, int pwbSelection,
			boolean pwbClients, long minClientNo, long maxClientNo, boolean allClients,
			boolean onlyGenerateCorectionInv, boolean generateCreditInvoice, Boolean isEndOfYearInvoicing,
			boolean corectionsOnly, String dialogCode, boolean generateRevenueInvoices,
			boolean closeActivitiesForPeriod, boolean directInvoiceAllServices, RouteControl rc, RouteStop routeStop,
			Stop stop, long lDownPaymentsDate) throws ServerArchipelException;

	void exportSoilTickets(CallbackObject progress, ArrayList routeControlIDs, boolean asc, String dialogCode)
			throws ServerArchipelException;

	PersistentObject getARTransactionType(String debitCredit, int typeNumber) throws ServerArchipelException;

	/**
	 * Overloaded with the (int usage, boolean credit) form below. This one names the side as a
	 * String debitCredit, the same type getARTransactionType takes, and also takes an ID to
	 * exclude.
	 */
	ARTransactionType getARTransactionTypeForUsage(int usage, String debitCredit, long excludingArTransactionTypeId)
			throws ServerArchipelException;

	int getDefaultTypeNumber() throws ServerArchipelException;

	/**
	 * Ends with the same double difference and boolean discount pair as the four-argument
	 * addARTransaction.
	 */
	void applyCash(ArrayList debits, long parentTransactionID, double difference, boolean discount)
			throws ServerArchipelException;

	ArrayList getAppliedDebits(long artransactionID, long remitbatchID) throws ServerArchipelException;

	/**
	 * Takes three long dates, lcutOffDateFinance, lcutOffDate and lstatementDate, with sortOn
	 * before the two later ones; includeZeroAmount and dialogCode sit inside the selection.
	 */
	void generateStatement(CallbackObject pl, boolean genFinanceCharge, long lcutOffDateFinance, int sortOn,
			long lcutOffDate, long lstatementDate, long minCustNo, long maxCustNo, long frequencyID,
			boolean includeZeroAmount, String minChainCode, String maxChainCode, long layoutID, String dialogCode,
			long defaultBUId) throws ServerArchipelException;

	PersistentObject getStatementHeader(long id) throws ServerArchipelException;

	ArrayList getStatementsForOpenCharges(ArrayList openCharges, long billToCustomerLink_ID)
			throws ServerArchipelException;

	/**
	 * Shares the customer range, frequencyID, chain codes, layoutID and defaultBUId with
	 * generateStatement, but sortOn comes after the customer range here and before the dates
	 * there.
	 */
	ArrayList getStatementsForReprint(long ldate, long minCustNo, long maxCustNo, int sortOn, long frequencyID,
			String minChainCode, String maxChainCode, long layoutID, long defaultBUId) throws ServerArchipelException;

	/**
	 * Overloaded: a single route control ID here, a typed list of RouteControl objects in the form
	 * below. Both return a raw ArrayList.
	 */
	ArrayList completeSettlement(CallbackObject pl, long routeControlID, String dialogCode)
			throws ServerArchipelException;

	ArrayList completeSettlement(CallbackObject pl, ArrayList<RouteControl> routeControlList, String dialogCode)
			throws ServerArchipelException;

	/**
	 * debitTransWithNeutralizingWriteOffs is a raw HashMap, the same type
	 * getWriteOffTransForUnappyPayment returns.
	 */
	void unapplyPayment(long artransactionID, HashMap debitTransWithNeutralizingWriteOffs)
			throws ServerArchipelException;

	/**
	 * Declares ReversePaymentException besides ServerArchipelException, so a caller can catch a
	 * failed reversal apart from other server errors.
	 */
	void reversePayment(long artransactionID, long transactionTypeID, boolean recordNsfFee, String remark)
			throws ReversePaymentException, ServerArchipelException;

	boolean isPaymentReversed(long arTransactionID) throws ServerArchipelException;

	long getMaxCutOffDate() throws ServerArchipelException;

	ArrayList getAllLedgerAccountsPerTournoverGroups(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getCostCenterReports(long invoiceLineID) throws ServerArchipelException;

	Customer loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException;

	/**
	 * processInvoicesAll selects by SelectionCriteria, while processInvoices below takes an
	 * explicit raw list of AR transactions.
	 */
	void processInvoicesAll(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException;

	void processInvoices(CallbackObject pl, ArrayList arTransactions) throws ServerArchipelException;

	/**
	 * In the criteria form, period and exportAccount come before sc. In the list form below, the
	 * list comes first and period and exportAccount follow it; exportTransactionsFibu uses the
	 * same two orders.
	 */
	void exportTransactionsExact(CallbackObject pl, int period, int exportAccount, SelectionCriteria sc)
			throws ServerArchipelException;

	void exportTransactionsExact(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount)
			throws ServerArchipelException;

	void exportTransactionsFibu(CallbackObject pl, int period, int exportAccount, SelectionCriteria sc)
			throws ServerArchipelException;

	void exportTransactionsFibu(CallbackObject pl, ArrayList arTransactions, int period, int exportAccount)
			throws ServerArchipelException;

	/**
	 * One overload selects by cluster, frequency, customer, invoice number and date ranges plus a
	 * raw list of appendixes; the other takes the appendixes and a raw list of invoiceHeaders.
	 */
	ArrayList getInvoiceAppendixesToPrint(long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			ArrayList appendixes, boolean excludeCustInACluster, boolean applyAppendixFrequency)
			throws ServerArchipelException;

	ArrayList getInvoiceAppendixesToPrint(ArrayList appendixes, ArrayList invoiceHeaders)
			throws ServerArchipelException;

	void resetProcessedFlag(ArrayList transactions) throws ServerArchipelException;

	/**
	 * resetExportedFlag has a criteria form and a raw list form, both returning ArrayList.
	 * resetProcessedFlag above takes only the list and returns nothing.
	 */
	ArrayList resetExportedFlag(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList resetExportedFlag(ArrayList transactions) throws ServerArchipelException;

	ArrayList getARTransactionLedgerAcc(long arTransactionID) throws ServerArchipelException;

	ArrayList getInvoicesToPrint(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID,
			long minCustomerNr, long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean exportEDIFakt, boolean excludeCustInACluster, boolean excludeManualInvoices, boolean pwbCustomers,
			int pwbSelection, boolean allCustomers, boolean pwbClients, boolean allClients, long minClientNo,
			long maxClientNo, boolean printInvoices, boolean includeExternalInvoices, boolean includePayByInvoices,
			BusinessUnit startBusinessUnit, String dialogCode, boolean fillWeekStatistics,
			boolean finalizeRevenueInvoices, boolean postRevenueToLedger, boolean downPaymentInvoices)
			throws ServerArchipelException;

	/**
	 * Both getCustomerInfoForPrint and getInvoiceInfoForExport take and return PersistentObject,
	 * so the compiler checks neither the argument class nor the result class.
	 * getInvoiceInfoAppendixForExport is typed to InvoiceHeader instead.
	 */
	PersistentObject getCustomerInfoForPrint(PersistentObject obj) throws ServerArchipelException;

	PersistentObject getInvoiceInfoForExport(PersistentObject obj) throws ServerArchipelException;

	InvoiceHeader getInvoiceInfoAppendixForExport(InvoiceHeader obj) throws ServerArchipelException;

	PersistentObject getStatementInfoForExport(long statementNumber) throws ServerArchipelException;

	/**
	 * Takes the same selection in the same order as cleanupInvoices without pl and isRestore,
	 * which cleanupInvoices inserts after ltoDate. The values used for a cleanup can therefore be
	 * counted first with this call.
	 */
	long countInvoicesToDelete(int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate,
			boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo) throws ServerArchipelException;

	void cleanupInvoices(CallbackObject pl, int actionType, long clusterID, long invoiceFrequencyID, long minCustomerNr,
			long maxCustomerNr, long minInvoiceNr, long maxInvoiceNr, long lfromDate, long ltoDate, boolean isRestore,
			boolean excludeCustInACluster, boolean pwbCustomers, int pwbSelection, boolean allCustomers,
			boolean pwbClients, boolean allClients, long minClientNo, long maxClientNo) throws ServerArchipelException;

	ArrayList getAllARBalances(SelectionCriteria sc) throws ServerArchipelException;

	void closeFinancialPeriod(CallbackObject pl) throws ServerArchipelException;

	/**
	 * Takes one AR balance ID, a long of the kind the objects from getAllARBalances carry;
	 * closeFinancialPeriod takes only the progress callback.
	 */
	void reopenFinancialPeriod(CallbackObject pl, long arBalanceID) throws ServerArchipelException;

	PackingNote getPackingNoteForSpecialOrder(long packingNoteID) throws ServerArchipelException;

	/**
	 * Of the special order methods, only createSpecialOrder takes loadAllspecialCharges and
	 * returns a PackingNote. The line methods take updateForMinimumInvoiceAmount and
	 * updateSpecialCharges, except deleteSpecialOrderLine, which takes only updateSpecialCharges.
	 */
	PackingNote createSpecialOrder(PackingNote packingNote, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges, boolean loadAllspecialCharges) throws ServerArchipelException;

	void updateSpecialOrder(PackingNote packingNote) throws ServerArchipelException;

	InvoiceLine createSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine,
			boolean updateForMinimumInvoiceAmount, boolean updateSpecialCharges) throws ServerArchipelException;

	void updateSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateForMinimumInvoiceAmount,
			boolean updateSpecialCharges) throws ServerArchipelException;

	void deleteSpecialOrderLine(PackingNote packingNote, InvoiceLine invoiceLine, boolean updateSpecialCharges)
			throws ServerArchipelException;

	long getSpecialOrderID(long customerID, long ldeliveryDate, String referenceNumber) throws ServerArchipelException;

	long getMinInvoiceDate() throws ServerArchipelException;

	/**
	 * sortingType is a boolean here, while generateRCInvoices and printStatements take an int of
	 * that name. The two booleans sortingType and passIDs are told apart only by position.
	 */
	void printInvoices(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs)
			throws ServerArchipelException;

	/**
	 * The same as the four-argument printInvoices with a trailing dialogCode.
	 */
	void printInvoices(CallbackObject pl, ArrayList invoiceIDList, boolean sortingType, boolean passIDs,
			String dialogCode) throws ServerArchipelException;

	void printRouteSettlement(CallbackObject pl, ArrayList routeControlIDList, boolean sortingType, String dialogCode)
			throws ServerArchipelException;

	void printSoilTicket(CallbackObject pl, ArrayList soilTicketIDList, long languageID, String dialogCode)
			throws ServerArchipelException;

	/**
	 * printInvoiceDate is a long here, while getInvoicesForStatement takes a java.sql.Date of that
	 * name, so a caller moving between the two must convert.
	 */
	void printStatements(CallbackObject pl, ArrayList statementNumberList, int sortingType, boolean attachInvoices,
			long printInvoiceDate, String dialogCode) throws ServerArchipelException;

	/**
	 * The four-argument form of getAllStops; the five-argument form further down adds
	 * isSettlementActive.
	 */
	ArrayList getAllStops(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop)
			throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<Stop>, unlike the raw ArrayList of getAllStops.
	 */
	ArrayList<Stop> getAllStopsForMaps(SelectionCriteria sc, long deliveredForRcID, boolean isSettlementActive)
			throws ServerArchipelException;

	void createSoilTickets(CallbackObject pl, ArrayList routeControls, String dialogCode)
			throws ServerArchipelException;

	ArrayList getAllTurnoverGroupsWithSpLedgerAcc(long countryID, long marketSegmentID) throws ServerArchipelException;

	void storeAllSpecificLedgerAccounts(ArrayList specificLedgerAccounts) throws ServerArchipelException;

	TurnoverGroup getTurnoverGroupWithSpLedgerAcc(long countryID, long marketSegmentID, long turnoverGroupID)
			throws ServerArchipelException;

	/**
	 * Returns an int rather than a list, unlike most of the route control operations here.
	 */
	int cancelGeneratedInvoices(CallbackObject pl, ArrayList routeControls, String dialogCode)
			throws ServerArchipelException;

	/**
	 * Shares with getConsolidatedInvoices the customer, invoice number and invoice date ranges in
	 * the same order. Each adds its own flags, and the date here comes after onlyPrint rather than
	 * first.
	 */
	ArrayList getConsolidatedInvoicesToPrint(CallbackObject pl, boolean onlyPrint, long linvoiceDate, long clusterID,
			long frequencyID, long minCustomerNumber, long maxCustomerNumber, long fromInvoiceNumber,
			long toInvoiceNumber, long lfromInvoiceDate, long ltoInvoiceDate, boolean excludeCustomersInCluster,
			long lTestInvoicesDate, boolean printInvoices, boolean includeExternalInvoices,
			boolean includePayByInvoices, boolean fillWeekStatistics, boolean downPaymentInvoices)
			throws ServerArchipelException;

	ArrayList getConsolidatedInvoices(long linvoiceDate, long clusterID, long frequencyID, long minCustomerNumber,
			long maxCustomerNumber, long fromInvoiceNumber, long toInvoiceNumber, long lfromInvoiceDate,
			long ltoInvoiceDate, boolean excludeCustomersInCluster, boolean includeExternalInvoices,
			boolean includePayByInvoices, boolean finalizeRevenueInvoices, boolean emailInvoiceProcess,
			long invoiceBusinessUnitId) throws ServerArchipelException;

	/**
	 * The two product lookups and the two size lookups take the same parameters; the
	 * FromWashPriceTable variants differ only by name.
	 */
	ArrayList getProductsForSoilCount(long customerID, long ldate) throws ServerArchipelException;

	ArrayList getSizesForSoilCount(long customerID, long ldate, long productID) throws ServerArchipelException;

	ArrayList getProductsForSoilCountFromWashPriceTable(long customerID, long ldate) throws ServerArchipelException;

	ArrayList getSizesForSoilCountFromWashPriceTable(long customerID, long ldate, long productID)
			throws ServerArchipelException;

	/**
	 * Its two trailing booleans, createContactRecord and createSoilCountRecord, are told apart
	 * only by position.
	 */
	long addSoilCountLine(PersistentObject obj, boolean createContactRecord, boolean createSoilCountRecord)
			throws ServerArchipelException;

	/**
	 * @return the ID of the soil count of the distribution point, count date and process business
	 *         unit (without bag tag), created when there is none yet
	 */
	long getOrCreateSoilCount(SoilCount soilCount) throws ServerArchipelException;

	void updateRoutesReadyForMarkedTransfer(ArrayList routes, int option, boolean packingNoteObligated)
			throws ServerArchipelException;

	/**
	 * Mixes long dates (ldestDate, originalRCDrivingDate) and long stockroom location IDs with an
	 * int originalRoutPackingStatus; all four long values can be swapped among themselves without
	 * a compile error.
	 */
	ArrayList moveStops(ArrayList stops, long ldestDate, Route destRoute, int originalRoutPackingStatus,
			long originalRCDrivingDate, long sourceStockroomLocID, long targetStockroomLocID)
			throws ServerArchipelException;

	void cancelStop(long stopID, boolean reactivateStop) throws ServerArchipelException;

	ArrayList cancelBringStopNoDelivery(ArrayList routeControlList, String msgStop, String msgForCustomer, String msg,
			int settingActionForBringStops) throws ServerArchipelException;

	/**
	 * A single boolean cancelOrDelete picks between two actions; this interface does not fix which
	 * value means which.
	 */
	void cancelOrDeleteStop(ArrayList stopList, boolean cancelOrDelete) throws ServerArchipelException;

	void reactivateStop(long stopID, long ldrivingDate) throws ServerArchipelException;

	void autoOrderStops(ArrayList stops) throws ServerArchipelException;

	void swapStops(Stop stop1, Stop stop2) throws ServerArchipelException;

	RouteStop getFirstRouteStopWithoutStop(long routeControlID, long visitDate, long customerID, long deliveryPointID,
			long routeID) throws ServerArchipelException;

	void renumberStops(long routeControlID) throws ServerArchipelException;

	/**
	 * Overloaded: the one-argument form returns boolean, while the form with a languageCode
	 * returns a raw ArrayList.
	 */
	boolean checkAppendixGarmentCharges(long invHeaderID) throws ServerArchipelException;

	ArrayList checkAppendixGarmentCharges(long invHeaderID, String languageCode) throws ServerArchipelException;

	boolean checkAppendixToBeReturnedGarments(long customerNumber, String languageCode, long invHeaderId)
			throws ServerArchipelException;

	void exportInvoicesToEDIFakt(CallbackObject pl, long masterAccountID, long lfromDate, long ltoDate)
			throws ServerArchipelException;

	/**
	 * Takes its own ranges as pairs: long dates _fromDate and _toDate, long debtor, pay-by and
	 * invoice frequency ranges, and a String cluster range.
	 */
	void exportInvoicesToEDIFaktOIO(CallbackObject pl, boolean exportedFromScheduledProcess, int ediMethod,
			long _fromDate, long _toDate, long minDebtorNr, long maxDebtorNr, long minPayByNr, long maxPayByNr,
			long minInvoiceFrequency, long maxInvoiceFrequency, String minCluster, String maxCluster)
			throws ServerArchipelException;

	void exportInvoicesToAvenance(CallbackObject pl, long masterAccountID, long lfromDate, long ltoDate)
			throws ServerArchipelException;

	InvoiceHeader getMinSplitupInvoice(long invoiceHeaderID) throws ServerArchipelException;

	ArrayList getAppendixesToPrintForInvoice(long invoiceID, boolean reprint, boolean exceptAcceptGiro)
			throws ServerArchipelException;

	ArrayList getAppendixesToPrintForInvoice(long invoiceID, int appendixType, boolean reprint,
			boolean exceptAcceptGiro) throws ServerArchipelException;

	ArrayList getAppendixesToPrintForInvoice(long invoiceID, boolean reprint, boolean exceptAcceptGiro,
			boolean onlyDirect) throws ServerArchipelException;

	void deleteSafetyCheckPerTruck(long parentID, long safetyCheckID) throws ServerArchipelException;

	/**
	 * cctsPerRB is a raw HashMap, and the result is an int rather than a list.
	 */
	int settleCreditCardTransactions(CallbackObject pl, HashMap cctsPerRB, long buID, String dialogCode)
			throws ServerArchipelException;

	/**
	 * finalizeInvoice takes one InvoiceHeader and returns a raw ArrayList; finalizeInvoices
	 * further down takes a raw list of manual invoices and three flags.
	 */
	ArrayList finalizeInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	CreditCardTransaction findCreditCardTransaction(long arTransactionID) throws ServerArchipelException;

	boolean isLastGeneratedInvoice(InvoiceHeader invoiceHeader) throws ServerArchipelException;

	boolean hasSpecialInvoiceLineType(long customerID, long specialChargeID) throws ServerArchipelException;

	boolean hasUnSettledInvoiceLine(String specialChargeCode) throws ServerArchipelException;

	/**
	 * Takes table and column names as Strings and the value as Object, with sqlType as a bare int,
	 * so nothing in this signature ties the value's class to the column.
	 */
	void updateColumn(String tableName, String columnName, long id, Object value, int sqlType)
			throws ServerArchipelException;

	String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, int documentType)
			throws ServerArchipelException;

	/**
	 * The same as the five-argument writeSendInvoicesLog with a trailing addCallbackMessage; both
	 * return a String.
	 */
	String writeSendInvoicesLog(CallbackObject pl, String logName, String msg, boolean sendEmail, int documentType,
			boolean addCallbackMessage) throws ServerArchipelException;

	void sendInvoice(CallbackObject pl, String logName, long invoiceHeaderID, int documentType, boolean sendEmail)
			throws ServerArchipelException;

	ArrayList sendAllInvoices(CallbackObject pl, String logName, ArrayList invoices, int documentType,
			boolean sendEmail, String dlgName) throws ServerArchipelException;

	/**
	 * Its three trailing booleans (checkInvoiceDate, ignoreInvoiceNumberZero) and the int
	 * actionType and String statusCode sit after five long values, any two of which can be swapped
	 * without a compile error.
	 */
	ArrayList getAddSplitUpInvoices(long invoiceHeaderID, long delToCustomerID, long linvoiceDate,
			long invoiceFrequencyID, long invoiceBusinessUnitID, int actionType, String statusCode,
			boolean checkInvoiceDate, boolean ignoreInvoiceNumberZero) throws ServerArchipelException;

	ArrayList getAllCustomerProductTaxTurnoverDefs(long customerID, long productID) throws ServerArchipelException;

	long getNoOfCustGDefTaxChangedForInvoiceLineType(long invLineTypeID, long newTaxID) throws ServerArchipelException;

	long getNoOfCustGDefTaxChangedForSpecialCharge(long specialChargeID, long newTaxID) throws ServerArchipelException;

	/**
	 * Takes year, fromWeekNo and toWeekNO in the same order as hasTurnoverGroups takes year,
	 * fromWeek and toWeek.
	 */
	void generateTurnoverForecast(CallbackObject pl, int year, int fromWeekNo, int toWeekNO, boolean skip,
			String calledFromDialog) throws ServerArchipelException;

	boolean hasTurnoverGroups(BusinessUnit businessUnit, int year, int fromWeek, int toWeek)
			throws ServerArchipelException;

	PersistentObject getWeighingCategPerCustomerTaxDefinition(long weighingCategPerCustID) throws ServerArchipelException;

	ArrayList getAllCustomerSpecialChargesTaxes(long customerID) throws ServerArchipelException;

	PersistentObject getCustomerSpecialChargeAndTaxes(long customerID, long specialChargeID) throws ServerArchipelException;

	ArrayList getCustomerInvLineTypeTaxTurnoverDef(long customerID, long invoiceLineTypeID)
			throws ServerArchipelException;

	ARAgingControlDTO getFinancialAggingInformation(SelectionCriteria sc) throws ServerArchipelException;

	void storeCustomerInvLineTypeTaxTurnoverDef(PersistentObject po) throws ServerArchipelException;

	void storeCustomerProductTaxTurnoverDef(PersistentObject po) throws ServerArchipelException;

	ArrayList<InvoiceHeader> generateSalesNotesInvoices(CallbackObject pl, ArrayList workOrders, long myDate,
			String calledFromDialog) throws ServerArchipelException;

	/**
	 * Both remittance lookups take a long invoiceNr and a boolean invoice. The second adds
	 * loadArtrans and an int filterForBU and is typed to ARTransaction, while the first returns
	 * PersistentObject.
	 */
	PersistentObject getInvoiceHeaderStatementForRemittance(long invoiceNr, boolean invoice)
			throws ServerArchipelException;

	ARTransaction getInvoiceHeaderFromARTransactionForRemittance(long invoiceNr, boolean invoice, boolean loadArtrans,
			int filterForBU) throws ServerArchipelException;

	boolean generateDirectEUInvoicesForDeliveryNotes(CallbackObject pl, boolean oneInvoiceForAll,
			BusinessUnit invoiceBU, ArrayList deliveryNotes, long linvoiceDate, String calledFromDialog, int tabNr,
			long debtorID) throws ServerArchipelException;

	void autoOrderRouteStops(long routeID) throws ServerArchipelException;

	String getConsolidatedInvoiceLayout(long invoiceID) throws ServerArchipelException;

	boolean existsInvoice(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getAllSpecialChargesForClientInvoiceCategory() throws ServerArchipelException;

	boolean hasEmployeeTurnOverGroup(long turnoverGroupID) throws ServerArchipelException;

	/**
	 * Overloaded: a long date range with progress callback here, and a raw list of invoice IDs
	 * with two flags in the form below.
	 */
	void exportInvoicesToRotaform(CallbackObject pl, long minDateL, long maxDateL) throws ServerArchipelException;

	void exportInvoicesToRotaform(ArrayList invoiceIDs, boolean createLog, boolean createPdfFilesForDocuware)
			throws ServerArchipelException;

	boolean isRouteControlNotImportedFromPocketPC(long routeControlID) throws ServerArchipelException;

	int getPaymenttypeForPayByCustomer(long payByCustID) throws ServerArchipelException;

	ArrayList getInvoiceInfoFromPayByListForPrinting(long minCustomerNo, long maxCustomerNo, long minInvoiceDate,
			long maxInvoiceDate, String minBUName, String maxBUName) throws ServerArchipelException;

	void updateInvoicesForPaidAmount(ArrayList invoices) throws ServerArchipelException;

	void resendPostingsToAxapta(CallbackObject pl, long minInvoiceNr, long maxInvoiceNr, long lminDate, long lmaxDate,
			boolean ballInvoices) throws ServerArchipelException;

	Customer transferTransactionToBillTo(ArrayList arTransactionIDs, long newDebtorID, ArrayList invoiceheader_ids)
			throws ServerArchipelException;

	void printBagTagsUnitext(CallbackObject pl, ArrayList routeControls, String dialogCode)
			throws ServerArchipelException;

	/**
	 * Takes year, minWeek and maxWeek as ints, in the order the turnover forecast methods use.
	 */
	void exportRoutePlanningInfo(CallbackObject pl, int year, int minWeek, int maxWeek) throws ServerArchipelException;

	/**
	 * Takes the same parameters in the same order as ExportToProteus.exportProductsAndWeighingCat,
	 * except that the latter's first parameter is a ProxyCallbackProgressListener rather than a
	 * CallbackObject. There, select 2 keeps codes not in the last export, 3 adds codes changed
	 * since it, and any other value keeps all.
	 */
	void exportProducts(CallbackObject pl, boolean expProducts, boolean expWeighingCat, String minProduct,
			String maxProduct, String minWeighingCat, String maxWeighingCat, int select, boolean activeOnly)
			throws ServerArchipelException;

	/**
	 * Matches ExportToProteus.exportInvoices in order, but the invoice date is a long here and a
	 * java.sql.Date there, so a caller wiring the two must convert. There, onlyNotExported false
	 * writes every finalized invoice up to the date but marks only those not yet exported.
	 */
	void exportInvoicesToProteus(CallbackObject pl, Cluster cluster, long minCustomerNr, long maxCustomerNr, int year,
			int period, long invDate, boolean onlyNotExported) throws ServerArchipelException;

	void exportMatSortInfo(CallbackObject pl, ArrayList routes) throws ServerArchipelException;

	void exportMatSortInfoPositek(CallbackObject pl, ArrayList routes) throws ServerArchipelException;

	InvoiceHeader getPreviousGeneratedInvoice(long customerID) throws ServerArchipelException;

	ArrayList getInvoiceFrequenciesForBDE(long plant_ID) throws ServerArchipelException;

	void removeLedgerAccProduct(long prodID, long stockID, long accTypeID) throws ServerArchipelException;

	void deleteLedgerAccntsPerProductStock(long prodID, long stockID) throws ServerArchipelException;

	ArrayList getAllLedgerAccPerProd(long prodID) throws ServerArchipelException;

	ArrayList getAllLedgerAccPerProdStock(long prodID, long stockID, long ledgerAccTypeID)
			throws ServerArchipelException;

	boolean existLedgerAccPerProdStock(long prodID, long stockID) throws ServerArchipelException;

	ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException;

	ArrayList getStopsForVisits(SelectionCriteria sc, StandardDelivery sd, Customer cust, long stop_id)
			throws ServerArchipelException;

	boolean existLedgerAccPerProd(long ledAccTypeID, long stockID) throws ServerArchipelException;

	ArrayList getChildInvoicesForPrintInvoiceJob(long consInvoiceID) throws ServerArchipelException;

	ArrayList getInvoicesForPrintInvoiceJob(String minInvoiceJobCode, String maxInvoiceJobCode, String minBUCode,
			String maxBUCode, long minDateL, long maxDateL) throws ServerArchipelException;

	/**
	 * exportConfigXML and exportAdjReasonsXML return a String, while exportRouteControlXML returns
	 * a raw ArrayList and takes a createFileYN flag.
	 */
	String exportConfigXML(CallbackObject pl, Plant plant, Employee employee, RouteControl routeControl)
			throws ServerArchipelException;

	String exportAdjReasonsXML(CallbackObject pl, Language plantLanguage, Plant plant) throws ServerArchipelException;

	ArrayList exportRouteControlXML(CallbackObject pl, RouteControl routeControl, boolean createFileYN, Plant plant,
			Language currentLanguage) throws ServerArchipelException;

	void updatePrintDate(ArrayList invoiceHeaders, boolean updateExternalRUN) throws ServerArchipelException;

	long getNoOfCreditedChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException;

	/**
	 * The four checks take only long values. The ones by invoice frequency or activity put the BU
	 * ID second, while the cut-off date variants put it last after a leading cutOffDate.
	 */
	boolean checkNotFinalizedInvoices(long customerID, long fromBUID, long invoiceFrequencyID)
			throws ServerArchipelException;

	boolean getNotFinalizedInvoicesPerActivity(long customerID, long fromBUID, long activityID)
			throws ServerArchipelException;

	boolean existsInvoiceWithEndDateBiggerThanCutOffDate(long cutOffDate, long customerID, long invoiceFreqID,
			long buID) throws ServerArchipelException;

	boolean existsInvoicePerActivWithEndDateBiggerThanCutOffDate(long cutOffDate, long customerID, long activityID,
			long buID) throws ServerArchipelException;

	void updateRouteControlSortingStatus(ArrayList routes, int option) throws ServerArchipelException;

	PersistentObject getInvoiceCorrectionType(long id) throws ServerArchipelException;

	long getARAgingDueDate(long invoiceHeaderID) throws ServerArchipelException;

	/**
	 * Takes long department and distribution point ranges and String product, size and FM ranges,
	 * each as a min/max pair.
	 */
	ArrayList calculateCancellationFee(long dateCancellation, long custID, long minDepartmentCode,
			long maxDepartmentCode, long minDistPoinCode, long maxDistPoinCode, String minProdCode, String maxProdCode,
			String minSizeCode, String maxSizeCode, String minFMCode, String maxFMCode) throws ServerArchipelException;

	ArrayList getPaymentForUnapply(long arTransactionID) throws ServerArchipelException;

	void unapplySelectedPayment(long artransactionID, long paymentID, HashMap debitTransWithNeutralizingWriteOffs,
			long cashApplicationID) throws ServerArchipelException;

	ArrayList<String> getWorkOrdersAndPackNotesForCancelStop(long stop_id) throws ServerArchipelException;

	ArrayList getARTransactionTypesForWriteOff(boolean credit) throws ServerArchipelException;

	long getBillToCustomerID(long delToCustomerID) throws ServerArchipelException;

	ArrayList getARTransSimpleCollection(SelectionCriteria sc) throws ServerArchipelException;

	Customer getCustomerFromInvoiceNumber(long invoiceNr) throws ServerArchipelException;

	boolean isValidCombination(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList getSimpleCollection(SelectionCriteria sc, long customer_id, boolean allBu) throws ServerArchipelException;

	RemitBatch addAndGetRemitBatch(long status_id) throws ServerArchipelException;

	RemitBatch getRemitBatchWithRoute(long remitBatchID) throws ServerArchipelException;

	ArrayList generateDirectClientInvoicesForBatches(CallbackObject pl, BusinessUnit invoiceBU, ArrayList batches,
			long linvoiceDate, String calledFromDialog) throws ServerArchipelException;

	ArrayList getInvoicesToPrintForBatches(ArrayList batches) throws ServerArchipelException;

	/**
	 * Returns a raw HashMap of the type unapplyPayment and unapplySelectedPayment take as
	 * debitTransWithNeutralizingWriteOffs.
	 */
	HashMap getWriteOffTransForUnappyPayment(long artrans_ID, boolean isPayment, long debitARTransactionID)
			throws ServerArchipelException;

	/**
	 * Takes a long session number of the type getCsvExportSessionNo returns.
	 */
	void exportToCSV(long csvExportSessionNo) throws ServerArchipelException;

	long getCsvExportSessionNo() throws ServerArchipelException;

	/**
	 * Takes its invoice and process dates as java.util.Date, unlike the long dates used elsewhere
	 * in this interface.
	 */
	void exportInvoicesClieop03(CallbackObject co, ArrayList selectedBUs, java.util.Date fromInvoiceDate,
			java.util.Date toInvoiceDate, long fromInvoiceNumber, long toInvoiceNumber, java.util.Date processDate,
			boolean reSend) throws ServerArchipelException;

	/**
	 * Selects a single week as rWeek then year. The PerWeek variant further down takes a range as
	 * fromWeek, fromYear, toWeek, toYear, always week before year.
	 */
	DTOExportData getRecordsForExportWeekStatistics(CallbackObject co, ArrayList allBuIDs, long minBillTo,
			long maxBillTo, int rWeek, int year) throws ServerArchipelException;

	void removeFinanceChargesForCustomer() throws ServerArchipelException;

	/**
	 * Returns a long rather than a boolean, and takes no customer argument, just as
	 * removeFinanceChargesForCustomer takes none.
	 */
	long existOutstandingFinanceChargesForCustomer() throws ServerArchipelException;

	ArrayList getDetailsAllRouteControls(SelectionCriteria sc) throws ServerArchipelException;

	RouteAssistantTransaction loadRATforPermanentStopChange(long rat_ID) throws ServerArchipelException;

	ArrayList getRouteStops(long route_ID, long dateActive) throws ServerArchipelException;

	void createNewPermanentRouteStop(RouteAssistantTransaction rat) throws ServerArchipelException;

	/**
	 * Its four booleans (isNew, isCorrected, isError, isProcessed) are told apart only by
	 * position.
	 */
	ArrayList getAllPaymentTransactions(SelectionCriteria sc, boolean isNew, boolean isCorrected, boolean isError,
			boolean isProcessed) throws ServerArchipelException;

	void importReconciliationFile(String remark, long dialog_id) throws ServerArchipelException;

	void importNotReconciliatedPayments(String remark, long dialog_id) throws ServerArchipelException;

	/**
	 * exportCustomerData and exportInvoiceData share the selection notexported, minbucode,
	 * maxbucode, mincustomer, maxcustomer, mindate, maxdate in that order. The first takes
	 * dialog_id before it and returns a long; the second takes abslogprocessjobid after it.
	 */
	long exportCustomerData(long dialog_id, boolean notexported, String minbucode, String maxbucode, long mincustomer,
			long maxcustomer, long mindate, long maxdate) throws ServerArchipelException;

	void exportInvoiceData(boolean notexported, String minbucode, String maxbucode, long mincustomer, long maxcustomer,
			long mindate, long maxdate, long abslogprocessjobid) throws ServerArchipelException;

	void processPaymentTransaction(CallbackObject pl, ArrayList paymentTransactions, String remark)
			throws ServerArchipelException;

	void processOpenCredit(CallbackObject pl, ArrayList paymentTransactions, String remark)
			throws ServerArchipelException;

	boolean hasCreditedInvoiceLines(long parentInvoiceID, boolean useForPartialCrediting)
			throws ServerArchipelException;

	ARTransactionType getARTransactionTypeForUsage(int usage, boolean credit) throws ServerArchipelException;

	void resendBatch(CallbackObject pl, ArrayList credicardTransactions, long buID, RemitBatch rb, String dialogCode)
			throws ServerArchipelException;

	/**
	 * Takes both a boolean fullRefund and a double refundAmount, so one call carries both the
	 * full-refund choice and an amount.
	 */
	void refundTransactions(CallbackObject pl, ArrayList transactions, long buID,
			ArrayList<ARTransaction> refundARTrans, boolean fullRefund, double refundAmount, String remark,
			String dialogCode) throws ServerArchipelException;

	<T extends PersistentObject> String testCreditCardCredentials(T creditCardDto) throws ServerArchipelException;

	/**
	 * Takes the new and old passwords as adjacent Strings, new first, so swapping them compiles;
	 * the Timestamp is a java.sql.Timestamp.
	 */
	boolean changePasswordForSFTPAccount(long bu_id, String password, String oldPassword, Timestamp currentTimestamp)
			throws ServerArchipelException;

	/**
	 * Takes the date before the route ID, while getRouteStops takes the route ID first; both are
	 * long, so a swap compiles.
	 */
	boolean checkIfExistsRouteStop(int stopNumber, long dateActive, long routeID) throws ServerArchipelException;

	ArrayList finalizeInvoices(CallbackObject pl, ArrayList selectedManualInvoices, boolean hasWeekStatistics,
			boolean fromMaintainInvoices, boolean includeExternalInvoices) throws ServerArchipelException;

	ArrayList getARTransactionForComboBox(long cct_artransID) throws ServerArchipelException;

	RemitBatch checkRemitBatchContainingNewCCT(HashMap noOfCCTPerRB) throws ServerArchipelException;

	BusinessUnit loadBUforCreditCard(long bu_ID) throws ServerArchipelException;

	void cancelCreditCardTransaction(CallbackObject pl, CreditCardTransaction parentCreditCardTrans,
			ARTransactionType arTransType, String remarkText, int action, boolean cancelStatement, long buID,
			String dialogCode) throws ServerArchipelException;

	void exportAccPac(CallbackObject pl) throws ServerArchipelException;

	boolean isBuDefinedInBusinessUnitsPerUserGroupForCurrentUser(long businessUnitID, long customerID)
			throws ServerArchipelException;

	ArrayList getCollectionForClientRestExcessAmounts(SelectionCriteria sc) throws ServerArchipelException;

	void generateClientExcessAmountInvoices(CallbackObject pl, ArrayList customers, long invoiceDate)
			throws ServerArchipelException;

	ArrayList getCollectionInvoiceLineExcessAmount(SelectionCriteria sc) throws ServerArchipelException;

	InvoiceLineExcessAmount getInvoiceLineExcessAmountDummy(long ihID) throws ServerArchipelException;

	<T extends PersistentObject> void resetPassword(T creditcardResObj) throws ServerArchipelException;

	ArrayList getSoilCountsLinesForBagTag(long bagTagId) throws ServerArchipelException;

	void exportARExchecker(CallbackObject pl, ArrayList arTransactions, SelectionCriteria sc)
			throws ServerArchipelException;

	boolean hasInvoiceAppendixesForSalesNote(long customerCode) throws ServerArchipelException;

	ArrayList getSoilTicketsForRouteControls(ArrayList routeControls) throws ServerArchipelException;

	DTOExportData getRecordsForExportWeekStatisticsPerWeek(CallbackObject co, ArrayList allBuIDs, long minBillTo,
			long maxBillTo, int fromWeek, int fromYear, int toWeek, int toYear) throws ServerArchipelException;

	boolean existsSDLForPLPC(long plpcID) throws ServerArchipelException;

	void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoiceHeaders) throws ServerArchipelException;

	/**
	 * Returns a typed ArrayList<InvoiceHeader>, while getChildInvoicesForPrintInvoiceJob returns a
	 * raw ArrayList for a similar consolidated invoice ID.
	 */
	ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoices(long parentInvoiceID) throws ServerArchipelException;

	void exportToFinanceSun(CallbackObject pl, ArrayList arTransactions, int period, int bookKeepingSystem)
			throws ServerArchipelException;

	void updateRoutesControlCollectWorkstation(long districtID, long workstationID, ArrayList routeControls)
			throws ServerArchipelException;

	void exportToPocWin4(CallbackObject pl, ArrayList arTransactions, String exportCustomers, String exportInvoices)
			throws ServerArchipelException;

	/**
	 * lineNumber is an int among four long IDs.
	 */
	InvoiceLineProduct getInvoiceLineProductTypeAutoReplacement(long invoiceHeaderID, long productID, long sizeID,
			long fmID, int lineNumber) throws ServerArchipelException;

	ArrayList getRoutesForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getStopsPerRouteForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	ArrayList getInvoiceAdjustmentsTransactionsForCheckInScreen(SelectionCriteria conditions)
			throws ServerArchipelException;

	void exportInvoicesOIOUBL(CallbackObject pl, ArrayList selectedInvoices) throws ServerArchipelException;

	ArrayList getOrderTransactionsForCheckInScreen(SelectionCriteria conditions) throws ServerArchipelException;

	/**
	 * countRouteTransPerCategory and hasOrdersPending both take a route control ID and a route
	 * transaction category ID and return an int; the count also takes approveManually.
	 */
	int countRouteTransPerCategory(long routeControl_id, long routeTransCategory_id, boolean approveManually)
			throws ServerArchipelException;

	void storeAllRouteTransactions(ArrayList<RouteTransaction> routeTransactionList) throws ServerArchipelException;

	PersistentObject getSoilBagTag(String soilBagTagNumber) throws ServerArchipelException;

	ArrayList getSoilBagTagNumbersForSoilTicket(long soilTicketID) throws ServerArchipelException;

	void updateStatus(String scannedSoilBagTag) throws ServerArchipelException;

	boolean existsInvoiceFinalized(ArrayList invoiceHeaderIDs) throws ServerArchipelException;

	String getEmailAddressForInvoiceHeader(long invoiceHeaderID) throws ServerArchipelException;

	TaxGroup getDefaultMiscTaxGroup(long invLineTypeID) throws ServerArchipelException;

	TurnoverGroup getDefaultMiscTurnoverGroup() throws ServerArchipelException;

	int hasOrdersPending(long routeControl_id, long routeTransCategory_id) throws ServerArchipelException;

	/**
	 * The same as the four-argument getAllStops with a trailing isSettlementActive.
	 */
	ArrayList getAllStops(SelectionCriteria sc, boolean minimalInfo, long deliveredForRcID, boolean isToBeDeliveredStop,
			boolean isSettlementActive) throws ServerArchipelException;

	ArrayList<Boolean> existNotesForCancelStop(long stopId) throws ServerArchipelException;

	ArrayList<LegalEntity> getAllLegalEntities(SelectionCriteria sc) throws ServerArchipelException;

	void updateStop(Stop stop, boolean updateRouteControlEmailStatusCNT) throws ServerArchipelException;

	boolean areRoutesUnlinked(ArrayList routes) throws ServerArchipelException;

	boolean isInvoiceLineTypeDefinedPerPlant(int type) throws ServerArchipelException;

	ArrayList<CustomerDownPaymentInvLine> getCustomerDownPaymentHistoryLines(SelectionCriteria sc)
			throws ServerArchipelException;

	void updateBusinessUnitInvoicePeriodCloseDate(long buId, long invoicePeriodCloseDate)
			throws ServerArchipelException;

	boolean areThereCustomerActivitiesNotInvoced(long buId, long invoicePeriodCloseDate) throws ServerArchipelException;

	ArrayList<StatementLine> getStatementLinesForInvoiceHeaderID(long id) throws ServerArchipelException;

	ArrayList getLastPaymentInfoFromNr(long statementNumber) throws ServerArchipelException;

	/**
	 * printInvoiceDate is a java.sql.Date here but a long in printStatements.
	 */
	ArrayList getInvoicesForStatement(long statementHeaderID, java.sql.Date printInvoiceDate) throws ServerArchipelException;

	ArrayList<InvoiceHeaderCurrency> getInvoiceHeaderCurrencies(SelectionCriteria sc) throws ServerArchipelException;

	ArrayList<SpecialCharge> getAllSpecialChargesForSpecialChargeControl(long customerID)
			throws ServerArchipelException;

	/**
	 * GenerateSampleInvoices.generateSampleInvoices takes these same parameters in this order, but
	 * it passes them to BillingMgr.generateSampleInvoicesNew, not to this method, and returns true
	 * whenever no exception is thrown.
	 */
	boolean generateSampleInvoices(CallbackObject pl, long minCustomerNumber, long maxCustomerNumber, long chainID,
			long masterAccountID, long deliveryDate) throws ServerArchipelException;

	List<Long> getSampleInvoicesForRouteControls(List<RouteControl> routeControls) throws ServerArchipelException;

	/**
	 * Takes the customer range, chainID, masterAccountID and delivery date in the same order as
	 * generateSampleInvoices, without the callback.
	 */
	List<RouteControl> getCollectionForSampleInvoices(long minCustomerNumber, long maxCustomerNumber, long chainID,
			long masterAccountID, long deliveryDateDate) throws ServerArchipelException;

	void removeAllSampleInvoices() throws ServerArchipelException;

	/**
	 * Returns boolean and can also throw, so a caller checks both. Its four trailing Strings
	 * (reference, comment, filePath after languageCode) are told apart only by position.
	 */
	boolean runInvoiceScript(CallbackObject pl, InvoiceHeader invoiceHeader, String languageCode, String reference,
			String comment, String filePath) throws ServerArchipelException;

	List<DatabaseScript> getDatabaseScriptsForInvoice(long customerID) throws ServerArchipelException;

	Currency getCurrencyForCurrentBU() throws ServerArchipelException;

	boolean existOpenTransactionsForContract(List<Long> routeControlIDList) throws ServerArchipelException;

	/**
	 * Returns a String, not the HuTaxToken type of this package.
	 */
	String testHuTaxToken(PlantTaxExportSettings taxSettings) throws ServerArchipelException;

	void resendHuTaxInvoices(CallbackObject callbackObject, ArrayList<Long> invIDs) throws ServerArchipelException;

	List<BusinessUnit> getAllProcessingBUForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Takes only a parentID, while deleteCustomerBillingComment takes an ID and an int type.
	 */
	CustomerBillingComment loadInvoiceComment(long parentID) throws ServerArchipelException;
}
