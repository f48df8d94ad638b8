/*
 * Records one on-site inventory adjustment against a product list entry of a distribution point: a
 * counted quantity and its date, a quantity, a balance, an origin code and a reference text. It
 * only keeps values. PersistentObject supplies the identity, and nothing here derives one field
 * from another or checks a range.
 */
package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.ProductListPerDistributionPoint;

public class OnSiteInventoryAdjustment extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private int balance;
	private Object difference;
	/**
	 * A boxed Integer, so a missing count can stay null, while the int fields such as balance and
	 * quantity read 0 until they are set.
	 */
	private Integer inventoryCount;
	/**
	 * A java.sql.Date, so it holds a calendar day as used for an SQL DATE column, not a point in
	 * time.
	 */
	private Date inventoryDate;
	private int origin;
	private ProductListPerDistributionPoint productListPerDistribPoint;
	private int quantity;
	private String reference;
	private Object systemCount;

	public OnSiteInventoryAdjustment() {
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	public Object getDifference() {
		return difference;
	}

	public Integer getInventoryCount() {
		return inventoryCount;
	}

	public void setInventoryCount(Integer inventoryCount) {
		this.inventoryCount = inventoryCount;
	}

	public Date getInventoryDate() {
		return inventoryDate;
	}

	public void setInventoryDate(Date inventoryDate) {
		this.inventoryDate = inventoryDate;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public ProductListPerDistributionPoint getProductListPerDistribPoint() {
		return productListPerDistribPoint;
	}

	public void setProductListPerDistribPoint(ProductListPerDistributionPoint productListPerDistribPoint) {
		this.productListPerDistribPoint = productListPerDistribPoint;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public Object getSystemCount() {
		return systemCount;
	}
}
