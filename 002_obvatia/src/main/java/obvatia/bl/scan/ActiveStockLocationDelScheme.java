package obvatia.bl.scan;

import obvatia.bl.IPOChild;
import obvatia.bl.customer.DeliveryScheme;

/**
 * A delivery scheme of an active stock location: the scheme itself (same ID, code and descriptions), as the location's
 * grid shows and chooses it.
 */
public class ActiveStockLocationDelScheme extends DeliveryScheme implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long activeStockLocationID = -1;
	private char dbFlag = ' ';

	public ActiveStockLocationDelScheme(long id) {
		super(id);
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
