package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.dal.IPDPOChild;

/**
 * Data access of GeneralUserInstructionExclPlantDep objects, implemented by PDGeneralUserInstructionExclPlantDep.
 */
public interface IPDGeneralUserInstructionExclPlantDep extends IPDPOChild<GeneralUserInstructionExclPlantDep> {
}
