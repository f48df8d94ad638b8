package obvatia.bl.contract;

import obvatia.bl.GenericService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.DTODeliveryDateWithRouteStop;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRentPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSalesPrice;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeBillingGroup;
import obvatia.dal.billing.IPDSoilTicketLine;
import obvatia.dal.contract.IPDContractPriceList;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeBillingGroup;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.callback.CallbackObject;
import obvatia.dal.billing.IPDRouteAssistantTransaction;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.dto.contract.DTOCompliancyProductAttributes;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.StandardDelivery;
import obvatia.dal.contract.IPDContractCustomer;
import obvatia.dal.contract.IPDContractPOCustomer;
import obvatia.dal.contract.IPDContractPrimaryToSecLink;
import obvatia.dal.contract.IPDContractProduct;
import obvatia.dal.contract.IPDContractsPerCustomer;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDPriceListPerCustomer;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.dto.contract.DTOProductCompliancyStatus;
import obvatia.dto.customer.DTORouteDeliveryDateInfo;
import obvatia.exceptions.UniqueConstrainedException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.List;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemFixedInfo;
import obvatia.bl.scan.UniqueItemNonPool;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.billing.IPDInvoiceLine;
import obvatia.dal.contract.IPDContractProductAddBilling;
import obvatia.dal.contract.IPDContractPurchaseOrder;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import obvatia.util.StringAsNumber;
import obvatia.dto.contract.DTOContractPONumber;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Service: contracts, the product lists per customer and their delivery dates and prices
 */
@Service
public class ContractService extends GenericService {

	/** price type of the replacement prices (PricesPDHelper.findPrice) */
	private static final int PRICETYPE_REPLACEMENT = 3;

	/** how many following delivery dates getNextDeliveryDateWithRouteStop tries */
	private static final int MAX_DELIVERY_DATES_FOR_ROUTESTOP = 53;

	/** the price types that a product list per customer can have (PricesPDHelper.findPrice) */
	private static final int[] PLPC_PRICE_TYPES = { 1, 2, 3, 4, 6, 9, 11, 12 };

	/** price type of the insurance (image care) prices */
	private static final int PRICETYPE_INSURANCE = 9;

	private static String lastLogMask = "";

	private IPDWearerInventory pdWearerInventory;
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDSizeDefinition pdSizeDefinition;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDContractProductAddBilling pdContractProductAddBilling;
	private IPDContractPurchaseOrder pdContractPurchaseOrder;
	private IPDInvoiceLine pdInvoiceLine;
	private IPDContract pdContract;
	private IPDContractCompliancy pdContractCompliancy;
	private IPDContractCustomer pdContractCustomer;
	private IPDContractPOCustomer pdContractPOCustomer;
	private IPDContractPrimaryToSecLink pdContractPrimaryToSecLink;
	private IPDContractProduct pdContractProduct;
	private IPDContractsPerCustomer pdContractsPerCustomer;
	private IPDMatOrderingInfo pdMatOrderingInfo;
	private IPDPriceListPerCustomer pdPriceListPerCustomer;
	private IPDProduct pdProduct;
	private IPDProductGroup pdProductGroup;
	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDRouteAssistantTransaction pdRouteAssistantTransaction;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDWearer pdWearer;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDContractPriceList pdContractPriceList;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDFinishingMethod pdFinishingMethod;
	private IPDGeneralInsurancePrice pdGeneralInsurancePrice;
	private IPDGeneralPriceList pdGeneralPriceList;
	private IPDProductSize pdProductSize;
	private IPDSizeBillingGroup pdSizeBillingGroup;
	private IPDSoilTicketLine pdSoilTicketLine;
	private IPDWorkOrderLine pdWorkOrderLine;

	public <T extends PersistentObject> ArrayList<T> genericGetAll(SelectionCriteria sc, Class<T> poClass) throws ServerArchipelException {
		return PersistenceDelegate.getPersistenceDelegateByPO(poClass).getCollection(sc);
	}

	public boolean hasModuleContactManager() throws ServerArchipelException {
		return AppServer.getInstance().hasModule("CONTACTMANAGER");
	}

