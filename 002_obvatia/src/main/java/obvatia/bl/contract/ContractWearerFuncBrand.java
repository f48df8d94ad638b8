/*
 * Persistent child record, typed as IPOChild, that carries a one-character database flag and a
 * reference to its contract wearer function, both set through plain accessors with no checks.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A wearer function of a contract linked to a brand of the contract.
 */
public class ContractWearerFuncBrand extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character until setDbFlag assigns another value; this class never reads or
	 * interprets the flag itself.
	 */
	private char dbFlag = ' ';
	/**
	 * Stays null until setContractWearerFunction is called.
	 */
	private ContractWearerFunction contractWearerFunction;

	public ContractWearerFuncBrand() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public ContractWearerFunction getContractWearerFunction() {
		return contractWearerFunction;
	}

	public void setContractWearerFunction(ContractWearerFunction contractWearerFunction) {
		this.contractWearerFunction = contractWearerFunction;
	}
}
