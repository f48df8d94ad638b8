package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.CustomerUserInstructionExclPlantDep;
import obvatia.dal.IPDPOChild;

/**
 * Data access of CustomerUserInstructionExclPlantDep objects, implemented by PDCustomerUserInstructionExclPlantDep.
 */
public interface IPDCustomerUserInstructionExclPlantDep extends IPDPOChild<CustomerUserInstructionExclPlantDep> {
}
