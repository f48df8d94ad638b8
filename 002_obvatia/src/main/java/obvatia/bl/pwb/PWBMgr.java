package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
import obvatia.bl.scan.ScanService;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.applicationaccess.ApplicationAccessService;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.SpecialScan;
import obvatia.bl.session.AppServer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.IPDLabelPrinter;
import obvatia.dal.applicationaccess.IPDPrintQueueResidentialItem;
import obvatia.dal.applicationaccess.IPDWorkstation;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDay;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDWeighingHistory;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDLabelLayout;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchColor;
import obvatia.dal.pwb.IPDBatchPickUp;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientBillingInfo;
import obvatia.dal.pwb.IPDClientCategoryInventory;
import obvatia.dal.pwb.IPDClientContactPerson;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDClientDeliveryNoteSpecCharge;
import obvatia.dal.pwb.IPDClientFinishingMethod;
import obvatia.dal.pwb.IPDClientInvoiceCategory;
import obvatia.dal.pwb.IPDClientInvoiceCategoryCharge;
import obvatia.dal.pwb.IPDClientInvoiceCategoryProduct;
import obvatia.dal.pwb.IPDClientProdFinishingMethod;
import obvatia.dal.pwb.IPDClientRentAdjustment;
import obvatia.dal.pwb.IPDCustomerClientDelNoteRemark;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDDepartmentRoom;
import obvatia.dal.pwb.IPDInventoryCategory;
import obvatia.dal.pwb.IPDInventoryCategoryProduct;
import obvatia.dal.pwb.IPDLTXSortSession;
import obvatia.dal.pwb.IPDLTXSortSessionLocContents;
import obvatia.dal.pwb.IPDLTXSortSessionLocation;
import obvatia.dal.pwb.IPDLTXSortingDeviceMessage;
import obvatia.dal.pwb.IPDLTXSortingStation;
import obvatia.dal.pwb.IPDLTXSortingStationLocation;
import obvatia.dal.pwb.IPDNoBudgetClient;
import obvatia.dal.pwb.IPDPresortBatch;
import obvatia.dal.pwb.IPDRaggedResidentialItem;
import obvatia.dal.pwb.IPDReserveBoxesInBatch;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDResidentialRent;
import obvatia.dal.pwb.IPDTouchScreenPage;
import obvatia.dal.pwb.IPDUniqueResidItemImage;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.pwb.IPDUniqueResidentialItemProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import obvatia.bl.applicationaccess.IPrintQueue;
import obvatia.bl.applicationaccess.PrintQueueResidentialItem;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.Session;
import obvatia.cache.CacheManager;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import java.util.HashMap;
import java.util.Iterator;
import obvatia.bl.applicationaccess.LabelPrinter;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.Stay;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.delivery.PackingNoteGenerator;
import obvatia.callback.CallbackObject;
import obvatia.dto.pwb.DTOProductInBatch;
import obvatia.util.ExceptionHandler;
import obvatia.util.ProxyCallbackProgressListener;
import java.util.Map;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.dal.AbsPropagation;
import obvatia.exceptions.RecordChangedException;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.DeliveryHistory;
import obvatia.bl.delivery.WeighingHistory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.product.WeighingCategoryLink;
import obvatia.dto.pwb.DTOClientDeliveryNote;
import obvatia.dto.pwb.DTOClientDeliveryNoteForWeb;
import java.io.File;
import java.util.HashSet;
import java.util.Set;
import obvatia.dto.DTOSortBatchQuantities;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.dto.pwb.DTOSortingLocations;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.Route;
import obvatia.bl.plant.Employee;
import obvatia.util.ProcessCancelledException;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.Color;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.WashingProcess;
import obvatia.dto.DTOCode;
import obvatia.dto.pwb.DTOCustomerSpecialScansOnBatch;
import obvatia.util.ABSResourceBundle;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {
	/**
	 * Service collaborators the methods forward to. applicationAccessService builds print queue
	 * records, deliveryService determines stops, pwbService handles client and item moves, label
	 * batches, reprints and taking items out of circulation among other things, and scanService
	 * generates business-unit ID codes.
	 */
	private ApplicationAccessService applicationAccessService;
	private DeliveryService deliveryService;
	private PwbService pwbService;
	private ScanService scanService;

	/**
	 * Data-access objects that the methods below call directly. They are transient, so Java
	 * serialization of the manager skips them, and nothing in this class assigns them, so their
	 * values come from outside the class.
	 */
	private transient IPDAddress pdAddress;
	private transient IPDDeliveryPoint pdDeliveryPoint;
	private transient IPDClient pdClient;
	private transient IPDDepartmentRoom pdDepartmentRoom;
	private transient IPDUniqueResidentialItem pdUniqueResidentialItem;
	private transient IPDUniqueResidentialItemProduct pdUniqueResidentialItemProduct;
	private transient IPDInventoryCategory pdInventoryCategory;
	private transient IPDClientCategoryInventory pdClientCategoryInventory;
	private transient IPDCustomerResidentialSettings pdCustomerResidentialSettings;
	private transient IPDInventoryCategoryProduct pdInventoryCategoryProduct;
	private transient IPDClientContactPerson pdClientContactPerson;
	private transient IPDClientFinishingMethod pdClientFinishingMethod;
	private transient IPDCustomer pdCustomer;
	private transient IPDBusinessUnit pdBusinessUnit;
	private transient IPDRaggedResidentialItem pdRaggedResidentialItem;
	private transient IPDUniqueResidItemImage pdUniqueResidItemImage;
	private transient IPDResidentialItemScan pdResidentialItemScan;
	private transient IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
	private transient IPDWorkstation pdWorkstation;
	private transient IPDBatchColor pdBatchColor;
	private transient IPDTouchScreenPage pdTouchScreenPage;
	private transient IPDCustomerClientDelNoteRemark pdCustomerClientDelNoteRemark;
	private transient IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
	//ClientDeliveryNote
	private transient IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private transient IPDClientDeliveryNote pdClientDeliveryNote;
	//Batches
	private transient IPDBatch pdBatch;
	private transient IPDProduct pdProduct;
	//Route & stops
	private transient IPDRouteStop pdRouteStop;
	private transient IPDRouteControl pdRouteControl;
	private transient IPDWeighingCategory pdWeighingCategory;
	private transient IPDClientInvoiceCategory pdClientInvoiceCategory;
	private transient IPDClientInvoiceCategoryProduct pdClientInvoiceCategoryProduct;
	private transient IPDClientInvoiceCategoryCharge pdClientInvoiceCategoryCharge;
	private transient IPDClientDeliveryNoteSpecCharge pdClientDeliveryNoteSpecCharge;

	private transient IPDClientBillingInfo pdClientBillingInfo;

	private transient IPDLabelPrinter pdLabelPrinter;

	private transient IPDLabelLayout pdLabelLayout;

	private transient IPDLTXSortingDeviceMessage pdLTXSortingDeviceMessage;

	private transient IPDLTXSortingStationLocation pdLTXSortingStationLocation;

	private transient IPDLTXSortSession pdLTXSortSession;

	private transient IPDProductListPerCustomer pdProductListPerCustomer;

	private transient IPDLTXSortSessionLocation pdLTXSortSessionLocation;

	private transient IPDLTXSortSessionLocContents pdLTXSortSessionLocContents;

	private transient IPDLTXSortingStation pdLTXSortingStation;

	private transient IPDCustomerActivities pdCustomerActivities;

	private transient IPDPresortBatch pdPresortBatch;

	private transient IPDPrintQueueResidentialItem pdPrintQueueResidentialItem;

	private transient IPDResidentialRent pdResidentialRent;

	private transient IPDClientRentAdjustment pdClientRentAdjustment;

	private transient IPDNoBudgetClient pdNoBudgetClient;

	private transient IPDDeliveryHistory pdDeliveryHistory;

	private transient IPDWeighingHistory pdWeighingHistory;

	private transient IPDBatchPickUp pdBatchPickUp;

	private transient IPDDay pdDay;

	private transient IPDStop pdStop;


	private transient IPDFinishingMethod pdFinishingMethod;

	private transient IPDFlag pdFlag;

	private transient IPDReserveBoxesInBatch pdReserveBoxesInBatch;

	/**
	 * Unlike the data-access fields above, this field and the next are not transient, so Java
	 * serialization of the manager would include them.
	 */
	private IPDClientProdFinishingMethod pdClientProdFinishingMethod;

	private IPDProductFinishingMethod pdProductFinishingMethod;

	/**
	 * Fetches a PWBProcedures bean on each call and hands it every argument unchanged, so all
	 * checks on product, size definition, finishing method, washing process, colour, delivery note
	 * and the outscan flag happen there. Because of doCommit=true, whatever that call writes is
	 * committed when this method returns normally.
	 */
	@AbsTransactional(doCommit=true)
	public void modifyProduct(long uiID,
							  long productID,
							  long sizeDefinitionID,
							  long finMethID,
							  long wpID,
							  long colorID,
							  long cdnID,
							  boolean outscan) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		pwbProcedures.modifyProduct(uiID,
									productID,
									sizeDefinitionID,
									finMethID,
									wpID,
									colorID,
									cdnID,
									outscan);
	}

	/**
	 * Same pass-through as modifyProduct, but without a delivery note ID or outscan flag. Whatever
	 * PWBProcedures.assignProduct writes is committed on normal return.
	 */
	@AbsTransactional(doCommit=true)
	public void assignProduct(long uiID,
							  long productID,
							  long sizeDefinitionID,
							  long finMethID,
							  long wpID,
							  long colorID) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		pwbProcedures.assignProduct(uiID,
									productID,
									sizeDefinitionID,
									finMethID,
									wpID,
									colorID);
	}

	/**
	 * Returns the list that PWBProcedures.generateLabel builds, without reading it here. The label
	 * printer, the product attributes, the user's invoicing choice, the ID code and the dialog
	 * type are all passed through as given.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList generateLabel(
					long labelPrinterID,
					long clientID,
					long productID,
					long sizeDefinitionID,
					long finMethID,
					long washProcessID,
					long colorID,
					long cdnID,
					boolean userSaysToInvoice,
					String IDCode,
					int dialogType) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ArrayList IDCodeAndPrintQueue = pwbProcedures.generateLabel(
				labelPrinterID,
				clientID,
				productID,
				sizeDefinitionID,
				finMethID,
				washProcessID,
				colorID,
				cdnID,
				userSaysToInvoice,
				IDCode,
				dialogType);

		return IDCodeAndPrintQueue;
	}

	/**
	 * Reads the flag display settings for dialog 19 after initialize(null) and passes them to
	 * PWBProcedures for a bulk inscan into the given batch, customer, route and note, together
	 * with the flags the caller chose. newClientID and updateLabel are forwarded untouched.
	 */
	@AbsTransactional(doCommit=true)
	public void processURIforINSCANBulk(long uriID,
										long batchID,
										long customerID,
										long routeID,
										long cdnID,
										ArrayList scanFlags,
										boolean updateLabel,
										long newClientID)
			throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		pwbProcedures.processURIforINSCANBulk(uriID,
											  batchID,
											  customerID,
											  routeID,
											  cdnID,
											  scanFlags,
											  scanProcedures.getShowFlagsPerDialog(19),
											  updateLabel,
											  newClientID);
	}

	/**
	 * Client-level inscan variant. Only the note is passed, with no batch, customer or route, and
	 * the dialog 19 flag settings are read the same way as in the bulk inscan.
	 */
	@AbsTransactional(doCommit=true)
	public void processURIforINSCANClient(long uriID,
										  long cdnID,
										  ArrayList scanFlags,
										  boolean updateLabel,
										  long newClientID)
			throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		pwbProcedures.processURIforINSCANClient(uriID,
												cdnID,
												scanFlags,
												scanProcedures.getShowFlagsPerDialog(19),
												updateLabel,
												newClientID);
	}

	/**
	 * Presort processing reads the flag settings for dialog 21 instead of 19. The ScanProcedures
	 * bean is initialized first, so the settings are loaded before they are read.
	 */
	@AbsTransactional(doCommit=true)
	public void processURIforPRESORT(long uriID, ArrayList scanFlags)
        throws ServerArchipelException
    {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
        scanProcedures.initialize(null);
        pwbProcedures.processURIforPRESORT(uriID,
									 	   scanFlags,
									 	   scanProcedures.getShowFlagsPerDialog(21));
    }

    /**
     * Special scans share the dialog 21 flag settings with presort, and the SpecialScan object is
     * forwarded as it is.
     */
    @AbsTransactional(doCommit=true)
	public void processURIforSpecialScan(long uriID, ArrayList scanFlags, SpecialScan specialScan)
        	throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		pwbProcedures.processURIforSpecialScan(uriID,
											   scanFlags,
											   scanProcedures.getShowFlagsPerDialog(21),
											   specialScan);
	}

	/**
	 * Declared doCommit=true, so anything PWBProcedures writes while finding the client's note for
	 * the bulk master batch and route is committed before the note is returned.
	 */
	@AbsTransactional(doCommit=true)
	public ClientDeliveryNote getClientDeliveryNoteForBulk(long clientID,
														   long masterBatchID,
														   long routeID)
			throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ClientDeliveryNote cdn = pwbProcedures.getClientDeliveryNoteForBulk(clientID, masterBatchID, routeID);

		return cdn;
	}

	/**
	 * Read-only counterpart of processURIforPRESORT. It resolves the scanned ID code into scan
	 * info using the dialog 21 flag settings and carries no doCommit annotation of its own.
	 */
	public URIScanInfo getURIforPRESORT(String idCode) throws ServerArchipelException {
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		return pwbProcedures.getURIforPRESORT(idCode,
										      scanProcedures.getShowFlagsPerDialog(21));
	}

	/**
	 * Inscan lookup that passes the dialog 19 flag settings and the caller's choice whether an
	 * unknown ID code should raise an exception. The result is then given its image count before
	 * it is returned.
	 */
	public URIScanInfo getURIforINSCAN(String idCode,
									   long batchID,
									   boolean bulkScan,
									   boolean shouldTriggerUnknownIDException)
			throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		URIScanInfo uri = pwbProcedures.getURIforINSCAN(idCode,
														batchID,
														bulkScan,
												        scanProcedures.getShowFlagsPerDialog(19),
														shouldTriggerUnknownIDException);
		// The image count is fetched only when AppServer reports the IMAGEVIEWER module. Otherwise
		// the URIScanInfo keeps whatever count PWBProcedures left in it.
		if(AppServer.getInstance().hasModule("IMAGEVIEWER")) {
			uri.setNoOfImages(pdUniqueResidItemImage.getNumberOfImages(uri.getId()));
		}
		return uri;
	}

	/**
	 * Outscan lookup for the sort device. It uses the dialog 20 flag settings and forwards the
	 * late flag, presort number and sort session ID, so PWBProcedures judges the item against that
	 * session.
	 */
	public URIScanInfo getURIforOUTSCANSORTDEVICE(String idCode,
										 	      long batchID,
										 	      boolean bulkScan,
										 	      boolean late,
										 		  int  presortNumber,
										 		  long sortSessionID)
			throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		return pwbProcedures.getURIforOUTSCANSORTDEVICE(idCode,
													    batchID,
													    bulkScan,
													    late,
											 		    presortNumber,
											 		    scanProcedures.getShowFlagsPerDialog(20),
											 		    sortSessionID);
	}

	/**
	 * Attaches a client to a batch and returns its delivery note. The batch is loaded and locked,
	 * and the client and its customer are loaded with invoicing info, delivery days and
	 * residential settings. An inactive client may be swapped for the customer's pool client, then
	 * an existing note is reloaded or a new one is created. A batch still at status 0 is moved to
	 * status 1 here and may be given a customer and a route.
	 */
	@AbsTransactional(doCommit=true)
	public ClientDeliveryNote processSelectClient(long batchID,
												  long customerID,
												  long clientID,
												  String name,
												  Address address,
												  String remark,
												  long weighingCategoryID,
												  double grossWeight,
												  double tareWeight,
												  int weightDecimals,
												  String weightSequenceNr,
												  Timestamp weightTimestamp,
												  long routeStopID,
												  long cdNoteID,
												  int originCDN)
	throws ServerArchipelException
	{

		Batch batch = new Batch(batchID);
		pdBatch.load(batch);
		// The lock is taken before any note is looked up or created, so the status change at the
		// end is made on a batch this call has locked.
		pdBatch.lockAndGetUpdateInfo(batch);
		Client client = pdClient.getClientByID(clientID);
		pdClient.loadClientExtraInfoForInvoicing(client);
		Customer customer = client.getCustomer();
		pdCustomer.loadInfo(customer);
		// Delivery days are loaded with argument 5, the value this class uses at every place it
		// loads PWB delivery days for a customer.
		customer.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 5));
		customer.setCustomerResidentialSettings(new CustomerResidentialSettings(customer.getID()));
        pdCustomerResidentialSettings.loadInfo(customer.getCustomerResidentialSettings());
        // The copy is taken after delivery days and residential settings are filled in, so a pool
        // client swapped in below still carries a fully loaded customer.
        Customer savCustomer = (Customer) customer.makeCopy();
        // The pool swap happens only when compareSQLDates(dateInactive, today) returns less than
        // 1, meaning zero or negative, and the customer's allowInactiveClients setting is 2. Any
        // other setting keeps the inactive client as passed.
        if(ABSUtil.compareSQLDates(client.getDateInactive(), new Date(System.currentTimeMillis())) < 1 &&
           customer.getCustomerResidentialSettings().getAllowInactiveClients() == 2) {
			client = pdClient.getPoolClient(customer.getCustomerResidentialSettings(), client);
			client.setCustomer(savCustomer);
			// A caller passing -1 for the note gets the pool client's existing note in this batch.
			// The lookup is for the pool client, not the original one, and if it still yields -1
			// the creation branch below runs.
			if (cdNoteID == -1) {
				cdNoteID = getClientDelNoteIDInBatch(client.getID(), batchID);
			}
		}
		// A value of -1 means no weighing category or no route stop. Otherwise each object is
		// loaded, so the note gets complete objects rather than bare IDs.
		WeighingCategory wc = weighingCategoryID == -1 ? null : new WeighingCategory(weighingCategoryID);
		if(wc != null) pdWeighingCategory.loadInfo(wc);
		RouteStop rs = routeStopID == -1 ? null : new RouteStop(routeStopID);
		if(rs != null) pdRouteStop.loadInfo(rs);
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ClientDeliveryNote cdn = null;
		// An existing note is only reloaded, never updated. The name, address, remark and weights
		// passed in are used only when a new note is created.
		if(cdNoteID != -1){
			cdn = new ClientDeliveryNote(cdNoteID);
			pdClientDeliveryNote.loadInfo(cdn);

		} else {
			cdn = pwbProcedures.createClientDeliveryNote(batch, client, name, address, remark, wc,
					grossWeight, tareWeight, weightDecimals, weightSequenceNr,
					weightTimestamp, rs, originCDN, false, false, false);
		}

		// Only a fresh batch at status 0 is changed here, and it moves to status 1. Once the batch
		// is stored at status 1, later calls for it skip this block, so its customer and route are
		// not set again by them.
		if(batch.getStatus() == 0)
		{
			batch.setStatus(1);
			CustomerResidentialSettings crs = client.getCustomer().getCustomerResidentialSettings();
			// The customer is put on the batch only for presort or bulk-outscan customers, and
			// only when the caller passed a real customerID. The object used is the customer
			// loaded above, not its copy.
			if(customerID != -1 && (crs.isPresortCustomer() || crs.isOutscanBulk()))
			batch.setCustomer(customer);

			// Route precedence: the route stop's route wins. Failing that, a batch with no route
			// gets one from pwbService, but only under the same presort or bulk-outscan condition
			// that applies to the customer.
			if(rs != null)
				batch.setRoute(rs.getRoute());
			else if(batch.getRoute() == null && customerID != -1 && (crs.isPresortCustomer() || crs.isOutscanBulk()))
				batch.setRoute(pwbService.getRouteForBatch(batch));

			pdBatch.storeInfo(batch);
		}
		return cdn;
	}


	public PersistentObject getMinClient(long customer_id) throws ServerArchipelException
	{
		return pdClient.getMinClient(customer_id);
	}

	public PersistentObject getMaxClient(long customer_id) throws ServerArchipelException
	{
		return pdClient.getMaxClient(customer_id);
	}

	/**
	 * getClientByID returns the basic client, and loadDetails then fills the same object in place
	 * before it is returned.
	 */
	public PersistentObject getClient(long id) throws ServerArchipelException
	{
		Client client = pdClient.getClientByID(id) ;
        pdClient.loadDetails(client);
		return client;
	}

	/**
	 * When a private person arrives without a delivery point, the stored version is read first to
	 * learn which delivery point it had. After the client is stored, that delivery point and its
	 * address are deleted so they are not left behind.
	 */
	@AbsTransactional(doCommit=true)
	public void updateClient(Client obj) throws ServerArchipelException
	{
		DeliveryPoint dp = null;
		if(obj instanceof ClientPrivatePerson){
			ClientPrivatePerson cpp = (ClientPrivatePerson)obj;
			if( cpp.getDeliveryPoint() == null){
				// This read comes before store, while the database still holds the old client
				// together with its delivery point.
				ClientPrivatePerson oldCpp = (ClientPrivatePerson)pdClient.getClientByID(obj.getID());
				dp = oldCpp.getDeliveryPoint();
			}
		}
		pdClient.store(obj);
		if( dp != null){
			// loadInfo fills the delivery point so its address ID is known. The delivery point is
			// removed first, then its address.
			pdDeliveryPoint.loadInfo(dp);
			pdDeliveryPoint.remove(dp.getID());
			pdAddress.remove(dp.getDeliveryAddress().getID());
		}

	}

	/**
	 * The client is loaded before removal so its delivery point is still known. For a private
	 * person, that delivery point and then its address are removed after the client, in the same
	 * order as in updateClient.
	 */
	@AbsTransactional(doCommit=true)
	public void deleteClient(long id) throws ServerArchipelException
	{
		Client client = pdClient.getClientByID(id);
		pdClient.remove(id);
		if(client instanceof ClientPrivatePerson && ((ClientPrivatePerson)client).getDeliveryPoint() != null){
			pdDeliveryPoint.loadInfo(((ClientPrivatePerson)client).getDeliveryPoint());
			pdDeliveryPoint.remove(((ClientPrivatePerson)client).getDeliveryPoint().getID());
			pdAddress.remove(((ClientPrivatePerson)client).getDeliveryPoint().getDeliveryAddress().getID());
		}

	}

	public ArrayList getAllClientResidents(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException
	{
		return pdClient.getCollectionResidents(sc, onlyActive);
	}

	public ArrayList getAllResidentsForWeb(SelectionCriteria sc,
										   ArrayList filters,
										   boolean countOnly)
			throws ServerArchipelException
	{
		return pdClient.getAllResidentsForWeb(sc, filters, countOnly);
	}

	public List<Customer> getAllCustomerForMoveClientOnWeb(long excludedCustomerId, long webUserId) throws ServerArchipelException{
		return pdCustomer.getCustomersForMoveClientOnWeb(excludedCustomerId, webUserId);
	}

	public boolean existsClientNoForCustomer(long customerId, long clientNo) throws ServerArchipelException
	{
		return pdClient.existsClientNoForCustomer(customerId, clientNo);
	}

    /**
     * Moves an item to another client from the web, adjusts its flag, records a scan with
     * transaction type 83 and, if asked, queues a label reprint. Any ServerArchipelException is
     * logged and turned into null, so a failed move and a move without reprint return the same
     * value to the caller.
     */
    @AbsTransactional(doCommit = true)
    public IPrintQueue moveUniqueResidentialItemFromWeb(
            long clientID,
            long uniqueResidentialItemID,
            long flagID,
            ArrayList<UniqueResidentialItemFlag> flags,
            String webUserName,
            boolean reprintLabel
    ) throws ServerArchipelException {
        try {
            // The new Client is replaced at once by the loaded one. The loaded object is needed
            // later to tell whether the target is a ClientResident with a department room.
            Client clientResident = new Client(clientID);
            clientResident = pdClient.getClientByID(clientID);
            UniqueResidentialItem uniqueResidentialItem = new UniqueResidentialItem(uniqueResidentialItemID);

            // The move is written first and the item is reloaded afterwards, so the scan built
            // below takes its client, customer, status and stay from the moved record.
            pdUniqueResidentialItem.moveToClient(clientID, -1, uniqueResidentialItem, true);
            pdUniqueResidentialItem.load(uniqueResidentialItem);

            UniqueResidentialItemProduct urip = new UniqueResidentialItemProduct(uniqueResidentialItemID);
            pdUniqueResidentialItemProduct.load(urip);
            Date today = new Date(System.currentTimeMillis());
            // The existing flag row is fetched before the condition, so both branches below can
            // see whether the item already carries flagID.
            UniqueResidentialItemFlag urif = pdUniqueResidentialItemFlag.getUniqueItemFlag(uniqueResidentialItemID, flagID);
            // Flag work happens only when a flag ID is given or flags were passed. With flagID 0
            // and an empty list, the item's flags are left alone.
            if (flagID != 0 || flags.size() > 0) {
                if (urif != null) {
                    // An existing flag is touched only when compareSQLDates puts its start date
                    // after today. In that case the start date is pulled back to today and the
                    // flag is stored as an update ('U'); a flag that has already started stays as
                    // it is.
                    if (ABSUtil.compareSQLDates(urif.getStartDate(), today) > 0) {
                        urif.setUniqueResidentialItemID(uniqueResidentialItemID);
                        urif.setStartDate(today);
                        urif.setDbFlag('U');
                        ArrayList<UniqueResidentialItemFlag> flagsToStore = new ArrayList<UniqueResidentialItemFlag>();
                        flagsToStore.add(urif);
                        pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID, flagsToStore);
                    }
                } else {
                    // When no row exists, every passed flag gets flagID as its ID before storeAll,
                    // so the whole list is stored under that one flag.
                    for (UniqueResidentialItemFlag flag : flags) {
                        flag.setID(flagID);
                    }
                    pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID, flags);
                }
            }

            // Builds the scan record. Scan time and timestamp are both set to now, year, week and
            // day number come from today, the employee number is 0 and there is no route.
            ResidentialItemScan ris = new ResidentialItemScan();
            ris.setScanTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
            ris.setTimestamp(new Timestamp(System.currentTimeMillis()));

            ris.setUniqueResidentialItem(uniqueResidentialItem);
            ris.setBusinessUnit(uniqueResidentialItem.getBusinessunit());
            ris.setPrimaryID(uniqueResidentialItem.getPrimaryid());
            ris.setCustomer(uniqueResidentialItem.getClient().getCustomer());

            ris.setClient(uniqueResidentialItem.getClient());

            // Only a ClientResident has a department room, so for other client kinds it stays
            // unset on the scan.
            if (clientResident instanceof ClientResident) {
                ris.setDepartmentRoom(((ClientResident) clientResident).getDepartmentRoom());
            }

            ris.setStatus(uniqueResidentialItem.getStatus());
            ris.setStay(uniqueResidentialItem.getStay());
            ris.setProduct(urip.getProduct());
            ris.setSizeDefinition(urip.getSizeDefinition());
            ris.setFinishingMethod(urip.getFinishingMethod());
            // Names longer than 10 characters are cut with substring(0, 11): a 14-character name
            // keeps its first 11, an 11-character name stays whole, and names of 10 or fewer pass
            // unchanged. The same cut is applied to the station number for the reprint.
            ris.setScanStation(webUserName.length() > 10 ? webUserName.substring(0, 11) : webUserName);
            ris.setRoute(null);
            ris.setYear(ABSUtil.getYearNumber(today));
            ris.setWeek(ABSUtil.getWeekNumber(today));
            ris.setDayNo(ABSUtil.getABSDayOfWeek(today));
            ris.setEmployeeNumber(0);
            ris.setTransactionType(new TransactionType(83L));

            pdResidentialItemScan.create(ris);

            // Without a reprint request, nothing is queued and null is returned once the scan
            // exists.
            if (!reprintLabel) {
                return null;
            }
            return reprintLabelWEB(uniqueResidentialItem.getID(), webUserName.length() > 10 ? webUserName.substring(0, 11) : webUserName);

        } catch (ServerArchipelException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error at move Unique Residential Item from web!");
            return null;
        }
    }

    /**
     * The delivery date arrives as a long and is converted with ABSUtil.fromLongToDate before the
     * data-access call.
     */
    public long getActiveClientNumberIfOnlyOne(long customerID, long delDateL, boolean onlyResidentsWithNoStops)
            throws ServerArchipelException {
        Date delDate = ABSUtil.fromLongToDate(delDateL);

        return pdClient.getActiveClientNumberIfOnlyOne(customerID, delDate, onlyResidentsWithNoStops);
    }

    public ArrayList getAllClientPrivatePersons(SelectionCriteria sc, boolean onlyActive)
            throws ServerArchipelException {
        return pdClient.getCollectionPrivatePersons(sc, onlyActive);
    }

    public ArrayList getClientCollectionForCombo(SelectionCriteria sc)
            throws ServerArchipelException {
        return pdClient.getCollectionForCombo(sc);
    }

    /**
     * Client move from the desktop. It forwards to pwbService with an empty string and false as
     * the last two arguments, which moveClientOnWeb does not pass, and returns whatever string
     * pwbService reports.
     */
    @AbsTransactional(doCommit = true)
    public String moveClient(long fromClientID, long toCustomerID, long toDepartmentRoomID, long toClientInvoiceCategoryID, long toClientNumber,
            long toFlagID, boolean bMoveContactPersons, long reasonCodeForRent, int presortNumber) throws ServerArchipelException {
        return pwbService.moveClient(fromClientID, toCustomerID, toDepartmentRoomID, toClientInvoiceCategoryID, toClientNumber, toFlagID,
                bMoveContactPersons, reasonCodeForRent, presortNumber, "",
                false);
    }

    /**
     * Web variant of moveClient. It passes adminNo in place of the contact-person, rent reason
     * code and presort number arguments.
     */
    @AbsTransactional(doCommit = true)
    public String moveClientOnWeb(long fromClientID, long toCustomerID, long toDepartmentRoomID,
            long toClientInvoiceCategoryID, long toClientNumber,
            long toFlagID, String adminNo) throws ServerArchipelException {
        return pwbService.moveClientOnWeb(fromClientID, toCustomerID, toDepartmentRoomID, toClientInvoiceCategoryID, toClientNumber, toFlagID, adminNo);
    }

    /**
     * Moves chosen items from one client to another. It builds the item list, works out the
     * processing business unit at the destination, and for each item moves it through pwbService,
     * updates its flag and records a move scan. It returns null when no item matched, otherwise
     * the reprint list, or null when no reprint was asked.
     */
    @AbsTransactional(doCommit = true)
    public ArrayList moveClientItemsAndReprintLabels(long fromClientID, long toClientID,
            long fromBU,
            long toBU, long toFlagID, String remark, ArrayList products, boolean reprintLabels)
            throws ServerArchipelException {
        // get unique items
        ArrayList uniqueItems = new ArrayList();
        for (int i = 0; i < products.size(); i++) {
            Object prodObj = products.get(i);
            // A CustomerProdSizeFM stands for all of the source client's items with its product.
            // When it has no product, it stands for the client's items in status UR/20, looked up
            // under the name unassignedStatusID.
            if (prodObj instanceof CustomerProdSizeFM) {
                CustomerProdSizeFM prod = (CustomerProdSizeFM) prodObj;
                ArrayList uriProd = null;
                if (prod.getProduct() != null) {
                    uriProd = pdUniqueResidentialItemProduct.getAllUniqueResidentialItemProducts(fromClientID, prod.getProduct().getID());
                } else {
                    long unassignedStatusID = AppServer.getInstance().getStatusID("UR", "20", getSession().getLocale());
                    SelectionCriteria sc = new SelectionCriteria();
                    sc.addCondition("client", 1, fromClientID, 9);
                    sc.addCondition("status", 1, unassignedStatusID, 9);
                    uriProd = pdUniqueResidentialItem.getCollection(sc);
                }
                uniqueItems.addAll(uriProd);
            } else {
                // A UniqueResidentialItemProduct is taken as the item itself. List entries of any
                // other type are ignored.
                if (prodObj instanceof UniqueResidentialItemProduct) {
                    UniqueResidentialItemProduct prod = (UniqueResidentialItemProduct) prodObj;
                    uniqueItems.add(prod);
                }
            }
        }
        if (uniqueItems.size() == 0) {
            return null;
        }

        // get residential data to check if moving within PLPC
        Date today = new Date(System.currentTimeMillis());
        Client toClient = pdClient.getClientByID(toClientID);
        BusinessUnit custDestBu = new BusinessUnit(toBU);
        pdBusinessUnit.loadInfo(custDestBu);
        // If the destination customer's activities name a process business unit for PWB products,
        // that unit is used for the move. Otherwise the loaded toBU is used, and its ID is kept in
        // plpcProcesBuID.
        long plpcProcesBuID = pdCustomerActivities.getProcessBUForPWBProduct(toClient.getCustomer().getID());
        BusinessUnit plpcBu = custDestBu;
        if (plpcProcesBuID > 0) {
            plpcBu = new BusinessUnit(plpcProcesBuID);
            pdBusinessUnit.loadInfo(plpcBu);
        } else {
            plpcProcesBuID = custDestBu.getID();
        }
        // update units data
        HashMap<Long, BusinessUnit> buPerProduct = new HashMap<Long, BusinessUnit>();
        HashMap<Long, ArrayList<UniqueIdConfiguration>> uiConfsPerBu = new HashMap<Long, ArrayList<UniqueIdConfiguration>>();
        Iterator it = uniqueItems.iterator();
        while (it.hasNext()) {
            UniqueResidentialItem uri = (UniqueResidentialItem) it.next();
            BusinessUnit destinationBusinessUnit = pwbService.moveUniqueResidentialItem(
                    plpcBu, toClient.getCustomer(), toClient, uri, buPerProduct, uiConfsPerBu, false);
            // update unique bu dependant data
            uri.setClient(toClient);
            uri.setBusinessunit(destinationBusinessUnit);
            // A value of -1 means no flag is set on the moved items.
            if (toFlagID != -1) {
                boolean update = false;
                UniqueResidentialItemFlag urif = pdUniqueResidentialItemFlag.getUniqueItemFlag(uri.getID(), toFlagID);
                // With no existing flag, one is inserted ('I') with today as start date and the
                // remark as free text, even when the remark is blank.
                if (urif == null) {
                    urif = new UniqueResidentialItemFlag(toFlagID);
                    urif.setDbFlag('I');
                    urif.setStartDate(today);
                    urif.setFreeText(remark);
                    ArrayList list = new ArrayList();
                    list.add(urif);
                    pdUniqueResidentialItemFlag.storeAll(uri.getID(), list);
                } else {
                    // With an existing flag, the start date is pulled back to today only when
                    // compareSQLDates finds today earlier, and the remark replaces the free text
                    // only when it is non-blank. The row is stored only if one of these changed.
                    urif.setDbFlag('U');
                    if (ABSUtil.compareSQLDates(today, urif.getStartDate()) < 0) {
                        urif.setStartDate(today);
                        update = true;
                    }
                    if (remark != null && remark.trim().length() > 0) {
                        urif.setFreeText(remark);
                        update = true;
                    }
                    if (update) {
                        ArrayList list = new ArrayList();
                        list.add(urif);
                        pdUniqueResidentialItemFlag.storeAll(uri.getID(), list);
                    }

                }
            }
            // create scan
            pwbService.createScanForMoveURI(uri, toClient);
        }
        if (buPerProduct != null) {
            buPerProduct.clear();
        }
        buPerProduct = null;
        if (uiConfsPerBu != null) {
            uiConfsPerBu.clear();
        }
        uiConfsPerBu = null;
        ArrayList labels = null;
        // Reprints use the session workstation's ID, with -1 for both the note and the layout
        // arguments.
        if (reprintLabels) {
            // reprint labels
            labels = pwbService.reprintLabels(uniqueItems, this.getSession().getWorkstation().getID(), -1, -1);
        }
        return labels;

    }

    /**
     * The next number is one past the highest in use, so a highest number of 57 gives 58.
     */
    public long getNextClientNumber(long customerID) throws ServerArchipelException {
        return pdClient.getMaxClientNumber(customerID) + 1;
    }

    /**
     * Checks whether clientNumber is already taken for the customer. If any client has it, the
     * next free number (highest plus one) is returned; when the number is free, the result is -1.
     */
    public long getClientNumberToMove(long customerID, long clientNumber) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addEqualCondition("customer", customerID);
        sc.addEqualCondition("clientNumber", clientNumber);
        // Object caching is switched on before the collection is loaded.
        Transaction.startCaching(CacheManager.OBJECTS);
        ArrayList result = pdClient.getCollection(sc);
        if (result != null && result.size() > 0) {
            return getNextClientNumber(customerID);
        }
        return -1;
    }

    public ArrayList<CustomerProdSizeFM> getProductsInfoPerClient(long clientID, long languageID) throws ServerArchipelException {
        // A languageID of 0 or below falls back to the session's current language.
        return pdUniqueResidentialItemProduct.getProductsInfoPerClient(clientID, languageID <= 0 ? getSession().getCurrentLanguage().getID() : languageID);

    }

    public ArrayList getWashHistoryPerClient(long clientID, long fromDate, boolean onlyNotInvoiced) throws ServerArchipelException {
        return pdClientDeliveryNote.getCollectionForClient(clientID, ABSUtil.fromLongToDate(fromDate), onlyNotInvoiced);
    }

    /**
     * Joins the items delayed per unique item with the delayed delivery note lines. If the first
     * list is null, the second is returned as is; otherwise the second is appended to the first
     * list, the one the data-access object returned.
     */
    public ArrayList getDelayedProductsPerClient(long clientID, boolean onlyOutstanding) throws ServerArchipelException {
        ArrayList result = pdUniqueResidentialItemProduct.getDelayedProducts(clientID);
        ArrayList nui = pdClientDeliveryNoteLine.getDelayedProducts(clientID, onlyOutstanding);
        if (result == null) {
            result = nui;
        } else if (nui != null) {
            result.addAll(nui);
        }
        return result;
    }

    public int getPresortSize(int presortNumber, long customerID, long excludeClientID) throws ServerArchipelException {
        return pdClient.getPresortSize(presortNumber, customerID, excludeClientID);
    }

    public int getDefaultPresortNumber(long customerID, int limit) throws ServerArchipelException {
        return pdClient.getDefaultPresortNumber(customerID, limit);
    }

    public ArrayList getAllDepartmentRooms(long departmentID) throws ServerArchipelException {
        return pdDepartmentRoom.loadAll(departmentID);
    }

    /**
     * Removes inactive rooms from the loaded list in place through its iterator. A null list is
     * returned unchanged.
     */
    public ArrayList getAllActiveDepartmentRooms(long departmentID) throws ServerArchipelException {
        ArrayList result = pdDepartmentRoom.loadAll(departmentID);
        if (result == null) {
            return result;
        }
        Iterator it = result.iterator();
        while (it.hasNext()) {
            DepartmentRoom dr = (DepartmentRoom) it.next();
            if (!dr.isActive()) {
                it.remove();
            }
        }
        return result;
    }

    /**
     * The item is created with only its ID set, and load fills in the rest of the same object.
     */
    public PersistentObject getUniqueResidentialItem(long id) throws ServerArchipelException {
        UniqueResidentialItem uniqueResidentialItem = new UniqueResidentialItem();
        uniqueResidentialItem.setID(id);
        pdUniqueResidentialItem.load(uniqueResidentialItem);
        return uniqueResidentialItem;
    }

    public ArrayList getAllClientCategoriesPerInvenotryCategory(long id) throws ServerArchipelException {
        return pdClientCategoryInventory.getAllClientCategoriesPerInvenotryCategory(id);
    }

    public boolean hasInventoriesLinked(long clientCategoryID) throws ServerArchipelException {
        return pdClientCategoryInventory.hasInventoriesLinked(clientCategoryID);
    }

    /**
     * Loads with false as the second argument and returns the settings object keyed by the
     * customer ID that was passed.
     */
    public CustomerResidentialSettings getCustomerResidentialSettings(long id) throws ServerArchipelException {
        CustomerResidentialSettings crs = new CustomerResidentialSettings(id);
        pdCustomerResidentialSettings.loadInfo(crs, false);
        return crs;
    }

    /**
     * Any exception is passed to ExceptionHandlerServer.handle. If that returns, the answer is
     * false, the same as for a non-residential customer.
     */
    public boolean isResidentialCustomer(long id) throws ServerArchipelException {
        boolean returnValue = false;
        try {
            returnValue = pdCustomerResidentialSettings.isResidentialCustomer(id);
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
        return returnValue;
    }

    public ArrayList getAllInventoryCategoryProducts(long inventoryCategoryID) throws ServerArchipelException {
        return pdInventoryCategoryProduct.loadAll(inventoryCategoryID);
    }

    public ArrayList getAllAvailableProductsPerInventoryCategory(long customerID, long inventoryCategoryID,
            long taxGroupID, int useForInvoicing) throws ServerArchipelException {
        return pdInventoryCategoryProduct.getAllAvailableProductsPerInventoryCategory(customerID, inventoryCategoryID,
                taxGroupID, useForInvoicing);
    }

    public ArrayList getAllClientContactPersons(long clientID) throws ServerArchipelException {
        return pdClientContactPerson.loadAll(clientID);
    }

    /**
     * Returns one past the client's highest contact person number.
     */
    public long getNextCPNumber(long clientID) throws ServerArchipelException {
        return pdClientContactPerson.getMaxCPNumber(clientID) + 1;
    }

    public ArrayList getAllClientFinishingMethods(long clientID) throws ServerArchipelException {
        return pdClientFinishingMethod.loadAll(clientID);
    }

    @AbsTransactional(doCommit = true)
    public void updateAllClientFinishingMethods(long clientID, ArrayList data) throws ServerArchipelException {
        pdClientFinishingMethod.storeAll(clientID, data);
    }

    @AbsTransactional(doCommit = true)
    public void deleteClientFinishingMethod(long clientID, long finishingMethodID)
            throws ServerArchipelException {
        pdClientFinishingMethod.removeClientFinishingMethod(clientID, finishingMethodID);
    }

    /**
     * Delegates to pwbService. reprintLabelForUniqueResidentialItemWEB uses the result to pick the
     * plant for its dummy session.
     */
    public BusinessUnit calculateBusinessUnitForPrintingLabels(Customer customer, Product product) throws ServerArchipelException {
        return pwbService.calculateBusinessUnitForPrintingLabels(customer, product);
    }

    /**
     * Finds the item by ID code while a dummy session for the plant of the computed business unit
     * is active, so the lookup by code runs with that business unit set on the session. The
     * business unit comes from calculateBusinessUnitForPrintingLabels for the customer and
     * product.
     */
    public PrintQueueResidentialItem reprintLabelForUniqueResidentialItemWEB(
            String idCodeStr,
            Customer customer,
            Product product,
            String stationNumber) throws ServerArchipelException {
        UniqueResidentialItemProduct urip = null;
        BusinessUnit businessUnit = calculateBusinessUnitForPrintingLabels(customer, product);
        UniqueResidentialItemProduct dummy = null;
        Session dummySession = AppServer.getInstance().createDummySession(businessUnit.getPlant());
        try {
            AppServer.startNestedSession(dummySession);
            dummySession.setBusinessUnit(businessUnit);
            // search for unique residential item
            dummy = (UniqueResidentialItemProduct) getUniqueResidentialItem(idCodeStr);
        } finally {
            // endNestedSession sits in finally, so the caller's session is back in place even when
            // the lookup throws.
            AppServer.endNestedSession();
        }
        urip = dummy;

        // A missing item raises a localized not-found message, built from two PWB_Res keys placed
        // around the ID code.
        if (urip == null) {
            throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("ID_Code") + " " + idCodeStr + " " + getResourceBundle("PWB_Res").getString("msghas_not_been_found_"), "");
        }

        return this.reprintLabelWEB(urip.getID(), stationNumber);
    }

    public PersistentObject getUniqueResidentialItem(String idCodeStr)
            throws ServerArchipelException {
        return pwbService.getUniqueResidentialItem(idCodeStr);
    }

    public ArrayList getAllProductsPerCustomerForResidentialItems(long customerID) throws ServerArchipelException {
        return pdProduct.getAllProductsPerCustomerForResidentialItems(customerID);
    }

    public ArrayList getAllProductsPerClientForResidentialItems(long clientID) throws ServerArchipelException {
        return pdUniqueResidentialItem.getAllProductsPerClientForResidentialItems(clientID);
    }


	/**
	 * Creates times new items from one template and queues a label for each. With
	 * createClientDeliveryNote, a labels batch and a note are found first and tied to the scans.
	 * Any Exception, including the batch and workstation checks below, goes to
	 * ExceptionHandlerServer.handle, after which the queue records gathered so far are returned.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList createUniqueResidentialItems(UniqueResidentialItemProduct urip, int times, boolean createClientDeliveryNote, long labelLayoutID, boolean userSaysToInvoice, boolean userSaysToChargePatching) throws ServerArchipelException
	{
		ArrayList posToPrint = new ArrayList();
		ArrayList al = new ArrayList();
		try
		{
			long clientDeliveryNoteID = -1;
			ClientDeliveryNote cdn = null;
			Batch batch = null;

			if (createClientDeliveryNote) 
			{
				batch = pwbService.getNextBatchForLabels(urip.getBusinessunit().getID());
				if (batch == null)	
				{
					throw new Exception(getResourceBundle("PWB_Res").getString("cannotGenerateBatch")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				cdn = pwbService.getClientDeliveryNoteForLabels(batch, urip.getClient(),urip.getBusinessunit(), urip.getProduct());
				clientDeliveryNoteID = cdn.getID();
			}

			LabelLayout codeLabelLayout = null;
			LabelPrinter codeLabelPrinter = null;
			// A layout ID above 0 fixes the layout and printer for all items and requires a
			// workstation on the session. Otherwise both are resolved per item inside the loop.
			if(labelLayoutID>0){
				codeLabelLayout = new LabelLayout(labelLayoutID);
				pdLabelLayout.loadInfo(codeLabelLayout);
				if(getSession().getWorkstation() == null){
					throw new InvalidWorkstationException();	
				}
				codeLabelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(codeLabelLayout.getID(),getSession().getWorkstation().getID());
			}

			for (int i=0; i< times; i++) 
			{
				// Reload the business unit with its code and description
				urip.setBusinessunit(pdBusinessUnit.getBusinessUnitCodeAndDesc(urip.getBusinessunit().getID()));

				// Each item gets a fresh primary ID from scanService, using code 5 and the
				// business unit's reloaded code.
				String primaryID = scanService.generateIdCodeBU(5, urip.getBusinessunit().getID(), urip.getBusinessunit().getCode());
				urip.setPrimaryid(primaryID);
				// The same template object is inserted on each pass with its ID reset to -1, and
				// the ID that create returns is written back. For example, times=3 gives three
				// rows with three primary IDs.
				urip.setID( -1 );
				urip.setID( pdUniqueResidentialItem.create(urip) );

				// al always holds only the item created in this pass, so the inner loop runs once
				// per pass.
				al.clear();
				al.add(urip);

				for (int j=0; j<al.size(); j++) {
					UniqueResidentialItem uniqueItem = (UniqueResidentialItem) al.get(j);

					if(labelLayoutID <= 0){
						codeLabelLayout = pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(uniqueItem.getID(), false); 
						codeLabelPrinter = pdLabelPrinter.getConfiguredLabelPrinter(codeLabelLayout.getID(),getSession().getWorkstation().getID());
					}
					// Queues quantity 1. The note ID is -1 unless a note was created above, and
					// userSaysToInvoice and userSaysToChargePatching are forwarded to the queue
					// record.
					posToPrint.add( applicationAccessService.createResidentialPrinterQueueRecord(uniqueItem, codeLabelPrinter.getID(), codeLabelLayout.getID(),clientDeliveryNoteID, 1 /* QTY 1 */, false, userSaysToInvoice, userSaysToChargePatching));
					
					if (urip.getProduct() != null) { // IMPORTANT! Only create an associated scan record when the urip contains a product.
						// The scan uses transaction type 34, and the note's route when a note
						// exists. Batch and note number are added only in that case.
						ResidentialItemScan ris = new ResidentialItemScan(getSession().toUserSession(), urip, (cdn != null?cdn.getRoute():null), new TransactionType(34L));
						if (createClientDeliveryNote) {
							ris.setBatch(batch);
							ris.setBatchNumber(batch.getBatchNumber());

							ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
						}
						pdResidentialItemScan.create(ris);
					}
				}
			}

		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}

		return posToPrint;
	}

	/**
	 * Web variant of createUniqueResidentialItems. The label printer is given by ID, the station
	 * number goes onto the queue records, and the business unit code is read once before the loop
	 * instead of being reloaded. Any Exception is handled the same way, and what was queued so far
	 * is returned.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList createUniqueResidentialItemsForWeb(UniqueResidentialItemProduct urip, int times, boolean createClientDeliveryNote, long labelPrinterID,long labelLayoutID, String stationNumber) throws ServerArchipelException
	{
		ArrayList posToPrint =  null;
		try
		{
			String BUCODE = urip.getBusinessunit().getCode();

			posToPrint =  new ArrayList();
			long clientDeliveryNoteID = -1;
			ClientDeliveryNote cdn = null;
			Batch batch = null;

			if (createClientDeliveryNote) 
			{
				batch = pwbService.getNextBatchForLabels(urip.getBusinessunit().getID());
				if (batch == null)	
				{
					throw new Exception(getResourceBundle("PWB_Res").getString("cannotGenerateBatch")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				cdn = pwbService.getClientDeliveryNoteForLabels(batch, urip.getClient(),urip.getBusinessunit(), urip.getProduct());
				clientDeliveryNoteID = cdn.getID();
			}

			LabelLayout codeLabelLayout = null;
			LabelPrinter labelPrinter = new LabelPrinter(labelPrinterID);
			pdLabelPrinter.load(labelPrinter);

			for (int i=0; i< times; i++) 
			{
				String primaryID = scanService.generateIdCodeBU(5, urip.getBusinessunit().getID(), BUCODE);
				urip.setPrimaryid(primaryID);
				urip.setID( -1 );
				urip.setID( pdUniqueResidentialItem.create(urip) );

				UniqueResidentialItem uniqueItem = urip;

				// Only exactly -1 triggers a lookup, and the found ID overwrites labelLayoutID.
				// With times=3, the layout is therefore looked up for the first item and reused
				// for the other two, while 0 or any other value is passed on as given.
				if (labelLayoutID == -1) {
					codeLabelLayout = pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(uniqueItem.getID(), false); 
					labelLayoutID = codeLabelLayout.getID();
				}
				posToPrint.add(applicationAccessService.createResidentialPrinterQueueRecordFromWeb(uniqueItem, labelPrinter.getID(), labelLayoutID, clientDeliveryNoteID, 1 /* QTY 1 */, stationNumber));

				if (urip.getProduct() != null) { // IMPORTANT! Only create an associated scan record when the urip contains a product.
					ResidentialItemScan ris = new ResidentialItemScan(getSession().toUserSession(), urip, (cdn != null?cdn.getRoute():null), new TransactionType(34L));
					if (createClientDeliveryNote) {
						ris.setBatch(batch);
						ris.setBatchNumber(batch.getBatchNumber());

						ris.setClientDeliveryNoteNumber(cdn.getNoteNumber());
					}
					pdResidentialItemScan.create(ris);
				}

			}
		}catch (Exception e){
			ExceptionHandlerServer.handle(e);
		}
		return posToPrint;
	}

	/**
	 * Stores changes to an item's product assignment. It compares with the stored product row to
	 * see what changed, writes the product row and the item, moves status 20 to 10 when assignment
	 * data appears, updates the delivery note line when needed, and records a scan typed by the
	 * kind of change.
	 */
	@AbsTransactional(doCommit = true)
	public void updateResidentialItem(PersistentObject obj) throws ServerArchipelException
	{
		Date today = new Date(System.currentTimeMillis());
		UniqueResidentialItemProduct uri = (UniqueResidentialItemProduct)obj;
		UniqueResidentialItemProduct oldurip = new UniqueResidentialItemProduct(obj.getID());
		// A failed load of any kind counts as no existing product row.
		try{
			pdUniqueResidentialItemProduct.loadInfo(oldurip, false);
		}catch ( Exception ex)
		{
			// If this exception is thrown, just make sure that oldurip == null.
			oldurip = null;
		}

		// Determine which types of changes (if any) are being made to the
		// residential item, since different things are done for each specific
		// type of change.
		// ---------------------------------------------------------------

		boolean productChanged = false;
		boolean sizeChanged = false;
		// Determine if the product is changing
		if (oldurip == null) {
			// If this persistent object does not have an existing
			// UniqueResidentialItemProduct record associated with it, the product is
			// only changing if the new product information is set.
			if (uri.getProduct() == null) {
				productChanged = false;
			}
			else {
				productChanged = true;
			}
		}
		else {
			// If this persistent object already has an existing
			// UniqueResidentialItemProduct record associated with it, the product
			// is only changing if the existing product information and the
			// new product information are different
			if (uri.getProduct() == null) {
				productChanged = true;
			}
			else {
				// Products are compared by ID, so two different objects with the same product ID
				// count as unchanged.
				productChanged = (oldurip.getProduct().getID() != uri.getProduct().getID());
			}
		}

		// Determine if the size is changing
		if (oldurip == null) {
			// If this persistent object does not have an existing
			// UniqueResidentialItemProduct record associated with it, the size is
			// only changing if the new size definition information is set.
			if (uri.getSizeDefinition() == null) {
				sizeChanged = false;
			}
			else {
				sizeChanged = true;
			}
		}
		else {
			// If this persistent object already has an existing
			// UniqueResidentialItemProduct record associated with it, the size
			// is only changing if the existing size definition information and
			// the new size definition information are different
			if (uri.getSizeDefinition() == null) {
				sizeChanged = true;
			}
			else {
				sizeChanged = (oldurip.getSizeDefinition().getID()!=uri.getSizeDefinition().getID());
			}
		}

		// ---------------------------------------------------------------

		// If anything about the order was changed (product, size definition, or
		// finishing method), we might need to update the ClientDeliveryNoteLine
		// associated with the residential item.
		boolean updateClientDeliveryNoteLine = false;

		if (	uri.getProduct() != null &&
				uri.getSizeDefinition() != null &&
				uri.getFinishingMethod() != null ) {

			// Client Delivery Note Line for the residential item needs to be updated
			// when the product/size or the finishing method is changed.

			if (productChanged || sizeChanged) {
				updateClientDeliveryNoteLine = true;
			}
			else {
				// Even if the product and size definition have not changed, a
				// Client Delivery Note Line needs to be created for the residential
				// item if it has not yet been created because the residential item
				// did not have all of the required information (for the same
				// product/size) until now.
				if (oldurip != null) {
					updateClientDeliveryNoteLine = (	oldurip.getFinishingMethod() != null ?
							(uri.getFinishingMethod().getID() != oldurip.getFinishingMethod().getID()) :
								true);
				}
				else {
					updateClientDeliveryNoteLine = true;
				}
			}
		}

		// The product row is written only when a product is set: it is created with today as
		// assign date if none existed, and stored otherwise. An item whose product is cleared gets
		// no product row write here.
		if (uri.getProduct() != null) {
			if (oldurip == null) {
				uri.setAssignDate(today);
				pdUniqueResidentialItemProduct.create(uri);
			}
			else
			{
				pdUniqueResidentialItemProduct.store(uri);
			}
		}

		// Set on every call, before the item itself is stored.
		uri.setLastChangeDate(today);

		// If the status code of the residential item is "20" and at least one
		// of product, size definition or finishing method is set, move the
		// item to status "10" (in circulation).
		if (	uri.getStatus().getCode().equals("20") &&
				( uri.getProduct() != null || uri.getSizeDefinition() != null || uri.getFinishingMethod() != null ) ) {
			Status statusInCirc = new Status(AppServer.getInstance().getStatusID("UR", "10", getSession().getLocale()));
			uri.setLastStatus( uri.getStatus() );
			uri.setStatus( statusInCirc );
      uri.setStatusChangeDate(new Timestamp(System.currentTimeMillis()));
		}

		// The item is stored after the status change, so the new status, last status and change
		// date go into the same write.
		pdUniqueResidentialItem.store(uri);

		ClientDeliveryNoteLine cdnl = null;
				
		// The line returned by updateProductionInfoForResidentialItem is kept so the scan can be
		// linked to its note and batch.
		if (updateClientDeliveryNoteLine) {
			PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
			cdnl = pwbProcedures.updateProductionInfoForResidentialItem(
					uri.getID(),
					uri.getProduct(),
					uri.getSizeDefinition(),
					uri.getFinishingMethod());
		}

		// A scan is made only when product and size are set, and its type follows the strongest
		// change: 81 when the product changed, else 82 when only the size changed, else 80. For
		// example, old product 12 with size 3 and new product 12 with size 4 gives 82.
		if ( uri.getProduct() != null && uri.getSizeDefinition() != null){		
			long transactionTypeID = -1;
			if (productChanged) {
				transactionTypeID = 81L;
			}
			else if (sizeChanged) {
				transactionTypeID = 82L;
			}
			else {
				transactionTypeID = 80L;
			}

			ResidentialItemScan scan = uri.makeScan(getSession().toUserSession(), new TransactionType(transactionTypeID));

			// With a line, the scan carries that line's note number, batch and batch number.
			// Without one, those fields are cleared explicitly.
			if (cdnl != null){
				scan.setBatchNumber(cdnl.getClientDeliveryNote().getBatch().getBatchNumber());
				scan.setClientDeliveryNoteNumber(cdnl.getClientDeliveryNote()!=null ? new Long(cdnl.getClientDeliveryNote().getNoteNumber()): null);
				scan.setBatch(cdnl.getClientDeliveryNote().getBatch());
				scan.setClientDeliveryNoteLine(cdnl);
			}
			else {
				scan.setBatchNumber(null);
				scan.setClientDeliveryNoteNumber(null);
				scan.setBatch(null);
				scan.setClientDeliveryNoteLine(null);
			}
			pdResidentialItemScan.create( scan );
		}

	}

	public ArrayList getAllFinishingMethods(long product_ID, long sizeDefinition_ID, long client_ID)throws ServerArchipelException{
		return pdUniqueResidentialItem.getAllFinishingMethods(product_ID, sizeDefinition_ID, client_ID);

	}

	public ArrayList getAllUniqueResidentialItemFlags( long uniqueResidentialItemID, boolean justActive) throws ServerArchipelException
	{
		return pdUniqueResidentialItemFlag.loadAll(uniqueResidentialItemID, justActive);
	}

	/**
	 * Determines if there is at least 1 flag available to be assigned to residential
	 * items from the web.
	 * @return <code>true</code> if there is at least 1 flag available to be
	 * assigned to residential items from the web. Otherwise, return
	 * <code>false</code>.
	 * @throws ServerArchipelException
	 */
	public boolean areFlagsForWebAvailable() throws ServerArchipelException
	{
		return pdFlag.areFlagsForWebAvailable();
	}

	@AbsTransactional(doCommit = true)
	public void storeAllUniqueResidentialItemFlags(
			long uniqueResidentialItemID,
			ArrayList flags
	) throws ServerArchipelException {
		pdUniqueResidentialItemFlag.storeAll(uniqueResidentialItemID,  flags);
	}

	public LabelLayout getCodeLabelLayoutForResidentialItem(long residentialItemID, boolean isRag)throws ServerArchipelException{

		return pdCustomerResidentialSettings.getCodeLabelLayoutForResidentialItem(residentialItemID, isRag);
	}

	public ArrayList getAllUniqueResidentialItemProducts(long client_ID, long product_ID)throws ServerArchipelException{
		return pdUniqueResidentialItemProduct.getAllUniqueResidentialItemProducts(client_ID, product_ID);

	}

	/**
	 * Returns all the unique residential items that are associated with the input client.
	 *
	 * @param client_ID database ID of the client.
	 * @return ArrayList containing the unique residential items.
	 * @throws ServerArchipelException
	 */
	public ArrayList getAllUniqueResidentialItems(long client_ID)throws ServerArchipelException
	{
		return pdUniqueResidentialItemProduct.getAllUniqueResidentialItems(client_ID);
	}

	/**
	 * Obtains the ID for the unique residential item record that has
	 * its idcode set to the IDCode.
	 * */
	public long getUniqueResidentialItemID(String idCodeStr) throws ServerArchipelException
	{
		return pdUniqueResidentialItem.getUniqueResidentialItemID( idCodeStr );
	}

	/**
	 * Obtains the ID for the unique residential item record that has
	 * its idcode set to the IDCode, optionally checking the business unit.
	 * */
	public long getUniqueResidentialItemID(String idCodeStr, boolean checkBU) throws ServerArchipelException
	{
		return pdUniqueResidentialItem.getUniqueResidentialItemID( idCodeStr, checkBU );
	}

	/**
	 * Replaces an item's primary or secondary ID code and returns the code actually used. With
	 * isGenerate, the passed code is ignored and pwbService generates one with argument 5. Items
	 * with a product and size get two scans, types 90 and 91, one before and one after the
	 * in-memory change.
	 */
	@AbsTransactional(doCommit = true)
	public String changeIDCode(UniqueResidentialItem uniqueResidentialItem, String newIDCode, boolean isPrimary, boolean isGenerate) throws ServerArchipelException 
	{
		if (isGenerate)
		{   
			newIDCode = pwbService.generateIdCode(5);
		}

		// The database change comes first, and both scans are then recorded within the same
		// doCommit call.
		pdUniqueResidentialItem.changeUniqueItemIDCode(uniqueResidentialItem.getID(),newIDCode,isPrimary);

		//call 90
		UniqueResidentialItemProduct p = null;
		if( uniqueResidentialItem instanceof UniqueResidentialItemProduct ){
			p = (UniqueResidentialItemProduct)uniqueResidentialItem;
		}

		// This scan is made while the object still holds the old code, because setPrimaryid or
		// setSecondaryid runs only after it.
		if ( p != null && p.getProduct() != null &&p.getSizeDefinition() !=null){
			ResidentialItemScan scan = p.makeScan(getSession().toUserSession(), new TransactionType(90L));
			pdResidentialItemScan.create(scan);
		}

		if (isPrimary)
		{
			uniqueResidentialItem.setPrimaryid(newIDCode);
		}

		else
		{
			uniqueResidentialItem.setSecondaryid(newIDCode);
		}

		//call 91
		UniqueResidentialItemProduct p1 = null;
		if( uniqueResidentialItem instanceof UniqueResidentialItemProduct ){
			p1 = (UniqueResidentialItemProduct)uniqueResidentialItem;
		}

		if(p1 != null && p1.getProduct() != null &&p1.getSizeDefinition() != null){
			// This scan is made after the object holds the new code, so the two scans differ in
			// the code as well as in their type.
			ResidentialItemScan newScan = p1.makeScan(getSession().toUserSession(), new TransactionType(91L));
			// Shift the second scan's timestamp so it does not collide with the first one
			newScan.setScanTimestamp(new Timestamp(System.currentTimeMillis() + 1000));
			pdResidentialItemScan.create(newScan);
		}
		return newIDCode;
	}

	public String getPrimaryOrSecondaryID(long id,boolean primary) throws ServerArchipelException{

		return pdUniqueResidentialItem.getPrimaryOrSecondaryID(id, primary);
	}

	/**
	 * Adds a secondary code to the item in the database. With isGenerate, the passed code is
	 * replaced by one from pwbService. The object passed in is not updated, and no scan is
	 * recorded.
	 */
	@AbsTransactional(doCommit = true)
	public void addSecondaryID(UniqueResidentialItem uniqueResidentialItem, String newIDCode, boolean isGenerate) throws ServerArchipelException {
		
		if (isGenerate) {
			newIDCode = pwbService.generateIdCode(5);
		}
		
		pdUniqueResidentialItem.addSecondaryID(uniqueResidentialItem.getID(), newIDCode);
	}

	/**
	 * Reprints the labels of the given items and returns the queue records to print.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList reprintLabels(ArrayList uris, long workstation_ID, long labelLayoutID) throws ServerArchipelException{
		// Passes -1 as the delivery note argument, the position that
		// addUniqueResidentialItemForPrintingLabels fills with a note ID.
		return pwbService.reprintLabels(uris, workstation_ID, -1, labelLayoutID);
	}

	public int getMaxPageNumber(int app) throws ServerArchipelException {
		return pdTouchScreenPage.getMaxPageNumber(app);
	}

	/**
	 * Returns the CustomerClientDelNoteRemark record for given customer
	 *
	 *@param custID customer database ID
	 *@param ldate  start date for this customer (long)
	 */
	public CustomerClientDelNoteRemark getCustomerClientDelNoteRemark(long custID, long ldate) throws ServerArchipelException{
		CustomerClientDelNoteRemark cd = new CustomerClientDelNoteRemark();
		// The record is keyed by customer and start date, so the long date is converted first.
		Date startDate=ABSUtil.fromLongToDate(ldate);
		cd.setCustomerID(custID);
		cd.setStartDate(startDate);
		pdCustomerClientDelNoteRemark.load(cd);
		return cd;
	}

	/**
	 * Creates new CustomerClientDelNoteRemark record for customer of CustomerClientDelNoteRemark object.
	 *
	 * @param obj The customer client delivery note remark
	 */
	@AbsTransactional(doCommit = true)
	public long addCustomerClientDelNoteRemark(PersistentObject obj) throws ServerArchipelException {
		return(pdCustomerClientDelNoteRemark.create((CustomerClientDelNoteRemark)obj));
	}

	/**
	 * Updates CustomerClientDelNoteRemark
	 *
	 * @param obj The customer client delivery note remark.
	 */
	@AbsTransactional(doCommit = true)
	public void updateCustomerClientDelNoteRemark(PersistentObject obj) throws ServerArchipelException {
		pdCustomerClientDelNoteRemark.store((CustomerClientDelNoteRemark)obj);
	}

	/**
	 *Deletes CustomerClientDelNoteRemark record for given customer
	 *
	 *@param custID customer database ID.
	 *@param ldate  start date for this customer (long)
	 */
	@AbsTransactional(doCommit = true)
	public void deleteCustomerClientDelNoteRemark(long custID, long ldate) throws ServerArchipelException{
		Date startdate=ABSUtil.fromLongToDate(ldate);
		pdCustomerClientDelNoteRemark.deleteCustomerClientDelNoteForOneCustomer(custID, startdate);
	}

	/**
	 * Returns all customer client delivery note remarks for a selection criteria.
	 *
	 * @param sc The selection criteria used to load the remarks.
	 */
	public ArrayList getAllCustomerClientDelNoteRemarks(SelectionCriteria sc) throws ServerArchipelException {
		// Object caching is enabled before the collection is read.
		Transaction.startCaching( CacheManager.OBJECTS);
		return(pdCustomerClientDelNoteRemark.getCollection(sc));
	}

	/**
	 * Marks the unique residential item as rewashed and, when it has a product
	 * and size definition, creates a rewash scan (transaction type 4).
	 * This method assumes that uri had been fully loaded, as such, only changes appropriate attributes
	 * and store them.
	 * @param uniqueResidentialItem
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void rewashUniqueResidentialItem(UniqueResidentialItem uniqueResidentialItem) throws ServerArchipelException{

		// The current stay becomes the last stay before the stay ID from getStayID(5, 50) replaces
		// it. Both wash counters go up by one, so 7 washes and 2 rewashes become 8 and 3.
		uniqueResidentialItem.setLastStay(uniqueResidentialItem.getStay());
		uniqueResidentialItem.setStay(new Stay(AppServer.getInstance().getStayID(5, 50, getSession().getLocale())));
		uniqueResidentialItem.setLastStayDate(new Timestamp(System.currentTimeMillis()));

		uniqueResidentialItem.setNumberOfWashes(uniqueResidentialItem.getNumberOfWashes()+1);
		uniqueResidentialItem.setNumberOfRewashes(uniqueResidentialItem.getNumberOfRewashes()+1);
		pdUniqueResidentialItem.store(uniqueResidentialItem);

		// Only create the rewash scan when the urip has a product and a
		// size definition.
		if((uniqueResidentialItem instanceof UniqueResidentialItemProduct) ){
			UniqueResidentialItemProduct urip = (UniqueResidentialItemProduct)uniqueResidentialItem;
			if ( urip.getProduct() != null && urip.getSizeDefinition() != null) {
				ResidentialItemScan scan = ((UniqueResidentialItemProduct)uniqueResidentialItem).
				makeScan( getSession().toUserSession(), new TransactionType(4L));
				// The rewash scan is not tied to any batch, note or note line.
				scan.setBatchNumber(null);
				scan.setClientDeliveryNoteNumber(null);
				scan.setBatch(null);
				scan.setClientDeliveryNoteLine(null);
				pdResidentialItemScan.create( scan );
			}
		}
	}

	/**
	 * Processes the unique residential item for rewash or repair through the
	 * ResidentialDeliveryScanningProcess.
	 * @param uniqueResidentialItem
	 * @param transactionType
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void processURIForRewashRepair(UniqueResidentialItem uniqueResidentialItem,long transactionType) throws ServerArchipelException{
		ResidentialDeliveryScanningProcess rds = Main.getBean(ResidentialDeliveryScanningProcess.class);
		rds.processURIForRewashRepair(uniqueResidentialItem, transactionType);
	}

	/**
	 * Loads the unique residential item with the given ID (and its product
	 * information, if any) and takes it out of circulation.
	 * @param uniqueResidentialItemID
	 * @param stationCode
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void takeUniqueResidentialItemOutOfCirculationForWeb(long uniqueResidentialItemID, String stationCode) throws ServerArchipelException {
		UniqueResidentialItemProduct uniqueItem = new UniqueResidentialItemProduct(uniqueResidentialItemID);
		pdUniqueResidentialItem.load(uniqueItem);
		try {
			// Product data is optional here. Without it, the item is still taken out of
			// circulation and only a log entry is written.
			pdUniqueResidentialItemProduct.loadInfo(uniqueItem);
		} catch (NoDataFoundException ndf) {
			ExceptionHandlerServer.handleWithLogOnly(ndf, "takeUniqueResidentialItemOutOfCirculationForWeb : No product assigned to this residential item.");  //$NON-NLS-1$
		}
		
		// Passes false as the second argument, as does the next method; the bulk run in
		// takeOutOfCirculationResidential passes true. The station code is passed only from the
		// web.
		pwbService.takeUniqueResidentialItemOutOfCirculation(uniqueItem, false, stationCode); 
	}

	/**
	 * Takes the unique residential item out of circulation.
	 * @param uniqueResidentialItem
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	public void takeUniqueResidentialItemOutOfCirculation(UniqueResidentialItem uniqueResidentialItem) throws ServerArchipelException {
		pwbService.takeUniqueResidentialItemOutOfCirculation(uniqueResidentialItem, false, null); 
	}


	/**
	 * @param sc SelectionCriteria
	 * @param testRun boolean
	 * @exception ServerArchipelException
	 */
	public void takeOutOfCirculationResidential(CallbackObject progress, SelectionCriteria sc, boolean testRun ) throws ServerArchipelException
	{	
		// Writes a report to the progress listener and, unless testRun is set, takes matching
		// items out of circulation or hands them on for deletion. The report shows the same
		// actions in both modes. The listener is ended in finally, also when the selection is
		// empty and the method returns early.
		String uniqueItemProductCode = "";
		String uniqueItemSizeCode = "";
		String uniqueItemFmCode = "";
		ProxyCallbackProgressListener proxyPL = new ProxyCallbackProgressListener(progress); 
		
		try
		{
			// The three stay IDs are resolved once up front and compared with each item's stay
			// inside the loop.
			long stay20=AppServer.getInstance().getStayID(5, 20, getSession().getLocale());
			long stay60=AppServer.getInstance().getStayID(5, 60, getSession().getLocale());
			long stay90=AppServer.getInstance().getStayID(5, 90, getSession().getLocale());
		
			proxyPL.startProcess();
	
	        proxyPL.setMessage(getResourceBundle("PWB_Res").getString("msgTakeItemsOutOfCirculation"));
	        proxyPL.setMessage(getResourceBundle("PWB_Res").getString("msgSPDateTime") + " : " + new Timestamp(System.currentTimeMillis()));
	        proxyPL.setMessage(getResourceBundle("PWB_Res").getString("msgSPUser") + " : " + getSession().getSysUserProfile().getFullName());
	        proxyPL.setMessage(testRun ? getResourceBundle("PWB_Res").getString("Test_Run") : getResourceBundle("PWB_Res").getString("Definitive_Run"));
	        proxyPL.setMessage("");
			ArrayList items = pdUniqueResidentialItem.getCollection(sc);
			if(items == null || items.size() == 0)
			{
				proxyPL.setMessage(getResourceBundle("PWB_Res").getString("NoItems"));
				return;
			}
	        // Column widths 25+15+15+12+10+10+20+10 add up to 117, the length of the dash lines.
	        // The second header line pads 77 spaces (25+15+15+12+10), so Method1 sits under the
	        // finishing-method column.
	        proxyPL.setMessage(
	        		ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("ID_Code"),25,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Customer"),15,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Client"),15,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Product_Code"),12,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("msgSPSize"),10,' ')
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Fin"),10,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Stay"),20,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Action"),10,' ')
	        		);
	        proxyPL.setMessage(
	        		ABSUtil.rightPad("",77,' ') 
	        		+ ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("Method1"),10,' ')
	        		);
	        proxyPL.setMessage(ABSUtil.rightPad("",117,'-'));
	        int nrTakenOut = 0;
	        int deleted = 0;
			Iterator it = items.iterator();
			while (it.hasNext())
			{
				String action = "";
				UniqueResidentialItemProduct uri = (UniqueResidentialItemProduct) it.next();
				// Classification: status 10 with a stay other than the three looked up is skipped,
				// and status 10 with the stay20 or stay60 ID is taken out of circulation.
				// Everything else, meaning any other status or status 10 with stay90, is counted
				// as deleted.
				if( uri.getStatus().getCode().equals("10") && ( uri.getStay().getID() != stay20 ) && (uri.getStay().getID() != stay60) && (uri.getStay().getID() != stay90) )
				{
					action = getResourceBundle("PWB_Res").getString("Skipped");
				}
				else
				{
					if( uri.getStatus().getCode().equals("10") && (uri.getStay().getID() != stay90) ) 						
					{
						action = getResourceBundle("PWB_Res").getString("TakenOutOfCirculation");
						nrTakenOut++;
					}
					else
					{
						action = getResourceBundle("PWB_Res").getString("Deleted");
						deleted++;
					}
					// Deleted items also go through takeUniqueResidentialItemOutOfCirculation,
					// with true as the second argument.
					if (	!testRun )
					{
						// The action is recognised by comparing localized strings, so the
						// TakenOutOfCirculation and Deleted resources must differ for this branch
						// to pick the right items.
						if( action.equals(getResourceBundle("PWB_Res").getString("TakenOutOfCirculation")) )
						{
							// The codes are saved before loadInfo and written back after it, so
							// the report line below shows the codes the item had when it was
							// selected, even if loadInfo replaces the product, size or finishing
							// method objects.
							uniqueItemProductCode = uri.getProduct().getCode();
							uniqueItemSizeCode = uri.getSizeDefinition().getCode();
							uniqueItemFmCode = uri.getFinishingMethod().getCode();
							pdUniqueResidentialItemProduct.loadInfo(uri);
		
							uri.getProduct().setCode(uniqueItemProductCode);
							uri.getSizeDefinition().setCode(uniqueItemSizeCode);
							uri.getFinishingMethod().setCode(uniqueItemFmCode);
						}

						pwbService.takeUniqueResidentialItemOutOfCirculation(uri, true, null);
					}
				}
		        proxyPL.setMessage(
		        		ABSUtil.rightPad(uri.getPrimaryid(),25,' ') 
		        		+ ABSUtil.rightPad(uri.getClient().getCustomer().getNumber()+"",15,' ') 
		        		+ ABSUtil.rightPad(uri.getClient().getClientNumber()+"",15,' ') 
		        		+ ABSUtil.rightPad( (uri.getProduct() == null) ? "" : uri.getProduct().getCode(),12,' ') 
		        		+ ABSUtil.rightPad( (uri.getSizeDefinition() == null) ? "":uri.getSizeDefinition().getCode(),10,' ') 
		        		+ ABSUtil.rightPad( (uri.getFinishingMethod() == null) ? "":uri.getFinishingMethod().getCode(),10,' ') 
		        		+ ABSUtil.rightPad( (uri.getStay().getDescription( getSession().getCurrentLanguage() ) == null) ? "" :  uri.getStay().getDescription( getSession().getCurrentLanguage() ).getDescription() ,20,' ') 
		        		+ ABSUtil.rightPad(action,10,' ')
		        		);
			}
	        proxyPL.setMessage(ABSUtil.rightPad("",117,'-'));
	        proxyPL.setMessage(ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("TotalNrItemsTakenOutOfCirculation"),70,' ') +  " : " + nrTakenOut);
	        proxyPL.setMessage(ABSUtil.rightPad(getResourceBundle("PWB_Res").getString("TotalNrItemsDeleted"),70,' ') +  " : " + deleted);
	        
	        // Only the definitive run commits, and it does so explicitly here.
	        if( !testRun )
	        {
	        	Transaction.commit();
	        }
	
		}
		finally
		{
	        proxyPL.endProcess(getSession());			
		}
	}

	public ArrayList getAllBatchesForTS(long businessUnitID, int year, int week, int absDayOfWeek, ArrayList possibleStatuses, SelectionCriteria sc) throws ServerArchipelException
	{
		return pdBatch.getAllBatchesForTS( businessUnitID, year, week, absDayOfWeek, possibleStatuses, sc);
	}

	public int getNumberOfClientDelNotesInBatch(long batchID,int cdnOrigin)  throws ServerArchipelException
	{
		return pdClientDeliveryNote.getNumberOfClientDelNotesInBatch(batchID,cdnOrigin);
	}

	/**
	 * Passes -1 as the third argument, where reprintLabel passes 6.
	 */
	public long getClientDelNoteIDInBatch(long clientID,long batchID)  throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNoteIDInBatch(clientID,batchID,-1);
	}

	/**
	 * Creates a delivery note with its lines, filling in what the caller left open: note number,
	 * sequence number, presort number, route data for corrections, route control and stop. The
	 * presort batch is created afterwards when needed, then the lines, and the new note ID is
	 * returned.
	 */
	@AbsTransactional(doCommit=true)
	public long addClientDeliveryNoteWithLines( PersistentObject obj, boolean isForCorrection )  throws ServerArchipelException
	{
		// Route controls are created only when the PWBROUTECONTROLCREATION setting equals 1.
		boolean pwbRouteControlCreation = AppServer.getIntSettingValue("PWBROUTECONTROLCREATION") == 1;
		long id = 0;
		ClientDeliveryNote clientdeliverynote = (ClientDeliveryNote)obj;

		// A note number of 0 or below is replaced by one drawn for the process business unit's
		// code, which is why that unit is loaded first.
		if (clientdeliverynote.getNoteNumber() <= 0)
		{
			pdBusinessUnit.loadInfo(clientdeliverynote.getProcessBU());
			long noteNumber = pdClientDeliveryNote.getNoteNumber(clientdeliverynote.getProcessBU().getCode());
			clientdeliverynote.setNoteNumber(noteNumber);
		}

		// A sequence number of 0 or below becomes the highest number in the batch plus one, so 14
		// gives 15. A note without a batch gets 1.
		if (clientdeliverynote.getSequenceNumber() <= 0)
		{
			int seqNr = 0;
			
			if(clientdeliverynote.getBatch() != null)
			{
				seqNr = pdClientDeliveryNote.getHighestSequenceNumberInBatch(clientdeliverynote.getBatch().getID());
			}
			
			clientdeliverynote.setSequenceNumber((seqNr + 1));
		}
		
		boolean hasRESIDENTDELNOTE = AppServer.getInstance().hasModule("RESIDENTDELNOTE");
		Batch batch = clientdeliverynote.getBatch();
		Integer presortNumber = null;
		// A presort number is set only with the RESIDENTDELNOTE module and a client whose customer
		// presorts. In every other case null overwrites whatever the caller set, and the packing
		// note is always cleared.
		if(hasRESIDENTDELNOTE && pdCustomerResidentialSettings.clientHasPresortCustomer(clientdeliverynote.getClient().getID()))
		{
			Client client = pdClient.getClientByID(clientdeliverynote.getClient().getID());
			presortNumber = client.getPresortNumber();
		}
		
		//Set presortNumber
		clientdeliverynote.setPresortNumber(presortNumber);

		//Set PackingNote 
		clientdeliverynote.setPackingNote(null);
		
		//Try to determine Route-Info
		if (isForCorrection)
		{
			// For corrections, the corrected note is reloaded. Route, stop number, route control
			// and stop are copied only when both notes have the same delivery date, compared
			// through their string forms.
			if(clientdeliverynote.getCorrectionClientDelNote() != null)
			{
				pdClientDeliveryNote.loadInfo(clientdeliverynote.getCorrectionClientDelNote());

				if(clientdeliverynote.getCorrectionClientDelNote().getDeliveryDate().toString().compareTo(clientdeliverynote.getDeliveryDate().toString()) == 0)
				{
					clientdeliverynote.setRoute(clientdeliverynote.getCorrectionClientDelNote().getRoute());
					clientdeliverynote.setStopNumber(clientdeliverynote.getCorrectionClientDelNote().getStopNumber());

					clientdeliverynote.setRouteControl(clientdeliverynote.getCorrectionClientDelNote().getRouteControl());
					clientdeliverynote.setStop(clientdeliverynote.getCorrectionClientDelNote().getStop());
				}
		
				// If there is still no route, the first route stop found for the customer, the
				// weekday of the delivery date, the plant and the client's delivery point supplies
				// the route and stop number.
				if (clientdeliverynote.getRoute() == null)
				{
					ArrayList al = pdRouteStop.getAllRouteStopsForCustomerForDay(clientdeliverynote.getCustomer().getID(), ABSUtil.getABSDayOfWeek(clientdeliverynote.getDeliveryDate()), clientdeliverynote.getProcessBU().getPlant().getID(), pwbService.getCLientDeliveryPointForDeliveryNote(clientdeliverynote.getClient().getID()), clientdeliverynote.getDeliveryDate());

					if(al != null && ! al.isEmpty())
					{
						RouteStop rst = (RouteStop) al.get(0);
						clientdeliverynote.setRoute(rst.getRoute());
						clientdeliverynote.setStopNumber(rst.getStopNumber());
					}
				}
			}
		}

		// An existing route control for the route and date is reused; otherwise
		// PackingNoteGenerator creates one. Notes with the same route and date therefore end up on
		// the same control.
		if (pwbRouteControlCreation && clientdeliverynote.getRoute()!=null)
		{
			RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(clientdeliverynote.getRoute().getID(), clientdeliverynote.getDeliveryDate());
			
			if(rc == null)
			{
				rc = PackingNoteGenerator.createNewRouteControl(getSession(), pdRouteControl, clientdeliverynote.getRoute(), clientdeliverynote.getDeliveryDate(), null, 2, false);
			}
			
			clientdeliverynote.setRouteControl(rc);
		}

		// A stop is determined only when none is set (null, or an ID below 1) and both route
		// control and route are known.
		if ( (clientdeliverynote.getStop() == null || clientdeliverynote.getStop().getID() < 1) && (clientdeliverynote.getRouteControl() != null && clientdeliverynote.getRoute() != null) )
		{
			Stop stop = null;

			try {
				stop = deliveryService.determineStop(null, clientdeliverynote, clientdeliverynote.getRouteControl(), false);
				pdStop.load(stop);
				clientdeliverynote.setStop(stop);

				// The stop's number is copied only when the note has none or a negative one.
				if (clientdeliverynote.getStopNumber() == null || clientdeliverynote.getStopNumber() < 0)
					clientdeliverynote.setStopNumber(stop.getStopNumber());

			} catch (Exception ex) {
				// A failure to find a stop is only logged, and the note is still created without
				// one.
				ExceptionHandler.handleWithLogOnly(ex, "Could not determine stop");
			}
		}

		//Finally save ClientDeliveryNote
		id = pdClientDeliveryNote.create(clientdeliverynote);

		// Corrections never create a presort batch.
		if(hasRESIDENTDELNOTE && batch != null && presortNumber != null && !isForCorrection)
		{
			//Create the presort batch for this presort number if it does not exist yet
			Main.getBean(PWBProcedures.class).createPresortBatchIfNotExists(batch.getID(), presortNumber, clientdeliverynote.getDeliveryDate());
		}
		
		ArrayList lines = clientdeliverynote.getClientDeliveryNoteLines();
		
		if (lines != null && lines.size() > 0)
		{
			Iterator it = lines.iterator();

			while (it.hasNext())
			{
				ClientDeliveryNoteLine cdl = (ClientDeliveryNoteLine) it.next();
				// For corrections, each line is pointed at the newly created note before the line
				// is created.
				if (isForCorrection)
				{
					cdl.getClientDeliveryNote().setID(id); 
				}

				pdClientDeliveryNoteLine.create(cdl);
			}
		}

		return id;
	}

	/**
	 * Stores the header first, then the lines through storeAll keyed by the note ID.
	 */
	@AbsTransactional(doCommit=true)
	public void updateClientDeliveryNote(ClientDeliveryNote cdn) throws ServerArchipelException
	{			
		pdClientDeliveryNote.store(cdn);
		pdClientDeliveryNoteLine.storeAll(cdn.getID(), cdn.getClientDeliveryNoteLines());
	}

	public java.util.List<DTOProductInBatch> getProductsInBatch(long batchID) throws ServerArchipelException
	{
		return pdBatch.getProductsInBatch(batchID);
	}

	/**
	 * The long date is converted with ABSUtil.fromLongToDate before ClientDeliveryNoteProcessing
	 * closes the batches.
	 */
	@AbsTransactional(doCommit=true)
	public void closeBatch(CallbackObject progress, ArrayList batches, long employeeID, boolean extraHandling, long lSpecificDelDate, boolean generateRDN) throws ServerArchipelException
	{
		//simple batch close
		Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
		Main.getBean(ClientDeliveryNoteProcessing.class).closeBatch( progress, batches, employeeID, extraHandling, specificDelDate, generateRDN );
	}

	/**
	 * Overload that also passes the presort number and the CDN and RDN print choices, and returns
	 * the list that ClientDeliveryNoteProcessing produces.
	 */
	@AbsTransactional(doCommit=true)
	public ArrayList closeBatch(CallbackObject progress, ArrayList batches, long employeeID, boolean extraHandling, long lSpecificDelDate, boolean generateRDN, int presortNumber, boolean printCDN, boolean printRDN)  throws ServerArchipelException
	{
		Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
		return Main.getBean(ClientDeliveryNoteProcessing.class).closeBatch( progress, batches, employeeID, extraHandling, specificDelDate, generateRDN,presortNumber, printCDN, printRDN );
	}

	public long getNextAvailableBatchNumber(int year, int week)  throws ServerArchipelException
	{
		// A BATCHNUMBERING setting of 0 numbers batches per week; any other value is passed as
		// false. A next number above 9999 wraps to 1, so 10000 gives 1 while 9999 is kept.
		boolean perWeek = AppServer.getIntSettingValue("BATCHNUMBERING") == 0;
		long batchnr = pdBatch.getNextAvailableBatchNumber(perWeek,year,week);
		if(batchnr > 9999) return 1;
		return batchnr;
	}

	@AbsTransactional(doCommit=true)
	public ArrayList<Batch> updateBatchesForPrintBatchCards(long batchID) throws ServerArchipelException
	{
		return pdBatch.updateBatchesForPrintBatchCards(batchID);
	}

	public BatchColor getNextBatchColor() throws ServerArchipelException
	{
		return pdBatchColor.getNextBatchColor();	
	}

	/**
	 * The selection criteria go first in the data-access call, in a different order from this
	 * method's parameters.
	 */
	public ArrayList getAllTouchScreenButtonsSettings(long customerID, int mode, boolean excludeSales, boolean allProductsSetting, SelectionCriteria sc) throws ServerArchipelException
	{
		return pdTouchScreenPage.getPagesAndTSB(sc, customerID, excludeSales, allProductsSetting, mode);
	}

	public ArrayList<TouchScreenPage> getAllTouchScreenPagesForBagTagSoilCount(long customerID, long distributionPointID) throws ServerArchipelException
	{	
		return pdTouchScreenPage.getAllForBagTagSoilCount(customerID, distributionPointID);
	}

	/**
	 * Based on counting products
	 * 
	 * @param existingCdn
	 * @param batch
	 * @param customerID
	 * @param clientID
	 * @param in
	 * @param countButtons
	 * @return the main client delivery note, reloaded
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit=true)
	public ClientDeliveryNote addCountingsPerClientDeliveryNote(ClientDeliveryNote existingCdn, Batch batch, long customerID, long clientID, boolean in, ArrayList countButtons) throws ServerArchipelException
	{
		// Books touch-screen counts onto client delivery notes. For a bulk batch, the batch is set
		// up on first use and the main note is found if none was given. Counts for finishing
		// methods with a maxsort above 0 are spread over notes holding at most maxsort each, other
		// counts go wholly on the main note, and the main note is reloaded and returned.
		boolean fillDefaultCountedOut = AppServer.getBooleanSettingValue("FILLDEFAULTCOUNTEDOUT");
		
		ClientDeliveryNote mainClientDeliveryNote = existingCdn;
		
		// The batch branch covers bulk processing. Without a batch, existingCdn must already be
		// the note, or the check below throws.
		if(batch != null)
		{
			//Bulk account processing
			pdBatch.loadInfo(batch);
	
			//Batch
			if(batch.getStatus() == 0)
			{
				// A fresh batch at status 0 becomes status 2 and its own bulk master. It also gets
				// the customer when that customer presorts or outscans in bulk.
				batch.setStatus(2);

				batch.setBulkMasterBatch(batch);
				CustomerResidentialSettings crs = new CustomerResidentialSettings(customerID);
				pdCustomerResidentialSettings.loadInfo(crs);
				
				if(crs.isPresortCustomer() || crs.isOutscanBulk())
				{
					batch.setCustomer(new Customer(customerID));
				}
				
				pdBatch.store(batch);
			}
			
			if(mainClientDeliveryNote == null)
			{
				PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
				mainClientDeliveryNote = pwbProcedures.getClientDeliveryNoteForBulk(clientID, batch.getID(), -1L);
			}
		}

		// With no note given and none found for the batch, the call fails with a localized
		// message.
		if(mainClientDeliveryNote == null)
		{
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("msgClientDeliveryNoteNotFound"));
		}

		Iterator it = countButtons.iterator();
		
		while(it.hasNext())
		{
			TouchScreenButton tsb = (TouchScreenButton)it.next();
			long toCountPerItem = tsb.getCount();
				
			// maxsort is read from the finishing method row by its ID. A value of 0 or below means
			// there is no limit per note.
			long finishingMethodMaxSort = HelperService.getIDByCode("finishingmethod", "finishingmethod_id", "maxsort", Long.valueOf(tsb.getFinishingMethod().getID()));

			if(finishingMethodMaxSort > 0)
			{
				HashMap<ClientDeliveryNote, Long> noteToCount = null;

				// Only the first entry yielded by the map's iterator is filled. A HashMap has no
				// defined order if it holds several entries.
				noteToCount = pdClientDeliveryNote.getNotFullCDN(mainClientDeliveryNote.getID(), tsb.getFinishingMethod().getID(), finishingMethodMaxSort);

				if(noteToCount != null)
				{
					/*
					 * Step 1: if there is a not full note, count the missing count on that note;
					 * the rest is counted on new notes below, each holding at most maxsort
					 */
					Iterator<Map.Entry<ClientDeliveryNote, Long>> entries = noteToCount.entrySet().iterator();

					if (entries.hasNext())
					{
						Map.Entry<ClientDeliveryNote, Long> entry = entries.next();
						ClientDeliveryNote notFullClientDeliveryNote = entry.getKey();
						notFullClientDeliveryNote.setCustomer(mainClientDeliveryNote.getCustomer());

						// Example with maxsort 20, a count of 45 and a not-full note holding 12:
						// that note gets min(8, 45) = 8, leaving 37. The loop below then makes one
						// note with 20 and one with 17.
						long countInOnNote = entry.getValue();
						
						//Update countIn on notFullCDN
						pwbService.processProductCountOnNote(in, fillDefaultCountedOut, notFullClientDeliveryNote, tsb, Math.min( (finishingMethodMaxSort - countInOnNote), toCountPerItem));
						
						//Update toCountPerItem
						toCountPerItem -= Math.min( (finishingMethodMaxSort - countInOnNote), toCountPerItem);
					}
				}

				// Each pass duplicates the main note and counts min(maxsort, rest) on the copy.
				// Subtracting the full maxsort makes the rest zero or negative after the last
				// pass, for example 17 - 20 = -3, which ends the loop.
				while(toCountPerItem > 0)
				{
					//Create a new Clientdeliverynote 
					long additionalClientDeliveryNoteID = pdClientDeliveryNote.duplicateClientDeliveryNote(mainClientDeliveryNote.getID(), mainClientDeliveryNote.getBatch().getID());
					ClientDeliveryNote additionalClientDeliveryNote = new ClientDeliveryNote(additionalClientDeliveryNoteID);
					
					//Set customer on the new note
					additionalClientDeliveryNote.setCustomer(mainClientDeliveryNote.getCustomer());

					pwbService.processProductCountOnNote(in, fillDefaultCountedOut, additionalClientDeliveryNote, tsb, Math.min(finishingMethodMaxSort, toCountPerItem));
					toCountPerItem -= finishingMethodMaxSort;
				}
			}
			else
			{
				pwbService.processProductCountOnNote(in, fillDefaultCountedOut, mainClientDeliveryNote, tsb, tsb.getCount());
			}
		}
		
		//Reload
		pdClientDeliveryNote.load(mainClientDeliveryNote);
		
		// The main note is reloaded just before this return, so the caller sees the counts that
		// processProductCountOnNote wrote.
		return mainClientDeliveryNote;
	}


	/**
	 * Gives the delivery notes of a batch box numbers 1..n in sort order and moves the batch to
	 * status 3. A batch already at 3 is left alone when pwbService reports that its box numbers
	 * cannot be updated, and a closed batch at status 4 is refused.
	 */
	@AbsTransactional(doCommit=true)
	public void sortBatch(final Batch batch, long customerID, final long routeID, boolean presortCustomer, final int presortNumber, boolean outscanInBulk,
			final int sortOrder) throws ServerArchipelException
	{
		pdBatch.loadInfo(batch);
		if (batch.getStatus() == 3 && !pwbService.checkIfCanUpdateBoxNumbers(batch.getID(), customerID, presortCustomer, presortNumber))
			return;

		if (batch.getStatus() == 4)
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("msgBatchAlreadyClosed"));
		// Box numbers are assigned when sorting a presort customer, or when the batch is not
		// outscanned in bulk. With three notes returned, they get 1, 2 and 3 in that order.
		if ((customerID > 0 && presortCustomer) || (!outscanInBulk))
		{
			ArrayList notes = pdClientDeliveryNote.getCollectionForSort(batch.getID(), customerID, routeID, presortNumber, sortOrder);
			int boxnumber = 0;
			if (notes != null)
			{
				for (Iterator it = notes.iterator(); it.hasNext();)
				{
					ClientDeliveryNote cdn = (ClientDeliveryNote) it.next();
					++boxnumber;
					// Writes straight to the BOXNUMBER column for each note instead of storing the
					// note objects.
					pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", Long.valueOf(cdn.getID()), "BOXNUMBER", Integer.valueOf(boxnumber),
							2);
				}
			}
		}
		// The customer is put on the batch only while it is still fresh, and the batch is stored
		// only if its status changes to 3.
		if (batch.getStatus() == 0 && customerID > 0)
			batch.setCustomer(new Customer(customerID));

		if (batch.getStatus() != 3)
		{
			batch.setStatus(3);
			pdBatch.store(batch);
		}
	}

	/**
	 * Looks up the scanned item. When its last outscan note is still open and not yet in the
	 * caller's list, it adds that note's ID and loads product counts and inscans for the whole
	 * list.
	 */
	@AbsTransactional(doCommit=true)
	public ResidentialDeliveryPO<UniqueResidentialItem> getURIForScan(String idcode, ArrayList<Long> cdnIDlist, long languageID) throws ServerArchipelException
	{
		ResidentialDeliveryScanningProcess resDelscanProcess = Main.getBean(ResidentialDeliveryScanningProcess.class);

		UniqueResidentialItem po = resDelscanProcess.getURIForScan(idcode, cdnIDlist);

		ResidentialDeliveryPO<UniqueResidentialItem> obj = new ResidentialDeliveryPO();
		obj.setUri(po);

		//Fill the CDN tables only if the following condition is met
		if (po.getLastOutscanDelNote() != null && po.getLastOutscanDelNote().getClosingDate() == null && (cdnIDlist == null || !cdnIDlist.contains(po.getLastOutscanDelNote().getID())))
		{
			// A non-null cdnIDlist is the very list the caller passed, so the note ID is appended
			// to the caller's list.
			ArrayList<Long> templist = cdnIDlist == null ? new ArrayList<Long>() : cdnIDlist;
			templist.add(po.getLastOutscanDelNote().getID());

			obj.setProductCountsList(resDelscanProcess.getResidentialScansForCdnList(templist, languageID));
			obj.setInscans(resDelscanProcess.getResidentialInscans(templist));

			return obj;
		}

		return obj;
	}

	/**
	 * Forwards the scan, with the caller's flags and accept choice, to
	 * ResidentialDeliveryScanningProcess.doScan; the result is committed on normal return.
	 */
	@AbsTransactional(doCommit=true)
	public void processURIForSCAN(UniqueResidentialItem uri, ArrayList<ScanFlagVO> scanFlags, boolean accept) throws ServerArchipelException
	{
		ResidentialDeliveryScanningProcess resDelscanProcess = Main.getBean(ResidentialDeliveryScanningProcess.class);
		resDelscanProcess.doScan(uri, scanFlags, accept);

	}

	/**
	 * Outscan lookup using the dialog 20 flag settings. Unlike the inscan and presort lookups
	 * above, it is declared doCommit=true.
	 */
	@AbsTransactional(doCommit=true)
	public URIScanInfo getURIforOUTSCAN(String idCode, long batchID, boolean bulkScan, boolean late, int presortNumber,
			boolean throwUnknownIDException) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);

		URIScanInfo po = pwbProcedures.getURIforOUTSCAN(idCode, batchID, bulkScan, late, presortNumber, scanProcedures.getShowFlagsPerDialog(20),
				throwUnknownIDException);
		return po;
	}

	/**
	 * Outscan processing with the dialog 20 flags. -1L is passed in the position after the flags,
	 * followed by reopenPresortedBatch and idClientToMove.
	 */
	@AbsTransactional(doCommit=true)
	public ClientDeliveryNote processURIForOUTSCAN(long uriID, long batchID, boolean accept, ArrayList scanFlags, boolean late, boolean updateLabel, boolean reopenPresortedBatch, long idClientToMove) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);

		ClientDeliveryNote cdn = pwbProcedures.processURIForOUTSCAN(uriID, batchID, accept, scanFlags, late, updateLabel, scanProcedures
				.getShowFlagsPerDialog(20), -1L, reopenPresortedBatch, idClientToMove);
		return cdn;
	}

	/**
	 * Returns the client that PWBProcedures.getClientToMove reports for the item and the late
	 * flag.
	 */
	public Client getClientToMove(long uriID, boolean late) throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		return pwbProcedures.getClientToMove(uriID, late);
	}

	/**
	 * Queues a label reprint for an item and works out which client and note to link. The item is
	 * loaded with product data if it has any, and a note in the same batch is sought when cdnID is
	 * given. An inactive client may be replaced, and the customers must match.
	 */
	@AbsTransactional(doCommit=true)
	public PrintQueueResidentialItem reprintLabel(long uriID, long labelPrinterID, long cdnID, long newClientID) throws ServerArchipelException
	{
		UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);

		try
		{
			// If no product row exists, the item is reloaded as a plain UniqueResidentialItem
			// instead.
			pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
		}
		catch (NoDataFoundException ndfe)
		{
			uri = new UniqueResidentialItem(uriID);
		}
		pdUniqueResidentialItem.loadInfo(uri);

		ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
		long id = -1;
		if (cdnID > 0)
		{
			pdClientDeliveryNote.loadInfo(cdn);
			// Looks for the note of the item's client in the given note's batch, with 6 as the
			// third argument.
			id = pdClientDeliveryNote.getClientDelNoteIDInBatch(uri.getClient().getID(), cdn.getBatch().getID(), 6);
		}

		// A newClientID above -1 overwrites the ID on the item's client object, so the lookup
		// below loads that client instead.
		if (newClientID > -1)
			uri.getClient().setID(newClientID);

		Client client = pdClient.getClientByID(uri.getClient().getID());
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(crs);

		// For a client that ABSUtil.isActive reports as inactive, setting 2 takes the pool client,
		// setting 1 takes the note's client, and any other value keeps the inactive client.
		if (!ABSUtil.isActive(client.getDateActive(), client.getDateInactive()))
		{
			if (crs.getAllowInactiveClients() == 2)
				client = pdClient.getPoolClient(crs, client);
			else if (crs.getAllowInactiveClients() == 1)
				client = cdn.getClient();
			//If allowed, keep the client that is inactive for scanning
		}

		uri.setClient(client);

		// A note belonging to a different customer than the item's client is refused.
		if (cdn.getCustomer() != null && uri.getClient().getCustomer() != null && uri.getClient().getCustomer().getID() != cdn.getCustomer().getID())
			throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("msgDifferentCustomer"));

		client.getCustomer().setCustomerResidentialSettings(crs);

		PrintQueueResidentialItem pq = null;

		// Note ID precedence: the note found above if its ID is above 0, else cdnID if above 0,
		// else -1. For example, found -1 and cdnID 55 gives 55. The layout comes from the
		// customer's residential settings.
		pq = applicationAccessService.createResidentialPrinterQueueRecord(uri, labelPrinterID, crs.getLabelLayout().getID(), id > 0 ? id : cdnID > 0 ? cdnID : -1L, 1, true, false, true);

		return pq;

	}

	/**
	 * Web reprint: both printer and layout come from the customer's residential settings, no note
	 * is linked (-1), and the station number goes onto the queue record.
	 */
	@AbsTransactional(doCommit=true)
	public PrintQueueResidentialItem reprintLabelWEB(long uriID, String stationNumber) throws ServerArchipelException
	{
		UniqueResidentialItem uri = new UniqueResidentialItemProduct(uriID);

		try
		{
			pdUniqueResidentialItemProduct.loadInfo((UniqueResidentialItemProduct) uri);
		}
		catch (NoDataFoundException ndfe)
		{
			uri = new UniqueResidentialItem(uriID);
		}
		pdUniqueResidentialItem.loadInfo(uri);

		Client client = pdClient.getClientByID(uri.getClient().getID());
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(crs);
		client.getCustomer().setCustomerResidentialSettings(crs);

		PrintQueueResidentialItem pq = null;

		pq = applicationAccessService.createResidentialPrinterQueueRecordFromWeb(uri, crs.getLabelPrinter().getID(),
				crs.getLabelLayout().getID(), -1L, 1, stationNumber);

		return pq;

	}

	/**
	 * This method is used to check data for completeness
	 * 
	 * @param batchID
	 * @param clientID -1 for all clients of the batch
	 * @param presortNumber
	 * @return First ArrayList contains missing products; for all clients the second ArrayList contains incomplete delivery
	 *         notes and the third the customers with special scan info, for a single client the second contains the customers with special scan info
	 */
	public ArrayList getDataForCompletnessCheckOutscanSort(long batchID, long clientID, int presortNumber) throws ServerArchipelException
	{

		ArrayList first = null, second = null, third = null;
		boolean hasSpecialResidentialScan = AppServer.getInstance().hasModule("SPECIALRESIDENTIALSCANS");

		// The result list has three entries for all clients (-1) and two for a single client.
		// Entries for special scan info stay null when the SPECIALRESIDENTIALSCANS module is
		// absent.
		if (clientID == -1)
		{
			first = pdClientDeliveryNoteLine.getMissingProducts(batchID, -1, presortNumber);
			second = pdClientDeliveryNoteLine.getIncompleteDeliveryNotes(batchID, presortNumber);
			third = null;
			if (hasSpecialResidentialScan)
				third = pdCustomer.getCustomersWithSpecialScanInfo(batchID, -1, presortNumber);
		}
		else
		{
			first = pdClientDeliveryNoteLine.getMissingProducts(batchID, clientID, presortNumber);
			if (hasSpecialResidentialScan)
				second = pdCustomer.getCustomersWithSpecialScanInfo(batchID, clientID, presortNumber);
		}
		ArrayList result = new ArrayList();
		result.add(first);
		result.add(second);
		if (clientID == -1)
			result.add(third);

		return result;
	}

	public ArrayList getAllClientDeliveryNoteLines(long clientDeliveryNoteID) throws ServerArchipelException
	{
		return pdClientDeliveryNoteLine.loadAll(clientDeliveryNoteID);
	}

	/**
	 * A batch can close only when no item is still scanned in for the batch and presort number and
	 * no note line is left not counted out. For example, 0 items with 2 open lines gives false.
	 */
	public boolean canCloseBatch(long batchID, int presortNumber) throws ServerArchipelException
	{
		int items = pdUniqueResidentialItem.countItemsScannedInForBatch(batchID, presortNumber);

		if (items > 0)
			return false;

		int notCountedOut = pdClientDeliveryNoteLine.countDeliveryNoteLineNotCountedOut(batchID, presortNumber);
		if (notCountedOut == 0)
			return true;
		return false;
	}

	public BusinessUnit getInvoiceBusinessUnit(WeighingCategory wc) throws ServerArchipelException
	{
		return pwbService.getInvoiceBusinessUnit(wc);
	}

	public ArrayList getClientDeliveryNoteLineDelItems(long clientDeliveryNoteLineID, boolean delayed) throws ServerArchipelException
	{
		return pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineDelItems(clientDeliveryNoteLineID, delayed);
	}

	public ClientResident getClientByName(long customerId, String name) throws ServerArchipelException
	{
		return pdClient.getClientByName(customerId, name);
	}

	public long getCLientDeliveryPointForDeliveryNote(long clientID) throws ServerArchipelException
	{
		return pwbService.getCLientDeliveryPointForDeliveryNote(clientID);
	}	

	/**
	 * The four-argument form fixes bInscan to true.
	 */
	public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNotesInBatchForPrint(batchID, customerFilter, presortNumber, clientDelNotes, true);
	}

	public List<ClientDeliveryNote> getClientDelNotesInBatchForPrint(long batchID, int customerFilter, int presortNumber, ArrayList clientDelNotes, boolean bInscan) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNotesInBatchForPrint(batchID, customerFilter, presortNumber, clientDelNotes, bInscan);
	}

	public ArrayList getAllAvailableProductsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException
	{
		return pdClientInvoiceCategoryProduct.getAllAvailableProductsPerClientInvoiceCategory(customerID, clientInvoiceCategoryID);
	}

	public ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException
	{
		return pdClientInvoiceCategory.getAllClientsPerClientInvoiceCategory(customerID, clientInvoiceCategoryID);
	}

	/**
	 * The charge is identified by its invoice category together with its special charge ID.
	 */
	public PersistentObject getClientInvoiceCategoryCharge(long parentID, long specialcharge_id) throws ServerArchipelException
	{
		ClientInvoiceCategoryCharge obj = new ClientInvoiceCategoryCharge();
		obj.setClientInvoiceCategory(new ClientInvoiceCategory(parentID));
		obj.setID(specialcharge_id);

		pdClientInvoiceCategoryCharge.load(obj);
		return obj;
	}

	public ArrayList printClientDeliveryNoteReport(long buID, long customerID, long minDepartment, long maxDepartment, long minClient, long maxClient,
			int year, int week, long minBatchnr, long maxBatchnr, long minNote, long maxNote, long lminDate, long lmaxDate) throws ServerArchipelException
	{
		// Both date bounds arrive as longs and are converted before the query.
		Date minDate = ABSUtil.fromLongToDate(lminDate);
		Date maxDate = ABSUtil.fromLongToDate(lmaxDate);
		return pdClientDeliveryNote.getCollectionForClientDeliveryNoteReport(buID, customerID, minDepartment, maxDepartment, minClient, maxClient, year,
				week, minBatchnr, maxBatchnr, minNote, maxNote, minDate, maxDate);

	}

	@AbsTransactional(doCommit=true)
	public void deleteClientInvoiceCategoryCharge(long clientInvoiceCategoryID, long specialChargeID) throws ServerArchipelException
	{
		pdClientInvoiceCategoryCharge.removeClientInvoiceCategoryCharge(clientInvoiceCategoryID, specialChargeID);
	}

	@AbsTransactional(doCommit=true)
	public long addClientInvoiceCategoryCharge(ClientInvoiceCategoryCharge obj) throws ServerArchipelException
	{
		return pdClientInvoiceCategoryCharge.create(obj);
	}

	@AbsTransactional(doCommit=true)
	public void updateClientInvoiceCategoryCharge(ClientInvoiceCategoryCharge obj) throws ServerArchipelException
	{
		pdClientInvoiceCategoryCharge.store(obj);
	}

	public ArrayList getAllClientDeliveryNoteSpecCharges(long clientDeliveryNoteID) throws ServerArchipelException
	{
		return pdClientDeliveryNoteSpecCharge.loadAll(clientDeliveryNoteID);

	}

	@AbsTransactional(doCommit=true)
	public void updateClientDeliveryNoteSpecCharge(long parentID, ArrayList allChargesPerClientDeliveryNote) throws ServerArchipelException
	{
		pdClientDeliveryNoteSpecCharge.storeAll(parentID, allChargesPerClientDeliveryNote);
	}

	@AbsTransactional(doCommit=true)
	public void deleteClientDeliveryNoteSpecCharge(long clientDeliveryNoteSpecChargeID) throws ServerArchipelException
	{
		pdClientDeliveryNoteSpecCharge.remove(clientDeliveryNoteSpecChargeID);
	}

	@AbsTransactional(doCommit=true)
	public void recalculatePrices(CallbackObject progress, ArrayList batches, int reprint) throws ServerArchipelException
	{
		Main.getBean(ClientDeliveryNoteProcessing.class).recalculatePrices(progress, batches, reprint);
	}

	public int getCountDelNote(long batchID) throws ServerArchipelException
	{
		return pdBatch.getCountDelNote(batchID);
	}

	public boolean existsDeliveryHistory(long invoiceLine) throws ServerArchipelException
	{
		return pdClientDeliveryNote.existsDeliveryHistory(invoiceLine);
	}

	/**
	 * Passes -1L as the last argument.
	 */
	public long getAnyClientDelNoteIDInBatch(long customerID, long batchID) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getAnyClientDelNoteIDInBatch(customerID, batchID, -1L);
	}

	/**
	 * This method and the next four only read or set the batch-adding state that AppServer keeps
	 * for the session, and are marked SUPPORTS instead of doCommit.
	 */
	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public Batch getAddedBatch() throws ServerArchipelException
	{
		return AppServer.getInstance().getAddedBatchByAnotherSession(getSession());
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public Batch getAddedBatch(Batch forBulkMaster) throws ServerArchipelException
	{
		return AppServer.getInstance().getAddedBatchByAnotherSession(getSession(), forBulkMaster);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void setAddedBatch(Batch b, Batch mb) throws ServerArchipelException
	{
		AppServer.getInstance().setAddedBatch(getSession(), b, mb);
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public boolean isAddBatchLocked(Batch masterBatch) throws ServerArchipelException
	{
		return AppServer.getInstance().isBatchAddLocked(masterBatch, getSession());
	}

	@AbsTransactional(propagation=AbsPropagation.SUPPORTS)
	public void setBatchAddLocked(Batch masterBatch, boolean b) throws ServerArchipelException
	{
		AppServer.getInstance().setBatchAddLocked(getSession(), masterBatch, b);
	}

	/**
	 * Creates the item and, if asked, finds a labels batch and note for it, then reprints its
	 * label at the session workstation linked to that note, or to -1. The reprint list is not
	 * returned; only the new item ID is.
	 */
	@AbsTransactional(doCommit=true)
	public long addUniqueResidentialItemForPrintingLabels(UniqueResidentialItemProduct urip, boolean generateClientDeliveryNote, long automaticLabelLayoutID) throws ServerArchipelException
	{
		long id = pdUniqueResidentialItem.create(urip);
		urip.setID(id);
		long clientDeliveryNoteID = -1L;

		if (generateClientDeliveryNote)
		{
			Batch batch = pwbService.getNextBatchForLabels(urip.getBusinessunit().getID());
			// Unlike createUniqueResidentialItems, a missing batch here is thrown to the caller.
			if (batch == null)
				throw new ServerArchipelException(getResourceBundle("PWB_Res").getString("cannotGenerateBatch"));
			ClientDeliveryNote cdn = pwbService.getClientDeliveryNoteForLabels(batch, urip.getClient(), urip.getBusinessunit(), urip.getProduct());
			clientDeliveryNoteID = cdn.getID();
		}

		ArrayList al = new ArrayList();
		al.add(urip);
		pwbService.reprintLabels(al, getSession().getWorkstation().getID(), clientDeliveryNoteID, automaticLabelLayoutID);
		return id;
	}

	@AbsTransactional(doCommit=true)
	public ArrayList addClientDeliveryNoteLinesForCounting(long customerID, long clientId,
			long clientDeliveryNoteID, Timestamp cdnTimestamp, long deliveryDate) throws ServerArchipelException
	{
		ArrayList data = null;
		// A note ID above 0 is first checked against the timestamp the caller holds. A mismatch is
		// rethrown with the same update info and a localized locked message, while IDs of 0 or
		// below skip the check.
		if (clientDeliveryNoteID > 0)
		{

			try
			{
				ClientDeliveryNote cn = new ClientDeliveryNote(clientDeliveryNoteID);
				cn.setTimestamp(cdnTimestamp);
				pdClientDeliveryNote.checkTimestamp(cn);
			}
			catch (RecordChangedException ex)
			{
				throw new RecordChangedException(ex.getPOUpdateInfo(), getResourceBundle("PWB_Res").getString("ClientDeliveryNote_is_locked"));
			}
		}

		data = pdClientDeliveryNoteLine.addClientDeliveryNoteLinesForCounting(customerID, clientId, clientDeliveryNoteID, ABSUtil.fromLongToDate(deliveryDate));

		return data;
	}


    /**
     * The export path check is done by PWBProcedures, and its byte result is returned unchanged.
     */
    @Override
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public byte checkExportPathForLCTSort(String path) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        return pwbProcedures.checkExportPathForLCTSort(path);
    }

    @Override
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void exportLCTSort(URIScanInfo po, String path, String charset) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        pwbProcedures.exportLCTSort(po, path, charset);
    }

    /**
     * Removes files under parent through PWBProcedures.deleteFiles.
     */
    @Override
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public void deleteOldLCTFiles(File parent) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        pwbProcedures.deleteFiles(parent);
    }

    @Override
    public boolean getChangeDelDateInBatch(long batchId) throws ServerArchipelException {
        return pdClientDeliveryNote.getChangeDelDateInBatch(batchId);
    }

    /**
     * Moves the notes of a batch to a new delivery date. For closed notes, the delivery and
     * weighing history is also moved and rebuilt for the new date. With PWBSCANBYROUTE, each
     * selected note gets its date and route info through ClientDeliveryNoteProcessing; otherwise
     * all notes of the batch are updated in one call at the end.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public void updateDelDateInBatch(long batchID, long date, ArrayList<Long> selCDNIDs) throws ServerArchipelException {
        ArrayList<DTOClientDeliveryNote> list = pdClientDeliveryNote.getClientDelNotesInBatch(batchID);
        int isResidentOrPrivatePerson = 0;
        Customer cust = null;
        Date dhDate = null;
        Date newDate = ABSUtil.fromLongToDate(date);

        // A CLIENTINVOICEDBASEDON value of 0 keys the history on the delivery date and counts
        // outgoing quantities. Any other value uses the batch date and incoming quantities.
        int clientInvoicedBasedOn = AppServer.getIntSettingValue("CLIENTINVOICEDBASEDON");
        boolean pwbScanByRoute = AppServer.getBooleanSettingValue("PWBSCANBYROUTE");
        // The processing bean is fetched only when route-based scanning is on, the only case in
        // which it is used.
        ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = null;
        if (pwbScanByRoute) {
            clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
        }

        if (list != null) {
            // The same set is passed to updateDeliveryDateAndRouteInfoOnCDN for every note of the
            // batch.
            Set<Long> rdnSet = new HashSet<> ();
            for (int i = 0; i < list.size(); i++) {
                DTOClientDeliveryNote note = (DTOClientDeliveryNote) list.get(i);
                cust = new Customer(note.getCustomerID());
                pdCustomer.loadInfo(cust);

                // Only closed notes have their history touched; open notes go straight to the date
                // update.
                if (note.getClosingDate() != null) {
                    if (clientInvoicedBasedOn == 0) {
                        dhDate = note.getDeliveryDate();
                    } else {
                        dhDate = note.getBatchDate();
                    }
                    isResidentOrPrivatePerson = pdClient.isClientResidentOrPrivatePerson(note.getClientID());

                    // Depending on what isClientResidentOrPrivatePerson returns, 1 picks the
                    // resident history update and 2 the private person one. Weighing history is
                    // touched only for notes with a weighing category and a non-zero gross weight.
                    if (isResidentOrPrivatePerson == 1) {
                        pdDeliveryHistory.updateForClientDeliveryNotesClientResident(note.getClientID(), note.getID(),
                                note.getCustomerID(), dhDate, newDate);
                        if (note.getWeighingCategoryID() > 0 && note.getGrossWeight() != 0) {
                            pdWeighingHistory.updateWeighingHistoryForClientResident(note.getClientID(), note.getID(),
                                    note.getCustomerID(), note.getWeighingCategoryID(), dhDate, newDate);
                        }
                    } else if (isResidentOrPrivatePerson == 2) {
                        pdDeliveryHistory.updateForClientDeliveryNotesClientPrivatePerson(note.getClientID(),
                                note.getID(), note.getCustomerID(), dhDate, newDate);
                        if (note.getWeighingCategoryID() > 0 && note.getGrossWeight() != 0) {
                            pdWeighingHistory.updateWeighingHistoryForClientPrivatePerson(note.getClientID(), note.getID(),
                                    note.getCustomerID(), note.getWeighingCategoryID(), dhDate, newDate);
                        }
                    }

                    DistributionPoint dp = pdClientDeliveryNote.getDistributionPoint(note.getID());
                    DeliveryHistory dh = null;
                    for (int j = 0; j < note.getNoteLines().size(); j++) {
                        ClientDeliveryNoteLine line = (ClientDeliveryNoteLine) note.getNoteLines().get(j);
                        pdProduct.loadInfo(line.getProduct());
                        // Looks for a history row at the new date for the same customer,
                        // department, distribution point, product, size, finishing method and
                        // business unit, with pack indication 3 for packs and 1 otherwise. A row
                        // that is found gets the line's quantities added; a missing one is
                        // created.
                        dh = (DeliveryHistory) pdDeliveryHistory.getUnique(note.getCustomerID(), dp.getDepartment().getID(),
                                dp.getID(), line.getProduct().getID(), line.getSizeDefinition().getID(),
                                line.getFinishingMethod().getID(), newDate, note.getProcessBussinesUnitID(), line.getProduct().getID(),
                                line.getProduct().isPack() ? (short) 3 : (short) 1);
                        if (dh == null) {
                            long parentID = pdProduct.getParentProductId(line.getProduct().getID());
                            dh = new DeliveryHistory();
                            dh.setCustomerLink(new CustomerLink(note.getCustomerID()));
                            dh.setDepartmentLink(new DepartmentLink(dp.getDepartment().getID()));
                            dh.setDistributionPointLink(new DistributionPointLink(dp.getID()));
                            dh.setProductLink(new ProductLink(line.getProduct().getID()));
                            dh.setParentPackProductID(line.getProduct().getID());//keeping the parent pack product id
                            dh.setParentProductID(parentID);
                            dh.setSizeDefinitionLink(new SizeDefinitionLink(line.getSizeDefinition().getID()));
                            dh.setFinishingMethod(new FinishingMethod(line.getFinishingMethod().getID()));
                            dh.setCurrency(new Currency(cust.getCurrency().getID()));
                            dh.setDeliveryDate(newDate);
                            dh.setDayNumber(ABSUtil.getABSDayOfWeek(dh.getDeliveryDate()));
                            dh.setWeek(ABSUtil.getWeekNumber(dh.getDeliveryDate()));
                            dh.setYear(ABSUtil.getYearNumberOfWeek(dh.getDeliveryDate()));
                            dh.setAmountOrdered(0);
                            if (clientInvoicedBasedOn == 0) {
                                dh.setAmountDelivered(line.getQtyScannedOut() + line.getQtyCountedOut());
                            } else {
                                dh.setAmountDelivered(line.getQtyScannedIn() + line.getQtyCountedIn());
                            }
                            if (line.getProduct().isPack()) {
                                dh.setPackIndication((short) 3);
                            } else {
                                dh.setPackIndication((short) 1);
                            }
                            dh.setProcessBusinessUnit(new BusinessUnit(note.getProcessBussinesUnitID()));
                            // The note's invoice business unit is used when its ID is above 0.
                            // Otherwise the product's invoice unit for the customer is used.
                            if (note.getInvoiceBussinesUnitID() > 0) {
                                dh.setInvoiceBusinessUnit(new BusinessUnit(note.getInvoiceBussinesUnitID()));
                            } else {
                                dh.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(note.getCustomerID(), line.getProduct().getID()));
                            }
                            pdDeliveryHistory.create(dh);
                        } else {
                            if (clientInvoicedBasedOn == 0) {
                                dh.setAmountDelivered(dh.getAmountDelivered() + line.getQtyScannedOut() + line.getQtyCountedOut());
                            } else {
                                dh.setAmountDelivered(dh.getAmountDelivered() + line.getQtyScannedIn() + line.getQtyCountedIn());
                            }
                            pdDeliveryHistory.store(dh);
                        }

                        if (note.getWeighingCategoryID() > 0 && note.getGrossWeight() != 0) {
                            WeighingHistory wh = (WeighingHistory) pdWeighingHistory.getUnique(note.getCustomerID(),
                                    dp.getDepartment().getID(), dp.getID(), note.getWeighingCategoryID(), newDate, note.getProcessBussinesUnitID());
                            if (wh == null) {
                                wh = new WeighingHistory();
                                wh.setCustomerLink(new CustomerLink(note.getCustomerID()));
                                wh.setDepartmentLink(new DepartmentLink(dp.getDepartment().getID()));
                                wh.setDistributionPointLink(new DistributionPointLink(dp.getID()));
                                wh.setWeighingCategoryLink(new WeighingCategoryLink(note.getWeighingCategoryID()));
                                wh.setWeighingDate(newDate);
                                wh.setDayNumber(ABSUtil.getABSDayOfWeek(wh.getWeighingDate()));
                                wh.setWeek(ABSUtil.getWeekNumber(wh.getWeighingDate()));
                                wh.setYear(ABSUtil.getYearNumberOfWeek(wh.getWeighingDate()));
                                // Soil weight is gross minus tare, so 12.5 and 2.5 give 10. An
                                // existing row gets that amount added to its soil weight.
                                wh.setSoilWeight(note.getGrossWeight() - note.getTareWeight());
                                wh.setCleanWeight(0);
                                wh.setProcessBusinessUnit(new BusinessUnit(note.getProcessBussinesUnitID()));
                                // The invoice unit falls back to the process unit when the note
                                // has none (an ID of 0 or below).
                                wh.setInvoiceBusinessUnit(new BusinessUnit((note.getInvoiceBussinesUnitID() <= 0)
                                        ? note.getProcessBussinesUnitID() : note.getInvoiceBussinesUnitID()));
                                pdWeighingHistory.create(wh);
                            } else {
                                wh.setSoilWeight(wh.getSoilWeight() + note.getGrossWeight() - note.getTareWeight());
                                pdWeighingHistory.store(wh);
                            }
                        }
                    }
                }

                // A null selection means every note of the batch is updated.
                if (pwbScanByRoute && ((selCDNIDs == null) || (selCDNIDs != null && selCDNIDs.contains(note.getID())))) {
                    clientDeliveryNoteProcessing.updateDeliveryDateAndRouteInfoOnCDN(note.getID(), newDate, cust.getID(),
                            note.getClientID(), note.getProcessBussinesUnitID(), note.getPackingNoteID(), rdnSet, false, true, null);
                }
            }
        }

        // With route-based scanning on, only the per-note updates above change the date.
        if (!pwbScanByRoute) {
            pdClientDeliveryNote.updateDelDateInBatch(batchID, newDate);
        }
    }

    /**
     * The earliest delivery date is returned as a long via ABSUtil.fromDateToLong.
     */
    @Override
    public long getMinDeliveryDateInBatch(long batchID) throws ServerArchipelException {
        return ABSUtil.fromDateToLong(pdClientDeliveryNote.getMinDeliveryDateInBatch(batchID));
    }

    @Override
    public boolean existsTouchScreenPageForApplication(int application_id) throws ServerArchipelException {
        return pdTouchScreenPage.existsTouchScreenPageForApplication(application_id);
    }

    @Override
    public int existsURIForCustomerScreenOutscan(long customer_id, int mode) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsURIForCustomerScreenOutscan(customer_id, mode);
    }

    @Override
    public boolean existsFreeChargeLabels(long clientID) throws ServerArchipelException {
        // Without the FAKT module, the answer is always false.
        boolean hasModuleFakt = AppServer.getInstance().hasModule("FAKT");
        if (!hasModuleFakt) {
            return false;
        }
        Client client = pdClient.getClientByID(clientID);
        // Billing details are loaded only when the client already has billing info. The answer is
        // true when the count of free labels is above 0.
        if (client != null && client.getBillingInfo() != null) {
            pdClient.loadDetails(client);
            return client.getBillingInfo().getLabelsFreeOfCharge() > 0;
        }

        return false;
    }

    @Override
    public long getClientSameShortCountCode(long customerID, long clientID, String shortCountCode) throws ServerArchipelException {
        return pdClient.getClientSameShortCountCode(customerID, clientID, shortCountCode);
    }

    @Override
    public ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault) throws ServerArchipelException {
        return pdClientInvoiceCategory.getAllClientInvoiceCategoryForWeb(customerID, onlyDefault);
    }

    @Override
    public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String code) throws ServerArchipelException {
        return pdClient.getClientForExactMatchingShortCode(customerID, code);
    }

    @Override
    public ArrayList getAllClientsForShortCode(long customerID, String code, boolean showParticipantsOnly) throws ServerArchipelException {
        return pdClient.getAllClientsForShortCode(customerID, code, showParticipantsOnly);
    }

    @Override
    public DTOSelectProductSizeFinMethod getPSFMForExactMatchingShortCode(long customerID, String shortCode) throws ServerArchipelException {
        return pdProductListPerCustomer.getPSFMForExactMatchingShortCode(customerID, shortCode);
    }

    @Override
    public ArrayList getAllPSFMForShortCode(long customerID, String shortCode) throws ServerArchipelException {
        return pdProductListPerCustomer.getAllPSFMForShortCode(customerID, shortCode);
    }

    @Override
    public ArrayList getCommandForMovingDevice(long workstationID) throws ServerArchipelException {
        return pdLTXSortingDeviceMessage.getCommandForMovingDevice(workstationID);
    }

    @Override
    public ArrayList getGarmentsPerClient(long clientID, boolean delayedProducts, long languageID) throws ServerArchipelException {
        return pdUniqueResidentialItem.getGarmentsPerClient(clientID, delayedProducts, languageID);
    }

    @Override
    public ArrayList<DTOClientDeliveryNoteForWeb> getClientDeliveryNotes(long clientID) throws ServerArchipelException {
        return pdClientDeliveryNote.getClientDeliveryNotes(clientID);
    }

    @Override
    public boolean clientHasInvoices(long clientID) throws ServerArchipelException {
        return pdUniqueResidentialItem.clientHasInvoices(clientID);
    }

    @Override
    public ArrayList getClientInvoices(long clientID) throws ServerArchipelException {
        return pdUniqueResidentialItem.getClientInvoices(clientID);
    }

    //LTX
    @Override
    public ArrayList getCustomersForNewSortSession(SelectionCriteria sc) throws ServerArchipelException {
        return pdCustomer.getCustomersForNewSortSession(sc);
    }

    /**
     * Opens a sort device session. An existing batch is put at status 3, or for batchID -1 a new
     * batch is created with origin 7 and status 3. It then picks the workstation's sorting
     * station, reads the sort type of the customer's LTX sorting method, creates the session, and
     * always returns true.
     */
    @Override
    @AbsTransactional(doCommit = true)
    public boolean createNewSessionForSortDeviceScan(long batchID, Customer customer, long workStationID) throws ServerArchipelException {
        Batch batch = new Batch(batchID);
        if (batchID != -1) {
            pdBatch.loadInfo(batch);
            batch.setStatus(3);
            pdBatch.storeInfo(batch);
        } else {
            batch = pwbService.makeBatch(customer.getID());
            batch.setOrigin(7);
            batch.setStatus(3);
            pdBatch.create(batch);
        }
        LTXSortSession sortSession = new LTXSortSession();
        long sortingStationID = -1;
        // The workstation filter is added through SelectionCriteria rather than in the SQL text.
        // With no matching station, the result defaults to -1.
        String sqlString = " SELECT MIN(T.LTXSORTINGSTATION_ID) FROM LTXSORTINGSTATION T, WORKSTATION W WHERE T.WORKSTATION_ID = W.WORKSTATION_ID  ";
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("W.WORKSTATION_ID", 1, Long.valueOf(workStationID), 9);
        sortingStationID = ABSUtil.toLong(pdBatch.selectOneColumnGeneric(sqlString, sc), -1);
        sortSession.setLtxSortingStation(new LTXSortingStation(sortingStationID));

        sqlString = " SELECT LSM.SORTTYPE FROM LTXSORTINGMETHOD LSM WHERE 1 = 1  ";
        sc = new SelectionCriteria();
        sc.addCondition("LSM.LTXSORTINGMETHOD_ID", 1,
                Long.valueOf(customer.getCustomerResidentialSettings().getLtxSortingMethod().getID()), 9);
        // The sort type defaults to 0 when no value is found, and only type 0 attaches clients to
        // locations.
        int sortType = ABSUtil.toInt(pdBatch.selectOneColumnGeneric(sqlString, sc), 0);
        sortSession.setSortType(sortType);

        sortSession.setBatch(batch);
        sortSession.setCustomer(new Customer(customer.getID()));

        pdLTXSortSession.create(sortSession);//we need an Id for the attach function
        if(sortType == 0){
            pwbService.attachClientsToLocations(customer, batchID, sortingStationID, sortSession.getID());
        }
        return true;
    }

    @Override
    public ArrayList getAllBatchesForSortDeviceScan(long customerID) throws ServerArchipelException {
        return pdBatch.getAllBatchesForSortDeviceScan(customerID);
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, String departments) throws ServerArchipelException {
        return pdClient.getAllClientsForWebReporting(customerId, departments);
    }

    @Override
    public ArrayList<Client> getAllClientsForWebReporting(long customerId, List<Long> departmentIds) throws ServerArchipelException {
        return pdClient.getAllClientsForWebReporting(customerId, departmentIds);
    }

    @Override
    public Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId) throws ServerArchipelException {
        return pdUniqueResidentialItem.getClientInfoForUniqueResidentialItem(uniqueResidentialItemId);
    }

    @Override
    public long existsUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, boolean seqOne, long customerID, UniqueIdConfiguration foundConfiguration) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsUniqueResidentialItemForIDcode(IDCODE, webUserPlantID, clientID, seqOne, customerID, foundConfiguration);
    }

    @Override
    public long existsSecondaryUniqueResidentialItemForIDcode(String IDCODE, long webUserPlantID, long clientID, long customerID) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcode(IDCODE, webUserPlantID, clientID, customerID);
    }


