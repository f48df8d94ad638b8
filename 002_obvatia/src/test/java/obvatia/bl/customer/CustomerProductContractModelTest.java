/*
 * Checks that the contract model offers a size or finishing method only where a valid combination
 * pairs it with the other choice, and that it picks the combination whose date range holds a given
 * day. Each test builds a fresh model from the same fields.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.SizeDefinition;

import org.junit.jupiter.api.Test;

/**
 * The combos of a customer's product in the order forms: only the sizes and finishing methods that
 * the customer's contract allows together, and the dates of the chosen combination.
 */
class CustomerProductContractModelTest {

	private final SizeDefinition m = new SizeDefinition(1);
	private final SizeDefinition l = new SizeDefinition(2);
	private final FinishingMethod folded = new FinishingMethod(10);
	private final FinishingMethod hanger = new FinishingMethod(20);

	/**
	 * The two combinations of size 1 with method 10 split the year at the end of March, so any
	 * date picks at most one of them; the second and third arguments match the ids of m and
	 * folded.
	 */
	private final CustomerProductValidCombination mFoldedUntilMarch = new CustomerProductValidCombination(100, 1, 10,
			Date.valueOf("2024-01-01"), Date.valueOf("2024-03-31"));
	private final CustomerProductValidCombination mFoldedFromApril = new CustomerProductValidCombination(101, 1, 10,
			Date.valueOf("2024-04-01"), Date.valueOf("2099-12-31"));
	private final CustomerProductValidCombination lHanger = new CustomerProductValidCombination(102, 2, 20,
			Date.valueOf("2024-01-01"), Date.valueOf("2099-12-31"));

	private CustomerProductContractModel model() {
		return new CustomerProductContractModel(5, 7, new ArrayList<>(Arrays.asList(mFoldedUntilMarch, mFoldedFromApril, lHanger)),
				new ArrayList<>(Arrays.asList(m, l)), new ArrayList<>(Arrays.asList(folded, hanger)));
	}

	@Test
	void onlyTheCombinationsOfTheContractAreOffered() {
		CustomerProductContractModel model = model();
		// Size 1 occurs in two combinations, yet folded is listed only once.
		assertEquals(Arrays.asList(folded), model.getValidFinishingMethods(1));
		assertEquals(Arrays.asList(l), model.getValidSizeDefinitions(20));
		// With -1 as finishing method, every size is offered, in the order given to the
		// constructor.
		assertEquals(Arrays.asList(m, l), model.getValidSizeDefinitions(-1));
		// A size id that no combination uses gives an empty list, not null.
		assertEquals(Arrays.asList(), model.getValidFinishingMethods(3));
	}

	@Test
	void theCombinationValidOnTheDateGivesTheDates() {
		CustomerProductContractModel model = model();
		assertSame(mFoldedFromApril, model.getValidCombination(1, 10, Date.valueOf("2024-04-01")));
		// Both ends of a range count: 31 March still falls in the first combination, and 1 April
		// in the second.
		assertSame(mFoldedUntilMarch, model.getValidCombination(1, 10, Date.valueOf("2024-03-31")));
		assertNull(model.getValidCombination(1, 10, Date.valueOf("2023-12-31")));
		// No combination pairs size 1 with method 20, so the result is null here with no date
		// given.
		assertNull(model.getValidCombination(1, 20, null));
	}
}
