package obvatia.dal.garment;

import obvatia.bl.garment.DepartmentWithBudget;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of DepartmentWithBudget objects, implemented by PDDepartmentWithBudget.
 */
public interface IPDDepartmentWithBudget extends IPersistenceDelegate<DepartmentWithBudget> {
}
