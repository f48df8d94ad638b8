package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.BackOrderExecutionWOL;
import obvatia.bl.garment.BackOrderExecutionWOLE;
import obvatia.bl.garment.BackOrderPurchaseOrderWOL;
import obvatia.bl.garment.POHeaderConfirmation;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.PurchaseOrderLineDetail;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockTransferHeader;
import obvatia.bl.garment.StockTransferLine;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProduct;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.SupplierModel;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.product.IPDAggSupplierOrderingTerms;
import obvatia.dal.product.IPDAggSupplierPriceTerms;
import obvatia.dal.product.IPDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Purchase Order processing module can increase and decrease replenishment demands, changing quantity for purchase
 * order - changes the quantity on replenishment also.
 * <br>Moreover, it is responsible for processing purchase line details, changing quantities in purchase order line details
 * as well as on replenishments, work orders, back order purchase order for work order, back order execution line and
 * so on.
 * <br>Purchase orders are unconfirmed here. As well as it makes selection of aggregated supplier ordering terms
 * and price terms, depending on quantity and size and product and other restrictions.
 */
@Service
@Scope("prototype")
public class PurchaseOrderProcessing implements MethodObject {

	private transient ABSResourceBundle res;

	private Session session = AppServer.getCurrentSession();

    /** The pd per purchase order header. */
    private IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    /** The pd per purchase order line detail. */
    private IPDPurchaseOrderLineDetail pdPurchaseOrderLineDetail;
    /** The pd stock reservation per grade. */
    private IPDStockReservationPerGrade pdStockReservationPerGrade;
    /** The pd per back order purchase order wol. */
    private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;
    /** The pd stock definition per item. */
    private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
    /** The pd stock transfer header. */
    private IPDStockTransferHeader pdStockTransferHeader;
    /** The pd stock transfer line. */
    private IPDStockTransferLine pdStockTransferLine;
    /** The pd quality grade. */
    private IPDQualityGrade pdQualityGrade;
    /** The pd product. */
    private IPDProduct pdProduct;
    /** The pd per purchase order line. */
    private IPDPurchaseOrderLine pdPurchaseOrderLine;
    /** The purchase order header confirmation. */
    private IPDPOHeaderConfirmation pdPOHeaderConfirmation;
    /** The purchase order back order execution work order line. */
    private IPDBackOrderExecutionWOL pdBackOrderExecutionWOL;
    /** The purchase order back order execution emblem work order line. */
    private IPDBackOrderExecutionWOLE pdBackOrderExecutionWOLE;
    /** The purchase order supplier price terms. */
    private IPDAggSupplierPriceTerms pdAggSupplierPriceTerms;
    /** The purchase order supplier ordering terms. */
    private IPDAggSupplierOrderingTerms pdAggSupplierOrderingTerms;
	
