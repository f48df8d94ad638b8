package obvatia.bl.product;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;

/**
 * Machine of the product domain, as its callers use it.
 */
public class Machine extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private ArrayList allMachineCompartment;
	private String description;

	public Machine(long id) {
		super(id);
	}

	public ArrayList getAllMachineCompartment() {
		return allMachineCompartment;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setAllMachineCompartment(ArrayList allMachineCompartment) {
		this.allMachineCompartment = allMachineCompartment;
	}

	public String getDescription() {
		return description;
	}
}
