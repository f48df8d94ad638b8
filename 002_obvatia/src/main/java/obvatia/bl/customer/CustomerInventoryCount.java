/*
 * Holds one line of a customer inventory count: a product with its size definition and finishing
 * method at a distribution point, plus the counted quantity and the count date. It also holds
 * related quantities such as deliveries, pick-ups, loans and circulating stock, and the resulting
 * differences, shortage and adjustments. Besides the figures it carries two processed flags and
 * two action codes. The class computes nothing; every value comes in through a setter and is
 * returned unchanged.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerInventoryCount extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Two separate int codes with their own setters; setting action does not change actionInCombo,
	 * and the reverse also holds.
	 */
	private int action;
	private int actionInCombo;
	private long adjustmentCPL;
	private long adjustmentDV;
	private long chargeableInvQty;
	/**
	 * Raw ArrayList fields with no element type. The getters return the stored list itself, so a
	 * caller that changes the returned list changes this object's state.
	 */
	private ArrayList checkedDates;
	/**
	 * Two independent flags: processed and circInvProcessed are set separately, so marking one
	 * does not mark the other.
	 */
	private boolean circInvProcessed;
	/**
	 * Quantities are long, so large counts cannot overflow an int, and none is checked for sign;
	 * difference, differenceDV and shortage hold negative values when they are set that way.
	 */
	private long circulatingQty;
	private long count;
	/**
	 * A java.util.Date, unlike the java.sql.Date used by other classes in this package, so it can
	 * carry a time of day.
	 */
	private Date countDate;
	private long deliveryQty;
	private long difference;
	private long differenceDV;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private long loansQty;
	private ArrayList pickUpQty;
	private boolean processed;
	private Product product;
	private ProductListPerDistributionPoint productListPerDistributionPoint;
	private long shortage;
	private SizeDefinition sizeDefinition;

	public CustomerInventoryCount() {
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public int getActionInCombo() {
		return actionInCombo;
	}

	public long getAdjustmentCPL() {
		return adjustmentCPL;
	}

	public void setAdjustmentCPL(long adjustmentCPL) {
		this.adjustmentCPL = adjustmentCPL;
	}

	public long getAdjustmentDV() {
		return adjustmentDV;
	}

	public void setAdjustmentDV(long adjustmentDV) {
		this.adjustmentDV = adjustmentDV;
	}

	public long getChargeableInvQty() {
		return chargeableInvQty;
	}

	public ArrayList getCheckedDates() {
		return checkedDates;
	}

	public void setCheckedDates(ArrayList checkedDates) {
		this.checkedDates = checkedDates;
	}

	public boolean isCircInvProcessed() {
		return circInvProcessed;
	}

	public long getCirculatingQty() {
		return circulatingQty;
	}

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}

	public Date getCountDate() {
		return countDate;
	}

	public void setCountDate(Date countDate) {
		this.countDate = countDate;
	}

	public long getDeliveryQty() {
		return deliveryQty;
	}

	public void setDifference(long difference) {
		this.difference = difference;
	}

	public void setDifferenceDV(long differenceDV) {
		this.differenceDV = differenceDV;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public long getLoansQty() {
		return loansQty;
	}

	public ArrayList getPickUpQty() {
		return pickUpQty;
	}

	public void setPickUpQty(ArrayList pickUpQty) {
		this.pickUpQty = pickUpQty;
	}

	public boolean isProcessed() {
		return processed;
	}

	public void setProcessed(boolean processed) {
		this.processed = processed;
	}

	public Product getProduct() {
		return product;
	}

	public ProductListPerDistributionPoint getProductListPerDistributionPoint() {
		return productListPerDistributionPoint;
	}

	public long getShortage() {
		return shortage;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setActionInCombo(int actionInCombo) {
		this.actionInCombo = actionInCombo;
	}

	public void setChargeableInvQty(long chargeableInvQty) {
		this.chargeableInvQty = chargeableInvQty;
	}

	public void setCircInvProcessed(boolean circInvProcessed) {
		this.circInvProcessed = circInvProcessed;
	}

	public void setCirculatingQty(long circulatingQty) {
		this.circulatingQty = circulatingQty;
	}

	public void setDeliveryQty(long deliveryQty) {
		this.deliveryQty = deliveryQty;
	}

	public void setLoansQty(long loansQty) {
		this.loansQty = loansQty;
	}

	public void setProductListPerDistributionPoint(ProductListPerDistributionPoint productListPerDistributionPoint) {
		this.productListPerDistributionPoint = productListPerDistributionPoint;
	}

	public void setShortage(long shortage) {
		this.shortage = shortage;
	}
}
