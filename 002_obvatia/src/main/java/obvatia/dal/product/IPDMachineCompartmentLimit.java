package obvatia.dal.product;

import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MachineCompartmentLimit objects.
 */
public interface IPDMachineCompartmentLimit {

	String getColorForWeight(long machineCompartmentID, double number2) throws ServerArchipelException;

	void removeAllCompartmentLimits(long compartmentID) throws ServerArchipelException;
}
