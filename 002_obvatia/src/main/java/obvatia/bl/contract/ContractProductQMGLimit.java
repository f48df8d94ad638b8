/*
 * Maxima of one contract product within a quantity management group, kept as a child of
 * ContractQM, which is generic over this type and ContractCustomerQM.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;

/**
 * The maxima of a contract product (its
 * product, size, finishing method and released flag) for a quantity management group; its ID is that of its limits,
 * -1 while none are stored.
 */
public class ContractProductQMGLimit extends ContractProduct implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Although this class is itself a ContractProduct, it also points to the contract product
	 * whose maxima it holds.
	 */
	private ContractProduct contractProduct;
	private ContractQM contractQM;
	/**
	 * Starts as a blank space rather than the char default.
	 */
	private char dbFlag = ' ';
	/**
	 * The three maxima match the quantities the contract service shows per tab for the limit
	 * tables (0 delivery, 1 circulating inventory, 2 billing); each is 0 until set.
	 */
	private int maxBillingQuantity;
	private int maxCirculatingInventory;
	private int maxDeliveryQuantity;

	public ContractProductQMGLimit() {
	}

	public ContractProduct getContractProduct() {
		return contractProduct;
	}

	public void setContractProduct(ContractProduct contractProduct) {
		this.contractProduct = contractProduct;
	}

	public ContractQM getContractQM() {
		return contractQM;
	}

	public void setContractQM(ContractQM contractQM) {
		this.contractQM = contractQM;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getMaxBillingQuantity() {
		return maxBillingQuantity;
	}

	public void setMaxBillingQuantity(int maxBillingQuantity) {
		this.maxBillingQuantity = maxBillingQuantity;
	}

	public int getMaxCirculatingInventory() {
		return maxCirculatingInventory;
	}

	public void setMaxCirculatingInventory(int maxCirculatingInventory) {
		this.maxCirculatingInventory = maxCirculatingInventory;
	}

	public int getMaxDeliveryQuantity() {
		return maxDeliveryQuantity;
	}

	public void setMaxDeliveryQuantity(int maxDeliveryQuantity) {
		this.maxDeliveryQuantity = maxDeliveryQuantity;
	}
}
