/*
 * Spring service with a target-class scoped proxy that the client calls for delivery work. Most
 * methods hand straight to a persistence delegate in a pd field or to DeliveryService. The others
 * load records by ID, change a field and store them, or assemble DeliveryVariations from standard
 * deliveries, customer product lists and delivery history. Dates arrive as milliseconds and pass
 * through date(); long runs report through a fresh ProxyCallbackProgressListener from listener().
 * Processing beans such as PackingNoteGenerator are fetched per call from Main.getBean, and the
 * generator gets setGeneratePrePackingNotes before each generatePackingNotes.
 */
package obvatia.bl.delivery;

import obvatia.bl.AmountPerDay;
import obvatia.bl.GenericManager;
import obvatia.bl.Main;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.AbsLogProcessJob;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.billing.RouteAssistantTransaction;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.GarmentBatchCustDep;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.VStockRoomPerRoute;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.PwbService;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.IScanMgr;
import obvatia.bl.scan.ScanProceduresHelper;
import obvatia.callback.CallbackObject;
import obvatia.dal.AbsTransactional;
import obvatia.dal.DbUtils;
import obvatia.dal.SqlHelper;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.IPDOptimaHistory;
import obvatia.dal.applicationaccess.IPDPlantProcess;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDContainer;
import obvatia.dal.delivery.IPDContainerScan;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDDeliverySchemesPerStop;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDExchangeCart;
import obvatia.dal.delivery.IPDExchangeCartReplacement;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteContainer;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.delivery.IPDRouteStop;
import obvatia.dal.delivery.IPDSortBatch;
import obvatia.dal.delivery.IPDSortBatchContents;
import obvatia.dal.delivery.IPDSortBatchDefinition;
import obvatia.dal.delivery.IPDStraightEvenReturn;
import obvatia.dal.delivery.IPDUnrelatedLoan;
import obvatia.dal.delivery.IPDWeighingTicket;
import obvatia.dal.garment.IPDGarmentSalesHistory;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.scan.IPDBatchJobContent;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dto.DTOCode;
import obvatia.dto.DTONumber;
import obvatia.dto.delivery.DTOContainer;
import obvatia.dto.delivery.DTOLinenSmoothenerQuantities;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.dto.delivery.DTOPackingNoteAssembler;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Manager of the deliveries: routes and route stops, packing and delivery notes with their lines and containers,
 * exchange carts, consignment notes, weighing tickets and sort batches. It hands on to the delivery delegates,
 * DeliveryService and the processes of this package (PackingNoteGenerator, DeliveryNoteProcessing and others).
 */
