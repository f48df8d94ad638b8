/*
 * Maps one product list entry to a table row and checks the row's length and the cells at the
 * indices the table model reads, with every constructor flag off and no helper objects passed.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.util.ArrayList;

import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.product.Product;

import org.junit.jupiter.api.Test;

/**
 * The row of a customer's product list: ProductListPerCustomerTableModel reads the dates (7, 8),
 * the emblem template code (50) and the closed invoice period (123) by their column index.
 */
class ProductListPerCustomerTableRowHelperTest {

	@Test
	void rowHoldsEveryColumnAtTheIndexTheTableModelReads() {
		Product product = new Product(5);
		product.setCode("SHIRT");
		EmblemTemplate emblem = new EmblemTemplate(7);
		emblem.setCode("LOGO");
		ProductListPerCustomer plpc = new ProductListPerCustomer(42);
		plpc.setProduct(product);
		plpc.setEmblemTemplate(emblem);
		plpc.setDateActive(Date.valueOf("2024-01-01"));
		plpc.setDateInactive(Date.valueOf("2099-12-31"));

		ArrayList row = new ProductListPerCustomerTableRowHelper(null, null, false, false, false, false, 0, false, false,
				false, false, null, false, false, false, false, false, false, false).mapObjectToRow(plpc);

		// With every option off, the row still has 186 cells, so the fixed indices read below
		// exist.
		assertEquals(186, row.size());
		// Index 0 holds the entry's id as a Long, and index 1 holds the product's code.
		assertEquals(Long.valueOf(42), row.get(0));
		assertEquals("SHIRT", row.get(1));
		assertEquals(Date.valueOf("2024-01-01"), row.get(7));
		assertEquals(Date.valueOf("2099-12-31"), row.get(8));
		assertEquals("LOGO", row.get(50));
		// No invoice period was set on the entry, so index 123 holds null.
		assertNull(row.get(123));
	}
}
