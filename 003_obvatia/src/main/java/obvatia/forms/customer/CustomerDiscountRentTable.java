package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;

/**
 * Discount table for rent prices of one customer (discount type 2).
 */
public class CustomerDiscountRentTable extends CustomerDiscountTable {

	public CustomerDiscountRentTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 2);
	}
}