/**
 * Handles one item at the sort device. It finds or opens the client's location in the session and
 * makes sure the client has a delivery note there. It then outscans a stored item against that
 * note, or books an unsaved product item as one more counted-out unit on the matching note line.
 */
@AbsTransactional(doCommit = true)
public void processURIforSortDeviceScan(UniqueResidentialItem uri, long batchID, long clientID, long ltxSortSessionID, long ltxSortingStationID) throws ServerArchipelException{
	ScanProcedures scanProcedures=Main.getBean(ScanProcedures.class);
	scanProcedures.initialize(null);
	// The DECODE yields 1 for 'Y' and 0 otherwise. With no row, toLong gives -1, and the client
	// counts as not participating.
	String sqlString = 
		" SELECT DECODE (CR.LAUNDRYSERVICESPARTICIPANT, 'Y', 1, 0 ) FROM CLIENT CL, CLIENTRESIDENT CR WHERE CL.CLIENT_ID = CR.CLIENT_ID ";
	SelectionCriteria sc = new SelectionCriteria();
	sc.addCondition("CL.CLIENT_ID", 1, Long.valueOf(clientID), 9);
	boolean isLaundryServicesParticipant = ABSUtil.toLong(pdClient.selectOneColumnGeneric(sqlString, sc),-1) == 1;
	PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
	LTXSortSessionLocation ltxSortSessionLocation = null;
	Client client = null;
	DTOSortingLocations dto = null;
	ArrayList sortSessionLocationList = pdLTXSortSessionLocation.getCollectionForProcessSortDeviceScan(ltxSortSessionID, clientID, isLaundryServicesParticipant);
	// For an existing location of the client, its item count goes up by one, written straight to
	// the ITEMSINLOCATION column.
	if (sortSessionLocationList!=null && sortSessionLocationList.size() > 0){
		ltxSortSessionLocation = (LTXSortSessionLocation)sortSessionLocationList.get(0);
		int itemsInLocation=ltxSortSessionLocation.getItemsInLocation();
		pdLTXSortSessionLocation.updateColumn("LTXSORTSESSIONLOCATION", "ITEMSINLOCATION", ltxSortSessionLocation.getID(), Integer.valueOf(itemsInLocation+1));
		client = pdClient.getClientByID(clientID);
		pdClient.loadDetails(client);
	}else{//first for client
		// The first station location offered takes the client, starting with one item.
		ArrayList dtoVSortingLocationList = pdLTXSortingStationLocation.getSortingstationLocationForSortDeviceScan(ltxSortingStationID);
		if (dtoVSortingLocationList!=null && dtoVSortingLocationList.size()>0){
			dto = (DTOSortingLocations)dtoVSortingLocationList.get(0);
			ArrayList clientList = new ArrayList();
			clientList = pdClient.getClientsInBatchForSortDeviceScan(-1, -1, clientID);
			if (clientList!=null && clientList.size()>0){
				client = (Client)clientList.get(0);
				ltxSortSessionLocation = pwbService.makeLTXSortSessionLocation(ltxSortSessionID, dto, client.getLegacyCode());
				if (!isLaundryServicesParticipant){
					// Non-participants get a sort string of 80 'Z' characters in place of the one
					// built from the legacy code.
					ltxSortSessionLocation.setSortString(ABSUtil.LeftPad("",80, 'Z'));
				}
				ltxSortSessionLocation.setItemsInLocation(1);
				pdLTXSortSessionLocation.create(ltxSortSessionLocation);
			} 
		}
	}
	LTXSortSessionLocContents ltxSortSessionLocContents = pwbService.makeLTXSortSessionLocContents(client, ltxSortSessionLocation.getID(), client.getCustomer().getName());
	long ltxSortSessionLocContentsID=-1;
	try {
		// A missing contents row is expected here and only logged. The ID then stays -1, and the
		// row is created below.
		ltxSortSessionLocContentsID=HelperService.getIDByCode("LTXSORTSESSIONLOCCONTENTS", "LTXSORTSESSIONLOCCONTENTS_ID", "LTXSORTSESSIONLOCATION_ID", Long.valueOf(ltxSortSessionLocation.getID()), 
				"CLIENT_ID", Long.valueOf(client.getID()));
	} catch (ServerArchipelException sae) {
		ExceptionHandlerServer.handleWithLogOnly	(sae, "LTXSORTSESSIONLOCCONTENTS not found for LTXSORTSESSIONLOCATION_ID="+ltxSortSessionLocation.getID()+" AND CLIENT_ID="+client.getID()+". will create it"); 
	}
	if (ltxSortSessionLocContentsID!=-1){
		ltxSortSessionLocContents.setID(ltxSortSessionLocContentsID);
		pdLTXSortSessionLocContents.loadInfo(ltxSortSessionLocContents);
	}
	ClientDeliveryNote	cdn=null;
	// A note is created only when the contents row is new or has no note yet, so later items for
	// the same location reuse the first note.
	if (client!=null && (ltxSortSessionLocContentsID==-1 || (ltxSortSessionLocContentsID!=-1 && ltxSortSessionLocContents.getClientDeliveryNote()==null)) ){
		Customer customer = client.getCustomer();
		pdCustomer.loadInfo(customer);
		customer.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 5));
		customer.setCustomerResidentialSettings(new CustomerResidentialSettings(customer.getID()));
		pdCustomerResidentialSettings.loadInfo(customer.getCustomerResidentialSettings());

		Batch batch = new Batch(batchID);
		pdBatch.loadInfo(batch);
		
		cdn = pwbProcedures.createClientDeliveryNote(batch, client, null, null, null, null, 0.0, 0.0, 0, null, null, null, 4
				,true, false, false, getSession().getCurrentBusinessUnit(), false);
		LTXSortingStationLocation ltxSortingStationLocation=(dto!=null?new LTXSortingStationLocation(dto.getSortingStationLocationID()):null);
		if (ltxSortingStationLocation!=null){
			pdLTXSortingStationLocation.loadInfo(ltxSortingStationLocation);//loading row/position code
		}
		// The box number is row*10 + position from the station location when one was picked here,
		// so row 3, position 7 gives 37. Otherwise it comes from the session location's row and
		// position codes, each read as 1 if not numeric.
		cdn.setBoxNumber(ABSUtil.toInt((ltxSortingStationLocation	!=null ? ltxSortingStationLocation.getRow()*10+ltxSortingStationLocation.getPosition() 
																	: (ABSUtil.toInt(ltxSortSessionLocation.getRowCode(),1) * 10 + ABSUtil.toInt(ltxSortSessionLocation.getPositionCode(),1))),0));
		cdn.setRoomNumber(ltxSortSessionLocContents.getRoom());
		pdClientDeliveryNote.create(cdn);
		ltxSortSessionLocContents.setClientDeliveryNote(cdn);
		ltxSortSessionLocContents.setCustomerName(customer.getName());
		if (ltxSortSessionLocContentsID==-1){
			pdLTXSortSessionLocContents.create(ltxSortSessionLocContents);
		}else{
			pdLTXSortSessionLocContents.store(ltxSortSessionLocContents);
		}
	}
	if (uri!=null){
		// A stored item (ID above -1) is outscanned onto the location's note, while an unsaved
		// product item adds a counted-out unit instead.
		if (uri.getID()>-1){
			pwbProcedures = Main.getBean(PWBProcedures.class);
			pwbProcedures.processURIForOUTSCAN(uri.getID(),
					batchID,
					true,
					null,
					false,
					false,
					scanProcedures.getShowFlagsPerDialog(20), ltxSortSessionLocContents.getClientDeliveryNote().getID(), false);
		}else if (uri instanceof UniqueResidentialItemProduct){
			ClientDeliveryNoteLine		cdnl=null;
			UniqueResidentialItemProduct		urip=(UniqueResidentialItemProduct)uri;
			// The note used is the one created above, or the contents row's note when none was
			// created in this call.
			long cdnlID=pdClientDeliveryNoteLine.getUniqueClientDeliveryNoteLine(cdn==null?ltxSortSessionLocContents.getClientDeliveryNote().getID():cdn.getID(), urip.getProduct().getID(), urip.getSizeDefinition().getID()
					, urip.getFinishingMethod().getID());
			// An existing line for this product, size and finishing method gets qtyCountedOut + 1.
			// Otherwise a new line with origin 4 starts at 1.
			if (cdnlID>0){
				cdnl=new ClientDeliveryNoteLine(cdnlID);
				pdClientDeliveryNoteLine.loadInfo(cdnl);
				cdnl.setQtyCountedOut(cdnl.getQtyCountedOut()+1);
				pdClientDeliveryNoteLine.store(cdnl);
			}else{
				cdnl = new ClientDeliveryNoteLine();
				cdnl.setClientDeliveryNote(cdn==null?ltxSortSessionLocContents.getClientDeliveryNote():cdn);
				cdnl.setOrigin(4);
				cdnl.setProduct(urip.getProduct());
				cdnl.setSizeDefinition(urip.getSizeDefinition());
				cdnl.setFinishingMethod(urip.getFinishingMethod());
				cdnl.setQtyCountedOut(1);
				cdnl.setInvoiceBusinessUnit(pdProduct.getInvoiceBusinessUnit(client.getCustomer().getID(), urip.getProduct().getID()));
				pdClientDeliveryNoteLine.create(cdnl);
			}
		}
	}
}

