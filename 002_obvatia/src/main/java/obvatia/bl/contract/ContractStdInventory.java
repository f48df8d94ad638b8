package obvatia.bl.contract;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;

/**
 * Contract Std Inventory of the contract domain, as its callers use it.
 */
public class ContractStdInventory extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private IPOPrice actualPrice;
	private ContractEmbTemp contractEmbTemp;
	private ContractWearerFunction contractWearerFunction;
	private char dbFlag = ' ';
	private ArrayList defaultPrices;
	private EmblemTemplate emblemTemplate;
	private FinishingMethod finishingMethod;
	private Product product;
	private ContractWearerFunction wearerFunction;

	public ContractStdInventory() {
	}

	public ContractStdInventory(long id) {
		super(id);
	}

	public IPOPrice getActualPrice() {
		return actualPrice;
	}

	public ContractEmbTemp getContractEmbTemp() {
		return contractEmbTemp;
	}

	public void setContractEmbTemp(ContractEmbTemp contractEmbTemp) {
		this.contractEmbTemp = contractEmbTemp;
	}

	public ContractWearerFunction getContractWearerFunction() {
		return contractWearerFunction;
	}

	public void setContractWearerFunction(ContractWearerFunction contractWearerFunction) {
		this.contractWearerFunction = contractWearerFunction;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public ArrayList getDefaultPrices() {
		return defaultPrices;
	}

	public void setEmblemTemplate(EmblemTemplate emblemTemplate) {
		this.emblemTemplate = emblemTemplate;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public Product getProduct() {
		return product;
	}

	public void setWearerFunction(ContractWearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
