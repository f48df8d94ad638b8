/*
 * Describes one form print configuration as a serializable object. It holds a dialog code, a
 * predefined report by ID and name, a printer by ID, name and description, a
 * printer-per-workstation record by ID and name, a workstation by ID, code and description, and a
 * number of copies.
 */
package obvatia.dto.printserver;

import java.io.Serializable;

public class DTOFormPrintConfiguration implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dialogCode;
	/**
	 * Each ID is 0 until its setter runs, and the matching name, code or description strings stay
	 * null.
	 */
	private long formPrintConfigurationID;
	/**
	 * Takes any int, including 0 or a negative value, because the setter stores it without a
	 * check.
	 */
	private int numberOfCopies;
	private long predefinedReportID;
	private String predefinedReportName;
	private String printerDesc;
	/**
	 * The printer ID and the printer-per-workstation ID are separate fields and are set
	 * independently, so the object can carry both the printer and the record that assigns it to a
	 * workstation.
	 */
	private long printerID;
	private String printerName;
	private long printerPerWorkstationID;
	private String printerPerWorkstationName;
	private String workstationCode;
	private String workstationDesc;
	private long workstationID;

	/**
	 * Starts with every field at 0 or null, so a caller fills it entirely through setters.
	 */
	public DTOFormPrintConfiguration() {
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public void setFormPrintConfigurationID(long formPrintConfigurationID) {
		this.formPrintConfigurationID = formPrintConfigurationID;
	}

	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	public void setPredefinedReportID(long predefinedReportID) {
		this.predefinedReportID = predefinedReportID;
	}

	public void setPredefinedReportName(String predefinedReportName) {
		this.predefinedReportName = predefinedReportName;
	}

	public void setPrinterDesc(String printerDesc) {
		this.printerDesc = printerDesc;
	}

	public void setPrinterID(long printerID) {
		this.printerID = printerID;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public void setPrinterPerWorkstationID(long printerPerWorkstationID) {
		this.printerPerWorkstationID = printerPerWorkstationID;
	}

	public void setPrinterPerWorkstationName(String printerPerWorkstationName) {
		this.printerPerWorkstationName = printerPerWorkstationName;
	}

	public void setWorkstationCode(String workstationCode) {
		this.workstationCode = workstationCode;
	}

	public void setWorkstationDesc(String workstationDesc) {
		this.workstationDesc = workstationDesc;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}
}