/**
 * Renumbers the sequence numbers of the delivery notes in sort order:
 * first shifts them out of the way, then numbers them 1..n.
 */
@AbsTransactional(doCommit = true)
public void sortClientDelNotesSortDevice(long batchID, long customerID, long routeID, int presortNumber, int sortOrder) throws ServerArchipelException{
		
	// Example: notes sorted A then B with sequence numbers 2 and 1 first become 10002 and 10001;
	// then A gets 1 and B gets 2. No note is ever given a number another note still holds, as long
	// as existing numbers stay below 10000.
	ArrayList notes = pdClientDeliveryNote.getCollectionForSort(batchID, customerID, routeID, presortNumber, sortOrder);
	if (notes!=null){
		Iterator it = notes.iterator();

		while (it.hasNext()) {
			ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
				pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", Long.valueOf(cdn.getID()), "SEQUENCENUMBER", Integer.valueOf(cdn.getSequenceNumber()+10000), 2);
		}
	}
	int sequencenumber=0;
	if (notes!=null){
		Iterator it = notes.iterator();

		while (it.hasNext()) {
			ClientDeliveryNote cdn = (ClientDeliveryNote)it.next();
				sequencenumber++;
				pdClientDeliveryNote.updateColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", Long.valueOf(cdn.getID()), "SEQUENCENUMBER", Integer.valueOf(sequencenumber), 2);
		}
	}
}

