package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.plant.BusinessUnit;

/**
 * A business unit that a user group has access to (a row of the user group's business units):
 * the business unit itself, with the flag that tells how to store it.
 */
public class BusinessUnitPerUserGroup extends BusinessUnit implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public BusinessUnitPerUserGroup(long id) {
		super(id);
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	@Override
	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
