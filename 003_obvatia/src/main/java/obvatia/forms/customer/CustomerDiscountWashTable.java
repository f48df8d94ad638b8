package obvatia.forms.customer;

import obvatia.swing.JABSPresentationObject;

/**
 * Discount table for wash prices of one customer (discount type 1).
 */
public class CustomerDiscountWashTable extends CustomerDiscountTable {

	public CustomerDiscountWashTable(JABSPresentationObject parentDataEntryForm) {
		super(parentDataEntryForm, 1);
	}
}