@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class DeliveryMgr extends GenericManager implements IDeliveryMgr {

	private IPDBagTag pdBagTag;
	private IPDBatchJobContent pdBatchJobContent;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDCleanCountDelivery pdCleanCountDelivery;
	private IPDClientDeliveryNote pdClientDeliveryNote;
	private IPDConsignmentNote pdConsignmentNote;
	private IPDContainer pdContainer;
	private IPDContainerScan pdContainerScan;
	private IPDCustomer pdCustomer;
	private IPDCustomerActivities pdCustomerActivities;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDDeliverySchemesPerStop pdDeliverySchemesPerStop;
	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDExchangeCart pdExchangeCart;
	private IPDExchangeCartReplacement pdExchangeCartReplacement;
	private IPDGarmentSalesHistory pdGarmentSalesHistory;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDOptimaHistory pdOptimaHistory;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteBox pdPackingNoteBox;
	private IPDPackingNoteContainer pdPackingNoteContainer;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDPlantProcess pdPlantProcess;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDReasonCode pdReasonCode;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDRoute pdRoute;
	private IPDRouteControl pdRouteControl;
	private IPDRouteStop pdRouteStop;
	private IPDSortBatch pdSortBatch;
	private IPDSortBatchContents pdSortBatchContents;
	private IPDSortBatchDefinition pdSortBatchDefinition;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDStandardDeliveryLine pdStandardDeliveryLine;
	private IPDStop pdStop;
	private IPDStraightEvenReturn pdStraightEvenReturn;
	private IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	private IPDUnrelatedLoan pdUnrelatedLoan;
	private IPDWeighingCategory pdWeighingCategory;
	private IPDWeighingTicket pdWeighingTicket;
	private IPDWorkOrder pdWorkOrder;
	/**
	 * Receives the steps that span several record kinds, such as stop determination, consignment
	 * note generation, bulk note refresh and status lookup by type and code.
	 */
	private DeliveryService deliveryService;

	/**
	 * Loads the bulk note, copies it with makeCopy, resets the copy's ID to -1 so create treats it
	 * as new, links it back to the bulk note and puts the ID that create returns on the copy
	 * before returning it.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PackingNote addBinDeliveryNote(long bulkNoteID) throws ServerArchipelException {
		PackingNote bulkNote = genericLoad(bulkNoteID, PackingNote.class);
		PackingNote binNote = (PackingNote) bulkNote.makeCopy();
		binNote.setID(-1L);
		binNote.setBulkPackingNoteID(bulkNoteID);
		binNote.setID(pdPackingNote.create(binNote));
		return binNote;
	}

	/**
	 * The argument is cast to CleanCountDelivery, so any other PersistentObject fails with
	 * ClassCastException; the ID that create gives is returned.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long addCleanCountDelivery(PersistentObject po) throws ServerArchipelException {
		return pdCleanCountDelivery.create((CleanCountDelivery) po);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void addContainer(Container container) throws ServerArchipelException {
		pdContainer.create(container);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void addContainerPickedUpsIfNeededAtInitialization(RouteControl routeControl) throws ServerArchipelException {
		deliveryService.addContainerPickedUpsIfNeededAtInitialization(routeControl);
	}

	@Override
	public java.util.List<PickedUpContainers> findPickedUpContainersForRouteControl(RouteControl routeControl) throws ServerArchipelException {
		return deliveryService.findPickedUpContainersForRouteControl(routeControl);
	}

	/**
	 * Overwrites any secondary code the container had and stores the whole container, the same
	 * effect as changeContainerIDCode with isPrimary false.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void addContainerSecondaryID(Container currentContainer, String newIDCode) throws ServerArchipelException {
		currentContainer.setSecondaryID(newIDCode);
		pdContainer.store(currentContainer);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void addExchangeCart(ExchangeCart exchangeCart) throws ServerArchipelException {
		pdExchangeCart.create(exchangeCart);
	}

	/**
	 * Uses onlyCreate and returns the new record's ID.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long addPackingNoteContainer(PackingNoteContainer pnc) throws ServerArchipelException {
		return pdPackingNoteContainer.onlyCreate(pnc);
	}

	/**
	 * The added variations arrive as an Object that must be a Collection; they are copied into a
	 * new ArrayList and passed to PackingNoteGenerator.addToDeliveryNote with both flags false.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void addToDeliveryNote(PackingNote packingNote, Object delVarAdded) throws ServerArchipelException {
		// the lines are made for the customer of the note's distribution point (its department's settings)
		DistributionPoint dp = packingNote.getDistributionPoint();
		// Without a distribution point nothing is loaded; with one, the department is read from
		// the point only after the point's loadInfo, so the department loaded is the one the point
		// now references.
		if (dp != null) {
			pdDistributionPoint.loadInfo(dp);
			pdDepartment.loadInfo(dp.getDepartment());
		}
		packingNoteGenerator().addToDeliveryNote(packingNote, new ArrayList((Collection) delVarAdded), false, false);
	}

	/**
	 * Returns unsaved variations with amount 0, nothing is stored. id is the date in milliseconds,
	 * converted again at each use. The listener is started first and ended in finally, so it ends
	 * even when the query fails.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public java.util.ArrayList addZeroLines(CallbackObject callbackObj, long distributionpoint_id, long id, String reference, boolean fixedAmount, long businessUnitID, long customer_id, boolean flag, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode, boolean addRQA) throws ServerArchipelException {
		// a zero line for each product of the distribution point's standard deliveries (flag: "This CP", with their rental
		// quantity adjustments when addRQA) or of the customer's product list ("PLPC") on the date, of the activities that the
		// business unit processes for the customer; with a reason code only its sales products (TM3) or, excludeTM3, all others
		ProxyCallbackProgressListener proxyPL = listener(callbackObj);
		proxyPL.startProcess();
		try {
			ArrayList result = new ArrayList();
			if (flag) {
				// added holds product list entry IDs, so an entry that appears in two of the
				// returned standard deliveries yields only one variation.
				HashSet<Long> added = new HashSet<Long>();
				for (StandardDeliveryLine line : standardDeliveryLines(pdStandardDelivery.getAllDeliveryStandardsFor(distributionpoint_id, 0, date(id),
						businessUnitID, excludeTM3, plpcToBeSkipped, reasonCode, addRQA))) {
					ProductListPerDistributionPoint plpd = line.getProductListPerDistrPoint();
					// An inactive line is skipped before its entry is recorded, so a later active
					// line of the same entry can still add it.
					if (line.isActive(date(id)) && added.add(Long.valueOf(plpd.getID()))) {
						DeliveryVariations dv = newVariation(distributionpoint_id, plpd.getProduct(), plpd.getSizeDefinition(), plpd.getFinishingMethod(),
								date(id), 0, reference, fixedAmount, reasonCode);
						// Carries the line's rental quantity adjustment data over onto the new
						// variation.
						dv.setRqaDTO(line.getRqaDTO());
						result.add(dv);
					}
				}
			} else {
				StringBuilder sql = new StringBuilder("select distinct P.CODE, PLPC.PRODUCT_ID, PS.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID "
						+ "from PRODUCTLISTPERCUSTOMER PLPC, PRODUCT P, PRODUCTSIZE PS where PLPC.CUSTOMER_ID = ? and P.PRODUCT_ID = PLPC.PRODUCT_ID "
						+ "and PS.PRODUCT_ID = PLPC.PRODUCT_ID and (PS.SIZEDEFINITION_ID = PLPC.SIZEDEFINITION_ID "
						+ "or PLPC.SIZEDEFINITION_ID in (select SIZEDEFINITION_ID from SIZEDEFINITION where CODE = ?)) "
						+ "and PLPC.DATEACTIVE <= ? and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?) and exists (select 1 from PRODUCTGROUP PG, "
						+ "CUSTOMERACTIVITIES CA where PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID and CA.CUSTOMER_ID = PLPC.CUSTOMER_ID "
						+ "and CA.PROCESSBUSINESSUNIT_ID = ? and CA.ACTIVITY_ID = PG.ACTIVITY_ID)");
				// Parameters follow the placeholders in order: customer, the size code "*", the
				// date twice (active from, not yet inactive) and the processing business unit. An
				// entry whose size has code "*" joins with each size of its product, giving one
				// row per size.
				ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(customer_id, "*", date(id), date(id), businessUnitID));
				// nvl makes a missing type of merchandise count as 0, so such products pass the
				// exclude filter but never the include one.
				if (reasonCode != null) {
					sql.append(excludeTM3 ? " and nvl(P.TYPEOFMERCHANDISE, 0) <> ?" : " and P.TYPEOFMERCHANDISE = ?");
					params.add(3);
				}
				// plpcToBeSkipped -1 adds no filter; 0 keeps entries whose BM4ALLOWSALES is not 1
				// (null counted as 0); any other value keeps only those with 1.
				if (plpcToBeSkipped != -1) {
					sql.append(plpcToBeSkipped == 0 ? " and nvl(PLPC.BM4ALLOWSALES, 0) <> ?" : " and PLPC.BM4ALLOWSALES = ?");
					params.add(1);
				}
				// Rows come ordered by product code, then size ID; columns 1 to 3 carry the
				// product, size and finishing method IDs, each loaded with genericLoadInfo, while
				// column 0 only serves the ordering and the distinct.
				for (Object[] row : SqlHelper.rows(sql + " order by P.CODE, PS.SIZEDEFINITION_ID", params.toArray()))
					result.add(newVariation(distributionpoint_id, genericLoadInfo(((Number) row[1]).longValue(), Product.class),
							genericLoadInfo(((Number) row[2]).longValue(), SizeDefinition.class),
							genericLoadInfo(((Number) row[3]).longValue(), FinishingMethod.class), date(id), 0, reference, fixedAmount, reasonCode));
			}
			return result;
		} finally {
			proxyPL.endProcess();
		}
	}

	@Override
	public boolean alreadyExistsExchangeCartForContainer(long containerID) throws ServerArchipelException {
		return pdExchangeCart.alreadyExistsExchangeCartForContainer(containerID);
	}

	@Override
	public boolean arePrePackingNotes(List<Long> packingNoteIDs) throws ServerArchipelException {
		return deliveryService.arePrePackingNotes(packingNoteIDs);
	}

	/**
	 * Each entry is used only for its ID: the note is reloaded, given the route control, has its
	 * stop determined by DeliveryService and is updated, one note after another.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void assignClientDeliveryNotesToRC(RouteControl routeControl, ArrayList dataArray) throws ServerArchipelException {
		for (Object o : dataArray) {
			ClientDeliveryNote cdn = genericLoad(((PersistentObject) o).getID(), ClientDeliveryNote.class);
			cdn.setRouteControl(routeControl);
			deliveryService.determineAndFillStop(null, cdn, routeControl, true);
			genericUpdate(cdn);
		}
	}

	/**
	 * The same steps as assignClientDeliveryNotesToRC, applied to packing notes.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void assignPackingNotesToRC(RouteControl routeControl, ArrayList dataArray) throws ServerArchipelException {
		for (Object o : dataArray) {
			PackingNote pn = genericLoad(((PersistentObject) o).getID(), PackingNote.class);
			pn.setRouteControl(routeControl);
			deliveryService.determineAndFillStop(null, pn, routeControl, true);
			genericUpdate(pn);
		}
	}

	/**
	 * Works out the stop a client delivery note would get without storing anything: null when the
	 * route has no route control on the date, otherwise DeliveryService.determineStop on a
	 * throwaway note (ID -1) with its last flag false. The delivery point is set only for an ID
	 * above 0.
	 */
	@Override
	public Stop calculateStopForCDN(long routeID, long id, long custID, long plantID, long deliveryPointID) throws ServerArchipelException {
		RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, date(id));
		if (rc == null)
			return null;
		ClientDeliveryNote cdn = new ClientDeliveryNote(-1L);
		cdn.setCustomer(new Customer(custID));
		cdn.setDeliveryDate(date(id));
		if (deliveryPointID > 0)
			cdn.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		// the route stop is looked for in the plant the note is processed in (the client's processing business unit's plant)
		BusinessUnit processBU = new BusinessUnit(getSession().getCurrentBusinessUnit().getID());
		// A plantID of 0 or below leaves the business unit without a plant.
		processBU.setPlant(plantID > 0 ? new Plant(plantID) : null);
		cdn.setProcessBU(processBU);
		return deliveryService.determineStop(null, cdn, rc, false);
	}

	@Override
	public int canDeleteDeliveryDay(long customerID, long id, int daynr) throws ServerArchipelException {
		return pdRouteStop.canDeleteDeliveryDay(customerID, id, daynr);
	}

	@Override
	public int canDeleteDeliveryScheme(long customerID, long deliverySchemeId) throws ServerArchipelException {
		return pdRouteStop.canDeleteDeliveryScheme(customerID, deliverySchemeId);
	}

	/**
	 * A null total and a total of 0 both allow the delete; any other total refuses it.
	 */
	@Override
	public boolean canDeletePLPDPcheckOnSiteInv(long productListPerDistribPointID) throws ServerArchipelException {
		Integer total = pdOnSiteInventoryAdjustment.getTotalOSIQuantity(productListPerDistribPointID);
		return total == null || total.intValue() == 0;
	}

	@Override
	public int canDeleteRouteStop(long customerID, long dspsID, long dayID) throws ServerArchipelException {
		return pdRouteStop.canDeleteRouteStop(customerID, dspsID, dayID);
	}

	@Override
	public boolean canDeleteStandardDeliveryLineCheckRentalQuantityAdjustment(long productListPerDistribPointID) throws ServerArchipelException {
		return pdRentalQuantityAdjustment.canDeleteStandardDeliveryLineCheckRentalQuantityAdjustment(productListPerDistribPointID);
	}

	/**
	 * Cancels one note with the status of type PN, code 40 and restoreDV true, without a progress
	 * listener.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cancelBinPackingNote(long id) throws ServerArchipelException {
		PackingNote binNote = genericLoad(id, PackingNote.class);
		deliveryNoteProcessing().cancelPackingNote(null, binNote, deliveryService.getStatusWithinTrans("PN", "40").getID(), true);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void cancelConsignmentNote(long idOfConsignmentNote) throws ServerArchipelException {
		pdConsignmentNote.cancelConsignmentNote(idOfConsignmentNote);
	}

	/**
	 * Selects the notes with the delegate over all the given ranges, then cancels them through the
	 * list overload with a null text.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cancelPackingNotes(CallbackObject callbackObject, int selectionOn, long id, long id2, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode, boolean bStandardPN, boolean bCleanReturnNotes, boolean bDeliveryNotesInPrg, boolean restoreDV, long businessUnitID) throws ServerArchipelException {
		ArrayList<DTOPackingNote> pns = pdPackingNote.getPackingNotesForCancel(selectionOn, date(id), date(id2), minDepotCode, maxDepotCode,
				minRouteNo, maxRouteNo, minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minDistributionPointNo,
				maxDistributionPointNo, minNoteNo, maxNoteNo, minPackDepCode, maxPackDepCode, bStandardPN, bCleanReturnNotes,
				bDeliveryNotesInPrg, businessUnitID);
		cancelPackingNotes(callbackObject, pns, restoreDV, null);
	}

	/**
	 * The status of type PN, code 40 is looked up once and reused for every note; each note is
	 * reloaded through getPackingNote with a full load and its point, department and customer, and
	 * its note number is shown before it is cancelled.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cancelPackingNotes(CallbackObject callbackObject, ArrayList<DTOPackingNote> pns, boolean restoreDV, String text) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		DeliveryNoteProcessing processing = deliveryNoteProcessing();
		long cancelledID = deliveryService.getStatusWithinTrans("PN", "40").getID();
		for (DTOPackingNote dto : pns) {
			// the cancellation lists the note with the numbers of its customer, department and distribution point
			PackingNote pn = getPackingNote(dto.getID(), true, true, false);
			proxyPL.setMessage(String.valueOf(pn.getNoteNumber()));
			processing.cancelPackingNote(proxyPL, pn, cancelledID, restoreDV);
		}
	}

	/**
	 * Each entry is used only for its ID, so each transaction is loaded and updated on its own
	 * through changeStatusOfRouteAssistantTransaction.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cancelRouteAssistantTransactions(ArrayList selectedTrans) throws ServerArchipelException {
		for (Object o : selectedTrans)
			changeStatusOfRouteAssistantTransaction(((PersistentObject) o).getID(), RAT_CANCELLED);
	}

	/**
	 * Gives each ticket of the selection the status of type WN, code 40, looked up once, and
	 * stores only the info part with storeInfo.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cancelWeighingTickets(CallbackObject callbackObject, boolean soil, long id, long id2, long minCustomerNr, long maxCustomerNr, long minTicket, long maxTicket, boolean onlyZeroWeights) throws ServerArchipelException {
		Status cancelled = deliveryService.getStatusWithinTrans("WN", "40");
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		for (Object o : pdWeighingTicket.getWeighingTicketsForSelection(soil, date(id), date(id2), minCustomerNr, maxCustomerNr, minTicket, maxTicket, onlyZeroWeights)) {
			WeighingTicket wt = (WeighingTicket) o;
			proxyPL.setMessage(String.valueOf(wt.getID()));
			wt.setStatus(cancelled);
			pdWeighingTicket.storeInfo(wt);
		}
	}

	/**
	 * isPrimary picks which code is replaced and the other is kept; the container passed in is
	 * changed in place as well as stored.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void changeContainerIDCode(Container currentContainer, String newIDCode, boolean isPrimary) throws ServerArchipelException {
		if (isPrimary)
			currentContainer.setPrimaryID(newIDCode);
		else
			currentContainer.setSecondaryID(newIDCode);
		pdContainer.store(currentContainer);
	}

	/**
	 * The status is stored as given without checks; the cancel method passes RAT_CANCELLED.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void changeStatusOfRouteAssistantTransaction(long rat_ID, int status) throws ServerArchipelException {
		RouteAssistantTransaction rat = genericLoad(rat_ID, RouteAssistantTransaction.class);
		rat.setStatus(status);
		genericUpdate(rat);
	}

	/**
	 * True as soon as either ID matches a business unit from getCollectionPerSystemUser; an empty
	 * collection gives false.
	 */
	@Override
	public boolean checkBUForUserGroup(long processedBU, long internalBU) throws ServerArchipelException {
		for (BusinessUnit bu : pdBusinessUnit.getCollectionPerSystemUser()) {
			if (bu.getID() == processedBU || bu.getID() == internalBU)
				return true;
		}
		return false;
	}

	@Override
	public boolean checkBeforeCleanUpDeliveryNotes(int number, boolean selected, boolean selected2, boolean selected3, long id) throws ServerArchipelException {
		return pdPackingNote.existsNotesBeforeCleanUp(number, selected, selected2, selected3, date(id));
	}

	/**
	 * The delegate's date result goes back to the client as milliseconds through
	 * ABSUtil.fromDateToLong.
	 */
	@Override
	public long checkCirculatingInvLimit(long distributionPointID, long productID, long sizeDefinitionID, long finishingMethodID, int number, long id, long id2, boolean flag, DTONumber dTONumber, int typeOfFieldChecked, boolean sampleItem) throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdRentalQuantityAdjustment.checkCirculatingInvLimit(distributionPointID, productID, sizeDefinitionID,
				finishingMethodID, number, date(id), date(id2), flag, dTONumber, typeOfFieldChecked, sampleItem));
	}

	/**
	 * Removes each packing note of the clean-up selection by its ID, showing its note number
	 * first.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cleanUpDeliveryNotes(CallbackObject callbackObject, boolean processed, boolean inProgress, boolean cancelled, long id, boolean deleteBulk, boolean deleteBin) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		for (PackingNote pn : pdPackingNote.getPackingNotesForCleanUp(processed, inProgress, cancelled, date(id), deleteBulk, deleteBin)) {
			proxyPL.setMessage(String.valueOf(pn.getNoteNumber()));
			pdPackingNote.remove(pn.getID());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void cleanUpDeliveryVariations(CallbackObject callbackObject, long id, long id2, long id3, long id4, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, int status, int quantity, int type, boolean origin1, boolean origin2, boolean origin3, boolean origin4, boolean origin5, boolean origin6, boolean origin7, boolean origin8, boolean origin9, boolean origin10, int action, boolean onlyCurrentBUForDataHistory, boolean onlyCurrentBUForCustomer, boolean excludeRental) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			ArrayList dvs = pdDeliveryVariations.getCleanUpCollection(date(id), date(id2), date(id3), date(id4), minCustomerNo, maxCustomerNo,
					minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, status, quantity, type, origin1, origin2,
					origin3, origin4, origin5, origin6, origin7, origin8, origin9, origin10, onlyCurrentBUForDataHistory, onlyCurrentBUForCustomer);
			// The bar is sized to the whole selection before the loop, and every row advances it,
			// including skipped ones.
			proxyPL.setNoOfUnitsBar(dvs.size());
			// the selection holds the variations' IDs; those that update the rent quantity stay when excludeRental
			ArrayList<String> ids = new ArrayList<String>();
			for (Object o : dvs) {
				long dvID = ((Number) o).longValue();
				proxyPL.incrementBar();
				// With excludeRental, a variation whose UPDATERENTQTY is "Y" is skipped; one query
				// runs per variation, and any other value, null included, lets it through.
				if (excludeRental && "Y".equals(SqlHelper.value("select UPDATERENTQTY from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = ?", dvID)))
					continue;
				// CLEANUP_DELETE removes at once; any other action collects the ID so that all of
				// them are marked processed in one call after the loop.
				if (action == CLEANUP_DELETE)
					pdDeliveryVariations.remove(dvID);
				else
					ids.add(String.valueOf(dvID));
			}
			// The batch call is left out when nothing was collected, for example when every row
			// was deleted or skipped.
			if (!ids.isEmpty())
				pdDeliveryVariations.updateProcessedDVNotOnPN(ids);
		} finally {
			proxyPL.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void cleanUpPickUpQuantities(CallbackObject callbackObject, long id, long id2, long minCustomerNo, long maxCustomerNo, long minDepartmentNo, long maxDepartmentNo, long minDistributionPointNo, long maxDistributionPointNo, String statusCode, int action) throws ServerArchipelException {
		// the selected pick-ups are deleted, or (action 1, outstanding ones) flagged as processed
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			ArrayList sers = pdStraightEvenReturn.cleanUpPickUpQuantities(date(id), date(id2), minCustomerNo, maxCustomerNo, minDepartmentNo,
					maxDepartmentNo, minDistributionPointNo, maxDistributionPointNo, statusCode);
			proxyPL.setNoOfUnitsBar(sers.size());
			// The status of type SR, code 20 is fetched only for the non-delete action; for
			// deletes the -1 is never read.
			long processedID = action == CLEANUP_DELETE ? -1L : deliveryService.getStatusWithinTrans("SR", "20").getID();
			for (Object o : sers) {
				proxyPL.incrementBar();
				if (action == CLEANUP_DELETE)
					pdStraightEvenReturn.remove(((PersistentObject) o).getID());
				else
					pdStraightEvenReturn.updateStatus("STRAIGHTEVENRETURN", ((PersistentObject) o).getID(), processedID);
			}
		} finally {
			proxyPL.endProcess();
		}
	}

	/**
	 * Removes each ticket of the selection after showing its ID; unlike the other clean-ups it
	 * starts no progress process and asks listener() for a new listener per ticket.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void cleanUpWeighingTickets(CallbackObject callbackObject, boolean soil, boolean clean, boolean processed, boolean inProgress, boolean cancelled, long id) throws ServerArchipelException {
		for (WeighingTicket wt : pdWeighingTicket.getCollectionForCleanUp(soil, clean, processed, inProgress, cancelled, date(id))) {
			listener(callbackObject).setMessage(String.valueOf(wt.getID()));
			pdWeighingTicket.remove(wt.getID());
		}
	}

	/**
	 * Each batch is reloaded by ID and gets the current server time as closing time before it is
	 * stored, so a batch that was already closed gets a new time.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void closeSortBatch(CallbackObject callbackObj, ArrayList sortbatches) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObj);
		for (Object o : sortbatches) {
			SortBatch sb = genericLoad(((PersistentObject) o).getID(), SortBatch.class);
			proxyPL.setMessage(String.valueOf(sb.getBatchNumber()));
			sb.setClosingTime(new Timestamp(System.currentTimeMillis()));
			pdSortBatch.store(sb);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList copyDeliveryStandard(CallbackObject callbackObject, long id, long id2, int sequence, int day, int multiply, long id3, String reference, boolean fixedAmount, long businessUnitID, boolean excludeTM3, int plpcToBeSkipped, ReasonCode reasonCode, boolean fromDeliveryVariations) throws ServerArchipelException {
		// the lines of the distribution point's standard delivery of the sequence that are delivered on the date, of the activities
		// that the business unit processes for the customer (with a reason code only its sales products (TM3) or, excludeTM3, all
		// others), each with its amount of the day times multiply percent
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			// id2 is the distribution point, id3 the date in milliseconds and day the day number
			// that the amounts are summed for.
			Date date = date(id3);
			ArrayList result = new ArrayList();
			for (StandardDeliveryLine line : standardDeliveryLines(pdStandardDelivery.getAllDeliveryStandardsFor(id2, sequence, date, businessUnitID,
					excludeTM3, plpcToBeSkipped, reasonCode))) {
				// Lines inactive on the date, or stopped for its week, year and week or exact
				// date, yield nothing.
				if (!line.isActive(date) || line.hasWeekStop(date) || line.hasYearWeekStop(date) || line.hasDateStop(date))
					continue;
				// All amount entries for the day number are summed; entries of 4 and 6 for the
				// same day give 10.
				int amount = 0;
				for (AmountPerDay apd : line.getAllAmounts()) {
					if (apd.getDayNumber() == day)
						amount += apd.getAmount();
				}
				ProductListPerDistributionPoint plpd = line.getProductListPerDistrPoint();
				// When called from delivery variations a zero amount adds no line; otherwise zero
				// lines are kept as well.
				if (amount != 0 || !fromDeliveryVariations)
					result.add(newVariation(id2, plpd.getProduct(), plpd.getSizeDefinition(), plpd.getFinishingMethod(), date,
							Math.round(amount * multiply / 100f), reference, fixedAmount, reasonCode));
			}
			return result;
		} finally {
			proxyPL.endProcess();
		}
	}

	/**
	 * The first child note is the template: its copy, with ID reset to -1, is created as the bulk
	 * note, every child is pointed at it and the bulk note's lines are refreshed from the
	 * children. An empty list fails at get(0) with IndexOutOfBoundsException.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public PackingNote createBulkPakingNoteForOutscanMultiReadShipment(List<PackingNote> childPackingNotes) throws ServerArchipelException {
		PackingNote bulkNote = (PackingNote) childPackingNotes.get(0).makeCopy();
		bulkNote.setID(-1L);
		bulkNote.setID(pdPackingNote.create(bulkNote));
		for (PackingNote child : childPackingNotes)
			pdPackingNote.updatePakingNoteWithBulkPackingNote(child, bulkNote.getID());
		deliveryService.refreshLinesOnBulkPackingNote(bulkNote, childPackingNotes);
		return bulkNote;
	}

	/**
	 * For each day the service delete runs with -1 in place of the ID the other overload takes and
	 * its last flag true.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteDeliveryScheme(long customerID, long deliverySchemeID, int dayID) throws ServerArchipelException {
		// day -1: each day of the customer's scheme
		for (Object day : dayID == -1 ? Main.getBean(IPDCustomerDeliveryScheme.class).getCustomerDeliverySchemePerWeek(customerID, deliverySchemeID, true)
				.getAllDays() : Collections.singletonList(new Day(dayID)))
			deliveryService.deleteDeliveryScheme(customerID, deliverySchemeID, ((Day) day).getID(), -1L, true);
	}

	/**
	 * The same service delete for one day, with the given ID and its last flag true.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void deleteDeliveryScheme(long customerID, long cmbDeliverySchemeID, int iDay, long id) throws ServerArchipelException {
		deliveryService.deleteDeliveryScheme(customerID, cmbDeliverySchemeID, iDay, id, true);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteNotVisitedStops(CallbackObject callbackObject, ArrayList stopsList) throws ServerArchipelException {
		// each stop on a line of the window: its number and customer
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		// All messages are written before any change is made.
		proxyPL.startProcess();
		try {
			for (Object o : stopsList) {
				Stop stop = (Stop) o;
				Customer customer = stop.getCustomer();
				// For example stop 12 of customer 4711 with a name shows as "12", a tab, "4711", a
				// space and the name; without a name only "4711" follows the tab, and without a
				// customer nothing does.
				proxyPL.setMessage(stop.getStopNumber() + "\t" + (customer == null ? "" : customer.getNumber() + (customer.getName() == null ? "" : " " + customer.getName())));
			}
			// Pick-ups and packing notes of the stops are updated for the cancel before
			// removeStops, while the stops still exist.
			pdStraightEvenReturn.updateRecordsForCancelStop(stopsList);
			pdPackingNote.updatePackingNotesForCancelStop(stopsList);
			pdStop.removeStops(stopsList);
		} finally {
			proxyPL.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deletePackingNoteContainer(long id) throws ServerArchipelException {
		pdPackingNoteContainer.remove(id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void deleteRouteStop(long id) throws ServerArchipelException {
		pdRouteStop.remove(id);
	}

	/**
	 * The ID may belong to a replacement or an exchange cart: a replacement object is removed
	 * through the replacement delegate, any other non-null object through the exchange cart
	 * delegate, and null removes nothing.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void disconnectExchangeCart(long exchangeCartOrReplacementID) throws ServerArchipelException {
		PersistentObject po = deliveryService.getExchangeCartOrReplacement(exchangeCartOrReplacementID);
		if (po instanceof ExchangeCartReplacement)
			pdExchangeCartReplacement.remove(po.getID());
		else if (po != null)
			pdExchangeCart.remove(po.getID());
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void disconnectORPack(PackingNoteLine pnl, Long uniqueItemID, int undoMode, String chargeNumber) throws ServerArchipelException {
		deliveryService.disconnectORPack(pnl, uniqueItemID, undoMode, chargeNumber);
	}

	/**
	 * Clears the pick-up's stop and updates it; the record itself stays.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void disconnectSERfromStop(long serID) throws ServerArchipelException {
		StraightEvenReturn ser = genericLoad(serID, StraightEvenReturn.class);
		ser.setStop(null);
		genericUpdate(ser);
	}

	@Override
	public boolean existsActiveSDLForDepartmentDistributionPoint(long id, int distributionPointID) throws ServerArchipelException {
		return pdStandardDeliveryLine.existsActiveSDLForDepartmentDistributionPoint(id, distributionPointID);
	}

	@Override
	public boolean existsBulkPackingNotes(long custID, long departmentID) throws ServerArchipelException {
		return pdPackingNote.existsBulkPackingNotes(custID, departmentID);
	}

	/**
	 * Checks only the delivery scans of the session's current business unit.
	 */
	@Override
	public boolean existsDeliveryScans(long workOrderID) throws ServerArchipelException {
		return !pdDeliveryScan.getDeliveryScansForWorkOrder(getSession().getCurrentBusinessUnit().getID(), workOrderID, true).isEmpty();
	}

	@Override
	public boolean existsGarmentSalesHistory(long workOrderID) throws ServerArchipelException {
		return !pdGarmentSalesHistory.getLinesForPackingNote(workOrderID).isEmpty();
	}

	@Override
	public boolean existsMovedStopsForRouteControl(long rcID) throws ServerArchipelException {
		return !pdStop.getMovedStopsForRouteControl(rcID).isEmpty();
	}

	@Override
	public boolean existsNotInvoicedDeliveryNote(long customerID, long weighingCategoryID, long id, int invoiceMethod) throws ServerArchipelException {
		return pdPackingNote.existsNotInvoicedDeliveryNote(customerID, weighingCategoryID, date(id), invoiceMethod);
	}

	@Override
	public boolean existsNotInvoicedWeighingTicket(long customerID, long weighingCategoryID, long id, int invoiceMethod) throws ServerArchipelException {
		return pdWeighingTicket.existsNotInvoicedWeighingTicket(customerID, weighingCategoryID, date(id), invoiceMethod);
	}

	@Override
	public boolean existsPLPCWithDeeSchemeDelivery(long customerID, long deliverySchemeId) throws ServerArchipelException {
		return pdProductListPerCustomer.existsPLPCWithDeeSchemeDelivery(customerID, deliverySchemeId);
	}

	@Override
	public boolean existsPackingNoteLinkedToDeliveryNoteRemark(long deliveryNoteRemarkID) throws ServerArchipelException {
		return pdPackingNote.existsPackingNoteLinkedToDeliveryNoteRemark(deliveryNoteRemarkID);
	}

	@Override
	public boolean existsStraightEvenReturnsForRouteControl(long rcID) throws ServerArchipelException {
		return pdStraightEvenReturn.existsStraightEvenReturnsForRouteControl(rcID);
	}

	@Override
	public ArrayList getAllDeliveriesAndPickUps(RouteControl routeControl) throws ServerArchipelException {
		return deliveryService.getAllDeliveriesAndPickUps(routeControl);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processDeliveriesAndPickUps(RouteControl routeControl, ArrayList allDeliveriesAndPickUps)
			throws ServerArchipelException {
		deliveryService.processDeliveriesAndPickUps(routeControl, allDeliveriesAndPickUps);
	}

	/**
	 * The Boolean flag and the strings pass through String.valueOf, so a null becomes the text
	 * "null" in the report parameter.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void exportConsignmentNoteOnServer(String pdfExportPath, long reportRunID, long noteNumber, long number, Boolean flag, String minBU, String maxBU, long minDep, long maxDep, String minDp, String maxDp, String externalOrderNr, String languageCode) throws ServerArchipelException {
		exportReport("ConsignmentNote.rpt", pdfExportPath, reportRunID, noteNumber, number, languageCode, minBU, maxBU, minDep, maxDep,
				"{?PARAM_CORRECTIONTICKETS}", String.valueOf(flag), "{?PARAM_MIN_DELIVERYPOINT}", String.valueOf(minDp),
				"{?PARAM_MAX_DELIVERYPOINT}", String.valueOf(maxDp), "{?PARAM_EXTERNAL_ORDER_NUMBER}", String.valueOf(externalOrderNr));
	}

	/**
	 * The distribution point range is fixed to 0 through 999999.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void exportOrderFormOnServer(String pdfExportPath, long reportRunID2, long noteNumber, long number, String minBU, String maxBU, long minDep, long maxDep, String languageCode) throws ServerArchipelException {
		exportReport("OrderForm.rpt", pdfExportPath, reportRunID2, noteNumber, number, languageCode, minBU, maxBU, minDep, maxDep,
				"{?PARAM_MIN_DISTRIBUTIONPOINT}", "0", "{?PARAM_MAX_DISTRIBUTIONPOINT}", "999999");
	}

	/**
	 * The export procedure bean is initialized before export is called on it.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void exportPDS(CallbackObject callbackObject, ArrayList allRouteControls) throws ServerArchipelException {
		ExportPDSProcedure procedure = Main.getBean(ExportPDSProcedure.class);
		procedure.initialize();
		procedure.export(callbackObject, allRouteControls);
	}

	/**
	 * The current batch is saved first, before its ID is read and passed on with the batches to
	 * update the contents.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void exportSortBatches(ArrayList batches, SortBatch currentsortbatch, boolean alternatesorting) throws ServerArchipelException {
		genericCreateOrUpdate(currentsortbatch);
		pdSortBatchContents.updateSortbatchContentsFromExport(batches, currentsortbatch.getID(), alternatesorting);
	}

	/**
	 * Exports for the date and the route number range, or for all routes.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void exportToExternalRouteOptimization(CallbackObject callbackObject, long id, int minRouteNumber, int maxRouteNumber, boolean allRoutes, boolean testRun) throws ServerArchipelException {
		Main.getBean(ExternalRouteOptimizingProcedures.class).doExport(callbackObject, date(id), minRouteNumber, maxRouteNumber, allRoutes);
	}

	/**
	 * One fill call per route control by ID, with that ID as progress message.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void fillWearerAccountabilityHist(CallbackObject callbackObject, ArrayList<RouteControl> routeControls) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		for (RouteControl rc : routeControls) {
			proxyPL.setMessage(String.valueOf(rc.getID()));
			pdRouteControl.fillWearerAccountabilityHist(rc.getID());
		}
	}

	@Override
	public String findNotDeliveredDepartmentsOnDay(long id, long customerID, long id2) throws ServerArchipelException {
		return pdDepartment.findNotDeliveredDepartmentsOnDay(id, customerID, id2);
	}

	@Override
	public ArrayList geAllDeliverySchemesPerStop(long customerID, boolean active, boolean selected) throws ServerArchipelException {
		return pdDeliverySchemesPerStop.geAllDeliverySchemePerStop(customerID, active, selected);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generateAverageDeliveryVariations(CallbackObject callbackObject, long id, long id2, long id3, long id4, long id5, long id6, long id7, String text, String text2, String text3, String text4, String text5, String text6, boolean flag, boolean flag2, boolean flag3, ReasonCode reasonCode, int number, String text7, boolean flag4) throws ServerArchipelException {
		// the distribution points in the customer, department and distribution point number ranges (-1: all) get for each product in
		// the activity, product group and product code ranges (null: all) of a ticked type of merchandise (flag garments (2), flag3
		// sales (3), flag2 non garments: any other) its average delivery times number percent
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			// The CASE picks the flag parameter that matches the product's type of merchandise,
			// and the product qualifies when that flag is "Y"; with only flag3 set, a type 3
			// product matches, while a type 2 product or one without a type does not.
			StringBuilder sql = new StringBuilder("select P.PRODUCT_ID from PRODUCT P left join PRODUCTGROUP PG on PG.PRODUCTGROUP_ID = P.PRODUCTGROUP_ID "
					+ "left join ACTIVITY A on A.ACTIVITY_ID = PG.ACTIVITY_ID where (case nvl(P.TYPEOFMERCHANDISE, 0) when 2 then ? when 3 then ? else ? end) = 'Y'");
			ArrayList<Object> params = new ArrayList<Object>(java.util.Arrays.asList(flag ? "Y" : "N", flag3 ? "Y" : "N", flag2 ? "Y" : "N"));
			codeRange(sql, params, "A.CODE", text, text2);
			codeRange(sql, params, "PG.CODE", text3, text4);
			codeRange(sql, params, "P.CODE", text5, text6);
			// Product IDs go into a HashSet, so each standard delivery line is tested with one
			// lookup.
			HashSet<Long> products = new HashSet<Long>(SqlHelper.longs(sql.toString(), params.toArray()));
			// Negative range ends open the range: a negative minimum becomes 0 and a negative
			// maximum Long.MAX_VALUE.
			for (Object o : pdDistributionPoint.getDistributionPointsForRange(id2 < 0 ? 0 : id2, id3 < 0 ? Long.MAX_VALUE : id3, id4 < 0 ? 0 : id4, id5 < 0 ? Long.MAX_VALUE : id5,
					id6 < 0 ? 0 : id6, id7 < 0 ? Long.MAX_VALUE : id7)) {
				DistributionPoint dp = (DistributionPoint) o;
				proxyPL.setMessage(String.valueOf(dp.getID()));
				for (StandardDeliveryLine line : pdStandardDeliveryLine.getLinesForAddAverageOrders(date(id), dp.getID())) {
					ProductListPerDistributionPoint plpd = line.getProductListPerDistrPoint();
					if (!products.contains(Long.valueOf(plpd.getProduct().getID())))
						continue;
					// Unlike copyDeliveryStandard, the variations are created at once, not
					// returned; a zero average creates none, and an average of 12 at 125 percent
					// gives Math.round(15.0) = 15 pieces.
					int average = pdDeliveryHistory.getAverageAmount(dp.getID(), plpd.getProduct().getID(), plpd.getSizeDefinition().getID(),
							plpd.getFinishingMethod().getID(), AVERAGE_DELIVERIES);
					if (average != 0)
						pdDeliveryVariations.create(newVariation(dp.getID(), plpd.getProduct(), plpd.getSizeDefinition(), plpd.getFinishingMethod(), date(id),
								Math.round(average * number / 100f), text7, flag4, reasonCode));
				}
			}
		} finally {
			proxyPL.endProcess();
		}
	}

	/**
	 * Loads the customer in full and passes the ranges through, with null for the route and the
	 * argument after it.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public List<ConsignmentNote> generateConsignmentNoteForCustomer(CallbackObject callbackObject, long id, long customerID, long minDep, long maxDep, String minDp, String maxDp, String externalOrderNr, boolean flag, String text) throws ServerArchipelException {
		Customer customer = genericLoad(customerID, Customer.class);
		return deliveryService.generateConsignmentNoteForCustomer(listener(callbackObject), date(id), customer, null, null, minDep, maxDep,
				minDp, maxDp, externalOrderNr, flag, text);
	}

	/**
	 * A route without route control on the date gives an empty list, not null.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public List<ConsignmentNote> generateConsignmentNoteForRoute(CallbackObject callbackObject, long id, long fromRouteID, String externalOrderNr) throws ServerArchipelException {
		List<ConsignmentNote> notes = new ArrayList<ConsignmentNote>();
		RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(fromRouteID, date(id));
		if (rc != null)
			notes.addAll(consignmentNotesForRouteControl(callbackObject, rc, date(id), externalOrderNr));
		return notes;
	}

	/**
	 * Collects the notes of every route control in the route number range, in the order the
	 * delegate returns them.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public List<ConsignmentNote> generateConsignmentNoteForRoutes(CallbackObject callbackObject, long id, int routeNumber, int routeNumber2, String externalOrderNr) throws ServerArchipelException {
		List<ConsignmentNote> notes = new ArrayList<ConsignmentNote>();
		for (RouteControl rc : pdRouteControl.getRouteControlsForRouteRangeAndDate(routeNumber, routeNumber2, date(id)))
			notes.addAll(consignmentNotesForRouteControl(callbackObject, rc, date(id), externalOrderNr));
		return notes;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public List<PackingNote> generateDeliveryNoteForCleanroomBatch(CallbackObject progress, long cleanRoomBatchID, long batchNumber) throws ServerArchipelException {
		return deliveryService.generateDeliveryNoteForCleanroomBatch(listener(progress), cleanRoomBatchID, batchNumber);
	}

	/**
	 * value must be an ArrayList of delivery scans. processingBU fills both the processing and the
	 * internal business unit and plantDepartmentID both plant departments, text goes in as dialog
	 * code, and flag2 fills the finalize option.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList generateDeliveryNotesFromDeliveryScans(CallbackObject callbackObject, long employeeID, ArrayList routecontrols, ArrayList customers, ArrayList departments, ArrayList distributionpoints, long id, long plantDepartmentID, Object value, BatchJobContent bjc, boolean flag, boolean showAllInOutscanSortBatch, String text, long processingBU, boolean flag2, long cleanroomBatchID) throws ServerArchipelException {
		return deliveryService.generateDeliveryNotesFromDeliveryScans(callbackObject, employeeID, routecontrols, customers, departments,
				distributionpoints, date(id), plantDepartmentID, (ArrayList) value, bjc, flag, showAllInOutscanSortBatch, processingBU, text,
				processingBU, plantDepartmentID, null, 0, flag2, 0, null, null, 0, cleanroomBatchID);
	}

	/**
	 * Converts both dates and passes false for the two flags the other overload takes from its
	 * caller.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList generateDeliveryNotesFromDeliveryScans(CallbackObject callbackObject, long employeeID, ArrayList routeControls, ArrayList customers, ArrayList departments, ArrayList distributionPoints, long deliveryDate, long processingPlantDepartmentId, ArrayList deliveryScans, BatchJobContent dummyBatchJobContent, String dialogCode, long processingBusinessUnitId, long internalBusinessUnitId, long internalPlantDepartmentId, HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed, int number, boolean finalizePackingNotes, int plantDepartmentSelection, long deliveryDate2, HashMap<Long,HashMap<Long,ArrayList<Long>>> deliveryPointsPerCustomerAndRouteControlId, int noOfColli, long id) throws ServerArchipelException {
		return deliveryService.generateDeliveryNotesFromDeliveryScans(callbackObject, employeeID, routeControls, customers, departments,
				distributionPoints, date(deliveryDate), processingPlantDepartmentId, deliveryScans, dummyBatchJobContent, false, false,
				processingBusinessUnitId, dialogCode, internalBusinessUnitId, internalPlantDepartmentId, customerDeliverypointsToBeProcessed,
				number, finalizePackingNotes, plantDepartmentSelection, date(deliveryDate2), deliveryPointsPerCustomerAndRouteControlId,
				noOfColli, id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList generateDeliveryNotesFromDeliveryScansForGarmentBatch(CallbackObject callbackObject, long employeeID, ArrayList routecontrols, ArrayList<GarmentBatchCustDep> garmentBatchList, long plantDepartmentID, BatchJobContent bjc, boolean showAllInOutscanSortBatch, long processingBU) throws ServerArchipelException {
		// One service call per garment batch, each with a single customer and department, the
		// batch's delivery date for both dates, its colli count and finalizing on; the results are
		// concatenated.
		ArrayList result = new ArrayList();
		for (GarmentBatchCustDep gb : garmentBatchList) {
			ArrayList customers = new ArrayList();
			customers.add(new Customer(gb.getCustomerID()));
			ArrayList departments = new ArrayList();
			departments.add(new Department(gb.getDepartmentID()));
			// Converted to java.sql.Date from the batch date's milliseconds.
			Date deliveryDate = new Date(gb.getDeliveryDate().getTime());
			result.addAll(deliveryService.generateDeliveryNotesFromDeliveryScans(callbackObject, employeeID, routecontrols, customers,
					departments, new ArrayList(), deliveryDate, plantDepartmentID, null, bjc, false, showAllInOutscanSortBatch, processingBU,
					null, processingBU, plantDepartmentID, null, 0, true, 0, deliveryDate, null, gb.getNrColli(), -1L));
		}
		return result;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePackingNotes(CallbackObject callbackObject, long businessUnitID, ArrayList dPoints, long id, long id2, long id3, boolean flag, boolean flag2, int ssRestrictGeneratePN, int generatePackingNotesForRouteInProgress, String minPackingDepartmentCode, String maxPackingDepartmentCode, boolean generatePrePackingNotes, boolean isSplitByReference) throws ServerArchipelException {
		// The pre-packing setting is put on the generator before the run; id3 arrives as
		// milliseconds and becomes a time, not a date.
		PackingNoteGenerator generator = packingNoteGenerator();
		generator.setGeneratePrePackingNotes(generatePrePackingNotes);
		generator.generatePackingNotes(callbackObject, businessUnitID, dPoints, date(id), date(id2), ABSUtil.fromLongToTime(id3), flag, null,
				flag2, 1, null, ssRestrictGeneratePN, generatePackingNotesForRouteInProgress, null, null, minPackingDepartmentCode,
				maxPackingDepartmentCode, false, isSplitByReference);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePackingNotes(CallbackObject callbackObject, int selection, int sortingType, long plantID, long businessUnitID, long deliveryDate, boolean skipDepartments, boolean stdDelOnly, String minDepotCode, String maxDepotCode, int minRouteNumber, int maxRouteNumber, long minCustomerNumber, long maxCustomerNumber, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, String fromPlantDepartmentCode, String toPlantDepartmentCode, long productionDate, long packDeadlineDate, boolean includeHolidayUsageFactor, String text, int ssRestrictGeneratePN, boolean generatePrePackingNotes, boolean isSplitByReference) throws ServerArchipelException {
		// The same order for the range-based run: productionDate becomes a date, packDeadlineDate
		// a time.
		PackingNoteGenerator generator = packingNoteGenerator();
		generator.setGeneratePrePackingNotes(generatePrePackingNotes);
		generator.generatePackingNotes(callbackObject, selection, sortingType, plantID, businessUnitID, date(deliveryDate), skipDepartments,
				stdDelOnly, minDepotCode, maxDepotCode, minRouteNumber, maxRouteNumber, minCustomerNumber, maxCustomerNumber, minDepartmentCode,
				maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, fromPlantDepartmentCode, toPlantDepartmentCode,
				date(productionDate), ABSUtil.fromLongToTime(packDeadlineDate), includeHolidayUsageFactor, text, ssRestrictGeneratePN, false,
				isSplitByReference);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePackingNotesFromInscan(CallbackObject callbackObject, long customerID, long numberOfContainers, long id) throws ServerArchipelException {
		packingNoteGenerator().generatePackingNotesFromInscan(callbackObject, customerID, numberOfContainers, date(id));
	}

	@Override
	public int getAllCleanCountSumForMakeDeliveryNote(long id, long departmentID) throws ServerArchipelException {
		return pdCleanCountDelivery.getAllCleanCountSumForMakeDeliveryNote(date(id), departmentID);
	}

	@Override
	public ArrayList<DTOContainer> getAllDTOContainers(SelectionCriteria conditions) throws ServerArchipelException {
		return pdContainer.<DTOContainer>dynamicGetCollection(conditions);
	}

	@Override
	public ArrayList getAllDeliveryTerms(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, DeliveryTerm.class);
	}

	@Override
	public ArrayList getAllDeliveryVariations(SelectionCriteria sc, boolean flag) throws ServerArchipelException {
		return pdDeliveryVariations.getCollection(sc, flag, false, false);
	}

	@Override
	public int getAllDeliveryVariationsProductSum(long id, long id2, long departmentID, long id3, long id4) throws ServerArchipelException {
		return pdDeliveryVariations.getAllDeliveryVariationsProductSum(date(id), id2, departmentID, id3, id4);
	}

	@Override
	public ArrayList getAllDistinctRouteNumbersForCombo(long plantID) throws ServerArchipelException {
		return pdRoute.getAllDistinctRouteNumbersForCombo(plantID);
	}

	@Override
	public ArrayList getAllOnSiteInventoryAdjustmentsPerDP(long id, long distribID) throws ServerArchipelException {
		return pdOnSiteInventoryAdjustment.getAllOnSiteInventoryAdjustmentsPerDP(date(id), distribID);
	}

	@Override
	public java.util.Collection getAllOptimaHistoryPerDate(long plantID, long id) throws ServerArchipelException {
		return pdOptimaHistory.getAllOptimaHistoryPerDate(plantID, date(id));
	}

	@Override
	public ArrayList getAllOptimaNormOnDay(long plantID, int number) throws ServerArchipelException {
		return pdOptimaHistory.getAllOptimaNormOnDay(plantID, number);
	}

	@Override
	public Collection getAllPackingDeliveryNotes(SelectionCriteria sc, boolean flag) throws ServerArchipelException {
		return pdPackingNote.getAllPackingDeliveryNotes(sc, flag);
	}

	/**
	 * genericLoadAll with the note ID loads the note's containers.
	 */
	@Override
	public ArrayList getAllPackingNoteContainerForPN(long id) throws ServerArchipelException {
		return genericLoadAll(id, PackingNoteContainer.class);
	}

	@Override
	public ArrayList getAllPackingNotesForCombo(SelectionCriteria sc) throws ServerArchipelException {
		return pdPackingNote.getCollectionForCombo(sc);
	}

	@Override
	public ArrayList getAllPackingNotesForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses, ArrayList<Integer> possibleOrigins) throws ServerArchipelException {
		return pdPackingNote.getAllPackingNotesForSearchField(value, sc, possibleStatuses, possibleOrigins);
	}

	@Override
	public ArrayList<RouteControl> getAllRouteControlsForSpecialOrders(SelectionCriteria sc, long custID, int number) throws ServerArchipelException {
		return pdRouteControl.getAllRouteControlsForSpecialOrders(sc, custID, number);
	}

	@Override
	public ArrayList getAllRouteStopsForCustomerForDay(long customerID, long dayID, long plantId, long deliveryPointID, long id) throws ServerArchipelException {
		return pdRouteStop.getAllRouteStopsForCustomerForDay(customerID, (int) dayID, plantId, deliveryPointID, date(id));
	}

	@Override
	public ArrayList getAllRoutesForCombo(long plant_id, String routeActive, boolean onlyRouteNumbers) throws ServerArchipelException {
		return pdRoute.getAllRoutesForCombo(plant_id, routeActive, onlyRouteNumbers);
	}

	@Override
	public ArrayList getAllRoutesForCustomerAndDrivingDate(long customerID, long id, boolean flag) throws ServerArchipelException {
		return pdRoute.getAllRoutesForCustomerAndDrivingDate(customerID, date(id), flag);
	}

	@Override
	public ArrayList getAllRoutesForCustomerForDay(long customerID, long dayID, long plantID, long deliveryPointID, boolean isOrderByDayNo, long id) throws ServerArchipelException {
		return pdRoute.getAllRoutesForCustomerForDay(customerID, dayID, plantID, deliveryPointID, isOrderByDayNo, date(id));
	}

	@Override
	public ArrayList getAllRoutesForDay(long dayID, String routeActive) throws ServerArchipelException {
		return pdRoute.getAllRoutesForDay(dayID, routeActive);
	}

	@Override
	public ArrayList getAllRoutesForDay(long dayID, long plantID, String routeActive, boolean isPackingDay) throws ServerArchipelException {
		return pdRoute.getAllRoutesForDay(dayID, plantID, routeActive, isPackingDay);
	}

	@Override
	public ArrayList getAllRoutesForDay(long dayID, long plant_ID, String routeActive, long id) throws ServerArchipelException {
		return pdRoute.getAllRoutesForDay(dayID, plant_ID, routeActive, id);
	}

	@Override
	public ArrayList getAllRoutesForDayAndScheme(long deliveryDayID, DeliveryScheme forDeliveryScheme) throws ServerArchipelException {
		return pdRoute.getAllRoutesForDayAndScheme(deliveryDayID, forDeliveryScheme);
	}

	@Override
	public ArrayList getAllRoutesForDayAndSystemUser(long dayID, long userID, String routeActive) throws ServerArchipelException {
		return pdRoute.getAllRoutesForDayAndSystemUser(dayID, userID, routeActive);
	}

	@Override
	public ArrayList getAllRoutesForDayDistrictRouteManager(long dayID, long plantID, String routeActive, long id, String minDistrictCode, String maxDistrictCode, long minRouteMgrNo, long maxRouteMgrNo) throws ServerArchipelException {
		return pdRoute.getAllRoutesForDayDistrictRouteManager(dayID, plantID, routeActive, id, minDistrictCode, maxDistrictCode,
				minRouteMgrNo, maxRouteMgrNo);
	}

	@Override
	public ArrayList getAllRoutesForSchemes(SelectionCriteria sc, ArrayList<DeliveryScheme> dSchemes) throws ServerArchipelException {
		return pdRoute.getAllRoutesForSchemes(sc, dSchemes);
	}

	@Override
	public ArrayList getAllRoutesFromRouteControls(SelectionCriteria sc) throws ServerArchipelException {
		return pdRouteControl.getAllRoutesFromRouteControls(sc);
	}

	@Override
	public ArrayList getAllRoutesValidForDay(long dayID, long plantID, String text, long id) throws ServerArchipelException {
		return pdRoute.getAllRoutesValidForDay(dayID, plantID, text, date(id));
	}

	/**
	 * id conditions on DRIVINGDAY are renamed in place, so the caller's criteria object is
	 * changed.
	 */
	@Override
	public ArrayList getAllScansByRoute(SelectionCriteria sc) throws ServerArchipelException {
		// the option of ScansByRouteTable: the driving day is that of the items' last in routes (pickup routes), else of their
		// planned out routes (delivery routes)
		if (sc != null && sc.getAndRemoveCondition("selectionOnLastInRoute") != null)
			for (SelectionCriteria.ConditionObject co : sc.getConditionsForField("DRIVINGDAY"))
				co.field = "LASTINROUTE.DRIVINGDAY";
		// The planned-out-route marker is removed whether or not set, so neither marker reaches
		// the delegate; without the last-in marker, DRIVINGDAY conditions keep their own field.
		if (sc != null)
			sc.getAndRemoveCondition("selectionOnPlannedOutRoute");
		return pdDeliveryScan.getCollection(sc);
	}

	@Override
	public ArrayList getAllShipmentTypes(SelectionCriteria sc) throws ServerArchipelException {
		return genericGetAll(sc, ShipmentType.class);
	}

	@Override
	public ArrayList getAllSoilCountRoutesFromRouteControls(long id, long plantID, String routeActive) throws ServerArchipelException {
		return pdRouteControl.getAllSoilCountRoutesFromRouteControls(date(id), plantID, routeActive);
	}

	@Override
	public Collection getAllSortBatchDefinitionsContents(long batchID) throws ServerArchipelException {
		return pdSortBatchDefinition.getAllSortBatchDefinitionsContents(batchID);
	}

	@Override
	public ArrayList<Long> getAllStatusesNotIncluded(SelectionCriteria scStatus) throws ServerArchipelException {
		// the statuses of the type that the criteria leave out by their codes (code <> X): those the caller excludes
		SelectionCriteria ofType = scStatus.makeCopy();
		for (SelectionCriteria.ConditionObject code : scStatus.getConditionsForField("code"))
			ofType.removeCondition(code);
		Collection included = genericGetAll(scStatus, Status.class);
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Status status : genericGetAll(ofType, Status.class))
			if (!included.contains(status))
				ids.add(Long.valueOf(status.getID()));
		return ids;
	}

	@Override
	public Collection getAllUnrelatedLoans(long customerID, boolean outstandingOnly, long id, String reference) throws ServerArchipelException {
		return pdUnrelatedLoan.getCollection(customerID, outstandingOnly, date(id), reference);
	}

	@Override
	public ArrayList getAllWeighingTicketsForSearchField(Object value, SelectionCriteria sc, ArrayList<String> possibleStatuses, ArrayList possibleOrigins) throws ServerArchipelException {
		return pdWeighingTicket.getAllWeighingTicketsForSearchField(value, sc, possibleStatuses, possibleOrigins);
	}

	@Override
	public ArrayList getAllWeighingTicketsSearchFieldTable(SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList possibleOrigins) throws ServerArchipelException {
		return pdWeighingTicket.getAllWeighingTicketsSearchFieldTable(sc, possibleStatusCodes, possibleOrigins);
	}

	@Override
	public BagTag getBagTag(String text) throws ServerArchipelException {
		return pdBagTag.getBagTag(text);
	}

	@Override
	public ArrayList getBagTagsForRouteControls(ArrayList arrayList, String minPackingDep, String maxPackingDep) throws ServerArchipelException {
		return pdBagTag.getBagTagsForRouteControls(arrayList, minPackingDep, maxPackingDep);
	}

	@Override
	public BusinessUnit getBusinessUnitForRoute(long rID) throws ServerArchipelException {
		return pdRoute.getBusinessUnitForRoute(rID);
	}

	/**
	 * null when no note has the number or its external order number is null; with several rows the
	 * first one read is used.
	 */
	@Override
	public String getCNExternalOrderNumber(long consignmentNoteNumber) throws ServerArchipelException {
		return queryString("select EXTERNALORDERNUMBER from CONSIGNMENTNOTE where CONSIGNMENTNOTENUMBER = ?", Long.valueOf(consignmentNoteNumber));
	}

	/**
	 * Child IDs of all the given bulk notes in one list, in the order of the bulk notes.
	 */
	@Override
	public List<Long> getChildNotesForBulkPackingNotes(ArrayList<Long> bulkNotesForSelectedRows) throws ServerArchipelException {
		List<Long> childIDs = new ArrayList<Long>();
		for (Long bulkID : bulkNotesForSelectedRows) {
			for (PackingNote pn : pdPackingNote.getAllLinkedNotes(bulkID.longValue()))
				childIDs.add(Long.valueOf(pn.getID()));
		}
		return childIDs;
	}

	@Override
	public List<DistributionPoint> getCollectionForDistributionPointSearchField(SelectionCriteria sc) throws ServerArchipelException {
		return pdDistributionPoint.getCollectionForSearchField(sc);
	}

	@Override
	public List<ExchangeCart> getCollectionForExchangeCart(SelectionCriteria sc) throws ServerArchipelException {
		return pdExchangeCart.getCollectionForExchangeCart(sc);
	}

	@Override
	public Collection getCollectionForSalesOrders(SelectionCriteria sc) throws ServerArchipelException {
		return pdPackingNote.getCollectionForSalesOrders(sc);
	}

	@Override
	public List<ConsignmentNote> getConsignmentNotesForCustomerAndDate(long id, long customerID, String minBU, String maxBU, String cnReference) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentNotesForCustomerAndDate(date(id), customerID, minBU, maxBU, cnReference);
	}

	@Override
	public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(long id, long fromRouteID, String minBU, String maxBU) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentNotesForRouteAndDate(date(id), fromRouteID, minBU, maxBU);
	}

	@Override
	public List<ConsignmentNote> getConsignmentNotesForRouteAndDate(long id, int routeNumber, int routeNumber2, String minBU, String maxBU) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentNotesForRouteAndDate(date(id), routeNumber, routeNumber2, minBU, maxBU);
	}

	@Override
	public long getConsignmentStateFroNoteNumber(long id) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentStateFroNoteNumber(id);
	}

	@Override
	public PersistentObject getContainer(String idCode) throws ServerArchipelException {
		return pdContainer.getContainer(idCode);
	}

	@Override
	public Container getContainer(long containerID) throws ServerArchipelException {
		return deliveryService.getContainer(containerID);
	}

	@Override
	public long getContainerID(SelectionCriteria sc) throws ServerArchipelException {
		return pdContainer.getContainerID(sc);
	}

	/**
	 * flag true gives the primary code, false the secondary; an unknown container gives null.
	 */
	@Override
	public String getContainerPrimaryOrSecondaryID(long objectID, boolean flag) throws ServerArchipelException {
		Container container = deliveryService.getContainer(objectID);
		if (container == null)
			return null;
		return flag ? container.getPrimaryID() : container.getSecondaryID();
	}

	@Override
	public String getContainerReplacingExchangeCart(long exchangeCartOrReplacementID) throws ServerArchipelException {
		return pdExchangeCartReplacement.getContainerReplacingExchangeCart(exchangeCartOrReplacementID);
	}

	/**
	 * IDs are read in ID order and each contents row is loaded with its own genericLoadInfo call.
	 */
	@Override
	public Collection getContentsPerSortBatch(long batchID) throws ServerArchipelException {
		ArrayList<SortBatchContents> contents = new ArrayList<SortBatchContents>();
		for (Long id : queryIDs("select SORTBATCHCONTENTS_ID from SORTBATCHCONTENTS where SORTBATCH_ID = ? order by SORTBATCHCONTENTS_ID", Long.valueOf(batchID)))
			contents.add(genericLoadInfo(id.longValue(), SortBatchContents.class));
		return contents;
	}

	@Override
	public Collection<?> getCustomerListForGeneratePNAtInscan() throws ServerArchipelException {
		return pdCustomer.getCustomerListForGeneratePNAtInscan();
	}

	@Override
	public int getDelayedEvenExchangeFromPLCP(long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		return pdProductListPerCustomer.getDelayedEvenExchangeFromPLCP(customerID, productID, sizeDefinitionID, finishingMethodID);
	}

	/**
	 * The table is passed into each call and the returned table feeds the next, so amounts of all
	 * matching standard delivery lines collect in one table.
	 */
	@Override
	public Hashtable<?,?> getDeliveredAmountsPerWeek(long customerID, long deptID, String prodCode, String sizeCode, long distribPointID, int year) throws ServerArchipelException {
		Hashtable weekAmounts = new Hashtable();
		DeliverySchemeProcedures procedures = Main.getBean(DeliverySchemeProcedures.class);
		for (StandardDeliveryLine sdl : pdStandardDeliveryLine.getLinesOfDistributionPointProduct(distribPointID, prodCode, sizeCode))
			weekAmounts = procedures.getDeliveredAmountsPerWeek(year, sdl, true, customerID, true, weekAmounts);
		return weekAmounts;
	}

	@Override
	public ArrayList<PackingNote> getDeliveryNotesInProgressForCompletenessCheckScans(long id, ArrayList routecontrols, ArrayList customers, ArrayList departments, ArrayList distributionPoints, long processingBusinessUnitId, long internalBusinessUnitId, PlantDepartment processingPlantDepartment, HashMap<Long,ArrayList<DeliveryPoint>> customerDeliverypointsToBeProcessed) throws ServerArchipelException {
		return pdPackingNote.getDeliveryNotesInProgressForCompletenessCheckScans(date(id), routecontrols, customers, departments,
				distributionPoints, processingBusinessUnitId, internalBusinessUnitId, processingPlantDepartment, customerDeliverypointsToBeProcessed);
	}

	@Override
	public ArrayList getDeliveryNotesPerRouteControl(long rcID, boolean asc) throws ServerArchipelException {
		return pdPackingNote.getDeliveryNotesPerRouteControl(rcID, asc);
	}

	@Override
	public DeliverySchemesPerStop getDeliverySchemeRouteStopForCustomerRouteStopNr(long customerID, long id, long dayID, int stopNr) throws ServerArchipelException {
		return pdDeliverySchemesPerStop.getDeliverySchemeRouteStopForCustomerRouteStopNr(customerID, id, dayID, stopNr);
	}

	@Override
	public ArrayList getDeliverySchemesForRouteStop(long routeStopID) throws ServerArchipelException {
		return pdDeliverySchemesPerStop.geAllDeliverySchemePerRouteStop(routeStopID);
	}

	@Override
	public ArrayList getDynamicCollectionForSearchField(CallbackObject pl, SelectionCriteria sc, ArrayList possibleStatusCodes, ArrayList<Integer> possibleOrigins) throws ServerArchipelException {
		return pdPackingNote.getDynamicCollectionForSearchField(pl, sc, possibleStatusCodes, possibleOrigins);
	}

	@Override
	public PersistentObject getExchangeCartOrReplacement(long containerID) throws ServerArchipelException {
		return deliveryService.getExchangeCartOrReplacement(containerID);
	}

	@Override
	public short getFirstUniqueSequence(long itemID, int ssDeliverySortSeqReusage) throws ServerArchipelException {
		return pdSortBatchContents.getFirstUniqueSequence(itemID, ssDeliverySortSeqReusage);
	}

	@Override
	public long getInvoiceBUForSalesNote(long customerID, long productID) throws ServerArchipelException {
		return pdCustomerActivities.getInvoiceBUForProduct(customerID, productID);
	}

	@Override
	public BusinessUnit getInvoiceBusinessUnitForRoute(long rID) throws ServerArchipelException {
		return pdRoute.getInvoiceBusinessUnitForRoute(rID);
	}

	@Override
	public DTOBagTag getLastBagTagForPrint(SelectionCriteria sc1) throws ServerArchipelException {
		return pdBagTag.getLastBagTagForPrint(sc1);
	}

	@Override
	public PackingNote getLastPackingNote(long distributionPointID) throws ServerArchipelException {
		return pdPackingNote.getLastPackingNote(distributionPointID);
	}

	/**
	 * The delegate's date goes back as milliseconds.
	 */
	@Override
	public long getLastVisitedOnDate(long routeStopID) throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdRouteControl.getLastVisitedOnDate(routeStopID));
	}

	@Override
	public long getNeededDateForWOrkOrderGeneration(long lfutureDate, long customerID, long departmentID, int typeOfMerchandise, boolean checkNonBusinessDays, long wearerID, long stockRoomID, int addNrDays) throws ServerArchipelException {
		return ABSUtil.fromDateToLong(deliveryService.getNeededDateForWOrkOrderGeneration(lfutureDate, customerID, departmentID,
				typeOfMerchandise, checkNonBusinessDays, wearerID, stockRoomID, addNrDays));
	}

	@Override
	public PackingNote getNextNoteNumber(long currentNoteID, long id) throws ServerArchipelException {
		return pdPackingNote.getNextNoteNumber(currentNoteID, id);
	}

	@Override
	public long getNoOfCustGDefTaxChangedForWeighingCategory(long weighingCategoryID, long newTaxGroupID) throws ServerArchipelException {
		return pdWeighingCategory.getNoOfCustGDefTaxChangedForWeighingCategory(weighingCategoryID, newTaxGroupID);
	}

	@Override
	public int getNoOfTransportArticlesForPrintingStickers(long distID) throws ServerArchipelException {
		return pdStandardDelivery.getNoOfTransportArticlesForPrintingStickers(distID);
	}

	@Override
	public ArrayList<ClientDeliveryNote> getNotAssignedCDNs(RouteControl routeControl) throws ServerArchipelException {
		return pdClientDeliveryNote.getNotAssignedCDNs(routeControl);
	}

	@Override
	public ArrayList getNotAssignedDelNotes(RouteControl routeControl) throws ServerArchipelException {
		return pdPackingNote.getNotAssignedDelNotes(routeControl);
	}

	@Override
	public long getNrOfScannedContainersByCustomer(int number, long customerID) throws ServerArchipelException {
		return pdContainerScan.getNrOfScannedContainersByCustomer(number, customerID);
	}

	@Override
	public int getNumberOfContainersPerDeliveryNote(long pnID) throws ServerArchipelException {
		return pdPackingNoteContainer.getNumberOfContainersPerDeliveryNote(pnID);
	}

	@Override
	public int getOnSiteInvQuantityPerPLPC(long plpcID, long id) throws ServerArchipelException {
		// The delegate's value is narrowed to int with a cast.
		return (int) pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPC(plpcID, date(id));
	}

	@Override
	public int getOnSiteInvQuantityPerPLPDP(long plpdpID, long id) throws ServerArchipelException {
		return pdOnSiteInventoryAdjustment.getOnSiteInvQuantityPerPLPDP(plpdpID, date(id));
	}

	@Override
	public int getPLPCChargeWashOnlyForCog(long referenceDate, long customerID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		// the code of the customer's product list entry (CHARGEWASHESONLYFORCOG), 0 without one
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(date(referenceDate), customerID, productID, sizeDefinitionID,
				finishingMethodID, -1, false, true);
		return plpc == null ? 0 : plpc.getChargeWashesOnlyForCOG();
	}

	/**
	 * Loads the note through getPackingNote, with flag as the full-load switch and flag2 as the
	 * customer data switch.
	 */
	@Override
	public PersistentObject getPNWithCacheAndRemovePrevPNFromCache(long poID, long id, boolean flag, boolean flag2) throws ServerArchipelException {
		return getPackingNote(poID, flag, flag2, false);
	}

	@Override
	public PackingNote getPackingNote(long id, boolean flag, boolean isCustomerDirectInvAllServices, boolean flag2) throws ServerArchipelException {
		// flag true loads the note with load, false only with loadInfo.
		PackingNote pn = new PackingNote(id);
		if (flag)
			pdPackingNote.load(pn);
		else
			pdPackingNote.loadInfo(pn);
		// the direct invoice of all services compares the note's date with its customer's flag start date
		if (isCustomerDirectInvAllServices && pn.getDistributionPoint() != null) {
			// Point, department and customer are filled in that order, each from the reference
			// loaded by the step before.
			pdDistributionPoint.loadInfo(pn.getDistributionPoint());
			pdDepartment.loadInfo(pn.getDistributionPoint().getDepartment());
			pdCustomer.loadInfo(pn.getDistributionPoint().getDepartment().getCustomer());
		}
		return pn;
	}

	@Override
	public PackingNote getPackingNoteByNumber(long lastNoteNumber) throws ServerArchipelException {
		return pdPackingNote.getPackingNoteByNumber(lastNoteNumber);
	}

	@Override
	public ArrayList getPackingNotesForPrintingPackers(ArrayList notes) throws ServerArchipelException {
		return pdPackingNote.getPackingNotesForPrintingPackers(notes);
	}

	@Override
	public ArrayList<PackingNote> getPackingNotesForRouteControls(ArrayList routes, String minPackingDep, String maxPackingDep, boolean flag) throws ServerArchipelException {
		return pdPackingNote.getPackingNotesForRouteControls(routes, minPackingDep, maxPackingDep, flag);
	}

	@Override
	public ArrayList getPackingNotesForWiperSticker(ArrayList packingNoteIDs) throws ServerArchipelException {
		return pdPackingNote.getPackingNotesForWiperSticker(packingNoteIDs);
	}

	@Override
	public void printASCIIContainerStickersLST(ArrayList packingNoteIDs, int noOfColli) throws ServerArchipelException {
		Main.getBean(PrintASCIIContainerStickerLST.class).printStickers(packingNoteIDs, noOfColli);
	}

	@Override
	public void printASCIIContainerStickerLST(String regionCode, int routeNumber, int stopNumber, String customerName, String customerExtraName1,
			long customerNumber, String customerStreet, String customerStreet2, String customerCity, long departmentNumber, int noOfColli,
			long pnlID) throws ServerArchipelException {
		Main.getBean(PrintASCIIContainerStickerLST.class).printStickers(regionCode, routeNumber, stopNumber, customerName, customerExtraName1,
				customerNumber, customerStreet, customerStreet2, customerCity, departmentNumber, noOfColli, pnlID);
	}

	/**
	 * The delegate's result is cast to java.util.Date before it is turned into milliseconds.
	 */
	@Override
	public long getPlannedDeliveryDate(long id) throws ServerArchipelException {
		return ABSUtil.fromDateToLong((java.util.Date) pdBagTag.getPlannedDeliveryDate(id));
	}

	@Override
	public long getPlannedDeliveryDate(long batchJobID, long departmentID, long customerID) throws ServerArchipelException {
		return ABSUtil.fromDateToLong(pdBatchJobContent.getPlannedDeliveryDate(batchJobID, departmentID, customerID));
	}

	@Override
	public List<String> getPnReferencesForCN(long customerID, long deliveryDate, int printCNAction) throws ServerArchipelException {
		return deliveryService.getPnReferencesForCN(customerID, deliveryDate, printCNAction);
	}

	@Override
	public Collection getPrePackingNotesForLinenSmoothener(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<DTOPackingNote> notes = new ArrayList<DTOPackingNote>();
		for (Object pn : pdPackingNote.getPrePackingNotesForLinenSmoothener(sc))
			notes.add(DTOPackingNoteAssembler.createDTOPackingNote((PackingNote) pn, getSession().getCurrentLanguage().getID()));
		return notes;
	}

	@Override
	public ReasonCode getReasonCodeForCancelORPacksForDN(boolean flag) throws ServerArchipelException {
		return pdReasonCode.getReasonCodeForCancelORPacksForDN(flag);
	}

	@Override
	public Collection getReduceQuantitiesForLinenSmoothener(ArrayList<Long> packingNotesIDs, SelectionCriteria parentSc) throws ServerArchipelException {
		return pdPackingNoteLine.getReduceQuantitiesForLinenSmoothener(packingNotesIDs, parentSc);
	}

	/**
	 * Loads the route stop in full only to return its route.
	 */
	@Override
	public Route getRouteByRouteStop(long routeStopID) throws ServerArchipelException {
		RouteStop rs = genericLoad(routeStopID, RouteStop.class);
		return rs.getRoute();
	}

	@Override
	public List<DTOCode> getRouteCodeMasterList() throws ServerArchipelException {
		return pdRoute.getRouteCodeMasterList();
	}

	@Override
	public int getRouteControlExportedToPDAStatus(long stopID) throws ServerArchipelException {
		return pdRouteControl.getRouteControlExportedToPDAStatus(stopID);
	}

	@Override
	public ArrayList getRouteControlForSelectedDeliveryDate(long id, ArrayList arCustomers) throws ServerArchipelException {
		return pdPackingNote.getRouteControlForSelectedDeliveryDate(date(id), arCustomers);
	}

	@Override
	public RouteStop getRouteForCustomerAndDistributionPoint(long id, long customerID, long deliveryPointID) throws ServerArchipelException {
		return pdRouteStop.getRouteForCustomerAndDistributionPoint(date(id), customerID, deliveryPointID);
	}

	@Override
	public VStockRoomPerRoute getRouteFromVStockRoomPerRoute(long routeID, long id) throws ServerArchipelException {
		return pdRouteControl.getRouteFromVStockRoomPerRoute(routeID, date(id));
	}

	@Override
	public RouteStop getRouteStopForCustRouteDelPoint(long customerID, long routeID, long deliveryPointID, boolean flag) throws ServerArchipelException {
		return pdRouteStop.getRouteStopForCustRouteDelPoint(customerID, routeID, deliveryPointID);
	}

	/**
	 * Looks for the route stop in the session's current business unit.
	 */
	@Override
	public RouteStop getRouteStopForCustomerForDate(long custID, long id, int number) throws ServerArchipelException {
		return deliveryService.getRouteStopForCustomerForDate(custID, date(id), number, getSession().getCurrentBusinessUnit().getID());
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute(long customerID, long plannedOutRouteID, long routeDate) throws ServerArchipelException {
		// without a route date (0) the route stop of today
		return pdRouteStop.getRouteStopForCustomerForRoute(customerID, plannedOutRouteID,
				new Date(routeDate == 0 ? System.currentTimeMillis() : routeDate));
	}

	@Override
	public RouteStop getRouteStopForCustomerForRoute_WithSetOutgoingRoute(long uniqueItemID, long customerID, long plannedOutRouteID) throws ServerArchipelException {
		// the scanned unique item's outgoing route becomes its planned one, as the sort batch outscan sets it before it asks for the stop
		Main.getBean(IScanMgr.class).setOutgoingRouteAsPlannedOutRoute(uniqueItemID);
		RouteStop rs = getRouteStopForCustomerForRoute(customerID, plannedOutRouteID, 0);
		// A stop whose route is not set gets the planned route loaded onto it; a null stop stays
		// null.
		if (rs != null && rs.getRoute() == null)
			rs.setRoute(genericLoad(plannedOutRouteID, Route.class));
		return rs;
	}

	@Override
	public RouteStop getRouteStopForReturnRoute(RouteStop rs) throws ServerArchipelException {
		return pdRouteStop.getRouteStopForReturnRoute(rs);
	}

	@Override
	public ArrayList getRouteStopsForRouteControlCreation(long routeID) throws ServerArchipelException {
		return pdRouteStop.getRouteStopsForRouteControlCreation(routeID);
	}

	/**
	 * Uses today's date from the server clock.
	 */
	@Override
	public ArrayList getSortBatchContentsForLuumakiExport(long batchID) throws ServerArchipelException {
		return pdSortBatchContents.getSortBatcheContentsForExportToLuumaki(batchID, new Date(System.currentTimeMillis()));
	}

	@Override
	public int getStandardDeliveryProductAmountSum(long customerID, long departmentID, long routeID, long productID, long deliveryDate) throws ServerArchipelException {
		return pdStandardDelivery.getStandardDelProductAmountSum(customerID, departmentID, routeID, productID, date(deliveryDate));
	}

	@Override
	public Status getStatus(String type, String code) throws ServerArchipelException {
		return deliveryService.getStatus(type, code);
	}

	@Override
	public ArrayList<RouteStop> getStopListOfCustomerAndDeliveryPoint(long processingBusinessUnitId, long routeID, long customerID, long deliveryDate, long deliveryPointId) throws ServerArchipelException {
		// Stops from the delegate are turned into route stops by DeliveryService before they are
		// returned.
		return deliveryService.fromStopListToRouteStopList(pdStop.getStopListOfCustomerAndDeliveryPoint(processingBusinessUnitId, routeID,
				customerID, date(deliveryDate), deliveryPointId));
	}

	@Override
	public ArrayList getStopNumberAndRouteForDelDateCustDelPoint(long id, long customerID, long deliveryPointID) throws ServerArchipelException {
		return pdStop.getStopNumberAndRouteForDelDateCustDelPoint(date(id), customerID, deliveryPointID);
	}

	@Override
	public ArrayList getWearerCountPerSortBatch(long sbID) throws ServerArchipelException {
		return pdSortBatch.getWearerCountPerSortBatch(sbID);
	}

	@Override
	public boolean hasAnyLinesNotBulk(long pnID) throws ServerArchipelException {
		return pdPackingNoteLine.hasAnyLinesNotBulk(pnID);
	}

	@Override
	public boolean hasMoreBU() throws ServerArchipelException {
		return pdContainer.hasMoreBU();
	}

	@Override
	public boolean hasScanProductsOnPackingNoteLines(PackingNote packingNote) throws ServerArchipelException {
		return deliveryService.hasScanProductsOnPackingNoteLines(packingNote);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void importRouteStopChangesFromExternalRouteOptimization(CallbackObject callbackObject, boolean testRun) throws ServerArchipelException {
		Main.getBean(ExternalRouteOptimizingProcedures.class).doImportRouteStopChanges(callbackObject, testRun);
	}

	/**
	 * Sets today's server date as inactive date and stores the container; calling it again moves
	 * the date forward.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void inactivateContainer(Container container) throws ServerArchipelException {
		container.setDateInactive(new Date(System.currentTimeMillis()));
		pdContainer.store(container);
	}

	/**
	 * Returns the first exchange cart ID whose replacement uses the container, or 0 when there is
	 * none; null IDs are dropped by queryIDs.
	 */
	@Override
	public long isContainerUsedAsReplacement(long containerID) throws ServerArchipelException {
		ArrayList<Long> ids = queryIDs("select EXCHANGECART_ID from EXCHANGECARTREPLACEMENT where CONTAINER_ID = ?", Long.valueOf(containerID));
		return ids.isEmpty() ? 0 : ids.get(0).longValue();
	}

	@Override
	public boolean isDeliverySchemeInUseForExchangeCart(long deliverySchemeId, long customerID) throws ServerArchipelException {
		return pdExchangeCart.isDeliverySchemeInUseForExchangeCart(deliverySchemeId, customerID);
	}

	@Override
	public int isRouteStopDefined(long customerID, long id, int number, long id2, long id3) throws ServerArchipelException {
		return pdRouteStop.isRouteStopDefined(customerID, id, number, id2, id3);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveBagTags(long customerID, long id) throws ServerArchipelException {
		pdBagTag.moveBagTags(customerID, id);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void moveClientDeliveryNote(ClientDeliveryNote cdn, long toClientID, long flagID, String workstationCode) throws ServerArchipelException {
		Main.getBean(PwbService.class).moveClientDeliveryNote(cdn, toClientID, flagID);
	}

	/**
	 * Only brackets the delegate's single call with the start and end of the progress process; no
	 * message is sent.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void moveRouteStopProcedure(CallbackObject callbackObject, long id, long id2, long number, String text, int fromDayNumber, int routeNumber, String toDepotCode, int stopNumber, String fromDeliverySchemeCode, int toDayNumber, int toRouteNumber, int toStopNumber, String toDeliverySchemeCode, int sortSequence) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			pdRouteStop.moveRouteStopProcedure(id, id2, number, text, fromDayNumber, routeNumber, toDepotCode, stopNumber, fromDeliverySchemeCode,
					toDayNumber, toRouteNumber, toStopNumber, toDeliverySchemeCode, sortSequence);
		} finally {
			proxyPL.endProcess();
		}
	}

	@Override
	public boolean packingNoteContainsWiperBox(long packingNoteID) throws ServerArchipelException {
		return pdPackingNoteBox.packingNoteContainsWiperBox(packingNoteID);
	}

	/**
	 * True when the delegate does not report the note as empty.
	 */
	@Override
	public boolean packingNoteHasDeliverableLine(long objectID) throws ServerArchipelException {
		return !pdPackingNoteLine.isPackingNoteEmpty(objectID);
	}

	/**
	 * Both print methods share bundleTags; this one prints the non-garment report.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void printBundleTags(CallbackObject callbackObject, ArrayList routes, String minPackingDep, String maxPackingDep, String currentOpenedForm) throws ServerArchipelException {
		bundleTags(callbackObject, routes, minPackingDep, maxPackingDep, currentOpenedForm, false);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void printGarmentBundleTags(CallbackObject callbackObject, ArrayList routes, String minPackingDep, String maxPackingDep, String currentOpenedForm) throws ServerArchipelException {
		bundleTags(callbackObject, routes, minPackingDep, maxPackingDep, currentOpenedForm, true);
	}

	/**
	 * Processes each bulk note by ID in list order with the same flag.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void processBulkPackingNotes(List<Long> bulkNotes, boolean flag) throws ServerArchipelException {
		DeliveryNoteProcessing processing = deliveryNoteProcessing();
		for (Long bulkID : bulkNotes)
			processing.processBulkPackingNote(bulkID.longValue(), flag);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processDeliveryNote(PackingNote pn, Plant plant, boolean flag, boolean flag2) throws ServerArchipelException {
		deliveryNoteProcessing().processDeliveryNote(pn.getID(), plant, flag, flag2);
	}

	/**
	 * The listener also logs under the dialog text and the process name ProcessDeliveryNotes; each
	 * note is processed by ID with the last flag false.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void processDeliveryNotes(CallbackObject callbackObject, ArrayList<PackingNote> packingAndCustomerNotes, Plant plant, boolean flag, String text) throws ServerArchipelException {
		DeliveryNoteProcessing processing = deliveryNoteProcessing();
		ProxyCallbackProgressListenerWithLogger proxyPL = new ProxyCallbackProgressListenerWithLogger(callbackObject, text, "ProcessDeliveryNotes", getSession());
		for (PackingNote pn : packingAndCustomerNotes)
			processing.processDeliveryNote(proxyPL, pn.getID(), plant, flag, false);
	}

	/**
	 * Every line of each note is updated; when the note hangs under a bulk note (bulk ID above 0),
	 * the bulk note's lines are updated too, once per child note.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void processPackingNotesForLinenSmoothener(ArrayList<Long> selectedRows) throws ServerArchipelException {
		for (Long pnID : selectedRows) {
			PackingNote pn = genericLoad(pnID.longValue(), PackingNote.class);
			for (Object line : pn.getAllPackingNoteLines())
				pdPackingNoteLine.updatePNLForLinenSmoothener((PackingNoteLine) line);
			if (pn.getBulkPackingNoteID() > 0)
				pdPackingNoteLine.updateBulkPNLForLinenSmoothener(pn.getBulkPackingNoteID());
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void processPackingNotesLinkedToBulkDeliveryNote(PackingNote bulkPackingNote, boolean copyContainer) throws ServerArchipelException {
		deliveryService.processPackingNotesLinkedToBulkDeliveryNote(bulkPackingNote, copyContainer);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long processReceiveIncidentalInventory(String clobData, long customerID, long lInventoryDate, int factor, int testRun) throws ServerArchipelException {
		// The log job is created first so its ID can go to the delegate and back to the client; it
		// is -1 when no job object came back.
		long jobID = logProcessJob("ReceiveIncidentalInventory");
		pdTemporaryDeliveryStop.processReceiveIncidentalInventory(clobData, customerID, date(lInventoryDate), factor, testRun, jobID,
				getSession().getCurrentBusinessUnit().getID());
		return jobID;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public long processScrutiny(long[] stopIds, int plantProcessID, long dialogId, boolean fromProcess) throws ServerArchipelException {
		return pdPlantProcess.processScrutiny(stopIds, plantProcessID, dialogId, fromProcess);
	}

	/**
	 * A null e-mail receiver is passed as -1; an SQLException goes to
	 * ExceptionHandlerServer.handle, after which the job ID is returned.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public long processSendIncidentalInventory(long fromCustomerNo, long toCustomerNo, Employee emailReceiver, int sortOrder, boolean exportToFolder) throws ServerArchipelException {
		long jobID = logProcessJob("SendIncidentalInventory");
		try {
			pdPackingNoteLine.sendIncidentalInventory(fromCustomerNo, toCustomerNo, emailReceiver == null ? -1L : emailReceiver.getID(), sortOrder,
					jobID, exportToFolder);
		} catch (SQLException ex) {
			ExceptionHandlerServer.handle(ex);
		}
		return jobID;
	}

	/**
	 * Processes the note with the plant of the session's business unit and both flags false.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void processSinglePackingNoteFromMultiReadOutscan(PackingNote packingNote) throws ServerArchipelException {
		deliveryNoteProcessing().processDeliveryNote(packingNote.getID(), getSession().getCurrentBusinessUnit().getPlant(), false, false);
	}

	/**
	 * The exchange cart's replacement is removed only when its container is the given one;
	 * otherwise nothing changes.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void processSubstituteBackContainer(long containerID, ExchangeCart exchangeCart) throws ServerArchipelException {
		ExchangeCartReplacement replacement = genericLoad(pdExchangeCart.getReplacementForExchangeCart(exchangeCart.getID()), ExchangeCartReplacement.class);
		if (replacement.getContainer() != null && replacement.getContainer().getID() == containerID)
			pdExchangeCartReplacement.remove(replacement.getID());
	}

	/**
	 * One reduce call per entered quantity over all the notes, each preceded by the same message.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void reduceQuantitiesForLinenSmoothener(CallbackObject callbackObject, ArrayList<Long> packingNotesIDs, ArrayList<DTOLinenSmoothenerQuantities> enteredQuantities, String message) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		for (DTOLinenSmoothenerQuantities qty : enteredQuantities) {
			proxyPL.setMessage(message);
			pdPackingNoteLine.reduceQuantitiesForLinenSmoothener(packingNotesIDs, qty);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void refreshLinesOnBulkPackingNote(PackingNote bulkPackingNote, List<PackingNote> packingNotes) throws ServerArchipelException {
		deliveryService.refreshLinesOnBulkPackingNote(bulkPackingNote, packingNotes);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void relinkOutStandingDelScansForAllRoutes(ArrayList routeControlsToBePrinted) throws ServerArchipelException {
		ScanProceduresHelper helper = Main.getBean(ScanProceduresHelper.class);
		for (Object o : routeControlsToBePrinted)
			helper.relinkOutStandingDelScans((RouteControl) o);
	}

	/**
	 * The delegate call differs from reprintPackingNotes only in its first argument, true here,
	 * and in passing false for the in-progress option.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList reprintDeliveryNotes(CallbackObject callbackObject, int selectionOn, long id, long id2, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode, boolean mentionReprint, long businessUnitID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			return pdPackingNote.getNotesForReprint(true, selectionOn, date(id), date(id2), minDepotCode, maxDepotCode, minRouteNo, maxRouteNo,
					minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minNoteNo,
					maxNoteNo, minPackDepCode, maxPackDepCode, false, mentionReprint, businessUnitID);
		} finally {
			proxyPL.endProcess();
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList reprintPackingNotes(CallbackObject callbackObject, int selectionOn, long id, long id2, String minDepotCode, String maxDepotCode, long minRouteNo, long maxRouteNo, long minCustomerNo, long maxCustomerNo, long minDepartmentCode, long maxDepartmentCode, long minDistributionPointNo, long maxDistributionPointNo, long minNoteNo, long maxNoteNo, String minPackDepCode, String maxPackDepCode, boolean alsoReprintInProgress, boolean mentionReprint, long businessUnitID) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		proxyPL.startProcess();
		try {
			return pdPackingNote.getNotesForReprint(false, selectionOn, date(id), date(id2), minDepotCode, maxDepotCode, minRouteNo, maxRouteNo,
					minCustomerNo, maxCustomerNo, minDepartmentCode, maxDepartmentCode, minDistributionPointNo, maxDistributionPointNo, minNoteNo,
					maxNoteNo, minPackDepCode, maxPackDepCode, alsoReprintInProgress, mentionReprint, businessUnitID);
		} finally {
			proxyPL.endProcess();
		}
	}

	/**
	 * The same selection as cancelWeighingTickets without the zero-weight filter, returned rather
	 * than changed.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList reprintWeighingTickets(CallbackObject callbackObject, boolean soil, long id, long id2, long minCustomerNr, long maxCustomerNr, long minTicket, long maxTicket) throws ServerArchipelException {
		return pdWeighingTicket.getWeighingTicketsForSelection(soil, date(id), date(id2), minCustomerNr, maxCustomerNr, minTicket, maxTicket, false);
	}

	/**
	 * Each entry is created or updated by genericCreateOrUpdate.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void saveAllUnrelatedLoans(ArrayList result) throws ServerArchipelException {
		for (Object o : result)
			genericCreateOrUpdate((PersistentObject) o);
	}

	/**
	 * A note is queued for e-mail only when its department allows it; every ID is still shown,
	 * including those passed over.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void sendDeliveryNotesByMail(CallbackObject callbackObject, ArrayList delveryNotesIds) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		for (Object o : delveryNotesIds) {
			long pnID = ((Number) o).longValue();
			proxyPL.setMessage(String.valueOf(pnID));
			if (pdPackingNote.getDepartmentEmailMayBeSent(pnID))
				pdPackingNote.queueDeliveryNoteEmail(pnID);
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void setPackingNotesForRouteToSigned(long rcID, boolean signed) throws ServerArchipelException {
		pdPackingNote.setPackingNotesForRouteToSigned(rcID, signed);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeAllPackingNotesLines(long packingnoteID, ArrayList<PackingNoteLine> allPackingNoteLines) throws ServerArchipelException {
		pdPackingNoteLine.storeAll(packingnoteID, allPackingNoteLines);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void undoOutscan(PackingNoteLine packingNoteLine, long dtoUniqueItemID, long pnID, boolean customerPackingNoteOrigin) throws ServerArchipelException {
		// The line's ID and the note ID go into a DTONumber, and the unique item ID is boxed for
		// the service.
		deliveryService.undoOutscan(new DTONumber(packingNoteLine.getID(), pnID), Long.valueOf(dtoUniqueItemID), pnID, customerPackingNoteOrigin);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateAllPakingNotesWithBulkPackingNoteNull(List<PackingNote> packingNotes) throws ServerArchipelException {
		deliveryService.updateAllPakingNotesWithBulkPackingNoteNull(packingNotes);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateContainer(Container container) throws ServerArchipelException {
		pdContainer.store(container);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateContainersForMultiReadPackingNotes(long containerID, PackingNote bulkPackingNote, List<PackingNote> packingNotes) throws ServerArchipelException {
		deliveryService.updateContainersForMultiReadPackingNotes(containerID, bulkPackingNote, packingNotes);
	}

	/**
	 * Claiming (flag true) a note held by another workstation changes nothing and returns that
	 * holder; otherwise the note is set or released, and the result is the claiming workstation,
	 * or null on release. A note held by 7 that workstation 9 claims returns workstation 7; holder
	 * 0 or 9 lets the claim through.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public Workstation updateInProcessAtWorkstation(long noteID, long workstationSettingsID, boolean flag) throws ServerArchipelException {
		long holderID = pdPackingNote.getInProcessAtWorkstationID(noteID);
		if (flag && holderID > 0 && holderID != workstationSettingsID)
			return genericLoadInfo(holderID, Workstation.class);
		pdPackingNote.updateInProcessAtWorkstation(noteID, workstationSettingsID, flag);
		return flag ? genericLoadInfo(workstationSettingsID, Workstation.class) : null;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateOnSiteInventories(ArrayList lines) throws ServerArchipelException {
		for (Object o : lines)
			genericCreateOrUpdate((PersistentObject) o);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateOrderedQuantitiesOnPNL(int quantity, long packingNoteLineID) throws ServerArchipelException {
		pdPackingNoteLine.updateOrderedQuantitiesOnPNL(quantity, packingNoteLineID);
	}

	/**
	 * The note and every note linked to it get the same flag, each stored with storeInfo; only the
	 * linked notes are returned.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public ArrayList updatePackingNoteForShowOnInvoiceAppendix(long pnID, boolean val) throws ServerArchipelException {
		PackingNote pn = genericLoadInfo(pnID, PackingNote.class);
		pn.setShowOnInvoiceAppendix(val);
		pdPackingNote.storeInfo(pn);
		ArrayList<PackingNote> notes = pdPackingNote.getAllLinkedNotes(pnID);
		for (PackingNote linked : notes) {
			linked.setShowOnInvoiceAppendix(val);
			pdPackingNote.storeInfo(linked);
		}
		return notes;
	}

	/**
	 * Loads the route control's info, sets the printed flag and stores only the info part.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateRouteControlDeliveryNotesPrinted(long rcID, boolean deliveryNotesPrinted) throws ServerArchipelException {
		RouteControl rc = genericLoadInfo(rcID, RouteControl.class);
		rc.setDeliveryNotesPrinted(deliveryNotesPrinted);
		pdRouteControl.storeInfo(rc);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void updateRouteControlWorkstationLock(long routeControlID, boolean unlock) throws ServerArchipelException {
		pdRouteControl.updateRouteControlWorkstationLock(routeControlID, unlock);
	}

	/**
	 * Puts every child note on the status of type PN, code 20, looked up once.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateStatusInProgressForPackingNotesMultiReadShipment(List<PackingNote> childPackingNotes) throws ServerArchipelException {
		long inProgressID = deliveryService.getStatusWithinTrans("PN", "20").getID();
		for (PackingNote pn : childPackingNotes)
			pdPackingNote.updatePackingNoteStatus(pn.getID(), inProgressID);
	}

	/**
	 * For each stop of each route control the pick-up records are updated with the stop's
	 * customer, the control's driving date and its plant, so each stop needs a customer and each
	 * control a plant.
	 */
	@Override
	@AbsTransactional(doCommit = true)
	public void updateStraightEvenReturnRecordsForAllRoutes(ArrayList all) throws ServerArchipelException {
		for (Object o : all) {
			RouteControl rc = (RouteControl) o;
			for (Object stop : pdStop.getStopsForRouteControl(rc.getID())) {
				Stop s = (Stop) stop;
				pdStraightEvenReturn.updateRecordsForStop(s.getCustomer().getID(), rc.getDrivingDate(), s.getID(), s.getDeliveryPoint(),
						rc.getPlant().getID());
			}
		}
	}

	@Override
	@AbsTransactional(doCommit = true)
	public POUpdateInfo updateWorkOrderInvoiceBusinessUnit(long id, long woID) throws ServerArchipelException {
		return pdWorkOrder.updateWorkOrderInvoiceBusinessUnit(id, woID);
	}
	/** number of past deliveries the average delivery variations are computed over */
	private static final int AVERAGE_DELIVERIES = 4;
	/** status of a cancelled route assistant transaction (2 is completed, see the client's list) */
	private static final int RAT_CANCELLED = 4;
	/** clean-up action that deletes the selected records (action 1 flags them) */
	private static final int CLEANUP_DELETE = 2;

	/** @return the date the client sends as milliseconds */
	private static Date date(long millis) {
		// Converts with ABSUtil.fromLongToDate; every method here that takes a date as long goes
		// through it.
		return ABSUtil.fromLongToDate(millis);
	}

	private static ProxyCallbackProgressListener listener(CallbackObject callbackObject) {
		// Returns a new listener each call, so a method that calls listener() more than once gets
		// separate listeners for one callback.
		return new ProxyCallbackProgressListener(callbackObject);
	}

	private static PackingNoteGenerator packingNoteGenerator() {
		// The generator is fetched from Main.getBean on each use rather than held in a field.
		return Main.getBean(PackingNoteGenerator.class);
	}

	private static DeliveryNoteProcessing deliveryNoteProcessing() {
		return Main.getBean(DeliveryNoteProcessing.class);
	}

	/** @return a new, not stored delivery variation of the distribution point for the product, size and finishing method */
	private static DeliveryVariations newVariation(long distributionPointID, Product product, SizeDefinition size, FinishingMethod finishingMethod,
			Date deliveryDate, int amount, String reference, boolean fixedAmount, ReasonCode reasonCode) {
		// ID -1 marks the variation as new, and its original amount starts equal to the amount.
		DeliveryVariations dv = new DeliveryVariations(-1L);
		dv.setDistributionPoint(new DistributionPoint(distributionPointID));
		dv.setProduct(product);
		dv.setSizeDefinition(size);
		dv.setFinishingMethod(finishingMethod);
		dv.setDeliveryDate(deliveryDate);
		dv.setAmount(amount);
		dv.setOriginalAmount(amount);
		dv.setReference(reference);
		dv.setFixedAmount(fixedAmount);
		dv.setReasonCode(reasonCode);
		return dv;
	}

	/** @return the lines of the standard deliveries */
	private static ArrayList<StandardDeliveryLine> standardDeliveryLines(ArrayList standardDeliveries) {
		// Flattens the lines of all given standard deliveries in their order; duplicates across
		// deliveries are kept.
		ArrayList<StandardDeliveryLine> lines = new ArrayList<StandardDeliveryLine>();
		for (Object sd : standardDeliveries)
			lines.addAll(((StandardDelivery) sd).getAllStandardDeliveryLines());
		return lines;
	}

	/** Adds the range of the column's codes, each end when it is given. */
	private static void codeRange(StringBuilder sql, ArrayList<Object> params, String column, String min, String max) {
		// Each end is appended with " and ", so the statement must already have a where clause;
		// min "A" with max null adds " and P.CODE >= ?" and one parameter.
		if (min != null) {
			sql.append(" and ").append(column).append(" >= ?");
			params.add(min);
		}
		if (max != null) {
			sql.append(" and ").append(column).append(" <= ?");
			params.add(max);
		}
	}

	/** @return the ID of the process job record the log of the dialog's process is written under */
	private long logProcessJob(String dialogCode) throws ServerArchipelException {
		// Returns -1 when createAbsLogProcessJobObject gives null.
		AbsLogProcessJob job = Main.getBean(LogProcessJob.class)
				.createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation(dialogCode));
		return job != null ? job.getID() : -1L;
	}

	/** Exports the report of the note as PDF on the report server (the client sets the same parameters). */
	private void exportReport(String reportFile, String pdfExportPath, long reportRunID, long noteNumber, long customerNumber,
			String languageCode, String minBU, String maxBU, long minDep, long maxDep, String... more) throws ServerArchipelException {
		// The fixed parameters are set first, then the extra name and value pairs; the i + 1 bound
		// skips a last name without a value, so four extra strings set two parameters and five
		// also set two. The server connection is made before each export.
		ReportEngineNew ren = new ReportEngineNew(reportFile);
		ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
		ren.setParameter("{?PARAM_MIN_BUSINESSUNIT}", String.valueOf(minBU));
		ren.setParameter("{?PARAM_MAX_BUSINESSUNIT}", String.valueOf(maxBU));
		ren.setParameter("{?PARAM_MIN_DEPARTMENT}", String.valueOf(minDep));
		ren.setParameter("{?PARAM_MAX_DEPARTMENT}", String.valueOf(maxDep));
		for (int i = 0; i + 1 < more.length; i += 2)
			ren.setParameter(more[i], more[i + 1]);
		ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
		ren.setPdfExportPath(pdfExportPath);
		ren.setInvoiceInfo(new ReportEngineNew.InvoiceInfo(noteNumber, 4, customerNumber));
		PrintingEngineManager.getInstance().connectReportServer();
		PrintingEngineManager.getInstance().exportReportOnServer(ren, null, false);
	}

	/** Prints the bundle tags of the packing notes of the route controls, in the packing department range. */
	private void bundleTags(CallbackObject callbackObject, ArrayList routes, String minPackingDep, String maxPackingDep,
			String dialogCode, boolean garments) throws ServerArchipelException {
		ProxyCallbackProgressListener proxyPL = listener(callbackObject);
		// Each note of the route controls in the packing department range gets its own report
		// engine with the note ID as parameter.
		for (PackingNote pn : pdPackingNote.getPackingNotesForRouteControls(routes, minPackingDep, maxPackingDep, garments)) {
			proxyPL.setMessage(String.valueOf(pn.getNoteNumber()));
			ReportEngineNew ren = new ReportEngineNew(garments ? "GarmentBundleTags.rpt" : "BundleTags.rpt", dialogCode);
			ren.setParameter("{?PARAM_PACKINGNOTE_ID}", String.valueOf(pn.getID()));
			// A print failure for one note is handed to ExceptionHandlerServer.handle inside the
			// loop.
			try {
				PrintingEngineManager.getInstance().doPrintConfigured(ren, null, 0, dialogCode, false, 0, null);
			} catch (Exception ex) {
				ExceptionHandlerServer.handle(ex);
			}
		}
	}

	/** @return the IDs in the first column of the query, run with the given parameters */
	private ArrayList<Long> queryIDs(String sql, Object... params) throws ServerArchipelException {
		// Null column values are dropped, so the list can be shorter than the number of rows.
		ArrayList<Long> ids = new ArrayList<Long>();
		for (Object value : queryColumn(sql, params)) {
			if (value != null)
				ids.add(Long.valueOf(((Number) value).longValue()));
		}
		return ids;
	}

	/** @return the first value of the query's first column, or null */
	private String queryString(String sql, Object... params) throws ServerArchipelException {
		ArrayList<Object> values = queryColumn(sql, params);
		return values.isEmpty() || values.get(0) == null ? null : values.get(0).toString();
	}

	private ArrayList<Object> queryColumn(String sql, Object... params) throws ServerArchipelException {
		// Runs on the current transaction's connection, binds parameters by position from 1 and
		// reads only the first column. Any exception goes to ExceptionHandlerServer.handle, and
		// the values read so far are returned; result set and statement are closed in finally.
		ArrayList<Object> values = new ArrayList<Object>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			for (int i = 0; i < params.length; i++)
				stmt.setObject(i + 1, params[i]);
			rs = stmt.executeQuery();
			while (rs.next())
				values.add(rs.getObject(1));
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return values;
	}

	/** @return the consignment notes generated for every customer with a stop on the route control */
	private List<ConsignmentNote> consignmentNotesForRouteControl(CallbackObject callbackObject, RouteControl rc, Date deliveryDate,
			String externalOrderNr) throws ServerArchipelException {
		List<ConsignmentNote> notes = new ArrayList<ConsignmentNote>();
		// Each customer is reloaded in full and gets departments 0 to Long.MAX_VALUE, a fixed
		// distribution point code range, the control's route and the flag false.
		for (Customer customer : pdRouteControl.getAllCustomerForNonMovedOutOrCancelledStopsForRouteControl(rc)) {
			notes.addAll(deliveryService.generateConsignmentNoteForCustomer(listener(callbackObject), deliveryDate,
					genericLoad(customer.getID(), Customer.class), rc.getRoute(), null, 0, Long.MAX_VALUE, "", "ZZZZZZZZZZ", externalOrderNr,
					false, null));
		}
		return notes;
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void storeDeliveryVariations(long distributionPointID, ArrayList rows) throws ServerArchipelException {
		// each row of the grid by column: 0 ID, 1-3 product, size and finishing method, 4 processed, 9 date, 10 quantity,
		// 11 fixed, 13 reference; a row without an ID is a new variation, a processed one is left as it is
		for (Object o : rows) {
			ArrayList row = (ArrayList) o;
			long id = row.get(0) == null ? -1L : ((Number) row.get(0)).longValue();
			// A null quantity cell counts as 0.
			int amount = row.get(10) == null ? 0 : ((Number) row.get(10)).intValue();
			String reference = (String) row.get(13);
			// An existing variation is stored only when its amount or reference differs: amount 5
			// to 5 with the same reference writes nothing, while a null reference against "X"
			// counts as a change.
			if (id > 0) {
				DeliveryVariations dv = genericLoad(id, DeliveryVariations.class);
				if (dv.isProcessed() || (dv.getAmount() == amount && java.util.Objects.equals(dv.getReference(), reference)))
					continue;
				dv.setAmount(amount);
				dv.setReference(reference);
				pdDeliveryVariations.store(dv);
			} else {
				DeliveryVariations dv = new DeliveryVariations(-1L);
				dv.setDistributionPoint(new DistributionPoint(distributionPointID));
				dv.setProduct(new obvatia.bl.product.Product(((Number) row.get(1)).longValue()));
				dv.setSizeDefinition(new obvatia.bl.product.SizeDefinition(((Number) row.get(2)).longValue()));
				dv.setFinishingMethod(new obvatia.bl.product.FinishingMethod(((Number) row.get(3)).longValue()));
				// Column 9 must hold a java.sql.Date, or the cast fails.
				dv.setDeliveryDate((Date) row.get(9));
				dv.setAmount(amount);
				dv.setOriginalAmount(amount);
				// Only Boolean.TRUE in column 11 sets fixed; null or any other value gives false.
				dv.setFixedAmount(Boolean.TRUE.equals(row.get(11)));
				dv.setReference(reference);
				pdDeliveryVariations.create(dv);
			}
		}
	}

	/** the scrutinized variations of the distribution point on the date are approved (with the box ticked, only those of the reference) */
	@Override
	@AbsTransactional(doCommit = true)
	public void approveScrutiny(long distributionPointID, java.sql.Date date, boolean allReferences, String reference) throws ServerArchipelException {
		pdDeliveryVariations.approveScrutiny(new DistributionPoint(distributionPointID), date, allReferences, reference);
	}

	@Override
	@AbsTransactional(doCommit = true)
	public void generatePackingNotesFromDeliveryVariations(long distributionPointID, long processingBuID, long internalBuID,
			java.sql.Date deliveryDate, boolean allDepartments, int deliveriesType, String reference, boolean printTransportLabels,
			String pnRemark, String dnRemark, boolean prePackingNotes, boolean splitByReference, long nrOfContainers)
			throws ServerArchipelException {
		// the distribution point's own variations, or with the box ticked those of every distribution point of its customer
		ArrayList<DistributionPoint> points = new ArrayList<DistributionPoint>();
		if (allDepartments) {
			// The point and its department are loaded to reach the customer; every department the
			// delegate returns for that customer then contributes all its distribution points.
			DistributionPoint dp = genericLoad(distributionPointID, DistributionPoint.class);
			long customerID = genericLoad(dp.getDepartment().getID(), obvatia.bl.customer.Department.class).getCustomer().getID();
			for (obvatia.bl.customer.Department dep : pdDepartment.getInfoCollection(customerID, true))
				points.addAll(pdDistributionPoint.loadAll(dep.getID(), true));
		} else
			points.add(new DistributionPoint(distributionPointID));
		PackingNoteGenerator generator = packingNoteGenerator();
		generator.setGeneratePrePackingNotes(prePackingNotes);
		// The generation restriction comes from the application server setting RESTRICTGENERATEPN,
		// not from the caller.
		int restrictGeneratePN = obvatia.bl.session.AppServer.getIntSettingValue("RESTRICTGENERATEPN");
		// Runs with a fresh CallbackObject that no caller holds, and the delivery date serves as
		// both start and end date.
		generator.generatePackingNotes(new CallbackObject(), processingBuID, points, deliveryDate, deliveryDate, null, true, null, false, deliveriesType,
				reference, restrictGeneratePN, pnRemark, dnRemark, false, splitByReference);
	}

	@Override
	public ArrayList getBagTagsForStatusControl(SelectionCriteria sc) throws ServerArchipelException {
		return pdBagTag.getBagTagsForStatusControl(sc);
	}
}
