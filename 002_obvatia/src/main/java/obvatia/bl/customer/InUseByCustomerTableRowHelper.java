package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * In Use By Customer Table Row Helper of the customer domain, as its callers use it.
 */
public class InUseByCustomerTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public InUseByCustomerTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
