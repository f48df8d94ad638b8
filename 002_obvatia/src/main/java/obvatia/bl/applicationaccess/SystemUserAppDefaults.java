/*
 * Holds a set of per-user application defaults: a default plant department, four flags and an
 * integer mode, each read and written by a plain getter and setter pair.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.PlantDepartment;

public class SystemUserAppDefaults extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private PlantDepartment defaultPlantDepartment;
	private boolean leftHandOperation;
	/**
	 * Stored and returned as given; no range of values is checked here.
	 */
	private int paMode;
	private boolean piecesNotBundles;
	private boolean printParkedSheet;

	/**
	 * The only constructor takes the row ID and hands it to PersistentObject, so an instance
	 * cannot be made without one.
	 */
	public SystemUserAppDefaults(long id) {
		super(id);
	}

	public PlantDepartment getDefaultPlantDepartment() {
		return defaultPlantDepartment;
	}

	public void setDefaultPlantDepartment(PlantDepartment defaultPlantDepartment) {
		this.defaultPlantDepartment = defaultPlantDepartment;
	}

	public boolean isLeftHandOperation() {
		return leftHandOperation;
	}

	public void setLeftHandOperation(boolean leftHandOperation) {
		this.leftHandOperation = leftHandOperation;
	}

	public int getPaMode() {
		return paMode;
	}

	public void setPaMode(int paMode) {
		this.paMode = paMode;
	}

	public boolean isPiecesNotBundles() {
		return piecesNotBundles;
	}

	public void setPiecesNotBundles(boolean piecesNotBundles) {
		this.piecesNotBundles = piecesNotBundles;
	}

	public boolean isPrintParkedSheet() {
		return printParkedSheet;
	}

	public void setPrintParkedSheet(boolean printParkedSheet) {
		this.printParkedSheet = printParkedSheet;
	}
}
