/*
 * Describes one compartment of a machine: code, description, a whole-number maximum load, a back
 * reference to its machine and a typed list of weight limits. Each reference and the list are kept
 * as given, without copy or check; maxLoad defaults to 0 and the list to null until set.
 */
package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

public class MachineCompartment extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private char dbFlag = ' ';
	private ArrayList<MachineCompartmentLimit> allMachineCompartmentLimit;
	private String code;
	private String description;
	/**
	 * Points back to the owning machine; nothing here adds this compartment to that machine's
	 * compartment list, so the caller must set both sides to keep them in step.
	 */
	private Machine machine;
	private int maxLoad;

	public MachineCompartment() {
	}

	public MachineCompartment(long id) {
		super(id);
	}

	public ArrayList<MachineCompartmentLimit> getAllMachineCompartmentLimit() {
		return allMachineCompartmentLimit;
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

	public Machine getMachine() {
		return machine;
	}

	public void setMachine(Machine machine) {
		this.machine = machine;
	}

	public int getMaxLoad() {
		return maxLoad;
	}

	public void setMaxLoad(int maxLoad) {
		this.maxLoad = maxLoad;
	}

	public void setAllMachineCompartmentLimit(ArrayList<MachineCompartmentLimit> allMachineCompartmentLimit) {
		this.allMachineCompartmentLimit = allMachineCompartmentLimit;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
