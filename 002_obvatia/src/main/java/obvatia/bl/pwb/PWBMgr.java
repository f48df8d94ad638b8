package obvatia.bl.pwb;

import obvatia.bl.GenericManager;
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

/**
 * Service facade for the PWB screens. Most methods only fetch a PWBProcedures or ScanProcedures
 * bean and pass the call on. Methods marked with doCommit=true commit their work, while the lookup
 * methods without it only read. The data access fields are used directly by the few methods that
 * hold their own logic.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class PWBMgr extends GenericManager implements IPWBMgr {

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
	private transient IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
	private transient IPDClientDeliveryNote pdClientDeliveryNote;
	private transient IPDBatch pdBatch;
	private transient IPDProduct pdProduct;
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

	private IPDClientProdFinishingMethod pdClientProdFinishingMethod;

	private IPDProductFinishingMethod pdProductFinishingMethod;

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
		// The returned list holds the ID code and print queue as produced by
		// PWBProcedures.generateLabel. It is handed back unchanged.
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
		// ScanProcedures is initialized before getShowFlagsPerDialog is called, so the flags are
		// read from a fresh state on every request.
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

	public URIScanInfo getURIforPRESORT(String idCode) throws ServerArchipelException {
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		return pwbProcedures.getURIforPRESORT(idCode,
										      scanProcedures.getShowFlagsPerDialog(21));
	}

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
		// The image count is filled in only when the IMAGEVIEWER module is present. Otherwise the
		// count is left as getURIforINSCAN returned it.
		if(AppServer.getInstance().hasModule("IMAGEVIEWER")) {
			uri.setNoOfImages(pdUniqueResidItemImage.getNumberOfImages(uri.getId()));
		}
		return uri;
	}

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

		// Load the batch and lock it before anything else changes. This keeps the status check and
		// update at the end from competing with another workstation that is assigning clients to
		// the same batch.
		Batch batch = new Batch(batchID);
		pdBatch.load(batch);
		pdBatch.lockAndGetUpdateInfo(batch);
		Client client = pdClient.getClientByID(clientID);
		pdClient.loadClientExtraInfoForInvoicing(client);
		Customer customer = client.getCustomer();
		pdCustomer.loadInfo(customer);
		// Delivery days and residential settings are loaded onto the customer before the copy
		// below, so the copy carries them too.
		customer.setPwbDeliveryDays(pdCustomer.getAllDeliveryDays(customer.getID(), 5));
		customer.setCustomerResidentialSettings(new CustomerResidentialSettings(customer.getID()));
        pdCustomerResidentialSettings.loadInfo(customer.getCustomerResidentialSettings());
        // The copy is taken before the client may be swapped for a pool client. The pool client is
        // then given this fully loaded customer rather than whatever the pool lookup attaches.
        Customer savCustomer = (Customer) customer.makeCopy();
        // The client is replaced by a pool client only when both checks pass. The comparison must
        // give 0 or less, so the inactive date is not after today, and the customer's
        // AllowInactiveClients setting must equal 2. Any other setting keeps the inactive client
        // itself.
        if(ABSUtil.compareSQLDates(client.getDateInactive(), new Date(System.currentTimeMillis())) < 1 &&
           customer.getCustomerResidentialSettings().getAllowInactiveClients() == 2) {
			client = pdClient.getPoolClient(customer.getCustomerResidentialSettings(), client);
			client.setCustomer(savCustomer);
			// A caller value of -1 means no delivery note was chosen. For a pool client, look for
			// that pool client's existing note in this batch. If none is found the ID presumably
			// stays -1 and a new note is created below.
			if (cdNoteID == -1) {
				cdNoteID = getClientDelNoteIDInBatch(client.getID(), batchID);
			}
		}
		// A value of -1 for the weighing category or route stop means none. These stay null so
		// that createClientDeliveryNote receives no category or stop.
		WeighingCategory wc = weighingCategoryID == -1 ? null : new WeighingCategory(weighingCategoryID);
		if(wc != null) pdWeighingCategory.loadInfo(wc);
		RouteStop rs = routeStopID == -1 ? null : new RouteStop(routeStopID);
		if(rs != null) pdRouteStop.loadInfo(rs);
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ClientDeliveryNote cdn = null;
		// An existing note is only loaded, and the weights, name, address and remark passed in are
		// not applied to it. Only a new note takes them.
		if(cdNoteID != -1){
			cdn = new ClientDeliveryNote(cdNoteID);
			pdClientDeliveryNote.loadInfo(cdn);

		} else {
			cdn = pwbProcedures.createClientDeliveryNote(batch, client, name, address, remark, wc,
					grossWeight, tareWeight, weightDecimals, weightSequenceNr,
					weightTimestamp, rs, originCDN, false, false, false);
		}

		// Status 0 is the only state that gets changed here, so only the first client selected in
		// a batch moves it to 1 and sets customer and route. Later selections leave the batch as
		// it is, even if they come from another customer or route stop.
		if(batch.getStatus() == 0)
		{
			batch.setStatus(1);
			CustomerResidentialSettings crs = client.getCustomer().getCustomerResidentialSettings();
			// The customer is bound to the batch only for presort or outscan bulk customers, and
			// only when the caller passed a real customer ID (not -1).
			if(customerID != -1 && (crs.isPresortCustomer() || crs.isOutscanBulk()))
			batch.setCustomer(customer);

			// A route stop given with the selection sets the route and takes priority. Otherwise
			// the route is derived only if the batch has none yet and the same presort or bulk
			// conditions hold.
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
		// Returns whatever pdClient treats as the lowest client for this customer. It is used
		// alongside getMaxClient to bound a range of clients.
		return pdClient.getMinClient(customer_id);
	}

	public PersistentObject getMaxClient(long customer_id) throws ServerArchipelException
	{
		return pdClient.getMaxClient(customer_id);
	}

	public PersistentObject getClient(long id) throws ServerArchipelException
	{
		Client client = pdClient.getClientByID(id) ;
        // getClientByID alone does not fill in the client details that this method returns.
        pdClient.loadDetails(client);
		return client;
	}

	@AbsTransactional(doCommit=true)
	public void updateClient(Client obj) throws ServerArchipelException
	{
		DeliveryPoint dp = null;
		// A private person client stored without a delivery point has lost its own point. The old
		// point must be read from the database before store overwrites the client, or its ID would
		// be gone.
		if(obj instanceof ClientPrivatePerson){
			ClientPrivatePerson cpp = (ClientPrivatePerson)obj;
			if( cpp.getDeliveryPoint() == null){
				ClientPrivatePerson oldCpp = (ClientPrivatePerson)pdClient.getClientByID(obj.getID());
				dp = oldCpp.getDeliveryPoint();
			}
		}
		// The client is stored first so it no longer references the delivery point. Only then are
		// the point and its address removed, point before address.
		pdClient.store(obj);
		if( dp != null){
			// loadInfo is needed because the point returned with the old client is used to reach
			// its delivery address ID for removal.
			pdDeliveryPoint.loadInfo(dp);
			pdDeliveryPoint.remove(dp.getID());
			pdAddress.remove(dp.getDeliveryAddress().getID());
		}

	}

	@AbsTransactional(doCommit=true)
	public void deleteClient(long id) throws ServerArchipelException
	{
		// The client is read before removal because its delivery point is only reachable through
		// it. The removal order is client, then delivery point, then address, so each row is
		// removed after whatever refers to it.
		Client client = pdClient.getClientByID(id);
		pdClient.remove(id);
		// Only private person clients own a delivery point that is removed along with them. Other
		// client types leave delivery points untouched.
		if(client instanceof ClientPrivatePerson && ((ClientPrivatePerson)client).getDeliveryPoint() != null){
			pdDeliveryPoint.loadInfo(((ClientPrivatePerson)client).getDeliveryPoint());
			pdDeliveryPoint.remove(((ClientPrivatePerson)client).getDeliveryPoint().getID());
			pdAddress.remove(((ClientPrivatePerson)client).getDeliveryPoint().getDeliveryAddress().getID());
		}

	}

	/**
	 * When onlyActive is false, inactive residents are included as well.
	 */
	public ArrayList getAllClientResidents(SelectionCriteria sc, boolean onlyActive) throws ServerArchipelException
	{
		return pdClient.getCollectionResidents(sc, onlyActive);
	}

	/**
	 * With countOnly set, the list holds a count instead of resident rows, as decided by
	 * pdClient.getAllResidentsForWeb.
	 */
	public ArrayList getAllResidentsForWeb(SelectionCriteria sc,
										   ArrayList filters,
										   boolean countOnly)
			throws ServerArchipelException
	{
		return pdClient.getAllResidentsForWeb(sc, filters, countOnly);
	}

	/**
	 * The customer given as excludedCustomerId is left out, so a client cannot be moved to the
	 * customer it already belongs to.
	 */
	public List<Customer> getAllCustomerForMoveClientOnWeb(long excludedCustomerId, long webUserId) throws ServerArchipelException{
		return pdCustomer.getCustomersForMoveClientOnWeb(excludedCustomerId, webUserId);
	}

	/**
	 * Client numbers are checked per customer, so the same number may exist under another
	 * customer.
	 */
	public boolean existsClientNoForCustomer(long customerId, long clientNo) throws ServerArchipelException
	{
		return pdClient.existsClientNoForCustomer(customerId, clientNo);
	}
}
