/*
 * Holds how a form is printed: the number of copies, whether to preview, a printer or a
 * workstation-local printer, the predefined report and the workstation, as plain properties. It
 * implements IPOChild through its database flag accessors.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class FormPrintConfiguration extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as a blank space until a caller sets another flag.
	 */
	private char dbFlag = ' ';
	private PrinterPerWorkstation localPrinter;
	/**
	 * Defaults to 0 and is not checked against any range here.
	 */
	private int numberOfCopies;
	private PredefinedReport predefinedReportSettings;
	private boolean preview;
	private Printer printer;
	private Workstation workstation;

	public FormPrintConfiguration() {
	}

	/**
	 * Passes the ID to the PersistentObject constructor; the no-argument constructor leaves it to
	 * the superclass default.
	 */
	public FormPrintConfiguration(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public PrinterPerWorkstation getLocalPrinter() {
		return localPrinter;
	}

	public void setLocalPrinter(PrinterPerWorkstation localPrinter) {
		this.localPrinter = localPrinter;
	}

	public int getNumberOfCopies() {
		return numberOfCopies;
	}

	public void setNumberOfCopies(int numberOfCopies) {
		this.numberOfCopies = numberOfCopies;
	}

	public PredefinedReport getPredefinedReportSettings() {
		return predefinedReportSettings;
	}

	public void setPredefinedReportSettings(PredefinedReport predefinedReportSettings) {
		this.predefinedReportSettings = predefinedReportSettings;
	}

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	public Printer getPrinter() {
		return printer;
	}

	public void setPrinter(Printer printer) {
		this.printer = printer;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
