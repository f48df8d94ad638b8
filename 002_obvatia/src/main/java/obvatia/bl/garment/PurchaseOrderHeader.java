/*
 * A persistent purchase order header holding references to its customer, supplier, stock rooms,
 * business units, status objects and the list of its lines, plus amounts, dates and user IDs. Most
 * accessors store and return values unchanged. The date setters that take java.util.Date instead
 * store a new java.sql.Date with the same milliseconds, and a null stays null. No method derives
 * one field from another, so amounts, statuses and user IDs are only as consistent as the code
 * that sets them.
 */
package obvatia.bl.garment;

import obvatia.bl.customer.DeliveryPoint;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.ShipmentType;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantCompany;
import obvatia.bl.product.Supplier;

public class PurchaseOrderHeader extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * The setter stores the caller's list itself and the getter hands back that same list, so
	 * adding or removing lines through either reference changes the header's lines. Setting a
	 * line's header with PurchaseOrderLine.setPurchaseOrderHeader does not add the line here; the
	 * two sides have to be kept in step by hand.
	 */
	private ArrayList<PurchaseOrderLine> allPurchaseOrderLines;
	private String allowPhasedDelivery;
	private java.sql.Date approvalDate;
	/**
	 * Both the Employee object and the raw approvalUser_id are stored, and nothing here makes one
	 * follow the other.
	 */
	private Employee approvalEmployee;
	private long approvalUser_id;
	private int billToCompany;
	private BusinessUnit businessUnit;
	private java.sql.Date cancelDate;
	private long cancelUser_id;
	private java.sql.Date confirmDate;
	private long confirmedUser_id;
	private BusinessUnit creationBusinessUnit;
	private Currency currency;
	private Customer customer;
	private boolean customerOwned;
	private DeliveryPoint deliveryPointLinkId;
	private boolean erpExport;
	private int executedBy;
	private int exportBatchnumber;
	private java.sql.Date exportDate;
	private long exportUser_id;
	private int exportedToEDI;
	private java.sql.Date finExpDate;
	private java.sql.Date firstReceivingDate;
	private String internalRemark;
	private java.sql.Date lastReceivingDate;
	private LegalEntity legalEntity;
	/**
	 * Neither orderAmount nor totalOrderAmount is computed from the lines or their purchase
	 * prices. Each holds only the double it was given, so the caller recalculates them after the
	 * lines change.
	 */
	private double orderAmount;
	private java.sql.Date orderDate;
	private OrderPriority orderPriority;
	/**
	 * The order, cancel, confirm, export and approval user references are kept as bare long IDs,
	 * and 0 is what an unset one reads as.
	 */
	private long orderUser_id;
	private int ordertype;
	private int origin;
	private PlantCompany plantCompany;
	private long poSplitAdditionalInfo;
	private int priority;
	private boolean processedToWorkOrder;
	private PurchaseOrderAddressInfo purchaseOrderAddressInfo;
	private long purchaseOrderNumber;
	private int purchaseorderType;
	private ReasonCode reasonCode;
	private String remark;
	private java.sql.Date requestedDate;
	/**
	 * Stored as java.util.Date by reference, unlike the java.sql.Date fields, so the setters for
	 * this field and sdoExpectedDeliveryDate neither copy nor convert the value.
	 */
	private Date requestedDeliveryDate;
	private Date sdoExpectedDeliveryDate;
	private int sdoNumber;
	/**
	 * A separate Status from the header's main status below; each has its own setter, and setting
	 * one leaves the other unchanged.
	 */
	private Status sdoStatus;
	private int shipTo;
	/**
	 * Three independent stock room references: ship-to, the header's own stockRoom and the
	 * supplying stock room. Nothing checks whether they differ.
	 */
	private StockRoom shipToStockroom;
	private ShipmentType shipmentType;
	private Customer splitCustomerLink;
	private Status status;
	private StockRoom stockRoom;
	private Supplier supplier;
	private StockRoom supplyingStockroom;
	private double totalOrderAmount;

	public PurchaseOrderHeader() {
	}

	/**
	 * Passes the id to PersistentObject; every other field keeps its Java default until set.
	 */
	public PurchaseOrderHeader(long id) {
		super(id);
	}

	public ArrayList<PurchaseOrderLine> getAllPurchaseOrderLines() {
		return allPurchaseOrderLines;
	}

	/**
	 * Callers must pass a list that holds only PurchaseOrderLine objects, because
	 * getAllPurchaseOrderLines returns the same list typed that way.
	 */
	public void setAllPurchaseOrderLines(ArrayList allPurchaseOrderLines) {
		this.allPurchaseOrderLines = allPurchaseOrderLines;
	}

	public String getAllowPhasedDelivery() {
		return allowPhasedDelivery;
	}

	public void setAllowPhasedDelivery(String allowPhasedDelivery) {
		this.allowPhasedDelivery = allowPhasedDelivery;
	}

	public java.sql.Date getApprovalDate() {
		return approvalDate;
	}

	/**
	 * Copies into a new java.sql.Date, so later changes to the caller's Date do not reach this
	 * header. The copy keeps the full millisecond value: a date at 14:30 still has 14:30 in
	 * getTime(), although the java.sql.Date toString prints only the yyyy-mm-dd part. A null
	 * argument clears the field. The other java.util.Date setters for cancel, confirm, export,
	 * finExp, receiving, order and requested dates work the same way.
	 */
	public void setApprovalDate(java.util.Date approvalDate) {
		this.approvalDate = approvalDate == null ? null : new java.sql.Date(approvalDate.getTime());
	}

	public Employee getApprovalEmployee() {
		return approvalEmployee;
	}

	public void setApprovalEmployee(Employee approvalEmployee) {
		this.approvalEmployee = approvalEmployee;
	}

	public long getApprovalUser_id() {
		return approvalUser_id;
	}

	public void setApprovalUser_id(long approvalUser_id) {
		this.approvalUser_id = approvalUser_id;
	}

	public int getBillToCompany() {
		return billToCompany;
	}

	public void setBillToCompany(int billToCompany) {
		this.billToCompany = billToCompany;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public java.sql.Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(java.util.Date cancelDate) {
		this.cancelDate = cancelDate == null ? null : new java.sql.Date(cancelDate.getTime());
	}

	public long getCancelUser_id() {
		return cancelUser_id;
	}

	public void setCancelUser_id(long cancelUser_id) {
		this.cancelUser_id = cancelUser_id;
	}

	public java.sql.Date getConfirmDate() {
		return confirmDate;
	}

	public void setConfirmDate(java.util.Date confirmDate) {
		this.confirmDate = confirmDate == null ? null : new java.sql.Date(confirmDate.getTime());
	}

	public long getConfirmedUser_id() {
		return confirmedUser_id;
	}

	public void setConfirmedUser_id(long confirmedUser_id) {
		this.confirmedUser_id = confirmedUser_id;
	}

	public BusinessUnit getCreationBusinessUnit() {
		return creationBusinessUnit;
	}

	public void setCreationBusinessUnit(BusinessUnit creationBusinessUnit) {
		this.creationBusinessUnit = creationBusinessUnit;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public DeliveryPoint getDeliveryPointLinkId() {
		return deliveryPointLinkId;
	}

	public void setDeliveryPointLinkId(DeliveryPoint deliveryPointLinkId) {
		this.deliveryPointLinkId = deliveryPointLinkId;
	}

	public boolean isErpExport() {
		return erpExport;
	}

	public void setErpExport(boolean erpExport) {
		this.erpExport = erpExport;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public int getExportBatchnumber() {
		return exportBatchnumber;
	}

	public void setExportBatchnumber(int exportBatchnumber) {
		this.exportBatchnumber = exportBatchnumber;
	}

	public java.sql.Date getExportDate() {
		return exportDate;
	}

	public void setExportDate(java.util.Date exportDate) {
		this.exportDate = exportDate == null ? null : new java.sql.Date(exportDate.getTime());
	}

	public long getExportUser_id() {
		return exportUser_id;
	}

	public void setExportUser_id(long exportUser_id) {
		this.exportUser_id = exportUser_id;
	}

	public void setExportedToEDI(int exportedToEDI) {
		this.exportedToEDI = exportedToEDI;
	}

	public java.sql.Date getFinExpDate() {
		return finExpDate;
	}

	public void setFinExpDate(java.util.Date finExpDate) {
		this.finExpDate = finExpDate == null ? null : new java.sql.Date(finExpDate.getTime());
	}

	public java.sql.Date getFirstReceivingDate() {
		return firstReceivingDate;
	}

	public void setFirstReceivingDate(java.util.Date firstReceivingDate) {
		this.firstReceivingDate = firstReceivingDate == null ? null : new java.sql.Date(firstReceivingDate.getTime());
	}

	public String getInternalRemark() {
		return internalRemark;
	}

	public void setInternalRemark(String internalRemark) {
		this.internalRemark = internalRemark;
	}

	public java.sql.Date getLastReceivingDate() {
		return lastReceivingDate;
	}

	public void setLastReceivingDate(java.util.Date lastReceivingDate) {
		this.lastReceivingDate = lastReceivingDate == null ? null : new java.sql.Date(lastReceivingDate.getTime());
	}

	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	public double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public java.sql.Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(java.util.Date orderDate) {
		this.orderDate = orderDate == null ? null : new java.sql.Date(orderDate.getTime());
	}

	public OrderPriority getOrderPriority() {
		return orderPriority;
	}

	public void setOrderPriority(OrderPriority orderPriority) {
		this.orderPriority = orderPriority;
	}

	public long getOrderUser_id() {
		return orderUser_id;
	}

	public void setOrderUser_id(long orderUser_id) {
		this.orderUser_id = orderUser_id;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public PlantCompany getPlantCompany() {
		return plantCompany;
	}

	public void setPlantCompany(PlantCompany plantCompany) {
		this.plantCompany = plantCompany;
	}

	public long getPoSplitAdditionalInfo() {
		return poSplitAdditionalInfo;
	}

	public void setPoSplitAdditionalInfo(long poSplitAdditionalInfo) {
		this.poSplitAdditionalInfo = poSplitAdditionalInfo;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public boolean isProcessedToWorkOrder() {
		return processedToWorkOrder;
	}

	public void setProcessedToWorkOrder(boolean processedToWorkOrder) {
		this.processedToWorkOrder = processedToWorkOrder;
	}

	public PurchaseOrderAddressInfo getPurchaseOrderAddressInfo() {
		return purchaseOrderAddressInfo;
	}

	public void setPurchaseOrderAddressInfo(PurchaseOrderAddressInfo purchaseOrderAddressInfo) {
		this.purchaseOrderAddressInfo = purchaseOrderAddressInfo;
	}

	public long getPurchaseOrderNumber() {
		return purchaseOrderNumber;
	}

	public void setPurchaseOrderNumber(long purchaseOrderNumber) {
		this.purchaseOrderNumber = purchaseOrderNumber;
	}

	public int getPurchaseorderType() {
		return purchaseorderType;
	}

	public void setPurchaseorderType(int purchaseorderType) {
		this.purchaseorderType = purchaseorderType;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public java.sql.Date getRequestedDate() {
		return requestedDate;
	}

	public void setRequestedDate(java.util.Date requestedDate) {
		this.requestedDate = requestedDate == null ? null : new java.sql.Date(requestedDate.getTime());
	}

	public void setRequestedDeliveryDate(Date requestedDeliveryDate) {
		this.requestedDeliveryDate = requestedDeliveryDate;
	}

	public void setSDOExpectedDeliveryDate(Date sdoExpectedDeliveryDate) {
		this.sdoExpectedDeliveryDate = sdoExpectedDeliveryDate;
	}

	public int getSDONumber() {
		return sdoNumber;
	}

	public void setSDONumber(long sdoNumber) {
		// no field of this type
	}

	public Status getSDOStatus() {
		return sdoStatus;
	}

	public int getShipTo() {
		return shipTo;
	}

	public void setShipTo(int shipTo) {
		this.shipTo = shipTo;
	}

	public StockRoom getShipToStockroom() {
		return shipToStockroom;
	}

	public void setShipToStockroom(StockRoom shipToStockroom) {
		this.shipToStockroom = shipToStockroom;
	}

	public ShipmentType getShipmentType() {
		return shipmentType;
	}

	public void setShipmentType(ShipmentType shipmentType) {
		this.shipmentType = shipmentType;
	}

	public Customer getSplitCustomerLink() {
		return splitCustomerLink;
	}

	public void setSplitCustomerLink(Customer splitCustomerLink) {
		this.splitCustomerLink = splitCustomerLink;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public StockRoom getStockRoom() {
		return stockRoom;
	}

	public void setStockRoom(StockRoom stockRoom) {
		this.stockRoom = stockRoom;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public StockRoom getSupplyingStockroom() {
		return supplyingStockroom;
	}

	public void setSupplyingStockroom(StockRoom supplyingStockroom) {
		this.supplyingStockroom = supplyingStockroom;
	}

	public double getTotalOrderAmount() {
		return totalOrderAmount;
	}

	public void setTotalOrderAmount(double totalOrderAmount) {
		this.totalOrderAmount = totalOrderAmount;
	}

	/**
	 * Pairs with getSDOStatus, changing only sdoStatus and leaving the main status as it was.
	 */
	public void setSDOStatus(Status sdoStatus) {
		this.sdoStatus = sdoStatus;
	}
}
