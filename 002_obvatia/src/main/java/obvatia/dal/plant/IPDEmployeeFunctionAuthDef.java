package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuthDef;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmployeeFunctionAuthDef objects, implemented by PDEmployeeFunctionAuthDef.
 */
public interface IPDEmployeeFunctionAuthDef extends IPersistenceDelegate<EmployeeFunctionAuthDef> {
}
