/*
 * Records one turnover group for a customer and a product, with a percentage and an int type.
 * Callers use getType to pick their entries from the merged list of CustomerProductTaxTurnoverDef.
 * It is persistent and a child object through IPOChild.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.Product;

public class CustomerProductTogDef extends PersistentObject implements IPOChild, Serializable {

	private static final long serialVersionUID = 1L;

	private Customer customer;
	/**
	 * Starts as a space; only setDbFlag changes it, to whatever value the caller gives.
	 */
	private char dbFlag = ' ';
	private Product product;
	private TurnoverGroup turnoverGroup;
	/**
	 * Stored as given with no range check, and 0.0 until set.
	 */
	private double percentage;
	private int type;

	public CustomerProductTogDef() {
	}

	public Customer getCustomer() {
		return customer;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Product getProduct() {
		return product;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public int getType() {
		return type;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void setType(int type) {
		this.type = type;
	}
}
