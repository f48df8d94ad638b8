/*
 * Persistent child record tying a code, a name and an active flag to one Contract. As an IPOChild
 * it carries a dbFlag that starts as a space, and all accessors store and return values as given.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Contract;

public class PlantsPerRSContract extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;

	private boolean active;
	/**
	 * Held as an object reference, so a caller reading it gets the same instance that was set.
	 */
	private Contract contract;
	private char dbFlag = ' ';

	public PlantsPerRSContract() {
	}

	public PlantsPerRSContract(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public Contract getContract() {
		return contract;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setContract(Contract contract) {
		this.contract = contract;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