/**
 * just a facade
 */
@AbsTransactional(doCommit = true)
public void cancelSortDeviceScan(long uriID) throws ServerArchipelException{
	// Fetches PWBProcedures and forwards the item ID, committing on normal return.
	PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
	pwbProcedures.cancelSortDeviceScan(uriID);
}

public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long ltxSortingStationID, long customerID, long workStationID) throws ServerArchipelException{
	return pdClient.getQuantitiesForSortDeviceScan(ltxSortingStationID, customerID, workStationID);
}

@AbsTransactional(doCommit = true)
public void releaseUnusedForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException {
	pdLTXSortSessionLocation.releaseUnusedForSortDeviceScan(ltxSortSessionID);
}

public ArrayList<UniqueResidentialItemFlag> loadResidentialFlagsForWeb(long parentID, long webUserLangID) throws ServerArchipelException{
	return pdUniqueResidentialItemFlag.loadResidentialFlagsForWeb(parentID, webUserLangID);
}

public ArrayList getAllSortingStationLocationsForDeviceScanInfo(long sortSessionID) throws ServerArchipelException{
	return pdLTXSortingStationLocation.getAllSortingStationLocationsForDeviceScanInfo(sortSessionID);
}

public ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long residentialItemID) throws ServerArchipelException{
	return pdResidentialItemScan.getScansForUniqueItem(residentialItemID);
}

