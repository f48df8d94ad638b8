/*
 * Tests the shared container of packing notes for one bulk shipment. Notes of one customer are
 * kept in the order added, a note of another customer is refused, and a note with no customer
 * fails validation. Clearing also drops the bulk note, and an after-each hook clears the
 * container.
 */
package obvatia.forms.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.PackingNote;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The packing notes scanned for one bulk shipment: all of one customer, in the order scanned, and
 * a note without a customer is refused.
 */
class PackingNotesInBulkForMultiReadScanContainerTest {

	private final PackingNotesInBulkForMultiReadScanContainer container = PackingNotesInBulkForMultiReadScanContainer.getInstance();

	@AfterEach
	void clear() {
		// The container comes from getInstance, so emptying it keeps one test's notes out of the
		// next.
		container.clearPackingNotes();
	}

	private static PackingNote note(long id, Customer customer) {
		// Overriding getCustomer gives a note a chosen customer, or null, without loading one.
		return new PackingNote(id) {
			private static final long serialVersionUID = 1L;

			@Override
			public Customer getCustomer() {
				return customer;
			}
		};
	}

	@Test
	void notesOfOneCustomerAreKeptAndAnotherCustomersNoteIsRefused() throws Exception {
		PackingNote first = note(1, new Customer(10));
		PackingNote second = note(2, new Customer(10));
		container.addPackingNote(first);
		container.addPackingNote(second);

		// Customer 11 differs from the customer 10 of both notes held.
		assertThrows(PackingNotesInBulkForMultiReadScanContainer.NotSameCustomerException.class,
				() -> container.addPackingNote(note(3, new Customer(11))));
		assertThrows(PackingNotesInBulkForMultiReadScanContainer.AddPackingNoteValidationException.class,
				() -> container.addPackingNote(note(4, null)));

		assertEquals(2, container.getAllPackingNotes().size());
		// Index 1 holds the second note, so order of addition is kept.
		assertEquals(second, container.getAllPackingNotes().get(1));

		// Set only so that the next step can show that clearing also removes the bulk note.
		container.setBulkPackingNote(new PackingNote(9));
		container.clearPackingNotes();
		assertTrue(container.isEmpty());
		assertNull(container.getBulkPackingNote());
	}
}
