package obvatia.dal.customer;

import obvatia.bl.customer.TargetUsagePerBudgetUnit;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of TargetUsagePerBudgetUnit objects, implemented by PDTargetUsagePerBudgetUnit.
 */
public interface IPDTargetUsagePerBudgetUnit extends IPersistenceDelegate<TargetUsagePerBudgetUnit> {
}
