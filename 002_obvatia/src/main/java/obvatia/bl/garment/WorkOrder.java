/*
 * Holds one work order's data as a persistent object: its customer, wearer employment, business
 * units, stock rooms, route and delivery links, dates, print and pick flags, and its lines. It has
 * no logic beyond storing values. Each getter returns the field as held, and each setter replaces
 * it. The exception is the setters for java.sql.Date fields, which copy a java.util.Date into a
 * new java.sql.Date and keep null as null. WorkOrderGenerator fills a new instance field by field
 * and, outside test mode, stores it through IPDWorkOrder and sets its ID from the result.
 * processBackOrderWOlForDirectPO later reads its customer, business unit, processing stock room
 * and customer ownership to reserve a back order.
 */
package obvatia.bl.garment;

import obvatia.dto.DTOCodeDesc;
import obvatia.bl.delivery.RouteStop;
import obvatia.bl.delivery.Truck;

import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.SysUserProfile;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Route;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;

public class WorkOrder extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private RouteStop routeStop;
	private Truck truck;

	/**
	 * Int form of the customer approval, written only by setiApprovedByCustomer and with no getter
	 * here; it is held apart from the boolean approvedByCustomer, so setting either leaves the
	 * other unchanged.
	 */
	private int approvedByCustomerState;
	private int activateReplacementFlag;
	private String activePickListNumbers;
	private int addedToItemPickingPool;
	/**
	 * Null until setAllWorkOrderLines is called. WorkOrderGenerator never fills it; it links each
	 * new WorkOrderLine to its order through setWorkOrder, so a generated order returns null here.
	 */
	private ArrayList<WorkOrderLine> allWorkOrderLines;
	private boolean allowPartialInvoicing;
	private boolean allowPhasedDelivery;
	private Date approvalTimestamp;
	private SysUserProfile approvalUser;
	private boolean approvedByCustomer;
	private int availability;
	private String axaptaVKONr;
	private boolean billToCustomerRelated;
	private boolean blocked;
	private boolean blockedForInvoicing;
	private BusinessUnit businessUnit;
	/**
	 * This field and the other fields declared as java.sql.Date are filled only through setters
	 * that copy a java.util.Date. WorkOrderGenerator sets this one to ABSUtil.getABSMaxDate() on
	 * creation.
	 */
	private java.sql.Date completionDate;
	private Date confirmationDate;
	private Date confirmedDeliveryDateDummy;
	private boolean createForReplacementNow;
	/**
	 * Holds the ID of the session's SysUserProfile when WorkOrderGenerator creates the order.
	 */
	private long creationUserID;
	private WorkOrder creditWorkOrder;
	private Customer customer;
	private boolean customerOwned;
	/**
	 * Held apart from distributionPoint, reasonCode and wearerEmployment; a setter for one of each
	 * pair never touches the other.
	 */
	private DistributionPoint dtoDistributionPoint;
	private ReasonCode dtoReasonCode;
	private DTOCodeDesc dtoStatus;
	private WearerEmployment dtoWearerEmployment;
	private Debtor debtor;
	/**
	 * WorkOrderGenerator takes this from the plant setting DEFAULTWORKORDERDELFROM and falls back
	 * to 2 when reading it throws. It reserves stock for each new line only when the value equals
	 * 2.
	 */
	private long deliverFrom;
	private DeliveryPointLink deliveryPointLink;
	private DeliveryTerm deliveryTerms;
	private Department department;
	private long dialogID;
	private boolean directInvoice;
	private double discountPercentage;
	private DistributionPoint distributionPoint;
	private Employee driverEmployee;
	private boolean driverSales;
	private boolean emblemPickListPrinted;
	private java.sql.Date entryDate;
	private int executedBy;
	private boolean existPurchaseOrder;
	private java.sql.Date expectedCompleteDate;
	private java.sql.Date expectedMountingDate;
	private boolean exported;
	private boolean expressOrder;
	private boolean fixedStockRoom;
	private String historyPickListNumbers;
	private Workstation inProcessAtWorkStation;
	private BusinessUnit internalProcessingBU;
	private java.sql.Date internalShippingDate;
	private BusinessUnit invoiceBusinessUnit;
	private boolean labelsPrinted;
	private Date mountingDate;
	private WorkOrder mountingOrder;
	private boolean mountingOrderSales;
	private java.sql.Date neededDate;
	private boolean offer;
	private OrderPriority orderPriority;
	private boolean ordered;
	private int origin;
	private Date pickDate;
	private boolean pickListPrinted;
	private PlantDepartment plantDepartment;
	/**
	 * WorkOrderGenerator picks this in order: the stock room ID passed in when above 0, else the
	 * customer's ordering stock room, else the business unit's stock room of highest priority.
	 * processBackOrderWOlForDirectPO passes its ID, or -1 when null, to the purchase stock room
	 * lookup.
	 */
	private StockRoom processingStockRoom;
	private ReasonCode reasonCode;
	private boolean recalculateReservations;
	private String referenceImmediateIssue;
	private String referenceNumber;
	private String remark;
	private boolean replacement;
	private java.sql.Date requestDate;
	private Route route;
	private RouteControl routeControl;
	private boolean salesPriceDefined;
	private int shipTo;
	private StockRoom shipToStockroom;
	private java.sql.Date startRentDate;
	private int startRentFrom;
	/**
	 * WorkOrderGenerator sets a new order to the status ID that AppServer returns for type WO,
	 * code 10, in the session locale.
	 */
	private Status status;
	private Stop stop;
	private int stopNumber;
	private int subType;
	private double theoreticalWeight;
	private double transportCosts;
	private WearerEmployment wearerEmployment;
	private String webUserName;
	/**
	 * WorkOrderGenerator sets -999 on a new order and does not change it after IPDWorkOrder.create
	 * returns the ID.
	 */
	private long workOrderNumber;
	private boolean workOrderPicked;
	private boolean workOrderPrinted;
	private WorkOrderReferenceNumber workOrderReferenceNumber;
	private int workOrderType;

	/**
	 * The ID is left to PersistentObject until setID is called. WorkOrderGenerator builds new
	 * orders this way and calls setID with the value IPDWorkOrder.create returns, a step it skips
	 * in test mode.
	 */
	public WorkOrder() {
	}

	/**
	 * Wraps an existing ID; every field declared here keeps its default (null, false or 0) until a
	 * setter fills it.
	 */
	public WorkOrder(long id) {
		super(id);
	}

	public int getActivateReplacementFlag() {
		return activateReplacementFlag;
	}

	public void setActivateReplacementFlag(int activateReplacementFlag) {
		this.activateReplacementFlag = activateReplacementFlag;
	}

	public String getActivePickListNumbers() {
		return activePickListNumbers;
	}

	public int getAddedToItemPickingPool() {
		return addedToItemPickingPool;
	}

	/**
	 * Returns the held list itself, not a copy, so changes made through it change this order's
	 * lines; null when never set.
	 */
	public ArrayList<WorkOrderLine> getAllWorkOrderLines() {
		return allWorkOrderLines;
	}

	/**
	 * Takes a raw ArrayList, so element types are not checked here; a non-WorkOrderLine element
	 * fails with ClassCastException only when it is read as a WorkOrderLine from
	 * getAllWorkOrderLines.
	 */
	public void setAllWorkOrderLines(ArrayList allWorkOrderLines) {
		this.allWorkOrderLines = allWorkOrderLines;
	}

	public boolean isAllowPartialInvoicing() {
		return allowPartialInvoicing;
	}

	public boolean isAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(boolean allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public Date getApprovalTimestamp() {
		return approvalTimestamp;
	}

	public void setApprovalTimestamp(Date approvalTimestamp) {
		this.approvalTimestamp = approvalTimestamp;
	}

	public SysUserProfile getApprovalUser() {
		return approvalUser;
	}

	public boolean isApprovedByCustomer() {
		return approvedByCustomer;
	}

	public void setApprovedByCustomer(boolean approvedByCustomer) {
		this.approvedByCustomer = approvedByCustomer;
	}

	public int getAvailability() {
		return availability;
	}

	public void setAvailability(int availability) {
		this.availability = availability;
	}

	public String getAxaptaVKONr() {
		return axaptaVKONr;
	}

	public boolean isBillToCustomerRelated() {
		return billToCustomerRelated;
	}

	public void setBillToCustomerRelated(boolean billToCustomerRelated) {
		this.billToCustomerRelated = billToCustomerRelated;
	}

	public boolean isBlocked() {
		return blocked;
	}

	public boolean isBlockedForInvoicing() {
		return blockedForInvoicing;
	}

	public BusinessUnit getBusinessUnit() {
		// Set by WorkOrderGenerator to the session's current business unit;
		// processBackOrderWOlForDirectPO passes its ID, or -1 when null, to the purchase stock
		// room lookup.
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public java.sql.Date getCompletionDate() {
		// Returns the held java.sql.Date itself, as each date getter does, so changing the
		// returned object changes the order's value.
		return completionDate;
	}

	public void setCompletionDate(Date completionDate) {
		// Copies the milliseconds into a new java.sql.Date, so later changes to the argument do
		// not reach the order, and null stays null. The time of day is kept in those milliseconds:
		// a value of 14:30 stays 14:30.
		this.completionDate = completionDate == null ? null : new java.sql.Date(completionDate.getTime());
	}

	public Date getConfirmationDate() {
		return confirmationDate;
	}

	public void setConfirmationDate(Date confirmationDate) {
		// Unlike the java.sql.Date setters, this keeps the caller's Date object itself, as do the
		// setters for approval timestamp, mounting date, pick date and confirmed delivery date
		// dummy; later changes to that object show here.
		this.confirmationDate = confirmationDate;
	}

	public Date getConfirmedDeliveryDateDummy() {
		return confirmedDeliveryDateDummy;
	}

	public void setConfirmedDeliveryDateDummy(Date confirmedDeliveryDateDummy) {
		this.confirmedDeliveryDateDummy = confirmedDeliveryDateDummy;
	}

	public boolean isCreateForReplacementNow() {
		return createForReplacementNow;
	}

	public void setCreateForReplacementNow(boolean createForReplacementNow) {
		this.createForReplacementNow = createForReplacementNow;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public WorkOrder getCreditWorkOrder() {
		return creditWorkOrder;
	}

	public Customer getCustomer() {
		// In processBackOrderWOlForDirectPO, a null customer or a line without a finishing method
		// counts as not customer related, and the reservation lookup then gets customer ID -1.
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		// processBackOrderWOlForDirectPO passes this flag to the reservation-per-grade lookup on
		// the purchase stock room.
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public DistributionPoint getDTODistributionPoint() {
		return dtoDistributionPoint;
	}

	public ReasonCode getDTOReasonCode() {
		return dtoReasonCode;
	}

	public DTOCodeDesc getDTOStatus() {
		return dtoStatus;
	}

	public WearerEmployment getDTOWearerEmployment() {
		return dtoWearerEmployment;
	}

	public void setDTOWearerEmployment(WearerEmployment dtoWearerEmployment) {
		this.dtoWearerEmployment = dtoWearerEmployment;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public long getDeliverFrom() {
		return deliverFrom;
	}

	public void setDeliverFrom(long deliverFrom) {
		this.deliverFrom = deliverFrom;
	}

	public DeliveryPointLink getDeliveryPointLink() {
		return deliveryPointLink;
	}

	public DeliveryTerm getDeliveryTerms() {
		return deliveryTerms;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDialogID(long dialogID) {
		this.dialogID = dialogID;
	}

	public boolean isDirectInvoice() {
		return directInvoice;
	}

	public void setDirectInvoice(boolean directInvoice) {
		this.directInvoice = directInvoice;
	}

	public double getDiscountPercentage() {
		return discountPercentage;
	}

	public void setDiscountPercentage(double discountPercentage) {
		// Stored as given with no range check, so negative values or values above 100 are kept as
		// they are.
		this.discountPercentage = discountPercentage;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public void setDriverEmployee(Employee driverEmployee) {
		this.driverEmployee = driverEmployee;
	}

	public boolean isDriverSales() {
		return driverSales;
	}

	public void setDriverSales(boolean driverSales) {
		this.driverSales = driverSales;
	}

	public boolean isEmblemPickListPrinted() {
		return emblemPickListPrinted;
	}

	public void setEmblemPickListPrinted(boolean emblemPickListPrinted) {
		this.emblemPickListPrinted = emblemPickListPrinted;
	}

	public java.sql.Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		// Same copy as setCompletionDate.
		this.entryDate = entryDate == null ? null : new java.sql.Date(entryDate.getTime());
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public boolean isExistPurchaseOrder() {
		return existPurchaseOrder;
	}

	public java.sql.Date getExpectedCompleteDate() {
		return expectedCompleteDate;
	}

	public void setExpectedCompleteDate(java.util.Date expectedCompleteDate) {
		// WorkOrderGenerator passes the requested date here and to setNeededDate, so a null
		// requested date leaves both null.
		this.expectedCompleteDate = expectedCompleteDate == null ? null : new java.sql.Date(expectedCompleteDate.getTime());
	}

	public java.sql.Date getExpectedMountingDate() {
		return expectedMountingDate;
	}

	public void setExpectedMountingDate(java.util.Date expectedMountingDate) {
		this.expectedMountingDate = expectedMountingDate == null ? null : new java.sql.Date(expectedMountingDate.getTime());
	}

	public boolean isExported() {
		return exported;
	}

	public void setExported(boolean exported) {
		this.exported = exported;
	}

	public void setExpressOrder(boolean expressOrder) {
		this.expressOrder = expressOrder;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public String getHistoryPickListNumbers() {
		return historyPickListNumbers;
	}

	public Workstation getInProcessAtWorkStation() {
		return inProcessAtWorkStation;
	}

	public void setInternalProcessingBU(BusinessUnit internalProcessingBU) {
		this.internalProcessingBU = internalProcessingBU;
	}

	public java.sql.Date getInternalShippingDate() {
		return internalShippingDate;
	}

	public void setInternalShippingDate(java.util.Date internalShippingDate) {
		this.internalShippingDate = internalShippingDate == null ? null : new java.sql.Date(internalShippingDate.getTime());
	}

	public BusinessUnit getInvoiceBusinessUnit() {
		return invoiceBusinessUnit;
	}

	public void setInvoiceBusinessUnit(BusinessUnit invoiceBusinessUnit) {
		this.invoiceBusinessUnit = invoiceBusinessUnit;
	}

	public boolean isLabelsPrinted() {
		return labelsPrinted;
	}

	public Date getMountingDate() {
		return mountingDate;
	}

	public void setMountingDate(Date mountingDate) {
		this.mountingDate = mountingDate;
	}

	public WorkOrder getMountingOrder() {
		return mountingOrder;
	}

	public void setMountingOrder(WorkOrder mountingOrder) {
		// Links to another WorkOrder held by reference; nothing here makes the link two-way, so
		// the linked order does not point back unless it is set separately.
		this.mountingOrder = mountingOrder;
	}

	public void setMountingOrderSales(boolean mountingOrderSales) {
		this.mountingOrderSales = mountingOrderSales;
	}

	public java.sql.Date getNeededDate() {
		return neededDate;
	}

	public void setNeededDate(java.util.Date neededDate) {
		this.neededDate = neededDate == null ? null : new java.sql.Date(neededDate.getTime());
	}

	public boolean isOffer() {
		return offer;
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	public boolean isOrdered() {
		return ordered;
	}

	public void setOrdered(boolean ordered) {
		this.ordered = ordered;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public Date getPickDate() {
		return pickDate;
	}

	public boolean isPickListPrinted() {
		return pickListPrinted;
	}

	public void setPickListPrinted(boolean pickListPrinted) {
		this.pickListPrinted = pickListPrinted;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public StockRoom getProcessingStockRoom() {
		return processingStockRoom;
	}

	public void setProcessingStockRoom(StockRoom processingStockRoom) {
		this.processingStockRoom = processingStockRoom;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public boolean isRecalculateReservations() {
		return recalculateReservations;
	}

	public String getReferenceImmediateIssue() {
		return referenceImmediateIssue;
	}

	public void setReferenceImmediateIssue(String referenceImmediateIssue) {
		this.referenceImmediateIssue = referenceImmediateIssue;
	}

	public String getReferenceNumber() {
		return referenceNumber;
	}

	public void setReferenceNumber(String referenceNumber) {
		this.referenceNumber = referenceNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isReplacement() {
		return replacement;
	}

	public void setReplacement(boolean replacement) {
		this.replacement = replacement;
	}

	public java.sql.Date getRequestDate() {
		return requestDate;
	}

	public void setRequestDate(java.util.Date requestDate) {
		// WorkOrderGenerator passes the same today value it passes to setEntryDate, so a new
		// order's entry and request dates are equal.
		this.requestDate = requestDate == null ? null : new java.sql.Date(requestDate.getTime());
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public RouteControl getRouteControl() {
		return routeControl;
	}

	public void setRouteControl(RouteControl routeControl) {
		this.routeControl = routeControl;
	}

	public void setSalesPriceDefined(boolean salesPriceDefined) {
		this.salesPriceDefined = salesPriceDefined;
	}

	public int getShipTo() {
		return shipTo;
	}

	public StockRoom getShipToStockroom() {
		return shipToStockroom;
	}

	public java.sql.Date getStartRentDate() {
		return startRentDate;
	}

	public void setStartRentDate(java.util.Date startRentDate) {
		this.startRentDate = startRentDate == null ? null : new java.sql.Date(startRentDate.getTime());
	}

	public int getStartRentFrom() {
		return startRentFrom;
	}

	public void setStartRentFrom(int startRentFrom) {
		this.startRentFrom = startRentFrom;
	}

	public Status getStatus() {
		return status;
	}

	public Stop getStop() {
		return stop;
	}

	public void setStop(Stop stop) {
		this.stop = stop;
	}

	/**
	 * Boxes the int field, so the result is never null; a stop number that was never set reads as
	 * 0.
	 */
	public Integer getStopNumber() {
		return stopNumber;
	}

	public void setStopNumber(int stopNumber) {
		this.stopNumber = stopNumber;
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public double getTransportCosts() {
		return transportCosts;
	}

	public void setTransportCosts(double transportCosts) {
		this.transportCosts = transportCosts;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	public long getWorkOrderNumber() {
		return workOrderNumber;
	}

	public void setWorkOrderNumber(long workOrderNumber) {
		this.workOrderNumber = workOrderNumber;
	}

	public boolean isWorkOrderPicked() {
		return workOrderPicked;
	}

	public void setWorkOrderPicked(boolean workOrderPicked) {
		this.workOrderPicked = workOrderPicked;
	}

	public boolean isWorkOrderPrinted() {
		return workOrderPrinted;
	}

	public void setWorkOrderPrinted(boolean workOrderPrinted) {
		// WorkOrderGenerator sets false explicitly on a new order, which is also the field's
		// default.
		this.workOrderPrinted = workOrderPrinted;
	}

	public WorkOrderReferenceNumber getWorkOrderReferenceNumber() {
		return workOrderReferenceNumber;
	}

	public void setWorkOrderReferenceNumber(WorkOrderReferenceNumber workOrderReferenceNumber) {
		this.workOrderReferenceNumber = workOrderReferenceNumber;
	}

	public int getWorkOrderType() {
		return workOrderType;
	}

	public void setWorkOrderType(int workOrderType) {
		this.workOrderType = workOrderType;
	}

	/** the customer approval state as stored in the database */
	public void setiApprovedByCustomer(int approvedByCustomerState) {
		// Writes only approvedByCustomerState; isApprovedByCustomer keeps reading the boolean, so
		// a caller that needs both must call both setters.
		this.approvedByCustomerState = approvedByCustomerState;
	}

	public void setActivePickListNumbers(String activePickListNumbers) {
		this.activePickListNumbers = activePickListNumbers;
	}

	public void setAddedToItemPickingPool(int addedToItemPickingPool) {
		this.addedToItemPickingPool = addedToItemPickingPool;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public void setApprovalUser(SysUserProfile approvalUser) {
		this.approvalUser = approvalUser;
	}

	public void setAxaptaVKONr(String axaptaVKONr) {
		this.axaptaVKONr = axaptaVKONr;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Independent of blocked; setting one flag leaves the other as it was.
	 */
	public void setBlockedForInvoicing(boolean blockedForInvoicing) {
		this.blockedForInvoicing = blockedForInvoicing;
	}

	public void setCreditWorkOrder(WorkOrder creditWorkOrder) {
		this.creditWorkOrder = creditWorkOrder;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public void setDeliveryPointLink(DeliveryPointLink deliveryPointLink) {
		this.deliveryPointLink = deliveryPointLink;
	}

	public void setDeliveryTerms(DeliveryTerm deliveryTerms) {
		this.deliveryTerms = deliveryTerms;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public void setExistPurchaseOrder(boolean existPurchaseOrder) {
		this.existPurchaseOrder = existPurchaseOrder;
	}

	public void setHistoryPickListNumbers(String historyPickListNumbers) {
		this.historyPickListNumbers = historyPickListNumbers;
	}

	public void setInProcessAtWorkStation(Workstation inProcessAtWorkStation) {
		this.inProcessAtWorkStation = inProcessAtWorkStation;
	}

	public void setLabelsPrinted(boolean labelsPrinted) {
		this.labelsPrinted = labelsPrinted;
	}

	public void setOffer(boolean offer) {
		this.offer = offer;
	}

	public void setPickDate(Date pickDate) {
		this.pickDate = pickDate;
	}

	public void setRecalculateReservations(boolean recalculateReservations) {
		this.recalculateReservations = recalculateReservations;
	}

	public void setShipTo(int shipTo) {
		this.shipTo = shipTo;
	}

	/**
	 * Separate from processingStockRoom, which is the stock room that WorkOrderGenerator and the
	 * back order lookup read.
	 */
	public void setShipToStockroom(StockRoom shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public void setRouteStop(RouteStop routeStop) {
		this.routeStop = routeStop;
	}

	public void setTruck(Truck truck) {
		this.truck = truck;
	}

	/**
	 * Sets dtoStatus only; the Status held through setStatus is kept apart, so the two may differ.
	 */
	public void setDTOStatus(DTOCodeDesc dtoStatus) {
		this.dtoStatus = dtoStatus;
	}
}
