/*
 * Turns one shuttle import line, read as numbered fields, into a stock movement or an issue for
 * one business unit. parseAndProcessShuttleImportLine loads the business unit and its plant.
 * parseAndProcessImportLine then reads and checks the order type and the shared fields and
 * resolves product and size. It reads the plant settings that order type needs into fields and
 * hands over to one validateFieldsAndProcess method per type. Each of those methods checks
 * customer, order, stockroom, grade and reason code, throwing ImportShuttleProcessException with a
 * bundle message at the first failure, then calls a stock or scan service. Each completed path
 * returns a two-element list with an optional warning string at index 0 and the service result
 * queue, or null, at index 1.
 */
package obvatia.bl.scan;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomLocation;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.scan.IPDRagReason;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ImportShuttleProcessException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Parses a single shuttle import line and processes it according to its
 * order type (receive into stock, rag from stock, receive from purchase
 * order, issue or stock correction).
 */

@Service
@Scope("prototype")
public class ImportShuttleProcessServer implements MethodObject {

	/**
	 * Bundle for every user-facing error and warning text thrown or returned here; loaded in the
	 * constructor, so messages follow the bundle rather than literals in the code.
	 */
	private ABSResourceBundle res;
	private static final String SPACE = " ";
	/**
	 * Session taken once, when the instance is built; it supplies the workstation for the label
	 * printer checks, the language for getDesc and the business unit used by
	 * hasAdvancedPurchasing.
	 */
	private Session session = AppServer.getCurrentSession();
	private ScanService scanService;
	private HelperService helperService;
	private StockRoomService stockRoomService;
	private GarmentService garmentService;

	/**
	 * Persistence helpers used for lookups, loads and stores. Only pdPrices is created in this
	 * class, in the constructor; the processing methods call the others directly.
	 */
	private IPricesPDHelper pdPrices;
	private IPDCustomer pdCustomer;
	private IPDWorkOrder pdWorkOrder;
	private IPDReasonCode pdReasonCode;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDPlant pdPlant;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDQualityGrade pdQualityGrade;
	private IPDLabelPrinter pdLabelPrinter;
	private IPDLabelLayout pdLabelLayout;
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
	private IPDResidualValueScheme pdResidualValueScheme;
	private IPDStockRoomLocation pdStockRoomLocation;
	private IPDProductSize pdProductSize;
	private IPDStockRoom pdStockRoom;
	private IPDProduct pdProduct;
	private IPDRagReason pdRagReason;
	private IPDStockQuantity pdStockQuantity;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;

	/**
	 * Plant of the business unit being processed. It is set by parseAndProcessShuttleImportLine
	 * before any readSysSettings method runs, because every setting and module check is looked up
	 * for this plant.
	 */
	private Plant plant;
	/**
	 * Plant settings cached per instance by the readSysSettings methods. Each order type reads
	 * only the ones it uses, so a field that its order type does not read keeps its Java default
	 * (false or 0) on a new instance.
	 */
	private boolean scanByRouteSysSetting;
	private boolean stockDeliverySysSetting;
	private int defaultStartRentSysSetting;
	private int determineStartRentSysSetting;
	private boolean isSTARTRENT1TODAYaSysSetting;
	private boolean isSTARTRENT2ATDELIVERYaSysSetting;
	private boolean isSTARTRENT3INUSEaSysSetting;
	private int printLabelsReceiveOnStockSysSetting;
	private boolean hasTransferStockModule;
	private boolean storeNonUniqueLocSysSetting;
	
	/**
	 * Date fixed when the instance is built. The issue path uses it as delivery date, flag start
	 * date, preferred route stop date and the date for the product-list price lookup.
	 */
	private Date currentDate = new Date(System.currentTimeMillis());

	/**
	 * Per-class log4j logger; the constructor sets its level to INFO, so all the isInfoEnabled
	 * blocks below are written out.
	 */
	private Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Line separator used only to lay out multi-line log messages.
	 */
	private static final String CRLF = "\r\n";
	
	
	/**
	 * Loads the message bundle first, outside the try, so that messages can be built even if the
	 * price helper cannot be created. A failure there is only logged and leaves pdPrices null;
	 * that helper is needed only for lease-item prices in determinePLPC.
	 */
	public ImportShuttleProcessServer() {
		res = ABSResourceBundle.getBundle("ImportShuttleProcess_Res");
		
		try {
			pdPrices = new PricesPDHelper();
			// log4j hands out one Logger per name, so this level change applies to every user of
			// this class's logger, not just this instance.
			logger.setLevel(Level.INFO);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}
	
	/**
	 * Reads STORENONUNIQUEPERLOCATION for order types 5, 6 and 12. If the read fails, only a log
	 * entry is written and the field keeps its previous value, false on a fresh instance; the
	 * stock correction then compares with the single reservation quantity instead of the sum over
	 * locations.
	 */
	private void readSysSettingsForStockCorrection() {
		try {
			storeNonUniqueLocSysSetting = AppServer.getInstance().getBooleanSettingValue(this.plant, "STORENONUNIQUEPERLOCATION");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + SPACE + "STORENONUNIQUEPERLOCATION" + ".");
		}
		if (logger.isInfoEnabled()) {
			logger.info("storeNonUniqueLocSysSetting=" + this.storeNonUniqueLocSysSetting);
		}
	}
	
