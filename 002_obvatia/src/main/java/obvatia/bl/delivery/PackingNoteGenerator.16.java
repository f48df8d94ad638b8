package obvatia.bl.delivery;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PackingNoteGenerator  implements MethodObject
{
	ABSResourceBundle res;

	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	private IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;

	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint ;
	
	private boolean settlementActive;

	private boolean rentalqtyadjsplitup = false;

	private boolean createDelVarForRQA;

	private boolean hasRelatedLoanBilling;

	private boolean hasPhaseInOutPlpcModule;

	private boolean isCustomerLLG;

	private int ssDeliveryVarReason;

	public int processRentalQuantityAdjustments(int soilAmount, PackingNote packNote, PackingNoteLine packNoteLine,
			ArrayList<DeliveryVariations> processedDelVars, ProductListPerCustomer plpc)
					throws ServerArchipelException
	{
		if (processedDelVars==null || processedDelVars.isEmpty())
			return 0;

		int rentalQuantityAmount = 0;
		ReasonCode negReasonCode = null;
		ReasonCode negAdjustmentReasonCode = null;
		String negReference = null;
		ReasonCode posReasonCode = null;
		ReasonCode posAdjustmentReasonCode = null;
		String posReference = null;
		int posAmount = 0;
		Date chargeStartDate = null;
		PlantDepartment pd = null;

		// sort the rental quantity to keep the order of the processing, since the 
		// soilcount can be processed next
		if (! isCustomerLLG) 
			Collections.sort(processedDelVars,new MyNegativeRQADeliveryVariationsComparator());
		Iterator it = processedDelVars.iterator();
		// define variables used to determine the earliest reference to an rental adjustment
		DeliveryVariations delVarFound = null;
		ArrayList<DeliveryVariations> soilCountDelVars = new ArrayList<DeliveryVariations>();
		ArrayList negDelVars = new ArrayList();
		while(it.hasNext())
		{
			DeliveryVariations delVar = (DeliveryVariations) it.next();
			// Variations that do not update the rental quantity, are already on an existing
			// packing note, or are non-negative under related loan billing only count as soil
			// counts when they come from origin 1 or a reason with inventory trigger 11.
			if (!delVar.isUpdateRentQty() || delVar.isAddToExistingPN() || (hasRelatedLoanBilling && (delVar.getAmount() >= 0))) 
			{
				if (delVar.getOrigin()==1 || (delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger()==11))
					soilCountDelVars.add(delVar);
			}
			else
			{			
				rentalQuantityAmount+= delVar.getAmount();
				if (delVar.getAmount() < 0) {
					negDelVars.add(delVar);
					// The first negative variation in sorted order supplies the reason, reference
					// and found variation used for any new loss variation and for the settlement
					// adjustment.
					if (negAdjustmentReasonCode == null)
					{
						negAdjustmentReasonCode = delVar.getAdjustmentReason();
						negReasonCode = delVar.getReasonCode();
						negReference = delVar.getReference();
						delVarFound = delVar;
					}
					if (delVar.getChargeStartDate() != null)
					{
						chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
					}
				}
				// The posAdjustmentReasonCode null check stops this after the first positive
				// variation that sets it; the amount check only matters while that reason is still
				// null.
				if ((posAdjustmentReasonCode == null) && (delVar.getAmount() > 0) && ( posAmount < delVar.getAmount())) 
				{
					posAdjustmentReasonCode = delVar.getAdjustmentReason();
					posReasonCode = delVar.getReasonCode();
					posReference = delVar.getReference();
					posAmount = delVar.getAmount();
					delVarFound = delVar;
				}

				if ((pd==null) && (delVar.getPlantDepartment()!=null))
					pd = delVar.getPlantDepartment();
			}
		}
		if (rentalQuantityAmount==0)
		{
			return 0;
		}

		int addToVarAmount = 0;
		int quantity = 0;
		DeliveryVariations delVars = new DeliveryVariations();
		if (rentalQuantityAmount<0)
		{
			// With no soil counted but a soil count method in use, qualifying negative rental
			// variations are taken out of the list and off the delivered amount rather than turned
			// into losses.
			if(soilAmount==0 && plpc.getSoilCountMethod()>0)
			{
				int qtyRemoved = 0;
				it = processedDelVars.iterator();
				
				while(it.hasNext())
				{
					DeliveryVariations delVar = (DeliveryVariations) it.next();
					//Skip soil counts of these sub types, variations that don't update the rental quantity and those already on an existing packing note.
					if((delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 7 || delVar.getSoilCountSubType() == 4 || delVar.getSoilCountSubType() == 5))  ||
							(!delVar.isUpdateRentQty() || delVar.isAddToExistingPN() || (hasRelatedLoanBilling && delVar.getAmount() >= 0)))
					{
						continue;
					}
					else
					{
						qtyRemoved+=delVar.getAmount();
						// Removing through the iterator keeps the loop valid while shrinking
						// processedDelVars, which the caller sees since the list is shared.
						it.remove();
					}
				}
				// qtyRemoved is negative, so this raises the delivered amount by the size of the
				// removed negatives.
				packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() - qtyRemoved);
				
				rentalQuantityAmount-=qtyRemoved;
				if(packNoteLine.getDeliveredCogQty()>0)
					packNoteLine.setDeliveredCogQty(packNoteLine.getDeliveredAmount());
				// If the removed variations made up the whole net rental change, there is nothing
				// left to adjust and the removed total is returned instead.
				if(rentalQuantityAmount==0)
				{
					return qtyRemoved;	
				}
			} 

			if ((soilAmount==0)&& plpc.getSoilCountMethod()==0)
			{
				quantity = rentalQuantityAmount; 
			}
			else if((soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage())>=0) {
				addToVarAmount = soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage();
				quantity = rentalQuantityAmount; 
				packNoteLine.setVariationAmount(soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
			}
			else if (((soilAmount>rentalQuantityAmount) && (rentalQuantityAmount>=0)) ||
					((soilAmount+rentalQuantityAmount)>0 && (rentalQuantityAmount < 0))) 
			// if the gross variation is positive or the net rental is positive
			{
				quantity = rentalQuantityAmount; 
				packNoteLine.setVariationAmount(soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
			}
			else
			{
				// The soil count cannot cover the loss, so the rental quantity drops by only the
				// soil amount and the uncovered part becomes a new variation dated the day after
				// delivery.
				quantity = -soilAmount; 
				if (! hasRelatedLoanBilling) { 
					// ID -1 marks the variation as new.
					delVars.setID(-1);
					delVars.setAmount(soilAmount+rentalQuantityAmount+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
					delVars.setCauseNote(packNote);
					delVars.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(),1));
					delVars.setDistributionPoint(packNote.getDistributionPoint());
					delVars.setProduct(packNoteLine.getProduct());
					delVars.setSizeDefinition(packNoteLine.getSizeDefinition());
					delVars.setFinishingMethod(packNoteLine.getFinishingMethod());
					delVars.setFixedAmount(false);
					delVars.setOrigin(4);
					delVars.setPackingNote(null);
					delVars.setProcessed(false);
					delVars.setReference(negReference);
					delVars.setReasonCode(negReasonCode);
					delVars.setAdjustmentReason(negAdjustmentReasonCode);
					delVars.setUpdateRentQty((negAdjustmentReasonCode!= null));
					delVars.setChargeStartDate(chargeStartDate);
					delVars.setPlantDepartment(pd);
					processedDelVars.add(delVars);
				}
				else {
					// related billing, so negative Delivery Variation does not lead to actual variation only adjusting rental quantity!
					Iterator it1 = negDelVars.iterator();
					int qty = soilAmount;
					ReasonCode adjustmentReasonCode = null;
					ReasonCode reasonCode = null;
					int minNegAmount = 0;
					while (it1.hasNext()) {
						DeliveryVariations delVar = (DeliveryVariations) it1.next();
						DeliveryVariations delVarNew = (DeliveryVariations) delVar.makeCopy();
						delVarNew.setID(-1);
						chargeStartDate=null;
						if (delVar.getChargeStartDate() != null)
						{
							chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
						}
						// Each copy nets the soil count still unused (qty) against this negative
						// variation, plus the no-charge previous rejected and shortage counts;
						// e.g. qty 3 and amount -5 with no no-charge counts give -2.
						delVarNew.setAmount(qty+delVar.getAmount()+packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
						delVarNew.setCauseNote(packNote);
						delVarNew.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(),1));
						delVarNew.setFixedAmount(false);
						delVarNew.setOrigin(4);
						delVarNew.setPackingNote(null);
						reasonCode = delVar.getReasonCode();
						adjustmentReasonCode = delVar.getAdjustmentReason();
						minNegAmount = delVar.getAmount();
						delVarNew.setReasonCode(reasonCode);
						delVarNew.setAdjustmentReason(adjustmentReasonCode);
						delVarNew.setProcessed(false);
						// The copy only marks the rental quantity as updated when its source
						// carried an adjustment reason.
						delVarNew.setUpdateRentQty((adjustmentReasonCode!= null));
						delVarNew.setChargeStartDate(chargeStartDate);
						if (delVarNew.getAmount()<0) { // create only additional corresponding delivery variation if it leads to actual loss
							reasonCode = null;
							adjustmentReasonCode = null;
							minNegAmount = 0;
							processedDelVars.add(delVarNew);							
						}
						// The unused soil count is carried into the next negative variation and
						// floored at 0, so soil absorbs the earliest losses first; e.g. soil 3
						// against -5 then -4 leaves 0 for the second, which becomes -4.
						if (qty+delVar.getAmount() <= 0) 
							qty = 0;
						else 
							qty= qty+delVar.getAmount();
					}
					
				}
				// Flags that variations for rental quantity adjustment were created in this run.
				createDelVarForRQA = true;
			}
		} 
		else if (rentalQuantityAmount>0) 
		{
			addToVarAmount = rentalQuantityAmount;			
			if (! settlementActive) {
				// With settlement active, a positive change is tracked only through a rental
				// quantity adjustment below, not on the line itself.
				packNoteLine.setUpdateRentQty(rentalQuantityAmount);
				packNoteLine.setAdjustmentReason(posAdjustmentReasonCode);
			}
			quantity = rentalQuantityAmount; 
		}

		long plpdpID = determineProductListPerDistributionPoint(packNote, packNoteLine);

		if (quantity < 0) 
		{
			// Negative quantities always go to the full adjustment computation, whether or not
			// settlement is active.
			computeRentalQuantityAdjustments(packNote,packNoteLine,processedDelVars,soilCountDelVars,plpdpID, false);
		}
		else if (quantity >= 0 && settlementActive) 
		{
			//When quantity is >= 0 and settlementActive we don't change the rental quantity, but create a rentalquantityadjustment to track in settlement and billing of customer.
			RentalQuantityAdjustment rentalQtyAdjustment = new RentalQuantityAdjustment();
			rentalQtyAdjustment.setProductListPerDistributionPoint(new ProductListPerDistributionPoint(plpdpID));
			rentalQtyAdjustment.setAdjustmentDate(new java.sql.Date(System.currentTimeMillis()));
			rentalQtyAdjustment.setQuantity(quantity);

			if (rentalQuantityAmount < 0)
			{
				rentalQtyAdjustment.setReasonCode(negAdjustmentReasonCode != null ? negAdjustmentReasonCode : negReasonCode);
				rentalQtyAdjustment.setRemark(negReference);
			}
			else
			{
				rentalQtyAdjustment.setReasonCode(posAdjustmentReasonCode != null ? posAdjustmentReasonCode : posReasonCode);
				rentalQtyAdjustment.setRemark(posReference);
			}
			rentalQtyAdjustment.setDeliveryVariation(delVarFound);
			// An existing adjustment matched by getUnique is increased by this quantity instead of
			// creating a duplicate.
			long rqaID = pdRentalQuantityAdjustment.getUnique(rentalQtyAdjustment);
			if (rqaID > 0)
			{	
				rentalQtyAdjustment.setID(rqaID);
				pdRentalQuantityAdjustment.loadInfo(rentalQtyAdjustment);		
				rentalQtyAdjustment.setQuantity(quantity+ rentalQtyAdjustment.getQuantity());
				rentalQtyAdjustment.setDeliveryVariation(delVarFound);
				if (rentalQuantityAmount < 0)
				{
					rentalQtyAdjustment.setRemark(negReference);
				}
				else
				{
					rentalQtyAdjustment.setRemark(posReference);
				}
				pdRentalQuantityAdjustment.storeInfo(rentalQtyAdjustment);
			}
			else 
			{
				rqaID = pdRentalQuantityAdjustment.create(rentalQtyAdjustment);
			}

			//We must pass the rentalQtyAdjustmentID to the packing note line, because we want link it to the packing note line so we can remove it in case of packing note form is canceled.
			if(packNoteLine.getRqaIDS() == null)
			{
				packNoteLine.setRqaIDS(new ArrayList<Long>());
			}

			// The adjustment ID is kept on the line so the adjustment can be removed if the
			// packing note form is cancelled.
			packNoteLine.getRqaIDS().add(Long.valueOf(rqaID));
		}

		// Returns the net rental change, or the removed total on the early return above.
		return rentalQuantityAmount;
	}

	public int processRentalQuantityAdjustmentsSplitUp(int soilAmount, PackingNote packNote, PackingNoteLine packNoteLine,
			ArrayList<DeliveryVariations> processedDelVars, ProductListPerCustomer plpc)
					throws ServerArchipelException
	{
		if (processedDelVars==null || processedDelVars.isEmpty())
		{
			return 0;
		}
		// Sorted unconditionally here, unlike the non-split path, which skips sorting for LLG
		// customers.
		Collections.sort(processedDelVars,new MyNegativeRQADeliveryVariationsComparator());
		// compute sum of negative and positive Rental Quantity adjustments
		int negrentalQuantityAmount = 0;
		int posrentalQuantityAmount = 0;
		ReasonCode negReasonCode = null;
		ReasonCode posReasonCode = null;
		ReasonCode dvRC = null;

		Date chargeStartDate = null;
		ArrayList<DeliveryVariations> negDelVars = new ArrayList<DeliveryVariations>();
		ArrayList<DeliveryVariations> soilCountDelVars = new ArrayList<DeliveryVariations>();
		for(DeliveryVariations delVar : processedDelVars) 
		{
			
			// Negative and positive rental changes are summed apart, so a gain and a loss on one
			// line are both applied rather than cancelling out.
			if (delVar.isUpdateRentQty()) 
			{
				if (delVar.getAmount() < 0) 
				{
					negrentalQuantityAmount+= delVar.getAmount();
				}
				if (delVar.getAmount() > 0) 
				{
					posrentalQuantityAmount+= delVar.getAmount();
				}
				if (delVar.getAmount() < 0 ) 
				{
					if (negReasonCode== null) 
					{
						negReasonCode = delVar.getAdjustmentReason();
					}
					if (delVar.getChargeStartDate() != null) 
					{
						chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
					}
					negDelVars.add(delVar);
				}
				if (posReasonCode == null && delVar.getAmount() > 0) 
				{
					posReasonCode = delVar.getAdjustmentReason() ;
					dvRC = delVar.getReasonCode();
				}
			}
			else if(delVar.getAmount() > 0 && (delVar.getOrigin()==1 || delVar.getReasonCode() != null && delVar.getReasonCode().getInventoryTrigger()==11))
			{
				soilCountDelVars.add(delVar);
			}
		}
		if (negrentalQuantityAmount==0 && posrentalQuantityAmount==0)
		{
			return 0;
		}
		
		// if negative adjustment of rental quantity needed
		if (negrentalQuantityAmount<0) 
		{
			if(soilAmount==0 && plpc.getSoilCountMethod()>0)
			{
				int qtyRemoved = 0;
				Iterator it1 = processedDelVars.iterator();
				
				while(it1.hasNext())
				{
					DeliveryVariations delVar = (DeliveryVariations) it1.next();
					//Skip soil counts of these sub types, variations that don't update the rental quantity, those already on an existing packing note and non-negative ones.
					if((delVar.getOrigin() == 1 && (delVar.getSoilCountSubType() == 1 || delVar.getSoilCountSubType() == 7 || delVar.getSoilCountSubType() == 4 || delVar.getSoilCountSubType() == 5)) || 
							(!delVar.isUpdateRentQty() || delVar.isAddToExistingPN() || (delVar.getAmount() >= 0)))
					{
						continue;
					}
					else
					{
						qtyRemoved+=delVar.getAmount();
						it1.remove();
					}
				}
				packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() - qtyRemoved);
				
				// qtyRemoved is not greater than 0, so the net negative amount moves toward 0 by
				// what was removed.
				negrentalQuantityAmount-=qtyRemoved;
			}
			int newDelVar = soilAmount+ negrentalQuantityAmount +packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage();
			if(newDelVar >= 0){//New Delivery Variations will be >= 0, so no new delivery variations needed	
				packNoteLine.setVariationAmount(newDelVar);
			}
			else //New Rental Quantity must be Adjusted
			{		
				int qty = soilAmount;
				Iterator it = negDelVars.iterator();
				while (it.hasNext()) 
				{
					DeliveryVariations delVar = (DeliveryVariations) it.next();
					DeliveryVariations delVarNew = (DeliveryVariations) delVar.makeCopy();
					delVarNew.setID(-1);
					chargeStartDate = null;
					if (delVar.getChargeStartDate() != null) 
					{
						chargeStartDate = ABSUtil.getMaxDateAcceptNull(chargeStartDate,delVar.getChargeStartDate());
					}
					// Same netting as the non-split path: the soil count left after earlier
					// negatives offsets this one, and only a negative result becomes a new
					// variation.
					delVarNew.setAmount(qty + delVar.getAmount()  + packNoteLine.getNoChargePrevRejected()+packNoteLine.getNoChargePrevShortage());
					delVarNew.setCauseNote(packNote);
					delVarNew.setDeliveryDate(ABSUtil.getDatePlusDays(packNote.getDeliveryDate(),1));
					delVarNew.setFixedAmount(false);
					delVarNew.setOrigin(4);
					delVarNew.setPackingNote(null);
					delVarNew.setProcessed(false);
					delVarNew.setChargeStartDate(chargeStartDate);
					if (delVarNew.getAmount()<0) //Inner If statment will be > 0 when soilAmount is larger than negative Variations.
					{
						//Only add new Variations when the Delivery Variation lead to an actual loss in rental products of the customer.
  						processedDelVars.add(delVarNew);
					}
					// The carried soil count never goes below 0, so a large negative cannot make
					// later variations larger losses.
					if ((qty+delVar.getAmount()) <= 0) 
					{
						qty = 0;
					}
					else 
					{
						qty=qty+delVar.getAmount();
					}
				}				
				createDelVarForRQA = true;
				// newDelVar is negative here, so subtracting it raises the delivered amount by the
				// uncovered loss; it is floored at 0 below.
				packNoteLine.setDeliveredAmount(packNoteLine.getDeliveredAmount() - newDelVar);
			}
			
			if(packNoteLine.getDeliveredAmount() < 0)
				packNoteLine.setDeliveredAmount(0);
			if(packNoteLine.getDeliveredCogQty()>0)
				packNoteLine.setDeliveredCogQty(packNoteLine.getDeliveredAmount());
			
			long plpdpID = determineProductListPerDistributionPoint(packNote, packNoteLine);
			computeRentalQuantityAdjustments(packNote,packNoteLine,processedDelVars,soilCountDelVars,plpdpID, true);

		}

		if(posrentalQuantityAmount > 0) 
		{
			packNoteLine.setUpdateRentQty(posrentalQuantityAmount);
			packNoteLine.setAdjustmentReason(posReasonCode);
			// Phase in/out adjustments are only made when the module is on and the reason code
			// with the phase-in/out flag can be found; if it cannot, the ID stays -1 and only a
			// warning is logged.
			if(ssDeliveryVarReason != 0 && hasPhaseInOutPlpcModule)
			{
				long reasonCodePhaseOutID = -1;
				try{
					reasonCodePhaseOutID = HelperService.getIDByCode("REASONCODE", "PHASEINOUTPRODUCTS","REASONCODE_ID", String.valueOf("Y"));
				} catch (ExhaustedResultSetException ex) {
					ExceptionHandlerServer.addToLogOnly(res.getString("msgWarningNoReasonCodePhaseInoutProductToProcessRqa"));
				}
				if(((posReasonCode != null && posReasonCode.getID() == reasonCodePhaseOutID) || (dvRC != null && dvRC.getID() == reasonCodePhaseOutID)))
				{
					long plpdpID = determineProductListPerDistributionPoint(packNote, packNoteLine);
					for(DeliveryVariations dv : processedDelVars){
						if(dv.getReasonCode()!=null && dv.getReasonCode().getID() == reasonCodePhaseOutID){
							createRentalQuantityAdjustment(plpdpID, dv.getAmount(), dv.getAdjustmentReason(),dv.getReference(),dv.getID(),(dv.getAdjustmentReason() != null?dv.getAdjustmentReason().isSampleIssue():false),dv.getChargeStartDate(),packNote.getDeliveryDate(),packNoteLine,dv.getOrigin(),packNote.getDeliveryDate(),packNote.getDeliveryDate(),rentalqtyadjsplitup,true,0);
						}
					}
				}
			}
		}

		// Returns the sum of both directions, which may be 0 even when adjustments were made.
		return negrentalQuantityAmount + posrentalQuantityAmount ;

	}
	
	/**
	 * Looks up the product list entry for the distribution point, product, size and finishing
	 * method, creating it with a standard delivery line when getPLPDPID returns -1.
	 */
	private long determineProductListPerDistributionPoint(PackingNote packNote, PackingNoteLine packNoteLine) throws ServerArchipelException
	{
		long plpdpID = pdProductListPerDistributionPoint.getPLPDPID(packNote.getDistributionPoint().getID(), packNoteLine.getProduct().getID(), packNoteLine.getSizeDefinition().getID(), packNoteLine.getFinishingMethod().getID());
		if (plpdpID==-1) 
		{
			ProductListPerDistributionPoint plpdp = new ProductListPerDistributionPoint();
			plpdp.setProduct(packNoteLine.getProduct());
			plpdp.setSizeDefinition(packNoteLine.getSizeDefinition());
			plpdp.setFinishingMethod(packNoteLine.getFinishingMethod());
			plpdp.setDistributionPoint(packNote.getDistributionPoint());
			plpdp.setOrderingMethod((byte)2); 
			plpdp.setHolydayUsageFactor(100);
			// The new entry is counted after all existing entries of the distribution point.
			int seq = pdProductListPerDistributionPoint.getMaxSequenceForDistributionPoint(packNote.getDistributionPoint().getID())+1;
			plpdp.setCountSequence((short)seq);
			pdProductListPerDistributionPoint.create(plpdp); 
			plpdpID = plpdp.getID();	
			pdStandardDeliveryLine.createNotExistingSDL(plpdpID,packNoteLine.getProduct().getID(),
					packNoteLine.getSizeDefinition().getID(),packNoteLine.getFinishingMethod().getID());				
		}
		return plpdpID;
	}
}
