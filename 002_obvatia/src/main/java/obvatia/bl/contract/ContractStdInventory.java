package obvatia.bl.contract;

import java.util.ArrayList;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.StandardInventory;

/**
 * A standard inventory of a contract wearer function, with the contract's emblem template;
 * adding the contract to a customer copies it to the customer's wearer function.
 */
public class ContractStdInventory extends StandardInventory {

	private static final long serialVersionUID = 1L;

	private ContractEmbTemp contractEmbTemp;
	private ContractWearerFunction contractWearerFunction;

	public ContractStdInventory() {
	}

	public ContractStdInventory(long id) {
		super(id);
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

	@Override
	@SuppressWarnings("unchecked")
	public ArrayList<DefaultWearerInvPrice> getDefaultPrices() {
		return super.getDefaultPrices();
	}
}
