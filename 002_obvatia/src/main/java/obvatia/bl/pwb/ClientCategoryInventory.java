/*
 * Links one ClientCategory to one InventoryCategory and holds the settings for that pair: a capped
 * amount, an invoice-to code and a minimum quantity. It implements IPOChild and carries a dbFlag
 * char like the other child records.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ClientCategoryInventory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private double cappedAmount;
	private ClientCategory clientCategory;
	/**
	 * Starts as a blank space rather than the zero char that Java gives an unset char field.
	 */
	private char dbFlag = ' ';
	private InventoryCategory inventoryCategory;
	/**
	 * Any int is stored unchanged, as are minQuantity and cappedAmount, including negatives.
	 */
	private int invoiceTo;
	private int minQuantity;

	public ClientCategoryInventory() {
	}

	public ClientCategoryInventory(long id) {
		super(id);
	}

	public double getCappedAmount() {
		return cappedAmount;
	}

	public void setCappedAmount(double cappedAmount) {
		this.cappedAmount = cappedAmount;
	}

	public ClientCategory getClientCategory() {
		return clientCategory;
	}

	public void setClientCategory(ClientCategory clientCategory) {
		this.clientCategory = clientCategory;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public InventoryCategory getInventoryCategory() {
		return inventoryCategory;
	}

	public void setInventoryCategory(InventoryCategory inventoryCategory) {
		this.inventoryCategory = inventoryCategory;
	}

	public int getInvoiceTo() {
		return invoiceTo;
	}

	public void setInvoiceTo(int invoiceTo) {
		this.invoiceTo = invoiceTo;
	}

	public int getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(int minQuantity) {
		this.minQuantity = minQuantity;
	}
}
