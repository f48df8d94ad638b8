/*
 * Computes and stores expected delivery dates and internal shipping dates for work orders and
 * their lines. It counts days forward from a start date, which is today or a purchase-order
 * confirmation date, adding stock-room service days, prewash days, logistical days and the
 * non-business days those spans cross. calculateExpectedDeliveryDateForExtendedCustomerService
 * produces the delivery date, and for customerType 0 it asks the contract or delivery service for
 * the next delivery date. calculateInternalShippingDateForExtendedCustomerService counts service
 * days and, under calculation method 0, prewash days. The public entry points collect ids from a
 * work order, work-order line, wearer inventory or product, call one of these two calculators,
 * then write each line's date and the work order's latest date. Most update paths return without
 * change unless the EXTENDEDCUSTOMERSERVICE module is present.
 */
package obvatia.bl.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDNonBusinessDay;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDStockRoomServicingBU;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.ExceptionHandler;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every Spring lookup a new instance, so the session field below belongs to
 * the caller that obtained the bean.
 */
@Service
@Scope("prototype")
public class ExpectedDeliveryDateHelper implements MethodObject {

	/**
	 * Captured once, when the instance is built. It supplies the current business unit's plant for
	 * settings and the business unit shown in debug logs.
	 */
	private Session session = AppServer.getCurrentSession();
	
	protected final Logger logger = Logger.getLogger(this.getClass());
	
	private IPDStockRoom pdStockRoom;
	private IPDStockRoomServicingBU pdStockRoomServicingBU;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDWorkOrder pdWorkOrder;
	private IPDWearerInventory pdWearerInventory;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDNonBusinessDay pdNonBusinessDay;
	/**
	 * Used only in the final lookup of the delivery-date calculator, and only when customerType is
	 * 0: contractService when includePODeliveryTerms is false, deliveryService when it is true.
	 */
	private ContractService contractService;
	private DeliveryService deliveryService;
	
	/**
	 * Returns without any write when the module is missing, the status code is "05", or the work
	 * order type is 2, 91 or 7. Type 4 copies the work order's existing expected complete date to
	 * its lines. Other types recompute each line from today and store the line dates and the
	 * header maximum. The lines must already be on wo, because they are not reloaded here; with no
	 * lines, nothing is written.
	 */
	public void updateWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		boolean hasExtendedCustomerService = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
		if (!hasExtendedCustomerService || "05".equals(wo.getStatus().getCode()) 
				|| wo.getWorkOrderType() == 2
				|| wo.getWorkOrderType() == 91
				|| wo.getWorkOrderType() == 7) {
			return;
		}
		
