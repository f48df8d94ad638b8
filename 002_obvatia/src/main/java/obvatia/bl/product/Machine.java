/*
 * Holds one machine's code, description, owning plant and machine type together with two lists,
 * its compartments and its washing-process links. Each setter stores the very object it is given
 * and each getter returns it, so a caller that changes a list after setting it changes the
 * machine's list too. Both lists stay null until set.
 */
package obvatia.bl.product;

import java.util.ArrayList;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A machine of a plant, of a machine type, with its
 * compartments and the washing processes it runs.
 */
public class Machine extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private ArrayList allMachineCompartment;
	private ArrayList allMachineWashingProcess;
	private String code;
	private String description;
	private Plant plant;
	private MachineType machineType;
	/**
	 * Starts as a blank character rather than the char default of zero; the compartment, limit and
	 * washing-process classes use the same blank default.
	 */
	private char dbFlag = ' ';

	public Machine() {
	}

	public Machine(long id) {
		super(id);
	}

	public ArrayList getAllMachineCompartment() {
		return allMachineCompartment;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAllMachineCompartment(ArrayList allMachineCompartment) {
		this.allMachineCompartment = allMachineCompartment;
	}

	public ArrayList getAllMachineWashingProcess() {
		return allMachineWashingProcess;
	}

	public void setAllMachineWashingProcess(ArrayList allMachineWashingProcess) {
		this.allMachineWashingProcess = allMachineWashingProcess;
	}

	public String getDescription() {
		return description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public MachineType getMachineType() {
		return machineType;
	}

	public void setMachineType(MachineType machineType) {
		this.machineType = machineType;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
