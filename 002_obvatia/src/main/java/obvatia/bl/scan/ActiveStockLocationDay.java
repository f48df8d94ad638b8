package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.customer.Day;

/**
 * Active Stock Location Day of the scan domain, as its callers use it.
 */
public class ActiveStockLocationDay extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';

	/** The active stock location's entry for the given day (same ID). */
	public ActiveStockLocationDay(Day day) {
		super(day.getID());
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
