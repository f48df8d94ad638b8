package obvatia.bl.garment;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.Status;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.garment.BackOrderProcessing;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.garment.ReserveProductSizeGradeOnStock;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

/**
 * Generates the work order of a wearer employment from its wearer inventory, as the handheld
 * (PDA) and route order imports ask for: one work order line per inventory line whose maximum
 * inventory is more than what is in circulation, for the difference, in the grade the line asks
 * for (else the new grade of highest priority), reserved on stock when the work order is
 * delivered from stock; and puts a work order line back into back order for a direct purchase.
 */
@Service
@Scope("prototype")
public class WorkOrderGenerator implements MethodObject {

	private Session session = AppServer.getCurrentSession();

	private StockRoomService stockRoomService;

	private IPDWearerEmployment pdWearerEmployment;
	private IPDWearer pdWearer;
	private IPDCustomer pdCustomer;
	private IPDWearerInventory pdWearerInventory;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDQualityGrade pdQualityGrade;
	private IPDReasonCode pdReasonCode;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;

	/**
	 * The handheld import's form of generateWorkOrderFromWEBOnTransProcess.
	 *
	 * @param caller the import that asks for the work order (not read)
	 */
	@SuppressWarnings("rawtypes")
	public WorkOrderGenerationResult generateWorkOrderFromWEBOnTrans(boolean test, long wearerEmploymentID,
			long reasonCodeID, Date requestedDate, String referenceNumber, String remark,
			boolean swingSuitDelivery, boolean garmentsUseFunctions, Object selection, boolean flag1, boolean flag2,
			int origin, boolean flag3, long orderPriorityID, ArrayList wearerInventories, Object caller)
			throws ServerArchipelException {
		return generateWorkOrderFromWEBOnTransProcess(test, wearerEmploymentID, reasonCodeID, requestedDate,
				referenceNumber, remark, swingSuitDelivery, garmentsUseFunctions, selection, flag1, flag2, origin,
				flag3, -1, -1L, orderPriorityID, false, false, wearerInventories, -1L, null);
	}

	/**
	 * Generates the work order of the wearer employment for the given inventory lines, or for all
	 * its lines when wearerInventories is null. With test nothing is stored. The swing suit,
	 * garment function, selection and trailing flags of the web screens do not change this
	 * generation.
	 *
	 * @param stockRoomID processing stock room, or -1 for the customer's ordering stock room (else
	 *        the business unit's stock room of highest priority)
	 * @return the generated work order, or an empty list when no line needs anything
	 */
	@SuppressWarnings("rawtypes")
	public WorkOrderGenerationResult generateWorkOrderFromWEBOnTransProcess(boolean test, long wearerEmploymentID,
			long reasonCodeID, Date requestedDate, String referenceNumber, String remark,
			boolean swingSuitDelivery, boolean garmentsUseFunctions, Object selection, boolean flag1, boolean flag2,
			int origin, boolean flag3, long webUserID, long stockRoomID, long orderPriorityID, boolean flag4,
			boolean flag5, ArrayList wearerInventories, long workOrderReferenceNumberID, Object value)
			throws ServerArchipelException {
		WorkOrderGenerationResult result = new WorkOrderGenerationResult();
		List<WorkOrder> workOrders = new ArrayList<WorkOrder>();
		result.setWorkOrderList(workOrders);

		WearerEmployment we = new WearerEmployment(wearerEmploymentID);
		pdWearerEmployment.loadInfo(we);
		pdWearer.loadInfo(we.getWearer());
		Customer customer = new Customer(we.getWearer().getCustomer().getID());
		pdCustomer.loadInfo(customer);
		ReasonCode reasonCode = new ReasonCode(reasonCodeID);
		pdReasonCode.loadInfo(reasonCode);

		ArrayList inventories = wearerInventories != null ? wearerInventories : pdWearerInventory.loadAll(wearerEmploymentID);
		ArrayList<WearerInventory> toOrder = new ArrayList<WearerInventory>();
		for (Object o : inventories) {
			WearerInventory wi = (WearerInventory) o;
			if (wi.getMaxInventory() - wi.getCircInventory() > 0) {
				toOrder.add(wi);
			}
		}
		if (toOrder.isEmpty()) {
			return result;
		}

		WorkOrder wo = createWorkOrder(customer, we, reasonCode, requestedDate, referenceNumber, remark, origin,
				stockRoomID, orderPriorityID, test);
		ReserveProductSizeGradeOnStock reserve = Main.getBean(ReserveProductSizeGradeOnStock.class);
		reserve.initialize(session.getCurrentBusinessUnit().getPlant());
		for (WearerInventory wi : toOrder) {
			createWorkOrderLine(reserve, customer, wo, wi, wi.getMaxInventory() - wi.getCircInventory(), reasonCode,
					test);
		}
		workOrders.add(wo);
		return result;
	}

