/*
 * Declares child-object data access for MachineCompartment, with a maximum-load lookup per
 * compartment and a removal of all compartments of one machine.
 */
package obvatia.dal.product;

import obvatia.bl.product.MachineCompartment;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MachineCompartment objects, implemented by PDMachineCompartment.
 */
public interface IPDMachineCompartment extends IPDPOChild<MachineCompartment> {

	public int getMaxLoad(long machineCompartmentID) throws ServerArchipelException;

	void removeAllCompartments(long machineId) throws ServerArchipelException;
}
