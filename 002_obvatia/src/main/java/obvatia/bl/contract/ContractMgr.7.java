package obvatia.bl.contract;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.PriceListCodeChangedException;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerCustomerAdditional;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAmendment;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.ContractTablePDHelper;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.FileEncodingWriter;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ContractMgr extends GenericManager implements IContractMgr {
	
  private transient IPDStandardDelivery pdStandardDelivery;
  private transient IPDProductListPerCustomer pdProductListPerCustomer;
  private transient IPDDeliveryScheme pdDeliveryScheme;
  private transient IPDGeneralPriceList pdGeneralPriceList;
  private transient IPDPriceListPerCustomer pdPriceListPerCustomer;
  private transient IPDWorkOrderLine pdWorkOrderLine;
  private transient IPDStop pdStop;
  private transient IPDContractAmendment pdContractAmendment;
  private transient IPDContractCustomer pdCustomerContracts;
  private transient IPDContract pdContract;
  private transient IPDAddress pdAddress;
  private transient IPDContractPriceList pdContractPriceList;
  private transient IPDContractPurchaseOrder pdContractPurchaseOrder;
  
  
	public StandardDelivery getDeliveryStandard(long distrPoint_ID, byte sequence)
		throws ServerArchipelException {
		return pdStandardDelivery.getDeliveryStandard(distrPoint_ID,
														sequence);
	}
	
	public ArrayList loadAllContractCustomers(long customerID, boolean onlyShowActive)
	throws ServerArchipelException{
		return pdCustomerContracts.loadAll(customerID, onlyShowActive);
	}
	
	public ArrayList loadAllAvailableContracts(SelectionCriteria sc, int select, 
			String containsValue, long custID, long linkedToCustID)
	throws ServerArchipelException{
		return pdCustomerContracts.loadAllAvailableContracts(sc, select, containsValue, custID, 
				linkedToCustID);
	}
	
	@AbsTransactional(doCommit=true)
	public void storeAllContractCustomer(long customerID, ArrayList contracts) 
								throws ServerArchipelException{
		pdCustomerContracts.storeContractCustomer(customerID, contracts);
	}
	
	@AbsTransactional(doCommit=true)
	public void putEndDateOnCustPriceLists(ContractCustomer contractCust, boolean putEndDate)
														throws ServerArchipelException{
		pdCustomerContracts.putEndDateOnCustPriceLists(contractCust, putEndDate);
	}
	
	public ArrayList getAllContractsForSearchField(CallbackObject pl, 
			SelectionCriteria sc) throws ServerArchipelException {
		return pdContract.getCollectionForSearchField(pl, sc);
	}
	
	public ArrayList getAllContractsForSearchFieldTable(CallbackObject pl, 
			SelectionCriteria sc) throws ServerArchipelException {
		ContractTablePDHelper pdContractTableHelper = Main.getBean(ContractTablePDHelper.class);
		return pdContractTableHelper.dynamicGetCollectionForSearchField(pl, sc);
	}

	public PersistentObject getContract(long id) 
	throws ServerArchipelException {
		Contract contract = new Contract();
		contract.setID(id);
		pdContract.load(contract);
		return contract;
	}
	
	public ArrayList getAllGeneralPriceListsForCombo_MA(SelectionCriteria sc) 
	throws ServerArchipelException {
		return pdGeneralPriceList.getCollectionForCombo_MAManagement(sc);
	}
	
	public ArrayList getAllContractPriceLists(long generalPriceListID)
	throws ServerArchipelException{
		return pdContractPriceList.getAllContractPriceLists(generalPriceListID);
	}
	
	public boolean isProductDefinedInCustomerContract(long productID, long customerID)
	throws ServerArchipelException{
		return pdContractPriceList.isProductDefinedInCustomerContract(productID, customerID);
	}
	
	public boolean isProductDefinedInPriceListPerCustomer(long customerID, 
			long productID, long sizeDefinitionID, long finishingMethodID)
	throws ServerArchipelException{
		return pdPriceListPerCustomer.isProductDefinedInPriceListPerCustomer(
				customerID, productID, sizeDefinitionID, finishingMethodID);
	}
	
	public ArrayList getContractPriceLists(SelectionCriteria sc, long contractID)
	throws ServerArchipelException {
		return contractService.getContractPriceLists(sc, contractID);
	}
	
	public PersistentObject getContractAndBothPricelists(long contractCustID, long contractID)
	throws ServerArchipelException {
		Contract contract = new Contract();
		ContractCustomer contractC = null;
		
		// A positive contractCustID wins over contractID. The contract id is then taken from the
		// loaded ContractCustomer. If that load fails, the error is handled and null is returned
		// instead of a contract.
		if (contractCustID > 0) {
			//the passed contractID will be ignored in this case
			contractC = new ContractCustomer();
			contractC.setID(contractCustID);
			try {
				pdCustomerContracts.loadInfo(contractC);
				contractID = contractC.getContractID();
			}
			catch (Exception e) {
				ExceptionHandlerServer.handle(e);
				return null;
			}
		}
		contract.setID(contractID);
		pdContract.loadInfo(contract);
		// Info and details are loaded before the price lists, amendments and purchase orders.
		// Those later lookups use contract.getID(), and the address check relies on what these
		// loads have filled in.
		pdContract.loadDetails(contract); 
		
		SelectionCriteria sc = new SelectionCriteria();
		contract.setContractGeneralPricelist(
			pdGeneralPriceList.loadBothPricelists(sc, contract.getID()));
		if (contract.getAddress() != null)
			pdAddress.load(contract.getAddress());
		pdContract.loadEmployeeData(contract);

		sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", 
			1, Long.valueOf(contract.getID()), 9);
		contract.setContractAmendments(pdContractAmendment.getCollection(sc));

		// This code condition is built, but it is replaced below before any query uses it.
		sc = new SelectionCriteria();
		sc.addCondition("code", 
			1, contract.getCode(), 9);

		if (contractC != null) {
			contract.setCustomerContractCache(contractC);
		}
		
		sc = new SelectionCriteria();
		sc.addCondition("CONTRACT_ID", 
			1, Long.valueOf(contract.getID()), 9);
		contract.setContractPurchaseOrderList(pdContractPurchaseOrder.getCollection(sc));
		
		return contract;
	}

	public ContractCustomer getActiveCustomerContract(long customerID, long lDate) 
	throws ServerArchipelException {
		// The long date is turned into a SQL date before the lookup, as in the other long-date
		// methods here.
		Date dDate = ABSUtil.fromLongToDate(lDate);
		return pdCustomerContracts.getActiveContractCustomer(customerID, dDate);
	}
	
	
	@AbsTransactional(doCommit=true)
	public void updateContractAndBothPricelists(Contract contract) 
	throws ServerArchipelException {
		contractService.updateContractAndBothPricelists(contract);
	}
	
	/**
	 * This outer method only supports a transaction. The work runs through self(this) so the proxy
	 * applies REQUIRES_NEW and commits the add on its own. A call on plain "this" would skip the
	 * proxy and its transaction settings.
	 */
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS) 
	public void addContractAndBothPricelists(Contract contract) 
	throws ServerArchipelException {
		String message = self(this).addContractAndBothPricelistsProcess(contract);
		// A non-empty message means the add was committed but a price-list code had to be changed.
		// That is reported to the caller as PriceListCodeChangedException after the commit. The
		// message must not be null, since equals is called on it.
		if(!message.equals("")){
			throw new PriceListCodeChangedException(message);
		}
	}
	@AbsTransactional(propagation=AbsPropagation.REQUIRES_NEW, doCommit=true) 
	public String addContractAndBothPricelistsProcess(Contract contract) 
	throws ServerArchipelException {
		return contractService.addContractAndBothPricelists(contract);
	}

	
	public PersistentObject getContractAmendment(long id)
	throws ServerArchipelException {
		ContractAmendment obj = new ContractAmendment(id);
		pdContractAmendment.load(obj);
		return obj;
	}
	
	@AbsTransactional(doCommit=true)
	public void updateContractAmendment(ContractAmendment obj) 
	throws ServerArchipelException {
		pdContractAmendment.store(obj);
	}
	
	@AbsTransactional(doCommit=true)
	public long addContractAmendment(ContractAmendment obj) 
	throws ServerArchipelException {
		return pdContractAmendment.create(obj);
	}
	
	@AbsTransactional(doCommit=true)
	public void deleteContractAmendment(long id)
	throws ServerArchipelException {
		pdContractAmendment.remove(id);
	}
	
	
	public ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, 
		long contractID) throws ServerArchipelException {
		return pdGeneralPriceList.getAllGeneralPriceListsForContractPriceListCombo(
			priceType, contractID);
	}
	
	public String getMaxNumericCodeForType(int priceType)
	throws ServerArchipelException {
		return pdGeneralPriceList.getMaxNumericCodeForType(priceType);
	}
	
	@AbsTransactional(doCommit=true)
	public void inactivateContractPriceList(ContractPriceList cpl, 
			boolean putEndDateOnCustomerPriceList)
	throws ServerArchipelException {
		
		pdGeneralPriceList.inactivateContractPriceList(cpl.getID(), cpl.getContract().getID(),
			cpl.getGeneralPriceList().getID(), cpl.getEndDate(), putEndDateOnCustomerPriceList);
		
	}
	@AbsTransactional(doCommit=true)
	public long connectGeneralPriceList(
		ContractPriceList cpl, long gplID)
	throws ServerArchipelException {
		GeneralPriceList gpl = new GeneralPriceList(gplID);
		pdGeneralPriceList.loadInfo(gpl);
		// Connecting a general price list to a contract forces its usage to 0. The store is
		// skipped when the usage is already 0.
		if (gpl.getUsage() != 0) {
			gpl.setUsage(0);
			pdGeneralPriceList.store(gpl);
		}
		return pdContractPriceList.create(cpl);
	}
	
	@AbsTransactional(doCommit=true)
	public void updateGeneralAndContractPriceList(PersistentObject obj)
	throws ServerArchipelException {
		GeneralPriceList gpl = (GeneralPriceList)obj;
		ContractPriceList cpl = gpl.getContractPriceList();
		pdGeneralPriceList.store(gpl);
		if (cpl != null) {
			cpl.setGeneralPriceList(gpl);
			// The stored start date is read into a separate object before cpl is saved. After the
			// store, the old date could no longer be compared with the new one.
			ContractPriceList oldCpl = new ContractPriceList(cpl.getID());
			pdContractPriceList.loadContractPriceList(oldCpl, false);
			pdContractPriceList.store(cpl);
			// Customer price lists are realigned only when the start date really changed. An
			// unchanged date skips that update.
			if (ABSUtil.compareSQLDates(oldCpl.getStartDate(), 
					cpl.getStartDate()) != 0) {
				pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(
					gpl.getID(), cpl.getStartDate());
			}
		}
	}
	
	@AbsTransactional(doCommit=true)
	public long addGeneralAndContractPriceList(PersistentObject obj)
	throws ServerArchipelException {
		int currentSaveNr = 0;
		boolean saved = false;
		long id = 0;

		boolean hasMasterAccountManagementModule = false;
		try {
			hasMasterAccountManagementModule = AppServer.getInstance().
					hasModule("MASTERACCOUNTMANAGEMENT");
		}
		catch (Exception ue) {ExceptionHandlerServer.handle(ue);}
		// with this module, a code clash is retried with a fresh numeric code
		int saveMaxNR = hasMasterAccountManagementModule ? 10 : 1; 
				
		GeneralPriceList gpl = (GeneralPriceList)obj;
		
		// Each pass retries the whole create. Only a unique-constraint clash is retried; any other
		// exception rolls back and leaves the loop. Without the module saveMaxNR is 1, so the
		// first clash ends the loop with no retry.
		while (saved == false) {
			try {
				id = pdGeneralPriceList.create(gpl);
				gpl.setID(id);
				createSpecialSizePrices(gpl);
				saved = true;
			}
			catch (UniqueConstrainedException ex) {
				currentSaveNr++;
				// The rollback has to come before the code is changed, so that a half-written
				// price list from the failed pass is not kept. The code is then reset from
				// getMaxNumericCodeForType and the create is tried again.
				Transaction.rollback();
				// With saveMaxNR at 10, up to nine fresh codes are tried after the first clash.
				// The tenth clash is handled as an error and the loop ends unsaved.
				if (currentSaveNr != saveMaxNR) {
					gpl.setCode(getMaxNumericCodeForType(gpl.getPriceType()));
				}
				else {
					ExceptionHandlerServer.handle(ex);
					break;
				}
			}
			catch (Exception e) {
				Transaction.rollback();
				ExceptionHandlerServer.handle(e);
				break;
			}
		}
		// When nothing was saved, the contract price list is not created and the id is returned as
		// it stands. That is 0 if no create ever returned, and otherwise the id of a rolled-back
		// attempt.
		if (saved == false) return id;
		gpl.setID(id);
		// The contract price list is created only after the general price list has a committed id,
		// because it is linked to gpl through setGeneralPriceList.
		ContractPriceList cpl = gpl.getContractPriceList();
		if (cpl != null) {
			cpl.setGeneralPriceList(gpl);
			pdContractPriceList.create(cpl);
			pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(
					gpl.getID(), cpl.getStartDate());
		}
		return gpl.getID();
	}

	
	public boolean matchDeliveryScheme(DeliveryScheme dScheme1, DeliveryScheme dScheme2)
		throws ServerArchipelException{
		return pdDeliveryScheme.matchDeliveryScheme(dScheme1, dScheme2);
	}
	
	public ArrayList getStatusFromStopsForDateField(long distributionPointID, 
												long customerIDOfDistribPoint, int year,
												long processingBusinessUnitID)
			throws ServerArchipelException{
		return pdStop.getStatusFromStopsForDateField(distributionPointID, 
						customerIDOfDistribPoint, year, processingBusinessUnitID);
	}

	public ArrayList getStatusFromStopsForDateField(long distributionPointID, 
												long customerIDOfDistribPoint, int year, 
												boolean checkStopsWihtoutDistributionPoint, 
												long processingBusinessUnitID)
		throws ServerArchipelException{
		return pdStop.getStatusFromStopsForDateField(distributionPointID, 
								customerIDOfDistribPoint, year, 
								checkStopsWihtoutDistributionPoint, processingBusinessUnitID);
	}
	
	public boolean getStopForCustomerForDate(long customerID, long drivingDate, boolean checkRouteStop)
	throws ServerArchipelException {
		Stop stopOnDate = pdStop.getStopForCustomerForDate(customerID, 
			ABSUtil.fromLongToDate(drivingDate), checkRouteStop);
		// Only whether a stop exists on that date is returned. The Stop object itself is dropped.
		if (stopOnDate != null) {
			return true;
		}
		return false;
	}
	
	public ArrayList getPriceListsPerContractCustomer(SelectionCriteria sc) 
	throws ServerArchipelException {
		return pdPriceListPerCustomer.getPriceListsPerContractCustomer(sc);
	}
	
	public void copyProductListPerCustomer(CallbackObject pl, long fromCustomerID, 
		long fromProductGroupID, boolean allProductGroups, boolean allProducts, 
		String fromProductCode, String toProductCode, boolean nonGarments, boolean garments, 
		boolean sales, boolean emblems, boolean residential, long minCustomerNo, long maxCustomerNo, 
		boolean onlyChain, long chainID, boolean onlyMarketSegment, 
		long marketSegmentID, boolean onlyBU, long businessUnitID, int createOrCopy, 
		boolean customerSpecificPrices, boolean canCommit)
	throws ServerArchipelException {
		
		String LOG_DIRECTORY_CONNECTTMP = "Processes";
		FileWriter logProcessing = null;
		ABSResourceBundle resCopyPLPC = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
		ProxyCallbackProgressListener proxyPL = null;
		
		// Without a callback object, the copy runs with no progress reporting. The log file is
		// still written in that case.
		if (pl != null) {
			proxyPL = new ProxyCallbackProgressListener(pl);
		}
		try {
			if (proxyPL != null) {
				proxyPL.startProcess();
			}
			logProcessing = new FileEncodingWriter(ContractService.createLogFile("CopyProductListPerCustomer", LOG_DIRECTORY_CONNECTTMP));
			
			contractService.showMessage(proxyPL, logProcessing, resCopyPLPC.getString("titleCopyProductListPerCustomer"));

			contractService.showMessage(proxyPL, logProcessing, 
				resCopyPLPC.getString("msgDateTime") + ": " + new Timestamp(System.currentTimeMillis()));
			
			contractService.showMessage(proxyPL, logProcessing, 
				resCopyPLPC.getString("msgSystemuser") + ": " + getSession().getSysUserProfile().getName());
			
			Main.getBean(ProductListPerCustomerAdditional.class).copyProductListPerCustomer(proxyPL, logProcessing, fromCustomerID, 
				fromProductGroupID, allProductGroups, allProducts, 
				fromProductCode, toProductCode, nonGarments, garments,
				sales, emblems, residential, minCustomerNo, maxCustomerNo, 
				onlyChain, chainID, onlyMarketSegment, 
				marketSegmentID, onlyBU, businessUnitID, 
				createOrCopy, customerSpecificPrices, canCommit);
			
		} catch (Exception e) {
			if (proxyPL != null) {
				String errStr = "Error: ";
				// For a ServerArchipelException, only the first line of the original message is
				// shown in the progress dialog. If reading that line fails, "Error: " stays as the
				// text, so the dialog shows "Error: Error: ".
				if(e instanceof ServerArchipelException) {
					try {
						errStr = (new BufferedReader(new StringReader(
								((ServerArchipelException)e).getOriginalMessage()))).readLine();
					}
					catch (IOException e1) { }
				}
				else {
					errStr = e.getMessage();
				}
				proxyPL.setErrorMessage("Error: " + errStr);
			}
			
			ExceptionHandlerServer.handleWithLogOnly(e, "Copy ProductListPerCustomer");
		} finally {
			
			// Closing the log has its own catch, so a failed close is only logged. The progress
			// process is then still ended below.
			try {
				if (logProcessing != null) 
					logProcessing.close();
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle()
						.getString("Error_closing_log"));
			}
			if (proxyPL != null) {
				proxyPL.endProcess(this.getSession());
			}
		}
		
	}
	
	@AbsTransactional(doCommit=true)
	public long createReportParamsForCustomerPrices(CallbackObject progressBar, 
		long forDateLongValue, long minCustomerNumber, long maxCustomerNumber, long buID) 
		throws ServerArchipelException{
		// endProcess runs in finally, so the progress dialog is closed even when creating the
		// report parameters throws. The exception still reaches the caller.
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progressBar);
		try{
			Date forDate = ABSUtil.fromLongToDate(forDateLongValue);
			proxyPL.startProcess();
			long reportParamID = pdProductListPerCustomer.createReportParamsForCustomerPrices(
				proxyPL, forDate, minCustomerNumber, maxCustomerNumber, buID);
			return reportParamID;
		}finally {
			if (proxyPL != null) {
				proxyPL.endProcess(this.getSession());
			}
		}
	}
	
	public boolean existsWOsForPurchaseOrderHeaders(ArrayList purchaseOrderHeaders)
	throws ServerArchipelException{
		return pdWorkOrderLine.existsWOsForPurchaseOrderHeaders(purchaseOrderHeaders);
	}

	public boolean hasCustomerDefinedAnyContract(long customerID)
	throws ServerArchipelException {
		return pdCustomerContracts.hasCustomerDefinedAnyContract(customerID);
	}
	
	public boolean getAllActivePriceLists(Customer customer, int priceType, long date, boolean price) 
	throws ServerArchipelException {
		ArrayList ar = 
			Main.getBean(PricesPDHelper.class).getAllActivePriceLists(customer, priceType, ABSUtil.fromLongToDate(date), price);
		// The result is true only for a non-null, non-empty list of active price lists.
		return ar != null && ar.size() > 0;
	}
	
	public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer plpc, long date) 
	throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findCustomerChangesPerWeekFrequency(
			plpc, ABSUtil.fromLongToDate(date));
	}
	
	public CustomerRentPrice findCustomerChangesPerWeekFrequencyBySizeBillingGroup(ProductListPerCustomer plpc, long date) 
	throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findCustomerChangesPerWeekFrequencyBySizeBillingGroup(
			plpc, ABSUtil.fromLongToDate(date));
	}
	
	//findBestFitPriceForGivenNoOfChanges == null use settings
	public GenericRentPrice findPricePerPLPCAndFrequency(ProductListPerCustomer plpc, 
		long date, int changesPerWeek, Boolean findBestFitPriceForGivenNoOfChanges) 
	throws ServerArchipelException {
		
		GenericRentPrice gPrice = null;

		boolean useSysSettingSetPricePerChange = false;
		try {
			useSysSettingSetPricePerChange = AppServer.getBooleanSettingValue("SETPRICEPERCHANGE");
		}
		catch (Exception e) {
			useSysSettingSetPricePerChange = false;
		}
		// An explicit argument overrides the setting. When the argument is null, best fit is the
		// opposite of SETPRICEPERCHANGE. If that setting cannot be read, it counts as false, so
		// best fit becomes true.
		boolean findBestFitPriceForGivenNoOfChangesPerWeek = 
			findBestFitPriceForGivenNoOfChanges == null ? 
					!useSysSettingSetPricePerChange : findBestFitPriceForGivenNoOfChanges.booleanValue();
				
		// plpc must have its customer, product, size definition and finishing method set, because
		// each of their ids is read here.
		gPrice = Main.getBean(PricesPDHelper.class).findChangesPerWeekPrice(
			plpc.getRentType(false), changesPerWeek, plpc.getCustomer().getID(), 
			plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), 
			plpc.getFinishingMethod().getID(), ABSUtil.fromLongToDate(date), 
			findBestFitPriceForGivenNoOfChangesPerWeek, useSysSettingSetPricePerChange);
		return gPrice;
	}
}
