package obvatia.dal.garment;

import obvatia.bl.garment.BudgetUnit;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of BudgetUnit objects.
 */
public interface IPDBudgetUnit extends IPersistenceDelegate<BudgetUnit> {
}
