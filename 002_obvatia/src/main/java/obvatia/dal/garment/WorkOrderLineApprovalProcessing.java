/*
 * Approves a batch of work order lines and then promotes their work orders. For each line it locks
 * and loads the line and its order, sets approval status 2, drops soft back-order allocations,
 * reserves stock and emblems as needed, optionally computes expected dates, and stores line and
 * order. Each line reports its own outcome and advances the progress bar. After all lines are
 * handled, each distinct work order with no open line and at least one approved line is marked
 * approved and given a deliver-from value. The listener receives every message, so callers read
 * results from it rather than from a return value.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Department;
import obvatia.bl.garment.DTOWorkOrderLineApproval;
import obvatia.bl.garment.ExpectedDeliveryDateHelper;
import obvatia.bl.garment.GarmentService;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dto.garment.DTOWorkOrderDelivery;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.OutOfServiceException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashSet;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup a fresh instance, so the module flag and captured session
 * belong to one run.
 */
@Service
@Scope("prototype")
public class WorkOrderLineApprovalProcessing implements MethodObject {

	/**
	 * Captured when the instance is created; its language selects the message bundle, and its
	 * business unit's plant sets up reservations.
	 */
	private Session session = AppServer.getCurrentSession();
	private ABSResourceBundle res;
	protected static final String SPACE = " ";
	
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDDepartment pdDepartment;
	private IPDWearer pdWearer;
	private IPDWearerInventory pdWearerInventory;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDWorkOrderLineReservation pdWorkOrderLineReservation;
	
	/**
	 * Set at the start of approveWorkOrderLines; if the module lookup throws it stays false, and
	 * date calculation is skipped for every line.
	 */
	private boolean hasExtendedCustomerService;
	private int useAutomProcIntPO;
	private GarmentService garmentService;
	
	@PostConstruct 
	private void initialize(){
		this.res = ABSResourceBundle.getBundle("ServerMessages_Res", ABSUtil.getLocale(session.getCurrentLanguage().getCode()));
	}
	
	/**
	 * A failure on one line is reported and does not stop the remaining lines. A
	 * ServerArchipelException from the setup or from the closing work-order pass is reported to
	 * the listener and handled, and lines already stored stay stored.
	 */
	public void approveWorkOrderLines(ProxyCallbackProgressListener proxyPL, ArrayList<DTOWorkOrderLineApproval> workOrderLines, long deliverFrom, ReasonCode reasonCode) throws ServerArchipelException {
		ReserveProductSizeGradeOnStock reserve = null;
		// Collecting IDs in a set means a work order with several lines is checked only once in
		// the closing pass.
		HashSet<Long> workOrderIDs = new HashSet<Long>();
		try{
			// One reservation helper, initialized once with the plant, is shared by every line in
			// the batch.
			reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
			reserve.initialize(session.getCurrentBusinessUnit().getPlant());
			
			try{
				hasExtendedCustomerService = AppServer.getInstance().hasModule("EXTENDEDCUSTOMERSERVICE");
			}catch(Exception e){
				ExceptionHandlerServer.handleWithLogOnly(e, "AUTOMPROCINTPO");
			}
			
			int numberOfWOLsApproved = 0;
			boolean woApproved = true;
			for (DTOWorkOrderLineApproval dtoWol : workOrderLines) {
				workOrderIDs.add(dtoWol.getWorkOrderID());
				
				WorkOrderLine wol = new WorkOrderLine(dtoWol.getWolID());
				// Reassigned on every pass, so only the counter keeps the batch total.
				woApproved = approveWorkOrderLine(proxyPL, wol, deliverFrom, reasonCode, reserve);
				if(woApproved){
					proxyPL.setMessage(this.getFailedToApproveMessage(dtoWol.getProductCode(), dtoWol.getSizeCode(), dtoWol.getQualityGradeCode(), dtoWol.getWorkOrderNumber()));
					numberOfWOLsApproved++;
				}
			}
			// For example, three approved lines give "<3> " followed by the localized text.
			proxyPL.setMessage("<"+numberOfWOLsApproved+"> "+res.getString("msgNoOfWOLsApproved"));
		
			for (Long workOrderID : workOrderIDs) {
				// An order that still has an open line is left unchanged, even when some of its
				// lines were approved in this batch.
				if(!pdWorkOrder.hasOpenWOL(workOrderID) && pdWorkOrder.hasApprovedWOL(workOrderID)){
					//set status to approved and deliver from stock (2) if reservations with quantity exist, otherwise direct PO (1)
					pdWorkOrder.updateWorkOrderStatusToApproved(workOrderID);
					long dlvfrom = pdWorkOrderLineReservation.existWorkOrderlineReservationWithQty(workOrderID)? 2L : 1L;
					pdWorkOrder.updateWorkOrderDeliverFromToStock(workOrderID, dlvfrom);
				}
			}
			
		}catch(ServerArchipelException e){
			proxyPL.setErrorMessage(res.getString("msgFailedApproveWorkOrderLine")+e.getMessage());
			ExceptionHandlerServer.handle(e);
		}
	}
	
