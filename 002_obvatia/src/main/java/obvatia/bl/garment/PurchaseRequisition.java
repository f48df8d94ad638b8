/*
 * Holds one purchase requisition as a persistent record. It records what is bought (product, size,
 * up to three modifications, requested grade) and from whom and on what terms (supplier,
 * aggregated product-size, ordering and price terms, purchase and aggregate prices). It also
 * records who it is for and where it goes (customer, delivery point, legal entity, stock room and
 * ship-to stock room), along with the quantities and dates behind the order. Nearly all members
 * are plain accessors; the three date setters differ by converting a java.util.Date into the
 * matching java.sql type. No method checks one field against another or derives one from another.
 */
package obvatia.bl.garment;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.LegalEntity;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;

public class PurchaseRequisition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Amounts and prices here are doubles, while PurchaseRequest keeps its price as a long, so
	 * moving a value from here to there needs an explicit narrowing cast.
	 */
	private double orderAmount;
	private double orderAmountPlant;

	private AggSupplierProductSize aggSupplierProductSize;
	private double aggregatePrice;
	/**
	 * billToCompany and shipTo are bare int codes kept beside the object links legalEntity and
	 * shipToStockroom; nothing here keeps a code and its link in step.
	 */
	private int billToCompany;
	private boolean codeUniquely;
	private int codeUniquelyBySupplier;
	/**
	 * The three date fields are stored as java.sql types even though their setters accept any
	 * java.util.Date; each getter hands back the stored object itself, not a copy.
	 */
	private java.sql.Timestamp creationTimestamp;
	private long creationUser;
	private Customer customer;
	private boolean customerOwned;
	private DeliveryPoint deliveryPoint;
	private java.sql.Date expectedDeliveryDate;
	private LegalEntity legalEntity;
	/**
	 * Both id lists are free strings stored as given; this class neither parses nor checks them.
	 */
	private String linkedWOLEIDs;
	private String linkedWOLIDs;
	private Modification modification1;
	private Modification modification2;
	private Modification modification3;
	private int preWash;
	private int preWashBySupplier;
	private Product product;
	private int purchaseCategory;
	private double purchasePrice;
	/**
	 * Separate ints defaulting to 0; no setter recomputes qtyToOrder from qtyCalculated or
	 * qtyRequested, so callers keep them consistent.
	 */
	private int qtyCalculated;
	private int qtyOnPOForReplenishment;
	private int qtyRequested;
	private int qtyToOrder;
	/**
	 * An int rather than a boolean, so any value can be stored and callers decide what each value
	 * means.
	 */
	private int recalcNeeded;
	private java.sql.Date requestedDeliveryDate;
	private QualityGrade requestedGrade;
	private int shipTo;
	private StockRoom shipToStockroom;
	private SizeDefinition sizeDefinition;
	private StockReservationPerGrade stockReservationPerGrade;
	private StockRoom stockRoom;
	private Supplier supplier;
	private AggSupplierOrderingTerms supplierOrderingTerms;
	private AggSupplierPriceTerms supplierPriceTerms;
	private int supplierdeliverydays;

	public PurchaseRequisition() {
	}

	/**
	 * Passes the id to the PersistentObject base, whereas the constructor above calls the base's
	 * no-arg constructor.
	 */
	public PurchaseRequisition(long id) {
		super(id);
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public double getAggregatePrice() {
		return aggregatePrice;
	}

	public void setAggregatePrice(double aggregatePrice) {
		this.aggregatePrice = aggregatePrice;
	}

	public int getBillToCompany() {
		return billToCompany;
	}

	public void setBillToCompany(int billToCompany) {
		this.billToCompany = billToCompany;
	}

	public boolean isCodeUniquely() {
		return codeUniquely;
	}

	public void setCodeUniquely(boolean codeUniquely) {
		this.codeUniquely = codeUniquely;
	}

	public int getCodeUniquelyBySupplier() {
		return codeUniquelyBySupplier;
	}

	public void setCodeUniquelyBySupplier(int codeUniquelyBySupplier) {
		this.codeUniquelyBySupplier = codeUniquelyBySupplier;
	}

	public java.sql.Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * Null clears the field; any other Date is copied into a new Timestamp with the same
	 * millisecond value, so later changes to the caller's Date do not reach this object. For
	 * example, a Date at 1000 ms is stored as a Timestamp at 1000 ms, and if a Timestamp is
	 * passed, any nanoseconds below the millisecond are dropped by getTime.
	 */
	public void setCreationTimestamp(java.util.Date creationTimestamp) {
		this.creationTimestamp = creationTimestamp == null ? null : new java.sql.Timestamp(creationTimestamp.getTime());
	}

	public long getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(long creationUser) {
		this.creationUser = creationUser;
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

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public java.sql.Date getExpectedDeliveryDate() {
		return expectedDeliveryDate;
	}

	/**
	 * Same conversion as the timestamp: null stays null, and otherwise a new java.sql.Date is
	 * built from the argument's full milliseconds, so the time of day is kept rather than cut to
	 * midnight.
	 */
	public void setExpectedDeliveryDate(java.util.Date expectedDeliveryDate) {
		this.expectedDeliveryDate = expectedDeliveryDate == null ? null : new java.sql.Date(expectedDeliveryDate.getTime());
	}

	public LegalEntity getLegalEntity() {
		return legalEntity;
	}

	public void setLegalEntity(LegalEntity legalEntity) {
		this.legalEntity = legalEntity;
	}

	public void setLinkedWOLEIDs(String linkedWOLEIDs) {
		this.linkedWOLEIDs = linkedWOLEIDs;
	}

	public void setLinkedWOLIDs(String linkedWOLIDs) {
		this.linkedWOLIDs = linkedWOLIDs;
	}

	public String getLinkedWOLEIDs() {
		return linkedWOLEIDs;
	}

	public String getLinkedWOLIDs() {
		return linkedWOLIDs;
	}

	public Modification getModification1() {
		return modification1;
	}

	public void setModification1(Modification modification1) {
		this.modification1 = modification1;
	}

	public Modification getModification2() {
		return modification2;
	}

	public void setModification2(Modification modification2) {
		this.modification2 = modification2;
	}

	public Modification getModification3() {
		return modification3;
	}

	public void setModification3(Modification modification3) {
		this.modification3 = modification3;
	}

	public int getPreWash() {
		return preWash;
	}

	public void setPreWash(int preWash) {
		this.preWash = preWash;
	}

	public int getPreWashBySupplier() {
		return preWashBySupplier;
	}

	public void setPreWashBySupplier(int preWashBySupplier) {
		this.preWashBySupplier = preWashBySupplier;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getPurchaseCategory() {
		return purchaseCategory;
	}

	public void setPurchaseCategory(int purchaseCategory) {
		this.purchaseCategory = purchaseCategory;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public int getQtyCalculated() {
		return qtyCalculated;
	}

	public void setQtyCalculated(int qtyCalculated) {
		this.qtyCalculated = qtyCalculated;
	}

	public void setQtyOnPOForReplenishment(int qtyOnPOForReplenishment) {
		this.qtyOnPOForReplenishment = qtyOnPOForReplenishment;
	}

	public int getQtyRequested() {
		return qtyRequested;
	}

	public void setQtyRequested(int qtyRequested) {
		this.qtyRequested = qtyRequested;
	}

	public int getQtyToOrder() {
		return qtyToOrder;
	}

	public void setQtyToOrder(int qtyToOrder) {
		this.qtyToOrder = qtyToOrder;
	}

	public int getRecalcNeeded() {
		return recalcNeeded;
	}

	public void setRecalcNeeded(int recalcNeeded) {
		this.recalcNeeded = recalcNeeded;
	}

	public java.sql.Date getRequestedDeliveryDate() {
		return requestedDeliveryDate;
	}

	/**
	 * Converted like expectedDeliveryDate, so comparing the two compares their full millisecond
	 * values, not just calendar days.
	 */
	public void setRequestedDeliveryDate(java.util.Date requestedDeliveryDate) {
		this.requestedDeliveryDate = requestedDeliveryDate == null ? null : new java.sql.Date(requestedDeliveryDate.getTime());
	}

	public QualityGrade getRequestedGrade() {
		return requestedGrade;
	}

	public void setRequestedGrade(QualityGrade requestedGrade) {
		this.requestedGrade = requestedGrade;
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

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public StockReservationPerGrade getStockReservationPerGrade() {
		return stockReservationPerGrade;
	}

	public void setStockReservationPerGrade(StockReservationPerGrade stockReservationPerGrade) {
		this.stockReservationPerGrade = stockReservationPerGrade;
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

	public AggSupplierOrderingTerms getSupplierOrderingTerms() {
		return supplierOrderingTerms;
	}

	public void setSupplierOrderingTerms(AggSupplierOrderingTerms supplierOrderingTerms) {
		this.supplierOrderingTerms = supplierOrderingTerms;
	}

	public AggSupplierPriceTerms getSupplierPriceTerms() {
		return supplierPriceTerms;
	}

	public void setSupplierPriceTerms(AggSupplierPriceTerms supplierPriceTerms) {
		this.supplierPriceTerms = supplierPriceTerms;
	}

	public int getSupplierdeliverydays() {
		return supplierdeliverydays;
	}

	public void setSupplierdeliverydays(int supplierdeliverydays) {
		this.supplierdeliverydays = supplierdeliverydays;
	}

	/**
	 * Stored by reference like the other links, and read back through getDeliveryPoint.
	 */
	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public void setOrderAmount(double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public void setOrderAmountPlant(double orderAmountPlant) {
		this.orderAmountPlant = orderAmountPlant;
	}
}
