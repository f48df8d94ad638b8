package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.scan.IPDIssueHistory;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemFixedInfo;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dal.scan.IPDUniqueItemRoute;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.SeqNextValFailure;
import obvatia.exceptions.SequenceNotFound;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SessionCache;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {

	private IPDUniqueItem pdUniqueItem;

	private IPDUniqueItemNonPool pdUniqueItemNonPool;

	private IPDUniqueItemFixedInfo pdUniqueItemFixedInfo;

	private IPDWearerEmployment pdWearerEmployment;

	private IPDUniqueItemFlag pdUniqueItemFlag;

	private IPDUniqueIdConfiguration pdUniqueIdConfiguration;

	private IPDIssueHistory pdIssueHistory;

	private IPDProduct pdProduct;

	private IPDWorkOrder pdWorkOrder;

	private IPDStockReservationPerGrade pdStockReservationPerGrade;

	private IPDSizeDefinition pdSizeDefinition;

	private IPDUniqueItemRoute pdUniqueItemRoute;

	private IPDPlant pdPlant;

	/**
	 * Creates one or more <em>issue-history</em> records for the given work order line, depending on the
	 * parameter <u>qty</u> and on the given generated unique items.
	 * 
	 * @param processBusinessUnit - the business unit where the issuing occurs
	 * @param wearerEmployment - the wearer employment the items are issued to
	 * @param wearerInventory - the wearer inventory whose size is used for the issue
	 * @param relatedCustomer - the related customer, or <u>null</u>
	 * @param startRentFrom - a value of <u>1</u> uses the current date as the start date;
	 *                        any other value uses <u>deliveryDate</u>
	 * @param deliveryDate - the date used when <u>startRentFrom</u> is not <u>1</u>
	 * @param itemFreeOfCharge - <u>true</u> if the item is issued free of charge
	 * @param itemWillBeSold - <u>true</u> if the item is sold; a garment sales history is then created
	 * @param qualityGrade - the issue grade
	 * @param requestedGrade - the requested grade
	 * @param rc - the reason code
	 * @param workOrderLine - the work order line that generated the issue
	 * @param qty - the quantity of items to be issued
	 * @param sr - the stock room
	 * @param emblems - the emblems of the issued items, or <u>null</u>
	 * @param customerRelated - passed on to the garment sales history
	 * @param calledFromReceiveItemsFromPO - <u>true</u> to take the stock room from the purchase order header
	 * @param sp - substitute product, or <u>null</u>
	 * @param ss - substitute size, used when <u>sp</u> is given
	 * @param genUniqueItems - generated unique items to issue one by one; they are removed from the list
	 * @param totalQty - total quantity used to divide the emblem quantities
	 * @param qtyToIssue - quantity still to issue, passed on to the emblem update
	 */
	public void updateIssue(BusinessUnit processBusinessUnit, WearerEmployment wearerEmployment,
			WearerInventory wearerInventory, Customer relatedCustomer,
			int startRentFrom, Date deliveryDate, boolean itemFreeOfCharge, boolean itemWillBeSold, QualityGrade qualityGrade,
			QualityGrade requestedGrade,
			ReasonCode rc, WorkOrderLine workOrderLine, int qty, StockRoom sr,
			ArrayList emblems, boolean customerRelated, boolean calledFromReceiveItemsFromPO,
			SubstituteProduct sp, SubstituteSize ss,
			ArrayList genUniqueItems, int totalQty, int qtyToIssue) throws ServerArchipelException {

		IssueHistory ih = NonUniqueItem.makeIssueHistory(getSession().toUserSession(),
				processBusinessUnit,
				wearerEmployment.getWearer().getCustomer(),
				relatedCustomer,
				(startRentFrom == 1) ? new Date(System.currentTimeMillis()) : deliveryDate,
				itemFreeOfCharge,
				itemWillBeSold,
				qualityGrade,
				requestedGrade,
				rc,
				workOrderLine.getProduct(),
				wearerInventory.getSizeDefinition(),
				wearerEmployment);

		// The substitute's product and size replace the issued ones, and the ordered product and
		// size move to the substitute fields; ss must be non-null whenever sp is.
		if (sp != null) {
			ih.setProduct(sp.getProduct());
			ih.setSizeDefinition(ss.getSize());
			if (ss.getQualityGrade() != null) {
				ih.setIssueGrade(ss.getQualityGrade());
			}

			ih.setSubstituteProduct(workOrderLine.getProduct());
			ih.setSubstituteSizeDefinition(wearerInventory.getSizeDefinition());
		}

		ih.setStockRoom(sr);
		// The purchase order header's stock room overrides sr only when the whole chain down to
		// the header is present; otherwise sr stays.
		if (calledFromReceiveItemsFromPO && workOrderLine.getPurchaseOrderLine() != null
				&& workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader() != null) {
			ih.setStockRoom(workOrderLine.getPurchaseOrderLine().getPurchaseOrderHeader().getStockRoom());
		}

		if (workOrderLine.getWorkOrder() != null) {
			ih.setWorkOrder(workOrderLine.getWorkOrder());
		}

		// The invoiced business unit is looked up with the customer ID, or -1 when there is none,
		// for the product on ih, which is already the substitute product if one was given.
		if (ih.getCustomer() != null) {
			ih.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(
					ih.getCustomer().getID(),
					ih.getProduct().getID(),
					true,
					false));
		} else {
			ih.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(-1L, ih.getProduct().getID(), true, false));
		}

		if (genUniqueItems != null && genUniqueItems.size() > 0) {
			boolean isFirst = getScanProcedures().isFirstIssuePerEmployment(wearerEmployment.getID());
			int realComputed = qtyToIssue;
			for (int i = 0; i < qty; i++) {
				// The list is consumed from the front: each pass reads element 0 and removes it
				// after the record is written, so the list must hold at least qty items or get(0)
				// throws once it runs out.
				final UniqueItem ui = (UniqueItem) genUniqueItems.get(0);

				// One issue-history record is created per unique item with quantity 1, reusing the
				// same ih object; fields set in one pass, such as the stock room location or the
				// raised issue status, carry over into the next record unless overwritten.
				ih.setQuantity(1);
				ih.setUniqueItem(ui);
				// for customers with 'flatrated type' charge, only the first issue per employment keeps status 0
				if (ih.getIssueStatus() == 0
						&& wearerEmployment.getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()
						&& !isFirst) {
					ih.setIssueStatus(1);
				}

				if (ui != null && ui.getUniqueItemFixedInfo() != null) {
					StockRoomLocation srl = ui.getUniqueItemFixedInfo().getStockRoomLocation();
					StockReservationPerGrade srg = null;
					try {
						// The stock room for the reservation lookup comes from sr, then from the
						// item's stock room location, then -1. A failed lookup is only logged, and
						// the original stock definition is then left null.
						srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(
								(sr != null) ? sr.getID() : ((srl != null) ? srl.getStockRoom().getID() : -1L),
										ui.getProduct().getID(),
										ui.getSizeDefinition().getID(),
										ui.isCustomerOwned(),
										(relatedCustomer == null) ? -1L : relatedCustomer.getID(),
												ui.getUniqueItemFixedInfo().getQualityGrade().getID());
					} catch (ServerArchipelException sae) {
						ExceptionHandlerServer.handleWithLogOnly(sae, //
								"ERR-issueNonPoolUniqueItem-srg:"
										+ sae.getMessage());
					}

					ih.setOriginalGrade(qualityGrade);
					ih.setOriginalStockDefPerItem(srg != null ? srg.getStockDefinitionPerItem() : null);
					// Without a stock room location, a positive last delivery note number is used
					// to build a StockRoomLocation instead.
					ih.setStockRoomLocation((srl == null && ui.getLastDeliveryNoteNumber() > 0) ? new StockRoomLocation(ui.getLastDeliveryNoteNumber()) : srl);
					ih.setFromNonUniqueStock(true);
				}
				pdIssueHistory.create(ih);
				// After the first record is written, every later item of this call counts as a
				// repeat issue, so flat-rated customers get status 1 for it.
				isFirst = false;

				// Each issued unique item gets at most one of each emblem
				genUniqueItems.remove(0);
				ArrayList clonedEmblems = new ArrayList();
				if (emblems != null) {
					Iterator ite = emblems.iterator();
					while (ite.hasNext()) {
						final UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
						final UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
						// Emblems with quantity 0 or less keep their quantity; any positive
						// quantity is capped at one per unique item.
						if (uie.getQuantity() >= 1) {
							uie1.setQuantity(1);
						}
						clonedEmblems.add(uie1);
					}
				}
				getScanProcedures().updateUIEmblems(
						clonedEmblems,
						ui,
						workOrderLine.getProduct(),
						ih,
						wearerEmployment.getWearer().getCustomer(),
						wearerEmployment.getDistributionPoint(),
						wearerEmployment,
						rc,
						ih.getIssueStatus(),
						realComputed,
						1,
						workOrderLine.getID());
				// realComputed counts down from qtyToIssue, so the emblem update sees the
				// remaining quantity including the current item: 3, 2, 1 for three items.
				--realComputed;
			}
		} else {
			// The non-unique path writes the whole quantity as one record unless the flat-rated
			// split below applies.
			ih.setQuantity(qty);
			// for customers with 'flatrated type' charge, only the first issue per employment keeps status 0
			if (ih.getIssueStatus() == 0
					&& wearerEmployment.getDistributionPoint().getDepartment().getCustomer().isFlatRatedTypeCharge()) {
				boolean isFirst = getScanProcedures().isFirstIssuePerEmployment(wearerEmployment.getID());
				if (!isFirst) {
					ih.setIssueStatus(1);
				} else {
					// Separate the 'first from the rest'
					if (qty > 1) {
						ih.setQuantity(1);
						// The first record must be created before the status and quantity change,
						// because the same ih object is written again below for the rest.
						pdIssueHistory.create(ih);
						ih.setIssueStatus(1);
						ih.setQuantity(qty - 1);
					}
				}
			}
			// In every path through this branch, this create writes the final or only record,
			// carrying quantity qty, or qty - 1 after a split.
			pdIssueHistory.create(ih);
			// Divide the emblem quantities over the issued quantity
			final ArrayList clonedEmblems = new ArrayList();
			if (emblems != null) {
				Iterator ite = emblems.iterator();
				while (ite.hasNext()) {
					final UniqueItemEmblem uie = (UniqueItemEmblem) ite.next();
					final UniqueItemEmblem uie1 = (UniqueItemEmblem) uie.makeCopy();
					// Integer division runs first, so the share is truncated before multiplying: 5
					// emblems, totalQty 2, qty 1 gives 5 / 2 * 1 = 2, and any emblem quantity
					// below totalQty becomes 0.
					uie1.setQuantity(uie.getQuantity() / totalQty * qty);
					clonedEmblems.add(uie1);
				}
			}
			getScanProcedures().updateUIEmblems(
					clonedEmblems,
					null,
					workOrderLine.getProduct(),
					ih,
					wearerEmployment.getWearer().getCustomer(),
					wearerEmployment.getDistributionPoint(),
					wearerEmployment,
					rc,
					ih.getIssueStatus(),
					qtyToIssue,
					qty,
					workOrderLine.getID());
		}

		// Create direct sales data (if applicable)
		if (itemWillBeSold) {
			final Customer customer = wearerEmployment.getWearer().getCustomer();

			getScanProcedures().createGarmentSalesHistory(
					null,
					customer,
					wearerEmployment.getDistributionPoint().getDepartment(),
					wearerEmployment.getDistributionPoint(),
					wearerEmployment,
					workOrderLine.getProduct(),
					workOrderLine.getSizeDefinition(),
					requestedGrade,
					customerRelated,
					qty,
					0D,
					sr,
					workOrderLine,
					0,
					rc);
		}
	}

	/** Returns the scan procedures cached in the session, creating and initializing them on first use. */
	public ScanProcedures getScanProcedures() {
		// Returns null if creating or initializing the procedures throws, since the exception is
		// only printed; callers then fail on their first use of the result.
		ScanProcedures sp = null;
		try {
			sp = SessionCache.getSessionVariable(ScanMgr.class, "scanProcedures", null);
			if (sp == null) {
				sp = Main.getBean(ScanProcedures.class);
				sp.initialize((PlantProcess) SessionCache.getSessionVariable(ScanMgr.class, "plantProcess"));
				SessionCache.setSessionVariable(ScanMgr.class, "scanProcedures", sp);
			}
		} catch (ServerArchipelException e) {
			e.printStackTrace();
		}
		return sp;

	}

	/** Generates the next id code from the database sequence of the given type, left-padded with zeros. */
	public String generateIdCodeDatabase(int TYPE_CODE) throws ServerArchipelException {
		String seqNameCode = "";
		// Only type 3 gets a name part, so type 3 uses SEQ_UNIQUEITEM_CONTAINER_3 and type 5 uses
		// SEQ_UNIQUEITEM__5, with a double underscore.
		if (TYPE_CODE == 3) {
			seqNameCode = "CONTAINER";
		}
		String sequenceName = "SEQ_UNIQUEITEM_" + seqNameCode + "_" + String.valueOf(TYPE_CODE);

		UniqueIdConfiguration uic = pdUniqueIdConfiguration.getGenerateConfigurationForDatabase(TYPE_CODE);
		try {
			// The sequence value is left-padded with zeros to the configured length, so value 42
			// with length 6 gives 000042. A missing configuration surfaces here as a
			// NullPointerException.
			return ABSUtil.LeftPad(pdUniqueItem.getStringSequenceNextVal(sequenceName), uic.getLength(), '0');
		} catch (SequenceNotFound snf) {
			ExceptionHandlerServer.handle(snf, getResourceBundle().getString("msgConfigurationNotExist"));
		} catch (NullPointerException e) {
			ExceptionHandlerServer.handle(e, getResourceBundle().getString("msgConfigurationNotExist"));
		} catch (SeqNextValFailure snvf) {
			ExceptionHandlerServer.handle(snvf, getResourceBundle().getString("msgMaxCodeReached"));
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		// Reached only when the exception handler returns instead of throwing; callers then
		// receive an empty code.
		return "";
	}

	/** Loads each item, reports it to the progress listener and processes its out-scan. */
	public ArrayList<DeliveryScan> generateDeliveryScanForOutScanWorkOrdersInBatch(ProxyCallbackProgressListener proxyPL,
			ArrayList<UniqueItemNonPool> uniqueItems, long currentCustomerID, Date deliveryDateIfNotYetDone) throws ServerArchipelException,
			InterruptedException, Exception {

		ArrayList<DeliveryScan> deliveryScans = new ArrayList();
		proxyPL.setMessage(getResourceBundle().getString("msgOutscannedItems"));
		proxyPL.setMessage(ABSUtil.rightPad("-", 100, '-'));
		proxyPL.setMessage(
				ABSUtil.rightPad(getResourceBundle().getString("Wearer"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgWork"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("Product"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("Size"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("ID_Code"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgAssign"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgFlag_"), 10, ' '));
		proxyPL.setMessage(
				ABSUtil.rightPad(getResourceBundle().getString("Number"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("Order"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("code"), 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("code"), 10, ' ')
				+ ABSUtil.rightPad("", 10, ' ')
				+ ABSUtil.rightPad(getResourceBundle().getString("msgDate"), 10, ' ')
				+ ABSUtil.rightPad("", 10, ' '));
		proxyPL.setMessage(ABSUtil.rightPad("-", 100, '-'));
		// The progress bar is sized to the item count and advanced once per processed item.
		proxyPL.setNoOfUnitsBar(uniqueItems.size());

		Iterator<UniqueItemNonPool> it = uniqueItems.iterator();
		while (it.hasNext()) {
			UniqueItemNonPool uinp = (UniqueItemNonPool) it.next();
			pdUniqueItem.loadInfo(uinp);
			pdUniqueItemNonPool.loadInfo(uinp);

			// The business unit gets its plant attached before the out-scan runs.
			uinp.getBusinessUnit().setPlant(new Plant(pdPlant.getPlantForBusinessUnit(uinp.getBusinessUnit().getID())));

			final UniqueItemFixedInfo uif = new UniqueItemFixedInfo(uinp.getID());
			pdUniqueItemFixedInfo.loadInfo(uif);
			uinp.setUniqueItemFixedInfo(uif);

			pdWearerEmployment.loadRelatedInfo(uinp.getWearerEmployment());
			pdProduct.loadInfo(uinp.getProduct());
			pdSizeDefinition.loadInfo(uinp.getSizeDefinition());

			long workOrderNr = 0L;
			if (uinp.getUniqueItemFixedInfo().getIssuedByWorkOrder() != null) {
				pdWorkOrder.loadInfo(uinp.getUniqueItemFixedInfo().getIssuedByWorkOrder());
				workOrderNr = uinp.getUniqueItemFixedInfo().getIssuedByWorkOrder().getWorkOrderNumber();
			}

			final UniqueItemRoute uir = new UniqueItemRoute(uinp.getID());
			try {
				// A route that cannot be loaded is ignored, so the item keeps an empty route
				// object.
				pdUniqueItemRoute.loadInfo(uir, false);
			} catch (Exception e) { // Fail Safe
			}
			uinp.setUniqueItemRoute(uir);

			uinp.setAllUniqueItemFlags(pdUniqueItemFlag.loadAll(uinp.getID(), true));

			// The outgoing route is recalculated only when scanning by route is enabled, after the
			// flags and route are loaded.
			if (getScanProcedures().isScanByRoute()) {
				getScanProcedures().calculateOutgoingRoute(uinp);
			}

			String flags = "";
			// The flag column shows the single flag's code, the word for multiple when there are
			// several, and stays blank when there are none.
			if (uinp.getAllUniqueItemFlags() != null && uinp.getAllUniqueItemFlags().size() == 1) {
				flags = ((Flag) uinp.getAllUniqueItemFlags().get(0)).getCode();
			}
			if (uinp.getAllUniqueItemFlags() != null && uinp.getAllUniqueItemFlags().size() > 1) {
				flags = getResourceBundle().getString("Multiple");
			}

			proxyPL.setMessage(
					ABSUtil.rightPad(uinp.getWearerEmployment().getWearer().getWearerNumber() + "", 10, ' ')
					+ ABSUtil.rightPad(workOrderNr + "", 10, ' ')
					+ ABSUtil.rightPad(uinp.getProduct().getCode(), 10, ' ')
					+ ABSUtil.rightPad(uinp.getSizeDefinition().getCode(), 10, ' ')
					+ ABSUtil.rightPad(uinp.getPrimaryID(), 10, ' ')
					+ ABSUtil.rightPad(uinp.getUniqueItemFixedInfo().getLastIssueDate() == null
					? (deliveryDateIfNotYetDone == null ? "" : deliveryDateIfNotYetDone + "")
							: (uinp.getUniqueItemFixedInfo().getLastIssueDate() + ""), 10, ' ')
					+ flags);

			// PROCESS OUT-SCAN BASED ON UI PROPERTIES
			deliveryScans.add(getScanProcedures().processOutScan(
					uinp,
					null,
					true,
					false,
					95l,
					-1));

			proxyPL.incrementBar();
		}

		return deliveryScans;
	}

}
