package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Workstation Printer of the applicationaccess domain, as its callers use it.
 */
public class WorkstationPrinter extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	private char dbFlag = ' ';
	private String description;
	private LabelPrintEngine labelPrintEngine;
	private short priority;
	private Workstation workstation;

	public WorkstationPrinter() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public LabelPrintEngine getLabelPrintEngine() {
		return labelPrintEngine;
	}

	public void setLabelPrintEngine(LabelPrintEngine labelPrintEngine) {
		this.labelPrintEngine = labelPrintEngine;
	}

	public short getPriority() {
		return priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public Workstation getWorkstation() {
		return workstation;
	}
}
