package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {

	private Session session = AppServer.getCurrentSession();
	
	private DeliveryService deliveryService;
	private boolean fromBatchDeliveryNote;
	private IPDPackingNote pdPackingNote;
	private IPDRouteControl pdRouteControl;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDRoute pdRoute;
	private IPDStop pdStop;
	private IPDDeliveryPoint pdDeliveryPoint;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDCustomerActivities pdCustomerActivities;
	
	private boolean addToExistingNote;

	/**
	 * Default origin written to notes when the caller passes no positive origin.
	 */
	int origin = 2;
	private int deliveryDetermination;
	private int linkToInvoicedRC;
	
	private void updateDeliveredAmmountOnPNL(PackingNoteLine updatedPNL, PackingNote pn) {
		long pnlID = updatedPNL.getID();
		// Assumes a line with the same ID exists on the note; get() throws if it does not.
		PackingNoteLine existingPackingNoteLine = pn.getAllPackingNoteLines().stream().filter(x -> x.getID() == pnlID).findFirst().get();
		// The line is flagged for update only when the delivered amount actually changed, so
		// unchanged lines are not written.
		if (existingPackingNoteLine.getDeliveredAmount() != updatedPNL.getDeliveredAmount()) {
			existingPackingNoteLine.setDeliveredAmount(updatedPNL.getDeliveredAmount());
			existingPackingNoteLine.setDbFlag('U');
		}
	}
	/**
	 * creates and sets up data for packing note
	 * 
	 * @param proxyPL
	 * @param employeeID
	 * @param deliveryDate
	 * @param dipDescr
	 * @param dipID
	 * @param dipNo
	 * @param deptNo
	 * @param custNo
	 * @param delPointID
	 * @param plantDepartment
	 * @param ta
	 * @param customerID
	 * @param status
	 * @param productionDate
	 * @param firstProductID
	 * @return
	 * @throws Exception
	 */
	public PackingNote createPackingNote(ProxyCallbackProgressListener proxyPL, long employeeID, java.sql.Date deliveryDate, String dipDescr, long dipID, long dipNo, long deptNo,
			long custNo, long delPointID, PlantDepartment plantDepartment, TransportArticle ta, long customerID, Status status, Date productionDate, long firstProductID) throws Exception {
		// Delegates with no note remark, not for wear out, and origin -1 so the default origin
		// applies.
		return createPackingNote(proxyPL, employeeID, deliveryDate, dipDescr, null, dipID, dipNo, deptNo, custNo, delPointID, plantDepartment, ta, customerID, status,
				productionDate, firstProductID, false, -1);
	}

	/**
	 * Method for creating PackingNote in Case of Wear Out so there is needed extra parameter origin
	 * 
	 * @param proxyPL
	 * @param employeeID
	 * @param deliveryDate
	 * @param dipDescr
	 * @param pnRemark
	 * @param dipID
	 * @param dipNo
	 * @param deptNo
	 * @param custNo
	 * @param delPointID
	 * @param plantDepartment
	 * @param ta
	 * @param customerID
	 * @param status
	 * @param productionDate
	 * @param firstProductID
	 * @param createForWO
	 * @param packingNoteOrigin
	 * @return
	 * @throws ServerArchipelException
	 */
	public PackingNote createPackingNote(ProxyCallbackProgressListener proxyPL, long employeeID, java.sql.Date deliveryDate, String dipDescr, String pnRemark, long dipID, long dipNo,
			long deptNo, long custNo, long delPointID, PlantDepartment plantDepartment, TransportArticle ta, long customerID, Status status, Date productionDate, long firstProductID,
			boolean createForWO, int packingNoteOrigin) throws ServerArchipelException {
		// Delegates with invoiced route controls not excluded, the session business unit, no
		// internal business unit, one collo and no preferred route.
		return createPackingNote(proxyPL, employeeID, deliveryDate, dipDescr, pnRemark, dipID, dipNo, deptNo, custNo, delPointID, plantDepartment, ta, customerID, status, productionDate,
				firstProductID, createForWO, false, -1, packingNoteOrigin, -1, 1, -1);
	}

	/**
	 * creates and sets up data for packing note
	 * 
	 * @param proxyPL
	 * @param employeeID
	 * @param deliveryDate
	 * @param dipDescr
	 * @param pnRemark
	 * @param dipID
	 * @param dipNo
	 * @param deptNo
	 * @param custNo
	 * @param delPointID
	 * @param plantDepartment
	 * @param ta
	 * @param customerID
	 * @param status
	 * @param productionDate
	 * @param firstProductID
	 * @param createForWO
	 * @param excludeInvoicedRouteControls
	 * @param processBU
	 * @param packingNoteOrigin
	 * @param internalBusinessUnitId
	 * @param noOfColli
	 * @param routeId
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNote createPackingNote(ProxyCallbackProgressListener proxyPL, long employeeID, java.sql.Date deliveryDate, String dipDescr, String pnRemark, long dipID, long dipNo,
			long deptNo, long custNo, long delPointID, PlantDepartment plantDepartment, TransportArticle ta, long customerID, Status status, Date productionDate, long firstProductID,
			boolean createForWO, boolean excludeInvoicedRouteControls, long processBU, int packingNoteOrigin, long internalBusinessUnitId, int noOfColli, long routeId) throws ServerArchipelException {
		PackingNote pn = new PackingNote();
		DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
		// An existing in-progress note is reused only when not creating for wear out and
		// addToExistingNote is set; a found note is loaded and returned as is, so none of the
		// setup below is applied to it.
		if (!createForWO && addToExistingNote) {
			// A processBU of zero or less falls back to the session's current business unit, the
			// same rule used for the note's process business unit below.
			long id = pdPackingNote.getPackingNoteInProgress(dipID, delPointID, processBU > 0 ? processBU : session.getCurrentBusinessUnit().getID(), deliveryDate, plantDepartment.getID(), internalBusinessUnitId);
			if (id > 0) {
				pn.setID(id);
				pdPackingNote.load(pn);
				return pn;
			}
		}
		if (employeeID > 0)
			pn.setEmployee(new Employee(employeeID));
		pn.setProductionDate(productionDate);
		pn.setDeliveryDate(deliveryDate);
		pn.setStatus(status);
		pn.setRemark(dipDescr);
		pn.setPnRemark(pnRemark);
		DistributionPoint dp = new DistributionPoint(dipID);
		pdDistributionPoint.loadInfo(dp);
		pn.setOccupancy(dp.getDepartment().getOccupancy());
		Department dept = new Department(dp.getDepartment().getID());
		pdDepartment.loadInfo(dept);
		dp.setDepartment(dept);
		pn.setEmailMayBeSent(dept.isDelNoteToEmail());
		Customer cust = new Customer(customerID);
		boolean isBDE = AppServer.getInstance().getDatabaseCode().equalsIgnoreCase("BDE");
		if (fromBatchDeliveryNote) {
			cust.setSuppressPrintDelNoteBatch(pdCustomer.isCustomerSuppressPrintDelNoteBatch(customerID));
			// The note appears on the invoice appendix unless the customer suppresses printing and
			// the database code is BDE; on any other database it always appears.
			pn.setShowOnInvoiceAppendix(!cust.isSuppressPrintDelNoteBatch() || !isBDE);
		} else {
			cust.setSuppressPrintDelNote(pdCustomer.isCustomerSuppressPrintDelNote(customerID));
			pn.setShowOnInvoiceAppendix(!cust.isSuppressPrintDelNote() || !isBDE);
		}
		cust.setNumber(custNo);
		cust.setExportDelNoteInfo(pdCustomer.isExportDeliveryNotesToCSV(customerID));
		cust.setSearchName((String) HelperService.getObjectByCode("CUSTOMER", "SEARCHNAME", 1, new String[] { "CUSTOMER_ID" }, new Object[] { customerID }));
		dept.setCustomer(cust);
		pn.setDistributionPoint(dp);
		pn.setDeliveryPoint(new DeliveryPoint(delPointID));
		pdDeliveryPoint.loadInfo(pn.getDeliveryPoint());
		pn.setPlantDepartment(plantDepartment);
		pn.setTransportArticle(ta);
		pn.setProcessBU(processBU > 0 ? new BusinessUnit(processBU) : session.getCurrentBusinessUnit());
		// The process business unit is loaded only when its plant is missing, since the plant is
		// needed for the route stop lookup.
		if (pn.getProcessBU().getPlant() == null)
			pdBusinessUnit.loadInfo(pn.getProcessBU());
		ArrayList buList = pdCustomerActivities.getInternalAndInvBUForProduct(customerID, firstProductID, pn.getProcessBU().getID());
		if (buList != null) {
			// The first list entry is the internal processing business unit, used only when its ID
			// is positive; the second is the invoice business unit.
			pn.setInternalProcessingBU(((BusinessUnit) buList.get(0)).getID() > 0 ? (BusinessUnit) buList.get(0) : session.getCurrentBusinessUnit());
			pn.setInvoiceBU((BusinessUnit) buList.get(1));
		} else {
			pn.setInternalProcessingBU(session.getCurrentBusinessUnit());
			pn.setInvoiceBU(session.getCurrentBusinessUnit());
		}
		Route route = null;
		RouteStop routeStop = null;
		// Origin 12 skips route and stop determination entirely, leaving route, route control and
		// stop unset on the new note.
		if (packingNoteOrigin != 12) {
			try {
				routeStop = deliverySchemeProcedures.getRouteStopForCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), routeId);
				// When a specific route was requested but yields no stop, the lookup is retried
				// with -1 so any route for the customer can match.
				if (routeId > 0 && routeStop == null)
					routeStop = deliverySchemeProcedures.getRouteStopForCustomer(pn.getDeliveryDate(), pn.getCustomer().getID(), pn.getDeliveryPoint().getID(), pn.getProcessBU().getPlant(), -1);
				if (routeStop != null) {
					// A stop moved out for the driving date only matters when
					// deliveryDetermination is 1; then the note is kept only if a moved-in stop
					// exists on exactly the same date.
					if (pdStop.isStopMovedOutForDrivingDate(routeStop.getID(), routeStop.getStopNumber(), pn.getDeliveryDate()) && deliveryDetermination == 1) {
						Stop nextStopMovedIn = pdRoute.getNextDateFromMovedInStops(pn.getDeliveryDate(), null, customerID, delPointID);
						// Dates are compared through fromDateToLong so that two Date objects for
						// the same day compare equal by value rather than by reference.
						if (nextStopMovedIn == null || ABSUtil.fromDateToLong(nextStopMovedIn.getRouteControl().getDrivingDate()) != ABSUtil.fromDateToLong(pn.getDeliveryDate())) {
							// Returning null means no note is created for this date; callers must
							// handle a null result.
							return null;
						} else {
							routeStop.setRoute(nextStopMovedIn.getRouteControl().getRoute());
						}
					}
					route = routeStop.getRoute();
					// linkToInvoicedRC flips the meaning of excludeInvoicedRouteControls: with 0
					// the flag is passed as given, otherwise it is inverted.
					RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(route.getID(), pn.getDeliveryDate(), false,
							linkToInvoicedRC == 0 ? excludeInvoicedRouteControls : !excludeInvoicedRouteControls);
					if (rc != null) {
						pn.setRoute(route);
						// With a route control present, the stop is filled in by the delivery
						// service instead of being taken from the route stop.
						deliveryService.determineAndFillStop(proxyPL, pn, rc,true);
					} else { // no route control so take route and stop
						pn.setRoute(route);
						pn.setRouteControl(null);
						pn.setRoute(route);
						pn.setStopNumber(routeStop.getStopNumber());
					}
					
				} else {
					if (deliveryDetermination == 1) {
						Stop stop = pdRoute.getNextDateFromMovedInStops(pn.getDeliveryDate(), null, customerID, delPointID);
						// A moved-in stop is accepted when it has no delivery point or its
						// delivery point matches delPointID.
						if (stop != null && (stop.getDeliveryPoint() == null || stop.getDeliveryPoint() != null && stop.getDeliveryPoint().getID() == delPointID)) {
							pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
							pn.setRouteControl(stop.getRouteControl());
							pn.setStopNumber(stop.getStopNumber());
							pn.setStop(stop);
						} else {
							// Fallback search that also considers manual stops; it throws when
							// nothing fits the delivery point.
							stop = pdRoute.getNextDateFromMovedInOrManualStops(pn.getDeliveryDate(), null, customerID, delPointID, 0);
							if (stop == null || stop.getDeliveryPoint() != null && (stop.getDeliveryPoint() == null || stop.getDeliveryPoint().getID() != delPointID)) {
								throw new ServerArchipelException("Customer  has no visit days!", "Customer  has no visit days!");
							}
							pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
							pn.setRouteControl(stop.getRouteControl());
							pn.setStopNumber(stop.getStopNumber());
							pn.setStop(stop);
						}
					} else {
						// First tries the stop for this delivery point, then any stop of the
						// customer for the date, before giving up.
						Stop stop = pdStop.getStopForCustomerForDate(pn.getCustomer().getID(), pn.getDeliveryDate(), false, delPointID, -1);
						if (stop == null)
						stop =pdStop.getStopForCustomerForDate(pn.getCustomer().getID(), pn.getDeliveryDate(), false, -1, -1);
						if(stop == null)
						throw new ServerArchipelException("Customer  has no visit days!", "Customer  has no visit days!");
						pn.setRoute(stop.getRouteControl() != null ? stop.getRouteControl().getRoute() : null);
						pn.setRouteControl(stop.getRouteControl());
						pn.setStopNumber(stop.getStopNumber());
						pn.setStop(stop);
					}
				}
				// A route control with invoice generation status 3 is detached from the note
				// unless linking to invoiced route controls is allowed, so the note is not
				// attached to it.
				if (pn.getRouteControl() != null && pn.getRouteControl().getInvoicesGenStatus() == 3 && linkToInvoicedRC == 0) {
					pn.setRouteControl(null);
					pn.setStop(null);
				}
			} catch (ServerArchipelException ex) {
				// Route errors are handled and swallowed here, so the note is still returned,
				// possibly without route or stop.
				ExceptionHandlerServer.handle(ex, "", "", false, true);
			}
		}
		pn.setCleanReturn(false);
		pn.setSequenceNumber((byte) 1);
		// A packingNoteOrigin of zero or less falls back to the instance field origin, which
		// defaults to 2.
		pn.setOrigin(packingNoteOrigin > 0 ? packingNoteOrigin : origin);
		pn.setOriginalDate(deliveryDate);
		pn.setEndDateForUse(deliveryDate);
		pn.setNumberOfColli(noOfColli);
		return pn;
	}

	/**
	 * creates and sets up packing note line
	 * 
	 * @param pn
	 * @param prodID
	 * @param packSeq
	 * @param fmID
	 * @param sizeID
	 * @param counter
	 * @param counterWash
	 * @param counterWashCog
	 * @param counterCog
	 * @param counterNoDelivery
	 * @param bjc
	 * @param sCounts
	 * @param cCounts
	 * @param createForWO
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID, int counter, int counterWash, int counterWashCog, int counterCog,
			int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, boolean createForWO) throws ServerArchipelException {
		// Delegates with all optional IDs set to -1 and the free clean change and circulation
		// charge counters set to 0.
		return createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts, null, createForWO, false, -1,
				-1, -1, -1, -1, 0, 0, -1, -1);
	}

	/**
	 * creates and sets up packing note line
	 * 
	 * @param pn
	 * @param prodID
	 * @param packSeq
	 * @param fmID
	 * @param sizeID
	 * @param counter
	 * @param counterWash
	 * @param counterWashCog
	 * @param counterCog
	 * @param counterNoDelivery
	 * @param bjc
	 * @param sCounts
	 * @param cCounts
	 * @param createDV
	 * @param createForWO
	 * @param showallOutscanSort
	 * @param processingBusinessUnitID
	 * @param internalBusinessUnitId
	 * @param processingPlantDepartmentID
	 * @param internalPlantDepartmentId
	 * @param uniqueItemLinkID
	 * @param counterFreeCleanChange
	 * @param chargeReturnFromCirc
	 * @param cleanroomBatchID
	 * @param cleanroomBatchCustomerID
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID, int counter, int counterWash, int counterWashCog, int counterCog,
			int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, ArrayList createDV, boolean createForWO, boolean showallOutscanSort, long processingBusinessUnitID,
			long internalBusinessUnitId, long processingPlantDepartmentID, long internalPlantDepartmentId, long uniqueItemLinkID, int counterFreeCleanChange, int chargeReturnFromCirc,
			long cleanroomBatchID, long cleanroomBatchCustomerID) throws ServerArchipelException {
		// Delegates with both COG counters for no delivery and circulation charge set to 0.
		return createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts, createDV, createForWO,
				showallOutscanSort, processingBusinessUnitID, internalBusinessUnitId, processingPlantDepartmentID, internalPlantDepartmentId, uniqueItemLinkID, counterFreeCleanChange,
				chargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, 0, 0);
	}

	/**
	 * creates and sets up packing note line
	 * 
	 * @param pn
	 * @param prodID
	 * @param packSeq
	 * @param fmID
	 * @param sizeID
	 * @param counter
	 * @param counterWash
	 * @param counterWashCog
	 * @param counterCog
	 * @param counterNoDelivery
	 * @param bjc
	 * @param sCounts
	 * @param cCounts
	 * @param deliveryVariationsFromOSB
	 * @param createForWO
	 * @param showallOutscanSort
	 * @param processingBusinessUnitID
	 * @param internalBusinessUnitId
	 * @param processingPlantDepartmentID
	 * @param internalPlantDepartmentId
	 * @param uniqueItemLinkID
	 * @param counterFreeCleanChange
	 * @param chargeReturnFromCirc
	 * @param cleanroomBatchID
	 * @param cleanroomBatchCustomerID
	 * @param counterNoDeliveryCOG
	 * @param chargeReturnFromCircCOG
	 * @return
	 * @throws ServerArchipelException
	 */
	private PackingNoteLine createPackingNoteLine(PackingNote pn, long prodID, int packSeq, long fmID, long sizeID, int counter, int counterWash, int counterWashCog, int counterCog,
			int counterNoDelivery, BatchJobContent bjc, ArrayList sCounts, ArrayList cCounts, ArrayList deliveryVariationsFromOSB, boolean createForWO, boolean showallOutscanSort,
			long processingBusinessUnitID, long internalBusinessUnitId, long processingPlantDepartmentID, long internalPlantDepartmentId, long uniqueItemLinkID, int counterFreeCleanChange,
			int chargeReturnFromCirc, long cleanroomBatchID, long cleanroomBatchCustomerID, int counterNoDeliveryCOG, int chargeReturnFromCircCOG) throws ServerArchipelException {
		// Delegates with the final flag false.
		return createPackingNoteLine(pn, prodID, packSeq, fmID, sizeID, counter, counterWash, counterWashCog, counterCog, counterNoDelivery, bjc, sCounts, cCounts, deliveryVariationsFromOSB,
				createForWO, showallOutscanSort, processingBusinessUnitID, internalBusinessUnitId, processingPlantDepartmentID, internalPlantDepartmentId, uniqueItemLinkID,
				counterFreeCleanChange, chargeReturnFromCirc, cleanroomBatchID, cleanroomBatchCustomerID, counterNoDeliveryCOG, chargeReturnFromCircCOG, false);
	}

}
