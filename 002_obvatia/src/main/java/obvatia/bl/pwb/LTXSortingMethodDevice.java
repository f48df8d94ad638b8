/*
 * Link row between a sorting method and a sorting device, carried as a child with a dbFlag in the
 * method's device list.
 */
package obvatia.bl.pwb;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class LTXSortingMethodDevice extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private LTXSortingDevice ltxSortingDevice;
	private LTXSortingMethod ltxSortingMethod;

	public LTXSortingMethodDevice() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public LTXSortingDevice getLtxSortingDevice() {
		return ltxSortingDevice;
	}

	public void setLtxSortingDevice(LTXSortingDevice ltxSortingDevice) {
		this.ltxSortingDevice = ltxSortingDevice;
	}

	/**
	 * There is no getter for the method; only the device can be read back from this row.
	 */
	public void setLtxSortingMethod(LTXSortingMethod ltxSortingMethod) {
		this.ltxSortingMethod = ltxSortingMethod;
	}
}