    /**
     * Returns true only if the reservations and the line store all succeed.
     * ServerArchipelException is caught here and turned into false, so the caller keeps looping.
     */
    private boolean approveWorkOrderLine(ProxyCallbackProgressListener proxyPL, WorkOrderLine workOrderLine, long deliverFrom, ReasonCode reasonCode, ReserveProductSizeGradeOnStock reserve) {
		boolean wolApproved = true;
    	try {
    		
    		//load
    		pdWorkOrderLine.lockAndGetUpdateInfo(workOrderLine);
    		// The line is locked before its order, and both stay locked while reservations and
    		// stores run.
    		pdWorkOrderLine.loadInfo(workOrderLine);
    		WorkOrder wo = workOrderLine.getWorkOrder();
    		pdWorkOrder.lockAndGetUpdateInfo(wo);
    		pdWorkOrder.load(wo);
    		
    		//approval status: approved
    		workOrderLine.setApprovalStatus(2);
    		
    		BackOrderProcessing backOrderProcessing = Main.getBean(BackOrderProcessing.class);
			// Runs for every line before any reservation, whatever deliverFrom is.
			backOrderProcessing.deleteBackOrderAllocationsSoftlyReservedForWorkOrderLine(workOrderLine.getID());
    		
    		//deliver from stock
    		if(deliverFrom == 2L){
    			try{
    				reserve.makeWorkOrderLineReservation(workOrderLine, wo);
    			}catch(OutOfServiceException ex){
    				proxyPL.setErrorMessage(this.getFailedToApproveMessage(workOrderLine)+ex.getMessage());
					wolApproved = false;
    			}
    		}
    		
    		if(wolApproved){
	    		//if product has emblems service or not
	    		ArrayList<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem.loadAll(workOrderLine.getID());
		    	// Every emblem is attempted even after one fails; any failure keeps the line from
		    	// being stored.
		    	if(emblems!=null && !emblems.isEmpty()){
		    		for (WorkOrderLineEmblem embl : emblems) {
		    			try{
		    				reserve.makeWorkOrderLineEmblemReservation(embl);
		    			}catch(OutOfServiceException ex){
		    				proxyPL.setErrorMessage(this.getFailedToApproveMessage(embl.getWorkOrderLine())+ex.getMessage());
							wolApproved = false;		    			
		    			}
					}
		    	}
    		}
    		
    		if(wolApproved){
	    		if(reasonCode != null)
	    			workOrderLine.setReasonCode(reasonCode);
	    		
	    		// Expected and internal shipping dates are computed only when the extended
	    		// customer service module is present.
	    		if(hasExtendedCustomerService)
	    			this.setExpectedDeliveryDate(workOrderLine, wo);
	    		
		    	// A failure to store the line is logged and leaves the line unapproved, so the work
		    	// order is then not stored.
		    	try{
		    		pdWorkOrderLine.storeInfo(workOrderLine);
				}catch(Exception e){
					ExceptionHandlerServer.handleWithLogOnly(e, "");
					wolApproved = false;
				}
		    	if(wolApproved)
		    		pdWorkOrder.storeInfo(wo);
    		}
	    		//process back orders when delivering from direct PO
	    		if(deliverFrom == 1L){
	    			// With deliverFrom 1, back orders for this line are processed with the shared
	    			// reservation helper.
	    			garmentService.processBackOrdersForDirectPOPerWoLine(wo, reserve, workOrderLine, false);
	    		}
    	} catch (ServerArchipelException ex) {
    		proxyPL.setErrorMessage(this.getFailedToApproveMessage(workOrderLine)+ex.getMessage());
    		ExceptionHandlerServer.handleWithLogOnly(ex, "");
    		wolApproved = false;
		}
    	
    	// Advances once per line, whether it succeeded or failed.
    	proxyPL.incrementBar();
    	return wolApproved;
	}

