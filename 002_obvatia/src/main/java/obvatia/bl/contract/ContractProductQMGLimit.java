package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * Contract Product QMGLimit of the contract domain, as its callers use it.
 */
public class ContractProductQMGLimit extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ContractProduct contractProduct;
	private ContractQM contractQM;
	private char dbFlag = ' ';
	private FinishingMethod finishingMethod;
	private int maxBillingQuantity;
	private int maxCirculatingInventory;
	private int maxDeliveryQuantity;
	private Product product;
	private SizeDefinition sizeDefinition;

	public ContractProductQMGLimit() {
	}

	public ContractProduct getContractProduct() {
		return contractProduct;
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

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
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

	public Product getProduct() {
		return product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}
}
