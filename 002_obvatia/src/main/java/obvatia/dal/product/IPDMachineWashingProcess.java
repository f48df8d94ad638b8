package obvatia.dal.product;

import obvatia.bl.product.MachineWashingProcess;
import obvatia.dal.IPDPOChild;

/**
 * Data access of MachineWashingProcess objects, implemented by PDMachineWashingProcess.
 */
public interface IPDMachineWashingProcess extends IPDPOChild<MachineWashingProcess> {
}
