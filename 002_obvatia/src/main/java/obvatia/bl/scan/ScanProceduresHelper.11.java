package obvatia.bl.scan;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.UniqueConstrainedException;
import obvatia.util.ABSUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes Spring create a new instance for each injection or lookup instead of one
 * shared singleton.
 */
@Service
@Scope("prototype")
public class ScanProceduresHelper extends GenericScanProcedures {

	/**
	 * Resets a unique item's status, stay, scan dates, pool and substitute data for dismounting
	 * from the given work order.
	 */
	protected void fillUniqueItemForDismounting(UniqueItem uniqueitem, WorkOrder workOrder, boolean isCustomerRelated)
		throws ServerArchipelException 
	{
		Timestamp			timestamp;

		timestamp = new Timestamp(System.currentTimeMillis());

		// Read before setPoolItem(0) below, so the distribution point check further down still
		// sees the item's original pool flag.
		boolean pool = (uniqueitem.getPoolItem() == 1);
		// The previous status must be copied before the status is overwritten on the next line.
		uniqueitem.setPrevStatus(uniqueitem.getStatus());
		uniqueitem.setStatus(getStatus("10"));
		uniqueitem.setStatusChangeDate(timestamp);
		// Likewise, the previous stay is copied before setStay replaces it.
		uniqueitem.setPrevStay(uniqueitem.getStay());
		uniqueitem.setStayChangeDate(timestamp);
		uniqueitem.setStay(new Stay(AppServer.getInstance().getStayID(1, 10, getSession().getLocale())));
		uniqueitem.setPlannedDeliveryDate(null);
		uniqueitem.setLastInScanDate(null);
		uniqueitem.setLastOutScanDate(null);
		uniqueitem.setLastScanDate(timestamp);
		uniqueitem.setPoolItem(0);		
		boolean allowCommonCustomer = false;
		// Only case 4 of the switch below depends on this; when it is false, case 4 leaves the
		// related customer unchanged.
		allowCommonCustomer = AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "BDE")
							|| AppServer.getInstance().hasModule(getSession().getCurrentBusinessUnit().getPlant().getCode(), "BUSINESSINTELLIGENCE")
							|| AppServer.getInstance().getDatabaseCode().equals("AMM");
		
