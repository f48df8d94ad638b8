/*
 * Holds a code, a description and a dbFlag as a persistable child object, with only the
 * no-argument constructor.
 */
package obvatia.bl.contract;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class ContractEmbTempBrand extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Begins as a space character until setDbFlag changes it.
	 */
	private char dbFlag = ' ';
	private String description;

	public ContractEmbTempBrand() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