	/**
	 * Removes nothing itself: the caller has removed the line's reservations and back order; the
	 * line is reserved again as a back order on the purchase stock room of the work order, to be
	 * purchased directly.
	 */
	public void processBackOrderWOlForDirectPO(WorkOrder wo, WorkOrderLine wol, ReserveProductSizeGradeOnStock reserve)
			throws ServerArchipelException {
		ArrayList<StockRoom> stockrooms = reserve.getStockroomsForReservations(wo, wol);
		StockRoom purchaseStockroom = reserve.getPurchaseStockroomForReservation(stockrooms, false,
				wo.getProcessingStockRoom() != null ? wo.getProcessingStockRoom().getID() : -1, false,
				wo.getBusinessUnit() != null ? wo.getBusinessUnit().getID() : -1);
		if (purchaseStockroom == null) {
			return;
		}
		boolean customerRelated = wo.getCustomer() != null && wol.getFinishingMethod() != null
				&& pdProductListPerCustomer.getPLPCCustomerRelated(wo.getCustomer().getID(), wol.getProduct().getID(),
						wol.getSizeDefinition().getID(), wol.getFinishingMethod().getID());
		StockReservationPerGrade srpg = reserve.getSRGForReservation(purchaseStockroom.getID(),
				wol.getProduct().getID(), wol.getSizeDefinition().getID(), wo.isCustomerOwned(),
				customerRelated ? wo.getCustomer().getID() : -1, wol.getRequestedGrade().getID());
		Main.getBean(BackOrderProcessing.class).synchronizeBackOrderWOL(wol.isCodeUniquely(), wol.getID(), srpg,
				wol.getQuantityOrdered() - wol.getQuantityCancelled(), wol.getRequestedGrade());
	}

	private WorkOrder createWorkOrder(Customer customer, WearerEmployment we, ReasonCode reasonCode,
			Date requestedDate, String referenceNumber, String remark, int origin, long stockRoomID,
			long orderPriorityID, boolean test) throws ServerArchipelException {
		int deliverFrom = 2;
		try {
			deliverFrom = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"DEFAULTWORKORDERDELFROM");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "DEFAULTWORKORDERDELFROM");
		}
		Date today = new Date(System.currentTimeMillis());
		WorkOrder wo = new WorkOrder();
		wo.setWorkOrderNumber(-999L);
		wo.setWearerEmployment(we);
		wo.setCustomer(customer);
		wo.setStatus(new Status(AppServer.getInstance().getStatusID("WO", "10", session.getLocale())));
		wo.setEntryDate(today);
		wo.setRequestDate(today);
		wo.setExpectedCompleteDate(requestedDate);
		wo.setCompletionDate(ABSUtil.getABSMaxDate());
		wo.setNeededDate(requestedDate);
		wo.setReferenceNumber(referenceNumber);
		wo.setRemark(remark);
		wo.setBusinessUnit(session.getCurrentBusinessUnit());
		wo.setDeliverFrom(deliverFrom);
		wo.setOrigin(origin);
		wo.setReasonCode(reasonCode);
		wo.setCreationUserID(session.getSysUserProfile().getID());
		wo.setWorkOrderPrinted(false);
		wo.setOrderPriority(new OrderPriority(orderPriorityID));
		if (stockRoomID > 0) {
			wo.setProcessingStockRoom(new StockRoom(stockRoomID));
		} else if (customer.getOrderingStockRoom() != null) {
			wo.setProcessingStockRoom(customer.getOrderingStockRoom());
		} else {
			wo.setProcessingStockRoom(stockRoomService.getStockRoomHighestPriorityForBU(wo.getBusinessUnit().getID()));
		}
		if (!test) {
			wo.setID(pdWorkOrder.create(wo));
		}
		return wo;
	}

	private WorkOrderLine createWorkOrderLine(ReserveProductSizeGradeOnStock reserve, Customer customer, WorkOrder wo,
			WearerInventory wi, int orderedQty, ReasonCode reasonCode, boolean test) throws ServerArchipelException {
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
				new Date(System.currentTimeMillis()), customer.getID(), wi.getProduct().getID(),
				wi.getSizeDefinition().getID(), wi.getFinishingMethod().getID(), -1, false);
		if (plpc == null) {
			throw new ServerArchipelException(customer.getNumber() + "/" + wi.getProduct().getID() + "/"
					+ wi.getSizeDefinition().getID() + "/" + wi.getFinishingMethod().getID());
		}
		QualityGrade grade = wi.getSpecialGrade() != null ? wi.getSpecialGrade()
				: pdQualityGrade.getQualityGradeForHighPriority(true, false, true);
		WorkOrderLine line = new WorkOrderLine();
		line.setInstructions(wi.getRemark());
		line.setProduct(wi.getProduct());
		line.setSizeDefinition(wi.getSizeDefinition());
		line.setFinishingMethod(wi.getFinishingMethod());
		line.setRequestedGrade(grade);
		line.setReasonCode(reasonCode);
		line.setCompletionDate(ABSUtil.getABSMaxDate());
		line.setCodeUniquely(plpc.isCodeUniquely());
		line.setQuantityOrdered(orderedQty);
		if (wi.getEmblemTemplate() != null) {
			line.setEmblemTemplate(wi.getEmblemTemplate());
		}
		line.setDbFlag('I');
		line.setReplaceOption(0);
		line.setWorkOrder(wo);
		if (!test) {
			line.setID(pdWorkOrderLine.create(line));
			if (wo.getDeliverFrom() == 2L) {
				reserve.makeWorkOrderLineReservation(line, wo);
			}
		}
		return line;
	}
}