/**
 * Closes the batch unless its status is already 4, then updates the batch's notes for the sort
 * session and returns what that update returns. A missing batch row reads as status -1, so the
 * batch is closed.
 */
@AbsTransactional(doCommit = true)
public ArrayList offLoadSessionForSortDeviceScan(long batchID, long ltxSortSessionID) throws ServerArchipelException {
	long batchStatus=-1;
	String sqlString=" SELECT B.STATUS FROM BATCH B WHERE 0 = 0 ";
	SelectionCriteria sc = new SelectionCriteria();
	sc.addCondition("B.BATCH_ID", 1, Long.valueOf(batchID), 9);
	batchStatus = ABSUtil.toLong(pdBatch.selectOneColumnGeneric(sqlString, sc),-1);
	boolean isBatchAlreadyClosed = batchStatus==4;
	//only close the batch if it is not closed yet
	if (! isBatchAlreadyClosed){
		ArrayList batchList= new ArrayList();
		batchList.add(new Batch(batchID));
		// Closes with a new CallbackObject, employee -1, no extra handling, -999 as the long date
		// and no RDN generation.
		closeBatch(new CallbackObject(), batchList, -1, false, -999, false);
	}
	return pdClientDeliveryNote.updateCDNForSortDeviceScan(batchID, ltxSortSessionID);
}

