package obvatia.bl.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;

/**
 * Active Stock Location Day of the scan domain, as its callers use it.
 */
public class ActiveStockLocationDay extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	public ActiveStockLocationDay(Day day) {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void addDescription(DescriptionObject descriptionObject) {
		// GENERATED: needs its rule
	}
}
