package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * Active Stock Location Del Scheme of the scan domain, as its callers use it.
 */
public class ActiveStockLocationDelScheme extends PersistentObjectDesc implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private long activeStockLocationID = -1;
	private char dbFlag = ' ';

	public ActiveStockLocationDelScheme(long id) {
		super(id);
	}

	public void setCode(String code) {
		this.code = code;
	}

	/** the active stock location of the delivery scheme, -1 until it is loaded or stored with one */
	public long getActiveStockLocationID() {
		return activeStockLocationID;
	}

	public void setActiveStockLocationID(long activeStockLocationID) {
		this.activeStockLocationID = activeStockLocationID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

}
