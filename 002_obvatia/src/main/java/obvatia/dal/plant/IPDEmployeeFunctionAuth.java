package obvatia.dal.plant;

import obvatia.bl.plant.EmployeeFunctionAuth;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of EmployeeFunctionAuth objects, implemented by PDEmployeeFunctionAuth.
 */
public interface IPDEmployeeFunctionAuth extends IPersistenceDelegate<EmployeeFunctionAuth> {
}
