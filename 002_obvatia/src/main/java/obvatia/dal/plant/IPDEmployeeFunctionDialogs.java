package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionDialogs;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmployeeFunctionDialogs objects, implemented by PDEmployeeFunctionDialogs.
 */
public interface IPDEmployeeFunctionDialogs extends IPersistenceDelegate<EmployeeFunctionDialogs> {
}
