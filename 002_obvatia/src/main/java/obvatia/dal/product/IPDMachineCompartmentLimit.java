/*
 * Declares child-object data access for MachineCompartmentLimit: a colour string for a weight in
 * one compartment, and removal of every limit of a compartment.
 */
package obvatia.dal.product;

import obvatia.bl.product.MachineCompartmentLimit;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MachineCompartmentLimit objects.
 */
public interface IPDMachineCompartmentLimit extends IPDPOChild<MachineCompartmentLimit> {

	String getColorForWeight(long machineCompartmentID, double weight) throws ServerArchipelException;

	void removeAllCompartmentLimits(long compartmentID) throws ServerArchipelException;
}