public ArrayList<LTXSortSessionLocContents> offLoadGetLocationsForSortDeviceScan(long ltxSortSessionID) throws ServerArchipelException {
	return pdLTXSortSessionLocContents.offLoadGetLocationsForSortDeviceScan(ltxSortSessionID);
}

/**
 * Each list element is read as an LTXSortSessionLocContents, and its session location is removed.
 * The method always returns null.
 */
@AbsTransactional(doCommit = true)
public LTXSortSessionLocContents offLoadDeleteLocationForSortDeviceScan(ArrayList ltxSortSessionLocationIDList) throws ServerArchipelException{
	if (ltxSortSessionLocationIDList!=null && !ltxSortSessionLocationIDList.isEmpty()){
		for (LTXSortSessionLocContents	ltxSortSessionLocContents : (ArrayList<LTXSortSessionLocContents>)ltxSortSessionLocationIDList){
			pdLTXSortSessionLocation.remove(ltxSortSessionLocContents.getLtxSortSessionLocation().getID());
		}
	}
	return null;
}

public ArrayList getCommandsForDevice(long workstationID, int messagetype, ArrayList actionList) throws ServerArchipelException {
	return pdLTXSortingDeviceMessage.getCommandsForDevice(workstationID, messagetype, actionList);
}

/**
 * 
 * @param correctionNoteId
 * @param correctedNoteId
 * @return
 * @throws ServerArchipelException
 * 
 * 0=OK
 * -1=Invoiced
 * -2=Already corrected
 */
