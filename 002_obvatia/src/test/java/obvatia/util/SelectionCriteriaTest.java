package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The search criteria a form builds and the server reads: they cross RMI, filters replace the
 * earlier ones on the same field, and the persistence layer counts the values it binds.
 */
class SelectionCriteriaTest {

	@Test
	void criteriaReachTheServerWhole() throws Exception {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("customernumber", 4, Long.valueOf(100), 9);
		sc.addCondition("name", 12, "smith", 9);
		sc.setVisibleColumns(new ArrayList<>(Arrays.asList(0, 2)));
		sc.setBeginRow(1);
		sc.setEndRow(50);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(sc);
		}
		SelectionCriteria received;
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
			received = (SelectionCriteria) in.readObject();
		}

		assertTrue(SelectionCriteria.compareSelectionCriteria(sc, received));
		assertEquals("smith", received.getValue(1));
		assertEquals(Arrays.asList(0, 2), received.getVisibleColumns());
		assertEquals(50, received.getEndRow());
	}

	/** A range set with addConditionWithDeletePrevious keeps its lower bound beside its upper one (products in service). */
	@Test
	void replacingKeepsTheOtherBoundOfARange() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addConditionWithDeletePrevious("productCode", 4, "A", 9);
		sc.addConditionWithDeletePrevious("productCode", 5, "M", 9);
		sc.addConditionWithDeletePrevious("productCode", 4, "B", 9);
		assertEquals("[productCode 5 M 9, productCode 4 B 9]", sc.getConditionsForField("productCode").toString());
	}

	@Test
	void filtersReplaceAndBindCount() {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("status", 1, 1, 9);
		sc.addCondition("status", 1, 2, 10);
		sc.addConditionWithDeletePrevious("STATUS", 1, 3, 9);
		assertEquals(1, sc.getConditionsForField("status").size());
		assertEquals(3, sc.getConditionForField("status").value);

		SelectionCriteria saved = new SelectionCriteria();
		saved.addCondition("status", 2, 4, 9);
		saved.addCondition("deleted", 13, null, 9);
		sc.concatWithSC(saved, true);
		assertEquals(2, sc.getNoConditions());
		assertEquals(4, sc.getValue(0));
		// IS NULL puts no "?" into the statement
		assertEquals(1, sc.getNoOfConditionsUsedToBindVariables());

		assertEquals(13, sc.getAndRemoveCondition("deleted").relOperator);
		assertNull(sc.getAndRemoveCondition("deleted"));
	}
}