    /**
     * Gathers the inputs for the date calculation. Customer, wearer and department default to -1
     * when they cannot be found.
     */
    protected void setExpectedDeliveryDate(WorkOrderLine workOrderLine, WorkOrder wo) throws ServerArchipelException {
    	long stockRoomID = wo.getProcessingStockRoom().getID();
    	long businessUnitID = wo.getBusinessUnit().getID();
    	// The earliest allowed date is today, converted to the long form the helper expects.
    	long lminimumFutureDate = ABSUtil.fromDateToLong(new Date(System.currentTimeMillis()));

    	// Origin 8 gives customer type 1; any other origin gives 0.
    	int customerType = wo.getOrigin()==8 ? 1:0;
    	long customerID = -1;
    	if(wo.getCustomer() != null)
    		customerID = wo.getCustomer().getID();
    	
    	long wearerID = -1;
    	long departmentID = -1;
    	if(wo.getWearerEmployment()!=null){
    		Wearer wearer = pdWearer.getWearerInfoFromWearerEmployment(wo.getWearerEmployment().getID());
    		if(wearer!=null)
    			wearerID = wearer.getID();
    	}
    	
    	// A distribution point takes precedence over wearer employment when looking up the
    	// department. With neither, departmentID stays -1.
    	if(wo.getDistributionPoint() != null){
			// check if customer and distribution point are in department
			
			Department department = pdDepartment.getDepartmentForCustomerDistributionPoint(customerID,wo.getDistributionPoint().getID(),false);
			if(department!=null)
				departmentID = department.getID();
		}else if(wo.getWearerEmployment() != null){
			departmentID = pdDepartment.getDepartmentIDForWearerEmployment(wo.getWearerEmployment().getID());
		}
    	this.calculateDatesForExtendedCustomerServiceService(workOrderLine, wo, stockRoomID, customerID, wearerID, businessUnitID, departmentID, lminimumFutureDate, customerType);
		
	}

