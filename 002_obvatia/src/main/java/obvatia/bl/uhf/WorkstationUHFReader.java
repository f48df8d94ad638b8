/*
 * Links a workstation to one UHF reader configuration, with a sequence number and a filter flag.
 * As an IPOChild it carries a dbFlag alongside its PersistentObject state.
 */
package obvatia.bl.uhf;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

public class WorkstationUHFReader extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space character and changes only through setDbFlag.
	 */
	private char dbFlag = ' ';
	/**
	 * An int with no check, so several links may share one number unless the callers prevent it.
	 */
	private int sequenceNumber;
	private UhfReaderConfiguration uhfReaderConfiguration;
	private boolean useFilter;
	private Workstation workstation;

	public WorkstationUHFReader() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public UhfReaderConfiguration getUhfReaderConfiguration() {
		return uhfReaderConfiguration;
	}

	public void setUhfReaderConfiguration(UhfReaderConfiguration uhfReaderConfiguration) {
		this.uhfReaderConfiguration = uhfReaderConfiguration;
	}

	public void setUseFilter(boolean useFilter) {
		this.useFilter = useFilter;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
