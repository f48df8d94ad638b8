package obvatia.dal.product;

import obvatia.bl.product.Machine;
import obvatia.dal.IPDPOChild;

/**
 * Data access of Machine objects, the machines of a plant, implemented by PDMachine.
 */
public interface IPDMachine extends IPDPOChild<Machine> {
}
