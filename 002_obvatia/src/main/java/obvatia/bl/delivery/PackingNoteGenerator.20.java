package obvatia.bl.delivery;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryAmntDetails;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.delivery.IPDBagTag;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.product.IPDPackContents;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each use a fresh instance, because the fields hold per-run settings and
 * DAOs.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator implements MethodObject {
	ABSResourceBundle res; // The resources for notification messages.

	private IPDDeliveryVariations pdDeliveryVariations;
	private IPDPackingNote pdPackingNote;
	private IPDPackingNoteLine pdPackingNoteLine;
	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	private IPDReasonCode pdReasonCode;
	private IPDPackContents pdPackContent;
	private IPDBagTag pdBagTag;

	private IPDStay pdStay;

	private boolean allowDuplicteCPL;
	private boolean isAllowDelvarWithoutRQA;
	private boolean isAllowDNLinesWithoutRQA;
	private boolean hasRelatedLoanBilling;
	private int shortageOverdelivery;

	/*
	 * Get pack contents and add them to the generated packing note line
	 */
	private void createPackingNoteLinePackContents(PackingNote pn,
			DeliveryVariations delVars, PackingNoteLine pnl)
					throws ServerArchipelException {
		// When no contents are found, the product is not marked as a pack.
		ArrayList contents = pdPackContent
				.getAggregateContent(pnl.getProduct().getID(), pn.getDeliveryDate());
		if (contents != null) {
			pnl.getProduct().setAllPackContents(contents);
			pnl.getProduct().setPack(true);
			Iterator it = contents.iterator();
			while (it.hasNext()) {
				PackContents packContent = (PackContents) it.next();
				// Contents that already exist for the line are skipped, so a repeated call does
				// not duplicate them.
				if (!pdPackingNoteLine.existsPackingNoteLineContentForPNL(
						pnl.getID(),
						packContent.getProduct().getID(),
						packContent.getSizeDefinition().getID(),
						packContent.getFinishingMethod().getID())) {
					// The variation amount is added to each content amount.
					pdPackingNoteLine.createPackingNoteLineContents(
							pnl,
							packContent.getProduct().getID(),
							packContent.getSizeDefinition().getID(),
							packContent.getFinishingMethod().getID(),
							packContent.getAmount() + delVars.getAmount());
				}
			}
		}
	}

	/**
	 * Create packing note line details from standard delivery details
	 *
	 */
	private void createPackingNoteLineDetails(PackingNoteLine packNoteLine, StandardDeliveryLine sdl, int dayNR) {
		//get the sdl details for the proper scheme/day
		ArrayList<StandardDeliveryAmntDetails> standardDeliveryAmtDetailsList = sdl.getAllAmountsDetails(dayNR);

		// A null or empty detail list leaves the line's details unchanged.
		if (standardDeliveryAmtDetailsList != null && standardDeliveryAmtDetailsList.size() > 0) {
			ArrayList<PackingNoteLineDetails> pnldls = new ArrayList<PackingNoteLineDetails>();
			int itemNRIndex = 0;
			//create the packing note line details for the existed sdl details
			for (StandardDeliveryAmntDetails stdAmtDet : standardDeliveryAmtDetailsList) {
				PackingNoteLineDetails pnld = new PackingNoteLineDetails();
				// The offset is looked up only while it is still 0, so once a duplicate is found
				// every later detail of this call shifts by the same amount. For example, existing
				// items 1, 2, 3 and a new item 2 give an offset of 3, so the new item becomes 5.
				if (allowDuplicteCPL && itemNRIndex == 0 && packNoteLine.getPackingNoteLineDetails() != null) {
					itemNRIndex = isItemDuplicated(packNoteLine.getPackingNoteLineDetails(), stdAmtDet.getItemNumber());
				}
				//set the details
				pnld.setItemNumber(stdAmtDet.getItemNumber() + itemNRIndex);
				pnld.setQuantity(stdAmtDet.getQuantity());
				pnld.setInstructions(stdAmtDet.getInstructions());
				//add the details to the collection
				pnldls.add(pnld);
			}
			//add the new collection objects to the existed ones
			if (packNoteLine.getPackingNoteLineDetails() != null) {
				// New details are appended after the existing ones, which the duplicate offset
				// relies on.
				packNoteLine.getPackingNoteLineDetails().addAll(pnldls);
			} else {
				//set new collection to packing note line
				packNoteLine.setPackingNoteLineDetails(pnldls);
			}
		}
	}

	/*
	 * Returns the item number of the last detail when the item number is already used, otherwise 0
	 */
	private int isItemDuplicated(ArrayList<PackingNoteLineDetails> details, int itemNR) {
		for (PackingNoteLineDetails pnlAmtDet : details) {
			if (pnlAmtDet.getItemNumber() == itemNR) {
				// This returns the item number of the last detail in the list, not the highest
				// one, so the offset depends on the order of the details.
				return details.get(details.size() - 1).getItemNumber();
			}
		}
		return 0;
	}

	/*
	 * Exception carrying an information message
	 */
	public static class MaxCartException extends RuntimeException {
		/**
		 * @param message
		 *          the message to display.
		 */
		public MaxCartException(String message) {
			super(message);
		}
	}

	/*
	 * Performs sorting required for optimal load planning:
	 *   1. packing group (may also be 0)
	 *   2. packing product type
	 *   3. packing sequence
	 *   4. max cart quantity, highest first
	 *   5. product code
	 */
	private static class MyLoadOptimizerComparator
	implements Comparator<PackingNoteLine>, Serializable {
		@Override
		public int compare(PackingNoteLine o1, PackingNoteLine o2) {
			int val;
			Product prod1 = o1.getProduct();
			Product prod2 = o2.getProduct();

			val = compareNumbers(prod1.getPackingGroup(), prod2.getPackingGroup());

			if (val != 0)
				return val;

			val = compareNumbers(prod1.getPackingProductType(), prod2.getPackingProductType());

			if (val != 0)
				return val;

			val = compareNumbers(prod1.getPackingSequence(), prod2.getPackingSequence());

			if (val != 0)
				return val;

			// The result is negated on return so that the higher max cart quantity comes first.
			val = compareNumbers(prod1.getMaxCartQty(), prod2.getMaxCartQty());

			if (val != 0)
				return -val;

			return prod1.getCode().compareTo(prod2.getCode());
		}

	}

	/**
	 * Moves the lines that are not loaded on carts (no max cart quantity, no packing group
	 * or nothing to be delivered) from the given packing note into a copy of it.
	 *
	 * @param packNote
	 * @return the copy holding these lines, or null when there are none
	 * @throws ServerArchipelException
	 */
	private PackingNote makePackingNoteNotonCart(PackingNote packNote) throws ServerArchipelException {
		PackingNote pn = (PackingNote) packNote.makeCopy(); // new instance for the lines not on cart

		pn.setAllPackingNoteLines(new ArrayList<PackingNoteLine>());
		// The copy shares the container list of the original note.
		pn.setAllPNContainers(packNote.getAllPNContainers());

		for (Iterator it = packNote.getAllPackingNoteLines().iterator(); it.hasNext();) {
			PackingNoteLine pnl = (PackingNoteLine) it.next();

			// A line leaves the cart plan when it has no max cart quantity, no packing group, or a
			// to-be-delivered amount of zero or less.
			if (pnl.getProduct().getMaxCartQty() == 0 || 
					pnl.getProduct().getPackingGroup() == 0 ||
					pnl.getToBeDeliveredAmount() <= 0) {
				pn.getAllPackingNoteLines().add(pnl);
				// Removing through the iterator keeps the loop valid while the original note loses
				// the line.
				it.remove();
			}
		}
		if (pn.getAllPackingNoteLines().isEmpty()) {
			return null;
		}
		return pn;
	}

	/**
	 *
	 * @param pl
	 * @param packNote
	 * @param packNoteLine
	 * @param amount
	 * @param plpd
	 * @param delVarID
	 * @throws ServerArchipelException
	 */
	private boolean processRQAFixedDelivery(ProxyCallbackProgressListener pl, PackingNote packNote,
			PackingNoteLine packNoteLine, int amount, ProductListPerDistributionPoint plpd, long delVarID) throws ServerArchipelException {

		boolean rqaCreated = true;

		// The adjustment is the standard amount minus the given amount. For example, 10 minus 7
		// gives an RQA of 3. When the difference is 0, no RQA is created.
		if (packNoteLine.getStandardAmount() - amount != 0 ){
			ReasonCode rc = pdReasonCode.getFixedDeliveryAdjustCircRC();
			if (rc == null){
				rqaCreated = false;
				pl.setWarningMessage("\t" + res.getString("No_RQA_Created"));
			} else{
				RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
				rentalQtyAdjustment.setProductListPerDistributionPoint(plpd);
				rentalQtyAdjustment.setAdjustmentDate(packNote.getDeliveryDate());
				rentalQtyAdjustment.setQuantity(packNoteLine.getStandardAmount() - amount);
				rentalQtyAdjustment.setRemark("0");
				rentalQtyAdjustment.setOrigin(0);
				rentalQtyAdjustment.setSampleItem(true);
				rentalQtyAdjustment.setReasonCode(rc);
				rentalQtyAdjustment.setDeliveryVariation(new DeliveryVariations(delVarID));

				try {
					// When a matching RQA already exists, its quantity is increased instead of
					// creating a second record.
					long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
					if (rqaID > 0){
						updateRQAForPNL(rentalQtyAdjustment,rqaID);
					} else{
						rqaID = this.createRQAForPnl(rentalQtyAdjustment);
					}
					// This replaces any earlier RQA ids on the line with this single id.
					packNoteLine.setRqaIDS(new ArrayList<Long>(Arrays.asList(rqaID)));
					rqaCreated = true;

				} catch (Exception e) {
					// A failure is only logged, and the method still returns true for it.
					ExceptionHandlerServer.handleWithLogOnly(e, e.getMessage());
				}
			}
		}

		// With related loan billing, the manual amount is added on top. For example, standard 10,
		// manual 2 and shortage 1 give 13.
		if (hasRelatedLoanBilling && packNoteLine.getManualAmount() > 0) {
			packNoteLine.setToBeDeliveredAmount(packNoteLine.getStandardAmount()
					+ packNoteLine.getManualAmount() + shortageOverdelivery);
			packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount()
					+ packNoteLine.getManualAmount() + shortageOverdelivery);
		} else {
			packNoteLine.setToBeDeliveredAmount(packNoteLine.getStandardAmount() + shortageOverdelivery);
			packNoteLine.setDeliveredAmount(packNoteLine.getStandardAmount() + shortageOverdelivery);
		}
		if (packNoteLine.getStandardAmount() == 0 && packNoteLine.getToBeDeliveredAmount() == 0){
			packNoteLine.setVariationAmount(0);
		}

		return rqaCreated;
	}

	/**
	 * Adds the quantity to the existing RQA with the given id and stores it.
	 *
	 * @param rentalQtyAdjustment
	 * @param rqaID
	 * @throws ServerArchipelException
	 */
	private void updateRQAForPNL(RentalQuantityAdjustment rentalQtyAdjustment, long rqaID) throws ServerArchipelException {
		// The new quantity is saved before loadInfo overwrites it with the stored value. For
		// example, a new 3 and a stored 5 are stored as 8.
		int quantity = rentalQtyAdjustment.getQuantity();
		rentalQtyAdjustment.setID(rqaID);
		pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);
		rentalQtyAdjustment.setQuantity(quantity + rentalQtyAdjustment.getQuantity());
		pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
	}

	/**
	 * Create RQA for the pnl
	 *
	 * @param rentalQtyAdjustment
	 * @throws ServerArchipelException
	 */
	private long createRQAForPnl(RentalQuantityAdjustment rentalQtyAdjustment) throws ServerArchipelException {
		//a delivery variation without a valid id is not linked to the RQA
		DeliveryVariations deliveryVariations = rentalQtyAdjustment.getDeliveryVariation();
		// Only a negative id unlinks the variation. An id of 0 or more stays linked.
		if (deliveryVariations != null && deliveryVariations.getID() < 0) {
			rentalQtyAdjustment.setDeliveryVariation(null);
		}

		long rqaID = pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
		return rqaID;
	}

	/**
	 * Creates the extra bag tags for the packing notes of a customer, all linked to the
	 * packing note with the highest id.
	 *
	 * @param packingNotePerCust
	 * @param processBUId
	 * @return the created bag tags, or null when there are no packing notes
	 * @throws ServerArchipelException
	 */
	private ArrayList createExtraBagsBT(ArrayList<PackingNote> packingNotePerCust, long processBUId) throws ServerArchipelException {
		ArrayList<BagTag> extraBagTags = new ArrayList<BagTag>();
		int noRegularBags = 0;
		PackingNote lastGeneratedPN = new PackingNote();
		long lastPNId = 0;
		long noExtraBags = 0;
		if (packingNotePerCust == null || packingNotePerCust.isEmpty()) {
			return null;
		}
		for (PackingNote pn : packingNotePerCust){
			noRegularBags ++;
			// Only notes with a positive id can be chosen. If none has one, the bags point to the
			// empty new PackingNote.
			if (lastPNId < pn.getID()) {
				lastPNId = pn.getID();
				lastGeneratedPN = pn;//Packing note with highest id from all packing notes generated for this customer
			}
			noExtraBags += pdPackingNoteLine.getExtraBagsQty(pn.getID());
		}

		try {
			// The total is the per-note extra bags plus a count based on the business unit and the
			// number of regular bags, which is one per packing note.
			noExtraBags += pdPackingNote.getNumberOfExtraBags(processBUId, noRegularBags);

			long stayID = pdStay.getStayID(6, 10);

			for (int i = 1; i <= noExtraBags; i++) {//assign same packing note for all extra bags
				BagTag bagTag = new BagTag();
				// Every extra bag gets the note number followed by "%" as its primary id.
				bagTag.setPrimaryID(lastGeneratedPN.getNoteNumber() + "%");
				bagTag.setDistributionPoint(lastGeneratedPN.getDistributionPoint());
				bagTag.setPackingNote(lastGeneratedPN);
				bagTag.setStay(new Stay(stayID));
				bagTag.setStatus(0);
				bagTag.setUnexpected(false);
				bagTag.setExtraBag(true);
				bagTag.setPriority(0);
				bagTag.setDeliveryDate(lastGeneratedPN.getDeliveryDate());
				bagTag.setID(pdBagTag.create(bagTag));
				extraBagTags.add(bagTag);
			}
		} catch (Exception e) {
			// Bags created before a failure stay stored and are still returned.
			ExceptionHandlerServer.handle(e);
		}

		return extraBagTags;
	}

	/**
	 * Marks the given delivery variations as processed but not on a packing note and commits.
	 *
	 * @param idArray
	 * @throws ServerArchipelException
	 */
	private void updateProcessedDVNotOnPN(ArrayList idArray) throws ServerArchipelException {
		if (idArray == null || idArray.isEmpty()) {
			return;
		}

		try {
			pdDeliveryVariations.updateProcessedDVNotOnPN(idArray);
			// This commits the whole current transaction, not only this update.
			Transaction.commit();
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}

	}
	private int calculateHeavyAndCleanAmount(ArrayList<DeliveryVariations> processedDelVars) {
		if (processedDelVars == null || processedDelVars.isEmpty()) {
			return 0;
		}
		// This sums the amounts of origin 1 variations whose soil count subtype is 4 or 5. An
		// empty or null list gives 0.
		return processedDelVars.stream()
				.filter(delVar -> isSoilCountHeavyOrCleanReturn(delVar))
				.mapToInt(DeliveryVariations::getAmount)
				.sum();
	}

	private boolean isSoilCountHeavyOrCleanReturn(DeliveryVariations delVar) {
		return delVar.getOrigin() == 1 &&
				(delVar.getSoilCountSubType() == 4 ||
				delVar.getSoilCountSubType() == 5);
	}

	/**
	 * Orders delivery variations for processing. The loan billing flag changes the second key.
	 */
	public static class MyProcessDeliveryVariationsComparator
	implements Comparator<DeliveryVariations>, Serializable {
		private boolean hasRelatedLoanBilling;

		public MyProcessDeliveryVariationsComparator(boolean hasRelatedLoanBilling) {
			this.hasRelatedLoanBilling = hasRelatedLoanBilling;
		}

		/*
		 * Negative amount before positive amount
		 * Then, with related loan billing, origin 3 variations that are not
		 *  inventory trigger 11 (or have no reason code) first
		 * Then those updating the rent quantity
		 * Then endDate - those without end date at the bottom
		 * Then deliveryDate
		 * then adjustment reason
		 */
		@Override
		public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {

			// A negative product means the two amounts have opposite signs, and the negative one
			// sorts first. Zero amounts skip this step and fall through to the later keys.
			if (dv1.getAmount() * dv2.getAmount() < 0){
				return dv1.getAmount() < 0 && dv2.getAmount() > 0 ? -1 : 1;
			}

			// && binds tighter than ||. The rule applies only when the origins differ and at least
			// one side is origin 3 with no reason code or an inventory trigger other than 11.
			if (hasRelatedLoanBilling && dv1.getOrigin() != dv2.getOrigin() &&
					(dv1.getOrigin() == 3 && (dv1.getReasonCode() != null &&
					dv1.getReasonCode().getInventoryTrigger() != 11 || dv1.getReasonCode() == null ) ||
					dv2.getOrigin() == 3 && (dv2.getReasonCode() != null &&
					dv2.getReasonCode().getInventoryTrigger() != 11 || dv2.getReasonCode() == null) )){
				// That qualifying origin 3 variation is placed first.
				return dv1.getOrigin() == 3 &&
						(dv1.getReasonCode() != null && dv1.getReasonCode().getInventoryTrigger() != 11 || dv1.getReasonCode() == null) ? -1 : 1;
			}

			if (dv1.isUpdateRentQty() != dv2.isUpdateRentQty()){
				return dv1.isUpdateRentQty() ? -1 : 1;
			}

			// Variations without an end date sort last.
			if (dv1.getEndDate() == null && dv2.getEndDate() != null){
				return 1;
			}

			if (dv1.getEndDate() != null && dv2.getEndDate() == null){
				return -1;
			}

			if (!dv1.getDeliveryDate().equals(dv2.getDeliveryDate())){
				return dv1.getDeliveryDate().compareTo(dv2.getDeliveryDate());
			}

			if (dv1.getAdjustmentReason() == null && dv2.getAdjustmentReason() != null){
				return 1;
			}

			if (dv1.getAdjustmentReason() != null && dv2.getAdjustmentReason() == null){
				return -1;
			}

			// Two variations without an adjustment reason compare as equal.
			if (dv1.getAdjustmentReason() == null && dv2.getAdjustmentReason() == null){
				return 0;
			}
			return dv1.getAdjustmentReason().getCode().compareTo(dv2.getAdjustmentReason().getCode());
		}

	}

	/**
	 * Orders delivery variations for load optimizing: negative amounts first, then by inventory
	 * trigger 11, then origin 1 first. A null argument ties.
	 */
	public static class LoadOptimizerDeliveryVariationsComparator implements Comparator, Serializable{

		@Override
		public int compare(Object o1, Object o2) {

			DeliveryVariations dv1 = (DeliveryVariations)o1;
			DeliveryVariations dv2 = (DeliveryVariations)o2;

			if ((dv1==null)||(dv2==null))
				return 0;

			// Unlike the other comparator, this uses <= 0, so a zero amount counts as non-negative
			// and sorts after a negative one.
			if (dv1.getAmount()*dv2.getAmount() <= 0) {
				if ((dv1.getAmount()<0) && (dv2.getAmount()>=0)) {
					return -1;
				} else if ((dv2.getAmount()<0) && (dv1.getAmount()>=0)) {
					return 1;
				}
			}

			// When dv1 has inventory trigger 11, it ties with an origin 1 variation and precedes
			// any other. The next block mirrors this for dv2.
			if (dv1.getReasonCode() != null && !dv1.getReasonCode().equals(dv2.getReasonCode())) {
				if (dv1.getReasonCode().getInventoryTrigger() == 11) {
					if (dv2.getOrigin() == 1) {
						return 0;
					} else {
						return -1;
					}
				}
			}

			if (dv2.getReasonCode() != null && !dv2.getReasonCode().equals(dv1.getReasonCode())) {
				if (dv2.getReasonCode().getInventoryTrigger() == 11) {
					if (dv1.getOrigin() == 1) {
						return 0;
					} else {
						return 1;
					}
				}
			}

			// Among different origins, origin 1 goes first. Any other pair of origins stays tied.
			if (dv1.getOrigin()!=dv2.getOrigin()) {
				if (dv1.getOrigin() == 1) {
					return -1;
				} else if (dv2.getOrigin() == 1) {
					return 1;
				}
			}
			return 0;
		}

	}
	private boolean isOutstandingAmount(ArrayList<DeliveryVariations> processedDelVars) {
		if (processedDelVars == null || processedDelVars.isEmpty()) {
			return false;
		}
		return processedDelVars.stream().anyMatch(delVar -> delVar.isOutstanding());
	}

	private int getRQA(PackingNoteLine packingNoteLine, PackingNote packingNote) throws ServerArchipelException {

		// The rent amount is read only when both "without RQA" options are off and the company
		// short name matches the SMG code. Otherwise 0 is returned, which later disables the
		// reduction check.
		if (!isAllowDelvarWithoutRQA && !isAllowDNLinesWithoutRQA
				&& CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())
				&& packingNoteLine != null && packingNote != null){

			return pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(packingNote.getCustomer().getID(),
					packingNoteLine.getProduct().getID(), packingNoteLine.getSizeDefinition().getID(),
					packingNoteLine.getFinishingMethod().getID(), packingNote.getDeliveryDate(),
					packingNote.getDistributionPoint().getID(),
					0, false, false, false);
		}
		return 0;
	}

	private void checkAndProcessStandReductionForPNL(ProxyCallbackProgressListener proxyPL,
			PackingNoteLine packingNoteLine, PackingNote packingNote, int previousRQA) throws ServerArchipelException {

		if (!isAllowDelvarWithoutRQA && !isAllowDNLinesWithoutRQA
				&& CustomerCode.SMG.getCode().equalsIgnoreCase(AppServer.getInstance().getCompanyShortName())
				&& packingNoteLine != null && packingNote != null) {

			if (previousRQA > 0) {
				int currentRQA = pdRentalQuantityAdjustment.getRentAmountPerPLPCustomer(packingNote.getCustomer().getID(),
						packingNoteLine.getProduct().getID(), packingNoteLine.getSizeDefinition().getID(),
						packingNoteLine.getFinishingMethod().getID(), packingNote.getDeliveryDate(),
						packingNote.getDistributionPoint().getID(), 0, false, false, false);
				// When a positive rent quantity has dropped to zero or below and items would still
				// go out, the line is reported and all its amounts are zeroed.
				if (currentRQA <= 0 && (packingNoteLine.getDeliveredAmount() > 0 || packingNoteLine.getToBeDeliveredAmount() > 0)) {
					proxyPL.setErrorMessage(res.getString("msgCircInvBecomesZero") + " "
					+ res.getString("msgProductCode") + " " + packingNoteLine.getProduct().getCode() + ", "
					+ res.getString("msgSizeCode") + " " + packingNoteLine.getSizeDefinition().getCode() + ", "
					+ res.getString("msgFinMethod") + " " + packingNoteLine.getFinishingMethod().getCode() + "\n"
					+ res.getString("msgNoItemsDelivered"));
					packingNoteLine.setToBeDeliveredAmount(0);
					packingNoteLine.setDeliveredAmount(0);
					packingNoteLine.setStandardAmount(0);
					packingNoteLine.setVariationAmount(0);
				}
			}
			return;
		}

	}

	/**
	 * Orders delivery variations for negative RQA processing by reason code, update-rent flag,
	 * inventory trigger 3 and sample issue.
	 */
	public static class MyNegativeRQADeliveryVariationsComparator
	implements Comparator<DeliveryVariations>, Serializable {

		@Override
		public int compare(DeliveryVariations dv1, DeliveryVariations dv2) {

			// The "before" conditions are tested first, so a pair that matches both blocks returns
			// -1.
			if(dv1.getReasonCode() != null && (dv2.getReasonCode() == null) ||
					(dv1.isUpdateRentQty() && !dv2.isUpdateRentQty()) ||
					(dv1.getReasonCode() != null && dv1.getReasonCode().getInventoryTrigger() == 3) ||
					(dv1.getReasonCode() != null && dv2.getReasonCode() != null && dv2.getReasonCode().getInventoryTrigger() != 3 
						&& !dv1.getReasonCode().isSampleIssue() )){
				return -1;
			}
			if((dv1.getReasonCode() == null && dv2.getReasonCode() != null ) ||
					(!dv1.isUpdateRentQty() && dv2.isUpdateRentQty()) ||
					(dv2.getReasonCode() != null && dv2.getReasonCode().getInventoryTrigger() == 3)
					|| (dv1.getReasonCode() != null && dv2.getReasonCode() != null && dv1.getReasonCode().isSampleIssue()
					&& !dv2.getReasonCode().isSampleIssue())){
				return 1;
			}
			return 0;
		}

	}
}
