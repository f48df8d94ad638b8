package obvatia.bl.contract;

import java.util.ArrayList;

/**
 * Contract Brand of the contract domain, as its callers use it.
 */
public class ContractBrand extends ContractChildGeneric<ContractProductBrand, ContractCustomerBrand> {

	private static final long serialVersionUID = 1L;

	private ArrayList<ContractEmbTempBrand> contractEmblemTemplates;
	private ArrayList<ContractWearerFuncBrand> contractWearerFunctions;

	public ContractBrand() {
	}

	public ArrayList<ContractEmbTempBrand> getContractEmblemTemplates() {
		return contractEmblemTemplates;
	}

	public ArrayList<ContractWearerFuncBrand> getContractWearerFunctions() {
		return contractWearerFunctions;
	}

	public void setContractEmblemTemplates(ArrayList<ContractEmbTempBrand> contractEmblemTemplates) {
		this.contractEmblemTemplates = contractEmblemTemplates;
	}

	public void setContractWearerFunctions(ArrayList<ContractWearerFuncBrand> contractWearerFunctions) {
		this.contractWearerFunctions = contractWearerFunctions;
	}
}
