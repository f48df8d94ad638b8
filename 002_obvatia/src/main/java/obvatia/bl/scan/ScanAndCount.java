/*
 * Pairs, for one customer and distribution point and a customer's product list, the number of
 * items scanned with the number counted, along with the next delivery date and whether the product
 * is a unique pool item. It only carries values between callers; nothing here compares the two
 * counts or computes a difference.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.util.Date;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;

public class ScanAndCount implements Serializable {

	/**
	 * ScanAndCount implements Serializable directly, so this fixed value is what deserialization
	 * checks; changing it makes instances written under 1L unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private Customer customer;
	private DistributionPoint distributionPoint;
	private Date nextDeliveryDate;
	private ProductListPerCustomer productListPerCustomer;
	private boolean productUniquePoolItem;
	/**
	 * Both counts start at zero and accept any int, negatives included, since the setters store
	 * the value unchecked.
	 */
	private int quantityScanned;
	private int quantityCounted;

	public ScanAndCount() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public Date getNextDeliveryDate() {
		return nextDeliveryDate;
	}

	public void setNextDeliveryDate(Date nextDeliveryDate) {
		this.nextDeliveryDate = nextDeliveryDate;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public boolean isProductUniquePoolItem() {
		return productUniquePoolItem;
	}

	public void setProductUniquePoolItem(boolean productUniquePoolItem) {
		this.productUniquePoolItem = productUniquePoolItem;
	}

	/** @return how many items of the product were scanned */
	public int getQuantityScanned() {
		return quantityScanned;
	}

	public void setQuantityScanned(int quantityScanned) {
		this.quantityScanned = quantityScanned;
	}

	/** @return how many items of the product were counted */
	public int getQuantityCounted() {
		return quantityCounted;
	}

	public void setQuantityCounted(int quantityCounted) {
		this.quantityCounted = quantityCounted;
	}
}
