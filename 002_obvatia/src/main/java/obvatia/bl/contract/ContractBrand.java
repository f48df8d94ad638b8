/*
 * A brand-specific child of a contract. It inherits the code, description, contract id and product
 * and customer lists from ContractChildGeneric, and adds lists of emblem templates and wearer
 * functions plus its own dbFlag, which starts as a single space.
 */
package obvatia.bl.contract;

import java.util.ArrayList;

import obvatia.bl.IPOChild;

/**
 * A brand of a contract, loaded and stored as a child of its contract.
 */
public class ContractBrand extends ContractChildGeneric<ContractProductBrand, ContractCustomerBrand> implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	/**
	 * The inherited product and customer lists start as empty ArrayLists, but these two lists
	 * start null until a setter runs. Each setter keeps the list object it is given.
	 */
	private ArrayList<ContractEmbTempBrand> contractEmblemTemplates;
	private ArrayList<ContractWearerFuncBrand> contractWearerFunctions;

	public ContractBrand() {
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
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
