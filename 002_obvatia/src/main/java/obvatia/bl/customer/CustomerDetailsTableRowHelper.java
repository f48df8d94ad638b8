package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;
import obvatia.util.ITableRowHelper;

/**
 * Customer Details Table Row Helper of the customer domain, as its callers use it.
 */
public class CustomerDetailsTableRowHelper implements ITableRowHelper, Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerDetailsTableRowHelper() {
	}

	public Object fromViewObjectToModelObject(Object value) {
		return null; // GENERATED: needs its rule
	}

	public Object fromViewObjectToModelObject(Object value, boolean flag) {
		return null; // GENERATED: needs its rule
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
