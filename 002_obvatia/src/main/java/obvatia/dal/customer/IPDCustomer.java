/*
 * Declares the Customer data-access contract. It covers lookups by customer, link, debtor,
 * delivery point, distribution point and number; boolean checks of customer settings; load methods
 * that take an existing Customer and return nothing; lists for export, invoicing and web screens;
 * and a few updates. Many members return a raw ArrayList, so callers cast the elements. Dates are
 * java.sql.Date, except in isCustomerActive. Every member may throw ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.garment.MobileDevice;

import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.callback.CallbackObject;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTONumber2;
import obvatia.dto.ra.CustomerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Collection;

/**
 * Data access of Customer objects, implemented by PDCustomer.
 */
public interface IPDCustomer extends IPersistenceDelegate<Customer> {

	public boolean existsCommonCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList, not a boolean as existsCommonCustomer and
	 * existsNonActiveSDLPerCustomer do.
	 */
	public ArrayList existsCustomersForMasterAccount(long customerID) throws ServerArchipelException;

	public boolean existsNonActiveSDLPerCustomer(long customerID) throws ServerArchipelException;

	public void export_AxaptaDK(Customer customer, Contact contact) throws ServerArchipelException;

	/**
	 * All five arguments after deliveryDate are long, in the order businessUnitID, min, max,
	 * plantID, so a misplaced argument still compiles.
	 */
	public ArrayList<Customer> getAllActiveCustomersProcessedByBU(Date deliveryDate, long businessUnitID, long minCustomerNumber, long maxCustomerNumber, long plantID)
			throws ServerArchipelException;

	/**
	 * Unlike the previous method, plantID comes before businessUnitID here. The depot range is
	 * given as Strings and the route range as ints.
	 */
	public ArrayList<Customer> getAllActiveCustomersProcessedByBUHavingDVAndNotHavingRSID(Date deliveryDate, long plantID, long businessUnitID, String minDepotCode, String maxDepotCode, int minRouteNumber, int maxRouteNumber)
			throws ServerArchipelException;

	/**
	 * Takes a Language object rather than a language ID.
	 */
	public ArrayList getAllCustomersForPosExport(Date currentDate, Language language) throws ServerArchipelException;

	public ArrayList<Customer> getAllCustomersWithWebPlannedData(long webUserID) throws ServerArchipelException;

	/**
	 * Takes the same arguments as loadDeliveryDays but returns a raw ArrayList instead of
	 * ArrayList<DeliveryDay>.
	 */
	public ArrayList getAllDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException;

	/**
	 * Two booleans follow each other, directInvoice then sendEmail, and call sites must keep that
	 * order.
	 */
	public ArrayList<Customer> getAllPayByCustomers(long plantID, int documentType, boolean directInvoice, boolean sendEmail)
			throws ServerArchipelException;

	public long getBillToCustomerID(long debtorID) throws ServerArchipelException;

	public long getBulkDeliveryDepartment(long custID) throws ServerArchipelException;

	public DTONumber2 getChargeRepairsAndRepairsCOG(long custId) throws ServerArchipelException;

	public long getCustomerContainerOwner(long customerID) throws ServerArchipelException;

	public Currency getCustomerCurrency(long customerID) throws ServerArchipelException;

	public BusinessUnit getCustomerDefalutBU(long customerID) throws ServerArchipelException;

	public Customer getCustomerDetailsForUniqueItem(long customerID, boolean withDefaultBU) throws ServerArchipelException;

	public Customer getCustomerForDeliveryPoint(long deliveryPointID) throws ServerArchipelException;

	public Customer getCustomerForDistributionPoint(long distributionPoint_id) throws ServerArchipelException;

	public int getCustomerGarmentInsurance(long customerID) throws ServerArchipelException;

	public Customer getCustomerInfoByNumber(long customerNumber) throws ServerArchipelException;

	public Customer getCustomerMinimalInfo(long customerID) throws ServerArchipelException;

	public Customer getCustomerMinimalInfoForPDA(long customerID) throws ServerArchipelException;

	public long getCustomerNumberById(long customerID) throws ServerArchipelException;

	public long getCustomerPlantID(long custID) throws ServerArchipelException;

