package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Customer SRCTable Row Helper of the customer domain, as its callers use it.
 */
public class CustomerSRCTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public CustomerSRCTableRowHelper(boolean flag) {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
