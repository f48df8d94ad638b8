package obvatia.dal.product;

import obvatia.bl.product.MachineType;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of MachineType objects, implemented by PDMachineType.
 */
public interface IPDMachineType extends IPersistenceDelegate<MachineType> {
}
