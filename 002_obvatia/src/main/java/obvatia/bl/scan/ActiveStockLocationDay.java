package obvatia.bl.scan;

import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.customer.Day;

public class ActiveStockLocationDay extends Day implements IPOChild {

	private static final long serialVersionUID = 1L;

	private long activeStockLocationID = -1;
	private char dbFlag = ' ';

	/** The active stock location's entry for the given day (same ID and descriptions). */
	public ActiveStockLocationDay(Day day) {
		super(day.getID());
		setAllDescriptions(new ArrayList<DescriptionObject>(day.getAllDescriptions()));
	}

	/** the active stock location of the day, -1 until it is loaded or stored with one */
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
