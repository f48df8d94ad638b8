package obvatia.bl.scan;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.DeliveryNoteProcessing;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.ShipmentProcedures;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDShipmentListLine;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.scan.IPDCGPBatch;
import obvatia.dal.scan.IPDCGPSortBox;
import obvatia.dal.scan.IPDCGPSortBoxUniqueItem;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.dto.DTONumber;
import obvatia.dto.garment.DTOShipmentListLineORPack;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Scan-related operations for sort boxes, CGP batches, shipment lists and packing notes.
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ScanMgr extends GenericManager implements IScanMgr
{
	
	private transient IPDUniqueItem				pdUniqueItem;
	private transient IPDUniqueItemNonPool		pdUniqueItemNonPool;
	private transient IPDDistributionPoint		pdDistributionPoint;
	private transient IPDCustomer				pdCustomer;
	private transient IPDIssueHistory			pdIssueHistory;
	private transient IPDProduct				pdProduct;
	private transient IPDDepartment				pdDepartment;
	private transient IPDPackingNoteLine		pdPackingNoteLine;
	private transient IPDPackingNote			pdPackingNote;
	private transient IPDRouteControl			pdRouteControl;
	private transient IPDTransportArticle		pdTransportArticle;
	private transient IPDUniqueItemRoute		pdUniqueItemRoute;
	private transient IPDCGPSortBox				pdCGPSortBox;
	private transient IPDCGPSortBoxUniqueItem	pdCGPSortBoxUniqueItem;
	private transient IPDCustomerActivities		pdCustomerActivities;
	private transient IPDCGPBatch				pdCGPBatch;
	private transient IPDDeliveryPoint			pdDeliveryPoint;
	private transient IPDShipmentListLine		pdShipmentListLine;
	
	/**
	 * Retrieve the quantity of unique items on a sort box. The status of the
	 * sort box is only set to 'filled' if the sort box can actually be found.
	 * @param sortBoxID Identifier of the sort box
	 * @return Quantity of unique items on the sort box
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public int getSortBoxQtyAndUpdateSBStatus(long sortBoxID) throws ServerArchipelException
	{
		// Passing -1L as the unique item identifier counts all unique items on the sort box
		// instead of one specific item; the count is taken before the status update and is
		// returned even when the sort box record does not exist.
		int sortBoxQty = pdCGPSortBoxUniqueItem.getCGPSortBoxUniqueItemForUIAndSortBox(sortBoxID, -1L);
		
		// Mark an existing sort box as 'filled'
		if (pdCGPSortBox.existsCGPSortBox(sortBoxID))
		{
			CGPSortBox cgpSortBox = new CGPSortBox(sortBoxID);
			
			pdCGPSortBox.load(cgpSortBox);
			// Status 1 is the value this method uses for a filled sort box.
			cgpSortBox.setStatus(1);
			pdCGPSortBox.store(cgpSortBox);
		}
		
		return sortBoxQty;
	}
	
	/**
	 * Update the status of a 'CGP' batch.
	 * @param CGPBatchID Identifier of the CGP batch record to update.
	 * @param newStatus New status of the CGP batch.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void updateCGPBatchStatus(long CGPBatchID, int newStatus) throws ServerArchipelException
	{
		CGPBatch cgpBatch = new CGPBatch(CGPBatchID);
		
		pdCGPBatch.load(cgpBatch);
		cgpBatch.setStatus(newStatus);
		pdCGPBatch.store(cgpBatch);
	}
	

	
	/**
	 * Retrieves CGP sort box unique items for a specified sortbox.
	 * @param sortboxID Identifier of the sort box to which the unique items are related.
	 * @return CGP sort box unique items for CGP sort box screen.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCGPSortBoxUniqueItemForSortBox(long sortboxID) throws ServerArchipelException
	{
		return pdCGPSortBoxUniqueItem.getCGPSortBoxUniqueItemForSortBox(sortboxID);
	}

	/**
	 * Retrieves the sort boxes for the packing screen.
	 * @return List of sort boxes for the packing screen.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getSortBoxesForPackingScreen() throws ServerArchipelException
	{
		return pdCGPSortBox.getSortBoxesForPackingScreen();
	}

	/**
	 * Retrieves the CGP manco items of a customer.
	 * 
	 * @param customerID
	 * @return ArrayList of CGP manco items.
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getCGPMancoItemsForCustomer(long customerID) throws ServerArchipelException
	{
		return pdUniqueItem.getCGPMancoItemsForCustomer(customerID);
	}

	/**
	 * Determine the highest CGP batch sequence number for a specified year, week and region.
	 * @param year Year of the CGP batch.
	 * @param week Week number of the CGP batch.
	 * @param region Region of the CGP batch.
	 * @return Highest CGP batch sequence number.
	 */
	@Override
	public String determineHighestCGPBatchSequenceNumber(String year, String week, int region) throws ServerArchipelException
	{
		return pdCGPBatch.determineHighestCGPBatchSequenceNumber(year, week, region);
	}
	
	/**
	 * Process a scan in a CGP manco screen: the unique item is scanned out and removed.
	 * 
	 * @param id Identifier of the scanned unique item
	 * @param sortBoxID Identifier of the sort box.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void processCGPMancoScan(long id, long sortBoxID) throws ServerArchipelException
	{
		ScanProcedures scanProcedures = getScanProcedures();
		
		UniqueItem ui = scanProcedures.getCurrentUniqueItem(id);
		
		// The item is scanned out with no target and -1 for the remaining identifiers; removal
		// must follow the out scan so the item cannot be recycled afterwards.
		scanProcedures.processOutScan(ui, null, true, false, -1L, -1);
		
		//Make sure the UI cannot be recycled
		scanProcedures.removeUI(ui);
	}
	
	
	
	
	/**
	 * Deletes all CGP Sortboxes for the related workstation.
	 * @param workstationID Identifier for the workstation record.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public void deleteCGPSortBoxesForWorkstation(long workstationID) throws ServerArchipelException
	{
		// Removes every sort box row whose workstation column matches, so calling it for a
		// workstation without sort boxes removes nothing.
		pdCGPSortBox.removeRecords("CGPSORTBOX", "WORKSTATION_ID", Long.valueOf(workstationID));
	}
	
	/**
	 * This method processes the scan on a work order for a related shipment list.
	 * 
	 * @param			scannedWOIDCode			IDCode of the work order.
	 * @param			shipmentListID			ID of the shipment list to which to append item.
	 * @param			shipToBUId				ID of the business unit to ship to.
	 * @param			supplyingStockRoomId	ID of the supplying stock room.
	 * @param			transportUnitNo			Transport unit number.
	 * 
	 * @throws	 ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public ArrayList processWOScanForShipmentList(String scannedWOIDCode, long shipmentListID, long shipToBUId, long supplyingStockRoomId, int transportUnitNo) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		return shipmentProcedures.scanWOForShipmentList(scannedWOIDCode, shipmentListID, shipToBUId, supplyingStockRoomId, transportUnitNo);
	}
	
	/**
	 * This method processes the scan of an OR pack for adding it to a shipment list.
	 * 
	 * @throws	 ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public long processORPackScanForAddToShipmentList(String scannedORPackIDCode, long shipmentListID,
	                                                  long shipToBUId, long shipByBUId, int transportUnitNo)
	                                         throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		return shipmentProcedures.scanORPackForAddToShipmentList(scannedORPackIDCode, shipmentListID, shipToBUId, shipByBUId, transportUnitNo);
	}
	
	/**
	 * This method processes the scan of an OR pack within a receiving shipment list.
	 * @throws	 ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public boolean processORPackScanForReceiveShipmentList(String scannedORPackIDCode, long shipmentListID, long shipByBUId)
	                                          throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		return shipmentProcedures.scanORPackForReceiveShipmentList(scannedORPackIDCode, shipmentListID, shipByBUId);
	}
		
	/**
	 * Retrieves all items scanned to the shipment list lines with the given IDs.
	 *
	 * @param shipmentListLineIDs	Given list of shipment list line IDs.
	 * 
	 * @throws ServerArchipelException
	 * 
	 * @return an ArrayList with <b>IssueHistory</b> items, related to the shipment list line ID(s).
	 */
	@Override
	public ArrayList<IssueHistory> getItemsOnShipmentList(ArrayList<DTONumber> shipmentListLineIDs) throws ServerArchipelException
	{
		return pdIssueHistory.getItemsOnShipmentList(shipmentListLineIDs);
	}
	
	/**
	 * @param issueHistoryID - identifier of the issueHistory record which needs to be deleted.
	 * @param shipmentListLineID - identifier of the shipment list line.
	 * @param uniqueItemID - identifier of the unique item which relates to the issuehistory record.
	 * @throws ServerArchipelException
	 */
	@AbsTransactional(doCommit = true)
	@Override
	public void deleteItemFromShipmentList(long issueHistoryID, long shipmentListLineID, long uniqueItemID) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		shipmentProcedures.deleteItemFromShipmentList(issueHistoryID, shipmentListLineID, uniqueItemID);
	}
	
	@AbsTransactional(doCommit = true)
	@Override
	public void deleteItemFromShipmentListOR(DTOShipmentListLineORPack dtoShipmentListLineORPack, String shipmentListNoAndTransportUnitNo) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		shipmentProcedures.deleteItemFromShipmentListOR(dtoShipmentListLineORPack, shipmentListNoAndTransportUnitNo);
	}
	
	@AbsTransactional(doCommit = true)
	@Override
	public void cancelItemFromShipmentListOR(List<DTOShipmentListLineORPack> listORsToBeCancelled) throws ServerArchipelException
	{
		ShipmentProcedures shipmentProcedures = Main.getBean(ShipmentProcedures.class);
		
		shipmentProcedures.cancelItemFromShipmentListOR(listORsToBeCancelled);
	}
	
	/**
	 * Use to retrieve UniqueItem related information for a new scan operation.
	 * @param IDCode						Read identification code.
	 * @param scanType						The type of scan transaction.
	 * @param inscanlDate					Date of an inscan transaction.
	 * @param pickListID					Identifier of the pick list.
	 * @param customerID 					Customer ID
	 * @param routeControlID 				The ID of the Route Control
	 * @param isSubstituteMode				Is the search mode for a UI to substitute on a pick list line.
	 * @return UniqueItemScanInfo holding primary (non string bound) read scan contents.
	 * @exception ServerArchipelException
	 */
	@AbsTransactional (doCommit = true, throwToCaller = ScanException.class)
	@Override
	public UniqueItemScanInfo getUniqueItemInfoForScan(String IDCode, int scanType, long inscanlDate, long pickListID, long customerID, ArrayList routeControlID, boolean isSubstituteMode)
	throws ServerArchipelException, ScanException
	{
		Date inscanDate = ABSUtil.fromLongToDate(inscanlDate);
		
		ScanProcedures sp = getScanProcedures();
		
		sp.setInscanDate(inscanDate);
		// The inscan date is set on the shared scan procedures only for the duration of this
		// lookup; the three trailing -1L values mean no machine, job or customer job step applies
		// to this scan.
		UniqueItemScanInfo ret = sp.getUniqueItemInfoForScan(IDCode,
															scanType,
															pickListID,
															customerID,
															routeControlID,
															isSubstituteMode,
															-1L, //machineid, job id and customer job step are not used for this scan
															-1L,
															-1L);
		//reset to the operational date (=system date)
		sp.setInscanDate(new Date(System.currentTimeMillis()));
		// The inscan date has already been reset to the system date at this point, so later scans
		// through the same procedures do not inherit the supplied inscan date.
		return ret;
	}
	
	
	
	/**
	 * Generate packing notes for the given shipment lists and mark their lines
	 * as having delivery notes generated.
	 * @param progress Callback object for reporting on the generation process.
	 * @param employeeID Identifier of the current employee.
	 * @param routeControls Route controls to be considered.
	 * @param customers Customers to be considered.
	 * @param departments Departments to be considered.
	 * @param distributionPoints Distribution points to be considered.
	 * @param ldeliveryDate Delivery date for the delivery processing selection.
	 * @param plantDepartmentID Identifier of the plant department to be considered.
	 * @param deliveryScans Collection of DeliveryScan objects.
	 * @param bjc Batch job for which the processing has to take place.
	 * @param dialogCode Code of the dialog to use in case a message gets shown.
	 * @param processingBusinessUnitId Identifier of the processing business unit.
	 * @param internalBusinessUnitId Identifier of the internal processing business unit.
	 * @param internalPlantDepartmentId Identifier of the internal processing plant department.
	 * @param customerDeliverypointsToBeProcessed Delivery points per customer that should be processed.
	 * @param deliveryDateSelectionMode Delivery date selection mode.
	 * @param finalizePackingNotes Indicates whether the created packing notes have to be finalized upon creation
	 * or not.
	 * @param plantDepartmentSelection Plant department selection.
	 * @param deliveryScansReferenceDateL Reference date of the delivery scans.
	 * @param deliveryPointsPerCustomerId Delivery points per customer.
	 * @param workOrderIDs IDs of the related work orders.
	 * @param shipmentListIDs IDs of the related shipment lists.
	 * @return null
	 * @throws ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public ArrayList generatePackingNoteFromShipmentList(CallbackObject progress,
														 long employeeID,
														 ArrayList routeControls,
														 ArrayList customers,
														 ArrayList departments,
														 ArrayList distributionPoints,
														 long ldeliveryDate,
														 long plantDepartmentID,
														 ArrayList deliveryScans,
														 BatchJobContent bjc,
														 String dialogCode,
														 long processingBusinessUnitId,
														 long internalBusinessUnitId,
														 long internalPlantDepartmentId,
														 HashMap<Long, ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed,
														 int deliveryDateSelectionMode,
														 boolean finalizePackingNotes,
														 int plantDepartmentSelection,
														 long deliveryScansReferenceDateL,
														 HashMap<Long, HashMap<Long, ArrayList<Long>>> deliveryPointsPerCustomerId,
														 ArrayList workOrderIDs,
														 ArrayList shipmentListIDs) throws ServerArchipelException
	{
		// The try/catch/finally guarantees endProcess is called on the progress listener even when
		// generation fails; errors are reported to the listener first and then passed to the
		// server exception handler, so the caller always receives null rather than an exception.
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(progress , "ShipmentList", "GeneratePackingNoteFromShipmentList", this.getSession());
		try
		{
			// Unique items for the given work orders and shipment lists are retrieved in batch
			// before packing notes are generated; all other filters are passed as -1L or null so
			// only the work order and shipment list identifiers restrict the selection.
			this.pdUniqueItemNonPool.getUniqueItemsForOutscanWorkOrdersInBatch(-1L, -1L, -1L, -1L, -1L, workOrderIDs, shipmentListIDs, null, null);
			proxyPL.setMessage(getResourceBundle().getString("msgPackingNotes"));

			DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
			
			// The processor is initialised with the shipment list status control context before
			// generation; generation must follow initialisation.
			dnp.initialize(false, "ShipmentListStatusControl");
			
			dnp.generateDeliveryNotesFromDeliveryScans(proxyPL,
														   employeeID,
														   routeControls,
														   customers,
														   departments,
														   distributionPoints,
														   ABSUtil.fromLongToDate(ldeliveryDate),
														   plantDepartmentID,
														   bjc,
														   false,
														   processingBusinessUnitId,
														   internalBusinessUnitId,
														   internalPlantDepartmentId,
														   null,
														   deliveryDateSelectionMode,
														   finalizePackingNotes,
														   plantDepartmentSelection,
														   null,
														   null,
			                                               -1L,
		                                                   shipmentListIDs,
			                                               1,
			                                               null);
			
			// Shipment list lines are marked as having delivery notes generated only after
			// generation returned without an exception, because a failure jumps to the catch block
			// and skips this call.
			pdShipmentListLine.updateShipmentListLineDNGenerated(shipmentListIDs);
		}
		catch(Exception e)
		{
			proxyPL.setErrorMessage(e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
		finally
		{
			proxyPL.endProcess(this.getSession());
		}
		// The result is always null, both on success and after a handled failure.
		return null;
	}
	
	/**
	 * Method is used in CRBL and creates a packing note for a unique item.
	 * @param uisi: Holds info about the unique item.
	 * @param plantDepartmentId Identifier of the plant department.
	 * @return an existing or a new PackingNote
	 * @throws ServerArchipelException
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public PackingNote createPackingNoteForCRBL(UniqueItemScanInfo uisi, long plantDepartmentId)
											throws ServerArchipelException
	{
		PackingNote pn = null;
		
		UniqueItemPool uip = new UniqueItemPool(uisi.getId());
		pdUniqueItem.load(uip);
		
		DistributionPoint dip = null;
		
		//Do we have a DistributionPoint for this UniqueItem ?
		if(uip.getDistributionPoint() == null)
		{
			dip = pdDistributionPoint.getDistributionPointForUniqueItemCRBL(uip.getID());

			if (dip!=null)
				uip.setDistributionPoint(dip);
			else
			{
				dip = pdDistributionPoint.getFirstDistributionPointOfCustomer(uisi.getCustomerID());
				uip.setDistributionPoint(dip);
			}
		}
		
		
		//Check if there is already a PackingNote for this DistribPoint
		long pnID = pdPackingNote.existsPackingNoteForDistribPoint(plantDepartmentId, uip.getDistributionPoint().getID());
		// A positive identifier means a packing note already exists for this plant department and
		// distribution point and is reused; otherwise a new note is built and created.
		if (pnID>0)
		{
			pn = new PackingNote(pnID);
			pdPackingNote.load(pn);
		}
		else
		{
			//Create a new one
			
			//Retrieve the UIR for the plannedDelDate
			UniqueItemRoute uir = new UniqueItemRoute(uip.getID());
			
			// The route is loaded only when one exists for the item; otherwise the unloaded route
			// object with only the identifier is attached, and its planned out date, route and
			// stop fall back to the defaults below.
			if(pdUniqueItemRoute.existsUniqueItemRouteForUI(uisi.getId()))
				pdUniqueItemRoute.load(uir);
			
			uip.setUniqueItemRoute(uir);

			
			pn = new PackingNote();
			pn.setNoteNumber(pdPackingNote.getNoteNumber(getSession().getCurrentBusinessUnit().getCode()));
			pn.setEmployee(null); //Not known
			pn.setProductionDate(new Date(System.currentTimeMillis()));
			// The delivery date falls back to the current date when the route has no planned out
			// date.
			pn.setDeliveryDate(uip.getUniqueItemRoute().getPlannedOutDate() != null ? uip.getUniqueItemRoute().getPlannedOutDate() : new Date(System.currentTimeMillis()));
			pn.setDistributionPoint(uip.getDistributionPoint());
			
			DeliveryPoint delP = pdDeliveryPoint.getDeliveryPointForDistribPoint(uip.getDistributionPoint().getID());
			pn.setDeliveryPoint(delP);
			
			pn.setPlantDepartment(new PlantDepartment(plantDepartmentId));
			// The new note starts in packing note status code 20, resolved for the session locale.
			pn.setStatus(new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale())));
			pn.setRemark(uip.getDistributionPoint().getRemarkOnPackingNote());
			
			pn.setProcessBU(getSession().getCurrentBusinessUnit());
			
			//We have to look-up which InternalBU is set at the CustomerActivities for the combination CUSTOMER+BU+PRODUCT of the UniqueItem.
			if (uip.getProduct()==null)
			{
				long prodID = pdUniqueItem.getProductForUniqueItem(uip.getID());
				if (prodID>0)
				{
					Product p = new Product(prodID);
					pdProduct.load(p);
					uip.setProduct(p);
				}
			}
			pn.setInternalProcessingBU(pdCustomerActivities.getInternalBUForProduct(uisi.getCustomerID(), uip.getProduct().getID(), getSession().getCurrentBusinessUnit().getID()));
			
			pn.setRoute(uip.getUniqueItemRoute().getPlannedOutRoute());
			pn.setStop(uip.getUniqueItemRoute().getPlannedOutStop());
			// The route control comes from the planned out stop and stays null when there is no
			// stop.
			pn.setRouteControl(uip.getUniqueItemRoute().getPlannedOutStop() !=null ? uip.getUniqueItemRoute().getPlannedOutStop().getRouteControl() : null);
			pn.setCleanReturn(false);
			pn.setTransportArticle((TransportArticle)pdTransportArticle.getDefaultTransportArticle());
			pn.setSequenceNumber((byte)1);
			
			pn.setInvoiceBU(new BusinessUnit(pdCustomerActivities.getInvoiceBUForProduct(uisi.getCustomerID(), uip.getProduct().getID())));
			pn.setOrigin(2);
			
			//Set ED4UD
			if (uip.getPlannedDeliveryDate()!=null)
			{
				pn.setOriginalDate(uip.getPlannedDeliveryDate());
				pn.setEndDateForUse(uip.getPlannedDeliveryDate());
			}
			else if (uip.getUniqueItemRoute().getPlannedOutDate()!=null)
			{
				pn.setOriginalDate(uip.getUniqueItemRoute().getPlannedOutDate());
				pn.setEndDateForUse(uip.getUniqueItemRoute().getPlannedOutDate());
			}
			else
			{
				pn.setOriginalDate(new Date(System.currentTimeMillis()));
				pn.setEndDateForUse(new Date(System.currentTimeMillis()));
			}
			
			//Retrieve the correct department and its customer
			Department dep = new Department(uisi.getDepartmentID());
			pdDepartment.load(dep);

			Customer cust = new Customer(dep.getCustomer().getID());
			pdCustomer.load(cust);

			dep.setCustomer(cust);
			pn.getDistributionPoint().setDepartment(dep);

			// The identifier returned by creation is stored on the note so the returned object
			// refers to the persisted record.
			pn.setID(pdPackingNote.create(pn));
		}
		
		RouteControl rc = pn.getRouteControl();
		// A route control in packing status 2 is moved to status 3 when a packing note is obtained
		// for it, for both reused and newly created notes.
		if (rc!=null && rc.getPackingstatus()==2)
		{
			rc.setPackingstatus(3);
			pdRouteControl.store(rc);
		}
		return pn;
	}
	
	
	/**
	 * Find a PackingNoteLine for a PackingNote and a UniqueItem. This is used if the
	 * UniqueItem fits with an existing line based on identical product, sizedef & FinMtd.
	 * <br>
	 * The PackingNoteLine will be created UNCOMMITTED.
	 * @param uiID Identifier of the uniqueItem for which a PackingNoteLine is searched.
	 * @return A PackingNoteLine (UNCOMMITTED !!!)
	 */
	@Override
	public PackingNoteLine createPackingNoteLineForCRBL(long uiID, PackingNote pn)	throws ServerArchipelException
	{
		PackingNoteLine pnl = null;
		
		UniqueItemPool uip = new UniqueItemPool(uiID);
		pdUniqueItem.load(uip);
		
		//Determine the existing PackingNoteLine
		long pnlID = pdPackingNoteLine.existsPackingNoteLineForPNAndUI(pn.getID(),
				uip.getProduct().getID(),
				uip.getSizeDefinition().getID(),
				uip.getFinishingMethod().getID()
			);
		if (pnlID>0) 
		{
			pnl = new PackingNoteLine(pnlID);
			pdPackingNoteLine.load(pnl);
			// A matching line has its delivered amount raised by one for this item; the line is
			// returned without being stored.
			pnl.setDeliveredAmount(pnl.getDeliveredAmount() +1);
		}
		else
		{
			//Create a new one
			pnl = new PackingNoteLine();
			pnl.setPackingNote(pn);
			pnl.setPackingSequence(uip.getProduct().getPackingSequence());
			pnl.setProduct(uip.getProduct());
			pnl.setSizeDefinition(uip.getSizeDefinition());
			pnl.setFinishingMethod(uip.getFinishingMethod());
			pnl.setDeliveredAmount(1);
			pnl.setOrigin(2);
		}
		return pnl;
	}
	
	
	/**
	 * Get an existing packing note for the given plant department and distribution point.
	 */
	@AbsTransactional (doCommit = true)
	@Override
	public PackingNote getPackingNoteForORPackCRBL(long plantDepartmentId, long distributionPointID)
											throws ServerArchipelException
	{
		PackingNote pn = null;
		
		//Check if there is already a PackingNote for this DistribPoint
		long pnID = pdPackingNote.existsPackingNoteForDistribPoint(plantDepartmentId, distributionPointID);
		// Returns null when no packing note exists for the plant department and distribution
		// point; no new note is created.
		if (pnID>0)
		{
			pn = new PackingNote(pnID);
			pdPackingNote.load(pn);
		}
		return pn;
	}
	
	/**
	 * Return a collection of SizeDefinitionCodes and FinishingMethodCodes
	 * @param uiid
	 * @return A collection with SizeDefinitionCode and FinishingMethodCode objects
	 * @throws ServerArchipelException
	 */
	@Override
	public ArrayList getSizeAndFinishingMethodCodes(long uiid) throws ServerArchipelException
	{
		return pdUniqueItem.getSizeAndFinishingMethodCodes(uiid);
	}
}