    /**
     * Computes the line's dates and then raises the order's dates to the latest line date.
     */
    protected void calculateDatesForExtendedCustomerServiceService(WorkOrderLine workOrderLine, WorkOrder wo, long stockRoomID, long customerID, long wearerID, long businessUnitID, long departmentID, long lminimumFutureDate, int customerType) throws ServerArchipelException {
    	long productID = workOrderLine.getProduct().getID();
    	int prewash = workOrderLine.getPrewash();
    	// Origin 6 forces merchandise type 1, ignoring the product's own type.
    	int typeOfMerchandise = wo.getOrigin()==6 ? 1 : workOrderLine.getProduct().getTypeOfMerchandise();
    	
		//processing business unit for prewashed products
		long processingBusinessUnitID = -1;
		// Only prewashed lines (prewash 1) get a processing business unit. Origin 9 uses the
		// order's own unit; otherwise the unit is looked up from wearer inventory by product and
		// customer. Other lines keep -1.
		if(prewash == 1){
			processingBusinessUnitID = wo.getOrigin() == 9?
				businessUnitID : pdWearerInventory.getProcessingBUForWI(productID, customerID);
		}
    	
		ExpectedDeliveryDateHelper expectedDeliveryDateHelper = Main.getBean(ExpectedDeliveryDateHelper.class);
		DTOWorkOrderDelivery dto = null;
		
		// Each calculation has its own try, so a failed expected-date calculation still lets the
		// internal shipping date be computed; a failed calculation leaves the line's previous
		// value.
		try {
			dto = expectedDeliveryDateHelper.calculateExpectedDeliveryDateForExtendedCustomerService(stockRoomID, customerID, wearerID, businessUnitID, lminimumFutureDate, false, processingBusinessUnitID, prewash, departmentID, typeOfMerchandise, customerType);
			// The expected date is replaced only when the helper returns one, whereas the internal
			// shipping date below is assigned unconditionally.
			if(dto.getDefaultDeliveryDate()!=null)
				workOrderLine.setExpectedDate(dto.getDefaultDeliveryDate());
		} catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
		//calculate date for shipping from internal
		try {
			dto = expectedDeliveryDateHelper.calculateInternalShippingDateForExtendedCustomerService(stockRoomID, customerID, businessUnitID, lminimumFutureDate, prewash, processingBusinessUnitID);
			workOrderLine.setInternalShippingDate(dto.getDefaultDeliveryDate());
		}catch (ServerArchipelException e) {
			ExceptionHandlerServer.handle(e);
		}
    	// The max date stands for no date. The order takes the line's date when the line has a
    	// real date that is later, or when the order has none. For example, an order at max takes
    	// day 5 from a line, while an order at day 10 keeps day 10 against a line at day 5.
    	if(ABSUtil.compareSQLDates(workOrderLine.getExpectedDate(), ABSUtil.getABSMaxDate())!=0 &&
        		(ABSUtil.compareSQLDates(workOrderLine.getExpectedDate(), wo.getExpectedCompleteDate()) > 0 
				|| ABSUtil.compareSQLDates(wo.getExpectedCompleteDate(), ABSUtil.getABSMaxDate()) == 0))
        	wo.setExpectedCompleteDate(workOrderLine.getExpectedDate());
        
        // Same rule applied to the internal shipping date.
        if(ABSUtil.compareSQLDates(workOrderLine.getInternalShippingDate(), ABSUtil.getABSMaxDate())!=0 &&
        		(ABSUtil.compareSQLDates(workOrderLine.getInternalShippingDate(), wo.getInternalShippingDate()) > 0 
				|| ABSUtil.compareSQLDates(wo.getInternalShippingDate(), ABSUtil.getABSMaxDate()) == 0))
			wo.setInternalShippingDate(workOrderLine.getInternalShippingDate());
	}

	/**
	 * Reads the product, size definition, requested grade and work order from the line, so these
	 * must already be loaded.
	 */
	private String getFailedToApproveMessage(WorkOrderLine workOrderLine){
		return this.getFailedToApproveMessage(workOrderLine.getProduct().getCode(), workOrderLine.getSizeDefinition().getCode(), workOrderLine.getRequestedGrade().getCode(), workOrderLine.getWorkOrder().getWorkOrderNumber());
	}
	
	private String getFailedToApproveMessage(String productCode, String sizeCode, String qualityGradeCode, long woNumber){
		// Builds "label: value" pairs separated by spaces, ending with the work order number.
		return new StringBuilder().append(res.getString("msgWOLApproved")).append(": ")
		.append(SPACE).append(res.getString("lblProduct_code")).append(": ")
		.append(productCode).append(SPACE)
		.append(res.getString("lblSize_code")).append(": ")
		.append(sizeCode).append(SPACE)
		.append(res.getString("lblQualityGradeCode")).append(": ")
		.append(qualityGradeCode).append(SPACE)
		.append(res.getString("msgForWO")).append(SPACE).append(woNumber)
		.toString();
	}
}
