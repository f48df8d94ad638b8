package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDefDet;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmployeeFunctionAuthDefDet objects, implemented by PDEmployeeFunctionAuthDefDet.
 */
public interface IPDEmployeeFunctionAuthDefDet extends IPersistenceDelegate<EmployeeFunctionAuthDefDet> {
}
