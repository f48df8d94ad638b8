package obvatia.dal.product;

import obvatia.bl.product.MachineWashingProcess;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Data access of MachineWashingProcess objects, implemented by PDMachineWashingProcess.
 */
public interface IPDMachineWashingProcess extends IPDPOChild<MachineWashingProcess> {

	void removeAllWashingProcesses(long machineId) throws ServerArchipelException;
}
