/*
 * Holds a supplier's offer for a product: its codes and description, order quantities, packing,
 * priority, delivery day, transport charge percentage and turnover group, plus lists of product
 * sizes, purchase prices and volume discount prices. Plain accessors read and replace these values
 * with no checks. setFields fills the core values in one call, and the two-argument constructor
 * can also apply default values. getVolumeDiscountPriceForQuantity scans the volume discount list
 * to pick the price that applies to an order quantity.
 */
package obvatia.bl.product;

import obvatia.bl.customer.SupplierDelDays;
import obvatia.bl.IPOActive;
import java.util.ArrayList;
import java.util.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.garment.IPOPrice;

public class SupplierProduct extends PersistentObject implements IPOActive, SupplierCommon {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Typed as the general IPOPrice. The overload that takes a SupplierProductPrice writes to this
	 * same field, so both setters have the same effect.
	 */
	private IPOPrice actualPrice;
	private ArrayList<ProductSizePerSupProduct> allProductSizes;
	/**
	 * Raw lists, so element types are not checked when a list is set.
	 * getVolumeDiscountPriceForQuantity casts every element of the discount list, and an element
	 * of another type fails there with a ClassCastException.
	 */
	private ArrayList allPurchasePrices;
	private ArrayList allVolumeDiscountPrices;
	private boolean alternativeSupplier;
	private long boxQuantity;
	private long calculatedQty;
	private SupplierDelDays deliveryDay;
	private long minOrderQty;
	private int packing;
	private int prio;
	private String remark;
	private Date startDate;
	private Supplier supplier;
	private String supplierProductCode;
	private String supplierProductDescription;
	private String supplierSizeCode;
	/**
	 * Held as an int, so only whole values can be stored.
	 */
	private int transportchargepercentage;
	private TurnoverGroup turnoverGroup;
	private boolean unique;

	public SupplierProduct() {
	}

	/** the supplier product with the given ID, with its default values when withDefaults */
	public SupplierProduct(long id, boolean withDefaults) {
		// The superclass takes the ID first, so fillDefaultValues runs on an object that already
		// carries it. Without withDefaults every field keeps its Java default: false, zero or
		// null.
		super(id);
		if (withDefaults)
			fillDefaultValues();
	}

	public SupplierProduct(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(IPOPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setActualPrice(SupplierProductPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public ArrayList<ProductSizePerSupProduct> getAllProductSizes() {
		return allProductSizes;
	}

	public void setAllProductSizes(ArrayList<ProductSizePerSupProduct> allProductSizes) {
		this.allProductSizes = allProductSizes;
	}

	public ArrayList getAllPurchasePrices() {
		return allPurchasePrices;
	}

	public void setAllPurchasePrices(ArrayList allPurchasePrices) {
		this.allPurchasePrices = allPurchasePrices;
	}

	public ArrayList getAllVolumeDiscountPrices() {
		return allVolumeDiscountPrices;
	}

	public void setAllVolumeDiscountPrices(ArrayList allVolumeDiscountPrices) {
		this.allVolumeDiscountPrices = allVolumeDiscountPrices;
	}

	public void setAlternativeSupplier(boolean alternativeSupplier) {
		this.alternativeSupplier = alternativeSupplier;
	}

	public long getBoxQuantity() {
		return boxQuantity;
	}

	public void setBoxQuantity(long boxQuantity) {
		this.boxQuantity = boxQuantity;
	}

	public void setCalculatedQty(long calculatedQty) {
		this.calculatedQty = calculatedQty;
	}

	public SupplierDelDays getDeliveryDay() {
		return deliveryDay;
	}

	public long getMinOrderQty() {
		return minOrderQty;
	}

	public void setMinOrderQty(long minOrderQty) {
		this.minOrderQty = minOrderQty;
	}

	public int getPacking() {
		return packing;
	}

	public void setPacking(int packing) {
		this.packing = packing;
	}

	public int getPrio() {
		return prio;
	}

	public void setPrio(int prio) {
		this.prio = prio;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierProductDescription() {
		return supplierProductDescription;
	}

	public void setSupplierProductDescription(String supplierProductDescription) {
		this.supplierProductDescription = supplierProductDescription;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	public int getTransportchargepercentage() {
		return transportchargepercentage;
	}

	public void setTransportchargepercentage(int transportchargepercentage) {
		this.transportchargepercentage = transportchargepercentage;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	/**
	 * @return the volume discount price with the highest minimum quantity that the given quantity
	 *         reaches (the latest started one among equal quantities), or null when there is none
	 */
	public IPOPrice getVolumeDiscountPriceForQuantity(double quantity) {
		// The result starts as null and stays null for a null list, an empty list, or a quantity
		// below every minimum.
		SupplierProdVolumeDiscountPrice best = null;
		if (allVolumeDiscountPrices != null) {
			for (Object o : allVolumeDiscountPrices) {
				SupplierProdVolumeDiscountPrice p = (SupplierProdVolumeDiscountPrice) o;
				// Skips entries flagged 'D' and entries whose minimum quantity is above the
				// requested quantity. A minimum equal to the quantity counts as reached.
				if (p.getDbFlag() == 'D' || p.getQuantity() > quantity)
					continue;
				// A higher reached minimum wins. At an equal minimum, a dated entry replaces an
				// undated best and a later start replaces an earlier one; an undated entry never
				// replaces the current best. Example: minimums 10, 50 and 100 with quantity 60
				// give the 50 entry. Two 50 entries, one started in March and one in June, give
				// the June entry.
				if (best == null || p.getQuantity() > best.getQuantity()
						|| (p.getQuantity() == best.getQuantity() && p.getStartDate() != null
								&& (best.getStartDate() == null || p.getStartDate().after(best.getStartDate()))))
					best = p;
			}
		}
		return best;
	}

	public void setDeliveryDay(SupplierDelDays deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	/** the values of the supplier product as the search of the supplier products reads them */
	public void setFields(String supplierProductCode, String supplierProductDescription, String supplierSizeCode, SupplierDelDays deliveryDay,
			long minOrderQty, long boxQuantity, boolean unique, boolean active, String remark, Supplier supplier, int packing,
			int transportchargepercentage) {
		// Replaces only these twelve values. The price lists, sizes, actual price, priority,
		// turnover group, start date and the remaining fields keep what they held before.
		this.supplierProductCode = supplierProductCode;
		this.supplierProductDescription = supplierProductDescription;
		this.supplierSizeCode = supplierSizeCode;
		this.deliveryDay = deliveryDay;
		this.minOrderQty = minOrderQty;
		this.boxQuantity = boxQuantity;
		this.unique = unique;
		this.active = active;
		this.remark = remark;
		this.supplier = supplier;
		this.packing = packing;
		this.transportchargepercentage = transportchargepercentage;
	}
}
