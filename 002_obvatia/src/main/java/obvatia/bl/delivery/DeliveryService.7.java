package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.scan.BatchJobContent;
import obvatia.bl.scan.DeliveryScan;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.delivery.IPDCleanCountDelivery;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteBox;
import obvatia.dal.delivery.IPDPackingNoteBoxQuantity;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.ors.IPDCleanroomBatch;
import obvatia.dal.ors.IPDCleanroomBatchCustomer;
import obvatia.dal.scan.IPDDeliveryScan;
import obvatia.dto.ors.DTOCleanCountsForPackingNote;
import obvatia.dto.ors.DTOPackingNoteForCleanroomBatch;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeliveryService extends GenericService {

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDRouteControl pdRouteControl;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDDeliveryScan pdDeliveryScan;
	private IPDTransportArticle pdTransportArticle;
	private IPDCleanroomBatch pdCleanroomBatch;
	private IPDCleanroomBatchCustomer pdCleanroomBatchCustomer;
	private IPDCleanCountDelivery pdCleanCountDelivery;
	private IPDPackingNoteBoxQuantity pdPackingNoteBoxQuantity;
	private IPDPackingNoteBox pdPackingNoteBox;

	// auto update of the PackingNoteLine for No Charge First Issue quantity
	public void updateNoChargeQuantitiesOnPackingNoteLine(long packingNoteID, long uniqueItemID, PackingNoteLine packingNoteLine) throws ServerArchipelException {
		UniqueItem uniqueItem = (UniqueItem) scanService.getUniqueItemOnTrans(uniqueItemID);
		ProductListPerCustomer productListPerCustomer = pdProductListPerCustomer.getProductListPerCustomerForUniqueItem(new Date(System.currentTimeMillis()), uniqueItem);
		DeliveryScan deliveryScan = pdDeliveryScan.getDeliveryScanForPackingNoteAndUniqueItem(packingNoteID, uniqueItemID);
		pdPackingNoteLine.load(packingNoteLine);
		// Only the values 0, 1 and 3 count as charging washes only for customer owned goods; any
		// other value sends the item to the regular first issue counter.
		boolean chargWashesOnly = productListPerCustomer.getChargeWashesOnlyForCOG() == 0
				|| productListPerCustomer.getChargeWashesOnlyForCOG() == 1
				|| productListPerCustomer.getChargeWashesOnlyForCOG() == 3;
		Date pnDeliveryDate = pdPackingNote.getDeliveryDate(packingNoteID);
		// Active season free quantity is reduced only when the product is not in a charged washing
		// season for the delivery week of the note.
		boolean decreaseNoChargeSeason = !pdProductListPerCustomer.isProductInActiveSeasonChargedWashings(pnDeliveryDate, productListPerCustomer.getCustomer()
				.getID(), productListPerCustomer.getProduct().getID(), productListPerCustomer.getSizeDefinition().getID(), productListPerCustomer.getFinishingMethod()
						.getID(), ABSUtil.getWeekNumber(pnDeliveryDate));
		// Each counter is lowered by at most one per call and never goes below zero. If no
		// delivery scan exists, the line is loaded and stored again with no change.
		if (deliveryScan != null) {
			if (!deliveryScan.isChargeWashing()) {
				if (uniqueItem.isCustomerOwned() && chargWashesOnly) {
					if (packingNoteLine.getNoChargeFirstIssueCog() > 0) {
						packingNoteLine.setNoChargeFirstIssueCog(packingNoteLine.getNoChargeFirstIssueCog() - 1);
					}
				} else {
					if (packingNoteLine.getNoChargeFirstIssue() > 0) {
						packingNoteLine.setNoChargeFirstIssue(packingNoteLine.getNoChargeFirstIssue() - 1);
					}
				}
			} else {
				if (decreaseNoChargeSeason) {
					if (packingNoteLine.getNoChargeActiveSeason() > 0) {
						packingNoteLine.setNoChargeActiveSeason(packingNoteLine.getNoChargeActiveSeason() - 1);
					}
				}
			}
		}
		pdPackingNoteLine.store(packingNoteLine);
	}

	/**
	 * Returns 1 when the scans were deleted rather than restored, so a caller cannot tell that
	 * case apart from exactly one restored scan.
	 */
	public int restoreDeliveryScans(long packingNoteID, UniqueItem uniqueItem) throws ServerArchipelException {
		//Restoring delivery scans
		boolean existsWearerEmploymentForDeliveryScan = pdDeliveryScan.existsWearerEmploymentForDeliveryScan(uniqueItem.getID(), packingNoteID);
		int numberOfUpdatedDeliveryScans = 1;
		if (existsWearerEmploymentForDeliveryScan) {
			// Duplicates are removed before the restore, so each item gets at most one scan back
			// per packing note.
			pdDeliveryScan.deleteDeliveryscanDuplicates(packingNoteID, uniqueItem.getID());
			numberOfUpdatedDeliveryScans = pdDeliveryScan.restoreAllForCancelPackingNote(packingNoteID, uniqueItem.getID());
		} else {
			pdDeliveryScan.deleteAllDeliveryScansConectedToUniqueItem(uniqueItem.getID(), packingNoteID);
		}
		return numberOfUpdatedDeliveryScans;
	}

	public List<PackingNote> generateDeliveryNoteForCleanroomBatch(ProxyCallbackProgressListener proxyPL, long cleanroomBatchID, long cleanroomBatchNumber)
			throws ServerArchipelException {
		DeliveryNoteProcessing dnp = Main.getBean(DeliveryNoteProcessing.class);
		dnp.initialize(false, null);
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		Status status = new Status(AppServer.getInstance().getStatusID("PN", "20", getSession().getLocale()));

		TransportArticle ta = (TransportArticle) pdTransportArticle.getDefaultTransportArticle();
		long employeeID = getSession().getSysUserProfile().getEmployee() != null ? getSession().getSysUserProfile().getEmployee().getID() : -1;
		BatchJobContent dummyBatchJobContent = new BatchJobContent(-1);
		// return var
		ArrayList<PackingNote> deliveryNotes = new ArrayList<>();

		// A missing or unreadable setting is only logged and treated as 0, which means one
		// delivery note per batch, delivery date and point.
		int crbDeliveryNotePerBatchSS = 0;
		try {
			crbDeliveryNotePerBatchSS = AppServer.getIntSettingValue("CRBDELIVERYNOTEPERBATCH");
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			crbDeliveryNotePerBatchSS = 0;
		}

		List<DTOPackingNoteForCleanroomBatch> deliveryAndRoutesforCleanroomBatchList = pdCleanroomBatchCustomer.getDeliveryDateAndRouteForCleanroomBatch(cleanroomBatchID);
		ArrayList errors = new ArrayList();
		boolean canCloseBatch = true;

		for (DTOPackingNoteForCleanroomBatch deliveryAndRouteForCleanroomBatch : deliveryAndRoutesforCleanroomBatchList) {

			long cleanroomBatchCustomerID = deliveryAndRouteForCleanroomBatch.getCleanroomBatchCustomer().getID();
			createPackingNoteForDeliveryDateAndRouteControl(proxyPL, cleanroomBatchID, cleanroomBatchNumber, dnp, status, ta, employeeID, dummyBatchJobContent, deliveryNotes,
					errors,
					deliveryAndRouteForCleanroomBatch, crbDeliveryNotePerBatchSS, scanProcedures, cleanroomBatchCustomerID);
			// The errors list is shared across all loop passes and is never cleared, so once any
			// String error is added, every later pass also reports errors and the batch stays
			// open.
			boolean generatedWithErrors = errors.stream().anyMatch(err -> err instanceof String);
			if (generatedWithErrors) {
				canCloseBatch = false;
			}
		}

		// The batch is marked completed only when no String entry reached the errors list for any
		// customer; other kinds of entries in the list do not block closing.
		if (canCloseBatch) {
			List<Long> cleanroomBatchIDList = new ArrayList<>();
			cleanroomBatchIDList.add(Long.valueOf(cleanroomBatchID));
			pdCleanroomBatch.updateCleanroomBatchStatusToCompleted(cleanroomBatchIDList);
		}

		return deliveryNotes;
	}

	private void createPackingNoteForDeliveryDateAndRouteControl(ProxyCallbackProgressListener proxyPL, long cleanroomBatchID, long cleanroomBatchNumber,
			DeliveryNoteProcessing dnp, Status status, TransportArticle ta, long employeeID, BatchJobContent dummyBatchJobContent, ArrayList<PackingNote> deliveryNotes,
			ArrayList errors, DTOPackingNoteForCleanroomBatch deliveryAndRouteForCleanroomBatch, int crbDeliveryNotePerBatchSS, ScanProcedures scanProcedures,
			long cleanroomBatchCustomerID) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(getSession().getCurrentLanguage().getCode()));
		proxyPL.setMessage("\n" + res.getString("msgBusinessUnit") + ": " + getSession().getCurrentBusinessUnit().getDescription() + ", "
				+ res.getString("msgCleanRoomBatchNo") + ": " + cleanroomBatchNumber
				+ ", " + res.getString("msgCleanRoomBatchCustomerID") + ": " + cleanroomBatchCustomerID);

		// -1 stands for no route on this delivery date, and that value is passed on to the route
		// control lookup.
		long routeID = -1;
		if (deliveryAndRouteForCleanroomBatch.getRouteForDeliveryDate() != null) {
			routeID = deliveryAndRouteForCleanroomBatch.getRouteForDeliveryDate().getID();
		}
		Date deliveryDate = deliveryAndRouteForCleanroomBatch.getDeliveryDate();

		ArrayList<DeliveryScan> deliveryScans = pdDeliveryScan.getAllDeliveryScansForBatchAndDistributionPoint(cleanroomBatchNumber,
				deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID(), cleanroomBatchCustomerID);
		if (deliveryScans != null && deliveryScans.size() > 0) {
			Iterator it = deliveryScans.iterator();
			proxyPL.setMessage(res.getString("msgNoDeliveryScansToProcess") + ": " + deliveryScans.size());
			// Scans that already have a packing note are removed from the list, so
			// processDeliveryScansToPN only sees open scans. The rest get their distribution
			// point, department and customer links filled with numbers, loaded one scan at a time.
			while (it.hasNext()) {
				DeliveryScan ds = (DeliveryScan) it.next();
				if (ds.getPackingNote() != null) {
					it.remove();
				} else {
					DistributionPoint dp = new DistributionPoint(ds.getDistributionPointLink().getID());
					pdDistributionPoint.load(dp);
					DistributionPointLink dpl = new DistributionPointLink(ds.getDistributionPointLink().getID());
					dpl.setDistributionPointNumber(dp.getDistributionPointNumber());
					DepartmentLink depLink = new DepartmentLink(dp.getDepartment().getID());
					Department dept = new Department(depLink.getID());
					pdDepartment.loadInfo(dept);
					depLink.setDepartmentNumber(dept.getNumber());
					CustomerLink custLink = ds.getCustomerLink();
					Customer cust = new Customer(custLink.getID());
					pdCustomer.loadInfo(cust);
					custLink.setCustomerNumber(cust.getNumber());
					depLink.setCustomerLink(custLink);
					dpl.setDepartmentLink(depLink);
					ds.setDistributionPointLink(dpl);
				}
			}
		} else {
			proxyPL.setMessage(
					res.getString("msgNoDeliveryScans") + ", " + res.getString("msgDistributionPoint") + ": " + deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID());
		}

		RouteControl rc = pdRouteControl.getRouteControlForRouteAndDate(routeID, deliveryDate);

		PlantDepartment plantDepartment = getSession().getWorkstation().getPlantDepartment();
		long plantDepartmentID = plantDepartment.getID();
		long processBU = getSession().getCurrentBusinessUnit().getID();
		ArrayList<PackingNote> notes = dnp.processDeliveryScansToPN(deliveryScans, proxyPL, employeeID, deliveryDate, plantDepartment, rc, plantDepartmentID, dummyBatchJobContent, errors, false, false,
				processBU, -1, false, -1, false, 1,
				cleanroomBatchID, cleanroomBatchCustomerID, scanProcedures);

		if (notes != null) {
			for (PackingNote pn : notes) {
				ArrayList<PackingNoteLine> packingNoteLines = pn.getAllPackingNoteLines();
				if (packingNoteLines == null) {
					packingNoteLines = new ArrayList<>();
				}
				// Lines already on notes built from delivery scans are flagged 'X', so
				// printPackingNoteLines skips them and only lines added later from clean counts
				// are listed.
				packingNoteLines.forEach(pnl -> pnl.setDbFlag('X'));
				deliveryNotes.add(pn);

				createPackingNoteForLinesForCleanCounts(proxyPL, res, cleanroomBatchID, dnp, deliveryDate, pn, dummyBatchJobContent, cleanroomBatchCustomerID);
			}
		}
		List<DTOCleanCountsForPackingNote> cleanCountsForPackingNote = pdCleanCountDelivery
				.getCleanCountsForPackingNotes(deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID(), cleanroomBatchID, deliveryDate);
		for (DTOCleanCountsForPackingNote cleanCountToPack : cleanCountsForPackingNote) {
			PackingNote pn = null;
			PackingNote existingPN = null;
			if (crbDeliveryNotePerBatchSS == 0) { // System setting: Only one delivery note per batch per delivery date/point
				existingPN = pdPackingNote.existsPackingNoteForDistributionPoint(cleanCountToPack.getDistributionPoint().getID(),
						cleanCountToPack.getDeliveryPoint().getID(), deliveryDate);
			}
			if (crbDeliveryNotePerBatchSS == 0 && existingPN != null) {
				pn = existingPN;
			} else {
				pn = dnp.createPackingNote(proxyPL, employeeID, deliveryDate, cleanCountToPack.getDistributionPoint().getRemarkOnDeliveryNote(),
						cleanCountToPack.getDistributionPoint().getRemarkOnPackingNote(), cleanCountToPack.getDistributionPoint().getID(),
						cleanCountToPack.getDistributionPoint().getDistributionPointNumber(), cleanCountToPack.getDepartment().getNumber(),
						cleanCountToPack.getCustomer().getNumber(), cleanCountToPack.getDeliveryPoint().getID(), plantDepartment, ta, cleanCountToPack.getCustomer().getID(), status,
						new Date(System.currentTimeMillis()),
						-1, false, -1);
			}

			proxyPL.setMessage(res.getString("msgCreate_delivery_notes"));
			String createUpdatePN = "";
			// An ID above zero means the note came from the database and is only updated; a new
			// note from createPackingNote is inserted here first, so the line and batch-customer
			// updates below have a real ID to refer to.
			if (pn.getID() > 0) {
				createUpdatePN = res.getString("msgUpdated_delivery_note");
			} else {
				pn.setID(pdPackingNote.create(pn));
				createUpdatePN = res.getString("msgCreated_delivery_note");
			}
			proxyPL.setMessage(createUpdatePN + " " +
					pn.getNoteNumber() + " " +
					res.getString("Customer") + " " + pn.getDistributionPoint().getDepartment().getCustomer().getNumber() + " " +
					res.getString("department") + " " +
					pn.getDistributionPoint().getDepartment().getNumber() + " " +
					res.getString("distribution_point") + " " +
					pn.getDistributionPoint().getDistributionPointNumber() + " " +
					res.getString("Delivery_date") + " " +
					new SimpleDateFormat("dd-MM-yyyy").format(pn.getDeliveryDate()) + ".");

			deliveryNotes.add(pn);
			createPackingNoteForLinesForCleanCounts(proxyPL, res, cleanroomBatchID, dnp, deliveryDate, pn, dummyBatchJobContent, cleanroomBatchCustomerID);

		}
		// Fetches the scans again with the extra false argument and reports how many there are.
		// This only runs when open scans were found at the start.
		if (deliveryScans != null && deliveryScans.size() > 0) {
			ArrayList<DeliveryScan> deliveryScansProcessed = pdDeliveryScan.getAllDeliveryScansForBatchAndDistributionPoint(cleanroomBatchNumber,
					deliveryAndRouteForCleanroomBatch.getDistributionPointLink().getID(), cleanroomBatchCustomerID, false);
			proxyPL.setMessage(res.getString("msgNoDeliveryScansProcessed") + ": " + deliveryScansProcessed.size());
		}
	}

	private void createPackingNoteForLinesForCleanCounts(ProxyCallbackProgressListener proxyPL, ABSResourceBundle res, long cleanroomBatchID, DeliveryNoteProcessing dnp, Date deliveryDate,
			PackingNote pn, BatchJobContent bjc, long cleanroomBatchCustomerID) throws ServerArchipelException {
		// A note with no distribution point looks up clean counts with -1.
		List<CleanCountDelivery> cleanCountDeliveryList = pdCleanCountDelivery.getCleanCountDeliveriesForCleanroomBatch(pn.getDistributionPoint() != null ? pn.getDistributionPoint().getID() : -1,
				cleanroomBatchID, deliveryDate);
		ArrayList<PackingNoteLine> newPackingNoteLines = dnp.createOrUpdatePackingNoteLinesForCCD(pn, cleanCountDeliveryList, bjc);
		if (newPackingNoteLines != null) {
			for (PackingNoteLine pnl : newPackingNoteLines) {
				if (pnl.getDbFlag() == 'I') {
					pn.addPackingNoteLine(pnl);
				} else if (pnl.getDbFlag() == 'U') {
					dnp.updatePNL(pn, pnl);
				}
			}
		}
		// Every note handled here is marked as a cleanroom batch note with origin 0 and stored.
		// Its ID is then written to the batch customer row, so that row points to the last note
		// processed for it.
		pn.setCleanroomBatch(true);
		pn.setOrigin(0);
		pdPackingNote.store(pn);
		pdCleanroomBatchCustomer.updateColumn("CLEANROOMBATCHCUSTOMER", "CLEANROOMBATCHCUSTOMER_ID",
				cleanroomBatchCustomerID, "PACKINGNOTE_ID", pn.getID(), 1);
		updatePackingNoteStatusForRouteControl(pn);
		if (dnp.debugLevel == 6) {
			printPackingNoteLines(proxyPL, res, pn);
		}
	}

	/**
	 * Sets the route packing status to 3, but writes to the database only when the value actually
	 * changes.
	 */
	private void updatePackingNoteStatusForRouteControl(PackingNote pn) throws ServerArchipelException {
		RouteControl rc = pn.getRouteControl();
		if (rc != null) {
			if (rc.getPackingstatus() != 3) {
				rc.setPackingstatus(3);
				pdRouteControl.updateColumn("ROUTECONTROL", "ROUTECONTROL_ID", rc.getID(), "PACKINGSTATUS", rc.getPackingstatus(), 1);
			}
		}
	}

	private void printPackingNoteLines(ProxyCallbackProgressListener proxyPL, ABSResourceBundle res, PackingNote pn) {
		for (PackingNoteLine pnl : pn.getAllPackingNoteLines()) {
			if (pnl.getDbFlag() != 'X') {
				proxyPL.setMessage(res.getString("PackingNoteLineID") + pnl.getID() + " " + res.getString("Product") + " " + pnl.getProduct().getCode()
						+ " " + res.getString("Size1") + " " + pnl.getSizeDefinition().getCode() + " " + res.getString("Finishing_Method") + " " + pnl.getFinishingMethod()
								.getCode()
						+ " " + res.getString("msgQuantity") + " " + pnl.getDeliveredAmount());
			}
		}
	}

	public ArrayList<PackingNoteBoxQuantity> loadAllDeliveryBoxesForDeliveryNote(long packingNoteID, int boxNumber, SelectionCriteria conditions) throws ServerArchipelException {
		return pdPackingNoteBoxQuantity.loadAllDeliveryBoxesForDeliveryNote(packingNoteID, boxNumber, conditions, getSSBoxlabelsUsage());
	}

	private int getSSBoxlabelsUsage() throws ServerArchipelException {
		return AppServer.getIntSettingValue("BOXLABELSUSAGE");
	}

	/**
	 * The box label setting value 1 is the only one that can mark a note as completed. For
	 * example, with delivered amounts 10 and 5 and boxed sums 10 and 5, the total balance is 0 and
	 * the note is completed.
	 */
	public int getNextBoxLabelNumber(long packingNoteID) throws ServerArchipelException {
		boolean completed = false;
		// the note counts as completed once every delivered amount has been put in boxes
		if (getSSBoxlabelsUsage() == 1) {
			double totalBalance = 0.0;
			List<PackingNoteLine> pnlList = pdPackingNoteLine.loadAll(packingNoteID);
			for (PackingNoteLine pnl : pnlList) {
				double sum = pdPackingNoteBoxQuantity.getPackingNoteBoxQuantitySum(pnl.getID());
				double balance = pnl.getDeliveredAmount() - sum;
				totalBalance = totalBalance + balance;
			}
			// The check is an exact floating point match. Because the line balances are added
			// together, a line with too few boxed items can be cancelled out by another line with
			// too many.
			if (totalBalance == 0.0) {
				completed = true;
			}
		}
		return pdPackingNoteBox.getNextBoxLabelNumber(packingNoteID, completed);
	}
}
