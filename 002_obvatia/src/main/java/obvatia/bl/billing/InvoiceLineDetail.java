/*
 * Records the detail behind an invoice line: the product, size, finishing method, delivery scheme,
 * distribution point and cost center it concerns, the correction type, the covered period, and the
 * quantity, calculated price and amount, period price and period discount. Each value is a plain
 * field with accessors, and nothing is worked out here.
 */
package obvatia.bl.billing;

import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class InvoiceLineDetail extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * An InvoiceCorrectionType object, not a code; null until set.
	 */
	private InvoiceCorrectionType correctionType;
	private CostCenter costCenter;
	private DeliveryScheme deliveryScheme;
	/**
	 * detailLineType and rentPeriodPriceType are bare int codes; this class defines no values for
	 * them and checks no range.
	 */
	private int detailLineType;
	private DistributionPoint distributionPoint;
	/**
	 * Kept as java.sql.Date; the setters copy the instant of any java.util.Date into a new object
	 * and store null as null.
	 */
	private java.sql.Date enddate;
	private FinishingMethod finishingMethod;
	/**
	 * All inv* figures are doubles: quantities may be fractional, and nothing here rounds amounts
	 * or ties invCalcAmount to invCalcPrice times invQty.
	 */
	private double invCalcAmount;
	private double invCalcPrice;
	private double invPeriodDiscount;
	private double invPeriodPrice;
	private double invQty;
	/**
	 * Set apart from invoiceLine; nothing here checks that the line belongs to this header.
	 */
	private InvoiceHeader invoiceHeader;
	private InvoiceLine invoiceLine;
	private Product product;
	private int rentPeriodPriceType;
	private SizeDefinition sizedefinition;
	private java.sql.Date startdate;

	/**
	 * The only constructor, so every detail needs an id when built.
	 */
	public InvoiceLineDetail(long id) {
		super(id);
	}

	public InvoiceCorrectionType getCorrectionType() {
		return correctionType;
	}

	public void setCorrectionType(InvoiceCorrectionType correctionType) {
		this.correctionType = correctionType;
	}

	public CostCenter getCostCenter() {
		return costCenter;
	}

	public void setCostCenter(CostCenter costCenter) {
		this.costCenter = costCenter;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public int getDetailLineType() {
		return detailLineType;
	}

	public void setDetailLineType(int detailLineType) {
		this.detailLineType = detailLineType;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public double getInvCalcAmount() {
		return invCalcAmount;
	}

	public void setInvCalcAmount(double invCalcAmount) {
		this.invCalcAmount = invCalcAmount;
	}

	public double getInvCalcPrice() {
		return invCalcPrice;
	}

	public void setInvCalcPrice(double invCalcPrice) {
		this.invCalcPrice = invCalcPrice;
	}

	public double getInvPeriodDiscount() {
		return invPeriodDiscount;
	}

	public void setInvPeriodDiscount(double invPeriodDiscount) {
		this.invPeriodDiscount = invPeriodDiscount;
	}

	public double getInvPeriodPrice() {
		return invPeriodPrice;
	}

	public void setInvPeriodPrice(double invPeriodPrice) {
		this.invPeriodPrice = invPeriodPrice;
	}

	public double getInvQty() {
		return invQty;
	}

	public void setInvQty(double invQty) {
		this.invQty = invQty;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public InvoiceLine getInvoiceLine() {
		return invoiceLine;
	}

	public void setInvoiceLine(InvoiceLine invoiceLine) {
		this.invoiceLine = invoiceLine;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getRentPeriodPriceType() {
		return rentPeriodPriceType;
	}

	public void setRentPeriodPriceType(int rentPeriodPriceType) {
		this.rentPeriodPriceType = rentPeriodPriceType;
	}

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}

	public java.sql.Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate == null ? null : new java.sql.Date(startdate.getTime());
	}
}
