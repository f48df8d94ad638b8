/*
 * Ties a label layout to a label print engine and a plant, with an interface code, a default
 * marker and a one-character database flag. Each field is set through a plain setter with no
 * checks.
 */
package obvatia.bl.garment;

import obvatia.bl.plant.Plant;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.LabelPrintEngine;

public class LabelLayoutEngine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	/**
	 * plant and labelLayout have setters but no getters in this class, so here they can only be
	 * written.
	 */
	private Plant plant;

	/**
	 * Starts as a space rather than the char default of zero; this class only stores the flag and
	 * never reads it.
	 */
	private char dbFlag = ' ';
	private boolean defaultLabelLayoutEngine;
	private String interfaceCode;
	private LabelLayout labelLayout;
	private LabelPrintEngine labelPrintEngine;

	public LabelLayoutEngine() {
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public boolean isDefaultLabelLayoutEngine() {
		return defaultLabelLayoutEngine;
	}

	public void setDefaultLabelLayoutEngine(boolean defaultLabelLayoutEngine) {
		this.defaultLabelLayoutEngine = defaultLabelLayoutEngine;
	}

	public String getInterfaceCode() {
		return interfaceCode;
	}

	public void setInterfaceCode(String interfaceCode) {
		this.interfaceCode = interfaceCode;
	}

	public void setLabelLayout(LabelLayout labelLayout) {
		this.labelLayout = labelLayout;
	}

	public LabelPrintEngine getLabelPrintEngine() {
		return labelPrintEngine;
	}

	public void setLabelPrintEngine(LabelPrintEngine labelPrintEngine) {
		this.labelPrintEngine = labelPrintEngine;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
