/*
 * Pairs a washing process with an alternative washing process as one persistent child row, with a
 * DB flag carried alongside.
 */
package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class WashingProcessAlternative extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private WashingProcess alternativeWashingProcess;
	/**
	 * Starts as a space rather than the char default of zero.
	 */
	private char dbFlag = ' ';
	private WashingProcess washingProcess;

	public WashingProcessAlternative() {
	}

	public WashingProcess getAlternativeWashingProcess() {
		return alternativeWashingProcess;
	}

	public void setAlternativeWashingProcess(WashingProcess alternativeWashingProcess) {
		this.alternativeWashingProcess = alternativeWashingProcess;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public void setWashingProcess(WashingProcess washingProcess) {
		this.washingProcess = washingProcess;
	}
}