		if (wo.getWorkOrderType() == 4) {
			storeWorkOrderExpectedDeliveryDateForSales(wo);
		} else {
			computeWorkOrderExpectedDeliveryDateForNotSales(wo, true);
		}
	}

	/**
	 * Reloads the work order and all its lines before computing, so the result does not depend on
	 * the caller's copy. Both branches pass update=false, so this only returns a date and stores
	 * nothing. With no lines, a non-sales order returns null.
	 */
	public Date computeWorkOrderExpectedDeliveryDate(WorkOrder wo) throws ServerArchipelException {
		pdWorkOrder.loadInfo(wo);
		wo.setAllWorkOrderLines(pdWorkOrderLine.loadAll(wo.getID()));

		if (wo.getWorkOrderType() == 4) {
			return computeWorkOrderExpectedDeliveryDateForSales(wo, false);
		} else {
			return computeWorkOrderExpectedDeliveryDateForNotSales(wo, false);
		}
	}

	// sales
	private void storeWorkOrderExpectedDeliveryDateForSales(WorkOrder wo) throws ServerArchipelException {
		// No calculation: the work order's expected complete date is written unchanged onto every
		// line of the order.
		pdWorkOrderLine.updateExpectedDateForWorkOrder(wo.getID(), wo.getExpectedCompleteDate());
	}

	/**
	 * One calculation covers the whole order. It starts today and uses no wearer (-1), no
	 * processing business unit (-1), prewash 0, merchandise type 1 and customerType 0. Because
	 * prewash is 0, the missing processing business unit is never read. When update is true, the
	 * same date goes to the header column and to all lines.
	 */
	private Date computeWorkOrderExpectedDeliveryDateForSales(WorkOrder wo, boolean update) throws ServerArchipelException {
		DTOWorkOrderDelivery dto = null;
		long processingStockRoomId =  wo.getProcessingStockRoom().getID();
		long customerId = (wo.getCustomer() != null) ? wo.getCustomer().getID() : -1;
		long wearerId = -1;
		long businessUnitId = wo.getBusinessUnit().getID();
		long lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
		
		long processingBusinessUnitID = -1;
		long departmentID = (wo.getDistributionPoint() != null && wo.getDistributionPoint().getDepartment() != null)? wo.getDistributionPoint().getDepartment().getID() : -1;
		int prewash = 0;

		dto = calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomId, customerId, wearerId, businessUnitId, lminimumFutureDate, false, processingBusinessUnitID, prewash, departmentID, 1, 0);

		Date edd = dto.getDefaultDeliveryDate();
		if (update) {
			pdWorkOrder.updateColumn("WORKORDER", "EXPECTEDCOMPLETEDATE", wo.getID(), edd);
			pdWorkOrderLine.updateExpectedDateForWorkOrder(wo.getID(), edd);
		}
		
		return edd;
	}

	// not sales
	private Date computeWorkOrderExpectedDeliveryDateForNotSales(WorkOrder wo, boolean update) throws ServerArchipelException {
		if (ABSUtil.isEmpty(wo.getAllWorkOrderLines())) {
			return null;
		}

		// Seeded with ABSUtil's minimum date so that the first real line date always replaces it.
		Date maxEDD = ABSUtil.getABSMinDate();
		for (WorkOrderLine wol : wo.getAllWorkOrderLines()) {
			DTOWorkOrderDelivery dto = null;
			long processingStockRoomId =  wo.getProcessingStockRoom().getID();
			long customerId = (wo.getCustomer() != null) ? wo.getCustomer().getID() : -1;
			long wearerId = (wo.getWearerEmployment() != null  && wo.getWearerEmployment().getWearer() != null)? wo.getWearerEmployment().getWearer().getID() : -1;
			long businessUnitId = wo.getBusinessUnit().getID();
			long lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
			
			// A result of -1 means no processing business unit was found for this product and
			// customer, so the work order's own business unit is used instead.
			long processingBusinessUnitId = pdWearerInventory.getProcessingBUForWI(wol.getProduct().getID(), customerId);
			if (processingBusinessUnitId == -1) {
				processingBusinessUnitId = businessUnitId;
			}
			
			long departmentID = (wo.getDistributionPoint() != null && wo.getDistributionPoint().getDepartment() != null)? wo.getDistributionPoint().getDepartment().getID() : -1;
			int prewash = wol.getPrewash();
			// Origin 8 sets customerType 1. The calculator then skips the contract and delivery
			// lookup and returns the start date plus the counted days.
			int customerType = (wo.getOrigin()==8) ? 1 : 0;
	
			dto = calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomId, customerId, wearerId, businessUnitId, lminimumFutureDate, false, processingBusinessUnitId, prewash, departmentID, wol.getProduct().getTypeOfMerchandise(), customerType);
			
			if (update) {
				pdWorkOrderLine.updateExpectedDate(wol.getID(), dto.getDefaultDeliveryDate());
			}
			
			if (ABSUtil.compareSQLDates(maxEDD, dto.getDefaultDeliveryDate()) < 0) {
				maxEDD = dto.getDefaultDeliveryDate();
			}
		}

		if (update) {
			pdWorkOrder.updateColumn("WORKORDER", "EXPECTEDCOMPLETEDATE", wo.getID(), maxEDD);
		}
		
		return maxEDD;
	}


	/**
	 * Uses the same guards as the delivery-date update. Type 4, or the CALCMETHODWOISD setting
	 * equal to 1, copies the work order's own internal shipping date to its lines. Otherwise every
	 * line is recomputed and stored.
	 */
	public void updateWorkOrderInternalShippingDate(WorkOrder wo) throws ServerArchipelException {
		boolean hasExtendedCustomerService = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
		int calcMethodWOISD = AppServer.getIntSettingValue("CALCMETHODWOISD");
		if (!hasExtendedCustomerService || "05".equals(wo.getStatus().getCode()) 
				|| wo.getWorkOrderType() == 2
				|| wo.getWorkOrderType() == 91
				|| wo.getWorkOrderType() == 7) {
			return;
		}
		
		if (wo.getWorkOrderType() == 4 || calcMethodWOISD==1) {
			storeWorkOrderInternalShippingDateForSales(wo);
		} else  {
			updateWorkOrderInternalShippingDateForNotSales(wo);
		}
	}

	private void storeWorkOrderInternalShippingDateForSales(WorkOrder wo) throws ServerArchipelException {
		pdWorkOrderLine.updateInternalShippingDateForWorkOrder(wo.getID(), wo.getInternalShippingDate());
	}
	
	/**
	 * Recomputes from today for each line and writes each line's result straight away. The header
	 * then receives the latest line date. Wearer and department are not collected here because the
	 * shipping-date calculator does not take them.
	 */
	private void updateWorkOrderInternalShippingDateForNotSales(WorkOrder wo) throws ServerArchipelException {
		if (ABSUtil.isEmpty(wo.getAllWorkOrderLines())) {
			return;
		}

		Date maxISD = ABSUtil.getABSMinDate();
		for (WorkOrderLine wol : wo.getAllWorkOrderLines()) {
			DTOWorkOrderDelivery dto = null;
			long processingStockRoomId =  wo.getProcessingStockRoom().getID();
			long customerId = (wo.getCustomer() != null) ? wo.getCustomer().getID() : -1;
			long businessUnitId = wo.getBusinessUnit().getID();
			long lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));
			
			// A result of -1 falls back to the work order's business unit, as in the delivery-date
			// loop.
			long processingBusinessUnitId = pdWearerInventory.getProcessingBUForWI(wol.getProduct().getID(), customerId);
			if (processingBusinessUnitId == -1 ) {
				processingBusinessUnitId = businessUnitId; 					
			}
			int prewash = wol.getPrewash();
						
			dto = calculateInternalShippingDateForExtendedCustomerService(processingStockRoomId, customerId, businessUnitId, lminimumFutureDate, prewash, processingBusinessUnitId);			
			pdWorkOrderLine.updateInternalShippingDate(wol.getID(), dto.getDefaultDeliveryDate());
			
			if (ABSUtil.compareSQLDates(maxISD, dto.getDefaultDeliveryDate()) < 0) {
				maxISD = dto.getDefaultDeliveryDate();
			}
		}

		pdWorkOrder.updateColumn("WORKORDER", "INTERNALSHIPPINGDATE", wo.getID(), maxISD);
	}
	
	/**
	 * Reads the processing business unit and the PREWASH column of the given work-order line, with
	 * 0 as the fallback passed to ABSUtil.toInt. It then calls the delivery-date calculator with
	 * merchandise type 2 and customerType 0. That call always passes includePODeliveryTerms as
	 * false, so the contract-service lookup is the one used.
	 */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForWOL(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long workOrderLineID, long departmentID) throws ServerArchipelException {
		long processingBusinessUnitID = -1;
		int wolPreWashForGarments = 0;
		
		processingBusinessUnitID = pdWorkOrderLine.getProcessingBusinessUnitForWOL(workOrderLineID);
		wolPreWashForGarments = ABSUtil.toInt( HelperService.getObjectByCode("WORKORDERLINE", "PREWASH", 1, new String[]{"WORKORDERLINE_ID"}, new Long[]{workOrderLineID}), 0);

		return calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, false, processingBusinessUnitID, wolPreWashForGarments, departmentID, 2, 0);
	}

	/**
	 * Loads the wearer inventory record to get its product, size and finishing method. Prewash
	 * stays 0 unless the PREWASHFORGARMENTS setting is non-zero or is used as the default for the
	 * current plant. In that case prewash comes from the customer's product list entry valid
	 * today, or 0 when no entry is found. The processing business unit here has no fallback, so it
	 * may remain -1.
	 */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForWI(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, long wearerInventoryID, long departmentID) throws ServerArchipelException {
		int settingPrewashForGarments = 0;
		boolean isPrewashForGarmentsDefault = false;
		int wolPreWashForGarments = 0;
		long processingBusinessUnitID = -1;
				
		WearerInventory wi = new WearerInventory(wearerInventoryID);
		pdWearerInventory.loadInfo(wi);
		processingBusinessUnitID = pdWearerInventory.getProcessingBUForWI(wi.getProduct().getID(), customerID);

		settingPrewashForGarments = AppServer.getIntSettingValue("PREWASHFORGARMENTS");
		isPrewashForGarmentsDefault = AppServer.getInstance().isSettingUsedAsDefault(session.getCurrentBusinessUnit().getPlant(), "PREWASHFORGARMENTS");
		
		ProductListPerCustomer plpc = null;
		if (settingPrewashForGarments != 0 || isPrewashForGarmentsDefault) {
			plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()), customerID, wi.getProduct().getID(), wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), -1, false, true);
			wolPreWashForGarments = ((plpc != null ? plpc.getAllowPreWash() : 0));
		}
		
		return calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, false, processingBusinessUnitID, wolPreWashForGarments, departmentID, 2, 0);
	}
	
	/**
	 * Takes the prewash flag and merchandise type from the caller and resolves the processing
	 * business unit from product and customer. When none is found (-1), it falls back to the given
	 * business unit.
	 */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerServiceForPSFM(long stockRoomID, long customerID, long wearerID, long productID, long businessUnitID, long lminimumFutureDate, boolean includePODeliveryTerms, int prewash, long departmentID, int typeOfMerchandise) throws ServerArchipelException {
		long processingBusinessUnitID = pdWearerInventory.getProcessingBUForWI(productID, customerID);
		if (processingBusinessUnitID == -1) {
			processingBusinessUnitID = businessUnitID;
		}
		
		return calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, false, processingBusinessUnitID, prewash, departmentID, typeOfMerchandise, 0);
	}
	
	/**
	 * Worked example with method 0 and prewash 1, starting Monday, 2 service days and no
	 * non-business days: the date reaches Wednesday. Prewash days for Wednesday, say 1, give 3
	 * days. Logistical days for Thursday, say 1, give 4 days. For customerType 0 the contract
	 * service then picks the next delivery date on or after start plus 4. If that lookup yields
	 * nothing, start plus 4 is returned.
	 */
	public DTOWorkOrderDelivery calculateExpectedDeliveryDateForExtendedCustomerService(long stockRoomID, long customerID, long wearerID, long businessUnitID, long lminimumFutureDate, 
			                                   boolean includePODeliveryTerms, long processingBusinessUnitID, int preWash, long departmentID, int typeOfMerchandise, int customerType) throws ServerArchipelException {
		// If the long value converts to null, the counting below starts from today.
		Date minimumFutureDate = ABSUtil.fromLongToDate(lminimumFutureDate);
		Date today = new Date(System.currentTimeMillis()); 
		minimumFutureDate = (minimumFutureDate != null) ? minimumFutureDate : today;
		// any type of merchandise other than 2 is treated as 1
		typeOfMerchandise = (typeOfMerchandise == 2 ? typeOfMerchandise : 1);
		int calcMethodWOEDD = 0;
		// If the setting cannot be read, the failure is only logged and method 0 is used.
		try{
			calcMethodWOEDD = AppServer.getIntSettingValue("CALCMETHODWOEDD");
		} catch (ServerArchipelException sae) {
			ExceptionHandlerServer.handleWithLogOnly(sae, "");
		}
		
		Date defaultDeliveryDate = null;
		int addDays = 0;
		int serviceDays = 0;
		int numberPrewashDaysPerBU = 0;
		int dayNo = 0;
		int logisticalDays = 0;
		try {
			// With no stock-room/business-unit link, service days count as 0.
			StockRoomServicingBU srbu = pdStockRoomServicingBU.loadSRBU(stockRoomID, businessUnitID);
			serviceDays = (srbu != null) ? srbu.getServiceDays() : 0;	
			addDays += serviceDays;
			// Adds the count of non-business days the stock room hits while covering the service
			// days from the start date.
			addDays += pdNonBusinessDay.addNonBusinessDaysForStockroom(addDays, stockRoomID, minimumFutureDate);
			Date dateTemp = ABSUtil.getDatePlusDays(minimumFutureDate, addDays);
			// The weekday is taken after the service days, because prewash and logistical day
			// counts vary by day of the week.
			dayNo = ABSUtil.getABSDayOfWeek(dateTemp);
			// Method 0 adds prewash before logistics, and takes the prewash days from the business
			// unit that manages the stock room and from its plant. Any other method adds logistics
			// first and then prewash, taken from processingBusinessUnitID and its plant. Only that
			// second branch reads processingBusinessUnitID.
			if(calcMethodWOEDD==0){	
				if (preWash == 1) {					
					DTOBusinessUnit managingBUForStockRoom = pdStockRoom.getManagedByBUForStockRoom(stockRoomID);
					numberPrewashDaysPerBU = pdBusinessUnit.getPrewashDays(managingBUForStockRoom.getID(), dayNo);
					addDays += numberPrewashDaysPerBU;
					addDays += pdNonBusinessDay.addNonBusinessDaysForProcessingBU(numberPrewashDaysPerBU, managingBUForStockRoom.getPlantId(), dateTemp);
				}
				// Recomputed because prewash may have moved the date, and the logistical days
				// depend on the new weekday.
				dateTemp = ABSUtil.getDatePlusDays(minimumFutureDate, addDays);
				dayNo = ABSUtil.getABSDayOfWeek(dateTemp);
				logisticalDays = pdStockRoomServicingBU.getLogisticalDays(srbu, dayNo);
				addDays += logisticalDays;
				addDays += pdNonBusinessDay.addNonBusinessDaysForStockroom(logisticalDays, stockRoomID, dateTemp);
			}
			else{
				logisticalDays = pdStockRoomServicingBU.getLogisticalDays(srbu, dayNo);
				addDays += logisticalDays;
				addDays += pdNonBusinessDay.addNonBusinessDaysForStockroom(logisticalDays, stockRoomID, dateTemp);
				
				// Recomputed after logistics so that the prewash days are looked up for the
				// weekday actually reached.
				dateTemp = ABSUtil.getDatePlusDays(minimumFutureDate, addDays);
				dayNo = ABSUtil.getABSDayOfWeek(dateTemp);
				
				if (preWash == 1) {					
					long plantID = pdBusinessUnit.getPlantIdForBusinessUnitId(processingBusinessUnitID);
					numberPrewashDaysPerBU = pdBusinessUnit.getPrewashDays(processingBusinessUnitID, dayNo);
					addDays += numberPrewashDaysPerBU;
					addDays += pdNonBusinessDay.addNonBusinessDaysForProcessingBU(numberPrewashDaysPerBU, plantID, dateTemp);
				}
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLog("Err. on calculateDefaultDeliveryDate: " + e.getMessage() + ABSUtil.getPrintStackTrace(0,-1));
		}
		if (customerType == 0){
			try {
				// add minimumFutureDate +  addDays
				lminimumFutureDate = ABSUtil.fromDateToLong(ABSUtil.getDatePlusDays(ABSUtil.fromLongToDate(lminimumFutureDate), addDays));
				
				DeliverySchemeProcedures deliverySchemeProcedures = Main.getBean(DeliverySchemeProcedures.class);
				
				if (!includePODeliveryTerms){
					defaultDeliveryDate = contractService.getNextDeliveryDate(deliverySchemeProcedures, wearerID, ABSUtil.fromLongToDate(lminimumFutureDate), customerID, departmentID, typeOfMerchandise, true); 
				} else {
					defaultDeliveryDate = deliveryService.getNeededDateForWOrkOrderGeneration(lminimumFutureDate, customerID, departmentID, typeOfMerchandise, true, wearerID, stockRoomID, addDays);
				}
			}
			catch (Exception e) {
				ExceptionHandler.handleWithLogOnly(e, e.getMessage());
			}
		}		
		
		// Used for customerType 1 and whenever the lookup returns null or fails: the start date,
		// or today, plus the counted days.
		if (defaultDeliveryDate == null) {
			defaultDeliveryDate = ABSUtil.getDatePlusDays(minimumFutureDate, addDays);
		}
		logger.debug("calculateDefaultDeliveryDate: crt BU = " + session.getCurrentBusinessUnit() +
				     ", input params: stockRoomID / customerID / wearerID /  businessUnitID / lminimumFutureDate / departmentID ="
				     + stockRoomID + " / " + customerID + " / " + wearerID + " / " + businessUnitID + " / "  + lminimumFutureDate + " / " + departmentID + 
				     "/n defaultDeliveryDate, serviceDays, wolPreWash, numberPrewashDaysPerBU, dayNo, logisticalDays =  " + 
				     defaultDeliveryDate + " / " + serviceDays + " / " + preWash + " / " + numberPrewashDaysPerBU + " / " + dayNo + " / " + logisticalDays);
		// The parts of the count are returned alongside the date so that callers and logs can see
		// how it was built.
		return new DTOWorkOrderDelivery(-1, defaultDeliveryDate, 0, serviceDays, preWash, numberPrewashDaysPerBU, dayNo, logisticalDays);
    }
	
	/**
	 * For each work-order line tied to the purchase-order line, the dates are computed from the
	 * confirmation date instead of today. If the module check itself fails, the module is treated
	 * as absent and the confirmation date is written directly as the line's expected date. A
	 * failure on one line is logged and the loop moves on to the next line.
	 */
	public void updateWOLExpectedDateAfterPOConfirmationForAdvancedPurchasing(long purchaseOrderLineID, Date confirmDate, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
		List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
		try {
			boolean hasEXTENDEDCUSTOMERSERVICE = false;
			try {
				hasEXTENDEDCUSTOMERSERVICE = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			// The ssUpdateEddOnConfirmPO value is passed through so that the data layer can select
			// which lines qualify.
			woLines = pdWorkOrderLine.getWOLInfoForPOConfirmationForAdvancedPurchasing(purchaseOrderLineID, ssUpdateEddOnConfirmPO);
			if (woLines == null || woLines.isEmpty()) {
				return;
			}
			for (WorkOrderLine wol : woLines) {
				// Each id defaults to -1 when the work order lacks that link, so lines with
				// missing links are still calculated.
				long processingBusinessUnitID = pdWorkOrderLine.getProcessingBusinessUnitForWOL(wol.getID());
				long processingStockroomID = -1;
				if (wol.getWorkOrder().getProcessingStockRoom() != null){
					processingStockroomID = wol .getWorkOrder().getProcessingStockRoom() .getID();
				}
				long customerID = -1;
				if (wol.getWorkOrder().getCustomer() != null){
					customerID = wol.getWorkOrder().getCustomer().getID();
				}
				long wearerID =-1;
				if (wol.getWorkOrder().getWearerEmployment() != null && 
					wol.getWorkOrder().getWearerEmployment().getWearer() != null) {
					wearerID = wol.getWorkOrder().getWearerEmployment().getWearer().getID() ;
				}
				long businessUnitID = -1;
				if (wol.getWorkOrder().getBusinessUnit() != null ) {
					businessUnitID = wol .getWorkOrder().getBusinessUnit().getID();
				}
				long departmentID=-1;
				// The department comes from the wearer employment's distribution point here, not
				// from the work order's own distribution point as in the methods above.
				if (wol.getWorkOrder().getWearerEmployment() != null
						&& wol .getWorkOrder().getWearerEmployment().getDistributionPoint() != null
								&& wol .getWorkOrder().getWearerEmployment().getDistributionPoint().getDepartment() != null) {
					departmentID = wol.getWorkOrder().getWearerEmployment().getDistributionPoint().getDepartment().getID();
				}
				
				DTOWorkOrderDelivery dto = null;
				try{
					if (hasEXTENDEDCUSTOMERSERVICE){
						dto = calculateExpectedDeliveryDateForExtendedCustomerService(processingStockroomID, customerID, wearerID, businessUnitID, ABSUtil.fromDateToLong(confirmDate), false, processingBusinessUnitID, wol.getPrewash(), departmentID, wol.getProduct().getTypeOfMerchandise(), 0);
						Date edd = dto.getDefaultDeliveryDate();
						if (edd == null)
							edd = (ABSUtil.compareSQLDates(confirmDate,Date.valueOf(LocalDate.now())) >= 0) ? confirmDate : Date.valueOf(LocalDate.now());
						
						// The internal shipping date is computed from the same confirmation date
						// and prewash flag and stored together with the delivery date in one
						// update.
						dto = calculateInternalShippingDateForExtendedCustomerService(processingStockroomID, customerID, businessUnitID, ABSUtil.fromDateToLong(confirmDate), wol.getPrewash(), processingBusinessUnitID);
						Date isd = dto.getDefaultDeliveryDate();
						
						pdWorkOrderLine.updateInternalShippingDateAndExpectedDeliveryDate(wol.getID(), isd, edd);
					} else {
						pdWorkOrderLine.updateExpectedDateForAdvancedPurchasing(wol.getID(), confirmDate);
					}
				} catch (ServerArchipelException sae) {
					ExceptionHandlerServer.addToLogOnly("Error on getExpectedDateForAdvancedPurchasing" + sae.getMessage());
				}
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	
	/**
	 * Returns the latest expected delivery date over the lines matched by purchase-order line and
	 * work order, using lconfirmDate as the start date. Returns null when no line matches.
	 */
	public Date getWOExpectedDateForCustomerService(long purchaseOrderLineID, long workorderID, long lconfirmDate ) throws ServerArchipelException{
		List<WorkOrderLine> woLines = new ArrayList<WorkOrderLine>();
		Date expectedWODate = null;
		try {
			woLines = pdWorkOrderLine.getWOLInfoForExpectedDateForCustomerService(purchaseOrderLineID, workorderID);
			if (woLines == null || woLines.isEmpty()) {
				return null;
			}
			for (WorkOrderLine wol : woLines) {
				// Starts as now, so a null DTO contributes the current time. A calculation error
				// sets it to null instead.
				Date crtExpectedWOLDate = new Date(System.currentTimeMillis());
				long processingStockroomID = -1;
				if(wol.getWorkOrder().getProcessingStockRoom() != null ){
					processingStockroomID = wol.getWorkOrder().getProcessingStockRoom().getID();
				}
				long customerID = -1;
				if(wol.getWorkOrder().getCustomer() != null ){
					customerID = wol.getWorkOrder().getCustomer().getID();
				}
				long wearerID=-1;
				if(wol.getWorkOrder().getWearerEmployment() != null 
						&& wol.getWorkOrder().getWearerEmployment().getWearer() != null){
					wearerID = wol .getWorkOrder().getWearerEmployment().getWearer().getID();
				}
				long businessUnitID = -1;
				if(wol.getWorkOrder().getBusinessUnit() != null ){
					businessUnitID = wol.getWorkOrder().getBusinessUnit() .getID();
				}
				long departmentID=-1;
				if(wol.getWorkOrder().getWearerEmployment() != null 
						&& wol.getWorkOrder().getWearerEmployment()
								.getDistributionPoint() != null
						&& wol.getWorkOrder().getWearerEmployment()
								.getDistributionPoint().getDepartment() != null){
					departmentID = wol.getWorkOrder().getWearerEmployment().getDistributionPoint().getDepartment().getID();
				}
				DTOWorkOrderDelivery dto = null;
				try{
					dto = calculateExpectedDeliveryDateForExtendedCustomerServiceForWOL(processingStockroomID, customerID, wearerID, businessUnitID, lconfirmDate, false, wol.getID(), departmentID);
					if( dto != null )
						crtExpectedWOLDate = dto.getDefaultDeliveryDate();
				} catch (ServerArchipelException sae) {
					crtExpectedWOLDate = null;
					ExceptionHandlerServer.addToLogOnly("Error on getWOExpectedDateForCustomerService" + sae.getMessage());
				}
				// Each line's date is folded into the running result through
				// ABSUtil.getMaxDateAcceptNull, which accepts null on either side.
				expectedWODate = ABSUtil.getMaxDateAcceptNull(expectedWODate, crtExpectedWOLDate);
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
		return expectedWODate;
	}
	
	
	/**
	 * This is the path without the module. Each work order's existing expected complete date is
	 * moved forward by DEFAULTSERVICEDAYS, plus NUMBEROFDAYSFORPREWASH when its customer has
	 * prewash set to 1. Both settings are read for the processing stock room's plant, or for the
	 * session plant when none is found. Example: the 1st plus 3 service days and 2 prewash days
	 * gives the 6th.
	 */
	public void updateWOExpectedCompleteDate(long purchaseOrderLineID, long lconfirmDate, int ssUpdateEddOnConfirmPO ) throws ServerArchipelException{
		java.sql.Date dateExpected=null;
		Plant woPlant = null;
		List<WorkOrder> workOrders =new ArrayList<WorkOrder>();
		try {
			workOrders = pdWorkOrder.getWOInfoForUpdateExpectedCompleteDate(purchaseOrderLineID, ssUpdateEddOnConfirmPO);
			if (workOrders.isEmpty()) {
				return;
			}
			for (WorkOrder wo : workOrders) {
				woPlant = pdWorkOrder.getPlantForWOProcessingStockroom(wo.getID());
				Plant plant = woPlant == null ? session.getCurrentBusinessUnit().getPlant() : woPlant;
				
				dateExpected = wo.getExpectedCompleteDate();
				int defaultServiceDays = AppServer.getInstance().getIntSettingValue(plant, "DEFAULTSERVICEDAYS");
				int numberOfDaysForPrewash = 0;
				if (wo.getCustomer() != null && wo.getCustomer().getPreWashForGarments() == 1) {
					numberOfDaysForPrewash = AppServer.getInstance().getIntSettingValue(plant, "NUMBEROFDAYSFORPREWASH");
				}					
				dateExpected = ABSUtil.getDatePlusDays(dateExpected, defaultServiceDays + numberOfDaysForPrewash);
				
				pdWorkOrder.updateExpectedDate(wo.getID(), dateExpected);
			}	
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		}
	}
	
	/**
	 * The processing business unit is resolved only for a positive productID, falling back to
	 * businessUnitID when none is found. Otherwise it stays -1.
	 */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerServiceForProduct(long stockRoomID, long customerID, long productID, long businessUnitID, long lminimumFutureDate, int prewash) throws ServerArchipelException {
		long processingBusinessUnitID = -1;
		if (productID > 0) {
			processingBusinessUnitID = pdWearerInventory.getProcessingBUForWI(productID, customerID);
			if (processingBusinessUnitID == -1 ) {
				processingBusinessUnitID = businessUnitID; 					
			}
		}
					
		return calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID, businessUnitID, lminimumFutureDate, prewash, processingBusinessUnitID);			
	}
	
	/**
	 * Counts service days plus the non-business days they cross, then, under method 0 with prewash
	 * 1, adds prewash days from the stock room's managing business unit. Unlike the delivery date,
	 * there are no logistical days and no contract lookup. Example: 2 service days, 1 non-business
	 * day and 1 prewash day give start plus 4.
	 */
	public DTOWorkOrderDelivery calculateInternalShippingDateForExtendedCustomerService(long stockRoomID, long customerID, long businessUnitID, long lminimumInternalShippingDate, int wolPreWash, long processingBusinessUnitID) throws ServerArchipelException {
		int addDays = 0;
		int serviceDays = 0;
		int numberPrewashDaysPerBU = 0;
		int dayNo = 0;
		int calcMethodWOISD = 0;
		Date minimumFutureDate = ABSUtil.fromLongToDate(lminimumInternalShippingDate);
		Date today = new Date(System.currentTimeMillis()); 
		minimumFutureDate = (minimumFutureDate != null) ? minimumFutureDate : today;
		try {
			try{
				// An unreadable setting is logged, and method 0 is used.
				calcMethodWOISD = AppServer.getIntSettingValue("CALCMETHODWOISD");
			} catch (ServerArchipelException sae) {
				ExceptionHandlerServer.handleWithLogOnly(sae, "");
			}
			StockRoomServicingBU srbu = pdStockRoomServicingBU.loadSRBU(stockRoomID, businessUnitID);
			serviceDays = (srbu != null) ? srbu.getServiceDays() : 0;	
			addDays += serviceDays;
			addDays += pdNonBusinessDay.addNonBusinessDaysForStockroom(addDays, stockRoomID, minimumFutureDate);
			if(calcMethodWOISD==0){
				Date dateTemp = ABSUtil.getDatePlusDays(minimumFutureDate, addDays);
				dayNo = ABSUtil.getABSDayOfWeek(dateTemp);
				if (wolPreWash == 1) {					
					DTOBusinessUnit managingBUForStockRoom = pdStockRoom.getManagedByBUForStockRoom(stockRoomID);
					numberPrewashDaysPerBU = pdBusinessUnit.getPrewashDays(managingBUForStockRoom.getID(), dayNo);
					addDays += numberPrewashDaysPerBU;
					addDays += pdNonBusinessDay.addNonBusinessDaysForProcessingBU(numberPrewashDaysPerBU, managingBUForStockRoom.getPlantId(), dateTemp);
				}
			}
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.addToLog("Err. on calculateDefaultDeliveryDate: " + e.getMessage() + ABSUtil.getPrintStackTrace(0,-1));
		}

		// Shifts the passed start value by the counted days. The returned DTO carries this shifted
		// date.
		lminimumInternalShippingDate = ABSUtil.fromDateToLong(ABSUtil.getDatePlusDays(ABSUtil.fromLongToDate(lminimumInternalShippingDate), addDays));
		
		logger.debug("calculateInternalShippingDate: crt BU = " + session.getCurrentBusinessUnit() +
			     ", input params: stockRoomID / customerID / businessUnitID / lminimumInternalShippingDate="
			     + stockRoomID + " / " + customerID + " / " + businessUnitID + " / " + lminimumInternalShippingDate + 
			     "/n serviceDays, wolPreWash, numberPrewashDaysPerBU, dayNo =  " + 
			      serviceDays  + " / " + wolPreWash + " / " + numberPrewashDaysPerBU + " / " + dayNo + " / ");
		return new DTOWorkOrderDelivery(-1, ABSUtil.fromLongToDate(lminimumInternalShippingDate), 0, serviceDays, wolPreWash, numberPrewashDaysPerBU, dayNo, 0);	
	}
	
	/**
	 * Recomputes both dates from the confirmation date for every work order tied to the
	 * purchase-order line. Origin 6 orders get a single calculation, with no wearer, prewash 0 and
	 * merchandise type 1, and the same pair of dates is written to all their lines. Other origins
	 * are calculated line by line. The work order's header dates are refreshed afterwards through
	 * pdWorkOrder.
	 */
	public void updateWOExpectedCompleteDateForExtendedCustomerService(long purchaseOrderLineID, Date confirmedDate, int ssUpdateEddOnConfirmPO) throws ServerArchipelException {
		List<WorkOrder> workOrders =pdWorkOrder.getWOInfoForUpdateExpectedCompleteDateForExtendedCustomerService(purchaseOrderLineID, ssUpdateEddOnConfirmPO);
		for(WorkOrder wo : workOrders){
			long processingStockRoomId =  wo.getProcessingStockRoom().getID();
			long customerId = (wo.getCustomer() != null) ? wo.getCustomer().getID() : -1;
			long lminimumFutureDate = ABSUtil.fromDateToLong(confirmedDate);
			long departmentID = (wo.getDistributionPoint() != null && wo.getDistributionPoint().getDepartment() != null)? wo.getDistributionPoint().getDepartment().getID() : -1;
			long businessUnitId = wo.getBusinessUnit().getID();
			DTOWorkOrderDelivery dto = null;
				
			if(wo.getOrigin()==6){
				long wearerId = -1;
				long processingBusinessUnitId = -1;
				int prewash = 0;
				dto = calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomId, customerId, wearerId, businessUnitId, lminimumFutureDate, false, processingBusinessUnitId, prewash, departmentID, 1, 0);
				Date edd = dto.getDefaultDeliveryDate();
				// The fallback makes the date the later of the confirmation date and today.
				if (edd == null)
					edd = (ABSUtil.compareSQLDates(confirmedDate,Date.valueOf(LocalDate.now())) >= 0) ? confirmedDate : Date.valueOf(LocalDate.now());
				
				dto = calculateInternalShippingDateForExtendedCustomerService(processingStockRoomId, customerId, businessUnitId, lminimumFutureDate, prewash, processingBusinessUnitId);
				Date isd = dto.getDefaultDeliveryDate();
				for (WorkOrderLine wol : wo.getAllWorkOrderLines()) {
					pdWorkOrderLine.updateInternalShippingDateAndExpectedDeliveryDate(wol.getID(), isd, edd);
				}
			} else {
				long wearerId = (wo.getWearerEmployment() != null  && wo.getWearerEmployment().getWearer() != null)? wo.getWearerEmployment().getWearer().getID() : -1;
				// Origin 8 skips the contract lookup, as in the work-order loop above.
				int customerType = (wo.getOrigin()==8) ? 1 : 0;
				for (WorkOrderLine wol : wo.getAllWorkOrderLines()) {
					
					long processingBusinessUnitId = pdWearerInventory.getProcessingBUForWI(wol.getProduct().getID(), customerId);
					if (processingBusinessUnitId == -1 ) {
						processingBusinessUnitId = businessUnitId; 					
					}
					int prewash = wol.getPrewash();
					
					dto = calculateExpectedDeliveryDateForExtendedCustomerService(processingStockRoomId, customerId, wearerId, businessUnitId, lminimumFutureDate, false, processingBusinessUnitId, prewash, departmentID, wol.getProduct().getTypeOfMerchandise(), customerType);
					Date edd = dto.getDefaultDeliveryDate();
					if (edd == null)
						edd = (ABSUtil.compareSQLDates(confirmedDate,Date.valueOf(LocalDate.now())) >= 0) ? confirmedDate : Date.valueOf(LocalDate.now());
					
					dto = calculateInternalShippingDateForExtendedCustomerService(processingStockRoomId, customerId, businessUnitId, lminimumFutureDate, prewash, processingBusinessUnitId);
					Date isd = dto.getDefaultDeliveryDate();
					pdWorkOrderLine.updateInternalShippingDateAndExpectedDeliveryDate(wol.getID(), isd, edd);
				}
			}
			// Runs after all line writes for this work order, so the refresh sees the new line
			// dates.
			pdWorkOrder.updateWOExpectedCompleteDate(wo.getID(), false);
			pdWorkOrder.updateWOInternalShippingDate(wo.getID(), false);
		}
	}
	
	/**
	 * Does nothing when UPDATEEDDONCONFIRMPO for the session plant is 1, or when the line has no
	 * confirmation date. With the module, the dates are recomputed per work order. Without it, the
	 * confirmation date is first written to the matching lines, and then the work orders' expected
	 * dates are shifted by the default service and prewash days.
	 */
	public void updateExpectedDateForPOLConfirmation(PurchaseOrderLine pol) throws ServerArchipelException{
		int ssUpdateEddOnConfirmPO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "UPDATEEDDONCONFIRMPO");
		if (ssUpdateEddOnConfirmPO != 1 && pol.getConfirmedDate() != null) {
			boolean hasExtendedCustomerService = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
			if (hasExtendedCustomerService) {
				updateWOExpectedCompleteDateForExtendedCustomerService(pol.getID(), pol.getConfirmedDate(), ssUpdateEddOnConfirmPO);
			} else {
				pdWorkOrderLine.updateExpectedDate(pol.getID(), pol.getConfirmedDate(), ssUpdateEddOnConfirmPO);
				updateWOExpectedCompleteDate(pol .getID(), ABSUtil.fromDateToLong(pol .getConfirmedDate()) , ssUpdateEddOnConfirmPO);
			}
		}
	}
	
	/**
	 * Uses the same setting and null guard as the method above. The lines are written first, and
	 * then the work-order update for the same purchase-order line runs.
	 */
	public void updateExpectedDateForPOLConfirmationAdvancedPurchasing(PurchaseOrderLine pol) throws ServerArchipelException{
		int ssUpdateEddOnConfirmPO = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "UPDATEEDDONCONFIRMPO");
		if (ssUpdateEddOnConfirmPO != 1 && pol.getConfirmedDate() != null ) {
			updateWOLExpectedDateAfterPOConfirmationForAdvancedPurchasing(pol.getID(), pol.getConfirmedDate(), ssUpdateEddOnConfirmPO);
			pdWorkOrder.updateExpectedDateAfterPOConfirmationForAdvancedPurchasing(pol.getID(), ssUpdateEddOnConfirmPO);
		}
	}
	
}