	/**
	 * A new log file fileName_yyyyMMdd_HHhmm.log in the given folder under the log folder; two calls
	 * within the same minute get different names.
	 */
	public static synchronized File createLogFile(String fileName, String directory) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = Calendar.getInstance();
		String logMask = sdf.format(cal.getTime());
		while (logMask.compareTo(lastLogMask) <= 0) {
			cal.add(Calendar.MINUTE, 1);
			logMask = sdf.format(cal.getTime());
		}
		lastLogMask = logMask;
		String folder = ABSFolders.getInstance().getLogFolder() + directory;
		HelperTools.makeFolder(folder);
		return new File(folder, fileName + "_" + logMask + ".log");
	}

	/** The message goes to the progress listener and the log, each when given. */
	public void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, String message) {
		if (proxyPL != null)
			proxyPL.setMessage(message);
		addToLog(log, message, 1);
	}

	public void showErrorMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile log, String message) {
		if (proxyPL != null)
			proxyPL.setErrorMessage(message);
		addToLog(log, message, 3);
	}

	public void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter log, String message) {
		if (proxyPL != null)
			proxyPL.setMessage(message);
		addToLog(log, message);
	}

	public void showErrorMessage(ProxyCallbackProgressListener proxyPL, FileWriter log, String message) {
		if (proxyPL != null)
			proxyPL.setErrorMessage(message);
		addToLog(log, message);
	}

	private void addToLog(ScheduledProcessLogFile log, String message, int priority) {
		if (log == null)
			return;
		try {
			log.addMessageLinePlusNewLine(message, priority);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	private void addToLog(FileWriter log, String message) {
		if (log == null)
			return;
		try {
			log.write(message + System.lineSeparator());
			log.flush();
		} catch (IOException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, getResourceBundle().getString("Cannot_write_to"));
		}
	}

	/**
	 * The first delivery date of a customer (department, type of merchandise) on or after the date;
	 * no date means today.
	 */
	public Date getNextDeliveryDate(Date date, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays) throws ServerArchipelException {
		return getNextDeliveryDate(null, -1, date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);
	}

	/**
	 * As getNextDeliveryDate above, through the given delivery scheme procedures (the bean when
	 * none is given); the delivery schemes are those of the customer's department, whatever the
	 * wearer.
	 */
	public Date getNextDeliveryDate(DeliverySchemeProcedures deliverySchemeProcedures, long wearerID, Date date, long customerID,
			long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays) throws ServerArchipelException {
		if (deliverySchemeProcedures == null)
			deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		if (date == null)
			date = new Date(System.currentTimeMillis());
		return deliverySchemeProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);
	}

	/**
	 * The next delivery date within the caller's transaction: from the date (today when none) plus
	 * addNrDays, with the stops moved in to the delivery point when lookForStopMovedin is set.
	 */
	public Date getNextDeliveryDateWithinTrans(Date date, long customerID, long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, boolean lookForStopMovedin, long addNrDays, long deliveryPointID) throws ServerArchipelException {
		if (date == null)
			date = new Date(System.currentTimeMillis());
		if (addNrDays != 0)
			date = ABSUtil.getDatePlusDays(date, (int) addNrDays);
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		if (lookForStopMovedin)
			return deliverySchemeProcedures.getNextDeliveryDateInclMovedInStops(date, customerID, departmentID, typeOfMerchandise,
					checkNonBusinessDays, -1, deliveryPointID);
		return deliverySchemeProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);
	}

	/**
	 * The first delivery date on or after the date on which the customer has a route stop for the
	 * delivery point; null when none of the next delivery dates has one.
	 */
	public Date getNextDeliveryDateWithRouteStop(Date date, long customerID, long departmentID, int typeOfMerchandise,
			boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException {
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		Date startDate = date == null ? new Date(System.currentTimeMillis()) : date;
		for (int i = 0; i < MAX_DELIVERY_DATES_FOR_ROUTESTOP; i++) {
			Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(startDate, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);
			if (deliveryDate == null)
				return null;
			RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customerID, deliveryPointID);
			if (routeStop != null)
				return deliveryDate;
			startDate = ABSUtil.getDatePlusDays(deliveryDate, 1);
		}
		return null;
	}

	/**
	 * A price of a product list per customer (or of another priced object) from the price lists of
	 * its customer.
	 */
	public GenericPrice findPrice(int priceType, PersistentObject po, Date date) throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).findPrice(priceType, po, date);
	}

	/**
	 * The replacement price of an item of the product list: by the replacement price type of its
	 * residual value scheme the historic price at the item's first use (2) or last use (3), else (or
	 * when that is not known) the replacement price of today.
	 */
	public double calculateActualReplacementPrice(ProductListPerCustomer plpc, UniqueItemFixedInfo uif) throws ServerArchipelException {
		if (uif == null)
			return calculateActualReplacementPrice(plpc, 0, 0);
		return calculateActualReplacementPrice(plpc, uif.getHistReplacementPriceFirstUse(), uif.getHistReplacementPriceLastUse());
	}

	public double calculateActualReplacementPrice(ProductListPerCustomer plpc, int histReplacementPriceFirstUse, int histReplacementPriceLastUse)
			throws ServerArchipelException {
		ResidualValueScheme rvs = plpc.getResidualValueScheme();
		if (rvs != null && rvs.getReplacementPriceType() == 0 && rvs.getID() > 0)
			pdResidualValueScheme.loadInfo(rvs);
		int replacementPriceType = rvs != null ? rvs.getReplacementPriceType() : 1;
		if (replacementPriceType == 2 && histReplacementPriceFirstUse > 0)
			return histReplacementPriceFirstUse;
		if (replacementPriceType == 3 && histReplacementPriceLastUse > 0)
			return histReplacementPriceLastUse;
		GenericPrice price = findPrice(PRICETYPE_REPLACEMENT, plpc, new Date(System.currentTimeMillis()));
		return price != null ? price.getPrice() : 0.0;
	}

	/**
	 * An item scanned again ends the temporary rent stop of its wearer inventory: a stop that has
	 * started and not ended by the date gets the day before as its end date.
	 */
	public void setTemporaryRentStopEndDate(UniqueItem uniqueItem, java.util.Date date) throws ServerArchipelException {
		if (!(uniqueItem instanceof UniqueItemNonPool) || ((UniqueItemNonPool) uniqueItem).getWearerInventory() == null)
			return;
		long wearerInventoryID = ((UniqueItemNonPool) uniqueItem).getWearerInventory().getID();
		if (wearerInventoryID <= 0)
			return;
		WearerInventory wi = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(wi);
		Date day = new Date(date.getTime());
		if (wi.getTemporaryRentStopStartDate() == null || ABSUtil.compareSQLDates(wi.getTemporaryRentStopStartDate(), day) > 0)
			return;
		if (wi.getTemporaryRentStopEndDate() != null && ABSUtil.compareSQLDates(wi.getTemporaryRentStopEndDate(), day) < 0)
			return;
		wi.setTemporaryRentStopEndDate(ABSUtil.getDatePlusDays(day, -1));
		pdWearerInventory.storeInfo(wi);
	}

	/**
	 * A product list per customer that is not stored, for the price lookups of a contract product:
	 * its product, size, finishing method and dates with the billing of the contract product.
	 */
	public ProductListPerCustomer createDummyPLPC(ContractProduct contractProduct, ContractProductBilling billing) {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setProduct(contractProduct.getProduct());
		plpc.setSizeDefinition(contractProduct.getSizeDefinition());
		plpc.setFinishingMethod(contractProduct.getFinishingMethod());
		plpc.setDateActive(contractProduct.getStartDate());
		plpc.setDateInactive(contractProduct.getEndDate() != null ? contractProduct.getEndDate() : ABSUtil.getABSMaxDate());
		if (billing != null) {
			plpc.setBillingMethod(billing.getBillingMethod());
			plpc.setChangesPerWeek(billing.isChangesPerWeek());
			plpc.setChargeOverUse(billing.isChargeOverUse());
			plpc.setRentPriceFrequency(billing.isRentPricePerFrequency());
			plpc.setInventoryBillingType(billing.getInventoryBillingType());
			plpc.setMinimumQuantity(billing.getMinimumQuantity());
			plpc.setMinFrequency(billing.getMinimumFrequency());
			plpc.setPriceUsage(billing.getPriceUsage());
		}
		return plpc;
	}

	/**
	 * A product list per customer that is not stored, for the price lookups of a product of a
	 * contract in all sizes (size "*") over the contract's dates.
	 */
	public ProductListPerCustomer createDummyPLPC(Contract contract, Product product) throws ServerArchipelException {
		ProductListPerCustomer plpc = new ProductListPerCustomer();
		plpc.setProduct(product);
		plpc.setSizeDefinition(new SizeDefinition(pdSizeDefinition.getSizeStarID()));
		plpc.setDateActive(contract.getStartDate());
		plpc.setDateInactive(contract.getEndDate() != null ? contract.getEndDate() : ABSUtil.getABSMaxDate());
		return plpc;
	}

	/** @return the product lists sorted on their product codes, numeric codes by their value */
	public ArrayList<ProductListPerCustomer> sortByProductCodes(ArrayList<ProductListPerCustomer> plpcs) {
		if (plpcs != null)
			plpcs.sort((a, b) -> StringAsNumber.compareStringsAsNumbers(a.getProduct() == null ? "" : a.getProduct().getCode(),
					b.getProduct() == null ? "" : b.getProduct().getCode()));
		return plpcs;
	}

	/** sorts the standard delivery lines on the count sequence of their product lists per distribution point */
	public void sortbyPlpdCountSequence(ArrayList<StandardDeliveryLine> standardDeliveryLines) {
		if (standardDeliveryLines != null)
			standardDeliveryLines.sort(Comparator.comparingInt(
					(StandardDeliveryLine sdl) -> sdl.getProductListPerDistrPoint() == null ? 0 : sdl.getProductListPerDistrPoint().getCountSequence()));
	}

	@AbsTransactional(doCommit = true)
	public void deleteProductListPerCustomer(long id) throws ServerArchipelException {
		pdProductListPerCustomer.remove(id);
	}

	public ContractProductAddBilling loadContractProductAddBilling(long contractProductID, boolean logNoDataFound) throws ServerArchipelException {
		ContractProductAddBilling addBilling = new ContractProductAddBilling(contractProductID);
		pdContractProductAddBilling.load(addBilling, logNoDataFound);
		return addBilling;
	}

	@AbsTransactional(doCommit = true)
	public void storeContractProductAddBilling(ContractProductAddBilling contractProductAddBilling) throws ServerArchipelException {
		pdContractProductAddBilling.store(contractProductAddBilling);
	}

	@AbsTransactional(doCommit = true)
	public long addContractPurchaseOrder(ContractPurchaseOrder cpo) throws ServerArchipelException {
		long id = pdContractPurchaseOrder.create(cpo);
		cpo.setID(id);
		return id;
	}

	@AbsTransactional(doCommit = true)
	public void updateContractPurchaseOrder(ContractPurchaseOrder cpo) throws ServerArchipelException {
		pdContractPurchaseOrder.store(cpo);
	}

	/** stores a component of a contract (billing, payment, quantity control, ...) through its own delegate */
	@AbsTransactional(doCommit = true)
	public void storeContractComponents(PersistentObject component) throws ServerArchipelException {
		delegateOf(component).store(component);
	}

	@AbsTransactional(doCommit = true)
	public void createContractComponents(PersistentObject component) throws ServerArchipelException {
		component.setID(delegateOf(component).create(component));
	}

	@AbsTransactional(doCommit = true)
	public void storeContractBillingComments(ContractBillingComments comments) throws ServerArchipelException {
		delegateOf(comments).store(comments);
	}

	@SuppressWarnings("unchecked")
	private static IPersistenceDelegate<PersistentObject> delegateOf(PersistentObject po) {
		return (IPersistenceDelegate<PersistentObject>) PersistenceDelegate.getPersistenceDelegateByPO(po.getClass());
	}

	/** saves the prices of a price type of a contract in the contract's own price list */
	@AbsTransactional(doCommit = true)
	public ContractPriceList saveAllGeneralContractPrices(int priceType, Contract contract, ArrayList prices) throws ServerArchipelException {
		return Main.getBean(PricesPDHelper.class).saveAllGeneralContractPrices(priceType, contract, prices);
	}

	/**
	 * Moves the lines of an invoice from one contract purchase order to another: each entry maps the
	 * purchase order the lines have to the one they get.
	 */
	@AbsTransactional(doCommit = true)
	public void changeContractPO(HashMap<DTOContractPONumber, DTOContractPONumber> contractPoList, long invoiceHeaderID, String invoiceNumber,
			String parentDialog) throws ServerArchipelException {
		for (Map.Entry<DTOContractPONumber, DTOContractPONumber> entry : contractPoList.entrySet()) {
			long fromID = entry.getKey() == null ? -1 : entry.getKey().getID();
			long toID = entry.getValue() == null ? -1 : entry.getValue().getID();
			if (fromID != toID) {
				logger.info("invoice " + invoiceNumber + " (" + parentDialog + "): contract purchase order " + fromID + " -> " + toID);
				pdInvoiceLine.changeContractPO(fromID, toID, invoiceHeaderID);
			}
		}
	}

	// ---------------------------------------------------------------- contract life cycle

	/**
	 * Terminates the contract on the given date: the contract (status, lost reason and competitor),
	 * the price lists of its customers that run past the date, its customers, its purchase orders'
	 * customers and, when asked, its products.
	 */
	public void terminateContract(CallbackObject pl, Contract contract, long lostReasonCodeID, long lostCompetitorID, long newTerminationDateLong,
			boolean shouldTerminateComponents) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			contract.setTerminationDate(ABSUtil.fromLongToDate(newTerminationDateLong));
			ArrayList<ContractCustomer> customers = pdContractCustomer.getActiveContractCustomerForContractID(contract.getID());
			proxyPL.setNoOfUnitsBar(customers.size() + 1);
			for (ContractCustomer cc : customers) {
				for (PriceListPerCustomer plpc : pdPriceListPerCustomer.getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, null, cc, true)) {
					pdPriceListPerCustomer.updatePriceListsPerCustomersForTerminatedContract(plpc, newTerminationDateLong);
				}
				proxyPL.incrementBar();
			}
			pdContractCustomer.updateContractCustomersForTerminatedContract(contract.getID(), newTerminationDateLong);
			ArrayList<ContractPurchaseOrder> orders = pdContractPurchaseOrder.loadAll(contract.getID());
			if (orders != null) {
				for (ContractPurchaseOrder cpo : orders) {
					for (ContractPOCustomer cpoc : pdContractPOCustomer.getContractPOCustomerForContractPurchaseOrderID(cpo.getID())) {
						pdContractPOCustomer.updateContractPOCustomerForTerminatedContract(cpoc, newTerminationDateLong);
					}
				}
			}
			if (shouldTerminateComponents) {
				pdContractProduct.updateContractProductsForTerminatedContract(contract, newTerminationDateLong);
			}
			pdContract.updateTerminatedContract(contract.getID(), ABSUtil.fromDateToLong(contract.getStartDate()), lostReasonCodeID, lostCompetitorID,
					newTerminationDateLong);
			proxyPL.incrementBar();
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	/**
	 * Extends the contract from its end date to the new one: the price lists of its customers, the
	 * customers and products that run until the old end date, and the contract (duration,
	 * renegotiation date).
	 */
	public void extendContract(CallbackObject pl, Contract contract, long contractEndDate, int newDuration, long newEndDateLong,
			long renegotiatedDateLong) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			contract.setEndDate(ABSUtil.fromLongToDate(contractEndDate));
			ArrayList<ContractCustomer> customers = pdContractCustomer.getContractCustomerForContractIDAndEndDate(contract.getID(), contractEndDate);
			proxyPL.setNoOfUnitsBar(customers.size() + 1);
			for (ContractCustomer cc : customers) {
				for (PriceListPerCustomer plpc : pdPriceListPerCustomer.getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(contract, null, cc, false)) {
					pdPriceListPerCustomer.updatePriceListsPerCustomersForExtendedContract(plpc, newEndDateLong);
				}
				proxyPL.incrementBar();
			}
			pdContractCustomer.updateContractCustomersForExtendedContract(contract.getID(), contractEndDate, newEndDateLong);
			pdContractProduct.updateContractProductsForExtendedContract(contract, contractEndDate, newEndDateLong);
			pdContract.updateExtendedContract(contract.getID(), ABSUtil.fromDateToLong(contract.getStartDate()), newDuration, newEndDateLong,
					renegotiatedDateLong);
			proxyPL.incrementBar();
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	/**
	 * Records lost business of a customer on the inactive date: its contracts end with the lost
	 * reason and competitor, its contract customer links end and, when asked, its wearers become
	 * inactive. The products still on fixed rent at that date are reported. Losing one activity
	 * ends the customer's product lists of that activity instead.
	 */
	public void recordLostBusiness(CallbackObject pl, Customer customer, boolean lostCompleteCustomer, Activity activity, long linactiveDate,
			GainLostReason lostReason, Competitor competitor, boolean markAllWearersAsInactive, long flagStartDate) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		Date inactiveDate = linactiveDate > 0 ? ABSUtil.fromLongToDate(linactiveDate) : new Date(System.currentTimeMillis());
		try {
			proxyPL.startProcess();
			proxyPL.setNoOfUnitsBar(4);
			if (lostCompleteCustomer) {
				pdContractsPerCustomer.setContractsPerCustomerInactive(proxyPL, customer, inactiveDate, lostReason, competitor);
				pdContractCustomer.setContractsCustomerMasterAcc(proxyPL, customer, inactiveDate);
				if (markAllWearersAsInactive) {
					// the form's "Flag items with customer inactive flag": the wearers going inactive carry automatic flag 18 from
					// its start date, which their items get as they get a wearer's flag
					Flag flag = flagStartDate > 0 ? AppServer.getInstance().getAutoFlag(18, getSession().getCurrentBusinessUnit().getPlant().getID()) : null;
					if (flag != null)
						SqlHelper.execute("update WEARER set FLAG_ID = ?, FLAGSTARTDATE = ? where CUSTOMER_ID = ? and DATEINACTIVE > ?", flag.getID(),
								ABSUtil.fromLongToDate(flagStartDate), customer.getID(), inactiveDate);
					pdWearer.setWearerInactive(customer, inactiveDate);
				}
			} else if (activity != null) {
				long buID = getSession().getCurrentBusinessUnit().getID();
				ArrayList plpcs = pdProductListPerCustomer.getAllProductListPerCustomer(customer.getID(), buID, buID, buID, Boolean.TRUE, null, null,
						null, false, false, false);
				for (Object o : plpcs) {
					ProductListPerCustomer plpc = (ProductListPerCustomer) o;
					pdProduct.loadInfo(plpc.getProduct());
					if (plpc.getProduct().getProductGroup() == null) {
						continue;
					}
					pdProductGroup.loadInfo(plpc.getProduct().getProductGroup());
					if (plpc.getProduct().getProductGroup().getActivity() != null
							&& plpc.getProduct().getProductGroup().getActivity().getID() == activity.getID()) {
						plpc.setDateInactive(inactiveDate);
						plpc.setLostReason(lostReason);
						pdProductListPerCustomer.store(plpc);
					}
				}
			}
			proxyPL.incrementBar();
			for (Object o : pdStandardDeliveryLine.getLinesToRecordLostCustomer(customer.getID(), inactiveDate)) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) o;
				proxyPL.setMessage(sdl.getProductListPerDistrPoint().getProduct().getCode() + ": " + sdl.getFixedRentQuantity());
			}
			proxyPL.incrementBar();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	// ---------------------------------------------------------------- contract products and customers

	public List<DTOProductCompliancyStatus> getProductBgProtectionCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		return pdContractProduct.getProductBgProtectionComponentCompliancyStatus(contractID, customerID);
	}

	/** The billing compliancy of the customers using the product (of this contract). */
	public List<DTOCustomerContractCompliancy> getCustomerBillingCompliancyForContractProduct(long contractID, long contractProductID)
			throws ServerArchipelException {
		return pdContractCustomer.getCustomerBillingCompliancyForContractProduct(contractProductID);
	}

	/**
	 * The pricing compliancy of the customers using the contract's products: each customer with a
	 * product list line of a contract product counts as in the pricing group.
	 */
	public List<DTOCustomerContractCompliancy> getCommonProductsPricingCompliancy(long contractID) throws ServerArchipelException {
		return pdContractProduct.getAllCustomersWithContractProducts(contractID);
	}

	/** The pricing compliancy of the customers using the one contract product. */
	public List<DTOCustomerContractCompliancy> getContractProductPricingCompliancy(long contractID, long contractProductID)
			throws ServerArchipelException {
		return pdContractProduct.getCustomersUsingContractProduct(contractProductID);
	}

	/**
	 * The pricing status of the customer's product list lines of the contract's products; no
	 * product attribute is compared for pricing, so each line keeps its compliant state.
	 */
	public List<DTOProductCompliancyStatus> getProductPricingCompliancyStatus(long contractID, long customerID) throws ServerArchipelException {
		return pdContractProduct.getAllContractProductsForCompliancyStatus(contractID, customerID);
	}

	/**
	 * The compliancy rules of the contract product per compliancy group (10 billing, 11 pricing,
	 * 12 order-delivery, 13 miscellaneous, 14 budget protection, 15 image care), each with the
	 * contract's common rule of the group (999 when the contract has none). A group whose part of
	 * the contract product does not exist (budget protection and image care without their modules)
	 * is left out.
	 */
	public HashMap<Integer, DTOCompliancyProductAttributes> getComplianceRulesForContractAttribute(long contractID, long contractProductID)
			throws ServerArchipelException {
		HashMap<Integer, Integer> commonRules = pdContractCompliancy.getCompliancyRulesForContractProductGroups(contractID);
		HashMap<Integer, DTOCompliancyProductAttributes> rules = new HashMap<Integer, DTOCompliancyProductAttributes>();
		ContractProductBilling cpb = genericLoad(contractProductID, ContractProductBilling.class, false);
		if (cpb != null) {
			putComplianceRule(rules, commonRules, 10, cpb.getCompliancyRule());
			putComplianceRule(rules, commonRules, 11, cpb.getCompliancyRulePricing());
		}
		ContractProductOrderDelivery cpod = genericLoad(contractProductID, ContractProductOrderDelivery.class, false);
		if (cpod != null) {
			putComplianceRule(rules, commonRules, 12, cpod.getCompliancyRule());
		}
		ContractProductMiscellaneous cpm = genericLoad(contractProductID, ContractProductMiscellaneous.class, false);
		if (cpm != null) {
			putComplianceRule(rules, commonRules, 13, cpm.getCompliancyRule());
		}
		ContractProductBgProtection cpbg = genericLoad(contractProductID, ContractProductBgProtection.class, false);
		if (cpbg != null) {
			putComplianceRule(rules, commonRules, 14, cpbg.getCompliancyRule());
		}
		ContractProductImageCare cpic = genericLoad(contractProductID, ContractProductImageCare.class, false);
		if (cpic != null) {
			putComplianceRule(rules, commonRules, 15, cpic.getCompliancyRule());
		}
		return rules;
	}

	private static void putComplianceRule(HashMap<Integer, DTOCompliancyProductAttributes> rules, HashMap<Integer, Integer> commonRules,
			int groupNumber, int productRule) {
		Integer commonRule = commonRules != null ? commonRules.get(groupNumber) : null;
		rules.put(groupNumber, new DTOCompliancyProductAttributes(commonRule != null ? commonRule.intValue() : 999, productRule));
	}

	/**
	 * Customers that may be added to the contract: for a secondary contract (one with a primary
	 * contract) those of a secondary contract, else those of a primary one.
	 */
	public ArrayList<ContractCustomer> getAvailableCustomersForAddingToPrimaryContract(long contractID, long currencyID, long nationalAccountID,
			long chainID, String customerName, long customerNumber) throws ServerArchipelException {
		if (pdContractPrimaryToSecLink.getPrimaryContract(contractID) != null) {
			return pdContractCustomer.getAvailableCustomersForAddingToSecondaryContract(contractID, currencyID, nationalAccountID, chainID,
					customerName, customerNumber);
		}
		return pdContractCustomer.getAvailableCustomersForAddingToPrimaryContract(contractID, currencyID, nationalAccountID, chainID, customerName,
				customerNumber);
	}

	/** Releases the (saved and validated) contract product; a released one stays as it is. */
	public void releaseContractProduct(long contractProductID) throws ServerArchipelException {
		if (!pdContractProduct.isReleased(contractProductID)) {
			pdContractProduct.updateRelease(contractProductID);
		}
	}

	/**
	 * Stores the changed parts of a contract product and returns them as stored (with their new
	 * timestamps).
	 */
	@SuppressWarnings("unchecked")
	public <T extends PersistentObject> ArrayList<T> genericStoreValidateContractProduct(ArrayList<T> list, long contractProductID)
			throws ServerArchipelException {
		ArrayList<T> stored = new ArrayList<T>();
		for (T po : list) {
			genericUpdate(po);
			stored.add((T) genericLoad(po.getID(), po.getClass()));
		}
		return stored;
	}

	// ---------------------------------------------------------------- product lists per customer

	/**
	 * Creates the standard delivery line, and first its product list line of the distribution point
	 * when that is new (an existing one with the same product, size and finishing method is used).
	 * A route assistant transaction (ID > 0) gets the line.
	 */
	public long addStandardDeliveryLine(StandardDeliveryLine sdl, boolean logUniqueConstrainedException, long routeAssistantTransaction_ID)
			throws ServerArchipelException {
		ProductListPerDistributionPoint plpdp = sdl.getProductListPerDistrPoint();
		if (plpdp != null && plpdp.getID() <= 0) {
			if (plpdp.getDistributionPoint() == null && sdl.getStandardDelivery() != null) {
				plpdp.setDistributionPoint(sdl.getStandardDelivery().getDistributionPoint());
			}
			try {
				plpdp.setID(pdProductListPerDistributionPoint.create(plpdp));
			} catch (UniqueConstrainedException ex) {
				plpdp.setID(pdProductListPerDistributionPoint.getPLPDPID(plpdp.getDistributionPoint().getID(), plpdp.getProduct().getID(),
						plpdp.getSizeDefinition().getID(), plpdp.getFinishingMethod().getID()));
			}
		}
		long id = pdStandardDeliveryLine.create(sdl, logUniqueConstrainedException);
		sdl.setID(id);
		if (routeAssistantTransaction_ID > 0) {
			RouteAssistantTransaction rat = loadRouteAssistantTransaction(routeAssistantTransaction_ID);
			rat.setSdl(sdl);
			pdRouteAssistantTransaction.store(rat);
		}
		return id;
	}

	/** Creates the rental quantity adjustment; a route assistant transaction (ID > 0) gets it. */
	public long addRentalQuantityAdjustment(PersistentObject obj, long routeAssistantTransaction_ID) throws ServerArchipelException {
		RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) obj;
		long id = pdRentalQuantityAdjustment.create(rqa);
		rqa.setID(id);
		if (routeAssistantTransaction_ID > 0) {
			RouteAssistantTransaction rat = loadRouteAssistantTransaction(routeAssistantTransaction_ID);
			rat.setRentalQtyAdjustment(rqa);
			pdRouteAssistantTransaction.store(rat);
		}
		return id;
	}

	/**
	 * Creates the product list per customer (only one standard product per customer and product),
	 * its mat ordering information and its standard delivery lines. A route assistant transaction
	 * (ID > 0) gets the product list.
	 */
	public long addProductListPerCustomerAndSDL(ProductListPerCustomer plpc, ArrayList sdlLines, MatOrderingInfo matInfo,
			long routeAssistantTransaction_ID, boolean updateActualCostReportPrice, boolean loadContractCode) throws ServerArchipelException {
		if (plpc.getClientFilterStandardProductFm() == 1) {
			long standardPLPCID = pdProductListPerCustomer.getExistingStandardProduct(plpc.getCustomer().getID(), plpc.getProduct().getID());
			if (standardPLPCID > 0) {
				pdProductListPerCustomer.removeStandardFromProduct(standardPLPCID);
			}
		}
		long id = pdProductListPerCustomer.create(plpc);
		plpc.setID(id);
		if (matInfo != null) {
			matInfo.setDbFlag('I');
			ArrayList<MatOrderingInfo> mats = new ArrayList<MatOrderingInfo>();
			mats.add(matInfo);
			pdMatOrderingInfo.storeAll(id, mats);
		}
		if (sdlLines != null) {
			for (Object o : sdlLines) {
				addStandardDeliveryLine((StandardDeliveryLine) o, true, -1);
			}
		}
		if (routeAssistantTransaction_ID > 0) {
			RouteAssistantTransaction rat = loadRouteAssistantTransaction(routeAssistantTransaction_ID);
			rat.setPlpc(plpc);
			pdRouteAssistantTransaction.store(rat);
		}
		return id;
	}

	/**
	 * Stores the product list per customer; with updateUnderlyingSDLEndDate its standard delivery
	 * lines end on its inactive date.
	 */
	public void updateProductListPerCustomer(ProductListPerCustomer plpc, boolean updateUnderlyingSDLEndDate, boolean quitMat,
			boolean updateActualCostReportPrice) throws ServerArchipelException {
		pdProductListPerCustomer.store(plpc);
		if (updateUnderlyingSDLEndDate && plpc.getDateInactive() != null) {
			pdStandardDeliveryLine.updateSDLsForQuitPLPC(plpc.getDateInactive(), plpc.getID());
		}
	}

	/**
	 * The customer's product list of the product, size and finishing method on the date, with the
	 * prices active then. Without one, a product list that is not stored when getDummy is set, else
	 * null.
	 */
	public ProductListPerCustomer getProductListPerCustomerAndActivePrices(long customerID, long productID, long sizeDefinitionID,
			long finishingMethodID, Date date, boolean getDummy) throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, productID, sizeDefinitionID,
				finishingMethodID, -1, true, true);
		if (plpc == null) {
			if (!getDummy) {
				return null;
			}
			plpc = new ProductListPerCustomer();
			plpc.setCustomer(new Customer(customerID));
			plpc.setProduct(new Product(productID));
			plpc.setSizeDefinition(new SizeDefinition(sizeDefinitionID));
			plpc.setFinishingMethod(new FinishingMethod(finishingMethodID));
		}
		return pdProductListPerCustomer.getAllPricesForPlpc(plpc, date, -1);
	}

	/** The product list's current price of each price type that applies to it, by price type. */
	public Hashtable<Integer, GenericPrice> getAllProductListPerCustomerPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		Hashtable<Integer, GenericPrice> prices = new Hashtable<Integer, GenericPrice>();
		Date today = new Date(System.currentTimeMillis());
		for (int priceType : PLPC_PRICE_TYPES) {
			GenericPrice price = findPrice(priceType, plpc, today);
			if (price != null) {
				prices.put(Integer.valueOf(priceType), price);
			}
		}
		return prices;
	}

	// ---------------------------------------------------------------- delivery dates

	/**
	 * The next delivery date of the customer (from the start date) with the route of its stop on
	 * that date in the processing plant; null when no date has a stop.
	 */
	public DTORouteDeliveryDateInfo getNextDeliveryDateAndRouteStop(Date startDate, long processingPlantID, long customerID, int typeOfMerchandise,
			boolean checkNonBusinessDays, long deliveryPointID) throws ServerArchipelException {
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		Date date = startDate == null ? new Date(System.currentTimeMillis()) : startDate;
		for (int i = 0; i < MAX_DELIVERY_DATES_FOR_ROUTESTOP; i++) {
			Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(date, customerID, -1, typeOfMerchandise, checkNonBusinessDays);
			if (deliveryDate == null)
				return null;
			RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customerID, deliveryPointID,
					new Plant(processingPlantID), -1);
			if (routeStop != null)
				return new DTORouteDeliveryDateInfo(routeStop.getRoute(), deliveryDate);
			date = ABSUtil.getDatePlusDays(deliveryDate, 1);
		}
		return null;
	}

	// ---------------------------------------------------------------- contract price lists

	/** The contract's general price lists with their contract price lists (conditions ActivePriceListCond, code). */
	public ArrayList getContractPriceLists(SelectionCriteria sc, long contractID) throws ServerArchipelException {
		return pdGeneralPriceList.loadBothPricelists(sc, contractID);
	}

	/**
	 * Creates the contract with its price lists. A new general price list whose code is already
	 * used for its price type gets the next numeric code; the changed codes are returned as the
	 * message (empty when none changed).
	 */
	public String addContractAndBothPricelists(Contract contract) throws ServerArchipelException {
		contract.setID(pdContract.create(contract));
		StringBuilder message = new StringBuilder();
		if (contract.getContractGeneralPricelist() != null) {
			for (Object o : contract.getContractGeneralPricelist()) {
				GeneralPriceList gpl = (GeneralPriceList) o;
				if (gpl == null || gpl.getDbFlag() == 'D') {
					continue;
				}
				if (gpl.getID() <= 0 && pdGeneralPriceList.existsCodeAndPriceTypeCombination(gpl.getCode(), gpl.getPriceType()) != null) {
					String oldCode = gpl.getCode();
					gpl.setCode(pdGeneralPriceList.getMaxNumericCodeForType(gpl.getPriceType()));
					message.append(oldCode).append(" -> ").append(gpl.getCode()).append('\n');
				}
				createContractPriceList(contract, gpl);
			}
		}
		return message.toString();
	}

	/**
	 * Stores the contract and its price lists by their flags: 'I' new (with a new general price
	 * list when it has no ID), 'U' changed, 'D' removed; others ('V' saved by the price list
	 * dialog, 'X' loaded) stay.
	 */
	public void updateContractAndBothPricelists(Contract contract) throws ServerArchipelException {
		pdContract.store(contract);
		if (contract.getContractGeneralPricelist() == null) {
			return;
		}
		for (Object o : contract.getContractGeneralPricelist()) {
			GeneralPriceList gpl = (GeneralPriceList) o;
			if (gpl == null) {
				continue;
			}
			ContractPriceList cpl = gpl.getContractPriceList();
			char flag = cpl != null ? cpl.getDbFlag() : gpl.getDbFlag();
			if (flag == 'I') {
				createContractPriceList(contract, gpl);
			} else if (flag == 'U') {
				if (gpl.getDbFlag() == 'U') {
					pdGeneralPriceList.store(gpl);
				}
				if (cpl != null) {
					pdContractPriceList.store(cpl);
					pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(gpl.getID(), cpl.getStartDate());
				}
			} else if (flag == 'D' && cpl != null && cpl.getID() > 0) {
				pdContractPriceList.remove(cpl);
			}
		}
	}

	/**
	 * Creates the general price list when it is new (with its special size prices) and its
	 * contract price list, as ContractMgr.addGeneralAndContractPriceList does.
	 */
	private void createContractPriceList(Contract contract, GeneralPriceList gpl) throws ServerArchipelException {
		if (gpl.getID() <= 0) {
			gpl.setID(pdGeneralPriceList.create(gpl));
			createSpecialSizePrices(gpl);
		}
		ContractPriceList cpl = gpl.getContractPriceList();
		if (cpl != null) {
			cpl.setContract(contract);
			cpl.setGeneralPriceList(gpl);
			cpl.setID(pdContractPriceList.create(cpl));
			pdPriceListPerCustomer.updatePriceListPerCustomerForContractPriceListStartDate(gpl.getID(), cpl.getStartDate());
		}
	}

	// ---------------------------------------------------------------- special size prices

	/** Copies a size "*" rent price to every special size billing group of its product. */
	public void createSpecialGeneralRentPrices(GeneralRentPrice price) throws ServerArchipelException {
		for (SizeBillingGroup group : pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(price.getProduct().getID())) {
			GeneralRentPrice special = (GeneralRentPrice) price.makeCopy();
			special.setID(-1);
			special.setSizeBillingGroup(group);
			genericCreate(special);
		}
	}

	/** Copies a size "*" sales price to every special size billing group of its product. */
	public void createSpecialGeneralSalesPrices(GeneralSalesPrice price) throws ServerArchipelException {
		for (SizeBillingGroup group : pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(price.getProduct().getID())) {
			GeneralSalesPrice special = (GeneralSalesPrice) price.makeCopy();
			special.setID(-1);
			special.setSizeBillingGroup(group);
			genericCreate(special);
		}
	}

	/** Copies a size "*" replacement price to every special size billing group of its product. */
	public void createSpecialGeneralReplacementPrices(GeneralReplacementPrice price) throws ServerArchipelException {
		for (SizeBillingGroup group : pdSizeBillingGroup.getSpecialSizeBillingGroupsForProduct(price.getProduct().getID())) {
			GeneralReplacementPrice special = (GeneralReplacementPrice) price.makeCopy();
			special.setID(-1);
			special.setSizeBillingGroup(group);
			genericCreate(special);
		}
	}

	/**
	 * The special size prices of the size "*" lines of a new general price list: rent (type 2),
	 * replacement (3) and sales (4), when setting CHARGESPECIALSIZE asks for that type as JGenericPriceList does.
	 */
	public void createSpecialSizePrices(GeneralPriceList gpl) throws ServerArchipelException {
		if (!AppServer.getInstance().hasModule("CHARGESPECIALSIZE") || gpl.getPriceLines() == null) {
			return;
		}
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		for (Object line : gpl.getPriceLines()) {
			if (line instanceof GeneralRentPrice && gpl.getPriceType() == 2) {
				GeneralRentPrice price = (GeneralRentPrice) line;
				if (price.getSizeDefinition() != null && price.getSizeDefinition().getID() == sizeStarID) {
					price.setGeneralPriceList(gpl);
					createSpecialGeneralRentPrices(price);
				}
			} else if (line instanceof GeneralReplacementPrice && gpl.getPriceType() == PRICETYPE_REPLACEMENT) {
				GeneralReplacementPrice price = (GeneralReplacementPrice) line;
				if (price.getSizeDefinition() != null && price.getSizeDefinition().getID() == sizeStarID) {
					price.setGeneralPriceList(gpl);
					createSpecialGeneralReplacementPrices(price);
				}
			} else if (line instanceof GeneralSalesPrice && gpl.getPriceType() == 4) {
				GeneralSalesPrice price = (GeneralSalesPrice) line;
				if (price.getSizeDefinition() != null && price.getSizeDefinition().getID() == sizeStarID) {
					price.setGeneralPriceList(gpl);
					createSpecialGeneralSalesPrices(price);
				}
			}
		}
	}

	// ---------------------------------------------------------------- image care (insurance) prices of a contract

	/**
	 * The insurance (image care) prices (price type 9) of the contract's price lists for the
	 * product, in its size or size "*" and its finishing method (or none).
	 */
	public ArrayList getAllGeneralImageCarePricesForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
		ArrayList<GeneralInsurancePrice> prices = new ArrayList<GeneralInsurancePrice>();
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		for (Object o : pdGeneralPriceList.loadBothPricelists(new SelectionCriteria(), contractID)) {
			GeneralPriceList gpl = (GeneralPriceList) o;
			if (gpl.getPriceType() != PRICETYPE_INSURANCE) {
				continue;
			}
			for (GeneralInsurancePrice price : pdGeneralInsurancePrice.loadAll(gpl.getID())) {
				if (price.getProduct() == null || price.getProduct().getID() != plpc.getProduct().getID()) {
					continue;
				}
				long sizeID = price.getSizeDefinition() == null ? sizeStarID : price.getSizeDefinition().getID();
				if (sizeID != sizeStarID && (plpc.getSizeDefinition() == null || sizeID != plpc.getSizeDefinition().getID())) {
					continue;
				}
				if (price.getFinishingMethod() != null && price.getFinishingMethod().getID() > 0 && plpc.getFinishingMethod() != null
						&& price.getFinishingMethod().getID() != plpc.getFinishingMethod().getID()) {
					continue;
				}
				prices.add(price);
			}
		}
		return prices;
	}

	/**
	 * The insurance (image care) price of the contract for the product today: the latest started
	 * one, a price of the product's own size before one of size "*".
	 */
	public GenericPrice findGenericInsurancePriceForContractProduct(ProductListPerCustomer plpc, long contractID) throws ServerArchipelException {
		Date today = new Date(System.currentTimeMillis());
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		GeneralInsurancePrice best = null;
		for (Object o : getAllGeneralImageCarePricesForContractProduct(plpc, contractID)) {
			GeneralInsurancePrice price = (GeneralInsurancePrice) o;
			if (price.getStartDate() != null && price.getStartDate().after(today)) {
				continue;
			}
			if (best == null) {
				best = price;
				continue;
			}
			boolean exact = price.getSizeDefinition() != null && price.getSizeDefinition().getID() != sizeStarID;
			boolean bestExact = best.getSizeDefinition() != null && best.getSizeDefinition().getID() != sizeStarID;
			if ((exact && !bestExact) || (exact == bestExact && best.getStartDate() != null && price.getStartDate() != null
					&& price.getStartDate().after(best.getStartDate()))) {
				best = price;
			}
		}
		return best;
	}

	// ---------------------------------------------------------------- purchase orders

	/**
	 * Gives each purchase order linked to an invoice of the customer the purchase orders it can be
	 * changed to: the open ones of the customer's billing (or all inclusive) contract on the
	 * invoice date, for the current business unit.
	 */
	public ArrayList<DTOContractPONumber> filteredLinkedContractPOs(ArrayList<DTOContractPONumber> linkedContractPOs, long customerID, long lInvoiceDate)
			throws ServerArchipelException {
		ArrayList<DTOContractPONumber> available = new ArrayList<DTOContractPONumber>();
		Contract contract = pdContract.getActiveBillingOrAllInclusiveContractIDForCustomer(customerID);
		if (contract != null && contract.getID() > 0) {
			Date invoiceDate = ABSUtil.fromLongToDate(lInvoiceDate);
			ArrayList<Long> buIDs = new ArrayList<Long>();
			buIDs.add(Long.valueOf(getSession().getCurrentBusinessUnit().getID()));
			for (ContractPurchaseOrder cpo : pdContractPurchaseOrder.getAvailableContractPurchaseOrders(contract.getID(), invoiceDate, invoiceDate, buIDs)) {
				DTOContractPONumber dto = new DTOContractPONumber();
				dto.setID(cpo.getID());
				dto.setPoNumber(cpo.getPurchaseOrderNumber());
				available.add(dto);
			}
		}
		ArrayList<DTOContractPONumber> result = linkedContractPOs == null ? new ArrayList<DTOContractPONumber>() : linkedContractPOs;
		for (DTOContractPONumber linked : result) {
			ArrayList<DTOContractPONumber> choices = new ArrayList<DTOContractPONumber>();
			for (DTOContractPONumber dto : available) {
				if (dto.getID() != linked.getID()) {
					choices.add(dto);
				}
			}
			linked.setAvailablePONumbersList(choices);
		}
		return result;
	}

	// ---------------------------------------------------------------- sizes and finishing methods of product lists

	/**
	 * The sizes of the customer's product lists of the product active on the delivery date (today
	 * when 0), of the finishing method (all when -1), without converted ones when asked and, for a
	 * distribution point (> 0), only sizes listed there. Size "*" stands for the product's sizes
	 * when takeSizesFromProductWhenSizeStar (productSizesMap, when given, caches them per product).
	 * The sizes come marked as defined for the customer (PDSizeDefinition.loadProductAllSizeDefined).
	 */
	public ArrayList getAllProductContractSizes(long customerID, long productID, boolean takeSizesFromProductWhenSizeStar, long distributionPointID,
			boolean excludeConvertedPlpc, long fmID, long deliveryDate, Map<Long, ProductSize> productSizesMap) throws ServerArchipelException {
		Date date = deliveryDate > 0 ? ABSUtil.fromLongToDate(deliveryDate) : new Date(System.currentTimeMillis());
		long buID = getSession().getCurrentBusinessUnit().getID();
		long sizeStarID = pdSizeDefinition.getSizeStarID();
		Map<Long, SizeDefinition> sizes = new java.util.LinkedHashMap<Long, SizeDefinition>();
		for (Object o : pdProductListPerCustomer.getAllProductListPerCustomer(customerID, buID, buID, buID, null, null, null, null, false, false, false)) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) o;
			if (plpc.getProduct() == null || plpc.getProduct().getID() != productID || plpc.getSizeDefinition() == null) {
				continue;
			}
			if (fmID > 0 && (plpc.getFinishingMethod() == null || plpc.getFinishingMethod().getID() != fmID)) {
				continue;
			}
			if ((plpc.getDateActive() != null && plpc.getDateActive().after(date))
					|| (plpc.getDateInactive() != null && !plpc.getDateInactive().after(date))) {
				continue;
			}
			if (excludeConvertedPlpc && pdProductListPerCustomer.existsConvertedPlpc(plpc.getID()) != null) {
				continue;
			}
			long sizeID = plpc.getSizeDefinition().getID();
			if (sizeID == sizeStarID && takeSizesFromProductWhenSizeStar) {
				for (SizeDefinition size : getProductSizes(productID, productSizesMap)) {
					if (size.getID() != sizeStarID && isSizeAtDistributionPoint(distributionPointID, productID, size.getID(), plpc)) {
						sizes.put(Long.valueOf(size.getID()), size);
					}
				}
			} else if (isSizeAtDistributionPoint(distributionPointID, productID, sizeID, plpc)) {
				pdSizeDefinition.loadInfo(plpc.getSizeDefinition());
				sizes.put(Long.valueOf(sizeID), plpc.getSizeDefinition());
			}
		}
		ArrayList list = new ArrayList(sizes.values());
		pdSizeDefinition.loadProductAllSizeDefined(list, customerID, productID);
		return list;
	}

	private ArrayList<? extends SizeDefinition> getProductSizes(long productID, Map<Long, ProductSize> productSizesMap) throws ServerArchipelException {
		if (productSizesMap != null && !productSizesMap.isEmpty()) {
			return new ArrayList<ProductSize>(productSizesMap.values());
		}
		ArrayList<ProductSize> productSizes = pdProductSize.loadAll(productID);
		if (productSizesMap != null && productSizes != null) {
			for (ProductSize ps : productSizes) {
				productSizesMap.put(Long.valueOf(ps.getID()), ps);
			}
		}
		return productSizes == null ? new ArrayList<ProductSize>() : productSizes;
	}

	private boolean isSizeAtDistributionPoint(long distributionPointID, long productID, long sizeID, ProductListPerCustomer plpc) throws ServerArchipelException {
		if (distributionPointID <= 0) {
			return true;
		}
		long fm = plpc.getFinishingMethod() == null ? -1 : plpc.getFinishingMethod().getID();
		return pdProductListPerDistributionPoint.existsProductListPerDistributionPoint(distributionPointID, productID, sizeID, fm);
	}

	/**
	 * Changes the finishing method of a customer's product list: the list with the new method
	 * (an active one, or a copy of the old one from today) takes over the product list lines of
	 * the selected distribution points with their rent quantities and standard deliveries, their
	 * delivery variations and work order lines, and the customer's soil ticket lines. When no
	 * department, distribution point or function was selected, the old list ends yesterday.
	 */
	public void changeFinishingMethod(CallbackObject pl, String dialogCode, ProductListPerCustomer plpcOld, ProductListPerCustomer plpcNew, int val,
			long minDepID, long maxDepID, long minDepCode, long maxDepCode, long minDipID, long maxDipID, long minDipCode, long maxDipCode,
			long minFunctionID, long maxFunctionID, String minFunctionCode, String maxFunctionCode, long reasonCodeID, String reasonCode)
			throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(pl);
		try {
			proxyPL.startProcess();
			Date today = new Date(System.currentTimeMillis());
			long customerID = plpcOld.getCustomer() != null ? plpcOld.getCustomer().getID() : plpcOld.getCustomerID();
			long productID = plpcOld.getProduct().getID();
			long sizeID = plpcOld.getSizeDefinition().getID();
			long oldFmID = plpcOld.getFinishingMethod().getID();
			FinishingMethod newFm = new FinishingMethod(plpcNew.getFinishingMethod().getID());
			pdFinishingMethod.loadInfo(newFm);
			long sizeStarID = pdSizeDefinition.getSizeStarID();

			ProductListPerCustomer target = pdProductListPerCustomer.getProductListPerCustomer(today, customerID, productID, sizeID, newFm.getID(), -1,
					true, false);
			if (target == null) {
				ProductListPerCustomer old = new ProductListPerCustomer(plpcOld.getID());
				pdProductListPerCustomer.load(old);
				target = (ProductListPerCustomer) old.makeCopy();
				target.setID(-1);
				target.setFinishingMethod(newFm);
				target.setDateActive(today);
				target.setDateInactive(ABSUtil.getABSMaxDate());
				target.setID(pdProductListPerCustomer.create(target));
			}

			ArrayList dips = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(customerID, minDepID, maxDepID, minDepCode, maxDepCode,
					minDipID, maxDipID, minDipCode, maxDipCode);
			proxyPL.setNoOfUnitsBar((dips == null ? 0 : dips.size()) + 1);
			int updated = 0;
			int notUpdated = 0;
			if (dips != null) {
				for (Object o : dips) {
					long dipID = ((DistributionPoint) o).getID();
					ArrayList counts = pdProductListPerDistributionPoint.changeFinishingMethod(dipID, productID, sizeID, oldFmID, newFm.getID(),
							newFm.getCode(), sizeStarID, plpcOld.getID(), target.getID(), reasonCodeID);
					if (counts != null && counts.size() == 2) {
						updated += ((Integer) counts.get(0)).intValue();
						notUpdated += ((Integer) counts.get(1)).intValue();
					}
					pdDeliveryVariations.changeFinishingMethod(dipID, productID, sizeID, oldFmID, newFm.getID(), sizeStarID);
					pdWorkOrderLine.changeFinishingMethod(dipID, customerID, productID, sizeID, oldFmID, newFm.getID(), sizeStarID);
					proxyPL.incrementBar();
				}
			}
			pdSoilTicketLine.changeFinishingMethod(customerID, productID, sizeID, oldFmID, newFm.getID(), sizeStarID);

			if (minDepID == -1 && minDipID == -1 && minFunctionID == -1) {
				ProductListPerCustomer old = new ProductListPerCustomer(plpcOld.getID());
				pdProductListPerCustomer.load(old);
				old.setDateInactive(ABSUtil.getDatePlusDays(today, -1));
				pdProductListPerCustomer.store(old);
			}
			proxyPL.incrementBar();
			proxyPL.setMessage(updated + " / " + (updated + notUpdated));
		} finally {
			proxyPL.endProcess(getSession());
		}
	}

	/**
	 * The next delivery date (from ldate, today when 0) that has a route stop for the delivery point
	 * of the wearer's first employment, in the plant that processes the product list (plpcID > 0),
	 * else, when asked, the plant that processes the customer, else the current plant.
	 */
	public DTODeliveryDateWithRouteStop getNextDeliveryDateWithRouteStopFromWearer(long ldate, long customerID, long departmentID,
			int typeOfMerchandise, boolean checkNonBusinessDays, long wearerID, long plpcID, boolean useCustomerPlantWhenNoPlpc)
			throws ServerArchipelException {
		long plantID = -1;
		if (plpcID > 0) {
			long buID = pdCustomerActivities.getProcessBUForPLPC(plpcID);
			if (buID > 0) {
				BusinessUnit bu = new BusinessUnit(buID);
				pdBusinessUnit.loadInfo(bu);
				plantID = bu.getPlant() == null ? -1 : bu.getPlant().getID();
			}
		}
		if (plantID <= 0 && useCustomerPlantWhenNoPlpc) {
			plantID = pdCustomerActivities.getPlantIDForProcessingBUForCustomer(customerID);
		}
		if (plantID <= 0) {
			plantID = getSession().getCurrentBusinessUnit().getPlant().getID();
		}
		long deliveryPointID = pdWearer.getDeliveryPointOfEmployment(wearerID, 1);
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		Date date = ldate > 0 ? ABSUtil.fromLongToDate(ldate) : new Date(System.currentTimeMillis());
		for (int i = 0; i < MAX_DELIVERY_DATES_FOR_ROUTESTOP; i++) {
			Date deliveryDate = deliverySchemeProcedures.getNextDeliveryDate(date, customerID, departmentID, typeOfMerchandise, checkNonBusinessDays);
			if (deliveryDate == null)
				return null;
			RouteStop routeStop = deliverySchemeProcedures.getRouteStopForCustomer(deliveryDate, customerID, deliveryPointID, new Plant(plantID), -1);
			if (routeStop != null)
				return new DTODeliveryDateWithRouteStop(deliveryDate, routeStop);
			date = ABSUtil.getDatePlusDays(deliveryDate, 1);
		}
		return null;
	}

	/**
	 * The secondary contracts of the primary contract given by the condition "contract" (an empty
	 * list without it).
	 */
	public ArrayList<ContractDTO> getSecondaryContracts(SelectionCriteria sc) throws ServerArchipelException {
		SelectionCriteria.ConditionObject co = sc == null ? null : sc.getConditionForField("contract");
		if (co == null || co.value == null) {
			return new ArrayList<ContractDTO>();
		}
		return pdContractPrimaryToSecLink.getSecondaryContracts(((Number) co.value).longValue());
	}

	/**
	 * Process 53 (module AVERAGEBASEDSTANDARDS): the amounts of the average based standard
	 * deliveries of the plant become the average delivered quantity per delivery date of the last
	 * 24 weeks (delivered quantity of the product divided by the number of delivery dates of the
	 * distribution point, as the standard delivery shows it with SHOWAVGDELQTY). Without deliveries
	 * the amounts stay as they are.
	 */
	public void averageCalculationStandardDeliveries(PlantProcess plantProcess) throws ServerArchipelException {
		Date today = Date.valueOf(java.time.LocalDate.now());
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "_Ok");
		try {
			int updated = 0;
			for (long[] h : pdStandardDeliveryLine.getDeliveredHistoryForAvgBasedStandards(plantProcess.getPlant().getID(), today)) {
				if (h[5] <= 0) {
					continue;
				}
				int average = (int) (h[4] / h[5]);
				updated += pdStandardDeliveryLine.updateStdDelAmntForAvgCalculation(h[0], h[1], h[2], h[3], -1, average, today);
			}
			Transaction.commit();
			log.addMessageLine("Standard delivery amounts recalculated: " + updated);
		} finally {
			log.end();
		}
	}

	/**
	 * The standard delivery lines, active today, of the contract product at the customers of the
	 * contract's quantity management group, with their customer, distribution point and department
	 * for the limit tables. The tab picks the quantity shown: 0 delivery (the daily amounts),
	 * 1 circulating inventory (also the rental quantity adjustments of the distribution point's
	 * product line), 2 billing (the fixed rent quantity and delivery scheme of the line).
	 */
	public ArrayList<StandardDeliveryLine> getAllStandardDeliveryLinesForContractProductAndTab(long contractProductID, int tabNo, long qmGID)
			throws ServerArchipelException {
		Date today = Date.valueOf(java.time.LocalDate.now());
		ArrayList<StandardDeliveryLine> lines = pdStandardDeliveryLine.getLinesForContractProductAndQMGroup(contractProductID, qmGID, today);
		HashMap<Long, Customer> customers = new HashMap<Long, Customer>();
		for (StandardDeliveryLine sdl : lines) {
			pdStandardDeliveryLine.load(sdl);
			if (sdl.getStandardDelivery() != null) {
				StandardDelivery sd = genericLoadInfo(sdl.getStandardDelivery().getID(), StandardDelivery.class);
				if (sd != null && sd.getDistributionPoint() != null) {
					DistributionPoint dp = genericLoadInfo(sd.getDistributionPoint().getID(), DistributionPoint.class);
					if (dp != null && dp.getDepartment() != null) {
						dp.setDepartment(genericLoadInfo(dp.getDepartment().getID(), Department.class));
					}
					sd.setDistributionPoint(dp);
				}
				sdl.setStandardDelivery(sd);
			}
			if (sdl.getProductListPerCustomerID() > 0) {
				ProductListPerCustomer plpc = genericLoadInfo(sdl.getProductListPerCustomerID(), ProductListPerCustomer.class);
				if (plpc != null && plpc.getCustomer() != null) {
					long customerID = plpc.getCustomer().getID();
					Customer customer = customers.get(customerID);
					if (customer == null) {
						customer = genericLoadInfo(customerID, Customer.class);
						if (customer != null && customer.getDefaultBU() != null) {
							customer.setDefaultBU(genericLoadInfo(customer.getDefaultBU().getID(), BusinessUnit.class));
						}
						customers.put(customerID, customer);
					}
					plpc.setCustomer(customer);
				}
				sdl.setProductListPerCustomer(plpc);
			}
			if (tabNo == 1 && sdl.getProductListPerDistrPoint() != null) {
				sdl.getProductListPerDistrPoint().setAllRentalQuantitiesAdjustment(
						genericLoadAll(sdl.getProductListPerDistrPoint().getID(), RentalQuantityAdjustment.class));
			}
		}
		return lines;
	}

	private RouteAssistantTransaction loadRouteAssistantTransaction(long id) throws ServerArchipelException {
		RouteAssistantTransaction rat = new RouteAssistantTransaction();
		rat.setID(id);
		pdRouteAssistantTransaction.load(rat);
		return rat;
	}
}
