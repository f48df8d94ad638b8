package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.PickListLineLocation;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockQuantity;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockTransaction;
import obvatia.bl.product.SubstituteProduct;
import obvatia.bl.product.SubstituteSize;
import obvatia.bl.session.AppServer;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStockDefinitionPerItem;
import obvatia.dal.garment.IPDStockQuantity;
import obvatia.dal.garment.IPDStockReservationPerGrade;
import obvatia.dal.garment.IPDStockTransaction;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dto.DTONumber2;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ScanService extends GenericService {
	
	private IPDUniqueItem pdUniqueItem;
	
	
	private IPDStockReservationPerGrade pdStockReservationPerGrade;
	private IPDStockDefinitionPerItem pdStockDefinitionPerItem;
	private IPDQualityGrade pdQualityGrade;
	private IPDStockTransaction pdStockTransaction;
	private IPDStockQuantity pdStockQuantity;
	
	/**
	 * Create the stock corrections by processing a pick list line from resume pick (Pick by scan).
	 * 
	 * @param pll the pick list line
	 * @param quantity the quantity to process
	 * @param reasonCodeId the reason code id
	 * @param moduleHTSStockTrans if true the companys uses HTS stock transaction
	 * @param ui the unique item to process in case of an issue from the high level stock rooms
	 * @param processingStockID the Stock Id for the issue by on site stock rooms
	 * @param issuedQualityGradeId the quality grade that has been issued
	 * @param fromModifiedStock if true we take the quantity difference from bulk with modifications in case of non-pool
	 * @param reference, 
	 *  			1 - operation type = issue by garment id and d&p scanning mode; 
	 *  		 	2 - return pool bundles to a stock room
	 * 			 	3 - recall pool bundles
	 *				4 - operation by scanning garment id for high level stock rooms in d&p scanning mode
	 * 				5 - reference facility access
	 * 				6 - return unique item
	 * 				7 Exchange Non Uniques
	 * @throws ServerArchipelException if any Error occurs
	 */
	public void createStockCorrectionsForPL(PickListLine pll, int quantity, long reasonCodeId, 
											boolean moduleHTSStockTrans, UniqueItem ui, 
											long processingStockID, long issuedQualityGradeId, 
											boolean fromModifiedStock, int reference) throws ServerArchipelException {
		int stockValuationMethInc = -1;
		int stockValuationMethDec = -1;
		double calcPriceIncrease = 0;
		double calcPriceDecrease = 0;
		
		PickListLineLocation plloc = new PickListLineLocation(0);
		StockTransaction st = null;
		
		StockQuantity sq;
		
		// Reference 0 means no stock correction is made at all.
		if (reference == 0)
			return;
		
		ABSResourceBundle corrRes = ABSResourceBundle.getBundle("Scan_Res", getSession().getLocale());
		
		try{
			// Both the increase and the decrease transaction use this one type.
			long transactionTypeId = 84; //84 = ONSITE INVENTORY CORRECTION 83 = INVENTORY CORRECTION FACILITY
			
			//INCREASE
			
			//Fill in stock reservation per grade
			StockReservationPerGrade srg = pll.getStockReservationPerGrade();
			pdStockReservationPerGrade.load(srg);
			
			//Fill in stockDefinitionPerItem(sdi)
			StockDefinitionPerItem sdi = srg.getStockDefinitionPerItem();
			pdStockDefinitionPerItem.load(sdi);
			
			//Fill in stock room location
			if (pll.getAllPickListLineLocation() != null && pll.getAllPickListLineLocation().size() > 0){
				// Only the first location of the line is used. Its stock room location receives
				// the increase, and for references 2, 3 and 7 it also supplies the decrease.
				plloc = (PickListLineLocation)pll.getAllPickListLineLocation().get(0);
			}else{
				throw new ServerArchipelException(corrRes.getString("msgNoPickListLocation"));
			}
			
			//Get Stock Quantity
			sq = pdStockQuantity.getStockQuantityInfoForPickingAssistant(plloc.getStockRoomLocation().getID(), srg.getID());
			
			if (sq == null)
				throw new ServerArchipelException(corrRes.getString("msgNoStockQuantityFound"));
			
			//Fill in quality grade
			QualityGrade issuedQG = new QualityGrade(issuedQualityGradeId);
			pdQualityGrade.loadInfo(issuedQG);
			
			
			// The increase is valued with the pick list line's own grade, and the decrease with
			// the issued grade. These can differ when a different grade was handed out.
			stockValuationMethInc = pll.getStockReservationPerGrade().getQualityGrade().getStockValuationMethod();
			stockValuationMethDec = issuedQG.getStockValuationMethod();
			
			//Create Stock Transaction Increase
			if (pll.getStockType() == 1){
				// No Unique
				sq.setQtyNonUnique(sq.getQtyNonUnique() + quantity);
			}else if (pll.getStockType() == 2){
				// Unique
				sq.setQtyUnique(sq.getQtyUnique() + quantity);
			}else if (pll.getStockType() == 3){
				// With modifications
				sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() + quantity);
			}
			
			pdStockQuantity.store(sq);
			
			// Any method other than 0 to 3 leaves the price at 0.
			switch (stockValuationMethInc) {
			case 0:
				//FOR PURCHASE PRICE
				//get price
				calcPriceIncrease = pdQualityGrade.callPurchasePrice(sdi);
				break;
			case 1:
				//FOR FIFO
				//get price
				calcPriceIncrease = pdQualityGrade.calcPriceIncreaseFifo(srg);
				break;
			case 2:
				//FOR AVERAGE COST PER ARTICLE
				//get price
				calcPriceIncrease = pdQualityGrade.callGetAvgPurchasePrice(srg);
				break;
			case 3:
				calcPriceIncrease = pdQualityGrade.callGetFixedSettlePriceAtDate(srg);
				break;
			}
			
			// Increase transaction: -1 is passed for the from-location and the picked location as
			// the to-location. The unique flag is true for every stock type except 1 (non-unique).
			st = new StockTransaction(srg.getID(), 
					new Date(System.currentTimeMillis()),
					reasonCodeId, 
					transactionTypeId,
					pll.getStockType() != 1,
					new Timestamp(System.currentTimeMillis()), 
					-1L,
					plloc.getStockRoomLocation().getID(), 0, 0L, moduleHTSStockTrans?"S":null, 
					stockValuationMethInc, calcPriceIncrease,null, quantity);
			
			// Each transaction is created first so the generated id exists, then reloaded and
			// stored with that id as its document number. The increase and decrease therefore get
			// separate document numbers.
			long stId = pdStockTransaction.create(st);
			pdStockTransaction.load(st);
			st.setDocumentNumber(stId);
			pdStockTransaction.store(st);
			
			//DECREASE
			StockReservationPerGrade srgSq = new StockReservationPerGrade();
			StockDefinitionPerItem sdiSq = new StockDefinitionPerItem();
			// Stays -1 for any reference not handled below, such as 0. The quantity lookup then
			// runs with -1 and may find nothing, which raises the exception.
			long stockRoomLocId = -1;
			// References 1, 4, 5 and 6 resolve stock from the scanned unique item, so ui must be
			// non-null here, with its product, size and fixed info loaded. A customer-owned item
			// with no related customer looks up with -1.
			if (reference == 1 || reference == 4 || reference == 5 || reference == 6) {

				// from stock roomslocation or from high level stock room scan
				// garments
				
				sdiSq = (StockDefinitionPerItem) pdStockDefinitionPerItem
				.getStockDefinitionPerItem(
						processingStockID, // this is the stockid of the onsite stock room  (or high level stock room incase of case 4)
						ui.getProduct().getID(), ui.getSizeDefinition()
								.getID(),
						ui.isCustomerOwned(), ui.getRelatedCustomer() != null ? ui.getRelatedCustomer().getID() : -1L);
				srgSq = (StockReservationPerGrade) pdStockReservationPerGrade
						.getStockReservationPerGrade(
								sdiSq.getID(), issuedQualityGradeId);
				
				stockRoomLocId = ui.getUniqueItemFixedInfo().getStockRoomLocation().getID();
			
			} 
			
			if(reference == 2){
				// bundles
				srgSq = srg;
				sdiSq = sdi;
				stockRoomLocId = plloc.getStockRoomLocation().getID();
			}
			
			// Bulk stock keeps the pick list line's definition but switches to the issued quality
			// grade, so the decrease can land on a different grade than the increase.
			if (reference == 3 || reference == 7) {
				// bulks
				sdiSq = sdi;
				srgSq = (StockReservationPerGrade) pdStockReservationPerGrade
						.getStockReservationPerGrade(sdiSq.getID(),
								issuedQualityGradeId);
				
				stockRoomLocId = plloc.getStockRoomLocation().getID();
			}
			
			//Get Stock Quantity
			sq = pdStockQuantity.getStockQuantityInfoForPickingAssistant(stockRoomLocId, srgSq.getID());
			
			if (sq == null)
				throw new ServerArchipelException(getResourceBundle().getString("msgNoStockQuantityFound"));
			
			// Decrease branch by reference: 2, 3 and 7 take non-unique stock and floor it at zero,
			// so a larger quantity never makes it negative. 1 and 4 with fromModifiedStock, and 5,
			// take one from unique-with-modifications stock. Every other reference takes one from
			// unique stock, so quantity only applies to the non-unique cases.
			if (reference == 2 || reference == 3 || reference == 7) 
				sq.setQtyNonUnique(Math.max(sq.getQtyNonUnique() - quantity, 0L));
			else if((reference == 1 || reference == 4) && fromModifiedStock || reference == 5)
				sq.setQtyUniqueWithModifications(sq.getQtyUniqueWithModifications() - 1L);
			else 
				sq.setQtyUnique(sq.getQtyUnique() - 1L);
				 
			
			pdStockQuantity.store(sq);
			
			// The valuation method comes from the issued grade, but the price lookups use sdi and
			// srg from the pick list line, not srgSq and sdiSq. With reference 2 both pairs are
			// the same objects.
			switch (stockValuationMethDec) {
			case 0:
				//FOR PURCHASE PRICE
				//get price
				calcPriceDecrease = pdQualityGrade.callPurchasePrice(sdi);
				break;
			case 1:
				//FOR FIFO
				//get price
				calcPriceDecrease = pdQualityGrade.calcPriceIncreaseFifo(srg);
				break;
			case 2:
				//FOR AVERAGE COST PER ARTICLE
				//get price
				calcPriceDecrease = pdQualityGrade.callGetAvgPurchasePrice(srg);
				break;
			case 3:
				calcPriceDecrease = pdQualityGrade.callGetFixedSettlePriceAtDate(srg);
				break;
			}
			
			
			// The decrease transaction records its location as the from-location (stockRoomLocId),
			// with -1 as the to-location. The increase swaps these positions, so the pair reads as
			// a move between locations. The quantity is negated.
			st = new StockTransaction(srgSq.getID(), 
					new Date(System.currentTimeMillis()), 
					reasonCodeId, 
					transactionTypeId, 
					(reference == 2 || reference == 3 || reference == 7)? false : true, 
					new Timestamp(System.currentTimeMillis()), 
					stockRoomLocId, 
					-1L, 0, 0L, moduleHTSStockTrans?"S":null, 
					stockValuationMethDec, calcPriceDecrease, null, -1 * quantity);
			
			
			stId = pdStockTransaction.create(st);
			
			pdStockTransaction.load(st);
			st.setDocumentNumber(stId);
			pdStockTransaction.store(st);
		}catch (Exception ex) {
			throw new ServerArchipelException(ex.getMessage());
		}
	}
	
	

	
	
	/**
	 * Finds the unique item for an issue by its ID code. With the database setting for over-all
	 * unique garment IDs, it first tries the current item. Only if the CENTRALSTOCK module is
	 * present does it fall back to a company-wide lookup that passes -1 as the business unit.
	 * Otherwise the search is limited to the session's current business unit. The result is null
	 * when nothing is found.
	 */
	public UniqueItem getUniqueItemForIssue(String IDCode) throws ServerArchipelException {
		
		
			if (AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID()) {
		
				//search for active garment within the company
				UniqueItem uniqueItem = getScanProcedures().getCurrentUniqueItem(IDCode);

				// and if it not exists search in not active garments from the company but only
				// if some business unit has CentralStock module
				if (uniqueItem == null && Boolean.valueOf(AppServer.getInstance().hasModule("CENTRALSTOCK"))){
					uniqueItem = getScanProcedures().getUniqueItemByIDCode(-1L, 
																											   IDCode, true, 
																											   true, false);
					// Issue details are loaded only for items found through the fallback. The item
					// from getCurrentUniqueItem is returned as-is.
					if (uniqueItem != null)
						pdUniqueItem.loadInfoForIssue(uniqueItem);
				}
					
				
				return uniqueItem;
			} else {
				
				////EMPLOYEE DATABASE SETTING
				UniqueItem ui = getScanProcedures().getUniqueItemByIDCode(
						getSession().getCurrentBusinessUnit().getID(), 
						IDCode, true);
				if (ui != null) {
				
					pdUniqueItem.loadInfoForIssue(ui);
				}
				
				
				return ui;
			}
				
		
	}
	


	/**
	 * Delegates to the full overload, passing -1L, null, 0 and null for its four trailing extra
	 * parameters.
	 */
	public ArrayList issueNonPoolItemFromStockWO(long ldeliveryDate,
			long routeID, long wearerInventoryID, long workOrderLineID,
			long workOrderID, long wearerEmploymentID,
			long processBusinessUnitID, boolean issueUnique,
			long reasonCodeID, long reqQualityGradeID, long qualityGradeID,
			int startRentFrom, long lstartDateFullRent, long lendDateFullRent,
			long lflagStartDate, boolean itemFreeOfCharge,
			boolean itemWillBeSold, boolean customerRelated,
			boolean outscanDelivery, boolean fromUniqueStock,
			ArrayList typeOfStock, String IDCode, int quantity,
			ArrayList modifications, ArrayList emblems, long codeLabelLayoutID,
			long nameLabelLayoutID, boolean calledFromReceiveItemsFromPO,
			boolean issueAsLeaseItem, double replacementPrice,
			boolean putMissingFlag, long lmissingFlagDate,
			String missingFlagRemark, SubstituteProduct substProduct,
			SubstituteSize substSize, ArrayList reservations,
			boolean updateUniqueItemsProductSize, boolean calledFromDirectIssue,
			int quantDirect, long uniqueItemToBeReplacedId,
			ArrayList uiFlagMissingModifications, int optionSelected,
			long pickListId, long pickListLineOriginId, DTONumber2 dtoPhaseInQty, 
			String secondaryIDCode, long stopID, boolean isWorkOrderLineLinkedToPickList) throws ServerArchipelException {

		return issueNonPoolItemFromStockWO(ldeliveryDate, routeID,
				wearerInventoryID, workOrderLineID, workOrderID,
				wearerEmploymentID, processBusinessUnitID, issueUnique,
				reasonCodeID, reqQualityGradeID, qualityGradeID, startRentFrom,
				lstartDateFullRent, lendDateFullRent, lflagStartDate,
				itemFreeOfCharge, itemWillBeSold, customerRelated,
				outscanDelivery, fromUniqueStock, typeOfStock, IDCode,
				quantity, modifications, emblems, codeLabelLayoutID,
				nameLabelLayoutID, calledFromReceiveItemsFromPO,
				issueAsLeaseItem, replacementPrice, putMissingFlag,
				lmissingFlagDate, missingFlagRemark, substProduct, substSize,
				reservations, updateUniqueItemsProductSize,
				calledFromDirectIssue, quantDirect, uniqueItemToBeReplacedId,
				uiFlagMissingModifications, optionSelected, pickListId,
				pickListLineOriginId, dtoPhaseInQty, secondaryIDCode,stopID, isWorkOrderLineLinkedToPickList, -1L, null, 0, null);
	}

	
}