public int verifyCorrectedNote(long correctionNoteId, long correctedNoteId) throws ServerArchipelException {
	// The invoiced check comes first, so a note that is both invoiced and already corrected gives
	// -1.
	boolean isInvoiced = pdClientDeliveryNote.isNoteInvoiced(correctedNoteId);
	if(isInvoiced) {
		return -1;
	}
	boolean isAlreadyCorrected = pdClientDeliveryNote.isNoteAlreadyCorrected(correctedNoteId, correctionNoteId);
	if(isAlreadyCorrected) {
		return -2;
	}
	return 0;
}

	public DTOUniqueResidentialItemWeb	existsUniqueResidentialItemForIDcode	(String IDCODE, long customerID, boolean seqOne, long webUserPlantID	) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsUniqueResidentialItemForIDcode(IDCODE, customerID, seqOne, webUserPlantID);	
	}

    public DTOUniqueResidentialItemWeb	existsSecondaryUniqueResidentialItemForIDcode	(String IDCODE, long customerID, long webUserPlantID) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcode(IDCODE, customerID, webUserPlantID);
	}

	public DTOUniqueResidentialItemWeb	existsUniqueResidentialItemForIDcodeAndPlant	(String IDCODE, long webUserPlantID, boolean seqOne) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsUniqueResidentialItemForIDcodeAndPlant(IDCODE, webUserPlantID, seqOne);
	}

	public DTOUniqueResidentialItemWeb	existsSecondaryUniqueResidentialItemForIDcodeAndPlant	(String IDCODE, long webUserPlantID) throws ServerArchipelException{
		return pdUniqueResidentialItem.existsSecondaryUniqueResidentialItemForIDcodeAndPlant(IDCODE, webUserPlantID);
	}

    public long	existsRaggedItemForIDcode	(String IDCODE, long webUserPlantID, boolean primaryID) throws ServerArchipelException{
    	return  pdRaggedResidentialItem.existsRaggedItemForIDcode(IDCODE, webUserPlantID, primaryID);
    }

	public DTOUniqueResidentialItemWeb loadUniqueResidentialItemForWeb(long itemID, long languageID) throws ServerArchipelException {
		return pdUniqueResidentialItem.loadUniqueResidentialItemForWeb(itemID, languageID);
	}

	/**
	 * Returns the same object it passed to create.
	 */
	@AbsTransactional(doCommit = true)
	public ClientResident addClientResidentForWeb(ClientResident c) throws ServerArchipelException {
		pdClient.create(c);
		return c;
	}

	@AbsTransactional(doCommit = true)
	public ClientResident updateClientResidentForWeb(ClientResident c) throws ServerArchipelException {
		pdClient.store(c);
		// After storing, the department room is replaced by a freshly loaded one, so the returned
		// resident carries its details.
		c.setDepartmentRoom(pdDepartmentRoom.getDepartmentRoomDetails(c.getDepartmentRoom().getID()));
		return c;
	}

	@AbsTransactional(doCommit = true)
	public ClientResident updateClientResidentInfoForWeb(ClientResident c) throws ServerArchipelException {
		pdClient.storeInfo(c);
		return c;
	}

	public boolean isBatchClosed(long batchId) throws ServerArchipelException {
		return pdBatch.isBatchClosed(batchId);
	}

	/**
	 * Fills the row and position codes for the sort session into the passed info and returns that
	 * same object.
	 */
	public URIScanInfo getURIforOUTSCANSORTDEVICEProcessCount(URIScanInfo usi, long ltxsortsessionID) throws ServerArchipelException{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		pdLTXSortingStation.loadRowCodeAndPositionCode(usi, ltxsortsessionID);
		return usi;
	}

	/**
	 * fromDate arrives as a long and is converted before the lookup.
	 */
	public ArrayList getPrintQueueResidentialItemsPerClient(long clientID, long fromDate) throws ServerArchipelException {
		return pdPrintQueueResidentialItem.getPrintQueueResidentialItemsPerClient(clientID, ABSUtil.fromLongToDate(fromDate));
	}

	@AbsTransactional(doCommit = true)
	public void updateAllPrintQueueResidentialItem(ArrayList clientIDs, boolean charge) throws ServerArchipelException {
		pdPrintQueueResidentialItem.updateAllPrintQueueResidentialItem(clientIDs, charge);
	}

	public boolean existsCustomersInBatchForDeliveryNotePrinting(	long batchID,//source
																	int[] printCDN//testing against
																	)throws ServerArchipelException{
		return pdBatch.existsCustomersInBatchForDeliveryNotePrinting(batchID, printCDN);
	}

	public ArrayList getCollectionForSwitchBoard(SelectionCriteria sc) throws ServerArchipelException{
		return pdClient.getCollectionForSwitchBoard(sc);
	}

	@AbsTransactional(doCommit = true)
	public void copyProductsFromInventoryCategory(CallbackObject pl, long fromInventoryCategoryID, long toInventoryCategoryID, long toCustomerID, boolean eraseProducts, int useForInvoicing) throws ServerArchipelException{
		pdInventoryCategoryProduct.copyProductsFromInventoryCategory(pl, fromInventoryCategoryID, toInventoryCategoryID, toCustomerID, eraseProducts, useForInvoicing);
	}


	public boolean existsInventoryCategoryForProduct(long productID)
			throws ServerArchipelException
	{
		return pdInventoryCategoryProduct.existsInventoryCategoryForProduct(productID);
	}

	public Boolean[] getAllUsedForOptionSelected(long inventoryCategoryID, long customerID)
	throws ServerArchipelException
	{
		return pdInventoryCategory.getAllUsedForOptionSelected(inventoryCategoryID, customerID);
	}

	public ArrayList<ClientRentAdjustmentView> loadAllForClientScreen(long clientID) throws ServerArchipelException
	{
		return pdClientRentAdjustment.loadAllForClientScreen(clientID);
	}

	public ArrayList getAllClientResidentsActiveOnDelivDate(SelectionCriteria sc, boolean onlyActive, long deliveryDate) throws ServerArchipelException
	{
		return pdClient.getCollectionResidents(sc, onlyActive, ABSUtil.fromLongToDate(deliveryDate));
	}

	public ArrayList getAllClientPrivatePersonsActiveOnDelivDate(SelectionCriteria sc, boolean onlyActive, long deliveryDate) throws ServerArchipelException
	{
		return pdClient.getCollectionPrivatePersons(sc, onlyActive, ABSUtil.fromLongToDate(deliveryDate));
	}

	@AbsTransactional(doCommit=true)
	public void closeCorrectionClientDeliveryNote(ClientDeliveryNote cdn) throws ServerArchipelException
	{
		// Closes a single correction note in its own batch at its delivery date. It passes true as
		// the last argument, where closeClientDeliveryNotesAndBatch passes false.
		Main.getBean(ClientDeliveryNoteProcessing.class).closeClientDeliveryNote(cdn, null, cdn.getBatch(), cdn.getDeliveryDate(), null, false, false, true);
	}

	/**
	 * Closes each listed note, then closes its batch at once when canCloseBatch reports it
	 * closable for all presort numbers (-1). The batch close generates residential delivery notes
	 * and uses the employee's ID, or -1 when no employee is given.
	 */
	@AbsTransactional(doCommit=true)
	public void closeClientDeliveryNotesAndBatch(
			ArrayList<Long> cdnIDs, Employee employee)
	throws ServerArchipelException
	{
		ClientDeliveryNoteProcessing cdnProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
		Long cdnID;
		ClientDeliveryNote cdn;
		ArrayList<Batch> list;
		Iterator<Long> iterator = cdnIDs.iterator();
		
		while(iterator.hasNext()){
			cdnID = iterator.next();
			cdn = genericLoad(cdnID.longValue(),ClientDeliveryNote.class);
			cdnProcessing.closeClientDeliveryNote(cdn, employee, cdn.getBatch(), null, null, false, false, false);
			
			if(canCloseBatch(cdn.getBatch().getID(), -1)){
				list = new ArrayList<Batch>();
				list.add(cdn.getBatch());
				cdnProcessing.closeBatch(new CallbackObject(), list, employee != null ? employee.getID() : -1L, false, null, true);
			}
		}
		
	}

	@AbsTransactional(doCommit=true)
	public void cancelClientDeliveryNote(long cdnID)
	throws ServerArchipelException
	{
		pdClientDeliveryNote.cancelClientDeliveryNote(cdnID);
	}

	@AbsTransactional(doCommit=true)
	public void addClientDeliveryNoteSpecChargesList(ArrayList clientDeliveryNoteSpecChargesList, ClientDeliveryNote cdn) 
			throws ServerArchipelException
	{
		// Nothing is written for a null or empty list or a missing note. Otherwise every charge is
		// pointed at the note and created.
		if(clientDeliveryNoteSpecChargesList != null && clientDeliveryNoteSpecChargesList.size() > 0 && cdn != null){
			
			Iterator it = clientDeliveryNoteSpecChargesList.iterator();
			while(it.hasNext()){
				
				ClientDeliveryNoteSpecCharge cdnsp = (ClientDeliveryNoteSpecCharge)it.next();
				cdnsp.setClientDeliveryNote(cdn);
				pdClientDeliveryNoteSpecCharge.create(cdnsp);				
				
			}
			
			
		}
		
	}

	public ArrayList<ClientRentAdjustment> loadAllForClientRentAdjustmentsScreen(long clientID, long productID, long sizeID, long finMethID) throws ServerArchipelException{
		return pdClientRentAdjustment.loadAllForClientRentAdjustmentsScreen(clientID, productID, sizeID, finMethID);
	}

	public boolean existsClientRentAdjustment(long customerID, long productID, long sizeID, long finMethodID) throws ServerArchipelException{
		return pdClientRentAdjustment.existsClientRentAdjustment(customerID, productID, sizeID, finMethodID);
	}

	/**
	 * The active date arrives as a long and is converted before the rent lookup, as in the rent
	 * lookups that follow.
	 */
	public ArrayList<ClientRentAdjustmentView> loadResidentialRentForNewClient(long customerID, long dateActive) throws ServerArchipelException{
		return pdResidentialRent.loadResidentialRentForNewClient(customerID, ABSUtil.fromLongToDate(dateActive));
	}

	public ArrayList loadResidentialRentProducts(long customerID, long dateActive) throws ServerArchipelException
	{
		return pdResidentialRent.loadResidentialRentProducts(customerID,  ABSUtil.fromLongToDate(dateActive));
	}

	public ClientRentAdjustmentView loadClientRentAdjustmentView(long id) throws ServerArchipelException
	{
		return pdClientRentAdjustment.loadClientRentAdjustmentView(id);
	}

	public ArrayList loadResidentialRentSizeDefinitionsForProduct(long customerID, long dateActive, long productID)throws ServerArchipelException
	{
		return pdResidentialRent.loadResidentialRentSizeDefinitionsForProduct(customerID,  ABSUtil.fromLongToDate(dateActive), productID);
	}

	public ArrayList loadResidentialRentFinMethodsForProductAndSize(long customerID, long dateActive, long productID, long sizeID) throws ServerArchipelException
	{
		return pdResidentialRent.loadResidentialRentFinMethodsForProductAndSize(customerID,  ABSUtil.fromLongToDate(dateActive), productID, sizeID);
	}

	public boolean verifyNegativeRent(long clientID, long productID, long sizeID, long finMethodID, long dateActive, long clientRentAdjID, int qty) throws ServerArchipelException
	{
		return pdClientRentAdjustment.verifyNegativeRent(clientID, productID, sizeID, finMethodID, ABSUtil.fromLongToDate(dateActive), clientRentAdjID, qty);
	}

	public ClientRentAdjustment loadClientRentAdjustment(long id) throws ServerArchipelException
	{
		return pdClientRentAdjustment.loadClientRentAdjustment(id);
	}

	public double findPriceForClientRentAdjustment(long productID, long sizeID, long finishMethID, long customerID) throws ServerArchipelException
	{
		return pdClientRentAdjustment.findPriceForClientRentAdjustment(productID, sizeID, finishMethID, customerID);
	}

	public long getCustomerForEndUserPriceListDefined(long invoiceNumber) throws ServerArchipelException{
		return pdCustomerResidentialSettings.getCustomerForEndUserPriceListDefined(invoiceNumber);
	}

	public ArrayList<NoBudgetClient> getAllNoBudgetClient(long clientID, long parentID, long departmentID) throws ServerArchipelException
	{
		return pdNoBudgetClient.getAllNoBudgetClient(clientID, parentID, departmentID);
	}

	/**
	 * Converts the pick-up date found by the data-access object back to a long.
	 */
	public long determinePickUpDateForBPU(long cdnbatchID, long cdncustomerlinkID) throws ServerArchipelException
	{
		return ABSUtil.fromDateToLong(pdBatchPickUp.determinePickUpDateForBPU(cdnbatchID, cdncustomerlinkID));
	}

	public ArrayList loadCustomerDeliveryDays(long customerID, int typeOfMerchandise) throws ServerArchipelException
	{
		return pdCustomer.loadDeliveryDays(customerID, typeOfMerchandise);
	}

	public ArrayList determineDayDescriptionsForBPU(long bpulanguageID) throws ServerArchipelException
	{
		return pdBatchPickUp.determineDayDescriptionsForBPU(bpulanguageID);
	}

	@AbsTransactional(doCommit = true)
	public void createBPU(BatchPickUp batchPickUp) throws ServerArchipelException
	{
		pdBatchPickUp.create(batchPickUp);
	}

	@AbsTransactional(doCommit = true)
	public void storeBPU(BatchPickUp batchPickUp) throws ServerArchipelException
	{
		pdBatchPickUp.store(batchPickUp);
	}

	/**
	 * Default overload: flags the item already has are dropped from what is stored.
	 */
	@AbsTransactional(doCommit = true)
	public void storeFlagsOfAllUniqueResidentialItem(
			ArrayList uniqueResidentialItems, ArrayList flags) throws ServerArchipelException 
	{
		storeFlagsOfAllUniqueResidentialItem(uniqueResidentialItems, flags, true);
	}

	/**
	 * Stores the given flags for every item. For each item, a copy of the list is compared by ID
	 * with the item's own flags: with removeExisting a match is removed from the copy, otherwise
	 * it is marked for update ('U'). Example: item flags 5 and 7, given 5 and 9: removeExisting
	 * stores only 9, otherwise 5 as an update plus 9.
	 */
	@AbsTransactional(doCommit = true)
	public void storeFlagsOfAllUniqueResidentialItem(
			ArrayList uniqueResidentialItems, ArrayList flags, boolean removeExisting) throws ServerArchipelException 
	{
		Iterator it = uniqueResidentialItems.iterator();
		while(it.hasNext())
		{
			UniqueResidentialItem ui = (UniqueResidentialItem) it.next();
			ArrayList uifList = ui.getAllUniqueResidentialItemFlags();
			// The copy is shallow, so setDbFlag('U') marks the caller's flag objects, and the mark
			// stays on them for the items that follow.
			ArrayList flagCopy = new ArrayList(flags.size());
			flagCopy.addAll(flags);
			Iterator itUIFlags = uifList.iterator();
			while(itUIFlags.hasNext())
			{
				UniqueResidentialItemFlag uif = (UniqueResidentialItemFlag) itUIFlags.next();
				Iterator itFlags = flagCopy.iterator(); 
				while(itFlags.hasNext())
				{
					UniqueResidentialItemFlag uif1 = (UniqueResidentialItemFlag) itFlags.next(); 
					if(uif.getID() == uif1.getID())
					{
						if(removeExisting)
						{
							itFlags.remove();
						}
						else
						{
							uif1.setDbFlag('U');
						}
					}
				}
			}
			
			// An empty copy leaves nothing to write for this item.
			if(flagCopy != null && flagCopy.size() >=1)
			{
				pdUniqueResidentialItemFlag.storeAll(ui.getID(), flagCopy);
			}
		}
	}

	public ArrayList getAllBatchesMinInfo(SelectionCriteria sc) throws ServerArchipelException
	{
		return pdBatch.getAllBatchesMinInfo(sc);
	}

	public ClientDeliveryNote getClientDelNoteForEmptyBox(long clientID, long batchID) throws ServerArchipelException
	{
		return pdClientDeliveryNote.getClientDelNoteForEmptyBox(clientID, batchID);
	}

	@AbsTransactional(doCommit = true)
	public void updateEmptiedClientDeliveryNote(long id) throws ServerArchipelException
	{
		// Adds 1 to the EMPTIED column instead of setting it, so each call counts one more.
		pdClientDeliveryNote.updateByAddingToColumn("CLIENTDELIVERYNOTE", "CLIENTDELIVERYNOTE_ID", id, "EMPTIED", 1);
	}

	public boolean existsCustomersInBatchForCustomerStickersPrinting(long batchID) throws ServerArchipelException
	{
		return pdBatch.existsCustomersInBatchForCustomerStickersPrinting(batchID);
	}

	/**
	 * Updates the notes of the batch and generates residential delivery notes, reporting one
	 * progress unit when a listener is given. A cancellation ends quietly and other exceptions go
	 * to ExceptionHandlerServer.handle. rdns stays null if generation did not return, and the
	 * listener is always ended.
	 */
	@AbsTransactional(doCommit = true)
    public ArrayList generateResidentialDeliveryNotesForBatch(CallbackObject progress, Batch batch, int presortNumber) throws ServerArchipelException{
    
    	ProxyCallbackProgressListener proxyPL = null;
    	
    	if(progress!=null)
			proxyPL = new ProxyCallbackProgressListener(progress);
    	
    	ArrayList rdns = null;
    	
    	try{
    		
    		if(proxyPL!=null)
    			proxyPL.startProcess();
    		
    		if(proxyPL!=null)
    			proxyPL.setNoOfUnitsBar(1);
    		
    		ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
			clientDeliveryNoteProcessing.updateClientDeliveryNotesForBatch(batch, presortNumber, null);
			rdns = clientDeliveryNoteProcessing.generateResidentialDeliveryNotesForBatch(proxyPL, batch, presortNumber);
			
			if(proxyPL!=null)
  				proxyPL.incrementBar();
    		

    	}
    	catch(ProcessCancelledException e){ // do nothing
    	}
    	catch (Exception e){
			ExceptionHandlerServer.handle(e); 	}
		finally {	
			if(proxyPL!=null)
				proxyPL.endProcess(getSession());		
		}	
	
	return rdns;	
			
	}

	/**
	 * Overload with a specific delivery date and the close and print choices, passed to both
	 * processing calls. It sets no progress bar size.
	 */
	@AbsTransactional(doCommit = true)
    public ArrayList generateResidentialDeliveryNotesForBatch(CallbackObject progress, Batch batch,
			int presortNumber, long lSpecificDelDate, boolean closeBatchNow, boolean printCDN, boolean printRDN) throws ServerArchipelException
	{
    	Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
	    
    	ProxyCallbackProgressListener proxyPL = null;
    	
    	if(progress!=null)
			proxyPL = new ProxyCallbackProgressListener(progress);
    	
    	ArrayList rdns = null;
    	
	    try{
	    	
			if(proxyPL!=null)
				proxyPL.startProcess();

			
			ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
			clientDeliveryNoteProcessing.updateClientDeliveryNotesForBatch(batch, presortNumber, specificDelDate);
			
			rdns = clientDeliveryNoteProcessing.generateResidentialDeliveryNotesForBatch(proxyPL, batch, closeBatchNow, printCDN, printRDN, presortNumber, specificDelDate);
			
				
	    }
	    catch(ProcessCancelledException e){ // do nothing
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e); 	}
		finally {	
			if(proxyPL!=null)
				proxyPL.endProcess(getSession());		
		}	
	
		return rdns;	
	}

	/**
	 * Same exception handling as the generation methods, but without a progress listener.
	 */
	@AbsTransactional(doCommit = true)
	public void updateClientDeliveryNotesForBatch(Batch batch,
			int presortNumber, long lSpecificDelDate) throws ServerArchipelException
	{
		Date specificDelDate = ABSUtil.fromLongToDate(lSpecificDelDate);
		try{
			ClientDeliveryNoteProcessing clientDeliveryNoteProcessing = Main.getBean(ClientDeliveryNoteProcessing.class);
			clientDeliveryNoteProcessing.updateClientDeliveryNotesForBatch(batch, presortNumber, specificDelDate);
		}
		catch(ProcessCancelledException e){ // do nothing
		}
		catch (Exception e){
			ExceptionHandlerServer.handle(e); 	}
		
	}

	public PresortBatch getPresortBatch(long batchID, int presortNumber)
			throws ServerArchipelException {
		
		long id = pdPresortBatch.getUniquePresortBatch(batchID, presortNumber);
		// Returns null when no presort batch exists yet.
		if(id<=0) return null; // no presort batch exists yet
		
		PresortBatch pb = new PresortBatch(id);
		pdPresortBatch.loadInfo(pb);
		
		return pb;
	}

	public boolean isPresortBatchClosed(long batchID, int presortNumber)
			throws ServerArchipelException 
	{
		return pdPresortBatch.isPresortBatchClosed(batchID, presortNumber);
	}

	public boolean isPresortDefinedForCustomer(long customerId,int presortNumber) 
			throws ServerArchipelException 
	{
		return pdPresortBatch.isPresortDefinedForCustomer(customerId, presortNumber);
	}

	public boolean existPresortBatchesNotClosed(long batchID, int presortNumber)
			throws ServerArchipelException {
		return pdPresortBatch.existPresortBatchesNotClosed(batchID, presortNumber);
	}

	/**
	 * Uses the single-argument inscan lookup, so no scan flag settings are read. The inscan batch
	 * ID is filled only when asked for and found.
	 */
	public URIScanInfo getURIForScanID(String idCode, boolean loadInscanBatch) 
	throws ServerArchipelException
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		URIScanInfo uisi = pwbProcedures.getURIforINSCAN(idCode);
		
		if(loadInscanBatch)
		{
			Batch inscanBatch = pdClientDeliveryNoteLineScan.getInscanBatch(uisi.getId());
			if(inscanBatch != null)
				uisi.setInscanBatchID(inscanBatch.getID());
		}
			
		return uisi;
	}

	public ArrayList getBatchesForScanID(URIScanInfo uisi, int year, int week, int absDayOfWeek, 	ArrayList possibleStatuses, boolean forSoilScanID) 
	throws ServerArchipelException 
	{
		// Searches in the session's current business unit for the item's customer.
		return pdBatch.getAllBatchesForTS(getSession().getCurrentBusinessUnit().getID(), year, week, absDayOfWeek, possibleStatuses, null, uisi.getCustomerID(), forSoilScanID);
	}

	public ArrayList<PackingNote> getResidentialDeliveryNotesForBatch(long batchID, int presortNumber)
	throws ServerArchipelException
	{
		return pdClientDeliveryNote.getResidentialDeliveryNotesForBatch(batchID, presortNumber);
	}

	/**
	 * Returns the date as a long via ABSUtil.fromDateToLong.
	 */
	public long getDeliveryDateForClosedPresortBatch(long batchID)
	throws ServerArchipelException
	{
		return ABSUtil.fromDateToLong(pdPresortBatch.getDeliveryDateForClosedPresortBatch(batchID));
	}

	public ArrayList<String> getOutscanWorkstationsCodes(long clientDelNoteID)
	throws ServerArchipelException
	{
		return pdResidentialItemScan.getOutscanWorkstationsCodes(clientDelNoteID);
	}

	/**
	 * load fills the batch, and loadExtraInfo adds the extra data to the same object.
	 */
	public Batch getBatchExtraInfo(long batchID)
	throws ServerArchipelException
	{
		Batch batch = new Batch(batchID);
		pdBatch.load(batch);
		pdBatch.loadExtraInfo(batch);
		return batch;
	}

	/**
	 * Passes null as the third argument to getNextDeliveryDateAtOutscan, and the date comes back
	 * as a long.
	 */
	public long getNextDeliveryDateAtOutscan(Customer customer,	Batch batch)
	throws ServerArchipelException 
	{
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		return ABSUtil.fromDateToLong(pwbProcedures.getNextDeliveryDateAtOutscan(customer,batch,null));
	}

	/**
	 * Works out the route for the batch with the given customer in memory only; nothing is stored
	 * here.
	 */
	public Batch updateRouteForBatch(long batchID, long customerID)
	throws ServerArchipelException
	{
		Batch b = new Batch(batchID);
		pdBatch.load(b);
		
		Customer cust = new Customer(customerID);
		pdCustomer.load(cust);
		
		b.setCustomer(cust);
		
		Route r = pwbService.getRouteForBatch(b);
		b.setRoute(r);
		
		return b;
	}

	public ClientDeliveryNote getClientDeliveryNoteForCorrection(long cdnID)
	throws ServerArchipelException
	{
		ClientDeliveryNote cdn = new ClientDeliveryNote(cdnID);
		pdClientDeliveryNote.load(cdn);
		
		if(cdn.getBatch() != null)
		{
			// Batch colour and day are loaded only when the note has a batch, while the lines are
			// always attached.
			pdBatchColor.load(cdn.getBatch().getBatchColor());
			pdDay.load(cdn.getBatch().getDay());
		}
		
		cdn.setClientDeliveryNoteLines(getAllClientDeliveryNoteLines(cdn.getID()));
		
		return cdn;
	}

	@AbsTransactional(doCommit=true)
	public void reopenPresortBatch(long batchID, int presortNumber)
	throws ServerArchipelException
	{
		// Reopening goes through closePresortBatch with true as its last argument.
		pdPresortBatch.closePresortBatch(batchID, presortNumber, true);
	}

	public ArrayList getPresortBatchDetails(long batchID)
	throws ServerArchipelException
	{
		return pdPresortBatch.getPresortBatchDetails(batchID);
	}

	public long getUniquePresortBatch(long batchID, int presortNumber) 
	throws ServerArchipelException
	{
		return pdPresortBatch.getUniquePresortBatch(batchID, presortNumber);
	}

	public HashMap getWorkstationBoxPosition(long workstationID, int boxNumber)
	throws ServerArchipelException
	{
		return pdWorkstation.getWorkstationBoxPosition(workstationID, boxNumber);
	}


    /**
     * Web scan of an item for a client. It moves the item to the stay from getStayID(5, 30) and
     * records a type 6 scan for product items. It returns a list holding a DTO that describes the
     * item, followed by the flag list itself.
     */
    @AbsTransactional(doCommit = true)
    public ArrayList processURIScanFromWebAndGetURIAndFlags(long clientID, String scannedID, long languageID,
            String webUser)
            throws ServerArchipelException {

        Date today = new Date(System.currentTimeMillis());
        // Passing false skips the business unit check in the ID code lookup.
        long uniqueResidentialItemID = pdUniqueResidentialItem.getUniqueResidentialItemID(scannedID, false);
        long currentStayID = AppServer.getInstance().getStayID(5, 30, getSession().getLocale());
        // Flags are loaded before the item is changed.
        ArrayList<UniqueResidentialItemFlag> flagList = loadResidentialFlagsForWeb(uniqueResidentialItemID,
                languageID);

        ResidentialItemScan residentialItemScan = null;
        UniqueResidentialItem urip = null;

        try {
            urip = new UniqueResidentialItemProduct(uniqueResidentialItemID);
            // Items without a product row are loaded as a plain UniqueResidentialItem instead.
            try {
                pdUniqueResidentialItemProduct.load((UniqueResidentialItemProduct) urip, false);
            } catch (NoDataFoundException ndfe) {
                urip = new UniqueResidentialItem(uniqueResidentialItemID);
            }

            try {
                pdUniqueResidentialItem.load(urip);

                // update stay
                urip.setLastStay(urip.getStay());
                urip.setStay(new Stay(currentStayID));

                // update lastStayDate
                urip.setLastStayDate(new Timestamp(today.getTime()));

                // Only product items get the scan and a stored stay change. For a plain item, the
                // stay set above stays in memory only.
                if (urip instanceof UniqueResidentialItemProduct) {
                    residentialItemScan = ((UniqueResidentialItemProduct) urip)
                            .makeScan(getSession().toUserSession(), new TransactionType(6L));
                    // The station value is capped at the first 12 characters of the web user name.
                    residentialItemScan.setScanStation((webUser.length() > 12) ? webUser.substring(0, 12) : webUser);
                    residentialItemScan.setID(pdResidentialItemScan.create(residentialItemScan));
                    pdUniqueResidentialItem.store(urip);
                }
            } catch (NoDataFoundException ndfe) {
                ExceptionHandlerServer.handleWithLogOnly(ndfe, "");
            }
            pdCustomer.load(urip.getClient().getCustomer());
        } catch (Exception e) {
            // Any failure is only logged, and the DTO is still built from whatever was loaded.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
        }

        ArrayList uniqueResidentialItemAndFlags = new ArrayList();
        DTOUniqueResidentialItemWeb dto = new DTOUniqueResidentialItemWeb(urip.getID());
        dto.setPrimaryID(urip.getPrimaryid());
        int flagCount = flagList.size();
        // Flag column: a single flag shows its code and description, several flags show the
        // localized 'Multiple', and none leaves it null.
        if (flagCount == 1) {
            dto.setFlagCode(flagList.get(0).getCode());
            dto.setFlagDesc(flagList.get(0).getDescription());
        } else if (flagCount > 1) {
            dto.setFlagCode(getResourceBundle().getString("Multiple"));
        } else {
            dto.setFlagCode(null);
        }
        dto.setStayDesc(urip.getStay().getDescription());
        dto.setLastInScanDate(urip.getLastInScanDate());
        dto.setLastOutScanDate(urip.getLastOutScanDate());
        dto.setNumberOfWashes(urip.getNumberOfWashes());
        dto.setPrice(urip.getPrice());
        dto.setCurrency(urip.getClient().getCustomer().getCurrency().getCode());
        if (urip instanceof UniqueResidentialItemProduct) {
            if (((UniqueResidentialItemProduct) urip).getProduct() != null) {
                Product product = ((UniqueResidentialItemProduct) urip).getProduct();
                Color specificColor = ((UniqueResidentialItemProduct) urip).getSpecificColor();
                WashingProcess specificWashingProcess = ((UniqueResidentialItemProduct) urip).getSpecificWashingProcess();
                Language language = new Language(languageID);
                dto.setProductCode(product.getCode());
                dto.setProductDesc(product.getDescription());
                // Colour: the specific colour's description in the requested language if one is
                // set, otherwise the product colour's. The washing process below follows the same
                // order.
                dto.setColorDesc(specificColor != null ?
                        (specificColor.getDescription(language).getDescription() != null ? specificColor
                                .getDescription(language).getDescription() : (product.getColor() != null ? product
                                .getColor().getDescription(language).getDescription() : product.getColor()
                                .getDescription())) :
                        (product.getColor() != null && product.getColor().getDescription(language) != null ? product
                                .getColor().getDescription(language).getDescription() : product.getColor()
                                .getDescription()));
                dto.setWashingProcessDesc(specificWashingProcess != null && specificWashingProcess.getDescription(language) != null ?
                        (specificWashingProcess.getDescription(language).getDescription() != null ?
                                specificWashingProcess.getDescription(language).getDescription() :
                                (product.getWashingProcess() != null ? product.getWashingProcess()
                                        .getDescription(language).getDescription() : product.getWashingProcess()
                                        .getDescription())) :
                        (product.getWashingProcess() != null && product.getWashingProcess().getDescription(language) != null ? product
                                .getWashingProcess().getDescription(language).getDescription()
                                : product.getWashingProcess().getDescription()));
                dto.setAssignDate(((UniqueResidentialItemProduct) urip).getAssignDate());
            }
            if (((UniqueResidentialItemProduct) urip).getSizeDefinition() != null) {
                dto.setSizeDefinitionDesc(((UniqueResidentialItemProduct) urip).getSizeDefinition().getDescription());
            }
            if (((UniqueResidentialItemProduct) urip).getFinishingMethod() != null) {
                dto.setFinishingMethodDesc(((UniqueResidentialItemProduct) urip).getFinishingMethod()
                        .getDescription());
            }
        }

        dto.setClientName(urip.getClient().getName());
        dto.setRoomNumber(urip.getDepRoomNumber());
        dto.setNumberOfRewashes(urip.getNumberOfRewashes());

        if (residentialItemScan != null) {
            dto.setScanDate(residentialItemScan.getScanTimestamp());
            dto.setStayID(residentialItemScan.getStay().getID());
        }
        dto.setClientNumber(urip.getClient().getClientNumber());
        dto.setRemark(urip.getRemark());

        // Weeks in use are whole weeks from integer division, so 20 days give 2.
        dto.setWeeksInUse(ABSUtil.getDaysBetween(new Date(System.currentTimeMillis()), dto.getAssignDate()) / 7);
        uniqueResidentialItemAndFlags.add(dto);
        uniqueResidentialItemAndFlags.add(flagList);

        return uniqueResidentialItemAndFlags;
    }

    /**
     * Returns the ID that create yields for the new item.
     */
    @AbsTransactional(doCommit = true)
    public long addUniqueResidentialItem(UniqueResidentialItem uri) throws ServerArchipelException {
        return pdUniqueResidentialItem.create(uri);
    }

    /**
     * SUPPORTS read of the batch lock info that AppServer keeps for this session.
     */
    @AbsTransactional(propagation = AbsPropagation.SUPPORTS)
    public DTOCode getBatchLockedInfo() throws ServerArchipelException {
        return AppServer.getInstance().getBatchLockedInfo(getSession());
    }

    public boolean existMultipleDeliveryDatesInBatch(long batchID) throws ServerArchipelException {
        return pdClientDeliveryNote.existMultipleDeliveryDatesInBatch(batchID);
    }

    public boolean clientsHaveSameDepartment(ArrayList<Long> cdnIDs) throws ServerArchipelException {
        return pdClient.clientsHaveSameDepartment(cdnIDs);
    }

    public String getFMColor(long fmID) throws ServerArchipelException {
        return pdFinishingMethod.getFMColor(fmID);
    }

    public boolean shouldPrintCustomerStickersForClientDeliveryNote(long batchID, List<Long> deliveryNoteIDs)
            throws ServerArchipelException {
        return pdBatch.shouldPrintCustomerStickersForClientDeliveryNote(batchID, deliveryNoteIDs);
    }

    public List<DTOCustomerSpecialScansOnBatch> getAllResidentialSpecialScansForBatch(long batchID, boolean outscan)
            throws ServerArchipelException {
        return pdUniqueResidentialItem.getAllResidentialSpecialScansForBatch(batchID, outscan);
    }

    public ClientContactPerson getContactPersonForType(long clientID) throws ServerArchipelException {
        return pdClientContactPerson.getContactPersonForType(clientID, -1);
    }

    /**
     * Screen source 0 counts the notes without reservations plus the reserved boxes, so 4 and 6
     * give 10. Any other source counts all notes of the batch.
     */
    public int getNumberOfReservedBoxesPerBatch(long batchID, int screenSource) throws ServerArchipelException {
        int noBoxes = 0;
        if (screenSource == 0) {
            noBoxes = pdReserveBoxesInBatch.getNumberOfCDNsInBatchWithoutReservations(batchID)
                    + pdReserveBoxesInBatch.getNumberOfReservedBoxesPerBatch(batchID);
        } else {
            noBoxes = pdClientDeliveryNote.getNumberOfClientDelNotesInBatch(batchID, -1);
        }
        return noBoxes;
    }

    public boolean existsResidentialSpecialScansForBatch(long batchID) throws ServerArchipelException {
        return pdUniqueResidentialItem.existsResidentialSpecialScansForBatch(batchID);
    }

    /**
     * For each customer needing boxes, creates one delivery note with box number 0 per listed
     * client. The customer is loaded once and shared by all of its clients.
     */
    @AbsTransactional(doCommit = true)
    public void createClientDeliveryNotesForSpecialScans(long batchID,
            ArrayList<DTOCustomerSpecialScansOnBatch> dtoToProcess) throws ServerArchipelException {
        PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
        Batch batch = new Batch(batchID);
        pdBatch.loadInfo(batch);
        for (DTOCustomerSpecialScansOnBatch dtoCustomerSpecialScansOnBatch : dtoToProcess) {
            if (dtoCustomerSpecialScansOnBatch.getNeededBoxes() > 0) {
                Customer customer = new Customer(dtoCustomerSpecialScansOnBatch.getID());
                pdCustomer.loadInfo(customer);
                customer.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 5));
                customer.setCustomerResidentialSettings(new CustomerResidentialSettings(customer.getID()));
                pdCustomerResidentialSettings.loadInfo(customer.getCustomerResidentialSettings());
                for (Long clientID : dtoCustomerSpecialScansOnBatch.getClientsSpecialScans()) {
                    Client client = pdClient.getClientByID(clientID);
                    client.setCustomer(customer);
                    ClientDeliveryNote cdn = pwbProcedures.createClientDeliveryNote(batch, client, null, null, null,
                            null, 0D, 0D, 0, null, null, null, 4,
                            customer.getCustomerResidentialSettings().isPresortCustomer(), false, false,
                            getSession().getCurrentBusinessUnit(), false);
                    cdn.setBoxNumber(0);
                    pdClientDeliveryNote.create(cdn);
                }
            }
        }
    }

    public String validateClientMove(long clientID, long sourceCustomer, long destinationCustomerID,
            long destinationCustomerNumber)
            throws ServerArchipelException {
        return pwbService.validateClientMove(clientID, sourceCustomer, destinationCustomerID, destinationCustomerNumber);
    }

    public String validateClientMoveOnWeb(long clientID, long sourceCustomer, long destinationCustomerID,
            long destinationCustomerNumber)
            throws ServerArchipelException {
        return pwbService.validateClientMoveOnWeb(clientID, sourceCustomer, destinationCustomerID,
                destinationCustomerNumber);
    }

    /**
     * Checks the products to be moved against the destination customer. With a
     * MISSINGPRODUCTSCLIENTMOVE setting of 0, no check is made and null is returned. Otherwise the
     * messages pwbService writes into the builder are returned, which is an empty string when it
     * writes none.
     */
    public String validateClientItemsMove(long clientID, List<Object> products, long destinationCustomerID,
            long destinationCustomerNumber)
            throws ServerArchipelException {
        int ssMissingProductsClientMove = AppServer.getIntSettingValue("MISSINGPRODUCTSCLIENTMOVE");

        if (ssMissingProductsClientMove == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        ABSResourceBundle res = getResourceBundle("PWB_Res");
        Client cr = new Client(clientID);
        // A temporary client carrying the destination customer is what validateProductSizeFM
        // checks against.
        cr.setCustomer(new Customer(destinationCustomerID, destinationCustomerNumber));

        for (Object obj : products) {
            UniqueResidentialItemProduct urip = null;
            // A CustomerProdSizeFM is turned into an unsaved item holding its product, size and
            // finishing method, and entries without a product are skipped.
            if (obj instanceof CustomerProdSizeFM) {
                CustomerProdSizeFM dataObject = (CustomerProdSizeFM) obj;
                urip = new UniqueResidentialItemProduct();
                urip.setProduct(dataObject.getProduct());
                urip.setSizeDefinition(dataObject.getSizeDefinition());
                urip.setFinishingMethod(dataObject.getFinishingMethod());
            } else if (obj instanceof UniqueResidentialItemProduct) {
                urip = (UniqueResidentialItemProduct) obj;
            }

            if (urip != null && urip.getProduct() != null) {
                pwbService.validateProductSizeFM(ssMissingProductsClientMove, sb, res, cr, urip);
            }
        }

        return sb.toString();
    }

    public List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria sc, long clientID)
            throws ServerArchipelException {
        return pdResidentialItemScan.getResidentialItemScansForClient(sc, clientID);
    }

    public long getClientWithFilters(long customerID) throws ServerArchipelException {
        long clientNumberForFMFilter = pdClientFinishingMethod.getClientWithFinishingMethodFilter(customerID);
        long clientNumberForProductFMFilter = pdClientProdFinishingMethod
                .getClientWithProductFinishingMethodFilter(customerID);
        // The client from the finishing method filter wins when its value is above 0. Otherwise
        // the result from the product finishing method filter is returned.
        return clientNumberForFMFilter > 0 ? clientNumberForFMFilter : clientNumberForProductFMFilter;
    }

    public int getClientFilterAssignProduct(long clientId) throws ServerArchipelException {
        return pdCustomerResidentialSettings.getClientFilterAssignProduct(clientId);
    }

    public List<ProductListPerCustomer> getProductsForClientFilterOnProductAndFM(long clientID)
            throws ServerArchipelException {
        return pdProductListPerCustomer.getProductsForClientFilterOnProductAndFM(clientID);
    }

    public List<ProductFinishingMethod> getAvailableProductFMPerCustomer(long customerID)
            throws ServerArchipelException {
        return pdProductFinishingMethod.getAvailableProductFMPerCustomer(customerID);
    }

    public List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID)
            throws ServerArchipelException {
        return pdClientProdFinishingMethod.getClientsWithProductFinishingMethodForCustomer(customerID, clientID);
    }

    @AbsTransactional(doCommit = true)
    public void copyProductsFMFromClient(long fromClient, long toClient) throws ServerArchipelException {
        pwbService.copyProductsFMFromClient(fromClient, toClient);
    }

    public int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID)
            throws ServerArchipelException {
        return pdClientProdFinishingMethod.getNumberOfClientProductFinishingMethodsForPLPC(customerID, productID,
                finishingMethodID);
    }

    public ArrayList<Client> getAllClientsForCustomer(long cust_id) throws ServerArchipelException {
        return pdClient.getAllClientsForCustomer(cust_id);
    }

    public int getNoOfProductsInBatch(long batchID) throws ServerArchipelException {
        return pwbService.getNoOfProductsInBatch(batchID);
    }

    public ArrayList<DTOURIMissingItem> getMissingItems(long languageID, ArrayList<Long> cdnIDs, long currentNoteNr)
            throws ServerArchipelException {
        return pdUniqueResidentialItem.getMissingItems(languageID, cdnIDs, currentNoteNr);
    }

    public boolean exitsResidentialRent(long customerID, long productID, long sizeID, long fmID)
            throws ServerArchipelException {
        return pdResidentialRent.hasResidentialRent(customerID, productID, sizeID, fmID, false);
    }


	@Override
	public java.util.ArrayList getFinishingMethodsForClient(long clientID, long productID, long sizeID) throws ServerArchipelException {
		// those of the client's customer for the product and size, kept to the client's own
		Client client = pdClient.getClientByID(clientID);
		return getFinishingMethodsForClientDeliveryNote(client.getCustomer().getID(), clientID, productID, sizeID);
	}

	/**
	 * The finishing methods of the customer's product list for the product and size; where the client keeps to
	 * finishing methods of the product, only those.
	 */
	@Override
	public java.util.ArrayList getFinishingMethodsForClientDeliveryNote(long customerID, long clientID, long productID, long sizeID)
			throws ServerArchipelException {
		// Candidates are fetched for today's date in the session language.
		ArrayList<FinishingMethod> result = pdFinishingMethod.getAllFMsForProduct(customerID, productID, sizeID,
				getSession().getCurrentLanguage().getID(), new Date(System.currentTimeMillis()));
		ArrayList<Long> clientFMs = new ArrayList<Long>();
		for (ClientProdFinishingMethod cpf : pdClientProdFinishingMethod.loadAll(clientID))
			if (cpf.getProductFinishingMethod().getProduct().getID() == productID)
				clientFMs.add(cpf.getProductFinishingMethod().getID());
		// An empty client list leaves all candidates. For example, customer methods A, B and C
		// with a client entry for B gives only B.
		if (result != null && !clientFMs.isEmpty())
			result.removeIf(fm -> !clientFMs.contains(fm.getID()));
		return result;
	}

	@Override
	public java.util.ArrayList getFinishingMethodsForClientFilter(long customerID, long productID, long finishingMethodID, long clientID)
			throws ServerArchipelException {
		// the customer's finishing methods of the product that its clients (or the client) keep to, or the one asked for
		List<Long> clientFMs = pdClientProdFinishingMethod.getFinishingMethodIDsOfClients(customerID, clientID, productID);
		List<FinishingMethod> fms = pdFinishingMethod.getFinishingMethodsPerProduct(customerID, productID, getSession().getCurrentLanguage().getID());
		ArrayList<FinishingMethod> result = fms == null ? new ArrayList<FinishingMethod>() : new ArrayList<FinishingMethod>(fms);
		// Example: methods 1, 2 and 3 with client IDs 2 and 3 give 2 and 3 when finishingMethodID
		// is 0, and only 3 when it is 3. A null list yields an empty result.
		result.removeIf(fm -> (finishingMethodID > 0 && fm.getID() != finishingMethodID) || (!clientFMs.isEmpty() && !clientFMs.contains(fm.getID())));
		return result;
	}

	@Override
	public java.util.ArrayList<byte[]> getUniqueResidItemImages(long uniqueResidentialItemID) throws ServerArchipelException {
		return pdUniqueResidItemImage.getImages(uniqueResidentialItemID);
	}

	/**
	 * Stores the image under the session user's profile ID and returns the new image count.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public int addUniqueResidItemImage(long uniqueResidentialItemID, byte[] image) throws ServerArchipelException {
		pdUniqueResidItemImage.addImage(uniqueResidentialItemID, image, getSession().getSysUserProfile().getID());
		return pdUniqueResidItemImage.getNumberOfImages(uniqueResidentialItemID);
	}
}
