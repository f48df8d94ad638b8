package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.delivery.IPDConsignmentNote;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class DeliveryNoteProcessing implements MethodObject {

	private Session session = AppServer.getCurrentSession();

	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDDeliveryHistory pdDeliveryHistory;
	private IPDRouteControl pdRouteControl;
	private IPDStandardDelivery pdStandardDelivery;
	private IPDProduct pdProduct;
	private IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	private IPDConsignmentNote pdConsignmentNote;

	private ABSResourceBundle res;

	/**
	 * Processes a bulk packing note: optionally creates a consignment note for
	 * it, updates the delivery histories from its generated packing notes and
	 * its own lines, and sets the bulk note to processed.
	 * 
	 * @param bulkNoteID id of the bulk packing note
	 * @param consignmentNote whether a consignment note is to be created
	 * @return the created consignment note, or null if none was created
	 * @throws ServerArchipelException if the bulk packing note could not be locked
	 */
	public ConsignmentNote processBulkPackingNote(long bulkNoteID, boolean consignmentNote) throws ServerArchipelException {
		// If the setting cannot be read, the error is only logged and on-site inventory is not
		// recorded. Processing continues.
		boolean recordOnSiteInventory = false;
		try {
			recordOnSiteInventory = AppServer.getInstance().getBooleanSettingValue(session
					.getCurrentBusinessUnit().getPlant(), "RECORDONSITEINVENTORY");
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}

		PackingNote bulkNote = new PackingNote(bulkNoteID);
		// A result of 0 means the bulk note could not be locked. Processing stops before anything
		// is created, so no consignment note or history is written for it.
		int noLocked = pdPackingNote.loadWithLock(bulkNote);
		if (noLocked == 0) {
			throw new ServerArchipelException(res.getString("msgCheckPackingnoteStatus"));
		}
		ConsignmentNote cn = null;
		if (consignmentNote) {
			cn = new ConsignmentNote();
			cn.setBusinessUnit(session.getCurrentBusinessUnit());
			cn.setCustomer(bulkNote.getCustomer());
			cn.setDeliveryDate(bulkNote.getDeliveryDate());
			cn.setRoute(bulkNote.getRoute());
			cn.setStopNumber(bulkNote.getStopNumber());
			// The consignment note is created first so its id can be assigned to the packing notes
			// selected below.
			cn.setID(pdConsignmentNote.create(cn));

			SelectionCriteria sc = new SelectionCriteria();
			sc.addCondition("origin", 1, Integer.valueOf(7), 9);
			sc.addCondition("statuscode", 2, "40", 9);
			sc.addCondition("bulkpackingnote", 1, Long.valueOf(bulkNote.getID()), 9);

			// This selects notes of origin 7 with a status code other than 40 that belong to this
			// bulk note. The operator code 2 differs from the 1 used in the query below.
			ArrayList binNotes = pdPackingNote.getCollectionForCombo(sc);
			// A null result skips the assignment. The corrections list below is passed on without
			// such a check.
			if (binNotes != null) {
				pdPackingNote.setNotesForConsignment(binNotes, cn.getID());
			}
			List<PackingNote> corrections = pdPackingNote.getNotesForBulkConsignment(bulkNote.getCustomer().getID(),
					bulkNote.getDeliveryDate());

			pdPackingNote.setNotesForConsignment(corrections, cn.getID());
		}
		// This selects notes of origin 0 with status code 40 that were generated for this bulk
		// note. Their lines supply the ordered amounts before the bulk lines are applied.
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("origin", 1, Integer.valueOf(0), 9);
		sc.addCondition("statuscode", 1, "40", 9);
		sc.addCondition("bulkpackingnote", 1, Long.valueOf(bulkNote.getID()), 9);

		ArrayList generated = pdPackingNote.getCollection(sc);
		ArrayList deliveryhistories = new ArrayList();
		if (generated != null && generated.size() > 0) {

			Iterator it = generated.iterator();
			// for every calculated packing note the delivery histories are
			// called and created.
			while (it.hasNext()) {
				PackingNote pn = (PackingNote) it.next();
				ArrayList lines = pdPackingNoteLine.loadAll(pn.getID());
				if (lines != null) {
					Iterator it2 = lines.iterator();
					// for every packing note line a delivery history is
					// collected. if there is no (important for correcting the
					// history in case a packing note is entered multiple
					// times), it will be made.
					while (it2.hasNext()) {
						PackingNoteLine pnl = (PackingNoteLine) it2.next();
						long idCust = pn.getCustomer().getID();
						long idDept = pn.getDepartment().getID();
						long idDP = pn.getDistributionPoint().getID();
						long idProd = pnl.getProduct().getID();
						long idSize = pnl.getSizeDefinition().getID();
						DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
								idSize, pnl.getFinishingMethod().getID(), pn.getDeliveryDate(), pn.getProcessBU()
										.getID(), idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						if (dh == null) {
							dh = new DeliveryHistory();
							dh.setCustomerLink(new CustomerLink(pn.getCustomer().getID()));
							dh.setDepartmentLink(new DepartmentLink(pn.getDepartment().getID()));
							dh.setDistributionPointLink(new DistributionPointLink(pn.getDistributionPoint().getID()));
							dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
							dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
							dh.setFinishingMethod(pnl.getFinishingMethod());
							dh.setCurrency(pn.getCustomer().getCurrency());
							dh.setDeliveryDate(pn.getDeliveryDate());
							dh.setDayNumber(ABSUtil.getABSDayOfWeek(pn.getDeliveryDate()));
							dh.setWeek(ABSUtil.getWeekNumber(pn.getDeliveryDate()));
							dh.setYear(ABSUtil.getYearNumberOfWeek(pn.getDeliveryDate()));
							// A new history starts with nothing delivered. Deliveries are booked
							// from the bulk lines afterwards.
							dh.setAmountOrdered(pnl.getStandardAmount() + pnl.getVariationAmount());
							dh.setAmountStandard(pnl.getStandardAmount());
							dh.setAmountDelivered(0);
							dh.setProcessBusinessUnit(pn.getProcessBU());
							dh.setInvoiceBusinessUnit(pn.getInvoiceBU());
							dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
							dh.setParentPackProductID(pnl.getProduct().getID());
							dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
							dh.setPackingNoteLineID(pnl.getID());
							dh.setID(pdDeliveryHistory.create(dh));
							deliveryhistories.add(dh);
						}
						else {
							// correct the existing delivery histiory with only
							// the packing note lines added.
							int i = deliveryhistories.indexOf(dh);
							// Repeated lines for the same key add up, so a packing note entered
							// several times corrects one history instead of duplicating it.
							dh.setAmountOrdered(dh.getAmountOrdered() + pnl.getStandardAmount() + pnl.getVariationAmount());
							dh.setAmountStandard(dh.getAmountStandard() + pnl.getStandardAmount());
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.store(dh);
							if (i < 0) {
								deliveryhistories.add(dh);
							}
							else {
								deliveryhistories.set(i, dh);
							}
						}
					}
				}
			}
		}
		Date delDate = bulkNote.getDeliveryDate();
		ArrayList bulkLines = pdPackingNoteLine.loadAll(bulkNoteID);
		if (bulkLines != null) {
			Iterator it = bulkLines.iterator();
			// for every line of the bulk packing note the delivery history is
			// updated.
			// Depending on the settings the delivery is seen as fully delivered
			// or partly delivered.
			while (it.hasNext()) {
				PackingNoteLine pnl = (PackingNoteLine) it.next();
				long newOrderedQty = pnl.getStandardAmount() + pnl.getVariationAmount();
				long oldOrderedQty = 0L;
				// The old ordered quantity is the sum over every history collected so far with the
				// same product, size and finishing method. Histories added by earlier bulk lines
				// are included, because they are appended to the same list.
				Iterator itc = deliveryhistories.iterator();
				while (itc.hasNext()) {
					DeliveryHistory dh = (DeliveryHistory) itc.next();
					if (dh.getProductLink().getID() == pnl.getProduct().getID()
							&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
							&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID())
						oldOrderedQty += dh.getAmountOrdered();
				}

				// With allocation method 0 the bulk line is reconciled against the histories of
				// the generated notes. With any other method the delivered amount is booked
				// directly on a history for the bulk note, with nothing ordered on a new one.
				if (bulkNote.getCustomer().getAllocationMethod() == 0) {
					// The three branches below are tested one after another, not as else-ifs.
					// Every exact delivery with equal quantities is settled here. The other two
					// branches each test a strict difference in quantity, so no line enters more
					// than one of them.
					if ((pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount()) && (newOrderedQty == oldOrderedQty)) {
						Iterator it2 = deliveryhistories.iterator();
						while (it2.hasNext()) {
							DeliveryHistory dh = (DeliveryHistory) it2.next();
							if (dh.getProductLink().getID() == pnl.getProduct().getID()
									&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
									&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
								// The ordered amount of every matching history is added to its
								// delivered amount.
								dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
								pdDeliveryHistory.store(dh);
								if (recordOnSiteInventory)
									pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote
											.getDeliveryDate(), dh.getCustomerLink().getID(), dh
											.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh
											.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
											String.valueOf(bulkNote.getNoteNumber()), (int) dh.getAmountDelivered());
							}
						}
					}
					// Over-delivery, or an exact delivery with more ordered than the generated
					// notes recorded. Each matching history is first marked fully delivered, and
					// the remainder goes to one history for the bulk note itself. Example:
					// histories ordered 6 and 4, line ordered 12 and delivered 13 gives a bulk
					// history ordered 2, delivered 3. Because && binds tighter than ||, this reads
					// (toBe < delivered) || (toBe == delivered && new > old).
					if ((pnl.getToBeDeliveredAmount() < pnl.getDeliveredAmount())
							|| (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount())
							&& newOrderedQty > oldOrderedQty) {
						long delivered = 0L;
						Iterator it2 = deliveryhistories.iterator();
						while (it2.hasNext()) {
							DeliveryHistory dh = (DeliveryHistory) it2.next();
							if (dh.getProductLink().getID() == pnl.getProduct().getID()
									&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
									&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
								dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
								delivered += dh.getAmountOrdered();
								pdDeliveryHistory.store(dh);
								if (recordOnSiteInventory)
									pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote
											.getDeliveryDate(), dh.getCustomerLink().getID(), dh
											.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh
											.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
											String.valueOf(bulkNote.getNoteNumber()), (int) dh.getAmountDelivered());
							}
						}
						// The remainder history is keyed by the bulk note's own customer,
						// department and distribution point, not by those of the generated notes.
						long idCust = bulkNote.getCustomer().getID();
						long idDept = bulkNote.getDepartment().getID();
						long idDP = bulkNote.getDistributionPoint().getID();
						long idProd = pnl.getProduct().getID();
						long idSize = pnl.getSizeDefinition().getID();
						DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
								idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(),
								idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						if (dh == null) {
							dh = new DeliveryHistory();
							dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
							dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
							dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint()
									.getID()));
							dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
							dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
							dh.setFinishingMethod(pnl.getFinishingMethod());
							dh.setDeliveryDate(delDate);
							dh.setCurrency(bulkNote.getCustomer().getCurrency());
							dh.setDayNumber(ABSUtil.getABSDayOfWeek(bulkNote.getDeliveryDate()));
							dh.setWeek(ABSUtil.getWeekNumber(bulkNote.getDeliveryDate()));
							dh.setYear(ABSUtil.getYearNumberOfWeek(bulkNote.getDeliveryDate()));
							// This is the difference between the bulk line and the already
							// collected histories. Example: ordered 12 against 10 already recorded
							// gives 2.
							dh.setAmountOrdered(newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(pnl.getDeliveredAmount() - delivered);
							dh.setProcessBusinessUnit(bulkNote.getProcessBU());
							dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
							dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
							dh.setParentPackProductID(pnl.getProduct().getID());
							dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.create(dh);
						}
						else {
							dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount() - delivered);
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.store(dh);
						}
						// The history is added without an index check, so a history fetched again
						// here can appear twice in the list. Later bulk lines with the same key
						// then count it twice in the old ordered quantity.
						deliveryhistories.add(dh);
						if (recordOnSiteInventory)
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh
									.getCustomerLink().getID(), dh.getDistributionPointLink().getID(),
									dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(),
									dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()),(int) dh
											.getAmountDelivered());
					}
					// Under-delivery, or an exact delivery with less ordered than recorded. The
					// same grouping as the branch above applies. Example: histories ordered 6 and
					// 4, line ordered 8 and delivered 7 gives a bulk history ordered -2, delivered
					// -3, so the remainder can be negative.
					if ((pnl.getToBeDeliveredAmount() > pnl.getDeliveredAmount())
							|| (pnl.getToBeDeliveredAmount() == pnl.getDeliveredAmount())
							&& newOrderedQty < oldOrderedQty) {
						Iterator it2 = deliveryhistories.iterator();
						long ordered = 0;
						long delivered = 0;
						while (it2.hasNext()) {
							DeliveryHistory dh = (DeliveryHistory) it2.next();
							if (dh.getProductLink().getID() == pnl.getProduct().getID()
									&& dh.getSizeDefinitionLink().getID() == pnl.getSizeDefinition().getID()
									&& dh.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
								dh.setAmountDelivered(dh.getAmountDelivered() + dh.getAmountOrdered());
								ordered += dh.getAmountOrdered();
								delivered += dh.getAmountOrdered();
								pdDeliveryHistory.store(dh);
								if (recordOnSiteInventory)
									pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote
											.getDeliveryDate(), dh.getCustomerLink().getID(), dh
											.getDistributionPointLink().getID(), dh.getProductLink().getID(), dh
											.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
											String.valueOf(bulkNote.getNoteNumber()), (int) dh.getAmountDelivered());
							}
						}
						long idCust = bulkNote.getCustomer().getID();
						long idDept = bulkNote.getDepartment().getID();
						long idDP = bulkNote.getDistributionPoint().getID();
						long idProd = pnl.getProduct().getID();
						long idSize = pnl.getSizeDefinition().getID();
						// The delivery standard is looked up by distribution point and sequence
						// number. Shortages are only set when it exists and asks for them to be
						// corrected.
						StandardDelivery ds = pdStandardDelivery.getDeliveryStandard(bulkNote.getDistributionPoint()
								.getID(), bulkNote.getSequenceNumber());
						DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
								idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(),
								idProd, pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						if (dh == null) {
							dh = new DeliveryHistory();
							dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
							dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
							dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint()
									.getID()));
							dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
							dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
							dh.setFinishingMethod(pnl.getFinishingMethod());
							dh.setDeliveryDate(delDate);
							dh.setCurrency(bulkNote.getCustomer().getCurrency());
							dh.setDayNumber(ABSUtil.getABSDayOfWeek(bulkNote.getDeliveryDate()));
							dh.setWeek(ABSUtil.getWeekNumber(bulkNote.getDeliveryDate()));
							dh.setYear(ABSUtil.getYearNumberOfWeek(bulkNote.getDeliveryDate()));
							dh.setAmountOrdered(newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(pnl.getDeliveredAmount() - delivered);
							if (ds != null) {
								if (ds.isCorrectShortages()) {
									// A shortage is only set when at least one generated history
									// matched this line. It is stored as the absolute value of the
									// delivered figure, so a negative remainder such as -3 becomes
									// 3.
									if (ordered != 0)
										dh.setAmountShortage(Math.abs(dh.getAmountDelivered()));
								}
							}
							dh.setProcessBusinessUnit(bulkNote.getProcessBU());
							dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
							dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
							dh.setParentPackProductID(pnl.getProduct().getID());
							dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.create(dh);
						}
						else {
							dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
							dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount() - delivered);
							if (ds != null) {
								if (ds.isCorrectShortages()) {
									if (ordered != 0)
										dh.setAmountShortage(Math.abs(dh.getAmountDelivered()));
								}
							}
							dh.setPackingNoteLineID(pnl.getID());
							pdDeliveryHistory.store(dh);
						}
						deliveryhistories.add(dh);
						if (recordOnSiteInventory)
							pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh
									.getCustomerLink().getID(), dh.getDistributionPointLink().getID(),
									dh.getProductLink().getID(), dh.getSizeDefinitionLink().getID(),
									dh.getFinishingMethod().getID(), 2, String.valueOf(bulkNote.getNoteNumber()),(int) dh
											.getAmountDelivered());
					}

				}
				else {
					long idCust = bulkNote.getCustomer().getID();
					long idDept = bulkNote.getDepartment().getID();
					long idDP = bulkNote.getDistributionPoint().getID();
					long idProd = pnl.getProduct().getID();
					long idSize = pnl.getSizeDefinition().getID();
					// The returned standard is not used in this branch.
					pdStandardDelivery.getDeliveryStandard(bulkNote.getDistributionPoint().getID(),
							bulkNote.getSequenceNumber());
					DeliveryHistory dh = (DeliveryHistory) pdDeliveryHistory.getUnique(idCust, idDept, idDP, idProd,
							idSize, pnl.getFinishingMethod().getID(), delDate, bulkNote.getProcessBU().getID(), idProd,
							pnl.getProduct().isPack() ? (short) 3 : (short) 1);
					if (dh == null) {
						dh = new DeliveryHistory();
						dh.setCustomerLink(new CustomerLink(bulkNote.getCustomer().getID()));
						dh.setDepartmentLink(new DepartmentLink(bulkNote.getDepartment().getID()));
						dh.setDistributionPointLink(new DistributionPointLink(bulkNote.getDistributionPoint().getID()));
						dh.setProductLink(new ProductLink(pnl.getProduct().getID()));
						dh.setSizeDefinitionLink(new SizeDefinitionLink(pnl.getSizeDefinition().getID()));
						dh.setFinishingMethod(pnl.getFinishingMethod());
						dh.setDeliveryDate(delDate);
						dh.setCurrency(bulkNote.getCustomer().getCurrency());
						dh.setDayNumber(ABSUtil.getABSDayOfWeek(bulkNote.getDeliveryDate()));
						dh.setWeek(ABSUtil.getWeekNumber(bulkNote.getDeliveryDate()));
						dh.setYear(ABSUtil.getYearNumberOfWeek(bulkNote.getDeliveryDate()));
						// A new history gets nothing ordered. Only the delivered amount of the
						// bulk line is booked on it.
						dh.setAmountOrdered(0);
						dh.setAmountDelivered(pnl.getDeliveredAmount());
						dh.setProcessBusinessUnit(bulkNote.getProcessBU());
						dh.setInvoiceBusinessUnit(bulkNote.getInvoiceBU());
						dh.setPackIndication(pnl.getProduct().isPack() ? (short) 3 : (short) 1);
						dh.setParentPackProductID(pnl.getProduct().getID());
						dh.setParentProductID(pdProduct.getParentProductId(pnl.getProduct().getID()));
						dh.setPackingNoteLineID(pnl.getID());
						pdDeliveryHistory.create(dh);
					}
					else {
						dh.setAmountOrdered(dh.getAmountOrdered() + newOrderedQty - oldOrderedQty);
						dh.setAmountDelivered(dh.getAmountDelivered() + pnl.getDeliveredAmount());
						dh.setPackingNoteLineID(pnl.getID());
						pdDeliveryHistory.store(dh);
					}
					deliveryhistories.add(dh);
					if (recordOnSiteInventory)
						pdOnSiteInventoryAdjustment.updateOnSiteInventoryAdjustment(bulkNote.getDeliveryDate(), dh
								.getCustomerLink().getID(), dh.getDistributionPointLink().getID(), dh.getProductLink()
								.getID(), dh.getSizeDefinitionLink().getID(), dh.getFinishingMethod().getID(), 2,
								String.valueOf(bulkNote.getNoteNumber()),(int) dh.getAmountDelivered());
				}
			}

		}
		// The bulk note is set to status 30 only after all histories are written. If an exception
		// is thrown earlier, it keeps its previous status.
		Status status = new Status(AppServer.getInstance().getStatusID("PN", "30", session.getLocale()));
		bulkNote.setStatus(status);
		pdPackingNote.store(bulkNote);

		// A failure in the route control update is only logged. The bulk note stays processed and
		// the consignment note is still returned.
		try {
			pdRouteControl.updateStatusOfRouteControlAfterProcessingNote(bulkNote);
		}
		catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
		}
		// The result is null when no consignment note was requested.
		return cn;
	}
}
