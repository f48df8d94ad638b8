/*
 * A persistent purchase order line holding the product, size, quality grade, supplier terms and
 * modifications, its quantities and dates, a back-reference to its header, and lists of details
 * and confirmations. As an IPOChild it carries a one-character dbFlag that starts as a space. As
 * an IPOActive it answers isActive, the only method that reads other fields, by comparing
 * cancelled with ordered quantity. The date setters convert a java.util.Date to a new
 * java.sql.Date or Timestamp with the same milliseconds and pass null through. The finExp quantity
 * setters take a long and narrow it to int.
 */
package obvatia.bl.garment;

import obvatia.bl.product.AggSupplierOrderingTerms;
import obvatia.bl.product.AggSupplierPriceTerms;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.MarketSegment;
import obvatia.bl.product.AggSupplierProductSize;
import obvatia.bl.product.Modification;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PurchaseOrderLine extends PersistentObject implements IPOChild, obvatia.bl.IPOActive {

	private static final long serialVersionUID = 1L;

	private AggSupplierProductSize aggSupplierProductSize;
	/**
	 * Both lists are stored and returned by reference, so changes made through the getter affect
	 * this line directly. Nothing here creates them, so they stay null until set.
	 */
	private ArrayList<PurchaseOrderLineDetail> allPurchaseOrderLineDetail;
	private long confirmationUser_id;
	private java.sql.Date confirmedDate;
	/**
	 * Starts as a space, the same default PurchaseOrderAddressInfo gives its flag. It is changed
	 * only through setDbFlag.
	 */
	private char dbFlag = ' ';
	private java.sql.Timestamp finExpDate;
	private int finExpQtyCancelled;
	private int finExpQtyOrdered;
	private java.sql.Date lastReceiveDate;
	private MarketSegment marketSegment;
	/**
	 * Three separate modification slots; each is set and read on its own, and any may be null.
	 */
	private Modification modification1;
	private Modification modification2;
	private Modification modification3;
	private boolean outOfService;
	private String outOfServiceRemark;
	private String outOfServiceRestriction;
	private int packing;
	private ArrayList<POLineConfirmation> poLineConfirmations;
	private int prewashBySupplier;
	private Product product;
	/**
	 * A one-way link: setting it does not add this line to the header's allPurchaseOrderLines
	 * list.
	 */
	private PurchaseOrderHeader purchaseOrderHeader;
	private double purchasePrice;
	private QualityGrade qualityGrade;
	private int quantityCancelled;
	private int quantityConfirmed;
	/**
	 * The ordered, stock, direct-issue, confirmed, cancelled and received counts are independent
	 * ints, and nothing makes stock plus direct-issue equal the ordered total. Only isActive reads
	 * any of them, using ordered and cancelled.
	 */
	private int quantityOrdered;
	private int quantityOrderedDirrectIssue;
	private int quantityOrderedStock;
	private int quantityReceived;
	private int quantityReceivedDirectIssue;
	/**
	 * A flag set separately from quantityReceived, and neither one updates the other.
	 */
	private boolean received;
	private String remark;
	private SizeDefinition sizeDefinition;
	private int supplierDeliveryDays;
	private AggSupplierOrderingTerms supplierOrderingTerms;
	private AggSupplierPriceTerms supplierPriceTerms;
	private String supplierProductCode;
	private String supplierSizeCode;
	private String taxCode;
	private TurnoverGroup turnoverGroup;
	private boolean uniqueitem;

	public PurchaseOrderLine() {
	}

	/**
	 * Passes the id to PersistentObject; quantities start at 0 and dbFlag at a space.
	 */
	public PurchaseOrderLine(long id) {
		super(id);
	}

	public AggSupplierProductSize getAggSupplierProductSize() {
		return aggSupplierProductSize;
	}

	public void setAggSupplierProductSize(AggSupplierProductSize aggSupplierProductSize) {
		this.aggSupplierProductSize = aggSupplierProductSize;
	}

	public ArrayList<PurchaseOrderLineDetail> getAllPurchaseOrderLineDetail() {
		return allPurchaseOrderLineDetail;
	}

	public void setAllPurchaseOrderLineDetail(ArrayList<PurchaseOrderLineDetail> allPurchaseOrderLineDetail) {
		this.allPurchaseOrderLineDetail = allPurchaseOrderLineDetail;
	}

	public long getConfirmationUser_id() {
		return confirmationUser_id;
	}

	public void setConfirmationUser_id(long confirmationUser_id) {
		this.confirmationUser_id = confirmationUser_id;
	}

	public java.sql.Date getConfirmedDate() {
		return confirmedDate;
	}

	/**
	 * Stores a new java.sql.Date copy of the argument, or null for null, so the caller's Date
	 * object is not shared.
	 */
	public void setConfirmedDate(java.util.Date confirmedDate) {
		this.confirmedDate = confirmedDate == null ? null : new java.sql.Date(confirmedDate.getTime());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public java.sql.Timestamp getFinExpDate() {
		return finExpDate;
	}

	/**
	 * Unlike the other dates on this line, finExpDate becomes a java.sql.Timestamp, which keeps
	 * the time of day and the milliseconds, for example 14:30:05.250. A null argument clears it.
	 */
	public void setFinExpDate(java.util.Date finExpDate) {
		this.finExpDate = finExpDate == null ? null : new java.sql.Timestamp(finExpDate.getTime());
	}

	public int getFinExpQtyCancelled() {
		return finExpQtyCancelled;
	}

	/**
	 * The (int) cast keeps only the low 32 bits of the long. Values up to 2147483647 pass
	 * unchanged, but 2147483648 becomes -2147483648 and 4294967296 becomes 0. setFinExpQtyOrdered
	 * narrows the same way.
	 */
	public void setFinExpQtyCancelled(long finExpQtyCancelled) {
		this.finExpQtyCancelled = (int) finExpQtyCancelled;
	}

	public int getFinExpQtyOrdered() {
		return finExpQtyOrdered;
	}

	public void setFinExpQtyOrdered(long finExpQtyOrdered) {
		this.finExpQtyOrdered = (int) finExpQtyOrdered;
	}

	public java.sql.Date getLastReceiveDate() {
		return lastReceiveDate;
	}

	public void setLastReceiveDate(java.util.Date lastReceiveDate) {
		this.lastReceiveDate = lastReceiveDate == null ? null : new java.sql.Date(lastReceiveDate.getTime());
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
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

	public boolean isOutOfService() {
		return outOfService;
	}

	public void setOutOfService(boolean outOfService) {
		this.outOfService = outOfService;
	}

	public String getOutOfServiceRemark() {
		return outOfServiceRemark;
	}

	public void setOutOfServiceRestriction(String outOfServiceRestriction) {
		this.outOfServiceRestriction = outOfServiceRestriction;
	}

	public int getPacking() {
		return packing;
	}

	public void setPacking(int packing) {
		this.packing = packing;
	}

	public ArrayList<POLineConfirmation> getPoLineConfirmations() {
		return poLineConfirmations;
	}

	public int getPrewashBySupplier() {
		return prewashBySupplier;
	}

	public void setPrewashBySupplier(int prewashBySupplier) {
		this.prewashBySupplier = prewashBySupplier;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public PurchaseOrderHeader getPurchaseOrderHeader() {
		return purchaseOrderHeader;
	}

	public void setPurchaseOrderHeader(PurchaseOrderHeader purchaseOrderHeader) {
		this.purchaseOrderHeader = purchaseOrderHeader;
	}

	public double getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(double purchasePrice) {
		this.purchasePrice = purchasePrice;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getQuantityCancelled() {
		return quantityCancelled;
	}

	public void setQuantityCancelled(int quantityCancelled) {
		this.quantityCancelled = quantityCancelled;
	}

	public int getQuantityConfirmed() {
		return quantityConfirmed;
	}

	public void setQuantityConfirmed(int quantityConfirmed) {
		this.quantityConfirmed = quantityConfirmed;
	}

	public int getQuantityOrdered() {
		return quantityOrdered;
	}

	public void setQuantityOrdered(int quantityOrdered) {
		this.quantityOrdered = quantityOrdered;
	}

	public int getQuantityOrderedDirrectIssue() {
		return quantityOrderedDirrectIssue;
	}

	public void setQuantityOrderedDirrectIssue(int quantityOrderedDirrectIssue) {
		this.quantityOrderedDirrectIssue = quantityOrderedDirrectIssue;
	}

	public int getQuantityOrderedStock() {
		return quantityOrderedStock;
	}

	public void setQuantityOrderedStock(int quantityOrderedStock) {
		this.quantityOrderedStock = quantityOrderedStock;
	}

	public int getQuantityReceived() {
		return quantityReceived;
	}

	public void setQuantityReceived(int quantityReceived) {
		this.quantityReceived = quantityReceived;
	}

	public int getQuantityReceivedDirectIssue() {
		return quantityReceivedDirectIssue;
	}

	public void setQuantityReceivedDirectIssue(int quantityReceivedDirectIssue) {
		this.quantityReceivedDirectIssue = quantityReceivedDirectIssue;
	}

	public boolean isReceived() {
		return received;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public int getSupplierDeliveryDays() {
		return supplierDeliveryDays;
	}

	public void setSupplierDeliveryDays(int supplierDeliveryDays) {
		this.supplierDeliveryDays = supplierDeliveryDays;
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

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isUniqueitem() {
		return uniqueitem;
	}

	public void setUniqueitem(boolean uniqueitem) {
		this.uniqueitem = uniqueitem;
	}

	public void setOutOfServiceRemark(String outOfServiceRemark) {
		this.outOfServiceRemark = outOfServiceRemark;
	}

	public void setPoLineConfirmations(ArrayList<POLineConfirmation> poLineConfirmations) {
		this.poLineConfirmations = poLineConfirmations;
	}

	/** A line is active while not all it ordered is cancelled (the order's lines grid can show the active ones only). */
	public boolean isActive() {
		// Ordered 10 with 4 cancelled gives true, and ordered 10 with 10 cancelled gives false. A
		// line with both counts at 0, which is what a new object has, is not active.
		return getQuantityCancelled() < getQuantityOrdered();
	}
}
