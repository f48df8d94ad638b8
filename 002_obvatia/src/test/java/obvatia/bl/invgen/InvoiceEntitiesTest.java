/*
 * Checks how InvoiceEntities adds up, for one product list entry, the packing note lines of
 * several notes into one amount per AMOUNTS key. The entry is product 10 in size code "*" with
 * finishing method 1. Its lines in sizes 3 and 4 both count, and so does a line whose substitute
 * product is 10, while the product 11 line does not.
 */
package obvatia.bl.invgen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased.AMOUNTS;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The quantities that a product list entry takes from the delivery notes.
 */
class InvoiceEntitiesTest {

	/**
	 * Builds a note line from product, substitute product, size and the three quantities, always
	 * with finishing method 1, the same as the entry's.
	 */
	private static PackingNoteLine line(long productID, long substituteID, long sizeID, int delivered, int noChargeFirstIssue, int replaced) {
		PackingNoteLine l = new PackingNoteLine();
		l.setProduct(new Product(productID));
		l.setSubstituteProductID(substituteID);
		l.setSizeDefinition(new SizeDefinition(sizeID));
		l.setFinishingMethod(new FinishingMethod(1L));
		l.setDeliveredAmount(delivered);
		l.setNoChargeFirstIssue(noChargeFirstIssue);
		l.setReplacementQty(replaced);
		return l;
	}

	@Test
	void sumsTheMatchingLinesOfAllNotesLessTheNoChargeQuantities() {
		SizeDefinition anySize = new SizeDefinition(9L);
		anySize.setCode("*");
		ProductListPerCustomer plpc = new ProductListPerCustomer(1L);
		plpc.setProduct(new Product(10L));
		plpc.setSizeDefinition(anySize);
		plpc.setFinishingMethod(new FinishingMethod(1L));

		PackingNote first = new PackingNote(1L);
		first.setAllPackingNoteLines(new ArrayList<>(java.util.List.of(line(10L, 0L, 3L, 20, 2, 1), line(11L, 0L, 3L, 50, 0, 5))));
		PackingNote second = new PackingNote(2L);
		// a substitute of the entry's product counts as well
		second.setAllPackingNoteLines(new ArrayList<>(java.util.List.of(line(12L, 10L, 4L, 5, 0, 0))));
		ArrayList<PackingNote> notes = new ArrayList<>(java.util.List.of(first, second));

		// Worked numbers: 20 + 5 = 25 delivered including no-charge, less the 2 no-charge pieces
		// gives 23; only the first line's 1 counts as replaced, and the size check shows every
		// AMOUNTS key gets a value.
		HashMap<AMOUNTS, Double> amounts = new InvoiceEntities().getCalculatedAmounts_perPLPC(null, notes, plpc);
		assertEquals(23.0, amounts.get(AMOUNTS.DELIVEREDAMOUNT));
		assertEquals(25.0, amounts.get(AMOUNTS.DELIVEREDAMOUNTINCLUDINGNOCHARGE));
		assertEquals(2.0, amounts.get(AMOUNTS.AMOUNTTOMINUS));
		assertEquals(1.0, amounts.get(AMOUNTS.REPLACEAMOUNT));
		assertEquals(AMOUNTS.values().length, amounts.size());
	}
}
