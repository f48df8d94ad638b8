/*
 * Holds one product line of a distribution point: its product, size and finishing method, its
 * quantities, periods and percentages, and the lists of amounts per weekday and of adjustments,
 * which callers fill through the setters. Besides the plain accessors, three methods compute from
 * those lists without changing them. isCounted matches the weekday of a date against the amounts
 * per day. getSumFutureRentalQuantitiesAdjustments adds the rental quantity adjustments dated
 * after a date, and getSumOnSiteInvQuantities adds the on-site inventory adjustments dated up to
 * it. Each treats a list that was never set as empty.
 */
package obvatia.bl.customer;

import obvatia.bl.product.ProductSize;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Date;
import obvatia.bl.AmountPerDay;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.OnSiteInventoryAdjustment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.util.ABSUtil;

public class ProductListPerDistributionPoint extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ProductSize prodSize;

	private int adjustCircInventory;
	/**
	 * Starts as an empty list, so isCounted finds no days rather than a null list until
	 * setAllAmounts replaces it; setting null makes isCounted return false.
	 */
	private ArrayList allAmounts = new ArrayList();
	private ArrayList allFreeOfChargeAdjustments;
	/** the free of charge adjustments of a period by week, as the standard delivery lines read them */
	private Hashtable allFreeOfChargeAdjustmentsPerWeeks;
	private ArrayList allMaxOrderQty;
	private ArrayList allOnSiteInventories;
	private ArrayList allRentalQuantitiesAdjustment;
	private int billingPercentage;
	private int cancelAdvancePeriod;
	private int contractPeriod;
	private short countSequence;
	private int delQtyPrevYear;
	private int deliveryPercentage;
	private DistributionPoint distributionPoint;
	private FinishingMethod finishingMethod;
	private int freeOfChargeQuantity;
	private int freeQtyFrequency;
	private CustomerActivities freeQtyFrequencyDescriptionFromCustomerActivities;
	private int freeQtyFrequencyFromCustomerActivities;
	private int freeQtyPeriod;
	private int holydayUsageFactor;
	private int onSiteQuantity;
	private byte orderingMethod;
	private ProductListPerCustomer plpc;
	private int plannedDelQtyCurrentYear;
	private long plpcID;
	private int prevYear;
	private Product product;
	private int prolongationPeriod;
	private int qtyFirstDelivery;
	private int rentalQuantity;
	private SizeDefinition sizeDefinition;

	public ProductListPerDistributionPoint() {
	}

	public ProductListPerDistributionPoint(long id) {
		super(id);
	}

	public int getAdjustCircInventory() {
		return adjustCircInventory;
	}

	public void setAdjustCircInventory(int adjustCircInventory) {
		this.adjustCircInventory = adjustCircInventory;
	}

	public ArrayList getAllAmounts() {
		return allAmounts;
	}

	public void setAllAmounts(ArrayList allAmounts) {
		this.allAmounts = allAmounts;
	}

	public void setAllFreeOfChargeAdjustmentsPerWeeks(Hashtable allFreeOfChargeAdjustmentsPerWeeks) {
		this.allFreeOfChargeAdjustmentsPerWeeks = allFreeOfChargeAdjustmentsPerWeeks;
	}

	public ArrayList getAllFreeOfChargeAdjustments() {
		return allFreeOfChargeAdjustments;
	}

	public void setAllFreeOfChargeAdjustments(ArrayList allFreeOfChargeAdjustments) {
		this.allFreeOfChargeAdjustments = allFreeOfChargeAdjustments;
	}

	public ArrayList getAllMaxOrderQty() {
		return allMaxOrderQty;
	}

	public void setAllMaxOrderQty(ArrayList allMaxOrderQty) {
		this.allMaxOrderQty = allMaxOrderQty;
	}

	public ArrayList getAllOnSiteInventories() {
		return allOnSiteInventories;
	}

	public void setAllOnSiteInventories(ArrayList allOnSiteInventories) {
		this.allOnSiteInventories = allOnSiteInventories;
	}

	public ArrayList getAllRentalQuantitiesAdjustment() {
		return allRentalQuantitiesAdjustment;
	}

	public void setAllRentalQuantitiesAdjustment(ArrayList allRentalQuantitiesAdjustment) {
		this.allRentalQuantitiesAdjustment = allRentalQuantitiesAdjustment;
	}

	public int getBillingPercentage() {
		return billingPercentage;
	}

	public void setBillingPercentage(int billingPercentage) {
		this.billingPercentage = billingPercentage;
	}

	public int getCancelAdvancePeriod() {
		return cancelAdvancePeriod;
	}

	public void setCancelAdvancePeriod(int cancelAdvancePeriod) {
		this.cancelAdvancePeriod = cancelAdvancePeriod;
	}

	public int getContractPeriod() {
		return contractPeriod;
	}

	public void setContractPeriod(int contractPeriod) {
		this.contractPeriod = contractPeriod;
	}

	public short getCountSequence() {
		return countSequence;
	}

	public void setCountSequence(short countSequence) {
		this.countSequence = countSequence;
	}

	/**
	 * Counted on the date when a norm stock amount is held for the date's weekday, as the internet
	 * order list only takes entries with a NORMSTOCKAMOUNT row for that day number.
	 */
	public boolean isCounted(Date date) {
		if (allAmounts == null || date == null)
			return false;
		// The weekday number from ABSUtil.getABSDayOfWeek must use the same numbering as
		// AmountPerDay.getDayNumber; the first match returns true, so duplicate entries for a day
		// do no harm.
		int dayNo = ABSUtil.getABSDayOfWeek(date);
		for (Object o : allAmounts) {
			if (((AmountPerDay) o).getDayNumber() == dayNo)
				return true;
		}
		// An empty list ends here with false, as does a list whose day numbers all differ from the
		// date's.
		return false;
	}

	public int getDelQtyPrevYear() {
		return delQtyPrevYear;
	}

	public void setDelQtyPrevYear(int delQtyPrevYear) {
		this.delQtyPrevYear = delQtyPrevYear;
	}

	public int getDeliveryPercentage() {
		return deliveryPercentage;
	}

	public void setDeliveryPercentage(int deliveryPercentage) {
		this.deliveryPercentage = deliveryPercentage;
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

	public int getFreeOfChargeQuantity() {
		return freeOfChargeQuantity;
	}

	public void setFreeOfChargeQuantity(int freeOfChargeQuantity) {
		this.freeOfChargeQuantity = freeOfChargeQuantity;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public CustomerActivities getFreeQtyFrequencyDescriptionFromCustomerActivities() {
		return freeQtyFrequencyDescriptionFromCustomerActivities;
	}

	public int getFreeQtyFrequencyFromCustomerActivities() {
		return freeQtyFrequencyFromCustomerActivities;
	}

	public void setFreeQtyFrequencyFromCustomerActivities(int freeQtyFrequencyFromCustomerActivities) {
		this.freeQtyFrequencyFromCustomerActivities = freeQtyFrequencyFromCustomerActivities;
	}

	public int getFreeQtyPeriod() {
		return freeQtyPeriod;
	}

	public void setFreeQtyPeriod(int freeQtyPeriod) {
		this.freeQtyPeriod = freeQtyPeriod;
	}

	public int getHolydayUsageFactor() {
		return holydayUsageFactor;
	}

	public void setHolydayUsageFactor(int holydayUsageFactor) {
		this.holydayUsageFactor = holydayUsageFactor;
	}

	public int getOnSiteQuantity() {
		return onSiteQuantity;
	}

	public void setOnSiteQuantity(int onSiteQuantity) {
		this.onSiteQuantity = onSiteQuantity;
	}

	public byte getOrderingMethod() {
		return orderingMethod;
	}

	public void setOrderingMethod(byte orderingMethod) {
		this.orderingMethod = orderingMethod;
	}

	public void setPLPC(ProductListPerCustomer plpc) {
		this.plpc = plpc;
	}

	public int getPlannedDelQtyCurrentYear() {
		return plannedDelQtyCurrentYear;
	}

	public void setPlannedDelQtyCurrentYear(int plannedDelQtyCurrentYear) {
		this.plannedDelQtyCurrentYear = plannedDelQtyCurrentYear;
	}

	public long getPlpcID() {
		return plpcID;
	}

	public void setPlpcID(long plpcID) {
		this.plpcID = plpcID;
	}

	public int getPrevYear() {
		return prevYear;
	}

	public void setPrevYear(int prevYear) {
		this.prevYear = prevYear;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getProlongationPeriod() {
		return prolongationPeriod;
	}

	public void setProlongationPeriod(int prolongationPeriod) {
		this.prolongationPeriod = prolongationPeriod;
	}

	public int getQtyFirstDelivery() {
		return qtyFirstDelivery;
	}

	public void setQtyFirstDelivery(int qtyFirstDelivery) {
		this.qtyFirstDelivery = qtyFirstDelivery;
	}

	public int getRentalQuantity() {
		return rentalQuantity;
	}

	public void setRentalQuantity(int rentalQuantity) {
		this.rentalQuantity = rentalQuantity;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	/**
	 * Unlike getSumOnSiteInvQuantities, this counts only adjustments strictly after the date and
	 * leaves out those flagged 'D'.
	 */
	public int getSumFutureRentalQuantitiesAdjustments(Date date) {
		// the quantities of the rental quantity adjustments that start after the date
		int sum = 0;
		// A list that was never set sums to 0.
		if (allRentalQuantitiesAdjustment != null) {
			for (Object o : allRentalQuantitiesAdjustment) {
				RentalQuantityAdjustment rqa = (RentalQuantityAdjustment) o;
				// Entries flagged 'D' and entries without a date are left out. Because after() is
				// strict, an adjustment dated on the given date itself does not count: +3 on the
				// date and +2 the day after give 2. The date must not be null once a dated entry
				// is reached, since Date.after throws NullPointerException for a null argument.
				if (rqa.getDbFlag() != 'D' && rqa.getAdjustmentDate() != null && rqa.getAdjustmentDate().after(date))
					sum += rqa.getQuantity();
			}
		}
		return sum;
	}

	/**
	 * @return the sum of the quantities of the on-site inventory adjustments held in memory whose
	 *         inventory date is not after the given date, as the server sums the stored ones
	 */
	public int getSumOnSiteInvQuantities(Date date) {
		int sum = 0;
		// A list that was never set sums to 0.
		if (allOnSiteInventories == null) {
			return sum;
		}
		for (Object object : allOnSiteInventories) {
			// Objects of other types in the list are skipped without error.
			if (object instanceof OnSiteInventoryAdjustment) {
				OnSiteInventoryAdjustment adjustment = (OnSiteInventoryAdjustment) object;
				// An adjustment without a date, or any adjustment when the date is null, is
				// counted; otherwise only those dated on or before the date count. Example: 4 on
				// the date, -1 the day before and 6 the day after give 3.
				if (adjustment.getInventoryDate() == null || date == null || !adjustment.getInventoryDate().after(date)) {
					sum += adjustment.getQuantity();
				}
			}
		}
		return sum;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setProdSize(ProductSize prodSize) {
		this.prodSize = prodSize;
	}
}
