/*
 * A persistent label printer of a plant, optionally tied to a workstation, holding its print
 * engine, print directory and flags. One constructor takes no argument; the other passes an ID on
 * to PersistentObject.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class LabelPrinter extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean activeLabelPrinter;
	private String code;
	private boolean defaultLabelPrinter;
	private String description;
	/**
	 * An int rather than a boolean, so it can hold more than two values.
	 */
	private int generatePrintFile;
	private LabelPrintEngine labelPrintEngine;
	private Plant plant;
	/**
	 * LabelPrintersManager writes print files into this directory, and a null or blank value makes
	 * its writePrintFile throw ServerArchipelException.
	 */
	private String printDirectory;
	private Workstation workstation;

	public LabelPrinter() {
	}

	public LabelPrinter(long id) {
		super(id);
	}

	public boolean isActiveLabelPrinter() {
		return activeLabelPrinter;
	}

	public void setActiveLabelPrinter(boolean activeLabelPrinter) {
		this.activeLabelPrinter = activeLabelPrinter;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Both getDefaultLabelPrinter and isDefaultLabelPrinter return this same field, so callers of
	 * either see the same value.
	 */
	public boolean getDefaultLabelPrinter() {
		return defaultLabelPrinter;
	}

	public boolean isDefaultLabelPrinter() {
		return defaultLabelPrinter;
	}

	public void setDefaultLabelPrinter(boolean defaultLabelPrinter) {
		this.defaultLabelPrinter = defaultLabelPrinter;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getGeneratePrintFile() {
		return generatePrintFile;
	}

	public void setGeneratePrintFile(int generatePrintFile) {
		this.generatePrintFile = generatePrintFile;
	}

	public LabelPrintEngine getLabelPrintEngine() {
		return labelPrintEngine;
	}

	public void setLabelPrintEngine(LabelPrintEngine labelPrintEngine) {
		this.labelPrintEngine = labelPrintEngine;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getPrintDirectory() {
		return printDirectory;
	}

	public void setPrintDirectory(String printDirectory) {
		this.printDirectory = printDirectory;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