		// Without the flag or an existing related customer, the related customer is kept as it is.
		if (isCustomerRelated && uniqueitem.getRelatedCustomer() != null)
		{
			// Values outside 0 to 5 leave the related customer unchanged.
			switch (uniqueitem.getRelatedCustomer().getCustomerRelated())
			{
				case 0:
					uniqueitem.setRelatedCustomer(null);
					break;
				case 1:
					uniqueitem.setRelatedCustomer(workOrder.getCustomer());
					break;
				case 2:
					uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getDebtor());
					break;
				case 3:
					uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getMasterAccount());
					break;
				case 4:
					if (allowCommonCustomer)
					{
						uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getCommonCustomer());
					}
					break;
				case 5:
					uniqueitem.setRelatedCustomer(uniqueitem.getCustomer().getOtherCustomer());
					break;
			}
		}
		uniqueitem.setDeliveryFromStock(false);
		if (pool && workOrder.getDistributionPoint() != null && uniqueitem instanceof UniqueItemPool)
		{
			((UniqueItemPool)uniqueitem).setLastDistributionPointLink(new DistributionPointLink(workOrder.getDistributionPoint().getID()));
			((UniqueItemPool)uniqueitem).setDistributionPoint(null);
		}
		
		uniqueitem.setLastWearerEmploymentLink(null);
		// A lease of 0 weeks is normalised to null; non-zero values are kept.
		if (uniqueitem.getLeaseWeeks() != null && uniqueitem.getLeaseWeeks().intValue() == 0)
		{
			uniqueitem.setLeaseWeeks(null);
		}
		uniqueitem.setSubstituteProduct(null);
		uniqueitem.setSubstituteSizeDefinition(null);
		uniqueitem.setSubstituteWorkOrderLine(null);
		
		// Business Unit
		if(uniqueitem.getProduct().isRecordPassiveStock() && AppServer.getInstance().isDatabaseSettingsOverAllUniqueGarmentID() 
			&& uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null 
			&& uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom() != null){
			uniqueitem.setBusinessUnit(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom().getManagedByBU());
		}else{
			uniqueitem.setBusinessUnit(getSession().getCurrentBusinessUnit());
		}
	}

	/**
	 * Builds the dismount scan from the item. The customer and distribution point links are set
	 * only when the work order provides them; otherwise they keep what makeScan gave.
	 */
	protected Scan fillScanForDismounting(UniqueItem uniqueitem, WorkOrder workOrder, long transactionTypeID)
		throws ServerArchipelException
	{
		Scan				scan;

		scan = uniqueitem.makeScan(getSession().toUserSession(), transactionTypeID);
		scan.setIssueDate(null);
		scan.setDaysLate(0);
		if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint().getCustomer() != null)
		{
			scan.setCustomerLink(new CustomerLink(workOrder.getDistributionPoint().getDeliveryPoint().getCustomer().getID()));
		}
		scan.setWearerEmploymentLink(null);
		if (workOrder.getDistributionPoint() != null)
		{
			scan.setDistributionPointLink(new DistributionPointLink(workOrder.getDistributionPoint().getID()));
		}
		scan.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());
		scan.setQualityGrade(uniqueitem.getUniqueItemFixedInfo().getQualityGrade());
		scan.setRoute(null);
		
		return scan;
	}
	
	protected OutOfCirculationHistory fillOutOfCirculationHistoryForDismounting(UniqueItem uniqueitem, WorkOrder workOrder, BusinessUnit oldBusinessUnit, int normLifeTime)
        throws ServerArchipelException
    {
		OutOfCirculationHistory	history		= null;
		Timestamp				timestamp	= new Timestamp(System.currentTimeMillis());
		java.sql.Date			currentDate	= new java.sql.Date(System.currentTimeMillis());

		// Returns null when the item has no customer, so callers must handle a null history.
		if(uniqueitem.getCustomer() != null)
		{
			history = new OutOfCirculationHistory();
			history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
			history.setForBusinessUnit(oldBusinessUnit);
			history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(uniqueitem.getCustomer().getID(), uniqueitem.getProduct().getID()));
			history.setUniqueItem(uniqueitem);
			history.setOutOfCircDate(timestamp);
			history.setInCircDate(uniqueitem.getUniqueItemFixedInfo().getFirstIssueDate());
			history.setReasonCode(uniqueitem.getUniqueItemFixedInfo().getReasonCode());					
			history.setQuantity(1);								// Only 1 quantity is possible for unique items

			Calendar calendar = Calendar.getInstance();
			history.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(calendar.getTime()));
			history.setOutOfCircWeek(ABSUtil.getWeekNumber(calendar.getTime()));
			history.setOutOfCircDay(ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
			// Days are divided by 7.0 before rounding to whole weeks, e.g. 24 days gives 3.43
			// before rounding.
			history.setWeeksInUsePrevIssue((int)ABSUtil.round(uniqueitem.getUniqueItemFixedInfo().getDaysInCircPrevIssue() / 7.0, 0));
			history.setWeeksInUseThisIssue((int)ABSUtil.round(ABSUtil.getDaysBetween(uniqueitem.getUniqueItemFixedInfo().getLastIssueDate(), currentDate) / 7.0, 0));
			history.setNormLifeTime(normLifeTime);
			history.setEndDateFullRent(uniqueitem.getUniqueItemFixedInfo().getEndDateFullRent());

			history.setTheoreticalPercentage(0.0);
			history.setEnteredPercentage(0.0);
			history.setToBeChargePercentage(0.0);
			history.setRagReason(null);

			if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint().getCustomer() != null)
			{
				history.setCustomer(new Customer(workOrder.getDistributionPoint().getDeliveryPoint().getCustomer().getID()));
			}
			
			// Status 0 requires both the reason code and the customer to charge residual value;
			// every other combination gives status 1.
			if(uniqueitem.getUniqueItemFixedInfo().getReasonCode().isChargeResidualValue() && uniqueitem.getCustomer() != null && uniqueitem.getCustomer().isChargeResidualValue())
			{
				history.setStatus(0);
			}
			else
			{
				history.setStatus(1);
			}
						
			history.setWearerEmployment(null);
			history.setDistributionPoint(workOrder.getDistributionPoint());
			history.setInvoiceNumber(0L);           
			history.setProduct(uniqueitem.getProduct());	
			history.setSizeDefinition(uniqueitem.getSizeDefinition());
			history.setWorkstationCode(getSession().getWorkstationCode());
			history.setCustomerOwned(uniqueitem.isCustomerOwned());
			// Reads the related customer as it stands when this is called.
			history.setCustomerRelated(uniqueitem.getRelatedCustomer() != null);
			history.setQualityGrade(uniqueitem.getUniqueItemFixedInfo().getQualityGrade());
			history.setCurrency(null);
			if(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation() != null){
				history.setStockRoom(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getStockRoom());
				history.setRowCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getRowCode());
				history.setLocationCode(uniqueitem.getUniqueItemFixedInfo().getStockRoomLocation().getLocationCode());
			}
			history.setChargeType(1);
			history.setPrimaryID(uniqueitem.getPrimaryID());
			
			// The customer is only set when the distribution point has a delivery point customer
			if (history.getCustomer() != null){
				history.getCustomer().setScansOnDeliveryNote(pdCustomer.getScansOnDeliveryNoteForCustomer(history.getCustomer().getID()));
				if (history.getCustomer().isReturnedToStockItems()){
					// The packing note ID depends only on the customer's returned-to-stock
					// setting.
					history.setPackingNoteID(-999L);
				}else{
					history.setPackingNoteID(-1L);
				}
			}
		}
		return history;
	}
		
	/**
	 * Variant for non-unique garments. It always returns a history, carries the given quantity,
	 * and has no unique item, primary ID, first issue date or weeks in use.
	 */
	protected OutOfCirculationHistory fillOutOfCirculationHistoryForDismountingNU (WorkOrder workOrder, WorkOrderLine workOrderLine, int normLifeTime, ReasonCode reasonCode, long qualityGradeID, StockRoomLocation stockRoomLocation, int quantity) 
	  throws ServerArchipelException
	
	{
		OutOfCirculationHistory	history		= null;
		Timestamp				timestamp	= new Timestamp(System.currentTimeMillis());
		
		history = new OutOfCirculationHistory();
		history.setProcessBusinessUnit(getSession().getCurrentBusinessUnit());
		history.setForBusinessUnit(workOrder.getCustomer() != null ? workOrder.getCustomer().getDefaultBU() : null);
		history.setInvoicedBusinessUnit(pdProduct.getInvoiceBusinessUnit(workOrder.getCustomer().getID(), workOrderLine.getProduct().getID()));
		history.setUniqueItem(null);
		history.setOutOfCircDate(timestamp);
		history.setInCircDate(null);
		history.setReasonCode(reasonCode);					
		history.setQuantity(quantity);

		Calendar calendar = Calendar.getInstance();
		history.setOutOfCircYear(ABSUtil.getYearNumberOfWeek(calendar.getTime()));
		history.setOutOfCircWeek(ABSUtil.getWeekNumber(calendar.getTime()));
		history.setOutOfCircDay(ABSUtil.fromJavaToABSDayOfWeek(calendar.get(Calendar.DAY_OF_WEEK)));
		history.setWeeksInUsePrevIssue(0);
		history.setWeeksInUseThisIssue(0);
		history.setNormLifeTime(normLifeTime);
		history.setEndDateFullRent(null);

		history.setTheoreticalPercentage(0.0);
		history.setEnteredPercentage(0.0);
		history.setToBeChargePercentage(0.0);
		history.setRagReason(null);

		if (workOrder.getDistributionPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint() != null && workOrder.getDistributionPoint().getDeliveryPoint().getCustomer() != null)
		{
			history.setCustomer(new Customer(workOrder.getDistributionPoint().getDeliveryPoint().getCustomer().getID()));
		}
		
		// Same status rule as for unique items, but taken from the work order's customer.
		if(reasonCode.isChargeResidualValue() && workOrder.getCustomer() != null && workOrder.getCustomer().isChargeResidualValue())
		{
			history.setStatus(0);
		}
		else
		{
			history.setStatus(1);
		}
					
		history.setWearerEmployment(null);
		history.setDistributionPoint(workOrder.getDistributionPoint());
		history.setInvoiceNumber(0L);           
		history.setProduct(workOrderLine.getProduct());	
		history.setSizeDefinition(workOrderLine.getSizeDefinition());
		history.setWorkstationCode(getSession().getWorkstationCode());
		history.setCustomerOwned(workOrder.isCustomerOwned());
		history.setCustomerRelated(workOrder.isBillToCustomerRelated());
		history.setQualityGrade(new QualityGrade(qualityGradeID));
		history.setCurrency(null);
		if(stockRoomLocation != null){
			history.setStockRoom(stockRoomLocation.getStockRoom());
			history.setRowCode(stockRoomLocation.getRowCode());
			history.setLocationCode(stockRoomLocation.getLocationCode());
		}
		history.setChargeType(1);
		history.setPrimaryID(null);
		
		// The customer is only set when the distribution point has a delivery point customer
		if (history.getCustomer() != null){
			
			history.getCustomer().setScansOnDeliveryNote(pdCustomer.getScansOnDeliveryNoteForCustomer(workOrder.getCustomer().getID()));
			if (history.getCustomer().isReturnedToStockItems()){
				history.setPackingNoteID(-999L);
			}else{
				history.setPackingNoteID(-1L);
			}
		}
		
		return history;
	}
	
    /**
     * Delegates with default values: -1 for the IDs, an empty ID code, false and null.
     */
    public UniqueItem getUniqueItemForInScan(UniqueItem ui, ScheduledProcessLogFile log) throws ServerArchipelException, ScanException {
        return getUniqueItemForInScan(-1L, "", ui, log, false, null, -1L, -1L);
    }

    protected UniqueItem getUniqueItemForInScan(long businessUnitID, String IDCode, 
            UniqueItem ui, ScheduledProcessLogFile log) throws ServerArchipelException, ScanException {
        return getUniqueItemForInScan(businessUnitID, IDCode, null, null, false, null, -1L, -1L);
    }

	/**
	 * Returns early when considerProcessRun is set and a plant process exists, and when there is
	 * no wearer inventory; nothing is stored in either case.
	 */
	private void checkoutAutomaticFlagReturnToStockDecreaseMaxInv(UniqueItem uniqueItem, WearerInventory uiWearerInventory, boolean considerProcessRun, ScheduledProcessLogFile log) throws ServerArchipelException, ScanException
	{
		if (considerProcessRun && plantProcess != null)
		{
			return;
		}

		if (uiWearerInventory == null)
		{
			// No needed to check
			return;
		}
		
		// Retrieve generic flag to assign
		Flag flagDecreaseMax = getAutomaticFlag(7);
		// Items that are not UniqueItemNonPool always count as not free extra.
		Boolean uinpFreeExtraItem = uniqueItem instanceof UniqueItemNonPool
										? ((UniqueItemNonPool)uniqueItem).isFreeExtraGarment()
										: Boolean.FALSE;
		
		if ( (uiWearerInventory.getQtyToBeReturnedDecreaseMax() 	> 0 && !uinpFreeExtraItem) ||			// decrease only quantity to be returned of obligatory cloths
				(uiWearerInventory.getQtyToBeReturnedDecreaseFree()	> 0 &&  uinpFreeExtraItem)	)			// in case of free cloths decrease quantity referred only to free item and not to non-obligatory cloths 
		{
			// If the current garment has quantity to be returned (for the relative wearer) different from 0 then add the flag

			boolean	flagReplacementExists = pdUniqueItemFlag.existsAutomaticFlagForUnique(4, uniqueItem.getID());

			if (!flagReplacementExists)
			{
				// A missing automatic flag 7 only raises ScanException when a flag would actually
				// be added.
				if (flagDecreaseMax == null)
				{
					throw new ScanException(this.res.getString("msgAutomaticFlagDecreaseMaxInv"));
				}

				UniqueItemFlag uiflag = new UniqueItemFlag(flagDecreaseMax.getID());
				uiflag.setFlagType((short) 1);
				uiflag.setStartDate(new java.sql.Date(System.currentTimeMillis()));
				uiflag.setDbFlag('I');
				ArrayList flags = new ArrayList();
				flags.add(uiflag);

				// The flag insert and the wearer inventory update are committed together; a
				// UniqueConstrainedException rolls both back and only writes a warning, so no
				// exception reaches the caller.
				try
				{
					pdUniqueItemFlag.storeAll(uniqueItem.getID(), flags);
					pdWearerInventory.updateWearerInventoryForOutscan(uiWearerInventory.getID(), false, uinpFreeExtraItem);
					Transaction.commit();
				}
				catch (UniqueConstrainedException toIgnore)
				{
					writeWarningMessage(uniqueItem.getPrimaryID(), 0, log);
					Transaction.rollback();
				}
			}
		}
	}
	
}
