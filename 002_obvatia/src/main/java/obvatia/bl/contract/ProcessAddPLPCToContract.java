/*
 * Copies a set of per-customer product list entries into one contract. For each entry it creates a
 * contract product and then its billing, additional billing, order delivery and miscellaneous
 * records, plus budget protection and image care records when those modules are present.
 * initialize stores the callback, contract, options and ids that every later step reads, so it
 * must run before doProcess. doProcess starts a progress listener and calls processEachPLPC once
 * per id; a failed entry is logged and skipped, while a cancellation ends the whole run. When
 * price lists are copied, each current price is either added to the contract's matching general
 * price list or placed in a new one.
 */
package obvatia.bl.contract;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.PLPCBudgetProtection;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractProductAddBilling;
import obvatia.dal.contract.IPDContractProductBgProtection;
import obvatia.dal.contract.IPDContractProductBilling;
import obvatia.dal.contract.IPDContractProductImageCare;
import obvatia.dal.contract.IPDContractProductMiscellaneous;
import obvatia.dal.contract.IPDContractProductOrderDelivery;
import obvatia.dal.contract.IPDContractProductPLPC;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDPLPCBudgetProtection;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means the container hands out a new instance on each lookup, which matters
 * because initialize keeps the per-run contract, options and id list in instance fields.
 */
@Service
@Scope("prototype")
public class ProcessAddPLPCToContract implements MethodObject
{
	/**
	 * Data-access objects for contract products and per-customer list entries. processEachPLPC
	 * loads each entry through pdProductListPerCustomer, and createAndInsertToDBContractProduct
	 * inserts the new row through pdContractProduct.
	 */
	IPDContractProduct pdContractProduct;
	IPDProductListPerCustomer pdProductListPerCustomer;
	IPDContractProductPLPC pdContractProductPLPC;
	
	private ContractService contractService;
	
	/**
	 * Used to create new general price lists, to activate an existing inactive one, and to run
	 * actionsAfterStorePO once new price lines are set.
	 */
	private IPDGeneralPriceList pdGeneralPriceList;
	
	/**
	 * Looks up a contract's general price list by price type and creates the contract price list
	 * rows that link a general price list to the contract.
	 */
	private IPDContractPriceList pdContractPriceList;
	
	/**
	 * Each of these detail data-access objects is used by exactly one createAndInsertToDB method.
	 * That method first loads the record keyed by the new contract product id and then stores it
	 * back.
	 */
	private IPDContractProductBilling pdContractProductBilling;
	
	private IPDContractProductAddBilling pdContractProductAddBilling;
	
	private IPDContractProductBgProtection pdContractProductBgProtection;
	
	private IPDContractProductOrderDelivery pdContractProductOrderDelivery;
	
	private IPDContractProductMiscellaneous pdContractProductMiscellaneous;
	
	private IPDContractProductImageCare pdContractProductImageCare;
	
	/**
	 * Supplies the budget protection settings of a list entry. A null result makes
	 * createAndInsertToDBContractProductBgProtection skip the record.
	 */
	private IPDPLPCBudgetProtection pdPLPCBudgetProtection;
	
	/**
	 * Target contract for every new contract product and price list. Its code, dates, currency,
	 * description and user group are copied into the records created here.
	 */
	private Contract contract = null;
	/**
	 * Raw progress callback from the caller. doProcess wraps it in a ProxyCallbackProgressListener
	 * before using it.
	 */
	private CallbackObject pl = null;
	/**
	 * When true, each entry also gets price lists copied and one extra progress unit.
	 */
	private boolean cbCopyPriceLists = false;
	/**
	 * Only selects the start message: 0 and 1 each pick a different text, and any other value,
	 * including the -1 default, shows none.
	 */
	private int rbCopyProductSelected = -1;
	/**
	 * Ids of the entries to copy. While it stays null, doProcess returns at once without starting
	 * the progress listener.
	 */
	private ArrayList<Long> plpcIDs = null;
	
	/**
	 * Must be called before doProcess. The id list is stored by reference, so any change the
	 * caller makes to it before doProcess runs is what gets processed.
	 */
	public void initialize(CallbackObject pl,Contract contract, boolean cbCopyPriceLists, 
			int rbCopyProductSelected,ArrayList<Long> selectedPLPCProductIDs){
		this.pl = pl;
		this.contract = contract;
		this.rbCopyProductSelected = rbCopyProductSelected;
		this.plpcIDs = selectedPLPCProductIDs;
		this.cbCopyPriceLists = cbCopyPriceLists;	
	}
	
	/**
	 * Taken from AppServer on every call. It supplies the system user id stamped on new price
	 * lists and is passed to endProcess.
	 */
	public Session getSession() {
		return AppServer.getCurrentSession();
	}
	
