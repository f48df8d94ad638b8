package obvatia.dal.garment;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.ImportPDAGarmentOrdering;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliverySchemeProcedures;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.ReplacementRenewal;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.StockRoomService;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.garment.WorkOrderReferenceNumber;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.PlantService;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDWEBUserCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.plant.IPDPlant;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ResourceBundle;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ReplacementRenewalProcedure implements MethodObject {

	private ResourceBundle res;
	private Session session = AppServer.getCurrentSession();

	private DeliveryService deliveryService;
	private StockRoomService stockRoomService;

	private IPDPlant pdPlant;
	private IPDWorkOrder pdWorkOrder;
	private IPDWorkOrderLine pdWorkOrderLine;
	private IPDProductListPerCustomer pdPLPC;
	private IPDBusinessUnit pdBusinessUnit;
	private IPDStockRoom pdStockRoom;
	private IPDPlantDepartment pdPlantDepartment;
	private IPDWorkOrderLineEmblem pdWorkOrderLineEmblem;
	private IPDWEBUserCustomer pdWEBUserCustomer;
	private IPDDepartment pdDepartment;

	boolean appendToExistingWorkOrder;
	private int replacementWO = 1;
	private long dialogID;
	boolean hasCentralStock = false;
	boolean hasINTERNALCALC = false;
	private boolean hasExtendedCustomerService = false;
	private int prewashForGarments = 0;
	private boolean isPrewashForGarmentsDefault = false;

	private long getAutoFlagDecreaseMaxInventoryFromDB() {
		try {
			if (AppServer.getInstance()
					.getAutoFlag(
							7,
							session != null
									&& session.getCurrentBusinessUnit() != null
									&& session.getCurrentBusinessUnit()
											.getPlant() != null ? session
									.getCurrentBusinessUnit().getPlant().getID()
									: -1L) != null)
				return AppServer.getInstance().getAutoFlag(
						7,
						session != null
								&& session.getCurrentBusinessUnit() != null
								&& session.getCurrentBusinessUnit().getPlant() != null ? session
								.getCurrentBusinessUnit().getPlant().getID()
								: -1L).getID();
			else
				ExceptionHandlerServer
						.addToLog("Automatic flag return to stock for decrease max inventory not found !");
		} catch (Exception e) {
			ExceptionHandlerServer
					.handleWithLogOnly(
							e,
							"Automatic flag for decrease max inventory, substitute not found !");
		}
		return -1L;
	}

	/**
	 * Returns the ID of the AutoFlag for Substitute
	 */
	private long getAutoFlagSubstituteFromDB() throws ServerArchipelException {
		try {
			if (AppServer.getInstance()
					.getAutoFlag(
							12,
							session != null
									&& session.getCurrentBusinessUnit() != null
									&& session.getCurrentBusinessUnit()
											.getPlant() != null ? session
									.getCurrentBusinessUnit().getPlant().getID()
									: -1L) != null)
				return AppServer.getInstance().getAutoFlag(
						12,
						session != null
								&& session.getCurrentBusinessUnit() != null
								&& session.getCurrentBusinessUnit().getPlant() != null ? session
								.getCurrentBusinessUnit().getPlant().getID()
								: -1L).getID();
			else
				ExceptionHandlerServer
						.addToLog("Automatic flag for substitute not found !");
		} catch (Exception e) {
			ExceptionHandlerServer
					.handleWithLogOnly(
							e,
							"Automatic flag for decrease max inventory, substitute not found !");
		}
		return -1L;
	}


	private WorkOrder isWorkOrderCreatedBefore(ArrayList workOrders,
			WearerEmployment we) {

		Iterator it = workOrders.iterator();
		while (it.hasNext()) {
			WorkOrder wo = (WorkOrder) it.next();
			if (wo.getWearerEmployment().getID() == we.getID())
				return wo;
		}

		return null;
	}

	private void writeInLogPDA(String message,
			ImportPDAGarmentOrdering instanceOfImportPDA) {
		if (instanceOfImportPDA != null && message != null) {
			instanceOfImportPDA.writeInLog(message, 5);
		}
	}

	private WorkOrder createWorkOrder(Customer customer, WearerInventory wi,
			String customerReference, Date orderedByCustomerDate,
			Date requestedDate, ReasonCode reasonCode, int deliverFrom,
			boolean fromCustomerOwnedStock, boolean fromCustomerRelatedStock,
			boolean test, String remark, ReplacementRenewal replace,
			int activateReplacementFlag, String dialogCode,
			long stockroomID, BusinessUnit bu, String webUserLoginName,
			boolean isExpressOrder, WearerInventory destWi, int origin,
			boolean allowPhasedDelivery, long priorityID,
			long workOrderReferenceNumberID, long webUserID, Date expectedDate,
			ImportPDAGarmentOrdering instanceOfImportPDA) throws Exception {

		try {

			// Falls back to 1 when the setting cannot be read; only the value 4 changes behaviour
			// below, where orders entered with neither a web user ID nor a login name start as
			// waiting.
			int settingWorkOrderReservation = 1;
			try {
				settingWorkOrderReservation = AppServer
						.getInstance()
						.getIntSettingValue(
								session.getCurrentBusinessUnit().getPlant(),
								"WORKORDERRESERVATION");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
				settingWorkOrderReservation = 1;
			}

			// Keeps the default of 2 if the setting cannot be read; it is used only when a
			// login-name order arrives with deliverFrom 0.
			int settingDefaultWorkorderDelFrom = 2;
			try {
				settingDefaultWorkorderDelFrom = AppServer
						.getInstance()
						.getIntSettingValue(
								session.getCurrentBusinessUnit().getPlant(),
								"DEFAULTWORKORDERDELFROM");
			} catch (Exception ex) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}

			DeliverySchemeProcedures deliverySchemesProcedures =  Main.getBean(DeliverySchemeProcedures.class);

			// When the plant is not loaded, the business unit and then its plant are loaded first,
			// because bu.getPlant() is dereferenced for settings and routing further down.
			if (bu.getPlant() == null) {
				pdBusinessUnit.loadInfo(bu);
				pdPlant.loadInfo(bu.getPlant());
			}

			// Reset on every call so a value left over from an earlier call never makes
			// createWorkOrderLine merge into the wrong order.
			appendToExistingWorkOrder = false;
			// The BU work order sequence stays locked until the finally block, across lookup,
			// creation and number assignment; every return path, including the early reuse return,
			// releases it there.
			PlantService.lockBUSequence(bu, "SEQ_WORKORDER");

			WearerEmployment we = wi.getWearerEmployment();
			WorkOrder wo = null;
			StockRoom stockRoom = null;
			// ordering from central stock
			if (hasCentralStock) {
				stockRoom = pdStockRoom.getDefaultStockroomForPLPC(customer
						.getID(), destWi.getProduct().getID(), destWi
						.getSizeDefinition().getID(), destWi
						.getFinishingMethod().getID(), reasonCode.getID(),
						true, bu.getID());
			}

			// Setting 2 always builds a fresh work order; any other value first looks for an open
			// one that matches this wearer employment, product, size, finishing, reason,
			// stockroom, priority and reference.
			if (replacementWO != 2) {
				wo = pdWorkOrder.getWorkOrderForReplacement(we.getID(),
						fromCustomerOwnedStock, fromCustomerRelatedStock,
						deliverFrom, wi.getProduct().getID(), wi
								.getSizeDefinition().getID(), wi
								.getFinishingMethod().getID(), reasonCode
								.getID(),
						hasCentralStock && stockRoom != null
								&& stockroomID == -1 ? stockRoom.getID()
								: stockroomID,
						hasCentralStock && stockRoom != null
								&& stockroomID == -1 ? stockRoom
								.isFixedStockroom() : false, isExpressOrder,
						priorityID, workOrderReferenceNumberID,
						activateReplacementFlag);

				// Mode 1 reuses any match, mode 3 reuses it only while it has not been printed; in
				// every other case a new work order is created below.
				if (wo != null
						&& (replacementWO == 1 || (replacementWO == 3 && !wo
								.isWorkOrderPrinted()))) {
					// Read by createWorkOrderLine, which then tries to merge into an existing line
					// on the returned work order instead of adding a new one.
					appendToExistingWorkOrder = true;
					return wo;
				}
			}

			// Both stay 0 when their settings fail, so start rent from is 0 unless
			// DETERMINESTARTRENT is positive.
			int determineStartRent = 0, startRentReplacement = 0;

			try {
				determineStartRent = AppServer
						.getInstance()
						.getIntSettingValue(bu.getPlant(), "DETERMINESTARTRENT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}
			try {
				startRentReplacement = AppServer
						.getInstance()
						.getIntSettingValue(bu.getPlant(),
								"STARTRENTREPLACEMENT");
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, "Error");
			}

			Status statusNewWO = deliveryService.getStatus("WO", "10");

			Status statusWaitingWO = deliveryService.getStatus("WO", "05");

			wo = new WorkOrder();
			wo.setCreateForReplacementNow(true);
			// Placeholder number; in test mode it is replaced with the next sequence value,
			// otherwise pdWorkOrder.create is expected to assign it.
			wo.setWorkOrderNumber(-999L);
			wo.setWearerEmployment(we);

			wo.setCustomer(customer);

			// Web orders wait (status 05) when central stock is used, the customer has no internet
			// options, or auto-approve is not 1; only auto-approve 1 without central stock gives
			// status 10.
			if (webUserID > 0) {

				if (hasCentralStock
						|| (customer.getCustomerInternetOptions()) == null
						|| customer.getCustomerInternetOptions()
								.getAutoApproveWebWorkOrder() != 1)
				{
				    wo.setStatus(statusWaitingWO);

					// Supervisor approval is flagged when either the customer options or the web
					// user's own settings require it.
					if ((customer.getCustomerInternetOptions() != null && customer
							.getCustomerInternetOptions()
							.isWorkOrderSupApprovalReq())
							||  pdWEBUserCustomer.isWorkorderApprovalRequired(
									customer.getID(), webUserID)) {
						wo.setApprovedByCustomer(false);
						wo.setiApprovedByCustomer(1);
					}
	        } else {
	            wo.setStatus(statusNewWO);
	        }
			}
			else if (webUserLoginName == null) {
				if (settingWorkOrderReservation == 4) {

					wo.setStatus(statusWaitingWO);

				} else {

					wo.setStatus(statusNewWO);

				}
			}
			else {

				// A login-name order with no source given waits and takes the plant default
				// source; one with a source starts as new.
				if (deliverFrom == 0) {

					wo.setStatus(statusWaitingWO);

					deliverFrom = settingDefaultWorkorderDelFrom;

				} else {

					wo.setStatus(statusNewWO);

				}
			}

			wo.setEntryDate(new Date(System.currentTimeMillis()));
			wo.setRequestDate(orderedByCustomerDate);
			wo.setExpectedCompleteDate(expectedDate);
			wo.setCompletionDate(ABSUtil.getABSMaxDate());
			wo.setReferenceNumber(customerReference);
			wo.setBusinessUnit(bu);
			// With internal calculation, the owning BU comes from the first unique item and the
			// caller's bu becomes the internal processing BU; with no unique items bu stays the
			// owner.
			if (hasINTERNALCALC) {
				// set business unit & internal processing bu;
				if (replace.getUniqueIDs() != null
						&& replace.getUniqueIDs().size() > 0) {
					long uiID = (Long) replace.getUniqueIDs().get(0);
					long buID = HelperService.getIDByCode("UNIQUEITEM",
							"UNIQUEITEM_ID", "BUSINESSUNIT_ID", uiID);
					wo.setBusinessUnit(pdBusinessUnit
							.getBusinessUnitCodeAndDesc(buID));
					wo.setInternalProcessingBU(bu);
				}
			}

			wo.setDeliverFrom(deliverFrom);

			wo.setCustomerOwned(fromCustomerOwnedStock);
			wo.setBillToCustomerRelated(fromCustomerRelatedStock);
			wo.setAllowPhasedDelivery(allowPhasedDelivery);
			wo.setOrigin(origin);
			wo.setRemark(remark);
			wo.setReasonCode(reasonCode);
			wo.setStartRentFrom(determineStartRent > 0 ? startRentReplacement
					: 0);
			wo.setStartRentDate(null);
			wo.setCreationUserID(this.getSysUserID());

			wo.setWebUserName(webUserLoginName);
			if (session.getWorkstation() != null) {
				// set up workstation department
				wo.setPlantDepartment(session.getWorkstation()
						.getPlantDepartment());
			} else {
				PlantDepartment pd = pdPlantDepartment
						.getDefaultPlantDepartment(session
								.getCurrentBusinessUnit().getPlant().getID());
				wo.setPlantDepartment(pd);
			}
			// Inventory trigger 6 on the reason code marks the order as a replacement.
			wo.setReplacement(wo.getReasonCode().getInventoryTrigger() == 6);
			wo.setWorkOrderPrinted(false);
			wo.setActivateReplacementFlag(activateReplacementFlag);
			wo.setOrderPriority(new OrderPriority(priorityID));
			if (workOrderReferenceNumberID > 0)
				wo.setWorkOrderReferenceNumber(new WorkOrderReferenceNumber(
						workOrderReferenceNumberID));
			// A dialog code that is not found is only logged, and the order is still created
			// without a dialog ID.
			if (dialogCode != null) {
				try {
					// set up dialog id
					dialogID = HelperService.getIDByCode("DIALOGS", "CODE",
							"DIALOG_ID", dialogCode);
					wo.setDialogID(dialogID);

				} catch (Exception e) {
					ExceptionHandlerServer
							.handleWithLogOnly(e, "Dialog Code " + dialogCode
									+ " was not found into database");
				}
			}

				// see if there is a Route for Current Date
				long departmentID = pdDepartment
						.getDepartmentIDForWearerEmployment(we.getID());

				// The route lookup first tries the wearer's delivery point (-1 when there is
				// none); if that finds nothing and a real delivery point exists, it tries again
				// with -2.
				RouteStop routeStop = deliverySchemesProcedures
						.getNextRouteStopForCustomer(requestedDate, customer
								.getID(), departmentID,
								2,
								true,
								we.getDeliveryPoint() == null ? -1 : we
										.getDeliveryPoint().getID(), bu
										.getPlant().getID());

				if (routeStop == null
						&& we.getDeliveryPoint() != null
						&& we.getDeliveryPoint().getID() > -1)
					routeStop = deliverySchemesProcedures
							.getNextRouteStopForCustomer(
									requestedDate,
									customer.getID(),
									departmentID,
									2,
									true, -2L, bu.getPlant().getID());

				// A missing route does not stop creation; it is logged only for PDA imports.
				if (routeStop != null)
					wo.setRoute(routeStop.getRoute());
				else
					writeInLogPDA(
							" replacement - work order does not have assigned a route because is no Route Stop assigned to : custID = "
									+ customer.getID()
									+ " / custNr = "
									+ customer.getNumber()
									+ " requestedDate = "
									+ requestedDate
									+ " deliv point "
									+ (we.getDeliveryPoint() == null ? -1
											: we.getDeliveryPoint().getID())
									+ " plant ID = "
									+ session.getCurrentBusinessUnit()
											.getPlant().getID(),
							instanceOfImportPDA);

			// Processing stockroom priority: an explicit stockroomID, else central-stock default
			// (which may be null), else customer ordering stockroom, else highest-priority
			// stockroom of the owning BU.
			if (hasCentralStock) {
				wo.setExpressOrder(isExpressOrder);
				wo.setProcessingStockRoom(stockroomID != -1 ? new StockRoom(
						stockroomID) : stockRoom);
				wo.setFixedStockRoom(stockRoom != null && stockroomID == -1 ? stockRoom
						.isFixedStockroom()
						: false);
			} else if (stockroomID != -1)
				wo.setProcessingStockRoom(new StockRoom(stockroomID));
			else if (customer.getOrderingStockRoom() != null)
				wo.setProcessingStockRoom(customer.getOrderingStockRoom());
			else {
				StockRoom stockRoomPrio = stockRoomService
						.getStockRoomHighestPriorityForBU(wo.getBusinessUnit()
								.getID());
				wo.setProcessingStockRoom(stockRoomPrio);
			}

			// The requested date is used directly unless it equals the max date, which means none
			// was given; then the needed date is calculated.
			if (ABSUtil.compareSQLDates(requestedDate, ABSUtil
					.getABSMaxDate()) != 0)
				wo.setNeededDate(requestedDate);
			else
				wo.setNeededDate(calculateWONeededDate(customer.getID(), we
						.getID(), we.getWearer().getID(), wo
						.getProcessingStockRoom().getID(), replace
						.getDestStartDate(), wo.getStatus().getCode()));

			// Test mode persists nothing but still takes a real number from the BU sequence.
			if (!test) {
				wo.setID(pdWorkOrder.create(wo));
			} else {
				wo.setWorkOrderNumber(Long.parseLong(pdWorkOrder
						.getSequenceNextNumber("SEQ_WORKORDER_"
								+ wo.getBusinessUnit().getCode())));
			}

			return wo;
		} finally {
			// Runs on both normal return and exception, so the sequence lock taken above is always
			// released.
			PlantService.unlockBUSequence(bu, "SEQ_WORKORDER");
		}
	}

	private WorkOrderLine createWorkOrderLine(
			ReserveProductSizeGradeOnStock reserve, Customer customer,
			WearerEmployment we, WorkOrder wo, WearerInventory wi,
			int orderedQty, ReasonCode reasonCode, boolean test,
			boolean isReplaceOnlyQty, int replaceOption,
			long oldWearerInventoryID) throws Exception {

		// A matching line on a reused order is updated rather than duplicated; if none matches, a
		// new line is added to that order.
		if (appendToExistingWorkOrder) {
			WorkOrderLine line = pdWorkOrderLine.getWorkOrderLineForReplacement(
							wo.getID(), wi.getProduct().getID(), wi
									.getSizeDefinition().getID(), wi
									.getFinishingMethod().getID(), reasonCode
									.getID());
			if (line != null) {
				return updateExistingWOL(reserve, wo, wi, orderedQty, test,
						line);
			}
		}
		WorkOrderLine line = new WorkOrderLine();

		line.setInstructions(wi.getRemark());
		line.setProduct(wi.getProduct());
		line.setSizeDefinition(wi.getSizeDefinition());
		line.setFinishingMethod(wi.getFinishingMethod());

		QualityGrade grade;

		// A special grade on the inventory overrides the default grade; when neither exists the
		// line cannot be built and an exception is thrown.
		if (wi.getSpecialGrade() != null)
			grade = wi.getSpecialGrade();
		else {
			grade = QualityGrade.determineDefaultGrade(wi.getProduct().getID(),
					wi.getSizeDefinition().getID(), customer, we, reasonCode);
			if (grade == null) {
				throw new Exception(res.getString(" proxyPL_Message55")
						+ " " + customer.getNumber() + "/"
						+ wi.getProduct().getCode() + "/"
						+ we.getWearer().getWearerNumber() + "/"
						+ we.getSequenceNumber() + "/" + reasonCode.getCode());
			}
		}
		line.setRequestedGrade(grade);
		line.setReasonCode(reasonCode);
		line.setCompletionDate(ABSUtil.getABSMaxDate());

		ProductListPerCustomer plpc = null;
		// A lookup failure and a null result give the same message; the code falls back to the ID
		// when a code is null.
		try {
			plpc = pdPLPC
					.getProductListPerCustomer(new Date(System
							.currentTimeMillis()), customer.getID(), wi
							.getProduct().getID(), wi.getSizeDefinition()
							.getID(), wi.getFinishingMethod().getID(), -1,
							false, true);
		} catch (Exception e) {
			throw new Exception(
					res.getString(" proxyPL_Message56")
							+ " "
							+ customer.getNumber()
							+ "/"
							+ (wi.getProduct().getCode() == null ? String
									.valueOf(wi.getProduct().getID()) : wi
									.getProduct().getCode())
							+ "/"
							+ (wi.getSizeDefinition().getCode() == null ? String
									.valueOf(wi.getSizeDefinition().getID())
									: wi.getSizeDefinition().getCode())
							+ "/"
							+ (wi.getFinishingMethod().getCode() == null ? String
									.valueOf(wi.getFinishingMethod().getID())
									: wi.getFinishingMethod().getCode()));
		}

		if (plpc == null) {
			throw new Exception(
					res.getString(" proxyPL_Message56")
							+ " "
							+ customer.getNumber()
							+ "/"
							+ (wi.getProduct().getCode() == null ? String
									.valueOf(wi.getProduct().getID()) : wi
									.getProduct().getCode())
							+ "/"
							+ (wi.getSizeDefinition().getCode() == null ? String
									.valueOf(wi.getSizeDefinition().getID())
									: wi.getSizeDefinition().getCode())
							+ "/"
							+ (wi.getFinishingMethod().getCode() == null ? String
									.valueOf(wi.getFinishingMethod().getID())
									: wi.getFinishingMethod().getCode()));
		}
		line.setCodeUniquely(plpc.isCodeUniquely());
		line.setQuantityOrdered(orderedQty);
		// Prewash follows the product list only when prewash is enabled; otherwise the line keeps
		// its own default.
		if ((prewashForGarments != 0) || isPrewashForGarmentsDefault)
			line.setPrewash(plpc.getAllowPreWash());
		// Orders waiting with status 05 get no expected or shipping dates; the needed date becomes
		// the later of its current value and the line's expected date, or the line date alone when
		// it was still at max.
		if (hasExtendedCustomerService
				&& wo.getStatus() != null
				&& !"05".equals(wo.getStatus()
						.getCode())) {

			calculateAndSetWOLExpectedDateAndShippingDate(customer, we, wo,
					line);

			// need to be reset because this overwrites the date from
			// calculateWONeededDate
			if (ABSUtil.compareSQLDates(wo.getNeededDate(), ABSUtil
					.getABSMaxDate()) < 0)
				wo.setNeededDate(ABSUtil.getMaxDate(wo.getNeededDate(), line
						.getExpectedDate()));
			else
				wo.setNeededDate(line.getExpectedDate());
		}
		if (wi.getEmblemTemplate() != null) {
			line.setEmblemTemplate(wi.getEmblemTemplate());
		}

		line.setDbFlag('I');
		createWOLModifications(wi, line);
		createWOLEmblems(we, wi, line);

		// Both branches keep the old inventory reference; only replace-only-quantity lines store
		// the replace option, and other lines get 0.
		if (isReplaceOnlyQty) {
			line.setReplaceOption(replaceOption);
			line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
		} else {
			line.setReplaceOption(0);
			line.setOldWearerInventory(new WearerInventory(oldWearerInventoryID));
		}

		line.setWorkOrder(wo);

		if (!test) {
			line.setID(pdWorkOrderLine.create(line));
			// Stock reservation is made only when delivering from source 2, and only after create,
			// because it needs the line ID.
			if (wo.getDeliverFrom() == 2L) {
				reserve.makeWorkOrderLineReservation(line, wo);
			}

			// Emblems are reloaded from the database so each reservation uses stored emblem rows.
			ArrayList<WorkOrderLineEmblem> emblems = pdWorkOrderLineEmblem
					.loadAll(line.getID());
			Iterator itEmblem = emblems.iterator();
			while (itEmblem.hasNext()) {
				WorkOrderLineEmblem emblem = (WorkOrderLineEmblem) itEmblem
						.next();
				reserve.makeWorkOrderLineEmblemReservation(emblem);
			}
		}

		return line;
	}

}