	public Customer getCustomerRelatedInfo(long customerID) throws ServerArchipelException;

	public int getCustomerRelatedValue(long customerID) throws ServerArchipelException;

	public ArrayList getCustomersForExportToIndaut(long plantID) throws ServerArchipelException;

	/**
	 * Returns List rather than ArrayList, so callers should not rely on ArrayList-only methods.
	 */
	public List<Customer> getCustomersForMoveClientOnWeb(long excludedCustomerId, long webUserId)
			throws ServerArchipelException;

	/**
	 * Selection is driven by a SelectionCriteria, and the result is a raw ArrayList.
	 */
	public ArrayList getCustomersForNewSortSession(SelectionCriteria sc) throws ServerArchipelException;

	public ArrayList getCustomersForProductConversion(long customerID, int customerSelection)
			throws ServerArchipelException;

	public ArrayList getCustomersForRoutePlanningExport(boolean isMer) throws ServerArchipelException;

	/**
	 * Ten-argument overload keyed by a clusterID. Six booleans follow one another, and arg6, arg7,
	 * arg9 and arg10 are named only by position, so the compiler cannot catch a swap among them.
	 */
	public ArrayList getCustomersToInvoice(long clusterID, boolean allCustomers, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyGenerateCorectionInv, boolean arg6, boolean arg7, boolean corectionsOnly, boolean arg9, boolean arg10)
			throws ServerArchipelException;

	/**
	 * Thirteen-argument overload keyed by invoiceFrequencyID and a customer-number range. Its
	 * first eight parameter types match the eight-argument overload declared further down.
	 */
	public ArrayList getCustomersToInvoice(long invoiceFrequencyID, long minCustomerNo, long maxCustomerNo, boolean allCustomers, boolean excludeCustomersInCluster, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyGenerateCorectionInv, boolean arg9, boolean arg10, boolean corectionsOnly, boolean arg12, boolean arg13)
			throws ServerArchipelException;

	public ArrayList getCustomersWithSpecialScanInfo(long batchID, long clientID, int presortNumber)
			throws ServerArchipelException;

	public String getExtraname1ByCustomerId(long customerID) throws ServerArchipelException;

	public long getLastDistibutionOfLastDepartment(long customerID) throws ServerArchipelException;

	public long getNoCustomersUsingGarmentDispenser() throws ServerArchipelException;

	public int getScansOnDeliveryNoteForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Takes a whole Customer rather than an ID and returns an int.
	 */
	public int getSendInvoiceTo(Customer customer) throws ServerArchipelException;

	public boolean getUseProdSizeSurchargePricing(long customerID) throws ServerArchipelException;

	public int getVariableServicesForCustomer(long customerID) throws ServerArchipelException;

	/**
	 * Takes the same customerID and typeOfMerchandise as getAllDeliveryDays, with a departmentID
	 * between them.
	 */
	public ArrayList getVisitDaysOfCustomer(long customerID, long departmentID, int typeOfMerchandise)
			throws ServerArchipelException;

	/**
	 * Receives its input as a raw ArrayList together with the caller's ScheduledProcessLogFile,
	 * ABSResourceBundle and PlantProcess, and returns a boolean.
	 */
	public boolean importPaymentConditionsFromFromAxapta(ArrayList updateInfo, ScheduledProcessLogFile logFailed, ABSResourceBundle res, PlantProcess plantprocess)
			throws ServerArchipelException;

	public boolean isCustDebtor(long customerLinkID) throws ServerArchipelException;

	public boolean isCustomerAcceptAllProducts(long customerID) throws ServerArchipelException;

	/**
	 * This is the only member taking a java.util.Date. A java.sql.Date, as used elsewhere in this
	 * interface, is a subclass and can be passed as well.
	 */
	public boolean isCustomerActive(long custID, java.util.Date date) throws ServerArchipelException;

	public boolean isCustomerChargeWashFirstIssue(long customerID) throws ServerArchipelException;

	public boolean isCustomerDefaultOrProcessedBusinessUnit(long custID, long currentBusinessUnitID)
			throws ServerArchipelException;

	public boolean isCustomerProcessedByBusinessUnit(long customerID, long businessunit_id) throws ServerArchipelException;

