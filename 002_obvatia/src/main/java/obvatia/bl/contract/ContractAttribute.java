/*
 * Describes one attribute of a contract by a factory name and an internal name, plus int settings
 * for group, sequence and a no-value rule, and ContractCompliancy refers to it. Every field is
 * plain storage, with no validation and no ordering kept between attributes.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ContractAttribute extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String factoryName;
	/**
	 * The int fields default to 0, so an attribute whose group or sequence number was never set
	 * reads as 0.
	 */
	private int groupNumber;
	private String internalName;
	private int noValueRule;
	private int sequenceNumber;
	private char dbFlag = ' ';

	public ContractAttribute() {
	}

	public String getFactoryName() {
		return factoryName;
	}

	public int getGroupNumber() {
		return groupNumber;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public String getInternalName() {
		return internalName;
	}

	public void setInternalName(String internalName) {
		this.internalName = internalName;
	}

	public int getNoValueRule() {
		return noValueRule;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
