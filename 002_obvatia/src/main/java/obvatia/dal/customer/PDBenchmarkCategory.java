package obvatia.dal.customer;

import obvatia.bl.customer.BenchmarkCategory;
import obvatia.dal.PDCodeDescription;

import org.springframework.stereotype.Repository;

/**
 * Persistence of the benchmark categories of cost centres (table BENCHMARKCATEGORY): code and description.
 */
@Repository
public class PDBenchmarkCategory extends PDCodeDescription<BenchmarkCategory> implements IPDBenchmarkCategory {

	public PDBenchmarkCategory() {
		super("BENCHMARKCATEGORY");
	}

	@Override
	protected BenchmarkCategory newObject() {
		return new BenchmarkCategory();
	}
}
