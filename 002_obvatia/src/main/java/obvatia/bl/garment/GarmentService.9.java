package obvatia.bl.garment;

import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.dal.Transaction;
import obvatia.dal.garment.IPDBackOrderPurchaseOrderWOL;
import obvatia.dal.garment.IPDBackOrderWOL;
import obvatia.dal.garment.IPDMUAWearerProfile;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmpPrice;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInvPrice;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.springframework.stereotype.Service;

@Service 
public class GarmentService extends GenericService {

	private IPDWearer pdWearer; 
	private IPDWearerEmployment pdWearerEmployment; 
	
	private IPDWearerInventory pdWearerInventory;
	
	private IPDWorkOrderLine pdWorkOrderLine;
	
	private IPDBackOrderWOL pdBackOrderWOL;
	
	private IPDMUAWearerProfile pdMUAWearerProfile;
	
	private IPDWearerEmpPrice pdWearerEmpPrice;
	
	private IPDWearerInvPrice pdWearerInvPrice;
	
	private IPDBackOrderPurchaseOrderWOL pdBackOrderPurchaseOrderWOL;
	

	/**
	 * Loads work order lines for approval and fills in pickable quantities for each line, in
	 * place, on the returned list.
	 */
	public List<DTOWorkOrderLineApproval> getCollectionForApproval(SelectionCriteria conditions, boolean loadAvailableQty) throws ServerArchipelException {
		// 0 means no preferred stockroom; it is used when the criteria do not contain
		// processingstockroom_id.
		long preferredStockroom = 0;
		SelectionCriteria.ConditionObject co = conditions.getConditionForField("processingstockroom_id");
		if (co!=null)
			preferredStockroom = (Long)co.value;
		List<DTOWorkOrderLineApproval> collectionForApproval = pdWorkOrderLine.getCollectionForApproval(conditions, loadAvailableQty);
		for (DTOWorkOrderLineApproval wo : collectionForApproval) {
			// -1 stays for lines without a customer, and then no related-customer lookup is made.
			long customerID = -1;
			long relatedCustomerID = -1;
			if (wo.getCustomerId() > 0) {
				customerID = wo.getCustomerId();
				Customer cust = new Customer(wo.getCustomerId());
				cust.setCommonCustomer(new Customer(wo.getCommonCustomerId()));
				cust.setOtherCustomer(new Customer(wo.getOtherCustomerId()));
				relatedCustomerID = customerService.getWOCustomerRelatedID(cust, wo.getProductID(), wo.getSizeID(), wo.getProductFinishingMethodId());
			}
			// A line counts as customer-related only when the lookup returned a positive ID.
			boolean custRelated = relatedCustomerID > 0;
			// Throws NullPointerException if customer-owned is null; only "Y" counts as owned.
			boolean customerOwned = wo.getCustomerOwned().equals("Y");
			boolean woForWearers = wo.getWearerEmploymentLinkId() > 0;
			// Lines whose code is not unique restrict picking to non-unique stock.
			boolean onlyNonUnique = !wo.isWolCodeUniquely();
			// A failure for one line is handed to the exception handler and the loop goes on, so
			// that line keeps its previous pickable quantities.
			try {
				boolean includeModifications = true;
				// Called twice with the same arguments except for the modification flag, so both
				// counts are taken under the same customer, stockroom and uniqueness rules.
				long qtyPickableTotal = stockRoomService.getQuantityPickableForWOL(wo.getWolID(), customerID, customerOwned, wo.getProductID(), wo.getSizeID(), wo.getQualityGradePriority(), onlyNonUnique, includeModifications, relatedCustomerID, custRelated, 
						preferredStockroom, wo.getOrigin(), woForWearers);
				long qtyPickableNoModifications = stockRoomService.getQuantityPickableForWOL(wo.getWolID(), customerID, customerOwned, wo.getProductID(), wo.getSizeID(), wo.getQualityGradePriority(), onlyNonUnique, !includeModifications, relatedCustomerID, custRelated, 
						preferredStockroom, wo.getOrigin(), woForWearers);
				
				// Negative totals are clamped to 0; the cast to int assumes the count fits in an
				// int.
				wo.setPickableQty((int)(qtyPickableTotal>0?qtyPickableTotal:0));
				// Pickable quantity that exists only through modifications: total minus the count
				// without them. Example: 7 with modifications and 4 without gives 3. Not clamped,
				// so a negative total can give a negative value.
				wo.setPickableQtyWithModifications((int)(qtyPickableTotal-qtyPickableNoModifications));
				
			} catch (ServerArchipelException e) {
				ExceptionHandlerServer.handle(e);
			}
			
			
		}
		return collectionForApproval;
	}
	

	
	public void updateWearerLite(Wearer wearer) throws ServerArchipelException {
		pdWearer.storeInfo(wearer);
	}
	
	
	public void updateWearerProfile(MUAWearerProfile wearerProfile) throws ServerArchipelException {
		pdMUAWearerProfile.storeInfo(wearerProfile);
	}
	
	
	/**
	 * Applies each default price to every employment of the wearer function: updates the price
	 * with the same start date, otherwise creates one.
	 */
	public void updateWearerFunctionPrices(ProxyCallbackProgressListener proxyPL, long customerId, long wearerFunctionId,
														ArrayList<DefaultWearerPrice> al) throws ServerArchipelException {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		sdf.format(Calendar.getInstance().getTime());
		
		
		// A null price list changes nothing; an empty list still loads every wearer.
		if (al==null) return;
		try {
			ArrayList<WearerEmployment> alWearerEmployments = pdWearerEmployment.getWearerEmploymentsForWearerFunction(wearerFunctionId, customerId);
			for (WearerEmployment we : alWearerEmployments) {
				Wearer wearer = we.getWearer();
				pdWearer.loadInfo(wearer);
				proxyPL.setMessage(getResourceBundle().getString("lmsgWearer")+' '+wearer.getWearerNumber()+' '+wearer.getFullName());
				for (DefaultWearerPrice dwp: al) {
					// get wearerempprice instance from db
					WearerEmpPrice wearerempprice = pdWearerEmpPrice.getWearerEmpPrice(we.getID(), dwp.getStartDate());
					if (wearerempprice!=null) {
						// update, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgUpdatePrice")+' '+wearerempprice.getPrice()+' '+getResourceBundle().getString("lmsgWith")+' '+dwp.getPrice());
						wearerempprice.setPrice(dwp.getPrice());
						
						pdWearerEmpPrice.store(wearerempprice);						
					} else {
						// create new, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgCreateWePrice")+' '+dwp.getPrice());
						
						wearerempprice= new WearerEmpPrice();
						wearerempprice.setWearerEmployment(we);
						wearerempprice.setStartDate(dwp.getStartDate());
						wearerempprice.setPrice(dwp.getPrice());
						pdWearerEmpPrice.create(wearerempprice);
					}

				}
			}
			
			
			
		} catch (ProcessCancelledException pce) {
			Transaction.rollback();
		} catch (Exception e) {
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("lmsgUpdateFunctionPrices")+' '+e.getMessage());
			ExceptionHandlerServer.handle(e);
		} 
	}
	
	

	/**
	 * Same update-or-create pass as the function prices, applied to the inventories that match
	 * customer, function, product and finishing method.
	 */
	public void updateStandardInventoryPrices(ProxyCallbackProgressListener proxyPL, long customerId, long wearerFunctionId, long productId, long fmId,
																				ArrayList<DefaultWearerInvPrice> al) throws ServerArchipelException {
		final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
		sdf.format(Calendar.getInstance().getTime());
		
		if (al==null) return;
		try {
			ArrayList<WearerInventory> alWearerInventories = pdWearerInventory.getWearerInventoriesForPriceUpdate(customerId, wearerFunctionId, productId, fmId);
			for (WearerInventory wi : alWearerInventories) {
				Wearer wearer = wi.getWearerEmployment().getWearer();
				pdWearer.loadInfo(wearer);
				proxyPL.setMessage(getResourceBundle().getString("lmsgWearer")+' '+wearer.getWearerNumber()+' '+wearer.getFullName());
				for (DefaultWearerInvPrice dwip: al) {
					// get wearerinvprice instance from db
					WearerInvPrice wearerinvprice = pdWearerInvPrice.getWearerInvPrice(wi.getID(), dwip.getStartDate());
					if (wearerinvprice!=null) {
						// update, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgUpdatePrice")+' '+wearerinvprice.getPrice()+' '+getResourceBundle().getString("lmsgWith")+' '+dwip.getPrice());
						wearerinvprice.setPrice(dwip.getPrice());
						
						pdWearerInvPrice.store(wearerinvprice);						
					} else {
						// create new, from the table
						proxyPL.setMessage(getResourceBundle().getString("lmsgCreateWePrice")+' '+dwip.getPrice());
						
						wearerinvprice= new WearerInvPrice();
						wearerinvprice.setWearerInventory(wi);
						wearerinvprice.setStartDate(dwip.getStartDate());
						wearerinvprice.setPrice(dwip.getPrice());
						pdWearerInvPrice.create(wearerinvprice);
					}

				}
			}
			
			
			
		} catch (ProcessCancelledException pce) {
			Transaction.rollback();
		} catch (Exception e) {
			Transaction.rollback();
			proxyPL.setErrorMessage(getResourceBundle().getString("lmsgUpdateFunctionPrices")+' '+e.getMessage());
			ExceptionHandlerServer.handle(e);
		} 
	}
	
	
	/**
	 * Loads all lines of each work order (replacing the ones already on it) and returns the orders
	 * that may not be recalculated. An empty list gives an empty result.
	 */
	public ArrayList<WorkOrder> getInvalidWoForRecalculation(ArrayList<WorkOrder> woList) throws ServerArchipelException {
		ArrayList<WorkOrder> invalidWo = new ArrayList<WorkOrder>();
		// check for each WO
		for (WorkOrder workOrder : woList) {
			// load wols
			workOrder.setAllWorkOrderLines(pdWorkOrderLine.loadAll(workOrder.getID()));
			// check if any of the lines are invalid
			if (!validateWOForRecalc(workOrder.getAllWorkOrderLines())) {
				invalidWo.add(workOrder);
			}
		}
		return invalidWo;
	}

	
	/**
	 * Stops at the first invalid line; a work order with no lines is valid.
	 */
	private boolean validateWOForRecalc(ArrayList<WorkOrderLine> allWorkOrderLines) throws ServerArchipelException {
		for (WorkOrderLine workOrderLine : allWorkOrderLines) {
			if (!validateWOLForRecalc(workOrderLine.getID())) return false;
		}
		return true;
	}
	
	
	/**
	 * A backorder line is invalid once it is linked to a purchase order line or to a purchase
	 * requisition.
	 */
	private boolean validateWOLForRecalc(long workorderLineID) throws ServerArchipelException {
		// check if we're dealing with a backorder or not
		BackOrderWOL bol = pdBackOrderWOL.getBackOrderWOL(workorderLineID);
		// if it's not a BO, it's valid
		if (bol==null) return true;
		boolean exists1 = pdBackOrderPurchaseOrderWOL.existsBackOrderPurchaseOrderWOLForWorkOrderLine(workorderLineID);
		boolean exists2 = pdBackOrderWOL.isBOWOLLinkedToPurchaseRequisition(bol.getID());
		// valid if neither is true
		if (exists1 || exists2) return false;
		return true;
	}

}