	/**
	 * Any exception from the module check is only logged and counted as the module being absent,
	 * so an entry still gets its other records.
	 */
	public boolean hasBudgetProtectionModule(){
		try {
			return AppServer.getInstance().hasModule("BUDGETPROTECTION");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Same pattern as the budget protection check. On failure the image care record is simply not
	 * created.
	 */
	public boolean hasImageCareModule(){
		try {
			return AppServer.getInstance().hasModule("IMAGECARE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
			return false;
		}
	}
	
	/**
	 * Handles every id in order, and each id's records are created inside that id's own
	 * processEachPLPC call.
	 */
	public void doProcess() throws ServerArchipelException{
    	// Returning here, before startProcess, means the listener is never started or ended for a
    	// call made without initialize.
    	if(plpcIDs == null)
    		return;
    	ProxyCallbackProgressListener proxyPL = null;
    	ABSResourceBundle res = ABSResourceBundle.getBundle("ContractCustomerAdd_Res");
		// All progress messages, bar steps and error texts go through this proxy rather than the
		// raw callback.
		proxyPL = new ProxyCallbackProgressListener(pl);
		
		try {
			
			proxyPL.startProcess();
			// Sets the bar to 5 units per entry, plus one for the price list step. For example, 3
			// ids with price copying gives 18 units, and processEachPLPC advances 6 per entry.
			// Budget protection and image care do not move the bar, so they take no units.
			int unitsBar = cbCopyPriceLists ? plpcIDs.size()*6 : plpcIDs.size()*5;
			proxyPL.setNoOfUnitsBar(unitsBar);
			if(rbCopyProductSelected == 0)
				proxyPL.setMessage(res.getString("determineAndCreateContractProductsFromPLPC"));
			else if(rbCopyProductSelected == 1)
				proxyPL.setMessage(res.getString("saveSelectedContractProductsFromPLPC"));
			// With an empty list the process still starts with 0 units and ends in the finally
			// block.
			if(plpcIDs.size() > 0)
				for (Long plpcId : plpcIDs){
					try {
						// Each entry goes through processEachPLPC, whose annotation declares a new
						// transaction with commit. Any exception other than a cancellation is
						// reported to the listener, logged, and the loop continues with the next
						// id.
						self(this).processEachPLPC(proxyPL,res,plpcId);
					} catch (Exception e) {
						// A cancellation is rethrown so that it leaves the loop and reaches the
						// outer handler instead of being treated as one failed entry.
						if (e instanceof ProcessCancelledException)
							throw (ProcessCancelledException) e;
						proxyPL.setErrorMessage(e.getMessage());
						ExceptionHandlerServer.handleWithLogOnly(e, "Error");
					}
				}
			
		} catch (ProcessCancelledException e) 
		{
			// After a cancellation, entries already handled keep their records. The return still
			// runs the finally block, so the listener is ended.
			if (proxyPL != null)
				proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);	
			return;
		}finally 
		{
			// Runs whether the run finished, was cancelled or failed with an unchecked exception,
			// so a started listener is always ended.
			if (proxyPL != null)
				proxyPL.endProcess(getSession());
		}
    	
    }
	
	/**
	 * Creates every contract-side record for one list entry. The contract product must be created
	 * first, because its generated id keys every detail record that follows.
	 */
	@AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
	public void processEachPLPC(ProxyCallbackProgressListener proxyPL, ABSResourceBundle res, Long plpcId) throws ServerArchipelException{
    	// Only the id is set here, and load then fills in the entry's product, size, finishing,
    	// prices and settings, which all later steps read.
    	ProductListPerCustomer plpc = new ProductListPerCustomer(plpcId);
		pdProductListPerCustomer.load(plpc);
		String message = res.getString("plpcInformation");
		MessageFormat mf = new MessageFormat(message);
		// The format receives the product code, size definition code and finishing code as
		// placeholders 0, 1 and 2 of the plpcInformation text.
		proxyPL.setMessage(mf.format(new Object[] {plpc.getProduct().getCode(),plpc.getSizeDefinition().getCode(),plpc.getFinishingCode()}));
		
		//Create Contract Product
		proxyPL.setMessage(res.getString("createContractProduct"));
		// Each creation step below is followed by one incrementBar call, which gives the 5 units
		// per entry counted in doProcess.
		ContractProduct contractProduct = createAndInsertToDBContractProduct(plpc);
		proxyPL.setMessage(res.getString("contractProductCreated"));
		proxyPL.incrementBar();
		
		//Create Contract Product Billing
		proxyPL.setMessage(res.getString("createContractProductBilling"));
		// Every detail step passes the id just returned by the data layer. A failure at any step
		// ends this entry and leaves the rest of its steps undone.
		createAndInsertToDBContractProductBilling(plpc,contractProduct.getID());
		proxyPL.setMessage(res.getString("contractProductBillingCreated"));
		proxyPL.incrementBar();
    	
		//Create Contract Product Add Billing
		proxyPL.setMessage(res.getString("createContractProductAddBilling"));
		createAndInsertToDBContractProductAddBilling(plpc,contractProduct.getID());
		proxyPL.setMessage(res.getString("contractProductAddBillingCreated"));
		proxyPL.incrementBar();
		
		//Create Contract Product Order Delivery
		proxyPL.setMessage(res.getString("createContractProductOrderDelivery"));
		creatAndInsertToDBContractProductOrderDelivery(plpc,contractProduct.getID());
		proxyPL.setMessage(res.getString("contractProductOrderDeliveryCreated"));
		proxyPL.incrementBar();
		
		//Create Contract Product Miscellaneous
		proxyPL.setMessage(res.getString("createContractProductMiscellaneous"));
		createAndInsertToDBContractProductMiscellaneous(plpc,contractProduct.getID());		
		proxyPL.setMessage(res.getString("contractProductMiscellaneousCreated"));
		proxyPL.incrementBar();
    	
		// Create Contract Product Budget Protection
		if(hasBudgetProtectionModule()){
			proxyPL.setMessage(res.getString("createContractProductBgProtection"));
			createAndInsertToDBContractProductBgProtection(plpc,contractProduct.getID());
			proxyPL.setMessage(res.getString("contractProductBgProtectionCreated"));
		}
		
		//Create Contract Product Image Care
		if (hasImageCareModule()) {
			proxyPL.setMessage(res.getString("createContractProductImageCare"));
			createAndInsertToDBContractProductImageCare(plpc,contractProduct.getID());		
			proxyPL.setMessage(res.getString("contractProductImageCareCreated"));
		}
		
		// Price lists are copied only when requested. updateRelease runs on the new contract
		// product after the price lists exist, followed by the sixth progress unit.
		if(cbCopyPriceLists){
			proxyPL.setMessage(res.getString("determineAndCreateCPLFromPLPC"));
			createContractPriceListFromPLPC(plpc);
			pdContractProduct.updateRelease(contractProduct.getID());
			proxyPL.incrementBar();
		}
		
    }
	
	/**
	 * Loads the image care record of the new contract product, sets only the image care value from
	 * the entry, and stores it.
	 */
	public void createAndInsertToDBContractProductImageCare(ProductListPerCustomer plpc,
			long contractProductId) throws ServerArchipelException {
		ContractProductImageCare contractProductImageCare = new ContractProductImageCare(contractProductId);
		pdContractProductImageCare.load(contractProductImageCare);
		contractProductImageCare.setImageCare(plpc.getImageCare());
		pdContractProductImageCare.store(contractProductImageCare);
	}
	
	/**
	 * Returns null and stores nothing when the entry has no budget protection settings. Otherwise
	 * it copies the specific percentage and the four garment flags, then returns the stored
	 * record.
	 */
	public ContractProductBgProtection createAndInsertToDBContractProductBgProtection(
			ProductListPerCustomer plpc,long contractProductId) throws ServerArchipelException {
		// The settings are looked up by the entry id, not the contract product id, because the
		// source record belongs to the list entry.
		PLPCBudgetProtection plpcBudgetProtection =	pdPLPCBudgetProtection.getPLPCBudgetProtection(plpc.getID());
		if(plpcBudgetProtection == null)
			return null;
		ContractProductBgProtection contractProductBgProtection = new ContractProductBgProtection(contractProductId);
		pdContractProductBgProtection.load(contractProductBgProtection);
		contractProductBgProtection.setMmpSpecificPercentage(plpcBudgetProtection.getMmpSpecificPercentage());
		contractProductBgProtection.setGarmentSetup(plpcBudgetProtection.isGarmentSetup());
		contractProductBgProtection.setGarmentMaintenance(plpcBudgetProtection.isGarmentMaintenance());
		contractProductBgProtection.setGarmentLoss(plpcBudgetProtection.isGarmentLoss());
		contractProductBgProtection.setGarmentRepair(plpcBudgetProtection.isGarmentRepair());
		pdContractProductBgProtection.store(contractProductBgProtection);
		return contractProductBgProtection;
	}

	/**
	 * Same load-overwrite-store pattern: codes, EAN and NAN numbers, both sales employees,
	 * commission, purchase order data, gain and loss reasons and competitors, and the remark.
	 * Every one of these fields takes the entry's value, including null.
	 */
	public ContractProductMiscellaneous createAndInsertToDBContractProductMiscellaneous(
			ProductListPerCustomer plpc, long contractProductId) throws ServerArchipelException {
		ContractProductMiscellaneous contractProductMiscellaneous = 
			new ContractProductMiscellaneous(contractProductId);
		pdContractProductMiscellaneous.load(contractProductMiscellaneous);
		contractProductMiscellaneous.setCustomCode(plpc.getCustomCode());
		contractProductMiscellaneous.setCustomDescription(plpc.getCustomDescription());
		contractProductMiscellaneous.setEanNumber(plpc.getEANNumber());
		contractProductMiscellaneous.setNanNumber(plpc.getNANNumber());
		contractProductMiscellaneous.setSalesEmployee(plpc.getSalesPerson());
		contractProductMiscellaneous.setSalesEmployee2(plpc.getSalesEmployee2());
		contractProductMiscellaneous.setCommissionPayable(plpc.isCommissionPayable());
		contractProductMiscellaneous.setContractPurchaseOrder(plpc.getContractPurchaseOrder());
		contractProductMiscellaneous.setContractPurchaseOrderLine(plpc.getContractPurchaseOrderLine());
		contractProductMiscellaneous.setGainReason(plpc.getGainReason());
		contractProductMiscellaneous.setGainCompetitor(plpc.getGainedFrom());
		contractProductMiscellaneous.setLostReason(plpc.getLostReason());
		contractProductMiscellaneous.setLostCompetitor(plpc.getLostTo());
		contractProductMiscellaneous.setRemark(plpc.getRemark());
    	pdContractProductMiscellaneous.store(contractProductMiscellaneous);	
		return contractProductMiscellaneous;
	}

	/**
	 * Copies the entry's exchange, counting, web order, sales, replacement, return-to-stock and
	 * ragged-item settings onto the loaded order delivery record of the new contract product, then
	 * stores it.
	 */
	public ContractProductOrderDelivery creatAndInsertToDBContractProductOrderDelivery(
			ProductListPerCustomer plpc, long contractProductId) throws ServerArchipelException {
		ContractProductOrderDelivery contractProductOrderDelivery = new ContractProductOrderDelivery(
			contractProductId);
		pdContractProductOrderDelivery.load(contractProductOrderDelivery);
		contractProductOrderDelivery.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
		contractProductOrderDelivery.setDeeDeliveryFrequency(plpc.getDeeDeliveryFrequency());
		contractProductOrderDelivery.setStraightEvenExchange(plpc.isStraightEvenExchange());
		contractProductOrderDelivery.setOrderViaWeb(plpc.isOrderViaWeb());
		contractProductOrderDelivery.setSoilCountMethod(plpc.getSoilCountMethod());
		contractProductOrderDelivery.setCleanCount(plpc.isCleanCount());
		contractProductOrderDelivery.setCodeUniquely(plpc.isCodeUniquely());
		contractProductOrderDelivery.setOnsiteInventoryCount(plpc.isOnSiteInventoryCount());
		contractProductOrderDelivery.setAutomaticSales(plpc.isAutomaticSales());
		contractProductOrderDelivery.setCustomerRelated(plpc.isCustomerRelated());
		contractProductOrderDelivery.setAutoReplAfterLifeTime(plpc.isAutoReplAfterLifeTime());
		contractProductOrderDelivery.setAllowReturnToStock(plpc.getAllowReturnToStock());
		contractProductOrderDelivery.setRaggedItemAction(plpc.getRaggedItemAction());
		pdContractProductOrderDelivery.store(contractProductOrderDelivery);
		return contractProductOrderDelivery;
	}

	/**
	 * Copies the season, residual value and replacement charge settings onto the additional
	 * billing record of the new contract product, then stores it.
	 */
	public ContractProductAddBilling createAndInsertToDBContractProductAddBilling(
			ProductListPerCustomer plpc, long contractProductId) throws ServerArchipelException {
		ContractProductAddBilling contractProductAddBilling = 
			new ContractProductAddBilling(contractProductId);
		pdContractProductAddBilling.load(contractProductAddBilling);
		contractProductAddBilling.setSeasonType(plpc.getSeasonType());
		contractProductAddBilling.setSeasonalRent(plpc.getSeasonalRent());
		contractProductAddBilling.setChargeWashInactiveSeason(plpc.isChargeRentInactiveSeason());
		contractProductAddBilling.setResidualValueScheme(plpc.getResidualValueScheme());
		contractProductAddBilling.setSrcMethod(plpc.getSrcMethod());
		contractProductAddBilling.setSrcPercentageSoilCount(plpc.getSrcPercentageSoilCount());
		contractProductAddBilling.setSrcPercentageInventory(plpc.getSrcPercentageInventory());
		contractProductAddBilling.setSrcPercentageBilledQty(plpc.getSrcPercentageBilledQty());
		contractProductAddBilling.setDeliverReplacementQty(plpc.isDeliverReplaceQty());
		contractProductAddBilling.setSrcFrequency(plpc.getSrcFrequency());
		contractProductAddBilling.setSrcChargeRent(plpc.getSrcChargeRent());
		contractProductAddBilling.setShowFOCRentOnInvoice(plpc.isShowFOCRentOnInvoice());
		contractProductAddBilling.setResetRVUponReissue(plpc.getResetRvUponReissue());
		pdContractProductAddBilling.store(contractProductAddBilling);	
		return contractProductAddBilling;
	}

	/**
	 * Copies the billing method, minimums, loss, rent, wash and depreciation settings onto the
	 * billing record of the new contract product, then stores it.
	 */
	public ContractProductBilling createAndInsertToDBContractProductBilling(ProductListPerCustomer plpc,
			long contractProductId) throws ServerArchipelException {
		ContractProductBilling contractProductBilling = new ContractProductBilling(contractProductId);
		pdContractProductBilling.load(contractProductBilling);
		contractProductBilling.setBillingMethod(plpc.getBillingMethod());
		contractProductBilling.setChangesPerWeek(plpc.isChangesPerWeek());
		contractProductBilling.setChargeOverUse(plpc.isChargeOverUse());
		contractProductBilling.setRentPricePerFrequency(plpc.isRentPriceFrequency());
		contractProductBilling.setChargeWashesOnlyForCOG(plpc.getChargeWashesOnlyForCOG());
		contractProductBilling.setInventoryBillingType(plpc.getInventoryBillingType());
		contractProductBilling.setMinimumTurnAround(plpc.getMinimumTurnAround());
		contractProductBilling.setMinimumQuantity(plpc.getMinimumQuantity());
		contractProductBilling.setMinimumFrequency(plpc.getMinFrequency());
		contractProductBilling.setChargeLossForPool(plpc.isChargeLossForPool());
		contractProductBilling.setChargeLossUniquePoolDays(plpc.getChargeLossUniquePoolDays());
		contractProductBilling.setPriceUsage(plpc.getPriceUsage());
		contractProductBilling.setChargeRentNoReturnPoolAfterWks(plpc.getChargeRentNoReturnPoolAfterWeeks());
		contractProductBilling.setChargeRentNotReturned(plpc.getChargeRentNotReturned());
		contractProductBilling.setPercentageAfterDepreciation(plpc.getPercentageAfterDepreciation());
		contractProductBilling.setInvoiceFreqRelatedRentPrice(plpc.isInvoiceFreqRelatedRentPrice());
		contractProductBilling.setInvWashBasedOnSoilCount(plpc.isInvWashBasedOnSoil());
		contractProductBilling.setChargeWashesPack(plpc.getChargeWashesPack());
		contractProductBilling.setReturnStockAllowed(plpc.isReturnStockAllowed());
		pdContractProductBilling.store(contractProductBilling);
		return contractProductBilling;
	}

	/**
	 * Builds the contract product from the entry's product, size definition and finishing method,
	 * and uses the entry's active and inactive dates as start and end.
	 */
	public ContractProduct createAndInsertToDBContractProduct(ProductListPerCustomer plpc) throws ServerArchipelException{
		ContractProduct contractProduct = new ContractProduct();
		contractProduct.setContract(contract);
		contractProduct.setProduct(plpc.getProduct());
		contractProduct.setSizeDefinition(plpc.getSizeDefinition());
		contractProduct.setFinishingMethod(plpc.getFinishingMethod());
		contractProduct.setStartDate(plpc.getDateActive());
		contractProduct.setEndDate(plpc.getDateInactive());
		// The id is the value returned by create and is set on the object, so callers can key the
		// detail records by getID().
		contractProduct.setID(pdContractProduct.create(contractProduct));
		return contractProduct;
	}

	/**
	 * Price types are the integer keys of the current-price table: 1 wash, 2 rent, 3 replacement,
	 * 4 sales. Each type present is sent to its own handler in the order wash, rent, sales,
	 * replacement.
	 */
	public void createContractPriceListFromPLPC(ProductListPerCustomer plpc) throws ServerArchipelException{
		Hashtable<Integer, GenericPrice> allPrices = plpc.getCurrPrices();
		ArrayList<GenericPrice> changesPerWeekPrices = plpc.getAllChangePerWeekCurrentPrices();
		
		// Nothing is created when the entry has neither current prices nor change-per-week prices.
		// If only the price table is null, only the change-per-week rent prices are handled.
		if(allPrices == null && changesPerWeekPrices == null)
			return;
		
		// price types: 1 = wash, 2 = rent, 3 = replacement, 4 = sales
		GenericPrice gpWash = allPrices != null ? allPrices.get(1) : null;
		
		// A missing wash key means no wash price list work for this entry.
		if(gpWash != null){
			createGeneralPriceListAndContractPriceListForWash(plpc,gpWash);
		}
		
		GenericPrice gpRent = allPrices != null ? allPrices.get(2) : null;
		
		// A current rent price takes precedence. Only when there is none is each change-per-week
		// price sent through the rent handler separately, and each call repeats the contract
		// lookup.
		if(gpRent != null){
			createGeneralPriceListAndContractPriceListForRent(plpc,gpRent);
		}else if(changesPerWeekPrices != null){
			// For example, two change-per-week prices mean two full passes of the rent handler,
			// each ending in either an added line or a new price list.
			for (GenericPrice price : changesPerWeekPrices){
				createGeneralPriceListAndContractPriceListForRent(plpc, price);
			}
		}
		
		// Sales and replacement have no change-per-week fallback; a missing key means nothing is
		// done for that type.
		GenericPrice gpSales = allPrices != null ? allPrices.get(4) : null;
		
		if(gpSales != null){
			createGeneralPriceListAndContractPriceListForSales(plpc,gpSales);
		}
		
		GenericPrice gpReplacement = allPrices != null ? allPrices.get(3) : null;
		
		if(gpReplacement != null){
			createGeneralPriceListAndContractPriceListForReplacement(plpc,gpReplacement);
		}
	}
	
	/* Logic for Wash GeneralPriceList 
	 * 1.	If WashGPL does not exist
	 * 1.a 	Create GPL and attach to Contract     
	 */
	public void createGeneralPriceListAndContractPriceListForWash(ProductListPerCustomer plpc, GenericPrice gp) throws ServerArchipelException{
		/*
		1. Get General Price for Contract
		2. If General Price list already exist for same contract.code update it's price lines, else create new GeneralPriceList 
		*/
		
		ContractPriceList contractPriceList = pdContractPriceList.getGeneralPriceListForContract(1, contract,false);
		//From Customer Wash Price
		if(gp instanceof CustomerWashPrice){
			// An existing wash list counts as reusable only when its general price list code
			// equals the contract code. A customer price is first turned into a general wash price
			// and then set as the new line. Any other case, including no list found, creates a new
			// general price list and contract price list.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode()) && contractPriceList.getGeneralPriceList().isActive()){
				GeneralWashPrice grp = transformFromCustomerToGeneralWashPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode()) && !contractPriceList.getGeneralPriceList().isActive()){
				// Reusable but inactive: the line is added first and the list is then activated by
				// its id.
				GeneralWashPrice grp = transformFromCustomerToGeneralWashPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
				//Tranform CustomerWashPrice to GeneralWashPrice
				//Create GeneralPriceList
				contractPriceList = createGeneralPriceListForContractFromPLPCCustomerPrice(plpc, gp, 1);
			}
		}
		
		
		//From General Wash Price
		//If there is no GeneralPriceList, create GeneralPriceList & associate it with the Contract
		//Create ContractPriceList and attach it to Contract	
		if(gp instanceof GeneralWashPrice){
			// A general wash price is added as it is, without conversion. In the fallback, the
			// list the price belongs to is renamed to the contract code and created as a new list.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())  && contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc wash price in contractPriceList
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList,gp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())  && !contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc wash price in contractPriceList & activate it
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList,gp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
				//Create new GeneralPriceList
				createGeneralPriceListForContractFromPLPCGeneralPrice(gp);
			}
		}
	}
	
	
	/* Creates GeneralPriceList + ContractPriceList entries for the current Contract
	 *  from a PLPC customer specific price 
	 */
	public ContractPriceList createGeneralPriceListForContractFromPLPCCustomerPrice(ProductListPerCustomer plpc,
			GenericPrice gp, int priceType) throws ServerArchipelException{
		// The general price list is created before the contract price list because the contract
		// price list refers to it. Both take the given price type.
		GeneralPriceList generalPriceListFromCustomer = createGeneralPriceListFromCustomerSpecificPrice(plpc,contract,gp,priceType);
		ContractPriceList contractPriceList = createContractPriceList(contract,generalPriceListFromCustomer,priceType);
		return contractPriceList;
	}
	

	/**
	 * Builds a general wash price that reuses the customer price's id and general price list, and
	 * takes product, size and finishing from the entry. The cast requires gp to be a
	 * CustomerWashPrice, otherwise a ClassCastException is thrown.
	 */
	public GeneralWashPrice transformFromCustomerToGeneralWashPrice(ProductListPerCustomer plpc, GenericPrice gp){
		GeneralWashPrice gwp = new GeneralWashPrice(gp.getID()); 
		gwp.setGeneralPriceList(gp.getGeneralPriceList());
		gwp.setProduct(plpc.getProduct());
		gwp.setSizeDefinition(plpc.getSizeDefinition());
		gwp.setFinishingMethod(plpc.getFinishingMethod());
		gwp.setPrice(gp.getPrice());
		gwp.setStartDate(gp.getStartDate());
		gwp.setRatificationStartDate(((CustomerWashPrice)gp).getRatificationStartDate());
		gwp.setRatificationUserID(((CustomerWashPrice)gp).getRatificationUserID());
		gwp.setRatificationTimestamp(((CustomerWashPrice)gp).getRatificationTimestamp());
		// Flag 'I' marks the line for insertion when the list's lines are stored.
		gwp.setDbFlag('I');
		return gwp;
	}
	
	/* Logic for Rent GeneralPriceList
	 * 1. Case 1 ChangePerWeek No
	 * 1.a If RentGPL does not exist
	 * 1.a.1 Create RentGPL with default = true
	 * 1.a.2 Create single Contract GPL and attach to Contract, created in 1.a.1
	 * 1.b If RentGPL already exist
	 * 1.b.1 Get general price for contract and add it to contract
	 */
	public void createGeneralPriceListAndContractPriceListForRent(ProductListPerCustomer plpc, GenericPrice gp) throws ServerArchipelException{
		/*
		1. Get last General Price for Contract
		2. If General Price list already exist for same contract.code update last General Price list/s price lines, else create new GeneralPriceList and insert/s the price lines 
		*/
		
		ContractPriceList contractPriceList = pdContractPriceList.getGeneralPriceListForContract(2, contract,false);
		//From Transfigure plpc customer price to GeneralPriceList - Rent
		if(gp instanceof CustomerRentPrice){
			// Same three-way choice as for wash, using price type 2. A customer rent price is
			// converted with transformFromCustomerToGeneralRentPrice before it is added.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && contractPriceList.getGeneralPriceList().isActive()){
				GeneralRentPrice grp = transformFromCustomerToGeneralRentPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && !contractPriceList.getGeneralPriceList().isActive()){
				// Reusable but inactive: the rent line is added, and the list is then activated.
				GeneralRentPrice grp = transformFromCustomerToGeneralRentPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
 				//Create GeneralPriceList for Contract from CustomerSpecificPrice
				//Create ContractPriceList and attach it to Contract
				contractPriceList = createGeneralPriceListForContractFromPLPCCustomerPrice(plpc, gp,2);
			}
		}
		
		//From Transfigure plpc general price to GeneralPriceList - Rent
		if(gp instanceof GeneralRentPrice){
			// A general rent price is used unchanged. The fallback creates a list from the price's
			// own general price list object.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc rent price in contractPriceList 
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, gp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && !contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc rent price in contractPriceList 
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, gp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else {
				//Create new GeneralPriceList
				createGeneralPriceListForContractFromPLPCGeneralPrice(gp);
			} 
		}
	}
	
	/* Creates GeneralPriceList + ContractPriceList entries for the current Contract
	 *  from a PLPC general price 
	 */
	public void createGeneralPriceListForContractFromPLPCGeneralPrice(GenericPrice gp) throws ServerArchipelException{
		// Changes the general price list object the price refers to: it is set active, given the
		// contract code, and left holding only this price before being created as a new list.
		GeneralPriceList generalPriceList = gp.getGeneralPriceList();
		generalPriceList.setActive(true);
		generalPriceList.setCode(contract.getCode());
		ArrayList priceLines = new ArrayList();
		// Marking the price 'I' and making it the only line means the new list starts with exactly
		// this price.
		gp.setDbFlag('I');
		priceLines.add(gp);
		generalPriceList.setPriceLines(priceLines);
		long id = pdGeneralPriceList.create(generalPriceList);
		// The id returned by create is stored on the list so that the contract price list below
		// links to the new row.
		generalPriceList.setID(id);
		
		// The price type comes from the general price list itself rather than from the caller.
		createContractPriceList(contract,generalPriceList,generalPriceList.getPriceType());
	}

	/**
	 * Besides the fields shared by all prices, a rent price also carries changes per week, type of
	 * rent, invoice frequency number and size billing group. The cast requires gp to be a
	 * CustomerRentPrice.
	 */
	public GeneralRentPrice transformFromCustomerToGeneralRentPrice(ProductListPerCustomer plpc, GenericPrice gp){
		GeneralRentPrice grp = new GeneralRentPrice(gp.getID());
		grp.setGeneralPriceList(gp.getGeneralPriceList());
		grp.setProduct(plpc.getProduct());
		grp.setSizeDefinition(plpc.getSizeDefinition());
		grp.setFinishingMethod(plpc.getFinishingMethod());
		grp.setPrice(gp.getPrice());
		grp.setStartDate(gp.getStartDate()); 
		grp.setChangesPerWeek(((CustomerRentPrice)gp).getChangesPerWeek());
		grp.setTypeOfRent(((CustomerRentPrice)gp).getTypeOfRent());
		grp.setInvoiceFrequencyNumber(((CustomerRentPrice)gp).getInvoiceFrequencyNumber());
		grp.setRatificationStartDate(((CustomerRentPrice)gp).getRatificationStartDate());
		grp.setRatificationUserID(((CustomerRentPrice)gp).getRatificationUserID());
		grp.setRatificationTimestamp(((CustomerRentPrice)gp).getRatificationTimestamp());
		grp.setSizeBillingGroup(((CustomerRentPrice)gp).getSizeBillingGroup());
		grp.setDbFlag('I');
		return grp;
	}
	

	
	/* Logic for Sales GeneralPriceList
	 * 1. If SalesGPL does not exist
	 * 1.a SalesGPL = Create GPL and set default to true
	 * 1.a.1 Create single Contract GPL and attach to Contract, created in 1.a
	 */
	public void createGeneralPriceListAndContractPriceListForSales(ProductListPerCustomer plpc, GenericPrice gp) throws ServerArchipelException{
		// Sales uses price type 4, with the same reuse, activate-and-reuse or create choice as
		// wash and rent.
		ContractPriceList contractPriceList = pdContractPriceList.getGeneralPriceListForContract(4, contract,false);
		//From Transfigure plpc customer price to GeneralPriceList - Sales
		if(gp instanceof CustomerSalesPrice){
			// A customer sales price is converted first; the reuse test again compares the list
			// code with the contract code and then checks the active flag.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && contractPriceList.getGeneralPriceList().isActive()){
				GeneralSalesPrice grp = transformFromCustomerToGeneralSalesPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && !contractPriceList.getGeneralPriceList().isActive()){
				GeneralSalesPrice grp = transformFromCustomerToGeneralSalesPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
				//Create GeneralPriceList for Contract from CustomerSpecificPrice
				//Create ContractPriceList and attach it to Contract
				contractPriceList = createGeneralPriceListForContractFromPLPCCustomerPrice(plpc, gp,4);
			}
		}
		
		//From Transfigure plpc general price to GeneralPriceList - Sales
		if(gp instanceof GeneralSalesPrice){
			// A general sales price is added unchanged or, in the fallback, becomes the single
			// line of a renamed new list.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc sales price in contractPriceList 
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, gp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && !contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc sales price in contractPriceList 
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, gp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
				//Create new GeneralPriceList
				createGeneralPriceListForContractFromPLPCGeneralPrice(gp);
			} 
		}
	}
	
	/**
	 * No finishing method is copied for sales, unlike wash and rent. The size billing group is
	 * copied, and the cast requires a CustomerSalesPrice.
	 */
	public GeneralSalesPrice transformFromCustomerToGeneralSalesPrice(ProductListPerCustomer plpc, GenericPrice gp){
		GeneralSalesPrice gsp = new GeneralSalesPrice(gp.getID());
		gsp.setGeneralPriceList(gp.getGeneralPriceList());
		gsp.setProduct(plpc.getProduct());
		gsp.setSizeDefinition(plpc.getSizeDefinition());
		gsp.setPrice(gp.getPrice());
		gsp.setStartDate(gp.getStartDate());
		gsp.setRatificationStartDate(((CustomerSalesPrice)gp).getRatificationStartDate());
		gsp.setRatificationUserID(((CustomerSalesPrice)gp).getRatificationUserID());
		gsp.setRatificationTimestamp(((CustomerSalesPrice)gp).getRatificationTimestamp());
		gsp.setSizeBillingGroup(((CustomerSalesPrice)gp).getSizeBillingGroup());
		gsp.setDbFlag('I');
		return gsp;
	}
	
	/* Logic for Replacement GeneralPriceList
	 * 1. If ReplacementGPL does not exist
	 * 1.a ReplacementGPL = Create GPL and set default to true
	 * 1.a.1 Create single Contract GPL and attach to Contract, created in 1.a
	 */
	public void createGeneralPriceListAndContractPriceListForReplacement(ProductListPerCustomer plpc, GenericPrice gp) throws ServerArchipelException{
		// Replacement uses price type 3 and follows the same pattern as the other price types.
		ContractPriceList contractPriceList = pdContractPriceList.getGeneralPriceListForContract(3, contract,false);
		//From Transfigure plpc customer price to GeneralPriceList - Replacement
		if(gp instanceof CustomerReplacementPrice){
			// A customer replacement price is converted first and then added, followed by
			// activation when the list is inactive.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && contractPriceList.getGeneralPriceList().isActive()){
				GeneralReplacementPrice grp = transformFromCustomerToGeneralReplacementPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && !contractPriceList.getGeneralPriceList().isActive()){
				GeneralReplacementPrice grp = transformFromCustomerToGeneralReplacementPrice(plpc, gp);
				//Add new price line
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, grp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
				//Create GeneralPriceList for Contract from CustomerSpecificPrice
				//Create ContractPriceList and attach it to Contract
				contractPriceList = createGeneralPriceListForContractFromPLPCCustomerPrice(plpc, gp,3);
			}
		}
		
		//From Transfigure plpc general price to GeneralPriceList - Replacement
		if(gp instanceof GeneralReplacementPrice){
			// A general replacement price is used unchanged; without a reusable list it becomes
			// the only line of a new list renamed to the contract code.
			if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc replacement price in contractPriceList
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, gp);
			}else if(contractPriceList != null && contractPriceList.getGeneralPriceList().getCode().equals(contract.getCode())   && !contractPriceList.getGeneralPriceList().isActive()){
				//Add the plpc replacement price in contractPriceList & activate it
				addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(contractPriceList, gp);
				//Activate the GPL
				pdGeneralPriceList.activateGPL(contractPriceList.getGeneralPriceList().getID());
			}else{
				//Create new GeneralPriceList
				createGeneralPriceListForContractFromPLPCGeneralPrice(gp);
			} 
		}
	}
	
	/**
	 * As with sales, no finishing method is copied. The size billing group and ratification data
	 * come from the CustomerReplacementPrice cast.
	 */
	public GeneralReplacementPrice transformFromCustomerToGeneralReplacementPrice(ProductListPerCustomer plpc, GenericPrice gp){
		GeneralReplacementPrice grp = new GeneralReplacementPrice(gp.getID());
		grp.setGeneralPriceList(gp.getGeneralPriceList());
		grp.setProduct(plpc.getProduct());
		grp.setSizeDefinition(plpc.getSizeDefinition());
		grp.setPrice(gp.getPrice());
		grp.setStartDate(gp.getStartDate());
		grp.setRatificationStartDate(((CustomerReplacementPrice)gp).getRatificationStartDate());
		grp.setRatificationUserID(((CustomerReplacementPrice)gp).getRatificationUserID());
		grp.setRatificationTimestamp(((CustomerReplacementPrice)gp).getRatificationTimestamp());
		grp.setSizeBillingGroup(((CustomerReplacementPrice)gp).getSizeBillingGroup());
		grp.setDbFlag('I');
		return grp;
	}
	
	/*
	 * Sets the given price as the price line of the contract's GeneralPriceList
	 * and stores it 
	 */
	public void addPriceLinesInGeneralPriceListFromCustomerSpecificPrice(ContractPriceList contractPriceList,
			GenericPrice gp) throws ServerArchipelException{
		// The in-memory line list of the attached general price list is replaced by a one-element
		// list that holds only the new price. That list is what actionsAfterStorePO receives.
		ArrayList existingLines = new ArrayList();
		// Setting 'I' here as well means a general price passed in unchanged is also treated as a
		// new line.
		gp.setDbFlag('I');
		existingLines.add(gp);

		contractPriceList.getGeneralPriceList().setPriceLines(existingLines);
		pdGeneralPriceList.actionsAfterStorePO(contractPriceList.getGeneralPriceList());
	}

	/**
	 * Links a general price list to the contract for the contract's full start-to-end period,
	 * marked agreed and stamped with the session user and the current time.
	 */
	public ContractPriceList createContractPriceList(Contract contract,
			GeneralPriceList generalPriceListFromCustomer, int priceType) throws ServerArchipelException{
		// create and attach single price list
		ContractPriceList contractPriceList = new ContractPriceList();
		contractPriceList.setContract(contract);
		contractPriceList.setGeneralPriceList(generalPriceListFromCustomer);
		contractPriceList.setStartDate(contract.getStartDate());
		contractPriceList.setEndDate(contract.getEndDate());
		contractPriceList.setAgreed(true);
		contractPriceList.setSystemUserID(getSession().getSysUserProfile().getID());
		contractPriceList.setTimestamp(new Timestamp(System.currentTimeMillis()));
		// The type is narrowed to short. Values 1 to 4 fit without loss.
		contractPriceList.setPriceType((short)priceType);
		pdContractPriceList.create(contractPriceList);
		return contractPriceList;
	}
	
	/**
	 * The new list takes its code, description, currency and user group from the contract. It is
	 * active, uses auto price update and no price index, and is marked as a default list. Its only
	 * line is the converted customer price.
	 */
	public GeneralPriceList createGeneralPriceListFromCustomerSpecificPrice(ProductListPerCustomer plpc, Contract contract,GenericPrice gp, int priceType) throws ServerArchipelException
	{
		GeneralPriceList generalPriceListFromCustomer = new GeneralPriceList();
		generalPriceListFromCustomer.setPriceType(priceType);
		generalPriceListFromCustomer.setCode(contract.getCode());
		generalPriceListFromCustomer.setDescription(contract.getDescription());
		generalPriceListFromCustomer.setActive(true);
		generalPriceListFromCustomer.setAutoPriceUpdate(true);
		generalPriceListFromCustomer.setPriceIndexCode(null);
		generalPriceListFromCustomer.setCurrency(contract.getCurrency());
		generalPriceListFromCustomer.setSystemUserID(getSession().getSysUserProfile().getID());
		generalPriceListFromCustomer.setTimestamp(new Timestamp(System.currentTimeMillis()));
		generalPriceListFromCustomer.setUsage(1);
		generalPriceListFromCustomer.setUserGroup(contract.getUserGroup());
		generalPriceListFromCustomer.setDefaultPriceList(true);
		ArrayList<GenericPrice> customerPriceList = new ArrayList<GenericPrice>();
		// Fills the list through transformFromCustomerToGeneralPrice. A price type other than 1 to
		// 4 leaves it empty, so the list would be created without lines.
		transformFromCustomerToGeneralPrice(plpc,gp,priceType,customerPriceList);
		generalPriceListFromCustomer.setPriceLines(customerPriceList);
		pdGeneralPriceList.create(generalPriceListFromCustomer);
		return generalPriceListFromCustomer;
	}
	
	/**
	 * Selects the converter by price type and appends its result to the caller's list. Each
	 * converter casts gp to the matching customer price class, so the type and the price class
	 * must agree.
	 */
	public void transformFromCustomerToGeneralPrice(ProductListPerCustomer plpc, GenericPrice gp, int priceType, ArrayList<GenericPrice> customerPriceList){
		switch (priceType) {
		case 1:
			customerPriceList.add(transformFromCustomerToGeneralWashPrice(plpc, gp));
			break;
			
		case 2:
			customerPriceList.add(transformFromCustomerToGeneralRentPrice(plpc, gp));
			break;
			
		case 4:
			customerPriceList.add(transformFromCustomerToGeneralSalesPrice(plpc, gp));
			break;
			
		case 3:
			customerPriceList.add(transformFromCustomerToGeneralReplacementPrice(plpc, gp));
			break;
			
		// An unknown price type adds nothing and raises no error.
		default:
			break;
		}
	}

}