	@PostConstruct
	private void initialize() {
		res = ABSResourceBundle.getBundle("PurchaseOrder_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	}

	/**
	 * Creates the purchase order line detail, send lines and quantity to replenishment.
	 *
	 * @param pold the pold
	 * @throws ServerArchipelException 
	 */
	public void createPurchaseOrderLineDetail(PurchaseOrderLineDetail pold) throws ServerArchipelException {
		PurchaseOrderLine pol = pold.getPurchaseOrderLine();
		pdPurchaseOrderHeader.loadInfo(pol.getPurchaseOrderHeader());
		pold.setID(pdPurchaseOrderLineDetail.create(pold));
		putChangedPurchaseOrderQuantityOnReplenishmentForNewPO(pold, pol.getPurchaseOrderHeader().getStatus().getID());
	}

	/**
	 * Put changed purchase order quantity on replenishment for new po.
	 *
	 * @param pold the pold
	 * @param purchaseOrderStatusID the purchase order status id
	 * @throws ServerArchipelException 
	 */
    public void putChangedPurchaseOrderQuantityOnReplenishmentForNewPO(PurchaseOrderLineDetail pold,long purchaseOrderStatusID) throws ServerArchipelException {

		// Only the open quantity (ordered minus cancelled) is sent; zero or negative sends
		// nothing.
		final int qtyAdjustment = pold.getQuantityOrdered()-pold.getQuantityCancelled();
		long statusWaitingForApproval = AppServer.getInstance().getStatusID("PO", "05", session.getLocale());
		// POs waiting for approval are not sent to replenishment
		if (statusWaitingForApproval!=purchaseOrderStatusID) {
			if (qtyAdjustment>0) {
				putChangedPurchaseOrderQuantityOnReplenishment(pold, qtyAdjustment, null);
			}
		}

	}

	/**
	 * Update purchase order line detail.
	 *
	 * @param pold the pold
	 * @throws ServerArchipelException 
	 */
	public void updatePurchaseOrderLineDetail(PurchaseOrderLineDetail pold) throws ServerArchipelException {

		final PurchaseOrderLineDetail poldOld = new PurchaseOrderLineDetail(pold.getID());
		pdPurchaseOrderLineDetail.loadInfo(poldOld);

		PurchaseOrderLine pol = pold.getPurchaseOrderLine();
		pdPurchaseOrderHeader.loadInfo(pol.getPurchaseOrderHeader());

		// Net change in open quantity, (new ordered - new cancelled) - (old ordered - old
		// cancelled); e.g. old 10/2, new 10/5 gives -3, so 3 units come off linked work orders.
		final int qtyAdjustment = pold.getQuantityOrdered()-poldOld.getQuantityOrdered()+poldOld.getQuantityCancelled()-pold.getQuantityCancelled();
		final int qtyCancelled = pold.getQuantityCancelled()-poldOld.getQuantityCancelled();
		long statusWaitingForApproval = AppServer.getInstance().getStatusID("PO", "05", session.getLocale());

		// The old detail must be loaded before store() at the end, or old and new would be equal
		// and every adjustment would be zero.
		if (qtyAdjustment != 0 && statusWaitingForApproval != pol.getPurchaseOrderHeader().getStatus().getID()) {
			if (qtyAdjustment > 0) {
				putChangedPurchaseOrderQuantityOnReplenishment(pold, qtyAdjustment, null);
			} else {
				reduceChangedPurchaseOrderQuantityOnLinkedWOs(pold, -qtyAdjustment);
			}
		}

		// Only a positive rise in cancellation changes stock reservation; a lower cancelled
		// quantity leaves it as it is.
		if (qtyCancelled>0) {
			boolean isRecordPassiveStock=pdProduct.isRecordPassiveStock(pol.getProduct().getID());
			if (isRecordPassiveStock)
				processStockDefinitionAndReservation(pold, qtyCancelled);

		}
		// Runs for transfer-type orders (type 1) even when qtyCancelled is zero or negative.
		if (AppServer.getInstance().hasModule("TRANSFERSTOCK") && pol.getPurchaseOrderHeader().getPurchaseorderType()==1){
			processStockTransfer(pold, qtyCancelled);
		}

		// Stored last, so every step above still works against the old detail row in storage.
		pdPurchaseOrderLineDetail.store(pold);

	}

	/**
	 * Cancels all details of the given purchase order line.
	 * @param pol
	 * @throws ServerArchipelException
	 */
	public void cancelAllPurchaseOrderLineDetails(PurchaseOrderLine pol) throws ServerArchipelException {
	    SelectionCriteria sc = new SelectionCriteria();
	    // Loads every detail of the line; each is fully cancelled and goes through the normal
	    // update path, so replenishment, reservation and transfer are adjusted one detail at a
	    // time.
	    sc.addCondition("purchaseorderline", 1, pol.getID(), 9);
	    List<PurchaseOrderLineDetail> polDetails = pdPurchaseOrderLineDetail.getCollection(sc);
	    if (!(polDetails==null || polDetails.isEmpty())) {
	    	for (PurchaseOrderLineDetail pold: polDetails) {
	    		// Reattaches the caller's line so updatePurchaseOrderLineDetail reads the header
	    		// and product from it.
	    		pold.setPurchaseOrderLine(pol);
	    		pold.setQuantityCancelled(pold.getQuantityOrdered());
	    		this.updatePurchaseOrderLineDetail(pold);
	    	}
	    }
	}

	/**
	 * Reduce changed purchase order quantity on linked work orders.
	 *
	 * @param pold the pold
	 * @throws ServerArchipelException 
	 */
    private void reduceChangedPurchaseOrderQuantityOnLinkedWOs(final PurchaseOrderLineDetail pold, final int qtyAdjustment) throws ServerArchipelException {

		// Reduction cascades: work order replenishment first, then back order executions, then
		// emblem back orders, each taking only what the previous step left over.
		int remainingQty = Main.getBean(WorkOrderReplenismentProcessing.class).decreaseWorkOrderReplQtyForPOLDetail(pold.getID(), qtyAdjustment);
		if (remainingQty>0) {
			remainingQty=this.decreaseWorkOrderQtyForPO(pold.getID(), remainingQty);

			// merchandise type 4 is an emblem, so drop to emblem back orders
			if (remainingQty>0 && pold.getPurchaseOrderLine().getProduct().getTypeOfMerchandise() == 4)
				decreaseWorkOrderEmblemQtyForPO(pold.getID(), remainingQty);
		}

	}

	/**
	 * Decrease work order qty for po.
	 * <br>Decreases the quantity for work order. Select all back order for work order executions,
	 * and decreases them by the value defined quantity.
	 *
	 * @param purchaseOrderLineDetailID the purchase order line detail id
	 * @param quantity the quantity
	 * @return the int
	 * @throws ServerArchipelException 
	 */
	public int decreaseWorkOrderQtyForPO(final long purchaseOrderLineDetailID, int quantity) throws ServerArchipelException {

		final List<BackOrderExecutionWOL> boeList = pdBackOrderExecutionWOL.getBOExecutionsForPOLD(purchaseOrderLineDetailID);
		if (!(boeList==null || boeList.isEmpty())) {

			// Open quantity across all executions is ordered minus filled; once it reaches zero
			// the loop stops cancelling even if quantity remains.
			int allWOQty = boeList.stream().mapToInt(boe -> boe.getQuantityOrdered()-boe.getQuantityFilled()).sum();
			int remainingQtyToCancel = quantity;
			for (BackOrderExecutionWOL boe: boeList) {
				if (remainingQtyToCancel>0 && allWOQty>0) {
					// Each execution gives up at most its own open quantity; e.g. open 4 with 7
					// still to cancel takes 4 and leaves 3 for the next one.
					final int cancelledBOEQty = Math.min(boe.getQuantityOrdered()-boe.getQuantityFilled(), remainingQtyToCancel);
					decreaseBackOrderExecutionQtyForPO(cancelledBOEQty, boe);
					allWOQty=allWOQty-cancelledBOEQty;
					remainingQtyToCancel=remainingQtyToCancel-cancelledBOEQty;
				}
			}
			// A positive return means the executions could not absorb the whole quantity; the
			// caller uses it to decide whether to go on to the next level.
			return remainingQtyToCancel;
		}
		// With no executions nothing is cancelled, so the full quantity comes back as remaining.
		return quantity;
	}

	/**
	 * Decrease back order execution qty for po.
	 *
	 * @param cancelledBOEQty the cancelled boeqty
	 * @param boe the boe
	 * @throws ServerArchipelException 
	 */
	private void decreaseBackOrderExecutionQtyForPO(final int cancelledBOEQty, final BackOrderExecutionWOL boe)
			throws ServerArchipelException {
		// A partly cancelled execution keeps its remainder through a negative quantity update; a
		// fully cancelled one is removed.
		if (boe.getQuantityOrdered()-boe.getQuantityFilled()>cancelledBOEQty) {
			pdBackOrderExecutionWOL.updateBOEWOLQuantity(boe.getID(), -cancelledBOEQty);
		} else {
			pdBackOrderExecutionWOL.remove(boe);
		}

		// The cancelled part is recreated as a new execution holding only the cancelled quantity;
		// ID -1 makes create() insert a new row, and it gets the next sequence number of the same
		// back order.
		final BackOrderExecutionWOL newBOE = (BackOrderExecutionWOL)boe.makeCopy();
		newBOE.setID(-1L);
		newBOE.setQuantityOrdered(cancelledBOEQty);
		newBOE.setSequenceNumber(pdBackOrderExecutionWOL.getNextBOExecutionSequence((newBOE.getBackOrderWOL().getID())));
		pdBackOrderExecutionWOL.create(newBOE);
	}

	/**
	 * Decrease work order emblem qty for po.
	 *
	 * @param purchaseOrderLineDetailID the purchase order line detail id
	 * @param quantity the quantity
	 * @return the int
	 * @throws ServerArchipelException 
	 */
	public int decreaseWorkOrderEmblemQtyForPO(final long purchaseOrderLineDetailID, int quantity) throws ServerArchipelException {
		final List<BackOrderExecutionWOLE> boeList = pdBackOrderExecutionWOLE.getBOExecutionsForPOLD(purchaseOrderLineDetailID);
		if (!(boeList==null || boeList.isEmpty())) {

			// Same split as decreaseWorkOrderQtyForPO, run on the emblem back order executions.
			int allWOQty = boeList.stream().mapToInt(boe -> boe.getQuantityOrdered()-boe.getQuantityFilled()).sum();

			int remainingQtyToCancel = quantity;
			for (BackOrderExecutionWOLE boe: boeList) {
				if (remainingQtyToCancel>0 && allWOQty>0) {
					final int cancelledBOEQty = Math.min(boe.getQuantityOrdered()-boe.getQuantityFilled(), remainingQtyToCancel);
					decreaseBackOrderExecutionEmblemQtyForPO(cancelledBOEQty, boe);
					allWOQty=allWOQty-cancelledBOEQty;
					remainingQtyToCancel=remainingQtyToCancel-cancelledBOEQty;
				}
			}
			return remainingQtyToCancel;
		}
		return quantity;
	}

	/**
	 * Decrease back order execution emblem qty for po.
	 *
	 * @param cancelledBOEQty the cancelled boeqty
	 * @param boe the boe
	 * @throws ServerArchipelException 
	 */
	private void decreaseBackOrderExecutionEmblemQtyForPO(final int cancelledBOEQty, final BackOrderExecutionWOLE boe)
			throws ServerArchipelException {
		if (boe.getQuantityOrdered()-boe.getQuantityFilled()>cancelledBOEQty) {
			pdBackOrderExecutionWOLE.updateBOEWOLEQuantity(boe.getID(), -cancelledBOEQty);
		} else {
			pdBackOrderExecutionWOLE.remove(boe);
		}

		// Same as the non-emblem variant: the cancelled quantity is split into a new execution
		// with the next sequence of its back order.
		final BackOrderExecutionWOLE newBOE = (BackOrderExecutionWOLE)boe.makeCopy();
		newBOE.setID(-1L);
		newBOE.setQuantityOrdered(cancelledBOEQty);
		newBOE.setSequenceNumber(pdBackOrderExecutionWOLE.getNextBOExecutionSequence((newBOE.getBackOrderWOLE().getID())));
		pdBackOrderExecutionWOLE.create(newBOE);
	}

	/**
	 * Puts the changed purchase order quantity on replenishment.
	 *
	 * @param pold the pold
	 * @param qtyAdjustment the qty adjustment
	 * @param backOrderProcessing the back order processing
	 * @throws ServerArchipelException 
	 */
	public void putChangedPurchaseOrderQuantityOnReplenishment(final PurchaseOrderLineDetail pold, final int qtyAdjustment, BackOrderProcessing backOrderProcessing) throws ServerArchipelException {

		final PurchaseOrderLine pol = pold.getPurchaseOrderLine();
		final PurchaseOrderHeader poh = pol.getPurchaseOrderHeader();
		final StockRoom purchaseOrderStockroom;

		// Depends on the Ship To Stockroom field of the PO
		if (poh.getShipTo() == 1 &&
			poh.getShipToStockroom() != null) {

			purchaseOrderStockroom = poh.getShipToStockroom();

		} else {

			purchaseOrderStockroom = poh.getStockRoom();

		}

		// Callers already inside back order processing pass their instance in; otherwise a new
		// bean is fetched.
		if (backOrderProcessing == null)
		    backOrderProcessing = Main.getBean(BackOrderProcessing.class);

		// Order matters: the work order line from replenishment feeds the back order step, whose
		// execution ID is then linked to this detail.
		final WorkOrderLine wol = Main.getBean(WorkOrderReplenismentProcessing.class).increaseWorkOrderReplQtyForPO(purchaseOrderStockroom.getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(), qtyAdjustment);
		final long boeID = backOrderProcessing.increaseBackOrderWOLForPOAndReplenishment(wol, qtyAdjustment, poh.getSupplier().getID(), poh.getPurchaseorderType(), purchaseOrderStockroom.getID());
		this.createBackOrderPurchaseOrderForLinkToWOL(pold.getID(), boeID);

	}

	/**
	 * Creates the back order purchase order for work order line.
	 *
	 * @param poldID the pold id
	 * @param boeID the boe id
	 * @throws ServerArchipelException 
	 */
	private void createBackOrderPurchaseOrderForLinkToWOL(final long poldID, final long boeID) throws ServerArchipelException {
		final BackOrderPurchaseOrderWOL borWol = new BackOrderPurchaseOrderWOL();
		borWol.setPurchaseOrderLineDetail(new PurchaseOrderLineDetail(poldID));
		borWol.setBackOrderExecutionWOL(new BackOrderExecutionWOL(boeID));
		pdBackOrderPurchaseOrderWOL.create(borWol);
	}

	/**
	 * Process stock definition and reservation.
	 *
	 * @param pold the pold
	 * @param qtyCancelled the qty cancelled
	 * @throws ServerArchipelException 
	 */
    private void processStockDefinitionAndReservation(final PurchaseOrderLineDetail pold, int qtyCancelled) throws ServerArchipelException {
		StockDefinitionPerItem sdi;
		StockReservationPerGrade srg;

		final PurchaseOrderLine pol = pold.getPurchaseOrderLine();
		// A customer link of -1 stands for no customer in the stock definition lookup.
		sdi = (StockDefinitionPerItem) pdStockDefinitionPerItem.getStockDefinitionPerItem(pol.getPurchaseOrderHeader().getStockRoom().getID(), pol.getProduct().getID(), pol.getSizeDefinition().getID(), pold.isCustomerOwned(), (pold.getCustomerLink()!=null?pold.getCustomerLink().getID():-1L));
		if (sdi == null) {
		    sdi = new StockDefinitionPerItem();
		    sdi.setStockRoom(pol.getPurchaseOrderHeader().getStockRoom());
		    sdi.setProduct(pol.getProduct());
		    sdi.setSizeDefinition(pol.getSizeDefinition());
		    if (pold.getCustomerLink() != null)
		    	sdi.setCustomer(new Customer(pold.getCustomerLink().getID()));
		    else
		    	sdi.setCustomer(null);
		    sdi.setCustomerOwned(pold.isCustomerOwned());
		    // A newly created definition gets min 0 and max 99999 for both new and used stock.
		    sdi.setMinQtyNew(0L);
		    sdi.setMaxQtyNew(99999L);
		    sdi.setMinQtyUsed(0L);
		    sdi.setMaxQtyUsed(99999L);
		    sdi.setID(pdStockDefinitionPerItem.create(sdi));
		}

		srg = (StockReservationPerGrade) pdStockReservationPerGrade.getStockReservationPerGrade(sdi.getID(), pol.getQualityGrade().getID());
		if (srg == null) {
		    srg = new StockReservationPerGrade();
		    srg.setStockDefinitionPerItem(sdi);
		    srg.setQualityGrade(pol.getQualityGrade());
		    srg.setQtyUniqueReserved(0L);
		    srg.setQtyNonUniqueReserved(0L);
		    srg.setQtyUniqueWithModifReserved(0L);
		    srg.setQtyNonUnique(0L);
		    srg.setQtyUniqueOrderedDirectIssue(0L);
		    srg.setQtyNonUniqueOrderedDirectIssue(0L);

		    // For a new reservation the ordered quantity is the detail's open quantity, floored at
		    // 0; qtyCancelled is not used here.
		    if (pol.isUniqueitem()) {
			srg.setQtyUniqueOrdered(((pold.getQuantityOrdered() - pold.getQuantityCancelled()) > 0 ? (pold.getQuantityOrdered() - pold.getQuantityCancelled()) : 0L));
		    } else {
			srg.setQtyNonUniqueOrdered(((pold.getQuantityOrdered() - pold.getQuantityCancelled()) > 0 ? (pold.getQuantityOrdered() - pold.getQuantityCancelled()) : 0L));
		    }
		    srg.setID(pdStockReservationPerGrade.create(srg));
		} else {
		    if (pol.isUniqueitem()) {

				// An existing reservation is lowered by the cancelled quantity and never goes
				// below 0; e.g. 3 ordered minus 5 cancelled stores 0.
				srg.setQtyUniqueOrdered(((srg.getQtyUniqueOrdered()-qtyCancelled) > 0L ? (srg.getQtyUniqueOrdered()-qtyCancelled) : 0L));

		    } else {

				srg.setQtyNonUniqueOrdered(((srg.getQtyNonUniqueOrdered()-qtyCancelled) > 0L ? (srg.getQtyNonUniqueOrdered()-qtyCancelled) : 0L));

		    }

		    pdStockReservationPerGrade.store(srg);
		}
	}

	/**
	 * Process stock transfer.
	 *
	 * @param pold the pold
	 * @param qtyCancelled the qty cancelled
	 * @throws ServerArchipelException 
	 */
    private void processStockTransfer(final PurchaseOrderLineDetail pold, int qtyCancelled) throws ServerArchipelException {
		final PurchaseOrderLine pol = pold.getPurchaseOrderLine();
		final StockTransferHeader sth = new StockTransferHeader(pdStockTransferHeader.getStockTransferHeaderID(pol.getPurchaseOrderHeader().getID()));
		final SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("STOCKTRANSFERHEADER_ID", 1, String.valueOf(sth.getID()), 9);
		sc.addCondition("PRODUCT_LINK_ID", 1, String.valueOf(pol.getProduct().getID()), 9);
		sc.addCondition("SIZEDEFINITION_LINK_ID", 1, String.valueOf(pol.getSizeDefinition().getID()), 9);
		sc.addCondition("QUALITYGRADE_ID", 1, String.valueOf(pol.getQualityGrade().getID()), 9);
		sc.addCondition("CUSTOMER_LINK_ID", 1, String.valueOf((pold.getCustomerLink()!=null?pold.getCustomerLink().getID():-1L)), 9);
		sc.addCondition("CUSTOMEROWNED", 1, String.valueOf((pold.isCustomerOwned()?"Y":"N")), 9);
		ArrayList<StockTransferLine> stlList = pdStockTransferLine.getCollection(sc);
		if (!(stlList==null || stlList.isEmpty())) {
		    for (StockTransferLine stl : stlList) {
		    	// Cancelling below what was already shipped on the transfer is refused; the line's
		    	// totals are checked, not the detail's.
		    	if (pol.getQuantityOrdered()-pol.getQuantityCancelled() < stl.getQtyShipped()){
		    		final String error = res.getString("msgErrorQtyCancelled")+" "+String.valueOf((pol.getQuantityOrdered()-qtyCancelled))+" "+
		    						res.getString("msgReasonCancelled")+" "+ stl.getQtyShipped() +res.getString("msgItemsShipped");
		    		throw new ServerArchipelException(error);
		    	}

		    	// Rejected quantity is added only when the order has status "25" or "30".
		    	if ((pol.getPurchaseOrderHeader().getStatus().getID() == AppServer.getInstance().getStatusID("PO", "25", session.getLocale()))
		    			|| (pol.getPurchaseOrderHeader().getStatus().getID() == AppServer.getInstance().getStatusID("PO", "30", session.getLocale()))){
		    		stl.setQtyRejected(stl.getQtyRejected()+qtyCancelled);
		    		pdStockTransferLine.store(stl);
		    	}
		    }
		} else {
		    //We get the different possible quality grades for Create a Stock Transfer Line
			if ((pol.getPurchaseOrderHeader().getStatus().getID() == AppServer.getInstance().getStatusID("PO", "25", session.getLocale()))
	    			|| (pol.getPurchaseOrderHeader().getStatus().getID() == AppServer.getInstance().getStatusID("PO", "30", session.getLocale()))){
				final ArrayList<QualityGrade> higherQualityGrades = pdQualityGrade.getQualityGradesWithHigherPriority(pol.getQualityGrade().getPriority());
			    if (!(higherQualityGrades==null || higherQualityGrades.isEmpty())) {

					//we obtain the different quality grades on the transference
					SelectionCriteria.ConditionObject co = sc.getConditionForField("QUALITYGRADE_ID");
					// The exact-grade condition is swapped for one condition per higher grade; the
					// other filters stay.
					sc.removeCondition(co);
					for (QualityGrade qualityGrade : higherQualityGrades) {
						sc.addCondition("QUALITYGRADE_ID", 1, String.valueOf(qualityGrade.getID()), 10);
					}
					stlList = pdStockTransferLine.getCollection(sc);
					if (!(stlList==null || stlList.isEmpty())) {
					    for (StockTransferLine stl : stlList) {
					    	stl.setQtyRejected(stl.getQtyRejected()+qtyCancelled);
					    	pdStockTransferLine.store(stl);
					    }
					}
				}
			}
		}
    }

    /**
     * Puts on replenishment, for each line detail of the purchase order, the ordered quantity that is not cancelled
     * and not yet on back order executions.
     * @param purchaseOrderHeaderID the purchase order header id
     * @throws ServerArchipelException 
     */
    public void putGeneratedDiffPurchaseOrderQuantityOnReplenishment(final long purchaseOrderHeaderID) throws ServerArchipelException {

    	final PurchaseOrderHeader poh = new PurchaseOrderHeader(purchaseOrderHeaderID);
    	pdPurchaseOrderHeader.loadInfo(poh);

    	final ArrayList<PurchaseOrderLine> polList = pdPurchaseOrderLine.getPurchaseOrderLineForPOH(purchaseOrderHeaderID);
    	if (!(polList==null || polList.isEmpty())) {
    		for (PurchaseOrderLine pol : polList) {
    			// The loaded header is put on every line so the replenishment step reads its
    			// stockroom, supplier and type.
    			pol.setPurchaseOrderHeader(poh);
    			final List<PurchaseOrderLineDetail> polDetailList = pdPurchaseOrderLineDetail.getPolDetailForAdjustingOnWORepl(pol.getID());
    			if (polDetailList != null) {
	    			for (PurchaseOrderLineDetail pold: polDetailList) {
	    				// The part still to place is ordered minus cancelled minus what is already
	    				// on work order and emblem back order executions; e.g. 10 - 1 - 6 - 0 = 3
	    				// goes to replenishment.
	    				int qtyDiff = (pold.getQuantityOrdered()-pold.getQuantityCancelled()-pold.getQuantityOnBackOrderExecutionWOL()-pold.getQuantityOnBackOrderExecutionWOLE());
	    				if (qtyDiff > 0) {
	    					pold.setPurchaseOrderLine(pol);
	    					this.putChangedPurchaseOrderQuantityOnReplenishment(pold, qtyDiff, null);
	    				}
	    			}
    			}
    		}
    	}
    }

    /**
     * Puts the order back to status "20", resets the confirm date to the max date with user -999,
     * deletes the header confirmation row and does the same for every line.
     */
    public void unconfirmPurchaseOrder(final PurchaseOrderHeader po) throws ServerArchipelException {
		final long statusID = AppServer.getInstance().getStatusID("PO", "20", session.getLocale());
		po.setStatus(new Status(statusID));

		po.setConfirmDate(ABSUtil.getABSMaxDate());
		po.setConfirmedUser_id(-999L);

		// delete confirmation rows
		final POHeaderConfirmation pohc = pdPOHeaderConfirmation.getConfirmationForPOH(po.getID());
		if (pohc!=null) {
			pdPOHeaderConfirmation.remove(pohc.getID());
		}

		// The header is stored before the lines; each line is stored on its own.
		pdPurchaseOrderHeader.storeInfo(po);

		final ArrayList lines = po.getAllPurchaseOrderLines();
		if (!(lines==null || lines.isEmpty())) {

			for (Iterator it = lines.iterator(); it.hasNext();) {
				PurchaseOrderLine pol = (PurchaseOrderLine)it.next();
				pol.setConfirmedDate(ABSUtil.getABSMaxDate());
				pol.setConfirmationUser_id(-999L);
				pdPurchaseOrderLine.store(pol);
			}

		}

    }

	public AggSupplierPriceTerms getAggSupplierPriceTerm(PurchaseOrderLine pol) throws ServerArchipelException {
		// Price terms are chosen for the line's open quantity and its ordering terms' delivery
		// days.
		return getAggSupplierPriceTerm(pol.getSupplierOrderingTerms().getDeliveryDay().getDays(), pol.getQuantityOrdered()-pol.getQuantityCancelled(),
				pol.getPrewashBySupplier(), pol.isUniqueitem(), pol.getAggSupplierProductSize());

	}

	public AggSupplierPriceTerms getAggSupplierPriceTerm(int deliveryDays, int quantity, int prewashBySupplier, boolean uniquelyCoded,
			AggSupplierProductSize supplierProductSize) throws ServerArchipelException {

		AggSupplierPriceTerms spt = null;
    	SelectionCriteria sc = getSelectionCriteriaForPriceTerms(deliveryDays, quantity, prewashBySupplier, uniquelyCoded, supplierProductSize);

        final List<AggSupplierPriceTerms> priceTerms = pdAggSupplierPriceTerms.getCollection(sc);
        if(priceTerms != null && !priceTerms.isEmpty()) {
        	// When several terms match, the first returned is used; null means none was found.
        	spt = priceTerms.get(0);
        }

        return spt;
	}

	public SelectionCriteria getSelectionCriteriaForPriceTerms(int deliveryDays, int quantity, int prewashBySupplier, boolean uniquelyCoded,
			AggSupplierProductSize supplierProductSize) {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("ORDERQUANTITYFORPURCHASING", 1, true, 9);
		sc.addCondition("onlyActive", 1, true, 9);
    	sc.addCondition("DELIVERYDAYS", 1, deliveryDays, 9);
    	sc.addCondition("ORDERQUANTITY", 1, quantity, 9);
    	sc.addCondition("PREWASH", 1, prewashBySupplier, 9);
    	sc.addCondition("CODEUNIQUELY", 1, (uniquelyCoded?1:0), 9);

    	// The price terms level picks the key: 3 by product size, 2 by product or model, 1 by
    	// model.
    	if(supplierProductSize.getPriceTermsLevel() == 3){
    		sc = getSelectionCriteriaForTermsSizeLevel(sc, supplierProductSize);
    	}
    	if(supplierProductSize.getPriceTermsLevel() == 2){
    		sc = getSelectionCriteriaForTermsProductLevel(sc, supplierProductSize);
    	}
    	if(supplierProductSize.getPriceTermsLevel() == 1){
    		sc = getSelectionCriteriaForTermsModelLevel(sc, supplierProductSize);
    	}
		return sc;
	}

	public AggSupplierOrderingTerms getAggSupplierOrderingTerm(AggSupplierProductSize supplierProductSize) throws ServerArchipelException {
		AggSupplierOrderingTerms sot = null;
    	// Criteria come from a new prototype bean, not from this instance.
    	PurchaseOrderProcessing pop = (PurchaseOrderProcessing) Main.getBean(PurchaseOrderProcessing.class);
    	SelectionCriteria sc = pop.getSelectionCriteriaForOrderingTerms(supplierProductSize);

        final List<AggSupplierOrderingTerms> orderingTerms = pdAggSupplierOrderingTerms.getCollection(sc);
        if(orderingTerms != null && !orderingTerms.isEmpty()) {
        	sot = orderingTerms.get(0);
        }

        return sot;
	}

	private SelectionCriteria getSelectionCriteriaForOrderingTerms(AggSupplierProductSize supplierProductSize) {
    	// A null size gives null criteria, which are then passed to getCollection.
    	if(supplierProductSize == null)
    		return null;
    	SelectionCriteria sc = new SelectionCriteria();
    	sc.addCondition("onlyActive", 1, true, 9);
    	if(supplierProductSize.getOrderTermsLevel() == 3){
    		sc = getSelectionCriteriaForTermsSizeLevel(sc, supplierProductSize);
    	}
    	if(supplierProductSize.getOrderTermsLevel() == 2){
    		sc = getSelectionCriteriaForTermsProductLevel(sc, supplierProductSize);
    	}
    	if(supplierProductSize.getOrderTermsLevel() == 1){
    		sc = getSelectionCriteriaForTermsModelLevel(sc, supplierProductSize);
    	}
		return sc;
	}

	private SelectionCriteria getSelectionCriteriaForTermsSizeLevel(SelectionCriteria sc,
			AggSupplierProductSize supplierProductSize) {
    	sc.addCondition("AGGSUPPLIERPRODUCTSIZE", 1, (supplierProductSize != null?supplierProductSize.getID():-1L), 9);
		return sc;
	}

	private SelectionCriteria getSelectionCriteriaForTermsProductLevel(SelectionCriteria sc,
			AggSupplierProductSize supplierProductSize) {
    	// At level 2 the product's own order terms level decides: 1 keys on the model, 2 on the
    	// product; other values add no key.
    	if(supplierProductSize.getAggSupplierProduct().getOrderTermsLevel() == 1){
    		SupplierModel supplierModel = getSupplierModel(supplierProductSize);

    		// A missing model or product searches with ID -1.
    		sc.addCondition("SUPPLIERMODEL", 1, (supplierModel!=null?supplierModel.getID():-1L), 9);
    	} else
    	if(supplierProductSize.getAggSupplierProduct().getOrderTermsLevel() == 2){
    		AggSupplierProduct supplierProduct = getAggSupplierProduct(supplierProductSize);

    		sc.addCondition("AGGSUPPLIERPRODUCT", 1, (supplierProduct!=null?supplierProduct.getID():-1L), 9);
    	}
		return sc;
	}

	private SelectionCriteria getSelectionCriteriaForTermsModelLevel(SelectionCriteria sc,
			AggSupplierProductSize supplierProductSize) {
		SupplierModel supplierModel = getSupplierModel(supplierProductSize);

    	sc.addCondition("SUPPLIERMODEL", 1, (supplierModel!=null?supplierModel.getID():-1L), 9);
		return sc;
	}

	private AggSupplierProduct getAggSupplierProduct(AggSupplierProductSize supplierProductSize) {
		AggSupplierProduct supplierProduct = null;

		if(supplierProductSize != null)
			supplierProduct = supplierProductSize.getAggSupplierProduct();
		return supplierProduct;
	}

	private SupplierModel getSupplierModel(AggSupplierProductSize supplierProductSize) {
		SupplierModel supplierModel = null;

		// Null-safe through both links, so a size with no product yields null.
		if(supplierProductSize != null && supplierProductSize.getAggSupplierProduct() != null)
			supplierModel = supplierProductSize.getAggSupplierProduct().getSupplierModel();
		return supplierModel;
	}


}
