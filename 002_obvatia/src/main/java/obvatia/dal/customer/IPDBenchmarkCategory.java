package obvatia.dal.customer;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.dal.IPersistenceDelegate;

/**
 * Data access of BenchmarkCategory objects, implemented by PDBenchmarkCategory.
 */
public interface IPDBenchmarkCategory extends IPersistenceDelegate<BenchmarkCategory> {
}