	/**
	 * Reads the same setting for order type 2. Here it selects how getSizesReserved and
	 * ragNonUniqueItemFromStock handle quantities spread over several locations; on failure the
	 * field stays as it was.
	 */
	private void readSysSettingsForRagFromStock() {
		try {
			storeNonUniqueLocSysSetting = AppServer.getInstance().getBooleanSettingValue(this.plant, "STORENONUNIQUEPERLOCATION");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("msgErrSystemSetting") + SPACE + "STORENONUNIQUEPERLOCATION" + ".");
		}
		if (logger.isInfoEnabled()) {
			logger.info("storeNonUniqueLocSysSetting=" + storeNonUniqueLocSysSetting);
		}
	}
	
	
	/**
	 * Reads PRINTLABELRECEIVEONSTOCK for order type 1. On failure the field keeps its value, 0 on
	 * a fresh instance, and getLabelLayoutReceiveOnStock then returns no layout because only 1 and
	 * 2 select one.
	 */
	private void readSysSettingsForReceiveItemsInStock() {
		try {
			printLabelsReceiveOnStockSysSetting = 
					AppServer.getInstance().getIntSettingValue(
							this.plant, "PRINTLABELRECEIVEONSTOCK");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res
					.getString("msgErrSystemSetting")
					+ SPACE + "PRINTLABELRECEIVEONSTOCK" + ".");
		}
		if (logger.isInfoEnabled()) {
			logger.info("printLabelsReceiveOnStockSysSetting="
					+ printLabelsReceiveOnStockSysSetting);
		}
	}
	
	/**
	 * Reads the label setting and the TRANSFERSTOCK module flag for order type 3. The module flag
	 * is combined later with the purchase order type to decide isUpdatingTransferStock.
	 */
	private void readSysSettingsForReceiveFromPO() {
		try {
			printLabelsReceiveOnStockSysSetting = 
					AppServer.getInstance().getIntSettingValue(
							this.plant, "PRINTLABELRECEIVEONSTOCK");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res
					.getString("msgErrSystemSetting")
					+ SPACE + "PRINTLABELRECEIVEONSTOCK" + ".");
		}
		// retrieve Transfer stock
		try {
			// The module check uses the plant code, not the plant object, unlike the setting
			// lookups.
			this.hasTransferStockModule = AppServer.getInstance().hasModule(
					this.plant.getCode(), "TRANSFERSTOCK");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			// A failed module check means no transfer stock, so receiving from a purchase order
			// then never updates transfer stock.
			this.hasTransferStockModule = false;
		}
		if (logger.isInfoEnabled()) {
			logger.info("printLabelsReceiveOnStockSysSetting="
					+ printLabelsReceiveOnStockSysSetting + ", hasTransferStockModule=" + hasTransferStockModule);
		}
	}
	
	/**
	 * Reads every setting the issue path uses. Each read has its own fallback so one missing
	 * setting does not stop the others: SCANBYROUTE false, STOCKROOMDELIVERY false,
	 * DEFAULTSTARTRENT 1 and DETERMINESTARTRENT 0.
	 */
	private void readSysSettingsForIssue() {
		try {
			scanByRouteSysSetting = 
					AppServer.getInstance().getBooleanSettingValue(
							this.plant, "SCANBYROUTE");
		} catch (Exception ex) {
			// Without route scanning no RouteStop is searched, and the issue is passed route ID
			// -1.
			this.scanByRouteSysSetting = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, res
					.getString("msgErrSystemSetting")
					+ SPACE + "SCANBYROUTE" + ".");
		}
		// retrieve System Setting: STOCKROOMDELIVERY
		try {
			stockDeliverySysSetting = 
					AppServer.getInstance().getBooleanSettingValue(
							this.plant, "STOCKROOMDELIVERY");
		} catch (Exception ex) {
			// This value is inverted into outscanDelivery, so a failed read makes the issue an
			// outscan delivery.
			this.stockDeliverySysSetting = false;
			ExceptionHandlerServer.handleWithLogOnly(ex, res
					.getString("msgErrSystemSetting")
					+ SPACE + "STOCKROOMDELIVERY" + ".");
		}
		// retrieve System Setting: DEFAULTSTARTRENT
		try {
			defaultStartRentSysSetting = 
					AppServer.getInstance().getIntSettingValue(
							this.plant, "DEFAULTSTARTRENT");
		} catch (Exception ex) {
			// Fallback 1 makes getDefaultStartDateRent return today and lets a residual value
			// scheme set the end date of full rent.
			this.defaultStartRentSysSetting = 1;
			ExceptionHandlerServer.handleWithLogOnly(ex, res
					.getString("msgErrSystemSetting")
					+ SPACE + "DEFAULTSTARTRENT" + ".");
		}
		// The three STARTRENT flags share one try, so a failure on the first leaves the later ones
		// unread at their previous values. In this class they are only logged.
		try {
			// retrieve System Setting: STARTRENT1TODAY
			this.isSTARTRENT1TODAYaSysSetting = 
					AppServer.getInstance().getBooleanSettingValue(
							this.plant, "STARTRENT1TODAY");
			// retrieve System Setting: STARTRENT2ATDELIVERY
			this.isSTARTRENT2ATDELIVERYaSysSetting =
					AppServer.getInstance().getBooleanSettingValue(
							this.plant, "STARTRENT2ATDELIVERY");
			// retrieve System Setting: STARTRENT3INUSE
			this.isSTARTRENT3INUSEaSysSetting = 
					AppServer.getInstance().getBooleanSettingValue(
							this.plant, "STARTRENT3INUSE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		// A value of 0 stops getDefaultStartDateRent from using the start rent date of the work
		// order.
		try {
			determineStartRentSysSetting = 
					AppServer.getInstance().getIntSettingValue(
							this.plant, "DETERMINESTARTRENT");
		} catch (Exception e) {
			this.determineStartRentSysSetting = 0;
			ExceptionHandlerServer.handleWithLogOnly(e, res
					.getString("msgErrSystemSetting")
					+ SPACE + "DETERMINESTARTRENT" + ".");
		}
		// Logs the resolved values, fallbacks included, so a run can be traced back to the
		// settings it used.
		if (logger.isInfoEnabled()) {
			logger.info("scanByRouteSysSetting="
					+ scanByRouteSysSetting
					+ ", stockDeliverySysSetting="
					+ stockDeliverySysSetting
					+ ", defaultStartRentSysSetting="
					+ defaultStartRentSysSetting
					+ ", isSTARTRENT1TODAYaSysSetting="
					+ isSTARTRENT1TODAYaSysSetting
					+ ", isSTARTRENT2ATDELIVERYaSysSetting="
					+ isSTARTRENT2ATDELIVERYaSysSetting
					+ ", isSTARTRENT3INUSEaSysSetting="
					+ isSTARTRENT3INUSEaSysSetting
					+ ", determineStartRentSysSetting="
					+ determineStartRentSysSetting);
		}
	}
	
	
	/**
	 * Entry point for one shuttle line. The business unit and its plant are loaded first because
	 * every system setting read later is looked up for this.plant. Returns a two-element list,
	 * described on the processing methods.
	 */
	public ArrayList parseAndProcessShuttleImportLine(long businessUnitID, String importLine) throws ServerArchipelException {
		// Only the ID is known at first; loadInfo fills the business unit and the plant reference
		// that is loaded next.
		BusinessUnit bu = new BusinessUnit(businessUnitID);
		pdBusinessUnit.loadInfo(bu);
		pdPlant.loadInfo(bu.getPlant());
		// Must be set before parseAndProcessImportLine, because the readSysSettings methods it
		// calls read this.plant.
		plant = bu.getPlant();
		if (logger.isInfoEnabled()) {
			logger.info("parseAndProcessShuttleImportLine for bu " + bu.getCode() + SPACE + bu.getDescription() + SPACE + bu.getID() +
					CRLF + "importLine===" + importLine + "===");
		}
		// The result list comes straight from the processing method for the order type; failures
		// arrive as ImportShuttleProcessException, not as a list entry.
		ArrayList warningMsg = parseAndProcessImportLine(businessUnitID, importLine);
		return warningMsg;
	}
	
	
	/**
	 * Reads the order type first because it decides which other fields are required; any other
	 * field is read only after it. A non-numeric or unknown numeric order type throws at once.
	 */
	private ArrayList parseAndProcessImportLine(long businessUnitID, String importLine) throws ImportShuttleProcessException {
		// errMsg also serves as a flag: some checks preset it and clear it on success, and later
		// checks throw when it is still set.
		String errMsg = null;
		String productCode = null;
		String description = null;
		String sizeCode = null;
		String row = null;
		String location = null;
		String remark = null;
		long custSupplierNr = 0, departmentNr = 0, wearerNr = 0;
		long orderNr = 0;
		int qty = 0, orderType = 0, correctionQty = 0;
		boolean laundryOwned = false;
		boolean gradeStateNew = false;

		// extract orderType parameter
		String hlp = "";
		// Field 13 holds the order type. Integer.parseInt also throws NumberFormatException for a
		// missing (null) field, which ends in the invalid-character message.
		hlp = ImportShuttleProcessServerUtils.extractField(13, importLine);
		try {
			orderType = Integer.parseInt(hlp);
			// Accepts only 1 to 6 and 12. The exception for an unknown value is not a
			// NumberFormatException, so it passes out of the try unchanged with the unknown-type
			// message.
			if (orderType != 1 && orderType != 2 && orderType != 3 
					&& orderType != 4 && orderType != 5 && orderType != 6 && orderType != 12) {
				errMsg = res.getString("msgUnknownOrderType") + orderType;
				throw new ImportShuttleProcessException(errMsg);
			}
		} catch (NumberFormatException e) {
			errMsg = res.getString("OrderType") + ":" + SPACE
					+ res.getString("msgInvalidChar");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		
		// extract LaundryOwned parameter
		hlp = ImportShuttleProcessServerUtils.extractField(4, importLine);
		// The error text is built first and cleared only when the flag is valid, so a missing
		// field or any value other than J, Y or N (any case) fails. J and Y give laundry-owned, N
		// gives customer-owned.
		errMsg = res.getString("LaundryOwned") + ":" + SPACE
				+ res.getString("msgInvalidChar") + SPACE + hlp;
		if (hlp != null && (hlp.equalsIgnoreCase("J") || hlp.equalsIgnoreCase("Y") || hlp.equalsIgnoreCase("N"))) {
			laundryOwned = hlp.equalsIgnoreCase("J") || hlp.equalsIgnoreCase("Y");
			errMsg = null;
		}
		if (errMsg != null) {
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		
		// Product parameter, check the validity of the Product:
		hlp = ImportShuttleProcessServerUtils.extractField(5, importLine);
		// Field 5 holds the product code; null or blank is rejected before any lookup, and the
		// trimmed value is used for the lookup.
		if (hlp == null || hlp.trim().equals("")) {
			errMsg = res.getString("msgInvalid") + SPACE + 
				res.getString("Product") + SPACE +
					res.getString("code");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		productCode = hlp.trim();
		// try to find the product by code
		Product product = findProductByCode(productCode);
		// check product found
		if (product == null) {
			// findProductByCode returns null when neither the code nor the legacy code matches, or
			// when the lookup fails.
			errMsg = res.getString("msgProductNotFound");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		
		// Size parameter, check the validity of the Size:
		hlp = ImportShuttleProcessServerUtils.extractField(7, importLine);
		// Field 7 holds the size code and is handled like the product: blank rejected, trimmed,
		// then looked up by code and legacy code.
		if (hlp == null || hlp.trim().equals("")) {
			errMsg = res.getString("msgInvalid") + SPACE + 
				res.getString("Size") + SPACE +
					res.getString("code");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		sizeCode = hlp.trim();
		// try to find the Size by code
		SizeDefinition size = findSizeByCode(sizeCode);
		// check Size found
		if (size == null) {
			errMsg = res.getString("msgSizeNotFound");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		
		// extract Quantity parameter
		// for Stock Corrections (5,6,12) do not check the Quantity:
		if (orderType == 5 || orderType == 6 || orderType == 12) {
			// Corrections take their quantity from field 14 further down, so field 9 is ignored
			// and qty stays 0 for them.
			qty = 0;
		} else {
			// errMsg is null at this point (cleared by the flag check), so the test after the
			// parse sees only a parse failure. Any exception, including a null field, counts as an
			// invalid quantity.
			hlp = ImportShuttleProcessServerUtils.extractField(9, importLine);
			try {
				qty = Integer.parseInt(hlp);
			} catch (Exception e) {
				errMsg = res.getString("Quantity") + ":" + SPACE
						+ res.getString("msgInvalidChar");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg, e);
				}
			}
			if (errMsg != null) {
				throw new ImportShuttleProcessException(errMsg);
			}
			// if we have a zero quantity for an Issue order type
			if (qty == 0 && orderType == 4) {
				// Only zero is rejected here and only for an issue; other order types go on with a
				// zero quantity, and a negative number is not checked here.
				errMsg = res.getString("Quantity") + SPACE
						+ res.getString("isZero");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}

		// extract State parameter
		hlp = ImportShuttleProcessServerUtils.extractField(8, importLine);
		// Field 8 holds the state: U, G or N in any case. Only N selects a new grade, so U and G
		// both mean used.
		errMsg = res.getString("State") + ":" + SPACE
				+ res.getString("msgInvalidChar") + SPACE + hlp;
		if (hlp != null && (hlp.equalsIgnoreCase("U") || hlp.equalsIgnoreCase("G") || hlp.equalsIgnoreCase("N"))) {
			gradeStateNew = hlp.equalsIgnoreCase("N");
			errMsg = null;
		}
		if (errMsg != null) {
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}

		
		// extract Correction Quantity (for Stock Corrections)
		if (orderType == 5 || orderType == 6 || orderType == 12) {
			// check the Quantity
			hlp = ImportShuttleProcessServerUtils.extractField(14, importLine);
			// Field 14 holds the target quantity of a stock correction, the counted amount that
			// the stock is set to, not a difference.
			try {
				correctionQty = Integer.parseInt(hlp);
			} catch (Exception e) {
				errMsg = res.getString("CorrectionQuantity") + ":" + SPACE
						+ res.getString("msgInvalidChar");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg, e);
				}
			}
		} else {
			// For the other order types the correction quantity just mirrors qty; it is only
			// passed on for types 5, 6 and 12.
			correctionQty = qty;
		}
		// Shared check for both branches: only the correction parse can have set errMsg since the
		// state check.
		if (errMsg != null) {
			throw new ImportShuttleProcessException(errMsg);
		}
		
		// Field 0 holds the customer number and field 3 the order number: a purchase order number
		// for type 3 and a work order number for type 4. They stay unparsed strings and each
		// processing method parses and checks them.
		String customerNumberStr = ImportShuttleProcessServerUtils.extractField(0, importLine);
		String workOrderNumberStr =  ImportShuttleProcessServerUtils.extractField(3, importLine);
		ArrayList data = null;
		if (logger.isInfoEnabled()) {
			logger.info("orderType="+orderType);
		}
		// Each branch reads its settings first because the processing method reads those fields.
		// Every type passed above has a branch, so data is never returned null.
		switch (orderType) {
			case 1:
				// Receive Items in Stock
				this.readSysSettingsForReceiveItemsInStock();
				// Type 1 receives stock without an order, passing the state flag so the grade can
				// be new or used.
				data = validateFieldsAndProcessReceiveInStockNoPurchaseOrder(businessUnitID, 
						laundryOwned, customerNumberStr, product, size, gradeStateNew, qty);
				break;
				
			case 2:
				// Type 2 rags stock; the state field is not passed, because the rag path always
				// works on the new-garment grade.
				this.readSysSettingsForRagFromStock();
				data = validateFieldsAndProcessRagFromStock(businessUnitID, 
					laundryOwned, customerNumberStr, product, size, qty);
				break;
				
			case 3:
				// Type 3 receives against a purchase order; the grade comes from the order line,
				// so the state field is not passed.
				this.readSysSettingsForReceiveFromPO();
				// Receive from Purchase Order
				data = validateFieldsAndProcessReceivePurchaseOrder(workOrderNumberStr, 
						businessUnitID, laundryOwned, customerNumberStr, product, size, qty);
				break;
				
			case 4:
				// Type 4 issues against a work order and is the only type that reads the route and
				// rent settings.
				this.readSysSettingsForIssue();
				// Issue
				data = validateFieldsAndProcessIssue(businessUnitID, 
						laundryOwned, customerNumberStr, workOrderNumberStr, product, 
							size, gradeStateNew, qty);
				break;

			case 5:
			case 6:
			case 12:
				// Types 5, 6 and 12 share the correction path; type 12 only skips the final update
				// of the counted quantity on a single unique StockQuantity.
				this.readSysSettingsForStockCorrection();
				data = validateFieldsAndProcessStockCorrectio(
						businessUnitID, laundryOwned, customerNumberStr, 
						product, size, gradeStateNew, 
						correctionQty, orderType == 12);
				break;
		}
		return data;
	}
	
	
	/**
	 * Sets the non-unique stock of one product and size in the business unit's highest-priority
	 * stockroom, on the new-garment grade, to the given quantity. It validates customer and
	 * product size, finds or creates the reservation for that grade, works out the difference to
	 * the current quantity and books it through correctStockReservation with the import reason
	 * code. An unchanged quantity only returns a warning. The queue at index 1 is always null.
	 */
	private ArrayList validateFieldsAndProcessStockCorrectio(
			long businessUnitID,
			boolean laundryOwned,
			String customerNrStr,
			Product product, 
			SizeDefinition size,
			boolean gradeStateNew, 
			int correctionQuantity,
			boolean doNotUpdateUniqueStockQuantity) 
			throws ImportShuttleProcessException {

		String errMsg = null;
		String warningMessage = null;
		if (logger.isInfoEnabled()) {
			logger.info("validateFieldsAndProcessStockCorrectio: " + CRLF
					+ "businessUnitID=" + businessUnitID + CRLF
					+ "laundryOwned=" + laundryOwned + CRLF
					+ "customerNrStr=" + customerNrStr + CRLF
					+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
					+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF
					+ "gradeStateNew="+gradeStateNew + CRLF 
					+ "correctionQuantity="+correctionQuantity + CRLF
					+ "doNotUpdateUniqueStockQuantity="+doNotUpdateUniqueStockQuantity);
		}
		Customer cust = null;
		// check if it's customer owned
		if (!laundryOwned) {
			// validate customer
			try {
				// The customer is needed only for customer-owned stock; true makes
				// validateCustomer also insist on the customer-related flag.
				cust = validateCustomer(customerNrStr, true);
			} catch (ImportShuttleProcessException e) {
				errMsg = e.getMessage();
				if (logger.isInfoEnabled()) {
					logger.info(errMsg, e);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}
		// check if the product is allowed for the provided size:
		boolean b = false;
		// The size must be defined for the product; a failed check is turned into an
		// ImportShuttleProcessException with the cause's message.
		try {
			b = 
			pdProductSize.existsProductSize(product.getID(), size.getID());
		} catch (Exception e) {
			errMsg = e.getMessage();
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		if (!b) {
			errMsg = res.getString("msgNoProductSize");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		try {
			// retrieve the reason code for the import shuttle process
			ReasonCode reasonCode = pdReasonCode.getReasonCodeForImportShuttleProcess();
			// Every correction is booked with the one reason code set aside for the import shuttle
			// process; without it nothing is changed.
			if (reasonCode == null) {
				errMsg = res.getString("msgNoReasonCodeFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve the stockroom with the highest priority
			StockRoom stockRoom = 
				pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			// Corrections always target the stockroom that
			// getStockRoomWithHighestPriorityForBusinessUnit returns; none found is an error.
			if (stockRoom == null) {
				errMsg = res.getString("msgNoStockRoomFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve info by the received parameters
			boolean customerOwned = !laundryOwned;
			// -1 stands for no customer, used for laundry-owned stock.
			long customerID = (cust != null) ? cust.getID() : -1;
			// retrieve new quality grade
			QualityGrade gradeNew = garmentService.getQualityGradeForNewGarment();
			// The new-garment grade is used whatever state the line carries; gradeStateNew is only
			// logged here.
			if (gradeNew == null) {
				errMsg = res.getString("msgNoNewQualityGraderPriority1");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve stock reservation grade
			StockReservationPerGrade srpg = stockRoomService.getStockReservationPerGrade(stockRoom.getID(),
					product.getID(), size.getID(), customerID, customerOwned, gradeNew.getID());
			// An existing reservation for this stockroom, product, size, owner and grade only
			// needs its stock definition loaded before its quantities are read.
			if (srpg != null) {
				pdStockDefinitionPerItem.loadInfo(srpg.getStockDefinitionPerItem());
			} else {
				// No reservation yet: createOrGetStockDefinitionPerItem makes sure the stock
				// definition exists, the definition is then reloaded by stockroom, product, size,
				// ownership and customer, and a new reservation on the new grade is created for
				// it.
				long sdiID = stockRoomService.createOrGetStockDefinitionPerItem(stockRoom.getID(), product.getID(), size.getID(), customerID, customerOwned, true);
				StockDefinitionPerItem sdi = new StockDefinitionPerItem(sdiID);
				sdi = (StockDefinitionPerItem)pdStockDefinitionPerItem.getStockDefinitionPerItem(stockRoom.getID(), 
						product.getID(), size.getID(), customerOwned, customerID);
				// create a new stock reservation grade
				srpg = new StockReservationPerGrade();
				srpg.setStockDefinitionPerItem(sdi);
				srpg.setQualityGrade(gradeNew);
				pdStockReservationPerGrade.create(srpg);
				// create a StockQuantity into the first stockroom location
				SelectionCriteria sc = new SelectionCriteria();
				// The new reservation gets one StockQuantity in the first location getAll returns
				// for the stockroom; a stockroom without locations gets none.
				sc.addCondition("stockRoom", 1, stockRoom.getID(), 9);
				ArrayList locations = helperService.genericGetAll(sc, StockRoomLocation.class);
				if (locations != null && locations.size() > 0) {
					StockRoomLocation location = (StockRoomLocation)locations.get(0);
					StockQuantity sq = new StockQuantity();
					sq.setStockReservationPerGrade(srpg);
					sq.setStockRoomLocation(location);
					pdStockQuantity.create(sq);
				}
			}
			// determine number of items to correct
			long qtyNonUnique = srpg.getQtyNonUnique();
			// special case were its possible to have more reservations in the same grade
			// for the same Product and Size, but for different Locations:
			if (storeNonUniqueLocSysSetting) {
				// With the per-location setting on, one grade may hold several reservations for
				// the same product and size, so their summed quantity is the current stock.
				qtyNonUnique = stockRoomService.getSumQtyNonUnique(srpg.getID());
			}
			// The booking is the difference to the current stock. Example: target 12 and current
			// 15 give -3, a reduction of three; target 20 and current 15 give +5.
			int qtyToCorrect = correctionQuantity - (int)qtyNonUnique;
			// if nothing changes only return a warning, otherwise correct the stock
			if (qtyToCorrect == 0) {
				// Target equals current stock: nothing is booked and only this warning goes back.
				warningMessage = res.getString("msgStockNotChanged");
			} else {
				long stockRoomLocationID = -1;
				// get list of stock room locations containing the given Product,
				// Size and gradeNew and retrieve the location of the first
				// corrected stockQuantity found
				SelectionCriteria sc = createSelectionCriteriaForStockQuantities(
						stockRoom.getID(), product.getID(), size.getID(), 
						gradeNew.getID(), customerID, customerOwned);
				// The correction is booked on the location of the first StockQuantity returned by
				// getCollectionForCorrection for this stockroom, product, size, grade and owner;
				// with none found the location stays -1.
				ArrayList stockQuantities = pdStockQuantity.getCollectionForCorrection(sc);
				if (stockQuantities != null && stockQuantities.size() > 0) {
					stockRoomLocationID = ((StockQuantity)(stockQuantities.get(0))).getStockRoomLocation().getID();
				}
				if (logger.isInfoEnabled()) {
					logger.info("call correctStockReservation with parameters:" + CRLF
							+ "srpg=" + srpg.getID() 
							+ ", qtyToCorrect=" + qtyToCorrect
							+ ", reasonCode=" + reasonCode.getID()
							+ ", stockRoomLocationID=" + stockRoomLocationID);
				}
				stockRoomService.correctStockReservation(
						srpg, 
						qtyToCorrect, 
						reasonCode, 
						stockRoomLocationID, 
						// createFlowTransfer
						false);
				
				
				// update the unique StockQuantity (if any) with the
				// exact value provided as correctionQuantity:
				if (!doNotUpdateUniqueStockQuantity) {
					// Runs for types 5 and 6 only. The counted quantity and date are written only
					// when the reservation has exactly one StockQuantity; with zero or several,
					// none is touched.
					if (logger.isInfoEnabled()) {
						logger.info("check unique StockQuantity");
					}
					sc = new SelectionCriteria();
					sc.addCondition(
							"stockReservationPerGrade", 
							1, 
							srpg.getID(), 
							9);
					stockQuantities = pdStockQuantity.getCollection(sc);
					if (logger.isInfoEnabled()) {
						logger.info("found " + 
								(stockQuantities != null ? stockQuantities.size() + " StockQuantity records" : "no StockQuantity records"));
					}
					if (stockQuantities != null && stockQuantities.size() == 1) {
						StockQuantity sq = (StockQuantity)(stockQuantities.get(0));
						// retrieve the stockQuantity
						pdStockQuantity.load(sq);
						// update the countedQuantity
						sq.setQtyCounted(correctionQuantity);
						// The counted quantity is the target from the line, not the booked
						// difference, and is stamped with the current time.
						sq.setDateCounted(new Timestamp(System.currentTimeMillis()));
						// store the stock quantity
						if (logger.isInfoEnabled()) {
							logger.info("update StockQuantity " + sq.getID() + ", countedQty=" + correctionQuantity);
						}
						pdStockQuantity.store(sq);
					}
				}
			
			
			}
			
		} catch (ServerArchipelException e) {
			// A ServerArchipelException from these calls is logged and rethrown as
			// ImportShuttleProcessException with the same message.
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage(), e);
			}
			throw new ImportShuttleProcessException(e.getMessage());
		}
		ArrayList queue = null;
		// Same two-slot result as the other order types: warning at index 0, queue at index 1.
		ArrayList ret = new ArrayList(2);
		ret.add(0, warningMessage);
		ret.add(1, queue);
		return ret;
	}
	
	
	/**
	 * Rags a non-unique quantity of one product and size from the business unit's highest-priority
	 * stockroom, on the new-garment grade, via ScanProcedures.ragNonUniqueItemFromStock. It needs
	 * the import reason code, the new grade, an existing reservation for them and the import rag
	 * reason, and throws as soon as one is missing. Ragging more than is free only adds a warning
	 * and still goes ahead. The queue at index 1 is always null.
	 */
	private ArrayList validateFieldsAndProcessRagFromStock(long businessUnitID,
			boolean laundryOwned, String customerNrStr, Product product, 
			SizeDefinition size, int quantity) 
			throws ImportShuttleProcessException {

		String errMsg = null;
		String warningMessage = null;
		if (logger.isInfoEnabled()) {
			logger.info("validateFieldsAndProcessRagFromStock:" + CRLF
					+ "businessUnitID = " + businessUnitID + CRLF 
					+ "laundryOwned = " + laundryOwned + CRLF 
					+ "customerNrStr = " + customerNrStr + CRLF
					+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
					+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF 
					+ "quantity = "	+ quantity);
		}
		Customer cust = null;
		// check if it's customer owned
		if (!laundryOwned) {
			// validate customer
			try {
				// As in the other paths, a customer-owned line needs a valid, customer-related
				// customer.
				cust = validateCustomer(customerNrStr, true);
			} catch (ImportShuttleProcessException e) {
				errMsg = e.getMessage();
				if (logger.isInfoEnabled()) {
					logger.info(errMsg, e);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}
		// check if the product is allowed for the provided size:
		boolean b = false;
		try {
			b = 
			pdProductSize.existsProductSize(product.getID(), size.getID());
		} catch (Exception e) {
			errMsg = e.getMessage();
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		if (!b) {
			errMsg = res.getString("msgNoProductSize");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		try {
			// The product is loaded fully here because its supplier is read later when the
			// advanced purchasing module is absent.
			this.pdProduct.loadInfo(product);
			// retrieve the reason code for the import shuttle process
			ReasonCode reasonCode = pdReasonCode.getReasonCodeForImportShuttleProcess();
			if (reasonCode == null) {
				errMsg = res.getString("msgNoReasonCodeFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve the stockroom with the highest priority
			StockRoom stockRoom = 
				pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			if (stockRoom == null) {
				errMsg = res.getString("msgNoStockRoomFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve new quality grade
			QualityGrade gradeNew = garmentService.getQualityGradeForNewGarment();
			if (gradeNew == null) {
				errMsg = res.getString("msgNoNewQualityGraderPriority1");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// determine stock reservation per grade
			boolean customerOwned = !laundryOwned;
			// -1 marks laundry-owned stock with no customer.
			long customerID = (cust != null) ? cust.getID() : -1;
			if (logger.isInfoEnabled()) {
				logger.info("determine size reseravtions for" + CRLF
						+ "stockRoom=" + stockRoom.getID() + ", code=" + stockRoom.getCode() + CRLF
						+ "product id=" + product.getID() + CRLF
						+ "customerOwned=" + customerOwned + CRLF
						+ "storeNonUniqueLocSysSetting=" + this.storeNonUniqueLocSysSetting + CRLF
						+ "size ID=" + size.getID() + CRLF
						+ "gradeNew=" + gradeNew.getID() + ", code=" + gradeNew.getCode() + 
						" new/used=" + gradeNew.isNewGarment() + ", defect=" + gradeNew.isDefectItem());
			}
			// Fetches the reservations on the new grade for this stockroom, product, size and
			// owner; the per-location setting changes how they are grouped. Only the first row
			// returned is used.
			ArrayList sizesReserved = 
				pdStockReservationPerGrade.getSizesReserved(stockRoom.getID(),
					product.getID(), customerOwned, customerID, this.storeNonUniqueLocSysSetting, size.getID(), gradeNew.getID());
			StockReservationPerGrade srg = null;
			if (logger.isInfoEnabled()) {
				logger.info("sizesReserved=" + (sizesReserved != null ? sizesReserved.size() + "" : "-1"));
			}
			if (sizesReserved != null && sizesReserved.size() > 0) {
				srg = (StockReservationPerGrade)sizesReserved.get(0);
				if (logger.isInfoEnabled()) {
					logger.info("determined StockReservationPerGrade ID=" + srg.getID());
				}
			}
			// Nothing can be ragged without a reservation to take it from.
			if (srg == null) {
				errMsg = res.getString("msgNoStockReservationsFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// The free quantity is the stock minus what is already reserved. Example: stock 8,
			// reserved 4, quantity 5 gives 5 > 4, so the warning is set, but the rag is still
			// carried out.
			if (logger.isInfoEnabled()) {
				logger.info("quantity=" + quantity + ", srg.getQtyNonUnique()=" + srg.getQtyNonUnique() + 
						", srg.getQtyNonUniqueReserved()=" + srg.getQtyNonUniqueReserved());
			}
			// build warning message if we rag more than stocked
			if (quantity > srg.getQtyNonUnique() - srg.getQtyNonUniqueReserved()) {
				warningMessage = res.getString("warningRaggedQuantity");
			}
			// retrieve rag reason:
			RagReason ragReason = pdRagReason.getRagReasonForImportShuttleProcess();
			// As with the reason code, a dedicated rag reason for the import shuttle process must
			// exist.
			if (ragReason == null) {
				errMsg = res.getString("msgNoRagReasonFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			
			
			if (logger.isInfoEnabled()) {
				logger.info("initialize ScanProcedures");
			}
			
			// A fresh ScanProcedures bean is fetched and initialized with null before use; the
			// reference is dropped after the single call.
			ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
			scanProcedures.initialize(null);
			long productSupplierID = -1;
			// The supplier is passed only without the advanced purchasing module; with it, -1 is
			// passed.
			if (!this.hasAdvancedPurchasing()) {
				productSupplierID = product.getSupplier().getID();
			}
			// process ragNonUniqueItemFromStock
			if (logger.isInfoEnabled()) {
				logger.info("call ragNonUniqueItemFromStock:" + CRLF
						+ "stockRoom=" + stockRoom.getID() + ", code=" + stockRoom.getCode() 
						+ CRLF
						+ "customerOwned=" + customerOwned + CRLF
						+ "customerID=" + customerID + CRLF
						+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
						+ "product.getSupplier()=" + productSupplierID + CRLF
						+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF
						+ "gradeNew=" + gradeNew.getID() + ", code=" + gradeNew.getCode() + ", new-used=" + gradeNew.isNewGarment()
						+ CRLF
						+ "ragReason=" + ragReason.getID() + ", code=" + ragReason.getCode() + CRLF
						+ "quantity=" + quantity + CRLF
						+ "reasonCode=" + reasonCode.getID() + ", code=" + reasonCode.getCode() + CRLF
						+ "storeNonUniqueLocSysSetting=" + this.storeNonUniqueLocSysSetting + CRLF
						+ "srg.getLocationID()=" + srg.getLocationID() + CRLF
						+ "srgID=" + srg.getID());
			}
			// The location ID and the reservation ID come from the reservation found above, so the
			// rag hits that reservation.
			scanProcedures.ragNonUniqueItemFromStock(
					stockRoom.getID(),
					customerOwned,
					customerID,
					product.getID(),
					productSupplierID,
					size.getID(),
					gradeNew.getID(),
					ragReason.getID(),
					quantity,
					reasonCode.getID(),
					storeNonUniqueLocSysSetting,
					srg.getLocationID(),
					srg.getID());
			scanProcedures = null;
			
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (logger.isInfoEnabled()) {
				logger.info(e.getMessage(), e);
			}
			throw new ImportShuttleProcessException(e.getMessage());
		}
		ArrayList queue = null;
		ArrayList ret = new ArrayList(2);
		ret.add(0, warningMessage);
		ret.add(1, queue);
		return ret;
	}
	

	/**
	 * Receives a non-unique quantity of one product and size into the business unit's
	 * highest-priority stockroom without a purchase order. The grade follows the state field: new
	 * or used. Locations are chosen only for products that record passive stock. A volume-check
	 * stockroom spreads the quantity over locations by free volume; any other stockroom puts it
	 * all in the first location. When the workstation has label printers, the receive-on-stock
	 * label layout may be passed on. The service's queue is returned at index 1 and no warning is
	 * ever set.
	 */
	private ArrayList validateFieldsAndProcessReceiveInStockNoPurchaseOrder(
			long businessUnitID, 
			boolean laundryOwned, 
			String customerNrStr, 
			Product product, 
			SizeDefinition size,
			boolean gradeStateNew,
			int quantity) 
				throws ImportShuttleProcessException {
		
		String errMsg = null;
		if (logger.isInfoEnabled()) {
			logger.info("validateFieldsAndProcessReceiveInStockNoPurchaseOrder:" 
					+ "businessUnitID=" + businessUnitID + CRLF
					+ "laundryOwned=" + laundryOwned + CRLF
					+ "customerNrStr=" + customerNrStr + CRLF
					+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
					+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF
					+ "gradeStateNew=" + gradeStateNew + CRLF
					+ "quantity=" + quantity);
		}
		Customer cust = null;
		// check if it's customer owned
		if (!laundryOwned) {
			// validate customer
			try {
				// A customer-owned line needs a valid, customer-related customer; its ID later
				// ties the stock to that customer.
				cust = validateCustomer(customerNrStr, true);
			} catch (ImportShuttleProcessException e) {
				errMsg = e.getMessage();
				if (logger.isInfoEnabled()) {
					logger.info(errMsg, e);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}
		// check if the product is allowed for the provided size:
		boolean b = false;
		try {
			b = 
			pdProductSize.existsProductSize(product.getID(), size.getID());
		} catch (Exception e) {
			errMsg = e.getMessage();
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		if (!b) {
			errMsg = res.getString("msgNoProductSize");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// now all is ok to process, so first declare optional warning message
		// to be returned with search list (if one exists), but also a queue:
		String warningMessage = null;
		ArrayList queue = null;
		try {
			// retrieve the reason code for the import shuttle process
			ReasonCode reasonCode = pdReasonCode.getReasonCodeForImportShuttleProcess();
			// Without the import reason code nothing is received.
			if (reasonCode == null) {
				errMsg = res.getString("msgNoReasonCodeFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve the stockroom with the highest priority
			StockRoom stockRoom = 
				pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			// The target stockroom is the one getStockRoomWithHighestPriorityForBusinessUnit
			// returns; none found is an error.
			if (stockRoom == null) {
				errMsg = res.getString("msgNoStockRoomFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// retrieve the new or used quality grade
			QualityGrade myNewOrUsedQualityGrade = null;
			try {
				myNewOrUsedQualityGrade = 
					pdQualityGrade.getQualityGradeForHighPriority(gradeStateNew, false);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				if (logger.isInfoEnabled()) {
					logger.info("", ex);
				}
			}
			if (myNewOrUsedQualityGrade == null) {
				errMsg = gradeStateNew ? res
						.getString("msgQualityGradeNew") : res
						.getString("msgQualityGradeUsed");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// set other variables for the scan
			boolean customerOwned = !laundryOwned;
			// customerRelated stays null for laundry-owned stock and is passed to the location
			// search as is; the ID form is -1 then.
			Customer customerRelated = (cust != null) ? cust : null;
			long customerRelatedID = (customerRelated != null) ? customerRelated.getID() : -1;
			// Full load needed because the passive-stock flag and the volume units are read from
			// the product below.
			this.pdProduct.loadInfo(product);
			// determine stockroom Location ID(s) and Quantitie(s): may be more
			// than one in case of "Volume Check" Stockroom
			ArrayList stockRoomLocationIDs = new ArrayList();
			// stockRoomLocationIDs and quantities are parallel lists: entry i of quantities goes
			// to the location at entry i.
			ArrayList quantities = new ArrayList();
			if (logger.isInfoEnabled()) {
				logger.info("product.isRecordPassiveStock()=" + product.isRecordPassiveStock());
			}
			// Products that do not record passive stock get no location: one entry with the whole
			// quantity and location -1.
			if (!product.isRecordPassiveStock()) {
				quantities = new ArrayList();
				quantities.add(new Integer(quantity));
				stockRoomLocationIDs = new ArrayList();
				stockRoomLocationIDs.add(new Long(-1l));
			} else {
				ArrayList stockLocations = null;
				SelectionCriteria sc = null;
				// determine first if we have standard locations:
				if (logger.isInfoEnabled()) {
					logger.info("determine stockroom locations: normal locations");
				}
				// Standard locations are searched first and overflow locations only if none are
				// available; no location at all is an error.
				sc = createSelectionCriteriaForStockRoomLocations(stockRoom, product, 
						size, myNewOrUsedQualityGrade, customerRelated, customerOwned, false);
				stockLocations = pdStockRoomLocation.getAvailableLocations(sc, true);
				// if we don't have normal locations, determine overflow locations
				if (stockLocations == null || stockLocations.size() == 0) {
					if (logger.isInfoEnabled()) {
						logger.info("determine stockroom locations: oveflow locations");
					}
					sc = createSelectionCriteriaForStockRoomLocations(stockRoom, product, 
							size, myNewOrUsedQualityGrade, customerRelated, customerOwned, true);
					stockLocations = pdStockRoomLocation.getAvailableLocations(sc, true);
				}
				// if no locations found at all, throw exception
				if (stockLocations == null || stockLocations.size() == 0) {
					errMsg = res.getString("msgNoStockroomLocationFound");
					if (logger.isInfoEnabled()) {
						logger.info(errMsg);
					}
					throw new ImportShuttleProcessException(errMsg);
				}
				// if we have more locations, we have to determine them:
				if (logger.isInfoEnabled()) {
					logger.info("stockRoom="	+ stockRoom.getID() + ", code=" + stockRoom.getCode() 
							+ ", isVolumeCheck=" + stockRoom.isVolumeCheck());
				}
				// Volume check: locations are filled in the order returned until the quantity is
				// placed. Example: 7 items of 10 volume units, locations with 25 and 60 units
				// free: 2 go to the first, 5 to the second, and the lists become [L1, L2] and [2,
				// 5].
				if (stockRoom.isVolumeCheck()) {
					long qtysStillToReceive = quantity;
					for (Iterator it = stockLocations.iterator(); it.hasNext() && qtysStillToReceive > 0;) {
						StockRoomLocation srl = (StockRoomLocation) it.next();
						// Free volume is the location volume minus the used volume; it is 0 when
						// reading fails.
						long emptyVolumeAvailable = this.getEmptyVolumeAvailable(srl);
	                    // Number of items that fit, cut to a whole number by longValue; 25 free
	                    // units at 10 units per item give 2.
	                    long howManyItemsWouldFit = (new Float(emptyVolumeAvailable / product.getVolumeUnits())).longValue();
	                    if (logger.isInfoEnabled()) {
	                        logger.info(
	                        		"StockRoomLocation="
	                        		+ srl.getID() + ", row=" + srl.getRowCode()
	                        		+ ", loc=" + srl.getLocationCode() + ", emptyVolumeAvailable=" 
	                                + emptyVolumeAvailable + ", howManyItemsWouldFit=" + howManyItemsWouldFit);
	                    }
	                    // Locations where nothing fits, including those showing no or negative
	                    // free volume, are skipped and get no list entry.
	                    if (howManyItemsWouldFit > 0) {
	                        long howManyItemsWePutOnThisLocation = Math.min(qtysStillToReceive, howManyItemsWouldFit);
	                        qtysStillToReceive -= howManyItemsWePutOnThisLocation;
	        				stockRoomLocationIDs.add(new Long(srl.getID()));
	        				quantities.add(new Integer((int)howManyItemsWePutOnThisLocation));
	                    }
					}
					// Whatever could not be placed in the available locations aborts the whole
					// receipt before anything is booked.
					if (qtysStillToReceive > 0) {
						errMsg = res.getString("msgThere_is_not_enough");
						if (logger.isInfoEnabled()) {
							logger.info(errMsg + ", qtysStillToReceive=" + qtysStillToReceive);
						}
						throw new ImportShuttleProcessException(errMsg);
					}
				} else {
					// Without volume check the whole quantity goes to the first available
					// location.
					StockRoomLocation srl = (StockRoomLocation) stockLocations.get(0);
					stockRoomLocationIDs.add(new Long(srl.getID()));
					quantities.add(new Integer(quantity));
					if (logger.isInfoEnabled()) {
						logger.info("StockRoomLocation="
								+ srl.getID() + ", row=" + srl.getRowCode()
								+ ", loc=" + srl.getLocationCode());
					}
				}
			}
			
			// determine if we have to print new stockroom labels, first 
			// initialize:
			boolean isPrinterDefinedPerWorkStation = false;
			// A failed printer lookup counts as no printer, so the receipt goes on without labels.
			try {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition(
						"workstation",
						1,
						session.getWorkstation().getID(),
						9);
				isPrinterDefinedPerWorkStation = pdLabelPrinter.isAnyLabelPrinterDefined(sc);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				if (logger.isInfoEnabled()) {
					logger.info("", ex);
				}
				isPrinterDefinedPerWorkStation = false;
			}
			// if we have printers defined for this workstation, try and build the optional label layout
			LabelLayout labelLayout = null;
			// Only with a printer is a layout looked up, and only when PRINTLABELRECEIVEONSTOCK is
			// 1 or 2.
			if (isPrinterDefinedPerWorkStation) {
				labelLayout = this.getLabelLayoutReceiveOnStock();
			}
			
			// process receiveItemIntoStock
			if (logger.isInfoEnabled()) {
				logger.info("call receiveItemIntoStock:" + CRLF
						+ "stockRoom=" + stockRoom.getID() + ", code=" + stockRoom.getCode() 
						+ CRLF
						+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
						+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF
						+ "myNewOrUsedQualityGrade=" + myNewOrUsedQualityGrade.getID() + ", code=" + myNewOrUsedQualityGrade.getCode() + 
						CRLF
						+ "reasonCode=" + reasonCode.getID() + ", code=" + reasonCode.getCode() + CRLF
						+ "customerOwned=" + customerOwned + CRLF
						+ "customerRelatedID=" + customerRelatedID + CRLF
						+ "stockRoomLocationIDs=" + stockRoomLocationIDs.size() + CRLF
						+ "quantities=" + quantities + CRLF
						+ "labelLayout=" + (labelLayout == null ? "NULL" : (labelLayout.getID() + ", code=" + labelLayout.getCode())));
			}
			// Non-unique receipt without a purchase order: the arguments not worked out above are
			// fixed constants, for example poNr -1, cost price 10, supplier -1 and
			// isTransferStockRoom true; the inline comments name each parameter.
			queue =
				stockRoomService.receiveItemIntoStock(
					// useUniqueItem
					false,
					// isGenerate
					false,
					// idCode
					null,
					// poNr
					-1,
					// stockRoomID
					stockRoom.getID(),
					// productID
					product.getID(),
					// sizeDefinitionID
					size.getID(),
					// qualityGradeID
					myNewOrUsedQualityGrade.getID(),
					// repairLabourPrice
					0,
					// labourPrice
					0,
					// reasonCodeID
					reasonCode.getID(),
					// customerOwned
					customerOwned,
					// customerRelatedID
					customerRelatedID,
					// stockRoomLocationIDs
					stockRoomLocationIDs,
					// quantities
					quantities,
					// isMOOWB
					false,
					null,
					null,
					null,
					//labelLayout
					labelLayout,
					// supplierID
					-1,
					// isRecordPassiveStock
					false,
					// poID
					null,
					// isTransferStockRoom
					true,
					// home distributionPointId
					0,
					// home distributionPointId
					0,
					// weightUnits
					0.0,
					// costPrice
					10,
					// priceSource
					0,
					// newGradeID
					false,
					// weeklyCalculationTarget
					null,
					// weeklyCalculationTargetID
					-1,
					// moveComment
					null,
					// moveRemark
					null,
					// forceGradeFromMoveRemark
					true,
					// currency
					null
					);
		} catch (ServerArchipelException ex) {
			// An ImportShuttleProcessException caught here is rethrown unchanged; any other
			// ServerArchipelException is logged and wrapped with its message.
			if ((Object) ex instanceof ImportShuttleProcessException) {
				throw (ImportShuttleProcessException) (Object) ex;
			} else {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				if (logger.isInfoEnabled()) {
					logger.info("", ex);
				}
				throw new ImportShuttleProcessException(ex.getMessage());
			}
		}

		ArrayList ret = new ArrayList(2);
		ret.add(0, warningMessage);
		ret.add(1, queue);
		return ret;
	}

	
	/**
	 * Receives a quantity against one purchase order of the business unit, into the order's own
	 * stockroom. The order must be found by its number, have a stockroom, match the line's
	 * customer when customer-owned, have status code 20, 25 or 30, and contain exactly one line
	 * for the product and size. The grade comes from that line, or is the new grade when the line
	 * has none. Location choice is the same as for a receipt without an order. Receiving more than
	 * is still open only sets a warning.
	 */
	@SuppressWarnings("rawtypes")
	private ArrayList validateFieldsAndProcessReceivePurchaseOrder(
			String purchaseOrderNumberStr,
			long businessUnitID, 
			boolean laundryOwned,
			String customerNrStr, 
			Product product, 
			SizeDefinition size,
			int quantity) throws ImportShuttleProcessException {

		String errMsg = null;
		if (logger.isInfoEnabled()) {
			logger.info("validateFieldsAndProcessReceivePurchaseOrder:" + CRLF
					+ "purchaseOrderNumberStr=" + purchaseOrderNumberStr + CRLF
					+ "businessUnitID=" + businessUnitID + CRLF
					+ "laundryOwned=" + laundryOwned + CRLF
					+ "customerNrStr=" + customerNrStr + CRLF
					+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
					+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF
					+ "quantity=" + quantity);
		}
		// for PO we search PurchaseOrderHeader and we fully load it
		// validate poNumber
		long poNr = 0;
		// po is set only after a successful load; every failure before that throws, so po is not
		// null afterwards.
		PurchaseOrderHeader po;
		try {
			// A missing or non-numeric order number fails here with the invalid-character message.
			poNr = Long.parseLong(purchaseOrderNumberStr);
			po = null;
		} catch (Exception e) {
			poNr = 0;
			errMsg = res.getString("purchaseOrder") + ":" + SPACE
					+ res.getString("msgInvalidChar");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// search for the PO
		try {
			// Order numbers are looked up within the business unit; an ID of 0 or less means not
			// found.
			long poID = pdPurchaseOrderHeader.findUniqueByNumberAndBusinessUnit(poNr, businessUnitID);
			// This throw happens inside the try, so the catch below logs it and rethrows a new
			// exception with the same message.
			if (poID <= 0) {
				errMsg = res.getString("msgPurchaseOrderNotFound");
				throw new ImportShuttleProcessException(errMsg);
			}
			po = new PurchaseOrderHeader(poID);
			// Full load: status, customer, supplier, stockroom and all order lines are read from
			// the loaded order.
			pdPurchaseOrderHeader.load(po);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			po = null;
			errMsg = e.getMessage();
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// The order's stockroom is the receiving stockroom, so an order without one cannot be
		// received.
		if (po.getStockRoom() == null) {
			errMsg = res.getString("msgPurchaseOrderNoStockroom");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// if the PO is for a Company-Owned Stock, then just ignore the
		// customerNr parameter; if it is customer owned, the customer number
		// in the "customer" field of the shuttle must be the same as the
		// customer of the PO in question.
		if (!laundryOwned) {
			// For customer-owned stock the shuttle customer must be valid, customer-related and
			// the same as the order's customer; a laundry-owned line ignores the customer field.
			Customer cust = null;
			try {
				cust = validateCustomer(customerNrStr, true);
			} catch (ImportShuttleProcessException e) {
				errMsg = e.getMessage();
				if (logger.isInfoEnabled()) {
					logger.info(errMsg, e);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			Customer poCust = po.getCustomer();
			if (poCust == null || cust == null || poCust.getID() != cust.getID()) {
				errMsg = res.getString("msgWrongPoCustomer");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}
		// Only status codes 20, 25 and 30 may be received against; any other status is reported
		// with its description in the session language.
		if (!po.getStatus().getCode().equals("25") &&
			!po.getStatus().getCode().equals("20") && 
			!po.getStatus().getCode().equals("30")) {
			errMsg = res.getString("msgPurchaseOrderStatus") + SPACE
					+ getDesc(po.getStatus());
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		
		// now retrieve the related PurchaseOrderLine for this product and size
		PurchaseOrderLine pol = determineUniquePurchaseOrderLine(po, product, size);
		// determineUniquePurchaseOrderLine itself throws when the product, or the product and
		// size, are not on the order or appear more than once; null comes back only for an order
		// without lines.
		if (pol == null) {
			errMsg = res.getString("msgProductNotOnPurchaseOrder");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// now all is ok to process, so first declare optional warning message
		// to be returned with search list (if one exists), but also a queue:
		String warningMessage = null;
		if (warningMessage == null) {
			// Open quantity is ordered minus cancelled minus received. Example: 10 ordered, 2
			// cancelled, 5 received leave 3 open, so receiving 4 sets the warning but still books
			// all 4.
			if (quantity > 
			pol.getQuantityOrdered() - pol.getQuantityCancelled() - pol.getQuantityReceived()) {
				// build warning message if we receive more stock than ordered
				warningMessage = res.getString("msgMoreItemsReceivedThanPurchased");
			}
		}
		ArrayList queue = null;
		try {
			// The line's requested grade is received when there is one; the new grade is the
			// fallback and is also used for the location search.
			QualityGrade requestedGrade = pol.getQualityGrade();
			// retrieve new quality grade
			QualityGrade gradeNew = garmentService.getQualityGradeForNewGarment();
			// The new grade is needed even when the line has a grade, because the location search
			// always uses it.
			if (gradeNew == null) {
				errMsg = res.getString("msgNoNewQualityGraderPriority1");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			
			// determine if we have to print new stockroom labels, first 
			// initialize:
			boolean isPrinterDefinedPerWorkStation = false;
			// As in the receipt without an order: a failed printer lookup means no labels.
			try {
				SelectionCriteria sc = new SelectionCriteria();
				sc.addCondition(
						"workstation",
						1,
						session.getWorkstation().getID(),
						9);
				isPrinterDefinedPerWorkStation = pdLabelPrinter.isAnyLabelPrinterDefined(sc);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				if (logger.isInfoEnabled()) {
					logger.info("", ex);
				}
				isPrinterDefinedPerWorkStation = false;
			}
			// if we have printers defined for this workstation, try and build the optional label layout
			LabelLayout labelLayout = null;
			if (isPrinterDefinedPerWorkStation) {
				labelLayout = this.getLabelLayoutReceiveOnStock();
			}
			
			// the stockroom of the purchase order
			StockRoom stockroom = po.getStockRoom();
			
			// retrieve the reason code for the import shuttle process
			ReasonCode reasonCode = pdReasonCode.getReasonCodeForImportShuttleProcess();
			// Same import reason code as the other paths; checked only after the label lookup, so
			// nothing is booked without it.
			if (reasonCode == null) {
				errMsg = res.getString("msgNoReasonCodeFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			
			// process receiveItemIntoStockPO
			boolean forUnique = pol.isUniqueitem();
			// Generation is always requested with no ID code, and the unique-item choice follows
			// the order line.
			boolean isGenerate =  true;
			// idCode is for forUnique parameter true:
			String idCode = null;
			// Ownership follows the purchase order, not the shuttle flag: an order with a customer
			// is received as customer-owned stock of that customer, otherwise with customer -1.
			boolean customerOwned = (po.getCustomer() != null);
			// Transfer stock is updated only when the TRANSFERSTOCK module is present and the
			// order is of purchase order type 1.
			long customerID = (po.getCustomer() != null) ? po.getCustomer().getID() : -1;
			
			// determine if we have a transfer stock
			boolean isUpdatingTransferStock = hasTransferStockModule && (po.getPurchaseorderType() == 1);
			
			// determine stockroom Location ID(s) and Quantitie(s): may be more
			// than one in case of "Volume Check" Stockroom
			ArrayList stockRoomLocationIDs = new ArrayList();
			ArrayList quantities = new ArrayList();
			if (logger.isInfoEnabled()) {
				logger.info("pol.getProduct().isRecordPassiveStock()=" + pol.getProduct().isRecordPassiveStock());
			}
			// Product, size and volume units come from the order line here, not from the parsed
			// line; non-passive products get the single -1 location entry.
			if (!pol.getProduct().isRecordPassiveStock()) {
				quantities = new ArrayList();
				quantities.add(new Integer(quantity));
				stockRoomLocationIDs = new ArrayList();
				stockRoomLocationIDs.add(new Long(-1l));
			} else {
				// The order's customer, or null, restricts the location search to that customer's
				// stock.
				Customer customerRelated = (po.getCustomer() != null) ? po.getCustomer() : null;
				ArrayList stockLocations = null;
				SelectionCriteria sc = null;
				// determine first if we have standard locations:
				if (logger.isInfoEnabled()) {
					logger.info("determine stockroom locations: normal locations");
				}
				sc = createSelectionCriteriaForStockRoomLocations(po.getStockRoom(), 
						pol.getProduct(), pol.getSizeDefinition(), gradeNew, customerRelated, 
						customerOwned, false);
				stockLocations = pdStockRoomLocation.getAvailableLocations(sc, true);
				// if we don't have normal locations, determine overflow locations
				if (stockLocations == null || stockLocations.size() == 0) {
					if (logger.isInfoEnabled()) {
						logger.info("determine stockroom locations: oveflow locations");
					}
					sc = createSelectionCriteriaForStockRoomLocations(po.getStockRoom(), 
							pol.getProduct(), pol.getSizeDefinition(), gradeNew, customerRelated, 
							customerOwned, true);
					stockLocations = pdStockRoomLocation.getAvailableLocations(sc, true);
				}
				// if no locations found at all, throw exception
				if (stockLocations == null || stockLocations.size() == 0) {
					errMsg = res.getString("msgNoStockroomLocationFound");
					if (logger.isInfoEnabled()) {
						logger.info(errMsg);
					}
					throw new ImportShuttleProcessException(errMsg);
				}
				// if we have more locations, we have to determine them:
				if (logger.isInfoEnabled()) {
					logger.info("stockroom=" + stockroom.getID() + ", code=" + stockroom.getCode() 
							+ ", isVolumeCheck=" + stockroom.isVolumeCheck());
				}
				// The same volume-based fill as the receipt without an order, working on the
				// order's stockroom.
				if (stockroom.isVolumeCheck()) {
					long qtysStillToReceive = quantity;
					for (Iterator it = stockLocations.iterator(); it.hasNext() && qtysStillToReceive > 0;) {
						StockRoomLocation srl = (StockRoomLocation) it.next();
						long emptyVolumeAvailable = this.getEmptyVolumeAvailable(srl);
	                    // Whole items that fit into the free volume of this location, using the
	                    // line's product volume units.
	                    long howManyItemsWouldFit = (new Float(emptyVolumeAvailable / pol.getProduct().getVolumeUnits())).longValue();
	                    if (logger.isInfoEnabled()) {
	                        logger.info(
	                        		"StockRoomLocation="
	                        		+ srl.getID() + ", row=" + srl.getRowCode()
	                        		+ ", loc=" + srl.getLocationCode() + ", emptyVolumeAvailable=" 
	                                + emptyVolumeAvailable + ", howManyItemsWouldFit=" + howManyItemsWouldFit);
	                    }
	                    if (howManyItemsWouldFit > 0) {
	                        long howManyItemsWePutOnThisLocation = Math.min(qtysStillToReceive, howManyItemsWouldFit);
	                        qtysStillToReceive -= howManyItemsWePutOnThisLocation;
	        				stockRoomLocationIDs.add(new Long(srl.getID()));
	        				quantities.add(new Integer((int)howManyItemsWePutOnThisLocation));
	                    }
					}
					// Any quantity that does not fit aborts before booking.
					if (qtysStillToReceive > 0) {
						errMsg = res.getString("msgThere_is_not_enough");
						if (logger.isInfoEnabled()) {
							logger.info(errMsg + ", qtysStillToReceive=" + qtysStillToReceive);
						}
						throw new ImportShuttleProcessException(errMsg);
					}
				} else {
					// Without volume check all goes to the first available location.
					StockRoomLocation srl = (StockRoomLocation) stockLocations.get(0);
					stockRoomLocationIDs.add(new Long(srl.getID()));
					quantities.add(new Integer(quantity));
					if (logger.isInfoEnabled()) {
						logger.info(
								"StockRoomLocation="
								+ srl.getID() + ", row=" + srl.getRowCode()
								+ ", loc=" + srl.getLocationCode());
					}
				}
			}
			if (logger.isInfoEnabled()) {
				logger.info("call receiveItemIntoStockPO:" + CRLF
						+ "forUnique=" + forUnique + ", isGenerate=" + isGenerate + ", idCode=" + idCode 
						+ CRLF
						+ "stockroom=" + stockroom.getID() + ", code=" + stockroom.getCode() 
						+ CRLF
						+ "pol.getProduct()=" + pol.getProduct().getID() + ", code=" + pol.getProduct().getCode() 
						+ CRLF
						+ "pol.getSizeDefinition()=" + pol.getSizeDefinition().getID() + ", code=" + pol.getSizeDefinition().getCode() 
						+ CRLF
						+ "requestedGrade=" + (requestedGrade != null ? (requestedGrade.getID() + ", rcode=" + requestedGrade.getCode()) : 
							(gradeNew.getID() + ", ncode=" + gradeNew.getCode() )) 
						+ CRLF
						+ "reasonCode=" + reasonCode.getID() + ", code=" + reasonCode.getCode() + CRLF
						+ "customerOwned=" + customerOwned + CRLF
						+ "customerID=" + customerID + CRLF
						+ "stockRoomLocationIDs=" + stockRoomLocationIDs.size() + CRLF
						+ "quantities=" + quantities + CRLF
						+ (labelLayout == null ? "labelLayout=NULL" : 
							"labelLayout=" + labelLayout.getID() + ", code=" + labelLayout.getCode()) + CRLF
						+ "po.getSupplier()=" + (po.getSupplier() != null ? po.getSupplier().getID() : -1) + CRLF
						+ "pol.getProduct().isRecordPassiveStock()=" + pol.getProduct().isRecordPassiveStock() + CRLF
						+ "po.getID()=" + po.getID() + CRLF + "pol.getID()=" + pol.getID() + CRLF
						+ "isUpdatingTransferStock=" + isUpdatingTransferStock);
			}
			// Books the receipt against the order and its line; the supplier, order ID and line ID
			// come from the loaded order.
			queue =
				stockRoomService.receiveItemIntoStockPO(
						// forUnique 
						forUnique, 
						// isGenerate
						isGenerate, 
						// idCode 
						idCode, 
						// poNr
						-1,
						// stockRoomID
						stockroom.getID(),
						// productID 
						pol.getProduct().getID(), 
						// sizeDefinitionID 
						pol.getSizeDefinition().getID(), 
						// qualityGradeID 
						requestedGrade != null ? requestedGrade.getID() : gradeNew.getID(), 
						// reasonCodeID 
						reasonCode.getID(),
						// customerOwned 
						customerOwned,
						// customerID 
						customerID, 
						// stockRoomLocationIDs
						stockRoomLocationIDs, 
						// quantities
						quantities, 
						// isMOOWB
						false,
						// labelLayout
						labelLayout,
						// supplierID
						po.getSupplier().getID(),
						// isRecordPassiveStock
						pol.getProduct().isRecordPassiveStock(),
						// poID
						po.getID(),
						// poLineID
						pol.getID(),
						// isUpdatingTransferStock
						isUpdatingTransferStock,
						// newGradeID
						null,
						// currency
						null
				);
		} catch (ServerArchipelException ex) {
			// An ImportShuttleProcessException is rethrown unchanged; other failures are logged
			// and wrapped.
			if ((Object) ex instanceof ImportShuttleProcessException) {
				throw (ImportShuttleProcessException) (Object) ex;
			} else {
				// A missing message is replaced so the caller always gets some text.
				String msg = ex.getMessage();
				if (msg == null) {
					msg  = "Error.";
				}
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				if (logger.isInfoEnabled()) {
					logger.info("", ex);
				}
				throw new ImportShuttleProcessException(msg);
			}
		}

		ArrayList ret = new ArrayList(2);
		ret.add(0, warningMessage);
		ret.add(1, queue);
		return ret;
	}
	
	/**
	 * Issues the quantity of a work order line of sales origin without any wearer handling. It
	 * takes reservations from the business unit's highest-priority stockroom at the chosen grade's
	 * priority and calls scanService.issueSalesItem. The warning worked out by
	 * validateFieldsAndProcessIssue is passed through, and the queue at index 1 is always null.
	 */
	private ArrayList validateFieldsAndProcessIssueSales(
			WorkOrder wo,
			WorkOrderLine wol,
			String warningMessage,
			QualityGrade myNewOrUsedQualityGrade, 
			long businessUnitID, 
			int quantity, 
			boolean laundryOwned) throws ImportShuttleProcessException {
		
		if (logger.isInfoEnabled()) {
			logger.info("validateFieldsAndProcessIssueSales:" + CRLF
					+ "businessUnitID=" + businessUnitID + CRLF
					+ "wo=" + wo.getID() + CRLF 
					+ "myNewOrUsedQualityGrade=" + myNewOrUsedQualityGrade.getID()
					+ CRLF
					+ "quantity=" + quantity);
		}
		
		String errMsg = null;
		ArrayList queue = null;
		try {
			// The business unit from the line is also the processing business unit passed to the
			// sales issue.
			long processBusinessUnitID = businessUnitID;
			// determination chosenLocations | acceptedQty
			int qty = quantity;
			ArrayList reservations = null;
			// determine stock room to be used:
			StockRoom stockRoom = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			// Reservations can only be chosen within a stockroom, so none found is an error.
			if (stockRoom == null) {
				errMsg = res.getString("msgNoStockRoomFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// Owner filter: laundry-owned takes stock without a customer (-1); customer-owned
			// takes the work order customer's stock, as both owned and related.
			reservations = 
				this.getStockReservationsForIssue(
					stockRoom.getID(), 
					wol.getProduct().getID(), 
					wol.getSizeDefinition().getID(), 
					// customerOwned
					!laundryOwned, 
					// customerRelated
					!laundryOwned, 
					// customerRelatedID
					laundryOwned ? -1 : wo.getCustomer().getID(), 
					myNewOrUsedQualityGrade.getPriority(), 
					// unfinishedSizeDefinitionID
					-1, 
					// hasAlternativeSize
					false, 
					// workOrderLineID
					wol.getID(), 
					// toIssue
					quantity
			);
			// so far:  ragReasonID <- -1, emblems <- null, modifications <- null		
			long ragReasonID = -1;
			// The sales issue is called with no rag reason (-1), no emblems or modifications, no
			// missing flag, no chosen location and the full quantity as accepted; the missing-flag
			// date is today as a long.
			ArrayList emblems = null;
			ArrayList modifications = null;
			// missing parameters:
			boolean putMissingFlag = false;
			long missingFlagDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
			String missingFlagRemark = null;
			// now ready to issue the items for sales:
			scanService.issueSalesItem(
				wol.getID(),
				processBusinessUnitID, 
				// optChosenLocationID, 
				null,
				// acceptedQty,
				qty, 
				// ragReasonID,
				ragReasonID, 
				// modifications,
				modifications,
				// reservations,
				reservations,
				// emblems,
				emblems,
				// putMissingFlag,
				putMissingFlag,
				// missingFlagDate,
				missingFlagDate,
				// missingFlagRemark,
				missingFlagRemark,
				// systemUserRFID
				null, 
				// createVirtualStockMovementV2
				false,
				// stockRoomIsForUnique
				0,
				// packagedTagIDNotInStock
				false,
				// scannerID
				-1,
				// unexpectedItemId
				-1
			    );

		} catch (Exception ex) {
			// Any exception, including the missing-stockroom one above, is logged and rethrown as
			// a new ImportShuttleProcessException with its message.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			if (logger.isInfoEnabled()) {
				logger.info("", ex);
			}
			throw new ImportShuttleProcessException(ex.getMessage());
		}
		// Same two-slot result; only the warning slot can be filled.
		ArrayList ret = new ArrayList(2);
		ret.add(0, warningMessage);
		ret.add(1, queue);
		return ret;
	}
	
	
	/**
	 * Issues the quantity of one product and size from a work order of the business unit. The
	 * order must be found, have status code 10, 20 or 25, match the customer when customer-owned
	 * and have exactly one line for the product and size; a grade for the state must exist. A
	 * warning is set for issuing more than open, or else for more than in stock. Sales orders
	 * (origin 6) go to validateFieldsAndProcessIssueSales. All others need a wearer employment and
	 * are issued through issueNonPoolItemFromStockWO with rent dates, stock types and label
	 * layouts worked out here.
	 */
	private ArrayList validateFieldsAndProcessIssue(long businessUnitID,
			boolean laundryOwned, String customerNrStr,
			String workOrderNumberStr, Product product, SizeDefinition size,
			boolean gradeStateNew, int quantity) throws ImportShuttleProcessException {
		
		String errMsg = null;
		WearerInventory wearerInventory;
		if (logger.isInfoEnabled()) {
			logger.info("validateFieldsAndProcessIssue:" + CRLF
					+ "businessUnitID=" + businessUnitID + CRLF
					+ "laundryOwned=" + laundryOwned + CRLF
					+ "customerNrStr=" + customerNrStr + CRLF
					+ "workOrderNumberStr=" + workOrderNumberStr + CRLF
					+ "product=" + product.getID() + ", code=" + product.getCode() + CRLF
					+ "size=" + size.getID() + ", code=" + size.getCode() + CRLF
					+ "gradeStateNew=" + gradeStateNew + CRLF
					+ "quantity=" + quantity);
		}
		// for WO we retrieve the WorkOrder with information and all the
		// WorkOrderLines
		long woNr = 0;
		// wo is set only after a successful load; every failure throws, so later code can use it.
		WorkOrder wo;
		try {
			// A missing or non-numeric work order number fails with the invalid-character message.
			woNr = Long.parseLong(workOrderNumberStr);
			wo = null;
		} catch (Exception e) {
			woNr = 0;
			errMsg = res.getString("workOrder") + ":" + SPACE
					+ res.getString("msgInvalidChar");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// search for the WO
		try {
			// Work orders are looked up within the business unit; an ID of 0 or less is not found.
			long woID = pdWorkOrder.findWOByNumberAndBusinessUnit(woNr, businessUnitID);
			// Thrown inside the try, so the catch below logs it and throws a new exception with
			// the same message.
			if (woID <= 0) {
				errMsg = res.getString("msgWorkOrderNotFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// create the WorkOrder, load it and its details
			wo = new WorkOrder(woID);
			// Loads the lines, status, reason code, customer and wearer employment that the rest
			// of the method reads; the customer is loaded too when present.
			pdWorkOrder.loadDetailsForIssue(wo);
			if (wo.getCustomer() != null) {
				pdCustomer.loadInfo(wo.getCustomer());
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			wo = null;
			errMsg = e.getMessage();
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// Only status codes 10, 20 and 25 may be issued; others are reported with their
		// description.
		if (!wo.getStatus().getCode().equals("10") && !wo.getStatus().getCode().equals("20") && 
			!wo.getStatus().getCode().equals("25")) {
			errMsg = res.getString("msgWorkOrderStatus") + SPACE
					+ getDesc(wo.getStatus());
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// if the WO is for a Company-Owned Stock, then just ignore the
		// customerNr parameter
		// if it is a customer owned WO, then the system must check that the
		// customer number sent in the "customer" field of the shuttle is the
		// same as the customer of the WO in question:
		if (!laundryOwned) {
			// The shuttle customer must be valid, customer-related and identical to the work
			// order's customer.
			Customer cust = null;
			try {
				cust = validateCustomer(customerNrStr, true);
			} catch (ImportShuttleProcessException e) {
				errMsg = e.getMessage();
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			// A customer-owned line against a work order without a customer also fails.
			Customer woCust = wo.getCustomer();
			if (woCust == null || cust == null || woCust.getID() != cust.getID()) {
				errMsg = res.getString("msgWrongWoCustomer");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}
		
		// now retrieve the related WorkOrderLine for this product and size
		WorkOrderLine wol = this.determineUniqueWorkOrderLine(wo, product, size);
		// determineUniqueWorkOrderLine throws for unknown or ambiguous product and size; null
		// means the order has no lines.
		if (wol == null) {
			errMsg = res.getString("msgProductNotOnWorkOrder");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// retrieve the new or used quality grade
		QualityGrade myNewOrUsedQualityGrade = null;
		// Same grade choice as the receipt: new or used by the state flag, a failure logged and
		// treated as not found.
		try {
			myNewOrUsedQualityGrade = 
				pdQualityGrade
						.getQualityGradeForHighPriority(gradeStateNew, false);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			if (logger.isInfoEnabled()) {
				logger.info("", ex);
			}
		}
		if (myNewOrUsedQualityGrade == null) {
			errMsg = gradeStateNew ? res
					.getString("msgQualityGradeNew") : res
					.getString("msgQualityGradeUsed");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// now all is ok to process, so first declare optional warning message
		// to be returned with search list (if one exists), but also a queue:
		String warningMessage = null;
		if (logger.isInfoEnabled()) {
			logger.info("quantity=" + quantity
					+ ", wol.getQuantityOrdered()=" + wol.getQuantityOrdered()
					+ ", wol.getQuantityCancelled()=" + wol.getQuantityCancelled() 
					+ ", wol.getQuantityFilled()=" + wol.getQuantityFilled());
		}
		// The warnings are exclusive. The open check is ordered minus cancelled minus filled: 10 -
		// 0 - 8 = 2, so issuing 3 warns. The stock check below runs only when the open check found
		// nothing.
		if (warningMessage == null) {
			// build warning message if we issue more items than requested:
			if (quantity > wol.getQuantityOrdered() - wol.getQuantityCancelled() - wol.getQuantityFilled()) {
				warningMessage = res.getString("msgMoreItemsIssuedThanRequested");
			}
		}
		// The stock check uses the work order customer, or -1, and the grade priority; a failed
		// check counts as not enough stock.
		if (warningMessage == null) {
			if (!isNUQtyEnoughOnStock(wo.getCustomer() != null ? wo.getCustomer().getID() : -1, wol, 
					myNewOrUsedQualityGrade.getPriority(), quantity)) {
				warningMessage = res.getString("msgMoreItemsIssuedThanOnStock");
			}
		}
		// in case of sales ignore the wearer stuff
		if (wo.getOrigin() == 6) {
			// Sales orders return here, before the wearer, route and rent handling.
			return validateFieldsAndProcessIssueSales(wo, wol, warningMessage,
					myNewOrUsedQualityGrade, businessUnitID, quantity, laundryOwned);
		}
		// A non-sales issue goes to a wearer, so the work order must carry a wearer employment.
		if (wo.getWearerEmployment() == null) {
			errMsg = res.getString("msgWoWearerEmploymentForWorkOrder");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// optionally search a RouteStop
		RouteStop routeStop = null;
		// The wearer employment supplies the delivery point for the route stop and the label
		// layouts of its wearer function.
		WearerEmployment wearerEmployment = wo.getWearerEmployment();
		// search a RouteStop
		if (scanByRouteSysSetting && wo.getCustomer() != null) {
			// Route stops are searched only with SCANBYROUTE on and a customer on the order;
			// without one the route ID passed is -1.
			routeStop = 
				this.getNextRouteStopForCustomer(
					// customerID
					wo.getCustomer().getID(), 
					// prefDate
					currentDate, 
					// wearerEmployment
					wearerEmployment
			);
		}
		// try and retrieve existing WearerInventory
		wearerInventory = null;
		// Existing inventory of this wearer for the line's product and size; a failed lookup is
		// only logged and leaves null.
		try {
			wearerInventory = 
				garmentService.getWearerInvMinInfoToIssue(wearerEmployment.getID(), 
						wol.getProduct().getID(), wol.getSizeDefinition().getID());
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (logger.isInfoEnabled()) {
				logger.info("", e);
			}
		}
		// now ready to issue the items:
		ArrayList queue = null;
		try {
			// determination deliveryDate|invMovementNumberStr
			long ldeliveryDate = ABSUtil.fromDateToLong(currentDate);
			// No substitute product or size is used for shuttle issues.
			SubstituteProduct substProduct = null;
			SubstituteSize substSize = null;
			// determination reservations
			ArrayList reservations = null;
			// Flags start on the fixed date of the instance, like the delivery date.
			long lFlagStartDate = ABSUtil.fromDateToLong(currentDate);
			// search for the WorkOrder's ReasonCode
			ReasonCode rc = wo.getReasonCode();
			// The work order's reason code is loaded because its inventory trigger decides
			// free-of-charge and sale below.
			pdReasonCode.loadInfo(rc);
			if (logger.isInfoEnabled()) {
				logger.info("ReasonCode=" + rc.getID() + ", code=" + rc.getCode() + 
						", rc.getInventoryTrigger()=" + rc.getInventoryTrigger());
			}
			
			// The customer is loaded again because its label layouts and customer-related flag are
			// read further on.
			pdCustomer.loadInfo(wo.getCustomer());
			
			// determination startRentFrom|startDateFullRent|endDateFullRent
			ProductListPerCustomer productListPerCustomer = this.determinePLPC(wo.getCustomer()
					.getID(), wol.getProduct().getID(), wol
					.getSizeDefinition().getID(), wol
					.getFinishingMethod().getID(), currentDate);
			
			// determinePLPC gives the customer's product list entry for product, size and
			// finishing method at currentDate, or null; several flags below depend on it being
			// present.
			if (logger.isInfoEnabled()) {
				logger.info(" productListPerCustomer=" + (productListPerCustomer == null ? "-1" :
					(productListPerCustomer.getID() + ", BillingMethod=" + 
							productListPerCustomer.getBillingMethod() + ", AutomaticSales=" 
							+ productListPerCustomer.isAutomaticSales())));
			}
			
			// Trigger 5 marks the item free of charge; trigger 9 or automatic sales in the product
			// list marks it to be sold.
			boolean itemFreeOfCharge = rc.getInventoryTrigger() == 5;
			boolean itemWillBeSold = (rc != null && rc.getInventoryTrigger() == 9)
					|| (productListPerCustomer != null && productListPerCustomer
							.isAutomaticSales());
			// billing method 5: lease item
			boolean issueAsLeaseItem = productListPerCustomer != null && 
				productListPerCustomer.getBillingMethod() == 5;
			
			// A replacement price exists only for lease items, because determinePLPC loads price
			// type 3 only for billing method 5; otherwise 0.0 is passed.
			double replacementPrice = 0.0D;
			if (productListPerCustomer != null) {
				if (logger.isInfoEnabled()) {
					logger.info("determine replacement price");
				}
				GenericPrice genericPrice =
					productListPerCustomer.getCurrentPrice(3);
				if (genericPrice != null) {
					replacementPrice = genericPrice.getPrice();
					if (logger.isInfoEnabled()) {
						logger.info("replacementPrice=" + replacementPrice);
					}
				}
			}
			
			// Start-rent mode is DEFAULTSTARTRENT as read, or 1 after a failed read.
			int startRentFrom = defaultStartRentSysSetting;
			long lstartDateFullRent = ABSUtil
				.fromDateToLong(this.getDefaultStartDateRent(wo, wol));
			// Full rent runs up to the maximum date unless a residual value scheme shortens it.
			long lendDateFullRent = ABSUtil.fromDateToLong(ABSUtil.getABSMaxDate());
			if (productListPerCustomer != null && productListPerCustomer.getResidualValueScheme() != null) {
				// For modes other than 2 and 3, the end is the start plus the scheme's calculation
				// weeks. Example: start today and 26 weeks give an end 26 weeks from today; in
				// modes 2 and 3 the end stays at the maximum date.
				if (defaultStartRentSysSetting != 2 && defaultStartRentSysSetting != 3) {
					lendDateFullRent = ABSUtil
						.fromDateToLong(ABSUtil.getDatePlusWeeks(ABSUtil
								.fromLongToDate(lstartDateFullRent), productListPerCustomer
								.getResidualValueScheme()
								.getCalculationWeeks()));
				}
			}
			
			// determine outscanDelivery, codeLabelLayout, nameLabelLayout
			boolean outscanDelivery = !stockDeliverySysSetting;
			// Layout lookups run only with a printer on the workstation; otherwise both stay null
			// and -1 is passed.
			LabelLayout codeLabelLayout = null;
			LabelLayout nameLabelLayout = null;
			
			// initialize the printer; 
			SelectionCriteria sc = new SelectionCriteria();
			// Printers are matched by the session's workstation; a failed lookup means no printer.
			sc.addCondition(
					"workstation",
					1,
					session.getWorkstation().getID(),
					9);
			boolean isPrinterDefinedPerWorkStation = false;
			try {
				isPrinterDefinedPerWorkStation = pdLabelPrinter.isAnyLabelPrinterDefined(sc);
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				isPrinterDefinedPerWorkStation = false;
				if (logger.isInfoEnabled()) {
					logger.info("", ex);
				}
			}
			// if we have printers defined for this workstation, try and build the optional label layout
			if (isPrinterDefinedPerWorkStation) {
				// if we have a wearerfunction, take its label layouts first
				if (wearerEmployment.getWearerFunction() != null) {
					// The wearer function's layouts come first; a missing code or name layout
					// falls back to the customer's own.
					codeLabelLayout = wearerEmployment.getWearerFunction()
							.getCodeLabelLayout();
					nameLabelLayout = wearerEmployment.getWearerFunction().getNameLabelLayout();
				}
				if (codeLabelLayout == null) {
					codeLabelLayout = wo.getCustomer().getCodeLabelLayout();
				}
				if (nameLabelLayout == null) {
					nameLabelLayout = wo.getCustomer().getNameLabelLayout();
				}
			}
			
			// build the optional stocktype
			ArrayList stockType = new ArrayList();
			// One stock type per item issued. 3 for customer-owned; 2 for laundry-owned when the
			// product list marks it customer related; otherwise 1. Example: quantity 3
			// customer-owned gives [3, 3, 3].
			for (int i = 0; i < quantity; i++) {
				// laundry stock
				int stockTypeInt = 1;
				// if the laundry does not own the item, then we'll use the customer stock
				if (!laundryOwned) {
					stockTypeInt = 3;
				} else if (productListPerCustomer != null
						&& productListPerCustomer.isCustomerRelated()) {
					// customer related stock
					stockTypeInt = 2;
				}
				stockType.add(stockTypeInt);
			}

			// isCustomerRelated combines the customer flag, the product list and the sale flag;
			// see that method for the cases.
			boolean custRelated = isCustomerRelated(wo.getCustomer(),
					productListPerCustomer, itemWillBeSold);
			
			// retrieve stockRoom
			StockRoom stockRoom = pdStockRoom.getStockRoomWithHighestPriorityForBusinessUnit(businessUnitID);
			// Reservations for the issue come from this stockroom, filtered by owner as in the
			// sales path.
			if (stockRoom == null) {
				errMsg = res.getString("msgNoStockRoomFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			
			// retrieve StockReservations
			reservations = this.getStockReservationsForIssue(
					stockRoom.getID(), 
					wol.getProduct().getID(), 
					wol.getSizeDefinition().getID(), 
					// customerOwned 
					!laundryOwned, 
					// customerRelated 
					!laundryOwned, 
					// customerRelatedID
					laundryOwned ? -1 : wo.getCustomer().getID(), 
					// grade
					myNewOrUsedQualityGrade.getPriority(), 
					// unfinishedSizeDefinitionID 
					-1,
					// hasAlternativeSize
					false, 
					// workOrderLineID
					wol.getID(), 
					// qtytoIssue
					quantity
			);
			
			// Before the call, getStockReservationsForIssue has spread the quantity over the
			// reservations of the stockroom at the grade's priority, or given null when none could
			// be used. The issue passes the work order's reason code as rag reason, the requested
			// grade of the line and the issued grade chosen here. The route comes from the route
			// stop when one was found.
			if (logger.isInfoEnabled()) {
				logger.info("call issueNonPoolItemFromStockWO:"	+ CRLF
						+ "ldeliveryDate=" + ldeliveryDate + CRLF
						+ "routeID=" + (routeStop != null ? routeStop.getRoute().getID() : -1) + CRLF
						+ "wearerInventory=" + wearerInventory.getID() + CRLF
						+ "wolID=" + wol.getID() + ", woID=" + wo.getID() + CRLF
						+ "wearerEmployment=" + wearerEmployment.getID() + CRLF
						+ "businessUnitID=" + businessUnitID + CRLF
						+ "wol.isCodeUniquely()=" + wol.isCodeUniquely()+ CRLF
						+ "wo.getReasonCode().getID()=" + wo.getReasonCode().getID() + CRLF
						+ "wol.getRequestedGrade().getID()="+ wol.getRequestedGrade().getID() + CRLF
						+ "myNewOrUsedQualityGrade=" + myNewOrUsedQualityGrade.getID() +
							", code=" + myNewOrUsedQualityGrade.getCode() + CRLF
						+ "startRentFrom=" + startRentFrom			
						+ ", lstartDateFullRent=" + lstartDateFullRent 
						+ ", lendDateFullRent=" + lendDateFullRent + CRLF
						+ "lFlagStartDate="	+ lFlagStartDate
						+ ", itemFreeOfCharge=" + itemFreeOfCharge
						+ ", itemWillBeSold=" + itemWillBeSold + ", custRelated=" + custRelated + CRLF
						+ "outscanDelivery=" + outscanDelivery + ", stockType="	+ stockType + CRLF
						+ "quantity=" + quantity + CRLF
						+ "codeLabelLayout=" + (codeLabelLayout == null ? "-1" : 
							codeLabelLayout.getID() + ", code=" + codeLabelLayout.getCode()) + CRLF
						+ "nameLabelLayout=" + (nameLabelLayout == null ? "-1" : 
							nameLabelLayout.getID() + ", code=" + nameLabelLayout.getCode()) + CRLF
						+ "issueAsLeaseItem=" + issueAsLeaseItem + ", replacementPrice=" + replacementPrice + CRLF
						+ "reservations=" + reservations);
			}
			// process issueNonPoolItemFromStockWO
			queue = 
				scanService.issueNonPoolItemFromStockWO(
					// deliveryDate 
					ldeliveryDate, 
					// routeID
					routeStop != null ? routeStop.getRoute().getID() : -1,
					// wearerInventoryID 
					wearerInventory.getID(), 
					// workOrderLineID 
					wol.getID(), 
					// workOrderID 
					wo.getID(),
					// wearerEmploymentID
					wearerEmployment.getID(),
					// processBusinessUnitID 
					businessUnitID,
					// useUniqueItems 
					wol.isCodeUniquely(),
					// optRagReasonId 
					wo.getReasonCode().getID(), 
					// requestedQualityGradeID
					wol.getRequestedGrade().getID(),
					// issuedQualityGradeID
					myNewOrUsedQualityGrade.getID(),
					// startRentFrom 
					startRentFrom,
					// startDateFullRent
					lstartDateFullRent, 
					// endDateFullRent 
					lendDateFullRent, 
					// lFlagStartDate
					lFlagStartDate, 
					// globalFreeOfCharge 
					itemFreeOfCharge,
					// itemWillBeSold 
					itemWillBeSold, 
					// customerRelated
					custRelated, 
					// outscanDelivery
					outscanDelivery, 
					// getHistoryInfo 
					false,
					// stockType 
					stockType,
					// notNUReturnableIssue
					null,
					// remainingUniqueToIssue
					quantity,
					// neededUniqueQtys (we don't have)
					null,
					// optRemark 
					null, 
					// codeLabelLayoutId
					codeLabelLayout == null ? -1 : codeLabelLayout.getID(), 
					// nameLabelLayoutId
					nameLabelLayout == null ? -1 : nameLabelLayout.getID(), 
					// pointOfUseUniqueSizeHasBeenFilled
					false, 
					// issueAsLeaseItem
					issueAsLeaseItem, 
					// explicitReplacementPrice
					replacementPrice, 
					// collectOldGarmentWithoutRegistration 
					false, 
					// oldItemInsuranceDate
					ABSUtil.fromDateToLong(null), 
					// strOldRfidTagID
					null, 
					// substituteProduct
					substProduct, 
					// substituteSize 
					substSize,
					// stockReservations
					reservations, 
					// excludeFromRHT 
					false, 
					// deepFreeze
					false,
					// newStockGradeAfter 
					0, 
					// otlID 
					-1, 
					// deliveryScheme
					null, 
					// deliverySchemeID
					0, 
					// toIssueForThisDay 
					-1, 
					// toReissue 
					-1,
					// wearerInventorySonID
					null, 
					// remainingNUStockToIssueFromSons
					null, 
					// scannerID
					-1, 
					// packagedTagIDNotOnStock 
					false
			    );
			
		} catch (ServerArchipelException ex) {
			// ServerArchipelExceptions from the lookups and the issue are logged and rethrown with
			// their message.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			if (logger.isInfoEnabled()) {
				logger.info("", ex);
			}
			throw new ImportShuttleProcessException(ex.getMessage());
		}

		ArrayList ret = new ArrayList(2);
		ret.add(0, warningMessage);
		ret.add(1, queue);
		return ret;
	}
	
	/**
	 * Determines the stock reservations from which the requested quantity
	 * will be issued; returns null if none could be used.
	 */
	private ArrayList getStockReservationsForIssue(long stockRoomID, 
			long productID, long sizeID, boolean customerOwned, 
			boolean customerRelated, long customerID, 
			int priorityGrade, long unfinishedSizeDefinitionID, 
			boolean hasAlternativeSize, 
			long workOrderLineID, long toIssue) throws ServerArchipelException {
		
		// The rows come in the order that getMixedStockReservationsPerGrade returns; the filling
		// below takes quantities in that order.
		ArrayList data = pdStockReservationPerGrade.getMixedStockReservationsPerGrade(stockRoomID, 
				productID, sizeID, customerOwned, customerRelated, customerID, priorityGrade, 
				unfinishedSizeDefinitionID, hasAlternativeSize, workOrderLineID);
		// Rows with no non-unique stock before the first stocked row are skipped; with no stocked
		// row at all, null is returned.
		int firstRowToFillIn = 0;
		boolean found = false;
		long stillToIssue = toIssue;
		// Nothing to issue, or no rows, gives null at once.
		if (stillToIssue > 0 && data != null && data.size() > 0) {
			// determine the 1st row that can be filled in
			for (Iterator it = data.iterator(); it.hasNext() && !found;) {
				// Finds the index of the first row with non-unique stock; the loop stops as soon
				// as it is found.
				StockReservationPerGrade srg = 
					(StockReservationPerGrade)it.next();
				if (srg.getQtyNonUnique() > 0) {
					found = true;
				} else {
					firstRowToFillIn++;
				}
			}
			if (firstRowToFillIn <= data.size() && found) {
				// first look at the rows beginning with firstRowToFillIn that
				// have a system user and take quantities until exhausted
				int crtRowtoFillIn = firstRowToFillIn;
				// First pass: only rows whose stock definition has a system user ID above 0 are
				// filled, each up to its available quantity, and the share is written into
				// qtyNonUniqueOrdered.
				while (stillToIssue > 0 && crtRowtoFillIn < data.size()) {
					StockReservationPerGrade srg = 
						(StockReservationPerGrade)data.get(crtRowtoFillIn);
					if (srg.getStockDefinitionPerItem().getSystemUserID() > 0) {
						// Available is stock minus reserved plus the system user ID, never below
						// 0.
						long available = Math.max(0, srg.getQtyNonUnique() - 
								srg.getQtyNonUniqueReserved() + srg.getStockDefinitionPerItem().getSystemUserID());
						// Takes the smaller of what is still to issue and what is available.
						long issued = Math.min((int) stillToIssue, available);
						srg.setQtyNonUniqueOrdered(issued);
						stillToIssue -= issued;
					}
					crtRowtoFillIn++;
				}
				// second look at all rows beginning with firstRowToFillIn and
				// try and retrieve quantities until they were exhausted
				crtRowtoFillIn = firstRowToFillIn;
				// The second pass can revisit rows already filled by the first pass. It adds to
				// their ordered share, taking only what is still available beyond that share.
				while (stillToIssue > 0 && crtRowtoFillIn < data.size()) {
					StockReservationPerGrade srg = 
						(StockReservationPerGrade)data.get(crtRowtoFillIn);
					// Rows filled in the first pass start from their share; other rows start from
					// 0 and their ordered value is overwritten. Example: one row with stock 5,
					// reserved 1, system user 0 and 3 to issue: available 4, ordered 3.
					long already = srg.getStockDefinitionPerItem().getSystemUserID() > 0 ? srg.getQtyNonUniqueOrdered() : 0;
					long available = Math.max(0, srg.getQtyNonUnique() - 
							srg.getQtyNonUniqueReserved() + srg.getStockDefinitionPerItem().getSystemUserID() - already);
					long issued = Math.min((int) stillToIssue, available);
					srg.setQtyNonUniqueOrdered(already + issued);
					stillToIssue -= issued;
					crtRowtoFillIn++;
				}
				// now search for the records that have quantities to be issued
				ArrayList data2 = new ArrayList();
				// Returns only the rows that ended up with an ordered share above 0.
				for (Iterator it = data.iterator(); it.hasNext();) {
					StockReservationPerGrade srg = 
						(StockReservationPerGrade)it.next();
					if (srg.getQtyNonUniqueOrdered() > 0) {
						data2.add(srg);
					}
				}
				// An empty result becomes null, the same as the no-stock cases above.
				if (data2 != null && data2.size() == 0) {
					data2 = null;
				}
				return data2;
			}
			return null;
		}
		return null;
	}
	
	
	
	/**
	 * Fetches the customer's product list entry for product, size, finishing method and date. For
	 * lease items it sets the replacement price, and it loads the residual value scheme so the
	 * rent end date can be worked out. Any failure is only logged and gives null, which the issue
	 * path treats as no product list.
	 */
	private ProductListPerCustomer determinePLPC(long customerID,
			long productID, long sizeID, long finMethID, Date date) {
		
		ProductListPerCustomer plpc = null;
		if (logger.isInfoEnabled()) {
			logger.info("determinePLPC for cust/prod/size/finMeth/date" + 
					customerID + "/" + productID + "/" + sizeID + "/" +
					finMethID + "/" + date);
		}
		try {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(date, customerID, 
					productID, sizeID, finMethID);
			// billing method 5: lease item, price type 3: replacement price
			if (plpc != null && plpc.getBillingMethod() == 5) {
				// Price type 3 is stored on the entry under the same type and read back by the
				// issue path through getCurrentPrice(3).
				plpc.setCurrentPrice(3, 
						pdPrices.findPrice(3, plpc, date));
			}
			if (plpc != null && plpc.getResidualValueScheme() != null) {
				// Loaded so that getCalculationWeeks works when the end date of full rent is
				// worked out.
				pdResidualValueScheme.loadInfo(plpc.getResidualValueScheme());
			}
		} catch (Exception ex) {
			// Also drops an entry already fetched when a later step fails.
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
			if (logger.isInfoEnabled()) {
				logger.info("", ex);
			}
			plpc = null;
		}
		return plpc;
	}
	
	
	/**
	 * Decides the customer-related flag of an issue. Without a customer or a product list it is
	 * false. A customer whose flag is 0 gets the sale flag. Otherwise a sale or lease billing
	 * (method 5) gives true, and the product list's own flag decides the rest.
	 */
	protected boolean isCustomerRelated(Customer customer,
			ProductListPerCustomer productListPerCustomer, boolean itemWillBeSold) {
		if (customer != null && productListPerCustomer != null) {
			// Example: flag 0 and sold gives true, flag 0 and not sold gives false.
			if (customer.getCustomerRelated() == 0) {
				return itemWillBeSold;
			}
			// Example: any other customer flag and billing method 5 gives true even when the
			// product list is not customer related.
			if (itemWillBeSold
					|| productListPerCustomer.getBillingMethod() == 5) {
				return true;
			}
			return productListPerCustomer.isCustomerRelated();
		}
		return false;
	}
	
	
	/**
	 * Finds the next delivery route stop for the customer on or after the given date, for delivery
	 * type 2 with start-rent check. It first tries the wearer's delivery point and falls back to
	 * delivery point -2 when that finds none. Any exception gives null, so the issue then goes on
	 * with route ID -1.
	 */
	private RouteStop getNextRouteStopForCustomer(long customerID,
			Date date, WearerEmployment wearerEmployment) {
		DeliverySchemeProcedures deliverySchemesProcedures;
		RouteStop rs;
		try {
			if (logger.isInfoEnabled()) {
				logger.info("getNextRouteStopForCustomer:"
						// customerID
						+ " customerID=" + customerID 
						// wearerEmploymentID
						+ ", wearerEmployment=" + ((wearerEmployment == null) ? "-1" : 
							(wearerEmployment.getID() + "/" + wearerEmployment.getSequenceNumber())));
			}
			// Without a wearer employment both IDs stay -1 and -1 is passed as delivery point.
			long departmentID = -1;
			long deliveryPointID = -1;
			if (wearerEmployment != null) {
				departmentID = wearerEmployment.getDistributionPoint().getDepartment().getID();
				deliveryPointID = wearerEmployment.getDeliveryPoint().getID();
				if (logger.isInfoEnabled()) {
					logger.info("departmentID=" + departmentID 
							+ ", deliveryPointID=" + deliveryPointID);
				}
			}
			// DeliverySchemeProcedures is obtained as a bean for the lookups and the reference
			// dropped at the end.
			deliverySchemesProcedures = 
				(DeliverySchemeProcedures) Main.getBean(DeliverySchemeProcedures.class);
			rs = 
				deliverySchemesProcedures.getNextRouteStopForCustomer(
						//prefDate
						date, 
						// customerID 
						customerID, 
						// workstationID
						-1, 
						// deliveryType
						2, 
						// checkStartRent
						true, 
						// deliveryPointID
						deliveryPointID
				);
			// Second try with -2 when the delivery point gave no stop.
			if (rs == null) {
				rs = deliverySchemesProcedures
						.getNextRouteStopForCustomer(
						// prefDate
						date,
						// customerID
						customerID,
						// workstationID
						-1,
						// deliveryType
						2,
						// checkStartRent
						true,
						// deliveryPointID
						-2);
			}
		} catch (Exception e) {
			// Any error, including one from the wearer's distribution point or delivery point,
			// means no route stop.
			return null;
		}
		deliverySchemesProcedures = null;
		return rs;
	}
	
	/**
	 * True when the non-unique stock on hand for the line's product and size, at the given
	 * customer (-1 for none) and grade priority, covers the quantity. A failed lookup gives false,
	 * which the issue turns into a stock warning.
	 */
	private boolean isNUQtyEnoughOnStock(long customerID, WorkOrderLine wol, 
			int priority, int quantity) {
    	boolean ok = false;
    	long stockQty = 0;
		try {
			stockQty = pdStockReservationPerGrade.getNUQuantityOnStock(
				wol.getProduct().getID(), 
				wol.getSizeDefinition().getID(), 
				customerID,
				priority, 
				// unfinishedSizeID
				-1, 
				// hasAlternativeSize
				false, 
				// workOrderLineID
				-1
			);
			// Equal counts as enough: stock 5 for quantity 5 is true.
			ok = stockQty >= quantity;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (logger.isInfoEnabled()) {
				logger.info("", e);
			}
		}
		return ok;
    }
    

	/**
	 * Start date of full rent. Modes 1, 4 and 5 of DEFAULTSTARTRENT give today. Otherwise, with
	 * DETERMINESTARTRENT not 0 and a start rent date on the work order, modes 2 and 3 give today
	 * and other modes that work order date. Next comes the line's own start rent date. Otherwise
	 * null, which the caller converts as it stands.
	 */
	private Date getDefaultStartDateRent(WorkOrder wo, WorkOrderLine wol) {
		// if we have defaultStartRentSysSetting == 1, 4, 5 -> today
		if (defaultStartRentSysSetting == 1 ||
				defaultStartRentSysSetting == 4 ||
				defaultStartRentSysSetting == 5) {
			// Uses the current time at the call, not the fixed date of the instance.
			return new Date(System.currentTimeMillis());
		}
		if (wo == null) {
			return null;
		}
		// if the system setting is set to "determine start rent date" and the work order has a
		// specific start rent date, return the work order specific start rent date.
		if (determineStartRentSysSetting != 0 && wo.getStartRentDate() != null) {
			// Example: mode 2, DETERMINESTARTRENT 1 and a work order date set give today; mode 0
			// with the same gives the work order date.
			if (defaultStartRentSysSetting == 2 || defaultStartRentSysSetting == 3) {
				return new Date(System.currentTimeMillis());
			} else {
				return wo.getStartRentDate();
			}
		}
		// Example: mode 3, DETERMINESTARTRENT 0 and a line date D give D.
		if (wol != null && wol.getStartRentDate() != null) {
			return wol.getStartRentDate();
		}
		if (defaultStartRentSysSetting == 1) {
			return new Date(System.currentTimeMillis());
		}
		return null;
	}
	

	/**
	 * Picks the one line of the purchase order for the product and size. More than one
	 * product-and-size match, no line for the product and no line for the size each throw their
	 * own message, checked in that order. An order without lines gives null.
	 */
	private PurchaseOrderLine determineUniquePurchaseOrderLine(
			PurchaseOrderHeader po, Product p, SizeDefinition s) throws ImportShuttleProcessException {
		String errMsg = null;
		PurchaseOrderLine pol = null;
		if (po.getAllPurchaseOrderLines() != null && po.getAllPurchaseOrderLines().size() != 0) {
			ArrayList productLines = new ArrayList();
			ArrayList productAndSizeLines = new ArrayList();
			// The scan stops once more than two exact matches were collected, which is already
			// enough to throw for duplicates.
			for (Iterator it = po.getAllPurchaseOrderLines().iterator(); 
				it.hasNext() && productAndSizeLines.size() <= 2;) {
				
				pol = (PurchaseOrderLine) it.next();
				if (pol.getProduct().getID() == p.getID()) {
					productLines.add(pol);
					if (pol.getSizeDefinition().getID() == s.getID()) {
						productAndSizeLines.add(pol);
					}
				}
			}
			// Duplicates are checked first, so two matching lines fail even if other checks would
			// pass.
			if (productAndSizeLines.size() > 1) {
				errMsg = res.getString("msgMorePurchaseOrderLinesFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			} 
			// Product absent altogether gives a different message from product present in other
			// sizes only.
			if (productLines.size() == 0) {
				errMsg = res.getString("msgProductNotOnPurchaseOrder");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			if (productAndSizeLines.size() == 0) {
				errMsg = res.getString("msgProductAndSizeNotOnPurchaseOrder");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			pol = (PurchaseOrderLine)productAndSizeLines.get(0);
		} else {
			// No lines at all: the caller reports the product as not on the order.
			pol = null;
		}
		return pol;
	}
	
	
	/**
	 * Same selection for work order lines: duplicates, then product missing, then size missing
	 * each throw; no lines gives null. The scan also stops after more than two exact matches.
	 */
	private WorkOrderLine determineUniqueWorkOrderLine(
			WorkOrder wo, Product p, SizeDefinition s) throws ImportShuttleProcessException {
		
		String errMsg = null;
		WorkOrderLine wol = null;
		if (wo.getAllWorkOrderLines() != null && wo.getAllWorkOrderLines().size() != 0) {
			ArrayList productLines = new ArrayList();
			ArrayList productAndSizeLines = new ArrayList();
			for (Iterator it = wo.getAllWorkOrderLines().iterator(); 
				it.hasNext() && productAndSizeLines.size() <= 2;) {
				
				wol = (WorkOrderLine) it.next();
				if (wol.getProduct().getID() == p.getID()) {
					productLines.add(wol);
					if (wol.getSizeDefinition().getID() == s.getID()) {
						productAndSizeLines.add(wol);
					}
				}
			}
			if (productAndSizeLines.size() > 1) {
				errMsg = res.getString("msgMoreWorkOrderLinesFound");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			} 
			if (productLines.size() == 0) {
				errMsg = res.getString("msgProductNotOnWorkOrder");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			if (productAndSizeLines.size() == 0) {
				errMsg = res.getString("msgProductAndSizeNotOnWorkOrder");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
			wol = (WorkOrderLine)productAndSizeLines.get(0);
		} else {
			wol = null;
		}
		return wol;
	}
	
	
	/**
	 * Parses the customer number, finds the customer ID by number and loads the customer. It
	 * throws for a non-numeric number, for no match or a failed lookup, and, when
	 * checkRelatedCustomer is true, for a customer whose customer-related flag is not 1. All
	 * callers here pass true.
	 */
	private Customer validateCustomer(String customerNrStr, 
			boolean checkRelatedCustomer) throws ImportShuttleProcessException {
		Customer cust = null;
		String errMsg = null;
		long custNr = 0;
		long custId;
		try {
			// Null or non-numeric input fails here, and the message shows the raw value.
			custNr = Long.parseLong(customerNrStr);
			custId = -1;
		} catch (Exception e) {
			custNr = 0;
			errMsg = res.getString("Customer") + ":" + SPACE
					+ res.getString("msgInvalidChar") + SPACE
					+ customerNrStr;
			if (logger.isInfoEnabled()) {
				logger.info(errMsg, e);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		// search for the customer
		try {
			// Lookup by customer number; only a positive ID leads to a load, so 0 or -1 means not
			// found.
			custId = 
				HelperService.getIDByCode(
						"CUSTOMER", 
						"CUSTOMERNUMBER", 
						"CUSTOMER_ID", 
						custNr
				);
			if (custId > 0) {
				cust = new Customer(custId);
				cust.setNumber(custNr);
				pdCustomer.loadInfo(cust);
			}
		} catch (Exception erse) {
			// A failed lookup is only logged and then reported as customer not found.
			custId = -1;
			if (logger.isInfoEnabled()) {
				logger.info("", erse);
			}
		}
		if (cust == null) {
			errMsg = res.getString("msgCustNotFound");
			if (logger.isInfoEnabled()) {
				logger.info(errMsg);
			}
			throw new ImportShuttleProcessException(errMsg);
		}
		if (checkRelatedCustomer) {
			// found customer. This customer, however, must have the customer-related flag
			if (cust.getCustomerRelated() != 1) {
				// Customer-owned shuttle lines are accepted only for customers with the
				// customer-related flag set to 1.
				errMsg = res.getString("msgCustNotRelated");
				if (logger.isInfoEnabled()) {
					logger.info(errMsg);
				}
				throw new ImportShuttleProcessException(errMsg);
			}
		}
		return cust;
	}
	
	
	/**
	 * Finds a size by its code and then, if that gives -1, by its legacy size code. A thrown error
	 * also sets -1, so a failed first lookup falls through to the legacy code. Only a positive ID
	 * returns an object, which holds only its ID; otherwise null.
	 */
	private SizeDefinition findSizeByCode(String code) {
		SizeDefinition s = null;
		long id = -1;
		try {
			id = 
				HelperService.getIDByCode(
						"SIZEDEFINITION", 
						"CODE", 
						"SIZEDEFINITION_ID", 
						code);
		} catch (Exception erse) {
			id = -1;
			if (logger.isInfoEnabled()) {
				logger.info("", erse);
			}
		}
		// The legacy column is tried only when the first lookup gave exactly -1.
		if (id == -1) {
			// look after the legacy size code
			try {
				id = 
					HelperService.getIDByCode(
							"SIZEDEFINITION", 
							"LEGACYSIZECODE", 
							"SIZEDEFINITION_ID", 
							code);
			} catch (Exception erse) {
				id = -1;
				if (logger.isInfoEnabled()) {
					logger.info("", erse);
				}
			}
		}
		if (id > 0) {
			s = new SizeDefinition(id);
		}
		return s;
	}

	
	/**
	 * Same two-step lookup for products: code first, legacy product code on -1. The returned
	 * product holds only its ID, so callers load it before reading other data.
	 */
	private Product findProductByCode(String code) {
		Product p = null;
		long id = -1;
		try {
			id = 
				HelperService.getIDByCode(
						"PRODUCT", 
						"CODE", 
						"PRODUCT_ID", 
						code);
		} catch (Exception erse) {
			id = -1;
			if (logger.isInfoEnabled()) {
				logger.info("", erse);
			}
		}
		if (id == -1) {
			// look after the legacy product code
			try {
				id = 
					HelperService.getIDByCode(
							"PRODUCT", 
							"LEGACYPRODUCTCODE", 
							"PRODUCT_ID", 
							code);
			} catch (Exception erse) {
				id = -1;
				if (logger.isInfoEnabled()) {
					logger.info("", erse);
				}
			}
		}
		if (id > 0) {
			p = new Product(id);
		}
		return p;
	}

	
	/**
	 * Description of a status in the session language, trimmed; a missing description or text
	 * gives an empty string, so error messages never contain null.
	 */
	private String getDesc(PersistentObjectDesc obj) {
		String hlp = "";
		if (obj.getDescription(session.getCurrentLanguage()) != null) {
			hlp = obj.getDescription(session.getCurrentLanguage())
					.getDescription();
		}
		if (hlp == null) {
			hlp = "";
		}
		return hlp.trim();
	}

	/**
	 * Only setting values 1 and 2 look up the receive-on-stock layout; 0, negative or larger
	 * values return null. A failed lookup also gives null, so the receipt goes ahead without
	 * labels.
	 */
	private LabelLayout getLabelLayoutReceiveOnStock() {
		if (printLabelsReceiveOnStockSysSetting <= 0 || printLabelsReceiveOnStockSysSetting > 2) {
			return null;
		}
		// if we have printLabelsReceiveOnStockSysSetting == 1 or
		// printLabelsReceiveOnStockSysSetting == 2 we try and retrieve
		// (if it exists) the label layout for receive on stock
		LabelLayout ll = null;
		try {
			ll = pdLabelLayout.getLabelLayoutForReceiveOnStock(-1);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (logger.isInfoEnabled()) {
				logger.info("", e);
			}
			ll = null;
		}
		return ll;
	}
	
	
	/**
	 * Criteria for the StockQuantity rows of one stockroom, product, size and grade that the
	 * correction location is taken from. Customer-owned stock with a real customer is matched by
	 * customer and ownership; otherwise the customer condition uses operator 13 with no value.
	 */
	private SelectionCriteria createSelectionCriteriaForStockQuantities(
			long stockRoomID, long productID, long sizeID, long gradeID,
			long customerID, boolean customerOwned) {
		SelectionCriteria newSC;
		newSC = new SelectionCriteria();
		newSC.addCondition("stockRoom", 1, stockRoomID, 9);
		newSC.addCondition("qtyCounted", 14, null, 9);
		newSC.addCondition("differencesOnStock", 14, null, 9);
		newSC.addCondition("product", 1, productID, 9);
		newSC.addCondition("sizeDefinition", 1, sizeID, 9);
		newSC.addCondition("Grade Code", 1, gradeID, 9);
		// A customer ID of 0 or less falls to the no-customer branch even when customer-owned.
		if (customerOwned && customerID > 0) {
			newSC.addCondition("customer", 1, 
					customerID, 9);
			newSC.addCondition("customerOwned", 1, 
					"Y", 9);
		} else {
			newSC.addCondition("customer", 13, 
					null, 9);
		}
		return newSC;
	}
	
	
	/**
	 * Criteria for the available locations of a stockroom that may take the product, size, grade
	 * and owner; standard or overflow locations are chosen by the last argument. A missing
	 * stockroom, product, grade or size gives null instead of criteria.
	 */
	private SelectionCriteria createSelectionCriteriaForStockRoomLocations(
			StockRoom stockRoom, Product product, 
			SizeDefinition sizeDefinition,
			QualityGrade qualityGrade, Customer customerRelated,
			boolean customerOwned, boolean overflowLocations) {
		SelectionCriteria sc = new SelectionCriteria();
		if (stockRoom == null || product == null || 
				qualityGrade == null || sizeDefinition == null) {
			return null;
		}
		// Same criteria with only this flag changed are used for the standard search and then the
		// overflow search.
		sc.addCondition("standardVSOverflow", 1, 
				overflowLocations, 9);
		sc.addCondition("stockRoomID", 1, stockRoom.getID(), 9);
		// Volume-check stockrooms get an extra condition; the product volume units are always
		// added.
		if (stockRoom.isVolumeCheck()) {
			sc.addCondition("volumeCheck", 1, null, 9);
		}
		sc.addCondition("productID", 1, product.getID(), 9);
		sc.addCondition("productCode", 1, product.getCode(), 9);
		sc.addCondition("productVolumeUnits", 1, 
				product.getVolumeUnits(), 9);
		sc.addCondition("sizeDefinitionID", 1, 
				sizeDefinition.getID(), 9);
		// Only with a customer is the search restricted to that customer's locations.
		if (customerRelated != null) {
			sc.addCondition("customerRelatedID", 1, 
					customerRelated.getID(), 9);
		}
		sc.addCondition("customerOwned", 1, 
				customerOwned, 9);
		// get Quality Grade and construct whereGradeAllowed for SQL query:
		String gradeAllowed;
		// Defect grades give D whatever their new or used flag; otherwise N for new and U for
		// used.
		if (qualityGrade.isDefectItem()) {
			gradeAllowed = "D";
		} else {
			gradeAllowed =  qualityGrade.isNewGarment() ? "N" : "U";
		}
		sc.addCondition("gradeAllowed", 1,
				new String(gradeAllowed), 9);
		return sc;
	}
	
	/**
	 * Free volume of a location: its volume minus the used volume from pdStockRoomLocation. A null
	 * location or a failed lookup gives 0; an over-full location gives a negative value, which the
	 * callers skip.
	 */
	private long getEmptyVolumeAvailable(StockRoomLocation srl) {
		long usedVolume;
		if (srl == null) {
			return 0;
		}
		try {
			usedVolume = pdStockRoomLocation.getUsedVolume(srl.getID(), true);
			return srl.getVolume() - usedVolume;
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			if (logger.isInfoEnabled()) {
				logger.info("", e);
			}
		}
		return 0;
	}
	
	/**
	 * Checks the ADVANCEDPURCHASING module for the plant of the session's current business unit,
	 * not this.plant; a failure gives false, so the rag then passes the product's supplier.
	 */
	private boolean hasAdvancedPurchasing() {
        boolean hasADVANCEDPURCHASING = false;
        try {
        	hasADVANCEDPURCHASING =
        		AppServer.getInstance().hasModule(
        				session.getCurrentBusinessUnit().getPlant().getCode(), 
        				"ADVANCEDPURCHASING");
        } catch (Exception ex) {
            hasADVANCEDPURCHASING = false;
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }
        return hasADVANCEDPURCHASING;
    }
	
}
