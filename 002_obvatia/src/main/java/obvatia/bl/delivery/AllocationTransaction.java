/*
 * Records one allocation transaction for a product, size definition and finishing method at a
 * distribution point link. It can also come from a second distribution point link and be tied to a
 * stock count schedule link. It carries quantities (par level and usage as ints, plus on hand,
 * stocked, returned and emergency as nullable Integers), origin and transaction type codes, the
 * allocation date, the upload time and the web user. The only conversion is in setAllocationDate;
 * every other value is stored as given.
 */
package obvatia.bl.delivery;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.customer.WEBUser;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

public class AllocationTransaction extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a java.sql.Date, while the setter accepts any java.util.Date.
	 */
	private java.sql.Date allocationDate;
	private DistributionPointLink distributionPointLink;
	/**
	 * This count and the other boxed Integer counts can be null, unlike parLevel and qtyUsage, so
	 * a missing value stays apart from 0.
	 */
	private Integer emergency;
	private FinishingMethod finishingMethod;
	/**
	 * This second distribution point link is separate from distributionPointLink; each has its own
	 * getter and setter.
	 */
	private DistributionPointLink fromDistributionPointLink;
	private Integer onHand;
	private int origin;
	private int parLevel;
	private ProductLink product;
	private int qtyUsage;
	private Integer returned;
	private SizeDefinitionLink sizeDefinitionLink;
	private StockCountScheduleLink stockCountScheduleLink;
	private Integer stocked;
	private int transactionType;
	/**
	 * Both this field and webUser have setters only in this class.
	 */
	private Date uploadedTimestamp;
	private WEBUser webUser;

	public AllocationTransaction() {
	}

	public java.sql.Date getAllocationDate() {
		return allocationDate;
	}

	public void setAllocationDate(java.util.Date allocationDate) {
		// Rebuilds the value from getTime(), so the caller's Date is not shared. A Timestamp
		// argument becomes a java.sql.Date with the same millisecond value, and null stays null.
		this.allocationDate = allocationDate == null ? null : new java.sql.Date(allocationDate.getTime());
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public DistributionPointLink getFromDistributionPointLink() {
		return fromDistributionPointLink;
	}

	public int getOrigin() {
		return origin;
	}

	public StockCountScheduleLink getStockCountScheduleLink() {
		return stockCountScheduleLink;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public Integer getEmergency() {
		return emergency;
	}

	public void setEmergency(Integer emergency) {
		this.emergency = emergency;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setFromDistributionPointLink(DistributionPointLink fromDistributionPointLink) {
		this.fromDistributionPointLink = fromDistributionPointLink;
	}

	public Integer getOnHand() {
		return onHand;
	}

	public void setOnHand(Integer onHand) {
		this.onHand = onHand;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getParLevel() {
		return parLevel;
	}

	public void setParLevel(int parLevel) {
		this.parLevel = parLevel;
	}

	public ProductLink getProduct() {
		return product;
	}

	public void setProduct(ProductLink product) {
		this.product = product;
	}

	public int getQtyUsage() {
		return qtyUsage;
	}

	public void setQtyUsage(int qtyUsage) {
		this.qtyUsage = qtyUsage;
	}

	public Integer getReturned() {
		return returned;
	}

	public void setReturned(Integer returned) {
		this.returned = returned;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public void setStockCountScheduleLink(StockCountScheduleLink stockCountScheduleLink) {
		this.stockCountScheduleLink = stockCountScheduleLink;
	}

	public Integer getStocked() {
		return stocked;
	}

	public void setStocked(Integer stocked) {
		this.stocked = stocked;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public void setUploadedTimestamp(Date uploadedTimestamp) {
		this.uploadedTimestamp = uploadedTimestamp;
	}

	public void setWebUser(WEBUser webUser) {
		this.webUser = webUser;
	}
}
