/*
 * Persistent description of one sterilizer: its code and description, an active flag, the owning
 * Plant, BusinessUnit and Workstation, a charge number counter and a list of processes. All state
 * is set and read through plain accessors, and no value is checked or derived.
 */
package obvatia.bl.ors;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;

public class Sterilizer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private boolean active;
	/**
	 * Raw ArrayList stored and returned by reference, so callers that change the returned list
	 * change this object's list too.
	 */
	private java.util.ArrayList allSterilizerProcesses;
	private BusinessUnit businessUnit;
	/**
	 * Held only as a stored int defaulting to 0; nothing in this class increments it, so any
	 * change has to be made by a caller through the setter.
	 */
	private int chargeNumberCounter;
	private String code;
	private String description;
	private Plant plant;
	private Workstation workstation;

	public Sterilizer() {
	}

	public Sterilizer(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public java.util.ArrayList getAllSterilizerProcesses() {
		return allSterilizerProcesses;
	}

	public void setAllSterilizerProcesses(java.util.ArrayList allSterilizerProcesses) {
		this.allSterilizerProcesses = allSterilizerProcesses;
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public int getChargeNumberCounter() {
		return chargeNumberCounter;
	}

	public void setChargeNumberCounter(int chargeNumberCounter) {
		this.chargeNumberCounter = chargeNumberCounter;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}
}
