/*
 * Child record (IPOChild) that ties one MobileDevice to one StockCountSchedule, with the same
 * space-initialised dbFlag as StockCountScheduleDist. Only an id constructor exists, so each
 * instance starts with an id and a null device and schedule.
 */
package obvatia.bl.delivery;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;

public class StockCountScheduleMobileDevice extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private MobileDevice device;
	private StockCountSchedule stockCountSchedule;

	public StockCountScheduleMobileDevice(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public MobileDevice getDevice() {
		return device;
	}

	public void setDevice(MobileDevice device) {
		this.device = device;
	}

	public StockCountSchedule getStockCountSchedule() {
		return stockCountSchedule;
	}

	public void setStockCountSchedule(StockCountSchedule stockCountSchedule) {
		this.stockCountSchedule = stockCountSchedule;
	}
}
