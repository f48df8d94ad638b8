/*
 * Serves the web portal's server-side calls: login and password handling, customer and department
 * lookups, reporting, garment, invoice and allocation queries. Most methods pass their arguments
 * to a single persistence object, often after converting long date values into java.sql.Date with
 * ABSUtil.fromLongToDate. Writing methods carry AbsTransactional with doCommit. The login and
 * reset-password flows call sibling methods through self(this), so each step runs under its own
 * transaction annotation. The failed-login count lives in the WEBUSER.FAILEDLOGINS column. Login
 * reads it, and both increaseFailedLogins and getWEBUserByLoginInfo write it.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.DescriptionObject;
import obvatia.bl.scan.ScanService;
import obvatia.bl.customer.CustomerService;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerInvoiceAppendix;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.bl.customer.TargetUsagePerBudgetUnitDTO;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.customer.WebUserResetPassword;
import obvatia.bl.delivery.AllocationProcessor;
import obvatia.bl.delivery.AllocationStatus;
import obvatia.bl.delivery.AllocationTransaction;
import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemModification;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDWebPortalEvent;
import obvatia.dal.applicationaccess.IPDWebUserDialog;
import obvatia.dal.billing.IPDCustomerInvoiceAppendix;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDWEBUser;
import obvatia.dal.customer.IPDWebUserResetPassword;
import obvatia.dal.delivery.IPDAllocationStatus;
import obvatia.dal.delivery.IPDAllocationTransaction;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDStockCountSchedule;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.ors.IPDOrderedUsedORPack;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.scan.DTOUniqueItemScanForWeb;
import obvatia.dto.scan.WebUniqueItemNonPool;
import obvatia.exceptions.ABSSecurityException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSEncryption;
import obvatia.util.ABSEncryptionFactory;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * This class is used by the thin client.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class WebPortalMgr extends GenericManager implements IWebPortalMgr {
	/**
	 * Business services and persistence objects that the methods below delegate to. The
	 * persistence fields are transient, so Java serialization skips them; they are not part of any
	 * serialized state of this manager.
	 */
	private CustomerService customerService;
	private ScanService scanService;
	private transient IPDWebPortalEvent pdWebPortalEvent;
	private transient IPDWEBUser pdWEBUser;
	private transient IPDWebUserDialog pdWebUserDialog;
	private transient IPDCustomer pdCustomer;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDPlant pdPlant;
	private transient IPDLanguage pdLanguage;
	private transient IPDStockCountSchedule pdStockCountSchedule;
	private transient IPDDepartment pdDepartment;
	private transient IPDInvoiceHeader pdInvoiceHeader;
	private transient IPDCustomerInvoiceAppendix pdCustomerInvoiceAppendix;
	private transient IPDProduct pdProduct;
	private transient IPDProductGroup pdProductGroup;
	private transient IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private transient IPDUniqueItem pdUniqueItem;
	private transient IPDReasonCode pdReasonCode;
	private transient IPDPackingNote pdPackingNote;
	private transient IPDConsignmentNote pdConsignmentNote;
	private transient IPDAllocationStatus pdAllocationStatus;
	private transient IPDAllocationTransaction pdAllocationTransaction;
	private transient IPDOrderedUsedORPack pdOrderedUsedORPack;
	private transient IPDUniqueItemFlag pdUniqueItemFlag;
	private transient IPDImage pdImage;
	private transient IPDRepairType pdRepairType;
	private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
	private transient IPDWebUserResetPassword pdWebUserResetPassword;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	

	/**
	 * Stores the event and returns the id that the persistence layer assigned to it.
	 */
	@AbsTransactional(doCommit = true)
	public long createWebPortalEvent(WebPortalEvent webPortalEvent) throws ServerArchipelException{
		return pdWebPortalEvent.create(webPortalEvent);
	}
	
	@AbsTransactional(doCommit = true)
	public void checkForConvertedPassword(String userName, String convertedPassword) throws ServerArchipelException{
		pdWEBUser.checkForConvertedPassword(userName, convertedPassword);
	}
	
	public WEBUser getWEBUserForABSWEBTEST() throws ServerArchipelException{
		return pdWEBUser.getWEBUserForABSWEBTEST();
	}
	
	/**
	 * REQUIRES_NEW gives the increment its own committed transaction, separate from the caller's.
	 * The new value is the failed-login count held in the passed object plus one, not a fresh read
	 * of the column. If the object is stale, a concurrent attempt can write the same value again.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public void increaseFailedLogins(WEBUser webUser) throws ServerArchipelException{
		pdWEBUser.updateColumn(
				"WEBUSER",
				"FAILEDLOGINS",
				webUser.getID(),
				Integer.valueOf(webUser.getFailedLogins() + 1));
	}
	
	/**
	 * Returns the user only when the password verifies; every refusal is an
	 * ExhaustedResultSetException whose message tells the case apart. A maxRetries of zero or less
	 * turns off both the lockout and the captcha message. Worked case with maxRetries 3: stored
	 * count 2 and a wrong password leads to increaseFailedLogins writing 3, and since 2+1>=3 the
	 * caller gets FAILEDLOGINNEEDSCAPTCHA. The next attempt reads 3>=3 and, without a solved
	 * captcha, gets MAXRETRIESREACHED before the password is checked.
	 */
	@AbsTransactional(doCommit = true)
	public WEBUser getWEBUserByLoginInfo(
			String userName,
			String password, 
			int maxRetries,
			boolean solvedCaptcha)
					throws ServerArchipelException{
		WEBUser webUser = pdWEBUser.getWEBUserByLoginName(userName);
		if (webUser == null ){
			// An unknown login name gets the same empty-message exception as a wrong password.
			throw new ExhaustedResultSetException("");
		}
		// A solved captcha lets the user past the lockout. The password is still checked below,
		// and a failure still raises the counter.
		if (webUser.getFailedLogins() >= maxRetries && !solvedCaptcha && maxRetries > 0){
			throw new ExhaustedResultSetException("MAXRETRIESREACHED");
		}
		
		ABSEncryption absEncryption = null;
		// If no encryption object can be made for the user's stored scheme, the exception is only
		// handled here. absEncryption stays null, so the attempt falls into the failure branch and
		// counts as a failed login.
		try{
			absEncryption = new ABSEncryptionFactory().getABSEncryption(webUser.getPasswordEncryption());
		} catch(Exception ex) {
			ExceptionHandler.handle(ex);
		}
		if (absEncryption!=null &&
				absEncryption.verify(
						password,
						webUser.getEncryptedPassword(),
						webUser.getID())){
			// the webuser is valid, now reset the # login failures to 0
			if (webUser.getFailedLogins()>0){
				// The column is written only when it holds a non-zero value, which saves an update
				// on the common clean login.
				pdWEBUser.updateColumn(
						"WEBUSER",
						"FAILEDLOGINS",
						webUser.getID(),
						Integer.valueOf(0));
			}
			// The reload runs after the counter reset, so the returned object is loaded after that
			// write.
			pdWEBUser.load(webUser);
			// for these encryption types the password is saved again
			if ("PBEMD5DES".equals(webUser.getPasswordEncryption()) || "PBKDF2SHA256".equals(webUser.getPasswordEncryption()) ){
				// After a successful verify, the plain password is stored again through
				// updatePassword for the two named schemes. Other schemes keep their stored hash
				// unchanged.
				pdWEBUser.updatePassword(webUser.getID(), password);
			}
			return(webUser);
		} else {	// uservalidation failed
			// The call goes through self(this) rather than directly, so the REQUIRES_NEW setting
			// on increaseFailedLogins can apply. The exception thrown next does not take the
			// increment with it.
			self(this).increaseFailedLogins(webUser);
			// webUser still holds the pre-increment count, so the +1 here mirrors the value just
			// written.
			if (webUser.getFailedLogins() + 1 >= maxRetries &&
					maxRetries > 0){
				throw new ExhaustedResultSetException(
						"FAILEDLOGINNEEDSCAPTCHA");
			}
			throw new ExhaustedResultSetException("");
		}
	}
	
	public ArrayList<WebMenuGroup> getWebMenuDialogs(long webUserID) throws ServerArchipelException{
		return pdWebUserDialog.getWebMenuDialogs(webUserID);
	}
	/**
	 * return all web dialogs
	 * @return List<WebMenuGroup>
	 * @throws ServerArchipelException
	 */
	public List<WebMenuGroup> getAllWebDialogsForDevelopemnt() throws ServerArchipelException{
		return pdWebUserDialog.getAllWebDialogsForDevelopemnt();
	}
	
	public ArrayList<Customer> getAllCustomersForWEBPortalUser(
			long webUserID, boolean fromWebPortal)
			throws ServerArchipelException{
		return pdWEBUser.getAllCustomersForWEBPortalUser(webUserID, fromWebPortal);
	}
	
	@AbsTransactional(doCommit = true)
	public void webUserLoggedIn(long webUserId) 
			throws ServerArchipelException{
		pdWEBUser.updateWebUserForLogInLogOff(
				webUserId, true);
	}

	/**
	 * Builds the customer in dependency order: the customer first, then its default business unit,
	 * then that unit's plant, then the language. Each later load reads an object reached through
	 * the one before it. Residential settings are loaded only when the customer has them.
	 */
	public Customer loadCustomerForWebLogin(long customerId) throws ServerArchipelException{
		Customer customer = new Customer(customerId);
		pdCustomer.load(customer);
		pdBusinessUnit.load(customer.getDefaultBU());
		pdPlant.load(customer.getDefaultBU().getPlant());
		pdLanguage.load(customer.getLanguage());
		if(customer.getCustomerResidentialSettings() != null){
			pdCustomerResidentialSettings.load(customer.getCustomerResidentialSettings());
		}
		boolean showCountOrder = pdStockCountSchedule.existsStockCountScheduleForCustomer(customerId);
		// A customer without internet options gets a fresh options object with the three portal
		// features switched off. This means the line after it never dereferences null.
		if (customer.getCustomerInternetOptions() == null){
			customer.setCustomerInternetOptions(new CustomerInternetOptions());
			customer.getCustomerInternetOptions().setGarmentsWebPortal(false);
			customer.getCustomerInternetOptions().setStockCountWebPortal(false);
			customer.getCustomerInternetOptions().setOrderSalesItems(false);
		}
		// Whatever the stored options say, the count-order flag is always replaced by whether a
		// stock count schedule exists for the customer.
		customer.getCustomerInternetOptions().setCountOrderFunction(
				showCountOrder);
		return customer;
	}

	public ArrayList<Day> getAllCountDaysForCustomer(long customerID) throws ServerArchipelException{
		return pdStockCountSchedule.getAllCountDaysForCustomer(customerID);
	}
	
	/**
	 * we get the costcenter - department hierarchy or, if not-available,
	 * the departments that have a Customer ID defined against.
	 */
	public ArrayList<Department> getAllDepartmentsPerWEBCustomer(long webUserID, long customerID) 
			throws ServerArchipelException{
		// Departments tied to the web user take precedence. The customer's own departments are
		// used only when that lookup returns null or an empty list, so a user with one linked
		// department sees just that one.
		ArrayList<Department> departments = pdWEBUser.getAllDepartmentsForWEBUserAndCustomer(
				webUserID,
				customerID); 
		if (departments == null || departments.size() == 0){
			departments = pdDepartment.getInfoCollection(customerID, true);
		}
		return departments;
	}
	
	public ArrayList<CustomerInvoiceAppendix> loadAllCustomerInvoiceAppendixes(long customerID) 
			throws ServerArchipelException{
		return pdCustomerInvoiceAppendix.loadAll(customerID);
	}
	
	public ArrayList<Customer>getAllCustomersWithWebPlannedData(
			long webUserID)
			throws ServerArchipelException{
		return pdCustomer.getAllCustomersWithWebPlannedData(webUserID);
	}
	
	public ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID )
		throws ServerArchipelException{
		return pdProduct.getAllProductsForWebReport(customerIDs, languageID );
	}

	public ArrayList<ProductListPerDistributionPoint> getPLPDForReportWebPlannedData(
			long webuserId,
			ArrayList<Long> customerIds,
			long fromDate,
			long toDate,
			ArrayList<Long> costCenterIds,
			ArrayList<Long> departmentIds,
			ArrayList<Long> distributionPointIds,
			ArrayList<Long> productGroupIds,
			ArrayList<Long> productIds,
			ArrayList<Long> activityIds)
					throws ServerArchipelException{
		// The from and to values arrive as longs and are converted to SQL dates before the query.
		// All the id lists are passed through as given.
		return pdProductListPerDistributionPoint.getPLPDForReportWebPlannedData(
				webuserId,
				customerIds,
				ABSUtil.fromLongToDate(fromDate), 
				ABSUtil.fromLongToDate(toDate),
				costCenterIds,
				departmentIds,
				distributionPointIds,
				productGroupIds,
				productIds,
				activityIds);
	}
	
	public List<WebUniqueItemNonPool> getNonPoolGarmentsPerCustomerForNewWeb(
			long customerID,
			long languageID,
			SelectionCriteria sc,
			boolean webUserProductDescriptionOnly) 
					throws ServerArchipelException{
		return pdUniqueItem.getNonPoolGarmentsPerCustomerForNewWeb(
				customerID, languageID, sc, webUserProductDescriptionOnly);
	}
	
	public int countNonPoolGarmentsPerCustomerForNewWeb(
			long customerID,
			long languageID,
			SelectionCriteria sc,
			boolean webUserProductDescriptionOnly) 
					throws ServerArchipelException{
		return pdUniqueItem.countNonPoolGarmentsPerCustomerForNewWeb(
				customerID, languageID, sc, webUserProductDescriptionOnly);
	}
	
	public ArrayList<Product> getGarmentsForWeb(long customerID, long languageID)
			throws ServerArchipelException{
		return pdProduct.getGarmentsForWeb(customerID, languageID);
	}

    public ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID)
			throws ServerArchipelException{
		return pdProduct.getResidentialItemsForWeb(customerID, languageID);
	}

	public ArrayList<Product> getAllProductsFromDeliveryHistory(
			ArrayList<Long> customerIDs, long languageID)
			throws ServerArchipelException{
		return pdProduct.getAllProductsFromDeliveryHistory(customerIDs, languageID);
	}

	public ArrayList<ProductGroup> getAllProductGroupsForWeb(
			ArrayList<Long> customerIds, 
			long webUserLanguageId, 
			long plantLanguageId) 
					throws ServerArchipelException{
		return pdProductGroup.getCollectionForWeb(
				customerIds, webUserLanguageId, plantLanguageId);
	}

	public ArrayList<ReasonCode> getAllReasonCodesForWEB(
			long languageID,
			boolean sales,
			boolean replacement)
			throws ServerArchipelException{
		return pdReasonCode.getGarmReasonCodesForWEB(
				languageID,
				sales,
				replacement);
	}
	
	public ArrayList<PackingNote>getPackingNotesForWeb(SelectionCriteria sc, long  customerID)
			throws ServerArchipelException{
		return pdPackingNote.getPackingNotesForWeb(sc, customerID);
	}
	
	public ArrayList<ConsignmentNote>getConsignmentNotesForWeb(SelectionCriteria sc, long  customerID)
			throws ServerArchipelException{
		return pdConsignmentNote.getConsignmentNotesForWeb(sc, customerID);
	}
	
	public ArrayList<ProductListPerDistributionPoint> getAllProductSequencesForWeb(
			long distributionPointId, long webUserLanguageId) 
					throws ServerArchipelException{
		return pdProductListPerDistributionPoint.getAllProductSequencesForWeb(distributionPointId, webUserLanguageId);
	}

	@AbsTransactional(doCommit = true)
	public void processReallocateWeb(
			ArrayList<AllocationTransaction> qtysToAllocate,
			long stockCountScheduleID,
			long date,
			long distributionPointID,
			long fromDistributionPointID,
			long webUser,
			long customerID,
			ArrayList<DistributionPoint> distribPoints) throws ServerArchipelException {
		// The allocation processor is fetched from the bean container on every call, not held in a
		// field. The work runs inside this method's committing transaction.
		AllocationProcessor allocationProcessor = Main.getBean(AllocationProcessor.class);
		Date sqlDate = ABSUtil.fromLongToDate(date);
		allocationProcessor.processReallocateWeb(
				qtysToAllocate,
				stockCountScheduleID,
				sqlDate,
				distributionPointID,
				fromDistributionPointID,
				webUser, 
				customerID);
	}
	
	/**
	 * Loads the invoice header only to learn its customer. The result is every appendix for that
	 * customer, not only the ones linked to this invoice.
	 */
	public ArrayList<CustomerInvoiceAppendix> loadAllDelToCustomerInvoiceAppendixes(long invoiceHeaderID)
			throws ServerArchipelException {
		InvoiceHeader ih = new InvoiceHeader(invoiceHeaderID);
		pdInvoiceHeader.load(ih);
		return pdCustomerInvoiceAppendix.loadAll(ih.getCustomer().getID());
	}
	
	public AllocationStatus getAllocationStatusForConsumptionPoint(
			long date,
			long replenishmentScheduleID, 
			long consumptionPointID)
			throws ServerArchipelException {
		AllocationStatus as = null;
		long asID = pdAllocationStatus.getAllocationStatusForConsumptionPoint(
				ABSUtil.fromLongToDate(date),  
				replenishmentScheduleID,  
				consumptionPointID);
		// The persistence call reports a missing status as an id below zero. In that case no
		// object is built and the method returns null, so callers must handle null.
		if (asID > -1) {
			as = new AllocationStatus(asID);
			pdAllocationStatus.load(as);
		}
		return as;
	}

	public ArrayList<InvoiceHeader> getEUInvoicesForWEB(
			long custID, long ldate, boolean isCustomerOwnDebtor)
			throws ServerArchipelException {
		Date date = ABSUtil.fromLongToDate(ldate);
		try {
			// A ServerArchipelException is logged and rethrown. Any other exception is logged and
			// turned into a null result, so a null return signals a swallowed failure and not an
			// empty list.
			return pdInvoiceHeader.getEUInvoicesForWeb(date, custID, isCustomerOwnDebtor);
		} catch(Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			if (ex instanceof ServerArchipelException) throw (ServerArchipelException) ex;
			return null;
		}
	}
	
	public ArrayList<InvoiceHeader> getChildrenForConsolidatedInvoicesForWeb(long parentInvoiceID) throws ServerArchipelException{
		ArrayList<InvoiceHeader> data = null;
		try{
			// Follows the same error rule as getEUInvoicesForWEB: ServerArchipelException is
			// rethrown, and any other exception is logged and yields null.
			data = pdInvoiceHeader.getChildrenForConsolidatedInvoicesForWeb(parentInvoiceID);
		} catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			if (ex instanceof ServerArchipelException) throw (ServerArchipelException) ex;
			data = null;
		}
		return data;
	}
	

	public ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(
			long allocationDate, 
			long toDistribPointID, 
			long productID, 
			long sizeID, 
			long fmID)
			throws ServerArchipelException {
		return pdAllocationTransaction.getAllocationTransactionsForDateProductSizeFM(
				ABSUtil.fromLongToDate(allocationDate), 
				toDistribPointID, 
				productID, 
				sizeID, 
				fmID);
	}

	public ArrayList<OrderedUsedORPack> getAllOrderedUsedORPackForORScanWebDialog(
				SelectionCriteria sc, Language language)
				throws ServerArchipelException {
		return pdOrderedUsedORPack.getCollectionForWeb(sc, language);
	}
	
	public boolean existsCommonCustomer(long customerId) 
			throws ServerArchipelException{
		return pdCustomer.existsCommonCustomer(customerId);
	}
	
	public List<TargetUsagePerBudgetUnitDTO> 
		getTargetUsagePerBudgetUnit(
			long startDateL,
			long validAtDateL,
			long departmentID,
			long budgetUnitID,
			long webUserLanguageId,
			long plantLanguageId,
			long productID,
			long sizeDefID,
			long finishingMethodID)
					throws ServerArchipelException {
		// Convenience overload that passes -1 for both the web user and the customer arguments of
		// the full version.
		return getTargetUsagePerBudgetUnit(
				startDateL,
				validAtDateL,
				departmentID,
				budgetUnitID,
				webUserLanguageId,
				plantLanguageId,
				productID,
				sizeDefID,
				finishingMethodID,
				-1,
				-1);
	}
	
	public List<TargetUsagePerBudgetUnitDTO> 
		getTargetUsagePerBudgetUnit(
			long startDateL,
			long validAtDateL,
			long departmentID,
			long budgetUnitID,
			long webUserLanguageId,
			long plantLanguageId,
			long productID,
			long sizeDefID,
			long finishingMethodID,
			long webUser,
			long customer)
					throws ServerArchipelException {
		// Both dates are converted before the service call. The service's null result is kept as
		// null, and an empty list becomes an empty DTO list.
		Date startDate = ABSUtil.fromLongToDate(startDateL);
		Date validAtDate = ABSUtil.fromLongToDate(validAtDateL);
		List<TargetUsagePerBudgetUnitDTO> dtoList = null;
		List<TargetUsagePerBudgetUnit> list =
					customerService.getTargetUsagePerBudgetUnit(
							startDate,
							validAtDate,
							departmentID,
							budgetUnitID,
							webUserLanguageId,
							plantLanguageId,
							productID,
							sizeDefID,
							finishingMethodID,
							webUser,
							customer);			
		//We convert the List<TargetUsagePerBudgetUnit> to List<TargetUsagePerBudgetUnitDTO>
		if (list!=null) {
			dtoList = new ArrayList<TargetUsagePerBudgetUnitDTO>();
			for (TargetUsagePerBudgetUnit tubu : list) {
				dtoList.add(TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnitDTO(tubu));
			}		
		}
		return dtoList;		
	}	
	
	@AbsTransactional(doCommit = true)
	public void updateTargetUsagesPerBudgetUnit(List<TargetUsagePerBudgetUnitDTO> dtolist)
			throws ServerArchipelException {
		// A null list writes nothing. Otherwise every DTO is converted and the whole list is
		// handed to the customer service in one call, inside this committing transaction.
		if(dtolist!=null){
			List<TargetUsagePerBudgetUnit> list = new ArrayList<TargetUsagePerBudgetUnit>();
			for (TargetUsagePerBudgetUnitDTO dto : dtolist) {
				list.add(TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnit(dto));
			}		
			customerService.updateTargetUsagesPerBudgetUnit(list);
		}
	}
	
	public List<WEBUser> getWebUsersThatUseItemDispense(long plantID)
			throws ServerArchipelException {
		return pdWEBUser.getWebUsersThatUseItemDispense(plantID);
	}
	
	public List<DistributionPoint> getAllDistributionPointsForWebUser(
			List<Long> listOfDepartmentsIDs,
			List<Long> listOfCustomerIDsWithAllDepartments)
					throws ServerArchipelException {
		return pdWEBUser.getAllDistributionPointsForWebUser(
				listOfDepartmentsIDs,
				listOfCustomerIDsWithAllDepartments);
	}
	
	public UniqueItemNonPool getNonPoolGarmentForWebPortal(
			long customerID,
			long uiID,
			long languageID)
					throws ServerArchipelException {
		UniqueItemNonPool uinp = null;
		// The returned item is used without a null check.
		uinp = pdUniqueItem.getNonPoolGarmentForWEB(uiID, languageID);
		// Access is refused with ABSSecurityException only when the item belongs to another
		// customer and the EXTENDEDWEARERSEARCH setting is 0. Any other setting value lets the
		// item be read across customers.
		if (uinp.getCustomer().getID() != customerID &&
				AppServer.getIntSettingValue("EXTENDEDWEARERSEARCH") == 0) {
			throw new ABSSecurityException();
		} else {
			// Repair information, repair types and the free-text repair remark are filled in only
			// when the product has an image. Items whose product has no image come back without
			// them.
			if (uinp.getProduct().getImage() != null) {
				pdImage.load(uinp.getProduct().getImage());
				scanService.loadRepairPointerInfoIntoUniqueItem(uinp);
				uinp.setAllRepairTypes(pdRepairType.getCollectionForRepairPointer(-1));
				uinp.setRemarkForRepairPointer(pdUniqueItemFlag.getFreeTextRepairFlag(uiID));
			}
			// The modifications are loaded unconditionally and then trimmed in place.
			uinp.setAllUniqueItemModifications(pdUniqueItem.loadAllModifications(uiID));
			//Exclude the modifications not marked as use in web applications
			if (uinp.getAllUniqueItemModifications() != null
					&& uinp.getAllUniqueItemModifications().size() != 0) {
				Iterator<UniqueItemModification> it =
					uinp.getAllUniqueItemModifications().iterator();
				// The iterator's remove is used so that entries can be dropped while the loop
				// walks the same list. Removing through the list itself would break the iteration.
				while (it.hasNext()) {
					Modification mod = it.next();
					if (mod.isUseInWebApplication()) {
						// The description falls back from the requested language to the session's
						// current language. The modification is then left with at most that one
						// description, and its language is set to null. If neither language has a
						// description, the description list ends up empty.
						DescriptionObject dObj =
							mod.getDescription(new Language(languageID));
						if (dObj == null) {
							dObj = mod.getDescription(getSession().getCurrentLanguage());
						}
						mod.setAllDescriptions(new ArrayList<DescriptionObject>());
						if (dObj != null) {
							dObj.setLanguage(null);
							mod.addDescription(dObj);
						}
					} else {
						it.remove();
					}
				}
			}
			// Modification groups are read by product id, whatever the item's own modifications
			// are.
			uinp.getProduct().setAllModificationGroups(
					pdProduct.loadAllModificationGroups(
							uinp.getProduct().getID()));
			// SHOWFABRIC enables the display of colour and fabric,
			// SHOWPRODUCTREMARK enables the display of the product remark
			int showFabric = AppServer.getIntSettingValue("SHOWFABRIC");
			int showProdRemark = AppServer.getIntSettingValue("SHOWPRODUCTREMARK");
			// The product's fabric information is queried only when at least one of the two
			// settings equals 1. Any other value, such as 2, counts as off.
			if(showFabric == 1 || showProdRemark == 1){
				Product p = pdProduct.getProductFabricInfo(uinp.getProduct().getID(), languageID);
				if(showFabric == 1){
					// set fabric and color descriptions on the product
					DescriptionObject obj = p.getFabric().getDescription(new Language(languageID));
					String desc = obj != null ? obj.getDescription() : "";
					uinp.getProduct().setFabric(new Fabric());
					uinp.getProduct().getFabric().addDescription(new DescriptionObject('X', null, desc));
					obj = p.getColor().getDescription(new Language(languageID));
					desc = obj != null ? obj.getDescription() : "";
					uinp.getProduct().setColor(new Color());
					uinp.getProduct().getColor().addDescription(new DescriptionObject('X', null, desc));
				}
				if(showProdRemark == 1){
					// The remark is copied from the fabric-info product onto the item's product.
					uinp.getProduct().setRemarkForWeb(p.getRemarkForWeb());
				}
			}
		}
		return uinp;
	}
	
	public List<UniqueItemFlag> getAllUniqueItemFlagsForWebPortal(
			long uniqueItemId,
			long languageId) 
					throws ServerArchipelException {
		return pdUniqueItemFlag.loadAllForWEB(uniqueItemId, languageId);
	}
	
	/**
	 * Reuses the list query with its third argument true. The count is read from the first element
	 * when it is an Integer; a null, empty or other-typed result gives 0.
	 */
	public int countUniqueGarmentsForWeb(SelectionCriteria sc, List filters)
		throws ServerArchipelException {
		List ret = null;
		ret = pdUniqueResidentialItem.getUniqueGarmentsForWeb(sc,
				filters,
				true);
		return (ret != null
				&& ret.size() > 0
				&& ret.get(0) instanceof Integer
				)?((Integer)ret.get(0)).intValue():0;
	}
	
	public List<DTOUniqueItemScanForWeb> getScanHistoryForWeb(
			long uniqueitemId,
			long webUserLanguageId,
			long plantLanguageId,
			long minDateAsLong,
			long maxDateAsLong)
					throws ServerArchipelException{
		// Both bounds are converted from longs to SQL dates before the query.
		Date	minDate = ABSUtil.fromLongToDate(minDateAsLong),
				maxDate = ABSUtil.fromLongToDate(maxDateAsLong);
		List<DTOUniqueItemScanForWeb> ret = null;
		return pdUniqueItem.getScanHistoryForWeb(uniqueitemId, webUserLanguageId, plantLanguageId, minDate, maxDate);
	}
	
	/**
	 * Same query as countUniqueGarmentsForWeb, but with false, so the rows themselves come back.
	 */
	public List<DTOUniqueResidentialItemWeb> getUniqueGarmentsForWeb(SelectionCriteria sc, List filters)
		throws ServerArchipelException {
		return pdUniqueResidentialItem.getUniqueGarmentsForWeb(sc,
				filters,
				false);
	}
	/*
	 * This method will get move wearer res items and info.	
	 */
    public Customer loadCustomerForMoveWearer(long customerID) throws ServerArchipelException{
    	// loadInfo runs before loadDetailForWeb on the same object, so the detail load starts from
    	// an object that already has its basic data.
    	Customer c = new Customer(customerID);
    	pdCustomer.loadInfo(c);
    	pdCustomer.loadDetailForWeb(c);
		return c;
	}
	
    /**
     * SUPPORTS gives this method no transaction of its own. The two writing steps are reached
     * through self(this), so each runs under its own committing annotation. The value returned is
     * 1 when no user matches or the e-mail differs; otherwise it is whatever
     * sendEmailForResetPassword returns.
     */
    @AbsTransactional(propagation=AbsPropagation.SUPPORTS)
    public int generateResetPasswordMail(String webUserName,
    		String emailAddress,
    		String resetPasswordUrl,
    		String token)
    				throws ServerArchipelException{ 
    	int 	ret = -7;
    	WEBUser wu = self(this).getWEBUserByLoginNameForForgotPassword(webUserName);
    	// The stored address is trimmed and compared without regard to case. The supplied address
    	// is not trimmed, so surrounding spaces in the input cause a mismatch and a result of 1.
    	if(wu != null && wu.getEmailAddress() != null && emailAddress != null && 
    			wu.getEmailAddress().trim().equalsIgnoreCase(emailAddress)){ 		
    		ret = 2;
		   	// The token row is written and committed before the mail is sent. A failed send still
		   	// leaves the new token stored.
		   	self(this).deleteAndCreateWebUserResetPassword(wu, token);
		   	ret = self(this).sendEmailForResetPassword(emailAddress, resetPasswordUrl, wu, token);
    	}else{
    		ret = 1;
    	}
    	// The forgot-password event is recorded only when sending returned 0. wu is non-null on
    	// this path because 0 can come only from the matching branch.
    	if(ret == 0){
    		self(this).createWebPortalEventForForgotPassword(wu);
    	}
		return ret;
    }
    
    public WEBUser getWEBUserByLoginNameForForgotPassword(
    		String webUserName) 
    				throws ServerArchipelException{
    	return pdWEBUser.getWEBUserByLoginName(webUserName);
    }
    
    @AbsTransactional(doCommit = true)
    public long deleteAndCreateWebUserResetPassword(WEBUser wu, String generatedToken)
    		throws ServerArchipelException{
    	// Any existing reset entry for the user is removed before the new one is created. The
    	// fresh token takes the place of an earlier one for the same user.
    	pdWebUserResetPassword.removeSilently(wu.getID());
    	WebUserResetPassword w = new WebUserResetPassword(wu.getID());
    	w.setToken(generatedToken);
    	long id = pdWebUserResetPassword.create(w);
    	return id;
    }
    
    public int sendEmailForResetPassword(String emailAddress, String resetPasswordUrl, WEBUser wu, String generatedToken)
    		throws ServerArchipelException{
    	// Only the address, the URL and the user are passed to the mail service.
    	return (customerService.sendEmail(emailAddress, resetPasswordUrl, wu));
    }
    
    @AbsTransactional(doCommit = true)
	public void createWebPortalEventForForgotPassword(WEBUser webUser)
			throws ServerArchipelException{
		WebPortalEvent wpe = new WebPortalEvent();
		// The event is typed as saving data, dated now, and tied to the user and the user's plant.
		// Session number 0 and the null customer, details and dialog mark it as an event outside a
		// portal session. The id that genericCreate returns is written back onto the event object.
		wpe.setWebEventType(WebEventType.SAVE_DATA);
		wpe.setEventDate(new Date(System.currentTimeMillis()));
		wpe.setWebUser(webUser);
		wpe.setPlant(webUser.getPlant());
		wpe.setSessionNumber(0L);
		wpe.setCustomer(null);
		wpe.setDetails(null);
		wpe.setWebMenuDialog(null);
		wpe.setID(genericCreate(wpe));
    }
	
	/**
	 * Returns 0 on success. It returns 1 when a non-empty old password does not match the stored
	 * one. Any other non-zero value is passed through from validatePassword, and the password is
	 * then left unchanged.
	 */
	@AbsTransactional(doCommit = true)
	public int changeWebUserPassword(long webUserID, String oldPassword, String newPassword, boolean isWearer)
			throws ServerArchipelException {
		int ret = -7;
		WEBUser wu = new WEBUser(webUserID);
		pdWEBUser.loadInfo(wu);
		
		// first we get the systemsettings values
		int settingPasswordComplexity = -1;
		try {
			settingPasswordComplexity = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "PASSWORDCOMPLEXITY");
		} catch(Exception e) {
			// some error getting SystemSetting, we write to the log
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SystemSetting PASSWORDCOMPLEXITY");
		}
		int settingMinPasswordLength = -1;
		try {
			settingMinPasswordLength = AppServer.getInstance().getIntSettingValue(wu.getPlant(), "MINPASSWLENGTH");
		} catch(Exception e) {
			// some error getting SystemSetting, we write to the log
			ExceptionHandlerServer.handleWithLogOnly(e, "Error getting SystemSetting MINPASSWLENGTH");
		}
		ret = wu.validatePassword(oldPassword, newPassword, settingPasswordComplexity, settingMinPasswordLength, wu.getLoginName(), isWearer);
		if(ret == 0){
			// -8 is a marker that means "validation passed, old-password check not yet failed". It
			// is replaced by 1 on a mismatch or by 0 after the change.
			ret = -8;
			// An empty old password skips the comparison with the stored password, so the change
			// depends only on validatePassword.
			if(!"".equals(oldPassword)){
				if(!pdWEBUser.checkOldPassword(webUserID, oldPassword)){
					ret = 1;
				}
			}
			if(ret == -8){
				pdWEBUser.changePassword(webUserID, newPassword);
				ret = 0;
			}
		}
		if(ret == 0){
			// Any pending reset-password entry is removed only after a successful change, inside
			// the same committing transaction.
			pdWebUserResetPassword.removeSilently(webUserID);
		}
		return ret;
	}
}
