/*
 * Extends the invoice line with what a product line carries: the product, its group, size,
 * finishing method, weighing category and wearer employment; delivered, inventory, soil and
 * adjustment quantities; base and replacement prices, price factor and minimum settings; two
 * customer product list references; the period dates; and links to a corrected invoice header, an
 * auto-replacement line and a further product line. InvoiceManualMaintenance reads priceFactor
 * when it works out the amount of a line entered by hand.
 */
package obvatia.bl.billing;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;

public class InvoiceLineProduct extends InvoiceLine implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts such as the abused, minimum, soil, swing suit billed and invoice quantity column
	 * values are longs, while the delivered, inventory and adjustment quantities are doubles and
	 * may be fractional.
	 */
	private long abusedQuantity;
	private double adjustmentDeliveredQty;
	/**
	 * Raw list with an unchecked element type, written through setAllCostReportExtraInfoLines.
	 */
	private ArrayList allCostReportExtraInfoLines;
	/**
	 * Typed as the general InvoiceLine, so a line of any subtype can be linked; its setter,
	 * setAutoReplacementInvoiceLine, is declared at the end of the class.
	 */
	private InvoiceLine autoReplacementInvoiceLine;
	private double basePrice;
	private int billingMethod;
	/**
	 * A link to another invoice header, independent of the header this line belongs to.
	 */
	private InvoiceHeader correctedInvoiceHeader;
	private int delayedEvenExchange;
	private double deliveredQty;
	private String deliverySchemeCode;
	private int deliverySchemeFrequency;
	/**
	 * Kept as java.sql.Date; setStartdate and setEnddate copy the instant of any java.util.Date
	 * into a new object, and null stays null.
	 */
	private java.sql.Date enddate;
	private FinishingMethod finishingMethod;
	private double inventoryQty;
	private InvoiceCorrectionType invoiceCorrectionType;
	private long invoiceQtyColumn;
	private String laundryProductCode;
	private String laundryProductDescription;
	private double minPercentage;
	private long minQuantity;
	private int numberOfWeeks;
	/**
	 * plpc and productListPerCustomer are two separate fields of the same type: getPLPC and
	 * getProductListPerCustomer each return their own, and setting one leaves the other unchanged.
	 */
	private ProductListPerCustomer plpc;
	/**
	 * fillVirtualInvoiceLineManual divides the price by this factor when it is above zero,
	 * otherwise by 1: price 12, factor 10, billed quantity 5 and discount 20 give 12 / 10 * 5 * 80
	 * / 100 = 4.8 before rounding to the currency's decimals.
	 */
	private int priceFactor;
	private Product product;
	private ProductGroup productGroup;
	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Boxed, so it can be null: the getter returns null until a setter runs, and unboxing that
	 * null throws NullPointerException.
	 */
	private Double qtyOverUnderUse;
	private int relatedProduct;
	private double replacementPrice;
	/**
	 * A further InvoiceLineProduct, held by reference and reached through
	 * getSetNewInvoiceLineProduct and setSetNewInvoiceLineProduct.
	 */
	private InvoiceLineProduct setNewInvoiceLineProduct;
	private SizeDefinition sizeDefinition;
	private long soil1;
	private long soil2;
	/**
	 * Stored as given; nothing here derives it from soil1, soil2 or soilQuantity.
	 */
	private double soilAverage;
	/**
	 * A bare int code whose values this class neither defines nor checks.
	 */
	private int soilCountMethod;
	private long soilQuantity;
	private boolean specialSizeGroupPrice;
	private java.sql.Date startdate;
	private long swingSuitBilledQty;
	private WearerEmployment wearerEmployment;
	private WeighingCategory weighingCategory;

	public InvoiceLineProduct() {
	}

	public InvoiceLineProduct(long id) {
		super(id);
	}

	public long getAbusedQuantity() {
		return abusedQuantity;
	}

	public void setAbusedQuantity(long abusedQuantity) {
		this.abusedQuantity = abusedQuantity;
	}

	public double getAdjustmentDeliveredQty() {
		return adjustmentDeliveredQty;
	}

	public void setAdjustmentDeliveredQty(double adjustmentDeliveredQty) {
		this.adjustmentDeliveredQty = adjustmentDeliveredQty;
	}

	public void setAllCostReportExtraInfoLines(ArrayList allCostReportExtraInfoLines) {
		this.allCostReportExtraInfoLines = allCostReportExtraInfoLines;
	}

	public InvoiceLine getAutoReplacementInvoiceLine() {
		return autoReplacementInvoiceLine;
	}

	public double getBasePrice() {
		return basePrice;
	}

	public void setBasePrice(double basePrice) {
		this.basePrice = basePrice;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public InvoiceHeader getCorrectedInvoiceHeader() {
		return correctedInvoiceHeader;
	}

	public void setCorrectedInvoiceHeader(InvoiceHeader correctedInvoiceHeader) {
		this.correctedInvoiceHeader = correctedInvoiceHeader;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public double getDeliveredQty() {
		return deliveredQty;
	}

	public void setDeliveredQty(double deliveredQty) {
		this.deliveredQty = deliveredQty;
	}

	public String getDeliverySchemeCode() {
		return deliverySchemeCode;
	}

	public void setDeliverySchemeCode(String deliverySchemeCode) {
		this.deliverySchemeCode = deliverySchemeCode;
	}

	public void setDeliverySchemeFrequency(int deliverySchemeFrequency) {
		this.deliverySchemeFrequency = deliverySchemeFrequency;
	}

	public java.sql.Date getEnddate() {
		return enddate;
	}

	/**
	 * A java.sql.Date argument is copied too, never kept by reference.
	 */
	public void setEnddate(Date enddate) {
		this.enddate = enddate == null ? null : new java.sql.Date(enddate.getTime());
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public double getInventoryQty() {
		return inventoryQty;
	}

	public void setInventoryQty(double inventoryQty) {
		this.inventoryQty = inventoryQty;
	}

	public InvoiceCorrectionType getInvoiceCorrectionType() {
		return invoiceCorrectionType;
	}

	public void setInvoiceCorrectionType(InvoiceCorrectionType invoiceCorrectionType) {
		this.invoiceCorrectionType = invoiceCorrectionType;
	}

	public long getInvoiceQtyColumn() {
		return invoiceQtyColumn;
	}

	public void setInvoiceQtyColumn(long invoiceQtyColumn) {
		this.invoiceQtyColumn = invoiceQtyColumn;
	}

	public String getLaundryProductCode() {
		return laundryProductCode;
	}

	public void setLaundryProductCode(String laundryProductCode) {
		this.laundryProductCode = laundryProductCode;
	}

	public String getLaundryProductDescription() {
		return laundryProductDescription;
	}

	public void setLaundryProductDescription(String laundryProductDescription) {
		this.laundryProductDescription = laundryProductDescription;
	}

	public double getMinPercentage() {
		return minPercentage;
	}

	public void setMinPercentage(double minPercentage) {
		this.minPercentage = minPercentage;
	}

	public long getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(long minQuantity) {
		this.minQuantity = minQuantity;
	}

	public int getNumberOfWeeks() {
		return numberOfWeeks;
	}

	public void setNumberOfWeeks(int numberOfWeeks) {
		this.numberOfWeeks = numberOfWeeks;
	}

	public ProductListPerCustomer getPLPC() {
		return plpc;
	}

	public void setPLPC(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(int priceFactor) {
		this.priceFactor = priceFactor;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public Double getQtyOverUnderUse() {
		return qtyOverUnderUse;
	}

	/**
	 * Autoboxes the double; an int argument widens and lands here, while a Double or a null
	 * literal goes to the other overload.
	 */
	public void setQtyOverUnderUse(double qtyOverUnderUse) {
		this.qtyOverUnderUse = qtyOverUnderUse;
	}

	/**
	 * Accepts null, which clears the value, so the getter returns null again.
	 */
	public void setQtyOverUnderUse(Double qtyOverUnderUse) {
		this.qtyOverUnderUse = qtyOverUnderUse;
	}

	public int getRelatedProduct() {
		return relatedProduct;
	}

	public void setRelatedProduct(int relatedProduct) {
		this.relatedProduct = relatedProduct;
	}

	public double getReplacementPrice() {
		return replacementPrice;
	}

	public void setReplacementPrice(double replacementPrice) {
		this.replacementPrice = replacementPrice;
	}

	public InvoiceLineProduct getSetNewInvoiceLineProduct() {
		return setNewInvoiceLineProduct;
	}

	public void setSetNewInvoiceLineProduct(InvoiceLineProduct setNewInvoiceLineProduct) {
		this.setNewInvoiceLineProduct = setNewInvoiceLineProduct;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public long getSoil1() {
		return soil1;
	}

	public void setSoil1(long soil1) {
		this.soil1 = soil1;
	}

	public long getSoil2() {
		return soil2;
	}

	public void setSoil2(long soil2) {
		this.soil2 = soil2;
	}

	public double getSoilAverage() {
		return soilAverage;
	}

	public void setSoilAverage(double soilAverage) {
		this.soilAverage = soilAverage;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public long getSoilQuantity() {
		return soilQuantity;
	}

	public void setSoilQuantity(long soilQuantity) {
		this.soilQuantity = soilQuantity;
	}

	public boolean isSpecialSizeGroupPrice() {
		return specialSizeGroupPrice;
	}

	public java.sql.Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate == null ? null : new java.sql.Date(startdate.getTime());
	}

	public long getSwingSuitBilledQty() {
		return swingSuitBilledQty;
	}

	public void setSwingSuitBilledQty(long swingSuitBilledQty) {
		this.swingSuitBilledQty = swingSuitBilledQty;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public void setAutoReplacementInvoiceLine(InvoiceLine autoReplacementInvoiceLine) {
		this.autoReplacementInvoiceLine = autoReplacementInvoiceLine;
	}
}
