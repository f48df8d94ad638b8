/*
 * Persistent child record pairing one GeneralPriceList with one UserGroup from the application
 * access package, with a dbFlag that starts as a space. It only holds the two references and does
 * no lookup or check of its own.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.UserGroup;

public class PriceListUserGroup extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private GeneralPriceList generalPriceList;
	private UserGroup userGroup;

	public PriceListUserGroup() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public UserGroup getUserGroup() {
		return userGroup;
	}

	public void setUserGroup(UserGroup userGroup) {
		this.userGroup = userGroup;
	}
}
