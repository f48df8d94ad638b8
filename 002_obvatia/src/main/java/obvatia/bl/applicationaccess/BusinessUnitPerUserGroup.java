package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Business Unit Per User Group of the applicationaccess domain, as its callers use it.
 */
public class BusinessUnitPerUserGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private char dbFlag = ' ';

	public BusinessUnitPerUserGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