	public boolean isCustomerReturnCleanPerPLPC(long plpcID) throws ServerArchipelException;

	public boolean isCustomerSuppressPrintDelNote(long customerID) throws ServerArchipelException;

	public boolean isCustomerSuppressPrintDelNoteBatch(long customerID) throws ServerArchipelException;

	public Customer loadCustInfoForEbizWeb(long customerID) throws ServerArchipelException;

	/** @return the customer of the customer link (the bill-to customer of a credit card transaction), or null */
	public Customer loadCustInfoForCCT(long customerLinkID) throws ServerArchipelException;

	/**
	 * Like the other load methods that take a Customer, it returns nothing, so the caller gets no
	 * new Customer back and keeps using the one it passed.
	 */
	public void loadCustomerInfoForInvoice(Customer customer) throws ServerArchipelException;

	public void loadCustomerInfoForPackingNote(Customer customer) throws ServerArchipelException;

	public void loadCustomerShortInfo(Customer customer) throws ServerArchipelException;

	/**
	 * Returns ArrayList<DeliveryDay>, the same type storeDeliveryDays accepts for the same
	 * customerID and typeOfMerchandise pair.
	 */
	public ArrayList<DeliveryDay> loadDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException;

	public void loadDetailForWeb(Customer c) throws ServerArchipelException;

	public void loadInfoLink(CustomerLink relatedCustomerLink) throws ServerArchipelException;

	public void storeDeliveryDays(long customerID, int typeOfMerchandise, ArrayList<DeliveryDay> days) throws ServerArchipelException;

	public void updateCustomerForPosExport(long custID) throws ServerArchipelException;

	public void updateUsesBundles(long customerID, boolean isStandardPackAmountUpdated) throws ServerArchipelException;

	public int getCustomerSortingPriority(long customerID) throws ServerArchipelException;

	public Date getLastInvoiceDate(long customerID) throws ServerArchipelException;

	public boolean isExportDeliveryNotesToCSV(long customerID) throws ServerArchipelException;

	public boolean isWearerGarmentBudget(long customerID) throws ServerArchipelException;

	/**
	 * Eight-argument form with the same leading parameters as the thirteen-argument overload,
	 * minus its five trailing booleans.
	 */
	public ArrayList getCustomersToInvoice(long invoiceFrequencyID, long minCustomerNo, long maxCustomerNo, boolean allCustomers, boolean excludeCustomersInCluster, ArrayList allowedCustomerRentPeriods, BusinessUnit invoiceBU, boolean onlyGenerateCorectionInv)
			throws ServerArchipelException;

	public Address getVisitAddress(long customerID) throws ServerArchipelException;

	public boolean isCustomerInscanBasedForecast(long customerID) throws ServerArchipelException;

	public void loadCustReturnGarmentAndLinen(Customer customer) throws ServerArchipelException;

	public void loadCustomerResidentialSettings(Customer customer) throws ServerArchipelException;

	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Overload of the two-argument form that adds onlyDebtors, alsoNotExisting and a list of
	 * allowed garment-insurance values as Integer.
	 */
	public ArrayList getCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, boolean onlyDebtors, boolean alsoNotExisting,
			ArrayList<Integer> allowedGarmentInsurances) throws ServerArchipelException;

	/** @return the customers of the criteria, a businessunit_id condition read as the customers the business unit serves or invoices */
	public ArrayList<Customer> getCustomerDetails(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Declared without public, but interface methods are implicitly public, so it is as visible as
	 * the rest. The Collection<?> result needs casts.
	 */
	Collection<?> getCustomerListForGeneratePNAtInscan() throws ServerArchipelException;

	/**
	 * The customers of the stops of the route controls (their IDs separated by commas) that are
	 * active on the route date, for the route assistant's handheld.
	 */
	public List<CustomerDTO> getAllCustomersForRa(String routeControlIDs, MobileDevice mobileDevice, Date minRouteDate)
			throws ServerArchipelException;

	/** Points the customers' consignment contact person at the person that replaces it. */
	public void updateCustomerForReplacedPerson(long contactPersonID, long replaceContactPersonID) throws ServerArchipelException;
}
