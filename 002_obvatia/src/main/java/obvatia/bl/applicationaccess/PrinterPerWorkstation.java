/*
 * Ties a Printer to one Workstation and adds the single-character dbFlag, which it exposes through
 * getter and setter alongside the IPOChild interface.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;

public class PrinterPerWorkstation extends Printer implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a space rather than the char default of zero.
	 */
	private char dbFlag = ' ';
	private Workstation workstation;

	public PrinterPerWorkstation() {
	}

	public PrinterPerWorkstation(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
