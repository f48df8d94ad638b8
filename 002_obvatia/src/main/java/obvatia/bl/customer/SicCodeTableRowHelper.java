package obvatia.bl.customer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Sic Code Table Row Helper of the customer domain, as its callers use it.
 */
public class SicCodeTableRowHelper implements Serializable {

	private static final long serialVersionUID = 1L;


	public SicCodeTableRowHelper() {
	}

	public ArrayList mapObjectToRow(Object value) {
		return null; // GENERATED: needs its rule
	}
}
